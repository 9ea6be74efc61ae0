package com.alibaba.cloudmail.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture with a square clip frame in the middle; getClippedBitmap returns what lies inside
 * the frame (the picture is centred and scaled to fill the frame).
 */
public class ClipImageView extends ImageView {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    private int frameSide() {
        return Math.min(getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int side = frameSide();
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(0, 0, getWidth(), top, shadePaint);
        canvas.drawRect(0, top + side, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }

    /**
     * The picture inside the frame, or null before layout or without a picture.
     */
    public Bitmap getClippedBitmap() {
        int side = frameSide();
        if (side <= 0 || getDrawable() == null) {
            return null;
        }
        Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        super.onDraw(canvas);
        Bitmap clipped = Bitmap.createBitmap(shown, (getWidth() - side) / 2, (getHeight() - side) / 2, side, side);
        if (clipped != shown) {
            shown.recycle();
        }
        return clipped;
    }
}
