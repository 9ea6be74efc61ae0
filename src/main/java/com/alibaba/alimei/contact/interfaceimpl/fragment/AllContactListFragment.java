/*
 * All-contacts screen. It keeps the latest contact rows from the presenter and, in select mode,
 * puts menu rows in front of them: starred, categories from a category displayer, and phone
 * contacts. The displayer is created on the first loadData and observed, so every data change,
 * load success or load error rebuilds the adapter rows. It is unregistered in onDestroy. Taps on
 * menu or category rows open other contact screens with the account name, select mode and current
 * addresses.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.content.res.Configuration;

import androidx.annotation.Nullable;

import app.account.util.MailUtils;
import app.account4.AlimeiSdkProxy;
import app.analytics.ContactTracker;
import app.contact.fragment.ContactIndexUtils;
import app.contact.res.ColorIds;
import app.contact.res.ContactRouter;
import app.contact.res.StringResIds;
import app.menu.MenuItem2;
import app.util4.CollectionUtils2;

import com.alibaba.alimei.contact.displayer.AbsContactCategoryDisplayer;
import com.alibaba.alimei.sdk.model.contact.ContactCategoryItemModel;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import contact.adapter.BaseAddressAdapter;
import contact.adapter.ContactListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllContactListFragment extends AbsContactListFragment {
    private AbsContactCategoryDisplayer categoryDisplayer;
    /**
     * Holds the contact rows last delivered through decorateItems. Outside select mode, buildItems
     * returns this list object itself.
     */
    private List<Object> cachedContacts = new ArrayList<>();
    private DisplayerObserver displayerObserver = new SimpleDisplayerObserver() {
        // Each callback rebuilds from the displayer's current data. After onDestroy sets the
        // displayer to null, callbacks do nothing.
        private void onObserverChanged() {
            if (categoryDisplayer == null) {
                return;
            }

            refreshAdapterItems();
        }

        @Override
        public void onDataChanged() {
            onObserverChanged();
        }

        @Override
        public void onLoadSuccess() {
            onObserverChanged();
        }

        @Override
        public void onLoadError(@Nullable AlimeiSdkException exception) {
            // An error also triggers a rebuild, so the rows show whatever categories the displayer
            // currently holds.
            onObserverChanged();
        }
    };

    private void onCategoryClicked(ContactCategoryItemModel data) {
        if (data == null) {
            return;
        }

        ContactTracker.trackCategoryClick();
        // Passes the account, a label from ContactIndexUtils, the category id, the select mode and
        // the presenter's current addresses.
        ContactRouter.openContactCategory(
                activity3,
                presenter2.getAccountName(),
                ContactIndexUtils.getLabelByKey(
                        data.getCategoryId(),
                        data.getName()
                ),
                data.getCategoryId(),
                presenter2.isSelectMode(),
                presenter2.getAddresses()
        );
    }

    private void handleOpsAction(MenuItem2 item) {
        if (item == null) {
            return;
        }

        // action ids: 8 phone contacts, 9 blacklist, 10 starred contacts
        switch (item.getAction()) {
            case 8:
                ContactTracker.trackPhoneClick();
                ContactRouter.openSystemContactList(
                        activity3,
                        presenter2.getAccountName(),
                        presenter2.isSelectMode(),
                        presenter2.getAddresses()
                );
                break;
            case 10:
                ContactTracker.trackStarredListClick();
                ContactRouter.openStarredContacts(
                        activity3,
                        presenter2.getAccountName(),
                        presenter2.isSelectMode()
                );
                break;
            case 9:
                ContactTracker.trackBlackListClick();
                ContactRouter.openBlacklist(activity3, presenter2.getAccountName());
                break;
            default:
        }
    }

    /**
     * Row order in select mode: starred and categories (valid account only), then phone contacts,
     * then contacts. For example, a valid account with 2 categories and 30 contacts gives 1 + 2 +
     * 1 + 30 = 34 rows. An invalid account gives the phone row plus the 30 contacts.
     */
    private List<Object> buildItems() {
        if (!presenter2.isSelectMode()) {
            return cachedContacts;
        }

        List<Object> items = new ArrayList<>();
        if (MailUtils.isValidAccount(presenter2.getAccountName())) {
            MenuItem2 starredItem = MenuItem2.ofIconTitle(
                    10,
                    StringResIds.starredIcon,
                    getResources().getString(StringResIds.starredTitle)
            );
            starredItem.setStyle(ColorIds.defaultStyle);
            items.add(starredItem);

            if (categoryDisplayer != null) {
                List<ContactCategoryItemModel> categoryItems = categoryDisplayer.getAllDatas();
                if (!CollectionUtils2.isCollectionEmpty(categoryItems)) {
                    items.addAll(categoryItems);
                }
            }

            if (!presenter2.isSelectMode()) {
                MenuItem2 blackItem = MenuItem2.ofIconTitle(
                        9,
                        StringResIds.blacklistIcon,
                        getResources().getString(StringResIds.blacklistTitle)
                );
                blackItem.setStyle(ColorIds.blacklistStyle);
                items.add(blackItem);
            }
        }

        MenuItem2 phoneItem = MenuItem2.ofIconTitle(
                8,
                StringResIds.phoneContactsIcon,
                getResources().getString(StringResIds.phoneContactsTitle)
        );
        phoneItem.setStyle(ColorIds.defaultStyle);
        items.add(phoneItem);

        if (!CollectionUtils2.isCollectionEmpty(cachedContacts)) {
            items.addAll(cachedContacts);
        }

        return items;
    }

    private void refreshAdapterItems() {
        if (adapter != null) {
            adapter.setItems(buildItems());
        }
    }

    @Override
    protected void onItemSelected(Object data) {
        // Menu and category rows are handled here. super.onItemSelected still runs, but it ignores
        // anything that is not a ContactModel, so no row is handled twice.
        if (data instanceof MenuItem2) {
            handleOpsAction((MenuItem2) data);
        } else if (data instanceof ContactCategoryItemModel) {
            onCategoryClicked((ContactCategoryItemModel) data);
        }
        super.onItemSelected(data);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Only one displayer is created per fragment. forceReload leads to observer callbacks that
        // fill in the category rows.
        if (categoryDisplayer == null) {
            categoryDisplayer = AlimeiSdkProxy.getContactCategoryDisplayer(presenter2.getAccountName());
            categoryDisplayer.registerObserver(displayerObserver);
            categoryDisplayer.forceReload();
        }
    }

    @Override
    protected List<Object> decorateItems(List<Object> items) {
        // The contact rows are replaced as a whole. The composed list is returned, so
        // ListIndexCallback gives the adapter the rows built by buildItems rather than the bare
        // contacts.
        cachedContacts.clear();
        if (!CollectionUtils2.isCollectionEmpty(items)) {
            cachedContacts.addAll(items);
        }
        return buildItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and nulling the displayer makes any late callback return early.
        if (categoryDisplayer != null) {
            categoryDisplayer.unregisterObserver(displayerObserver);
            categoryDisplayer = null;
            displayerObserver = null;
        }
        cachedContacts.clear();
    }

    @Override
    public void onResponsiveLayout(@org.jetbrains.annotations.Nullable Configuration newConfig, int newScreenClass, boolean isSwitching) {
        super.onResponsiveLayout(newConfig, newScreenClass, isSwitching);
        // Rows are rebuilt only when the layout is actually switching.
        if (isSwitching) {
            refreshAdapterItems();
        }
    }

    @Override
    protected BaseAddressAdapter createAdapter() {
        return new ContactListAdapter(activity3, presenter2.isSelectMode());
    }

    @Override
    protected int getCategoryType() {
        // category type of all contacts
        return 14;
    }
}
