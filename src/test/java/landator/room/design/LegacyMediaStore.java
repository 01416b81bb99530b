package landator.room.design;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the device's MediaStore as it takes an app's own rows, one per file path (_data).
 * Robolectric's fake MediaStore refuses _data on insert, so the screens' "found or inserted"
 * lookup runs against this one.
 */
public class LegacyMediaStore extends ContentProvider {
    /**
     * A row's _id is its index plus one, matching the id insert returned. A path inserted twice
     * yields two rows.
     */
    private final List<String> paths = new ArrayList<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers the screens' only question: the _id of the row whose _data is the given path. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor rows = new MatrixCursor(new String[] {"_id"});
        for (int i = 0; i < paths.size(); i++) {
            // Only the first selection argument is compared; projection, selection text and sort
            // order are ignored.
            if (paths.get(i).equals(selectionArgs[0])) {
                rows.addRow(new Object[] {i + 1});
            }
        }
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString("_data"));
        // The new id is the list size after adding, so the first insert gives .../1.
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
        // The screens use only query and insert; the other operations do nothing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
