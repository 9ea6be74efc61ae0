/*
 * Lists the device's address-book contacts in lettered sections with a side letter bar, and on tap
 * either opens a contact's detail page or toggles it as a selected recipient. Loading starts with
 * a READ_CONTACTS request, and only when it is granted is the list set up and the presenter asked
 * to load. The presenter answers through the inner listener with a letter index, section names and
 * items, which feed the bar and the section adapter.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.alibaba.alimei.contact.interfaceimpl.activity.SystemContactListActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSelectPresenter;
import com.alibaba.alimei.contact.interfaceimpl.mvp.SortedContactView;
import com.alibaba.alimei.contact.interfaceimpl.mvp.SystemContactPresenter;
import com.alibaba.alimei.contact.interfaceimpl.widget.QuickAlphabeticBar;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.sdk.model.AddressModel;

import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.ContactRouter;
import app.contact.res.ResourceIds;

import contact.adapter.BaseAddressAdapter;
import contact.adapter.ContactSectionAdapter;

import app.analytics.ContactTracker;

import app.util4.CollectionUtils2;

import app.util6.MailUtils;

import java.util.List;
import java.util.Map;

public class SystemContactListFragment extends ContactBaseFragment {
    /**
     * Set in createPresenter and read by createAdapter, tap handling and detail opening;
     * createAdapter dereferences it, so createPresenter must have run first.
     */
    protected SystemContactPresenter systemContactPresenter;
    private ContactSectionAdapter contactAdapter;
    private QuickAlphabeticBar alphabetBar;

    @Override
    protected int getLayoutId() {
        return ContactLayouts.systemContactListLayout;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        alphabetBar = (QuickAlphabeticBar) findViewIn(rootView, ContactIds.alphabeticBar);
        // The bar is bound to the root view for its overlay and to the inner list it scrolls.
        alphabetBar.bindOverlay(rootView);
        alphabetBar.setListView(listView.getListView());
    }

    @Override
    protected BaseAddressAdapter createAdapter() {
        return contactAdapter = new ContactSectionAdapter(activity3, systemContactPresenter.isSelectMode());
    }

    @Override
    protected ContactSelectPresenter createPresenter() {
        systemContactPresenter = new SystemContactPresenter(new ContactsIndexListener());
        return systemContactPresenter;
    }

    @Override
    protected void loadData() {
        // Loading continues in onGranted; on denial nothing is loaded.
        requestPermission(Manifest.permission.READ_CONTACTS);
    }

    @Override
    protected void onLoadMore() {

    }

    @Override
    protected void onRefresh() {
    }

    @Override
    protected void onItemSelected(Object item) {
        // Adapter items are plain Objects, and a tap on anything that is not a ContactModel is
        // ignored.
        if (!(item instanceof ContactModel)) {
            return;
        }
        onContactClicked((ContactModel) item);
    }

    private void onContactClicked(ContactModel contactModel) {
        // In select mode a tap toggles the contact as a recipient; otherwise the tap is tracked
        // and the detail page opens.
        if (systemContactPresenter.isSelectMode()) {
            toggleContactSelection(contactModel);
        } else {
            ContactTracker.trackDetailClick(getPageName());
            openContactDetail(contactModel);
        }
    }

    private void toggleContactSelection(ContactModel model) {
        if (model == null) return;
        // Selection is keyed by email and kept in step in both the adapter and the
        // selected-address list, so a second tap on the same email removes it from both.
        if (contactAdapter.isAddressSelected(model.email)) {
            contactAdapter.removeAddress(model.email);
            selectedListView.removeSelectedAddress(model.email);
        } else {
            AddressModel addressModel = new AddressModel(model.email, MailUtils.getDisplayName(model.email, model.name));
            contactAdapter.addAddress(addressModel);
            selectedListView.addSelectedAddress(addressModel);
        }
    }

    @Override
    public void onDenied(List<String> permissionList, boolean userAction) {
        super.onDenied(permissionList, userAction);
        // Only inside SystemContactListActivity does a denial go back; in any other host the
        // fragment stays.
        if (getActivity() instanceof SystemContactListActivity) {
            goBack();
        }
    }

    @Override
    public void onGranted(List<String> permissionList, boolean userAction) {
        super.onGranted(permissionList, userAction);
        // Sets the empty-state image with 0 for the text, and turns off paging and refresh since
        // onLoadMore and onRefresh do nothing.
        listView.setEmptyImageAndText(ResourceIds.emptyContactImage, 0);
        listView.setFooterEnabled(false);
        listView.setRefreshEnabled(false);
        listView.showLoading();
        systemContactPresenter.loadData();
    }

    public class ContactsIndexListener extends SortedContactView {
        private ContactsIndexListener() {}

        @Override
        public Activity getHostActivity() {
            return activity3;
        }

        @Override
        public void showSortedContacts(Map<String, Integer> alphaIndexer, String[] sections, List<Object> items) {
            // An empty item list switches to the empty view; any other result shows the list.
            if (CollectionUtils2.isCollectionEmpty(items)) {
                listView.showEmpty();
            } else {
                listView.showListOnly();
            }
            // The letter bar is hidden when the index map is empty and shown otherwise, then given
            // the map and the section names.
            alphabetBar.setVisibility(CollectionUtils2.isMapEmpty(alphaIndexer) ? View.GONE : View.VISIBLE);
            alphabetBar.setAlphaIndexer(alphaIndexer);
            alphabetBar.setLetters(sections);
            contactAdapter.setItems(items);
        }

        @Override
        public boolean isActive() {
            return SystemContactListFragment.this.isActive();
        }
    }

    private void openContactDetail(ContactModel model) {
        if (null == model) {
            return;
        }
        // The detail page opens for the presenter's account with the contact's email and name.
        ContactRouter.openContactDetail(activity3, systemContactPresenter.getAccountName(), model.email, model.name);
    }
}
