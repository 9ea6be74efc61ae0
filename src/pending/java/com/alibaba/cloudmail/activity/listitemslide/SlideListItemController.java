/*
 * Tracks horizontal swipes on rows of a MessageListFragment's list through one shared instance. On
 * ACTION_DOWN, onInterceptTouchEvent resets its flags, starts a velocity trace and finds the row
 * under the finger. On later moves it classifies the gesture by angle. Once sliding,
 * lockParentTouch stops the list's parent from intercepting. onTouchEvent then forwards each
 * move's x offset and the release velocity to the fragment, and also to the row when it implements
 * SlideInterface. attachFragment must run before any event is passed in.
 */
package com.alibaba.cloudmail.activity.listitemslide;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.alibaba.cloudmail.activity.MessageListFragment;
import com.alibaba.cloudmail.activity.SlideInterface;

import java.util.HashMap;

public final class SlideListItemController {

    public interface Callback {
    }

    private static SlideListItemController sInstance;
    private MessageListFragment listFragment;

    private boolean dragStarted;
    private boolean sliding;
    private boolean tracking;
    private boolean locked;
    private boolean dismissing;
    // 0 disables sliding
    private int mode = 1;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    private int position = -1;
    private View itemView;
    private View previousView;

    private VelocityTracker velocityTracker;

    private float touchSlop;

    HashMap<Long, Integer> positionById = new HashMap<>();

    private SlideListItemController() {
    }

    /**
     * Created on the first call; later callers share the same controller and its gesture state.
     */
    public static SlideListItemController getInstance() {
        if (sInstance == null) {
            sInstance = new SlideListItemController();
        }
        return sInstance;
    }

    public final void attachFragment(MessageListFragment fragment) {
        this.listFragment = fragment;
        // The slop that a move must exceed before the angle test in onInterceptTouchEvent applies;
        // it stays 0 until a fragment is attached.
        touchSlop = ViewConfiguration.get(listFragment.getActivity().getApplicationContext())
                .getScaledTouchSlop();
    }

