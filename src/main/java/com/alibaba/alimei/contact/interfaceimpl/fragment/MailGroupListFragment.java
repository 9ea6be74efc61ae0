/*
 * Shows a paged list of organization mail groups that can either be opened or picked as
 * recipients. MailGroupPresenter reports pages and errors through MailGroupCallback, which fills
 * adapter2 and sets the list footer. A tap on a group records a visit report and then either
 * toggles the group's address in the selection or opens its contact detail. adapter2 is protected
 * so that subclasses can read the selected addresses.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import app.account.util.AccountVisitReporter;

import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSelectPresenter;
import com.alibaba.alimei.contact.interfaceimpl.mvp.GroupMemberView;
import com.alibaba.alimei.contact.interfaceimpl.mvp.MailGroupPresenter;
import com.alibaba.alimei.contact.model.OrgMailGroupItemModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AddressModel;

import app.analytics.ContactTracker;
import app.contact.res.ContactLayouts;
import app.contact.res.ContactRouter;
import app.contact.res.StringResIds;
import app.util2.ToastUtils2;
import app.util6.MailUtils;

import contact.adapter.BaseAddressAdapter;
import contact.adapter.ContactGroupAdapter2;

import java.util.HashMap;
import java.util.List;

public class MailGroupListFragment extends ContactBaseFragment {

    public class MailGroupCallback extends GroupMemberView {

        @Override
        public boolean isActive() {
            // Delegates to the fragment's own isActive, so the presenter checks the fragment's
            // state before it calls back.
            return MailGroupListFragment.this.isActive();
        }

        @Override
        public void showMembers(boolean isLoadMore, List<Object> objectList, boolean dirty) {
            // Load-more pages are appended and other pages replace the list, with the footer
            // following the dirty flag.
            listView.showListOnly();
            listView.setFooterEnabled(dirty);
            if (isLoadMore) {
                adapter2.addItems(objectList);
            } else {
                adapter2.setItems(objectList);
            }
        }

        @Override
        public void showError(AlimeiSdkException ex) {
            listView.showListOnly();
            // After an error the footer stays enabled and the list stays visible.
            listView.setFooterEnabled(true);
            // Network errors and HTTP status errors show the same network-error text. Any other
            // error shows the exception's own message.
            if (ex.isNetworkError()) {
                ToastUtils2.showShortToast(activity3, StringResIds.networkError);
            } else if (ex.isHttpStatusError()) {
                ToastUtils2.showShortToast(activity3, StringResIds.networkError);
            } else {
                ToastUtils2.showShortToast(activity3, ex.getErrorMsg());
            }
        }
    }

    /**
     * mail group adapter
     */
    protected ContactGroupAdapter2 adapter2;

    /**
     * mail group presenter
     */
    private MailGroupPresenter presenter4;


    @Override
    protected int getLayoutId() {
        return ContactLayouts.mailGroupListFragment;
    }

    @Override
    protected BaseAddressAdapter createAdapter() {
        // presenter4 is set only in createPresenter, so this must run after it.
        adapter2 = new ContactGroupAdapter2(activity3, presenter4.isSelectMode());
        return adapter2;
    }

    @Override
    protected ContactSelectPresenter createPresenter() {
        presenter4 = new MailGroupPresenter(new MailGroupCallback());
        return presenter4;
    }

    @Override
    protected void loadData() {
        listView.setRefreshEnabled(false);//默认关闭下拉刷新
        listView.showLoading();
    }

    @Override
    protected void onItemSelected(Object item) {
        // Only OrgMailGroupItemModel rows are handled, and all other items are ignored.
        if (!(item instanceof OrgMailGroupItemModel)) {
            return;
        }

        OrgMailGroupItemModel itemModel = (OrgMailGroupItemModel) item;

        // The visit report carries the type "mailgroup" and the group's name and display email,
        // and it is sent before either branch below.
        HashMap<String, String> args = new HashMap<>();
        args.put("type", "mailgroup");
        args.put("name", itemModel.name);
        args.put("email", itemModel.displayEmail);

        AccountVisitReporter.reportVisit2(presenter.getAccountName(), "CONTACT_VISITED", args);
        if (presenter4.isSelectMode()) {
            handleGroupSelection(itemModel);
        } else {
            ContactTracker.trackDetailClick(getPageName());
            ContactRouter.openContactDetail(
                    activity3,
                    presenter.getAccountName(),
                    itemModel.displayEmail,
                    itemModel.name
            );
        }
    }

    @Override
    protected void onRefresh() {
    }

    @Override
    protected void onLoadMore() {
        presenter4.init();
    }

    private void handleGroupSelection(OrgMailGroupItemModel itemModel) {
        if (itemModel == null) {
            return;
        }
        // The group's display email is the address key. The adapter and selectedListView are
        // changed together, so a second tap removes what the first tap added.
        if (adapter2.isAddressSelected(itemModel.displayEmail)) {
            adapter2.removeAddress(itemModel.displayEmail);
            selectedListView.removeSelectedAddress(itemModel.displayEmail);
        } else {
            // The display name comes from MailUtils.getDisplayName applied to the display email
            // and the group name.
            AddressModel address = new AddressModel(itemModel.displayEmail, MailUtils.getDisplayName(itemModel.displayEmail, itemModel.name));
            adapter2.addAddress(address);
            selectedListView.addSelectedAddress(address);
        }
    }

}
