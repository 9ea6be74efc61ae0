/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.appcenter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.alipay.mobile.nebulacore.util.H5FileUtil;

/** File helpers of the app center. */
public final class FileUtil {
    private FileUtil() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean mkdirs(String path) {
        return mkdirs(path, false);
    }

    /** Makes the directory; with clean an existing one is emptied first. */
    public static boolean mkdirs(String path, boolean clean) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        if (clean && dir.exists()) {
            delete(dir);
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean create(String path) {
        return create(path, false);
    }

    /** Creates an empty file and its parent folders; with force an existing file is replaced. */
    public static boolean create(String path, boolean force) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        if (f.exists()) {
            if (!force) {
                return f.isFile();
            }
            delete(f);
        }
        File parent = f.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return f.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        return f.delete();
    }

    public static String read(String path) {
        if (!exists(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return H5FileUtil.read(in);
        } catch (IOException e) {
            return null;
        }
    }
}
