package com.alibaba.mail.base.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;

import app.util4.StringUtils2;

import app.context2.ArtifactRegistry;

/**
 * Utility methods to help in building file paths.
 */
public class StorageUtils {
    // Hot-patch hook: when set, calls are dispatched to the installed patch.
    private static transient IpChange $ipChange;

    /**
     * Type of the file.
     */
    public enum FileType {
        /**
         * Special file type: multimedia
         */
        MULTIMEDIA("multimedia"),

        /**
         * Special file type: image
         */
        IMAGES("images"),
        /**
         * Special file type: videos
         */
        VIDEOS("videos"),
        /**
         * Special file type: audios
         */
        AUDIOS("audios"),
        /**
         * Special file type: documents
         */
        DOCUMENTS("documents"),
        /**
         * Special file type: database
         */
        DATABASE("database"),
        /**
         * Special file type: library
         */
        LIBRARY("library"),
        /**
         * Special file type: other
         */
        OTHER("other"),
        /**
         * Special file type: none
         */
        NONE("none");
        /**
         * Directory segment appended by buildPath. NONE's value is never appended.
         */
        private final String mValue;

        FileType(final String value) {
            this.mValue = value;
        }

        /**
         * @return file type value
         */
        public String getValue() {
            return this.mValue;
        }
    }

    /**
     * Get the android external private cache directory path.
     *
     * @param context  Context to derive the path. Optional.
     * @param feature  Feature name. Optional.
     * @param dispatch Dispatcher name. Optional.
     * @param type     Type of cache file. {@link FileType#NONE} for no specific category; null means {@link FileType#OTHER}.
     * @return Cache directory path
     */
    public static String getExternalCachePath(Context context, String feature, String dispatch, FileType type) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-855242998")) {
            return (String) change.ipc$dispatch("-855242998", new Object[]{context, feature, dispatch, type});
        }

        // A null context falls back to ArtifactRegistry's context. If that is null too, baseDir
        // stays null and the method returns null.
        if (context == null) {
            context = ArtifactRegistry.getContext();
        }
        String baseDir = null;
        if (context != null) {
            File dir = context.getExternalCacheDir();
            baseDir = dir != null ? dir.getPath() : null;
            // getExternalCacheDir returns null when shared storage is unavailable. The path is
            // then built by hand under the storage root.
            if (TextUtils.isEmpty(baseDir)) {
                baseDir = StringUtils2.concatStrings(getStorageRoot() + "/Android/data/", context.getPackageName(), "/cache");
            }
        }

        return buildPath(baseDir, feature, dispatch, type);

    }

    /**
     * Get the android external private file directory path.
     *
     * @param context  Context to derive files directory path.Optional.
     * @param feature  Feature name. Optional.
     * @param dispatch Dispatcher name. Optional.
     * @param type     Type of file. {@link FileType#NONE} for no specific category; null means {@link FileType#OTHER}.
     * @return Files directory path.
     */
    public static String getExternalFilesPath(Context context, String feature, String dispatch, FileType type) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-453839297")) {
            return (String) change.ipc$dispatch("-453839297", new Object[]{context, feature, dispatch, type});
        }

        if (context == null) {
            context = ArtifactRegistry.getContext();
        }
        String baseDir = null;
        if (context != null) {
            File dir = context.getExternalFilesDir(""); // avoid category specified by the platform
            baseDir = dir != null ? dir.getPath() : null;
            // Same hand-built fallback as the cache path, ending in /files instead of /cache.
            if (TextUtils.isEmpty(baseDir)) {
                baseDir = StringUtils2.concatStrings(getStorageRoot() + "/Android/data/", context.getPackageName(), "/files");
            }
        }
        return buildPath(baseDir, feature, dispatch, type);
    }

    /**
     * Get internal app file directory path.
     *
     * @param context  Context to derive files directory path.Optional.
     * @param feature  Feature name. Optional.
     * @param dispatch Dispatcher name. Optional.
     * @param type     Type of file. {@link FileType#NONE} for no specific category; null means {@link FileType#OTHER}.
     * @return Internal files directory path.
     */
    public static String getInternalFilesPath(Context context, String feature, String dispatch, FileType type) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1434372109")) {
            return (String) change.ipc$dispatch("1434372109", new Object[]{context, feature, dispatch, type});
        }

        if (context == null) {
            context = ArtifactRegistry.getContext();
        }
        String baseDir = null;
        if (context != null) {
            File dir = context.getFilesDir();
            baseDir = dir != null ? dir.getPath() : null;
            if (TextUtils.isEmpty(baseDir)) {
                // The fallback hard-codes the data path of user 0.
                baseDir = StringUtils2.concatStrings("/data/user/0/", context.getPackageName(), "/files");
            }
        }
        return buildPath(baseDir, feature, dispatch, type);
    }

    /**
     * Appends feature, dispatch and type to baseDir. Only the string is built; no directory is
     * created. An empty feature or dispatch becomes "common", and a null type becomes OTHER. For
     * example, "/a/cache" with feature "mail", dispatch null and type IMAGES gives
     * "/a/cache/mail/common/images".
     */
    private static String buildPath(String baseDir, String feature, String dispatch, FileType type) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1719439073")) {
            return (String) change.ipc$dispatch("1719439073", new Object[]{baseDir, feature, dispatch, type});
        }

        // A null or empty baseDir is returned unchanged, with no segments added.
        if (TextUtils.isEmpty(baseDir)) {
            return baseDir;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(baseDir);
        String realFeature = TextUtils.isEmpty(feature) ? "common" : feature;
        builder.append(File.separator).append(realFeature);
        String realDispatch = TextUtils.isEmpty(dispatch) ? "common" : dispatch;
        builder.append(File.separator).append(realDispatch);
        FileType realType = type != null ? type : FileType.OTHER;
        // NONE stops at the dispatch segment: "/a/cache" with everything else empty and type NONE
        // gives "/a/cache/common/common".
        if (realType != FileType.NONE) {
            builder.append(File.separator).append(realType.getValue());
        }
        return builder.toString();
    }

    /**
     * Absolute path of the primary external storage, or "/storage/emulated/0" when the platform
     * gives none.
     */
    private static String getStorageRoot() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-539378493")) {
            return (String) change.ipc$dispatch("-539378493", new Object[0]);
        }

        File dir = Environment.getExternalStorageDirectory();
        String baseDir = dir == null ? null : dir.getAbsolutePath();
        if (TextUtils.isEmpty(baseDir)) {
            baseDir = "/storage/emulated/0";
        }

        return baseDir;
    }
}
