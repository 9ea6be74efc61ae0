package com.alibaba.alimei.biz.base.ui.library.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.webview.ColorIds;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Arrays;

/**
 * ImageView that masks its content to a rounded rectangle with a DST_IN paint. It reports when it
 * gains or loses an image.
 */
public class AttachmentImageView extends ImageView {

    private static transient IpChange $ipChange;
    private int shapeType = 1;

    /**
     * Static, so the radius is scaled by density only once per process, using the density of the
     * first context seen.
     */
    private static boolean cornerRadiusScaled = false;

    private static int cornerRadius = 3;

    private Paint paint;
    private Shape shape;

    private boolean hasImage;

    private OnImageStateListener imageStateListener;

    public AttachmentImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public AttachmentImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1375262099")) {
            ipChange.ipc$dispatch("-1375262099", new Object[]{this, context});
            return;
        }
        // The hardware layer gives the view its own buffer, so the DST_IN mask acts only on this
        // view's pixels.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(context.getResources().getColor(ColorIds.attachmentImageMask));
        // DST_IN keeps the already-drawn image only where the mask shape is painted, so everything
        // outside the rounded rectangle is cleared.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (!cornerRadiusScaled) {
            // The density is truncated to int before the multiply. Density 1.5 keeps the radius at
            // 3, and 2.75 gives 6.
            cornerRadius = (int) context.getResources().getDisplayMetrics().density * cornerRadius;
            cornerRadiusScaled = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1247555005")) {
            ipChange.ipc$dispatch("1247555005", new Object[]{this, canvas});
            return;
        }
        // The count is taken before save(), so restoreToCount also removes any saves left by
        // super.onDraw.
        final int sc = canvas.getSaveCount();
        canvas.save();
        super.onDraw(canvas);
        // No mask is drawn until the first changed layout has created the shape.
        if ((shapeType == 1 || shapeType == 2) && shape != null) shape.draw(canvas, paint);
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2047069294")) {
            ipChange.ipc$dispatch("-2047069294", new Object[]{this, Boolean.valueOf(changed), Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom)});
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The shape and its corner radius are fixed at first creation. Later layout changes
            // only resize it.
            if (shape == null) {
                // Eight values cover four corners, each with an x and a y radius.
                float[] roundCorners = new float[8];
                Arrays.fill(roundCorners, (float) cornerRadius);

                shape = new RoundRectShape(roundCorners, null, null);
            }
            shape.resize(getWidth(), getHeight());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1916163051")) {
            ipChange.ipc$dispatch("1916163051", new Object[]{this, bm});
            return;
        }
        // The listener fires on every non-null image, but on null only when an image was
        // previously present. It is called before super, so the view still shows the old content.
        boolean old = hasImage;
        if (bm == null) {
            this.hasImage = false;
        } else {
            this.hasImage = true;
        }
        if (bm != null || old != hasImage) {
            if (imageStateListener != null) {
                imageStateListener.onImageStateChanged(this, hasImage);
            }
        }
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "744097720")) {
            ipChange.ipc$dispatch("744097720", new Object[]{this, drawable});
            return;
        }
        // Same notification rule as setImageBitmap: fire on every non-null drawable, and on null
        // only when an image was present.
        boolean old = this.hasImage;
        if (drawable == null) {
            this.hasImage = false;
        } else {
            this.hasImage = true;
        }
        if (drawable != null || old != hasImage) {
            if (imageStateListener != null) {
                imageStateListener.onImageStateChanged(this, hasImage);
            }
        }
        super.setImageDrawable(drawable);
    }


    public void setImageContentObserver(OnImageStateListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "608496793")) {
            ipChange.ipc$dispatch("608496793", new Object[]{this, listener});
            return;
        }
        this.imageStateListener = listener;
    }


    public interface OnImageStateListener {

        void onImageStateChanged(AttachmentImageView imageView, boolean hasContent);
    }
}
