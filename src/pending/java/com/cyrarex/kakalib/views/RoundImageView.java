/*
 * Draws its current bitmap with rounded corners in place of the normal ImageView drawing. onDraw
 * unwraps the drawable to a BitmapDrawable, scales the bitmap to the view's measured size when the
 * sizes differ, and passes it to ImageTool.toRoundCorner with a radius of 9 before drawing it at
 * the origin. Nothing is drawn when there is no bitmap or the view has zero width or height. Since
 * super.onDraw is never called, scale type and image matrix settings do not apply.
 */
package com.cyrarex.kakalib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.taobao.imagebinder.a;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyrarex.kakalib.util.ImageTool;

public class RoundImageView extends ImageView {

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        BitmapDrawable bitmapDrawable;
        // image-binder drawables wrap the actual bitmap drawable
        if (drawable instanceof a) {
            bitmapDrawable = (BitmapDrawable) ((a) drawable)
                    .f();
        } else {
            // Only bitmap content is supported here; any other drawable type makes this cast throw
            // ClassCastException.
            bitmapDrawable = (BitmapDrawable) drawable;
        }

        if (bitmapDrawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap noroundBitmap = bitmapDrawable.getBitmap();
        if (noroundBitmap == null) {
            return;
        }
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        final Bitmap roundBitmap;
        // Scaling happens on every draw when the sizes differ. For example, a 60x60 bitmap in a
        // 120x90 view is stretched to 120x90 without keeping the aspect ratio.
        if ((w != noroundBitmap.getWidth())
                || (h != noroundBitmap.getHeight())) {
            roundBitmap = Bitmap.createScaledBitmap(noroundBitmap, w, h, true);
        } else {
            roundBitmap = noroundBitmap;
        }

        // The radius is fixed in code and cannot be set from layout attributes.
        int radius = 9;

        Bitmap roundcornerBmp = ImageTool.toRoundCorner(getContext(), roundBitmap, radius, w, h, false, false, false,
                false);
        canvas.drawBitmap(roundcornerBmp, 0, 0, null);
    }

}
