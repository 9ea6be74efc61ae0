/*
 * Keeps avatar bitmaps as PNG files in one cache directory, one file per key. The constructor
 * resolves that directory through FileUtils2 and creates it if absent. exists2, loadBitmap and
 * saveBitmap then address a single file by its key under that directory. deleteMatching removes by
 * substring match over every file name there, which lets a caller drop a group of keys at once.
 */
package app.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.util2.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarFileCache {
    /**
     * Despite its name, this holds the application context, and only the constructor uses it, to
     * resolve the cache directory.
     */
    private Context exists;
    private String cacheDir;

    public AvatarFileCache(Context context) {
        exists = context.getApplicationContext();
        cacheDir = FileUtils2.getAvatarCacheDir(exists);
        File dir = new File(cacheDir);
        // The directory is created up front so that later saves can create files directly inside
        // it.
        if(!dir.exists()) {
            dir.mkdirs();
        }
    }

    public boolean exists2(String key) {
        return new File(cacheDir, key).exists();
    }

    public Bitmap loadBitmap(String key) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // callers must handle null.
        return BitmapFactory.decodeFile(new File(cacheDir, key).getAbsolutePath());
    }

    public void deleteMatching(String key) {
        // A null or empty key returns at once; an empty key would otherwise be contained in every
        // name and delete the whole directory.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        File avatarDir = new File(cacheDir);
        File[] avatarFiles = avatarDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted.
        if (avatarFiles != null && avatarFiles.length > 0) {
            for (File avatarFile: avatarFiles) {
                if (avatarFile == null) {
                    continue;
                }

                String name = avatarFile.getName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                // This is a substring test, not a prefix test: the key "123_" removes "123_40x40"
                // and "123_80x80", and also any name that contains "123_" further in.
                if (name.contains(key)) {
                    avatarFile.delete();
                }
            }
        }
    }

    public void saveBitmap(String key, Bitmap bitmap) {
        if(bitmap == null) {
            return;
        }
        File imageFile = new File(cacheDir, key);
        // Any existing file for the key is removed first, so the file is always rewritten from
        // scratch.
        if(imageFile.exists()) {
            imageFile.delete();
        }
        try {
            imageFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(imageFile);
            // The quality argument has no effect for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);

            fos.flush();
            fos.close();
        } catch (IOException e) {
            // An IOException is only printed, so the caller gets no sign that the save failed.
            e.printStackTrace();
        }
    }
}
