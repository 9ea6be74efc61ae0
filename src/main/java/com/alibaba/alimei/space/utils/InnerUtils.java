/*
 * Chooses the local file a space item is downloaded to, and counts CPU cores. generateDownloadFile
 * picks one of two naming schemes from the SDK config. One keeps the item's own name inside a
 * hash-named directory. The other uses a hash-based name with the file's suffix directly in the
 * root. Both schemes pass through childInDir, which keeps the result inside its directory.
 */
package com.alibaba.alimei.space.utils;

import android.text.TextUtils;

import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.db.table.Space;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.regex.Pattern;

public class InnerUtils {

    private static final String TAG = "InnerUtils";

    private InnerUtils() {

    }

    public static File generateDownloadFile(File rootDir, Space space) {
        if (AliSpaceSDK.getSDKConfig().isKeepFileName()) {
            return generateKeepFileNameFile(rootDir, space.mName, space.mItemId, space.mTarget);
        } else {
            return genrateNoneKeepFileNameFile(rootDir, space.mItemId, space.mTarget, space.mName);
        }
    }

    private static File generateKeepFileNameFile(File rootDir, String fileName, String itemId, String target) {
        StringBuilder sb = new StringBuilder(itemId);
        if (!TextUtils.isEmpty(target)) {
            sb.append(target);
        }
        // The directory name is the decimal String.hashCode of itemId followed by target, with
        // target left out when empty. The same item in the same space therefore reuses one
        // directory.
        File file = new File(rootDir, String.valueOf(sb.toString().hashCode()));
        if (!file.exists()) {
            file.mkdirs();
        }
        return childInDir(file, fileName);
    }

    /**
     * Returns dir/name only if its canonical path starts with dir's canonical path plus a
     * separator. A name such as "../x" that resolves outside dir, or an IOException while
     * resolving, falls back to a file in dir named by the name's hash code.
     */
    private static File childInDir(File dir, String name) {
        File child = new File(dir, name);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (child.getCanonicalPath().startsWith(base)) {
                return child;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new File(dir, String.valueOf(name.hashCode()));
    }

    public static File genrateNoneKeepFileNameFile(File rootDir, String itemId, String target, String fileName) {
        // An empty target hashes the same as the explicit personal-space name.
        target = SpaceUtils.getTarget(target);
        StringBuilder sb = new StringBuilder(target);
        sb.append(itemId);
        String suffix = SpaceUtils.getSuffix(fileName);
        String key = String.valueOf(sb.toString().hashCode());
        sb.delete(0, sb.length() - 1);
        sb.append(key).append(".").append(suffix);
        return childInDir(rootDir, sb.toString());
    }


    /**
     * Counts sysfs CPU entries accepted by CpuFilter. If the directory cannot be listed, listFiles
     * returns null, reading its length throws, and the catch returns 1.
     */
    public static int getNumCores() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());

            String countMessage = "CPU Count: " + files.length;
            return files.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    private static class CpuFilter implements FileFilter {

        private CpuFilter() {

        }

        @Override
        public boolean accept(File pathname) {
            return Pattern.matches("cpu[0-9]", pathname.getName());
        }
    }
}
