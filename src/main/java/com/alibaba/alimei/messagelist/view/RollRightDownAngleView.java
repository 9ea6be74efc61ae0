/*
 * Draws a box whose bottom-right corner is cut off at 45 degrees: a fill tinted with the angle
 * color, an outline in that color, and a solid triangle of the same color filling the cut. The
 * shape is rendered into an offscreen ARGB bitmap owned by AngleCanvas and then copied onto the
 * view's canvas in draw. The bitmap is held through a weak reference and reused while the view
 * size is unchanged. drawAngle repaints it only when the color or size differs from its last pass.
 * Density scaling of the stroke width is static and happens once per process, when the first
 * instance is built.
 */
package com.alibaba.alimei.messagelist.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.lang.ref.WeakReference;

public class RollRightDownAngleView extends View {

    /**
     * Replaced on first initialization by the platform transparent color and then copied into each
     * instance's background color.
     */
    private static int transparentColor = Color.WHITE;

    private static boolean initialized = false;

    /**
     * Starts at 1.5 dp and is multiplied by density only once, so at density 3 every instance
     * strokes at 4.5 px.
     */
    private static float baseStrokeWidth = 1.5f;

    private static boolean antiAliasEnabled = true;

    private int angleColor = Color.parseColor("#78919d");

    /**
     * The last string passed to setAngleColor(String), kept so an unchanged string is not parsed
     * again.
     */
    private String angleColorString = null;

    /**
     * Passed to drawAngle as the color for the CLEAR fill that wipes the bitmap before each
     * repaint.
     */
    private int angleAreaBackgroundColor;

    private float strokeWidth;

    /**
     * A weak reference, so the bitmap can be reclaimed between draws at the cost of being rebuilt.
     */
    private WeakReference<AngleCanvas> cachedCanvas;

