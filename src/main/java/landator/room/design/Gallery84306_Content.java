/*
 * Shows the photos of one gallery in a swipeable pager, with a caption toggle, sharing and
 * set-as-wallpaper actions. Each page is a PhotoViewerFragment built by the inner
 * PhotoPagerAdapter from three parallel string arrays of file names, titles and captions. The
 * activity keeps caption visibility in captionsVisible, pushes it into fragments as pages scroll
 * or the caption option is toggled, and saves it across restarts. Wallpaper requests from either
 * menu go through a storage-permission check; applyWallpaper then either writes the asset stream
 * to WallpaperManager or copies the asset into the public Pictures folder, registers it with the
 * media store and opens a "Set as" chooser. A receiver registered in onCreate and removed in
 * onDestroy confirms a wallpaper change after a direct set.
 */
package landator.room.design;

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
import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class Gallery84306_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper serves every instance; here it only decides, for the "material" theme,
     * whether the parent screen is reachable.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    PhotoPagerAdapter adapter;  // Adapter supplying PhotoViewerFragment to ViewPager
    PhotoViewPager viewPager;   // ViewPager to swipe between photos
    /**
     * Request code passed to requestPermissions; requestSetAsWallpaper sets it to 2, which
     * onRequestPermissionsResult matches to resume the wallpaper action.
     */
    private int pendingPermissionRequest;

    int lastIndex = -1;
    /**
     * Never reassigned from true, so onCreate always honours the index_position extra.
     */
    private boolean restoreIndex = true;

    /**
     * Evaluated once per instance; when false, the wallpaper entries are left out of both menus
     * and applyWallpaper does nothing.
     */
    private boolean canSetWallpaper = !AppUtils.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * Never reassigned, so the captions options item is always kept and a fresh start shows
     * captions.
     */
    private boolean captionsDefault = true;

    // Broadcast receiver for WALLPAPER_CHANGED intent
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private WallpaperTask wallpaperTask = null;
    /**
     * Only the direct WallpaperManager paths in applyWallpaper set this, so the chooser path never
     * produces the confirmation toast.
     */
    private boolean wallpaperPending = false;    // True if requested wallpaper and not yet complete
    private boolean captionsVisible = captionsDefault;      // Visibility of caption text view
    /**
     * Shared cache from BitmapCache.getInstance, handed to every fragment the adapter creates;
     * null until onCreate assigns it.
     */
    private BitmapCache bitmapCache = null;

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        /*
        Update caption visibility for this page and the next page only.
        If user is swiping, these are the only views that need to changed, so there's no need to update
        the visibility of other pages in the pager cache in the Adapter. If user presses caption button,
        action is handled in onOptionsItemSelected.
        */
        updateFragmentCaptions(position, captionsVisible, false);
        // On the last page position + 1 equals the page count; updateFragmentCaptions ignores it
        // because it is out of range.
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // A new page was selected: clear the pager's active view and update its caption.
        viewPager.activeView = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        /*
        Handles a selection from the photo context menu.
        */
        boolean handled = false;
        // With no current page (-1) the event goes to the superclass instead of the photo actions.
        int currentItem = viewPager.getCurrentItem();

        if (currentItem != -1) {
            // Group ids match those added in onCreateContextMenu: 1 for wallpaper, 3 for share;
            // group 2 is consumed without an action.
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        requestSetAsWallpaper();
                    }
                    handled = true;
                    break;

                case 2:
                    handled = true;
                    break;

                case 3:
                    if (canShare) {
                        // Null when the current page has no asset path, in which case nothing is
                        // started.
                        Intent shareIntent = createShareIntent(currentItem);

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    handled = true;
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }

        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /*
        Called when activity is started. On first creation of the activity, savedInstanceState is null unless viewer was restarted by the system.
        */
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery84306_activity_title);

        // Caption display state
        if (savedInstanceState != null) {
            // Defaults to true when the key is missing; onSaveInstanceState writes this key.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        // Assigned before setAdapter, so fragments created by getItem receive the cache rather
        // than null.
        bitmapCache = BitmapCache.getInstance(this);
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
        adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);

        // 20 dp converted to pixels for the screen density, e.g. 40 px at density 2.0, used as the
        // gap between pages.
        int gallerySpacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        viewPager.setPageMargin(gallerySpacing);
        viewPager.setAdapter(adapter);
        // The activity itself listens so it can refresh captions as pages scroll or change.
        viewPager.setOnPageChangeListener(this);


        if (restoreIndex) {
            Bundle extras = getIntent().getExtras();
            int indexPosition = -1;

            if (extras != null) {
                // Index of the photo to open first; -1 or a missing extra leaves the pager on its
                // first page.
                indexPosition = extras.getInt("index_position", -1);

            } else {
                indexPosition = -1;
            }

            if (indexPosition != -1) {
                // false skips the scroll animation when jumping to the starting page.
                viewPager.setCurrentItem(indexPosition, false);
            }
        }


        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdConfig.CONTENT);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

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

    /*
    Copies the photo asset at the given position into the public Pictures folder and returns its file URI.
     */
    private Uri copyAssetToPictures(int position, boolean forWallpaper) {
        // Empty when the position is out of range or its entry is empty; then nothing is copied
        // and null is returned.
        String assetPath = getAssetPath(position);
        Uri fileUri = null;
        File outputFile = null;

        if (assetPath != "") {
            // Parsed only to get its last path segment; fileUri is reassigned to the copy's URI
            // further down.
            fileUri = Uri.parse(assetPath);

            if (fileUri != null) {
                // Last segment of the asset path, e.g. "a.png" for "dir/a.png".
                String originalFilename = fileUri.getLastPathSegment();
                String outputFileName = originalFilename;
                // A name with no dot gets ".jpg", as an unnamed photo does below. The null and
                // empty checks below come after this line.
                String outputFileExtension = originalFilename.lastIndexOf(".") < 0 ? ".jpg" : originalFilename.substring(originalFilename.lastIndexOf("."));

                // For wallpaper the copy is named "wallpaper" with the original extension, e.g.
                // "a.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is taken.
                if (forWallpaper == true) {
                    if (originalFilename != null && !"".equals(originalFilename)) {
                        outputFileExtension = originalFilename.lastIndexOf(".") < 0 ? ".jpg" : originalFilename.substring(originalFilename.lastIndexOf("."));
                        outputFileName = "wallpaper";
                    } else {
                        outputFileName = "wallpaper";
                        outputFileExtension = ".jpg";
                    }
                }

                else {
                    if (originalFilename == null || "".equals(originalFilename)) {
                        outputFileName = "image";
                        outputFileExtension = ".jpg";
                    }
                }

                File rootFolder = null;

                // Newer releases ask for the public Pictures directory; older ones build the same
                // path from the external storage root. Both end in a "Room Design" subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    rootFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Room Design");


                } else {
                    rootFolder = new File(Environment.getExternalStorageDirectory()+ File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Room Design");
                }

                // mkdirs also creates missing parents; if the folder still can't be made, opening
                // the output file throws an IOException that the catch below handles.
                if (!rootFolder.exists()) {
                    rootFolder.mkdirs();
                }

                String outputFolder = rootFolder.getAbsolutePath();
                String outputFilePath = null;

                if (outputFolder != null) {
                    outputFilePath = uniqueFilePath(outputFolder, outputFileName, outputFileExtension);
                }

                // Reset so the value returned is the copy's file URI, not the asset URI parsed
                // above.
                fileUri = null;

                if (outputFilePath != null) {
                    fileUri = Uri.parse(outputFilePath);

                    if (fileUri != null) {
                        outputFile = new File(fileUri.getPath());
                    }
                }

                if (outputFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the APK, otherwise
                        // it throws an IOException. That exception is caught below, the partial
                        // file is removed and the failure shown, but the URI is still returned.
                        AssetFileDescriptor inputAssetFileDescriptor = getResources().getAssets().openFd(assetPath);
                        copyStream(inputAssetFileDescriptor, outputFile);

                        // Request to trigger media scanning
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        // The scan lets the media store and gallery apps index the new file.
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }

        return fileUri;
    }

    private static String uniqueFilePath(String folder, String filename, String extension) {
        String uniqueFilename = filename + extension;
        File file = new File(folder, uniqueFilename);
        int sequence = 0;

        while (file.exists()) {
            sequence++;
            uniqueFilename = filename + sequence + extension;
            file = new File(folder, uniqueFilename);
        }

        return "file://" + folder + File.separator + uniqueFilename;
    }

    /*
    Copies the content of an asset file descriptor into the given file.
     */
    private static void copyStream(AssetFileDescriptor descriptor, File file) throws IOException {
        // 8 KB chunks; each write copies only the count just read, so the final partial chunk is
        // written without padding.
        byte[] buffer = new byte[8192];
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its tail to the file; a close failure is
            // rethrown so copyAssetToPictures deletes the partial file.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void requestSetAsWallpaper() {
        // Request code 2 is what onRequestPermissionsResult matches to continue with
        // applyWallpaper.
        pendingPermissionRequest = 2;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied the permission before; a dialog then explains why
            // before the system prompt is shown again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String rationaleMessage = getString(R.string.file_save_permission_request);
                // creates a warning to the user that permission is needed
                DialogInterface.OnClickListener alertDialogButtonClickListener =new DialogInterface.OnClickListener() {
                    // Both buttons share this listener, but only the positive button requests the
                    // permission; cancel just closes the dialog.
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE: { // if user accepts, request the permission
                                ActivityCompat.requestPermissions(Gallery84306_Content.this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                break;
                            }
                        }
                    }
                };
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage(rationaleMessage).setPositiveButton(android.R.string.ok, alertDialogButtonClickListener).setNegativeButton(android.R.string.cancel, alertDialogButtonClickListener);
                dialogBuilder.create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
            }
        } else {
            // Permission already granted: apply the page on screen right away.
            applyWallpaper(viewPager.getCurrentItem());

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper) {
            // Group ids 1 and 3 are the values onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
            // Added in code rather than from the menu resource, under id R.id.share so
            // onOptionsItemSelected handles it, and always shown on the toolbar with a share icon.
            MenuItem shareActionItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareActionItem != null) {
                shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareActionItem != null) {
                    shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareActionItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    private Intent createShareIntent(int position) {
        Intent chooserIntent = null;

        if (canShare) {
            Intent shareIntent = null;

            if (canShare) {
                // The type is set to image/jpeg for every photo, whatever its file extension.
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String assetPath = getAssetPath(position);

                if (assetPath != "") {
                    // The asset is addressed through the app's FileAssetProvider authority with
                    // the asset path appended, so receiving apps read it by content URI.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.room.design.provider.FileAssetProvider/" + assetPath));
                } else {
                    shareIntent = null;
                }
            }



            if (shareIntent != null) {
                // Wrapped in a chooser so the user picks the target app each time.
                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return chooserIntent;
    }

    /*
    Get the asset file path to a photo at a given position in the photos array.
     */
    private String getAssetPath(int position) {
        String assetPath = "";
        // Same array that getCount and getItem read, so positions line up with pager pages.
        String[] photos = getResources().getStringArray(R.array.Gallery84306_photo_files);

        // Out-of-range positions and empty entries both give "", and every caller checks for
        // that.
        if (position >= 0 && position < photos.length) {
            if (!"".equals(photos[position])) {
                // The entry is joined to the gallery's asset folder, e.g. entry "a.jpg" gives that
                // folder path followed by "/a.jpg".
                assetPath = "Gallery84306/gallery_581522_182190_84306" + "/" + photos[position];
            }
        }

        return assetPath;
    }

    /*
    Sets the photo at the given position as wallpaper, either directly or through the "Set as" chooser.
    */
    private void applyWallpaper(int position) {
        Uri sURI = null;

        if (canSetWallpaper) {
            // Direct setting only on releases before Gingerbread when WallpaperSupport doesn't
            // prefer the chooser; every other case goes through the chooser branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                String assetPath = getAssetPath(position);

                if (assetPath != "") {
                    try {
                        // Set before the stream is written so the WALLPAPER_CHANGED broadcast that
                        // follows shows the success toast; cleared again if setting fails.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(inputStream);
                        } finally {
                            // The asset stream is closed even when setStream throws; that
                            // IOException then reaches the catch below.
                            inputStream.close();
                        }
                    } catch (IOException e){
                        wallpaperPending = false;
                        Toast pictureToast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        pictureToast.show();
                    }
                }

            } else if (canSetWallpaper) {
                String assetPath = getAssetPath(position);

                if (assetPath != "") {
                    // canSetWallpaper is true here, so the copy is always given the wallpaper
                    // name.
                    Uri imageURI = copyAssetToPictures(position, canSetWallpaper);
                    File imageFile = new File(imageURI.getPath());
                    String imagePath = imageFile.getAbsolutePath();

                    // Looks for an existing media store row whose DATA column equals the copy's
                    // absolute path.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{imagePath}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        // Reuses that row's id to build a content URI under the external images
                        // table.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        sURI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (imageFile.exists()) {
                        // No matching row: insert one pointing at the file and use the URI that
                        // insert returns.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, imagePath);
                        sURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // If neither the lookup nor the insert produced a URI, nothing further happens
                    // and no message is shown.
                    if (sURI != null) {
                        // Use Intent.ACTION_ATTACH_DATA to bring up the "Set as" chooser
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                        wallpaperIntent.setDataAndType(sURI, "image/*");
                        // The mimeType extra repeats the intent type for receivers that read it
                        // from the extras.
                        wallpaperIntent.putExtra("mimeType", "image/*");

                        Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));

                        // NEW_TASK starts the chooser in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ignore) {
                            // When no activity handles the chooser, the system wallpaper picker is
                            // tried if WallpaperSupport reports one, otherwise the asset is
                            // written straight to WallpaperManager.
                            if (WallpaperSupport.hasWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(this);
                            } else {
                                // No activity handles the chooser: set the wallpaper directly.
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(assetPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(inputStream);
                                            } finally {
                                                inputStream.close();
                                            }
                                        } catch (IOException e){
                                            wallpaperPending = false;
                                            Toast pictureToast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                            pictureToast.show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /*
    Updates display of the photo caption for the Fragment at the specified position.
     */
    private void updateFragmentCaptions(int position, boolean showCaption, boolean allowAnimation) {
        // Guards against -1 and against position + 1 past the last page.
        if (position >= 0 && position < adapter.getCount()) {
            // instantiateItem returns the fragment the adapter already holds for this position or
            // creates one through getItem, and the override records it in fragmentRefs.
            final PhotoViewerFragment frag = (PhotoViewerFragment)adapter.instantiateItem(viewPager, position);

            if (frag != null) {
                frag.setCaptionVisible(showCaption, allowAnimation);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {

            case R.id.captions: {
                // Flipping the shared state means fragments made later by getItem, and later
                // scroll updates, use the new value.
                captionsVisible = !captionsVisible;
                final int selectedItem = viewPager.getCurrentItem();
                // Only the visible page animates its caption change.
                updateFragmentCaptions(selectedItem, captionsVisible, true);

                /*
                Cycle through the other instantiated fragments and set visibility without animation.
                 */
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Entries for destroyed pages remain in the map with cleared references, so
                    // get() gives null and they are skipped; those pages pick up captionsVisible
                    // when getItem recreates them.
                    WeakReference<Fragment> fragWeakRef = adapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment)(fragWeakRef != null ? fragWeakRef.get() : null);

                    if (i != selectedItem) {
                        if (fragment != null) {
                            fragment.setCaptionVisible(captionsVisible, false);
                        }
                    }
                }
                break;
            }

            case R.id.set_as_wallpaper:
                requestSetAsWallpaper();
                break;

            case R.id.share:
                // createShareIntent returns null when the asset path is empty, and then nothing
                // is started.
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: // permission request for setting the wallpaper
                // An empty result array (an interrupted request) and a denial both end here
                // without action.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page current when the result arrives, which may differ from the
                    // page when the request was made.
                    applyWallpaper(viewPager.getCurrentItem());
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read here as well as in onCreate, with the same key and default.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Read back in onCreate and onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void setContentView() {
        // The layout must contain R.id.pager and R.id.contentAdLayout, which onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    /*
    Adapter to provide PhotoViewerFragment Fragments for ViewPager.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {  // Maintains references to PhotoViewerFragments.
        /**
         * Maps each position to a weak reference to the last fragment instantiated there, so the
         * map doesn't keep fragments alive after the FragmentManager drops them.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map with a cleared reference instead of being removed.
            WeakReference<Fragment> fragmentWeakReference = fragmentRefs.get(position);

            if (fragmentWeakReference != null) {
                fragmentWeakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the number of file names, read from resources on each call.
            return getResources().getStringArray(R.array.Gallery84306_photo_files).length;
        }

        @Override
        public final Fragment getItem(int index) {
            PhotoViewerFragment photoViewerFragment = null;
            Resources resources = getResources();

            if (resources != null) {
                String[] photos = resources.getStringArray(R.array.Gallery84306_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery84306_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery84306_photo_captions);

                if (photos != null && photoTitles != null && photoCaptions != null) {
                    // Assumes the title and caption arrays have an entry for every photo index;
                    // each new fragment starts with the current captionsVisible and shares
                    // bitmapCache.
                    photoViewerFragment = PhotoViewerFragment.newInstance("Gallery84306/gallery_581522_182190_84306" + "/" + photos[index], photoTitles[index], photoCaptions[index], captionsVisible, bitmapCache);
                }
            }

            return photoViewerFragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or one newly
            // made by getItem.
            Object item = super.instantiateItem(container, position);

            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> fragmentWeakReference = fragmentRefs.get(position);

                // Any earlier reference for this position is cleared and replaced with one to the
                // current fragment.
                if (fragmentWeakReference != null) {
                    fragmentWeakReference.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }

    /*
    Shows a confirmation when a wallpaper requested by this activity has been set.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Fires for any wallpaper change, including changes by other apps; the pending flag
            // limits the toast to sets made by applyWallpaper's direct paths, and clearing it
            // means each such set shows the toast only once.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
