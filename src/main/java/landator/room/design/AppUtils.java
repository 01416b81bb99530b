package landator.room.design;

import android.app.WallpaperManager;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * True when this device cannot set a wallpaper: it has none, or a policy forbids changing it.
     */
    public static boolean isWallpaperDisabled() {
        // Needs AndromoApplication.onCreate to have run, since its instance is the context used
        // here.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}
