/*
 * Copies files through NIO channels and builds a per-app temporary folder on external storage for
 * saved attachments. saveFileToSDCard ties these together: it gets the folder from getSavePath,
 * creates or empties it, then calls the String overload of fileCopy, which checks the paths and
 * hands File objects to the File overload. Failures come back as false or null instead of
 * exceptions.
 */
package com.alibaba.alimei.space.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.alimei.space.AliSpaceSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

    private FileUtils() {

    }

    /**
     * 拷贝文件
     *
     * @param sourceFilePath
     * @param targetFilePath
     */
    public static boolean fileCopy(String sourceFilePath, String targetFilePath) {
        File sourceFile;
        File targetFile;

        if (TextUtils.isEmpty(sourceFilePath)) {
            return false;
        } else if (TextUtils.isEmpty(targetFilePath)) {
            return false;
        } else {
            sourceFile = new File(sourceFilePath);
            targetFile = new File(targetFilePath);
        }

        return fileCopy(sourceFile, targetFile);
    }

    /**
     * Returns true only when the transfer and both channel closes finish without an IOException; a
     * null argument or missing source gives false without touching the target.
     */
    public static boolean fileCopy(File sourceFile, File targetFile) {
        if (sourceFile == null || targetFile == null) {
            return false;
        }
        if (!sourceFile.exists()) {
            return false;
        }
        FileInputStream fileIn = null;
        FileOutputStream fileOut;
        try {
            fileIn = new FileInputStream(sourceFile);
            fileOut = new FileOutputStream(targetFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Reached when the source opened but the target could not, so the open input is closed
            // before returning.
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
        FileChannel channelFrom = fileIn.getChannel();
        FileChannel channelTo = fileOut.getChannel();
        try {
            // Copies from offset 0 for the source size measured at call time, in a single
            // transferTo call.
            channelFrom.transferTo(0, channelFrom.size(), channelTo);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing each channel also closes the stream it came from; temp records whether
            // either close failed.
            boolean temp = false;
            if (channelFrom != null) {
                try {
                    channelFrom.close();
                } catch (IOException e) {
                    temp = true;
                    e.printStackTrace();
                }
            }
            if (channelTo != null) {
                try {
                    channelTo.close();
                } catch (IOException e) {
                    temp = true;
                    e.printStackTrace();
                }
            }
            // This return inside finally replaces the normal result, so a failed close yields
            // false even after a good transfer.
            if (temp) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取保持附件的路径
     *
     * @param context
     * @return
     */
    public static String getSavePath(Context context) {
        // Null when storage is not mounted; otherwise, for package name p, the result is the
        // storage root plus /Android/data/p/space/temp/ with a trailing slash.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 获得SD卡根目录路径
            File sdCardDir = Environment.getExternalStorageDirectory();
            String androidPackage = "/Android/data/" + context.getPackageName();
            // 获得保存文件和图片的路径
            String savePath = sdCardDir.toString() + androidPackage + "/space/temp/";
            return savePath;
        } else {
            return null;
        }
    }

    /**
     * 将附件内容通过文件拷贝的方式写进SD卡
     *
     * @param sourceFilePath
     * @param fileName
     * @return
     */
    public static String saveFileToSDCard(String sourceFilePath, String fileName) {
        String path = getSavePath(AliSpaceSDK.getAppContext());
        if (path == null) {
            return null;
        }
        File files = new File(path);

        // An existing folder is emptied first, so earlier saved files are removed before the new
        // copy; delete() results are not checked.
        if (!files.exists()) {
            files.mkdirs();// 不存在directory文件夹，就新建一次，连同缺失的上级目录
        } else {
            // 删除文件里的东西
            File[] listFiles = files.listFiles();
            for (File file : listFiles) {
                file.delete();
            }
        }

        File destinationFile = new File(path, fileName);

        // 文件复制
        if (!fileCopy(sourceFilePath, destinationFile.getPath())) {
            // Null here or above means no mounted storage or a failed copy, and callers cannot
            // tell which.
            return null;
        }
        return destinationFile.getPath();
    }

}
