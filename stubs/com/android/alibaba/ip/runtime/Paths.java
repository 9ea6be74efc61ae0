/*
 * Stand-in for the hot-patch runtime (com.android.alibaba.ip, a vendor SDK with no public
 * artifact): where patch files are kept, a folder in the app's private files.
 */
package com.android.alibaba.ip.runtime;

import android.content.Context;

import java.io.File;

public final class Paths {

    private static final String DIR = "instant_patch";

    private Paths() {
    }

    public static String getDataDirectory(Context context) {
        return new File(context.getFilesDir(), DIR).getAbsolutePath();
    }

    public static String getDataDirectory(String packageName) {
        return "/data/data/" + packageName + "/files/" + DIR;
    }
}
