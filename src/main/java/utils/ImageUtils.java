package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Decodes the note editor's images at the width they are shown at, keeping the decoded bitmaps
 * of recent paths until they are cleared.
 */
public final class ImageUtils {

    private static final LruCache<String, Bitmap> DECODED = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageUtils() {
    }

    /** The image at path, scaled down (in powers of two) to about maxWidth; null if unreadable. */
    public static Bitmap decodeScaled(Context context, String path, int maxWidth) {
        if (path == null) {
            return null;
        }
        String key = path + "@" + maxWidth;
        Bitmap cached = DECODED.get(key);
        if (cached != null) {
            return cached;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (maxWidth > 0 && bounds.outWidth / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            DECODED.put(key, bitmap);
        }
        return bitmap;
    }

    /** Forgets the decoded bitmaps of path (every width). */
    public static void clearCache(Context context, String path) {
        if (path == null) {
            return;
        }
        for (String key : DECODED.snapshot().keySet()) {
            if (key.startsWith(path + "@")) {
                DECODED.remove(key);
            }
        }
    }
}
