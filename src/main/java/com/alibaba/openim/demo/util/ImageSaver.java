/*
 * Writes a bitmap into a directory, creating the directory first, and returns the full file name,
 * or null on any failure; the second method only prefixes the external storage root to the
 * directory.
 */
package com.alibaba.openim.demo.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
    public static String savePicture(Bitmap mBitmap, String path, String bitName,
                                     Bitmap.CompressFormat format) {
        String fileName;
        File file;

        try {
            // path and bitName are joined with no separator, so path must end with one: "/pics/" +
            // "a.jpg" gives "/pics/a.jpg".
            fileName = path + bitName;
            File destDir = new File(path);
            if (!destDir.exists()) {
                // The result of mkdirs is not checked; if the directory cannot be made, opening
                // the stream fails and null is returned.
                destDir.mkdirs();
            }
            file = new File(fileName);
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // Quality 100 is the highest setting; lossless formats such as PNG ignore it.
                mBitmap.compress(format, 100, bos);
                bos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                fileName = null;
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                        bos = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }

    /**
     * The format argument is passed through whatever it is, and pathName also needs a trailing
     * separator because savePicture appends bitName directly.
     */
    public static String saveJPEGBasedSDRoot(Bitmap mBitmap, String pathName,
                                             String bitName, Bitmap.CompressFormat format) {
        String path;
        path = Environment.getExternalStorageDirectory().toString() + "/"
                + pathName;
        return savePicture(mBitmap, path, bitName, format);
    }
}
