/*
 * Shows the photos named in a string-array resource as a grid (or list) of square thumbnails,
 * loaded through a shared bitmap cache from an asset folder. Tapping a photo opens a detail
 * activity, and a long press offers a menu to set it as wallpaper or share it. onCreate sizes the
 * thumbnails from the display, then builds the layout manager and adapter, and registers a
 * receiver for wallpaper changes that onDestroy unregisters. Wallpaper requests go through
 * onContextItemSelected, the storage permission check and onRequestPermissionsResult, all ending
 * in setAsWallpaper, with pendingItemId carrying the chosen position across the permission
 * request.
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

public class Gallery84306 extends AndromoActivity {
	/**
	 * A static helper shared by every instance of this activity; here it is used only to answer
	 * isParentReachable.
	 */
	private static AndromoActivity.ThemeHelper toolbarHelper = new AndromoActivity.ThemeHelper();

    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up once and keeps it.
     */
    int themeId = -1;

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isParentReachable() {
		return toolbarHelper.isParentReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	/**
	 * Built in onCreate only when the layout has a recycler view, so it stays null otherwise.
	 */
	PhotoAdapter adapter;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;

    private int pendingIndex = -1;

    /**
     * Fixed when the activity is constructed. When false, the wallpaper menu entry is never added
     * and setAsWallpaper does nothing.
     */
    private boolean canSetWallpaper = !AppUtils.isWallpaperDisabled();
    private boolean canShare = true;

    /**
     * Set to true just before this activity sets the wallpaper directly through WallpaperManager,
     * and cleared on failure or by the receiver. A success toast therefore appears only for a
     * change this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * One item per entry of the photo index array, each drawn as a square thumbnail read from the
     * asset folder through the shared BitmapCache.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private BitmapCache bitmapCache = null;
        private final LayoutInflater inflater;
        int photoArrayId = R.array.Gallery84306_photo_index_files;
        Resources resources = getResources();
        /**
         * Read once when the adapter is built, and its length is the item count. The same
         * positions later index a different array in getAssetPath, so that array needs at least as
         * many entries.
         */
        String[] photoFiles = resources.getStringArray(photoArrayId);
        private Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            bitmapCache = BitmapCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if ((viewHolder != null) && (viewHolder.thumbnail != null)) {
                // The view's tag records the file it is waiting for. When getDrawable returns a
                // drawable at once, it is set and the tag is cleared. When getDrawable returns
                // null, the image is left to the callback handed to the cache.
                String filename = "Gallery84306/gallery_581522_182190_84306/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(viewHolder.thumbnail, filename);
                viewHolder.thumbnail.setTag(filename);
                BitmapDrawable image = bitmapCache.getDrawable(filename, callback);
                if (image != null) {
                    viewHolder.thumbnail.setImageDrawable(image);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, so the parent supplies only the layout params and the
            // RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {
            ImageView thumbnail = null;
            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The context menu listener is registered only when at least one action exists, so
                // a long press never opens a menu holding only its title.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // thumbnailSize is computed in onCreate before the adapter exists, so every
                    // holder gets the final square size.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize,thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                // The adapter position reaches the detail activity as "index_position". CLEAR_TOP
                // makes the launch reuse an instance of that activity already in the task and drop
                // the activities above it. The class is looked up by name at runtime, and a
                // missing class is ignored.
                int position = getAdapterPosition();
                try{
                    String newActivityClassName = "landator.room.design.Gallery84306_Content";
                    Class<?> newActivityClass = Class.forName(newActivityClassName);
                    Intent intent = new Intent(Gallery84306.this, newActivityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery84306.this,intent);
                } catch (ClassNotFoundException cnf) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, and the group id picks the action (1 for
                // wallpaper, 3 for share). onContextItemSelected reads both back.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
    protected void onPause(){
		super.onPause();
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
    protected void onResume() {
        super.onResume();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
    protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return  super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole life of the activity, so a wallpaper change broadcast that
        // follows a direct set reaches WallpaperChangedReceiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // Resolves the theme only once, even if onCreate runs again on the same instance.
        if(themeId == -1) {
            themeId = ThemeUtils.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery84306_activity_title);

        mRecyclerView = findViewById(R.id.recycler);
        if (mRecyclerView != null) {
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();

            // Fit whole square thumbnails across the screen width
            int thumbnailWidth = thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Worked example: on a 1000x1920 display the starting size is min(333, 640) = 333, and
            // 1000 / 333 gives 3 columns. Since 3 < 3.003, the count rounds up to 4 and the
            // thumbnails shrink to 1000 / 4 = 250. On a 1080 width, 360 divides evenly, giving 3
            // columns of 360.
            columnCount = display.getWidth() / thumbnailWidth;
            if (columnCount < ((double)display.getWidth() / (double)thumbnailWidth)) {
                columnCount++;
            }
            thumbnailWidth = display.getWidth() / columnCount;
            thumbnailSize = thumbnailWidth;

            mRecyclerView.setHasFixedSize(true);
            // layoutType is fixed at 1, so the grid branch runs. A value of 0, or any unknown
            // value, gives a single-column list.
            switch (layoutType) {
                case 0:
                    mLayoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    mLayoutManager = new GridLayoutManager(this, columnCount);;
                    break;
                default:
                    mLayoutManager = new LinearLayoutManager(this);
            }
            mRecyclerView.setLayoutManager(mLayoutManager);

            // The adapter is created after thumbnailSize is final, because each view holder reads
            // it in its constructor.
            adapter = new PhotoAdapter(this);

            if (layoutType == 1) {
                // The spacing decoration is only added for the grid layout.
                mRecyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            mRecyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Keeps the adapter position of the photo chosen for wallpaper while the permission request is
     * in flight. onRequestPermissionsResult arrives later and uses it.
     */
    private int pendingItemId;

    @Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
        // The item id is the adapter position stored by onCreateContextMenu. NO_POSITION (-1) is
        // passed straight to the superclass.
        final int itemId = menuItem.getItemId();
        if (itemId != RecyclerView.NO_POSITION) {

            int group = menuItem.getGroupId();
            switch (group) {
                case 1:
                    if (canSetWallpaper) {
                        // Request code 2 matches the case 2 branch in onRequestPermissionsResult.
                        pendingPermissionRequest = 2;
                        pendingItemId = itemId;
                        // With permission already granted, the wallpaper is set at once. Otherwise
                        // the app either shows a rationale dialog whose OK button repeats the
                        // request, or it asks directly. Cancelling the dialog drops the request.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String fileSavePermissionRationale = getString(
                                        R.string.file_save_permission_request);

                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button requests the permission; the
                                        // negative button falls to the default case and does
                                        // nothing.
                                        switch (which) {

                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery84306.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},pendingPermissionRequest);
                                                break;
                                            default:
                                        }
                                    }
                                };

                                android.app.AlertDialog.Builder builder =
                                        new android.app.AlertDialog.Builder(this);
                                builder.setMessage(fileSavePermissionRationale);
                                builder.setPositiveButton(android.R.string.ok, onClickListener);
                                builder.setNegativeButton(android.R.string.cancel, onClickListener);
                                builder.create().show();

                            } else {

                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionRequest);
                            }
                        } else {
                            setAsWallpaper(pendingItemId);
                        }
                    } break;
                // onCreateContextMenu never adds group 2, and it is consumed here without any
                // action.
                case 2:
                	 break;
                case 3:
                    if (canShare) {
                        Intent intent = null;
                        if (canShare) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            // An empty asset path leaves no intent, so nothing is started.
                            String filename = getAssetPath(itemId);
                            if (filename != "") {
                                // The stream Uri combines the app's file-asset provider authority
                                // with the asset path. It is wrapped in a chooser titled with
                                // share_using.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.room.design.provider.FileAssetProvider/" + filename));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    // Any other menu group goes to the superclass.
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // A denied request does nothing, and pendingItemId keeps its last value. An empty
                // grantResults, which Android passes when the request is interrupted, is treated
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Toasts only when the change follows a direct set made by this activity, then clears
            // the flag so later changes from elsewhere stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private void setAsWallpaper(int index) {
        if (canSetWallpaper) {
            // On Gingerbread and later, or when a chooser is preferred, the photo is copied to
            // public storage and offered to other apps. On older releases without that preference,
            // the asset stream goes straight to WallpaperManager.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperSupport.prefersChooser())) {
                if (canSetWallpaper) {
                    String filename = getAssetPath(index);
                    if (filename != "") {
                        // canSetWallpaper is true here, so the copy is named from "wallpaper" with
                        // a number added for repeats.
                        Uri pictureUri = copyAssetToPictures(index, canSetWallpaper);
                        File imageFile = new File(pictureUri.getPath());
                        String filePath = imageFile.getAbsolutePath();
                        ContentResolver resolver = getContentResolver();
                        // Looks for an existing MediaStore image row whose DATA column equals the
                        // copy's path. If one exists, its id forms the content Uri; if not, and
                        // the file exists, a new row is inserted with that path.
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                , new String[]{MediaStore.Images.Media._ID}
                                , MediaStore.Images.Media.DATA + "=? "
                                , new String[]{filePath}, null);

                        Uri curUri = null;

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            curUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if(imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            curUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (curUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(curUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException anf) {
                                // Reached only when no activity accepts the chooser. A system
                                // wallpaper picker is preferred; otherwise the asset is written
                                // straight to the wallpaper.
                                if (WallpaperSupport.hasWallpaperPicker()) {
                                    WallpaperSupport.openWallpaperPicker(this);
                                } else {
                                    // No app can take the image, so set it directly
                                    try {
                                        if (filename != "") {
                                            try {
                                                // Raised before setStream so the change broadcast
                                                // that follows shows the success toast, and lowered
                                                // again if reading the asset fails.
                                                wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(filename);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                            } catch (IOException ioe) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                String filename = getAssetPath(index);
                if (filename != "") {
                    try {
                        // Same direct path as the fallback above: the flag is raised before
                        // setStream and cleared with a failure toast on IOException.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(filename);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset to the public Pictures/Room Design folder under a name that does not
     * collide, then asks the media scanner to index it. It returns the file Uri, or null if the
     * asset path is empty or no target path was built.
     */
    private Uri copyAssetToPictures(int index, boolean forWallpaper) {
        Uri pictureUri = null;
        File pictureFile = null;
        String filename = getAssetPath(index);
        if (filename != "") {
            pictureUri = Uri.parse(filename);
            if (pictureUri != null) {
                String lastPathSegment = pictureUri.getLastPathSegment();
                // The extension includes the dot, for example ".jpg". A segment with no dot gets
                // ".jpg", as an unnamed photo does below.
                String extension = lastPathSegment.lastIndexOf(".") < 0 ? ".jpg" : lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String fileName;
                // With forWallpaper set, every copy is based on the name "wallpaper", and
                // uniqueFilePath numbers repeats. The first copy is wallpaper.jpg, the next
                // wallpaper1.jpg.
                if (forWallpaper == true) {
                    if ((lastPathSegment != null) && (!"".equals(lastPathSegment))) {
                        fileName = "wallpaper";
                        extension = lastPathSegment.lastIndexOf(".") < 0 ? ".jpg" : lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if ((lastPathSegment != null) && (!"".equals(lastPathSegment))) {
                        fileName = lastPathSegment;
                    } else {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File pictureEntryDir;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // The copy goes into a "Room Design" folder under the public Pictures
                    // directory, which is created when missing.
                    pictureEntryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Room Design");
                } else {
                    pictureEntryDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Room Design");
                }
                if (!pictureEntryDir.exists()) {
                    pictureEntryDir.mkdirs();
                }

                String pictureEntryDirPath = pictureEntryDir.getAbsolutePath();
                if (pictureEntryDirPath != null) {
                    pictureEntryDirPath = uniqueFilePath(pictureEntryDirPath, fileName, extension);
                }
                if (pictureEntryDirPath != null) {
                    pictureUri = Uri.parse(pictureEntryDirPath);
                    if (pictureUri != null) {
                        pictureFile = new File(pictureUri.getPath());
                    }
                } else {
                    pictureUri = null;
                }
                if (pictureFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package. A
                        // compressed asset throws IOException, which is printed and shown, and
                        // leaves no file.
                        copyStream(getResources().getAssets().openFd(filename), pictureFile);

                        // Asks the media scanner to index the new file, so galleries and other
                        // apps can see it.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pictureUri);
                        sendBroadcast(scanFileIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes any partly written copy before reporting the failure.
                        pictureFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return pictureUri;
    }

    private String getAssetPath(int index) {
        // An empty entry yields "", which every caller checks before use. An index beyond the
        // array's length throws ArrayIndexOutOfBoundsException.
        String[] files = getResources().getStringArray(R.array.Gallery84306_photo_files);
        if (!"".equals(files[index])) {
            return "Gallery84306/gallery_581522_182190_84306/" + files[index];
        } else {
            return "";
        }
    }

    private static String uniqueFilePath(String filePath, String fileName, String fileExtension) {

        String filename = fileName + fileExtension;

        File file = new File(filePath, filename);
        int counter = 0;
        // Numbering starts at 1 and stops at the first name with no existing file; the bare name
        // is tried first.
        while (file.exists()) {
            counter += 1;
            filename = fileName + counter + fileExtension;
            file = new File(filePath, filename);
        }

        return "file://" + filePath + File.separator + filename;
    }

    /**
     * Copies the asset through an 8 KB buffer into dest, closing the input stream, then the output
     * stream.
     */
    private static void copyStream(AssetFileDescriptor afd, File dest)
            throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buf = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(
                    new FileOutputStream(dest));
            int bytesRead;
            while ((bytesRead = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after printing, so copyAssetToPictures can delete the partial file and show
            // the failure toast.
            throw e;
        } finally {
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

    /**
     * Holds the request code for the pending storage permission. onContextItemSelected sets it to
     * 2 before requesting.
     */
    int pendingPermissionRequest;

    /**
     * Stays 0 until onCreate computes it from the display; it is then used as both the width and
     * the height of each thumbnail.
     */
    private int thumbnailSize = 0;
    /**
     * Worked out in onCreate, and used only when the grid layout manager is built.
     */
    private int columnCount = 0;

    // 0: list, 1: grid
    private int layoutType = 1;
}
