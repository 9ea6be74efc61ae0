/*
 * Wraps a ListView inside a SwipeRefreshLayout and adds a full-screen progress wheel, an
 * empty-state panel and a tappable load-more footer, all inflated once in the constructor. The
 * view is itself the list's scroll listener and the refresh listener. Pull-to-refresh is forwarded
 * to the CommonListListener, and successive first-visible positions are compared to report a
 * scroll direction. Load-more is requested when scrolling settles with the last row on screen or
 * when the footer is tapped. The refresh spinner stays on until stopRefresh is called, and the
 * footer's loading state stays on until setFooterShown resets it.
 */
package com.alibaba.mail.base.component.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.MatProgressWheel;

import app.util2.ViewUtils2;

import app.resource.ColorRes2;
import app.resource.IdRes;
import app.resource.LayoutIds;
import app.resource.StringRes2;

/**
 * 通用可下拉刷新 / 可加载更多的列表
 */
public class CommonListView extends FrameLayout implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Callbacks raised from this view's own refresh, scroll and footer events; every call site
     * checks for a null listener first.
     */
    public interface CommonListListener {
        void onLoadMore();

        /**
         * @param up true: 向上滚动，false：向下滚动
         */
        void onScrollDirection(boolean up);

        void onRefresh();
    }

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MatProgressWheel progressWheel;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyActionText;

    private View footerView;
    private MatProgressWheel footerProgressWheel;
    private TextView footerText;

    /**
     * When null, a pull-to-refresh is cancelled at once and load-more only drops the footer back
     * to idle.
     */
    private CommonListListener listener;

    /**
     * Chained listener that gets the scroll events this view receives, because the ListView's own
     * scroll listener slot is taken by this view.
     */
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Last values seen in onScroll, kept so onScrollStateChanged can tell whether the final row is
     * on screen when scrolling stops.
     */
    private int firstVisibleItem;
    private int visibleItemCount;

    /**
     * First visible position from the previous onScroll, compared with the new one to derive the
     * direction.
     */
    private int lastScrollPosition;

    /**
     * Views must be inflated before listeners and colours are applied, since both later steps
     * dereference the found children.
     */
    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        bindListeners();
        setupRefreshColors();
    }

    public CommonListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        bindListeners();
        setupRefreshColors();
    }

    private void notifyScrollUp() {
        if (listener != null) {
            listener.onScrollDirection(true);
        }
    }

    private void notifyScrollDown() {
        if (listener != null) {
            listener.onScrollDirection(false);
        }
    }

    private void bindListeners() {
        footerView.setOnClickListener(footerClickListener);
        listView.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void setupRefreshColors() {
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(ColorRes2.list_refresh_background);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void initViews(Context context) {
        // Inflated without a parent and then added as this FrameLayout's child at the end of the
        // method.
        View view = View.inflate(context, LayoutIds.common_list_view, null);
        listView = (ListView) ViewUtils2.findView(view, IdRes.list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) ViewUtils2.findView(view, IdRes.swipe_refresh_layout);
        progressWheel = (MatProgressWheel) ViewUtils2.findView(view, IdRes.progress_wheel);
        emptyView = (View) ViewUtils2.findView(view, IdRes.empty_view);
        emptyImage = (ImageView) ViewUtils2.findView(view, IdRes.empty_image);
        emptyText = (TextView) ViewUtils2.findView(view, IdRes.empty_text);
        emptyActionText = (TextView) ViewUtils2.findView(view, IdRes.empty_action_text);
        // The footer comes from its own layout and is added before any caller can set an adapter,
        // so it appears after the rows and is counted by getFooterViewsCount.
        View footer = View.inflate(context, LayoutIds.common_list_footer, null);
        footerView = (View) ViewUtils2.findView(footer, IdRes.footer_view);
        footerText = (TextView) ViewUtils2.findView(footerView, IdRes.footer_text);
        footerProgressWheel = (MatProgressWheel) ViewUtils2.findView(footerView, IdRes.footer_progress_wheel);
        listView.addFooterView(footer);
        addView(view);
    }

    /**
     * Built on ThrottledClickListener; only a click whose view id is the footer id starts loading.
     */
    private View.OnClickListener footerClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int id = v.getId();
            if (IdRes.footer_view == id) {
                loadMore();
            }
        }
    };

    /**
     * Loading is requested only while the footer is visible and enabled, so hiding or disabling it
     * blocks both tap-triggered and scroll-triggered loading.
     */
    private void loadMore() {
        if (footerView.getVisibility() == View.VISIBLE && footerView.isEnabled()) {
            showFooterLoading();

            if (listener != null) {
                listener.onLoadMore();
            } else {
                setFooterShown(true);
            }
        }
    }

    private void showFooterIdle() {
        footerProgressWheel.setVisibility(View.GONE);
        footerText.setText(StringRes2.load_more);
    }

    private void showFooterLoading() {
        footerProgressWheel.setVisibility(View.VISIBLE);
        footerText.setText(StringRes2.loading);
    }

    public void addHeader(View view) {
        if (view == null) {
            return;
        }

        if (listView != null) {
            listView.addHeaderView(view);
        }
    }

    public void addFooter(View view) {
        listView.addFooterView(view);
    }

    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    /**
     * Get the number of Footer Views on the List View.
     *
     * @return The number of Footer Views.
     */
    public int getFootViewsCount() {
        return listView.getFooterViewsCount();
    }

    public View getFooterView() {
        return footerView;
    }

    /**
     * Get the number of Header Views on the List View.
     *
     * @return The number of Header Views.
     */
    public int getHeaderViewsCount() {
        return listView.getHeaderViewsCount();
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * The footer is already added, so the ListView wraps this adapter in its header/footer
     * adapter, and getAdapter can return that wrapper rather than the object passed here.
     */
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setCommonListener(CommonListListener listener) {
        this.listener = listener;
    }

    public void setDistanceToTriggerSync(int distance) {
        swipeRefreshLayout.setDistanceToTriggerSync(distance);
    }

    public void setDivider(Drawable divider) {
        listView.setDivider(divider);
    }

    public void setDividerHeight(int height) {
        listView.setDividerHeight(height);
    }

    public void setEmptyActionListener(OnClickListener listener) {
        emptyActionText.setOnClickListener(listener);
    }

    public void setEmptyActionText(int resId) {
        setEmptyActionText(getResources().getString(resId));
    }

    /**
     * Empty or null text hides the action label instead of showing a blank one.
     */
    public void setEmptyActionText(String text) {
        emptyActionText.setText(text);
        emptyActionText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * 设置Footer状态
     *
     * @param shown 是否显示Footer
     */
    public void setFooterShown(boolean shown) {
        // Whether shown or hidden, the footer also returns to idle with its spinner gone, which is
        // how callers end a load-more.
        footerView.setVisibility(shown ? VISIBLE : GONE);

        showFooterIdle();
    }

    /**
     * 设置底部View是否可见
     */
    public void setFootViewVisble(boolean enable) {
        // Unlike setFooterShown, this leaves the footer spinner's visibility untouched and only
        // resets the text.
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
        footerText.setText(StringRes2.load_more);
    }

    public void setFooterEnabled(boolean enabled) {
        // Enabling also shows the footer and disabling hides it; loadMore is blocked while the
        // footer is disabled or hidden.
        footerView.setEnabled(enabled);

        setFootViewVisble(enabled);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }

    /**
     * Does not replace this view's own listener on the ListView; the given listener is called from
     * onScroll and onScrollStateChanged.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Applies to the inner ListView; the null check matters because the View constructor calls
     * setOverScrollMode before initViews has assigned listView.
     */
    @Override
    public void setOverScrollMode(int mode) {
        if (listView != null) {
            listView.setOverScrollMode(mode);
        }
    }

    public void setSelection(int position) {
        if (listView != null) {
            listView.setSelection(position);
        }
    }

    public void setSelector(int resId) {
        listView.setSelector(resId);
    }

    public void setSelector(Drawable selector) {
        listView.setSelector(selector);
    }

    public void setRefreshEnabled(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    public void setRefreshOffset(boolean scale, int start, int end) {
        swipeRefreshLayout.setProgressViewOffset(scale, start, end);
    }

    /**
     * The progress wheel, the empty panel and the refreshable list are switched together here;
     * only showEmptyWithList leaves the panel and the list visible at the same time.
     */
    public void showEmpty() {
        progressWheel.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        swipeRefreshLayout.setVisibility(GONE);
    }

    public void showEmptyWithList(){
        progressWheel.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        swipeRefreshLayout.setVisibility(VISIBLE);
    }

    public void showList() {
        progressWheel.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        swipeRefreshLayout.setVisibility(VISIBLE);
    }

    public void showListOnly() {
        progressWheel.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        swipeRefreshLayout.setVisibility(VISIBLE);
    }

    public void setEmptyImageAndText(int drawableResId, int messageResId) {
        emptyImage.setImageResource(drawableResId);
        // A message id of 0 keeps the current empty text and swaps only the image.
        if (messageResId != 0) {
            emptyText.setText(messageResId);
        }
    }

    public void setEmptyImageAndMessage(int drawableResId, String message) {
        emptyImage.setImageResource(drawableResId);
        emptyText.setText(message);
    }

    public void showLoading() {
        progressWheel.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        swipeRefreshLayout.setVisibility(GONE);
    }

    public void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // With a listener present, the swipe spinner keeps running until stopRefresh is called.
        if (listener != null) {
            listener.onRefresh();
        } else {
            // 如果没有接口，则设置不刷新
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Position 0 reports up on every scroll callback there, even when nothing moved.
        if (firstVisibleItem == 0) {  // 列表已经在最顶部
            notifyScrollUp();
        }

        if (firstVisibleItem > 0) { // 列表已经滑动

            // Example: going from first position 3 to 5 reports down, 5 back to 4 reports up, and
            // an unchanged position reports nothing.
            if (firstVisibleItem > lastScrollPosition) { // 向下滑

                notifyScrollDown();

            } else if (firstVisibleItem < lastScrollPosition) { // 向上滑

                notifyScrollUp();
            }
        }

        // Saved only after the comparison so the next callback measures against this one.
        lastScrollPosition = firstVisibleItem;

        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;

        if (scrollListener != null) {
            scrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The chained listener is told first, before any load-more starts.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(absListView, scrollState);
        }

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView != null) {
            // getCount includes header and footer rows, so this holds only when the footer is at
            // least partly on screen. Example: two rows plus the footer give a count of 3, and
            // first 0 with 3 visible calls loadMore, so a list that fits on screen asks for more
            // on each idle stop.
            if (firstVisibleItem + visibleItemCount == listView.getCount()) {

                loadMore();
            }
        }
    }
}
