package landator.room.design;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What this device offers for setting a wallpaper, as its package manager tells.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * Whether an app takes "set as" (ACTION_ATTACH_DATA) for images.
     */
    public static boolean prefersChooser() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setType("image/*");
        // One matching activity is enough. Flags 0 adds no default-category filter.
        return !packageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Whether the system wallpaper picker (ACTION_SET_WALLPAPER) is there.
     */
    public static boolean hasWallpaperPicker() {
        // resolveActivity returns null when no activity handles the action.
        return packageManager().resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
    }

    public static void openWallpaperPicker(Activity activity) {
        // startActivity throws ActivityNotFoundException if nothing handles the action, so this
        // belongs behind hasWallpaperPicker.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static PackageManager packageManager() {
        // The application's package manager, so none of these needs an activity.
        return AndromoApplication.getInstance().getPackageManager();
    }
}
