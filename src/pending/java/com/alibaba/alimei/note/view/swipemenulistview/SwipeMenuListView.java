/*
 * A ListView whose rows can be swiped sideways to reveal a menu. setAdapter wraps the caller's
 * adapter in a SwipeMenuAdapter: menus come from the SwipeMenuCreator, and item clicks go to
 * OnMenuItemClickListener, which closes the menu unless the listener returns true. onTouchEvent
 * classifies each gesture as a horizontal swipe or a vertical scroll, and passes swipe events to
 * the touched row when that row is a SwipeTouchHandler. Only one row's handler is tracked at a
 * time, and a touch that lands on another row closes an open menu. setSwipMenuType must be called
 * before setAdapter.
 */
package com.alibaba.alimei.note.view.swipemenulistview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose items can be swiped to reveal a menu
 */
public class SwipeMenuListView extends ListView {
    /**
     * The classification of the current gesture: NONE until movement passes a threshold, X for a
     * horizontal swipe sent to the row, and Y for vertical movement left to the ListView.
     */
    private final static int TOUCH_STATE_NONE = 0;
    private final static int TOUCH_STATE_X = 1;
    private final static int TOUCH_STATE_Y = 2;

    public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
    
    public interface OnSwipeListener {
        void onMenuOpen(int position);
        void onMenuClose(int position);
    }

    /**
     * Both thresholds start in dp and are converted to pixels once in initMenu. For example, 5 dp
     * at density 2.0 becomes 10 px.
     */
    private int verticalThreshold = 5;
    private int horizontalThreshold = 3;

    private int touchState;
    private float downX;
    private float downY;
    protected SwipeTouchHandler touchHandler;
    /**
     * Adapter position of the row under the last ACTION_DOWN. It is -1 when that down hit no row,
     * or after a swipe ended with the menu closed.
     */
    private int touchPosition;
    protected SwipeMenuCreator menuCreator;
    protected OnMenuItemClickListener menuItemClickListener;
    private SwipeMenuAdapter menuAdapter;
    private OnSwipeListener swipeListener;

    private Interpolator openInterpolator;
    private Interpolator closeInterpolator;

    private boolean swipeEnabled;
    private int swipeMenuType;

    public SwipeMenuListView(Context context) {
        super(context);
        initMenu();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMenu();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMenu();
    }
    
    private void initMenu() {
        horizontalThreshold = dpToPx(horizontalThreshold);
        verticalThreshold = dpToPx(verticalThreshold);
        
        touchState = TOUCH_STATE_NONE;
        swipeEnabled = true;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new wrapper is built on every call. The anonymous subclass reads menuCreator and the
        // listeners when it is called, so setting them after setAdapter still takes effect.
        menuAdapter = new SwipeMenuAdapter(getContext(), adapter) {
            @Override
            public void createMenu(SwipeMenu menu) {
                if (menuCreator != null) {
                    menuCreator.createMenu(menu);
                }
            }

            @Override
            public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
                boolean flag = false;
                if (menuItemClickListener != null) {
                    flag = menuItemClickListener.onMenuItemClick(
                            view.getPosition(), menu, index);
                }
                // Returning true from the listener keeps the menu open. Returning false, or having
                // no listener, closes the tracked row's menu.
                if (touchHandler != null && !flag) {
                    touchHandler.close();
                }
            }
            
            @Override
            public int getMenuCount() {
                // Without a creator, the adapter is told there is one menu.
                return SwipeMenuListView.this.menuCreator != null ? menuCreator
						.getMenuCount() : 1;
			}
        };
            
