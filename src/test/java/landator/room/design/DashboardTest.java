/*
 * Starts whichever activity the manifest marks as the launcher and prints its title and list rows.
 * It then checks that the list shows the six gallery names in order, and that tapping the third
 * row starts Gallery84307.
 */
package landator.room.design;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: the launcher screen from the manifest, printed. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void launcherListsTheSixGalleriesAndOpensTheOneTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is taken from the launch intent, not named, so the test follows
        // whatever the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity dashboard = Robolectric.buildActivity(launcher, launch).setup().get();
        Screens.idle();

        // Assumes the screen's content view is the list itself, the first child of the content
        // frame.
        ListView galleries = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println(dashboard.getTitle());
        for (int i = 0; i < galleries.getCount(); i++) {
            System.out.println("  " + galleries.getItemAtPosition(i));
        }

        String[] expected = {"Living Rooms", "Bedrooms", "Kitchens", "Bathrooms", "Dining Rooms", "Home Offices"};
        assertEquals(expected.length, galleries.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], galleries.getItemAtPosition(i));
        }

        // Position 2 is the third row, "Kitchens"; getChildAt(2) works only if that row has been
        // laid out.
        galleries.performItemClick(galleries.getChildAt(2), 2, 2);
        assertEquals(Gallery84307.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
