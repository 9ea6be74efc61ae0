/*
 * Decides whether a folder should be shown, and holds the reserved names of the special folders.
 * The only rule is in shouldShown: a system folder named "#history", "#archive" or "#root" is
 * hidden, and every other folder is shown.
 */
package com.alibaba.alimei.big.util;

import com.alibaba.alimei.big.model.FolderModel;

public class FolderUtils {
    public static final String ROOT_FOLDER = "#root";
    public static final String ARCHIVE_FOLDER = "#archive";
    public static final String RECYCLE_FOLDER = "#recycle";
    public static final String HISTORY_FOLDER = "#history";
    public static final String DEFAULT_FOLDER = "#default";

    /**
     * The result is false only when isSystem is 1 and the name is one of the three hidden names. A
     * system "#recycle" or "#default" folder, or a non-system "#root", returns true. The assert is
     * checked only when assertions are enabled, so a null folder otherwise fails at the field
     * read.
     */
    public static boolean shouldShown(FolderModel folder) {
        assert folder != null;

        return 1 == folder.isSystem && ("#history".equals(folder.folderName) || "#archive".equals(folder.folderName) || "#root".equals(folder.folderName))?false:true;
    }
}