        // The menu type is read only here, so it has to be set before this call.
        menuAdapter.setMenuType(swipeMenuType);
        super.setAdapter(menuAdapter);
    }
    
    public void setSwipMenuType(int type) {
        swipeMenuType = type;
    }

    public void setCloseInterpolator(Interpolator closeInterpolator) {
        this.closeInterpolator = closeInterpolator;
    }

    public void setOpenInterpolator(Interpolator openInterpolator) {
        this.openInterpolator = openInterpolator;
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The outer try turns any exception from the row handling or the ListView into a consumed
        // event (true), so nothing propagates to the caller.
        try {
            // With swiping off, every event goes straight to ListView and the touch state is left
            // unchanged.
            if (!swipeEnabled) {
                return super.onTouchEvent(ev);
            }

            // Events that follow a down which found no SwipeTouchHandler go to the ListView and
            // return from here.
            if (ev.getAction() != MotionEvent.ACTION_DOWN && touchHandler == null) {
                try {
                    return super.onTouchEvent(ev);
                } catch (Exception e) {
                    // fall through to the swipe handling below
                }
            }

            int action;
            try {
                action = MotionEventCompat.getActionMasked(ev);
            } catch (Exception e) {
                return false;
            }
            // The switch compares the raw action, so events that carry a pointer index match no
            // case and go to the ListView unchanged.
            action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
            	// The previous row is kept so that a down on the same row, while its menu is open,
            	// can continue as a swipe on that menu.
            	int savePosition = touchPosition;
                downX = ev.getX();
                downY = ev.getY();
                touchState = TOUCH_STATE_NONE;
                
                
                touchPosition = pointToPosition((int)ev.getX(), (int)ev.getY());
                
                // Same row with its menu open: the gesture starts in X state so a drag can move
                // the menu, and the ListView never sees this down.
                if (touchPosition == savePosition 
                		&& touchHandler != null && touchHandler.isOpen()) {
                    
                	touchState = TOUCH_STATE_X;
                    
                    touchHandler.onSwipe(ev);
                    return true;
                }
                
                // getChildAt takes an index among the visible children, hence the subtraction;
                // position 12 with first visible 10 is child 2. An invalid position gives null,
                // which fails the instanceof test below.
                View view = getChildAt(touchPosition - getFirstVisiblePosition());
                
                // A down on another row while a menu is open only closes that menu. The handler is
                // dropped and a copied cancel goes through this method, which with no handler
                // passes it to the ListView, so no new swipe starts from this touch.
                if (touchHandler != null && touchHandler.isOpen()) {
                    touchHandler.close();
                    touchHandler = null;
                    MotionEvent event = MotionEvent.obtain(ev);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    onTouchEvent(event);
                    return true;
                }
                
                // Only rows implementing SwipeTouchHandler can be swiped. Any other row leaves the
                // handler null, so the gesture stays a normal list touch.
                if (view instanceof SwipeTouchHandler) {
                    touchHandler = (SwipeTouchHandler) view;
                } else {
                    touchHandler = null;
                }
                if (touchHandler != null) {
                    touchHandler.onSwipe(ev);
                }
                break;
                
            case MotionEvent.ACTION_UP:
            	
            	// Up is handled here only for a horizontal swipe. If the row's menu ends up
            	// closed, the tracked row is cleared.
            	if (touchState == TOUCH_STATE_X) {
            		if (touchHandler != null) {
            			touchHandler.onSwipe(ev);
            			if (!touchHandler.isOpen()) {
            				touchPosition = -1;
            				touchHandler = null;
            			}
            		}
                    // onMenuClose fires at the end of every horizontal swipe, even one that left
                    // the menu open, and receives -1 when the row was just cleared.
                    if (swipeListener != null) {
                        swipeListener.onMenuClose(touchPosition);
                    }
                    // The ListView gets a cancel instead of the up, so releasing a swipe does not
                    // also count as a click on the row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
            	}
            	break;
            	
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the down point, not from the last move, so the
                // thresholds apply to the total drag.
                float dy = Math.abs((ev.getY() - downY));
                float dx = Math.abs((ev.getX() - downX));
                
                if (touchState == TOUCH_STATE_X) {
                	
                	if (touchHandler != null) {
                		touchHandler.onSwipe(ev);
                	}
                    // Clears the pressed look of the list selector while the row is being swiped.
                    getSelector().setState(new int[] { 0 });
                    // Each swipe move reaches the ListView as a cancel, so the list neither
                    // scrolls nor keeps a pending press.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                
                
                else if (touchState == TOUCH_STATE_NONE) {
                    // Vertical movement is tested first. At density 2.0, a drag of 12 px down and
                    // 8 px across passes the 10 px vertical threshold and becomes Y, even though
                    // it also passes the 6 px horizontal one. Y then holds for the rest of the
                    // gesture.
                    if (Math.abs(dy) > verticalThreshold) {
                        touchState = TOUCH_STATE_Y;
                    }
                    
                    else if (dx > horizontalThreshold) {
                        // onMenuOpen fires when the drag is first classified as horizontal, in
                        // either direction.
                        touchState = TOUCH_STATE_X;
                        if (swipeListener != null) {
                            swipeListener.onMenuOpen(touchPosition);
                        }
                    }
                }
                break;
            }
            // Downs, moves that are not yet X, and ups outside a swipe all reach the ListView
            // here.
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    private int dpToPx(int dp) {
        // The int cast rounds toward zero; 3 dp at density 1.5 is 4.5, which gives 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
               this.getContext().getResources().getDisplayMetrics());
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
    
    public boolean isMenuOpen() {
		// False when no row is tracked, such as before any touch or after a swipe that left the
		// menu closed.
		return touchHandler != null ? touchHandler.isOpen() : false;
	}

}
