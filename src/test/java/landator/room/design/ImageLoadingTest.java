/*
 * Checks that a late image reaches only a view still waiting for its path. One view's tag is
 * switched to another photo after its request, while a second view keeps its tag. Once loading
 * ends, the waiting view has the image and a cleared tag. The switched view has no image and keeps
 * its new tag, and the cache hands back the same drawable.
 */
package landator.room.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule the galleries' and viewers' image loading rests on. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
    private static final String PHOTO = "Gallery84305/gallery_581522_182190_84305/room_1.jpg";

    @Test
    public void aViewBoundToAnotherPhotoMeanwhileIsNotGivenTheOldImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BitmapCache cache = BitmapCache.getInstance(app);

        ImageView recycled = new ImageView(app);
        recycled.setTag(PHOTO);
        // Null here means the photo was not cached yet, so this request is served later through
        // the callback.
        assertNull(cache.getDrawable(PHOTO, new ImageLoadCallback(recycled, PHOTO)));
        // Stands for a recycled view bound to another photo before its first load finishes.
        recycled.setTag("Gallery84305/gallery_581522_182190_84305/room_2.jpg");

        ImageView waiting = new ImageView(app);
        waiting.setTag(PHOTO);
        cache.getDrawable(PHOTO, new ImageLoadCallback(waiting, PHOTO));
        Screens.awaitImage(waiting);

        assertNotNull(waiting.getDrawable());
        assertNull(waiting.getTag());
        assertNull(recycled.getDrawable());
        assertEquals("Gallery84305/gallery_581522_182190_84305/room_2.jpg", recycled.getTag());
        // Identity, not equality: the view holds the very drawable the cache keeps.
        assertSame(waiting.getDrawable(), cache.getDrawable(PHOTO, null));
    }
}
