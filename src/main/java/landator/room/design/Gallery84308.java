/*
 * Shows the app's bundled photo assets as a grid of thumbnails, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * thumbnails from the display and builds the layout manager and the inner adapter, which loads
 * each thumbnail through a shared bitmap cache keyed by asset path. Context menu items carry the
 * adapter position as their item id and the action as their group id, and onContextItemSelected
 * routes on the group. Wallpaper requests first check storage permission, keeping the position in
 * pendingItemId until onRequestPermissionsResult calls setAsWallpaper. That method either exports
 * the asset to public Pictures and hands a MediaStore URI to a "set as" chooser, or streams the
 * asset to WallpaperManager; a receiver registered in onCreate and removed in onDestroy shows a
 * toast on success while wallpaperPending is set.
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

public class Gallery84308 extends AndromoActivity
{
	/**
	 * The recycler view, its adapter and its layout manager are all built in onCreate and stay
	 * null if the layout has no recycler view.
	 */
	protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    
    /**
     * Adapter whose item count is the length of a string array resource of file names; binding
     * turns the name at a position into an asset path and asks the cache for its bitmap.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder>
    {
        /**
         * Holder for one grid cell, which opens the detail screen on tap and builds the long-press
         * menu.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            
            public ThumbnailHolder(View itemView)
            {
                super(itemView);
                
                itemView.setOnClickListener(this);
                
                // The menu listener is attached only when at least one action is enabled, so with
                // both disabled a long press shows no menu at all.
                if (Gallery84308.this.canSetWallpaper || Gallery84308.this.canShare)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }
                
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Each cell is a square of the size onCreate computed; that size is set before
                    // the adapter exists, so holders never see the initial 0.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Gallery84308.this.thumbnailSize, Gallery84308.this.thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view)
            {
            	// The adapter position is passed to the detail screen under "index_position"; it
            	// is NO_POSITION if the holder is no longer bound.
            	int index = this.getAdapterPosition();
        		
        		try
        		{
                    // The detail activity is looked up by name at runtime, and if the class cannot
                    // be found the tap does nothing.
                    Class<?> clazz = Class.forName("landator.room.design.Gallery84308_Content");
        			Intent intent = new Intent(Gallery84308.this, clazz);
        			// CLEAR_TOP removes any activities above an existing instance of the detail
        			// screen rather than stacking a second one.
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			intent.putExtra("index_position", index);
        			ActivityLauncher.launch(Gallery84308.this, intent);
        		}
        		catch (ClassNotFoundException ignored) { }
            } // onClick

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
            	// The item id holds the adapter position and the group id selects the action (1
            	// wallpaper, 3 share); onContextItemSelected reads both back.
            	int index = this.getAdapterPosition();
            	menu.setHeaderTitle(R.string.photo_context_menu_title);
                
                if (Gallery84308.this.canSetWallpaper)
                {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
        		
        		if (Gallery84308.this.canShare)
                {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            } // onCreateContextMenu
        }
    	
        /**
         * Thumbnails come from this array, while getPhotoAssetPath reads a second array by the
         * same position, so the two must list the photos in the same order.
         */
        int thumbnailResId = R.array.Gallery84308_photo_index_files;
        
        private BitmapCache imageCache = null;
        private final LayoutInflater inflater;
        private Context context;
        
        String[] photoFiles;
        
        public PhotoAdapter(Context context)
        {
        	this.context = context;
        	this.inflater = LayoutInflater.from(this.context);
    		imageCache = BitmapCache.getInstance(this.context);
        	
    		Resources res = Gallery84308.this.getResources();
    		this.photoFiles = res.getStringArray(this.thumbnailResId);
        } // PhotoAdapter
        
		@Override public final ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view);
		} // onCreateViewHolder

		@Override public final void onBindViewHolder(ThumbnailHolder holder, int position)
		{
			if (holder != null && holder.thumbnail != null)
			{
				// Paths are relative to the assets folder; a file name "a.jpg" gives
				// "Gallery84308/gallery_581522_182190_84308/a.jpg" with "/" as separator.
				String assetPath = "Gallery84308" + File.separator + "gallery_581522_182190_84308" + File.separator + photoFiles[position];
	            
				ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, assetPath);
				// The tag records which path this view is waiting for; it is set before the cache
				// call and cleared only when the cache returns a drawable at once.
				holder.thumbnail.setTag(assetPath);
				// A null result leaves the image unchanged here, and the callback, built with the
				// same view and path, is handed to the cache instead.
				BitmapDrawable ref = imageCache.getDrawable(assetPath, callback);
				if (ref != null)
				{
					holder.thumbnail.setImageDrawable(ref);
					holder.thumbnail.setTag(null);
				}
			}
		} // onBindViewHolder

		@Override public final int getItemCount()
		{
			return photoFiles.length;
		}
    } // PhotoAdapter
    
    // Determined at runtime from the display size
	private int thumbnailSize = 0;
	private int columnCount = 0;
	
	// Layout mode (list = 0, grid = 1)
	private int layoutMode = 1;
    
    // Shared theme helper
    private static AndromoActivity.ThemeHelper helper = new AndromoActivity.ThemeHelper();
    
    // Theme id
    int themeId = -1;
    
    // Request code used for permissions requesting
    int pendingRequestCode;
    
    
    // Receiver to trigger wallpaper set toast upon success
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Shows the success toast only while a wallpaper request from this screen is pending, and
     * clears the flag so one request yields one toast; wallpaper changes made elsewhere are
     * ignored.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
		@Override public final void onReceive(Context context, Intent intent)
		{
    		if (Gallery84308.this.wallpaperPending)
            {
    			Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
    			Gallery84308.this.wallpaperPending = false;
            }
		}
    }
    
    
    // The item Id selected at the time the request for STORAGE permission was invoked
    private int pendingItemId;
    
    // Permissions related member variables
    private int unusedIndex = -1;
    /**
     * Fixed when the activity is constructed; it gates the menu entry, the context item handler
     * and setAsWallpaper.
     */
    private boolean canSetWallpaper = !AppUtils.isWallpaperDisabled();
    private boolean canShare = true;
    
    // Wallpaper set flag
    private boolean wallpaperPending = false;
    
    
    /**
     * Configuration hooks read by the base activity: not a detail screen, toolbar on, no custom
     * window color, and a fixed analytics label.
     */
    @Override protected boolean isDetailActivity()
	{
		return false;
	}
	
	/**
	 * Parent activity class names come from a string array resource rather than from code.
	 */
	@Override public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}
	
	@Override protected boolean isParentReachable()
	{
		return helper.isParentReachable(this, "material");
	}
	
	@Override protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}
	
	@SuppressWarnings("deprecation")
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Hook up WALLPAPER_CHANGED intent receiver
    	registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
		
    	// The theme id is looked up only while it still holds the -1 default.
    	if (themeId == -1)
    	{
    		themeId = ThemeUtils.getThemeId(this);
    	}
    	
		// The title is set after the base onCreate, which must have installed the content view and
		// toolbar first.
		setToolbarTitle(R.string.Gallery84308_activity_title);
		
		// Load the recycler view structure
        recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null)
        {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Thumbnail size starts at a third of the shorter side, then the column count is
            // rounded up so cells fill the width. Portrait 1080x1920: min(360, 640) = 360,
            // 1080/360 = 3 columns, size 360. Width 1000: 333, 1000/333 = 3 but 3 < 3.003 so 4
            // columns, size 1000/4 = 250.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.thumbnailSize;
            if (this.columnCount < ((double)display.getWidth() / this.thumbnailSize))
            {
    	        this.columnCount = this.columnCount + 1;
    	    }
            this.thumbnailSize = display.getWidth() / this.columnCount;
        	
            this.recyclerView.setHasFixedSize(true);
        	
        	// layoutMode is always 1 here, so the grid branch runs; the linear cases only apply if
        	// the field is changed.
        	switch (this.layoutMode)
        	{
        	case 0:
        		this.layoutManager = new LinearLayoutManager(this); 
        		break;
        	case 1:
        		this.layoutManager = new GridLayoutManager(this, this.columnCount);
        		break;
        	default:
        		this.layoutManager = new LinearLayoutManager(this);
        		break;
        	}
        	this.recyclerView.setLayoutManager(this.layoutManager);
            
            this.adapter = new PhotoAdapter(this);
            if (this.layoutMode == 1)
            {
            	// Spacing decoration is added only in grid mode, before the adapter is attached.
            	this.recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        
        // Load ads
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer);
	}
	
	@Override protected void onStart()
	{
		super.onStart();
	}
	
	@Override protected void onResume()
	{
		super.onResume();
	}
	
	@Override protected void onPause()
	{
		super.onPause();
	}

	@Override protected void onStop()
	{
		super.onStop();
	}
	
	@Override public void onDestroy()
	{
		super.onDestroy();
		
		// Pairs with the registerReceiver call in onCreate; the receiver is held in a final field
		// so the same instance is removed.
		unregisterReceiver(wallpaperReceiver);
	}
    
	@Override public boolean onCreateOptionsMenu(Menu menu)
    {
    	return super.onCreateOptionsMenu(menu);
    }

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
	    return super.onOptionsItemSelected(item);
	}
	
	@Override public void onBackPressed()
	{
		super.onBackPressed();
	}
    
	@Override public boolean onContextItemSelected(MenuItem item)
    {
    	// The item id is the adapter position stored when the menu was built; NO_POSITION means
    	// the holder was unbound, so the base class handles it.
    	int menuItemIndex = item.getItemId();
		if (menuItemIndex != RecyclerView.NO_POSITION)
		{
			switch (item.getGroupId())
			{
			case 1: // Wallpaper
            {
                if (this.canSetWallpaper)
                {
                    // Request code 2 is matched again in onRequestPermissionsResult, and
                    // pendingItemId keeps the position across the asynchronous permission flow.
                    this.pendingRequestCode = 2;
                    this.pendingItemId = menuItemIndex;
                
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        // When the system asks for a rationale, a dialog explains first; both
                        // buttons share one listener, and only OK goes on to request the
                        // permission.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            String prompt = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener openEnabler = new DialogInterface.OnClickListener()
                            {
                                @Override public final void onClick(DialogInterface dialog, int which)
                                {
                                    switch (which)
                                    {
                                    case DialogInterface.BUTTON_POSITIVE:
                                    {
                                        ActivityCompat.requestPermissions(Gallery84308.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery84308.this.pendingRequestCode);
                                    }
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            };
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                            builder.setMessage(prompt).setPositiveButton(android.R.string.ok, openEnabler).setNegativeButton(android.R.string.cancel, openEnabler).create().show();
                        }
                        else
                        {
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, this.pendingRequestCode);
                        }
                    }
                    else
                    {
                        // Permission already granted, so the wallpaper is set at once without a
                        // request.
                        this.setAsWallpaper(this.pendingItemId);
                    }
                }
            }
            break;
            
            case 2:
            break;
            
            case 3: // Share
            {
                if (this.canShare)
                {
                    Intent chooser = null;
                    if (this.canShare)
                    {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");

                        String assetPath = this.getPhotoAssetPath(menuItemIndex);
                        // An empty path means the array entry has no file name, so no chooser is
                        // built and nothing is started.
                        if (assetPath != "")
                        {
                            // The shared stream is a content URI on the app's asset provider with
                            // the relative asset path appended, so receiving apps read the asset
                            // through that provider.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.room.design.provider.FileAssetProvider/" + assetPath));
                            chooser = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }
                    if (chooser != null)
                    {
                        startActivity(chooser);
                    }
                }
            }
            break;
            
            // Default behavior
            default:
                return super.onContextItemSelected(item);
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}
        // Only the wallpaper, share and group 2 cases reach here and report the item as handled.
        return true;
    } // onContextItemSelected

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
        case 2:
            // An empty result array means the request was interrupted, so nothing is done; a
            // denial is likewise silent.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                this.setAsWallpaper(this.pendingItemId);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    } // onRequestPermissionsResult

    
    /*-----------------------------------------------------------------------------------------
     * 
     *           U T I L I T Y    M E T H O D S
     *
     *-----------------------------------------------------------------------------------------*/
    
    private String getPhotoAssetPath(int index)
    {
        // Returns an empty string when the array entry at index is empty; callers treat that as no
        // photo.
        String assetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84308_photo_files);
        if (!"".equals(photoFiles[index]))
        {
            assetPath = "Gallery84308" + File.separator + "gallery_581522_182190_84308" + File.separator + photoFiles[index];
        }
        return assetPath;
    }
    
	/**
	 * Copies one asset to a free file name in a subfolder of public Pictures, asks the media
	 * scanner to index it and returns its file URI; returns null when the photo has no asset path.
	 */
	private Uri exportPhoto(int index, boolean forWallpaper)
	{
		String assetPath = this.getPhotoAssetPath(index);
        if (assetPath != "")
        {
    		Uri fileUri = Uri.parse(assetPath);
			if (fileUri != null)
			{
				String nickname = fileUri.getLastPathSegment();
				// A name with no dot gets ".jpg". The suffix keeps the dot, for example ".jpg".
				String suffix = nickname.lastIndexOf(".") < 0 ? ".jpg" : nickname.substring(nickname.lastIndexOf("."));
				
				// Wallpaper exports take the name "wallpaper" with the asset's own suffix, so
				// "beach.png" becomes "wallpaper.png" before uniqueFileName adds any number; other
				// exports keep the asset's name.
				if (forWallpaper)
				{
					if (nickname != null && !"".equals(nickname))
					{
						suffix = nickname.lastIndexOf(".") < 0 ? ".jpg" : nickname.substring(nickname.lastIndexOf("."));
						nickname = "wallpaper";
					}
					else
					{
						nickname = "wallpaper";
						suffix = ".jpg";
					}
				}
				else
				{
					if (nickname == null || "".equals(nickname))
					{
						nickname = "image";
						suffix = ".jpg";
					}
				}
				// Export folder inside the public pictures directory
				File externalDir = null;
				// Uses the public Pictures directory API when the platform offers it, else builds
				// the same path under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					externalDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Room Design");
				}
				else
				{
					externalDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Room Design");
				}
				if (!externalDir.exists())
				{
					// Missing parent folders are created so the later copy can open its output
					// file.
					externalDir.mkdirs();
				}
				String externalUrl = externalDir.getAbsolutePath();
				if (externalUrl != null)
				{
					externalUrl = Gallery84308.uniqueFileName(externalUrl, nickname, suffix);
				}
				
				Uri exportedFileUri = null;
				File destinationFile = null;
				if (externalUrl != null)
				{
					exportedFileUri = Uri.parse(externalUrl);
					if (exportedFileUri != null)
					{
						destinationFile = new File(exportedFileUri.getPath());
					}
				}
				if (destinationFile != null)
				{
					try
					{
						AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(assetPath);
						Gallery84308.copyAsset(assetDescriptor, destinationFile);
						
						// Ask the media scanner to index the exported file
						Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedFileUri);
						sendBroadcast(mediaIntent);
						
						return exportedFileUri;
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// A failed copy removes the partly written file before the toast is shown.
						destinationFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				
				return exportedFileUri;
			}
        }
		return null;
	}
	
	private static String uniqueFileName(String baseFolder, String nickname, String suffix)
	{
		String attemptedName = nickname+suffix;
		File attemptedFile = new File(baseFolder, attemptedName);
		int sequenceID = 0;
		while (attemptedFile.exists())
		{
			sequenceID++;
			attemptedName = nickname+sequenceID+suffix;
			attemptedFile = new File(baseFolder, attemptedName);
		}
		
		return "file://" + baseFolder + File.separator + attemptedName;
	}
	
	/**
	 * Copies the descriptor's stream into newFile in 8 KB chunks until read returns -1, closes the
	 * input and then the output, and rethrows any IOException to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor file, File newFile) throws IOException
	{
		InputStream fileStream = null;
		OutputStream newFileStream = null;
		try
		{
			byte[] buffer = new byte[8192];
			fileStream = new BufferedInputStream(file.createInputStream());
			newFileStream = new BufferedOutputStream(new FileOutputStream(newFile));
			int readable = 0;
			while ((readable = fileStream.read(buffer)) != -1)
			{
				newFileStream.write(buffer, 0, readable);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (fileStream != null)
				{
					fileStream.close();
				}
				if (newFileStream != null)
				{
					newFileStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Sets the photo at the specified index as the device wallpaper.
	 * 
	 * @param index photo index in the collection
	 */
	private void setAsWallpaper(int index)
	{
		if (this.canSetWallpaper)
		{
			// Wallpaper setting has two paths. On newer platforms, or where an app takes "set as",
			// the photo is exported and handed to a "set as" chooser. Otherwise the
			// asset stream goes straight to WallpaperManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser())
			{
				if (this.canSetWallpaper)
				{
					// Export bitmap to external files folder
					String assetPath = this.getPhotoAssetPath(index);
					if (assetPath != "")
					{
						// The export runs first so the file exists on disk before the MediaStore
						// lookup by its absolute path.
						Uri fileUri = exportPhoto(index, true);
						
						// Check if this file exists in the MediaStore
						Uri mediaUri = null;
						File targetFile = new File(fileUri.getPath());
						String fileUrl = targetFile.getAbsolutePath();
						String[] projection = { MediaStore.Images.Media._ID };
						// Finds an existing MediaStore row whose DATA column equals the file's
						// path; if none exists but the file does, a new row is inserted. Either
						// way the result is a content URI that other apps can open.
						Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[] { fileUrl }, null);
					    if (cursor != null && cursor.moveToFirst())
					    {
		                    int itemId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		                    mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + itemId);
					    }
					    else if (targetFile.exists())
					    {
	                        ContentValues values = new ContentValues();
	                        values.put(MediaStore.Images.Media.DATA, fileUrl);
	                        mediaUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					    }
					    // The cursor is closed on both branches once its id has been read.
					    if (cursor != null)
					    {
					        cursor.close();
					    }
						
						// Must be a valid Uri to be able to set it from a content URL
						if (mediaUri != null)
						{
							// ATTACH_DATA with an image type lets the user pick any app that
							// accepts a "set as" image; the "mimeType" extra repeats the type for
							// receivers that read it there.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(mediaUri, "image/*");
							intent.putExtra("mimeType", "image/*");

							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chooser start in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try
							{
								this.startActivity(chooser);
							}
							catch (ActivityNotFoundException e)
							{
								// When no app handles the chooser, the system wallpaper picker is
								// tried next, and only without one is the asset written directly.
								if (WallpaperSupport.hasWallpaperPicker())
								{
									WallpaperSupport.openWallpaperPicker(this);
								}
								else
								{
									try
									{
								        if (assetPath != "")
								        {
								        	try
								        	{
								        		// The flag is set before setStream so the
								        		// wallpaper-changed broadcast that follows triggers
								        		// the receiver's toast; it is reset on failure so a
								        		// later change shows no toast.
								        		this.wallpaperPending = true;
								        		InputStream is = this.getResources().getAssets().open(assetPath);
								        		try
								        		{
								        			WallpaperManager.getInstance(this).setStream(is);
								        		}
								        		finally
								        		{
								        			is.close();
								        		}
								        	}
								        	catch (IOException ioException)
								        	{
								        		this.wallpaperPending = false;
								        		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								        	}
								        }
									}
									catch (NullPointerException ignored) { }
								}
							}
						}
					} // assetPath check
				} // canSetWallpaper check
			}
			else
			{
				// Direct path: the asset stream goes to WallpaperManager with no export, and the
				// stream is closed in finally whether or not setStream succeeds.
				String assetPath = this.getPhotoAssetPath(index);
		        if (assetPath != "")
		        {
					try
					{
						this.wallpaperPending = true;
						InputStream is = this.getResources().getAssets().open(assetPath);
						try
						{
							WallpaperManager.getInstance(this).setStream(is);
						}
						finally
						{
							is.close();
						}
					}
					catch (IOException e)
					{
						// A failed open or write clears the pending flag and shows the failure
						// toast instead.
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
		        }
			}
		} // canSetWallpaper check
	} // setAsWallpaper

} // Gallery84308
