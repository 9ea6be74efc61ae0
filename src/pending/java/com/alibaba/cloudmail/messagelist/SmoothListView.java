/*
 * List view that lets a row follow horizontal drags, forwarding them to rows that implement
 * SlideInterface. dispatchTouchEvent sees each event first. On down it records the start point,
 * resets state and calls the touched row's onDown; on move, until a drag starts, it classifies the
 * gesture as horizontal (dragging) or vertical (swipe turned off). onInterceptTouchEvent takes the
 * stream from children once dragging is set. onTouchEvent then feeds move deltas to the row
 * through onSlide and the release velocity through onUp. Mode 0 disables swiping, though down
 * events still reset the tracking.
 */
package com.alibaba.cloudmail.messagelist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.alibaba.cloudmail.activity.SlideInterface;

/**
 * 自定义ListView，实现滑动效果
 * 
 */
public class SmoothListView extends ListView {
    private float lastX;
    private float downX;
    private float lastY;
    private float downY;
    /**
     * Platform distance in pixels, scaled for screen density, that a move must exceed before it
     * counts as a gesture.
     */
    private float touchSlop;
    /**
     * Obtained on the first down and cleared on each later down, so velocities cover only the
     * current gesture.
     */
    private VelocityTracker velocityTracker;
    // 是否正在拖动，ACTION_MOVE情况下，横向位移超出touchSlop时，设置为true，ACTION_DOWN时或被拖动的View不支持滑动时设置为false
    private boolean dragging;
    // 是否允许滑动，竖直方向时为false
    private boolean swipeEnabled;
    // 为0时不处理滑动
    private int mode = 1;
    // 当前被拖动的View
    private View dragView;
    /**
     * Index among the current child views, not an adapter position: pressedPosition minus the
     * first visible position. It stays -1 until the first down.
     */
    private int dragChildIndex = -1;
    // 上次被拖动的View
    private View lastDragView;
    private int lastChildIndex = -1;
    private int pressedPosition;

    private Callback callback;

    public SmoothListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmoothListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 0 disables swiping and any other value enables it; the default is 1.
     */
    public final void setMode(int model) {
        mode = model;
    }

    public final boolean isDragging() {
        return dragging;
    }

