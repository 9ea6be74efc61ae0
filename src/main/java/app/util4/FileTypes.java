/*
 * Holds a fixed table of known file extensions and extracts a lowercase extension from a file
 * name. The static initializer fills the table once. Each key maps to a label equal to itself,
 * except "7z", which maps to "zip". getFileExtension does not consult the table; it only splits
 * the name at its last dot.
 */
package app.util4;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.HashMap;

public class FileTypes {
    private static transient IpChange $ipChange = null;
    /**
     * Nothing shown writes to this map after class initialisation. The HashMap is not
     * synchronized, so any later writes would need their own locking.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        // "7z" shares the "zip" label, so both archive formats are reported as the same type.
        MIME_TYPES.put("7z", "zip");
        MIME_TYPES.put("zip", "zip");
        MIME_TYPES.put("rar", "rar");
        MIME_TYPES.put("iso", "iso");
        MIME_TYPES.put("ai", "ai");
        MIME_TYPES.put("ico", "ico");
        MIME_TYPES.put("bmp", "bmp");
        MIME_TYPES.put("jpg", "jpg");
        MIME_TYPES.put("jpeg", "jpeg");
        MIME_TYPES.put("gif", "gif");
        MIME_TYPES.put("psd", "psd");
        MIME_TYPES.put("png", "png");
        MIME_TYPES.put("emf", "emf");
        MIME_TYPES.put("tif", "tif");
        MIME_TYPES.put("tiff", "tiff");
        MIME_TYPES.put("wmf", "wmf");
        MIME_TYPES.put("ttf", "ttf");
        MIME_TYPES.put("ttc", "ttc");
        MIME_TYPES.put("raw", "raw");
        MIME_TYPES.put("wma", "wma");
        MIME_TYPES.put("avi", "avi");
        MIME_TYPES.put("mp4", "mp4");
        MIME_TYPES.put("mkv", "mkv");
        MIME_TYPES.put("divx", "divx");
        MIME_TYPES.put("rmvb", "rmvb");
        MIME_TYPES.put("mpg", "mpg");
        MIME_TYPES.put("qt", "qt");
        MIME_TYPES.put("mov", "mov");
        MIME_TYPES.put("swf", "swf");
        MIME_TYPES.put("mp3", "mp3");
        MIME_TYPES.put("wav", "wav");
        MIME_TYPES.put("docx", "docx");
        MIME_TYPES.put("doc", "doc");
        MIME_TYPES.put("xls", "xls");
        MIME_TYPES.put("xlsx", "xlsx");
        MIME_TYPES.put("txt", "txt");
        MIME_TYPES.put("reg", "reg");
        MIME_TYPES.put("ppt", "ppt");
        MIME_TYPES.put("pptx", "pptx");
        MIME_TYPES.put("pdf", "pdf");
        MIME_TYPES.put("eml", "eml");
    }

    public static String getFileExtension(String name) {
        IpChange $ipChange = FileTypes.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-519988525")) {
            return (String) $ipChange.ipc$dispatch("-519988525", new Object[]{name});
        }
        String suffix = null;
        if (!TextUtils.isEmpty(name)) {
            // 46 is the character code of '.'. lastIndexOf picks the final dot, so "a.tar.gz"
            // yields "gz".
            int dot = name.lastIndexOf(46);
            // dot > 0 rejects names that begin with their only dot, such as ".nomedia". dot <
            // length - 1 rejects a trailing dot, as in "file.". Both cases return null, as do null
            // or empty names.
            if (dot > 0 && dot < name.length() - 1) {
                // "Photo.JPG" gives "jpg".
                suffix = name.substring(dot + 1).toLowerCase();
            }
        }
        return suffix;
    }
}
