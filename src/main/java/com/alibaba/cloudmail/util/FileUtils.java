package com.alibaba.cloudmail.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.alibaba.alimei.base.util.FileOperations;
import com.alibaba.cloudmail.widget.attchmetview.BitmapLoader;
import com.alibaba.cloudmail.widget.attchmetview.ImageCache;

import java.io.FileOutputStream;

/**
 * Where the image viewer saves pictures, and the save itself.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The app's picture folder on shared storage, or null while that storage is not mounted. */
    public static String getSavePath(Context context) {
        return FileOperations.getSaveDirectory(context);
    }

    /**
     * Writes the image at path (a uri string) as PNG to savePath; scan hands the file to the media
     * scanner. Returns savePath, or null when the image can't be read or written.
     */
    public static String saveAttachmentImage(Context context, String path, String savePath, boolean scan) {
        Bitmap bitmap = ImageCache.get(path);
        if (bitmap == null) {
            bitmap = BitmapLoader.load(context, Uri.parse(path));
        }
        if (bitmap == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(savePath)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        if (scan) {
            MediaScannerConnection.scanFile(context, new String[] {savePath}, null, null);
        }
        return savePath;
    }
}
