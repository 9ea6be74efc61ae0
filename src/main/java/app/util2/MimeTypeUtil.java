/*
 * Classifies attachments by file name and MIME type. It extracts a lowercase extension, picks a
 * drawable resource id for the file icon, resolves a usable MIME type, and tells whether a type
 * can be previewed. Extension lists are tested through a small glob matcher in which "*" stands
 * for any run of characters. Android's MimeTypeMap fills in types, and the video and audio icons,
 * where the local lists give no answer. knownExtensions is the fallback for preview support when
 * the feature config gives no answer.
 */
package app.util2;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.account2.GeneralFeatureConfigHelper;
import app.resource.DrawableRes;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * 附件mime类型辅助类
 */ 
public class MimeTypeUtil
{
    /**
     * Only the keys matter: every value is true and lookups use containsKey.
     */
    private static final HashMap<String, Boolean> knownExtensions = new HashMap<String, Boolean>();

    private static final String [] textTypes = {"txt", "text"};
    private static final String [] wordTypes = {"doc", "docx"};
    private static final String [] excelTypes = {"xls", "xlsx", "csv"};
    private static final String [] pptTypes = {"ppt", "pptx", "pps", "ppsx"};
    private static final String [] wpsTypes = {"wps"};
    /**
     * Used by isImageFile, compared case-insensitively against the extracted extension.
     */
    public static final String [] imageExtensions = {"bmp", "png", "jpg", "jpeg", "gif", "webp" };
    private static final String [] archiveTypes = {"rar"};
    private static final String [] compressedTypes = {"zip", "gz", "zip", "z", "tgz"};
    private static final String [] csvTypes = {"csv"};
    public static final String [] videoMimeTypes = {"video/*"};
    public static final String [] audioMimeTypes = {"audio/*"};
    public static final String [] imageMimeTypes = {"image/*"};

    static {
        knownExtensions.put("text", true);
        knownExtensions.put("jar", true);
        knownExtensions.put("js", true);
        knownExtensions.put("py", true);
        knownExtensions.put("pl", true);
        knownExtensions.put("pv", true);
        knownExtensions.put("pm", true);
        knownExtensions.put("php", true);
        knownExtensions.put("ini", true);
        knownExtensions.put("css", true);
        knownExtensions.put("zip", true);
        knownExtensions.put("pdf", true);
        knownExtensions.put("doc", true);
        knownExtensions.put("docx", true);
        knownExtensions.put("ppt", true);
        knownExtensions.put("pptx", true);
        knownExtensions.put("xls", true);
        knownExtensions.put("xlsx", true);
        knownExtensions.put("csv", true);
        knownExtensions.put("ett", true);
        knownExtensions.put("et", true);
        knownExtensions.put("xlsb", true);
        knownExtensions.put("xlsm", true);
        knownExtensions.put("xltm", true);
        knownExtensions.put("xltx", true);
        knownExtensions.put("xlt", true);

        knownExtensions.put("docm", true);
        knownExtensions.put("dotm", true);
        knownExtensions.put("dotx", true);
        knownExtensions.put("dot", true);

        knownExtensions.put("wps", true);
        knownExtensions.put("wpt", true);

        knownExtensions.put("dps", true);
        knownExtensions.put("dpt", true);

        knownExtensions.put("potm", true);
        knownExtensions.put("potx", true);
        knownExtensions.put("pptm", true);
        knownExtensions.put("pot", true);
        knownExtensions.put("pps", true);
        knownExtensions.put("ppsm", true);
        knownExtensions.put("ppsx", true);

        knownExtensions.put("cpp", true);
        knownExtensions.put("html", true);
        knownExtensions.put("htm", true);
        knownExtensions.put("java", true);
        knownExtensions.put("rtf", true);
        knownExtensions.put("log", true);
        knownExtensions.put("asp", true);
        knownExtensions.put("txt", true);
        knownExtensions.put("xml", true);
        knownExtensions.put("lrc", true);
        knownExtensions.put("c", true);
        knownExtensions.put("h", true);
        knownExtensions.put("asm", true);
        knownExtensions.put("s", true);
        knownExtensions.put("bas", true);
        knownExtensions.put("prg", true);

        knownExtensions.put("jpeg", true);
        knownExtensions.put("gif", true);
        knownExtensions.put("bmp", true);
        knownExtensions.put("png", true);
        knownExtensions.put("jpg", true);
        knownExtensions.put("ico", true);
        knownExtensions.put("jpe", true);
        knownExtensions.put("tiff", true);
        knownExtensions.put("tif", true);
        knownExtensions.put("tga", true);
    }

