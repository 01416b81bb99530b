package landator.room.design;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helper: drives the app's screens the way a user does. */
final class Screens {

    private Screens() {
    }

    /** The six galleries, by name, as parameters. */
    static List<Object[]> galleries() {
        List<Object[]> galleries = new ArrayList<Object[]>();
        // 84305 to 84310 inclusive: six galleries.
        for (int number = 84305; number <= 84310; number++) {
            galleries.add(new Object[] {"Gallery" + number});
        }
        return galleries;
    }

    /** The six galleries and their viewers, by name, as parameters. */
    static List<Object[]> galleriesAndViewers() {
        List<Object[]> screens = new ArrayList<Object[]>();
        for (Object[] gallery : galleries()) {
            screens.add(gallery);
            // Each gallery is followed by its viewer, giving twelve entries: Gallery84305,
            // Gallery84305_Content, and so on.
            screens.add(new Object[] {gallery[0] + "_Content"});
        }
        return screens;
    }

    /** Starts a screen as the app does, with index_position when index is 0 or more. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // A negative index leaves the extra out, so the screen uses its own default.
        if (index >= 0) {
            intent.putExtra("index_position", index);
        }
        // setup takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Drains what the screen posted while starting.
        idle();
        return controller;
    }

    static void idle() {
        // Runs the main looper's tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the view and returns the context menu that opens. */
    static AlertDialog longPress(View view) {
        view.performLongClick();
        idle();
        // The menu is expected to be the latest dialog; the cast fails if another kind was shown
        // last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Whether the menu dialog lists the item. */
    static boolean offers(AlertDialog menu, int titleId) {
        return position(menu, titleId) >= 0;
    }

    /** Taps the item of a menu dialog. */
    static void choose(AlertDialog menu, int titleId) {
        int position = position(menu, titleId);
        // fail throws, so position is never -1 below.
        if (position < 0) {
            fail("no menu item " + menu.getContext().getString(titleId));
        }
        ListView list = menu.getListView();
        // getChildAt needs the item laid out; the position is also passed as the id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private static int position(AlertDialog menu, int titleId) {
        String title = menu.getContext().getString(titleId);
        ListView list = menu.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // String.valueOf lets any item compare by its text; a null item reads as "null".
            if (title.equals(String.valueOf(list.getItemAtPosition(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the main looper until the image view has been given its photo, for at most 5 s. */
    static void awaitImage(ImageView view) throws InterruptedException {
        // 500 × 10 ms is about 5 s. On timeout this returns quietly and the caller's assertion
        // fails.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            // Idling after each sleep delivers the callback posted from the loading thread.
            idle();
        }
    }

    static byte[] asset(String path) throws IOException {
        InputStream input = RuntimeEnvironment.getApplication().getAssets().open(path);
        try {
            return read(input);
        } finally {
            input.close();
        }
    }

    static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Reads to end of stream; the caller closes it.
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) != -1; ) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }
}
