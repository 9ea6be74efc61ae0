package com.alibaba.alimei.framework.account;

import com.alibaba.alimei.framework.model.UserAccountModel;

/**
 * Every callback is a no-op by default, so subclasses override only the events they need.
 */
public abstract class AccountListener {
    /**
     * new account login success
     * */
    public void onAccountLogin(UserAccountModel account){}
    /**
     * account change notify
     * */
    public void onAccountChange(UserAccountModel account){}

    /**
     * account remove action
     * */
    public void onAccountRemoved(UserAccountModel account){}
    /**
     * account logout action
     * */
    public void onAccountLogout(UserAccountModel account){}
}
