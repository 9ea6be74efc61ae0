/*
 * Lets the user enter IMAP receiving and SMTP sending settings for a mail account and submit them.
 * Each setting is a ServerSettingItem in settingItems, keyed by its intent extra name and tied to
 * one view. readViewValues copies view contents into the items' value fields, which validateInputs
 * and onNextClick then read. One shared SettingsTextWatcher reruns validateInputs on every text
 * edit, so Next is enabled only while the accounts, passwords and ports all pass. On Next the
 * values go to ImapAccountManager.addImapAccount and back to the caller as result extras under the
 * same keys.
 */
package com.alibaba.alimei.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;

import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.setup.settings.view.MailToggleBotton;
import com.alibaba.alimei.restfulapi.request.data.ImapAddAccountRequestData;
import com.alibaba.alimei.sdk.ImapAccountManager;
import com.android.emailcommon.mail.EmailAddress;
import com.alibaba.cloudmail.R;

import java.util.HashMap;
import java.util.Map;

public class ImapServerSettingsActivity extends AlimeiActionBarBaseActivity {

    private boolean isDestroyed = false;

    /**
     * Keyed by the same strings used for intent extras and result extras, and each item's key
     * field repeats its map key. HashMap keeps no fixed order, so the loops over it visit the
     * fields in no set sequence.
     */
    private Map<String, ServerSettingItem> settingItems = new HashMap<String, ServerSettingItem>();

    private static int[] accountViewIds = new int[]{
            R.id.imap_account, R.id.imap_password, R.id.imap_server_addr, R.id.imap_port,
            R.id.smtp_account, R.id.smtp_password, R.id.smtp_server_addr, R.id.smtp_port,};

    private static int[] sslViewIds = new int[]{
            R.id.imap_ssl_enable, R.id.smtp_ssl_enable};

    private SettingsTextWatcher textWatcher;

    /**
     * Opens the page for the typed address and password; settings imported earlier fill the
     * server fields. From an activity it starts with request code 0, whose result the login page
     * reads back as imported settings.
     */
    public static void start(Context context, String email, String password, ImapAddAccountRequestData data) {
        // Both the receiving and the sending side start with the same address and password, and
        // the user can change either one on the page.
        Intent intent = new Intent(context, ImapServerSettingsActivity.class);
        intent.putExtra("ReceiverAccount", email);
        intent.putExtra("ReceiverPassword", password);
        intent.putExtra("SenderAccount", email);
        intent.putExtra("SenderPassword", password);
        // Without imported data, the server, port and toggle extras are absent and those fields
        // open empty. Ports and transfer methods are stored as strings because fillFromIntent
        // reads every extra with getStringExtra, which yields null for an extra of another type.
        if (data != null) {
            intent.putExtra("ReceiverServer", data.ReceiverAccountDetail.ReceiverServer);
            intent.putExtra("ReceiverServerPort", String.valueOf(data.ReceiverAccountDetail.ReceiverServerPort));
            intent.putExtra("ReceiverTransMethod", String.valueOf(data.ReceiverAccountDetail.TransMethod));
            intent.putExtra("SenderServer", data.SenderAccountDetail.SenderServer);
            intent.putExtra("SenderServerPort", String.valueOf(data.SenderAccountDetail.SenderServerPort));
            intent.putExtra("SenderTransMethod", String.valueOf(data.SenderAccountDetail.TransMethod));
        }
        // Only an Activity can start another for a result. Any other Context gets a new-task
        // start, so no result comes back to it.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gesture password is switched off only when neither notes nor phone are enabled. The call
        // is made before super.onCreate, as in LockSettingActivity.
        if (!getResources().getBoolean(R.bool.noteEnable) && !getResources().getBoolean(R.bool.phoneEnable)) {
            enableGesturePassword(false);
        }
        super.onCreate(savedInstanceState);
        // initSettings must come first, because setupViews and every validation pass iterate the
        // items it builds.
        initSettings();
        ActivityManagerHolder.getInstance().addActivity(this);
        // Android accepts window features only before content is set, so this has to precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alm_imap_server_settings);
        setupViews();
        // Fills once at creation, so edits made before a pause survive the resume. Each setText
        // fires the watcher and revalidates, and a missing extra shows as an empty field.
        fillFromIntent();
    }

