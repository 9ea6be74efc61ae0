package com.alibaba.alimei.view.dslv;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Drags a DragSortListView's rows by their handle view (setDragHandleId: the handle's id): a press on the handle
 * picks the row up, moving follows the finger (onDragFloatView may move the touch point), the
 * release drops it on the row under the finger. setSortEnabled: sorting on/off; setRemoveEnabled: removing a row by
 * dragging it sideways off the list on/off; setDragInitMode: when a drag starts (0 = on press). A subclass
 * may pick the row a press starts dragging (startDragPosition, -1 for none; dragHandleHitPosition is the row
 * whose handle is under the press) and hears when a drag starts and ends (onCreateFloatView,
 * onDestroyFloatView); the row itself follows the finger.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;

    private final DragSortListView listView;
    private int dragHandleId;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int dragInitMode = ON_DOWN;

    private int dragPosition = AdapterView.INVALID_POSITION;
    private View dragView;
    private final Point touch = new Point();
    private final Point deltas = new Point();
    private int downX;
    private int downY;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public DragSortController(DragSortListView listView, int handleId, int dragInitMode, int removeMode) {
        this(listView);
        setDragHandleId(handleId);
        setDragInitMode(dragInitMode);
    }

    public void setDragHandleId(int handleId) {
        dragHandleId = handleId;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    @Override
    public void onDragFloatView(View floatView, Point touch, Point deltas) {
    }

    /** The row a press starts dragging, or -1 for none. */
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    /** The row whose drag handle lies under the press, or -1. */
    public int dragHandleHitPosition(MotionEvent ev) {
        return handlePosition((int) ev.getX(), (int) ev.getY());
    }

    public View onCreateFloatView(int position) {
        return null;
    }

    public void onDestroyFloatView(View floatView) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!listView.isDragEnabled() || !(sortEnabled || removeEnabled)) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = dragInitMode == ON_DOWN ? startDragPosition(ev) : AdapterView.INVALID_POSITION;
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return false;
                }
                onCreateFloatView(dragPosition);
                dragView = listView.getChildAt(dragPosition - listView.getFirstVisiblePosition());
                downX = x;
                downY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return false;
                }
                follow(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return false;
                }
                follow(x, y);
                int from = dragPosition;
                dragPosition = AdapterView.INVALID_POSITION;
                if (removeEnabled && Math.abs(touch.x - downX) > listView.getWidth() / 2) {
                    listView.removeItem(from);
                } else if (sortEnabled) {
                    int to = listView.pointToPosition(listView.getWidth() / 2, touch.y);
                    if (to == AdapterView.INVALID_POSITION) {
                        to = touch.y < 0 ? listView.getFirstVisiblePosition() : listView.getLastVisiblePosition();
                    }
                    listView.dropItem(from, to);
                }
                moveRow(0, 0);
                onDestroyFloatView(dragView);
                dragView = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != AdapterView.INVALID_POSITION) {
                    onDestroyFloatView(dragView);
                }
                dragPosition = AdapterView.INVALID_POSITION;
                moveRow(0, 0);
                dragView = null;
                return false;
            default:
                return dragPosition != AdapterView.INVALID_POSITION;
        }
    }

    private void follow(int x, int y) {
        touch.set(x, y);
        deltas.set(x - downX, y - downY);
        onDragFloatView(dragView, touch, deltas);
        moveRow(touch.x - downX, touch.y - downY);
    }

    private void moveRow(int dx, int dy) {
        if (dragView != null) {
            dragView.setTranslationX(dx);
            dragView.setTranslationY(dy);
        }
    }

    /**
     * The row whose drag handle lies under (x, y); with no handle id, any row.
     */
    private int handlePosition(int x, int y) {
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION || dragHandleId == 0) {
            return position;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return AdapterView.INVALID_POSITION;
        }
        Rect rect = new Rect();
        handle.getHitRect(rect);
        View parent = (View) handle.getParent();
        while (parent != null && parent != row) {
            rect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y) ? position : AdapterView.INVALID_POSITION;
    }
}
