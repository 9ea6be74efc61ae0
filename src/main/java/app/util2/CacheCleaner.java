package app.util2;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache: everything under its internal and external cache folders (the folders
 * themselves stay).
 */
public final class CacheCleaner {

    private CacheCleaner() {
    }

    public static void clearCache(Context context) {
        Context app = context.getApplicationContext();
        deleteChildren(app.getCacheDir());
        deleteChildren(app.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
