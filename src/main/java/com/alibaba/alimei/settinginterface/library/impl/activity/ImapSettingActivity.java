/*
 * Signs in an IMAP account from a form of address, password, server, port, an SSL box, two further
 * text fields and an option box. Tapping the login button sends all of these values to the account
 * API. On success a toast is shown and the screen closes, except on tablets; on failure a toast is
 * shown. A storage event listener is registered in onCreate and removed in onDestroy, and it
 * starts a folder sync after a login event. The click handler and that listener share
 * loginAccountName, the address last submitted.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.util2.LandscapeUtils;
import app.util2.ToastUtils2;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.mail.base.SingleClickListener;

import settingres.ResId;
import settingres.ResLayout;
import settingres.ResString;

import app.account3.CommonAdapterFacade;
import app.account4.MailFacade;

import app.event.EventListener;
import app.event.EventMessage;

public class ImapSettingActivity extends BaseSettingActivity  {
    private EditText emailInput;
    private EditText passwordInput;
    private EditText serverInput;
    private EditText portInput;
    private CheckBox sslCheckBox;
    private EditText secondaryInput;
    private EditText tertiaryInput;
    private CheckBox optionCheckBox;
    private Button loginButton;
    /**
     * Written by the click handler on the UI thread and read by the event listener, which may run
     * on another thread; volatile makes the latest address visible there. It stays null until the
     * first submit with a non-empty address.
     */
    private volatile String loginAccountName;
    /**
     * Kept so that onDestroy can unregister the same instance that was registered.
     */
    private EventListener loginSyncListener;

    private final String logTag = "ImageSettingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayout.imapSetting);
        this.emailInput = (EditText)this.findViewById(ResId.imapEmail);
        this.passwordInput = (EditText)this.findViewById(ResId.imapPassword);
        this.serverInput = (EditText)this.findViewById(ResId.imapServer);
        this.portInput = (EditText)this.findViewById(ResId.imapPort);
        this.sslCheckBox = (CheckBox)this.findViewById(ResId.imapSsl);
        this.secondaryInput = (EditText)this.findViewById(ResId.imapSecondary);
        this.tertiaryInput = (EditText) this.findViewById(ResId.imapTertiary);
        this.optionCheckBox = (CheckBox)this.findViewById(ResId.imapOption);
        this.loginButton = (Button)this.findViewById(ResId.loginButton);

        // These values are set before the watcher is attached, so they do not fire it; the
        // password field's visibility comes from the layout until the address is next edited.
        this.emailInput.setText("imap.user@mail.example");
        this.passwordInput.setText("PASSWORD_PLACEHOLDER");
        this.emailInput.addTextChangedListener(new TextWatcher() {
            // The password field is only shown once an address has been entered.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Because the text is trimmed, an address made only of spaces also hides the password
            // field.
            if (TextUtils.isEmpty(s.toString().trim())) {
                ImapSettingActivity.this.passwordInput.setVisibility(View.GONE);
            } else {
                ImapSettingActivity.this.passwordInput.setVisibility(View.VISIBLE);
            }

        }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final String accountName = "imap.user@mail.example";
        // The sync listener uses the address last submitted for login, and falls back to the
        // fixed account name above when none has been submitted.
        this.registerLoginSyncListener(accountName);
        this.loginButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Every field is trimmed, so a password with leading or trailing spaces is sent
                // without them.
                String email = ImapSettingActivity.this.emailInput.getText().toString().trim();
                String password = ImapSettingActivity.this.passwordInput.getText().toString().trim();
                String imapServer = ImapSettingActivity.this.serverInput.getText().toString().trim();
                String port = ImapSettingActivity.this.portInput.getText().toString().trim();
                boolean sslState = ImapSettingActivity.this.sslCheckBox.isChecked();
                // With an empty address nothing is sent and no toast appears; the other fields are
                // not checked, so an empty server or port is passed on as it is.
                if (!TextUtils.isEmpty(email)) {
                    // Recorded before the login call, so a login event raised during the call
                    // already resolves to this address in the sync listener.
                    ImapSettingActivity.this.loginAccountName = email;
                    CommonAdapterFacade.getAccountApi().login(email, password, imapServer, port,
                            sslState, password, ImapSettingActivity.this.secondaryInput.getText().toString().trim(),
                            ImapSettingActivity.this.tertiaryInput.getText().toString().trim(),
                            ImapSettingActivity.this.optionCheckBox.isChecked(), false, new ResultCallback<UserAccountModel>() {
                            @Override
                            public void onSuccess(UserAccountModel userAccountModel) {
                                // A null account counts as neither success nor failure: no toast
                                // is shown and the screen stays open.
                                if (userAccountModel != null) {
                                    // The callback may arrive off the UI thread, so the toast and
                                    // finish are posted to it.
                                    ImapSettingActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils2.showShortToast(ImapSettingActivity.this.getApplicationContext(), ResString.loginSuccess);
                                            // Example: on a phone the screen closes after the
                                            // toast; on a tablet it stays open.
                                            if (!LandscapeUtils.isTablet(ImapSettingActivity.this)) {
                                                ImapSettingActivity.this.finish();
                                            }
                                        }
                                    });
                                }
            }

                            @Override
                            public void onException(AlimeiSdkException e) {
                                ImapSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils2.showShortToast(ImapSettingActivity.this.getApplicationContext(), ResString.loginFailed);
                                    }
                                });
                            }
                        });
                }

            }
        });
    }


    // Starts a folder sync for the account once a login event reports code 1 or 2.
    private void registerLoginSyncListener(final String accountName) {
        loginSyncListener = new EventListener() {
            @Override
            public void onEvent(EventMessage event) {
                // Events for both registered actions reach this method, but only common_login is
                // acted on.
                if ("common_login".equals(event.action)) {
                    switch(event.status) {
                        case 1:
                        case 2:
                            String loginName = ImapSettingActivity.this.loginAccountName;
                            CommonAdapterFacade.getFolderApi(loginName != null ? loginName : accountName).startSyncFolder(true);
                        // Any other status does nothing.
                        default:
                    }
                }
            }
        };
        // The listener is also registered for basic_SyncFolder, but those events do not pass the
        // action check above.
        MailFacade.getStorage().registerEventListener(loginSyncListener, "basic_SyncFolder", "common_login");
    }

    @Override
    protected void onDestroy() {
        // The null check and the reset make a repeated call harmless and keep unregister from
        // receiving null.
        if (loginSyncListener != null) {
            MailFacade.getStorage().unregisterEventListener(loginSyncListener);
            loginSyncListener = null;
        }
        super.onDestroy();
    }
}
