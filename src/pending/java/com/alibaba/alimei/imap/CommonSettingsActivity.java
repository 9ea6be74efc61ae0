/*
 * Edits the IMAP and SMTP server settings of a CommonConfig and hands the result back to the
 * activity that started it. startForResult packs the config, email and password into the intent.
 * onCreate runs parseIntent before initViews because the form is prefilled from the parsed fields.
 * On save, onNextClick checks the required fields, parses both ports and writes host, port and
 * security type into the config, creating one if none came in. It then returns the config as
 * RESULT_OK data under the same extra key. The account and password fields are only checked for
 * content and are never written into the config.
 */
package com.alibaba.alimei.imap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.alimei.activity.setup.settings.view.MailToggleBotton;
import com.alibaba.alimei.imap.model.CommonConfig;
import com.alibaba.alimei.imap.model.CommonSetting;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.R;

public class CommonSettingsActivity extends AlimeiActionBarBaseActivity {

    protected static final String EXTRA_KEY_COMMON_CONFIG = "com.alibaba.alimei.demo.common.config";

    protected static final String EXTRA_KEY_COMMON_EMAIL = "com.alibaba.alimei.demo.common.email";

    protected static final String EXTRA_KEY_COMMON_PASSWORD = "com.alibaba.alimei.demo.common.password";

    /**
     * A null config or empty email leaves that extra out, so parseIntent keeps the field null. A
     * missing config makes the screen treat the account as new.
     */
    public static void startForResult(Activity activity, String email, String password,
            CommonConfig config, int requestCode) {

        Intent intent = new Intent(activity, CommonSettingsActivity.class);
        if (config != null) {
            intent.putExtra(EXTRA_KEY_COMMON_CONFIG, config);
        }
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(EXTRA_KEY_COMMON_EMAIL, email);
        }
        if (!TextUtils.isEmpty("com.alibaba.alimei.demo.common.password")) {
            intent.putExtra(EXTRA_KEY_COMMON_PASSWORD, password);
        }
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Stays null until parseIntent finds one in the intent, or until onNextClick creates a fresh
     * one on save.
     */
    private CommonConfig config = null;

    private String email = null;

    private String password = null;

    private EditText smtpAccountView = null;

    private EditText smtpPasswordView = null;

    private EditText smtpServerView = null;

    private EditText smtpPortView = null;

    private MailToggleBotton smtpSslToggle = null;

    private EditText imapAccountView = null;

    private EditText imapPasswordView = null;

    private EditText imapServerView = null;

    private EditText imapPortView = null;

    private MailToggleBotton imapSslToggle = null;

