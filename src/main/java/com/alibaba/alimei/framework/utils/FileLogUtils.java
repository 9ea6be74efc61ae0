/*
 * Builds the paths of the app's log, crash and temp picture files under external storage, and
 * packs the log files into one zip. Every path starts from getLogPath, which joins the mounted
 * storage root, a log folder and the package name from FrameworkFacade's context. The name getters
 * append fixed file names, and the WithCheck variants also create the file or folder. zipFileLog
 * gathers whichever log and crash files exist and hands them to ZipUtil.
 */
package com.alibaba.alimei.framework.utils;

import android.os.Environment;

import app.account.api.FrameworkFacade;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * log control
 */
public class FileLogUtils {


    private static final String LOG_FILE_NAME = "/log.txt";

    private static final String LOG_FILE_BAK_NAME_1 = "/log.txt.1";

    private static final String LOG_FILE_BAK_NAME_2 = "/log.txt.2";

    private static final String LOG_PATH = "/log";

    private static final String LOG_CRASH_NAME = "/crash.txt";

    private static final String LOG_CRASH_BAK_NAME_1 = "/crash.txt.1";

    private static final String TEMP_NET_PIC = "/temp_pic";
    
    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, and otherwise the
     * empty string.
     */
    public static String getSDPath() throws Exception {
        String sdPath = "";
        try {
            boolean sdExisits = Environment.MEDIA_MOUNTED.equals(
                    Environment.getExternalStorageState());

            if (sdExisits) {
                sdPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
            }
        } catch (Exception e) {
            throw e;
        }
        return sdPath;
    }

    /**
     * Joins the storage root, LOG_PATH and the package name: root /sdcard and package a.b give
     * /sdcard/log/a.b, and unmounted storage gives /log/a.b. Exceptions propagate to the caller.
     */
    public static String getLogPath() throws Exception {

        String packageName = FrameworkFacade.getContext().getPackageName();
        String path;
        try {
            String sdPath = getSDPath();
            path = sdPath + LOG_PATH + File.separator + packageName;

        } catch (Exception e) {
            throw e;
        }
        return path;
    }

    /**
     * Touches no disk; if getLogPath throws, the trace is printed and the empty string is
     * returned.
     */
    public static String getLogFileName() {
        String path = "";
        try {
            path = getLogPath() + LOG_FILE_NAME;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Also creates the file and its parent folders, and resets the result to the empty string on
     * any exception. createNewFile swallows IOException itself, so a failed create still returns
     * the path.
     */
    public static String getLogFileNameWithCheck() {
        String path = "";
        try {
            path = getLogPath() + LOG_FILE_NAME;
            createNewFile(path);
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    public static String getCrashFileNameWithCheck() {
        String path = "";
        try {
            path = getLogPath() + LOG_CRASH_NAME;
            createNewFile(path);
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * Creates the temp_pic folder under the log path.
     */
    public static String getTempPicFolderWithCheck() {
        String path = "";
        try {
            path = getLogPath() + TEMP_NET_PIC;
            createNewFolder(path);
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * Like getLogFileName, the remaining getters return the empty string only when getLogPath
     * throws.
     */
    public static String getBackLog1FileName() {
        String path = "";
        try {
            path = getLogPath() + LOG_FILE_BAK_NAME_1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String getBackLog2FileName() {
        String path = "";
        try {
            path = getLogPath() + LOG_FILE_BAK_NAME_2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String getCrashFileName() {
        String path = "";
        try {
            path = getLogPath() + LOG_CRASH_NAME;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String getCrashBackLog1FileName() {
        String path = "";
        try {
            path = getLogPath() + LOG_CRASH_BAK_NAME_1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * Creates a missing parent folder first and leaves an existing file untouched; IOException is
     * printed, not rethrown, so callers get no failure signal.
     */
    public static void createNewFile(String path) {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void createNewFolder(final String path) {
        File file = new File(path);
        // Calls mkdirs whenever the path is not an existing directory, and its result is not
        // checked.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * Collects up to five files in a fixed order: the main log, its two backups, the crash log and
     * its backup. It skips any that do not exist and zips them flat into log.zip in the log
     * folder. Returns the zip's absolute path, or null if building the path or zipping throws.
     */
    public static String zipFileLog() {
        List<File> files = new ArrayList<>();
        File file = new File(getLogFileName());
        if (file.exists()) {
            files.add(file);
        }
        file = new File(getBackLog1FileName());
        if (file.exists()) {
            files.add(file);
        }
        file = new File(getBackLog2FileName());
        if (file.exists()) {
            files.add(file);
        }

        file = new File(getCrashFileName());
        if (file.exists()) {
            files.add(file);
        }

        file = new File(getCrashBackLog1FileName());
        if (file.exists()) {
            files.add(file);
        }

        String zipFilePath = null;
        try {

            File zipFile = new File(getLogPath(), "log.zip");
            if (zipFile.exists()) {
                zipFile.delete();
            }
            ZipUtil.zipFiles(files, zipFile);
            zipFilePath = zipFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
            zipFilePath = null;
        }

        return zipFilePath;
    }
}
