/*
 * Runs a server-side mail search for the typed keyword and shows the matching mails in a list that
 * grows page by page. requestSearch asks the mail API for 20 results starting at the offset held
 * in currentPage. searchCallback drops late or stale replies, filters out mails already in the
 * list, and passes the rest to showSearchResults, which appends or replaces adapter items and
 * switches the view state. switchViewState(0) clears the adapter, its marks and the paging fields,
 * so the next reply starts a new list. Tapping a result opens the mail, marks it read locally and
 * records the keyword in search history type 1.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.MailSearchModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.MailNavigator;
import com.alibaba.alimei.ui.library.adapter.MailListAdapter;
import com.alibaba.alimei.ui.library.search.api.MailSearchApi;
import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;
import com.alibaba.mail.base.activity.base.BaseActivity;

import app.account.api.Callback2;
import app.util2.ViewUtils2;
import app.log4.Logger2;
import app.account4.AlimeiSdkProxy;

import java.util.ArrayList;
import java.util.List;

//查询邮件正文
public class CMailBodySearchFragment extends CMailBaseSearchFragment {

    /**
     * Adapter in mark mode: its marks, checked by server id, let searchCallback skip mails that an
     * earlier page already listed.
     */
    private MailListAdapter searchAdapter;

    @Override
    protected void initSubViews(View rootView) {
    }

    @Override
    protected void initAdapterViews() {
        searchAdapter = new MailListAdapter((BaseActivity) getActivity(), null);
        searchAdapter.setMarkMode(true);
    }

    @Override
    protected void setupListView() {
        super.setupListView();
        resultListView.setOnScrollListener(searchAdapter);
    }

    @Override
    protected void switchViewState(int status) {
        super.switchViewState(status);
        // State 0 resets the list: items and marks are cleared, and currentPage goes back to 0 so
        // the next request starts from the first result.
        if (status == 0) {
            searchAdapter.setItems(null);
            searchAdapter.clearMarks();
            resultListView.setVisibility(View.VISIBLE);
            resultTitleView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
            currentPage = 0;
            hasMoreResults = false;
        } else if (2 == status) {
            resultTitleView.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
            emptyHintView.setVisibility(View.GONE);
        } else if (1 == status) {
            // State 1 shows the empty hint in place of the list only when the adapter has no rows;
            // state 3 does the same with the result title view.
            if (searchAdapter.getCount() <= 0) {
                emptyHintView.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
            } else {
                emptyHintView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            }
            resultTitleView.setVisibility(View.GONE);
        } else if (3 == status) {
            if (searchAdapter.getCount() <= 0) {
                resultTitleView.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
            } else {
                resultTitleView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            }
            emptyHintView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void requestSearch(String searchText, final int currentPage) {
        // The offset sent is the currentPage field, which searchCallback advances by the number of
        // mails received; each request asks for 20.
        AlimeiSdkProxy.getMailApi(accountName).searchMailFromServer(searchText, searchType, 20, this.currentPage, searchCallback);
    }

    private Callback2<MailSearchResultModel> searchCallback = new Callback2<MailSearchResultModel>() {
        @Override
        public void onSuccess(MailSearchResultModel result) {
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }
            if (result == null) {
                return;
            }
            // A reply whose searchKey differs from the current keyword belongs to an older query,
            // so its mails are dropped and only the view state is refreshed.
            if (!TextUtils.equals(result.searchKey, searchKeyword)) {
                switchViewState(3);
                return;
            }
            searchStarted = false;
            resultListView.setVisibility(View.VISIBLE);
            List<MailSearchModel> items = result.mails;
            if (items == null || items.size() == 0) {
                switchViewState(3);
            } else {
                List<MailSnippetModel> filterItems = new ArrayList<MailSnippetModel>();
                for (MailSearchModel item : items) {
                    // Null entries and mails already marked in the adapter are skipped, so
                    // overlapping pages do not show duplicates.
                    if (item != null && !searchAdapter.isMarked(item.serverId)) {
                        filterItems.add(item);
                    }
                }
                showSearchResults(filterItems, 20, true);
                // currentPage grows by the unfiltered reply size. For example, 20 mails with 3
                // already listed add 20, not 17, so the next request starts after all of them.
                currentPage += items.size();
            }
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            Logger2.errorWithThrowable("CMailBodySearchFragment", exception);
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }
            // A failure is shown as an empty server result: existing rows stay, the footer is
            // hidden and the view moves to state 3.
            showSearchResults(null, 20, true);
        }
    };

    private void showSearchResults(List<MailSnippetModel> items, int pageSize, boolean isServerSearch) {
        int itemCount = items == null ? 0 : items.size();
        // The load-more footer is shown only when a full page arrived. For example, 20 items with
        // pageSize 20 show it, and 19 hide it.
        if (itemCount >= pageSize) {
            resultListView.setFootViewVisble(true);
        } else {
            resultListView.setFootViewVisble(false);
        }
        searchAdapter.setLoading(true);
        searchAdapter.setFolderId(searchKeyword);
        if (items != null && !items.isEmpty()) {
            // hasMoreResults decides between append and replace; after a state 0 reset it is
            // false, so the first page replaces whatever the adapter held.
            if (hasMoreResults) {
                searchAdapter.addItems(items);
            } else {
                searchAdapter.setItems(items);
            }
        }
        if (isServerSearch) {
            switchViewState(3);
        } else {
            switchViewState(2);
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object object = adapterView.getItemAtPosition(position);
        if (object instanceof MailSnippetModel) {
            MailSnippetModel item = (MailSnippetModel) object;
            MailNavigator.nav2MailDetail(getActivity(), accountName, item.serverId);
            // The read flag is set on the listed model so that the row redraws as read without
            // another query.
            if (!item.isRead) {
                item.isRead = true;
                searchAdapter.notifyDataSetChanged();
            }
            MailSearchApi mailSearchApi = AliMailSDK.getMailSearchApi(accountName);
            if (mailSearchApi != null) {
                mailSearchApi.saveHistory(1, searchKeyword, null);
            }
        }
    }

    @Override
    protected ListAdapter createAdapter() {
        return searchAdapter;
    }

    @Override
    protected List<MailSearchHistoryModel> getHistoryModels() {
        return historyDisplayer.getTypeDatas(1);
    }

    @Override
    protected int getHistoryType() {
        return 1;
    }

    @Override
    protected int getInitialPage() {
        // The initial page is the number of mails already in the adapter.
        return searchAdapter.getCount();
    }
}
