package jb;

import android.widget.AbsListView;

/**
 * The scroll listener that the list views install around the caller's listener: it hands every
 * callback on and keeps the last scroll state, which the lists read to tell a touch on an idle list.
 */
public class Companion implements AbsListView.OnScrollListener {

    private final AbsListView.OnScrollListener delegate;
    private int scrollState = SCROLL_STATE_IDLE;

    public Companion(AbsListView.OnScrollListener delegate) {
        this.delegate = delegate;
    }

    public int getScrollState() {
        return scrollState;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (delegate != null) {
            delegate.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (delegate != null) {
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
