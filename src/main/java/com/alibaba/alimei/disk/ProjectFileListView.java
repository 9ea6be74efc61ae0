/*
 * A list screen for project files that stacks a ListView and an empty-state TextView in one
 * FrameLayout, so only one of them is visible at a time. A TextView footer is attached to the list
 * only while the footer is enabled. When scrolling stops at the last row, the view asks the
 * LoadMoreListener for the next page. It then ignores further triggers until setLoadMoreState
 * reports how that load ended. The loading and noMore flags carry the paging state between
 * onScrollStateChanged and setLoadMoreState.
 */
package com.alibaba.alimei.disk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.cloudmail.R;

/**
 * The file list of ProjectFileListActivity: a list with a load-more footer (a row with no item
 * behind it) and an empty view. Scrolling to the end asks the LoadMoreListener for the next page.
 */
public class ProjectFileListView extends FrameLayout implements AbsListView.OnScrollListener {

    /**
     * Called from the list's scroll callback. An implementation must later call setLoadMoreState,
     * because until then loading stays true and no further page is requested.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final ListView listView;
    private final TextView emptyView;
    private final TextView footerView;
    private LoadMoreListener loadMoreListener;
    /**
     * Mirrors whether footerView is currently attached to listView, so add and remove each happen
     * once.
     */
    private boolean footEnabled;
    /**
     * True from the moment a load is triggered until setLoadMoreState reports success or failure.
     */
    private boolean loading;
    /**
     * Set once the server reports no further pages; it stops all further triggers until
     * setLoadMoreState clears it.
     */
    private boolean noMore;

    public ProjectFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText(R.string.disk_file_no_content);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        // 48 density-independent pixels converted to pixels, for example 96 px on a screen with
        // density 2.0.
        footerView.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        footerView.setText(R.string.disk_file_load_more);
        listView.setOnScrollListener(this);
    }

    public ListView getListView() {
        return listView;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setFootEnabled(boolean enabled) {
        // Skipping a repeated value keeps the footer attached at most once and avoids removing a
        // footer that was never added.
        if (enabled != footEnabled) {
            footEnabled = enabled;
            if (enabled) {
                // Null data and isSelectable true, so the footer row can be clicked, for example
                // to retry after a failure.
                listView.addFooterView(footerView, null, true);
            } else {
                listView.removeFooterView(footerView);
            }
        }
    }

    /**
     * Ends a load-more: noMore when the server has no further pages, failed when the load failed
     * (the footer then offers a retry). Passing false, false marks a load as running.
     */
    public void setLoadMoreState(boolean noMore, boolean failed) {
        this.noMore = noMore;
        // (false, false) leaves loading true, which is the running state. (true, any) and (false,
        // true) clear it, so after a failure the next idle scroll at the end triggers a retry.
        loading = !noMore && !failed;
        // The failure text wins over the no-more text when both flags are true.
        footerView.setText(failed ? R.string.disk_file_load_failed
                : noMore ? R.string.disk_file_no_more : R.string.disk_file_load_more);
    }

    public void showEmptyView() {
        emptyView.setVisibility(VISIBLE);
        listView.setVisibility(GONE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every guard must hold: the footer is on, no load is running, more pages exist and a
        // listener is set. getCount includes the footer, so the count must exceed the footer
        // count, meaning at least one real row exists. For example, 20 rows plus a footer give a
        // count of 21, and a last visible position of 20 triggers the load.
        if (scrollState == SCROLL_STATE_IDLE && footEnabled && !loading && !noMore && loadMoreListener != null
                && view.getCount() > listView.getFooterViewsCount()
                && view.getLastVisiblePosition() >= view.getCount() - 1) {
            // Loading is marked before the listener runs, so another idle event during the call
            // cannot start a second load.
            setLoadMoreState(false, false);
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Required by OnScrollListener; the load is decided only when scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
