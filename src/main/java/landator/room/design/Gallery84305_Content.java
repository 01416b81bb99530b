/*
 * Shows a swipeable viewer over a fixed set of photos stored as app assets, with captions that can
 * be toggled, sharing, and setting a photo as wallpaper. A FragmentStatePagerAdapter builds one
 * PhotoViewerFragment per entry of the photo file, title and caption string arrays. It keeps weak
 * references to live fragments so a caption toggle reaches every page still in memory. The
 * wallpaper action first passes a storage permission check. It then either streams the asset into
 * WallpaperManager, or copies it to the public Pictures directory, registers it in the media store
 * and offers a "set as" chooser. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast only while a direct wallpaper set is pending.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery84305_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Created in onCreate and read by updateFragmentCaptions and the caption toggle, so those
     * paths must not run before onCreate has set it.
     */
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int lastIndex = -1;

    //region code used to pass photo index as an arg
    private boolean restoreIndexFromIntent = true;
    //endregion

    //region Callback method invked when successfully set the wallpaper.

    private final class WallpaperReceiver extends BroadcastReceiver
    {
        /**
         * Runs for every ACTION_WALLPAPER_CHANGED broadcast, including ones caused by other apps,
         * but toasts only while wallpaperPending is true. Clearing the flag makes one set produce
         * one toast. The flag is raised only by the direct setStream paths in setAsWallpaper, so
         * the chooser path never toasts here.
         */
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending) {
                Toast
                        .makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }

    //endregion

    //region ViewPager.OnPageChangeListener Members

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        /* update captions */
        updateFragmentCaptions(position, captionsVisible, false);
        // During a drag both the current page and the one to its right are on screen, so both get
        // the current caption state. At the last page, position + 1 equals getCount and
        // updateFragmentCaptions skips it.
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Clears the pager's activeView field when a new page settles, then reapplies caption
        // visibility to that page without animation.
        pager.activeView = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * Nothing depends on scroll-state changes; the listener interface requires the method.
     */
    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    //endregion

    //region Class "PhotoPagerAdapter"

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps a page position to the fragment last returned by instantiateItem. Weak references
         * let fragments be collected after the pager drops them. destroyItem clears the reference
         * but leaves the key, so readers must handle both a missing key and a null get().
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(android.support.v4.app.FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragments.get(position);

            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // The count is the length of the file-name array, re-read from resources on each call.
            // The title and caption arrays are indexed by the same position in getItem, so they
            // must be at least as long.
            return getResources().getStringArray(R.array.Gallery84305_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            // Returns null if resources are unavailable or an array is null. Otherwise the
            // fragment gets the asset path, the matching title and caption, the current
            // captionsVisible value and the shared bitmap cache, so a page created after a caption
            // toggle already shows the new state.
            PhotoViewerFragment frag = null;
            Resources resources = getResources();

            if (resources != null) {
                String[]
                        files =
                        resources.getStringArray(R.array.Gallery84305_photo_files),
                        titles =
                                resources.getStringArray(R.array.Gallery84305_photo_titles),
                        captions =
                                resources.getStringArray(R.array.Gallery84305_photo_captions);

                if (files != null && titles != null && captions != null) {
                    // Built with the same folder prefix as getPhotoPath, which share and wallpaper
                    // use, so the two prefixes must stay equal for those actions to act on the
                    // page being shown.
                    String
                            path =
                            "Gallery84305/gallery_581522_182190_84305/" + files[position];
                    frag = PhotoViewerFragment
                            .newInstance(path, titles[position], captions[position], captionsVisible, bitmapCache);
                }
            }
            return frag;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The base class returns the fragment it already holds for a position and calls
            // getItem only when it has none, so updateFragmentCaptions can call this repeatedly
            // without creating duplicates.
            Object item = super.instantiateItem(container, position);

            if (item != null) {
                // The cast holds because getItem creates only PhotoViewerFragment pages.
                PhotoViewerFragment frag = (PhotoViewerFragment) item;
                // Any older reference for this position is cleared before the new one is stored,
                // so the map holds at most one reference per position.
                WeakReference<Fragment> fragmentRef = fragments.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }

                fragments.put(position, new WeakReference<Fragment>(frag));
            }
            return item;
        }
    }

    //endregion

    //region |Share|I Menu|

    private boolean shareEnabled = true;

    /**
     * Returns null when sharing is off or the index has no photo file. Otherwise it returns a
     * chooser wrapping an ACTION_SEND of type image/jpeg. Its EXTRA_STREAM is the provider
     * authority URI followed by the asset path, e.g. file "a.jpg" gives the authority, then the
     * gallery folder, then "/a.jpg". Both callers start the intent only when it is non-null.
     */
    private Intent createShareIntent(int photoIndex)
    {
        Intent intent = null;

        if (shareEnabled) {
            Intent shareIntent;

            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String strPhotoPath = getPhotoPath(photoIndex);

                if (strPhotoPath != "") {
                    Uri
                            uri =
                            Uri.parse("content://landator.room.design.provider.FileAssetProvider/"
                                              + strPhotoPath);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }

            // - wrap the share intent in a chooser
            if (shareIntent != null) {
                // The chooser makes the system show the app list on every share instead of reusing
                // a default.
                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    //endregion |Share|I Menu|

    //region |Wallpaper|I Menu|

    private boolean wallpaperEnabled = (!AppUtils.isWallpaperDisabled());
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private WallpaperTask wallpaperTask = null;
    /**
     * Set just before each direct setStream call and cleared on IOException or by the receiver
     * after its toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Picks one of two strategies by API level. Below Gingerbread, unless WallpaperSupport prefers
     * a chooser, the asset stream goes straight to WallpaperManager. Otherwise the photo is copied
     * to shared storage, found in or added to the media store, and offered through an
     * ACTION_ATTACH_DATA chooser; this is why callers first check the storage write permission. An
     * empty photo path does nothing in either branch.
     */
    private void setAsWallpaper(int index)
    {
        //-- sanity check

        if (wallpaperEnabled == false) {
            return;
        }

        //--

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
            if (wallpaperEnabled) {
                String strPhotoPath = getPhotoPath(index);

                if (strPhotoPath != "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast that follows
                        // finds it set.
                        wallpaperPending = true;
                        InputStream is;
                        is = getResources().getAssets().open(strPhotoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            // The finally closes the asset stream whether or not setStream
                            // succeeds. An IOException from open, setStream or close reaches the
                            // catch below, which resets the flag.
                            is.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            if (wallpaperEnabled) {
                String strPhotoPath = getPhotoPath(index);

                if (strPhotoPath != "") {
                    Uri localUri = null;

                    // - Export the photo and use it as wallpaper
                    Uri exportedUri = exportPhoto(index, wallpaperEnabled);
                    File file = new File(exportedUri.getPath());
                    String absolutePath = file.getAbsolutePath();

                    // - Check in media db
                    ContentResolver
                            contentResolver =
                            getContentResolver();
                    // Looks for a media store row whose DATA column equals the exported file's
                    // absolute path, so an existing row is reused rather than inserted again.
                    Cursor
                            cursor =
                            contentResolver.query(Media.EXTERNAL_CONTENT_URI,
                                                  new String[]{
                                                          Media._ID
                                                  }, Media.DATA + "=? ",
                                                  new String[]{
                                                          absolutePath
                                                  },
                                                  null);

                    if (cursor != null && cursor.moveToFirst()) {
                        // Builds the row's content URI from its id, e.g. id 42 gives
                        // EXTERNAL_CONTENT_URI with "/42" appended.
                        int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
                        localUri =
                                Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,
                                                     String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values;
                        values = new ContentValues();
                        // Only DATA is filled in. The insert returns the new row's URI or null,
                        // and a null localUri skips the chooser entirely.
                        values.put(Media.DATA, absolutePath);
                        localUri =
                                contentResolver.insert(Media.EXTERNAL_CONTENT_URI,
                                                       values);
                    }
                    // The cursor is closed on both the found and the not-found path before any
                    // activity starts.
                    if (cursor != null) {
                        cursor.close();
                    }

                    // - Offer the "set as" chooser for the media store entry
                    if (localUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user choose which app
                        // uses the photo; the "mimeType" extra carries the same type as the data.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(localUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent = Intent
                                .createChooser(intent,
                                               getString(R.string.set_as_chooser_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException notFound) {
                            // If nothing handles the chooser, the system wallpaper picker opens
                            // when WallpaperSupport reports one. Otherwise the asset is streamed
                            // into WallpaperManager as in the old-API branch.
                            if (WallpaperSupport.hasWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(this);
                            } else {

                                // - Otherwise set the wallpaper stream directly
                                try {
                                    if (strPhotoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream is;
                                            is = getResources()
                                                    .getAssets()
                                                    .open(strPhotoPath);
                                            try {
                                                WallpaperManager
                                                        .getInstance(this)
                                                        .setStream(is);
                                            } finally {
                                                is.close();
                                            }
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast
                                                    .makeText(this,
                                                              R.string.failed_to_set_wallpaper,
                                                              Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                }
                                // - If we couldn't set wallpaper, then let's just
                                // catch the exception.
                                catch (NullPointerException ignored) {
                                    // A NullPointerException in this last fallback is caught and
                                    // ignored, so the action ends without any message.
                                    ;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores request code 2, which onRequestPermissionsResult matches in its case 2. If
     * WRITE_EXTERNAL_STORAGE is already granted, the current page is set as wallpaper at once.
     * Otherwise setAsWallpaper runs later, only from the permission callback after a grant.
     */
    private void checkStoragePermission()
    {
        permissionRequestCode = 2;

        if (ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this,
                                                          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; the permission is requested again
                // once the user confirms.
                String
                        strMessage =
                        getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onDialogClick;
                // OK requests the permission again. Cancel only dismisses, so no wallpaper is set
                // until the user picks the action again.
                onDialogClick = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat
                                        .requestPermissions(Gallery84305_Content.this,
                                                            new String[]{
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                            },
                                                            permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // -permission rejected.
                                break;
                        }
                    }
                };

                android.app.AlertDialog.Builder builder;
                builder = new android.app.AlertDialog.Builder(this);
                android.app.AlertDialog
                        dialog =
                        builder
                                .setMessage(strMessage)
                                .setPositiveButton(android.R.string.ok, onDialogClick)
                                .setNegativeButton(android.R.string.cancel, onDialogClick)
                                .create();
                dialog.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat
                        .requestPermissions(this,
                                            new String[]{
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            },
                                            permissionRequestCode);
            }
        } else {
            // Permission has already been granted
            setAsWallpaper(pager.getCurrentItem());
        }
    }


    //endregion

    //region Core callbacks

    private boolean captionsDefault = true;
    /**
     * Starts from captionsDefault, which is true and never reassigned in this class, so captions
     * show unless a saved state says otherwise.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained once in onCreate and passed to every fragment built by getItem, so all pages share
     * one cache instance.
     */
    private BitmapCache bitmapCache = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery84305_activity_title);

        // -Restore caption view state
        if (savedInstanceState != null) {
            // Restored before the adapter exists so the first pages are built with the saved
            // state; a missing key defaults to true.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        bitmapCache = BitmapCache.getInstance(this);

        // -register wallpaper receiver
        IntentFilter intentFilter;
        intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for wallpaper changes for the whole life of the activity; see the paired
        // unregister in onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // The page gap is 20 dp converted to pixels for the current screen density, e.g. 40 px at
        // density 2.0.
        int pageMargin = 20;
        int pageMarginPx =
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMargin,
                                        getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPx);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // -scroll to position by passed position. If any.
        if (restoreIndexFromIntent) {
            int index = -1;
            // The launching intent may carry "index_position". The default -1 leaves the pager on
            // its first page; any other value jumps there without smooth scrolling.
            Bundle args = getIntent().getExtras();

            if (args != null) {
                index = args.getInt("index_position", -1);

            }
            if (index != -1)
                pager.setCurrentItem(index, false);
        }

        // -show content ad
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdConfig.BANNER);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // - Restore caption view state
        if (savedInstanceState != null) {
            // Reads the same "CaptionState" key as onCreate and keeps the field in line with the
            // saved state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // The group id carries the action: 1 is wallpaper and 3 is share. Every item id is 0,
            // so onContextItemSelected switches on the group only.
            menu.add(1, 0, Menu.NONE,
                     R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = pager.getCurrentItem();
        boolean success;

        if (position != -1) {
            // Actions apply to the page shown in the pager. Group 2 is consumed without doing
            // anything, and any other group goes to the base class.
            switch (item.getGroupId()) {
                case 1: {
                    /* set as wallpaper */
                    if (wallpaperEnabled) {
                        // Goes through the permission check, which either sets the wallpaper
                        // itself or leaves it to the permission callback.
                        checkStoragePermission();
                    }
                }
                break;

                case 2:
                    break;

                case 3: {
                    /* share picture */
                    if (shareEnabled) {
                        Intent intent = createShareIntent(position);

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
                break;

                default:
                    return super.onContextItemSelected(item);
            }
            success = true;
        } else {
            success = super.onContextItemSelected(item);
        }
        return success;
    }

    //region |Caption|I Menu|

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // captionsDefault is always true here, so the captions item stays. The wallpaper item is
        // removed when AppUtils reports wallpapers disabled.
        if (menu != null) {
            if (captionsDefault == false) {
                menu.removeItem(R.id.captions);
            }

            if (wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {

            // The share entry is added in code rather than inflated, and only when sharing is
            // enabled. Its id R.id.share routes taps to onOptionsItemSelected.
            MenuItem
                    item =
                    menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void updateFragmentCaptions(int fragmentIndex, boolean captionVisible,
                                        boolean withAnimation)
    {
        // Indices outside 0 to getCount() - 1 are ignored, which lets onPageScrolled pass position
        // + 1 at the last page. instantiateItem creates the fragment when the adapter holds none
        // for that index.
        if (fragmentIndex >= 0 && fragmentIndex < adapter.getCount()) {
            PhotoViewerFragment photoViewerFragment;
            photoViewerFragment = (PhotoViewerFragment) adapter.instantiateItem(pager, fragmentIndex);
            if (photoViewerFragment != null)
            {
                photoViewerFragment.setCaptionVisible(captionVisible, withAnimation);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.captions: {
                // The current page changes with animation. Other pages still referenced in
                // adapter.fragments change without it, and collected ones are skipped. Pages
                // created later read captionsVisible in getItem.
                captionsVisible = !captionsVisible;
                int currentItem = pager.getCurrentItem();

                updateFragmentCaptions(currentItem, captionsVisible, true);

                for (int i = 0; i < adapter.getCount(); i++) {
                    WeakReference<Fragment> fragmentRef = adapter.fragments.get(i);

                    PhotoViewerFragment
                            other =
                            (fragmentRef != null) ? (PhotoViewerFragment) fragmentRef.get() : null;

                    if ((i == currentItem) || other == null) {
                        continue;
                    }

                    other.setCaptionVisible(captionsVisible, false);
                }
                break;
            }
            case R.id.set_as_wallpaper:
                // The menu wallpaper action takes the same permission path as the context menu.
                checkStoragePermission();
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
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
    public void onSaveInstanceState(Bundle savedState)
    {
        super.onSaveInstanceState(savedState);

        // Preserve current photo caption visibility
        if (savedState != null) {
            // Saved under "CaptionState", the key read back in onCreate and
            // onRestoreInstanceState.
            savedState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        // onCreate looks up R.id.pager and uses it without a null check, so this layout must
        // contain a view with that id.
        setContentView(R.layout.photo_main);
    }

    /**
     * Returns the asset-relative photo path, or "" when the index is outside the file array or the
     * entry is empty. For example, entry "a.jpg" gives the gallery folder followed by "/a.jpg".
     * Every caller treats "" as no photo.
     */
    private String getPhotoPath(int photoIndex)
    {
        String strPhotoPath = "";
        Resources res = getResources();
        String[] arrPhotoFiles = res.getStringArray(R.array.Gallery84305_photo_files);

        if (photoIndex >= 0 && photoIndex < arrPhotoFiles.length && !"".equals(arrPhotoFiles[photoIndex])) {
            strPhotoPath =
                    "Gallery84305/gallery_581522_182190_84305/" + arrPhotoFiles[photoIndex];
        }
        return strPhotoPath;
    }

    /*
    exportPhoto
	Copies the photo asset into the public pictures directory.
	@return:
		success => file URI of the exported photo
		error   => null when there is no photo; a failed copy leaves no file at the URI
     */
    private Uri exportPhoto(int photoIndex, boolean forWallpaper)
    {
        Uri resultUri = null;
        String strPhotoPath = getPhotoPath(photoIndex);

        if (strPhotoPath != "") {
            Uri sourcePhotoUri = Uri.parse(strPhotoPath);

            if (sourcePhotoUri != null) {
                File destFile = null;
                String fileName;
                String strPhotoFileName = sourcePhotoUri.getLastPathSegment();
                // The extension starts at the last dot. For example, "room.png" gives ".png". A
                // name with no dot gets ".jpg", as an unnamed photo does below.
                String fileExtension = strPhotoFileName.lastIndexOf(".") < 0 ? ".jpg" : strPhotoFileName.substring(strPhotoFileName.lastIndexOf("."));

                // With forWallpaper, the base name is always "wallpaper" and the source's
                // extension is kept. For example, "room.png" becomes "wallpaper.png", or
                // "wallpaper1.png" if that file exists. Without it, the whole source name becomes
                // the base and fileExtension is appended after it.
                if (forWallpaper) {
                    if (strPhotoFileName == null || "".equals(strPhotoFileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = strPhotoFileName.lastIndexOf(".") < 0 ? ".jpg" :
                                strPhotoFileName.substring(strPhotoFileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (strPhotoFileName == null || "".equals(strPhotoFileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    } else {
                        fileName = strPhotoFileName;
                    }
                }

                //-
                String strDestFilename = "";
                File pictureDir;

                // Froyo and later use the public Pictures directory; earlier versions build the
                // same path by hand from the external storage root. Both end in the app's own
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir =
                            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                     File.separator + "Room Design");
                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory()
                                                  + File.separator + Environment.DIRECTORY_PICTURES + File.separator
                                                  + "Room Design");
                }

                // - create destination directory if not exists
                if (!pictureDir.exists()) {
                    pictureDir.mkdirs();
                }

                File destinationDir = pictureDir;
                strDestFilename = destinationDir.getAbsolutePath();

                if (strDestFilename != null) {
                    strDestFilename = uniqueFileUrl(strDestFilename, fileName, fileExtension);
                }

                if (strDestFilename != null) {
                    resultUri = Uri.parse(strDestFilename);

                    if (resultUri != null) {
                        destFile = new File(resultUri.getPath());
                    }
                }

                // - Export file
                if (destFile != null) {
                    // If the copy fails, the partial file is removed and the failure shown; the
                    // URI is still returned, and setAsWallpaper checks file.exists() before it
                    // inserts a media store row.
                    try {
                        AssetFileDescriptor descriptor;
                        descriptor = getResources().getAssets().openFd(strPhotoPath);
                        copyAssetToFile(descriptor, destFile);
                        Intent
                                mediaScanIntent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                           resultUri);
                        // Asks the media scanner to index the new file. It is sent only after
                        // copyAssetToFile returns without an exception.
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return resultUri;
    }

    private static String uniqueFileUrl(String destinationDir, String fileBaseName,
                                        String fileExtension)
    {
        String filename;
        int numberOfTry;

        filename = fileBaseName + fileExtension;
        numberOfTry = 0;

        File newFile = new File(destinationDir, filename);
        while (newFile.exists()) {
            numberOfTry++;

            filename = fileBaseName + numberOfTry + fileExtension;
            newFile = new File(destinationDir, filename);
        }
        return "file://" + destinationDir + File.separator + filename;
    }

    private static void copyAssetToFile(final AssetFileDescriptor afd, final File to)
            throws IOException
    {
        // Copies in 8 KiB chunks. read returns -1 at the end of the asset, and each write uses
        // readBytes, so a short final chunk is written exactly.
        final int BUFFERSIZE = 8 * 1024;
        final byte[] buff = new byte[BUFFERSIZE];
        int readBytes = 0;
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(to));

            // - Do export
            while ((readBytes = in.read(buff)) != -1) {
                out.write(buff, 0, readBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // - Close streams
            try {
                // Closing out flushes its buffer. An IOException from either close is rethrown, so
                // the caller treats it as a failed copy and deletes the file.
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
     * Written in checkStoragePermission before each request and passed as the request code.
     */
    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults)
    {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }

            default:
                // Request codes other than 2 are not handled here and go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //endregion |Wallpaper|I Menu|

    //endregion

    //region Properties

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent class names come from the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    //endregion

    //region troubleshooting

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates the check to a static ThemeHelper shared by all instances, passing this
        // activity and the "material" key.
        return parentChecker.isParentReachable(this, "material");
    }


    // - Parent Checker
    private static AndromoActivity.ThemeHelper parentChecker = new AndromoActivity.ThemeHelper();

    //endregion
}
