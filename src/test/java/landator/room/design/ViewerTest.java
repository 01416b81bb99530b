/*
 * Runs for each gallery's _Content viewer, started by reflection through Screens.start. It checks
 * that the viewer opens at index_position, or at 0 without it. The current page must show that
 * entry of the titles and captions arrays, a visible caption block and the cache's drawable for
 * the photo. It also checks that the captions menu item hides captions on every kept page, that
 * this survives an activity recreate, and that a second click shows them again.
 */
package landator.room.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A viewer's pages and captions, for each of the six viewers. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ViewerTest {
    private final String gallery;

    public ViewerTest(String gallery) {
        this.gallery = gallery;
    }

    /**
     * The name pattern labels each case with the viewer's class name, for example
     * Gallery84305_Content.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}_Content")
    public static List<Object[]> galleries() {
        return Screens.galleries();
    }

    private ActivityController<? extends Activity> open(int index) throws ClassNotFoundException {
        return Screens.start(Class.forName("landator.room.design." + gallery + "_Content").asSubclass(Activity.class), index);
    }

    /**
     * The array is found by name: the gallery name plus a suffix such as _photo_titles.
     */
    private String[] array(Activity activity, String suffix) {
        return activity.getResources().getStringArray(
                activity.getResources().getIdentifier(gallery + suffix, "array", "landator.room.design"));
    }

    /** The view of the page the pager holds at the position, as the viewers reach their pages. */
    private static View page(Activity activity, int position) {
        PhotoViewPager pager = activity.findViewById(R.id.pager);
        // For a page the pager already keeps, instantiateItem hands back its existing fragment, so
        // the view returned is the one on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    static View currentPage(Activity activity) {
        return page(activity, ((PhotoViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    /** The pager keeps the shown page and its neighbours: with three photos, every page. */
    private static void assertCaptionsOnEveryLivePage(Activity activity, int visibility) {
        for (int i = 0; i < 3; i++) {
            assertEquals(visibility, page(activity, i).findViewById(R.id.caption_layout).getVisibility());
        }
    }

    @Test
    public void opensAtTheTappedPhotoWithItsTitleAndCaption() throws Exception {
        Activity viewer = open(1).get();
        // The pager starts at the index_position passed to open.
        assertEquals(1, ((PhotoViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());

        View page = currentPage(viewer);
        assertEquals(array(viewer, "_photo_titles")[1], ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(array(viewer, "_photo_captions")[1], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.caption_layout).getVisibility());

        ImageView photo = page.findViewById(R.id.photo);
        Screens.awaitImage(photo);
        // Built like the gallery test's folder, then the file name from the photo_files array at
        // index 1.
        String path = gallery + "/gallery_581522_182190_" + gallery.substring("Gallery".length()) + "/" + array(viewer, "_photo_files")[1];
        assertNotNull(photo.getDrawable());
        // The photo must carry the very object the cache holds for that path.
        assertSame(BitmapCache.getInstance(viewer).getDrawable(path, null), photo.getDrawable());
    }

    @Test
    public void withoutAPhotoIndexItOpensAtTheFirstPhoto() throws Exception {
        // Index -1 leaves out index_position entirely.
        Activity viewer = open(-1).get();
        assertEquals(0, ((PhotoViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(array(viewer, "_photo_titles")[0], ((TextView) currentPage(viewer).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void captionsItemTogglesEveryLivePageAndTheStateSurvivesARestart() throws Exception {
        ActivityController<? extends Activity> controller = open(1);
        Activity viewer = controller.get();
        assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.captions));
        // Three pages with the current one at 1 means pages 0 to 2 are all live, which is what the
        // caption helper relies on.
        assertEquals(3, ((PhotoViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());

        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertCaptionsOnEveryLivePage(viewer, View.GONE);

        // Recreating saves and restores the activity, so GONE afterwards shows the hidden flag
        // came back through the pages' saved state.
        controller.recreate();
        // Runs pending main-thread work so the restored pages have their views before they are
        // checked.
        Screens.idle();
        // After recreate the controller holds a new activity instance, so the old reference is
        // replaced.
        viewer = controller.get();
        assertCaptionsOnEveryLivePage(viewer, View.GONE);

        // A second click after the restart must show captions again, so the viewer's own toggle
        // state also survived.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertCaptionsOnEveryLivePage(viewer, View.VISIBLE);
    }
}
