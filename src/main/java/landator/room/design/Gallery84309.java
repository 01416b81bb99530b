/*
 * Shows a grid of photo thumbnails taken from bundled assets. A tap opens a detail activity, and a
 * long press opens a menu to share the photo or set it as wallpaper. onCreate sizes the thumbnails
 * from the display, builds the layout manager and PhotoAdapter, and registers a wallpaper-changed
 * receiver that onDestroy unregisters. Each context menu item carries the adapter position as its
 * item id and the action as its group id, and onContextItemSelected dispatches on the group.
 * Setting a wallpaper first needs write-external-storage permission, so the position waits in
 * pendingItemId until onRequestPermissionsResult resumes with applyWallpaper. applyWallpaper
 * copies the asset to the public Pictures folder, resolves a media store URI and offers an "attach
 * data" chooser, falling back to a picker or to WallpaperManager directly.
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
import android.content.res.AssetManager;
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

public class Gallery84309 extends AndromoActivity {

   /**
    * Shared by every instance of this activity; it is read only by isParentReachable.
    */
   private static AndromoActivity.ThemeHelper parentChecker = new AndromoActivity.ThemeHelper();

   protected RecyclerView recyclerView;
   protected RecyclerView.LayoutManager layoutManager;
   PhotoAdapter adapter;
   /**
    * Holds the request code for the storage permission request; the wallpaper path sets it to 2,
    * and onRequestPermissionsResult only acts on case 2.
    */
   int permissionRequestCode;

   /**
    * -1 means the theme has not been resolved yet; onCreate fills it once from ThemeUtils.
    */
   int themeId = -1;

   private int savedIndex = -1;

   @Override
   protected void onPause() {
      super.onPause();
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

   /**
    * Inner, non-static adapter, so holders read the activity's thumbnailSize, wallpaperSupported,
    * shareEnabled and menu group ids directly. The item count is the length of the index files
    * array.
    */
   public final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

      /**
       * These initializers run before the constructor body and call the outer activity's
       * getResources(). Positions from this thumbnail list also index Gallery84309_photo_files in
       * getPhotoAssetPath, so the two arrays must line up entry for entry.
       */
      int arrayId = R.array.Gallery84309_photo_index_files;
      Resources resources = getResources();
      String[] photoFiles = resources.getStringArray(arrayId);
      private Context context;

      private final LayoutInflater inflater;

      private BitmapCache thumbnailCache = null;

      public PhotoAdapter(Context context) {
         this.context = context;
         inflater = LayoutInflater.from(context);
         // Thumbnails are fetched through the cache obtained for this context rather than decoded
         // on every bind.
         thumbnailCache = BitmapCache.getInstance(context);
      }

      @Override
      public final PhotoAdapter.PhotoViewHolder onCreateViewHolder(
         ViewGroup parent,
         int viewType) {
         // attachToRoot is false because RecyclerView attaches the item itself; the parent is
         // passed only so its layout params apply.
         View view =
               LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry,
                  parent,
                  false);

         return new PhotoViewHolder(view);
      }

      public final class PhotoViewHolder
         extends
            RecyclerView.ViewHolder
         implements
            View.OnClickListener,
            View.OnCreateContextMenuListener {

         ImageView thumbnail = null;

         public PhotoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            // Both flags register the same listener, and registering it twice just sets it again.
            // The menu checks each flag itself, and with both flags off no context menu is
            // offered.
            if (wallpaperSupported) {
               itemView.setOnCreateContextMenuListener(this);
            }

            if (shareEnabled) {
               itemView.setOnCreateContextMenuListener(this);
            }
            thumbnail = itemView.findViewById(R.id.thumbnail);
            if (thumbnail != null) {
               // Every thumbnail is made square at the size computed in onCreate from the display
               // width and column count.
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize,
                  thumbnailSize);
               thumbnail.setLayoutParams(params);
            }
         }

         @Override
         public final void onClick(View v) {
            // The position travels to the detail activity as the "index_position" extra.
            final int position = getAdapterPosition();
            try {
               // The detail class is loaded by name at run time; if it cannot be found, the
               // exception is swallowed and the tap does nothing.
               Class<?> clazz = Class.forName("landator.room.design.Gallery84309_Content");
               Intent intent = new Intent(Gallery84309.this, clazz);
               // Don't put in the stack as a new instance of the app.
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               intent.putExtra("index_position", position);

               ActivityLauncher.launch(Gallery84309.this, intent);
            } catch (ClassNotFoundException ignore) {
            }
         }

         @Override
         public final void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo) {
            // The position becomes the menu item id and the action becomes the group id, and
            // onContextItemSelected reads both back. For example, a long press on the fourth
            // thumbnail with sharing on adds an item with group 3 and id 3.
            final int position = getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if (wallpaperSupported) {
               menu.add(MENU_SET_WALLPAPER_GROUPID,
                  position,
                  0,
                  R.string.photo_context_menu_wallpaper);
            }
            if (shareEnabled) {
               menu.add(MENU_SHARE_GROUPID, position, 0, R.string.photo_context_menu_share);
            }
         }
      }

      @Override
      public final int getItemCount() {
         // Driven by the thumbnail array alone; the full-size array is only consulted on share or
         // wallpaper.
         return photoFiles.length;
      }

      @Override
      public final void onBindViewHolder(PhotoAdapter.PhotoViewHolder holder, int position) {
         if (holder != null && holder.thumbnail != null) {
            // For example, an entry "a.jpg" gives
            // "Gallery84309/gallery_581522_182190_84309/a.jpg", since File.separator is "/" on
            // Android.
            String assetFile = "Gallery84309" + File.separator + "gallery_581522_182190_84309" + File.separator + photoFiles[position];

            final ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, assetFile);

            // Start the image load, using the cached bitmap if there is one
            holder.thumbnail.setTag(assetFile);
            // The tag records which asset the view is waiting for. If the cache hands back a
            // drawable at once, it is shown and the tag cleared, since the view is no longer
            // waiting.
            final BitmapDrawable cached = thumbnailCache.getDrawable(assetFile, callback);

            if (cached != null) {
               holder.thumbnail.setImageDrawable(cached);
               holder.thumbnail.setTag(null);
            }
         }
      }
   }

   ////////////////////////////////////////////////////////////////////////////////////////////////
   // Wallpaper Setter
   ////////////////////////////////////////////////////////////////////////////////////////////////
   private static final int MENU_SET_WALLPAPER_GROUPID = 1;

   /**
    * Group 1 sets the wallpaper and group 3 shares; group 2 is consumed in onContextItemSelected
    * without action.
    */
   private static final int MENU_SHARE_GROUPID = 3;

   /**
    * Fixed when the activity is constructed; it gates the menu entry, the permission request and
    * applyWallpaper.
    */
   private boolean wallpaperSupported = !AppUtils.isWallpaperDisabled();
   private boolean shareEnabled = true;
   /**
    * True only while a direct WallpaperManager set is running. The receiver uses it to show the
    * success toast once and then clears it, so the chooser path, which never sets it, shows no
    * toast.
    */
   private boolean wallpaperInProgress = false;

   /**
    * Registered at the start of onCreate and unregistered in onDestroy.
    */
   private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

   private final class WallpaperReceiver extends BroadcastReceiver {

      @Override
      public final void onReceive(Context context, Intent intent) {
         // Wallpaper changes not started here leave the flag false and produce no toast.
         if (wallpaperInProgress) {
            Toast.makeText(context,
               R.string.wallpaper_set_successfully,
               Toast.LENGTH_LONG
            ).show();
            wallpaperInProgress = false;
         }
      }

   }

   private Uri exportPhoto(int position, boolean forWallpaper) {
      final String file = getPhotoAssetPath(position);
      if (file != "") {
         Uri source = Uri.parse(file);
         if (source != null) {
            String fileName = source.getLastPathSegment();
            // This runs before the null and empty checks below. A name without a dot gets ".jpg",
            // as an unnamed photo does below. The extension includes the dot, for example ".jpg".
            String extension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));

            // Worked example for the wallpaper case: an asset ending "sofa.png" becomes base
            // "wallpaper" with ".png", so the copy is wallpaper.png, or wallpaper1.png if that
            // name is taken.
            if (forWallpaper) {
               if (fileName == null || "".equals(fileName)) {
                  fileName = "wallpaper";
                  extension = ".jpg";
               } else {
                  // For wallpaper only the base name is replaced, and the asset's own extension is
                  // kept.
                  extension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
                  fileName = "wallpaper";
               }
            } else {
               if (fileName == null || "".equals(fileName)) {
                  fileName = "image";
                  extension = ".jpg";
               }
            }

            File directory = null;
            // getExternalStoragePublicDirectory exists from API 8 on; older devices build the same
            // Pictures/Room Design path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
               directory =
                     new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Room Design");
            } else {
               directory =
                     new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Room Design");
            }

            if (!directory.exists()) {
               // Creates the folder, with any missing parents, on the first export.
               directory.mkdirs();
            }

            String destinationPath = directory.getAbsolutePath();
            if (destinationPath != null) {
               destinationPath = uniqueFilePath(destinationPath, fileName, extension);
            }

            Uri destinationUri = null;
            File exportedFile = null;
            if (destinationPath != null) {
               destinationUri = Uri.parse(destinationPath);
               if (destinationUri != null) {
                  exportedFile = new File(destinationUri.getPath());
               }
            }

            if (exportedFile != null) {
               try {
                  AssetManager am = getResources().getAssets();
                  // openFd needs the asset stored uncompressed in the package; otherwise it throws
                  // an IOException, which the catch below handles.
                  AssetFileDescriptor afd = am.openFd(file);
                  copyAssetToFile(afd, exportedFile);

                  // Let the media scanner know about the new file.
                  sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));

                  return destinationUri;
               } catch (IOException e) {
                  e.printStackTrace();
                  exportedFile.delete();
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }
            return destinationUri;
         }
      }

      return null;
   }

   /**
    * Maps a position to its full-size asset path, under the same folder as the thumbnails. An
    * empty array entry yields "", which every caller treats as having no photo.
    */
   private String getPhotoAssetPath(int position) {
      String[] photoFiles =
            getResources().getStringArray(R.array.Gallery84309_photo_files);
      final String photoFileName = photoFiles[position];
      return !"".equals(photoFileName) ? "Gallery84309" + File.separator + "gallery_581522_182190_84309" + File.separator + photoFileName : "";
   }

   private static String uniqueFilePath(String parentDir, String fileName, String extension) {
      int no = 0;
      String name = fileName + extension;
      File file = new File(parentDir, name);
      while (file.exists()) {
         no++;
         name = fileName + no + extension;
         file = new File(parentDir, name);
      }

      return "file://" + parentDir + File.separator + name;
   }

   /**
    * Streams the asset in 8 KB chunks until read returns -1. Exceptions are printed and rethrown
    * so exportPhoto can delete the file. The last buffered bytes reach the file only when out is
    * closed in the finally block.
    */
   private static void copyAssetToFile(AssetFileDescriptor afd, File destinationFile)
         throws IOException {
      BufferedInputStream in = null;
      BufferedOutputStream out = null;
      try {
         int count;
         byte[] buffer = new byte[8192];
         in = new BufferedInputStream(afd.createInputStream());
         out = new BufferedOutputStream(new FileOutputStream(destinationFile));

         while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
         }
      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      } finally {
         try {
            if (in != null) {
               in.close();
            }
            if (out != null) {
               out.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
            throw e;
         }
      }
   }

   /**
    * Tries three routes to set the wallpaper: export plus an "attach data" chooser, a system
    * wallpaper picker, or WallpaperManager fed straight from the asset.
    */
   private void applyWallpaper(int position) {
      if (wallpaperSupported) {
         // From API 9 on, or whenever WallpaperSupport prefers a chooser, the export route runs;
         // otherwise the wallpaper is set directly from the asset.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) {
            if (wallpaperSupported) {
               final String file = getPhotoAssetPath(position);
               if (file != "") {
                  // wallpaperSupported is true at this point, so the export is named "wallpaper".
                  Uri uri = exportPhoto(position, wallpaperSupported);

                  // The absolute path is what the media store keeps in its DATA column, so it is
                  // the lookup key.
                  File exportedFile = new File(uri.getPath());
                  String path = exportedFile.getAbsolutePath();
                  Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                     new String[] { MediaStore.Images.ImageColumns._ID },
                     MediaStore.Images.ImageColumns.DATA + "=? ",
                     new String[] { path },
                     null);
                  // If the media scanner has already indexed the file, its _ID becomes the content
                  // URI. Otherwise a row is inserted by path. If neither works, nothing is
                  // launched.
                  if (cursor != null && cursor.moveToFirst()) {
                     int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                     uri =
                           Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                              String.valueOf(id));
                  } else if (exportedFile.exists()) {
                     ContentValues values = new ContentValues();
                     // Registers the new file by its path when the scanner has not indexed it yet.
                     values.put(MediaStore.MediaColumns.DATA, path);
                     uri =
                           getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                              values);
                  } else {
                     uri = null;
                  }
                  // The cursor is closed whichever branch chose the URI.
                  if (cursor != null) {
                     cursor.close();
                  }

                  if (uri != null) {
                     // ACTION_ATTACH_DATA with an image type lets apps that accept a picture, such
                     // as wallpaper setters, offer themselves; the "mimeType" extra repeats the
                     // type for apps that read it.
                     Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                     intent.setDataAndType(uri, "image/*");
                     intent.putExtra("mimeType", "image/*");

                     Intent chooser =
                           Intent.createChooser(intent,
                              getString(R.string.set_as_chooser_title));
                     // Needed so the chosen app starts in its own task.
                     chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                     try {
                        startActivity(chooser);
                     } catch (ActivityNotFoundException notFound) {
                        // If the chooser cannot be started, a system wallpaper picker is preferred
                        // when one exists; otherwise the asset is set directly.
                        if (WallpaperSupport.hasWallpaperPicker()) {
                           WallpaperSupport.openWallpaperPicker(this);
                        } else {
                           try {
                              final String assetFile = file;
                              if (assetFile != "") {
                                 try {
                                    // Set before setStream so that the wallpaper-changed broadcast
                                    // this set triggers finds it true and shows the success toast;
                                    // it is reset if the set fails.
                                    wallpaperInProgress = true;
                                    InputStream in =
                                          getResources().getAssets().open(assetFile);
                                    try {
                                       WallpaperManager.getInstance(this).setStream(in);
                                    } finally {
                                       // The stream is closed in finally, so it is released even
                                       // if setStream throws.
                                       in.close();
                                    }
                                 } catch (IOException e) {
                                    wallpaperInProgress = false;
                                    Toast.makeText(this,
                                       R.string.failed_to_set_wallpaper,
                                       Toast.LENGTH_LONG
                                    ).show();
                                 }
                              }
                           } catch (NullPointerException ignored) {
                           }
                        }
                     }
                  }
               }
            }
         } else {
            // WallpaperManager
            final String assetFile = getPhotoAssetPath(position);
            if (assetFile != "") {
               try {
                  wallpaperInProgress = true;
                  InputStream in = getResources().getAssets().open(assetFile);
                  try {
                     WallpaperManager.getInstance(this).setStream(in);
                  } finally {
                     in.close();
                  }
               } catch (IOException e) {
                  wallpaperInProgress = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }
         }
      }
   }

   ////////////////////////////////////////////////////////////////////////////////////////////////
   // Permissions
   ////////////////////////////////////////////////////////////////////////////////////////////////
   private int pendingItemId;

   ////////////////////////////////////////////////////////////////////////////////////////////////
   // Other Events
   ////////////////////////////////////////////////////////////////////////////////////////////////
   private int thumbnailSize = 0;
   /**
    * Set in onCreate from the display width; it is used as the GridLayoutManager span count.
    */
   private int columnCount = 0;

   private int layoutType = 1;

   // List = 0, Grid = 1

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The receiver is registered first, so it is in place before any wallpaper action can start.
      super.onCreate(savedInstanceState);

      IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      this.registerReceiver(this.wallpaperReceiver, filter);

      // Resolved only once, while themeId still holds its -1 marker.
      if (themeId == -1) {
         themeId = ThemeUtils.getThemeId(this);
      }

      setToolbarTitle(R.string.Gallery84309_activity_title);

      recyclerView = findViewById(R.id.recycler);
      if (recyclerView != null) {
         WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
         Display display = wm.getDefaultDisplay();
         // Worked example: on 1080x1920, min(360, 640)=360, columns 1080/360=3, and the size stays
         // 360. In landscape 1920x1080, min(640, 360)=360 and 1920/360=5, which is below 5.33, so
         // there are 6 columns and the size becomes 1920/6=320. Rounding the column count up makes
         // the thumbnails fill the whole width.
         thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
         columnCount = display.getWidth() / thumbnailSize;
         if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
            columnCount += 1;
         }
         thumbnailSize = display.getWidth() / columnCount;

         // Item changes do not alter the RecyclerView's own size, so it can skip relayout on
         // adapter updates.
         recyclerView.setHasFixedSize(true);

         switch (layoutType) {
            case 0:
               layoutManager = new LinearLayoutManager(this);
               break;
            case 1:
               layoutManager = new GridLayoutManager(this, columnCount);
               break;
            default:
               layoutManager = new LinearLayoutManager(this);
         }

         recyclerView.setLayoutManager(layoutManager);

         // Created after thumbnailSize is final, because each holder reads it when it is built.
         adapter = new PhotoAdapter(this);

         if (layoutType == 1) {
            // The spacing decoration only applies to the grid layout.
            recyclerView.addItemDecoration(new GridSpacingDecoration(this));
         }

         recyclerView.setAdapter(adapter);
      }

      final LinearLayout layout =
            findViewById(R.id.contentAdLayout);
      AdLoader.loadAd(this, layout);
   }

   @Override
   protected void setContentView() {
      // Supplies photo_index_main; onCreate then looks up the recycler and contentAdLayout views
      // by id.
      this.setContentView(R.layout.photo_index_main);
   }

   @Override
   protected boolean isToolbarEnabled() {
      return true;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return super.onOptionsItemSelected(item);
   }

   /**
    * The item id is the adapter position and the group id the action, both set in
    * onCreateContextMenu.
    */
   @Override
   public boolean onContextItemSelected(MenuItem item) {
      boolean handled = false;
      final int position = item.getItemId();
      // NO_POSITION (-1) arises when the long-pressed holder is no longer bound; such items go to
      // the base class.
      if (position != RecyclerView.NO_POSITION) {
         switch (item.getGroupId()) {
            case MENU_SHARE_GROUPID:
               if (shareEnabled) {
                  Intent intent = null;
                  if (shareEnabled) {
                     Intent send = new Intent(Intent.ACTION_SEND);
                     send.setType("image/jpeg");

                     String filePath = getPhotoAssetPath(position);
                     if (filePath != "") {
                        send.putExtra(Intent.EXTRA_STREAM,
                           Uri.parse("content://landator.room.design.provider.FileAssetProvider" + File.separator + filePath));
                        intent =
                              Intent.createChooser(send,
                                 getString(R.string.share_using));
                     }
                  }

                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               handled = true;
               break;

            // Group 2 is consumed with no action.
            case 2:
               handled = true;
               break;

            case MENU_SET_WALLPAPER_GROUPID:
               if (wallpaperSupported) {
                  // The position is stored because the permission result arrives later, in
                  // onRequestPermissionsResult, which needs it to finish the job.
                  this.permissionRequestCode = 2;
                  this.pendingItemId = position;
                  if (ContextCompat.checkSelfPermission(this,
                     Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                     // A rationale dialog is shown first when the system asks for one; OK requests
                     // the permission, and Cancel leaves the wallpaper unset.
                     if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        final String messageText =
                              getString(R.string.file_save_permission_request);

                        DialogInterface.OnClickListener clickListener =
                              new DialogInterface.OnClickListener() {
                                 @Override
                                 public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                       case DialogInterface.BUTTON_NEGATIVE:
                                          break;
                                       case DialogInterface.BUTTON_POSITIVE:
                                          ActivityCompat.requestPermissions(Gallery84309.this,
                                             new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                             permissionRequestCode);
                                          break;
                                    }
                                 }
                              };

                        final android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
                        dialogBuilder.setMessage(messageText)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener).create().show();

                        // Callback will be invoked in case of a user response. 
                     } else {
                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(this,
                           new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                           permissionRequestCode);
                     }
                  } else {
                     // The permission is already granted, so the wallpaper is applied at once.
                     applyWallpaper(pendingItemId);
                  }
               }

               handled = true;
               break;

            default:
               // Any other group goes to the base class.
               handled = super.onContextItemSelected(item);
         }
      } else {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Pairs with the registerReceiver call in onCreate.
      this.unregisterReceiver(this.wallpaperReceiver);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode,
      String[] permissions,
      int[] grantResults) {
      // Case 2 resumes the stored wallpaper request; a denied or cancelled request does nothing.
      switch (requestCode) {
         case 2: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               applyWallpaper(pendingItemId);
            }
            return;
         }

         default: {
            super.onRequestPermissionsResult(requestCode,
               permissions,
               grantResults);
         }
      }
   }

   @Override
   protected String getActivityTypeForAnalytics() {
      // Label sent to analytics for this screen type.
      return "Photo Index";
   } 

   @Override
   public String[] getParentClassNamesArray() {
      // Supplies the parent activity class names from resources to the base class.
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   @Override
   protected boolean isParentReachable() {
      // Checks parent reachability for the "material" variant using the shared helper.
      return parentChecker.isParentReachable(this, "material");
   }

   @Override
   protected boolean isDetailActivity() {
      return false;
   }
}
