/*
 * Draws a toggle switch by hand: a rounded track with a round white thumb, coloured by state and
 * blended between the two colours while the thumb moves. Touch events are handled in onTouchEvent.
 * A tap goes through performClick and toggle. A drag moves the thumb with the finger and, on
 * release, sets the state by direction. finishDrag then starts animateToggle, whose worker thread
 * steps DrawInfo.currentX toward the target and posts redraws. DrawInfo holds the geometry that
 * getDrawInfo recomputes from the view size and that drawToggle, touch handling and the animation
 * all share. Most methods first ask AndroidInstantRuntime.support about ipChange and, when it
 * answers true, pass the call to ipChange.ipc$dispatch instead of running the body.
 */
package com.alibaba.mail.base.widget;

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

import androidx.annotation.Nullable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AliToggleButton extends ToggleButton {
    private static transient IpChange $ipChange;

    /**
     * checkedColor fills the track when checked and uncheckedColor when not, getMovingColor blends
     * between them during a drag or animation, and shadowColor tints the thumb shadow; being
     * static and not final, a change reaches every instance.
     */
    static int checkedColor = -10564025;
    static int uncheckedColor = -4013374;
    static int shadowColor = -11184811;
    /**
     * animating is true while the animateToggle thread runs; dragging becomes true once the finger
     * moves more than 5 px. While either is set, drawToggle keeps currentX instead of snapping it
     * to an end.
     */
    private boolean animating, dragging;
    private TouchState touchState;
    private DrawInfo drawInfo;
    /**
     * Kept here rather than passed to super, so only performClick calls it.
     */
    private OnClickListener clickListener;

    public AliToggleButton(Context context) {
        super(context);
    }

    public AliToggleButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AliToggleButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1662490237")) {
            ipChange.ipc$dispatch("-1662490237", new Object[]{this, canvas});
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1372782351")) {
            ipChange.ipc$dispatch("1372782351", new Object[]{this, l});
            return;
        }
        this.clickListener = l;
    }

    @Override
    public void toggle() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1379504369")) {
            ipChange.ipc$dispatch("1379504369", new Object[]{this});
            return;
        }
        setChecked(!isChecked());
    }

    @Override
    public void draw(Canvas canvas) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2062417796")) {
            ipChange.ipc$dispatch("2062417796", new Object[]{this, canvas});
            return;
        }
        // The body of drawToggle returns true, so super.draw is skipped and the ToggleButton's own
        // background and text are not painted.
        if (!drawToggle(canvas)) {
            super.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1269314308")) {
            return (Boolean) ipChange.ipc$dispatch("1269314308", new Object[]{this, event});
        }

        // Created lazily on the first touch event and reused for later gestures.
        if (touchState == null) {
            touchState = new TouchState();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState.downX = event.getX();
                // A touch can arrive before any draw, so geometry is built here if needed; the
                // clamped position is stored so a drag starts from where the thumb is actually
                // drawn.
                if (drawInfo == null) {
                    drawInfo = getDrawInfo();
                }
                touchState.startThumbX = drawInfo.clampedCurrentX();
                break;
            case MotionEvent.ACTION_MOVE:
                touchState.currentX = event.getX();
                // Relies on ACTION_DOWN having set drawInfo and downX for this gesture.
                updateDragPosition();
                break;
            case MotionEvent.ACTION_UP:
                finishDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag without changing the checked state; the redraw then snaps the
                // thumb back to its end unless an animation is running.
                dragging = false;
                invalidate();
                break;
            default:
                dragging = false;
                break;
        }
        // Every action is consumed, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    public boolean performClick() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1035405506")) {
            return (Boolean) ipChange.ipc$dispatch("1035405506", new Object[]{this});
        }
        // Notifies the stored listener first, so it still sees the old state, then toggles.
        OnClickListener listener = this.clickListener;
        if (listener != null) {
            listener.onClick(this);
        }
        toggle();
        return true;
    }

    // Moves the thumb step by step towards its target on a worker thread, posting redraws.
    private void animateToggle() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-618759604")) {
            ipChange.ipc$dispatch("-618759604", new Object[]{this});
            return;
        }

        // Only one animation thread runs at a time: a call while animating is a no-op, and the
        // running loop re-reads isChecked on each pass, so it follows a target that changes
        // mid-way.
        if (!animating) {
            animating = true;
            new Thread(new Runnable() {
                private static transient IpChange $ipChange;

                @Override
                public void run() {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1102338681")) {
                        ipChange.ipc$dispatch("-1102338681", new Object[]{this});
                        return;
                    }

                    animating = true;
                    // Example with uncheckedX 27.78 and checkedX 72.22, just checked: each pass
                    // adds 2, so after 23 passes currentX is 73.78, which clamps to 72.22 and ends
                    // the loop. Any overshoot past an end clamps to that end exactly, so the
                    // equality test is reached.
                    float dstX = isChecked() ? drawInfo.checkedX : drawInfo.uncheckedX;
                    while (drawInfo.clampedCurrentX() != dstX) {
                        dstX = isChecked() ? drawInfo.checkedX : drawInfo.uncheckedX;
                        int step = isChecked() ? 2 : -2;
                        drawInfo.currentX += step;
                        // The invalidate is posted through the Handler so it runs on that
                        // Handler's thread rather than on this worker thread; one redraw is queued
                        // per step.
                        drawInfo.clampPosition.postDelayed(new Runnable() {
                            private static transient IpChange $ipChange;

                            @Override
                            public void run() {
                                IpChange ipChange = $ipChange;
                                if (AndroidInstantRuntime.support(ipChange, "-370075116")) {
                                    ipChange.ipc$dispatch("-370075116", new Object[]{this});
                                    return;
                                }
                                invalidate();
                            }
                        }, 3);
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            // An interrupt stops the loop early and leaves the thumb where it is;
                            // animating is still cleared below.
                            break;
                        }
                    }
                    animating = false;
                }
            }).start();
        }
    }

    private void updateDragPosition() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1127986103")) {
            ipChange.ipc$dispatch("-1127986103", new Object[]{this});
            return;
        }

        // Moves within 5 px of downX count as a tap. Once dragging is set it stays set until
        // release or cancel, even if the finger returns.
        if (Math.abs(touchState.currentX - touchState.downX) > 5) {
            dragging = true;
        }
        if (dragging) {
            // The thumb keeps its offset from the finger: startThumbX 27.78, downX 30 and currentX
            // 60 give 57.78. Values outside the track are kept here and clamped only when read.
            drawInfo.currentX = touchState.startThumbX + touchState.currentX - touchState.downX;
            invalidate();
        }
    }

    /**
     * A tap calls performClick (listener, then toggle). A drag ending more than 5 px from downX
     * sets checked by direction, right meaning checked, whatever the thumb position. A drag ending
     * within 5 px keeps the state.
     */
    private void finishDrag() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1370367361")) {
            ipChange.ipc$dispatch("-1370367361", new Object[]{this});
            return;
        }

        //toggle when just click
        if (!dragging) {
            //performClick when not dragging.
            performClick();
        } else if (Math.abs(touchState.currentX - touchState.downX) > 5) {
            //revise toggle state.
            setChecked(touchState.currentX > touchState.downX ? true : false);
        }

        // Runs in every case, so the thumb glides from its dragged or old position to the end that
        // matches the new state.
        animateToggle();

        // Cleared only after animateToggle has set animating, so no draw sees both flags false in
        // between and snaps the thumb.
        dragging = false;
    }

    private boolean drawToggle(Canvas canvas) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1507939615")) {
            return (Boolean) ipChange.ipc$dispatch("1507939615", new Object[]{this, canvas});
        }

        // Geometry is refreshed on each draw so it follows size changes.
        DrawInfo dr = drawInfo = getDrawInfo();
        // When idle, the thumb is placed exactly at the end for the current state.
        if (!dragging && !animating) {
            dr.currentX = isChecked() ? dr.checkedX : dr.uncheckedX;
        }

        canvas.save();
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        int originColor = uncheckedColor;
        // The track uses the blended colour while moving, otherwise the plain colour for the
        // state.
        if (dragging || animating) {
            originColor = getMovingColor();
        } else if (isChecked()) {
            originColor = checkedColor;
        }
        mPaint.setColor(originColor);
        canvas.drawPath(dr.trackPath, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // This circle is painted in the track colour with a shadow. The white circle drawn next
        // has the same centre and a 3 px larger radius, so it covers this one and mainly the
        // shadow below it stays visible.
        mPaint.setShadowLayer(3.0f, 0.0f, 4.0f, shadowColor);
        canvas.drawCircle(dr.clampedCurrentX(), dr.centerY, dr.radius * 0.85f - 4, mPaint);
        mPaint.clearShadowLayer();

        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(dr.clampedCurrentX(), dr.centerY, dr.radius * 0.85f - 1, mPaint);

        return true;
    }

    /**
     * The track is 3.6 radii wide and 2 radii high. Bounds 100x80 give 144 > 100, so the radius is
     * 100 / 3.6 = 27.78 and the track fills the width. Bounds 200x60 give 108 <= 200, so the
     * radius is 60 / 1.8 = 33.33.
     */
    private float computeRadius(Rect bounds) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1151919280")) {
            return (Float) ipChange.ipc$dispatch("1151919280", new Object[]{this, bounds});
        }

        float w = bounds.right - bounds.left;
        float h = bounds.bottom - bounds.top;
        if (h * 1.8f > w) {
            return w / 2f / 1.8f;
        }
        return h / 1.8f;
    }

    /**
     * Reuses the DrawInfo object and its Handler and recomputes the geometry from the current
     * width and height. The thumb ends sit one radius in from each track end.
     */
    private DrawInfo getDrawInfo() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1473945544")) {
            return (DrawInfo) ipChange.ipc$dispatch("-1473945544", new Object[]{this});
        }

        if (drawInfo != null && drawInfo.bounds != null && drawInfo.bounds.width() == getWidth() - 4 && drawInfo.bounds.height() == getHeight() - 4) {
            return drawInfo;
        }

        drawInfo = drawInfo == null ? new DrawInfo() : drawInfo;
        // The Handler is created once, on the thread that first calls here, and kept for posting
        // animation redraws.
        drawInfo.clampPosition = drawInfo.clampPosition == null ? new Handler() : drawInfo.clampPosition;

        // Insets the drawing area by 16 px on every side.
        drawInfo.bounds = new Rect(16, 16, getWidth() - 16, getHeight() - 16);
        drawInfo.centerX = drawInfo.bounds.centerX();
        drawInfo.centerY = drawInfo.bounds.centerY();
        drawInfo.radius = computeRadius(drawInfo.bounds);

        DrawInfo dr = drawInfo;
        dr.trackPath = new Path();
        buildRoundPath(dr.centerX, dr.centerY, dr.radius, dr.trackPath, 1.8f);

        // Example: centerX 50 and radius 27.78 give bounds 0 and 100 and thumb ends 27.78
        // (unchecked) and 72.22 (checked).
        dr.leftBound = dr.centerX - dr.radius * 1.8f;
        dr.rightBound = dr.centerX + dr.radius * 1.8f;
        dr.uncheckedX = dr.leftBound + dr.radius;
        dr.checkedX = dr.rightBound - dr.radius;

        dr.thumbPath = new Path();
        buildRoundPath(dr.centerX, dr.centerY + dr.radius / 2, dr.radius / 2, dr.thumbPath, (float) 1.80 * 1.8f);

        return drawInfo;
    }

    private int getMovingColor() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2122107353")) {
            return (Integer) ipChange.ipc$dispatch("2122107353", new Object[]{this});
        }

        // The fraction is 0 at the unchecked end and 1 at the checked end; with ends 27.78 and
        // 72.22, a thumb at 50 gives 0.5.
        float xfrac = (drawInfo.clampedCurrentX() - drawInfo.uncheckedX) / (drawInfo.checkedX - drawInfo.uncheckedX);
        // Each of red, green and blue is linearly interpolated on its masked bits and masked back
        // into place, and alpha is forced to 0xff; at 0.5 each channel lies midway between the two
        // colours.
        int micolor = 0xff000000 | (((int) ((uncheckedColor & 0x00ff0000) + ((checkedColor & 0x00ff0000) - (uncheckedColor & 0x00ff0000)) * xfrac)) & 0x00ff0000)
                | (((int) ((uncheckedColor & 0x0000ff00) + ((checkedColor & 0x0000ff00) - (uncheckedColor & 0x0000ff00)) * xfrac)) & 0x0000ff00)
                | (((int) ((uncheckedColor & 0x000000ff) + ((checkedColor & 0x000000ff) - (uncheckedColor & 0x000000ff)) * xfrac)) & 0x000000ff);
        return micolor;
    }

    /**
     * Appends a closed stadium shape to out: width times*2*r and height 2r, centred at (cx, cy).
     * It follows the top edge, a right half circle, the bottom edge and a left half circle.
     * Example: times 1.8 and r 10 give width 36 with straight edges 16 long.
     */
    private Path buildRoundPath(float cx, float cy, float r, Path out, float times) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "735815863")) {
            return (Path) ipChange.ipc$dispatch("735815863", new Object[]{this, cx, cy, r, out, times});
        }

        float left = cx - times * 2 * r / 2;
        float right = cx + times * 2 * r / 2;
        float top = cy - r;
        float bottom = cy + r;
        out.moveTo(left + r, top);
        out.lineTo(right - r, top);
        RectF oval = new RectF();
        oval.set(right - r * 2, top, right, bottom);
        out.arcTo(oval, -90, 180);
        out.lineTo(left + r, bottom);
        oval.set(left, top, left + r * 2, bottom);
        out.arcTo(oval, 90, 180);
        out.close();
        return out;
    }

    /**
     * Per-gesture values: downX at press, currentX at the latest move, and startThumbX as the
     * clamped thumb position at press.
     */
    private class TouchState {
        public float downX, currentX, startThumbX;
    }

    /**
     * Geometry and thumb position shared by drawing, touch handling and the animation thread;
     * leftBound and rightBound are the track ends, and checkedX and uncheckedX are the thumb
     * centres at each end.
     */
    public class DrawInfo {
        private static transient IpChange $ipChange;

        public float leftBound, rightBound, checkedX, uncheckedX;
        public float centerX, centerY, radius;
        public Path trackPath;
        public Path thumbPath;
        public Rect bounds;
        public float currentX;
        /**
         * Handler the animation thread uses to post redraws.
         */
        public Handler clampPosition;

        private DrawInfo() {
        }

        /**
         * Keeps the thumb between the two ends: with ends 27.78 and 72.22, a currentX of 80 gives
         * 72.22 and a currentX of 10 gives 27.78.
         */
        public float clampedCurrentX() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1060818077")) {
                return (Float) ipChange.ipc$dispatch("1060818077", new Object[]{this});
            }

            return currentX > checkedX ? checkedX : (currentX < uncheckedX ? uncheckedX : currentX);
        }
    }
}