    /**
     * Builds ten items, four text fields and one toggle for each side. The three-argument
     * constructor marks the toggles, which readViewValues reads as a checked state rather than as
     * text.
     */
    private void initSettings() {
        settingItems.put("ReceiverAccount", new ServerSettingItem(R.id.imap_account, "ReceiverAccount"));
        settingItems.put("ReceiverPassword", new ServerSettingItem(R.id.imap_password, "ReceiverPassword"));
        settingItems.put("ReceiverServer", new ServerSettingItem(R.id.imap_server_addr, "ReceiverServer"));
        settingItems.put("ReceiverServerPort", new ServerSettingItem(R.id.imap_port, "ReceiverServerPort"));
        settingItems.put("ReceiverTransMethod", new ServerSettingItem(R.id.imap_ssl_enable, "ReceiverTransMethod", true));
        settingItems.put("SenderAccount", new ServerSettingItem(R.id.smtp_account, "SenderAccount"));
        settingItems.put("SenderPassword", new ServerSettingItem(R.id.smtp_password, "SenderPassword"));
        settingItems.put("SenderServer", new ServerSettingItem(R.id.smtp_server_addr, "SenderServer"));
        settingItems.put("SenderServerPort", new ServerSettingItem(R.id.smtp_port, "SenderServerPort"));
        settingItems.put("SenderTransMethod", new ServerSettingItem(R.id.smtp_ssl_enable, "SenderTransMethod", true));
    }

