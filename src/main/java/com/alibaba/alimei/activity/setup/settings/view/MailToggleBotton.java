/*
 * Draws a sliding on/off switch in place of the stock toggle look, and lets the user tap or drag
 * its knob. getDrawInfo builds the geometry when needed and caches it in a DrawInfo. Drawing,
 * touch handling and the animation thread all share that object, and its currentX is the knob
 * position they read and write. A gesture starts with a down event, moves through updateDrag,
 * which sets dragging once the finger has travelled over 5px, and ends in finishTouch. finishTouch
 * picks the checked state and starts a worker thread that steps the knob to its end through a
 * Handler. While the switch is neither dragging nor animating, the knob sits at the end that
 * matches isChecked.
 */
package com.alibaba.alimei.activity.setup.settings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

public class MailToggleBotton extends ToggleButton {

    /**
     * Becomes true once the current touch has moved more than 5px from where it went down.
     * finishTouch clears it, and so does any action the switch does not name.
     */
    private boolean dragging;
    /**
     * startAnimation sets this and the worker thread clears it when the knob arrives. It is
     * volatile because both that thread and the UI thread read and write it.
     */
    private volatile boolean animating;

    private DrawInfo drawInfo;
    private TouchState touchState;

    /**
     * These are packed ARGB ints handed to Paint. getMovingColor blends between movingStartColor
     * and checkedTrackColor.
     */
    static int trackShadowColor = 872415231;
    static int checkedTrackColor = -10564025;
    static int knobColor = -1;
    static int movingStartColor = -4013374;
    static int knobShadowColor = -11184811;
    static int uncheckedTrackColor = -3355444;
    static int disabledTrackColor = -2565928;

    public MailToggleBotton(Context context) {
        super(context);
    }

