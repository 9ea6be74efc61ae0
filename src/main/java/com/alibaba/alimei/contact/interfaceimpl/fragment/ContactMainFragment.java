/*
 * Shows the contact list under a header of entry rows that open other contact screens, and keeps
 * selections made there in sync. initViews inflates the header, adds it to the list, and shows or
 * hides each entry based on the current account's company flag and feature configuration.
 * onResponsiveLayout later shows or hides the header by selection mode and width. A local
 * broadcast receiver, registered in onActivityCreated and unregistered in onDestroy, copies a
 * returned selection into both the selected-list view and the adapter. returnSelectedContacts
 * sends the adapter's addresses back to the caller as the activity result.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account2.GeneralFeatureConfigHelper;
import app.analytics.ContactTracker;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.ContactRouter;
import app.mail.support.GeneralGrayConfigHelper;
import foldable.LayoutBreakpoints;
import app.account4.AlimeiSdkProxy;

import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSelectPresenter;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.SettingItemView;

import java.util.ArrayList;
import java.util.List;

public class ContactMainFragment extends AbsContactListFragment {

    private View headerView;

    private View companyGroupView;

    private SettingItemView mergeItemView;
    private SettingItemView scanItemView;

    private SettingItemView importItemView;
    private SettingItemView exportItemView;

    private SettingItemView deleteItemView;

    private BroadcastReceiver selectReceiver;

    {
        // Created in the instance initializer so it exists before onActivityCreated registers it;
        // onDestroy nulls it after unregistering, so it is unregistered at most once.
        selectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive after the fragment stops being active are dropped.
                if (!isActive()) {
                    return;
                }
                if (TextUtils.equals(intent.getAction(), "alm_contact_select_contact_list_action")) {
                    // The same list goes to selectedListView and to the adapter so both show one
                    // selection; the empty view is then recomputed.
                    ArrayList contactArrayList = intent.getParcelableArrayListExtra("key_data");
                    selectedListView.setAddresses(contactArrayList);
                    adapter.setAddresses(true, contactArrayList);
                    updateEmptyView();
                }
            }
        };
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mergeItemView.setOnClickListener(itemClickListener);
        scanItemView.setOnClickListener(itemClickListener);

        importItemView.setOnClickListener(itemClickListener);
        exportItemView.setOnClickListener(itemClickListener);
        deleteItemView.setOnClickListener(itemClickListener);
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);

        // The header is inflated without a parent and attached through listView.addHeader, so its
        // views are looked up in headerRoot, not root.
        View headerRoot = View.inflate(root.getContext(), ContactLayouts.contact_main_header, null);
        this.headerView = findViewIn(headerRoot, ContactIds.contact_header_entries);

        mergeItemView = findViewIn(headerRoot, ContactIds.contact_entry_list);
        scanItemView = findViewIn(headerRoot, ContactIds.contact_entry_mail_group);

        companyGroupView = findViewIn(headerRoot, ContactIds.contact_company_group);

        importItemView = (SettingItemView) findViewIn(headerRoot, ContactIds.contact_entry_organization);
        exportItemView = (SettingItemView) findViewIn(headerRoot, ContactIds.contact_entry_department);

        deleteItemView = findViewIn(headerRoot, ContactIds.contact_entry_shared);

        listView.addHeader(headerRoot);

        // Outside select mode the header starts hidden; onResponsiveLayout can show it again on a
        // width change.
        if (!presenter.isSelectMode()) {
            this.headerView.setVisibility(View.GONE);
        }

        // The shared-contacts entry needs a company account with the shared-contacts gray switch
        // on, and is still hidden when CustomFeatureConfigHelper's user check matches the account.
        UserAccountModel currentUserAccount = AlimeiSdkProxy.getAccountApi().getCurrentUserAccount();
        if (currentUserAccount != null && currentUserAccount.isCompanyAccount()
                && GeneralGrayConfigHelper.isSharedContactsEnabled(currentUserAccount.accountName)) {
            deleteItemView.setVisibility(CustomFeatureConfigHelper.isAlibabaUser(currentUserAccount.accountName) ? View.GONE : View.VISIBLE);
        } else {
            deleteItemView.setVisibility(View.GONE);
        }

        // The company group shows only for company accounts and is hidden again when org contacts
        // are disabled; a null account also hides it.
        companyGroupView.setVisibility(currentUserAccount != null && currentUserAccount.isCompanyAccount() ? View.VISIBLE : View.GONE);
        if (currentUserAccount != null && !GeneralFeatureConfigHelper.isOrgContactsEnable(currentUserAccount.accountName)) {
            companyGroupView.setVisibility(View.GONE);
        }

        scanItemView.setVisibility(currentUserAccount != null && currentUserAccount.isCompanyAccount() ? View.VISIBLE : View.GONE);
    }

    public void returnSelectedContacts() {
        Intent intent = new Intent();
        // The adapter's address list is returned under PACKED_ADDRESSES_STRING with RESULT_OK just
        // before the activity closes.
        intent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", (ArrayList<? extends Parcelable>) adapter.getAddresses());
        getActivity().setResult(Activity.RESULT_OK, intent);
        finishActivity();
    }

    @Override
    protected void updateEmptyState(List<Object> items) {
        if (headerView.getVisibility() == View.GONE) {
            super.updateEmptyState(items);
        } else {
            listView.showList();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter("alm_contact_select_contact_list_action");
        LocalBroadcastManager.getInstance(AlimeiSdkProxy.getContext()).registerReceiver(selectReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectReceiver != null) {
            LocalBroadcastManager.getInstance(AlimeiSdkProxy.getContext()).unregisterReceiver(selectReceiver);
            selectReceiver = null;
        }
    }

    @Override
    public void onResponsiveLayout(@org.jetbrains.annotations.Nullable Configuration newConfig, int width, boolean widthChanged) {
        super.onResponsiveLayout(newConfig, width, widthChanged);
        if (widthChanged) {
            if (presenter.isSelectMode()) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(LayoutBreakpoints.isNarrowWidth(activity) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected ContactSelectPresenter createPresenter() {
        return super.createPresenter();
    }

    @Override
    protected boolean isSelectActionEnabled() {
        return false;
    }

    @Override
    protected int getCategoryType() {
        return 15;
    }

    /**
     * Each entry records its tracker event and opens its screen with the account name, select mode
     * and current addresses, so choices made there can come back through the broadcast receiver.
     * The two corporate entries differ only in the final argument, 0 or 1.
     */
    private View.OnClickListener itemClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (v == importItemView) {
                ContactTracker.trackOrganizationClick(false);
                ContactRouter.openCorporate(activity, presenter.getAccountName(), presenter.isSelectMode(), adapter.getAddresses(), 0);
            } else if (v == exportItemView) {
                ContactTracker.trackMyDepartmentClick(false);
                ContactRouter.openCorporate(activity, presenter.getAccountName(), presenter.isSelectMode(), adapter.getAddresses(), 1);
            } else if (v == mergeItemView) {
                ContactTracker.trackClick();
                ContactRouter.openContactList(activity, presenter.getAccountName(), presenter.isSelectMode(), adapter.getAddresses());
            } else if (v == scanItemView) {
                ContactTracker.trackMailGroupClick();
                ContactRouter.openMailGroupList(activity, presenter.getAccountName(), presenter.isSelectMode(), 1, adapter.getAddresses());
            } else if (v == deleteItemView) {
                ContactTracker.trackSharedContactClick();
                ContactRouter.openSharedContacts(activity, presenter.getAccountName(), presenter.isSelectMode(), adapter.getAddresses());
            }
        }
    };
}
