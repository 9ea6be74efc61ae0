/*
 * Paints two bitmaps on top of each other at complementary alphas, so the second fades in as the
 * first fades out, driven by setBlendAlpha; the drawable's own alpha and color filter setters have
 * no effect and it always reports itself as translucent.
 */
package crossfade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CrossfadeDrawable extends Drawable {

    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    private Paint paint = new Paint();

    /**
     * [0, 255]
     */
    private int blendAlpha;

    /**
     * Clamps to [0, 255], so 300 becomes 255 and -5 becomes 0, then invalidateSelf asks the host
     * to redraw with the new mix.
     */
    public void setBlendAlpha(int alpha) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }
        this.blendAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (firstBitmap == null || secondBitmap == null) {
            return;
        }
        canvas.save();
        // The two opacities always sum to 255: at blendAlpha 64 the first bitmap draws at 191 and
        // the second at 64, both at the canvas origin.
        paint.setAlpha(255 - blendAlpha);
        canvas.drawBitmap(firstBitmap, 0, 0, paint);
        paint.setAlpha(blendAlpha);
        canvas.drawBitmap(secondBitmap, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        return firstBitmap != null ? firstBitmap.getHeight() : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return firstBitmap != null ? firstBitmap.getWidth() : super.getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