    /**
     * Set only by parseIntent when no config arrived. While true, initViews leaves the server,
     * port and SSL fields blank.
     */
    private boolean isNewAccount = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_imap_server_settings);
        updateTitleBar(" ", getString(R.string.alm_account_label), R.string.save);
        parseIntent();
        initViews();
    }

    @Override
    public void onNextClick() {
        // The keyboard is hidden before validation, so a failing check's toast is not covered by
        // it.
        super.onNextClick();
        hideKeyboard();
        if (checkInputs()) {
            // Port fields must hold decimal int text. checkInputs does not look at the ports, so
            // empty or non-numeric input shows the required-field toast and nothing is saved.
            int imapPort;
            int smtpPort;
            try {
                imapPort = Integer.valueOf(imapPortView.getText().toString());
                smtpPort = Integer.valueOf(smtpPortView.getText().toString());
            } catch (NumberFormatException e) {
                ToastUtils.showToast(getString(R.string.alm_common_setting_required_not_empty));
                return;
            }
            if (config == null) {
                config = new CommonConfig();
            }
            // A name already set, as on a preset config, is kept. Only an empty name is filled
            // from the domain of the IMAP server text.
            if (TextUtils.isEmpty(config.getName())) {
                config.setName(EmailDataFormat.getDomain(imapServerView.getText().toString()));
            }
            // Security type is 2 when the SSL toggle is on and 1 when it is off. For example, host
            // "imap.example.com", port text "993" and SSL on give CommonSetting(host, 993, 2).
            config.setImapSetting(new CommonSetting(imapServerView.getText().toString(),
                    imapPort,
                    imapSslToggle.isChecked() ? 2 : 1));
            config.setSmtpSetting(new CommonSetting(smtpServerView.getText().toString(),
                    smtpPort,
                    smtpSslToggle.isChecked() ? 2 : 1));
            Intent resultData = new Intent();
            resultData.putExtra(EXTRA_KEY_COMMON_CONFIG, config);
            setResult(RESULT_OK, resultData);
            finish();
        }
    }

    /**
     * Returns false and shows a single toast if any of the six account, password or server fields
     * is empty. The port fields are not checked here.
     */
    public boolean checkInputs() {
        boolean b = true;
        if (TextUtils.isEmpty(imapAccountView.getText()) ||
                TextUtils.isEmpty(imapPasswordView.getText()) ||
                TextUtils.isEmpty(imapServerView.getText()) ||
                TextUtils.isEmpty(smtpAccountView.getText()) ||
                TextUtils.isEmpty(smtpPasswordView.getText()) ||
                TextUtils.isEmpty(smtpServerView.getText())) {
            b = false;
            ToastUtils.showToast(getString(R.string.alm_common_setting_required_not_empty));
        }
        return b;
    }

    private void initViews() {

        // Everything is inside one try block, so an exception such as a failed cast stops the rest
        // of the prefill with no message.
        try {
            imapAccountView = (EditText) ActivityUtils.findView(this, R.id.imap_account);
            imapPasswordView = (EditText) ActivityUtils.findView(this, R.id.imap_password);
            imapServerView = (EditText) ActivityUtils.findView(this, R.id.imap_server_addr);
            imapPortView = (EditText) ActivityUtils.findView(this, R.id.imap_port);
            imapSslToggle = (MailToggleBotton) ActivityUtils.findView(this, R.id.imap_ssl_enable);

            smtpAccountView = (EditText) ActivityUtils.findView(this, R.id.smtp_account);
            smtpPasswordView = (EditText) ActivityUtils.findView(this, R.id.smtp_password);
            smtpServerView = (EditText) ActivityUtils.findView(this, R.id.smtp_server_addr);
            smtpPortView = (EditText) ActivityUtils.findView(this, R.id.smtp_port);
            smtpSslToggle = (MailToggleBotton) ActivityUtils.findView(this, R.id.smtp_ssl_enable);

            if (!TextUtils.isEmpty(email)) {
                imapAccountView.setText(email);
                smtpAccountView.setText(email);
            }
            if (!TextUtils.isEmpty(password)) {
                imapPasswordView.setText(password);
                smtpPasswordView.setText(password);
            }
            if (!isNewAccount) {
                // config is non-null here, because isNewAccount is false only when parseIntent
                // found one.
                if (config.getImapSetting() != null) {
                    CommonSetting setting = config.getImapSetting();
                    imapServerView.setText(setting.getHost());
                    imapPortView.setText(String.valueOf(setting.getPort()));
                    // A security type of 1 leaves the toggle off and any other value turns it on.
                    // A stored 0 would therefore be saved back as 2.
                    imapSslToggle.setChecked(setting.getSecurityType() == 1 ? false : true);
                }
                if (config.getSmtpSetting() != null) {
                    CommonSetting setting = config.getSmtpSetting();
                    smtpServerView.setText(setting.getHost());
                    smtpPortView.setText(String.valueOf(setting.getPort()));
                    smtpSslToggle.setChecked(setting.getSecurityType() == 1 ? false : true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each extra is read only when present, so absent extras leave the fields at null.
     */
    private void parseIntent() {
        if (getIntent() != null) {
            if (getIntent().hasExtra(EXTRA_KEY_COMMON_CONFIG)) {
                config = (CommonConfig) getIntent().getParcelableExtra(EXTRA_KEY_COMMON_CONFIG);
            }
            if (getIntent().hasExtra(EXTRA_KEY_COMMON_EMAIL)) {
                email = getIntent().getStringExtra(EXTRA_KEY_COMMON_EMAIL);
            }
            if (getIntent().hasExtra(EXTRA_KEY_COMMON_PASSWORD)) {
                password = getIntent().getStringExtra(EXTRA_KEY_COMMON_PASSWORD);
            }
        }
        if (config == null) {
            isNewAccount = true;
        }
    }

    public void hideKeyboard() {
        // The input method service can be inactive, in which case nothing is hidden.
        final InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            try {
                imm.hideSoftInputFromWindow(imapAccountView.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(imapPasswordView.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(imapServerView.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(smtpAccountView.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(smtpPasswordView.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(smtpServerView.getWindowToken(), 0);
            } catch (Throwable t) {
            }
        }
    }
}
