/*
 * Stand-in for the hot-patch runtime (com.android.alibaba.ip, a vendor SDK with no public
 * artifact): names the file a patch of a given version is kept in.
 */
package com.android.alibaba.ip.server;

import android.content.Context;

import com.android.alibaba.ip.runtime.Paths;

import java.io.File;

public final class FileManager {

    private static volatile Context context;

    private FileManager() {
    }

    static void init(Context appContext) {
        context = appContext;
    }

    /** The patch file of that version; with create, its folder is made. No context: no file. */
    public static InstantPatcher.FileState getTempDexFile(int patchVersion, boolean create) {
        InstantPatcher.FileState state = new InstantPatcher.FileState();
        Context ctx = context;
        if (ctx == null) {
            return state;
        }
        File dir = new File(Paths.getDataDirectory(ctx));
        if (create && !dir.exists() && !dir.mkdirs()) {
            return state;
        }
        state.file = new File(dir, "patch_" + patchVersion + ".apk");
        return state;
    }
}
