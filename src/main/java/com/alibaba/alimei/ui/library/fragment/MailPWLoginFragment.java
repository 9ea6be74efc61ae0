/*
 * Password login screen for one mail account, whose name arrives in the fragment arguments under
 * account_name. onCreate reads that name and leaves the screen when it is missing. bindViews finds
 * the views and makes the field a password field, initData wires the clicks and the text watcher,
 * and onActivityCreated fills the title and avatar from the name and opens the keyboard. Login
 * requests go to the base class's presenter. Results of other pages come back through
 * onActivityResult, which retries login with the extra data they return. The accountName field is
 * shared by all these paths and can be replaced when the login callback loads an account.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.log4.Logger2;
import app.account4.AlimeiSdkProxy;
import app.util6.MailUtils;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.fragment.base.MailBaseLoginFragment;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.KeyboardUtils;
import app.util2.ViewUtils2;

import java.util.HashMap;

public class MailPWLoginFragment extends MailBaseLoginFragment {
    /**
     * Methods that begin by checking this field forward the call to a registered replacement for
     * their own id when one is supported, and then skip their own body.
     */
    private static transient IpChange $ipChange;

    private EditText passwordEdit;
    private View clearView;
    private TextView loginButton;
    private TextView titleView;
    private TextView passwordToggle;
    private AvatarImageView avatarView;
    private View imapCheckButton;
    /**
     * Account being logged in: set from the arguments by hasAccountArgument, possibly overwritten
     * by AccountProvider.onAccountLoaded, and read for the title, avatar, login calls and IMAP
     * check.
     */
    private String accountName;

    private void setupLeftButton() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-996398009")) {
            ipChange.ipc$dispatch("-996398009", new Object[]{this});
            return;
        }
        setLeftButton(UiResourceIds.leftButtonIcon);
        // The back arrow leaves this screen through goBack.
        setLeftClickListener(view-> onLeftClick(view));
    }

    /**
     * Keeps the login button and the clear icon in step with the password: both are enabled or
     * shown only while the field has text. onDestroy removes it and sets it to null.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {

        private static transient IpChange $ipChange;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1650026662")) {
                ipChange.ipc$dispatch("1650026662", new Object[]{this, charSequence, new Integer(i), new Integer(i1), new Integer(i2)});
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1013801030")) {
                ipChange.ipc$dispatch("1013801030", new Object[]{this, charSequence, new Integer(i), new Integer(i1), new Integer(i2)});
                return;
            }
            // Empty text, for example after the clear icon is tapped, disables login and hides the
            // clear icon.
            loginButton.setEnabled(!TextUtils.isEmpty(charSequence));
            clearView.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1109073475")) {
                ipChange.ipc$dispatch("-1109073475", new Object[]{this, editable});
            }
        }
    };

    /**
     * Returns false when there are no arguments or the name is empty. As a side effect it stores
     * the name in accountName, which onActivityCreated then uses for the title and avatar.
     */
    private boolean hasAccountArgument() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1404782637")) {
            return (boolean) ipChange.ipc$dispatch("1404782637", new Object[]{this});
        }
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        accountName = args.getString("account_name");
        return !TextUtils.isEmpty(accountName);
    }

    @Override
    protected void initData() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "856715378")) {
            ipChange.ipc$dispatch("856715378", new Object[]{this});
            return;
        }
        // These calls need bindViews to have run first, because the view fields are null until
        // then.
        loginButton.setOnClickListener(v-> onLoginClick(v));
        imapCheckButton.setOnClickListener(v-> onImapCheckClick(v));
        passwordEdit.addTextChangedListener(passwordWatcher);
        clearView.setOnClickListener(v-> onClearClick(v));
        passwordToggle.setOnClickListener(v-> togglePasswordVisibility(v));
    }

    private void onLeftClick(View view) {
        goBack();
    }

    @Override
    protected void bindViews(View view) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1656870447")) {
            ipChange.ipc$dispatch("-1656870447", new Object[]{this, view});
            return;
        }
        super.bindViews(view);
        avatarView = (AvatarImageView) findViewIn(view, ResourceIds.avatarView);
        titleView = (TextView) findViewIn(view, ResourceIds.titleView);
        clearView = (View) findViewIn(view, ResourceIds.clearView);
        passwordToggle = (TextView) findViewIn(view, ResourceIds.passwordToggle);
        passwordEdit = (EditText) findViewIn(view, ResourceIds.passwordEdit);
        loginButton = (TextView) findViewIn(view, ResourceIds.loginButton);
        imapCheckButton = (View) findViewIn(view, ResourceIds.imapCheckButton);

        // The field starts with its text hidden, which is the state togglePasswordVisibility
        // detects through the password variation bit.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    private void onLoginClick(View view) {
        // Sends whatever is in the field; the watcher enables the button only while the field is
        // non-empty.
        presenter.login(accountName, passwordEdit.getText().toString());
    }

    private void onImapCheckClick(View view) {
        // Hands the host activity and the account name to the mail interface's IMAP configuration
        // check.
        AliMailInterface.getInterfaceImpl().checkImapConfig(activity, accountName);
    }

    private void onClearClick(View view) {
        passwordEdit.setText("");
    }

    // Switches between hidden and plain password text, keeping the cursor at the end.
    private void togglePasswordVisibility(View view) {
        int inputType = passwordEdit.getInputType();
        // For example, a 6-character password keeps the cursor at 6 after the switch, and an empty
        // field puts it at 0.
        int cursorPos = passwordEdit.getText() != null && !TextUtils.isEmpty(passwordEdit.getText()) ? passwordEdit.getText().length() : 0;
        // Clearing the variation bit shows plain text and sets the toggle to offer hiding; setting
        // the bit hides the text again and sets the toggle to offer showing.
        if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
            inputType &= ~(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setInputType(inputType);
            passwordToggle.setText(UiResourceIds.hidePasswordText);
        } else {
            inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
            passwordEdit.setInputType(inputType);
            passwordToggle.setText(UiResourceIds.showPasswordText);
        }
        passwordEdit.setSelection(cursorPos);
    }

    @Override
    protected int getLayoutResId() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1658913620")) {
            return (int) ipChange.ipc$dispatch("-1658913620", new Object[]{this});
        }
        return LayoutIds2.passwordLoginLayout;
    }

    @Override
    protected MailBaseLoginFragment.LoginCallback createLoginCallback() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-280005869")) {
            return (MailBaseLoginFragment.LoginCallback) ipChange.ipc$dispatch("-280005869", new Object[]{this});
        }
        // This callback keeps accountName in step with the account that the base class loads.
        return new AccountProvider();
    }

    public class AccountProvider extends MailBaseLoginFragment.LoginCallback {
        private static transient IpChange $ipChange;

        @Override
        public void onAccountLoaded(UserAccountModel account) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "2119071424")) {
                ipChange.ipc$dispatch("2119071424", new Object[]{this, account});
                return;
            }
            super.onAccountLoaded(account);
            if (account != null) {
                // A null account leaves the current name in place.
                accountName = account.accountName;
            }
        }

        protected AccountProvider() {
            super();
        }

        @Override
        public String getErrorMessage() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1765561720")) {
                return (String) ipChange.ipc$dispatch("1765561720", new Object[]{this});
            }
            return accountName;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-754369766")) {
            ipChange.ipc$dispatch("-754369766", new Object[]{this, savedInstanceState});
            return;
        }
        super.onActivityCreated(savedInstanceState);
        setupLeftButton();
        // The button starts disabled because the field is empty, and the watcher enables it once
        // text is typed. The title and avatar use the local part of accountName, which onCreate
        // read from the arguments.
        loginButton.setText(UiResourceIds.loginText);
        titleView.setText(String.format(getString(UiResourceIds.titleFormat), MailUtils.getLocalPart(accountName)));
        avatarView.loadAvatar(accountName, MailUtils.getLocalPart(accountName));
        KeyboardUtils.showKeyboardDelayed(passwordEdit, 300L);
        passwordEdit.requestFocus();
        loginButton.setEnabled(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1395019463")) {
            ipChange.ipc$dispatch("-1395019463", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        // Without an account name there is no account to log in to, so the screen goes back.
        if (!hasAccountArgument()) {
            goBack();
        }
    }

    @Override
    protected boolean isPasswordLoginMode() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-647143483")) {
            return (boolean) ipChange.ipc$dispatch("-647143483", new Object[]{this});
        }
        // Password mode applies only while the account API reports that no account is logged in.
        return !AlimeiSdkProxy.getAccountApi().hasAccountLogin();
    }

    @Override
    public boolean isFinishActivity() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "869026894")) {
            return (boolean) ipChange.ipc$dispatch("869026894", new Object[]{this});
        }
        return false;
    }

    @Override
    public void onDestroy() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "431011513")) {
            ipChange.ipc$dispatch("431011513", new Object[]{this});
            return;
        }
        super.onDestroy();
        // The null check makes a repeated call harmless, and removing the watcher stops it from
        // touching the views after destroy.
        if (passwordWatcher != null) {
            passwordEdit.removeTextChangedListener(passwordWatcher);
            passwordWatcher = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1375545608")) {
            ipChange.ipc$dispatch("1375545608", new Object[]{this, requestCode, resultCode, data});
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the activity has finished are logged and ignored.
        if (ViewUtils2.isActivityFinished(activity)) {
            Logger2.verbose("MailPWLoginFragment", "onActivityResult fail for mBaseActivity is destroy");
            return;
        }
        // Code 1 with an OK result retries the plain password login with the current field text.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String passWord = passwordEdit.getText().toString();
            presenter.login(accountName, passWord);
        } else if (requestCode == 3 || requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String authType = data.getStringExtra("key_auth_type");
                String session = data.getStringExtra("sessionId");
                if (TextUtils.equals("mobile", authType)) {
                    String mobile = data.getStringExtra("key_data");
                    presenter.loginWithSmsCode(accountName, getPassword(), session, mobile);
                } else {
                    HashMap<String, String> questionsAndAnswers = (HashMap<String, String>) data.getSerializableExtra("key_data");
                    presenter.loginWithSecurityQuestions(accountName, getPassword(), session, questionsAndAnswers);
                }
            }
        } else if (requestCode == MailPageRouter.REQUEST_COMMON_SETTINGS && resultCode == Activity.RESULT_OK && data != null) {
            // the server settings page's servers: log in again with them
            presenter.loginWithImapSmtp(accountName, getPassword(), data.getParcelableExtra("com.alibaba.alimei.demo.common.config"));
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Code 4 carries its own account name, session and code in the result, so this login
            // uses that name instead of accountName.
            final String email = data.getStringExtra("account_name");
            final String session = data.getStringExtra("mail_session_key");
            final String code = data.getStringExtra("mail_code_key");
            presenter.loginWithSecondVerifyCode(email, getPassword(), session, code);
        }
    }

    /**
     * Reads the field again on each call, so every retry uses the current text.
     */
    private String getPassword() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1296188093")) {
            return (String) ipChange.ipc$dispatch("1296188093", new Object[]{this});
        }
        return passwordEdit.getText().toString();
    }

    @Override
    protected boolean isActionBarOverlay() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "223277960")) {
            return (boolean) ipChange.ipc$dispatch("223277960", new Object[]{this});
        }
        return true;
    }
}
