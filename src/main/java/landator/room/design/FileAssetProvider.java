/*
 * Serves files bundled in the app's assets through content URIs, where each URI path without its
 * leading slash names an asset. query reports one metadata row with a name, an optional size, a
 * type and a _data value. openAssetFile and openTypedAssetFile return a descriptor opened on the
 * asset itself. The asset manager is fetched once in onCreate and shared by the later calls, so
 * they rely on onCreate having run first. Insert, update, delete and openFile do nothing and
 * return 0 or null.
 */
package landator.room.design;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    /**
     * Formats the unable_to_open_file string with the URI; this is the message for every
     * FileNotFoundException thrown below.
     */
    private static String buildErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, new Object[]{uri});
    }

    public boolean onCreate() {
        this.assetManager = getContext().getAssets();
        return true;
    }

    public int delete(Uri uri, String selection,
            String[] selectionArgs) {
        return 0;
    }

    /**
     * Every URI is reported as image/jpeg, whatever asset it names.
     */
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        long length = 0;
        // Strips the leading slash so the URI path becomes an asset name, e.g. "/img/a.jpg" gives
        // "img/a.jpg"; an empty path gives null and skips the lookup.
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path != null) {
            try {
                // The descriptor is opened only to read its length and is closed at once; if
                // openFd throws, length stays 0.
                AssetFileDescriptor descriptor = this.assetManager
                        .openFd(path);
                if (descriptor != null) {
                    length = descriptor.getLength();
                    descriptor.close();
                }
            } catch (IOException ignored) {
            }
        }
        // The size column is only reported when the asset length is known
        String[] columns;
        if (length == 0) {
            columns = new String[] { OpenableColumns.DISPLAY_NAME, "mime_type", "_data" };
        } else {
            columns = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type",
                    "_data" };
        }
        MatrixCursor cursor = new MatrixCursor(
                columns);
        // Display name and _data both hold the last path segment, "a.jpg" for the example above,
        // and each row's values follow the column order chosen above.
        if (length == 0) {
            cursor.addRow(new Object[] { uri.getLastPathSegment(),
                    "image/jpeg", uri.getLastPathSegment() });
        } else {
            cursor.addRow(new Object[] { uri.getLastPathSegment(),
                    Long.valueOf(length), "image/jpeg",
                    uri.getLastPathSegment() });
        }
        return cursor;
    }

    public int update(Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        return 0;
    }

    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return this.assetManager
                    .openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypes,
            Bundle opts) throws FileNotFoundException {
        // Ignores mimeTypes and opts and resolves the asset exactly as openAssetFile does, with
        // the same null-path and IOException handling.
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return this.assetManager
                    .openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }
}
