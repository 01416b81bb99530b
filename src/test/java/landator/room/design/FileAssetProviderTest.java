/*
 * Reads app assets through the content resolver under the provider's authority, as another app
 * would. For a present photo it checks the query row's display name, byte size and JPEG MIME type,
 * and checks that the stream gives the same bytes as the asset. For a missing photo it expects a
 * row with the name but no size column, and a FileNotFoundException carrying the app's
 * unable_to_open_file text.
 */
package landator.room.design;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** Another app reads a shared photo through the provider's content URI. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * Whatever follows the authority is an asset path, as both tests append it here.
     */
    private static final String PROVIDER = "content://landator.room.design.provider.FileAssetProvider/";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void aSharedPhotoIsQueriedAndReadThroughItsUri() throws Exception {
        String photo = "Gallery84306/gallery_581522_182190_84306/room_2.jpg";
        // Expected bytes are read straight from the asset manager, so the size and content checks
        // compare against the real file.
        byte[] expected = Screens.asset(photo);
        Uri uri = Uri.parse(PROVIDER + photo);

        Cursor row = resolver.query(uri, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("room_2.jpg", row.getString(row.getColumnIndexOrThrow("_display_name")));
        assertEquals(expected.length, row.getLong(row.getColumnIndexOrThrow("_size")));
        assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow("mime_type")));
        assertEquals("image/jpeg", resolver.getType(uri));

        InputStream input = resolver.openInputStream(uri);
        try {
            assertArrayEquals(expected, Screens.read(input));
        } finally {
            input.close();
        }
    }

    @Test
    public void anUnknownPhotoHasNoSizeAndFailsToOpenWithItsMessage() throws Exception {
        Uri uri = Uri.parse(PROVIDER + "Gallery84306/gallery_581522_182190_84306/missing.jpg");

        Cursor row = resolver.query(uri, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("missing.jpg", row.getString(row.getColumnIndexOrThrow("_display_name")));
        // getColumnIndex gives -1 for an absent column, so this requires the size column to be
        // left out, not set to zero.
        assertEquals(-1, row.getColumnIndex("_size"));

        try {
            resolver.openInputStream(uri).close();
            fail("opened " + uri);
        } catch (FileNotFoundException e) {
            // The expected message is formatted with the full content URI.
            assertEquals(app.getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
    }
}
