/*
 * Lets the user enter IMAP and SMTP account, server, port and SSL settings and returns them to the
 * caller as a CommonConfig. A caller opens the screen with start(), which packs the email, the
 * password and an optional config into intent extras. onCreate then sets the layout, wires the
 * action bar, reads the extras and prefills the fields, in that order. The confirm button runs
 * saveSettings, which validates the inputs, builds the config and finishes with RESULT_OK. Every
 * method first checks $ipChange; when AndroidInstantRuntime supports the method's id, the call is
 * forwarded through ipc$dispatch and the method's own body is skipped.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.account.util.UiUtilities;

import com.alibaba.alimei.biz.base.ui.library.widget.MailToggleBotton;
import com.alibaba.alimei.ui.library.imap.model.CommonConfig;
import com.alibaba.alimei.ui.library.imap.model.CommonSetting;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ToastUtils2;

import app.log4.Logger2;

import app.log3.AccountUtils;

public class CommonSettingsActivity extends BaseActivity {

    /**
     * Starts the screen so that its result arrives in activity.onActivityResult under requestCode.
     * The config extra is added only when config is non-null; without it, readIntentExtras finds
     * no config key and sets configMissing, and the server, port and SSL fields stay blank.
     */
    public static void start(Activity activity, String email, String password, CommonConfig config, int requestCode) {
        Intent intent = new Intent(activity, CommonSettingsActivity.class);
        intent.putExtra("com.alibaba.alimei.demo.common.email", email);
        intent.putExtra("com.alibaba.alimei.demo.common.password", password);
        if (config != null) {
            intent.putExtra("com.alibaba.alimei.demo.common.config", config);
        }
        activity.startActivityForResult(intent, requestCode);
    }
    private static transient IpChange $ipChange;
    private EditText imapEmailInput;
    private EditText imapPasswordInput;
    private EditText imapServerInput;
    private EditText imapPortInput;
    private MailToggleBotton imapSslToggle;
    private EditText smtpEmailInput;
    private EditText smtpPasswordInput;
    private EditText smtpServerInput;
    private EditText smtpPortInput;
    private MailToggleBotton smtpSslToggle;
    /**
     * Config being edited. It comes from the intent or, if none was passed, is created in
     * saveSettings; a domain it already carries is kept on save.
     */
    private CommonConfig commonConfig = null;
    private String accountEmail = null;
    private String accountPassword = null;
    /**
     * True when no config arrived in the intent; bindViews then skips prefilling the server, port
     * and SSL fields.
     */
    private boolean configMissing = false;

    private void initActionBar() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1802998084")) {
            change.ipc$dispatch("1802998084", new Object[]{this});
            return;
        }
        // Back delegates to onBackPressed, and the confirm button is the only path that calls
        // saveSettings.
        setLeftButton(UiResourceIds.actionBarBack);
        setLeftClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "-1914633283")) {
                    change.ipc$dispatch("-1914633283", new Object[]{this, view});
                    return;
                }
                CommonSettingsActivity.this.onBackPressed();
            }
        });
        setTitle(UiResourceIds.commonSettingsTitle);
        setRightButton(UiResourceIds.commonSettingsConfirm);
        showRightButton(true);
        setRightClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "370230172")) {
                    change.ipc$dispatch("370230172", new Object[]{this, view});
                    return;
                }
                CommonSettingsActivity.this.saveSettings();
            }
        });
    }

    /**
     * Hides the keyboard, then stops with only a toast if a required text field is empty. Only the
     * server, port and SSL toggle go into the config; the email and password inputs are checked
     * for presence but not copied. If either port field is empty, the method returns without
     * finishing or showing a message, so the screen stays open.
     */
    private void saveSettings() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1002721903")) {
            change.ipc$dispatch("-1002721903", new Object[]{this});
            return;
        }
        hideKeyboard();
        if (validateInputs()) {
            // A config missing from the intent is created here so that the setters below have a
            // target.
            if (this.commonConfig == null) {
                this.commonConfig = new CommonConfig();
            }
            String imapPort = this.imapPortInput.getText().toString();
            String smtpPort = this.smtpPortInput.getText().toString();
            if (!TextUtils.isEmpty(imapPort) && !TextUtils.isEmpty(smtpPort)) {
                // Non-numeric port text is treated like an empty port: nothing is saved.
                int imapPortValue;
                int smtpPortValue;
                try {
                    imapPortValue = Integer.valueOf(imapPort);
                    smtpPortValue = Integer.valueOf(smtpPort);
                } catch (NumberFormatException e) {
                    return;
                }
                // The domain is derived from the IMAP server text only when the config has none
                // yet, so a domain passed in by the caller survives an edit of the server.
                if (TextUtils.isEmpty(this.commonConfig.getDomain())) {
                    this.commonConfig.setDomain(AccountUtils.getDomain(this.imapServerInput.getText().toString()));
                }
                // A checked SSL toggle is stored as flag 2 and an unchecked one as 1. bindViews
                // treats any flag other than 1 as checked, so a loaded flag of 0 shows as checked
                // and is saved back as 2.
                this.commonConfig.setImap(new CommonSetting(this.imapServerInput.getText().toString(), imapPortValue, this.imapSslToggle.isChecked() ? 2 : 1));
                this.commonConfig.setSmtp(new CommonSetting(this.smtpServerInput.getText().toString(), smtpPortValue, this.smtpSslToggle.isChecked() ? 2 : 1));
                // The result uses the same config extra key as start(), so the caller reads it
                // back with that key.
                Intent intent = new Intent();
                intent.putExtra("com.alibaba.alimei.demo.common.config", this.commonConfig);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Looks up all ten inputs, then prefills them. A non-empty email or password goes into both
     * the IMAP and SMTP pairs, and the server, port and SSL values come from the config when one
     * was passed. This must run after readIntentExtras, because it reads the fields that method
     * sets.
     */
    private void bindViews() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-321721690")) {
            change.ipc$dispatch("-321721690", new Object[]{this});
            return;
        }
        try {
            this.imapEmailInput = (EditText) UiUtilities.findActivityView(this, ResourceIds.imapEmailEdit);
            this.imapPasswordInput = (EditText) UiUtilities.findActivityView(this, ResourceIds.imapPasswordEdit);
            this.imapServerInput = (EditText) UiUtilities.findActivityView(this, ResourceIds.imapServerEdit);
            this.imapPortInput = (EditText) UiUtilities.findActivityView(this, ResourceIds.imapPortEdit);
            this.imapSslToggle = (MailToggleBotton) UiUtilities.findActivityView(this, ResourceIds.imapSslToggle);
            this.smtpEmailInput = (EditText) UiUtilities.findActivityView(this, ResourceIds.smtpEmailEdit);
            this.smtpPasswordInput = (EditText) UiUtilities.findActivityView(this, ResourceIds.smtpPasswordEdit);
            this.smtpServerInput = (EditText) UiUtilities.findActivityView(this, ResourceIds.smtpServerEdit);
            this.smtpPortInput = (EditText) UiUtilities.findActivityView(this, ResourceIds.smtpPortEdit);
            this.smtpSslToggle = (MailToggleBotton) UiUtilities.findActivityView(this, ResourceIds.smtpSslToggle);
            if (!TextUtils.isEmpty(this.accountEmail)) {
                this.imapEmailInput.setText(this.accountEmail);
                this.smtpEmailInput.setText(this.accountEmail);
            }
            if (!TextUtils.isEmpty(this.accountPassword)) {
                this.imapPasswordInput.setText(this.accountPassword);
                this.smtpPasswordInput.setText(this.accountPassword);
            }
            if (!this.configMissing) {
                // Each protocol is prefilled separately, so a config with only an IMAP setting
                // leaves the SMTP fields empty. For example, port 993 with flag 2 shows as the
                // text "993" and a checked toggle.
                if (this.commonConfig.getImap() != null) {
                    CommonSetting imap = this.commonConfig.getImap();
                    this.imapServerInput.setText(imap.getServer());
                    this.imapPortInput.setText(String.valueOf(imap.getPort()));
                    this.imapSslToggle.setChecked(imap.getFlag() != 1);
                }
                if (this.commonConfig.getSmtp() != null) {
                    CommonSetting smtp = this.commonConfig.getSmtp();
                    this.smtpServerInput.setText(smtp.getServer());
                    this.smtpPortInput.setText(String.valueOf(smtp.getPort()));
                    this.smtpSslToggle.setChecked(smtp.getFlag() != 1);
                }
            }
        } catch (Exception e) {
            // An exception while casting or filling views is only logged. Fields bound before the
            // failure keep their values, and later ones stay unset.
            Logger2.errorWithThrowable("CommonSettingsActivity", e);
        }
    }

    /**
     * Copies each extra only when its key is present, so absent keys leave the fields at their
     * null defaults. A missing intent and a missing config key both end with configMissing set.
     */
    private void readIntentExtras() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "837417228")) {
            change.ipc$dispatch("837417228", new Object[]{this});
            return;
        }
        if (getIntent() != null) {
            if (getIntent().hasExtra("com.alibaba.alimei.demo.common.config")) {
                this.commonConfig = (CommonConfig) getIntent().getParcelableExtra("com.alibaba.alimei.demo.common.config");
            }
            if (getIntent().hasExtra("com.alibaba.alimei.demo.common.email")) {
                this.accountEmail = getIntent().getStringExtra("com.alibaba.alimei.demo.common.email");
            }
            if (getIntent().hasExtra("com.alibaba.alimei.demo.common.password")) {
                this.accountPassword = getIntent().getStringExtra("com.alibaba.alimei.demo.common.password");
            }
        }
        if (this.commonConfig == null) {
            this.configMissing = true;
        }
    }

    /**
     * The order matters: readIntentExtras fills accountEmail, accountPassword and commonConfig
     * before bindViews uses them to prefill the inputs.
     */
    @Override
    public void onCreate(Bundle bundle) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1003362166")) {
            change.ipc$dispatch("1003362166", new Object[]{this, bundle});
            return;
        }
        super.onCreate(bundle);
        setContentView(LayoutIds2.commonSettings);
        initActionBar();
        readIntentExtras();
        bindViews();
    }

    /**
     * Requires a non-empty email, password and server for both protocols; ports are checked in
     * saveSettings, not here. On any empty field it shows the incomplete-settings toast and
     * returns false, and saveSettings then does nothing more.
     */
    public boolean validateInputs() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1287897840")) {
            return (Boolean) change.ipc$dispatch("-1287897840", new Object[]{this});
        }
        if (TextUtils.isEmpty(this.imapEmailInput.getText()) || TextUtils.isEmpty(this.imapPasswordInput.getText()) || TextUtils.isEmpty(this.imapServerInput.getText()) || TextUtils.isEmpty(this.smtpEmailInput.getText()) || TextUtils.isEmpty(this.smtpPasswordInput.getText()) || TextUtils.isEmpty(this.smtpServerInput.getText())) {
            ToastUtils2.showShortToast(getApplicationContext(), getString(UiResourceIds.settingsIncomplete));
            return false;
        }
        return true;
    }

    /**
     * While the input method reports itself active, asks it to hide the soft keyboard for the
     * window of each of the six text inputs. Any throwable from these calls is ignored, so saving
     * continues even if hiding fails.
     */
    public void hideKeyboard() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-773199917")) {
            change.ipc$dispatch("-773199917", new Object[]{this});
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        if (inputMethodManager.isActive()) {
            try {
                inputMethodManager.hideSoftInputFromWindow(this.imapEmailInput.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(this.imapPasswordInput.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(this.imapServerInput.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(this.smtpEmailInput.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(this.smtpPasswordInput.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(this.smtpServerInput.getWindowToken(), 0);
            } catch (Throwable th) {
            }
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1573229061")) {
            return (Boolean) change.ipc$dispatch("1573229061", new Object[]{this});
        }
        return true;
    }
}
