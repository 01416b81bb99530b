/*
 * Runs over the twelve screen names, each gallery and its _Content viewer, starting each with
 * index 0. One test requires the action bar's up arrow. When home is clicked, a viewer must finish
 * without starting anything, while a gallery must stay open and start Dashboard with
 * FLAG_ACTIVITY_CLEAR_TOP. The other test changes the screen's theme in the package manager to
 * Holo Light before starting it and expects no arrow.
 */
package landator.room.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The home arrow on all twelve screens, under the material theme only. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class UpNavigationTest {
    private final String screen;

    public UpNavigationTest(String screen) {
        this.screen = screen;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Screens.galleriesAndViewers();
    }

    private Activity open() throws ClassNotFoundException {
        // Index 0 gives viewers a valid index_position; galleries receive the same extra.
        return Screens.start(Class.forName("landator.room.design." + screen).asSubclass(Activity.class), 0).get();
    }

    private static boolean showsHomeArrow(Activity activity) {
        // DISPLAY_HOME_AS_UP is one bit of the display options, so it is tested with a mask rather
        // than by equality.
        return (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void theHomeArrowLeadsAGalleryToTheDashboardAndClosesAViewer() throws Exception {
        Activity activity = open();
        assertTrue(showsHomeArrow(activity));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        // Viewers are exactly the names galleriesAndViewers builds with the _Content suffix.
        if (screen.endsWith("_Content")) {
            assertTrue(activity.isFinishing());
            assertNull(up);
        } else {
            assertFalse(activity.isFinishing());
            assertEquals(Dashboard.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void outsideTheMaterialThemeThereIsNoHomeArrow() throws Exception {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("landator.room.design");
        for (ActivityInfo activity : info.activities) {
            if (activity.name.equals("landator.room.design." + screen)) {
                // Edits the activity info the package manager hands out, so the screen started
                // next reports Holo Light as its manifest theme.
                activity.theme = android.R.style.Theme_Holo_Light;
            }
        }
        assertFalse(showsHomeArrow(open()));
    }
}