    public MailToggleBotton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailToggleBotton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        // drawToggle always returns true, so super.draw is never reached and the ToggleButton's
        // own background and text are not painted.
        boolean handled = drawToggle(canvas);
        if (!handled) {
            super.draw(canvas);
        }
    }

    private boolean drawToggle(Canvas canvas) {
        drawInfo = getDrawInfo();
        // At rest the knob is pinned to the end for the current state. While dragging or
        // animating, currentX is left where the touch or the animation put it.
        if (!dragging && !animating) {
            drawInfo.currentX = isChecked() ? drawInfo.maxX : drawInfo.minX;
        }
        canvas.save();

        // draw track
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // An unchecked switch at rest uses movingStartColor, a checked one uses checkedTrackColor,
        // and a moving one uses the blend.
        int color = movingStartColor;
        if (dragging || animating) {
            color = getMovingColor();
        } else {
            if (isChecked()) {
                color = checkedTrackColor;
            }
        }
        paint.setColor(color);
        canvas.drawPath(drawInfo.trackPath, paint);

        paint.setStyle(Paint.Style.FILL);
        // The shadowed circle is painted first and the white knob is painted over it with a
        // slightly larger radius, so only the shadow edge shows. With r=15 the two radii are 8.75
        // and 11.75.
        paint.setShadowLayer(3.0f, 0, 4, knobShadowColor);
        canvas.drawCircle(drawInfo.getClampedX(), drawInfo.centerY, ((drawInfo.radius * 0.85f) - 4), paint);
        paint.clearShadowLayer();
        paint.setColor(Color.WHITE);

        canvas.drawCircle(drawInfo.getClampedX(), drawInfo.centerY, ((drawInfo.radius * 0.85f) - 1), paint);
        return true;
    }

    private int getMovingColor() {
        // This is the share of the travel the knob has covered: 0 at minX and 1 at maxX. It uses
        // the clamped X, so it stays within 0..1.
        final float movingFraction = (drawInfo.getClampedX() - drawInfo.minX) / (drawInfo.maxX - drawInfo.minX);

        // Each channel is masked in place and not shifted, so the blend works on the scaled value
        // and the second mask drops bits that spill into the lower channels. Example: red 0x400000
        // to 0x800000 at fraction 0.5 gives 0x600000.
        int startRColor = movingStartColor & 0xff0000;
        int startGColor = movingStartColor & 0x00ff00;
        int startBColor = movingStartColor & 0x0000ff;

        int endRColor = checkedTrackColor & 0xff0000;
        int endGColor = checkedTrackColor & 0x00ff00;
        int endBColor = checkedTrackColor & 0x0000ff;

        int r = (int) (startRColor + movingFraction * (endRColor - startRColor)) & 0xff0000;
        int g = (int) (startGColor + movingFraction * (endGColor - startGColor)) & 0x00ff00;
        int b = (int) (startBColor + movingFraction * (endBColor - startBColor)) & 0x0000ff;

        // The result is fully opaque whatever the alpha of the two source colors.
        return 0xff000000 | r | g | b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchState == null) {
            touchState = new TouchState();
        }
        // The action is read without masking, so a second pointer's down or up event falls into
        // default, which clears dragging.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState.downX = event.getX();
                // A touch can arrive before the first draw, so the geometry is built here if
                // needed.
                if (drawInfo == null) {
                    drawInfo = getDrawInfo();
                }
                // The knob's position at touch-down is recorded so that a drag moves the knob
                // relative to where it already was.
                touchState.startX = drawInfo.getClampedX();
                break;
            case MotionEvent.ACTION_MOVE:
                touchState.currentX = event.getX();
                updateDrag();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishTouch();
                break;
            default:
                dragging = false;
        }
        // Every event is consumed, so the stock ToggleButton click handling never runs and
        // toggling happens only in finishTouch.
        return true;
    }

    private void finishTouch() {
        // A tap flips the state. After a drag, the switch is checked if the finger ended more than
        // 5px right of where it went down and unchecked if more than 5px left. Within 5px the
        // state is kept.
        if (!dragging) {
            toggle();
        } else {
            if (Math.abs(touchState.currentX - touchState.downX) > 5) {
                setChecked(touchState.currentX > touchState.downX);
            }
        }
        // The animation runs in both cases so the knob leaves any dragged spot and settles at its
        // end.
        startAnimation();
        dragging = false;
    }

    private void startAnimation() {
        if (!animating) {
            animating = true;
            // Every 3ms the worker posts a 2px move of currentX and an invalidate through the Handler,
            // because drawing must happen on the UI thread. The target is re-read each step, so a
            // change of state mid-slide turns it around. A 60px travel takes 30 steps.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    animating = true;
                    float fakeTargetX = isChecked() ? drawInfo.maxX : drawInfo.minX;
                    // The loop compares the clamped value, so an overshoot past minX or maxX still
                    // counts as arrival.
                    while (drawInfo.getClampedX() != fakeTargetX) {
                        fakeTargetX = isChecked() ? drawInfo.maxX : drawInfo.minX;
                        final int fakeDx = isChecked() ? 2 : -2;
                        // The worker does not wait for these posts to run, so currentX can pass
                        // the end while they catch up. getClampedX hides that overshoot when
                        // drawing.
                        drawInfo.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                drawInfo.currentX += fakeDx;
                                invalidate();
                            }
                        });
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException ignore) {
                        }
                    }
                    animating = false;
                }
            }).start();
        }
    }

    private void updateDrag() {
        if (Math.abs(touchState.currentX - touchState.downX) > 5) {
            dragging = true;
        }
        if (dragging) {
            // The knob follows the finger by the same offset. Example: startX 40, down at 100, now
            // at 130 gives 70, which is clamped when drawn.
            drawInfo.currentX = touchState.startX + touchState.currentX - touchState.downX;
            invalidate();
        }
    }

    /**
     * Builds a pill-shaped path: top edge, right half-circle, bottom edge, left half-circle. Width
     * is 2*radius*factor, so radius 15 with factor 1.8 gives a shape 54 wide and 30 high, centered
     * on the given point.
     */
    private Path buildTrackPath(float centerX, float centerY, float radius, Path path, float factor) {
        RectF rect = new RectF();
        float width = radius * 2 * factor;
        path.moveTo(centerX - width / 2 + radius, centerY - radius);
        path.lineTo(width / 2 + centerX - radius, centerY - radius);
        rect.set(width / 2 + centerX - 2 * radius, centerY - radius, width / 2 + centerX, centerY + radius);
        path.arcTo(rect, -90f, 180f);
        path.lineTo(centerX - width / 2 + radius, centerY + radius);
        rect.set(centerX - width / 2, centerY - radius, centerX - width / 2 + 2 * radius, centerY + radius);
        path.arcTo(rect, 90, 180);
        path.close();
        return path;
    }

    /**
     * Picks the largest radius for which a track 3.6r wide and 2r high fits inside the bounds.
     */
    private float computeRadius(Rect bounds) {
        float w = bounds.right - bounds.left;
        float h = bounds.bottom - bounds.top;
        // Bounds 72x30: 30*1.8=54 is not over 72, so r=30/2=15. Bounds 40x30: 54 is over 40,
        // so r=40/2/1.8≈11.1.
        if (h * 1.8f > w) {
            return w / 2 / 1.8f;
        }
        else {
            return h / 2;
        }
    }

    private DrawInfo getDrawInfo() {
        // Geometry is rebuilt when there is no cache or when the cached bounds differ from the
        // view size less 4.
        if (drawInfo == null || drawInfo.bounds == null
                || drawInfo.bounds.width() != getWidth() - 4
                || drawInfo.bounds.height() != getHeight() - 4) {
            if (drawInfo == null) {
                drawInfo = new DrawInfo();
            }
            if (drawInfo.handler == null) {
                // new Handler() binds to the Looper of the thread that calls this, which is the
                // one drawing or receiving touches, so the animation's posts run on that thread.
                drawInfo.handler = new Handler();
            }
            // The bounds are inset 16px on every side.
            drawInfo.bounds = new Rect(16, 16, getWidth() - 16, getHeight() - 16);

            drawInfo.centerX = drawInfo.bounds.centerX();
            drawInfo.centerY = drawInfo.bounds.centerY();
            drawInfo.radius = computeRadius(drawInfo.bounds);
            drawInfo.trackPath = buildTrackPath(drawInfo.centerX, drawInfo.centerY, drawInfo.radius, new Path(), 1.8f);
            // leftBound and rightBound are the track ends, 1.8r either side of the center. minX
            // and maxX are the knob centers, one radius inside those ends. Example: center 50 and
            // r 15 give ends 23 and 77 and knob stops 38 and 62.
            drawInfo.leftBound = drawInfo.centerX - drawInfo.radius * 1.8f;
            drawInfo.rightBound = drawInfo.centerX + drawInfo.radius * 1.8f;
            drawInfo.minX = drawInfo.leftBound + drawInfo.radius;
            drawInfo.maxX = drawInfo.rightBound - drawInfo.radius;

            // This is a half-radius pill centered r/2 lower, 3.24r wide.
            drawInfo.shadowPath = buildTrackPath(drawInfo.centerX, drawInfo.centerY + drawInfo.radius / 2, drawInfo.radius / 2, new Path(), 1.8f * 1.8f);
        }
        return drawInfo;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    /**
     * Holds the geometry and knob position shared by the UI thread and the animation thread.
     */
    private class DrawInfo {

        public float maxX;
        public float minX;

        public float leftBound;
        public float rightBound;

        public Path trackPath;
        public Path shadowPath;

        public float radius;
        public float centerX;
        public float centerY;

        /**
         * It is volatile because the worker's loop reads it while the UI thread writes it.
         */
        public volatile float currentX;

        public Handler handler;

        public Rect bounds;

        /**
         * Returns currentX limited to the range minX..maxX.
         */
        public float getClampedX() {
            float clampedX = currentX;
            if (currentX > maxX) {
                clampedX = maxX;
            }
            else if (currentX < minX) {
                clampedX = minX;
            }
            return clampedX;
        }
    }

    /**
     * Holds x positions, in view coordinates, for the current gesture.
     */
    private class TouchState {

        public float currentX;

        public float downX;

        public float startX;
    }
}
