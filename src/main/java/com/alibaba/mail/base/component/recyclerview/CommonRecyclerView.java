/*
 * Two flags steer paging: loadMoreEnabled, set by the screen, and loadingMore, set when onLoadMore
 * is called and cleared by notifyDataChanged or setLoadMoreEnabled, so at most one page request is
 * outstanding at a time. One scroll listener on the list drives both paging and the
 * header-visibility callback, and onRefresh forwards the pull to the same CommonListener. The
 * empty view and the list share one FrameLayout, the refresh layout's only child, and
 * showEmptyView or showContent decides which is visible. notifyDataChanged is the call that clears
 * both the spinner and loadingMore once a refresh or page has arrived.
 */
package com.alibaba.mail.base.component.recyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resource.StringRes2;

/**
 * Pull-to-refresh list of the mail screens: an HFRecyclerView (headers, a load-more footer) in a
 * SwipeRefreshLayout, with an empty view (icon, text, optional action) shown in its place.
 * Scrolling to the last row asks the listener for more while load-more is enabled; a data change
 * ends the refresh and the load.
 */
public class CommonRecyclerView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    private HFRecyclerView recyclerView;
    private LinearLayout emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;
    private TextView emptyAction;
    private TextView footerView;
    private CommonListener commonListener;
    /**
     * Whether reaching the bottom may ask for another page; it also picks the footer's text.
     */
    private boolean loadMoreEnabled;
    /**
     * Set while a page request is out, so further scrolls at the bottom don't request again until
     * notifyDataChanged or setLoadMoreEnabled clears it.
     */
    private boolean loadingMore;
    /**
     * The last header visibility reported, starting as shown, so the listener only hears changes.
     */
    private boolean headerVisible = true;

    public CommonRecyclerView(Context context) {
        this(context, null);
    }

    public CommonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The refresh layout takes one child, so the list and the empty view are stacked in this
        // container and swapped by visibility.
        FrameLayout container = new FrameLayout(context);
        recyclerView = new HFRecyclerView(context, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        container.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyView = new LinearLayout(context);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyIcon = new ImageView(context);
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyAction = new TextView(context);
        emptyAction.setGravity(Gravity.CENTER);
        emptyAction.setVisibility(View.GONE);
        emptyView.addView(emptyIcon);
        emptyView.addView(emptyText);
        emptyView.addView(emptyAction);
        emptyView.setVisibility(View.GONE);
        container.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The footer starts hidden; setLoadMoreVisible shows it, and its text tracks the load-more
        // state.
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setText(StringRes2.footLoading);
        footerView.setVisibility(View.GONE);
        recyclerView.addFooterView(footerView);

        setOnRefreshListener(this);
        // The list sits in a container, so the pull only starts once the list is at its top.
        setOnChildScrollUpCallback((parent, child) -> recyclerView.canScrollVertically(-1));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Scrolling up reports the header as shown and scrolling down as hidden; for
                // example dy 12 then dy 5 gives one call with false, and a later dy -3 one call
                // with true.
                if (dy != 0) {
                    boolean visible = dy < 0;
                    if (visible != headerVisible) {
                        headerVisible = visible;
                        if (commonListener != null) {
                            commonListener.onHeaderVisibilityChanged(visible);
                        }
                    }
                }
                // Only a downward scroll that has reached the end asks for more, so an upward
                // scroll or a zero-dy pass at the bottom does not.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // Disabled paging, a request already out, or no listener each make this a no-op, and the
        // flag is then left unchanged.
        if (!loadMoreEnabled || loadingMore || commonListener == null) {
            return;
        }
        loadingMore = true;
        footerView.setText(StringRes2.footLoading);
        commonListener.onLoadMore();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }

    public void addHeaderView(View view) {
        recyclerView.addHeaderView(view);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void setCommonListener(CommonListener listener) {
        this.commonListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setLoadMoreEnable(boolean enable) {
        setLoadMoreEnabled(enable);
    }

    public void setLoadMoreEnabled(boolean enable) {
        loadMoreEnabled = enable;
        // Clearing loadingMore lets a request go out at once after paging is switched back on; the
        // footer reads as loading while enabled and shows the end text when off.
        loadingMore = false;
        footerView.setText(enable ? StringRes2.footLoading : StringRes2.footEnd);
    }

    public void setLoadMoreVisible(boolean visible) {
        // Only visibility changes here; the text stays whatever setLoadMoreEnabled or loadMore
        // last set.
        footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEmptyState(int iconRes, int textRes) {
        emptyIcon.setImageResource(iconRes);
        emptyText.setText(textRes);
    }

    public void setEmptyActionText(int textRes) {
        // This form always shows the action, unlike the CharSequence form, which hides it for null
        // or empty text.
        emptyAction.setText(textRes);
        emptyAction.setVisibility(View.VISIBLE);
    }

    public void setEmptyActionText(CharSequence text) {
        emptyAction.setText(text);
        emptyAction.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setEmptyActionListener(View.OnClickListener listener) {
        emptyAction.setOnClickListener(listener);
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void showContent() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Ends a pull or a load-more and redraws the rows.
     */
    public void notifyDataChanged() {
        setRefreshing(false);
        // Clearing the flag lets the next scroll to the bottom request another page; with no
        // adapter set, only the two flags are reset.
        loadingMore = false;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        // The View constructor sets this before the list exists.
        if (recyclerView != null) {
            recyclerView.setOverScrollMode(mode);
        }
    }

    @Override
    public void setScrollBarStyle(int style) {
        super.setScrollBarStyle(style);
        // The null check covers a call that arrives before the constructor has built the list.
        if (recyclerView != null) {
            recyclerView.setScrollBarStyle(style);
        }
    }

    @Override
    public void onRefresh() {
        if (commonListener != null) {
            commonListener.onRefresh();
        } else {
            // With no listener nothing would ever end the pull, so the spinner is stopped at once.
            setRefreshing(false);
        }
    }

    public interface CommonListener {
        void onRefresh();

        void onLoadMore();

        void onHeaderVisibilityChanged(boolean visible);
    }
}
