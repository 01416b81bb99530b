/*
 * Shows a gallery of packaged photo assets as a grid of thumbnails and lets the user open, share
 * or set each photo as wallpaper. The adapter lists thumbnail names from one string array, while
 * wallpaper and share actions look up the full photo in a second array by the same adapter
 * position, so the two arrays must share an order. A context-menu choice for wallpaper first
 * checks storage permission, may ask for it, and resumes through onRequestPermissionsResult with
 * the saved position. Setting a wallpaper either streams the asset straight to WallpaperManager or
 * copies it to public Pictures storage and hands a MediaStore Uri to a system chooser. A
 * wallpaperPending flag, shared with a broadcast receiver, limits the success toast to changes
 * this activity started.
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

public class Gallery84307 extends AndromoActivity
{
	/**
	 * Shared by every instance; isParentReachable passes it this activity and a theme name.
	 */
	private static AndromoActivity.ThemeHelper parentChecker = new AndromoActivity.ThemeHelper();
	
	/**
	 * -1 marks that no theme id has been fetched yet; onCreate fills it in only on that sentinel.
	 */
	int themeResId = -1;
	private int unusedIndex = -1;
	
	/**
	 * Read once per instance when it is constructed; it gates the wallpaper menu entry, the
	 * permission flow and setWallpaperFromPhoto.
	 */
	private boolean wallpaperEnabled = !AppUtils.isWallpaperDisabled();
	private boolean shareEnabled = true;
	
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure or when the change
	 * broadcast arrives, so the receiver only toasts for this activity's own changes.
	 */
	private boolean wallpaperPending = false;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoIndexAdapter adapter;
	
	/**
	 * Side length in pixels of each square thumbnail, computed from the display in onCreate and
	 * applied in each ThumbnailViewHolder.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 chooses a grid with spacing decoration; 0 or any other value chooses a single-column list.
	 */
	private int layoutType = 1;
	
	// state of the pending storage permission request
	private int pendingItemId;
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult matches it against
	 * case 2.
	 */
	int pendingPermissionRequest;
	
	// Confirms a wallpaper change started by this activity
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		/**
		 * ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so the flag check keeps other
		 * apps' changes silent.
		 */
		@Override
		public final void onReceive(final Context context, final Intent intent)
		{
			if (Gallery84307.this.wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery84307.this.wallpaperPending = false;
			}
		}
	}
	
	private Uri copyAssetToGallery(final int index, final boolean forWallpaper)
	{
		final String fileLocation = getPhotoAssetPath(index);
		Uri result = null;
		
		if (fileLocation != "")
		{
			final Uri photoResource = Uri.parse(fileLocation);
	
			if (photoResource != null)
			{
				File targetFile = null;
				String targetFileName = photoResource.getLastPathSegment();
				// A last path segment with no dot gets ".jpg", as an unnamed photo does below.
				// A null segment fails here before the null checks below are reached.
				String fileExtension = targetFileName.lastIndexOf(".") < 0 ? ".jpg" : targetFileName.substring(targetFileName.lastIndexOf("."));
				
				// For wallpaper the base name becomes "wallpaper" with the source extension kept;
				// for example "sofa.png" becomes "wallpaper.png", or "wallpaper1.png" if that
				// already exists.
				if (forWallpaper == true)
				{
					if ((targetFileName == null) || ("".equals(targetFileName)))
					{
						targetFileName = "wallpaper";
						fileExtension = ".jpg";
					}
					else
					{
						fileExtension = targetFileName.lastIndexOf(".") < 0 ? ".jpg" : targetFileName.substring(targetFileName.lastIndexOf("."));
						targetFileName = "wallpaper";
					}
				}
				else
				{
					if ((targetFileName == null) || ("".equals(targetFileName)))
					{
						targetFileName = "image";
						fileExtension = ".jpg";
					}
				}
				
				File fileBasePath;
				
				// From API level 8 the public Pictures directory comes from the platform; on older
				// versions the path is built by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					fileBasePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Room Design");
				}
				else
				{
					fileBasePath = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Room Design");
				}
				
				// mkdirs creates any missing parents; its result is not checked, so a failure
				// shows up later as an IOException from the copy.
				if (fileBasePath.exists() == false)
				{
					fileBasePath.mkdirs();
				}
				
				String basePath = fileBasePath.getAbsolutePath();
				String targetFilePath = null;
			    
				if (basePath != null)
				{
					targetFilePath = uniqueFileUri(basePath, targetFileName, fileExtension);
				}
				
				if (targetFilePath != null)
				{
					result = Uri.parse(targetFilePath);
	
					if (result != null)
					{
					    targetFile = new File(result.getPath());
					}
				}
				    
				// targetFile is only set when a unique path was found, so no copy is tried without
				// a destination.
				if (targetFile != null)
				{
					try
					{
						// openFd only works for assets that are stored uncompressed in the
						// package. A compressed asset throws IOException, which is printed and shown
						// here, the partial file is removed, and the Uri is returned anyway.
						final AssetFileDescriptor source = this.getResources().getAssets().openFd(fileLocation);
						copyAssetToFile(source, targetFile);
	
						// The scan broadcast makes the new file visible to gallery apps and lets
						// the later MediaStore lookup find it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					}
					catch (final IOException e)
					{
						e.printStackTrace();
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Maps a position in the photo array to its asset path under the gallery folder. An empty
	 * array entry yields an empty string, which callers treat as "no photo". An index outside the
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoAssetPath(final int index)
	{
		final String[] photoAssetPaths = this.getResources().getStringArray(R.array.Gallery84307_photo_files);
		String fileName;
		
		if (!"".equals(photoAssetPaths[index]))
		{
			fileName = "Gallery84307/gallery_581522_182190_84307/" + photoAssetPaths[index];
		}
		else
		{
			fileName = "";
		}
		
		return fileName;
	}
	
	private static String uniqueFileUri(final String base, final String baseName, final String extension)
	{
		String name = baseName + extension;
		int appendNumber = 0;

		File newFile = new File(base, name);
		while (newFile.exists())
		{
			appendNumber++;
			name = baseName + appendNumber + extension;
			newFile = new File(base, name);
		}
		
		return "file://" + base + File.separator + name;
	}
	
	/**
	 * Streams the asset into target through an 8 KB buffer until read returns -1. Both streams are
	 * closed in finally. Any IOException is printed and rethrown so the caller can delete the
	 * partial file.
	 */
	private static void copyAssetToFile(final AssetFileDescriptor source, final File target) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;

		try
		{
			final byte[] buffer = new byte[8192];
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(target));

			int len;
			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Both closes share one try, so if closing the input throws, the output is left
			// unclosed.
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Sets the wallpaper for the photo at index, and does nothing if wallpaper actions are
	 * disabled or the index has no photo. Below Gingerbread, unless WallpaperSupport prefers a
	 * chooser, it writes the asset stream directly. Otherwise it copies the photo out, resolves a
	 * MediaStore Uri and offers a "set as" chooser, falling back to a wallpaper picker or a direct
	 * write.
	 */
	private void setWallpaperFromPhoto(final int index)
	{
		if (this.wallpaperEnabled == true)
	    {
			Uri wallpaperUri = null;

		    // The direct path never copies to storage, so it needs no MediaStore row.
		    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (WallpaperSupport.prefersChooser() == false))
		    {
				final String fileLocation = getPhotoAssetPath(index);
		
				if (fileLocation != "")
				{
					try
					{
						// Raised before setStream so the change broadcast, which may arrive as
						// soon as the wallpaper is written, finds the flag set.
						this.wallpaperPending = true;
						final InputStream inputStream = this.getResources().getAssets().open(fileLocation);
						final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try
						{
							wallpaperManager.setStream(inputStream);
						}
						finally
						{
							inputStream.close();
						}
					}
					catch (final IOException e)
					{
						this.wallpaperPending = false;
			        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
		    }
		    else
		    {
		    	if (this.wallpaperEnabled == true)
			    {
		    		String fileLocation = getPhotoAssetPath(index);
		    		
					if (fileLocation != "")
					{
						// The copy uses the "wallpaper" base name, so repeated use creates
						// wallpaper.jpg, wallpaper1.jpg and so on.
						final Uri newWallpaperImage = copyAssetToGallery(index, true);
						final File newFile = new File(newWallpaperImage.getPath());
						final String absolutePath = newFile.getAbsolutePath();
		
						final String[] imageColumns = {MediaStore.Images.Media._ID};
						final String imageOrderBy = null;
		
						// Looks up an existing MediaStore row for the copied file by its path, so
						// no duplicate row is inserted.
						final Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, MediaStore.Images.Media.DATA + "=? ", new String[]
						{
							absolutePath
						}, imageOrderBy);
		
						// An existing row's _ID is appended to the images content Uri, e.g. id 42
						// gives …/images/media/42.
						if ((imageCursor != null) && (imageCursor.moveToFirst()))
						{
							final int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
							wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (newFile.exists())
						{
							// With no row yet, a minimal row holding only the file path is
							// inserted; insert returns the new row's Uri or null.
							final ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (imageCursor != null)
						{
							imageCursor.close();
						}
		
						// If neither lookup nor insert produced a Uri, the method ends without
						// showing anything.
						if (wallpaperUri != null)
						{
							// ACTION_ATTACH_DATA with an image type lets apps that accept "set as"
							// targets, such as wallpaper or contact photo, handle it; the extra
							// repeats the type for receivers that read it.
							final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			        		intent.setDataAndType(wallpaperUri, "image/*");
							intent.putExtra("mimeType", "image/*");
			        		Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			        		// NEW_TASK lets the chooser start as its own task.
			        		chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		
			        		try
			        		{
			        			this.startActivity(chooserIntent);
			        		}
			        		catch (final ActivityNotFoundException e)
			        		{
			        			// Used only when no activity can take the chooser intent at all.
			        			if (WallpaperSupport.hasWallpaperPicker() == true)
				        		{
				        			WallpaperSupport.openWallpaperPicker(this);
				        		}
				        		else
				        		{
				        			// Last resort: the same direct stream write as the
				        			// old-platform branch. A NullPointerException here is
				        			// swallowed so the menu action fails silently.
				        			try
				        			{
										if (fileLocation != "")
										{
											try
											{
												this.wallpaperPending = true;
												final InputStream inputStream = this.getResources().getAssets().open(fileLocation);
												final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												try
												{
													wallpaperManager.setStream(inputStream);
												}
												finally
												{
													inputStream.close();
												}
											}
											catch (final IOException ioEx)
											{
												this.wallpaperPending = false;
									        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
				        			}
				        			catch (final NullPointerException ignored)
				        			{
				        				// Do nothing
				        			}
				        		}
			        		}
						}
					}
			    }
		    }
	    }
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	/**
	 * Checks, with the "material" theme name, whether a parent activity from the configured class
	 * list can be navigated to.
	 */
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isParentReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * Item ids are adapter positions and group ids pick the action: 1 sets wallpaper, 3 shares, 2
	 * is consumed with no action. Any other group, or an id equal to NO_POSITION, is passed to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		boolean handled = true;
		final int menuItemIndex = item.getItemId();
		
		switch (menuItemIndex)
		{
			// getAdapterPosition returns NO_POSITION (-1) while a holder is unbound, so such menu
			// items are not treated as a photo index.
			case RecyclerView.NO_POSITION:
				handled = super.onContextItemSelected(item);
				break;
			default:
				switch (item.getGroupId())
				{
					case 1:
						if (this.wallpaperEnabled == true)
						{
							// Position and request code are saved before any permission prompt,
							// because the grant arrives later in onRequestPermissionsResult with
							// no item attached.
							this.pendingPermissionRequest = 2;
							this.pendingItemId = menuItemIndex;
							
							if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
							{
								// After an earlier denial the platform suggests a rationale, so a
								// dialog explains it first and only OK goes on to the permission
								// request.
								if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
								{
									final String message = this.getString(R.string.file_save_permission_request);
									
									final DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(final DialogInterface dialog, final int which)
										{
											switch (which)
											{
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery84307.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84307.this.pendingPermissionRequest);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												break;
											}
										}
									};

									// Cancel leaves pendingItemId saved, but nothing acts on it
									// unless a later request is granted.
									new android.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonClickListener).setNegativeButton(android.R.string.cancel, buttonClickListener).create().show();
								}
								else
								{
									ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.pendingPermissionRequest);
								}
							}
							else
							{
								// Permission is already held, so the wallpaper is set at once.
								this.setWallpaperFromPhoto(this.pendingItemId);
							}
						}
						break;
					case 2:
						break;
					case 3:
						if (this.shareEnabled == true)
						{
							Intent mainIntent = null;
							
							if (this.shareEnabled == true)
							{
								String fileLocation = "";
								mainIntent = new Intent(Intent.ACTION_SEND);
								mainIntent.setType("image/jpeg");
								
								fileLocation = getPhotoAssetPath(menuItemIndex);				
								
								if (fileLocation != "")
								{
									// The chooser replaces the plain send intent; an empty asset
									// path leaves mainIntent null and nothing starts.
									mainIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.room.design.provider.FileAssetProvider/" + fileLocation));
						            final Intent chooserIntent = Intent.createChooser(mainIntent, this.getString(R.string.share_using));
						            mainIntent = chooserIntent;
								}
								else
								{
									mainIntent = null;
								}
							}
							
							if (mainIntent != null)
							{
								this.startActivity(mainIntent);
							}
						}
						break;
					default:
						handled = super.onContextItemSelected(item);
						break;
				}
				break;
		}
		
		return handled;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Registered before the layout is built, and unregistered in onDestroy.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(this.wallpaperChangeReceiver, filter);
		
		// Skips the theme lookup when the id is already set.
		if (themeResId == -1)
		{
			themeResId = ThemeUtils.getThemeId(this);
		}
		
		this.setToolbarTitle(R.string.Gallery84307_activity_title);
		
		this.recyclerView = this.findViewById(R.id.recycler);
		
		if (this.recyclerView != null)
		{
			final Display display = ((WindowManager)(this.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
			// Starts from one third of the shorter screen side, then rounds the column count up
			// and spreads the width evenly. For a 1000×1920 display: min(333, 640) = 333, 1000 /
			// 333 = 3, 3 < 3.003 so 4 columns, and the size becomes 1000 / 4 = 250.
			this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			this.columnCount = display.getWidth() / this.thumbnailSize;
			
			// Integer division drops the remainder, so a leftover fraction adds one column rather
			// than leaving a gap. For 1080 wide and 360 size it is exactly 3.0 and stays at 3.
			if ((double)this.columnCount < ((double)display.getWidth()) / ((double)this.thumbnailSize))
			{
				++this.columnCount;
			}
			
			// Recomputed so that columnCount thumbnails fill the width; thumbnails are only as
			// wide as this when the display width is at least three times the thumbnail size
			// before rounding.
			this.thumbnailSize = display.getWidth() / this.columnCount;
			
			this.recyclerView.setHasFixedSize(true);
			
			// Grid uses columnCount spans; any other layoutType falls back to a vertical list.
			switch (this.layoutType)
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
			
			this.adapter = new PhotoIndexAdapter(this);
			
			// Spacing only applies to the grid layout.
			if (this.layoutType == 1)
			{
				this.recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			
			this.recyclerView.setAdapter(this.adapter);
		}
		
		AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Paired with registerReceiver in onCreate; unregistering a receiver that was never
		// registered would throw IllegalArgumentException.
		unregisterReceiver(this.wallpaperChangeReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Only code 2, the storage request made for wallpaper, is handled here; all other codes go to
	 * the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
				// An empty result array means the request was interrupted, so it counts as a
				// denial and nothing happens.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					this.setWallpaperFromPhoto(this.pendingItemId);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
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
		this.setContentView(R.layout.photo_index_main);
	}
	
	/**
	 * Binds one thumbnail per name in the photo index array, loading drawables through the shared
	 * BitmapCache. Item positions double as photo indices for clicks and context menus.
	 */
	public final class PhotoIndexAdapter extends RecyclerView.Adapter
	{
		/**
		 * Holds one grid entry; a click opens the detail screen and a long press builds the
		 * wallpaper and share menu.
		 */
		public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			public ThumbnailViewHolder(final View view)
			{
				super(view);

				view.setOnClickListener(this);
				
				// The context-menu listener is only attached when at least one menu action is
				// enabled, so a long press on an entry with no actions shows no empty menu.
				if ((Gallery84307.this.wallpaperEnabled == true) || (Gallery84307.this.shareEnabled == true))
				{
					view.setOnCreateContextMenuListener(this);
				}

				this.thumbnail = view.findViewById(R.id.thumbnail);

				if (this.thumbnail != null)
				{
					// Forces each thumbnail to the square size chosen in onCreate, which assumes
					// the entry's root is a LinearLayout.
					this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Gallery84307.this.thumbnailSize, Gallery84307.this.thumbnailSize));
				}
			}

			@Override
			public final void onClick(final View view)
			{
				// May be NO_POSITION if the holder is unbound when the click arrives; it is passed
				// on unchanged.
				final int index = this.getAdapterPosition();
				
				try
				{
					// The content activity is loaded by name; if the class is missing the click is
					// ignored.
					final Class<?> contentActivityClass = Class.forName("landator.room.design.Gallery84307_Content");
					final Intent intent = new Intent(Gallery84307.this, contentActivityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", index);
					ActivityLauncher.launch(Gallery84307.this, intent);
				}
				catch (final ClassNotFoundException e)
				{
					// No handling
				}
			}

			@Override
			public final void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position becomes the menu item id, and the group (1 wallpaper, 3 share)
				// tells onContextItemSelected which action to run.
				final int menuItemIndex = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if (Gallery84307.this.wallpaperEnabled == true)
				{	
					menu.add(1, menuItemIndex, 0, R.string.photo_context_menu_wallpaper);
				}
				
				if (Gallery84307.this.shareEnabled == true)
				{
					menu.add(3, menuItemIndex, 0, R.string.photo_context_menu_share);
				}
			}
		}
		
		private Context context;
		private BitmapCache imageCache = null;
		private final LayoutInflater inflater;
		int photoIndexArrayId = R.array.Gallery84307_photo_index_files;
		Resources resources = getResources();
		/**
		 * Thumbnail names come from a different array than the full photos in getPhotoAssetPath;
		 * positions must line up between the two.
		 */
		String[] fileNames = resources.getStringArray(photoIndexArrayId);
		
		public PhotoIndexAdapter(final Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageCache = BitmapCache.getInstance(context);
		}

		@Override
		public final int getItemCount()
		{
			// One grid entry per thumbnail name, including any empty entries.
			return fileNames.length;
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder imageHolder, final int position)
		{
			final ThumbnailViewHolder viewHolder = (ThumbnailViewHolder)imageHolder;
			BitmapDrawable thumbnailDrawable = null;

			if (viewHolder != null)
			{
				if (viewHolder.thumbnail != null)
				{
					// Cache key and asset path are the same string, built under the same gallery
					// folder the full photos use.
					final String thumbnailAssetLocation = "Gallery84307/gallery_581522_182190_84307/" + fileNames[position];
					final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(viewHolder.thumbnail, thumbnailAssetLocation);

					// The tag records which asset the view is waiting for and is cleared when a
					// cached drawable is applied at once.
					viewHolder.thumbnail.setTag(thumbnailAssetLocation);

					// returns the cached drawable, or null while it is loaded through the callback
					thumbnailDrawable = this.imageCache.getDrawable(thumbnailAssetLocation, imageLoadCallback);

					// A null result leaves the previous image in a recycled view until the
					// callback delivers the new drawable.
					if (thumbnailDrawable != null)
					{
						viewHolder.thumbnail.setImageDrawable(thumbnailDrawable);
						viewHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int unusedViewType)
		{
			final Context context = parent.getContext();
			final LayoutInflater inflater = LayoutInflater.from(context);
			
			// attachToRoot is false because RecyclerView attaches the entry itself; the parent is
			// passed only to resolve layout params.
			final View gridEntry = inflater.inflate(R.layout.index_grid_entry, parent, false);
			
			return new ThumbnailViewHolder(gridEntry);
		}
	}
}
