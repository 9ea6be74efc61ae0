/*
 * Signs a mail account in from an address and password, either by SDK account login or by adding
 * an IMAP/SMTP account built from server settings. As the address is typed, a watcher fills the
 * completion adapter from a fixed suffix list. It also matches the domain against the configs from
 * ConfigLoader, setting the inherited currentConfig field that the IMAP path reads later. Next
 * runs submitLogin: internal-domain addresses go straight to SDK login, and others go through an
 * online check that picks SDK login or the IMAP path, which can fetch settings from the server or
 * guess imap./smtp. hosts. Relogin launches and onLoginFailed open CommonSettingsActivity with
 * request 1011; a config it returns is applied and submitted again.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account4.AlimeiSdkProxy;
import app.util4.NetworkUtils2;
import app.util6.MailUtils;
import com.alibaba.alimei.biz.base.ui.library.widget.SetupEditView;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.response.data.imap.ImapConfigInfo;
import com.alibaba.alimei.sdk.ImapAccountManager;
import com.alibaba.alimei.sdk.api.AccountAdditionalApi;
import com.alibaba.alimei.ui.library.activity.base.MailBaseLoginActivity;
import com.alibaba.alimei.ui.library.adapter.RecipientSuggestAdapter;
import config.ConfigLoader;
import com.alibaba.alimei.ui.library.imap.model.CommonConfig;
import com.alibaba.alimei.ui.library.imap.model.CommonConfigList;
import com.alibaba.alimei.ui.library.imap.model.CommonSetting;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.log.Logger;
import app.util2.AppUtils;
import app.util2.ToastUtils2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonLoginActivity extends MailBaseLoginActivity {
    private static final String TAG = "CommonLoginActivity";
    /**
     * Addresses ending with any of these suffixes skip the online check in submitLogin and go
     * straight to SDK login.
     */
    private static final String[] internalDomains = new String[] { "@corp.example" };
    private static boolean isResumed = false;
    /**
     * Each suffix keeps its leading "@", so the text watcher can append it directly after the
     * local part or test it against the typed "@..." tail.
     */
    private static final String[] commonEmailDomains = new String[] { "@aliyun.com",
        "@163.com",
        "@126.com",
        "@qq.com",
        "@gmail.com",
        "@yeah.net",
        "@sina.com",
        "@139.com",
        "@hotmail.com",
        "@vip.163.com",
        "@189.cn",
        "@sohu.com",
        "@outlook.com",
        "@sina.cn",
        "@yahoo.com",
        "@tom.com",
        "@foxmail.com",
        "@188.com",
        "@icloud.com",
        "@live.cn",
        "@21cn.com",
        "@live.com",
        "@vip.126.com",
        "@vip.qq.com",
        "@corp.netease.com",
        "@msn.com",
        "@sina.com.cn",
        "@vip.sina.com",
        "@wo.cn",
        "@yahoo.co.jp",
        "@me.com",
        "@263.net",
        "@msn.cn" };
    private static int legacyCounter = 0;
    /**
     * Set to commonEmailDomains in setupAccountAutoComplete. The text watcher reads its length, so
     * it must be set before any text change; onCreate keeps this by running initViews before
     * bindListeners.
     */
    private String[] emailSuffixes = null;
    private SetupEditView accountEditView;
    /**
     * Pixel offset read from a dimension resource; adjustDropDownPosition shifts the drop-down
     * left by this amount.
     */
    private static int dropDownOffset;
    private ScrollView scrollView;
    private TextView loginTipView;
    private Button nextButton;
    private SetupEditView passwordEditView;
    /**
     * True for relogin launches. It enables autoLoginByName, hides the form while the settings
     * screen is open, and makes a settings result without a config finish this screen.
     */
    private boolean checkConfig = false;
    private boolean returnToHome = false;
    private RecipientSuggestAdapter domainAdapter;
    private UserAccountModel userAccount = null;
    private List<CommonConfig> commonConfigs;
    /**
     * Re-read from the intent on every resume; canSlide returns it.
     */
    private boolean addNewAccount;
    /**
     * Address to prefill and to look up in relogin mode.
     */
    private String reloginName;

    /**
     * Any preset config is passed as a parcelable extra. FLAG_ACTIVITY_NEW_TASK is added only for
     * a non-Activity context, because Android requires a new task when starting an activity from
     * outside one.
     */
    public static void startWithConfig(Context context, CommonConfig config) {
        Intent intent = new Intent(context, CommonLoginActivity.class);
        if (config != null) {
            intent.putExtra("com.alibaba.alimei.common.config", config);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("com.alibaba.alimei.is_return_to_home", false);
        context.startActivity(intent);
    }

    /**
     * The check-config flag together with the name makes onCreate look up the stored account and
     * jump to the settings screen. This launch always uses a new task.
     */
    public static void startRelogin(Context context, String accountName) {
        Intent intent = new Intent(context, CommonLoginActivity.class);
        intent.putExtra("com.yunos.mail.ischeck_config", true);
        intent.putExtra("com.alibaba.alimei.is_return_to_home", false);
        intent.putExtra("com.alibaba.alimei.common.config.relogin_name", accountName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.alibaba.alimei.common.config.relogin_name", accountName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.alimei_common_login_activity);
        // Extras must be read before initViews, which uses currentConfig for the hint and
        // reloginName for the prefill; listeners are bound only after the views exist.
        loadIntentExtras();
        initViews();
        bindListeners();
        autoLoginByName();
    }

    private void loadIntentExtras() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("com.alibaba.alimei.common.config")) {
                currentConfig = intent.getParcelableExtra("com.alibaba.alimei.common.config");
            }
            if (intent.hasExtra("com.yunos.mail.ischeck_config")) {
                checkConfig = intent.getBooleanExtra("com.yunos.mail.ischeck_config", false);
            }
            if (intent.hasExtra("com.alibaba.alimei.is_return_to_home")) {
                returnToHome = intent.getBooleanExtra("com.alibaba.alimei.is_return_to_home", false);
            }
            if (intent.hasExtra("com.alibaba.alimei.common.config.relogin_name")) {
                reloginName = intent.getStringExtra("com.alibaba.alimei.common.config.relogin_name");
            }
        }
        // A null config list leaves commonConfigs null, and every domain lookup then skips
        // matching.
        CommonConfigList configList = ConfigLoader.getInstance(getApplication()).getConfig();
        commonConfigs = configList != null ? configList.getConfigs() : null;
    }

    private void setLoginTip(boolean show, String text) {
        loginTipView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            loginTipView.setText(text);
        }
    }

    private void initViews() {
        initTitleBar();
        scrollView = (ScrollView) retrieveView(ResourceIds.id.alm_login_scroll_view);
        loginTipView = (TextView) findViewById(ResourceIds.id.login_account_tip);
        nextButton = (Button) findViewById(ResourceIds.id.next);
        nextButton.setEnabled(false);
        accountEditView = (SetupEditView) findViewById(ResourceIds.id.account_email);
        // Any exception while prefilling is ignored and leaves the field empty.
        try {
            if (!TextUtils.isEmpty(reloginName)) {
                accountEditView.getEditText().setText(reloginName);
            }
        } catch (Exception e) {

        }
        accountEditView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        accountEditView.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountEditView.setOpsViewImageResource(ResourceIds.drawable.alm_delete_text_normal);
        accountEditView.setOpsViewVisible(View.GONE);
        // Touching the clear icon empties the field. Returning false lets the touch go on to other
        // handlers.
        accountEditView.setClearViewOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                accountEditView.getEditText().setText(null);
                return false;
            }
        });

        passwordEditView = (SetupEditView) findViewById(ResourceIds.id.account_password);
        passwordEditView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditView.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordEditView.setImageTokenResource(ResourceIds.drawable.alm_login_password_normal);
        passwordEditView.setOpsViewImageResource(ResourceIds.drawable.alm_login_password_show_hide);
        passwordEditView.setClearViewOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                passwordEditView.getEditText().setText(null);
                return false;
            }
        });
        // Toggles the password variation bit. For example, 0x81 (text class plus password) becomes
        // 0x01 and shows the text, and the reverse hides it. The icon is swapped to match, and the
        // cursor is put at the end using the length read before the change.
        passwordEditView.setOpsViewOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int inputType = passwordEditView.getEditText().getInputType();
                int selection = (passwordEditView.getText() != null) && !TextUtils.isEmpty(passwordEditView.getText())
                    ? passwordEditView.getText().length() : 0;
                if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                    passwordEditView.getEditText().setInputType(inputType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEditView.setOpsViewImageResource(ResourceIds.drawable.alm_login_password_show);
                } else {
                    passwordEditView.getEditText().setInputType(inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEditView.setOpsViewImageResource(ResourceIds.drawable.alm_login_password_show_hide);
                }
                passwordEditView.getEditText().setSelection(selection);
                return false;
            }
        });

        // Hint is built from the preset domain, e.g. domain "x.org" gives "example.x.org".
        if (currentConfig != null && !TextUtils.isEmpty(currentConfig.getDomain())) {
            accountEditView.getEditText().setHint("example." + currentConfig.getDomain());
        }
        setupAccountAutoComplete();
        // Debuggable builds prefill both fields and enable Next without typing.
        if (AppUtils.isDebuggable(this)) {
            accountEditView.getEditText().setText("test.user@mail.example");
            passwordEditView.getEditText().setText("YOUR_PASSWORD");
            nextButton.setEnabled(true);
        }
    }

    private void initTitleBar() {
        setLeftButton(ResourceIds.string.alm_icon_back_android);
        setTitle(ResourceIds.string.add_account_label);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs only in relogin mode with a name. It rebuilds a CommonConfig from the stored account's
     * incoming and SMTP settings and opens the settings screen with request 1011 instead of
     * logging in directly.
     */
    private void autoLoginByName() {
        if (checkConfig && !TextUtils.isEmpty(reloginName)) {
            AlimeiSdkProxy.getAccountApi().queryAccountByName(reloginName, new ResultCallback<UserAccountModel>() {
                @Override
                public void onSuccess(UserAccountModel account) {
                    String accountName = account.accountName;
                    String domain = MailUtils.getDomain(accountName);
                    String password = account.incomingPassword;
                    CommonConfig commonConfig = new CommonConfig();
                    commonConfig.setDomain(domain);
                    // A plain incoming server maps to flag 1, an SSL one to 2.
                    // loginWithConfig later passes flag != 1 as a boolean.
                    int recvFlag = !account.incomingSsl ? 1 : 2;
                    // Kept as the port when the stored value is not a number, e.g. null or "abc"
                    // makes Integer.valueOf throw.
                    int recvPort = 993;
                    try {
                        recvPort = Integer.valueOf(account.incomingPort);
                    } catch (Throwable e) {
                        Logger.logError(TAG, e);
                    }
                    commonConfig.setImap(new CommonSetting(account.incomingServer, recvPort, recvFlag));
                    int sendFlag;
                    // Send security types 0, 1 and 2 map to flags 1, 2 and 3. Any other value falls
                    // back to 1.
                    if (0 == account.smtpSecurityType) {
                        sendFlag = 1;
                    } else if (1 == account.smtpSecurityType) {
                        sendFlag = 2;
                    } else if (2 == account.smtpSecurityType) {
                        sendFlag = 3;
                    } else {
                        sendFlag = 1;
                    }
                    // SMTP counterpart of the incoming fallback; an unparsable stored port leaves
                    // 25.
                    int sendPort = 25;
                    try {
                        sendPort = Integer.valueOf(account.smtpPort);
                    } catch (Throwable e) {
                        Logger.logError(TAG, e);
                    }
                    commonConfig.setSmtp(new CommonSetting(account.smtpServer, sendPort, sendFlag));
                    if (checkConfig) {
                        // The form stays hidden while the settings screen is open;
                        // onActivityResult shows it again when a config comes back.
                        scrollView.setVisibility(View.GONE);
                    }
                    CommonSettingsActivity.start(CommonLoginActivity.this, accountName, password, commonConfig, 1011);
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    // A failed lookup is only logged and the empty form stays on screen.
                    Logger.logError(TAG, e);
                }
            });
        }
    }

    private void adjustDropDownPosition() {
        // 16dp in pixels, e.g. 48 at density 3. It widens the drop-down past the edit view and
        // extends its height.
        int offset = (int) (getResources().getDisplayMetrics().density * 16);

        int documentOffset = dropDownOffset;
        int accountEditViewWidth = accountEditView.getMeasuredWidth();
        accountEditView.getEditText().setDropDownWidth(accountEditViewWidth + offset);
        accountEditView.getEditText().setDropDownHorizontalOffset(-documentOffset);
        accountEditView.getEditText().setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        try {
            Field mPopup;
            int[] location = new int[2];
            passwordEditView.getLocationOnScreen(location);
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Reduces to rect.bottom - location[1] + offset - scrollY. For example, visible bottom
            // 1800, password view top 900, offset 48 and no scroll give 948 pixels.
            int dropHeight = getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels - rect.bottom) - location[1] + offset - scrollView
                .getScrollY();
            // The popup height can only be set through the hidden mPopup field
            mPopup = accountEditView.getEditText().getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);

            // Below Honeycomb the field holds a PopupWindow instead of a ListPopupWindow, so the
            // cast depends on the SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ((ListPopupWindow) mPopup.get(accountEditView.getEditText())).setHeight(dropHeight);
            } else {
                ((PopupWindow) mPopup.get(accountEditView.getEditText())).setHeight(dropHeight);
            }
        } catch (Exception e) {
            // Any reflection failure is only printed, and the drop-down keeps the wrap-content
            // height set above.
            e.printStackTrace();
        }
    }

    private void setupAccountAutoComplete() {
        List<String> domains = new ArrayList<>();
        // Adapter starts empty; the account text watcher replaces its items on every change.
        domainAdapter = new RecipientSuggestAdapter(this, domains);
        emailSuffixes = commonEmailDomains;
        dropDownOffset = getResources().getDimensionPixelSize(ResourceIds.dimen.alm_login_pop_window_adjust_width_offset);
        // Suggestions can show after one typed character.
        accountEditView.setThreshold(1);
        // Fires on every layout pass, so the drop-down size follows changes such as the keyboard
        // resizing the visible frame.
        accountEditView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustDropDownPosition();
            }
        });
        accountEditView.getEditText().setAdapter(domainAdapter);
        accountEditView.getEditText().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a suggestion selects a preset config and tip by its domain. Unlike the
                // watcher's matching, a miss here keeps the previous currentConfig.
                String domain = MailUtils.getDomain((String) domainAdapter.getItem(position));
                selectConfigByDomain(domain);
                showProviderTips(domain);
            }
        });

    }

    /**
     * Exact, case-sensitive comparison: two domains get their own tip text, and every other domain
     * hides the tip.
     */
    private void showProviderTips(String domain) {
        if ("qq.com".equals(domain)) {
            setLoginTip(true, getString(ResourceIds.string.imap_qq_login_tips));
        } else if ("163.com".equals(domain)) {
            setLoginTip(true, getString(ResourceIds.string.imap_163_login_tips));
        } else {
            setLoginTip(false, null);
        }
    }

    private void buildDefaultConfig() {
        String accountName = accountEditView.getText().toString();
        String accountDomain = MailUtils.getDomain(accountName);
        if (currentConfig != null && accountDomain != null && accountDomain.equals(currentConfig
            .getDomain())) {
            return;
        }
        CommonSetting imap = new CommonSetting("imap." + accountDomain, 143, 1);
        CommonSetting smtp = new CommonSetting("smtp." + accountDomain, 25, 1);
        currentConfig = new CommonConfig(null, imap, smtp, null);
    }

    /**
     * First match wins. An empty domain, a null list or no match leaves currentConfig unchanged.
     */
    private void selectConfigByDomain(String domain) {
        if (commonConfigs != null && !TextUtils.isEmpty(domain)) {
            Iterator<CommonConfig> iterator = commonConfigs.iterator();
            while (iterator.hasNext()) {
                CommonConfig config = iterator.next();
                if (domain.equals(config.getDomain())) {
                    currentConfig = config;
                    break;
                }
            }
        }
    }

    /**
     * Trimmed and compared with a case-sensitive endsWith; submitLogin lowercases first. Null or
     * empty returns false.
     */
    private boolean isInternalAccount(String accountName) {
        if (!TextUtils.isEmpty(accountName)) {
            accountName = accountName.trim();
            for (String internalDomain : internalDomains) {
                if (accountName.endsWith(internalDomain)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Results arriving after the activity has finished are dropped. True means SDK login, while
     * false or null goes to the IMAP path.
     */
    private void checkAliyunAccount(String accountName) {
        queryIsAliyunOnline(accountName, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isConnected) {
                    if (isFinished()) {
                        Logger.logDebug(TAG, "queryIsAliyunOnline fail for activity is destroy");
                        return;
                    }
                    if (isConnected != null && isConnected) {
                        loginAccount();
                    } else {
                        fetchImapConfigAndProceed();
                    }
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    if (isFinished()) {
                        Logger.logDebug(TAG, "queryIsAliyunOnline fail for activity is destroy");
                        return;
                    }
                    // On a network error the IMAP path is still tried when the device has
                    // connectivity; otherwise a connectivity error is shown.
                    if (e.isNetworkError()) {
                        if (NetworkUtils2.isNetworkAvailable(CommonLoginActivity.this)) {
                            fetchImapConfigAndProceed();
                        } else {
                            showLoginError(getString(ResourceIds.string.login_message_login_failed), getString(ResourceIds.string
                                .connectivity_error));
                        }
                        Logger.logError(TAG, e);
                    } else {
                        int errorCode = e.getRpcResultCode();
                        // Other failures fall back to IMAP only for codes 400 to 499 with network,
                        // e.g. 404 goes on and 500 shows the server's message.
                        if (NetworkUtils2.isNetworkAvailable(CommonLoginActivity.this) && errorCode >= 400 && errorCode < 500) {
                            fetchImapConfigAndProceed();
                        } else {
                            showLoginError(getString(ResourceIds.string.login_message_login_failed), e.getErrorMsg());
                            Logger.logDebug(TAG, e.getRpcResultCode() + ", " + e.getErrorMsg() + " account:" + accountEditView.getEditText().getText().toString());
                        }
                    }
                }
            });
    }

    private void submitLogin() {
        // Trimmed and lowercased only for classification; the login methods read the raw field
        // text again.
        String accountName = accountEditView.getText().toString().trim().toLowerCase();
        if (isInternalAccount(accountName)) {
            loginAccount();
        } else {
            checkAliyunAccount(accountName);
        }
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyboard is hidden before the asynchronous login starts.
                hideKeyboard();
                submitLogin();
            }
        });
        // Rebuilds suggestions on each change. With "@", the typed tail from the first "@" is
        // tested against each suffix; since suffixes hold "@" only at the start, "bob@q" keeps the
        // suffixes beginning "@q". A suggestion equal to the typed text is skipped. Without "@",
        // each of the 33 suffixes is appended, so "bob" gives 33 entries.
        accountEditView.setTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    accountEditView.setClearViewVisible(View.GONE);
                } else {
                    accountEditView.setClearViewVisible(View.VISIBLE);
                }
                int count1 = emailSuffixes.length;
                List<String> strings = new ArrayList<>();
                if (s.toString().contains("@")) {
                    String s1 = s.toString();
                    int iat = s1.indexOf("@");
                    for (int i = 0; i < count1; i++) {
                        String emailSuffix = emailSuffixes[i];
                        String sub = s1.substring(iat, s1.length());
                        if (emailSuffix.contains(sub)) {
                            StringBuilder sb = new StringBuilder(s1.subSequence(0, iat));
                            sb.append(emailSuffix);
                            if (!sb.toString().equals(s1)) {
                                strings.add(sb.toString());
                            }
                        }
                    }
                    // The domain after the first "@" drives config matching and the tip. Any
                    // exception, such as a preset config with a null domain, is swallowed.
                    try {
                        String domain = s1.substring(iat + 1);
                        matchConfigByDomain(domain);
                        showProviderTips(domain);
                    } catch (Throwable e) {
                    }
                } else {
                    // Without "@" there is no domain, so the tip is hidden.
                    setLoginTip(false, null);
                    for (int i = 0; i < count1; i++) {
                        String emailSuffix = emailSuffixes[i];
                        strings.add(new StringBuilder(s).append(emailSuffix).toString());
                    }
                }
                domainAdapter.setItems(strings);
                domainAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next state is recalculated after every change in either field.
                updateNextButtonState();
            }
        });
        passwordEditView.setTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePasswordClearView();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });
    }

    /**
     * Unlike selectConfigByDomain, clears currentConfig when no preset matches. A typed domain
     * without a preset therefore reaches the server fetch or guessed hosts.
     */
    private void matchConfigByDomain(String domain) {
        boolean foundMatched = false;
        if (commonConfigs != null) {
            Iterator<CommonConfig> iterator = commonConfigs.iterator();
            while (iterator.hasNext()) {
                CommonConfig config = iterator.next();
                if (config.getDomain().equals(domain)) {
                    currentConfig = config;
                    foundMatched = true;
                    break;
                }
            }
        }
        if (!foundMatched) {
            currentConfig = null;
        }
    }

    private void updatePasswordClearView() {
        if (TextUtils.isEmpty(passwordEditView.getText().toString())) {
            passwordEditView.setClearViewVisible(View.GONE);
        } else {
            passwordEditView.setClearViewVisible(View.VISIBLE);
        }
    }


    private void loginAccount() {
        // Posted to the UI thread because SDK callbacks call this and it reads the views. With
        // either field empty nothing happens and no message is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String accountName = accountEditView.getText().toString();
                String password = passwordEditView.getText().toString();
                if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(password)) {
                    showProgress(ResourceIds.string.alm_logining);
                    AlimeiSdkProxy.getAccountApi().login(accountName, password, getLoginCallback());
                }
            }
        });

    }

    /**
     * With no config, the server is asked for the domain's IMAP settings. Success with data,
     * success without data and failure all continue to applyServerConfigAndLogin. An empty address
     * or a null API stops here silently.
     */
    private void fetchImapConfigAndProceed() {
        if (currentConfig == null) {
            String accountName = accountEditView.getText().toString();
            if (TextUtils.isEmpty(accountName)) {
                return;
            }
            String accountDomain = MailUtils.getDomain(accountName);
            AccountAdditionalApi accountAdditionalApi = AlimeiSdkProxy.getAccountAdditionalApi();
            if (accountAdditionalApi != null) {
                accountAdditionalApi.getImapConfigInfo(accountDomain, new ResultCallback<ImapConfigInfo>() {
                    @Override
                    public void onSuccess(ImapConfigInfo imapConfigInfo) {
                        if (imapConfigInfo != null) {
                            CommonConfig imapConfig = new CommonConfig(imapConfigInfo);
                            currentConfig = imapConfig;
                            applyServerConfigAndLogin();
                        } else {
                            applyServerConfigAndLogin();
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                        Logger.logError(TAG, e);
                        applyServerConfigAndLogin();
                    }
                });
            }

        } else {
            applyServerConfigAndLogin();
        }
    }


    private void applyServerConfigAndLogin() {
        // Posted to the UI thread because the server callbacks call it. buildDefaultConfig may
        // replace the current config first.
        CommonLoginActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildDefaultConfig();
                if (currentConfig == null) {
                    ToastUtils2.showShortToast(getApplicationContext(), getString(ResourceIds.string.alm_server_settings_error));
                } else {
                    loginWithConfig(currentConfig);
                }
            }
        });
    }

    /**
     * flag != 1 becomes each server's boolean, e.g. flag 1 gives false and 2 or 3 give true. The
     * same password is sent for incoming and outgoing.
     */
    private void loginWithConfig(CommonConfig config) {
        CommonSetting recv = config.getImap();
        CommonSetting send = config.getSmtp();
        String accountName = accountEditView.getText().toString();
        String imapPassword = passwordEditView.getText().toString();
        showProgress(ResourceIds.string.alm_logining);
        ImapAccountManager.addImapAccount(accountName, imapPassword, recv.getServer(), String.valueOf(recv.getPort()), recv
            .getFlag() != 1, imapPassword, send.getServer(),
            String.valueOf(send.getPort()), send.getFlag() != 1, getImapLoginCallback());
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard from both fields' windows; any error is ignored.
        if (imm.isActive()) {
            try {
                imm.hideSoftInputFromWindow(accountEditView.getEditText().getWindowToken(), 0);
                imm.hideSoftInputFromWindow(passwordEditView.getEditText().getWindowToken(), 0);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still showing when the screen is destroyed.
        dismissProgress();
    }

    @Override
    public boolean canSlide(float dx, float dy) {
        // Sliding is allowed only for add-new-account launches.
        if (addNewAccount) {
            return true;
        }
        return false;
    }

    private void updateNextButtonState() {
        String accountName = accountEditView.getText().toString().trim();
        String password = passwordEditView.getText().toString().trim();
        // With no "@", indexOf gives -1 and substring(0) compares the whole name.
        int i = accountName.indexOf("@");

        String suffix = accountName.substring(i + 1);
        // For the one domain checked here, case-insensitively, the password field is hidden and
        // Next is enabled even with an empty password. Every other address needs both fields
        // non-empty.
        if ("gmail.com".equalsIgnoreCase(suffix)) {
            passwordEditView.setVisibility(View.GONE);
            setNextEnabled(true);
        } else {
            passwordEditView.setVisibility(View.VISIBLE);
            setNextEnabled(!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(password));
            updatePasswordClearView();
        }
    }

    private void setNextEnabled(boolean flag) {
        nextButton.setEnabled(flag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1011: a returned config shows the form, is applied and resubmitted. With no
        // config, a relogin launch finishes and any other launch stays.
        if (1011 == requestCode) {
            if (data != null && data.hasExtra("com.alibaba.alimei.demo.common.config")) {
                scrollView.setVisibility(View.VISIBLE);
                CommonConfig commonConfig = data.getParcelableExtra("com.alibaba.alimei.demo.common.config");
                updateConfig(commonConfig);
                submitLogin();
            } else if (checkConfig) {
                finish();
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            dismissProgress();
            submitLogin();
        }
    }

    @Override
    protected String getAccountName() {
        CharSequence accountName = accountEditView.getText();
        // Returns an empty string rather than null for an empty field.
        return !TextUtils.isEmpty(accountName) ? accountName.toString() : "";
    }

    protected void onNextStep() {
        submitLogin();
    }

    @Override
    protected String getPassword() {
        CharSequence password = passwordEditView.getText();
        return !TextUtils.isEmpty(password) ? password.toString() : "";
    }

    @Override
    protected void onLoginFailed(AlimeiSdkException exception) {
        // Opens the settings screen with the typed values and currentConfig, which may be null,
        // under request 1011 so that onActivityResult can retry.
        String accountName = accountEditView.getText().toString();
        String password = passwordEditView.getText().toString();
        if (checkConfig) {
            scrollView.setVisibility(View.GONE);
        }
        CommonSettingsActivity.start(CommonLoginActivity.this, accountName, password, currentConfig, 1011);
    }

    protected boolean shouldSkipAccountCheck() {
        return false;
    }

    /**
     * A newConfig without a domain takes the domain of the typed account. currentConfig is always
     * replaced by newConfig.
     */
    private void updateConfig(CommonConfig newConfig) {
        if (TextUtils.isEmpty(newConfig.getDomain())) {
            newConfig.setDomain(MailUtils.getDomain(accountEditView.getText().toString()));
        }
        currentConfig = newConfig;
        if (commonConfigs != null && !TextUtils.isEmpty(newConfig.getDomain())) {
            Iterator<CommonConfig> iterator = commonConfigs.iterator();
            while (iterator.hasNext()) {
                CommonConfig config = iterator.next();
                if (newConfig.getDomain().equals(config.getDomain())) {
                    break;
                }
            }
        }
    }

    @Override
    protected boolean isAccountLoginMode() {
        // Both start methods set this extra to false; an absent extra also reads as false.
        return getIntent().getBooleanExtra("com.alibaba.alimei.is_return_to_home", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Read on every resume, so canSlide follows the current intent.
        addNewAccount = getIntent().getBooleanExtra("com.alibaba.alimei.common.config.add_new_account", false);
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keyboard is hidden whenever the screen leaves the foreground.
        hideKeyboard();
        isResumed = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
    }
}
