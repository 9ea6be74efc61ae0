/*
 * Small file helpers: closing a stream while ignoring failure, taking a filename's extension, and
 * testing whether a path is local.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;

import java.io.Closeable;
import java.io.IOException;

public class FileUtil2 {

    /**
     * Null is ignored; an IOException on close is swallowed and logged only when the SDK debug
     * flag is set.
     */
    public static void closeQuietly(Closeable is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                if (CommonEmailSdk.DEBUG) {
                    Log.e("FileUtil", "Could not close stream", e);
                }
            }
        }
    }

    public static String getExtension(String filename) {
        String ext = "";

        if (!TextUtils.isEmpty(filename)) {
            int extDotIndex = filename.lastIndexOf(".");
            // Requiring index above zero makes ".bashrc" give ""; "a.tar.gz" gives "gz".
            if (extDotIndex > 0) {
                ext = filename.substring(extDotIndex + 1);
            }
        }
        return ext;
    }

    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("/") || path.toLowerCase().startsWith("file:"));
    }
}
