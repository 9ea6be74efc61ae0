/*
 * Classifies file extensions for attachment display. Lookup tables are filled once in the static
 * block and never changed afterwards. getExtension pulls a lowercase extension out of a file name.
 * isImage and isVideo test a bare extension against their tables, and getIconRes and isPreviewable
 * build on those two steps.
 */
package com.alibaba.alimei.biz.base.ui.library.attachment;

import android.text.TextUtils;

import java.util.HashMap;

public class FileTypeUtils {

    /**
     * Keys and values are the same extension; isImage reads only the key set.
     */
    private static final HashMap<String, String> imageExtensions = new HashMap<String, String>();
    /**
     * Maps a lowercase extension to a hex colour string, grouped by file category. "ogg" is put
     * twice, and HashMap keeps the later put, so it ends up with the video colour rather than the
     * audio one.
     */
    private static final HashMap<String, String> extensionColors = new HashMap<String, String>();
    /**
     * Read only by isVideo, through its key set; it holds four keys.
     */
    private static final HashMap<String, String> videoExtensions = new HashMap<String, String>();
    static {

        //视频扩展名
        videoExtensions.put("mp4", "mp4");
        videoExtensions.put("mkv", "mkv");
        videoExtensions.put("avi", "avi");
        videoExtensions.put("mov", "mov");

        //图片扩展名
        imageExtensions.put("bmp", "bmp");
        imageExtensions.put("png", "png");
        imageExtensions.put("jpg", "jpg");
        imageExtensions.put("jpeg", "jpeg");
        imageExtensions.put("gif", "gif");
        imageExtensions.put("webp", "webp");

        //图片扩展名
        extensionColors.put("bmp", "#31c3b5");
        extensionColors.put("png", "#31c3b5");
        extensionColors.put("jpg", "#31c3b5");
        extensionColors.put("jpeg", "#31c3b5");
        extensionColors.put("gif", "#31c3b5");
        extensionColors.put("webp", "#31c3b5");
        extensionColors.put("ai", "#ff9430");
        // 音频扩展名
        extensionColors.put("ac3", "#65b5d1");
        extensionColors.put("acd", "#65b5d1");
        extensionColors.put("acm", "#65b5d1");
        extensionColors.put("act", "#65b5d1");
        extensionColors.put("mp3", "#65b5d1");
        extensionColors.put("mp2", "#65b5d1");
        extensionColors.put("amr", "#65b5d1");
        extensionColors.put("mid", "#65b5d1");
        extensionColors.put("wma", "#65b5d1");
        extensionColors.put("ape", "#65b5d1");
        extensionColors.put("flac", "#65b5d1");
        extensionColors.put("vqf", "#65b5d1");
        extensionColors.put("ogg", "#65b5d1");
        extensionColors.put("aac", "#65b5d1");
        extensionColors.put("eaac", "#65b5d1");
        // 视频扩展名
        extensionColors.put("avi", "#b382cf");
        extensionColors.put("flv", "#b382cf");
        extensionColors.put("wmv", "#b382cf");
        extensionColors.put("asf", "#b382cf");
        extensionColors.put("wmvhd", "#b382cf");
        extensionColors.put("mpeg", "#b382cf");
        extensionColors.put("mpg", "#b382cf");
        extensionColors.put("dat", "#b382cf");
        extensionColors.put("vob", "#b382cf");
        extensionColors.put("gp3", "#b382cf");
        extensionColors.put("3g2", "#b382cf");
        extensionColors.put("mkv", "#b382cf");
        extensionColors.put("mp4", "#b382cf");
        extensionColors.put("mov", "#b382cf");
        extensionColors.put("rm", "#b382cf");
        extensionColors.put("rmvb", "#b382cf");
        extensionColors.put("qt", "#b382cf");
        extensionColors.put("ogg", "#b382cf");
        extensionColors.put("ogv", "#b382cf");
        extensionColors.put("oga", "#b382cf");
        extensionColors.put("mod", "#b382cf");
        // 表格扩展名
        extensionColors.put("xls", "#78c06d");
        extensionColors.put("csv", "#78c06d");
        extensionColors.put("xlsx", "#78c06d");
        // 压缩包扩展名
        extensionColors.put("rar", "#f7c000");
        extensionColors.put("mso", "#f7c000");
        extensionColors.put("tar", "#f7c000");
        extensionColors.put("cab", "#f7c000");
        extensionColors.put("uue", "#f7c000");
        extensionColors.put("jar", "#f7c000");
        extensionColors.put("iso", "#f7c000");
        extensionColors.put("ace", "#f7c000");
        extensionColors.put("lzh", "#f7c000");
        extensionColors.put("arj", "#f7c000");
        extensionColors.put("gzip", "#a2887e");
        extensionColors.put("bz2", "#a2887e");
        extensionColors.put("zip", "#a2887e");
        extensionColors.put("7z", "#a2887e");
        extensionColors.put("zip", "#a2887e");
        extensionColors.put("z", "#a2887e");
        extensionColors.put("tgz", "#a2887e");
        extensionColors.put("txt", "#52c7fa");
        extensionColors.put("text", "#52c7fa");
        extensionColors.put("ppt", "#f95d5a");
        extensionColors.put("pptx", "#f95d5a");
        extensionColors.put("pps", "#f95d5a");
        extensionColors.put("ppsx", "#f95d5a");
        extensionColors.put("doc", "#5b95f9");
        extensionColors.put("docx", "#5b95f9");
        extensionColors.put("psd", "#5b69c3");
        extensionColors.put("pdf", "#ff8e66");
    }

