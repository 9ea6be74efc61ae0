/*
 * Paints still, blurred snapshots of two other views over a white background. `setBlurViews`
 * captures each view through its drawing cache, blurs it with `BlurUtils`, and records the view's
 * bounds as where its bitmap is drawn. `setDividerX` then moves the shared edge between the two
 * areas, and each bitmap is stretched to its area's new size. `clearBlur` drops the snapshots and
 * stops the painting. Drawing happens only while the view is enabled and snapshots are set.
 */
package com.alibaba.android.dingtalk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import blur.BlurUtils;

public class BlurView extends View {

    /**
     * Source rects cover the whole bitmap, and destination rects are where each bitmap is
     * stretched to.
     */
    private final Rect topSrcRect = new Rect();
    private final Rect topDstRect = new Rect();
    private final Rect bottomSrcRect = new Rect();
    private final Rect bottomDstRect = new Rect();

    private Bitmap topBitmap;
    private Bitmap bottomBitmap;
    /**
     * The white fill paints a plain rectangle wherever a capture is missing.
     */
    private final Paint paint = new Paint();

    /**
     * Set by `setBlurViews` even when both captures failed; cleared only by `clearBlur`.
     */
    private boolean hasBlur;



    public BlurView(Context context) {
        super(context);
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public BlurView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public BlurView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDividerX(int x){
        // `setBlurViews` rewrites all four edges of both rects, so a value set before it is lost.
        topDstRect.right = x;
        bottomDstRect.left = x;
        if(hasBlur){
            invalidate();
        }
    }

    /**
     * Snapshots the view through its drawing cache. If blurring fails, a copy of the raw capture
     * is returned, and this can be null.
     */
    private Bitmap captureBlurBitmap(@NonNull View view){
        view.setDrawingCacheEnabled(true);
        Bitmap capture = view.getDrawingCache();
        if(capture != null) {
            Bitmap blurBitmap = BlurUtils.blur(getContext(), capture, 0.2f, 20f);
            if(blurBitmap != null){
                capture = blurBitmap;
            } else {
                // The cache bitmap belongs to the view and is released when the cache is disabled
                // below, so the raw capture is copied first.
                capture = capture.copy(Bitmap.Config.ARGB_8888, false);
            }
        }
        view.setDrawingCacheEnabled(false);
        return capture;
    }

    private void copyViewBounds(@NonNull View view, @NonNull Rect rect){
        // Bounds are in the parent's coordinates.
        rect.left = view.getLeft();
        rect.top = view.getTop();
        rect.right = view.getRight();
        rect.bottom = view.getBottom();
    }


    public void setBlurViews(View topView, View bottomView){
        // With either view null, nothing changes.
        if(topView == null || bottomView == null){
            return;
        }

        Bitmap topBitmap = captureBlurBitmap(topView);
        Bitmap bottomBitmap = captureBlurBitmap(bottomView);

        this.topBitmap = topBitmap;
        this.bottomBitmap = bottomBitmap;
        copyViewBounds(topView, topDstRect);
        copyViewBounds(bottomView, bottomDstRect);
        if(topBitmap != null){
            // The source stays at its old value when capture returns null, but `onDraw` then draws
            // a plain rect and ignores it.
            topSrcRect.set(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
        }
        if(bottomBitmap != null){
            bottomSrcRect.set(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
        }
        this.hasBlur = true;

        invalidate();

    }

    public void clearBlur(){
        if(!hasBlur){
            return;
        }
        hasBlur = false;
        // The references are dropped without recycling.
        topBitmap = null;
        bottomBitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(hasBlur && isEnabled()){
            // Clears everything behind the two areas to white.
            canvas.drawColor(0xFFFFFFFF);
            if(this.topBitmap != null){
                canvas.drawBitmap(this.topBitmap, topSrcRect, topDstRect, paint);
            } else {
                canvas.drawRect(topDstRect, paint);
            }
            if (this.bottomBitmap != null) {
                canvas.drawBitmap(this.bottomBitmap, bottomSrcRect, bottomDstRect, paint);
            } else {
                canvas.drawRect(bottomDstRect, paint);
            }

        }
    }
}
