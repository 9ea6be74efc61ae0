package com.android.emailcommon.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers of the oldest screens: a(Runnable) runs work off the calling (UI) thread, one task at
 * a time.
 */
public final class Utility {

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    private Utility() {
    }

    public static void a(Runnable runnable) {
        SERIAL.execute(runnable);
    }

    /** The shown name of the file at uri: the provider's display name, else the path's last segment. */
    public static String getFileName(android.content.Context context, android.net.Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (android.database.Cursor c = context.getContentResolver().query(uri,
                    new String[] {android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null) {
                    return c.getString(0);
                }
            } catch (RuntimeException e) {
                // no name from the provider: fall back to the path
            }
        }
        return uri.getLastPathSegment();
    }
}