    public RollRightDownAngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public RollRightDownAngleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    /**
     * Only invalidates; drawAngle notices the new color through its lastColor check and repaints
     * the bitmap.
     */
    public void setAngleColor(int color) {
        angleColor = color;
        invalidate();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and in that
     * case angleColorString has already been updated.
     */
    public void setAngleColor(String colorString) {
        if (angleColorString == null || !angleColorString.equals(colorString)) {
            angleColorString = colorString;
            setAngleColor(Color.parseColor(colorString));
        }
    }

    /**
     * Does not invalidate, and drawAngle's skip check ignores the background, so the value takes
     * effect at the next repaint caused by a color or size change.
     */
    public void setAngleAreaBackgroundColor(int color) {
        angleAreaBackgroundColor = color;
    }

    /**
     * The static block runs for the first instance only; every instance then copies the shared
     * stroke width and background color.
     */
    private void initDefaults() {
        if (!initialized) {
            Resources resource = getContext().getApplicationContext().getResources();
            DisplayMetrics metrics = resource.getDisplayMetrics();
            baseStrokeWidth *= metrics.density;
            transparentColor = resource.getColor(android.R.color.transparent);
            initialized = true;
        }
        this.strokeWidth = baseStrokeWidth;
        this.angleAreaBackgroundColor = transparentColor;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (getVisibility() != View.VISIBLE) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out view draws nothing.
        if (width <= 0 || height <= 0) {
            return;
        }

        // The cached canvas is held weakly so its bitmap can be reclaimed; it is rebuilt at the
        // current size when gone or sized differently.
        AngleCanvas cacheCanvas = cachedCanvas == null ? null : cachedCanvas.get();
        if (cacheCanvas == null || cacheCanvas.bitmap.getWidth() != width
                || cacheCanvas.bitmap.getHeight() != height) {
            cacheCanvas = AngleCanvas.create(width, height);
            cachedCanvas = new WeakReference<AngleCanvas>(cacheCanvas);
        }
        try {
            // The cache canvas is both the receiver and the target, so it paints into its own
            // bitmap.
            cacheCanvas.drawAngle(cacheCanvas, this.angleAreaBackgroundColor, width, height,
                    this.angleColor, this.strokeWidth);
            canvas.drawBitmap(cacheCanvas.bitmap, 0, 0, null);
        } catch (Throwable e) {
            // Resetting lastWidth makes the next drawAngle fail its skip check and repaint in
            // full.
            cacheCanvas.lastWidth = -1;
        }
    }

    /**
     * A Canvas bound to its own bitmap that remembers the color and size it last painted, so
     * repeated draws of the same shape cost only the bitmap copy.
     */
    private static final class AngleCanvas extends Canvas {

        private Path path = new Path();

        private Paint fillPaint;

        private Paint strokePaint;

        private Paint clipPaint;

        /**
         * A value of -1 means nothing has been painted yet, so the first drawAngle call never
         * skips.
         */
        private int lastColor = -1;

        private int lastWidth = -1;

        private int lastHeight = -1;

        private Bitmap bitmap;

        public AngleCanvas(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;

            this.fillPaint = new Paint();
            this.fillPaint.setAntiAlias(antiAliasEnabled);
            this.fillPaint.setStyle(Paint.Style.FILL);

            this.strokePaint = new Paint();
            this.strokePaint.setAntiAlias(antiAliasEnabled);

            this.clipPaint = new Paint();
            this.clipPaint.setAntiAlias(antiAliasEnabled);
            this.strokePaint.setStyle(Paint.Style.FILL);
        }

        public void drawAngle(Canvas canvas, int backgroundColor, int width, int height,
                int angleColor, float strokeWidth) {
            // An unchanged color and size mean the bitmap already holds the right image.
            if (lastColor == angleColor && lastWidth == width && lastHeight == height) {
                return;
            }

            canvas.drawColor(backgroundColor, PorterDuff.Mode.CLEAR);

            lastWidth = width;
            lastHeight = height;
            lastColor = angleColor;

            // The cut takes the larger of a sixth of the width and a sixth of the height for both
            // legs, keeping it square: a 60×30 view gives 10 and 5, so both become 10, and
            // innerWidth and innerHeight become 50 and 20.
            int xOffset = width / 6;
            int yOffset = height / 6;

            if (yOffset > xOffset) {
                xOffset = yOffset;
            } else {
                yOffset = xOffset;
            }

            int innerWidth = width - xOffset;
            int innerHeight = height - yOffset;

            // 1 angle area
            canvas.save();
            // A pentagon covering the whole box except the cut corner.
            path.rewind();
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            path.lineTo(width, innerHeight);
            path.lineTo(innerWidth, height);
            path.lineTo(0, height);
            path.lineTo(0, 0);
            fillPaint.setColor(angleColor);
            // Setting alpha after setColor replaces the color's own alpha, giving a fill at 60 of
            // 255 opacity.
            fillPaint.setAlpha(60);
            canvas.drawPath(path, fillPaint);
            canvas.restore();

            // 2 angle border
            canvas.save();
            // The same outline built as five separate segments, each starting with its own moveTo,
            // so the path is never closed.
            path.rewind();
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            path.moveTo(width, 0);
            path.lineTo(width, innerHeight);
            path.moveTo(width, innerHeight);
            path.lineTo(innerWidth, height);
            path.moveTo(innerWidth, height);
            path.lineTo(0, height);
            path.moveTo(0, height);
            path.lineTo(0, 0);
            path.moveTo(0, 0);
            strokePaint.setColor(angleColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, strokePaint);
            canvas.restore();

            // 3 angle bottom triangle
            canvas.save();
            // The triangle fills the cut: its corners are (innerWidth, innerHeight), (innerWidth,
            // height) and (width, innerHeight).
            path.rewind();
            path.moveTo(innerWidth, innerHeight);
            path.lineTo(innerWidth, height);
            path.lineTo(width, innerHeight);
            path.lineTo(innerWidth, innerHeight);
            clipPaint.setColor(angleColor);
            // Clipping to the triangle keeps the fill inside the path's own edges.
            canvas.clipPath(path, Region.Op.INTERSECT);
            canvas.drawPath(path, clipPaint);
            canvas.restore();
        }

        static final AngleCanvas create(int width, int height) {
            // ARGB_8888 keeps an alpha channel, so the cleared areas and the 60-alpha fill stay
            // see-through when the bitmap is copied.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return new AngleCanvas(bitmap);
        }
    }
}