    public static boolean matchesPattern(final String value, final String pattern) {
        if(TextUtils.isEmpty(value))
            return false;
        // Only "*" is rewritten to ".*"; other characters keep their regex meaning. The match is
        // case-insensitive and must cover the whole value, e.g. "JPG" matches "jpg" but "jpgx"
        // does not.
        Pattern p = Pattern.compile(pattern.replaceAll("\\*", "\\.\\*"), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(value);
        return m.matches();
    }

    public static boolean matchesAny(final String value, final String[] patterns)
    {
        // Returns on the first matching pattern; an empty array gives false.
        for (String pattern : patterns)
        {
            if (matchesPattern(value, pattern))
                return true;
        }

        return false;
    }

    public static String getFileExtension(final String url)
    {
        if(!TextUtils.isEmpty(url))
        {
            // idx > 0 rejects names whose only dot is the first character, such as ".profile", and
            // the upper bound rejects a trailing dot. For example, "Photo.Final.JPG" yields "jpg".
            int idx = url.lastIndexOf('.');
            if (idx > 0 && idx < url.length() - 1)
                return url.substring(idx + 1).toLowerCase();
        }

        return null;
    }

    public static int getFileType(final String fileName)
    {
        String ext = getFileExtension(fileName);
        // Tests run in order and the first hit wins, so a type listed in two arrays gets the icon
        // of the earlier test. A null extension fails every test, since matchesPattern returns
        // false for empty values.
        int fileType = -1;
        if (matchesAny(ext, wordTypes))
            fileType = DrawableRes.ic_file_word;
        else if (matchesPattern(ext, "eml"))
            fileType = DrawableRes.ic_file_eml;
        else if (matchesPattern(ext, "jpeg"))
            fileType = DrawableRes.ic_file_jpeg;
        else if (matchesPattern(ext, "jpg"))
            fileType = DrawableRes.ic_file_jpg;
        else if (matchesPattern(ext, "gif"))
            fileType = DrawableRes.ic_file_gif;
        else if (matchesPattern(ext, "pdf"))
            fileType = DrawableRes.ic_file_pdf;
        else if (matchesPattern(ext, "png"))
            fileType = DrawableRes.ic_file_png;
        else if (matchesPattern(ext, "psd"))
            fileType = DrawableRes.ic_file_psd;
        else if (matchesAny(ext, textTypes))
            fileType = DrawableRes.ic_file_text;
        else if (matchesAny(ext, excelTypes))
            fileType = DrawableRes.ic_file_excel;
        else if (matchesAny(ext, archiveTypes))
            fileType = DrawableRes.ic_file_archive;
        else if (matchesAny(ext, compressedTypes))
            fileType = DrawableRes.ic_file_archive;
        else if (matchesAny(ext, pptTypes))
            fileType = DrawableRes.ic_file_ppt;
        else if (matchesAny(ext, csvTypes))
            fileType = DrawableRes.ic_file_csv;
        else if (matchesAny(ext, wpsTypes))
            fileType = DrawableRes.ic_file_wps;

        if (fileType < 0) {
            // Only when no local rule matched does the platform's type for the extension choose
            // between the video and audio icons; a null type matches neither.
            String filetypeForAndroid = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (matchesAny(filetypeForAndroid, videoMimeTypes)) {
                fileType = DrawableRes.ic_file_video;
            } else if (matchesAny(filetypeForAndroid, audioMimeTypes)) {
                fileType = DrawableRes.ic_file_audio;
            }
        }

        // Anything still unclassified gets the generic file icon.
        if (fileType < 0)
            fileType = DrawableRes.ic_file_default;
        return fileType;
    }

    public static String resolveMimeType(String fileName, String typeStr)
    {
        String ext = getFileExtension(fileName);
        String mimeType = typeStr;
        // Computed once because the later fallbacks need to know whether the type started as
        // text/plain.
        boolean plainText = "text/plain".equalsIgnoreCase(typeStr);

        // The extension "eml" overrides any supplied type.
        if ("eml".equals(ext))
        {
            mimeType = "message/rfc822";
        }
        else if (plainText || "application/octet-stream".equalsIgnoreCase(typeStr) || TextUtils.isEmpty(typeStr))
        {
            mimeType = null;
            if (!TextUtils.isEmpty(ext))
            {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                // When the platform has no type for the extension, a text/plain input stays
                // text/plain; otherwise the type is built from the extension, e.g. ext "abc" gives
                // "application/abc".
                if (TextUtils.isEmpty(mimeType))
                    if (plainText)
                        mimeType = "text/plain";
                    else
                        mimeType = "application/" + ext;
            }
        }

        // Reached with an empty type when there was no extension to derive from, so the result is
        // never null or empty.
        if (TextUtils.isEmpty(mimeType))
        {
            if (plainText)
                mimeType = "text/plain";
            else
                mimeType = "application/octet-stream";
        }

        // Lowercased so callers can compare types with equals.
        return mimeType.toLowerCase();
    }

    public static boolean isImageFile(final String fileName)
    {
        String ext = getFileExtension(fileName);
        if (TextUtils.isEmpty(ext))
            return false;

        for (final String pattern : imageExtensions)
        {
            if (pattern.equalsIgnoreCase(ext))
                return true;
        }

        return false;
    }

    public static final boolean isSupportedType(String accountName,String mimeType){
        // A non-null answer from the account's feature config wins outright; only null falls
        // through to the local table.
        Boolean isSupportOnline=GeneralFeatureConfigHelper.isSupportOnlinePreview(accountName,mimeType);
        if(isSupportOnline!=null){
            return isSupportOnline;
        }else{
            if(mimeType==null){
                return false;
            }
            // The argument is lowercased and looked up among the knownExtensions keys; null gives
            // false before that.
            return knownExtensions.containsKey(mimeType.toLowerCase());
        }
    }
}