    private void init(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * 处理velocityTracker速度测量器
     * 
     * @param event 以屏幕坐标加入速度测量器的触摸事件
     */
    private void trackVelocity(MotionEvent event) {
        // Example: a list placed at screen x 100 sees a touch at local x 30 with raw x 130. The
        // offset of 100 moves the event into screen coordinates for the tracker and then back, so
        // later handlers get it unchanged.
        float deltaX = event.getRawX() - event.getX();
        float deltaY = event.getRawY() - event.getY();
        event.offsetLocation(deltaX, deltaY);
        velocityTracker.addMovement(event);
        event.offsetLocation(-deltaX, -deltaY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == 0) {
            return super.onTouchEvent(ev);
        }

        int action;
        // Only a gesture that dispatch has already judged horizontal is consumed here; taps and
        // vertical scrolls go to ListView.
        if (dragging && swipeEnabled) {
            action = ev.getAction();
            trackVelocity(ev);

            View dragView = getChildAt(dragChildIndex);
            switch (action) {
            case MotionEvent.ACTION_MOVE:

                // The delta is measured from the previous move, so onSlide gets increments: x
                // going from 50 to 58 passes 8.
                float delta = ev.getX() - lastX;
                if (dragView != null && dragView instanceof SlideInterface) {
                    ((SlideInterface) dragView).onSlide(delta);
                }

                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears any pressed highlight ListView set on down, since the gesture ended as a
                // drag.
                setPressed(false);
                if (dragView != null && dragView instanceof SlideInterface) {
                    ((SlideInterface) dragView).onUp(velocityTracker);
                }
                Log.d("SmoothListView", "onUp dragView = " + dragView);
                break;
            }
            // 此处务必设为true
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // In mode 0 only down events reach the tracking branch; everything else goes straight to
        // ListView.
        if (mode == 0 && ev.getAction() != MotionEvent.ACTION_DOWN) {
            return super.dispatchTouchEvent(ev);
        } else {
            switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                lastX = downX = ev.getX();
                lastY = downY = ev.getY();
                dragging = false;
                swipeEnabled = true;
                velocityTracker.clear();
                trackVelocity(ev);

                int firstVisiblePos = getFirstVisiblePosition();
                // pointToPosition returns INVALID_POSITION (-1) when no row is under the touch.
                // The index then goes negative and getChildAt returns null, so nothing is dragged
                // in that gesture.
                pressedPosition = pointToPosition((int) downX, (int) downY);
                Log.d("SmoothListView", "firstVisiblePos = " + firstVisiblePos + " index = " + (pressedPosition - firstVisiblePos));
                dragChildIndex = pressedPosition - firstVisiblePos;
                dragView = getChildAt(pressedPosition - firstVisiblePos);
                if (dragView != null) {
                    final int count = getChildCount();
                    if (lastChildIndex != -1 && lastChildIndex < count) {
                        if (lastChildIndex != dragChildIndex) {
                            getChildAt(lastChildIndex);
                        } else {
                            getChildAt(lastChildIndex);
                        }
                    }
                    Log.d("SmoothListView", "onDown dragView = " + dragView);
                    lastDragView = dragView;
                    lastChildIndex = dragChildIndex;

                    if (dragView != null && dragView instanceof SlideInterface) {
                        ((SlideInterface) dragView).onDown();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:

                if (!dragging && swipeEnabled && dragView != null) {
                    float deltaX = ev.getX() - downX;
                    float deltaY = ev.getY() - downY;

                    trackVelocity(ev);

                    // Horizontal means |dx| past the slop with |dy| under |dx|·tan 30° (about
                    // 0.577·|dx|). Example: dx 40 and dy 20 give 23.1 > 20, so a drag starts.
                    // Vertical means |dy| past the slop with |dy|·tan 60° (about 1.732·|dy|) above
                    // |dx|. Example: dx 10 and dy 30 give 52 > 10. Below the slop neither branch
                    // fires and the gesture stays unclassified.
                    if (Math.abs(deltaX) > touchSlop
                            && Math.abs(deltaX) * Math.tan(Math.toRadians(30)) > Math.abs(deltaY)) {
                        dragging = true;
                        // lastX is reset here so the first onSlide delta starts at this point
                        // instead of jumping by the slop distance.
                        lastX = ev.getX();
                        lastY = ev.getY();
                        downX = lastX;
                        downY = lastY;
                        View dragView = getChildAt(dragChildIndex);
                        if (dragView != null && dragView instanceof SlideInterface) {
                            ((SlideInterface) dragView).onSlideStart();
                        }
                    } else if (Math.abs(deltaY) > touchSlop && Math.abs(deltaY) * Math.tan(Math.toRadians(60)) > Math.abs(deltaX)) {
                        // Vertical gestures are left to ListView scrolling until the next down.
                        swipeEnabled = false;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
            }
            // Each event still reaches ListView's dispatch, which routes it through
            // onInterceptTouchEvent and onTouchEvent.
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept;
        if (mode != 0 && swipeEnabled) {
            View dragView = getChildAt(dragChildIndex);
            // A drag is dropped when the touched child is missing or does not implement
            // SlideInterface, so ordinary rows keep normal scrolling.
            if (dragView == null || dragView != null && !(dragView instanceof SlideInterface)) {
                dragging = false;
            }
            if (dragging && getParent() != null) {
                // Stops ancestors from claiming the horizontal gesture while a row is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Returning true while dragging takes later events away from the row child, which gets
            // a cancel, and sends them to onTouchEvent.
            intercept = dragging;
        } else {
            intercept = super.onInterceptTouchEvent(ev);
        }
        return intercept;
    }

    public static interface Callback {

    }
}
