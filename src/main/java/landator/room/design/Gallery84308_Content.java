/*
 * Shows the bundled photo assets in a swipeable pager, with optional captions, sharing and a
 * set-as-wallpaper action. The pager adapter builds one viewer fragment per position from three
 * parallel string-array resources (files, titles, captions), and it keeps weak references to
 * created fragments so that a caption toggle reaches pages already on screen. Caption visibility
 * is activity state: it is saved and restored under "CaptionState" and pushed to fragments on
 * scroll, on page select and on the menu toggle. A wallpaper request first passes a
 * storage-permission check with request code 2. setAsWallpaper then copies the asset into the
 * public Pictures folder, resolves a media store URI for it and offers an attach-data chooser,
 * falling back to writing the asset stream straight to WallpaperManager. A receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast for wallpaper-changed broadcasts
 * only while a direct set is pending.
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

public class Gallery84308_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one helper; isParentReachable only
     * delegates to it with "material".
     */
    private static ThemeHelper parentChecker = new ThemeHelper();
    /**
     * Created in onCreate together with pager; every menu, scroll and permission handler
     * dereferences both, so none of them may run before onCreate.
     */
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    /**
     * Set to 2 just before each permission request; onRequestPermissionsResult matches that same
     * literal 2 to resume the wallpaper action.
     */
    private int storagePermissionRequestCode;
    int selectedPosition = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean showIndexFromIntent = true;
    /**
     * False when AppUtils reports wallpapers disabled; it hides the context and options menu
     * entries and makes setAsWallpaper do nothing.
     */
    private boolean wallpaperEnabled = (AppUtils.isWallpaperDisabled() ? false : true);
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;
    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private WallpaperTask helper = null;
    /**
     * True only between the start of a direct WallpaperManager.setStream call and either its
     * IOException or the next change broadcast, so the success toast appears only for sets this
     * activity wrote itself.
     */
    private boolean wallpaperPending = false;
    /**
     * Only an initial value; onCreate overwrites it from saved state or from
     * captionsEnabledByDefault before any fragment is built.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * Fetched in onCreate and handed to every fragment that getItem builds, so getItem must not
     * run before onCreate.
     */
    private BitmapCache bitmapCache = null;

    /**
     * Page count and page contents both come from the Gallery84308 string arrays, so the pager
     * always matches the resources.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        // Weak references to the fragments currently created by the pager, keyed by position
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Only the weak reference is cleared; the map entry stays, so later lookups get null from
         * get() and the caption loop in onOptionsItemSelected skips that position.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = this.fragments.get(Integer.valueOf(position));
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        /**
         * The files array decides the count; the titles and captions arrays need at least as many
         * entries, or getItem throws ArrayIndexOutOfBoundsException.
         */
        public final int getCount() {
            return Gallery84308_Content.this.getResources().getStringArray(R.array.Gallery84308_photo_files).length;
        }

        /**
         * Each fragment gets the asset path (folder prefix plus file name), its title, its
         * caption, the current caption state and the shared bitmap cache; null is returned when
         * resources or an array is missing.
         */
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = Gallery84308_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery84308_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery84308_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery84308_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    fragment = PhotoViewerFragment.newInstance("Gallery84308/gallery_581522_182190_84308/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery84308_Content.this.captionsVisible, Gallery84308_Content.this.bitmapCache);
                }
            }
            return fragment;
        }

        /**
         * super returns the fragment already attached for this position or builds one through
         * getItem; either way it is recorded here, which lets other code look pages up by
         * position.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object instance = super.instantiateItem(container, position);
            if (instance != null) {
                // The cast relies on getItem only ever producing PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) instance;
                WeakReference<Fragment> fragmentRef = this.fragments.get(Integer.valueOf(position));
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                // Weak references let the map point at fragments without keeping them alive after
                // the state adapter drops them.
                this.fragments.put(Integer.valueOf(position), new WeakReference(fragment));
            }
            return instance;
        }
    }

    /**
     * Copies the photo at position into the public Pictures/Room Design folder under a name that
     * is not yet taken, and asks the media scanner to index it. For wallpapers the base name is
     * always "wallpaper" with the asset's extension. Returns the exported URI even if the copy
     * failed (a failed copy leaves no file there), or null when the position has no asset path.
     */
    private Uri exportToPictures(int position, boolean forWallpapers) {
        // An empty path means the position is out of range or its file entry is blank, and the
        // method then returns null.
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                // For an asset path ending in "beach.png" this gives "beach.png".
                String baseName = uri.getLastPathSegment();
                // The extension keeps its dot: "beach.png" gives ".png", while "beach" has no dot
                // and falls back to ".jpg".
                String extension = baseName.lastIndexOf(".") < 0 ? ".jpg" : baseName.substring(baseName.lastIndexOf("."));
                // In the wallpaper branch the exported name is always "wallpaper" plus the asset's
                // extension, so "beach.png" is exported as "wallpaper.png" (or a numbered
                // variant).
                if (forWallpapers) {
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = baseName.lastIndexOf(".") < 0 ? ".jpg" : baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                } else if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
                File exportDirectory = null;
                // From Froyo on, the public Pictures directory comes from the platform API;
                // earlier builds build the same Pictures/Room Design path by hand under the
                // external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Room Design");
                } else {
                    exportDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Room Design");
                }
                if (!exportDirectory.exists()) {
                    // The result of mkdirs is not checked; if the folder can't be made, the copy
                    // below fails with an IOException and reaches the catch.
                    exportDirectory.mkdirs();
                }
                String exportedFileName = null;
                String exportDirectoryPath = exportDirectory.getAbsolutePath();
                if (exportDirectoryPath != null) {
                    exportedFileName = buildUniqueFileName(exportDirectoryPath, baseName, extension);
                }
                Uri exportedUri = null;
                File exportedFile = null;
                if (exportedFileName != null) {
                    // The URI string is parsed back so that getPath gives the plain filesystem
                    // path for the File.
                    exportedUri = Uri.parse(exportedFileName);
                    if (exportedUri != null) {
                        exportedFile = new File(exportedUri.getPath());
                    }
                }
                if (exportedFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // APK; a compressed asset throws FileNotFoundException, which is an
                        // IOException and lands in the catch.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), exportedFile);
                        // The scan request lets the media store index the new file; setAsWallpaper
                        // later looks the file up there and inserts a row itself if none is found
                        // yet.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        exportedFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return exportedUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileName(String directory, String filename, String extension) {
        int index = 0;
        String name = filename + extension;
        for (File testFile = new File(directory, name); testFile.exists(); testFile = new File(directory, name)) {
            index++;
            name = filename + index + extension;
        }
        return "file://" + directory + File.separator + name;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentCaptions(position, this.captionsVisible, false);
        updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    /**
     * Positions outside 0..count-1 are ignored, so position + 1 past the last page is safe.
     * instantiateItem serves as the lookup and builds the fragment if the pager has none yet.
     */
    private void updateFragmentCaptions(int position, boolean captionsVisible, boolean animate) {
        if (position >= 0 && position < this.adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.adapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * The pager's active view is reset on every page change.
     */
    @Override
    public final void onPageSelected(int position) {
        this.pager.activeView = null;
        // The newly selected page may have been built before a toggle reached it, so its caption
        // state is set again here without animation.
        updateFragmentCaptions(position, this.captionsVisible, false);
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Caption state and the bitmap cache are set before the adapter is created, because the first
     * fragments built read both.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery84308_activity_title);
        if (savedInstanceState != null) {
            // A saved bundle without the key falls back to visible captions.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabledByDefault;
        }
        this.bitmapCache = BitmapCache.getInstance(this);
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);
        // A 20dp gap between pages, converted to pixels; at a density of 2.0 that is 40 px.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        // Registering the activity as listener is what drives caption syncing in onPageScrolled
        // and onPageSelected.
        this.pager.setOnPageChangeListener(this);
        if (this.showIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            int displayedPosition = -1;
            if (extras != null) {
                // -1 marks a missing extra, and in that case the pager stays on its first page;
                // otherwise setCurrentItem jumps without animation.
                displayedPosition = extras.getInt("index_position", -1);
            }
            if (displayedPosition != -1) {
                this.pager.setCurrentItem(displayedPosition, false);
            }
        }
        // Loads an ad into the contentAdLayout view with the CONTENT configuration.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdConfig.CONTENT);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Wallpaper uses group 1 and share uses group 3, both with item id 0, so onContextItemSelected
     * must switch on the group id and not on the item id.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Menu entries for disabled features are removed after inflating. The share item is added here
     * with id R.id.share, which is the id onOptionsItemSelected matches, and it is always shown as
     * a toolbar action with the share icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // Fragments not yet created pick up the new value later, because getItem passes
                // captionsVisible to each new fragment.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                // Only the visible page animates; the other pages already built change instantly
                // in the loop below.
                updateFragmentCaptions(currentItem, this.captionsVisible, true);
                // Apply the new caption state to the other pages that are already created
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    WeakReference<Fragment> fragmentRef = this.adapter.fragments.get(Integer.valueOf(i));
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
                    if (!(i == currentItem || fragment == null)) {
                        fragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // The wallpaper is not set here; the permission check decides whether it happens
                // now or after the user answers.
                applyWallpaperWithPermission();
                break;
            case R.id.share:
                // The result is null when the current position has no asset path, in which case
                // nothing is started.
                Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            default:
                // Any other id, such as toolbar navigation, goes to the base activity.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean result;
        // The page comes from the pager, not from the view the menu was opened on.
        int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            // Group ids match the ones used in onCreateContextMenu
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        applyWallpaperWithPermission();
                    }
                    result = true;
                    break;
                // No menu entry uses group 2; selecting it is consumed without any action.
                case 2:
                    result = true;
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent share = createShareIntent(currentItem);
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    result = true;
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Builds an ACTION_SEND for the asset, streamed through a content URI made of the
     * FileAssetProvider authority followed by the asset path, and wraps it in a chooser titled
     * share_using. The type is always "image/jpeg" whatever the file's extension. It returns null
     * when sharing is off or the position has no asset.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (this.shareEnabled) {
            if (this.shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.room.design.provider.FileAssetProvider/" + assetPath));
                } else {
                    intent = null;
                }
            } else {
                intent = null;
            }
            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    /**
     * Returns "" for a negative or too large position or a blank entry in the files array; callers
     * treat "" as having no photo.
     */
    private String getPhotoAssetPath(int position) {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84308_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            path = "Gallery84308/gallery_581522_182190_84308/" + photoFiles[position];
        }
        return path;
    }

    /**
     * There are three outcomes: if permission is granted, the current page is set at once; if a
     * rationale is due, a dialog is shown whose OK button requests the permission and whose Cancel
     * does nothing; otherwise the permission is requested directly. A grant arrives in
     * onRequestPermissionsResult, which sets whatever page is current at that moment.
     */
    private void applyWallpaperWithPermission() {
        this.storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84308_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84308_Content.this.storagePermissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                };
                new android.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.storagePermissionRequestCode);
            return;
        }
        setAsWallpaper(this.pager.getCurrentItem());
    }

    /**
     * Gingerbread and later, or a WallpaperSupport preference for a chooser, take the
     * export-and-chooser route. Older builds skip straight to writing the asset stream into
     * WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) {
                if (this.wallpaperEnabled) {
                    String assetPath = getPhotoAssetPath(position);
                    if (assetPath != "") {
                        // wallpaperEnabled is true on this path, so the export always takes a
                        // "wallpaper" name.
                        Uri uri = exportToPictures(position, this.wallpaperEnabled);
                        Uri wallpaperUri = null;
                        File file = new File(uri.getPath());
                        String filePath = file.getAbsolutePath();
                        // Reuse the media store entry for the exported file, or create one
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (wallpaperUri != null) {
                            // ACTION_ATTACH_DATA with an image type lets the user pick any app
                            // that handles "set as" for images; NEW_TASK is added to the chooser.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                                return;
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperSupport.hasWallpaperPicker()) {
                                    WallpaperSupport.openWallpaperPicker(this);
                                    return;
                                }
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Set before the stream is written so the change
                                            // broadcast this triggers finds it true; the
                                            // IOException path clears it so a later unrelated
                                            // change shows no toast.
                                            this.wallpaperPending = true;
                                            InputStream ins = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(ins);
                                            } finally {
                                                ins.close();
                                            }
                                            return;
                                        } catch (IOException ioException) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    return;
                                } catch (NullPointerException ignored) {
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            }
            // Set the asset directly as the wallpaper
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                try {
                    // Same pending-flag rule as in the fallback above.
                    this.wallpaperPending = true;
                    InputStream ins = getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(ins);
                    } finally {
                        ins.close();
                    }
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies through an 8 KB buffer until read returns -1. On a failure both opened streams are
     * closed and the original exception is rethrown, unless closing itself fails, in which case
     * that close exception is thrown instead.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            try {
                // A 20,000-byte asset takes three reads of 8192, 8192 and 3616 bytes, and a fourth
                // read returns -1.
                byte[] data = new byte[8192];
                bufferedInputStream = new BufferedInputStream(assetFd.createInputStream());
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile));
                while (true) {
                    int count = bufferedInputStream.read(data);
                    if (count == -1) {
                        break;
                    }
                    bufferedOutputStream.write(data, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Throwable e) {
            // Close whatever was opened before passing the failure on
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }
            throw e;
        }
        // Closing the output stream flushes its buffered tail; an IOException here is rethrown, so
        // exportToPictures deletes the file and shows its toast.
        try {
            bufferedInputStream.close();
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key with the same default as onCreate, before the base class restores
            // its own state.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stores only the caption state; the page position is left to the pager's own saved
            // state.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array, as when the request is interrupted, counts as no
                // grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.pager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Runs on the main thread for each wallpaper change. It shows one toast per pending direct set
     * and then clears the flag, so changes made elsewhere stay silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery84308_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84308_Content.this.wallpaperPending = false;
            }
        }
    }
}
