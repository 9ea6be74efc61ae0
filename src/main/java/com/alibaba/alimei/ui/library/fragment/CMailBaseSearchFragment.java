/*
 * Abstract Android fragment for mail search that shows either a flow of search-history chips or a
 * paged result list, switching between the two. In onActivityCreated it reads the account name and
 * search type from its arguments, finds the views, wires the listeners, then builds the adapter
 * and the type labels and registers an observer on the account's history displayer, whose load and
 * change callbacks rebuild the chips. A keyword passed to search or searchWithKeyword reaches
 * performSearch, which switches to the result view and hands the request to the subclass's
 * requestSearch. Tapping a chip notifies the SearchListener with a tab index and keyword and saves
 * the entry to history again. Subclasses supply the adapter, the history models, the history type
 * and the request logic.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.account.util.MailUtils;

import com.alibaba.alimei.biz.base.ui.library.widget.ComponentCircleButton;
import com.alibaba.alimei.biz.base.ui.library.widget.FlowLayout;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.fragment.base.MailBaseFragment;
import com.alibaba.alimei.ui.library.search.api.MailSearchApi;
import com.alibaba.alimei.ui.library.search.displayer.MailSearchHistoryDisplayer;
import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.mail.base.widget.MatProgressWheel;

import app.util2.ViewUtils2;

import java.util.List;

import app.util4.CollectionUtils2;
import app.util4.StringUtils2;

import app.log4.Logger2;

public abstract class CMailBaseSearchFragment extends MailBaseFragment {

    protected View resultContainer;

    protected CommonListView resultListView;

    /**
     * 历史布局
     */
    protected View historyContainer;
    protected FlowLayout historyFlowLayout;

    /**
     * 底部加载
     */
    protected View moreFooterView;
    protected TextView footerTextView = null;
    protected MatProgressWheel loadingProgress = null;
    protected TextView loadMoreTextView = null;

    protected View clearHistoryButton;

    protected String accountName;

    protected MailSearchHistoryDisplayer historyDisplayer;

    protected SearchListener searchListener;

    protected TextView resultTitleView;

    /**
     * Maps history-model type codes to chip labels, where 3, 4 and 5 share the first label. It is
     * filled in initData2 before the history observer is registered, so chip binding triggered by
     * that observer finds it populated.
     */
    protected SparseArray<String> typeLabels;

    /** 数据显示类型 */
    protected int searchType = 0;

    protected final int pageSize = 20;

    /**
     * Reset to 0 by performSearch whenever a fresh search starts, meaning initialPage is 0 or
     * less.
     */
    protected int currentPage = 0;

    /** 是否有更多的搜索结果 */
    protected boolean hasMoreResults;

    /** 搜索关键字 */
    protected String searchKeyword;

    /** 搜索是否展开 */
    protected boolean searchStarted;

    /** 搜索结果为空 */
    protected View emptyHintView;

    /**
     * 显示搜索的历史的button
     */
    private void bindHistoryButton(ComponentCircleButton button, MailSearchHistoryModel historyModel) {
        // A missing button or model leaves the chip untouched rather than failing.
        if (button == null || historyModel == null) {
            return;
        }

        final int type = historyModel.type;
        button.setTag(type);

        // Type codes with no entry in typeLabels fall back to the default label; a type of 0, for
        // example, gets the default tab label.
        String leftText = typeLabels.get(type);
        if (TextUtils.isEmpty(leftText)) {
            leftText = getString(UiResourceIds.defaultSearchTabLabel);
        }

        final String searchKey = historyModel.searchKey;
        final String extend = historyModel.extend;
        button.setLeftText(leftText);
        // The right side prefers extend and shows searchKey only when extend is empty.
        button.setRightText(TextUtils.isEmpty(extend) ? searchKey : extend);
        // The listener captures the model's final values, so a reused button gets a fresh listener
        // each time it is rebound.
        button.setOnClickListener((v) -> saveSearchHistory(type, searchKey, extend, v));
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        resultListView.setOnItemClickListener(itemClickListener);
        clearHistoryButton.setOnClickListener((v) -> onClearHistoryClick(v));

        // Only onLoadMore acts, by routing to loadMore; scroll and refresh callbacks are no-ops,
        // and pull-to-refresh is disabled in initData2.
        resultListView.setCommonListener(new CommonListView.CommonListListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onScrollDirection(boolean isDown) {

            }

            @Override
            public void onRefresh() {

            }
        });
        // Subclass hook, run after the base listeners are attached.
        setupListView();
    }

    /**
     * 刷新头部历史搜索区域
     */
    private void refreshHistoryButtons() {
        // Returns early when isActive() is false, so observer callbacks arriving then do not touch
        // the views.
        if (!isActive()) {
            return;
        }

        List<MailSearchHistoryModel> historyModels = getHistoryModels();

        int oldChildCount = historyFlowLayout.getChildCount();
        final int newChildCount = historyModels == null ? 0 : historyModels.size();
        // Existing children up to the smaller of the old and new counts are rebound in place. With
        // 5 old chips and 3 models, chips 0–2 are rebound, none are added, and chips 4 then 3 are
        // removed.
        int reuseCount = oldChildCount > newChildCount ? newChildCount : oldChildCount;
        int index = 0;
        for (index = 0; index < reuseCount; index++) {
            bindHistoryButton((ComponentCircleButton) historyFlowLayout.getChildAt(index), historyModels.get(index));
        }

        int h = (int) getResources().getDimension(DimenRes.historyButtonHorizontalSpacing);
        int v = (int) getResources().getDimension(DimenRes.historyButtonVerticalSpacing);
        // Each chip beyond the reused ones is newly created, with half the spacing on every side
        // so neighbours end up a full spacing apart.
        for (int i = reuseCount; i < newChildCount; i++) {
            ComponentCircleButton componentCircleButton = new ComponentCircleButton(getActivity());
            bindHistoryButton(componentCircleButton, historyModels.get(i));

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(h / 2, v / 2, h / 2, v / 2);
            componentCircleButton.setLayoutParams(layoutParams);
            historyFlowLayout.addView(componentCircleButton);
        }

        // Removal runs from the last index down so the remaining indices stay valid while views
        // are removed.
        for (int i = oldChildCount - 1; i >= reuseCount; i--) {
            historyFlowLayout.removeViewAt(i);
        }

        // History shows only when there are models and no keyword is active; otherwise the result
        // view owns the screen.
        if (newChildCount > 0 && TextUtils.isEmpty(searchKeyword)) {
            historyContainer.setVisibility(View.VISIBLE);
        } else {
            historyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    private void initData2() {
        // Subclass views are prepared before createAdapter, which may depend on them.
        initAdapterViews();
        ListAdapter adapter = createAdapter();
        resultListView.setAdapter(adapter);
        resultListView.setRefreshEnabled(false);

        // Limits the chip area to three lines.
        historyFlowLayout.setMaxLineNum(3);
        historyFlowLayout.setIsExpend(true);

        typeLabels = new SparseArray<String>();
        // These keys must match the type codes handled in saveSearchHistory's switch.
        typeLabels.put(5, getString(UiResourceIds.firstSearchTabLabel));
        typeLabels.put(3, getString(UiResourceIds.firstSearchTabLabel));
        typeLabels.put(4, getString(UiResourceIds.firstSearchTabLabel));
        typeLabels.put(2, getString(UiResourceIds.secondSearchTabLabel));
        typeLabels.put(1, getString(UiResourceIds.thirdSearchTabLabel));
        typeLabels.put(6, getString(UiResourceIds.fourthSearchTabLabel));

        // The observer is registered before forceReload so that the reload's onLoadSuccess reaches
        // refreshHistoryButtons.
        this.historyDisplayer = AliMailSDK.getHistoryDisplayer(accountName);
        historyDisplayer.registerObserver(historyObserver);
        historyDisplayer.forceReload();
    }

    /**
     * 查找界面上的控件
     */
    private void findViews() {
        // Depends on the fragment's view already existing, which holds when this is called from
        // onActivityCreated.
        View rootView = getView();
        resultContainer = findViewIn(rootView, ResourceIds.searchResultContainer);
        historyContainer = findViewIn(rootView, ResourceIds.searchHistoryContainer);
        clearHistoryButton = findViewIn(rootView, ResourceIds.clearSearchHistoryButton);
        historyFlowLayout = findViewIn(rootView, ResourceIds.searchHistoryFlowLayout);
        resultListView = findViewIn(rootView, ResourceIds.searchResultListView);
        resultTitleView = findViewIn(rootView, ResourceIds.searchResultTitle);
        emptyHintView = findViewIn(rootView, ResourceIds.searchEmptyHint);
        // The footer stays hidden until a search is shown.
        resultListView.setFootViewVisble(false);

        initSubViews(rootView);
    }

    protected abstract void initSubViews(View rootView);

    /**
     * 保存搜索的历史
     *
     */
    private void saveSearchHistory(final int type, final String searchKey, final String extend, View v) {
        // This local shadows the field. It maps a history type to a tab index: 3, 4 and 5 give 1,
        // 2 gives 2, 1 gives 3, 6 gives 4, and any other code gives 0.
        int searchType = 0;
        switch (type) {
            case 3:
            case 4:
            case 5:
                searchType = 1;
                break;
            case 2:
                searchType = 2;
                break;
            case 1:
                searchType = 3;
                break;
            case 6:
                searchType = 4;
                break;
            default:
                break;
        }

        if (searchListener != null) {
            // The listener gets the tab index before the keyword.
            searchListener.onSearchTypeChanged(searchType);
            searchListener.onKeywordChanged(searchKey);
        }

        MailSearchApi searchApi = AliMailSDK.getMailSearchApi(accountName);
        if (searchApi != null) {
            // Saves with a null callback, so the outcome is not observed here.
            searchApi.saveHistory(type, searchKey, extend, null);
        }
    }

    protected abstract ListAdapter createAdapter();

    private void onClearHistoryClick(View v) {
        MailSearchApi searchApi = AliMailSDK.getMailSearchApi(accountName);
        if (searchApi != null) {
            // Clears only the history of the subclass's type; a missing API is just logged.
            searchApi.clearHistory(getHistoryType(), null);
        } else {
            Logger2.verbose("CMailBaseSearchFragment", "clear search history fail for searchApi is null");
        }
    }

    /**
     * Instantiates clazz through its public no-argument constructor and stores the arguments under
     * the keys that parseArguments reads. Returns null if instantiation fails.
     */
    public static CMailBaseSearchFragment createFragment(String accountName, int searchType, Class clazz) {
        CMailBaseSearchFragment searchFragment = null;
        try {
            searchFragment = (CMailBaseSearchFragment) clazz.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("account_name", accountName);
            bundle.putInt("mail_search_type", searchType);
            searchFragment.setArguments(bundle);
        }catch (java.lang.InstantiationException e) {
            e.printStackTrace();
            Logger2.errorWithThrowable("CMailBaseSearchFragment", e);
        }catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return searchFragment;
    }

    protected void performSearch(String searchKey, int initialPage) {
        // Does nothing once the host activity is finished.
        if (ViewUtils2.isActivityFinished(getActivity())) {
            return;
        }

        // An empty keyword hides the footer and falls back to the history state without issuing a
        // request.
        if (TextUtils.isEmpty(searchKey)) {
            resultListView.setFootViewVisble(false);
            switchViewState(0);
            return;
        }

        // A page of 0 or less starts a fresh search, resetting paging state. A positive page
        // continues paging and assumes more results exist.
        if (initialPage <= 0) {
            hasMoreResults = false;
            switchViewState(0);

            currentPage = 0;
        }else {
            hasMoreResults = true;
        }

        searchStarted = true;
        // The title resource is a format string that receives the keyword.
        resultTitleView.setText(String.format(getString(getSearchHintRes()), searchKey));
        // Switches to the result state before delegating, so results land in a visible list.
        switchViewState(1);

        requestSearch(searchKey, initialPage);
    }

    protected abstract void requestSearch(String searchKey, int initialPage);

    protected abstract void initAdapterViews();

    protected int getSearchHintRes() {
        return UiResourceIds.searchResultTitleFormat;
    }

    @Override
    public boolean canSlide(float down_x, float down_y) {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds2.searchFragmentLayout;
    }

    protected abstract List<MailSearchHistoryModel> getHistoryModels();

    protected abstract int getHistoryType();

    protected void setupListView() {

    }

    /**
     * The footer view is recognised by identity. While its progress wheel is visible a load is
     * already running, so repeated taps are ignored. Otherwise the wheel replaces the "load more"
     * text and startLoadingMore runs. Every other row goes to the subclass's onItemClick.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (moreFooterView != null && moreFooterView == view) {
                if (loadingProgress.getVisibility() == View.VISIBLE) {
                    // 正在加载中
                    return;
                }
                loadingProgress.setVisibility(View.VISIBLE);
                loadMoreTextView.setVisibility(View.GONE);
                startLoadingMore();
            }else {
                CMailBaseSearchFragment.this.onItemClick(parent, view, position, id);
            }
        }
    };

    protected abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

    protected void startLoadingMore() {

    }

    /**
     * State 0 hides the results and shows history only if history models exist; any other value
     * shows the results and hides history. The null checks allow calls before findViews.
     */
    protected void switchViewState(int states) {
        if (states == 0) {
            if (resultContainer != null) {
                resultContainer.setVisibility(View.GONE);
            }
            if (historyContainer != null) {
                historyContainer.setVisibility(hasHistory() ? View.VISIBLE: View.GONE);
            }
        }else {
            if (resultContainer != null) {
                resultContainer.setVisibility(View.VISIBLE);
            }
            if (historyContainer != null) {
                historyContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Succeeds only with a non-empty account name; the search type defaults to 0 when absent.
     */
    protected boolean parseArguments() {
        BaseBundle bundle = getArguments();
        accountName = bundle.getString("account_name");
        searchType = bundle.getInt("mail_search_type", 0);
        return !TextUtils.isEmpty(accountName);
    }

    protected boolean isAccountAllowed() {
        return MailUtils.isValidAccount(accountName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On bad arguments the activity is finished and setup stops. If there is no activity, the
        // failure is logged and setup continues.
        if (!parseArguments()) {
            Logger2.verbose("CMailBaseSearchFragment", StringUtils2.concatStrings("searchFragment init args fail, accountName: ", accountName));
            if (getActivity() != null) {
                getActivity().finish();
                return;
            }
            Logger2.verbose("CMailBaseSearchFragment", "searchFragment getActivity() is null, can not finish");
        }

        findViews();

        bindListeners();
        initData2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the displayer observer when the fragment is destroyed.
        unregisterHistoryObserver();
    }

    public void unregisterHistoryObserver() {
        // The observer is set to null after unregistering, so later calls do nothing.
        if (historyObserver != null) {
            // 初始化失败时可能尚未获取 displayer
            if (historyDisplayer != null) {
                historyDisplayer.unregisterObserver(historyObserver);
            }
            historyObserver = null;
        }
    }

    protected DisplayerObserver historyObserver = new DisplayerObserver() {
        @Override
        public void onLoadStarted() {

        }

        @Override
        public void onLoadError(AlimeiSdkException exception) {

        }

        @Override
        public void onLoadSuccess() {
            // A completed load rebuilds the chips from getHistoryModels.
            refreshHistoryButtons();
        }

        @Override
        public void onPreloadSuccess() {

        }

        @Override
        public void onDataChanged() {
            // Any change to history data also rebuilds the chips.
            refreshHistoryButtons();
        }
    };

    public void search(String key) {
        searchWithKeyword(key, false);
    }

    public void searchWithKeyword(String key, boolean force) {
        // An unchanged keyword is skipped unless force is true; TextUtils.equals also treats two
        // nulls as equal.
        if (!force && TextUtils.equals(searchKeyword, key)) {
            return;
        }

        searchKeyword = key;
        // Always starts at page 0, which resets paging state in performSearch.
        performSearch(key, 0);
    }


    /**
     * Page used by loadMore. With this default of 0, loading more re-runs the first page unless a
     * subclass overrides it.
     */
    protected int getInitialPage() {
        return 0;
    }

    private boolean hasHistory() {
        List<MailSearchHistoryModel> models = getHistoryModels();
        return !CollectionUtils2.isCollectionEmpty(models);
    }

    private void loadMore() {
        // Repeats the current keyword at the page chosen by getInitialPage.
        performSearch(this.searchKeyword, getInitialPage());
    }

    /** 搜索接口 */
    public interface SearchListener {
        /**
         * Receives the tab index computed in saveSearchHistory (0 to 4) and then the keyword, when
         * a history chip is tapped.
         */
        void onSearchTypeChanged(int index);
        void onKeywordChanged(String keyword);
    }

    public void setSearchListener(final SearchListener searchListener) {
        this.searchListener = searchListener;
    }
}
