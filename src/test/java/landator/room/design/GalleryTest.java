/*
 * Runs once for each gallery name from Screens.galleries and starts that activity by reflection.
 * One test checks the title from the gallery's activity_title string. It also checks that each
 * entry of its photo_index_files array has one laid-out grid child whose thumbnail holds the
 * cache's drawable for that asset and has square layout params. The other test checks that tapping
 * the third child starts the gallery's _Content viewer with index_position 2.
 */
package landator.room.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A gallery's title, thumbnails and tap, for each of the six galleries. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {
    private final String gallery;

    public GalleryTest(String gallery) {
        this.gallery = gallery;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        return Screens.galleries();
    }

    private Activity open() throws ClassNotFoundException {
        // Index -1 leaves out index_position, since a gallery is started without one.
        return Screens.start(Class.forName("landator.room.design." + gallery).asSubclass(Activity.class), -1).get();
    }

    private static int resource(String type, String name) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The lookup is by name at run time; it yields 0 when no such resource exists, and the
        // following getString or getStringArray call then fails the case.
        return resources.getIdentifier(name, type, "landator.room.design");
    }

    @Test
    public void showsItsTitleAndASquareLoadedThumbnailPerPhoto() throws Exception {
        Activity activity = open();
        assertEquals(activity.getString(resource("string", gallery + "_activity_title")), activity.getTitle());

        String[] thumbnails = activity.getResources().getStringArray(resource("array", gallery + "_photo_index_files"));
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // This holds only when every thumbnail is laid out at once, so the whole grid must fit on
        // the test screen.
        assertEquals(thumbnails.length, grid.getChildCount());
        // For Gallery84305 this gives "Gallery84305/gallery_581522_182190_84305/".
        String folder = gallery + "/gallery_581522_182190_" + gallery.substring("Gallery".length()) + "/";
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            Screens.awaitImage(thumbnail);
            assertNotNull(thumbnail.getDrawable());
            // With a null callback the cache is asked only for what it holds; assertSame requires
            // the thumbnail to carry that same object, not an equal copy.
            assertSame(BitmapCache.getInstance(activity).getDrawable(folder + thumbnails[i], null), thumbnail.getDrawable());
            assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
        }
    }

    @Test
    public void aTapOpensItsViewerAtThatPhoto() throws Exception {
        Activity activity = open();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        grid.getChildAt(2).performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("landator.room.design." + gallery + "_Content", viewer.getComponent().getClassName());
        // The fallback of -1 makes a missing extra fail instead of passing as some default
        // position.
        assertEquals(2, viewer.getIntExtra("index_position", -1));
    }
}