    /**
     * Returns the lowercased text after the last dot, or null for a null or empty name. It also
     * returns null when the dot is at index 0 or is the last character. Examples: "Report.PDF"
     * gives "pdf", "a.tar.gz" gives "gz", ".profile" gives null and "notes." gives null.
     */
    public static String getExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        int lastDotIdx = filePath.lastIndexOf('.');
        if (lastDotIdx <= 0 || lastDotIdx >= filePath.length() - 1) {
            return null;
        }
        // Trimming runs after the length check, so "a. " passes the check and returns an empty
        // string rather than null.
        return filePath.substring(lastDotIdx + 1).toLowerCase().trim();
    }

    /**
     * 判断扩展名是否为图片
     */
    public static boolean isImage(String name) {
        // Expects a bare extension, not a file name, and matches it case-insensitively. "PNG"
        // gives true, "photo.png" gives false and null gives false.
        boolean isImageFile = false;
        if (name != null) {
            String tExt = name.toLowerCase();
            if (imageExtensions.containsKey(tExt)) {
                isImageFile = true;
            }
        }
        return isImageFile;
    }


    /**
     * 判断扩展名是否为视频
     */
    public static boolean isVideo(String name) {
        // Same rules as isImage, against the four video keys. "MP4" gives true, and an extension
        // outside the table gives false.
        boolean isVideoFile = false;
        if (name != null) {
            String tExt = name.toLowerCase();
            if (videoExtensions.containsKey(tExt)) {
                isVideoFile = true;
            }
        }
        return isVideoFile;
    }

    /**
     * The icon of a file row or detail by its name: an image icon for image files, a document
     * icon for the rest.
     */
    public static int getIconRes(String fileName) {
        // getExtension feeds isImage. A name without a usable extension yields null, which isImage
        // treats as false, so it gets the document icon. For example, "photo.JPG" gives the
        // picture icon and "README" gives the document icon.
        return isImage(getExtension(fileName)) ? com.alibaba.cloudmail.R.drawable.space_ic_picture
                : com.alibaba.cloudmail.R.drawable.space_file_doc;
    }

    /**
     * Whether the server can render a preview of the extension: images and office/text documents.
     */
    public static boolean isPreviewable(String extension) {
        // Image extensions pass first. Otherwise the lowercased extension must be one of eight
        // document types, so "PDF" gives true and "csv" gives false. The null check returns false
        // before toLowerCase can throw.
        return isImage(extension) || (extension != null
                && java.util.Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt").contains(extension.toLowerCase()));
    }
}
