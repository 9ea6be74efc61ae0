/*
 * Returns absolute paths of the app's external cache, external files and internal files
 * directories from the framework context, or an empty string when the directory is null.
 */
package com.alibaba.alimei.framework;

import app.account.api.FrameworkFacade;

import java.io.File;

public class FilePathInvoker {
   /**
    * Each constant holds a lowercase tag returned by getValue.
    */
   public enum FileType {
        MULTIMEDIA("multimedia"),
        IMAGES("images"),
        VIDEOS("videos"),
        AUDIOS("audios"),
        DOCUMENTS("documents"),
        DATABASE("database"),
        LIBRARY("library"),
        OTHER("other"),
        ;

        private final String mValue;

        private FileType(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Empty string when the external cache directory is unavailable, such as when shared storage
     * is not mounted.
     */
    public String getExternalCacheDirPath(String uid, FileType type) {
        File dir = FrameworkFacade.getContext().getExternalCacheDir();
        return dir == null ? "" : dir.getAbsolutePath();
    }
    
    public String getExternalFilesDirPath(String uid, FileType type) {
        // The null argument asks for the root of the app's external files directory, not a typed
        // subfolder.
        File dir = FrameworkFacade.getContext().getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }
    
    public String getFilesDirPath(String uid, FileType type) {
        File dir = FrameworkFacade.getContext().getFilesDir();
        return dir == null ?"" : dir.getAbsolutePath();
    }
}
