/*
 * Searches contacts for the typed keyword in two stages: first the local contact store in pages of
 * 80, then, when more are requested, the server in pages of 20. requestSearch starts the local
 * query; localSearchCallback filters the reply and calls showSearchResults with serverSearch
 * false, which ends in view state 2. startLoadingMore switches to the server, picking organization
 * or personal contacts by account type, and serverSearchCallback converts that reply and ends in
 * state 3. Both paths skip addresses the adapter has already collected. switchViewState(0) clears
 * the adapter, the collected addresses and both offsets. Tapping a contact saves it to search
 * history type 5 and opens the communication page for its address.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.contact.model.SearchContactResultModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.MailContactSearchModel;
import com.alibaba.alimei.sdk.model.MailContactSearchResultModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.adapter.ContactSearchAdapter;
import com.alibaba.alimei.ui.library.search.api.MailSearchApi;
import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;
import com.alibaba.mail.base.widget.MatProgressWheel;

import app.account.util.AccountUtils;
import app.account.api.Callback2;
import app.util2.ViewUtils2;
import app.log4.Logger2;
import app.account4.AlimeiSdkProxy;
import app.util4.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//查询联系人
public class CMailContactSearchFragment extends CMailBaseSearchFragment {

    /**
     * Adapter that collects the addresses it shows; isAddressCollected is how both callbacks avoid
     * listing the same contact twice across local and server pages.
     */
    private ContactSearchAdapter contactAdapter;
    /**
     * Offset reported by the last local reply; getInitialPage returns it, and state 0 resets it to
     * 0.
     */
    private int localOffset = 0;
    /**
     * Scope value passed unchanged to searchLocalContactsByPage.
     */
    private int searchScope = 3;

    @Override
    protected void initAdapterViews() {
        contactAdapter = new ContactSearchAdapter(getActivity());
        contactAdapter.setCollectAddresses(true);
    }

    @Override
    protected void setupListView() {
        super.setupListView();
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The scroll state is forwarded to the adapter's name mode, and the list is
                // redrawn once scrolling goes idle.
                contactAdapter.setNameMode(i);
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    contactAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    @Override
    protected void initSubViews(View root) {

        moreFooterView = View.inflate(root.getContext(), LayoutIds2.list_footer, null);
        footerTextView = (TextView) findViewIn(moreFooterView, android.R.id.text1);
        loadingProgress = (MatProgressWheel) findViewIn(moreFooterView, android.R.id.progress);
        loadMoreTextView = (TextView) findViewIn(moreFooterView, android.R.id.icon);
        // The footer starts invisible rather than gone, and is attached to the list only when
        // isAccountAllowed() holds; later state changes toggle its visibility either way.
        moreFooterView.setVisibility(View.INVISIBLE);

        if (isAccountAllowed()) {
            resultListView.addFooter(moreFooterView);
        }
    }

    @Override
    protected void requestSearch(String searchText, final int currentPage) {
        footerTextView.setText(UiResourceIds.footer_text);
        contactAdapter.setKeyword(searchText);
        // Local contacts are read 80 at a time, within searchScope, from the offset the caller
        // passes in.
        AlimeiSdkProxy.getMailApi(accountName).searchLocalContactsByPage(searchText, searchScope, currentPage, 80, localSearchCallback);
    }

    private Callback2<Map<String, MailContactSearchResultModel>> localSearchCallback = new Callback2<Map<String, MailContactSearchResultModel>>() {
        @Override
        public void onSuccess(Map<String, MailContactSearchResultModel> mailContactSearchResultModelMap) {
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }
            // The footer is enabled and made visible before the keyword check, so even a stale or
            // empty reply leaves it showing.
            CMailContactSearchFragment.this.resultListView.setFooterEnabled(true);
            if (moreFooterView != null) {
                if (moreFooterView.getVisibility() != View.VISIBLE) {
                    moreFooterView.setVisibility(View.VISIBLE);
                }
            }
            String key = null;
            MailContactSearchResultModel result = null;
            boolean hasMore = false;

            if (mailContactSearchResultModelMap != null && !mailContactSearchResultModelMap.isEmpty()) {
                // Only the first entry in the map's iteration order is read; its key is the
                // keyword the reply was made for, and its value carries the results and hasMore.
                Entrys:
                for (Map.Entry<String, MailContactSearchResultModel> entry : mailContactSearchResultModelMap.entrySet()) {
                    key = entry.getKey();
                    break Entrys;
                }
                result = key == null ? null : mailContactSearchResultModelMap.get(key);
                hasMore = result == null ? false : result.hasMore;
            }

            // With a null or empty map the key stays null, so unless searchKeyword is also null
            // the reply is dropped here without updating the list.
            if (!TextUtils.equals(key, searchKeyword)) {
                return;
            }
            List<MailContactSearchModel> addressModels = new ArrayList<MailContactSearchModel>();
            if (result != null) {
                // The reply's offset is kept so that later local pages continue from it.
                localOffset = (int) result.offset;
                List<MailContactSearchModel> searchSourceModels = result.searchModelList;
                if (searchSourceModels != null && !searchSourceModels.isEmpty()) {
                    for (MailContactSearchModel model : searchSourceModels) {
                        // Entries with no address, or whose address the adapter already collected,
                        // are left out.
                        if (model != null && !TextUtils.isEmpty(model.address) && !contactAdapter.isAddressCollected(model.address)) {
                            addressModels.add(model);
                        }
                    }
                }
            }
            // Page size 80 is passed, but on the local path footer visibility follows hasMore from
            // the reply, not the item count.
            showSearchResults(addressModels, 80, false, hasMore);
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            Logger2.errorWithThrowable("CMailContactSearchFragment", exception);
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }
            // A local failure still moves to state 2, which keeps existing rows and shows the
            // footer.
            switchViewState(2);
        }
    };

    private void showSearchResults(List<MailContactSearchModel> addressModels, int pageSize, boolean serverSearch, boolean hasMore) {
        // Only local results change the footer here; server results leave it as it was.
        if (!serverSearch) {
            if (hasMore) {
                resultListView.setFootViewVisble(true);
            } else {
                resultListView.setFootViewVisble(false);
            }
        }
        if (addressModels != null && !addressModels.isEmpty()) {
            // hasMoreResults is false after a reset and true once startLoadingMore has run, so the
            // first local page replaces the list and later replies append.
            if (hasMoreResults) {
                contactAdapter.addItems(addressModels);
            } else {
                contactAdapter.setItems(addressModels);
            }
        }
        if (serverSearch) {
            switchViewState(3);
        } else {
            switchViewState(2);
        }
    }

    /**
     * Handles the server contact pages requested by startLoadingMore.
     */
    Callback2<SearchContactResultModel> serverSearchCallback = new Callback2<SearchContactResultModel>() {
        @Override
        public void onSuccess(SearchContactResultModel searchContactResultModel) {
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }
            // The loading spinner is swapped back for the load-more text before any checks, so it
            // stops even for replies that are then dropped.
            searchStarted = false;
            loadingProgress.setVisibility(View.GONE);
            loadMoreTextView.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.VISIBLE);
            // Results for an older keyword are dropped before an empty result hides the footer
            // and switches to state 3.
            if (searchContactResultModel != null && !TextUtils.equals(searchKeyword, searchContactResultModel.searchKey)) {
                return;
            }
            // A null or empty reply hides the footer and leaves the list as it is in state 3.
            if (searchContactResultModel == null || CollectionUtils2.isCollectionEmpty(searchContactResultModel.searchResut)) {
                if (moreFooterView.getVisibility() != View.INVISIBLE) {
                    moreFooterView.setVisibility(View.INVISIBLE);
                }
                switchViewState(3);
                return;
            }
            List<SearchContactModel> items = searchContactResultModel.searchResut;
            final List<MailContactSearchModel> addressModels = new ArrayList<MailContactSearchModel>();
            for (SearchContactModel item : items) {
                if (item == null) {
                    continue;
                }
                String address = item.email;
                if (contactAdapter.isAddressCollected(address)) {
                    continue;
                }

                // Server contacts are copied into the same model type the local search yields:
                // email becomes address, name becomes alias, and type is kept unchanged.
                MailContactSearchModel mailContactSearchModel = new MailContactSearchModel();
                mailContactSearchModel.address = item.email;
                mailContactSearchModel.alias = item.name;
                mailContactSearchModel.type = item.type;
                addressModels.add(mailContactSearchModel);
            }
            // hasMore uses the raw reply size. For example, 20 contacts of which 5 are already
            // listed still count as a full page.
            boolean hasMore = items.size() >= 20;
            showSearchResults(addressModels, 20, true, hasMore);
            // currentPage also advances by the raw reply size, so the next server request starts
            // after every contact received, skipped ones included.
            currentPage += items.size();
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            Logger2.errorWithThrowable("searchFromAlimeiServerContacts", exception);
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }
            switchViewState(2);
        }
    };

    @Override
    protected int getSearchHintRes() {
        return UiResourceIds.contact_search_hint;
    }

    /**
     * Each load-more request goes to the server, and setting hasMoreResults makes its reply append
     * to the list. Company accounts search organization contacts; other accounts search personal
     * ones.
     */
    @Override
    protected void startLoadingMore() {
        super.startLoadingMore();
        hasMoreResults = true;
        if (AccountUtils.isCompanyAccount(accountName)) {
            AlimeiSdkProxy.getContactApi(accountName).searchOrgContactsFromServer(searchKeyword, currentPage, 20, serverSearchCallback);
        } else {
            AlimeiSdkProxy.getContactApi(accountName).searchPersonalContactsFromServer(searchKeyword, currentPage, 20, serverSearchCallback);
        }
    }

    @Override
    protected void switchViewState(int status) {
        super.switchViewState(status);
        // State 0 clears everything a new keyword must not inherit: rows, collected addresses,
        // both offsets and the append flag.
        if (status == 0) {
            contactAdapter.setItems(null);
            contactAdapter.clearCollectedAddresses();
            resultListView.setVisibility(View.VISIBLE);
            resultTitleView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            loadMoreTextView.setVisibility(View.VISIBLE);
            hasMoreResults = false;
            localOffset = 0;
            currentPage = 0;
            if (moreFooterView.getVisibility() == View.VISIBLE) {
                moreFooterView.setVisibility(View.INVISIBLE);
            }
        } else if (2 == status) {
            // In state 2 an allowed account always shows the list, which carries the load-more
            // footer; otherwise an empty adapter shows the result title view instead.
            if (isAccountAllowed()) {
                resultTitleView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                loadMoreTextView.setVisibility(View.VISIBLE);
            } else {
                if (contactAdapter.getCount() <= 0) {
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
        } else if (1 == status) {
            if (contactAdapter.getCount() <= 0) {
                emptyHintView.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
            } else {
                emptyHintView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            }
            resultTitleView.setVisibility(View.GONE);
        } else if (3 == status) {
            // State 3 shows the result title view in place of an empty list and resets the footer
            // to its idle load-more look.
            if (contactAdapter.getCount() <= 0) {
                resultTitleView.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
            } else {
                resultTitleView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            }
            emptyHintView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            loadMoreTextView.setVisibility(View.VISIBLE);
            if (moreFooterView.getVisibility() != View.VISIBLE) {
                moreFooterView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object object = adapterView.getItemAtPosition(position);
        if (object instanceof MailContactSearchModel) {
            MailContactSearchModel contactModel = (MailContactSearchModel) object;
            if (contactModel != null) {
                MailSearchApi mailSearchApi = AliMailSDK.getMailSearchApi(accountName);
                if (mailSearchApi != null) {
                    // History type 5 stores the contact's address together with its alias.
                    mailSearchApi.saveHistory(5, contactModel.address, contactModel.alias, null);
                }
                MailPageRouter.openMailCommunicate(activity, accountName, contactModel.address);
            }
        }
    }

    @Override
    protected ListAdapter createAdapter() {
        return contactAdapter;
    }

    @Override
    protected List<MailSearchHistoryModel> getHistoryModels() {
        return historyDisplayer.getTypeDatas(5);
    }

    @Override
    protected int getHistoryType() {
        return 5;
    }

    @Override
    protected int getInitialPage() {
        // The initial page for the local search is the offset reported by the last local reply,
        // not an item count.
        return localOffset;
    }
}
