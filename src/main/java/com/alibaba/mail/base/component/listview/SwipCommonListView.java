/*
 * Wraps an animated list in a pull-to-refresh layout, adds a footer row that loads more rows, and
 * can lay an empty view over the list. Both constructors inflate the layout, then wire listeners,
 * then set the spinner colors; the listeners need the views found first. A pull calls
 * CommonListener.onRefresh, and tapping the footer or stopping a scroll at the bottom calls
 * onLoadMore. The caller ends these with onRefreshComplete and onLoadMoreComplete. The footer's
 * visibility and enabled state decide whether a load may start, and scroll events are passed on to
 * any listener set with setOnScrollListener.
 */
package com.alibaba.mail.base.component.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.mail.base.ThrottledClickListener;

import app.util2.ViewUtils2;

import app.resource.IdRes;
import app.resource.LayoutIds;
import app.resource.StringRes2;

public class SwipCommonListView extends FrameLayout implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {

    private AnimationListView listView;
    private SwipeRefreshLayout refreshLayout;
    private View footView;
    private TextView footText;
    private View progressBar;
    private View contentView;
    private CommonListener commonListener;
    private ImageView arrowView;
    private TextView pullText;
    /**
     * Last values from onScroll, kept so that onScrollStateChanged can tell, when scrolling stops,
     * whether the end of the list is showing.
     */
    private int visibleItemCount;
    private int firstVisibleItem;

    /**
     * Outside listener; the inner list's own scroll listener is this view, so scroll events are
     * forwarded here instead.
     */
    private AbsListView.OnScrollListener scrollListener;

    public SwipCommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        bindListeners();
        initRefreshColors();
    }

    public SwipCommonListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        bindListeners();
        initRefreshColors();
    }

    private void bindListeners() {
        footView.setOnClickListener(footClickListener);
        listView.setOnScrollListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    private void initViews(Context context) {
        // The inflated layout has no parent until addView at the end of this method puts it inside
        // this frame.
        final View view = View.inflate(context, LayoutIds.swipCommonListView, null);
        listView = ViewUtils2.findView(view, IdRes.listView);
        refreshLayout = ViewUtils2.findView(view, IdRes.refreshLayout);
        contentView = ViewUtils2.findView(view, IdRes.contentView);
        arrowView = ViewUtils2.findView(view, IdRes.arrowView);
        pullText = ViewUtils2.findView(view, IdRes.pullText);
        footView = View.inflate(context, LayoutIds.commonListFooter, null);
        footText = ViewUtils2.findView(footView, IdRes.footer_text);
        progressBar = ViewUtils2.findView(footView, IdRes.footer_progress_wheel);
        // The footer is added here once, before any adapter can be set, and stays in the list;
        // later code only shows, hides, enables or disables it.
        listView.addFooterView(footView);
        addView(view);
    }

    private void initRefreshColors() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void loadMore() {
        // A hidden or disabled footer blocks loading, and onLoadMoreComplete(false) disables it,
        // so reaching the end of the data stops further requests.
        if (footView.getVisibility() != View.VISIBLE || !footView.isEnabled()) {
            return;
        }

        showFootLoading();
        if (commonListener != null) {
            commonListener.onLoadMore();
        } else {
            updateFootVisibility(true);
        }
    }

    private void showFootEnd() {
        progressBar.setVisibility(GONE);
        footText.setText(StringRes2.footEnd);
    }

    private void showFootLoading() {
        progressBar.setVisibility(VISIBLE);
        footText.setText(StringRes2.footLoading);
    }

    public AnimationListView getListView() {
        return listView;
    }

    /**
     * True shows the footer and false hides it; in both cases the spinner is hidden and the end
     * text is set.
     */
    public void updateFootVisibility(boolean isEnd) {
        footView.setVisibility(isEnd ? View.VISIBLE : View.GONE);
        showFootEnd();
    }

    public int getHeaderViewsCount() {
        if (listView != null) {
            return listView.getHeaderViewsCount();
        }
        return 0;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setCommonListener(CommonListener commonListener) {
        this.commonListener = commonListener;
    }

    @Override
    public void onRefresh() {
        // The listener must stop the spinner through onRefreshComplete; with no listener it is
        // stopped here at once so it does not keep spinning.
        if (this.commonListener != null) {
            this.commonListener.onRefresh();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (listView == null) {
                return;
            }
            // getCount includes the footer, so this holds when the last row or the footer is on
            // screen; e.g. a first visible item of 10 plus 5 visible equals a count of 15.
            if ((firstVisibleItem + visibleItemCount) == listView.getCount()) {
                loadMore();
            }
        }

        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Unlike updateFootVisibility, this sets only the end text and leaves the spinner's visibility
     * as it was.
     */
    public void setFootViewVisble(boolean isVisible) {
        footView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        footText.setText(StringRes2.footEnd);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        listView.setOnItemLongClickListener(onItemLongClickListener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        if (listView != null) {
            listView.setOverScrollMode(overScrollMode);
        }
    }

    public void setSelection(int position) {
        if (listView != null) {
            listView.setSelection(position);
        }
    }

    private View.OnClickListener footClickListener = new ThrottledClickListener(){

        @Override
        public void onThrottledClick(View view) {
            int id = view.getId();
            // Only a click on a view whose id equals IdRes.footView starts a load.
            if (IdRes.footView == id) {
                loadMore();
            }
        }
    };

    /**
     * Callbacks for the two user actions; each is expected to end with onLoadMoreComplete or
     * onRefreshComplete.
     */
    public interface CommonListener {
        public void onLoadMore();

        public void onRefresh();
    }

    private int emptyDrawableRes;
    private int emptyTextRes;
    private TextView emptyView;

    /** The picture and words shown in place of the list when it has no rows. */
    public void setEmptyContent(int drawableRes, int textRes) {
        emptyDrawableRes = drawableRes;
        emptyTextRes = textRes;
    }

    /**
     * The view is created on the first call and added over the whole frame; later calls reuse it.
     * A text id of 0 keeps the old text, and a drawable id of 0 shows no picture above the text.
     */
    public void showEmptyView() {
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setGravity(android.view.Gravity.CENTER);
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (emptyTextRes != 0) {
            emptyView.setText(emptyTextRes);
        }
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, emptyDrawableRes, 0, 0);
        emptyView.setVisibility(VISIBLE);
        listView.setVisibility(GONE);
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        listView.setVisibility(VISIBLE);
    }

    /** Ends the pull-to-refresh spinner. */
    public void onRefreshComplete() {
        refreshLayout.setRefreshing(false);
    }

    /** Ends a load of more rows; without more rows the footer shows the end and loads no more. */
    public void onLoadMoreComplete(boolean hasMore) {
        // A disabled footer makes loadMore return early, so after hasMore is false no tap or
        // scroll loads again until this is called with true.
        footView.setEnabled(hasMore);
        if (hasMore) {
            progressBar.setVisibility(GONE);
            // With more rows to come, the footer stays but shows neither a spinner nor any text.
            footText.setText("");
        } else {
            showFootEnd();
        }
    }
}
