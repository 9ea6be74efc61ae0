/*
 * Resolves and creates the log directory and packs it into a zip. getLogDir tries a path from the
 * base config first, then a logger folder under the external documents directory, and falls back
 * to a logger folder in internal files storage if anything throws. getLogZipPath zips the default
 * directory into log.zip in that directory's parent.
 */
package logger;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.FontConfig;

import app.util2.ZipUtils;
import storage.StorageDirs;

import java.io.File;

public class LogPaths {
  public static String getLogDir(Context context) {
    try {
      FontConfig font = BaseComponent.getConfig();
      // When getFontFamily from the config is non-empty, that value is used as the log directory
      // path.
      if (!TextUtils.isEmpty(font.getFontFamily())) {
        File dir3 = new File(font.getFontFamily());
        if (!dir3.exists()) {
          dir3.mkdirs();
        }
        return dir3.getAbsolutePath();
      }
      File dir2 = context.getExternalFilesDir(StorageDirs.documentsDirName);
      File dir1 = new File(dir2, "logger");
      if (!dir1.exists()) {
        dir1.mkdirs();
      }
      return dir1.getAbsolutePath();
    } catch (Throwable th) {
      File parentDir = context.getFilesDir();
      File fileDir = new File(parentDir, "logger");
      if (!fileDir.exists()) {
        fileDir.mkdirs();
      }
      return fileDir.getAbsolutePath();
    }
  }

  public static String getLogZipPath() {
    File dir = new File(LogPaths.getDefaultLogDir());
    File zipFile = new File(dir.getParent(), "log.zip");
    // An existing archive is deleted first so the zip is built afresh.
    if (zipFile.exists()) {
      zipFile.delete();
    }
    try {
      ZipUtils.zipPath(dir.getAbsolutePath(), zipFile.getAbsolutePath());
      return zipFile.getAbsolutePath();
    } catch (Exception e) {
      e.printStackTrace();
      // An empty string tells callers that zipping failed.
      return "";
    }
  }

  public static String getDefaultLogDir() {
    return LogPaths.getLogDir(BaseComponent.getContext());
  }
}
