/*
 * Guide screen container: an upward drag spreads the left and right panels apart and lifts the
 * scroll panel, and releasing either animates everything back to rest or off screen. onMeasure
 * fixes the panel's resting offset once, onTouchEvent moves all three views in step, and the
 * release picks reset or dismiss from velocity or drag distance. TouchState links them: NORMAL
 * captures the next gesture, and DRAGGED hands touches to the children.
 */
package com.alibaba.alimei.guide;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.cloudmail.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class GuideLayout extends RelativeLayout {
    /**
     * Static so the pixel sizes below are scaled by density once per process, not once per
     * instance.
     */
    private static boolean densityInitialized;
    /**
     * Sizes in dp until init scales them; bottomMargin and bottomGap set how high above the bottom
     * the scroll panel rests.
     */
    private static int arrowTravel = 4;
    private static int bottomMargin = 120;
    private static int bottomGap = 10;
    private float density;
    private View leftView;
    private View rightView;
    private ImageView arrowView;
    private ScrollView scrollView;
    private float downX, downY;
    /**
     * NORMAL is at rest and ready to capture, DRAGING is a captured gesture, and DRAGGED is
     * dismissed.
     */
    private TouchState state = TouchState.NORMAL;
    private boolean positioned;
    private VelocityTracker velocityTracker;
    private static final Interpolator easeOutInterpolator = new Interpolator() {

        @Override
        public float getInterpolation(float input) {
            // Ease-out curve (input - 1)^5 + 1: 0 maps to 0, 1 to 1, and 0.5 to 0.96875, so motion
            // starts fast and slows near the end.
            float t = input - 1.0f;
            return t * (t * t * t * t) + 1.0f;
        }
    };

    public GuideLayout(Context context) {
        super(context);
        init(context);
    }

    public GuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (!densityInitialized) {
            float density = context.getResources().getDisplayMetrics().density;
            // The ints are multiplied in place and truncated, so at density 1.5 bottomMargin
            // becomes 180, bottomGap 15 and arrowTravel 6.
            if (density != 1) {
                bottomMargin *= density;
                bottomGap *= density;
                arrowTravel *= density;
            }
            densityInitialized = true;
        }
        density = getContext().getResources().getDisplayMetrics().density;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(11)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Runs once, at rest and after a real height is known, so later measures do not pull the
        // panel back mid-drag; the offset is height - bottomMargin - arrowHeight - bottomGap, e.g.
        // at density 3 with a 60 px arrow, 1920 - 360 - 60 - 30 = 1470.
        if (height > 100 && state == TouchState.NORMAL && !positioned) {
            int arrowHeight = arrowView.getMeasuredHeight();
            scrollView.setTranslationY(height - bottomMargin - arrowHeight - bottomGap);
            positioned = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        leftView = findViewById(R.id.left_view);
        rightView = findViewById(R.id.right_view);
        arrowView = (ImageView) findViewById(R.id.arrow);
        arrowView.setBackgroundResource(R.drawable.alm_arrow1);
        // The arrow bobs arrowTravel px down and back every 300 ms, repeating Integer.MAX_VALUE
        // times.
        TranslateAnimation travalAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, arrowTravel);
        travalAnim.setDuration(300);
        travalAnim.setRepeatCount(Integer.MAX_VALUE);
        travalAnim.setRepeatMode(Animation.REVERSE);
        arrowView.startAnimation(travalAnim);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Capturing the first event at rest sends the whole drag to onTouchEvent instead of the
        // children; the state stays DRAGING until a release animation sets NORMAL or DRAGGED.
        if (state == TouchState.NORMAL) {
            state = TouchState.DRAGING;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(11)
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == TouchState.DRAGGED) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        float x = ev.getRawX();
        float y = ev.getRawY();
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int ah = arrowView.getMeasuredHeight();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.clear();
                addMovement(ev);
                // Hidden for the drag; only a finished reset shows it again.
                arrowView.setVisibility(INVISIBLE);
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                addMovement(ev);
                // Only upward movement counts, so deltaY is zero or negative.
                y = y > downY ? downY : y;
                float deltaY = y - downY;
                // Past the rest offset deltaY is pinned to bottomMargin - h, which puts the
                // panel's translation at -arrowHeight - bottomGap, where a dismiss ends.
                if (-deltaY > h - bottomMargin - ah - bottomGap) {
                    deltaY = bottomMargin - h;
                }
                // Spread follows the vertical drag: w 1080, h 1920 and deltaY -960 give deltaX
                // -540, so each side panel moves 540 px outward.
                float deltaX = (deltaY * w) / h;
                leftView.setTranslationX(deltaX);
                rightView.setTranslationX(-deltaX);
                scrollView.setTranslationY(h - bottomMargin - ah - bottomGap + deltaY);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, as computeCurrentVelocity gets 1000: at density 3 speed is
                // capped at 6000 and a fling needs more than 300.
                final float MINIMUM_FLING_VELOCITY = density * 100;
                final float MAXIMUM_FLING_VELOCITY = density * 2000;
                velocityTracker.computeCurrentVelocity(1000, MAXIMUM_FLING_VELOCITY);
                float vy = velocityTracker.getYVelocity();
                float vx = velocityTracker.getXVelocity();
                boolean swipeMany = Math.abs(leftView.getTranslationX()) > w / 2;
                boolean swipeFast = Math.abs(vy) > MINIMUM_FLING_VELOCITY && (Math.abs(vy) > Math.abs(vx));

                if (swipeFast) {
                    // Positive vy is a downward fling, which resets, and an upward fling
                    // dismisses; a slow release dismisses only if the left panel moved more than
                    // half the integer width.
                    if (vy > 0)
                        animateReset(vy);
                    else
                        animateDismiss(vy);
                } else {
                    if (swipeMany) {
                        animateDismiss(0);
                    } else {
                        animateReset(vy);
                    }
                }
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private ObjectAnimator createTranslateAnimator(View target, int axis, float values) {
        // Axis 0 animates translationY and any other value translationX; given one value, the
        // animator starts from the current translation, so it continues from where the drag
        // stopped.
        return ObjectAnimator.ofFloat(target, axis == 0 ? "translationY" : "translationX", values);
    }

    private void addMovement(MotionEvent ev) {
        // Add movement to velocity tracker using raw screen X and Y coordinates instead
        // of window coordinates because the window frame may be moving at the same time.
        float deltaX = ev.getRawX() - ev.getX();
        float deltaY = ev.getRawY() - ev.getY();
        ev.offsetLocation(deltaX, deltaY);
        velocityTracker.addMovement(ev);
        ev.offsetLocation(-deltaX, -deltaY);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @TargetApi(11)
    private void animateDismiss(float vy) {
        state = TouchState.DRAGGED;
        final int w = getMeasuredWidth();
        int width = getMeasuredWidth();
        int halfWidth = width / 2;
        int dx = (int) (width - rightView.getTranslationX());
        float distanceRatio = Math.min(1.0f, 1.0f * Math.abs(dx) / width);
        float distanceInfluenceForSnapDuration = sineCurve(distanceRatio);
        float distance = halfWidth + distanceInfluenceForSnapDuration * halfWidth;
        int duration = 0;
        vy = Math.abs(vy);
        if (vy > 0) {
            // Fling time is four times distance over speed: width 1080 with the right panel at 540
            // gives dx 540, ratio 0.5, sineCurve 0, distance 540, and vy 2000 gives 4 * 270 = 1080
            // ms, capped to 600.
            duration = 4 * Math.round(1000 * Math.abs(distance / vy));
        } else {
            // Without velocity the time scales with dx: 540 of 1080 px gives 300 ms.
            duration = (int) ((float) Math.abs(dx) / width * 600);
        }

        duration = Math.min(Math.abs(duration), 600);
        final int ah = arrowView.getMeasuredHeight();
        ObjectAnimator lAnim = createTranslateAnimator(leftView, 1, -w);
        ObjectAnimator rAnim = createTranslateAnimator(rightView, 1, w);
        ObjectAnimator vAnim = createTranslateAnimator(scrollView, 0, -ah - bottomGap);
        lAnim.setInterpolator(easeOutInterpolator);
        lAnim.setDuration(duration);
        // Only the left animator's end snaps all three views to their final places, as all three
        // share duration and interpolator.
        lAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                leftView.setTranslationX(-w);
                rightView.setTranslationX(w);
                scrollView.setTranslationY(-ah - bottomGap);
            }
        });
        rAnim.setInterpolator(easeOutInterpolator);
        rAnim.setDuration(duration);
        vAnim.setInterpolator(easeOutInterpolator);
        vAnim.setDuration(duration);
        lAnim.start();
        rAnim.start();
        vAnim.start();
    }

    @TargetApi(11)
    private void animateReset(float vy) {
        // NORMAL lets onInterceptTouchEvent capture the next gesture.
        state = TouchState.NORMAL;
        int width = getMeasuredWidth();
        int halfWidth = width / 2;
        int dx = (int) (width - rightView.getTranslationX());
        float distanceRatio = Math.min(1.0f, 1.0f * Math.abs(dx) / width);
        float distanceInfluenceForSnapDuration = sineCurve(distanceRatio);
        float distance = halfWidth + distanceInfluenceForSnapDuration * halfWidth;

        int duration = 0;
        vy = Math.abs(vy);
        if (vy > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / vy));
        } else {
            duration = (int) ((float) Math.abs(dx) / width * 600);
        }

        final int ah = arrowView.getMeasuredHeight();
        duration = Math.min(Math.abs(duration), 600);
        ObjectAnimator lAnim = createTranslateAnimator(leftView, 1, 0);
        ObjectAnimator rAnim = createTranslateAnimator(rightView, 1, 0);
        ObjectAnimator vAnim = createTranslateAnimator(scrollView, 0, getMeasuredHeight() - bottomMargin - ah - bottomGap);
        lAnim.setInterpolator(easeOutInterpolator);
        lAnim.setDuration(duration);
        lAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                leftView.setTranslationX(0);
                rightView.setTranslationX(0);
                scrollView.setTranslationY(getMeasuredHeight() - bottomMargin - ah - bottomGap);
                arrowView.setVisibility(VISIBLE);
            }
        });
        rAnim.setInterpolator(easeOutInterpolator);
        rAnim.setDuration(duration);
        vAnim.setInterpolator(easeOutInterpolator);
        vAnim.setDuration(duration);
        lAnim.start();
        rAnim.start();
        vAnim.start();
    }

    float sineCurve(float x) {
        // Gives 0 at x = 0.5, negative below and positive above, shifting the snap distance around
        // half the width.
        return (float) Math.sin((float) ((x - 0.5f) * 0.4712389167638204));
    }

    private enum TouchState {
        DRAGING, NORMAL, DRAGGED
    }
}
