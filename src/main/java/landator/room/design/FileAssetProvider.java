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
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files bundled in the app's assets through content URIs, always labelled as JPEG; the URI
 * path minus its leading slash is the asset name.
 */
public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    private static String buildErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, new Object[]{uri});
    }

    public boolean onCreate() {
        this.assetManager = getContext().getAssets();
        return true;
    }

    public int delete(Uri paramUri, String paramString,
            String[] paramArrayOfString) {
        return 0;
    }

    public String getType(Uri paramUri) {
        return "image/jpeg";
    }

    public Uri insert(Uri paramUri, ContentValues paramContentValues) {
        return null;
    }

    public ParcelFileDescriptor openFile(Uri paramUri, String paramString) {
        return null;
    }

    public Cursor query(Uri paramUri, String[] paramArrayOfString1,
            String paramString1, String[] paramArrayOfString2, String paramString2) {
        long l = 0;
        String str = TextUtils.isEmpty(paramUri.getPath()) ? null : paramUri.getPath().substring(1);
        if (str != null) {
            try {
                AssetFileDescriptor localAssetFileDescriptor = this.assetManager
                        .openFd(str);
                if (localAssetFileDescriptor != null) {
                    // openFd only succeeds for assets stored uncompressed; a compressed or missing
                    // asset leaves the length at 0.
                    l = localAssetFileDescriptor.getLength();
                    localAssetFileDescriptor.close();
                }
            } catch (IOException localIOException) {
            }
        }
        // The size column is only reported when the asset length is known
        Object localObject;
        // A zero length, whether unknown or a genuinely empty asset, omits the "_size" column, so
        // callers must not assume it is present.
        if (l == 0) {
            localObject = new String[] { "_display_name", "mime_type", "_data" };
        } else {
            localObject = new String[] { "_display_name", "_size", "mime_type",
                    "_data" };
        }
        MatrixCursor localMatrixCursor = new MatrixCursor(
                (String[]) localObject);
        if (l == 0) {
            // The last path segment fills both the display name and "_data"; it is a name, not a
            // filesystem path.
            localMatrixCursor.addRow(new Object[] { paramUri.getLastPathSegment(),
                    "image/jpeg", paramUri.getLastPathSegment() });
        } else {
            localMatrixCursor.addRow(new Object[] { paramUri.getLastPathSegment(),
                    Long.valueOf(l), "image/jpeg",
                    paramUri.getLastPathSegment() });
        }
        return localMatrixCursor;
    }

    public int update(Uri paramUri, ContentValues paramContentValues,
            String paramString, String[] paramArrayOfString) {
        return 0;
    }

    /**
     * The caller owns and must close the returned descriptor; any open failure surfaces as
     * FileNotFoundException, as ContentResolver expects.
     */
    public AssetFileDescriptor openAssetFile(Uri paramUri, String paramString)
            throws FileNotFoundException {
        String str = TextUtils.isEmpty(paramUri.getPath()) ? null : paramUri.getPath().substring(1);
        if (str == null) {
            throw new FileNotFoundException(buildErrorMessage(paramUri));
        }
        try {
            AssetFileDescriptor localAssetFileDescriptor = this.assetManager
                    .openFd(str);
            return localAssetFileDescriptor;
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(paramUri));
        }
    }

    /**
     * Ignores the requested MIME types and options and serves the same asset as openAssetFile.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypes,
            Bundle opts) throws FileNotFoundException {
        String str = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (str == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            AssetFileDescriptor localAssetFileDescriptor = this.assetManager
                    .openFd(str);
            return localAssetFileDescriptor;
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }
}
