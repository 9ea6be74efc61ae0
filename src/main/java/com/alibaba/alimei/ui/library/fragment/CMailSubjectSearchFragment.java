/*
 * Runs a two-stage mail subject search: a paged local search fills the list first, and "load more"
 * then asks the server for further pages and appends only mails not already shown. Both callbacks
 * stop once the activity is finished and drop results whose keyword no longer matches
 * searchKeyword, so a slow reply to an older query cannot overwrite newer results. The view-state
 * codes 0 to 3 in switchViewState set which of the list, title, empty hint and footer are visible,
 * and showSearchResults picks state 2 or 3 after each batch. Tapping a result opens its detail,
 * marks it read and saves a type-2 history entry.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.account.api.Callback2;
import app.util2.ViewUtils2;
import app.log4.Logger2;
import app.account4.AlimeiSdkProxy;
import app.util4.CollectionUtils2;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.MailSearchModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailNavigator;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.adapter.MailListAdapter;
import com.alibaba.alimei.ui.library.search.api.MailSearchApi;
import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;
import com.alibaba.mail.base.widget.MatProgressWheel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CMailSubjectSearchFragment extends CMailBaseSearchFragment {

    /**
     * Created in initAdapterViews in mark mode and shared by every path: it is the list's adapter
     * and scroll listener, the store that server results are checked against with isMarked, and
     * its item count is the starting offset in getInitialPage.
     */
    private MailListAdapter searchAdapter;

    /**
     * Handles local search results. Only the key of the first map entry is used, and it must equal
     * the current keyword: for example, a reply keyed "ab" that arrives after the user has typed
     * "abc" is ignored. The footer is turned on and made visible before that check, so a stale
     * reply still changes the footer.
     */
    private Callback2<Map<String, List<MailSnippetModel>>> localSearchCallback = new Callback2<Map<String, List<MailSnippetModel>>>() {
        @Override
        public void onSuccess(Map<String, List<MailSnippetModel>> result) {
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }
            resultListView.setFooterEnabled(true);
            if (moreFooterView != null && moreFooterView.getVisibility() != View.VISIBLE) {
                moreFooterView.setVisibility(View.VISIBLE);
            }
            List<MailSnippetModel> datas = null;
            String searchKey = null;
            // A null or empty map leaves searchKey null, which fails the keyword check below
            // unless searchKeyword is also null, so nothing is shown.
            if (result != null && !result.isEmpty()) {
                Iterator<Map.Entry<String, List<MailSnippetModel>>> iterator = result.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<String, List<MailSnippetModel>> entry = iterator.next();
                    searchKey = entry.getKey();
                } else {
                    searchKey = null;
                }
                if (searchKey != null) {
                    datas = result.get(searchKey);
                }
            }

            // ignore results that belong to an outdated keyword
            if (!TextUtils.equals(searchKey, searchKeyword)) {
                return;
            }

            // A local page counts as full at 80 items, so the footer progress shows only when at
            // least 80 local matches came back. Passing false leads to view state 2.
            showSearchResults(datas, 80, false);
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            Logger2.errorWithThrowable("CMailSubjectSearchFragment", exception);
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }
            switchViewState(2);
        }
    };

    /**
     * Handles a server page during load more. After the stale-keyword check it clears
     * searchStarted, swaps the footer progress for the load-more text and filters out mails
     * already in the adapter.
     */
    private Callback2<MailSearchResultModel> serverSearchCallback = new Callback2<MailSearchResultModel>() {

        @Override
        public void onSuccess(MailSearchResultModel mailSearchResultModel) {
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }

            if (!TextUtils.equals(searchKeyword, mailSearchResultModel.searchKey)) {
                return;
            }

            searchStarted = false;
            loadingProgress.setVisibility(View.GONE);
            loadMoreTextView.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.VISIBLE);

            // An empty server page hides the footer and switches to state 3 without touching the
            // items already in the list.
            if (CollectionUtils2.isCollectionEmpty(mailSearchResultModel.mails)) {
                if (moreFooterView.getVisibility() != View.INVISIBLE) {
                    moreFooterView.setVisibility(View.INVISIBLE);
                }
                switchViewState(3);
                return;
            }

            List<MailSearchModel> sourceMails = mailSearchResultModel.mails;
            List<MailSnippetModel> searchResults = new ArrayList<MailSnippetModel>();
            for (MailSearchModel searchModel : sourceMails) {
                // skip mails that are already shown
                if (searchAdapter.isMarked(searchModel.serverId)) {
                    continue;
                }

                searchResults.add(searchModel);
            }
            // 20 matches the page size requested in startLoadingMore, so the footer stays visible
            // only when the filtered page is still full.
            showSearchResults(searchResults, 20, true);
            // The offset grows by the raw server page size, including skipped duplicates. For
            // example, 20 returned mails with 5 already shown add 15 rows but move currentPage
            // forward by 20, so the next request does not fetch the same server mails again.
            currentPage += sourceMails.size();
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            Logger2.errorWithThrowable("CMailSubjectSearchFragment", exception);
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }
            switchViewState(2);
        }
    };

    @Override
    protected void initAdapterViews() {
        searchAdapter = new MailListAdapter(getActivity(), null);
        searchAdapter.setMarkMode(true);
    }

    @Override
    protected void setupListView() {
        super.setupListView();
        resultListView.setOnScrollListener(searchAdapter);
    }

    @Override
    protected void initSubViews(View view) {
        // The footer starts invisible and is attached to the list only when isAccountAllowed() is
        // true. The callbacks still change its visibility either way.
        moreFooterView = View.inflate(view.getContext(), LayoutIds2.search_footer, null);
        footerTextView = (TextView) findViewIn(moreFooterView, android.R.id.text1);
        loadingProgress = (MatProgressWheel) findViewIn(moreFooterView, android.R.id.progress);
        loadMoreTextView = (TextView) findViewIn(moreFooterView, android.R.id.icon);
        moreFooterView.setVisibility(View.INVISIBLE);
        if (isAccountAllowed()) {
            resultListView.addFooter(moreFooterView);
        }
    }

    @Override
    protected void requestSearch(String searchKeyword, int currentPage) {
        // Reads the field into a local before the call. The result returns through
        // localSearchCallback, which checks the keyword again.
        final int searchType = this.searchType;
        footerTextView.setText(UiResourceIds.search_footer_text);
        AlimeiSdkProxy.getMailApi(accountName).searchLocalMailByPage(searchKeyword, searchType, currentPage, localSearchCallback);
    }

    @Override
    protected void startLoadingMore() {
        super.startLoadingMore();
        // Setting hasMoreResults first makes showSearchResults append the server page to the list
        // instead of replacing it. The request asks for 20 mails starting at currentPage.
        hasMoreResults = true;
        AlimeiSdkProxy.getMailApi(accountName).searchMailFromServer(searchKeyword, searchType, 20, currentPage,
                serverSearchCallback);
    }

    @Override
    protected void switchViewState(int viewState) {
        super.switchViewState(viewState);
        // super runs first. The adapter is null until initAdapterViews runs, and in that case only
        // the base class handles the state.
        if (searchAdapter == null) {
            return;
        }

        if (viewState == 0) {
            // State 0 resets a search: it clears items and marks, turns off append mode and sets
            // the offset back to 0, so the next results replace the list.
            searchAdapter.setItems(null);
            searchAdapter.clearMarks();
            resultListView.setVisibility(View.VISIBLE);
            resultTitleView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
            hasMoreResults = false;
            currentPage = 0;
            if (moreFooterView.getVisibility() == View.VISIBLE) {
                moreFooterView.setVisibility(View.INVISIBLE);
            }
        } else if (2 == viewState) {
            // In state 2, an allowed account always keeps the list visible, so the attached footer
            // stays reachable even with no rows. Otherwise the title view replaces an empty list.
            if (isAccountAllowed()) {
                resultTitleView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            } else {
                if (searchAdapter.getCount() <= 0) {
                    resultTitleView.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.GONE);
                } else {
                    resultTitleView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.VISIBLE);
                }
            }
            emptyHintView.setVisibility(View.GONE);
            if (moreFooterView.getVisibility() != View.VISIBLE) {
                moreFooterView.setVisibility(View.VISIBLE);
            }
        } else if (1 == viewState) {
            // State 1 shows the empty hint only when the adapter has no items, and it leaves the
            // footer as it is.
            if (searchAdapter.getCount() <= 0) {
                emptyHintView.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
            } else {
                emptyHintView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            }
            resultTitleView.setVisibility(View.GONE);
        } else if (3 == viewState) {
            // State 3 shows the title view instead of an empty list and makes sure the footer is
            // visible.
            if (searchAdapter.getCount() <= 0) {
                resultTitleView.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
            } else {
                resultTitleView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            }
            emptyHintView.setVisibility(View.GONE);
            if (moreFooterView.getVisibility() != View.VISIBLE) {
                moreFooterView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final Object adapterItem = adapterView.getItemAtPosition(position);
        if (adapterItem instanceof MailSnippetModel) {
            final MailSnippetModel mailSnippetModel = (MailSnippetModel) adapterItem;
            MailNavigator.nav2MailDetail(getActivity(), accountName, mailSnippetModel.serverId);
            // The read flag is set on the adapter's own object and the list is refreshed, so the
            // row updates without a new search.
            if (!mailSnippetModel.isRead) {
                mailSnippetModel.isRead = true;
                searchAdapter.notifyDataSetChanged();
            }

            final MailSearchApi searchApi = AliMailSDK.getMailSearchApi(accountName);
            if (searchApi != null) {
                // Type 2 is the same value that getHistoryType and getHistoryModels use for this
                // fragment.
                searchApi.saveHistory(2, searchKeyword, null);
            }
        }
    }

    /**
     * Renders one batch. The footer progress shows when the batch reaches expectedSize: 80 local
     * results against 80 shows it, while 30 hides it. A null or empty batch leaves the adapter's
     * items unchanged, but the state switch still runs.
     */
    private void showSearchResults(List<MailSnippetModel> results, int expectedSize, boolean hasMore) {
        final int resultSize = results == null ? 0 : results.size();
        // when the results fill a page, show the loading progress
        if (resultSize >= expectedSize) {
            resultListView.setFootViewVisble(true);
        } else {
            resultListView.setFootViewVisble(false);
        }

        searchAdapter.setLoading(true);
        searchAdapter.setFolderId(searchKeyword);
        if (results != null && !results.isEmpty()) {
            // hasMoreResults is false after a reset, so the first local batch replaces the items.
            // After startLoadingMore it is true, so server batches are appended.
            if (hasMoreResults) {
                searchAdapter.addItems(results);
            } else {
                searchAdapter.setItems(results);
            }
        }
        if (hasMore) {
            switchViewState(3);
        } else {
            switchViewState(2);
        }
    }

    @Override
    protected ListAdapter createAdapter() {
        return searchAdapter;
    }

    @Override
    protected List<MailSearchHistoryModel> getHistoryModels() {
        return historyDisplayer.getTypeDatas(2);
    }

    @Override
    protected int getHistoryType() {
        return 2;
    }

    @Override
    protected int getInitialPage() {
        // Resuming from the adapter's count means a local search that continues after 80 shown
        // items requests from offset 80.
        return searchAdapter.getCount();
    }
}
