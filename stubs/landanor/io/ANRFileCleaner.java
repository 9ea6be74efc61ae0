// Stand-in for the LandaNor ANR detector SDK's file helper: deletes files.
package landanor.io;

import java.io.File;

public class ANRFileCleaner {

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static boolean deleteFileByPath(String path) {
        return path != null && deleteFile(new File(path));
    }
}
