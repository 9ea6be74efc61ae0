/*
 * Builds paths for logs, crash output and temporary attachments under an app root. That root is
 * the external storage directory plus "/AliMei" when storage is mounted, and the app's internal
 * files directory plus "/AliMei" otherwise. Each log and crash path getter goes through
 * createFile, which deletes any existing file and makes an empty one, so every call empties that
 * file. The delete helpers remove the zip file first and then the direct children of the log
 * directory.
 */
package com.alibaba.alimei.sdk.utils;

import android.os.Environment;

import com.alibaba.alimei.sdk.AlimeiSdk;

import java.io.File;
import java.io.IOException;

/**
 * 日志文件工具类、创建相关目录
 */
public class LogFileUtil {

    /**
     * 日志文件的最大量
     */
    public static final long MAX_LOG_FILE_LENGTH = 1024 * 1024 * 2;
    //根目录
    private static final String SDCARD_ROOT = "/AliMei";
    //日志目录
    private static final String SDCARD_LOG = "/log";
    //日志文件
    private static final String SDCARD_LOG_FILE_NAME = "/emaillog.txt";
    //日志文件备份
    private static final String SDCARD_LOG_FILE_NAME_BACKUP = "/emaillog1.txt";
    //异常文件
    private static final String SDCARD_CRASH_FILE_NAME = "/trash_exception.txt";
    //临时日志zip文件
    private static final String SDCARD_TEMP_LOG_ZIP_FILE = "/log.zip";

    /**
     * Lives in the log directory, so deleteAllLogFile removes it along with the other logs.
     */
    private static final String SDCARD_WACKLOCK_LOG_FILE_NAME = "/wackLocklog.txt";

    /**
     * Per-account subfolders are created under this directory; see getTempAttachmentFolder.
     */
    private static final String SDCARD_TEMP_ATTACHMENT_DIR = "/temp_attachment";

    private static final String SDCARD_TEMP_ATTACHMENT_DIR_FOR_SEND = "/temp_send_attachment";

