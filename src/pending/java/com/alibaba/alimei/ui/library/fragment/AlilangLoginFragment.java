package com.alibaba.alimei.ui.library.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.ui.library.fragment.base.MailBaseLoginFragment;
import com.alibaba.alimei.ui.library.LoginFragmentConstants;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * @Description: iwork alilang login fragment
 */


public class AlilangLoginFragment extends MailBaseLoginFragment {
    private static transient /* synthetic */ IpChange $ipChange;

    private boolean alilangLogin;

    /**
     * This delegate stores the account in the enclosing fragment's accountModel, not in a field of
     * its own.
     */
    public class AccountInfoProvider extends MailBaseLoginFragment.LoginDelegate {
        private static transient /* synthetic */ IpChange $ipChange;

        AccountInfoProvider() {
            super();
        }

        @Override
        public void setUserAccount(UserAccountModel userAccount) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "592337842")) {
                ipChange.ipc$dispatch("592337842", new Object[]{this, userAccount});
                return;
            }
            accountModel = userAccount;
        }

        @Override
        public String getAccountName() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-982936470")) {
                return (String) ipChange.ipc$dispatch("-982936470", new Object[]{this});
            }
            // Returns null until setUserAccount has been called with a non-null model.
            return accountModel != null ? accountModel.accountName : null;
        }
    }

    private UserAccountModel accountModel;

    @Override
    protected int getLayoutId() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1399357720")) {
            return ((Integer) ipChange.ipc$dispatch("1399357720", new Object[]{this})).intValue();
        }
        return LoginFragmentConstants.ALILANG_LOGIN_LAYOUT_ID;
    }

    @Override
    protected MailBaseLoginFragment.LoginDelegate createLoginDelegate() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "594809727")) {
            return (MailBaseLoginFragment.LoginDelegate) ipChange.ipc$dispatch("594809727", new Object[]{this});
        }
        return new AccountInfoProvider();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1329913253")) {
            ipChange.ipc$dispatch("1329913253", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);

        // This must run before the branch below, because alilangLogin is only set here.
        parseIntent();


        // When the flag is set, this page initialises itself. Otherwise login is handed to
        // loginWithAlilang on the host activity, and onLoginStarted is reported.
        if (alilangLogin) {
            pageController.initPage();
        } else {
            AliMailMainInterface.getInterfaceImpl().loginWithAlilang(hostActivity);
            onLoginStarted();
        }

    }

    private void parseIntent() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-367396035")) {
            ipChange.ipc$dispatch("-367396035", new Object[]{this});
            return;
        }
        // A missing extra reads as false, which sends the fragment down the loginWithAlilang path.
        alilangLogin = hostActivity.getIntent().getBooleanExtra("mail_alilang_login", false);
    }

    @Override
    protected boolean isExternalLogin() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2077789233")) {
            return ((Boolean) ipChange.ipc$dispatch("2077789233", new Object[]{this})).booleanValue();
        }
        // This fragment always reports its login as external.
        return true;
    }
}
