/*
 * Turns an image uri into a file path: a file: uri, or one without a scheme, gives its path part
 * directly, a content: uri is looked up in the resolver's data column, and any other scheme yields
 * null.
 */
package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths of picked or photographed images.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** The file path of a file: uri or of a media content: uri, else null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A scheme-less uri is taken as a plain path, e.g. "/sdcard/a.jpg" returns itself.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // An empty result, or a provider without the data column, gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            // A provider that throws while queried yields null instead of passing the error on.
            return null;
        } finally {
            // Runs on every path, including the returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
