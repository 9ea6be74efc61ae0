/*
 * Shows one contact's details in a ContactDetailFragment, with a back button and an operations
 * menu in the action bar. onCreate reads the account name from the "account_name" extra before
 * initActionBar, because that name decides whether the menu offers the send-contact entry
 * alongside send-mail. Menu choices and activity results are forwarded to the fragment, and the
 * activity keeps no contact data itself.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.account.util.MailUtils;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.AbsContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.ContactDetailFragment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

import java.util.ArrayList;

import app.analytics.ContactTracker;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

public class ContactDetailActivity extends AbsContactBaseActivity {
    private static transient IpChange $ipChange;
    /**
     * Null when there is no intent or no such extra. It is read only by initActionBar to choose
     * the menu items.
     */
    private String accountName;
    private ContactDetailFragment detailFragment;
    /**
     * Created once per activity, so the same listener instance is handed to setOpsItems.
     */
    private MenuItemClickListener<View> opsItemClickListener = (menuItem, view) -> onOpsItemClick(menuItem, view);

    private void initActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1087837927")) {
            ipChange.ipc$dispatch("-1087837927", new Object[]{this});
            return;
        }
        setLeftButton(StringResIds.back);
        setLeftClickListener(view -> onBackClick(view));
        ArrayList<MenuItem2> arrayList = new ArrayList<>();
        // The numbers given to MenuItem2.ofText are the action codes that onOpsItemClick switches
        // on: 1 for send mail and 12 for send contact.
        arrayList.add(MenuItem2.ofText(getString(StringResIds.sendMail), 1));
        // The send-contact item (action 12) is only offered for a valid account, so a missing or
        // invalid account_name leaves only send mail.
        if (MailUtils.isValidAccount(this.accountName)) {
            arrayList.add(MenuItem2.ofText(getString(StringResIds.sendContact), 12));
        }
        setOpsItems(arrayList, this.opsItemClickListener);
    }

    private void addDetailFragment() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-914402411")) {
            ipChange.ipc$dispatch("-914402411", new Object[]{this});
        } else if (this.detailFragment == null) {
            finish();
        } else {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(ContactIds.fragmentContainer, this.detailFragment, "ContactDetailActivity");
            beginTransaction.commit();
        }
    }

    private void onOpsItemClick(MenuItem2 menuItem2, View view) {
        int action = menuItem2.getAction();
        if (action == 1) {
            // Action 1 records the click with ContactTracker before handing over to the fragment's
            // refreshData2.
            ContactTracker.trackDetailSendMailClick();
            if (this.detailFragment != null) {
                this.detailFragment.refreshData2();
            }
        } else if (action == 12) {
            // Action 12 passes the clicked view to the fragment. Any other action code is ignored.
            if (this.detailFragment != null) {
                this.detailFragment.onContactClick(view);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-828459658")) {
            ipChange.ipc$dispatch("-828459658", new Object[]{this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
            return;
        }
        // super runs before the fragment receives the result.
        super.onActivityResult(requestCode, resultCode, data);
        ContactDetailFragment contactDetailFragment = this.detailFragment;
        if (contactDetailFragment != null) {
            contactDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "443192971")) {
            ipChange.ipc$dispatch("443192971", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            this.accountName = getIntent().getStringExtra("account_name");
        }
        setContentView(ContactLayouts.activityContainer);
        initActionBar();
        // The fragment must exist before addDetailFragment is called, or that method finishes the
        // activity.
        this.detailFragment = new ContactDetailFragment();
        addDetailFragment();
    }

    private void onBackClick(View view) {
        finish();
    }
}
