/*
 * Reads the signing certificates of both the patch archive and the installed app through the
 * package manager and compares them; a missing file, unparsable archive, unsigned patch or thrown
 * exception each yields false.
 */
package com.alibaba.android.dingtalk.instant.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.util.Arrays;

/**
 * Accepts a patch file only when it is an archive signed with the same certificates as the
 * running app.
 */
public class SecurityChecker {

    private final Context context;

    public SecurityChecker(Context context) {
        this.context = context;
    }

    public boolean verifyApk(File file) {
        if (file == null || !file.isFile()) {
            TraceUtils.printLog("[SecurityChecker] patch file missing");
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo patch = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo app = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // A null PackageInfo, as for an archive the package manager cannot parse, becomes a
            // null array here and is rejected below.
            Signature[] patchSignatures = patch == null ? null : patch.signatures;
            Signature[] appSignatures = app == null ? null : app.signatures;
            if (patchSignatures == null || patchSignatures.length == 0 || appSignatures == null) {
                TraceUtils.printLog("[SecurityChecker] patch is not signed: ", file.getName());
                return false;
            }
            // Arrays.equals needs the same count and order, so a patch with one certificate fails
            // against an app signed with two.
            boolean same = Arrays.equals(patchSignatures, appSignatures);
            TraceUtils.printLog("[SecurityChecker] patch signature matches app: ", String.valueOf(same));
            return same;
        } catch (Exception e) {
            TraceUtils.printLog("[SecurityChecker] verify failed: ", String.valueOf(e));
            return false;
        }
    }
}
