package landator.room.design;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of every screen. onCreate sets the screen's layout through the setContentView() hook and
 * shows the home arrow when the parent screen is reachable.
 */
public abstract class AndromoActivity extends FragmentActivity {

    /**
     * Must call a framework setContentView overload; onCreate calls it right after super.onCreate
     * and before reading the action bar.
     */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isParentReachable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getActionBar();
        // The action bar is null under themes without one, so the arrow needs both a bar and a
        // reachable parent.
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * The home arrow closes a detail screen, going back to the screen that opened it. Any other
     * screen opens the first of its parent classes, clearing the screens above it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        if (isDetailActivity()) {
            finish();
        } else {
            try {
                // Only the first entry is used; the array must hold at least one fully qualified
                // class name. An unknown name is only logged.
                Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                // CLEAR_TOP finishes the screens above an existing copy of the parent in the task
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLauncher.launch(this, intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Home is reported handled even when the parent class could not be loaded.
        return true;
    }

    public static class ThemeHelper {

        /**
         * Whether the screen runs under a theme whose resource name contains the given name,
         * ignoring case; for example "material" matches Theme.Material.Light.
         */
        public boolean isParentReachable(Activity activity, String theme) {
            int themeId = ThemeUtils.getThemeId(activity);
            // Zero means no theme id was found, and the resource name lookup cannot take it.
            if (themeId == 0) {
                return false;
            }
            String themeName = activity.getResources().getResourceEntryName(themeId);
            return themeName.toLowerCase(Locale.ROOT).contains(theme.toLowerCase(Locale.ROOT));
        }
    }
}
