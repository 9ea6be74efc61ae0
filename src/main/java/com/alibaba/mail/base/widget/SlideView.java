/*
 * Lets a FrameLayout be dragged to the right by a touch that starts inside a slide region. On
 * release it either animates the view off to the right or back to rest. onInterceptTouchEvent
 * records the down point and, once movement passes the touch slop, decides whether the gesture is
 * a rightward drag; from then on onTouchEvent moves translationX with the finger. On up or cancel,
 * the release velocity and distance choose animateSlideOut or animateBack, whose update listeners
 * keep feeding translationX to setOffsetPixel. The SlideCallback decides whether and where a slide
 * may start and hears of its start, progress and finish.
 */
package com.alibaba.mail.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import app.log4.Logger2;
import app.resource.StyleableAttrs;

public class SlideView extends FrameLayout implements ViewGroup.OnHierarchyChangeListener {
    private static transient /* synthetic */ IpChange $ipChange;
    /**
     * Display density, which scales the release velocity cap and the flick threshold in
     * onTouchEvent.
     */
    private float density;

    /**
     * Set once a rightward move passes the slop; while true, onInterceptTouchEvent claims the
     * gesture and onTouchEvent moves the view.
     */
    private boolean dragging;
    private Drawable shadow;
    private int shadowWidth;
    /**
     * Paging touch slop in pixels that a move must reach before it is classed as horizontal or
     * vertical.
     */
    private float touchSlop;
    /**
     * True while the current gesture may still become a slide: it began inside slideRegion with
     * the callback's consent and has not turned vertical.
     */
    private boolean tracking;
    private float downY;
    /**
     * Obtained on a down and recycled on up or cancel, so it is null between gestures.
     */
    private VelocityTracker velocityTracker;
    private boolean slideEnabled = true;
    private SlideCallback callback;
    /**
     * Last translation passed to setOffsetPixel; reset to 0 on each down so the next change is
     * reported again.
     */
    private float offsetPixel = 0;
    /**
     * Divisor that turns offsetPixel into the 0..1 progress fraction.
     */
    private int screenWidth;
    private boolean fromRightEdge;
    /**
     * Raw x of the down; when a drag starts it is rebased to rawX minus the current translationX
     * so the view does not jump under the finger.
     */
    private float downX;
    /**
     * Rightmost raw x at which a down can start tracking, in pixels once setSlideEdgeRegion has
     * resolved it.
     */
    private int slideRegion = -1;
    /**
     * With 2 and a callback set, animateSlideOut reports onSlideFinished at once with no
     * animation; any other value animates the view out first.
     */
    private int exitMode = 2;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The edge region is read with getLayoutDimension, so match_parent (-1) resolves to the full
     * display width and wrap_content (-2) to a 15dp edge. A plain dimension stays in slideRegion
     * as its pixel size. Exit mode defaults to 2 and sliding to enabled.
     */
    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default callback allows a slide from any touch point, reports no full slide and
        // ignores every event. onInterceptTouchEvent treats a null callback the same way.
        this.callback = new SlideCallback() {
            private static transient /* synthetic */ IpChange $ipChange;

            public void onSlideStart() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-569765426")) {
                    ipChange.ipc$dispatch("-569765426", new Object[]{this});
                }
            }

            public void onSlideFinished(View slideView) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "681252560")) {
                    ipChange.ipc$dispatch("681252560", new Object[]{this, slideView});
                }
            }

            public boolean canSlide(float touchDownX, float touchDownY) {
                IpChange ipChange = $ipChange;
                return AndroidInstantRuntime.support(ipChange, "-1603829143") ? ((Boolean) ipChange.ipc$dispatch("-1603829143", new Object[]{this, Float.valueOf(touchDownX), Float.valueOf(touchDownY)})).booleanValue() : true;
            }

            public boolean fullSlide() {
                IpChange ipChange = $ipChange;
                return AndroidInstantRuntime.support(ipChange, "-1040050586") ? ((Boolean) ipChange.ipc$dispatch("-1040050586", new Object[]{this})).booleanValue() : false;
            }

            public void onSlideProgress(float percent) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-473907827")) {
                    ipChange.ipc$dispatch("-473907827", new Object[]{this, Float.valueOf(percent)});
                }
            }

        };
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SLIDE_VIEW);
        this.slideEnabled = a.getBoolean(StyleableAttrs.SLIDE_VIEW_CAN_SLIDE, true);
        this.exitMode = a.getInt(StyleableAttrs.SLIDE_VIEW_EXIT_MODE, 2);
        int width = a.getLayoutDimension(StyleableAttrs.SLIDE_VIEW_EDGE_REGION, -1);
        this.slideRegion = width;
        setSlideEdgeRegion(width);
        a.recycle();
        // Caches slop, screen width and density here, so they are ready before the first touch
        // event.
        init();
    }

    private void recycleVelocityTracker() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "209664142")) {
            ipChange.ipc$dispatch("209664142", new Object[]{this});
            return;
        }
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * The view moves itself while dragging, so its local coordinates shift with it. The event is
     * offset to raw screen coordinates for the tracker, then shifted back so later handlers still
     * see local ones.
     */
    private void addMovement(MotionEvent event) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1309049330")) {
            ipChange.ipc$dispatch("1309049330", new Object[]{this, event});
            return;
        }
        float deltaX = event.getRawX() - event.getX();
        float deltaY = event.getRawY() - event.getY();
        event.offsetLocation(deltaX, deltaY);
        this.velocityTracker.addMovement(event);
        event.offsetLocation(-deltaX, -deltaY);
    }

    /**
     * Acts only when x changes. The callback gets x/screenWidth clamped to 0..1: 540 on a
     * 1080-wide screen gives 0.5, and a negative x gives 0.
     */
    private void setOffsetPixel(float x) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1183968734")) {
            ipChange.ipc$dispatch("1183968734", new Object[]{this, Float.valueOf(x)});
        } else if (this.offsetPixel != x) {
            this.offsetPixel = x;
            invalidate();
            if (this.callback != null) {
                float f = x / ((float) this.screenWidth);
                if (f > 1.0f) {
                    f = 1.0f;
                }
                if (f < 0.0f) {
                    f = 0.0f;
                }
                this.callback.onSlideProgress(f);
            }
        }
    }

    /**
     * velocity is the release x-velocity in px/s, or 0 when the slide-out comes from distance
     * alone.
     */
    @SuppressLint({"NewApi"})
    public void animateSlideOut(float velocity) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1935380344")) {
            ipChange.ipc$dispatch("1935380344", new Object[]{this, Float.valueOf(velocity)});
            return;
        }
        if (this.callback == null || this.exitMode != 2) {
            setLayerEnabled(true);
            // Math.abs makes the target +getSize() whichever sign the branch yields, so the view
            // always leaves to the right.
            float finalX = Math.abs((float) ((velocity < 0.0f || (velocity == 0.0f && ViewHelper.getTranslationX(this) < 0.0f) || (velocity == 0.0f && ViewHelper.getTranslationX(this) == 0.0f)) ? -getSize() : getSize()));
            int size = getSize();
            int halfWid = size / 2;
            int distX = (int) (((float) size) - ViewHelper.getTranslationX(this));
            float distanceInfluenceForSnapDuration = easeSine(Math.min(1.0f, (((float) Math.abs(distX)) * 1.0f) / (((float) size) * 1.0f)));
            float distance = ((float) halfWid) + (((float) halfWid) * distanceInfluenceForSnapDuration);
            float speed = Math.abs(velocity);
            // distX is the distance still to travel; its share of the width is eased by easeSine
            // into about 0.77 to 1.23 times half the width. With speed, the time is four times
            // distance/speed in ms; without, it is the remaining share of 600 ms; either way it is
            // capped at 600. Width 1080 at translation 540 gives ease 0 and distance 540, so 3000
            // px/s gives min(720,600)=600 and zero velocity gives 300.
            int duration = Math.min(speed > 0.0f ? Math.round(1000.0f * Math.abs(distance / speed)) * 4 : (int) ((((float) Math.abs(distX)) / ((float) size)) * 600.0f), 600);
            ObjectAnimator animator = createTranslationAnimator(this, finalX);
            animator.setInterpolator(interpolator);
            animator.setDuration((long) duration);
            animator.addListener(new AnimatorListenerAdapter() {
                private static transient /* synthetic */ IpChange $ipChange;

                @Override
                public void onAnimationEnd(Animator animation) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1806879099")) {
                        ipChange.ipc$dispatch("-1806879099", new Object[]{this, animation});
                        return;
                    }
                    // The hardware layer used for the animation is dropped before the owner is
                    // told the view has left.
                    SlideView.this.setLayerEnabled(false);
                    if (SlideView.this.callback != null) {
                        SlideView.this.callback.onSlideFinished(SlideView.this);
                    }
                }
            });
            final SlideView view = this;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private static transient /* synthetic */ IpChange $ipChange;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "821196797")) {
                        ipChange.ipc$dispatch("821196797", new Object[]{this, animation});
                        return;
                    }
                    // Passes each animated translationX to setOffsetPixel so progress keeps
                    // reaching the callback during the animation.
                    SlideView.this.setOffsetPixel(ViewHelper.getTranslationX(view));
                }
            });
            animator.start();
            return;
        }
        // With exit mode 2 and a callback set, the owner handles the exit and the view is not
        // moved.
        this.callback.onSlideFinished(this);
    }

    /**
     * Must run before touch handling: it caches slop, screen width and density, builds the shadow
     * drawable and its 60dp width, and registers this view as its own hierarchy listener.
     */
    void init() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-698088925")) {
            ipChange.ipc$dispatch("-698088925", new Object[]{this});
            return;
        }
        this.touchSlop = (float) ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.density = displayMetrics.density;
        this.shadow = new ColorDrawable(ViewCompat.MEASURED_STATE_MASK);
        this.shadowWidth = dpToPx(60);
        setOnHierarchyChangeListener(this);
    }

    // Quintic ease-out.
    private static final Interpolator interpolator = new Interpolator() {
        private static transient /* synthetic */ IpChange $ipChange;

        @Override
        public float getInterpolation(float t) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1265467033")) {
                return ((Float) ipChange.ipc$dispatch("1265467033", new Object[]{this, Float.valueOf(t)})).floatValue();
            }
            // t=0.5 gives (-0.5)^5+1 = 0.96875, so most of the motion happens early.
            float t2 = t - 1.0f;
            return (t2 * t2 * t2 * t2 * t2) + 1.0f;
        }
    };

    /**
     * Returns the view to translationX 0 using the same velocity and distance based duration as
     * animateSlideOut, but distX is the current translation. For example, 216 of width 1080 with
     * zero velocity gives 216/1080*600=120 ms. The callback hears progress only, never a finish.
     */
    public void animateBack(float velocity) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "985625755")) {
            ipChange.ipc$dispatch("985625755", new Object[]{this, Float.valueOf(velocity)});
            return;
        }
        ObjectAnimator animator = createTranslationAnimator(this, 0.0f);
        setLayerEnabled(true);
        int size = getSize();
        int halfWid = size / 2;
        int distX = (int) ViewHelper.getTranslationX(this);
        float distanceInfluenceForSnapDuration = easeSine(Math.min(1.0f, (((float) Math.abs(distX)) * 1.0f) / (((float) size) * 1.0f)));
        float distance = ((float) halfWid) + (((float) halfWid) * distanceInfluenceForSnapDuration);
        float speed = Math.abs(velocity);
        int duration = Math.min(speed > 0.0f ? Math.round(1000.0f * Math.abs(distance / speed)) * 4 : (int) ((((float) Math.abs(distX)) / ((float) size)) * 600.0f), 600);
        if (duration < 0) {
            duration = 300;
        }
        animator.setInterpolator(interpolator);
        animator.setDuration((long) duration);
        final SlideView view = this;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1537770208")) {
                    ipChange.ipc$dispatch("1537770208", new Object[]{this, animation});
                    return;
                }
                // An exception while reporting progress is logged verbosely and the animation
                // keeps running.
                try {
                    SlideView.this.setOffsetPixel(ViewHelper.getTranslationX(view));
                } catch (Exception e) {
                    Logger2.verbose("SlideView", e.getMessage());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onAnimationEnd(Animator animation) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1907791066")) {
                    ipChange.ipc$dispatch("-1907791066", new Object[]{this, animation});
                    return;
                }
                // Only the layer is cleared; the return to rest is not reported to the callback.
                SlideView.this.setLayerEnabled(false);
            }
        });
        animator.start();
    }

    /**
     * Returns true only once dragging has begun. Until then events pass to children while this
     * method keeps watching them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1483555598")) {
            return ((Boolean) ipChange.ipc$dispatch("-1483555598", new Object[]{this, ev})).booleanValue();
        } else if (!this.slideEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            int action = ev.getAction();
            float rawX = ev.getRawX();
            float rawY = ev.getRawY();
            switch (action) {
                // On down every gesture flag resets, the tracker is obtained or cleared, and the
                // raw down point is recorded.
                case 0:
                    this.dragging = false;
                    this.tracking = false;
                    this.offsetPixel = 0;
                    if (this.velocityTracker == null) {
                        this.velocityTracker = VelocityTracker.obtain();
                    }
                    this.velocityTracker.clear();
                    addMovement(ev);
                    this.downX = rawX;
                    this.downY = rawY;
                    boolean isFullSlide = this.callback != null && this.callback.fullSlide();
                    // A negative region is passed back as is. Otherwise it is replaced on every
                    // down: by the full width when callback.fullSlide() is true, else by the 15dp
                    // edge. A dimension set earlier, including one from XML, therefore lasts only
                    // until the first down.
                    int i = this.slideRegion;
                    if (i < 0) {
                        setSlideEdgeRegion(i);
                    } else if (isFullSlide) {
                        setSlideEdgeRegion(-1);
                    } else {
                        setSlideEdgeRegion(-2);
                    }
                    this.fromRightEdge = this.downX > ((float) this.slideRegion);
                    // Tracking needs the callback's consent and a down inside the region. At
                    // density 3 the 15dp edge is 45px, so a down at raw x 30 tracks and one at 200
                    // does not.
                    this.tracking = (this.callback == null || this.callback.canSlide(rawX, rawY)) && this.downX <= ((float) this.slideRegion);
                    break;
                // Up and cancel end the gesture and release the tracker.
                case 1:
                case 3:
                    this.dragging = false;
                    this.tracking = false;
                    recycleVelocityTracker();
                    break;
                case 2:
                    if (this.tracking && !this.dragging) {
                        addMovement(ev);
                        float deltaX = rawX - this.downX;
                        float deltaY = rawY - this.downY;
                        // A mainly vertical move past the slop stops tracking for the rest of the
                        // gesture, leaving it to children.
                        if (Math.abs(deltaY) >= this.touchSlop && Math.abs(deltaY) > Math.abs(deltaX)) {
                            this.tracking = false;
                            break;
                        } else if (deltaX >= this.touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
                            SlideCallback slideCallback = this.callback;
                            if (slideCallback != null) {
                                slideCallback.onSlideStart();
                            }
                            // Asks ancestors not to intercept, so the drag keeps receiving events.
                            requestDisallowInterceptTouchEvent(true);
                            this.dragging = true;
                            setLayerEnabled(true);
                            // Rebases downX so that rawX - downX equals the current translation at
                            // this point.
                            this.downX = rawX - ViewHelper.getTranslationX(this);
                            break;
                        }
                    }
                    break;
                // Any other action, such as a second pointer going down, stops tracking.
                default:
                    this.tracking = false;
                    break;
            }
            // Returning true routes the rest of the gesture to onTouchEvent instead of the
            // children.
            return this.dragging || super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Moves the view only while a drag claimed by onInterceptTouchEvent is under way; otherwise
     * FrameLayout handles the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "904579058")) {
            return ((Boolean) ipChange.ipc$dispatch("904579058", new Object[]{this, ev})).booleanValue();
        } else if (!this.slideEnabled || !this.tracking || !this.dragging) {
            return super.onTouchEvent(ev);
        } else {
            addMovement(ev);
            int action = ev.getAction();
            float upVelocityX = 0.0f;
            if (action != 1) {
                if (action == 2) {
                    // The offset follows the finger from the rebased downX and never goes left of
                    // the resting position.
                    float slideOffset = ev.getRawX() - this.downX;
                    if (slideOffset < 0.0f) {
                        slideOffset = 0.0f;
                    }
                    if (this.fromRightEdge) {
                        int i = this.shadowWidth;
                        if (slideOffset < ((float) i)) {
                            slideOffset = 0.0f;
                        } else {
                            slideOffset -= (float) (i / 2);
                        }
                    }
                    // Progress is reported before the translation is applied; both use the same
                    // offset.
                    setOffsetPixel(slideOffset);
                    ViewHelper.setTranslationX(this, slideOffset);
                    return true;
                } else if (action != 3) {
                    // Actions other than move, up and cancel are consumed without effect.
                    return true;
                }
            }
            setLayerEnabled(false);
            VelocityTracker tracker = this.velocityTracker;
            // Velocity is in px/s, capped at 2000*density; the flick threshold is 100*density,
            // e.g. 6000 and 300 at density 3.
            tracker.computeCurrentVelocity(1000, this.density * 2000.0f);
            float getVelocityThreshold = this.density * 100.0f;
            float velocityX = tracker.getXVelocity();
            float upVelocityY = tracker.getYVelocity();
            // Without a flick, the view slides out only if it has moved at least half the display
            // width. It then passes velocity 0, so the duration follows the remaining distance: on
            // a 1080 display a translation of 600 slides out and 400 returns.
            boolean startedNotLeftEdge = ViewHelper.getTranslationX(this) >= ((float) (getContext().getResources().getDisplayMetrics().widthPixels / 2));
            int isLeftEdge = 0;
            // A flick is a horizontal speed above both the threshold and the vertical speed; its
            // direction picks slide-out or return.
            if (Math.abs(velocityX) > getVelocityThreshold && Math.abs(velocityX) > Math.abs(upVelocityY)) {
                isLeftEdge = 1;
            }
            if (isLeftEdge != 0) {
                if (velocityX > 0.0f) {
                    if (isLeftEdge != 0) {
                        upVelocityX = velocityX;
                    }
                    animateSlideOut(upVelocityX);
                } else {
                    animateBack(velocityX);
                }
            } else if (startedNotLeftEdge) {
                if (isLeftEdge != 0) {
                    upVelocityX = velocityX;
                }
                animateSlideOut(upVelocityX);
            } else {
                animateBack(velocityX);
            }
            // Released here because a claimed gesture's up no longer reaches
            // onInterceptTouchEvent.
            recycleVelocityTracker();
            return true;
        }
    }

    // -1 makes the whole screen width slidable, -2 only a 15dp edge.
    public void setSlideEdgeRegion(int edgeRegion) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1579456400")) {
            ipChange.ipc$dispatch("1579456400", new Object[]{this, Integer.valueOf(edgeRegion)});
        } else if (edgeRegion == -1 || edgeRegion == -1) {
            this.slideRegion = getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        } else if (edgeRegion == -2) {
            this.slideRegion = dpToPx(15);
        }
    }

    /**
     * With a single target value, the animator starts from the view's current translationX.
     */
    private ObjectAnimator createTranslationAnimator(View target, float x) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2045517566")) {
            return (ObjectAnimator) ipChange.ipc$dispatch("2045517566", new Object[]{this, target, Float.valueOf(x)});
        }
        return ObjectAnimator.ofFloat(target, "translationX", new float[]{x});
    }

    /**
     * Rounds to nearest: 15dp at density 2.75 is 41.25+0.5, truncated to 41.
     */
    private int dpToPx(int dp) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-37896014")) {
            return ((Integer) ipChange.ipc$dispatch("-37896014", new Object[]{this, Integer.valueOf(dp)})).intValue();
        }
        return (int) ((((float) dp) * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Measured width, 0 before the first measure pass; it is the slide-out target and the base of
     * the duration ratios.
     */
    private int getSize() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-645855981") ? ((Integer) ipChange.ipc$dispatch("-645855981", new Object[]{this})).intValue() : getMeasuredWidth();
    }

    /**
     * Switches between a hardware layer (2) and none (0) around drags and animations.
     */
    private void setLayerEnabled(boolean enabled) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1380265909")) {
            ipChange.ipc$dispatch("-1380265909", new Object[]{this, Boolean.valueOf(enabled)});
        } else {
            ViewCompat.setLayerType(this, enabled ? 2 : 0, null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1426539888")) {
            ipChange.ipc$dispatch("1426539888", new Object[]{this, canvas});
            return;
        }
        super.dispatchDraw(canvas);
    }

    // Sine easing that scales the snap distance by how far the view already travelled.
    float easeSine(float x) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1048158556")) {
            return ((Float) ipChange.ipc$dispatch("-1048158556", new Object[]{this, Float.valueOf(x)})).floatValue();
        }
        // x in 0..1 gives about -0.233 to 0.233, with 0 at x=0.5, so the snap distance moves by up
        // to about 23% of half the width either way.
        return (float) Math.sin((double) ((float) ((x - 0.5f) * 0.4712389167638204d)));
    }

    /**
     * The resolved pixel region, which onInterceptTouchEvent re-resolves on each down.
     */
    public float getSlideRegion() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-972933516")) {
            return ((Float) ipChange.ipc$dispatch("-972933516", new Object[]{this})).floatValue();
        }
        return (float) this.slideRegion;
    }

    @Override
    protected void onAttachedToWindow() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-381797915")) {
            ipChange.ipc$dispatch("-381797915", new Object[]{this});
        } else {
            super.onAttachedToWindow();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1360551978")) {
            ipChange.ipc$dispatch("1360551978", new Object[]{this, Boolean.valueOf(changed), Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom)});
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * canSlide gets the raw down x and y, and fullSlide picks the full-width or edge region on
     * each down. onSlideStart fires when a drag begins and onSlideProgress reports 0..1.
     * onSlideFinished fires after a slide-out, or at once in exit mode 2.
     */
    public interface SlideCallback {
        boolean canSlide(float f, float f2);

        boolean fullSlide();

        void onSlideFinished(View view);

        void onSlideProgress(float f);

        void onSlideStart();
    }

    /**
     * A null callback is allowed: every use checks for it, and animateSlideOut then always
     * animates.
     */
    public void setCallback(SlideCallback callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-476264294")) {
            ipChange.ipc$dispatch("-476264294", new Object[]{this, callback});
            return;
        }
        this.callback = callback;
    }

    /**
     * False makes both touch methods defer to FrameLayout.
     */
    public void setCanSlide(boolean slidable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-794656128")) {
            ipChange.ipc$dispatch("-794656128", new Object[]{this, Boolean.valueOf(slidable)});
        } else {
            this.slideEnabled = slidable;
        }
    }

    /**
     * Read on each slide-out, so a change applies to the next release.
     */
    public void setExitMode(int index) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1091939023")) {
            ipChange.ipc$dispatch("1091939023", new Object[]{this, Integer.valueOf(index)});
            return;
        }
        this.exitMode = index;
    }

    /**
     * Apart from the hook dispatch, adding or removing children has no effect.
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-37836011")) {
            ipChange.ipc$dispatch("-37836011", new Object[]{this, parent, child});
        }
    }

    @Override
    public void onChildViewRemoved(View p, View child) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1297569717")) {
            ipChange.ipc$dispatch("1297569717", new Object[]{this, p, child});
        }
    }
}
