/*
 * Login fragment that, depending on a boolean intent extra, either redirects to the account login
 * screen or hands login to the host through loginWithAlilang. It reports itself as an external,
 * non-password login with its own layout. Its AccountInfoProvider callback records the loaded
 * account in the fragment's accountModel, where getAccountName reads it.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.ui.library.fragment.base.MailBaseLoginFragment;
import com.alibaba.alimei.ui.library.LoginFragmentConstants;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * @Description: iwork alilang login fragment
 */


public class AlilangLoginFragment extends MailBaseLoginFragment {
    private static transient /* synthetic */ IpChange $ipChange;

    /**
     * Read from the host activity's intent by parseIntent; false when the extra is absent.
     */
    private boolean alilangLogin;

    /**
     * Inner (non-static) callback, so it writes and reads the enclosing fragment's accountModel.
     */
    public class AccountInfoProvider extends MailBaseLoginFragment.LoginCallback {
        private static transient /* synthetic */ IpChange $ipChange;

        AccountInfoProvider() {
            super();
        }

        @Override
        public void onAccountLoaded(UserAccountModel userAccount) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "592337842")) {
                ipChange.ipc$dispatch("592337842", new Object[]{this, userAccount});
                return;
            }
            // Replaces any earlier model, so getAccountName reflects the last account loaded.
            accountModel = userAccount;
        }

        @Override
        public String getErrorMessage() {
            // Always reports no error message.
            return null;
        }

        public String getAccountName() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-982936470")) {
                return (String) ipChange.ipc$dispatch("-982936470", new Object[]{this});
            }
            // Null until onAccountLoaded has supplied a model.
            return accountModel != null ? accountModel.accountName : null;
        }
    }

    private UserAccountModel accountModel;

    @Override
    protected int getLayoutResId() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1399357720")) {
            return ((Integer) ipChange.ipc$dispatch("1399357720", new Object[]{this})).intValue();
        }
        return LoginFragmentConstants.ALILANG_LOGIN_LAYOUT_ID;
    }

    @Override
    protected MailBaseLoginFragment.LoginCallback createLoginCallback() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "594809727")) {
            return (MailBaseLoginFragment.LoginCallback) ipChange.ipc$dispatch("594809727", new Object[]{this});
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

        // Runs before the branch below, which depends on the flag this sets.
        parseIntent();


        // When the flag is set (login without Alilang), the login page shows the account login.
        // Otherwise login is handed to loginWithAlilang on the host activity, and onLoginStarted
        // is reported.
        if (alilangLogin) {
            // With any other host activity, this branch shows nothing.
            if (activity instanceof MailLoginActivity) {
                ((MailLoginActivity) activity).showFragment(new MailANMainLoginFragment(), true);
            }
        } else {
            AliMailMainInterface.getInterfaceImpl().loginWithAlilang(activity);
            onLoginStarted();
        }

    }

    private void parseIntent() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-367396035")) {
            ipChange.ipc$dispatch("-367396035", new Object[]{this});
            return;
        }
        // A missing extra yields false, which takes the loginWithAlilang path in onCreate.
        alilangLogin = activity.getIntent().getBooleanExtra("mail_alilang_login", false);
    }

    @Override
    protected boolean isPasswordLoginMode() {
        return false;
    }

    private void onLoginStarted() {
        // Shows the waiting dialog; nothing in this class dismisses it.
        activity.showLoadingDialog(com.alibaba.cloudmail.R.string.alm_alilang_login_waiting);
    }

    protected boolean isExternalLogin() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2077789233")) {
            return ((Boolean) ipChange.ipc$dispatch("2077789233", new Object[]{this})).booleanValue();
        }
        // Always true for this fragment.
        return true;
    }
}
