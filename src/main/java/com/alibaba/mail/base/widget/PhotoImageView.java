/*
 * Draws a square photo card centred in the padded area, with an inset picture from a Drawable
 * and/or a Bitmap. A copy of the card rotated -6 degrees sits under an upright card, and pressed
 * state darkens both. init scales the paddings, inset and corner radius by screen density, so it
 * must run before the first draw. updateDrawable, verifyDrawable and drawableStateChanged attach
 * the drawable to this view so its invalidations and state changes reach onDraw. When both a
 * drawable and a bitmap are set, both are drawn and the bitmap lands on top.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PhotoImageView extends View {

    // 四个角的圆角大小
    private int cornerRadius = 0;

    private Rect srcRect;

    private Rect dstRect;

    private RectF frameRect;

    private Matrix matrix = null;

    // 水平padding
    private int horizontalPadding = 10;

    //  垂直padding
    private int verticalPadding = 10;

    private Bitmap bitmap;

    /**
     * Gap between the card edge and the picture on every side, in dp until init converts it to
     * pixels.
     */
    private int imageInset = 2;

    Paint framePaint = new Paint();

    Paint imagePaint = new Paint();

    Path clipPath = new Path();

    private Drawable imageDrawable;
    /**
     * Cached so setImageDrawable can tell whether the content size changed; both are -1 when there
     * is no drawable.
     */
    private int intrinsicWidth;
    private int intrinsicHeight;

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The old drawable is detached first so its pending callbacks and schedules no longer target
     * this view.
     */
    private void updateDrawable(Drawable d) {
        if (imageDrawable != null) {
            imageDrawable.setCallback(null);
            unscheduleDrawable(imageDrawable);
        }
        imageDrawable = d;
        if (d != null) {
            d.setCallback(this);
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
            intrinsicWidth = d.getIntrinsicWidth();
            intrinsicHeight = d.getIntrinsicHeight();
        } else {
            intrinsicWidth = intrinsicHeight = -1;
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this match, invalidations and animation schedules raised by imageDrawable would
        // be ignored by View.
        return who == imageDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws only when setState reports that the drawable's look actually changed.
        if (imageDrawable != null && imageDrawable.isStateful()
                && imageDrawable.setState(getDrawableState())) {
            invalidate();
        }
    }

    void init(Context context) {
        framePaint.setAntiAlias(true);
        framePaint.setStrokeWidth(1);
        // Makes sure onDraw is called even though the view has no background.
        setWillNotDraw(false);

        // With density 2, padding 10 becomes 20 px and the inset becomes 4 px; a corner radius of
        // 0 stays 0, giving square corners.
        float scale = context.getResources().getDisplayMetrics().density;
        horizontalPadding = (int) (horizontalPadding * scale);
        verticalPadding = (int) (verticalPadding * scale);
        imageInset = (int) (imageInset * scale);
        cornerRadius = (int) (cornerRadius * scale);

        srcRect = new Rect();
        dstRect = new Rect();
        frameRect = new RectF();
    }

    public void setImageBitmap(Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    /**
     * Passing false stores the bitmap without scheduling a redraw.
     */
    public void setBitmap(Bitmap bitmap, boolean invalidate) {
        this.bitmap = bitmap;
        if (invalidate) {
            invalidate();
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // The card and overlay colours depend on isPressed, so a press change needs a repaint.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For a 200x150 view at density 1, width is 180, height is 130 and the square side is 130,
        // so frameX = 10 + 25 = 35 and frameY stays 10.
        int width = getWidth() - (horizontalPadding << 1);
        int height = getHeight() - (verticalPadding << 1);
        int layoutWidth = width > height ? height : width;
        int layoutHeight = layoutWidth;

        int frameX = horizontalPadding;
        int frameY = verticalPadding;
        if (width == layoutWidth) {
            frameY += (height - layoutHeight) >> 1;
        } else {
            frameX += (width - layoutWidth) >> 1;
        }

        //绘制相片阴影效果
        frameRect.set(0, 0, layoutWidth, layoutHeight);
        boolean isPressed = isPressed();
        canvas.save();
        canvas.translate(frameX, frameY);
        // Rotates around the square's centre, so the shadow card peeks out at its corners.
        canvas.rotate(-6, layoutWidth >> 1, layoutHeight >> 1);
        framePaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(isPressed ? 0xffe0e0e0 : 0xfff0f0f0);
        canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, framePaint);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFcccccc);
        canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, framePaint);
        canvas.restore();

        //绘制相片背景
        canvas.save();
        canvas.translate(frameX, frameY);
        framePaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(isPressed ? 0xffe9e9e9 : 0xfff9f9f9);
        canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, framePaint);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFcccccc);
        canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, framePaint);
        canvas.restore();

        //绘制图片内容
        int contentWidth = layoutWidth - (imageInset << 1);
        if (imageDrawable != null) {
            canvas.save();
            canvas.translate(frameX + imageInset, frameY + imageInset);
            if (matrix != null) {
                canvas.concat(matrix);
            }
            imageDrawable.setBounds(0, 0, contentWidth, contentWidth);
            imageDrawable.draw(canvas);
            canvas.restore();
        }

        if (bitmap != null) {
            canvas.save();
            canvas.translate(frameX + imageInset, frameY + imageInset);
            int actualSrcWidth = bitmap.getWidth();
            int actualSrcHeight = bitmap.getHeight();
            srcRect.set(0, 0, actualSrcWidth, actualSrcHeight);
            dstRect.set(0, 0, contentWidth, contentWidth);
            // frameRect is overwritten with the content size here; onDraw resets it to the full
            // card size at its next run.
            frameRect.set(0, 0, contentWidth, contentWidth);
            clipPath.reset();
            clipPath.addRoundRect(frameRect, cornerRadius, cornerRadius, Path.Direction.CW);
            clipPath.setFillType(Path.FillType.EVEN_ODD);
            // Clips the bitmap, pressed overlay and border to the rounded content square; restore
            // removes the clip.
            canvas.clipPath(clipPath);
            // The whole bitmap is stretched into the square, so its aspect ratio is not kept.
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            RectF rect = frameRect;
            if (isPressed) {
                imagePaint.setColor(0xff000000);
                imagePaint.setStyle(Paint.Style.FILL);
                // Set after setColor, which would otherwise reset the alpha to opaque.
                imagePaint.setAlpha(40);
                canvas.drawRect(rect, imagePaint);
            }

            //绘制相片浮雕边框
            imagePaint.setColor(0xFFcccccc);
            imagePaint.setStyle(Paint.Style.STROKE);
            // imagePaint is shared across draws, so the alpha lowered for the pressed overlay must
            // be restored.
            imagePaint.setAlpha(255);
            imagePaint.setStrokeWidth(2);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, imagePaint);

            canvas.restore();
        }
    }

    public void setImageDrawable(Drawable drawable) {
        if (imageDrawable != drawable) {
            int oldWidth = intrinsicWidth;
            int oldHeight = intrinsicHeight;

            updateDrawable(drawable);

            // Requests a new layout only when the intrinsic size differs; a same-sized replacement
            // just redraws.
            if (oldWidth != intrinsicWidth || oldHeight != intrinsicHeight) {
                requestLayout();
            }
            invalidate();
        }
    }
}
