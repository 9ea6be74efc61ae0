/*
 * Static helpers for attachment handling: type filter arrays, lists of file extensions, extension
 * and MIME type resolution, and the path of each account's attachment database. getMimeTypeFromUri
 * asks the content resolver for content URIs and otherwise uses resolveMimeType, which relies on
 * getFileExtension to refine generic types.
 */
package com.alibaba.alimei.sdk.attachment;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.log3.AlimeilLogger;

import java.io.File;

public class AttachmentUtils {
    public static final String[] allTypes = new String[] { "*/*" };
    public static final String[] mediaTypes = new String[] { "image/*", "video/*" };
    public static final String[] imageTypes = new String[] { "image/*" };
    public static final String[] anyTypes = new String[] { "*/*" };
    public static final String[] noTypes = new String[] {};
    public static final String[] unrestrictedTypes = new String[] { "*/*" };
    public static final String[] emptyTypes = new String[] {};
    /**
     * Entries are lower case, the same form getFileExtension returns.
     */
    public static final String[] dangerousExtensions = {
            "ade", "adp", "bat", "chm", "cmd", "com", "cpl", "dll", "exe",
            "hta", "ins", "isp", "jse", "lib", "mde", "msc", "msp", "mst",
            "pif", "scr", "sct", "shb", "sys", "vb", "vbe", "vbs", "vxd", "wsc"
            ,"wsf", "wsh", "zip", "gz", "z", "tar", "tgz", "bz2"
    };

    public static final String[] apkExtensions = {"apk"};

    public static String getFileExtension(String fileName) {
        String extension = null;

        if (!TextUtils.isEmpty(fileName)) {
            int lastIndexOfDot = fileName.lastIndexOf('.');
            // A dot at index 0 or at the end yields null, so ".profile" and "notes." have no
            // extension, while "Report.PDF" gives "pdf".
            if (lastIndexOfDot > 0 && lastIndexOfDot < fileName.length() - 1) {
                extension = fileName.substring(lastIndexOfDot + 1).toLowerCase();
            }
        }

        return extension;
    }

    public static String resolveMimeType(String fileName, String mimeType) {
        String fileExtension = getFileExtension(fileName);
        boolean isTxtMimeType = "text/plain".equalsIgnoreCase(mimeType);

        // An .eml file is always message/rfc822, whatever type was passed in.
        if ("eml".equals(fileExtension)) {
            mimeType = "message/rfc822";
        } else if (isTxtMimeType || "application/octet-stream".equalsIgnoreCase(mimeType) || TextUtils.isEmpty(mimeType)) {
            if (!TextUtils.isEmpty(fileExtension)) {
                String mimeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

                if (TextUtils.isEmpty(mimeFromExtension)) {
                    // An unknown extension turns octet-stream or empty into application/<ext>, for
                    // example "data.xyz" becomes application/xyz when MimeTypeMap has no entry for
                    // xyz, but text/plain is left as it is.
                    if (!isTxtMimeType) {
                        mimeType = "application/" + fileExtension;
                    }
                } else {
                    mimeType = mimeFromExtension;
                }
            } else {
                mimeType = null;
            }
        }

        // This step makes the result non-null: a text/plain input with no usable extension stays
        // text/plain, and anything else falls back to application/octet-stream.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = isTxtMimeType ? "text/plain" : "application/octet-stream";
        }

        mimeType = mimeType.toLowerCase();

        return mimeType;
    }

    public static String getMimeTypeFromUri(Context context, Uri uri) {
        String type = null;
        String scheme = uri.getScheme();

        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            type = context.getContentResolver().getType(uri);
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getLastPathSegment();
            // An empty type lets the extension decide, and resolveMimeType never returns null, so
            // only the content branch or an unknown scheme can yield null.
            type = resolveMimeType(path, "");
        } else {
            if (AlimeilLogger.isEnabled()) {
                AlimeilLogger.logDebug("Unable to determine MIME type for uri=" + uri);
            }
        }

        return type;
    }

    /**
     * For example, account 42 maps to 42.db_att in the app's database directory.
     */
    public static File getDatabaseFile(Context context, long accountId) {
        return context.getDatabasePath(accountId + ".db_att");
    }
}
