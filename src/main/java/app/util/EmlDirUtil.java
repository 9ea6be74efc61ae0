/*
 * Resolves, creating it when absent, the directory eml/subDir/name and returns its absolute path.
 * The eml base is the account's external files path, or the internal files path when that is
 * empty; any exception yields an empty string.
 */
package app.util;

import android.text.TextUtils;

import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.FilePathInvoker;

import java.io.File;

public class EmlDirUtil {
    public static String getEmlSubDir(String subDir, String name) {
        String emlPath = "";
        try {
            FilePathInvoker fpi = FrameworkFacade.getAccountConfig().getFilePathInvoker();
            emlPath = fpi.getExternalFilesDirPath("eml", FilePathInvoker.FileType.OTHER);
            if(TextUtils.isEmpty(emlPath)){
                emlPath = FrameworkFacade.getAccountConfig().getFilePathInvoker().getFilesDirPath("eml", FilePathInvoker.FileType.OTHER);
            }

            File fEmlDir = new File(emlPath, subDir);
            if (!fEmlDir.exists() || !fEmlDir.isDirectory()) {
                // mkdirs also creates missing parents; its result is not checked, so the path is
                // returned either way.
                fEmlDir.mkdirs();
            }

            File fEmlSubDir = new File(fEmlDir, name);
            if (!fEmlSubDir.exists() || !fEmlSubDir.isDirectory()) {
                fEmlSubDir.mkdirs();
            }

            emlPath = fEmlSubDir.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
            emlPath = "";
        }
        return emlPath;
    }
}
