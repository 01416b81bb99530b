package landator.room.design;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The theme resource the screen runs under: its own from the manifest, else the
     * application's. 0 when neither names one.
     */
    public static int getThemeId(Activity activity) {
        try {
            // getThemeResource gives the activity's own theme, or falls back to the application's.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // This is reached only when the package manager does not know this component.
            return activity.getApplicationInfo().theme;
        }
    }
}
