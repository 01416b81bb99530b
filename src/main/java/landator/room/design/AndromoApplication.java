package landator.room.design;

import android.app.Application;

/**
 * The application named in the manifest. Code that has no Context of its own, such as the
 * provider's messages and the wallpaper checks, reaches the application through getInstance.
 */
public class AndromoApplication extends Application {
    /**
     * Set in onCreate and null before then, so callers must run after the application has been
     * created.
     */
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
