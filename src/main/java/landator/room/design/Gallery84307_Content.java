/*
 * Shows a swipeable gallery of photos that ship as app assets, with optional captions, sharing,
 * and setting a photo as the wallpaper. A FragmentStatePagerAdapter builds one viewer fragment for
 * each entry in a string-array resource of file names. The activity reaches the live fragments
 * through weak references, so it can push the caption state to them as pages scroll or when the
 * captions option is toggled. Wallpaper requests pass a storage-permission check first. On old
 * platforms the asset is streamed straight into WallpaperManager; otherwise it is copied to public
 * Pictures storage, registered with MediaStore and offered to other apps through a chooser. A
 * receiver registered in onCreate and unregistered in onDestroy confirms success when a wallpaper
 * change arrives while a direct set is pending.
 */
package landator.room.design;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery84307_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
   /**
    * Created once in the static initializer and shared by every instance; it is used only to
    * answer isParentReachable.
    */
   private static ThemeHelper sharedHelper;
   PhotoViewPager pager;
   PhotoPagerAdapter pagerAdapter;
   int selectedIndex = -1;
   /**
    * When true, onCreate moves the pager to the page named by the launching intent's
    * "index_position" extra.
    */
   private boolean showInitialPage = true;
   /**
    * Fixed in the constructor from AppUtils. It gates the wallpaper context-menu entry, the
    * wallpaper options item, the context-menu handler and setAsWallpaper itself.
    */
   private boolean wallpaperEnabled;
   private boolean shareEnabled;
   private boolean captionsEnabled;
   /**
    * Created once in the constructor, so the instance registered in onCreate is the same one
    * unregistered in onDestroy.
    */
   private final BroadcastReceiver wallpaperReceiver;
   private WallpaperTask pendingRequest;
   /**
    * Raised just before a direct WallpaperManager.setStream call and lowered on IOException or
    * when the change receiver reports success. The chooser path never raises it, so no
    * confirmation toast follows that path.
    */
   private boolean wallpaperSetPending;
   /**
    * The caption state handed to new fragments and pushed to live ones. It is saved and restored
    * under the "CaptionState" key.
    */
   private boolean captionsVisible;
   /**
    * Set to 2 before every request, which is the case that onRequestPermissionsResult handles.
    */
   private int permissionRequestCode;
   /**
    * Null until onCreate fetches it. onCreate does this before the adapter is attached, so every
    * fragment built by getItem receives a non-null cache.
    */
   private BitmapCache bitmapCache;

   static {
      sharedHelper = new ThemeHelper();
   }

   /**
    * Captions start visible because captionsEnabled is true. onCreate may later replace
    * captionsVisible with the saved state.
    */
   public Gallery84307_Content() {
      boolean wallpaperSupported;
      if(!AppUtils.isWallpaperDisabled()) {
         wallpaperSupported = true;
      } else {
         wallpaperSupported = false;
      }

      this.wallpaperEnabled = wallpaperSupported;
      this.shareEnabled = true;
      this.captionsEnabled = true;
      this.wallpaperReceiver = new Gallery84307_Content.WallpaperChangeReceiver();
      this.pendingRequest = null;
      this.wallpaperSetPending = false;
      this.captionsVisible = this.captionsEnabled;
      this.bitmapCache = null;
   }

   /**
    * Positions outside 0..count-1 are ignored, so callers may pass position + 1 on the last page.
    * instantiateItem returns the fragment already held for that page or creates one, and it also
    * refreshes that page's weak-reference entry.
    */
   private void updateFragmentCaptions(int position, boolean visible, boolean animate) {
      if(position >= 0 && position < this.pagerAdapter.getCount()) {
         PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
         if(fragment != null) {
            fragment.setCaptionVisible(visible, animate);
         }
      }

   }

   private static String buildUniqueFileUri(String directory, String baseName, String extension) {
      String fileName = baseName + extension;
      File file = new File(directory, fileName);

      int counter;
      // Append an increasing number until the name is free
      for(counter = 0; file.exists(); file = new File(directory, fileName)) {
         ++counter;
         fileName = baseName + counter + extension;
      }

      return "file://" + directory + File.separator + fileName;
   }

   /**
    * Copies in 8 KB chunks until read returns -1. An IOException is printed and rethrown to the
    * caller. The finally block closes the input stream before the output stream.
    */
   private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
      BufferedInputStream input = null;
      BufferedOutputStream output = null;
      try {
         byte[] buffer = new byte[8192];
         input = new BufferedInputStream(descriptor.createInputStream());
         output = new BufferedOutputStream(new FileOutputStream(file));
         int read;
         while((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
         }
      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      } finally {
         try {
            if(input != null) {
               input.close();
            }

            if(output != null) {
               output.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
            throw e;
         }
      }
   }

   /**
    * Copies the page's asset to a uniquely named file under Pictures and asks the media scanner to
    * index it. It returns that file's URI, or null when the position has no asset.
    */
   private Uri exportPhotoToStorage(int position, boolean asWallpaper) {
      String assetPath = this.getPhotoAssetPath(position);
      Uri result = null;
      if(assetPath != "") {
         result = Uri.parse(assetPath);
         Uri fileUri = null;
         File targetFile = null;
         if(result != null) {
            String lastSegment = result.getLastPathSegment();
            // Takes the extension from the last dot, including the dot, so "a.b.png" gives ".png".
            // A segment without a dot gets ".jpg".
            String segmentExtension = lastSegment.lastIndexOf(".") < 0 ? ".jpg" : lastSegment.substring(lastSegment.lastIndexOf("."));
            // In wallpaper mode the name is always "wallpaper" plus the asset's extension. For
            // example, ".../beach.png" becomes wallpaper.png, or wallpaper1.png if that name is
            // taken. Otherwise the whole last segment serves as the base name.
            String baseName = "wallpaper";
            String extension = segmentExtension;
            if(!asWallpaper) {
               if(lastSegment != null && !"".equals(lastSegment)) {
                  extension = lastSegment.lastIndexOf(".") < 0 ? ".jpg" : lastSegment.substring(lastSegment.lastIndexOf("."));
                  baseName = lastSegment;
               } else {
                  baseName = "image";
                  extension = ".jpg";
               }
            }

            File directory;
            // From FROYO on, the public Pictures directory comes from the platform API. Earlier
            // builds assemble the same location by hand under the external storage root.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
               directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Room Design");
            } else {
               directory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Room Design");
            }

            if(!directory.exists()) {
               // mkdirs also creates any missing parent folders.
               directory.mkdirs();
            }

            String directoryPath = directory.getAbsolutePath();
            String uniqueUri;
            if(directoryPath != null) {
               uniqueUri = buildUniqueFileUri(directoryPath, baseName, extension);
            } else {
               uniqueUri = null;
            }

            if(uniqueUri != null) {
               fileUri = Uri.parse(uniqueUri);
               if(fileUri != null) {
                  targetFile = new File(fileUri.getPath());
               } else {
                  targetFile = null;
               }
            }

            if(targetFile != null) {
               AssetManager assets = this.getResources().getAssets();

               try {
                  AssetFileDescriptor descriptor = assets.openFd(assetPath);
                  copyAssetToFile(descriptor, targetFile);
                  // The scan makes the copied file visible to gallery apps and lets setAsWallpaper
                  // find its MediaStore row by path.
                  Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                  this.sendBroadcast(scanIntent);
               } catch (IOException e) {
                  e.printStackTrace();
                  // A failed copy removes the partly written file before the toast is shown.
                  targetFile.delete();
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }

            result = fileUri;
         }
      }

      return result;
   }

   /**
    * Entry point for both the context-menu and options-menu wallpaper actions. If the permission
    * is already granted, the current page is set at once. Otherwise the result arrives in
    * onRequestPermissionsResult under code 2, which sets the same page. Cancel in the rationale
    * dialog does nothing.
    */
   private void ensureStoragePermission() {
      this.permissionRequestCode = 2;
      if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
         // When a rationale is due, a dialog explains the request first. Only the positive button
         // goes on to request the permission.
         if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String message = this.getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
               public final void onClick(DialogInterface dialog, int which) {
                  switch(which) {
                  case DialogInterface.BUTTON_POSITIVE:
                     ActivityCompat.requestPermissions(Gallery84307_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84307_Content.this.permissionRequestCode);
                     return;
                  default:
                  }
               }
            };
            (new android.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
         } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.permissionRequestCode);
         }
      } else {
         this.setAsWallpaper(this.pager.getCurrentItem());
      }

   }

   /**
    * Returns null when sharing is off or the position has no asset. Otherwise it wraps an
    * ACTION_SEND image/jpeg intent in a chooser titled share_using.
    */
   private Intent createShareIntent(int position) {
      Intent result = null;
      if(this.shareEnabled) {
         Intent shareIntent;
         if(this.shareEnabled) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            String assetPath = this.getPhotoAssetPath(position);
            if(assetPath != "") {
               // The stream is a content URI made of the app's asset provider authority followed
               // by the asset path. Sharing copies nothing to storage and asks for no permission.
               Uri streamUri = Uri.parse("content://landator.room.design.provider.FileAssetProvider" + "/" + assetPath);
               sendIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
               shareIntent = sendIntent;
            } else {
               shareIntent = null;
            }
         } else {
            shareIntent = null;
         }

         result = shareIntent;
         if (shareIntent != null) {
            String title = this.getString(R.string.share_using);
            Intent chooser = Intent.createChooser(shareIntent, title);
            result = chooser;
         }
      }

      return result;
   }

   /**
    * Maps a pager position to an asset path by putting the gallery's fixed asset folder in front
    * of the file name from photo_files. It returns "" for an out-of-range position or an empty
    * file name, and callers test for that result before using it.
    */
   private String getPhotoAssetPath(int position) {
      Resources resources = this.getResources();
      String path = "";
      String[] files = resources.getStringArray(R.array.Gallery84307_photo_files);
      if(position >= 0 && position < files.length) {
         String fileName = files[position];
         if(!"".equals(fileName)) {
            path = "" + "Gallery84307/gallery_581522_182190_84307" + "/" + fileName;
         }
      }

      return path;
   }

   /**
    * Does nothing when wallpaper is disabled or the page has no asset. Before Gingerbread, unless
    * WallpaperSupport prefers a chooser, the asset is streamed directly into WallpaperManager.
    * Otherwise the photo is exported, matched to a MediaStore row, and offered through an
    * ACTION_ATTACH_DATA chooser so another app can set it.
    */
   private void setAsWallpaper(int position) {
      String assetPath;
      if(this.wallpaperEnabled) {
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
            assetPath = this.getPhotoAssetPath(position);
            if(assetPath != "") {
               try {
                  // Raised before the call so the change receiver, which may fire for this set,
                  // can show the success toast.
                  this.wallpaperSetPending = true;
                  InputStream stream = this.getResources().getAssets().open(assetPath);
                  WallpaperManager manager = WallpaperManager.getInstance(this);
                  try {
                     manager.setStream(stream);
                  } finally {
                     stream.close();
                  }
               } catch (IOException e) {
                  this.wallpaperSetPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }
         } else if(this.wallpaperEnabled) {
            assetPath = this.getPhotoAssetPath(position);
            if(assetPath != "") {
               Uri exportedUri = this.exportPhotoToStorage(position, this.wallpaperEnabled);
               File exportedFile = new File(exportedUri.getPath());
               String absolutePath = exportedFile.getAbsolutePath();
               ContentResolver resolver = this.getContentResolver();
               Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
               String[] projection = new String[]{MediaStore.Images.Media._ID};
               // Matches the row whose _data column equals the exported file's absolute path. A
               // row with id 42 yields EXTERNAL_CONTENT_URI + "/42".
               Cursor cursor = resolver.query(imagesUri, projection, "_data=? ", new String[]{absolutePath}, null);
               Uri mediaUri;
               if(cursor != null && cursor.moveToFirst()) {
                  int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                  mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
               } else {
                  mediaUri = null;
                  // If the scanner has not indexed the file yet, a row holding only the DATA path
                  // is inserted so a content URI exists right away.
                  if(exportedFile.exists()) {
                     ContentValues values = new ContentValues();
                     values.put(MediaStore.Images.Media.DATA, absolutePath);
                     ContentResolver insertResolver = this.getContentResolver();
                     Uri insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                     Uri insertedUri = insertResolver.insert(insertUri, values);
                     mediaUri = insertedUri;
                  }
               }
               if(cursor != null) {
                  cursor.close();
               }

               if(mediaUri != null) {
                  Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                  attachIntent.setDataAndType(mediaUri, "image/*");
                  attachIntent.putExtra("mimeType", "image/*");
                  String title = this.getString(R.string.set_as_chooser_title);
                  Intent chooser = Intent.createChooser(attachIntent, title);
                  // The chooser starts in its own task.
                  chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                  try {
                     this.startActivity(chooser);
                  } catch (ActivityNotFoundException e) {
                     // When no app accepts the chooser, the system wallpaper picker is tried
                     // first. Only if there is none does the method fall back to the direct stream
                     // path used on old platforms.
                     if(WallpaperSupport.hasWallpaperPicker()) {
                        WallpaperSupport.openWallpaperPicker(this);
                        return;
                     }

                     // No activity can take the image, so set it directly
                     String fallbackPath = this.getPhotoAssetPath(position);
                     try {
                        if(fallbackPath != "") {
                           try {
                              this.wallpaperSetPending = true;
                              InputStream stream = this.getResources().getAssets().open(fallbackPath);
                              WallpaperManager manager = WallpaperManager.getInstance(this);
                              try {
                                 manager.setStream(stream);
                              } finally {
                                 stream.close();
                              }
                           } catch (IOException ioException) {
                              this.wallpaperSetPending = false;
                              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                           }
                        }
                     } catch (NullPointerException ignored) {
                        ;
                     }
                  }
               }
            }
         }

      }
   }

   public final void onPageScrollStateChanged(int state) {
   }

   /**
    * While dragging, the page at position and the one to its right are both on screen, so both get
    * the current caption state without animation.
    */
   public final void onPageScrolled(int position, float offset, int offsetPixels) {
      this.updateFragmentCaptions(position, this.captionsVisible, false);
      this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
   }

   /**
    * The pager's activeView is cleared before the captions are updated for the new position.
    */
   public final void onPageSelected(int position) {
      this.pager.activeView = null;
      this.updateFragmentCaptions(position, this.captionsVisible, false);
   }

   protected String getActivityTypeForAnalytics() {
      return "Photo";
   }

   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   /**
    * Names of the parent activity classes, read from the activity_000_classes resource.
    */
   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   protected boolean isDetailActivity() {
      return true;
   }

   protected boolean isParentReachable() {
      // Delegates to the shared ThemeHelper, passing the "material" style name.
      return sharedHelper.isParentReachable(this, "material");
   }

   protected boolean isToolbarEnabled() {
      return true;
   }

   public void onBackPressed() {
      super.onBackPressed();
   }

   /**
    * Items are told apart by group id, matching onCreateContextMenu: 1 means wallpaper and 3 means
    * share. Group 2 is consumed with no action. Any other group, or a pager reporting -1, goes to
    * the superclass.
    */
   public boolean onContextItemSelected(MenuItem item) {
      boolean handled = true;
      int currentItem = this.pager.getCurrentItem();
      if(currentItem != -1) {
         Intent shareIntent;
         switch(item.getGroupId()) {
         case 1:
            if(this.wallpaperEnabled) {
               this.ensureStoragePermission();
            }
            break;
         case 2:
            break;
         case 3:
            if(this.shareEnabled) {
               shareIntent = this.createShareIntent(currentItem);
               if(shareIntent != null) {
                  this.startActivity(shareIntent);
               }
            }
            break;
         default:
            handled = super.onContextItemSelected(item);
         }
      } else {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }

   /**
    * Order matters here. captionsVisible and bitmapCache are settled before the adapter is created
    * and attached, because getItem copies both into each new fragment.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setToolbarTitle(R.string.Gallery84307_activity_title);
      if(savedInstanceState != null) {
         // Falls back to visible captions when the bundle lacks the key.
         this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      } else {
         this.captionsVisible = this.captionsEnabled;
      }

      this.bitmapCache = BitmapCache.getInstance(this);
      IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      this.registerReceiver(this.wallpaperReceiver, filter);
      this.pagerAdapter = new Gallery84307_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
      this.pager = this.findViewById(R.id.pager);
      // The 20dp margin becomes 40px at a density of 2.0.
      float pageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, this.getResources().getDisplayMetrics());
      this.pager.setPageMargin((int)pageMargin);
      this.pager.setAdapter(this.pagerAdapter);
      this.pager.setOnPageChangeListener(this);
      if(this.showInitialPage) {
         int initialPosition = -1;
         Bundle extras = this.getIntent().getExtras();
         if(extras != null) {
            initialPosition = extras.getInt("index_position", -1);
         }

         // A missing extra leaves -1, so the pager stays on its first page. Passing false skips
         // the scroll animation.
         if(initialPosition != -1) {
            this.pager.setCurrentItem(initialPosition, false);
         }
      }

      LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
      // Loads an ad into the layout's contentAdLayout container using the CONTENT ad
      // configuration.
      AdLoader.loadAd(this, adLayout, AdSettings.AdConfig.CONTENT);
   }

   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      menu.setHeaderTitle(R.string.photo_context_menu_title);
      if(this.wallpaperEnabled) {
         // The group ids used here must match the switch in onContextItemSelected. Both items use
         // item id 0, so the group alone identifies them.
         menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
      }

      if(this.shareEnabled) {
         menu.add(3, 0, 0, R.string.photo_context_menu_share);
      }

   }

   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(R.menu.photo_viewer_options_menu, menu);
      // Items for disabled features are removed after inflation, so the inflated menu decides what
      // appears and the flags only take items away.
      if(menu != null) {
         if(!this.captionsEnabled) {
            menu.removeItem(R.id.captions);
         }

         if(!this.wallpaperEnabled) {
            menu.removeItem(R.id.set_as_wallpaper);
         }
      }

      if(this.shareEnabled) {
         // Added in code under R.id.share, so onOptionsItemSelected handles it in the same way as
         // the inflated items.
         MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
         if(shareItem != null) {
            // This keeps share in the toolbar.
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if(shareItem != null) {
               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      }

      return super.onCreateOptionsMenu(menu);
   }

   public void onDestroy() {
      super.onDestroy();
      // Pairs with the registration in onCreate and uses the same receiver instance.
      this.unregisterReceiver(this.wallpaperReceiver);
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      switch(item.getItemId()) {
      case R.id.share:
         Intent shareIntent = this.createShareIntent(this.pager.getCurrentItem());
         if(shareIntent != null) {
            this.startActivity(shareIntent);
         }
         break;
      case R.id.captions:
         // The current page animates its change. Every other live fragment found in the
         // weak-reference cache is then switched without animation. Fragments that were collected
         // or never built are skipped, and they take captionsVisible when getItem creates them
         // later.
         this.captionsVisible = !this.captionsVisible;
         int currentItem = this.pager.getCurrentItem();
         this.updateFragmentCaptions(currentItem, this.captionsVisible, true);

         for(int index = 0; index < this.pagerAdapter.getCount(); ++index) {
            Map<Integer, WeakReference<Fragment>> cache = this.pagerAdapter.fragmentCache;
            Integer key = Integer.valueOf(index);
            WeakReference<Fragment> reference = cache.get(key);
            PhotoViewerFragment fragment = null;
            if(reference != null) {
               fragment = (PhotoViewerFragment)reference.get();
            }

            if(index != currentItem && fragment != null) {
               fragment.setCaptionVisible(this.captionsVisible, false);
            }
         }
         break;
      case R.id.set_as_wallpaper:
         // Unlike the context-menu path, this option is removed from the menu when wallpaper is
         // disabled rather than checked here.
         this.ensureStoragePermission();
         break;
      default:
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   protected void onPause() {
      super.onPause();
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch(requestCode) {
      case 2:
         // A denial or an empty result does nothing.
         if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setAsWallpaper(this.pager.getCurrentItem());
         }
         break;
      default:
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }

   /**
    * Reads the same key as onSaveInstanceState, defaulting to visible, before the superclass
    * restores view state.
    */
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      if(savedInstanceState != null) {
         this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      }

      super.onRestoreInstanceState(savedInstanceState);
   }

   protected void onResume() {
      super.onResume();
   }

   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if(outState != null) {
         // Stored under "CaptionState", which onCreate and onRestoreInstanceState read back.
         outState.putBoolean("CaptionState", this.captionsVisible);
      }

   }

   protected void onStart() {
      super.onStart();
   }

   protected void onStop() {
      super.onStop();
   }

   protected void setContentView() {
      // The layout provides the pager and contentAdLayout ids that onCreate looks up.
      this.setContentView(R.layout.photo_main);
   }

   /**
    * A fragment-state pager whose fragmentCache maps each position to a weak reference to the
    * fragment last instantiated there. This lets the activity reach live fragments without keeping
    * them alive.
    */
   public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
      Map<Integer, WeakReference<Fragment>> fragmentCache;

      public PhotoPagerAdapter(FragmentManager manager) {
         super(manager);
         this.fragmentCache = new HashMap<>();
      }

      public final void destroyItem(ViewGroup container, int position, Object object) {
         super.destroyItem(container, position, object);
         // Clears the reference but keeps the map entry. Later lookups then find a reference that
         // returns null, and the captions loop skips it.
         WeakReference<Fragment> reference = this.fragmentCache.get(Integer.valueOf(position));
         if(reference != null) {
            reference.clear();
         }

      }

      public final int getCount() {
         // Rereads the resource array on every call. It uses the same array as getPhotoAssetPath,
         // so page positions and asset paths line up.
         return Gallery84307_Content.this.getResources().getStringArray(R.array.Gallery84307_photo_files).length;
      }

      /**
       * Builds the asset path the same way getPhotoAssetPath does, but without the empty-name
       * check. Titles and captions are indexed by the same position, so each of the three arrays
       * needs at least getCount() entries.
       */
      public final Fragment getItem(int position) {
         Resources resources = Gallery84307_Content.this.getResources();
         Object item = null;
         if(resources != null) {
            String[] files = resources.getStringArray(R.array.Gallery84307_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery84307_photo_titles);
            String[] captions = resources.getStringArray(R.array.Gallery84307_photo_captions);
            if(files != null && titles != null && captions != null) {
               StringBuilder builder = new StringBuilder();
               String folder = "Gallery84307" + "/" + "gallery_581522_182190_84307";
               StringBuilder prefix = builder.append(folder).append("/");
               String fileName = files[position];
               String assetPath = prefix.append(fileName).toString();
               Gallery84307_Content activity = Gallery84307_Content.this;
               boolean visible = activity.captionsVisible;
               BitmapCache cache = Gallery84307_Content.this.bitmapCache;
               PhotoViewerFragment fragment = PhotoViewerFragment.newInstance(assetPath, titles[position], captions[position], visible, cache);
               item = fragment;
            }
         }

         return (Fragment)item;
      }

      /**
       * Runs for both reused and newly created fragments. Each call replaces the position's weak
       * reference, clearing the old one first.
       */
      public final Object instantiateItem(ViewGroup container, int position) {
         Object item = super.instantiateItem(container, position);
         if(item != null) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)item;
            WeakReference<Fragment> oldReference = this.fragmentCache.get(Integer.valueOf(position));
            if(oldReference != null) {
               oldReference.clear();
            }

            Map<Integer, WeakReference<Fragment>> cache = this.fragmentCache;
            Integer key = Integer.valueOf(position);
            WeakReference<Fragment> reference = new WeakReference<Fragment>(fragment);
            cache.put(key, reference);
         }

         return item;
      }
   }

   private final class WallpaperChangeReceiver extends BroadcastReceiver {
      private WallpaperChangeReceiver() {
      }

      /**
       * Any wallpaper-changed broadcast while the flag is up counts as success. Clearing the flag
       * keeps later broadcasts silent.
       */
      public final void onReceive(Context context, Intent intent) {
         if(Gallery84307_Content.this.wallpaperSetPending) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            Gallery84307_Content.this.wallpaperSetPending = false;
         }

      }
   }
}
