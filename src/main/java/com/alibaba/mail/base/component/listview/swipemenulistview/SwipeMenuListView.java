/*
 * Extends ListView so that a row built as a SwipeMenuLayout can be dragged sideways to reveal a
 * menu. onTouchEvent tracks one touched layout and a touch mode: 0 until a move passes a
 * threshold, 1 for a sideways swipe fed to the layout, and 2 for a vertical scroll left to the
 * list. During a swipe the list is sent cancel events instead, so it neither scrolls nor clicks.
 * setAdapter wraps the given adapter in a SwipeMenuAdapter whose callbacks read the creator, the
 * click listener and the touched layout from this view.
 */
package com.alibaba.mail.base.component.listview.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;

import app.swipemenu.SwipeMenu;
import app.swipemenu.SwipeMenuCreator;
import app.swipemenu.SwipeMenuLayout;

/**
 * ListView creatd for swipe menu
 *
 */
public class SwipeMenuListView extends ListView {
    /**
     * Reset to 0 on each press, on cancel, and when a swipe is released.
     */
    private int touchMode = 0;
    private int swipeMenuType;

    private SwipeMenuAdapter menuAdapter; // Swipe Menu Adapter

    private float downX, downY; // touched point
    /**
     * Both thresholds start in dp and are turned into pixels once by initialize; e.g. at density
     * 2.0, 5 and 3 become 10 and 6 pixels.
     */
    private int maxYDistance = 5; // scrolled in y direction
    private int maxXDistance = 3;
    /**
     * Set to -1 when a swipe is released with the menu closed, and onSwipeEnd then receives -1.
     */
    private int downPosition; // downTouch menu item index

