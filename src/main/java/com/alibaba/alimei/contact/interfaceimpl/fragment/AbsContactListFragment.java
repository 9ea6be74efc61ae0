/*
 * Shared base for contact list screens that show one category of contacts. createPresenter builds
 * a ContactListPresenter with the subclass's category type and a ListIndexCallback. Through that
 * callback, sorted contacts, the section map and the index letters flow into the alphabetic bar
 * and the adapter, and the empty view is toggled. A tapped contact either toggles its selection in
 * select mode, keeping the adapter and the selected-address strip in step, or opens the contact
 * detail. Subclasses give the category type and may override decorateItems to add rows before the
 * adapter gets them.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.view.View;
import android.widget.AbsListView;

import app.account.util.MailUtils;

import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactInfoPresenter;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactListPresenter;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSelectPresenter;
import com.alibaba.alimei.contact.interfaceimpl.widget.QuickAlphabeticBar;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.sdk.model.AddressModel;

import app.analytics.ContactTracker;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.ContactRouter;
import app.contact.res.ResourceIds;
import app.util4.CollectionUtils2;
import app.util4.MainHandler;

import contact.adapter.BaseAddressAdapter;
import contact.adapter.ContactSectionAdapter;

import java.util.List;
import java.util.Map;

public abstract class AbsContactListFragment extends ContactBaseFragment {
    private QuickAlphabeticBar alphabeticBar;

    protected abstract int getCategoryType();
    /**
     * Assigned only in createPresenter. Every other method here reads it, so it stays null until
     * the presenter has been created.
     */
    protected ContactListPresenter presenter2;

    private void handleContactClick(ContactModel contact) {
        if (presenter2.isSelectMode()) {
            toggleContactSelection(contact);
        } else {
            ContactTracker.trackDetailClick(presenter2.getAccountName());
            openContactDetail(contact);
        }
    }

    private void toggleContactSelection(ContactModel contact) {
        if (contact == null) {
            return;
        }

        // Selection is keyed by email. A second tap on the same address removes it from both the
        // adapter and the selected strip. Otherwise a new AddressModel with a display name is
        // added to both.
        if (adapter.isAddressSelected(contact.email)) {
            adapter.removeAddress(contact.email);
            selectedListView.removeSelectedAddress(contact.email);
        } else {
            AddressModel address = new AddressModel(contact.email, app.util6.MailUtils.getDisplayName(contact.email, contact.name));
            adapter.addAddress(address);
            selectedListView.addSelectedAddress(address);
        }
    }

    private void finishRefreshing() {
        // Needed because this runs from a delayed post and may fire after the fragment is no
        // longer active.
        if (!isActive()) return;
        listView.stopRefresh();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                if (adapter != null) {
                    // Passes true while the list scrolls and false once it rests. On reaching
                    // idle, every row is redrawn.
                    adapter.setShowAvatars(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void initViews(View fragmentView) {
        super.initViews(fragmentView);
        alphabeticBar = (QuickAlphabeticBar) findViewIn(fragmentView, ContactIds.alphabeticBarId);
        alphabeticBar.bindOverlay(fragmentView);
        alphabeticBar.setListView(listView.getListView());
    }

    @Override
    protected void onItemSelected(Object data) {
        if (!(data instanceof ContactModel)) {
            return;
        }
        handleContactClick((ContactModel) data);
    }

    @Override
    protected void loadData() {
        listView.setEmptyImageAndText(ResourceIds.emptyImage, 0);
        listView.setFooterEnabled(false);
        // Pull-to-refresh is only enabled for a valid account name. The footer is off, which
        // matches the empty onLoadMore.
        listView.setRefreshEnabled(MailUtils.isValidAccount(presenter2.getAccountName()));
    }

    protected void updateEmptyState(List<Object> items) {
        if (CollectionUtils2.isCollectionEmpty(items)) {
            listView.showEmpty();
        } else {
            listView.showList();
        }
    }

    @Override
    protected void onRefresh() {
        presenter2.refresh();
        // The spinner is stopped after 5000 ms whether or not the presenter has answered.
        // ListIndexCallback.clear may stop it earlier.
        MainHandler.getInstance().postDelayed(() -> finishRefreshing(), 5000);
    }

    @Override
    protected void onLoadMore() {
    }

    private void openContactDetail(ContactModel contact) {
        if (contact == null) {
            return;
        }

        ContactRouter.openContactDetail(
                activity3,
                presenter2.getAccountName(),
                contact.email,
                contact.name
        );
    }

    /**
     * Hook applied to every list the presenter delivers. The default passes it through unchanged.
     */
    protected List<Object> decorateItems(List<Object> items) {
        return items;
    }

    /**
     * Handed to the presenter in createPresenter. The presenter reports results back into this
     * fragment's views through it.
     */
    public class ListIndexCallback extends ContactInfoPresenter {

        private ListIndexCallback() {}

        @Override
        public void bindData(Map<String, Integer> contactInfoSectionMap, String[] indexes, List<Object> mContacts) {
            // Decoration comes first so that the adapter and the empty check both see the final
            // rows. Extra rows added by a subclass can therefore keep the list from showing as
            // empty.
            mContacts = decorateItems(mContacts);

            // The bar is hidden when there is no section map, so the letters never point at
            // missing sections.
            alphabeticBar.setVisibility((CollectionUtils2.isMapEmpty(contactInfoSectionMap) ? View.GONE : View.VISIBLE));
            alphabeticBar.setAlphaIndexer(contactInfoSectionMap);
            alphabeticBar.setLetters(indexes);

            adapter.setItems(mContacts);
            updateEmptyState(mContacts);
        }

        @Override
        public boolean isActive() {
            return AbsContactListFragment.this.isActive();
        }

        @Override
        public void clear() {
            listView.stopRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return ContactLayouts.contactListLayout;
    }

    @Override
    protected BaseAddressAdapter createAdapter() {
        // The select mode flag is fixed when the adapter is built.
        return new ContactSectionAdapter(activity3, presenter2.isSelectMode());
    }

    @Override
    protected ContactSelectPresenter createPresenter() {
        presenter2 = new ContactListPresenter(new AbsContactListFragment.ListIndexCallback(), getCategoryType());
        return presenter2;
    }
}
