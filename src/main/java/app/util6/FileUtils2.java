/*
 * File helpers that recreate an empty file and prepare the per-account temporary folder for send
 * attachments.
 */
package app.util6;

import com.alibaba.alimei.framework.FilePathInvoker;

import java.io.File;
import java.io.IOException;

import app.account.api.FrameworkEntry;

public class FileUtils2 {
    /**
     * Deletes any existing file and creates an empty one, making missing parent directories.
     * Returns the createNewFile result, or false if an IOException is caught.
     */
    public static boolean recreateFile(String filePath) {
        try {
            File recreateFileObj = new File(filePath);

            if (!recreateFileObj.exists()) {
                File dir = recreateFileObj.getParentFile();

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                return recreateFileObj.createNewFile();
            } else {
                // If delete fails, the file still exists, so the createNewFile below returns
                // false.
                recreateFileObj.delete();

                File dir = recreateFileObj.getParentFile();

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                return recreateFileObj.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The path is the external cache images folder plus "/temp_send_attachment/" plus the account
     * name. A missing folder is created, and the path is returned whether mkdirs succeeds or not.
     */
    public static String getTempSendDir(String accountName) throws Exception {

        String direPath = FrameworkEntry.getInstance().getAppConfig().getFilePathInvoker().getExternalCacheDirPath(null, FilePathInvoker.FileType.IMAGES)
                + "/temp_send_attachment/"
                + accountName;

        File direFile = new File(direPath);

        if (!direFile.isDirectory() || !direFile.exists()) {
            direFile.mkdirs();
        }

        return direPath;
    }
}
