/*
 * Converts images between forms: it PNG-encodes a Bitmap to a single-line Base64 string, renders
 * any Drawable into a Bitmap, and decodes a resource id into a Bitmap. The methods are independent
 * and hold no state. Each one first offers the call to $ipChange, whose result is returned when it
 * reports support for the method's key.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.ByteArrayOutputStream;

@SuppressWarnings("all")
public final class BitmapUtils {
    private static transient IpChange $ipChange;

    /**
     * PNG is lossless, so the encoder ignores the quality value of 100. NO_WRAP keeps the Base64
     * text on one line with no line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "1542123618")) {
            return (String) $ipChange.ipc$dispatch("1542123618", new Object[]{bitmap});
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            byte[] imageBytes = baos.toByteArray();
            return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "287538770")) {
            return (Bitmap) $ipChange.ipc$dispatch("287538770", new Object[]{drawable});
        } else {
            Bitmap bitmap;
            // A BitmapDrawable hands back its own bitmap instead of being redrawn, so the bitmap
            // keeps its original size and config.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                bitmap = bd.getBitmap();
            } else {
                // Drawables with no intrinsic size report -1, so they are drawn into a 1x1 bitmap;
                // this keeps createBitmap from ever getting a zero or negative dimension.
                int width = drawable.getIntrinsicWidth();
                if (width <= 0) {
                    width = 1;
                }

                int height = drawable.getIntrinsicHeight();
                if (height <= 0) {
                    height = 1;
                }

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Bounds must match the canvas before draw; otherwise the drawable paints into
                // whatever bounds it held before.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }

            return bitmap;
        }
    }

    /**
     * Returns null when the resource cannot be decoded as an image, as
     * BitmapFactory.decodeResource does.
     */
    public static Bitmap decodeResource(Context context, int id) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "68917591")) {
            return (Bitmap) $ipChange.ipc$dispatch("68917591", new Object[]{context, id});
        } else {
            Resources res = context.getResources();
            return BitmapFactory.decodeResource(res, id);
        }
    }
}
