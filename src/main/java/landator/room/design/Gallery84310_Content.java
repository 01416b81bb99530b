/*
 * Shows one gallery's photos as swipeable pages, each a PhotoViewerFragment built from three
 * parallel string arrays of files, titles and captions, and offers a caption toggle, sharing and
 * setting a photo as wallpaper. onCreate wires the pager, the adapter and a wallpaper-changed
 * receiver, which onDestroy unregisters. The adapter keeps weak references to built pages by
 * position, so a caption toggle can reach pages that already exist. Both wallpaper entry points go
 * through checkStoragePermission and then setAsWallpaper, which exports the asset to the public
 * Pictures folder and hands its MediaStore uri to a "set as" chooser, with WallpaperManager as a
 * last fallback.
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

public class Gallery84310_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Shows the success toast only while wallpaperPending is true, which is set only just before
	 * this screen calls WallpaperManager.setStream. It then clears the flag, so wallpaper changes
	 * made elsewhere stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(final Context context, Intent intent)
		{
			if (Gallery84310_Content.this.wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery84310_Content.clearWallpaperPending(Gallery84310_Content.this);
			}
		}

	}

	/**
	 * State pager over the gallery's photos. Page fragments can be destroyed and rebuilt as the
	 * user swipes, so the activity reaches live pages through fragmentRefs rather than holding
	 * fragments itself.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by page position. The references are weak so a destroyed page's fragment can be
		 * collected. The caption toggle in onOptionsItemSelected reads this map.
		 */
		Map<Integer, WeakReference<Fragment>>fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
			this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The entry is cleared but left in the map, so later lookups for this position get a
			// reference whose get() returns null.
			WeakReference<Fragment> ref = this.fragmentRefs.get(position);
			if (ref != null)
			{
				ref.clear();
			}
		}

		@Override
		public final int getCount()
		{
			// The page count is the length of the files array. getItem indexes the titles and
			// captions arrays by the same position, so they must be at least as long.
			return Gallery84310_Content.this.getResources().getStringArray(R.array.Gallery84310_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position)
		{
			PhotoViewerFragment fragment = null;
			Resources res = Gallery84310_Content.this.getResources();
			if (res != null)
			{
				String[] photoFiles = res.getStringArray(R.array.Gallery84310_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery84310_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery84310_photo_captions);
				// If any of the three arrays is missing, the page gets a null fragment.
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
				{
					// Same folder prefix as getPhotoAssetPath, so sharing and wallpaper act on the
					// same file the page shows.
					String assetFile = "Gallery84310/gallery_581522_182190_84310/" + photoFiles[position];
					// A page built now starts in the current caption state. The shared cache means
					// a photo revisited after its page was destroyed is not decoded again.
					fragment = PhotoViewerFragment.newInstance(assetFile, photoTitles[position], photoCaptions[position], Gallery84310_Content.this.captionsVisible, Gallery84310_Content.this.bitmapCache);
				}
			}
			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment already held for this position, or builds one
			// through getItem. That is why applyCaptionState can call this method to reach the
			// live page.
			Object item = super.instantiateItem(container, position);
			if (item != null)
			{
				PhotoViewerFragment frag = (PhotoViewerFragment) item;
				WeakReference<Fragment> ref = this.fragmentRefs.get(position);
				if (ref != null)
				{
					ref.clear();
				}
				// Replaces any older reference for this position after clearing it above.
				this.fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}
			return item;
		}
	}

	/**
	 * One shared instance; it holds no state, and isParentReachable uses it to match the current
	 * theme name.
	 */
	private static AndromoActivity.ThemeHelper materialHelper = new AndromoActivity.ThemeHelper();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int pendingIndex = -1;
	/**
	 * Set to 2 in checkStoragePermission before any request is sent.
	 */
	private int permissionRequestCode;
	/**
	 * When true, onCreate opens the page named by the index_position extra.
	 */
	private boolean restorePosition = true;
	/**
	 * Read once, when the activity object is built, through the application instance that
	 * AndromoApplication.onCreate sets before any activity is created.
	 */
	private boolean wallpaperSupported = !AppUtils.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private WallpaperTask loader = null;
	/**
	 * True only between a direct WallpaperManager.setStream call and the resulting broadcast, or
	 * an IOException.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Field initializers run in text order: captionsEnabled is already true here, so this starts
	 * true. If this line moved above captionsEnabled, it would read false.
	 */
	private boolean captionsVisible = captionsEnabled;
	/**
	 * Assigned in onCreate before the adapter is created, so every getItem call receives the
	 * cache.
	 */
	private BitmapCache bitmapCache = null;

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * While swiping, both the page at position and the next one are on screen, so both get the
	 * current caption state without animation. On the last page position + 1 fails the range check
	 * in applyCaptionState and is skipped.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		applyCaptionState(position, this.captionsVisible, false);
		applyCaptionState(position + 1, this.captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position)
	{
		// Clears the pager's activeView before the newly selected page gets its caption state.
		this.pager.activeView = null;
		applyCaptionState(position, this.captionsVisible, false);
	}

	/**
	 * Copies the asset at position into Pictures/Room Design under a name no existing file uses,
	 * and returns that file's uri, or null when the position has no asset. For example,
	 * "beach.png" with forWallpaper becomes wallpaper.png, or wallpaper1.png if that name is
	 * taken. Without forWallpaper the whole name is the base, so "beach.png" plus ".png" gives
	 * beach.png.png.
	 */
	private Uri exportPhoto(int position, boolean forWallpaper)
	{
		Uri exportedFileUri = null;
		String assetFile = getPhotoAssetPath(position);
		// Compares references, not contents: only the "" literal returned by getPhotoAssetPath
		// when the position is out of range or the entry is empty matches here, so an equal string
		// built elsewhere would pass through.
		if (assetFile != "")
		{
			Uri assetUri = Uri.parse(assetFile);
			if (assetUri != null)
			{
				// For a relative asset path such as "Gallery84310/.../beach.png", the last segment
				// is the bare file name.
				String fileName = assetUri.getLastPathSegment();
				// Runs before the null check below, so a null last segment throws here, and a name
				// with no dot gets ".jpg", as an unnamed photo does below.
				String fileExtension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
				String baseName;
				if (forWallpaper)
				{
					if ((fileName != null) && (!"".equals(fileName)))
					{
						fileExtension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
						baseName = "wallpaper";
					}
					else
					{
						fileExtension = ".jpg";
						baseName = "wallpaper";
					}
				}
				else if ((fileName != null) && (!"".equals(fileName)))
				{
					baseName = fileName;
				}
				else
				{
					fileExtension = ".jpg";
					baseName = "image";
				}
				File exportDir;
				// getExternalStoragePublicDirectory exists only from API 8, so older devices build
				// the same Pictures/Room Design path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Room Design");
				}
				else
				{
					exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Room Design");
				}
				// mkdirs result is not checked; if the folder cannot be made, the copy below fails
				// with an IOException: the partial file is removed and the failure shown, and the
				// Uri is still returned.
				if (!exportDir.exists())
				{
					exportDir.mkdirs();
				}
				String exportPath = exportDir.getAbsolutePath();
				String exportFileUri = null;
				if (exportPath != null)
				{
					exportFileUri = uniqueFileUri(exportPath, baseName, fileExtension);
				}
				File exportedFile = null;
				if (exportFileUri != null)
				{
					exportedFileUri = Uri.parse(exportFileUri);
					if (exportedFileUri != null)
					{
						exportedFile = new File(exportedFileUri.getPath());
					}
				}
				if (exportedFile != null)
				{
					try
					{
						// openFd works only for assets stored uncompressed in the package;
						// otherwise it throws an IOException and the catch below runs.
						copyAssetToFile(getResources().getAssets().openFd(assetFile), exportedFile);
						// Asks the media scanner to index the new file. The scan runs
						// asynchronously, so setAsWallpaper may still find no MediaStore row and
						// insert one itself.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedFileUri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						exportedFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return exportedFileUri;
	}

	// Appends an increasing number to the name until no file with that name exists
	private static String uniqueFileUri(String basePath, String fileName, String extension)
	{
		int fileIndex = 0;
		String file = fileName + extension;
		File candidateFile = new File(basePath, file);
		while (candidateFile.exists())
		{
			fileIndex++;
			file = fileName + fileIndex + extension;
			candidateFile = new File(basePath, file);
		}
		return "file://" + basePath + File.separator + file;
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// AndromoActivity opens the first of these on the home arrow, but because isDetailActivity
		// is true here, the home arrow only finishes this screen.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		// The home arrow appears only under a theme whose resource name contains "material",
		// ignoring case.
		return materialHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Starts the wallpaper flow for the current page. It proceeds at once, shows a rationale
	 * dialog, or asks the system for the permission; a grant arrives later in
	 * onRequestPermissionsResult.
	 */
	private void checkStoragePermission()
	{
		// The dialog listener and the direct request read this field, while
		// onRequestPermissionsResult uses the literal 2; both must stay equal for the grant to
		// trigger setAsWallpaper.
		this.permissionRequestCode = 2;
		// When the permission is already granted the wallpaper flow starts
		// at once.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// True when the user declined before without choosing to stop being asked, so the
			// rationale is shown before asking again.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String alertMessage = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						// Declining with the negative button
						// just closes the dialog without asking again.
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery84310_Content.this, new String[]
							{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery84310_Content.this.permissionRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}
				};
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setMessage(alertMessage).setPositiveButton(android.R.string.ok, btnListener).setNegativeButton(android.R.string.cancel, btnListener).create().show();
			}
			else
			{
				// First request, or a request after the user chose not to be asked again, in which
				// case the system refuses at once without a prompt.
				ActivityCompat.requestPermissions(this, new String[]
				{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, this.permissionRequestCode);
			}
		}
		else
		{
			setAsWallpaper(this.pager.getCurrentItem());
		}
	}

	/**
	 * Only positions inside the adapter's count are applied. instantiateItem returns the existing
	 * page or builds it, so the caption state always lands on a real fragment.
	 */
	private void applyCaptionState(int position, boolean show, boolean animate)
	{
		if ((position >= 0) && (position < this.pagerAdapter.getCount()))
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
			if (fragment != null)
			{
				fragment.setCaptionVisible(show, animate);
			}
		}
	}

	/**
	 * Copies the asset in 8 KB chunks. It rethrows any IOException, so exportPhoto can delete the
	 * partial file and show the failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException
	{
		BufferedOutputStream fout = null;
		InputStream is = null;
		try
		{
			byte[] tempBuffer = new byte[8192];

			is = new BufferedInputStream(assetFd.createInputStream());
			fout = new BufferedOutputStream(new FileOutputStream(file));
			int n;
			while ((n = is.read(tempBuffer)) != -1)
			{
				fout.write(tempBuffer, 0, n);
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
				if (is != null)
					is.close();
				if (fout != null)
					fout.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();

				throw e;
			}
		}
	}

	/**
	 * Wraps the send intent in a chooser titled share_using. Returns null when sharing is off or
	 * the position has no asset.
	 */
	private Intent createShareIntent(int position)
	{
		Intent shareIntent = null;
		Intent sendIntent = null;
		if (this.shareEnabled)
		{
			sendIntent = createShareIntentImpl(position);
		}
		if (sendIntent != null)
		{
			shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
		}
		return shareIntent;
	}

	private Intent createShareIntentImpl(int position)
	{
		Intent shareIntent;
		if (this.shareEnabled)
		{
			// The type is always image/jpeg, whatever the asset's extension.
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			String assetFile = getPhotoAssetPath(position);
			if (assetFile != "")
			{
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.room.design.provider.FileAssetProvider/" + assetFile));
			}
			else
			{
				shareIntent = null;
			}
		}
		else
		{
			shareIntent = null;
		}
		return shareIntent;
	}

	/**
	 * Returns the folder-prefixed asset path, or the "" literal for a position outside the files
	 * array or an empty entry. Callers compare the result against that literal by reference.
	 */
	private String getPhotoAssetPath(int position)
	{
		String assetFile = "";
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery84310_photo_files);
		if ((position >= 0) && (position < photoFiles.length))
		{
			String photoFile = photoFiles[position];
			if (!"".equals(photoFile))
			{
				assetFile = "Gallery84310/gallery_581522_182190_84310/" + photoFile;
			}
		}
		return assetFile;
	}

	/**
	 * Does nothing unless wallpaperSupported. From API 9, or when WallpaperSupport.prefersChooser
	 * is true, the photo goes through a "set as" chooser; otherwise the asset is streamed straight
	 * into WallpaperManager.
	 */
	private void setAsWallpaper(int position)
	{
		if (this.wallpaperSupported)
		{
			// Use the "set as" chooser where available, otherwise set the wallpaper directly
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperSupport.prefersChooser()))
			{
				if (this.wallpaperSupported)
				{
					String assetFile = getPhotoAssetPath(position);
					if (assetFile != "")
					{
						// forWallpaper is true here because wallpaperSupported was checked above,
						// so the export is named wallpaper plus the asset's extension.
						Uri exportedFileUri = exportPhoto(position, this.wallpaperSupported);
						File exportedFile = new File(exportedFileUri.getPath());
						String exportedFilePath = exportedFile.getAbsolutePath();
						Uri imageUri = null;
						// Looks for a MediaStore row whose _data column equals the exported file's
						// absolute path; a match gives a content uri built from its _ID.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
						{ MediaStore.Images.Media._ID }, "_data=? ", new String[]
						{ exportedFilePath }, null);
						if ((cursor != null) && (cursor.moveToFirst()))
						{
							int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int id = cursor.getInt(columnIndex);
							imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (exportedFile.exists())
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, exportedFilePath);
							imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null)
						{
							cursor.close();
						}
						if (imageUri != null)
						{
							// ACTION_ATTACH_DATA with the image's content uri lets the chosen app
							// use the photo, for example as wallpaper.
							Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							setAsIntent.setDataAndType(imageUri, "image/*");
							setAsIntent.putExtra("mimeType", "image/*");
							Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
							// Needed because the chooser is started from this screen as a separate
							// task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try
							{
								startActivity(chooserIntent);
							}
							catch (ActivityNotFoundException e)
							{
								// Without a handler, it opens the wallpaper picker when
								// WallpaperSupport reports one; otherwise it streams the asset
								// directly.
								if (WallpaperSupport.hasWallpaperPicker())
								{
									WallpaperSupport.openWallpaperPicker(this);
								}
								else
								{
									try
									{
										if (assetFile != "")
										{
											try
											{
												// Set before setStream so the WALLPAPER_CHANGED
												// broadcast finds it true and shows the success
												// toast; an IOException resets it.
												this.wallpaperPending = true;
												InputStream stream = getResources().getAssets().open(assetFile);
												WallpaperManager manager = WallpaperManager.getInstance(this);
												try
												{
													manager.setStream(stream);
												}
												finally
												{
													stream.close();
												}
											}
											catch (IOException ioException)
											{
												this.wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException npe)
									{
									}
								}
							}
						}
					}
				}
			}
			else
			{
				// Used below API 9 when the chooser is not preferred; it follows the same
				// pending-flag order as the fallback above.
				String assetFile = getPhotoAssetPath(position);
				if (assetFile != "")
				{
					try
					{
						this.wallpaperPending = true;
						InputStream stream = getResources().getAssets().open(assetFile);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try
						{
							manager.setStream(stream);
						}
						finally
						{
							stream.close();
						}
					}
					catch (IOException e)
					{
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Resets the flag on the given screen, for the receiver; it returns false in every case.
	 */
	static boolean clearWallpaperPending(Gallery84310_Content content)
	{
		content.wallpaperPending = false;
		return false;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
	 * is consumed with no action; any other group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = false;
		int pos = this.pager.getCurrentItem();
		if (pos != -1)
		{
			switch (item.getGroupId())
			{
			case 1:
				handled = true;
				if (this.wallpaperSupported)
				{
					checkStoragePermission();
				}
				break;
			case 2:
				handled = true;
				break;
			case 3:
				handled = true;
				if (this.shareEnabled)
				{
					Intent shareIntent = createShareIntent(pos);
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// AndromoActivity.onCreate calls setContentView(), so the pager and ad views exist by the
		// time findViewById runs below.
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery84310_activity_title);
		if (savedInstanceState != null)
		{
			// A recreated screen keeps the user's caption choice, with true when the key is
			// absent. onRestoreInstanceState reads it again later.
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			this.captionsVisible = this.captionsEnabled;
		}
		this.bitmapCache = BitmapCache.getInstance(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as this
		// screen.
		registerReceiver(this.wallpaperReceiver, filter);
		// Created after bitmapCache is set, because getItem passes the cache to every page.
		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.pager = findViewById(R.id.pager);
		// 20 dp becomes 40 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, getResources().getDisplayMetrics());
		this.pager.setPageMargin(pageMargin);
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(this);
		if (this.restorePosition)
		{
			// The index_position extra picks the first page without animation; a missing extra or
			// -1 keeps page 0.
			Bundle extras = getIntent().getExtras();
			int position = -1;
			if (extras != null)
			{
				position = extras.getInt("index_position", -1);
			}
			if (position != -1)
			{
				this.pager.setCurrentItem(position, false);
			}
		}
		// Hands the ad container from photo_main to AdLoader with the CONTENT config.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.AdConfig.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Adds only the enabled actions, using the group ids that onContextItemSelected switches
		// on.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (this.wallpaperSupported)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (this.shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Drops the captions and wallpaper entries when those features are off, then adds a share
		// item that is always shown as an action with an icon.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			if (!this.captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			if (!this.wallpaperSupported)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (this.shareEnabled)
		{
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		// Pairs with registerReceiver in onCreate.
		super.onDestroy();
		unregisterReceiver(this.wallpaperReceiver);
	}

	/**
	 * The caption toggle animates only the current page. Other pages still reachable through
	 * fragmentRefs switch at once, and pages built later get the new state from getItem. For
	 * example, with the current page 2 and live pages 1 and 3, page 2 fades while 1 and 3 switch
	 * instantly.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = true;
		switch (item.getItemId())
		{
		case R.id.captions:
			this.captionsVisible = (!this.captionsVisible);
			int currentItem = this.pager.getCurrentItem();
			applyCaptionState(currentItem, this.captionsVisible, true);
			for (int i = 0; i < this.pagerAdapter.getCount(); i++)
			{
				// References cleared in destroyItem return null here and are skipped.
				WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
				PhotoViewerFragment fragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
				if (i != currentItem)
				{
					if (fragment != null)
					{
						fragment.setCaptionVisible(this.captionsVisible, false);
					}
				}
			}
			break;
		case R.id.set_as_wallpaper:
			// No wallpaperSupported check is needed here: the item is removed from the menu when
			// wallpaper is unsupported, and setAsWallpaper checks the flag again.
			checkStoragePermission();
			break;
		case R.id.share:
			// createShareIntent may return null when no asset path exists; nothing is started
			// then.
			Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
			if (shareIntent != null)
			{
				startActivity(shareIntent);
			}
			break;
		default:
			// Includes the home arrow, which AndromoActivity handles by finishing this detail
			// screen.
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// On a grant, the flow resumes on the page that is current when the result arrives, which
		// may differ from the page current at the request.
		switch (requestCode)
		{
		case 2:
			// An empty result array means the request was cancelled.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				setAsWallpaper(this.pager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Same key and default as onCreate. This runs after onStart, so it overrides the value
		// read there.
		if (savedInstanceState != null)
		{
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The key "CaptionState" must match the reads in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			outState.putBoolean("CaptionState", this.captionsVisible);
		}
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

	/**
	 * Called from AndromoActivity.onCreate. The layout must contain the pager and contentAdLayout
	 * ids that onCreate looks up.
	 */
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}
}
