/*
 * Handles one gesture at a time through shared state: ACTION_DOWN records the raw x and the row
 * under the finger, and keeps that row's view only if canDismiss allows it. ACTION_MOVE slides the
 * kept view once the horizontal drag passes the touch slop, and keeps the list's parents from
 * stealing the gesture. ACTION_UP or ACTION_CANCEL puts the row back and, for a long enough UP,
 * calls onDismiss. Because downX, downPosition, downView and swiping carry over between events,
 * they rely on a down event arriving before its moves and up.
 */
package com.alibaba.alimei.view.swipelistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Swipe-to-dismiss for a ListView: a row dragged sideways past half the list's width is
 * dismissed, if the callbacks allow that row; a shorter drag puts the row back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * The platform's scaled touch slop in pixels; horizontal movement up to this is not yet a
     * swipe.
     */
    private final int slop;
    private float downX;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        this.slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw x is in screen coordinates, so the later deltas measure finger travel on
                // screen.
                downX = event.getRawX();
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                downView = null;
                if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                    // getChildAt takes an index among the visible children, so the adapter
                    // position is offset; e.g. position 12 with first visible 10 is child 2.
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                }
                swiping = false;
                // Returning false leaves the list free to treat the touch as a tap or scroll until
                // a swipe starts.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                // Once the delta passes slop (e.g. slop 16, delta 20), swiping stays true for the
                // rest of the gesture, even if the finger comes back.
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    // Asks the list's parents not to intercept the rest of this gesture.
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap, or a drag that never passed slop, is left to the list.
                if (downView == null || !swiping) {
                    downView = null;
                    return false;
                }
                // CANCEL never dismisses; the distance uses integer half-width, e.g. width 1080
                // needs more than 540 px either way.
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - downX) > listView.getWidth() / 2;
                // The row is put back in both cases, before onDismiss runs.
                downView.setTranslationX(0);
                downView = null;
                swiping = false;
                if (dismiss) {
                    callbacks.onDismiss(listView, new int[]{downPosition});
                }
                return true;
            default:
                return false;
        }
    }
}