    private boolean swipeEnabled; // whether swipe handling is active
    protected OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    protected SwipeMenuCreator menuCreator;
    /**
     * Kept between gestures while its menu is open, so the next press can drag it or close it.
     */
    protected SwipeMenuLayout swipeLayout; // layout of the touched item
    private Interpolator closeInterpolator;
    private Interpolator openInterpolator;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * change dp unit to pixel in phone
     *
     */
    private int dpToPx(int dp) {
        // The cast truncates, so 3dp at density 1.5 gives 4 pixels, not 4.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * init the ListView
     *
     *
     */
    private void initialize() {
        // Must run only once, because a second call would scale the pixel values as if they were
        // dp.
        maxXDistance = dpToPx(maxXDistance);
        maxYDistance = dpToPx(maxYDistance);
        touchMode = 0;
        swipeEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!swipeEnabled) {
                return super.onTouchEvent(ev);
            }
            // With no touched layout, moves and releases are plain list events; if the list
            // throws, the swipe handling below still runs.
            if (ev.getAction() != MotionEvent.ACTION_DOWN && swipeLayout == null) {
                try {
                    return super.onTouchEvent(ev);
                } catch (Exception ignored) {
                    // falls through to the swipe handling below
                }
            }
        } catch (Exception e) {
            return true;
        }
        try {
            MotionEventCompat.getActionMasked(ev);
        } catch (Exception e) {
            return false;
        }
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int oldPos = downPosition;
                    downX = ev.getX();
                    downY = ev.getY();
                    touchMode = 0;
                    downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                    // Pressing the same row again while its menu is open starts in swipe mode, so
                    // the layout can be dragged or closed.
                    if (downPosition == oldPos && swipeLayout != null && swipeLayout.isOpen()) {
                        touchMode = 1;
                        swipeLayout.onSwipeTouch(ev);
                        return true;
                    }
                    // pointToPosition gives -1 when no row is under the point, and getChildAt
                    // returns null for an index out of range, so no layout is picked.
                    View view = getChildAt(downPosition - getFirstVisiblePosition());
                    if (swipeLayout != null && swipeLayout.isOpen()) {
                        // A press on any other row while a menu is open only closes that menu. The
                        // made-up cancel goes back through this method with no layout, so it
                        // reaches the list as a plain cancel and clears its pressed state.
                        swipeLayout.smoothClose();
                        swipeLayout = null;
                        MotionEvent ev1 = MotionEvent.obtain(ev);
                        ev1.setAction(MotionEvent.ACTION_CANCEL);
                        onTouchEvent(ev1);
                        ev1.recycle();
                        return true;
                    }
                    // If the row is not a SwipeMenuLayout, the previous closed layout is dropped
                    // and no layout receives this press.
                    if (view instanceof SwipeMenuLayout) {
                        swipeLayout = (SwipeMenuLayout) view;
                    } else {
                        swipeLayout = null;
                    }
                    if (swipeLayout != null) {
                        swipeLayout.onSwipeTouch(ev);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = Math.abs((ev.getY() - downY));
                    float dx = Math.abs((ev.getX() - downX));
                    if (touchMode == 1) {
                        if (swipeLayout != null) swipeLayout.onSwipeTouch(ev);
                        // Clears the pressed highlight and sends the list a cancel, so it neither
                        // scrolls nor keeps a pending click.
                        getSelector().setState(new int[]{0});
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return true;
                    } else if (touchMode == 0) {
                        // The vertical check comes first, so a diagonal move past both thresholds
                        // becomes a scroll; e.g. dy 12 and dx 8 with thresholds 10 and 6 gives
                        // mode 2. That mode lasts until the next press.
                        if (Math.abs(dy) > maxYDistance) {
                            touchMode = 2;
                        } else if (dx > maxXDistance) {
                            touchMode = 1;
                            if (swipeListener != null) {
                                swipeListener.onSwipeStart(downPosition);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchMode == 1) {
                        if (swipeLayout != null) {
                            swipeLayout.onSwipeTouch(ev);
                            // A layout left open is kept, so the next press can close it.
                            if (!swipeLayout.isOpen()) {
                                downPosition = -1;
                                swipeLayout = null;
                            }
                        }
                        if (swipeListener != null) swipeListener.onSwipeEnd(downPosition);
                        touchMode = 0;
                        // Turning the release into a cancel stops the list from reading it as an
                        // item click.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchMode = 0;
                    break;
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter clears both the wrapper and the list's adapter.
        if (adapter == null) {
            super.setAdapter(menuAdapter = null);
            return;
        }
        (menuAdapter = new SwipeMenuAdapter(getContext(), adapter) {
            @Override
            public void onMenuItemClick(SwipeMenuView swipeMenuView, SwipeMenu menu, int index) {
                boolean flag = false;
                if (menuItemClickListener != null) {
                    flag = menuItemClickListener.onMenuItemClick(swipeMenuView.getPosition(), menu, index);
                }
                // A listener that returns true keeps the menu open; otherwise, or with no
                // listener, the touched row's menu closes.
                if (swipeLayout != null && !flag) {
                    swipeLayout.smoothClose();
                }
            }

            @Override
            public void createMenu(SwipeMenu menu) {
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
            }

            @Override
            public int getItemViewType() {
                if (menuCreator != null) {
                    return menuCreator.getItemViewType();
                }
                // Without a creator, the wrapper is told 1.
                return 1;
            }

        }).setSwipeMenuType(swipeMenuType);
        super.setAdapter(menuAdapter);
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        closeInterpolator = interpolator;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(
            OnMenuItemClickListener onMenuItemClickListener) {
        this.menuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.swipeListener = onSwipeListener;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        openInterpolator = interpolator;
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    public static interface OnMenuItemClickListener {
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public static interface OnSwipeListener {
        public void onSwipeStart(int position);

        public void onSwipeEnd(int position);
    }

    public void setSwipMenuType(int swipeMenuType) {
        this.swipeMenuType = swipeMenuType;
    }

    /**
     * When false, onTouchEvent passes every event straight to the list.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /** Whether a row is being swiped sideways now. */
    public boolean isSwiping() {
        // True from the moment a move passes the sideways threshold, or a press lands on the row
        // whose menu is open, until release or cancel.
        return touchMode == 1;
    }

    /** Whether the menu of the touched row is open. */
    public boolean isMenuOpen() {
        return swipeLayout != null && swipeLayout.isOpen();
    }
}
