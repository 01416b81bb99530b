/*
 * Shows a grid, or a list, of photos bundled in the app's assets, one cell per entry of a
 * string-array resource. Tapping a cell opens a content activity at that index. A long press opens
 * a context menu that can set the photo as wallpaper or share it. For wallpaper,
 * onContextItemSelected checks the storage permission and then calls applyWallpaper. That method
 * either streams the asset straight into WallpaperManager, or copies it to the public Pictures
 * folder, finds or creates its MediaStore row, and offers a "set as" chooser. The fields
 * pendingItemId and permissionRequestCode carry the chosen photo across the asynchronous
 * permission request, and wallpaperPending tells WallpaperReceiver when a wallpaper change came
 * from this activity.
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

public class Gallery84310
extends AndromoActivity
{
	 /**
	  * Static, so every instance shares one helper; here it is used only by isParentReachable.
	  */
	 private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	  /**
	   * Created in onCreate only when the layout has a recycler view, so it stays null otherwise.
	   */
	  ThumbnailAdapter adapter;
	  protected RecyclerView recyclerView;
	  protected RecyclerView.LayoutManager layoutManager;
	  /**
	   * Set to 2 before a permission request; onRequestPermissionsResult acts only on that code.
	   */
	  int permissionRequestCode;
	  /**
	   * Adapter position picked from the context menu, kept so applyWallpaper can still run after
	   * the permission result arrives later.
	   */
	  private int pendingItemId;
	  /**
	   * -1 means not yet resolved; onCreate fills it from ThemeUtils.
	   */
	  int themeId = -1;
	  
	  /**
	   * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
	   */
	  private final class WallpaperReceiver
	    extends BroadcastReceiver
	  {
	    public final void onReceive(Context context, Intent intent)
	    {
	      // The toast shows only when this activity set the wallpaper by stream; clearing the flag
	      // keeps later, unrelated wallpaper changes silent.
	      if (Gallery84310.this.wallpaperPending)
	      {
	        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	        Gallery84310.this.wallpaperPending = false;
	      }
	    }
	  }
	  
	  /**
	   * Binds one thumbnail cell per entry of the index file array and gets the thumbnails through
	   * BitmapCache.
	   */
	  public final class ThumbnailAdapter
	    extends RecyclerView.Adapter
	  {
	    private BitmapCache bitmapCache = null;
	    int photoArrayId = R.array.Gallery84310_photo_index_files;
	    Resources resources = Gallery84310.this.getResources();
	    /**
	     * Field initializers run before the constructor body, reading the outer activity's
	     * resources. A position here is also used as the index into the photo_files array by
	     * getPhotoPath, so the two arrays must line up entry by entry.
	     */
	    String[] photoNames = this.resources.getStringArray(this.photoArrayId);
	    
	    private Context context;
	    private final LayoutInflater inflater;
	   
	    public ThumbnailAdapter(Context context)
	    {
	      this.context = context;
	      this.inflater = LayoutInflater.from(context);
	      this.bitmapCache = BitmapCache.getInstance(context);
	    }
		public final int getItemCount()
	    {
	      return this.photoNames.length;
	    }
	    
	    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	    {
	      ThumbnailHolder viewHolder = (ThumbnailHolder)holder;
	      // A holder whose layout has no thumbnail view is left unbound.
	      if ((viewHolder != null) && (viewHolder.thumbnail != null))
	      {
	        String path = "Gallery84310/gallery_581522_182190_84310/" + this.photoNames[position];
	        ImageLoadCallback listener = new ImageLoadCallback(viewHolder.thumbnail, path);
	        // The tag records the path this view is waiting for. It is cleared at once when the
	        // cache already holds the drawable; otherwise ImageLoadCallback is given the view and
	        // the path.
	        viewHolder.thumbnail.setTag(path);
	        BitmapDrawable drawable = this.bitmapCache.getDrawable(path, listener);
	        if (drawable != null)
	        {
	          viewHolder.thumbnail.setImageDrawable(drawable);
	          viewHolder.thumbnail.setTag(null);
	        }
	      }
	    }
	    
	    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	    {
	      // Not attached to the parent here (false), since RecyclerView attaches the view itself.
	      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
	      return new ThumbnailHolder(view);
	    }
	    
	    /**
	     * Handles clicks and long-press menus for the whole cell view, not just the image.
	     */
	    public final class ThumbnailHolder
	      extends RecyclerView.ViewHolder
	      implements View.OnClickListener, View.OnCreateContextMenuListener
	    {
	      ImageView thumbnail = null;
	      
	      public ThumbnailHolder(View view)
	      {
	        super(view);
	        view.setOnClickListener(this);
	        // The menu listener is registered only if at least one action is enabled, so an empty
	        // menu is never built.
	        if ((Gallery84310.this.canSetWallpaper) || (Gallery84310.this.canShare)) {
	          view.setOnCreateContextMenuListener(this);
	        }
	        this.thumbnail = view.findViewById(R.id.thumbnail);
	        if (this.thumbnail != null) {
	        	 // Square cell of thumbnailSize, which onCreate computes before it creates the
	        	 // adapter.
	        	 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Gallery84310.this.thumbnailSize, Gallery84310.this.thumbnailSize);
	          this.thumbnail.setLayoutParams(layoutParams);
	        }
	      }
	      
	      public final void onClick(View view)
	      {
	        int position = getAdapterPosition();
	        try
	        {
	          // The target activity is looked up by name at runtime; if the class is absent, the
	          // click does nothing.
	          Class contentClass = Class.forName("landator.room.design.Gallery84310_Content");
	          Intent intent = new Intent(Gallery84310.this, contentClass);
	          // An existing content activity above
	          // this one is reused instead of stacking a new one.
	          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	          // The content activity receives the tapped adapter position as "index_position".
	          intent.putExtra("index_position", position);
	          ActivityLauncher.launch(Gallery84310.this, intent);
	          return;
	        }
	        catch (ClassNotFoundException ignored) {}
	      }
	      
	      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	      {
	        // The adapter position becomes the menu item id, and the group id picks the action: 1
	        // for wallpaper, 3 for share. onContextItemSelected decodes both.
	        int position = getAdapterPosition();
	        
	        menu.setHeaderTitle(R.string.photo_context_menu_title);
	        if (Gallery84310.this.canSetWallpaper) {
	          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
	        }
	        if (Gallery84310.this.canShare) {
	          menu.add(3, position, 0, R.string.photo_context_menu_share);
	        }
	      }
	    }
	  }
	  private int unusedColumns = -1;
	  /**
	   * Fixed when the activity is constructed; applyWallpaper also passes it on as the
	   * asWallpaper flag to saveToPictures.
	   */
	  private boolean canSetWallpaper = !AppUtils.isWallpaperDisabled();
	  private boolean canShare = true;
	  /**
	   * True only between a direct setStream call and either the change broadcast or an
	   * IOException.
	   */
	  private boolean wallpaperPending = false;
	  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	  private int thumbnailSize = 0;
	  private int columnCount = 0;
	  /**
	   * 1 selects the grid layout; 0 or any other value selects a vertical list.
	   */
	  private int layoutType = 1;
	  
	  private Uri saveToPictures(int position, boolean asWallpaper)
	  {
	    Uri savedUri = null;
	    String assetPath = getPhotoPath(position);
	    if (assetPath == "") {
	      return null;
	    }
	    Uri assetUri = Uri.parse(assetPath);
	    if (assetUri == null) {
	      return null;
	    }
	    String lastSegment = assetUri.getLastPathSegment();
	    // Keeps the extension including its dot: "beach.png" gives ".png", and a name with no dot
	    // gives ".jpg".
	    String extension = lastSegment.lastIndexOf(".") < 0 ? ".jpg" : lastSegment.substring(lastSegment.lastIndexOf("."));
	    String baseName;
	    // The only caller passes canSetWallpaper, which is true by that point, so copies are named
	    // "wallpaper" plus the extension, for example "wallpaper.png".
	    if (asWallpaper)
	    {
	      if ((lastSegment != null) && (!"".equals(lastSegment)))
	      {
	        extension = lastSegment.lastIndexOf(".") < 0 ? ".jpg" : lastSegment.substring(lastSegment.lastIndexOf("."));
	        baseName = "wallpaper";
	      }
	      else
	      {
	        baseName = "wallpaper";
	        extension = ".jpg";
	      }
	    }
	    else
	    {
	      if ((lastSegment == null) || ("".equals(lastSegment)))
	      {
	        baseName = "image";
	        extension = ".jpg";
	      }
	      else
	      {
	        baseName = lastSegment;
	      }
	    }
	    File file;
	    // getExternalStoragePublicDirectory exists only from API 8 on. Older builds assemble the
	    // same Pictures path by hand from the storage root.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	      file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Room Design");
	    } else {
	      file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Room Design");
	    }
	    // The folder, and any missing parents, is created on first use.
	    if (!file.exists()) {
	      file.mkdirs();
	    }
	    String directoryPath = file.getAbsolutePath();
	    String fileUri = null;
	    if (directoryPath != null) {
	      // For example, if "wallpaper.jpg" already exists in the folder, this yields a Uri for
	      // "wallpaper1.jpg".
	      fileUri = uniqueFileUri(directoryPath, baseName, extension);
	    }
	    if (fileUri != null)
	    {
	      savedUri = Uri.parse(fileUri);
	      if (savedUri != null) {
	        // The target file is taken again from the unique Uri, so the copy never overwrites an
	        // existing file.
	        file = new File(savedUri.getPath());
	      } else {
	        file = null;
	      }
	    }
	    else
	    {
	      file = null;
	    }
	    if (file != null) {
	      try
	      {
	        copyAsset(getResources().getAssets().openFd(assetPath), file);
	        // Asks the media scanner to index the new file, so applyWallpaper can later find it in
	        // MediaStore.
	        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri));
	      }
	      catch (IOException e)
	      {
	        e.printStackTrace();
	        file.delete();
	        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	      }
	    }
	    return savedUri;
	  }
	  
	  /**
	   * Maps an adapter position to the asset path in the photo_files array. An empty array entry
	   * gives "", which callers treat as nothing to do, and a position outside the array throws.
	   */
	  private String getPhotoPath(int position)
	  {
	    String[] photoFiles = getResources().getStringArray(R.array.Gallery84310_photo_files);
	    if (!"".equals(photoFiles[position])) {
	      return "Gallery84310/gallery_581522_182190_84310/" + photoFiles[position];
	    }
	    return "";
	  }
	  
	  // Appends 1, 2, ... to the base name until no file with that name exists.
	  private static String uniqueFileUri(String directory, String baseName, String extension)
	  {
	    String fileName = baseName + extension;
	    File file = new File(directory, fileName);
	    for (int i = 1; file.exists(); i++)
	    {
	      fileName = baseName + i + extension;
	      file = new File(directory, fileName);
	    }
	    return "file://" + directory + File.separator + fileName;
	  }
	  
	  private static void copyAsset(AssetFileDescriptor assetDescriptor, File targetFile)
	    throws IOException
	  {
	    BufferedInputStream inputStream = null;
	    BufferedOutputStream outputStream = null;
	    try
	    {
	      // Copies in 8 KB chunks until read returns -1.
	      byte[] buffer = new byte[8192];
	      inputStream = new BufferedInputStream(assetDescriptor.createInputStream());
	      outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
	      for (;;)
	      {
	        int n = inputStream.read(buffer);
	        if (n == -1) {
	          break;
	        }
	        // Only n bytes are written, because the last read usually fills just part of the
	        // buffer.
	        outputStream.write(buffer, 0, n);
	      }
	    }
	    catch (IOException copyException)
	    {
	      copyException.printStackTrace();
	      // Rethrown after logging so that saveToPictures can delete the file and show its toast.
	      throw copyException;
	    }
	    finally
	    {
	      // Both streams are closed on success and on failure alike.
	      try
	      {
	        if (inputStream != null) {
	          inputStream.close();
	        }
	        if (outputStream != null) {
	          outputStream.close();
	        }
	      }
	      catch (IOException closeException)
	      {
	        closeException.printStackTrace();
	        throw closeException;
	      }
	    }
	  }
	  
	  /**
	   * Sets the photo at the given position as wallpaper. It streams the asset directly on old
	   * devices, and otherwise hands a MediaStore Uri to a "set as" chooser. It falls back to the
	   * system wallpaper picker, or to a direct stream, when no activity can handle the chooser
	   * intent.
	   */
	  private void applyWallpaper(int position)
	  {
	    if (!this.canSetWallpaper) {
	      return;
	    }
	    // Older devices set the wallpaper directly instead of offering a chooser.
	    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.prefersChooser()))
	    {
	      String assetPath = getPhotoPath(position);
	      if (assetPath != "") {
	        try
	        {
	          // Set before setStream so that the change broadcast that follows triggers the
	          // success toast; on failure it is cleared again.
	          this.wallpaperPending = true;
	          InputStream in = getResources().getAssets().open(assetPath);
	          try
	          {
	            WallpaperManager.getInstance(this).setStream(in);
	          }
	          finally
	          {
	            // Closed in finally, so the asset stream is released even if setStream throws.
	            in.close();
	          }
	        }
	        catch (IOException e)
	        {
	          this.wallpaperPending = false;
	          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        }
	      }
	      return;
	    }
	    if (!this.canSetWallpaper) {
	      return;
	    }
	      String assetPath = getPhotoPath(position);
	      if (assetPath == "") {
	        return;
	      }
	      // Copies the asset to shared storage, because the chooser's target apps need a
	      // MediaStore Uri rather than an asset.
	      Uri savedUri = saveToPictures(position, this.canSetWallpaper);
	      File file = new File(savedUri.getPath());
	      String filePath = file.getAbsolutePath();
	      // Looks for an existing MediaStore row by file path. The scan broadcast sent in
	      // saveToPictures is asynchronous, so when no row is found yet but the file exists, a row
	      // is inserted directly with the path as DATA.
	      Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, "_data=? ", new String[] { filePath }, null);
	      Uri mediaUri = null;
	      if ((cursor != null) && (cursor.moveToFirst()))
	      {
	        int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
	        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
	      }
	      else if (file.exists())
	      {
	        ContentValues values = new ContentValues();
	        values.put(MediaStore.Images.Media.DATA, filePath);
	        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	      }
	      if (cursor != null) {
	        cursor.close();
	      }
	      if (mediaUri != null)
	      {
	        String chooserTitle = getString(R.string.set_as_chooser_title);
	        // ACTION_ATTACH_DATA with an image type lets the user choose an app to apply the image
	        // with, such as a wallpaper setter; the type is also sent as a "mimeType" extra.
	        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
	        attachIntent.setDataAndType(mediaUri, "image/*");
	        attachIntent.putExtra("mimeType", "image/*");
	        Intent chooserIntent = Intent.createChooser(attachIntent, chooserTitle);
	        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        try
	        {
	          startActivity(chooserIntent);
	          return;
	        }
	        catch (ActivityNotFoundException e)
	        {
	          // If no activity handles the chooser, the system wallpaper picker is tried, and only
	          // after that a direct stream of the asset.
	          if (WallpaperSupport.hasWallpaperPicker())
	          {
	            WallpaperSupport.openWallpaperPicker(this);
	            return;
	          }
	          try
	          {
	            if (assetPath != "")
	            {
	              try
	              {
	                this.wallpaperPending = true;
	                InputStream in = getResources().getAssets().open(assetPath);
	                try
	                {
	                  WallpaperManager.getInstance(this).setStream(in);
	                }
	                finally
	                {
	                  in.close();
	                }
	              }
	              catch (IOException ioException)
	              {
	                this.wallpaperPending = false;
	                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	              }
	            }
	          }
	          catch (NullPointerException ignored) {}
	        }
	      }
	  }
	  
	  protected String getActivityTypeForAnalytics()
	  {
	    return "Photo Index";
	  }
	  
	  protected boolean getHandleCustomWindowColor()
	  {
	    return false;
	  }
	  
	  public String[] getParentClassNamesArray()
	  {
	    return getResources().getStringArray(R.array.activity_000_classes);
	  }
	  
	  protected boolean isDetailActivity()
	  {
	    return false;
	  }
	  
	  protected boolean isParentReachable()
	  {
	    return themeHelper.isParentReachable(this, "material");
	  }
	  
	  protected boolean isToolbarEnabled()
	  {
	    return true;
	  }
	  
	  public void onBackPressed()
	  {
	    super.onBackPressed();
	  }
	  
	  /**
	   * Decodes context menu picks, where the item id is the adapter position and the group id is
	   * the action. Group 2 is accepted without doing anything, and other groups, or an item with
	   * no position, go to the superclass.
	   */
	  public boolean onContextItemSelected(MenuItem item)
	  {
	    boolean handled = true;
	    int itemId = item.getItemId();
	    if (itemId != RecyclerView.NO_POSITION)
	    {
	      switch (item.getGroupId())
	      {
	      case 1: 
	        if (this.canSetWallpaper)
	        {
	          // Both values are stored before the permission check, because a permission request
	          // reports back later through onRequestPermissionsResult.
	          this.permissionRequestCode = 2;
	          this.pendingItemId = itemId;
	          if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
	          {
	            // When a rationale is due, a dialog explains the request first. Only OK goes on to
	            // request the permission, so Cancel leaves the wallpaper unchanged.
	            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
	            {
	              String message = getString(R.string.file_save_permission_request);
	              DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener()
	              {
	                public final void onClick(DialogInterface dialog, int which)
	                {
	                  switch (which)
	                  {
	                  // Only the positive button
	                  // requests the permission.
	                  case DialogInterface.BUTTON_POSITIVE: 
	                    ActivityCompat.requestPermissions(Gallery84310.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery84310.this.permissionRequestCode);
	                    break;
	                  default: 
	                    break;
	                  }
	                }
	              };
	              new android.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, permissionListener).setNegativeButton(android.R.string.cancel, permissionListener).create().show();
	              break;
	            }
	            // permissionRequestCode must match the case 2 in
	            // onRequestPermissionsResult.
	            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, this.permissionRequestCode);
	            break;
	          }
	          // The permission is already granted, so the wallpaper is applied at once.
	          applyWallpaper(this.pendingItemId);
	        }
	        break;
	      case 2: 
	        break;
	      case 3: 
	        if (this.canShare)
	        {
	          Intent intent = null;
	          if (this.canShare)
	          {
	            // Shares through a content Uri built from the FileAssetProvider authority plus the
	            // asset path; the type is always image/jpeg, whatever the file's extension.
	            Intent sendIntent = new Intent(Intent.ACTION_SEND);
	            sendIntent.setType("image/jpeg");
	            String path = getPhotoPath(itemId);
	            if (path == "") {
	              intent = null;
	            } else {
	              sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.room.design.provider.FileAssetProvider/" + path));
	              intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
	            }
	          }
	          else
	          {
	            intent = null;
	          }
	          if (intent != null) {
	            // Nothing starts when the position has no photo path.
	            startActivity(intent);
	          }
	        }
	        break;
	      default: 
	        handled = super.onContextItemSelected(item);
	        break;
	      }
	    }
	    else
	    {
	      handled = super.onContextItemSelected(item);
	    }
	    return handled;
	  }
	  
	  public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    // Registered before any other setup; onDestroy unregisters it, so the two must stay
	    // paired.
	    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	    registerReceiver(this.wallpaperReceiver, filter);
	    
	    if (this.themeId == -1) {
	      this.themeId = ThemeUtils.getThemeId(this);
	    }
	    setToolbarTitle(R.string.Gallery84310_activity_title);
	    // The layout comes from setContentView; without an R.id.recycler view the whole grid setup
	    // is skipped.
	    this.recyclerView = findViewById(R.id.recycler);
	    
	    if (this.recyclerView != null)
	    {
	      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	      // Thumbnails fill the screen width; the column count is rounded up.
	      this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
	      // Tracing the sizes: a 1000 by 1800 display gives min(333, 600) = 333, then 1000 / 333 =
	      // 3 but 1000.0 / 333 is about 3.003, so there are 4 columns. In landscape, 1920 by 1080
	      // gives 360, then 5.33 rounds up to 6 columns.
	      this.columnCount = (display.getWidth() / this.thumbnailSize);
	      if (this.columnCount < (double) display.getWidth() / this.thumbnailSize) {
	        this.columnCount = (1 + this.columnCount);
	      }
	      // Recomputed so that the columns fill the width: 1000 / 4 gives 250-pixel cells, and
	      // 1920 / 6 gives 320.
	      this.thumbnailSize = (display.getWidth() / this.columnCount);
	      
	      this.recyclerView.setHasFixedSize(true);
	      switch (this.layoutType)
	      {
	      case 0: 
	      default: 
	        this.layoutManager = new LinearLayoutManager(this);
	        break;
	      case 1: 
	        this.layoutManager = new GridLayoutManager(this, this.columnCount);
	      }
	      this.recyclerView.setLayoutManager(this.layoutManager);
	      this.adapter = new ThumbnailAdapter(this);
	      // Spacing is added only in grid mode.
	      if (this.layoutType == 1) {
	    	  this.recyclerView.addItemDecoration(new GridSpacingDecoration(this));
	      }
	      this.recyclerView.setAdapter(this.adapter);
	    }
	    // AdLoader is given this activity and the contentAdLayout view.
	    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout)); 
	  }
	  
	  public boolean onCreateOptionsMenu(Menu menu)
	  {
	    return super.onCreateOptionsMenu(menu);
	  }
	  
	  public void onDestroy()
	  {
	    super.onDestroy();
	    // Pairs with the registration in onCreate.
	    unregisterReceiver(this.wallpaperReceiver);
	  }
	  
	  public boolean onOptionsItemSelected(MenuItem item)
	  {
	    return super.onOptionsItemSelected(item);
	  }
	  
	  protected void onPause()
	  {
	    super.onPause();
	  }
	  
	  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	  {
	    switch (requestCode)
	    {
	    // Codes other than 2 go to the superclass; code 2 breaks out of the switch to the grant
	    // check below.
	    default: 
	      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	      return;
	    case 2: 
	    }
	    // grantResults is empty when the request was
	    // interrupted, so nothing is applied in that case.
	    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
	      applyWallpaper(this.pendingItemId);
	    }
	  }
	  
	  protected void onResume()
	  {
	    super.onResume();
	  }
	  
	  protected void onStart()
	  {
	    super.onStart();
	  }
	  
	  protected void onStop()
	  {
	    super.onStop();
	  }
	  
	  protected void setContentView()
	  {
	    // The layout must contain R.id.recycler for onCreate to build the thumbnail grid.
	    setContentView(R.layout.photo_index_main);
	  }
}
