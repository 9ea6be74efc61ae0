/*
 * Replaces the ToggleButton's standard drawing with a pill-shaped switch whose round thumb slides
 * between two end positions. Geometry lives in a DrawInfo built from the view size, and touch
 * events feed a TouchState so that a drag moves the thumb and a release or tap sets the checked
 * state. After release, a background thread steps the thumb toward the end for the new state and
 * posts invalidations through the DrawInfo's Handler. The dragging and animating flags tell
 * drawSwitch whether to pin the thumb to its end or to keep the moving position and blend the
 * track color.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.graphics.Canvas;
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
     * Positions for one gesture: downX is the thumb's x at press, startX the finger's x at press,
     * and currentX its latest x.
     */
    private class TouchState {
        public float downX;
        public float startX;
        public float currentX;
    }

    public class DrawInfo {
        public Rect bounds;
        public float centerX;
        public float centerY;
        public float radius;

        public float trackLeft;
        public float trackRight;

        public Path trackPath;
        public float uncheckedX;
        public float checkedX;
        public float thumbX;

        public Path shadowPath;

        public Handler handler;

        private DrawInfo() {}

        /**
         * Clamps thumbX into [uncheckedX, checkedX], so a drag past either end draws the thumb at
         * that end while thumbX itself may lie outside.
         */
        public float getThumbX() {
            if (thumbX > checkedX) {
                return checkedX;
            } else if(thumbX < uncheckedX) {
                return uncheckedX;
            } else {
                return thumbX;
            }
        }
    }

    private TouchState touchState;
    private boolean dragging;
    private boolean animating;

    private DrawInfo drawInfo;

    /**
     * Track half-length as a multiple of the thumb radius: the track spans centerX ± radius *
     * scale.
     */
    private static final float scale = 1.8f;

    static int checkedColor = 0xFF5ECE47;
    static int uncheckedColor = 0xFFC2C2C2;
    static int shadowColor = 0xFF555555;

    public MailToggleBotton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailToggleBotton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The animating check keeps a second thread from starting, and setting it here, before the
     * thread runs, stops drawSwitch from snapping the thumb in the meantime. Each step moves
     * thumbX 2 px toward the end for the current state every 3 ms, re-reading isChecked so a state
     * change mid-run reverses direction. For example, 48 px of travel takes 24 steps. The loop
     * ends once the clamped thumb equals the target.
     */
    private void startAnimation() {
        if(!animating) {
            animating = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    animating = true;

                    float target = isChecked() ? drawInfo.checkedX : drawInfo.uncheckedX;
                    int speed;
                    while (drawInfo.getThumbX() != target) {
                        target = isChecked() ? drawInfo.checkedX : drawInfo.uncheckedX;
                        speed = 2;
                        if (!isChecked())
                            speed = -speed;

                        drawInfo.thumbX += speed;
                        // invalidate is posted to the Handler, created on the thread that built
                        // the DrawInfo, instead of being called from this worker thread.
                        drawInfo.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        }, 3);
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                    animating = false;
                }
            }).start();
        }
    }

    private void onDrag() {
        // Movement of more than 5 px from the press turns the gesture into a drag; once set,
        // dragging stays on until release or cancel.
        if(Math.abs(touchState.currentX - touchState.startX) > 5) {
            dragging = true;
        }

        if(dragging) {
            // The thumb follows the finger's offset from where the thumb sat at press, unclamped;
            // getThumbX limits it when drawn.
            drawInfo.thumbX = touchState.downX + touchState.currentX - touchState.startX;
            invalidate();
        }
    }

    private void onTouchRelease() {
        // A drag that ends more than 5 px away sets the state by direction, with right meaning
        // checked. A drag back within 5 px keeps the state, and a press without a drag toggles.
        if(dragging) {
            if(Math.abs(touchState.currentX - touchState.startX) > 5) {
                boolean turnOn = touchState.currentX > touchState.startX;
                setChecked(turnOn);
            }
        } else {
            toggle();
        }

        // startAnimation sets animating before dragging is cleared, so no frame sees both flags
        // off and snaps the thumb; the animation slides it from its released position to the end
        // for the state.
        startAnimation();
        dragging = false;
    }

    private boolean drawSwitch(Canvas canvas) {
        drawInfo = getDrawInfo();
        // At rest the thumb sits exactly on the end for the current state.
        if(!dragging && !animating)
            drawInfo.thumbX = isChecked() ? drawInfo.checkedX : drawInfo.uncheckedX;

        canvas.save();
        Paint p = new Paint();
        p.setAntiAlias(true);
        int trackColor = uncheckedColor;
        // While moving, the track color blends between the two colors by thumb position; at rest
        // it is the plain checked or unchecked color.
        if(dragging || animating)
            trackColor = getMovingColor();
        else if(isChecked())
            trackColor = checkedColor;

        p.setColor(trackColor);
        canvas.drawPath(drawInfo.trackPath, p);

        p.setStyle(Paint.Style.FILL);

        // A slightly smaller circle with a shadow offset 4 px down is drawn first. The white
        // thumb, 3 px larger in radius, then covers it, leaving the shadow visible mostly below.
        p.setShadowLayer(3, 0, 4, MailToggleBotton.shadowColor);
        canvas.drawCircle(drawInfo.getThumbX(), drawInfo.centerY, drawInfo.radius * 0.85f - 4, p);
        p.clearShadowLayer();

        p.setColor(0xFFFFFFFF);
        canvas.drawCircle(drawInfo.getThumbX(), drawInfo.centerY, drawInfo.radius * 0.85f - 1, p);

        // Always true, so draw never falls through to the default ToggleButton drawing.
        return true;
    }

    /**
     * Picks the largest radius at which a track 2 * radius * scale long and 2 * radius high fits
     * the bounds. For example, 200 x 60 gives 30, since 60 * 1.8 = 108 fits in 200, while 80 x 60
     * is width-bound and gives 80 / 2 / 1.8 ≈ 22.2.
     */
    private float computeRadius(Rect bounds) {
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        if(height * scale > width)
            return width / 2 / scale;
        else
            return height / 2;
    }

    /**
     * Returns drawInfo unchanged when its bounds pass the size test. Otherwise it recomputes every
     * geometric field in the same object, keeping its Handler so posts from a running animation
     * still reach it.
     */
    private DrawInfo getDrawInfo() {
        if(drawInfo != null &&
                drawInfo.bounds != null &&
                drawInfo.bounds.width() == getWidth() - 4 &&
                drawInfo.bounds.height() == getHeight() - 4)
            return drawInfo;

        if(drawInfo == null)
            drawInfo = new DrawInfo();

        if(drawInfo.handler == null)
            drawInfo.handler = new Handler();

        int pad = 16;
        // Bounds are inset 16 px on each side of the view.
        drawInfo.bounds = new Rect(pad, pad, getWidth() - pad, getHeight() - pad);
        drawInfo.centerX = drawInfo.bounds.centerX();
        drawInfo.centerY = drawInfo.bounds.centerY();
        drawInfo.radius = computeRadius(drawInfo.bounds);

        drawInfo.trackPath = new Path();
        addPillPath(drawInfo.centerX, drawInfo.centerY, drawInfo.radius, drawInfo.trackPath, scale);
        drawInfo.trackLeft = drawInfo.centerX - drawInfo.radius * scale;
        drawInfo.trackRight = drawInfo.centerX + drawInfo.radius * scale;
        // The thumb ends lie one radius inside the track ends, so the circle stays within the
        // rounded caps. For example, centerX 100 and radius 30 give a track from 46 to 154 and
        // thumb ends at 76 and 124.
        drawInfo.uncheckedX = drawInfo.trackLeft + drawInfo.radius;
        drawInfo.checkedX = drawInfo.trackRight - drawInfo.radius;

        drawInfo.shadowPath = new Path();
        addPillPath(drawInfo.centerX, drawInfo.centerY + drawInfo.radius / 2,
                drawInfo.radius / 2, drawInfo.shadowPath, scale * scale);

        return drawInfo;
    }

    /**
     * Finds how far the thumb has travelled as a ratio from 0 to 1 and interpolates each channel
     * in place, without shifting. It then masks each channel back to its byte and forces full
     * alpha. At ratio 0.5 the channels are 0x90, 0xC8 and 0x84, giving 0xFF90C884.
     */
    private int getMovingColor() {
        float left = drawInfo.getThumbX();
        float ratio = (left - drawInfo.uncheckedX) / (drawInfo.checkedX - drawInfo.uncheckedX);

        int red1 = uncheckedColor & 0xFF0000;
        int green1 = uncheckedColor & 0x00FF00;
        int blue1 = uncheckedColor & 0x0000FF;

        int red2 = checkedColor & 0xFF0000;
        int green2 = checkedColor & 0x00FF00;
        int blue2 = checkedColor & 0x0000FF;

        int r = (int) (red1 + ratio * (red2 - red1));
        int g = (int) (green1 + ratio * (green2 - green1));
        int b = (int) (blue1 + ratio * (blue2 - blue1));

        int color = ((r & 0x00FF0000) | (g & 0x0000FF00) | (b & 0x000000FF)) | 0xFF000000;
        return  color;
    }

    /**
     * Appends a stadium shape: top edge, right half-circle, bottom edge, left half-circle. Its
     * height is 2 * innerR and its length 2 * innerR * scale, centered on centerX. With radius 30
     * and scale 1.8 it spans centerX ± 54, matching trackLeft and trackRight.
     */
    private Path addPillPath(float centerX, float centerY, float innerR, Path path, float scale) {
        float width = innerR * 2;
        float outerR = width;

        RectF tmp = new RectF();
        float left = centerX - outerR * scale / 2;
        float right = centerX + outerR * scale / 2;
        float top = centerY - innerR;
        float bottom = centerY + innerR;

        path.moveTo(left + innerR, top);
        path.lineTo(right - innerR, top);
        tmp.set(right - width, top, right, bottom);
        path.arcTo(tmp, -90, 180);
        path.lineTo(left + innerR, bottom);
        tmp.set(left, top, left + width, bottom);
        path.arcTo(tmp, 90, 180);
        path.close();

        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        if(!drawSwitch(canvas))
            super.draw(canvas);
    }

    /**
     * Consumes every event by returning true, so the base ToggleButton touch handling does not run
     * and state changes come only from this code.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchState == null)
            touchState = new TouchState();

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState.startX = event.getX();

                // A touch can arrive before the first draw, so geometry is built here to read the
                // thumb position.
                if(drawInfo == null)
                    drawInfo = getDrawInfo();

                touchState.downX = drawInfo.getThumbX();
                break;

            case MotionEvent.ACTION_MOVE:
                touchState.currentX = event.getX();
                onDrag();
                break;

            // A cancelled gesture drops the drag without changing state; unless an animation is
            // running, the next frame puts the thumb back at its end.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                onTouchRelease();
                break;

            default:
                // Any other action also ends a drag.
                dragging = false;

        }

        return true;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
