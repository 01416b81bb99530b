/*
 * Shows the photos of one gallery as a grid of square thumbnails read from app assets. Tapping a
 * thumbnail opens a detail screen, and long-pressing opens a menu to set the photo as wallpaper or
 * share it. The menu handler checks the storage permission and, when a request is needed, keeps
 * the position in pendingPosition until onRequestPermissionsResult calls setWallpaper.
 * setWallpaper copies the asset into the public Pictures folder, registers the copy with the media
 * store and offers a "set as" chooser, or sets the stream directly as a fallback. A receiver
 * registered in onCreate and unregistered in onDestroy shows a toast only while the
 * wallpaperPending flag is raised.
 */
package landator.room.design;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery84305 extends AndromoActivity {
  /**
   * -1 means the theme has not been resolved yet; onCreate looks it up only in that case.
   */
  int themeId = -1;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  PhotoAdapter adapter;

  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * Holds the item position while a permission request is open; the permission callback passes it
   * to setWallpaper.
   */
  private int pendingPosition;
  /**
   * Set to 2 before any request, and onRequestPermissionsResult handles code 2. The dialog
   * listener reads this field when the button is clicked, not when the dialog is built.
   */
  int permissionRequestCode;
  private int selectedIndex = -1;
  /**
   * Evaluated once, when the activity object is created. It decides whether the menu entry is
   * added, whether the menu action runs, and whether setWallpaper does anything.
   */
  private boolean wallpaperEnabled = !AppUtils.isWallpaperDisabled();
  private boolean shareEnabled = true;
  /**
   * Raised just before a direct setStream call and lowered when that call fails. Wallpaper changes
   * made by other apps therefore produce no toast here.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

  /**
   * Stays 0 until onCreate computes it. ThumbnailHolder reads it for its layout params, so the
   * adapter must be created after the computation, as onCreate does.
   */
  private int thumbnailSize = 0;
  private int columns = 0;
  /**
   * 1 selects a grid with spacing decoration; 0 or any other value selects a plain vertical list.
   */
  private int layoutMode = 1;

  private final class WallpaperChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Lowering the flag after the toast means repeated change broadcasts show only one toast per
      // attempt.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }

    }
  }

  private Uri copyPhotoToPictures(int position, boolean wallpaper) {
    Uri result = null;

    String fileAssetPath = photoPath(position);
    if (!"".equals(fileAssetPath)) {
      File outputFile = null;

      Uri url = Uri.parse(fileAssetPath);
      if ( null != url )
      {
        // For an asset path the last segment is the bare file name, such as beach.png.
        String fileName = url.getLastPathSegment( );
        // The extension includes the leading dot, for example ".png". A file name with no dot
        // gets ".jpg", as an unnamed photo does below.
        String fileExtension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));

        if (wallpaper) {
          if (fileName == null || "".equals(fileName)) {
            fileName = "wallpaper";
            fileExtension = ".jpg";
          } else {
            fileExtension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
        } else {
          if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            fileExtension = ".jpg";
          }
        }

        File picturesDirectory = null;
        // On Froyo and later the public Pictures directory is used. Earlier releases build the
        // same path under external storage by hand.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          picturesDirectory = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), File.separator + "Room Design" );
        } else {
          picturesDirectory = new File( Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Room Design" );
        }

        // The result of mkdirs is ignored. If the folder still doesn't exist, opening the output
        // stream throws an IOException, which is handled below.
        if ( !picturesDirectory.exists( ) ) {
          // Attempt to create the folder
          picturesDirectory.mkdirs();
        }

        String outputFileName = picturesDirectory.getAbsolutePath();
        if (outputFileName != null) {
          outputFileName = uniqueFileUrl( outputFileName, fileName, fileExtension );
          if (outputFileName != null) {
            result = Uri.parse(outputFileName);
            if (result != null) {
              outputFile = new File( result.getPath() );
            }
          }
        }

        if ( null != outputFile ) {
          try {
            // openFd needs the asset to be stored uncompressed in the package; otherwise it
            // throws, and that lands in the catch below.
            AssetFileDescriptor source = getResources().getAssets().openFd(fileAssetPath);
            copyAsset(source, outputFile);
            // Asks the media scanner to index the new file so gallery apps can list it.
            sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result ));
          }
          catch (IOException e) {
            e.printStackTrace();
            // A partial copy is removed, so it is neither inserted in the media store nor offered.
            outputFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
    return result;
  }

  /**
   * Maps a grid position to an asset path through the photo_files array. An empty entry yields "",
   * which every caller treats as "no photo".
   */
  private String photoPath(int position) {
    String fileAssetPath = "";
    String[] photoFileArray = getResources().getStringArray(R.array.Gallery84305_photo_files);
    if (!"".equals(photoFileArray[position])) {
      fileAssetPath = "Gallery84305/gallery_581522_182190_84305/" + photoFileArray[position];
    }
    return fileAssetPath;
  }

  private static String uniqueFileUrl( String directoryName, String baseName, String suffix )
  {
    String result = baseName + suffix;
    File file = new File( directoryName, result );
    int count = 0;
    while ( file.exists( ) )
    {
      count += 1;
      result = baseName + count + suffix;
      file = new File( directoryName, result );
    }
    return "file://" + directoryName + File.separator + result;
  }

  /**
   * Streams the asset into the target file in 8 KiB chunks. An IOException is logged and rethrown,
   * so copyPhotoToPictures can delete the partial file; both streams are closed in finally.
   */
  private static void copyAsset( AssetFileDescriptor source, File target ) throws IOException
  {
    InputStream input = null;
    OutputStream output = null;

    try
    {
      byte[] buffer = new byte[ 8192 ];

      input = new BufferedInputStream( source.createInputStream( ) );
      output = new BufferedOutputStream( new FileOutputStream( target ) );
      int numBytesRead;
      while ( ( numBytesRead = input.read( buffer ) ) != -1 )
        output.write( buffer, 0, numBytesRead );
    }
    catch ( IOException e )
    {
      e.printStackTrace( );
      throw ( e );
    }
    finally
    {
      try
      {
        if ( null != input )
          input.close( );
        if ( null != output )
          output.close( );
      }
      catch ( IOException e )
      {
        e.printStackTrace( );
        throw ( e );
      }
    }
  }

  /**
   * Does nothing unless wallpaper is enabled. The chooser path registers a saved copy with the
   * media store and hands its content Uri to a "set as" chooser. When no activity can handle that,
   * it opens the system picker if WallpaperSupport reports one, or else writes the asset stream
   * straight to WallpaperManager.
   */
  private void setWallpaper(int position) {
    Uri outputUri = null;
    File outputFile = null;

    if (this.wallpaperEnabled) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) {
        // On Gingerbread and later (or where the chooser is preferred),
        // save a copy of the photo and let the user pick an app to set it with.
        if (this.wallpaperEnabled) {
          String fileAssetPath = photoPath(position);
          if (!"".equals(fileAssetPath)) {
            // wallpaperEnabled is true on this path, so the copy is always named "wallpaper" plus
            // its extension.
            Uri copiedUri = copyPhotoToPictures(position, this.wallpaperEnabled);
            outputFile = new File(copiedUri.getPath());
            String filePath = outputFile.getAbsolutePath();
              // Looks up a media store row by absolute path and reuses its id if one exists.
              // Otherwise a row is inserted, but only if the copy is actually on disk.
              Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, "_data=? ", new String[] {filePath}, null);
              if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                outputUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
              } else if (outputFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
  
                outputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
              }
              if (cursor != null) {
                cursor.close();
              }
              if (outputUri != null) {
                // ATTACH_DATA with an image type is the "set as" action. Apps that accept it, such
                // as wallpaper or contact-photo setters, appear in the chooser.
                Intent intent = new Intent( Intent.ACTION_ATTACH_DATA );
                intent.setDataAndType(outputUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                Intent chooserIntent = Intent.createChooser(intent, getString( R.string.set_as_chooser_title ));
                // Starts the chooser in a new task.
                chooserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                try {
                  startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                  if (WallpaperSupport.hasWallpaperPicker()) {
                    WallpaperSupport.openWallpaperPicker(this);
                  } else {
                    try {
                      // No chooser available: set the wallpaper directly
                      if (!"".equals(fileAssetPath)) {
                        try {
                          // Raised before setStream so that the wallpaper-changed broadcast, which
                          // arrives after the stream is applied, finds it set and shows the
                          // success toast.
                          this.wallpaperPending = true;
                          InputStream stream = getResources().getAssets().open(fileAssetPath);
                          WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                          try {
                            wallpaperManager.setStream(stream);
                          } finally {
                            stream.close();
                          }
                        } catch (IOException ioException) {
                          this.wallpaperPending = false;
                          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                      }
                    }
                    catch(NullPointerException ignored) {
                      // ignored
                    }
                  }
                }
              }
          }
        }
      } else {
        // On earlier devices, set the wallpaper directly
        String fileAssetPath = photoPath(position);
        if (!"".equals(fileAssetPath)) {
          try {
            // signal this attempt to the wallpaper receiver
            this.wallpaperPending = true;
            InputStream stream = getResources().getAssets().open(fileAssetPath);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try {
              wallpaperManager.setStream(stream);
            } finally {
              stream.close();
            }
          } catch (IOException e) {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    // Label this screen reports to the analytics layer of the base activity.
    return "Photo Index";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return themeHelper.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray( R.array.activity_000_classes);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * The menu item's id carries the adapter position and its group id carries the action, both set
   * in onCreateContextMenu. For example, long-pressing the third thumbnail and choosing share
   * gives id 2 and group 3.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean success = true;
    int position = item.getItemId();
    // NO_POSITION (-1) appears when the holder was no longer bound while the menu was built; such
    // items go to the base class.
    if ( position != RecyclerView.NO_POSITION ) {
      switch(item.getGroupId()) {
        case 1:
          if (this.wallpaperEnabled) {
            this.permissionRequestCode = 2;
            this.pendingPosition = position;
            // With the storage permission already granted, the wallpaper is set at once. Otherwise
            // the flow resumes in onRequestPermissionsResult using pendingPosition.
            if (ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
              // Should we show an explanation?
              if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String message = getString(R.string.file_save_permission_request);
                // Only the positive button issues the request. Cancel just closes the dialog and
                // leaves the pending position unused.
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener( ) {
                  @Override
                  public void onClick( DialogInterface dialog, int buttonId ) {
                    switch ( buttonId ) {
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery84305.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                        break;
                    }
                  }
                };
                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder( this )
                        .setMessage( message )
                        .setPositiveButton( android.R.string.ok, onClickListener )
                        .setNegativeButton( android.R.string.cancel, onClickListener )
                        .create( )
                        ;
                dialog.show( );
              } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
                // The callback method gets the result of the request.
              }
            } else {
              this.setWallpaper(position);
            }
          }
          break;
        case 2:
          break;
        case 3:
          if (this.shareEnabled) {
            Intent shareIntent = null;
            if (this.shareEnabled) {
              shareIntent = new Intent();
              shareIntent.setAction(Intent.ACTION_SEND);
              shareIntent.setType("image/jpeg");
              String fileAssetPath = photoPath(position);
              if (!"".equals(fileAssetPath)) {
                // Shares the asset through a content Uri built from the provider authority plus
                // the asset path. Nothing is copied to storage, and no permission check is made on
                // this path. The type is fixed to image/jpeg whatever the file's extension.
                Uri fileUri = Uri.parse("content://landator.room.design.provider.FileAssetProvider/" + fileAssetPath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
              } else {
                // With no photo for this position, the intent is dropped and nothing is started.
                shareIntent = null;
              }
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        default:
          success = super.onContextItemSelected(item);
          break;
      }
    } else {
      success = super.onContextItemSelected(item);
    }
    return success;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as the
    // activity.
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    this.registerReceiver( wallpaperReceiver, intentFilter);

    if (themeId == -1) {
      themeId = ThemeUtils.getThemeId( this);
    }

    setToolbarTitle( R.string.Gallery84305_activity_title);

    this.recyclerView = findViewById(R.id.recycler);
    if (this.recyclerView != null) {
      
      WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      // Starts from a third of the shorter screen side. For example, 1920x1080 gives min(640, 360)
      // = 360.
      this.thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
      
      // Column count is the width divided by that size, rounded up. For example, 1920/360 = 5, and
      // since 5 < 5.33 it becomes 6, making thumbnails 1920/6 = 320 wide.
      columns = display.getWidth() / this.thumbnailSize;
      if (columns < (double) display.getWidth() / this.thumbnailSize) {
        columns++;
      }
      
      // The thumbnail size is recomputed so the columns fill the width exactly. For example, a
      // width of 1000 with a size of 333 gives 1000/333 = 3, rounded up to 4, then 1000/4 = 250 per column.
      thumbnailSize = display.getWidth() / columns;

      recyclerView.setHasFixedSize(true);
      switch(layoutMode) {
        case 1:
          // The grid uses the column count computed above, so each row spans the screen width.
          layoutManager = new GridLayoutManager(this, columns);
          break;
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }
      this.recyclerView.setLayoutManager(layoutManager);

      adapter = new PhotoAdapter(this);

      // Spacing decoration is added only for the grid; the list layout gets none.
      if ( layoutMode == 1) {
        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
      }
      recyclerView.setAdapter(adapter);
    }
    // The ad is requested whether or not the grid was found.
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Balances the registerReceiver call in onCreate.
    this.unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions, int[] grantResults) {
    // Only code 2, the wallpaper request, is handled here; any other code goes to the base class.
    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // permission was granted, set the pending wallpaper
          this.setWallpaper(pendingPosition);
        }
        return;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void setContentView() {
    // The layout supplies the recycler and contentAdLayout ids that onCreate looks up.
    setContentView(R.layout.photo_index_main);
  }

  /**
   * Supplies one square thumbnail per entry of the index array and loads each image through the
   * shared bitmap cache.
   */
  public final class PhotoAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private Context context;
    private BitmapCache imageCache = null;

    /**
     * Thumbnails come from photo_index_files, while photoPath reads photo_files. The same position
     * indexes both, and it is also sent to the detail screen.
     */
    int photoArrayId = R.array.Gallery84305_photo_index_files;

    /**
     * The field initializers use the enclosing activity's resources, so the adapter must be built
     * after the activity has been created.
     */
    Resources resources = getResources( );
    String[] photoFiles = resources.getStringArray( photoArrayId );

    public PhotoAdapter(Context context) {
      this.context = context;
      inflater = LayoutInflater.from(context);
      imageCache = BitmapCache.getInstance(context);
    }

    @Override
    public int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
      ThumbnailHolder holder = (ThumbnailHolder) genericHolder;
      if (holder != null && holder.thumbnail != null) {
        // The view is tagged with the asset path before the lookup, and the callback is handed to
        // the cache with that path. A non-null return means the drawable was already cached and is
        // shown at once.
        String fileAssetPath = "Gallery84305/gallery_581522_182190_84305/" + photoFiles[position];
        ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, fileAssetPath);
        holder.thumbnail.setTag( fileAssetPath );
        BitmapDrawable cachedDrawable = imageCache.getDrawable(fileAssetPath, callback);
        if (cachedDrawable != null) {
          holder.thumbnail.setImageDrawable( cachedDrawable );
          holder.thumbnail.setTag( null );  // Flag we didn't need to go the reading route to get the image
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Each row inflates its own entry view, which the holder then sizes to thumbnailSize.
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      return new ThumbnailHolder(v);
    }

    public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener  {

      ImageView thumbnail = null;

      /**
       * Clicks are always handled. The long-press menu is attached only when at least one menu
       * action is enabled, and the thumbnail is forced to a thumbnailSize square.
       */
      public ThumbnailHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener( this );
        if ( wallpaperEnabled || shareEnabled ) {
          itemView.setOnCreateContextMenuListener( this );
        }
        thumbnail = itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
          thumbnail.setLayoutParams( params );
        }
      }

      @Override
      public void onClick(View view) {
        // The position may be NO_POSITION if the holder was unbound; it is forwarded as
        // index_position unchanged.
        int position = getAdapterPosition();
        try {
          // The detail activity is looked up by name. If the class can't be found, the tap does
          // nothing.
          Class<?> clazz = Class.forName( "landator.room.design.Gallery84305_Content");
          Intent myIntent = new Intent(Gallery84305.this, clazz);
          // CLEAR_TOP removes any activities above an existing instance of the detail screen
          // instead of stacking another copy.
          myIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
          myIntent.putExtra("index_position", position);

          ActivityLauncher.launch(Gallery84305.this, myIntent);
        } catch (ClassNotFoundException e) {

        }
      }

      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The adapter position is stored as the item id, which onContextItemSelected reads back.
        int position = getAdapterPosition();
        menu.setHeaderTitle( R.string.photo_context_menu_title );
        if (wallpaperEnabled) {
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          menu.add(3, position, 0, R.string.photo_context_menu_share );
        }
      }
    }
  }
}
