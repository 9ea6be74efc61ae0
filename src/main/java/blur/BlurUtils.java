package blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a snapshot for the pad divider: the bitmap is scaled down by the given factor, then each
 * pixel becomes the mean of the pixels within the radius, horizontally and then vertically.
 */
public final class BlurUtils {

    private BlurUtils() {
    }

    /** The blurred, scaled-down copy, or null when the bitmap is empty or cannot be scaled. */
    public static Bitmap blur(Context context, Bitmap source, float scale, float radius) {
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
            return null;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled;
        try {
            scaled = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        } catch (RuntimeException e) {
            return null;
        }
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        boxBlur(pixels, pass, width, height, r, true);
        boxBlur(pass, pixels, width, height, r, false);
        scaled.setPixels(pixels, 0, width, 0, 0, width, height);
        return scaled;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = in[horizontal ? line * width + k : k * width + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    n++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
    }
}
