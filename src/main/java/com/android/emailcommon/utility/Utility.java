package com.android.emailcommon.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers of the oldest screens: runAsync(Runnable) runs work off the calling (UI) thread, one task at
 * a time; getFirstRow* read one column of a query's first row (the default when there is none).
 */
public final class Utility {

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    private Utility() {
    }

    public static void runAsync(Runnable runnable) {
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

    private static Handler mainThreadHandler;

    /** A handler on the main thread. */
    public static synchronized Handler getMainThreadHandler() {
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
        return mainThreadHandler;
    }

    /** Shows the text as a short toast on the main thread (callers may be on a worker thread). */
    public static void showToast(final Context context, final int resId) {
        getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows the text as a short toast on the main thread. */
    public static void showToast(final Context context, final String text) {
        getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showTextToast(Context context, String text) {
        showToast(context, text);
    }

    /** A server id that the server never gave: none, or a local one (starting with "local"). */
    public static boolean isInvalidServerId(String serverId) {
        return serverId == null || serverId.length() == 0 || serverId.startsWith("local");
    }

    /** An iCalendar date-time (yyyyMMdd'T'HHmmss, Z for UTC, or a date alone) in milliseconds; 0 when it does not parse. */
    public static long parseDateTimeToMillis(String dateTime) {
        String value = dateTime.trim();
        String pattern = value.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss";
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, java.util.Locale.US);
        if (value.endsWith("Z")) {
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            value = value.substring(0, value.length() - 1);
        }
        try {
            return format.parse(value).getTime();
        } catch (java.text.ParseException e) {
            return 0L;
        }
    }

    public static boolean isExternalStorageMounted() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /** A file named filename in directory that does not exist yet: "a.txt", else "a-2.txt", "a-3.txt", ... */
    public static java.io.File createUniqueFile(java.io.File directory, String filename) {
        java.io.File file = new java.io.File(directory, filename);
        if (!file.exists()) {
            return file;
        }
        int dot = filename.lastIndexOf('.');
        String name = dot > 0 ? filename.substring(0, dot) : filename;
        String extension = dot > 0 ? filename.substring(dot) : "";
        for (int i = 2; ; i++) {
            file = new java.io.File(directory, name + "-" + i + extension);
            if (!file.exists()) {
                return file;
            }
        }
    }

    /** Whether the attachment's data is stored: its content uri opens. */
    public static boolean attachmentExists(Context context, com.android.emailcommon.provider.EmailContent.Attachment attachment) {
        if (attachment == null || attachment.mContentUri == null) {
            return false;
        }
        try (java.io.InputStream in = context.getContentResolver().openInputStream(Uri.parse(attachment.mContentUri))) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static Long getFirstRowLong(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column, Long defaultValue) {
        try (Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder)) {
            return c != null && c.moveToFirst() ? Long.valueOf(c.getLong(column)) : defaultValue;
        }
    }

    public static Integer getFirstRowInt(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column, Integer defaultValue) {
        try (Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder)) {
            return c != null && c.moveToFirst() ? Integer.valueOf(c.getInt(column)) : defaultValue;
        }
    }

    public static String getFirstRowString(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column) {
        try (Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder)) {
            return c != null && c.moveToFirst() ? c.getString(column) : null;
        }
    }
}