    /**
     * create log file, replacing any existing one
     *
     * @param newFilePath
     * @return result of creating the file, or true if an IOException occurred
     */
    public static boolean createFile(String newFilePath) {
        // An existing file is deleted and created again empty, so its contents are lost. The
        // result is createNewFile's result, and an IOException makes the method return true.
        File newFile = null;
        boolean created;
        try {
            newFile = new File(newFilePath);
            if (!newFile.exists()) {
                // Parent directories are made first so createNewFile does not fail on a missing
                // folder. A path with no parent makes getParentFile return null, which this catch
                // does not handle.
                if (!newFile.getParentFile().exists()) {
                    newFile.getParentFile().mkdirs();
                }
                created = newFile.createNewFile();
            } else {
                newFile.delete();
                if (newFile.getParentFile().exists() == false) {
                    newFile.getParentFile().mkdirs();
                }
                created = newFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            created = true;
        }
        return created;
    }

    /**
     * get AppSD path
     *
     * @return
     * @throws Exception
     */
    public static String getAppSDPath() throws Exception {
        try {
            return getSDPath() + SDCARD_ROOT;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取SD卡路径
     *
     * @return
     * @throws Exception
     */
    public static String getSDPath() throws Exception {
        try {
            String sdState = Environment.getExternalStorageState();
            // The root changes with mount state: for example, when storage is unmounted, paths
            // fall under the app's private files directory instead.
            String strSDPath = sdState.equals(Environment.MEDIA_MOUNTED) ?
                    Environment.getExternalStorageDirectory().toString() :
                    AlimeiSdk.getAppContext().getFilesDir().getAbsolutePath();
            return strSDPath;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 创建新的路径文件
     *
     * @param newFilePath
     * @return
     * @throws Exception
     */
    public static File createNewFile(String newFilePath) throws Exception {
        // Unlike createFile, this keeps an existing file and its contents.
        try {
            File newFile = new File(newFilePath);
            if (newFile.getParentFile().exists() == false) {
                newFile.getParentFile().mkdirs();
            }
            if (newFile.exists() == false) {
                newFile.createNewFile();
            }
            return newFile;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 异常文件路径
     *
     * @return
     * @throws Exception
     */
    public static String getCrashFilePath() throws Exception {
        // The result has the form root + "/AliMei/log/trash_exception.txt", emptied on each call.
        String appPath = getAppSDPath();
        String strCrashFilePath = appPath + SDCARD_LOG + SDCARD_CRASH_FILE_NAME;
        createFile(strCrashFilePath);
        return strCrashFilePath;
    }

    /**
     * 日志文件路径
     *
     * @return
     * @throws Exception
     */
    public static String getLogFilePath() throws Exception {

        // Calling this empties the current log, because createFile recreates the file.
        String strLogFilePath = getAppSDPath() + SDCARD_LOG + SDCARD_LOG_FILE_NAME;
        createFile(strLogFilePath);
        return strLogFilePath;
    }

    /**
     * 日志备份文件路径
     *
     * @return
     * @throws Exception
     */
    public static String getLogBackupFilePath() throws Exception {

        String strLogFilePath = getAppSDPath() + SDCARD_LOG + SDCARD_LOG_FILE_NAME_BACKUP;
        createFile(strLogFilePath);
        return strLogFilePath;
    }

    public static String getWacklockLogFilePath() throws Exception {

        String strLogFilePath = getAppSDPath() + SDCARD_LOG + SDCARD_WACKLOCK_LOG_FILE_NAME;
        createFile(strLogFilePath);
        return strLogFilePath;
    }

    public static String getTempLogZipFilePath() throws Exception {
        // This only builds the path and does not create the zip file.
        String tempZipFilePath = getAppSDPath() + SDCARD_TEMP_LOG_ZIP_FILE;
        return tempZipFilePath;
    }

    public static String getTempAttachmentFolder(String accountId) throws Exception {
        // For example, accountId "7" gives root + "/AliMei/temp_attachment/7".
        String getAttachmentFolder = getAppSDPath() + SDCARD_TEMP_ATTACHMENT_DIR + "/" + accountId;
        File attachmentFolder = new File(getAttachmentFolder);
        // For an existing folder, only plain files are deleted and subfolders stay. Each call
        // therefore clears earlier temporary attachments.
        if (attachmentFolder.isDirectory() && attachmentFolder.exists()) {
            File[] atts = attachmentFolder.listFiles();
            for (File saveFile : atts) {
                if (saveFile.isFile()) {
                    saveFile.delete();
                }
            }
        } else {
            attachmentFolder.mkdirs();
        }
        return getAttachmentFolder;
    }

    public static String getTempSendAttachmentFolder(String accountId) throws Exception {
        String getAttachmentFolder = getAppSDPath() + SDCARD_TEMP_ATTACHMENT_DIR_FOR_SEND + "/" + accountId;
        File attachmentFolder = new File(getAttachmentFolder);
        // Unlike getTempAttachmentFolder, existing files here are kept.
        if (!(attachmentFolder.isDirectory() && attachmentFolder.exists())) {
            attachmentFolder.mkdirs();
        }
        return getAttachmentFolder;
    }
    /**
     * 删除日志zip文件
     */
    public static void deleteTempLogZipFile() {
        try {
            File zipFile = new File(getTempLogZipFilePath());
            if (zipFile.isFile() && zipFile.exists()) {
                zipFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有日志文件
     */
    public static void deleteAllLogFile() {
        // 先删除zip文件
        deleteTempLogZipFile();
        File fold = null;
        try {
            fold = new File(getAppSDPath() + SDCARD_LOG);
            if (fold != null && fold.exists() && fold.isDirectory()) {
                File[] listFiles = fold.listFiles();
                for (int i = 0; i < listFiles.length; i++) {
                    File childFile = listFiles[i];
                    if (childFile != null && childFile.exists()) {
                        // Only direct children are removed, and File.delete does not remove a
                        // subdirectory that still has contents.
                        childFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            // Path lookup errors are printed here and not passed to the caller.
            e.printStackTrace();
        }
    }
}
