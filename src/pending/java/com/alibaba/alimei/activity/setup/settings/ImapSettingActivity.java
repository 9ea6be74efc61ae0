/*
 * Presents an IMAP/SMTP login form that collects the address, password, servers, ports and SSL
 * flags. On a button tap with a non-Gmail address, it calls loginImap; success toasts and finishes
 * the screen, and failure toasts. Typing a Gmail address hides the password field, and the tap
 * then does nothing. At creation it registers an event listener that starts folder sync after a
 * common_login event with status 1 or 2. onDestroy unregisters that listener.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.alimei.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.gmail.GmailUtils;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.R;

public class ImapSettingActivity extends AccountTitleBarBaseActivity {
    private EditText mailEdit;
    private EditText passwordEdit;
    private EditText imapServerEdit;
    private EditText imapPortEdit;
    private CheckBox imapSslCheck;
    private EditText smtpServerEdit;
    private EditText smtpPortEdit;
    private CheckBox smtpSslCheck;
    private Button loginButton;
    /**
     * Written on the UI thread by the click handler and read inside the event listener. volatile
     * makes the latest write visible across threads.
     */
    private volatile String loginAccount;
    /**
     * Kept so onDestroy can unregister the same instance that was registered.
     */
    private EventListener loginListener;

    private final String logTag = "ImageSettingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alm_imap_setting);
        mailEdit = (EditText) findViewById(R.id.et_mail);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        imapServerEdit = (EditText) findViewById(R.id.et_imap_src);
        imapPortEdit = (EditText) findViewById(R.id.et_imap_port);
        imapSslCheck = (CheckBox) findViewById(R.id.et_imap_ssl);
        smtpServerEdit = (EditText) findViewById(R.id.et_smtp_src);
        smtpPortEdit = (EditText) findViewById(R.id.et_smtp_port);
        smtpSslCheck = (CheckBox) findViewById(R.id.et_smtp_ssl);
        loginButton = (Button) findViewById(R.id.btn_login);


        mailEdit.setText("demo.user@mail.example");
        passwordEdit.setText("YOUR_PASSWORD");

        mailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rechecked on every edit of the trimmed text. The password field is hidden for
                // Gmail addresses and shown for all others.
                if (GmailUtils.isGmailAccount(s.toString().trim())) {
                    passwordEdit.setVisibility(View.GONE);
                } else {
                    passwordEdit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final String account = "demo.user@mail.example";

        // Registered at creation, so account serves as the sync target until a login is attempted.
        listenForLogin(account);

        loginButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                String mail = mailEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                String imapServer = imapServerEdit.getText().toString().trim();
                String imapPort = imapPortEdit.getText().toString().trim();
                boolean sslOn = imapSslCheck.isChecked();
                String smtpServer = smtpServerEdit.getText().toString().trim();
                String smtpPort = smtpPortEdit.getText().toString().trim();
                boolean smtpSslOn = smtpSslCheck.isChecked();


                // Gmail addresses make the tap do nothing: no login call and no message.
                if (!GmailUtils.isGmailAccount(mail)) {
                    // Set before loginImap, so a login event that arrives during the call syncs
                    // this address.
                    loginAccount = mail;
                    // Ports are passed as trimmed strings without parsing. Callbacks may arrive
                    // off the UI thread, so both paths post their work through runOnUiThread.
                    DisplayNameCacheProvider.loginImap(mail, password,imapServer, imapPort, sslOn, password, smtpServer, smtpPort, smtpSslOn,
                            new SDKListener<UserAccountModel>() {
                                @Override
                                public void onSuccess(UserAccountModel result) {

                                    handleUserAccount(result);

                                }

                                @Override
                                public void onException(SdkException exception) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            ToastUtils.showToast("登录失败");

                                        }
                                    });

                                }

                                public void handleUserAccount(UserAccountModel userAccount) {
                                    // A null account shows nothing and leaves the screen open.
                                    if (userAccount != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                ToastUtils.showToast("登录成功");
                                                // Skips finish when the activity has already been
                                                // destroyed by the time the posted runnable runs.
                                                if (!isDestroyed()) {
                                                    finish();
                                                }
                                            }
                                        });
                                    }


                                }
                            });

                }

            }
        });


    }


    /**
     * Subscribes to "basic_SyncFolder" and "common_login", but reacts only to common_login with
     * status 1 or 2. It then starts folder sync for loginAccount, or for the fallback account when
     * no login has been attempted.
     */
    private void listenForLogin(final String account){


        loginListener = new EventListener() {
            @Override
            public void onEvent(EventMessage message) {
                if ("common_login".equals(message.eventType)) {
                    if (message.status == 1 || message.status == 2) {

                        DisplayNameCacheProvider.getSyncApi(loginAccount != null ? loginAccount : account)
                                .startSyncFolder(true);
                    }
                }
            }
        };
        AlimeiSdk.getEventCenter().registerEventListener(loginListener, "basic_SyncFolder", "common_login");


    }

    /**
     * Unregisters before super.onDestroy. Nulling the field keeps a second call from unregistering
     * again.
     */
    @Override
    protected void onDestroy() {
        if (loginListener != null) {
            AlimeiSdk.getEventCenter().unregisterEventListener(loginListener);
            loginListener = null;
        }
        super.onDestroy();
    }
}