    public final boolean onTouchEvent(MotionEvent ev) {
        if (locked && isScrolling()) {
            return true; // lie to the ListView that you dealt with the event
        }

        // Events are consumed only after onInterceptTouchEvent has marked a slide and kept
        // tracking; velocityTracker exists by then because the ACTION_DOWN that set tracking
        // obtained it.
        if (mode == 0 || !sliding || !tracking) {
            return false;
        }

        int action = ev.getAction();
        float x;
        float translationX;
        trackVelocity(ev);
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                listFragment.getListView().setPressed(false);
                if (itemView != null && itemView instanceof SlideInterface) {
                    ((SlideInterface) itemView).onSlideRelease(velocityTracker);
                }
                listFragment.onSwipeVelocity(position, itemView, velocityTracker);
                break;
            case MotionEvent.ACTION_MOVE:

                x = ev.getX();
                // The offset is measured from the previous move, not from the touch-down: with
                // lastX 100 and x 112 the row is moved by 12, and lastX then becomes 112.
                translationX = x - lastX;
                if (itemView != null && itemView instanceof SlideInterface) {
                    ((SlideInterface) itemView).onSlideBy(translationX);
                }
                listFragment.onSwipeOffset(position, itemView, translationX);
                lastX = ev.getX();

                break;

            default:
                break;
        }
        return true;
    }

    // the tracker gets the event in raw screen coordinates
    private void trackVelocity(MotionEvent ev) {
        // Shifts the event into raw screen coordinates for the tracker and shifts it straight
        // back, so the caller still sees view-local coordinates afterwards.
        final float rawxDelta = ev.getRawX() - ev.getX();
        final float rawyDelta = ev.getRawY() - ev.getY();
        ev.offsetLocation(rawxDelta, rawyDelta);
        velocityTracker.addMovement(ev);
        ev.offsetLocation(-rawxDelta, -rawyDelta);
    }

    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked && isScrolling()) {
            return false; // we never dealt with this event
        }

        int action = ev.getAction();

        // With sliding disabled, ACTION_DOWN is still recorded so the start point and row stay
        // current, but every other action is ignored.
        if (mode == 0 && ev.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.clear();
                trackVelocity(ev);
                lastX = downX = ev.getX();
                lastY = downY = ev.getY();
                dragStarted = false;
                sliding = false;
                tracking = true;

                int startPosition = listFragment.getListView().getFirstVisiblePosition();
                position = listFragment.getListView().pointToPosition((int) downX, (int) downY);
                // pointToPosition gives -1 when no row is under the point; getChildAt then gets a
                // negative index and returns null, which makes lockParentTouch clear sliding.
                itemView = listFragment.getListView().getChildAt(position - startPosition);

                if (previousView != null && previousView instanceof SlideInterface) {
                    if (previousView != itemView) {
                    } else {
                    }
                }

                previousView = itemView;

                if (itemView != null && itemView instanceof SlideInterface) {
                    ((SlideInterface) itemView).onTouchDown();
                }
                listFragment.onSlideStart(position, itemView);

                break;

            case MotionEvent.ACTION_MOVE:
                if (sliding || !tracking) {
                    break;
                }

                final float deltaX = ev.getX() - downX;
                final float deltaY = ev.getY() - downY;
                trackVelocity(ev);
                // tan(30°) is about 0.577. With a touchSlop of 16, dx 40 and dy 20 start a slide
                // because 40 × 0.577 ≈ 23.1 exceeds 20. With dx 40 and dy 30 no slide starts, and
                // because 30 × 0.577 ≈ 17.3 is below 40, tracking goes on.
                if (Math.abs(deltaX) > touchSlop
                        && Math.abs(deltaX) * Math.tan(Math.toRadians(30)) > Math.abs(deltaY)) {
                    sliding = true;
                    dragStarted = true;
                    // The start point is reset to where the slide was detected, so the first
                    // offset sent from onTouchEvent counts from here rather than from the
                    // touch-down.
                    lastX = downX = ev.getX();
                    lastY = downY = ev.getY();
                    // The fragment gets onSlideEnd as soon as the gesture is classified as a
                    // slide, following the onSlideStart sent on touch-down.
                    listFragment.onSlideEnd(position, itemView);
                    if (itemView != null && itemView instanceof SlideInterface) {
                        ((SlideInterface) itemView).onSlideStarted();
                    }
                } else if (Math.abs(deltaY) > touchSlop
                        && Math.abs(deltaY) * Math.tan(Math.toRadians(30)) > Math.abs(deltaX)) {
                    // Within 30 degrees of vertical (|dx| < 0.577|dy|) the gesture is dropped until
                    // the next ACTION_DOWN. Between 30 and 60 degrees neither branch fires, and
                    // classification waits for more movement.
                    tracking = false;
                }
                break;

            default:
                break;
        }
        // Always false, so interception is never requested from this method.
        return false;
    }

    public final boolean isScrolling() {
        // True when the fragment's current position is 1; false while no fragment is attached.
        return listFragment != null
                && listFragment.getCurrentPosition() == 1;
    }

    /**
     * Returns true while a horizontal slide is going on. On the first call after
     * the slide started, the list and the item lose their pressed state and the
     * list's parent is asked not to intercept touch events.
     */

    public final boolean lockParentTouch(MotionEvent ev) {

        if (locked && isScrolling()) {
            return false; // we never dealt with this event
        }

        if (mode == 0 || !tracking) {
            return false;
        }

        // A touch that found no row, or a row that is not a SlideInterface, can never slide.
        if (itemView == null || (itemView != null && !(itemView instanceof SlideInterface))) {
            sliding = false;
        }

        // dragStarted is set only by the move that started the slide, so the pressed state is
        // cleared and the parent is told to stop intercepting once per gesture; later calls just
        // return sliding.
        if (sliding && dragStarted) {
            dragStarted = false;
            listFragment.getListView().setPressed(false);
            itemView.setPressed(false);
            ViewParent parent = listFragment.getListView().getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return sliding;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final boolean isSliding() {
        return sliding;
    }

    public final int getScrollState() {
        return listFragment != null ? listFragment.getCurrentPosition() : 0;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final boolean isDismissing() {
        return dismissing;
    }
}
