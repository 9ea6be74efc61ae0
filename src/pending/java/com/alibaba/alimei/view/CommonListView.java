/*
 * Wraps an AnimationListView with an empty-state panel, a progress panel and a loading footer for
 * paged lists. Scroll callbacks record the visible window; when scrolling stops with the last row
 * in view, the list overflowing the screen and loading not complete, the footer wheel shows and
 * LoadMoreListener.onLoadMore runs. Callers then report progress with setLoadState, which sets the
 * footer text and removes the footer after a successful final load. The footer is shown only after
 * setFootEnabled(true).
 */
package com.alibaba.alimei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.AttrStyleables;
import com.alibaba.alimei.note.view.AnimationListView;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.widget.MatProgressWheel;
import com.alibaba.cloudmail.R;

public class CommonListView extends RelativeLayout implements AbsListView.OnScrollListener {

    /**
     * Callback invoked when scrolling stops at the bottom of the list and more
     * content should be loaded.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;

    // Container shown when there is no content
    private LinearLayout noContentContainer;

    // Container of the loading progress
    private LinearLayout progressContainer;

    // Icon shown when there is no content
    private ImageView noContentIcon;

    // Tip shown when there is no content
    private TextView noContentTip;

    // List view
    private AnimationListView listView;

    // Footer shown at the bottom of the list while loading more
    private View footerView;

    /**
     * Set by addLoadingFooter; until then onScrollStateChanged ignores scroll events.
     */
    private boolean footerInitialized;

    // Footer text showing the loading state
    private TextView searchServerText;

    // Number of visible items
    private int visibleItemCount;

    // Whether the list holds more items than are visible
    private boolean atBottom;

    // Footer progress wheel
    MatProgressWheel progressWheel;

    private String emptyTip;

    private int emptyIconRes;

    private Context context;

    private boolean footEnabled = false;

    private int firstVisibleItem;

    private boolean loadComplete;

    private boolean loadFailed;

    /**
     * applyAttributes must run before onFinishInflate, which needs the inflated children and the
     * styled tip and icon.
     */
    public CommonListView(Context context) {
        super(context);
        this.context = context;
        applyAttributes(null);
        // Not inflated from XML, so the child setup is run here.
        onFinishInflate();
    }

    /**
     * From XML, the framework calls onFinishInflate after construction, so applyAttributes has
     * already inflated the children by then.
     */
    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributes(attrs);
    }


    public CommonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        applyAttributes(attrs);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public AnimationListView getListView() {
        return listView;
    }

    private void applyAttributes(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and added as a child of this view; the list and
        // empty-state widgets are looked up inside it later.
        View v = inflater.inflate(R.layout.alm_contact_listview, null);
        addView(v);

        TypedArray a = context.obtainStyledAttributes(
                attrs, AttrStyleables.AnimationStyles.ContactListViewStyle);

        // Index 0 is the empty tip, null when unset, and index 1 the empty icon, falling back to
        // alm_contact_no_content.
        emptyTip = a.getString(0);
        emptyIconRes = a.getResourceId(1, R.drawable.alm_contact_no_content);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listView = (AnimationListView) findViewById(R.id.listview);
        listView.setOnScrollListener(this);
        noContentTip = (TextView) findViewById(R.id.no_content_tip);
        noContentIcon = (ImageView) findViewById(R.id.no_content_icon);
        noContentContainer = (LinearLayout) findViewById(R.id.no_content_container);
        noContentIcon.setImageResource(emptyIconRes);
        progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
        // An unset or empty tip falls back to the no_content string.
        noContentTip.setText(
                TextUtils.isEmpty(emptyTip) ? context.getString(R.string.no_content) : emptyTip);

        addLoadingFooter();
    }

    public void showEmptyState() {
        listView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        noContentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the list visible above the empty panel and shifts that panel down by marginTop pixels
     * from the top.
     */
    public void showEmptyStateWithMargin(int marginTop) {
        listView.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        noContentContainer.setVisibility(View.VISIBLE);
        LayoutParams params = (LayoutParams) noContentContainer.getLayoutParams();
        params.setMargins(0, marginTop, 0, 0);
        noContentContainer.setLayoutParams(params);
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        noContentContainer.setVisibility(View.GONE);
    }

    /**
     * The footer is added to the list at once but hidden, with its tip icon hidden;
     * updateFooterVisibility later shows or removes it.
     */
    public void addLoadingFooter() {
        footerInitialized = true;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.alm_search_footer, null);
        searchServerText = (TextView) footerView.findViewById(R.id.search_server);
        progressWheel = (MatProgressWheel) footerView.findViewById(R.id.progress);
        ImageView searchTip = (ImageView) footerView.findViewById(R.id.search_tip);
        searchTip.setVisibility(View.GONE);
        searchServerText.setText("正在加载...");

        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!footerInitialized) {
            return;
        }
        // Only one branch exists, so every state is tested and just SCROLL_STATE_IDLE can pass.
        // listView.getCount includes the footer, so with firstVisibleItem 12, 8 visible and a
        // count of 20 the end is in view and more is requested.
        switch (scrollState) {
            default:
                // When scrolling stops at the bottom, load more unless loading has finished
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && (firstVisibleItem + visibleItemCount) == listView.getCount() && !loadComplete && atBottom) {
                    progressWheel.setVisibility(View.VISIBLE);
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
                break;
        }
    }

    /**
     * With loadFinish and loadFailed both true the footer keeps the retry text, since
     * updateFooterVisibility will not remove it while loadFailed is set. A successful finish shows
     * a toast and removes the footer, and loadComplete then blocks further onLoadMore calls.
     * Passing loadFinish false resets the text and shows the wheel.
     */
    public void setLoadState(boolean loadFinish, boolean loadFailed) {
        this.loadComplete = loadFinish;
        this.loadFailed = loadFailed;
        if (loadFinish) {
            if (loadFailed) {
                searchServerText.setText("加载失败，点击重试");
            } else {
                searchServerText.setText("加载完成");
                ToastUtils.show("加载完成");
                updateFooterVisibility(false);
            }
            progressWheel.setVisibility(View.GONE);
        } else {
            searchServerText.setText("正在加载...");
            progressWheel.setVisibility(View.VISIBLE);
        }
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the window for onScrollStateChanged; with one row or none, footer visibility is
        // left alone.
        this.visibleItemCount = visibleItemCount;
        this.firstVisibleItem = firstVisibleItem;
        if (totalItemCount <= 1) {
            return;
        }
        // True when the list holds more rows than fit, e.g. 8 visible of 20; a list that fits gets
        // false and its footer is removed unless the last load failed.
        boolean bottomShown = visibleItemCount < totalItemCount;
        updateFooterVisibility(bottomShown);
    }

    /**
     * Records atBottom for onScrollStateChanged. Shows the footer only when the list overflows,
     * loading is not complete and the footer is enabled, adding it back if it was removed;
     * otherwise removes it unless the last load failed. Exceptions are only printed.
     */
    private void updateFooterVisibility(boolean showing) {
        try {
            atBottom = showing;
            if (showing && !loadComplete && footEnabled) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
                footerView.setVisibility(View.VISIBLE);
            } else if (listView.getFooterViewsCount() > 0 && !loadFailed) {
                listView.removeFooterView(footerView);
            }
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    public void setFootEnabled(boolean footEnabled) {
        this.footEnabled = footEnabled;
    }

    public boolean isFootEnabled() {
        return footEnabled;
    }

    /**
     * The text lasts until the next setLoadState call replaces it.
     */
    public void setFooterTip(String text) {
        searchServerText.setText(text);
    }

}
