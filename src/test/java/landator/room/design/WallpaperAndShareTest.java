/*
 * Drives each gallery or viewer screen through its set-as-wallpaper and share actions under
 * Robolectric, then checks what follows: a copy of photo 2's asset in Pictures/Room Design, the
 * chooser intents started, the permission request or rationale dialog, a wallpaper set through
 * WallpaperManager, and a toast after the change broadcast. Each test runs once per screen name
 * from Screens.galleriesAndViewers. The constructor derives from that name whether the screen is a
 * viewer and which asset is photo 2. installMediaStore runs before each test so that copies are
 * recorded as MediaStore rows, whose ids the set-as chooser must carry.
 */
package landator.room.design;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Set as wallpaper and share photo 2 on all twelve screens, from a gallery's
 * long-press menu, and from a viewer's options menu and the long-press menu of its photo.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperAndShareTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final String screen;
    private final boolean viewer;
    private final String photo;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    public WallpaperAndShareTest(String screen) {
        this.screen = screen;
        // Screens whose class name ends in "_Content" are viewers; every other name is a gallery.
        this.viewer = screen.endsWith("_Content");
        // The five characters after "Gallery" pick the folder, so "Gallery12345_Content" gives
        // number "12345" and photo "Gallery12345/gallery_581522_182190_12345/room_2.jpg"; a name
        // shorter than twelve characters throws StringIndexOutOfBoundsException here.
        String number = screen.substring("Gallery".length(), "Gallery".length() + 5);
        this.photo = "Gallery" + number + "/gallery_581522_182190_" + number + "/room_2.jpg";
    }

    @Before
    public void installMediaStore() {
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Screens.galleriesAndViewers();
    }

    /** A gallery, or a viewer opened at photo 2. */
    private void open() throws ClassNotFoundException {
        // The second argument is 1 for a viewer, so it opens at photo 2, and -1 for a gallery.
        activity = Screens.start(Class.forName("landator.room.design." + screen).asSubclass(Activity.class), viewer ? 1 : -1).get();
    }

    /** Photo 2: a gallery's second cell, or the photo on a viewer's current page. */
    private View photoView() {
        if (viewer) {
            return ViewerTest.currentPage(activity).findViewById(R.id.photo);
        }
        // Index 1 of the recycler's children is the second cell, photo 2.
        return ((android.view.ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(1);
    }

    private void setAsWallpaper() {
        if (viewer) {
            // Viewers use the options-menu item; idling then runs queued work so the copy and
            // chooser exist before the assertions read them.
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            Screens.idle();
        } else {
            // Galleries long-press the cell and pick the wallpaper entry from the dialog that long
            // press returns.
            Screens.choose(Screens.longPress(photoView()), R.string.photo_context_menu_wallpaper);
        }
    }

    private void grant() {
        shadowOf(app).grantPermissions(STORAGE);
    }

    private static File copy(String name) {
        // Copies are looked up by file name under Pictures/Room Design on external storage.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Room Design"), name);
    }

    private void assertCopied(String name) throws Exception {
        FileInputStream input = new FileInputStream(copy(name));
        try {
            // The copy must match the packaged asset byte for byte.
            assertArrayEquals(Screens.asset(photo), Screens.read(input));
        } finally {
            input.close();
        }
    }

    /** The "set as" chooser for the copy's MediaStore row. */
    private void assertSetAsChooserStarted(int row) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next one
        // started, and two set-as actions need two calls.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // The expected data is the images content URI plus the row id; row 2 ends in "/2".
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), setAs.getData());
    }

    @Test
    public void withThePermissionThePhotoIsCopiedToPicturesAndOfferedToSetAs() throws Exception {
        grant();
        // Inserting the row for wallpaper.jpg first makes it row 1, so the first chooser must
        // reuse that row and the second copy's new row must be 2.
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Images.Media.DATA, copy("wallpaper.jpg").getAbsolutePath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned);
        open();

        setAsWallpaper();
        assertCopied("wallpaper.jpg");
        assertSetAsChooserStarted(1);

        setAsWallpaper();
        // With wallpaper.jpg already taken, the second copy gets the suffix 1.
        assertCopied("wallpaper1.jpg");
        assertSetAsChooserStarted(2);
    }

    @Test
    public void withoutThePermissionItIsRequestedAndTheWallpaperFollowsOnlyTheGrant() throws Exception {
        open();
        setAsWallpaper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 2 is the one the screen uses for this request, and the same code is passed back to
        // onRequestPermissionsResult below.
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Robolectric records the permission request as a started activity; reading it here also
        // removes it, so it is not mistaken for a chooser later.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // A denial must leave no copy and start nothing.
        activity.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(copy("wallpaper.jpg").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The permission is granted on the application as well, so its state agrees with the
        // GRANTED result passed in next.
        grant();
        activity.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertCopied("wallpaper.jpg");
        assertSetAsChooserStarted(1);
    }

    @Test
    public void whenThePlatformAsksForARationaleTheDialogRequestsThePermissionOnOk() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        open();
        setAsWallpaper();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage().toString());
        // Nothing may be requested until the rationale dialog is confirmed.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAnAppForSetAsTheWallpaperPickerOpens() throws Exception {
        grant();
        // With checkActivities on, only intents the package manager resolves can be started, and
        // no set-as app is registered, so the picker registered below is the only way out.
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.wallpapers";
        picker.activityInfo.name = "com.example.wallpapers.Picker";
        // Any package and class names work here; what matters is that ACTION_SET_WALLPAPER
        // resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        open();

        setAsWallpaper();
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutSetAsAppOrPickerThePhotoIsSetDirectlyAndTheChangeIsConfirmed() throws Exception {
        grant();
        shadowOf(app).checkActivities(true);
        open();

        setAsWallpaper();
        // FLAG_SYSTEM is the home-screen wallpaper; a bitmap there shows the photo was set
        // directly.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The confirmation waits for the change broadcast, not for the set call itself.
        assertNull(ShadowToast.getLatestToast());

        // The broadcast is sent by hand in place of the system's notice, and idling delivers it to
        // the screen's receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Screens.idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whereNoWallpaperCanBeSetNoMenuOffersIt() throws Exception {
        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
        open();

        // Only viewers have the options-menu item, but both kinds of screen are checked through
        // the long-press menu.
        if (viewer) {
            assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        }
        AlertDialog menu = Screens.longPress(photoView());
        assertFalse(Screens.offers(menu, R.string.photo_context_menu_wallpaper));
        // Share is still offered, which shows the menu was built and only the wallpaper entry left
        // out.
        assertTrue(Screens.offers(menu, R.string.photo_context_menu_share));
    }

    @Test
    public void shareOffersThePhotoThroughTheProvider() throws Exception {
        open();
        Screens.choose(Screens.longPress(photoView()), R.string.photo_context_menu_share);
        assertShareChooserStarted();

        if (viewer) {
            // Viewers can also share from the options menu, which must start the same chooser.
            shadowOf(activity).clickMenuItem(R.id.share);
            assertShareChooserStarted();
        }
    }

    private void assertShareChooserStarted() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream URI is the provider's authority followed by photo 2's asset path.
        assertEquals(Uri.parse("content://landator.room.design.provider.FileAssetProvider/" + photo),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
