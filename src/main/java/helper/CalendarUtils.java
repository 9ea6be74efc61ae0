package helper;

import android.content.Context;

import app.util2.FileUtils2;

/**
 * Opens a file that a calendar or mail page hands to the main interface in an outside viewer.
 */
public final class CalendarUtils {

    /**
     * The viewer is chosen by the file name's type; mimeType is what the caller knows of it.
     */
    public static void openFile(Context context, String fullFilePath, String fileName, String mimeType) {
        FileUtils2.openFile(context, fullFilePath, fileName);
    }

    private CalendarUtils() {
    }
}
