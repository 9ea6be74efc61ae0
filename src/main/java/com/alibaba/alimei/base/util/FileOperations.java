package com.alibaba.alimei.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.util2.FileUtils2;

/**
 * Where the image preview saves a picture, and the copy that saves it.
 */
public final class FileOperations {

    private FileOperations() {
    }

    /**
     * The app's pictures folder on the shared storage, or null when that storage is not mounted.
     */
    public static String getSaveDirectory(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * Copies src to dest (an existing dest is replaced only when overwrite is set); the path of
     * the copy, or null when nothing was copied.
     */
    public static String copyFile(Context context, File src, File dest, boolean overwrite) {
        if (src == null || !src.isFile() || dest == null || (dest.exists() && !overwrite)) {
            return null;
        }
        try {
            return FileUtils2.copyFile(src.getAbsolutePath(), dest.getAbsolutePath()) ? dest.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