    private void setupViews() {
        updateTitleBar(" ", getString(R.string.alm_imap_server_settings_title), getString(R.string.alm_save_action));
        this.textWatcher = new SettingsTextWatcher();
        // Only the EditText fields get the watcher. Changing a toggle does not rerun validation,
        // and validation never looks at the toggles anyway.
        for (Map.Entry<String, ServerSettingItem> entry : settingItems.entrySet()) {
            // the SSL toggles are not text fields
            if (entry.getValue().viewId != R.id.imap_ssl_enable && entry.getValue().viewId != R.id.smtp_ssl_enable) {
                EditText editText = (EditText) ActivityUtils.findView(this, entry.getValue().viewId);
                editText.addTextChangedListener(textWatcher);
            }
        }
        // Runs once on the still-empty form, before fillFromIntent sets any text. Empty passwords
        // cannot pass, so this call does not enable Next.
        validateInputs();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void fillFromIntent() {
        // Any exception, for example a failed cast, is caught silently and leaves the fields after
        // the failing call as they were.
        try {
            ((EditText) ActivityUtils.findView(this, R.id.imap_account)).setText(getIntent().getStringExtra("ReceiverAccount"));
            ((EditText) ActivityUtils.findView(this, R.id.imap_password)).setText(getIntent().getStringExtra("ReceiverPassword"));
            ((EditText) ActivityUtils.findView(this, R.id.imap_server_addr)).setText(getIntent().getStringExtra("ReceiverServer"));
            ((EditText) ActivityUtils.findView(this, R.id.imap_port)).setText(getIntent().getStringExtra("ReceiverServerPort"));
            ((MailToggleBotton) ActivityUtils.findView(this, R.id.imap_ssl_enable)).setChecked("3".equals(getIntent().getStringExtra("ReceiverTransMethod")));
            ((EditText) ActivityUtils.findView(this, R.id.smtp_account)).setText(getIntent().getStringExtra("SenderAccount"));
            ((EditText) ActivityUtils.findView(this, R.id.smtp_password)).setText(getIntent().getStringExtra("SenderPassword"));
            ((EditText) ActivityUtils.findView(this, R.id.smtp_server_addr)).setText(getIntent().getStringExtra("SenderServer"));
            ((EditText) ActivityUtils.findView(this, R.id.smtp_port)).setText(getIntent().getStringExtra("SenderServerPort"));
            ((MailToggleBotton) ActivityUtils.findView(this, R.id.smtp_ssl_enable)).setChecked("1".equals(getIntent().getStringExtra("SenderTransMethod")));
        } catch (Exception e) {

        }
    }

    /**
     * Recomputes validity from scratch on each call. It first refreshes every item's value from
     * its view, then ANDs the checks on the account, password and port items; server addresses and
     * toggles take no part. An exception anywhere is printed and leaves Next in its previous
     * state.
     */
    private void validateInputs() {
        try {
            readViewValues(settingItems);
            boolean isOk = true;
            for (Map.Entry<String, ServerSettingItem> keyItemPair : settingItems.entrySet()) {
                ServerSettingItem item = keyItemPair.getValue();
                if (item.viewId == R.id.imap_account || item.viewId == R.id.smtp_account) {
                    // An account counts as valid when EmailAddress.parse yields at least one
                    // address. Invalid text turns red but is not removed.
                    boolean validAddress = EmailAddress.parse(item.value).length > 0;
                    EditText editText = (EditText) ActivityUtils.findView(this, item.viewId);
                    editText.setTextColor(validAddress ? getResources().getColor(R.color.alm_black)
                            : getResources().getColor(R.color.red));
                    isOk = isOk && validAddress;
                }
                if (item.viewId == R.id.imap_password || item.viewId == R.id.smtp_password) {
                    // Passwords only need to be non-empty and get no colour change.
                    boolean isValid = !TextUtils.isEmpty(item.value);
                    isOk = isOk && isValid;
                }
                if (item.viewId == R.id.imap_port || item.viewId == R.id.smtp_port) {
                    boolean isValid = !TextUtils.isEmpty(item.value);
                    if (isValid) {
                        try {
                            // The accepted range is 0 to 65535. "993" passes, "70000" fails the
                            // range test, and "abc" throws NumberFormatException and is marked
                            // invalid. An empty field skips parsing and stays invalid.
                            int port = Integer.valueOf(item.value);
                            isValid = port > -1 && port < 65536;
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                            isValid = false;
                        }
                    }
                    isOk = isOk && isValid;
                    EditText editText = (EditText) ActivityUtils.findView(this, item.viewId);
                    editText.setTextColor(isValid ? getResources().getColor(R.color.alm_black)
                            : getResources().getColor(R.color.red));
                }
            }
            // A single failing field is enough to disable Next.
            setNextEnabled(isOk);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
        // Values are read again here instead of relying on the last validation pass, so the
        // submitted settings match the views at the moment of the click.
        readViewValues(settingItems);
        logSettings(this.settingItems);
        // Sends the settings for the receiving account through the SDK's IMAP login, which stores
        // them with the account. The toggles read "true"/"false". The result is set right after
        // this returns, without checking any outcome.
        ImapAccountManager.addImapAccount(getSettingValue("ReceiverAccount"), getSettingValue("ReceiverPassword"),
                getSettingValue("ReceiverServer"), getSettingValue("ReceiverServerPort"), Boolean.parseBoolean(getSettingValue("ReceiverTransMethod")),
                getSettingValue("SenderPassword"), getSettingValue("SenderServer"), getSettingValue("SenderServerPort"),
                Boolean.parseBoolean(getSettingValue("SenderTransMethod")), null);

        // Every item is returned under its own key, including the passwords and the two toggles as
        // "true" or "false", so the caller reads the same names that start() wrote.
        Intent result = new Intent();
        for (Map.Entry<String, ServerSettingItem> entry : settingItems.entrySet()) {
            ServerSettingItem serverSettingItem = entry.getValue();
            result.putExtra(serverSettingItem.key, serverSettingItem.value);
        }
        setResult(Activity.RESULT_OK, result);
        // Leaving through onBackPressed finishes the page, which delivers the result set just
        // above to a caller that started it for a result.
        onBackPressed();
    }

    /**
     * Returns the value from the last readViewValues call, or null if none has run yet. A key
     * missing from settingItems throws NullPointerException.
     */
    private String getSettingValue(String settingKey) {
        return settingItems.get(settingKey).value;
    }



    /**
     * Overwrites every item's value from its view. The parameter shadows the field, and every
     * caller passes the field itself. Toggles become "true" or "false", and text fields give their
     * current text, which may be empty.
     */
    private void readViewValues(Map<String, ServerSettingItem> settingItems) {
        for (Map.Entry<String, ServerSettingItem> entry : settingItems.entrySet()) {
            ServerSettingItem settingItem = entry.getValue();
            if(settingItem.isToggle){
                MailToggleBotton toggleBottonView = (MailToggleBotton) ActivityUtils.findView(this,settingItem.viewId);
                settingItem.value = toggleBottonView.isChecked() ? "true" : "false";
            }else {
                EditText v = (EditText) ActivityUtils.findView(this,settingItem.viewId);
                settingItem.value = v.getEditableText().toString();
            }

        }
    }

    /**
     * Writes each item at debug level as key:value, for example "ReceiverServerPort:993". A null
     * map logs nothing.
     */
    private void logSettings(Map<String, ServerSettingItem> settingItems) {
        if (settingItems != null) {
            for (Map.Entry<String, ServerSettingItem> entry : settingItems.entrySet()) {
                ServerSettingItem item = entry.getValue();
                // passwords are never written to the log
                if (item.viewId == R.id.imap_password || item.viewId == R.id.smtp_password) {
                    Log.d("ImapAccountSettings", item.key + ":***");
                    continue;
                }
                Log.d("ImapAccountSettings", item.toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * Holds one setting. key is its extra name, viewId is the view it reads from, and isToggle
     * says whether that view is a toggle. value is the last string read and stays null until
     * readViewValues first runs.
     */
    public class ServerSettingItem {
        public String key;
        public String value;
        public int viewId;
        public boolean isToggle;

        public ServerSettingItem(int viewId, String key) {
            this.key = key;
            this.viewId = viewId;
        }

        public ServerSettingItem(int viewId, String key, boolean toggle) {
            this.key = key;
            this.viewId = viewId;
            this.isToggle = toggle;
        }

        @Override
        public String toString() {
            return key + ":" + value;
        }
    }


    /**
     * A single instance is shared by all eight text fields, so an edit in any one of them
     * revalidates the whole form.
     */
    private class SettingsTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // only interested in enabling/disabling next
            // ... and real-time complaints about email address / password validity
            validateInputs();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
