/*
 * Stand-in for the hot-patch runtime (com.android.alibaba.ip, a vendor SDK with no public
 * artifact). The runtime that would load patch code into IpChange is not here, so no patch is
 * ever installed: the installed-patch record stays empty (version 0), handlePatches refuses with
 * result code 1000 (it keeps the records of the patches it was handed, {@link #handedPatches}), and
 * applying, purging or rolling back only clear the patch folder.
 */
package com.android.alibaba.ip.server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.android.alibaba.ip.common.IPatchVerifier;
import com.android.alibaba.ip.common.PatchInfo;
import com.android.alibaba.ip.common.PatchResult;
import com.android.alibaba.ip.runtime.Paths;

import java.io.File;
import java.io.IOException;

public class InstantPatcher {

    /** Result code of a patch that cannot be installed on this host. */
    private static final int RES_NOT_INSTALLED = 1000;

    private static final List<PatchInfo> HANDED = new CopyOnWriteArrayList<>();

    private final Context context;
    private IPatchVerifier iPatchVerifier;

    private InstantPatcher(Context context) {
        this.context = context;
    }

    public static InstantPatcher create(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FileManager.init(appContext);
        return new InstantPatcher(appContext);
    }

    public void setiPatchVerifier(IPatchVerifier verifier) {
        this.iPatchVerifier = verifier;
    }

    public IPatchVerifier getPatchVerifier() {
        return iPatchVerifier;
    }

    /** The installed patch: none, so version 0. */
    public PatchInfo getPatchInfo() {
        return new PatchInfo();
    }

    public boolean hasPatched(PatchInfo info) {
        return false;
    }

    public boolean isApkInDebug() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Loads the installed patch at start: there is none. */
    public void applyPatch() {
    }

    /** The records of the patches handed to handlePatches in this process. */
    public static List<PatchInfo> handedPatches() {
        return new ArrayList<>(HANDED);
    }

    public PatchResult handlePatches(String patchPath, PatchInfo info) throws IOException {
        HANDED.add(info);
        if (patchPath == null || !new File(patchPath).isFile()) {
            throw new IOException("patch file missing: " + patchPath);
        }
        if (iPatchVerifier != null && !iPatchVerifier.authenticate(new File(patchPath))) {
            return new PatchResult(RES_NOT_INSTALLED, "patch verify failed");
        }
        return new PatchResult(RES_NOT_INSTALLED, "no patch runtime on this host");
    }

    /** Removes every kept patch file. */
    public void purge() {
        File[] files = new File(Paths.getDataDirectory(context)).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    public static class FileState {
        public File file;
    }
}
