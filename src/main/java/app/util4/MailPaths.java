/*
 * Resolves two locations named "mail". One is a directory inside the app's cache directory,
 * created on demand. The other is a file path in the app's private files area.
 */
package app.util4;

import android.content.Context;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;

public class MailPaths {
    private static transient IpChange $ipChange;

    public static File getMailCacheDir(Context context) {
        IpChange $ipChange = MailPaths.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1547024792")) {
            return (File) $ipChange.ipc$dispatch("-1547024792", new Object[]{context});
        }
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, "mail");
        // mkdirs also creates any missing parent directories. The File is returned whether or not
        // creation succeeds.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getMailFileStreamPath(Context context) {
        IpChange $ipChange = MailPaths.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1009454520")) {
            return (File) $ipChange.ipc$dispatch("-1009454520", new Object[]{context});
        }
        // getFileStreamPath only builds a path under the files directory. Nothing is created here,
        // unlike in getMailCacheDir.
        return context.getFileStreamPath("mail");
    }
}
