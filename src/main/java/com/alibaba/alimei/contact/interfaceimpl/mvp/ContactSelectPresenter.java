/*
 * Holds the launch parameters for a contact selection screen. parseIntent copies the account name,
 * a select-mode flag and an address list from the Intent into protected fields, and the getters
 * return them as they are. init does no work of its own, so all state comes from parseIntent,
 * which has to run first.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

import mvp.BasePresenter;

public class ContactSelectPresenter extends BasePresenter {

    private static transient IpChange $ipChange;
    /**
     * These fields are protected so subclasses can read or replace the parsed values.
     */
    protected String accountName;
    protected List<AddressModel> addresses;
    protected boolean selectMode;

    @Override
    public boolean parseIntent(Intent intent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"1051276428")) {
            return ((Boolean) ipChange.ipc$dispatch("1051276428", new Object[]{this, intent})).booleanValue();
        }
        accountName = intent.getStringExtra("account_name");
        // When the "select_mode" extra is absent, the flag defaults to false.
        selectMode = intent.getBooleanExtra("select_mode", false);
        // Null when the Intent has no "key_data" extra.
        addresses = intent.getParcelableArrayListExtra("key_data");
        // A missing address list or mode still returns true; only a null or empty account name
        // fails.
        return !TextUtils.isEmpty(accountName);
    }

    public String getAccountName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"-1839224485")) {
            return (String) ipChange.ipc$dispatch("-1839224485", new Object[]{this});
        }
        return accountName;
    }

    public List<AddressModel> getAddresses() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"-778915532")) {
            return (List) ipChange.ipc$dispatch("-778915532", new Object[]{this});
        }
        // May be null if the launching Intent carried no "key_data".
        return addresses;
    }

    public boolean isSelectMode() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"209383586")) {
            return ((Boolean) ipChange.ipc$dispatch("209383586", new Object[]{this})).booleanValue();
        }
        return selectMode;
    }

    /**
     * Nothing is loaded here; the screen works from the values parseIntent stored.
     */
    public void init() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"1344401548")) {
            ipChange.ipc$dispatch("1344401548", new Object[]{this});
        }
    }
}
