/*
 * Runs the contact search screen on top of ContactBaseFragment: a MailGroupSearchPresenter sends
 * results through the inner SearchResultCallback into a SearchResultAdapter. Typed text arrives in
 * onSearchTextChanged, which sets the adapter's highlight key and hands the text to the presenter.
 * In select mode, tapping a result toggles it in the adapter and in the selected-address strip,
 * the button shows the selected count, and clicking it broadcasts the chosen addresses locally.
 * Outside select mode, a tap opens the contact detail page.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import contact.adapter.BaseAddressAdapter;
import contact.adapter.SearchResultAdapter;
import app.analytics.ContactTracker;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.ContactRouter;
import app.contact.res.ResourceIds;
import app.contact.res.StringResIds;
import app.account4.AlimeiSdkProxy;
import app.util4.CollectionUtils2;
import app.util6.MailUtils;

import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactListView;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSelectPresenter;
import com.alibaba.alimei.contact.interfaceimpl.mvp.MailGroupSearchPresenter;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件联系人搜索页面
 */
public class ContactSearchFragment extends ContactBaseFragment {

    /**
     * Same object that createAdapter returns to the base class, kept here typed so the search-only
     * methods can be called on it.
     */
    private SearchResultAdapter searchAdapter;
    private TextView searchButton;

    private MailGroupSearchPresenter searchPresenter;

    @Override
    protected int getLayoutId() {
        return ContactLayouts.searchFragment;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        searchButton = findViewIn(contentView, ContactIds.searchButton);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Highlighting follows the scroll state, and the list is redrawn once scrolling
                // stops so visible rows pick up the idle-state highlight.
                searchAdapter.setHighlightMode(scrollState);
                if (scrollState == SCROLL_STATE_IDLE) {
                    searchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        searchButton.setOnClickListener((v) -> openSelectContacts(v));
    }

    @Override
    protected void loadData() {
        // Pull-to-refresh and the load-more footer start off; showList turns the footer back on
        // whenever the presenter reports more results.
        listView.setRefreshEnabled(false);
        listView.setFooterEnabled(false);
        listView.setEmptyImageAndText(ResourceIds.searchEmpty, 0);
    }

    @Override
    protected void onItemSelected(Object item) {
        if (!(item instanceof SearchContactModel)) {
            return;
        }

        SearchContactModel contact = (SearchContactModel) item;
        if (searchPresenter.isSelectMode()) {
            addOrSelectContact(contact);
        } else {
            ContactTracker.trackDetailClick(getPageName());
            ContactRouter.openContactDetail(activity,
                    presenter.getAccountName(), contact.email, contact.name);
        }
    }

    public void onSearchTextChanged(String text) {
        // Calls arriving before createAdapter and createPresenter have run are ignored, so early
        // text changes are dropped.
        if (searchAdapter != null && searchPresenter != null) {
            searchAdapter.setSearchKey(text);
            searchPresenter.showToast(text);
        }
    }

    @Override
    protected BaseAddressAdapter createAdapter() {
        // Reads select mode from searchPresenter, so this relies on createPresenter having already
        // run; otherwise the call throws NullPointerException.
        searchAdapter = new SearchResultAdapter(activity, searchPresenter.isSelectMode());
        return searchAdapter;
    }

    @Override
    protected ContactSelectPresenter createPresenter() {
        searchPresenter = new MailGroupSearchPresenter(new SearchResultCallback());
        return searchPresenter;
    }

    @Override
    protected void updateEmptyView() {
        // Outside select mode neither the empty view nor the button text is updated.
        if (!presenter.isSelectMode()) {
            return;
        }

        int count = adapter.getAddressCount();

        String text = getString(android.R.string.ok);
        // Zero shows the plain OK text; a count shows in the format string, for example 5 gives
        // "(5)" and 120 is capped to "(99+)".
        if (count > 0) {
            String countText = "(" + count + ")";
            if (count > 99) {
                countText = "(99+)";
            }

            text = String.format(getString(StringResIds.selectedCountFormat), countText);
        }
        // The empty view shows only while nothing is selected.
        emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        searchButton.setText(text);
    }

    @Override
    protected boolean isBottomBarEnabled() {
        return false;
    }

    @Override
    protected void onLoadMore() {
        searchPresenter.init();
    }

    @Override
    protected void onRefresh() {
    }

    private void addOrSelectContact(SearchContactModel contact) {
        if (contact == null) {
            return;
        }

        // Works as a toggle keyed by email: a selected contact is removed from the adapter and the
        // strip, and an unselected one is added to both with a display name built from its email
        // and name.
        if (searchAdapter.isAddressSelected(contact.email)) {
            searchAdapter.removeAddress(contact.email);
            selectedListView.removeSelectedAddress(contact.email);
        } else {
            AddressModel address = new AddressModel(contact.email, MailUtils.getDisplayName(contact.email, contact.name));
            adapter.addAddress(address);
            selectedListView.addSelectedAddress(address);
        }
    }

    private void openSelectContacts(View v) {
        Intent intent = new Intent("alm_contact_select_contact_list_action");
        // The cast requires getAddresses to return an ArrayList at runtime; any other List type
        // throws ClassCastException here.
        intent.putParcelableArrayListExtra("key_data", (ArrayList<? extends Parcelable>) adapter.getAddresses());
        // Sent through LocalBroadcastManager, so only receivers registered in this app process for
        // this action get the address list.
        LocalBroadcastManager.getInstance(AlimeiSdkProxy.getContext()).sendBroadcast(intent);
    }

    public class SearchResultCallback extends ContactListView {

        private SearchResultCallback() {
        }

        @Override
        public boolean isActive() {
            return ContactSearchFragment.this.isActive();
        }

        @Override
        public void showList(List<Object> list, boolean hasMore) {
            searchAdapter.setItems(list);
            listView.setFooterEnabled(hasMore);
            // An empty result shows the empty state only when a keyword is set; with no keyword
            // the empty list is shown as-is instead of a "no results" view.
            if (CollectionUtils2.isCollectionEmpty(list)
                    && !TextUtils.isEmpty(searchPresenter.getKeyword())) {
                listView.showEmpty();
            } else {
                listView.showList();
            }
        }

    }
}
