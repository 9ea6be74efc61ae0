/*
 * Signs a user into a mail account with an address and password, either through the SDK account
 * login or through an IMAP/SMTP login that needs server settings. Typing an address fills a
 * suggestion list of domain completions and picks a stored server config by domain. The next
 * button sends addresses that GmailHelper recognizes to a separate screen and addresses ending in
 * alibabaDomains straight to SDK login; every other address is first checked online, and the
 * result picks SDK login or IMAP login. A failed IMAP login opens CommonSettingsActivity for
 * result, and a config that comes back triggers another attempt. Folder-sync events and finder
 * callbacks decide when the activity finishes, sharing currentConfig, currentAccount and one
 * reused progressDialog.
 */
package com.alibaba.alimei.imap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.Welcome;
import com.alibaba.alimei.activity.setup.EmailSuggestionAdapter;
import com.alibaba.alimei.activity.setup.ValidateAccountLockActivity;
import com.alibaba.alimei.activity.setup.settings.view.SetupEditView;
import com.alibaba.alimei.base.contact.ContactSearchManager;
import com.alibaba.alimei.base.logging.Logger2;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.gmail.GMailSettingActivity;
import com.alibaba.alimei.gmail.GmailHelper;
import com.alibaba.alimei.imap.model.CommonConfig;
import com.alibaba.alimei.imap.model.CommonSetting;
import com.alibaba.alimei.motu.trackers.EventTracker;
import com.alibaba.alimei.restfulapi.auth.ApiLocationResp;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.datasource.ContactDatasource;
import com.alibaba.alimei.sdk.datasource.MailDataSource;
import com.alibaba.alimei.sdk.displayer.AlimeiFinder;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.service.push.MailPushService;
import com.alibaba.alimei.ut.UserTrackHelper2;
import com.alibaba.alimei.util.DialogUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CommonLoginActivity extends AlimeiActionBarBaseActivity {
    /**
     * Request code for CommonSettingsActivity; onActivityResult retries the login when that screen
     * returns a config.
     */
    private static final int REQUEST_CODE_COMMON_SETTING = 1011;
    /**
     * Request code for ValidateAccountLockActivity; only a RESULT_OK result retries the login.
     */
    private static final int REQUEST_CODE_ACCOUNT_LOCK = 1001;

    /**
     * Static, so isResumed() reports on whichever instance last ran onResume or onPause in this
     * process.
     */
    private static boolean resumed;
    /**
     * Pixel value read from a dimension resource in setupAutoComplete; adjustPopupHeight shifts
     * the suggestion dropdown left by this amount.
     */
    private static int popWindowWidthOffset = 0;

    /**
     * 阿里域名
     */
    private static final String[] alibabaDomains = {"@alibaba-inc.com"};

    /**
     * 常用邮件服务提供商域名
     */
    private static final String[] commonEmailDomains = {"@aliyun.com", "@163.com", "@126.com", "@qq.com",
            "@gmail.com", "@yeah.net", "@sina.com",
            "@139.com", "@hotmail.com", "@vip.163.com", "@189.cn", "@sohu.com", "@outlook.com", "@sina.cn",
            "@yahoo.com", "@tom.com", "@foxmail.com", "@188.com", "@icloud.com", "@live.cn", "@21cn.com",
            "@live.com", "@vip.126.com", "@vip.qq.com", "@corp.netease.com", "@msn.com",
            "@sina.com.cn", "@vip.sina.com", "@wo.cn", "@yahoo.co.jp", "@me.com", "@263.net", "@msn.cn"
    };

    private static int retryCount = 0;

    private SetupEditView accountInput;

    private SetupEditView passwordInput;

    private TextView loginTipView;

    private Button nextButton;

    private ScrollView scrollView;

    private EmailSuggestionAdapter suggestionAdapter;

    /**
     * Set to commonEmailDomains in setupAutoComplete and read by the account text watcher, which
     * bindListeners attaches only after initViews has run.
     */
    private String[] domainSuffixes = null;

    /**
     * True only when launched through startCheckConfig; it makes loadAccountConfig open the
     * settings screen at once, hides the form while settings are edited, and lets onActivityResult
     * finish when no config comes back.
     */
    private boolean checkConfig = false;

    /**
     * When true, finishOnce opens Welcome before finishing; startRelogin sets it, while
     * startWithConfig and startCheckConfig clear it.
     */
    private boolean returnToHome = false;

    /**
     * Server settings for the IMAP path. Set from the intent, picked by domain from configList,
     * replaced by buildDefaultConfig or refreshConfig, and cleared by selectConfigByName when the
     * typed domain has no stored config.
     */
    private CommonConfig currentConfig = null;

    /**
     * Set when the IMAP login succeeds; configSyncListener reacts only to events whose account
     * name matches this account.
     */
    private UserAccountModel currentAccount = null;

    /**
     * Created on the first IMAP login and reused afterwards; startFolderLookup and onDestroy
     * unregister it.
     */
    private EventListener configSyncListener = null;

    /**
     * Created on the first SDK login and reused; it and finderCallback both call finishOnce, and
     * the finishing flag lets only the first call take effect.
     */
    private EventListener syncFolderListener = null;

    /**
     * Stored configs, loaded once in readIntentExtras; the domain lookups leave currentConfig
     * alone or clear it when this is null.
     */
    private List<CommonConfig> configList;

    /**
     * Built once by getLoginCallback, so every retry of doLogin passes the same listener to the
     * SDK.
     */
    private SDKListener<UserAccountModel> loginListener;

    /**
     * Kept in a field so the UI-thread runnable posted from onException can read the failure
     * message.
     */
    private SdkException lastException;

    /**
     * One dialog serves both progress and errors: showLoginProgress and showErrorDialog rewrite it
     * in place while it is showing, and create a new one only when it is not.
     */
    private CustomAlertDialog progressDialog;

    /**
     * IMAP login with a common config
     */
    public static void startWithConfig(Context context, CommonConfig config) {
        // The config extra is optional; without it currentConfig stays null until the typed domain
        // picks a stored config.
        Intent intent = new Intent(context, CommonLoginActivity.class);
        if (config != null) {
            intent.putExtra("com.alibaba.alimei.common.config", config);
        }

        intent.putExtra("com.alibaba.alimei.is_return_to_home", false);
        context.startActivity(intent);
    }

    /**
     * IMAP relogin for an account
     */
    public static void startRelogin(Context context, CommonConfig config, String relogonName) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, and
        // returnToHome makes a successful login reopen Welcome.
        Intent intent = new Intent(context, CommonLoginActivity.class);
        if (config != null) {
            intent.putExtra("com.alibaba.alimei.common.config", config);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.alibaba.alimei.is_return_to_home", true);
        intent.putExtra("com.alibaba.alimei.common.config.relogin_name", relogonName);
        context.startActivity(intent);
    }

    /**
     * IMAP check of an existing account's server config
     */
    public static void startCheckConfig(Context context, String relogonName) {
        // No config is passed; loadAccountConfig rebuilds one from the stored account named by
        // relogonName.
        Intent intent = new Intent(context, CommonLoginActivity.class);
        intent.putExtra("com.yunos.mail.ischeck_config", true);
        intent.putExtra("com.alibaba.alimei.is_return_to_home", false);
        intent.putExtra("com.alibaba.alimei.common.config.relogin_name", relogonName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.alibaba.alimei.common.config.relogin_name", relogonName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alimei_common_login_activity);
        // The shared layout also holds password-recovery and face-login views, which this screen
        // hides.
        findViewById(R.id.fogot_password).setVisibility(View.GONE);
        findViewById(R.id.login_with_face_layout).setVisibility(View.GONE);
        findViewById(R.id.login_label).setVisibility(View.VISIBLE);
        updateTitleBar(" ", " ", null);

        // Order matters: initViews reads reloginName and currentConfig from the extras, and the
        // watchers attach after initViews, so the prefilled text does not build suggestions or
        // update the button state. loadAccountConfig runs last because it may hide scrollView and
        // open another screen.
        readIntentExtras();
        initViews();
        bindListeners();
        loadAccountConfig();
    }

    /**
     * 读取配置信息，如果是重登录，还会读取要重登录的邮箱地址
     */
    private void readIntentExtras() {
        // Each extra is read only when present, so the fields keep their defaults otherwise.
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

        // Loaded on every launch, whatever the intent holds; the suggestion and domain lookups all
        // read this list.
        configList = CommonConfigManager.getInstance(getApplication()).getConfigStore().getConfigs();
    }

    /**
     * Text is set only when showing, so a hidden tip keeps its old text until it is shown again.
     */
    private void setLoginTip(boolean visible, String tip) {
        loginTipView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            loginTipView.setText(tip);
        }
    }

    private void initViews() {

        scrollView = (ScrollView) retrieveView(R.id.alm_login_scroll_view);
        loginTipView = (TextView) findViewById(R.id.login_account_tip);

        nextButton = (Button) findViewById(R.id.next);
        // Stays disabled until updateNextButtonState sees both fields filled, or sees a gmail.com
        // address.
        nextButton.setEnabled(false);

        accountInput = (SetupEditView) findViewById(R.id.account_email);
        // Any exception from prefilling the relogin address is swallowed, leaving the field empty.
        try {
            if (!TextUtils.isEmpty(reloginName)) {
                accountInput.getEditText().setText(reloginName);
            }
        } catch(Exception ex) {
        }
        // The email keyboard, with the IME "next" action moving focus on to the password field.
        accountInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        accountInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountInput.setOpsViewImageResource(R.drawable.setup_edit_delete_icon_selector);
        accountInput.setOpsViewVisible(View.GONE);
        // Returns false so the touch still reaches the view's other handlers after the text is
        // cleared.
        accountInput.setClearViewOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                accountInput.getEditText().setText(null);
                return false;
            }
        });

        passwordInput = (SetupEditView) findViewById(R.id.account_password);
        passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordInput.setImageTokenResource(R.drawable.alm_login_password_normal);
        passwordInput.setOpsViewImageResource(R.drawable.alm_login_password_show_hide);
        passwordInput.setClearViewOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordInput.getEditText().setText(null);
                return false;
            }
        });

        // Flips the TYPE_TEXT_VARIATION_PASSWORD bit and swaps the icon. For example,
        // TYPE_CLASS_TEXT (0x01) plus the password variation (0x80) gives 0x81; clearing 0x80
        // leaves plain text 0x01, which shows the password.
        passwordInput.setOpsViewOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inputType = passwordInput.getEditText().getInputType();
                // Cursor target is the text length, or 0 when empty, so after the input type
                // changes the cursor goes back to the end of the text.
                int currentPos = 0;
                if (passwordInput.getText() != null
                        && !TextUtils.isEmpty(passwordInput.getText())) {
                    currentPos = passwordInput.getText().length();
                }

                if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                    passwordInput.getEditText().setInputType(inputType & (~InputType.TYPE_TEXT_VARIATION_PASSWORD));
                    passwordInput.setOpsViewImageResource(R.drawable.alm_login_password_show);
                } else {
                    passwordInput.getEditText().setInputType(
                            inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setOpsViewImageResource(R.drawable.alm_login_password_show_hide);
                }
                passwordInput.getEditText().setSelection(currentPos);
                return false;
            }
        });

        // Shows the config's domain as a sample; for domain "example.org" the hint reads
        // "example.example.org".
        if (currentConfig != null && !TextUtils.isEmpty(currentConfig.getDomain())) {
            accountInput.getEditText().setHint("example." + currentConfig.getDomain());
        }

        setupAutoComplete();
        // Debug builds prefill test credentials and enable next without waiting for the watchers.
        if (Email.debugMode) {
            accountInput.getEditText().setText("demo@mail.example");
            passwordInput.getEditText().setText("PASSWORD_PLACEHOLDER");
            nextButton.setEnabled(true);
        }
    }

    /**
     * Address from startRelogin or startCheckConfig; initViews prefills it, and loadAccountConfig
     * looks up the stored account by it.
     */
    private String reloginName;
    /**
     * 加载一个账号的配置，用于重新登录的过程
     */
    private void loadAccountConfig() {
        // Only a check-config launch with a name does anything here; every other launch waits for
        // the user to type.
        if (checkConfig && !TextUtils.isEmpty(reloginName)) {
            AlimeiSdk.getAccountApi().queryAccountByName(reloginName, new SDKListener() {
                @Override
                public void onSuccess(Object o) {
                    UserAccountModel userAccount = (UserAccountModel) o;
                    applyAccountConfig(userAccount);
                }

                // Rebuilds a CommonConfig from the stored account's host, port and security
                // fields, then hands it, with the stored password, to the settings screen.
                private void applyAccountConfig(UserAccountModel userAccount) {
                    String accountName = userAccount.accountName;
                    String domainSuffix = EmailDataFormat.getDomain(accountName);
                    String password = userAccount.password;

                    CommonConfig config = new CommonConfig();
                    config.setDomain(domainSuffix);

                    // Send security "2" becomes setting type 1 and any other value becomes 2. The
                    // port falls back to 25 when sendPort is null or not a number, because
                    // Integer.valueOf throws and the catch keeps the default.
                    boolean isTLS = String.valueOf(2).equals(userAccount.sendSecurity);
                    int defaultPortValue = 25;
                    try {
                        defaultPortValue = Integer.valueOf(userAccount.sendPort);
                    } catch (Throwable e) {
                    }

                    CommonSetting smtpSetting = new CommonSetting(userAccount.sendHost, defaultPortValue,
                            isTLS ? 1 : 2);
                    config.setSendSetting(smtpSetting);

                    // stored security value 0/1/2 maps to setting type 1/2/3
                    String protocol = userAccount.receiveSecurity;
                    int security = 1;
                    if (!String.valueOf(0).equals(protocol)) {
                        if (String.valueOf(1).equals(protocol)) {
                            security = 2;
                        } else if (String.valueOf(2).equals(protocol)) {
                            security = 3;
                        }
                    }

                    // Same fallback for receiving: 993 when receivePort cannot be parsed.
                    defaultPortValue = 993;
                    try {
                        defaultPortValue = Integer.valueOf(userAccount.receivePort);
                    } catch (Throwable e) {
                    }
                    CommonSetting recvSetting = new CommonSetting(userAccount.receiveHost, defaultPortValue, security);
                    config.setReceiveSetting(recvSetting);

                    // Hides the form so only the settings screen shows; onActivityResult makes it
                    // visible again when a config comes back.
                    if (checkConfig) {
                        scrollView.setVisibility(View.GONE);
                    }

                    CommonSettingsActivity.startForResult(CommonLoginActivity.this, accountName, password,
                            config, REQUEST_CODE_COMMON_SETTING);
                }

                // A failed lookup is ignored, so the form stays as it is and no settings screen
                // opens.
                @Override
                public void onException(SdkException e) {

                }
            });
        }
    }

    /**
     * 调整密码框和按钮间的联想框的高度，避免被遮挡
     */
    private void adjustPopupHeight() {
        // Runs on every global layout of accountInput. The dropdown is the input width plus 16dp,
        // shifted left by popWindowWidthOffset, and its height is set so it fits between the
        // password field and the bottom of the visible window.
        float density = getResources().getDisplayMetrics().density;
        int minSuggestLayoutHeight = (int) (27 * density);
        int widthOffset = popWindowWidthOffset;

        int parentWidth = accountInput.getMeasuredWidth();
        int fixWidth = parentWidth + (int) (16 * density);

        accountInput.getEditText().setDropDownWidth(fixWidth);
        accountInput.getEditText().setDropDownHorizontalOffset(-widthOffset); //负数则向左偏移
        accountInput.getEditText().setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        try {
            int[] p = new int[2];
            passwordInput.getLocationOnScreen(p);
            Rect outRect1 = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);

            int scrollY = scrollView.getScrollY();
            int bottom = outRect1.bottom;
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            int screenHeight = dm.heightPixels;
            // keyboardHeight is the screen height minus the visible bottom, so alterBottomHeight
            // works out to the visible frame's bottom edge.
            int keyboardHeight = screenHeight - bottom;
            int alterBottomHeight = screenHeight - keyboardHeight;

            // Example: density 2, visible bottom 1200, password field top 800, scrollY 0 gives h =
            // 1200 - 800 + 54 - 0 = 454 px.
            int h = alterBottomHeight - p[1] + minSuggestLayoutHeight - scrollY;
            // Reads the private mPopup field by reflection. Any failure to find, access or cast it
            // is caught and printed, leaving the WRAP_CONTENT height set above.
            Field popup = (accountInput.getEditText()).getClass().getDeclaredField("mPopup");
            popup.setAccessible(true);
            // From API 11 the field is cast as a ListPopupWindow, before that as a PopupWindow;
            // only the cast differs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ListPopupWindow popupWindow = (ListPopupWindow) popup.get(accountInput.getEditText());
                popupWindow.setHeight(h);
            } else {
                PopupWindow popupWindow = (PopupWindow) popup.get(accountInput.getEditText());
                popupWindow.setHeight(h);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupAutoComplete() {
        suggestionAdapter = new EmailSuggestionAdapter(this, new ArrayList<String>());
        domainSuffixes = commonEmailDomains;
        popWindowWidthOffset = getResources().getDimensionPixelSize(R.dimen.alm_login_pop_window_adjust_width_offset);

        // A threshold of 1 shows suggestions after the first typed character.
        accountInput.setThreshold(1);
        // Re-measures the dropdown whenever layout changes, for example when the keyboard opens
        // and the visible frame shrinks.
        accountInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustPopupHeight();
            }
        });

        accountInput.getEditText().setAdapter(suggestionAdapter);
        // Picking a suggestion selects a stored config by its domain and refreshes the tip. Unlike
        // the text watcher's lookup, a domain with no match keeps the previous currentConfig.
        accountInput.getEditText().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String email = suggestionAdapter.getItem(position);
                String domain = EmailDataFormat.getDomain(email);
                selectConfigByDomain(domain);
                updateProviderTip(domain);
            }
        });
    }

    /**
     * 针对特殊邮箱提供商，刷新对应的提示
     */
    private void updateProviderTip(String domain) {
        // Only two domains have special tips; any other domain, and a null one, hides the tip.
        if ("qq.com".equals(domain)) {
            setLoginTip(true, getString(R.string.imap_qq_login_tips));
        } else if ("163.com".equals(domain)) {
            setLoginTip(true, getString(R.string.imap_163_login_tips));
        } else {
            setLoginTip(false, null);
        }
    }

    private void buildDefaultConfig() {
        String account =  accountInput.getText().toString();
        String domainSuffix = EmailDataFormat.getDomain(account);

        if (currentConfig == null || domainSuffix == null
                || !domainSuffix.equals(currentConfig.getDomain())) {
            CommonSetting inComingSetting = new CommonSetting("imap." + domainSuffix, 993, 2);
            CommonSetting outGoingSetting = new CommonSetting("smtp." + domainSuffix, 465, 2);
            currentConfig = new CommonConfig(null, inComingSetting, outGoingSetting, null);
        }
    }

    /**
     * The first config whose domain matches wins; a null list, an empty domain or no match leaves
     * currentConfig unchanged.
     */
    private void selectConfigByDomain(String domain) {
        if (configList != null && !TextUtils.isEmpty(domain)) {
            for (CommonConfig config : configList) {
                if (domain.equals(config.getDomain())) {
                    currentConfig = config;
                    break;
                }
            }
        }
    }

    /**
     * Trims the address, then checks for a case-sensitive suffix match against alibabaDomains;
     * null or empty input is false.
     */
    private boolean isAlibabaAccount(String account) {
        if (!TextUtils.isEmpty(account)) {
            account = account.trim();
            for (String domain : alibabaDomains) {
                if (account.endsWith(domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The SDK callbacks here may arrive off the UI thread, which is why doLogin and
     * loginWithDefaultConfig post their work with runOnUiThread. Network errors show a
     * connectivity message; other errors show the server message and are tracked unless their code
     * is 1101.
     */
    private void checkAccountOnline(final String account) {
        AlimeiFramework.getAuthApi().queryIsAliyunAccountOnline(account, new SDKListener() {
            @Override
            public void onSuccess(Object o) {

                ApiLocationResp resp = (ApiLocationResp)o;
                if (resp != null) {
                    handleOnlineStatus(resp);
                }
            }

            @Override
            public void onException(SdkException exception) {
                if (exception.isNetworkError()) {
                    showErrorDialog(LoginStage.Login, getString(R.string.account_setup_failed_dlg_title),
                            getString(R.string.connectivity_error));
                } else {
                    showErrorDialog(LoginStage.Login, getString(R.string.account_setup_failed_dlg_title),
                            exception.getErrorMsg());

                    if (exception.getErrorCode() != 1101) {
                        EventTracker.trackFailure("login_failed", String.valueOf(exception.getErrorCode()), exception.getErrorMsg() + " account:" + accountInput.getEditText().getText().toString());
                    }
                }
            }

            // A known account takes the SDK login; an unknown one falls back to IMAP with a stored
            // or derived config.
            public void handleOnlineStatus(ApiLocationResp resp) {
                if (resp.isKnow()) {
                    // locate online successfully
                    doLogin();
                } else {
                    // try imap login
                    loginWithDefaultConfig();
                }
            }
        });
    }

    /**
     * Hides the keyboard for both fields; any error from the input manager is ignored.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            try {
                inputManager.hideSoftInputFromWindow(accountInput.getEditText().getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(passwordInput.getEditText().getWindowToken(), 0);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Gmail addresses leave this screen for GMailSettingActivity, addresses in alibabaDomains log
     * in directly, and every other address goes through the online check first.
     */
    private void handleNext() {
        String accountName = accountInput.getText().toString();
        if (GmailHelper.isGmailAccount(accountName)) {
            GMailSettingActivity.start(this, accountName);
            finish();

        } else if (isAlibabaAccount(accountName)) {
            doLogin();
        } else {
            checkAccountOnline(accountName);
        }

    }

    private void bindListeners() {
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before routing so it does not cover the progress dialog.
                hideKeyboard();
                handleNext();
            }
        });

        accountInput.setTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    accountInput.setClearViewVisible(View.GONE);
                } else {
                    accountInput.setClearViewVisible(View.VISIBLE);
                }

                int length = domainSuffixes.length;

                List<String> data = new ArrayList<String>();

                if (s.toString().contains("@")) {
                    String str = s.toString();
                    int index = str.indexOf("@");
                    for (int i = 0; i < length; i++) {
                        String suffix = domainSuffixes[i];
                        if (suffix.contains(str.substring(index, str.length()))) {
                            StringBuilder sb = new StringBuilder(str.subSequence(0, index));
                            sb.append(suffix);
                            if (!sb.toString().equals(str)) {
                                data.add(sb.toString());
                            }
                        }
                    }

                    // Looks up the domain after the "@" by exact name, clearing currentConfig when
                    // there is no match, then updates the tip. Errors here are swallowed so typing
                    // never breaks.
                    try {
                        String domain = str.substring(index + 1);
                        selectConfigByName(domain);
                        updateProviderTip(domain);
                    } catch(Throwable tx) {
                    }

                } else {
                    setLoginTip(false, null);

                    for (int i = 0; i < length; i++) {
                        String suffix = domainSuffixes[i];
                        data.add(new StringBuilder(s).append(suffix).toString());
                    }
                }

                suggestionAdapter.setData(data);
                suggestionAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit so the button and password visibility follow the address.
                updateNextButtonState();
            }
        });

        passwordInput.setTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Shows the clear icon only while the password has text.
                updatePasswordClearView();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateNextButtonState();
            }
        });
    }

    /**
     * 检测域名是否在配置中
     */
    private void selectConfigByName(String domain) {
        // Exact domain match against configList. When nothing matches, currentConfig becomes null,
        // so buildDefaultConfig later derives hosts from the domain.
        boolean exist = false;
        if (configList != null) {
            for (CommonConfig config : configList) {
                if (config.getDomain().equals(domain)) {
                    currentConfig = config;
                    exist = true;
                    break;
                }
            }
        }

        if (!exist) {
            currentConfig = null;
        }
    }

    private void updatePasswordClearView() {
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.setClearViewVisible(View.GONE);
        } else {
            passwordInput.setClearViewVisible(View.VISIBLE);
        }
    }

    /**
     * A dialog that is already showing is reused and reset to login text; otherwise a new
     * indeterminate one is created.
     */
    private void showLoginProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cleanButton();
            progressDialog.setTitle(R.string.alm_login_title);
            progressDialog.setMessage(R.string.alm_logining);
        } else {
            progressDialog = DialogUtils.createDialog(CommonLoginActivity.this,
                    getString(R.string.alm_login_title), getString(R.string.alm_logining),
                    null, null, null);
            progressDialog.setIndeterminate(true);
        }
    }

    private void doLogin() {
        // Posted to the UI thread because checkAccountOnline calls this from an SDK callback.
        // Empty fields make it a no-op. The sync-folder listener is registered before login starts
        // so an early sync result is not missed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String email = accountInput.getText().toString();
                String pwd = passwordInput.getText().toString();

                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd)) {
                    return;
                }

                showLoginProgress();
                registerSyncFolderListener();
                AlimeiSdk.getAccountApi().login(email, pwd, getLoginCallback());
            }
        });
    }


    /**
     * Tells showErrorDialog which step failed: the login itself or the folder sync after it.
     */
    private enum LoginStage {
        Login, SyncFolder
    }

    /**
     * Built once. Its finished flag makes only the first sync result count: result 1 finishes the
     * activity through finishOnce, result 2 shows an error, and both unregister it. register runs
     * on every doLogin, even when the listener already exists.
     */
    private void registerSyncFolderListener() {
        if (syncFolderListener == null) {
            syncFolderListener = new EventListener() {
                private boolean finished = false;

                @Override
                public synchronized void onEvent(EventMessage msg) {
                    if ("basic_SyncFolder".equals(msg.eventType) && !finished) {
                        if (msg.resultCode == 1) {
                            finished = true;

                            finishOnce("onEvent finished");
                            AlimeiSdk.getEventCenter().unregister(this);

                        } else if (msg.resultCode == 2) {
                            SdkException error = msg.error;

                            if (error.isNetworkError()) {
                                showErrorDialog(LoginStage.SyncFolder, getString(R.string.alm_login_sync_folder_err),
                                        getString(R.string.connectivity_error));
                            } else {
                                showErrorDialog(LoginStage.SyncFolder, getString(R.string.alm_login_sync_folder_err),
                                        error.getErrorMsg());
                            }

                            finished = true;
                            AlimeiSdk.getEventCenter().unregister(this);
                        }
                    }
                }
            };
        }

        AlimeiSdk.getEventCenter().register(syncFolderListener, "basic_SyncFolder");
    }

    /**
     * Runs on the UI thread because it is reached from an SDK callback. It builds or keeps a
     * config, then starts the IMAP login.
     */
    private void loginWithDefaultConfig() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildDefaultConfig();
                if (currentConfig == null) {
                    ToastUtils.show(getString(R.string.alm_server_settings_error));
                } else {
                    loginWithConfig(currentConfig);
                }
            }
        });
    }

    /**
     * Logs in over IMAP/SMTP with the given config. Success stores currentAccount, retitles the
     * dialog, starts the folder lookup and ensures a self contact. Failure dismisses the dialog
     * and reopens the settings screen with the same config, so the user can correct the settings.
     */
    private void loginWithConfig(final CommonConfig config) {
        CommonSetting recvCommonSetting = config.getReceiveSetting();
        CommonSetting sendCommonSetting = config.getSendSetting();

        final String accountName = accountInput.getText().toString();
        final String accountPwd = passwordInput.getText().toString();

        showLoginProgress();

        // Registered only when first created, so later attempts reuse the one listener and its
        // finished flag.
        if (configSyncListener == null) {
            configSyncListener = new EventListener() {
                private boolean finished = false;

                @Override
                public synchronized void onEvent(EventMessage msg) {
                    // Events for other accounts are ignored. Result 1 and result 2 both finish the
                    // activity, and result 2 also toasts the error.
                    if (currentAccount != null && currentAccount.accountName.equals(msg.accountName)) {
                        if (finished) {
                            return;
                        }

                        if (msg.resultCode == 1) {
                            finished = true;
                            finishActivity(currentAccount);
                            AlimeiSdk.getEventCenter().unregister(this);
                        } else if (msg.resultCode == 2) {
                            SdkException error = msg.error;
                            ToastUtils.show(error.getErrorMsg());
                            finished = true;
                            AlimeiSdk.getEventCenter().unregister(this);
                            finishActivity(currentAccount);
                        } else if (msg.resultCode == 3) {
                        }
                    }
                }
            };

            AlimeiSdk.getEventCenter().register(configSyncListener, "basic_SyncFolder");
        }

        // Each security boolean is true for any setting type other than 1. The password is passed
        // twice, once for receiving and once for sending.
        DisplayNameCacheProvider.loginImap(accountName, accountPwd, recvCommonSetting
                .getHost(), String.valueOf(recvCommonSetting.getPort()), recvCommonSetting.getSecurityType() != 1,
                accountPwd, sendCommonSetting.getHost(), String.valueOf(sendCommonSetting
                        .getPort()), sendCommonSetting.getSecurityType() != 1, new SDKListener() {
                            @Override
                            public void onSuccess(Object o) {
                                UserAccountModel userAccountModel = (UserAccountModel)o;
                                if (userAccountModel != null) {
                                    currentAccount = userAccountModel;

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (progressDialog != null) {
                                                progressDialog.setTitle("文件夹同步");
                                            }
                                        }
                                    });

                                    startFolderLookup(userAccountModel);
                                    ensureSelfContact(userAccountModel);
                                }
                            }

                            @Override
                            public void onException(SdkException e) {
                                lastException = e;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        ToastUtils.show(getString(R.string.alm_imap_login_failed) + lastException.getMessage());
                                        if (checkConfig) {
                                            scrollView.setVisibility(View.GONE);
                                        }
                                        CommonSettingsActivity.startForResult(CommonLoginActivity.this,
                                                accountName, accountPwd, config, REQUEST_CODE_COMMON_SETTING);
                                    }
                                });
                            }
                        });
    }


    /**
     * Creates the self contact only when none is stored. The address without its domain becomes
     * the alias, the display name and the name, and the item id is the current timestamp string.
     */
    private void ensureSelfContact(UserAccountModel accountModel) {
        ContactDatasource dataSource = MailDataSource.getContactDatasource();
        //ensure to initialize self contact
        UserSelfContact userSelfContact = dataSource.getSelfContact(accountModel.getId());
        if (userSelfContact == null) {
            userSelfContact = new UserSelfContact();
            userSelfContact.setEmail(accountModel.accountName);
            String name = EmailDataFormat.stripDomain(accountModel.accountName);
            List<String> alias = new ArrayList<String>();
            alias.add(name);
            userSelfContact.setAliases(alias);
            userSelfContact.setMailDisplayName(name);
            userSelfContact.setName(name);

            userSelfContact.setItemId(EmailDataFormat.currentTimestampString());
            dataSource.saveSelfContact(accountModel.getId(), userSelfContact);
        }
    }

    /**
     * Lookup for the IMAP path. A missing inbox starts a folder sync; a found inbox unregisters
     * configSyncListener, finishes the activity and starts a non-forced sync.
     */
    private void startFolderLookup(final UserAccountModel account) {
        AlimeiSdk.getLookupManager().prepareLookup();
        AlimeiFinder finder = new AlimeiFinder(account.accountName);
        finder.startLookup(new AlimeiFinder.FinderCallback() {
            @Override
            public void onAccountNotFound() {
                ToastUtils.show(account.accountName + "Account not found error");
            }

            @Override
            public void onInboxNotFound(UserAccountModel account) {
                DisplayNameCacheProvider.getFolderApi(account.accountName).startSyncFolder(true);
            }

            @Override
            public void onFoundFinished(UserAccountModel account, FolderModel inboxFolder) {
                AlimeiSdk.getEventCenter().unregister(configSyncListener);
                finishActivity(account);
                DisplayNameCacheProvider.getFolderApi(account.accountName).startSyncFolder(false);
            }
        });
    }

    /**
     * Starts syncing the default account's own user info; it does nothing when there is no account
     * API or no default account.
     */
    private void startDefaultAccountSync() {
        AccountApi accountApi = AlimeiSdk.getAccountApi();
        if (accountApi != null) {
            UserAccountModel account = accountApi.getDefaultUserAccount();
            if (account != null) {
                AlimeiSdk.getUserSelfApi(account.accountName).startSyncUserSelf();
            }
        }
    }

    private boolean finishing = false;

    /**
     * The synchronized flag is set on the first call and never cleared, so later calls do nothing.
     */
    private synchronized void finishOnce(String from) {
        // If returnToHome is set, Welcome is launched before this activity finishes.
        if (!finishing) {
            finishing = true;
            if (returnToHome) {
                Welcome.launchWelcome(this);
            }
            finish();
        }
    }

    /**
     * Shared SDK login callback. On success it records the account for tracking, turns on
     * forwarding with attachments, reloads the contact search, syncs folders and starts push plus
     * lookup. Error 1138 shows a dialog and error 1119 opens account validation, both only when
     * error info is present. Other errors fall through to the network or message dialog, tracked
     * unless the code is 1101.
     */
    private SDKListener<UserAccountModel> getLoginCallback() {
        if (loginListener == null) {
            loginListener = new SDKListener() {
                @Override
                public void onSuccess(Object o) {
                    UserAccountModel ret = (UserAccountModel) o;
                    if (ret == null) {
                        Logger2.log("CommonLoginActivity", "login success but userAccountModel is null");
                        return;
                    }

                    UserTrackHelper2.setAccount(ret.accountName);
                    updateForwardSettings();
                    initContactSync(ret);

                    AlimeiSdk.getFolderApi(ret.accountName).startSyncFolder(true);
                    startPushAndLookup();
                }

                @Override
                public void onException(SdkException e) {
                    SdkException error = e;
                    if (error.getErrorCode() == 1138 && error.getErrorInfo() != null) {
                        showErrorDialog(LoginStage.Login, getString(R.string.account_setup_failed_dlg_title), error.getErrorMsg());
                    } else if (error.getErrorCode() == 1119 && error.getErrorInfo() != null) {
                        String email = error.getErrorInfo().getAccountName();
                        openAccountValidation(email);
                        EventTracker.trackFailure("login_failed", "1119", "pw error out of times, goto validate page, account:" + accountInput.getEditText().getText().toString());
                    } else {
                        if (error.isNetworkError()) {
                            showErrorDialog(LoginStage.Login, getString(R.string.account_setup_failed_dlg_title),
                                    getString(R.string.connectivity_error));
                        } else {
                            showErrorDialog(LoginStage.Login, getString(R.string.account_setup_failed_dlg_title), error.getErrorMsg());

                            if (error.getErrorCode() != 1101) {
                                EventTracker.trackFailure("login_failed", String.valueOf(error.getErrorCode()), error.getErrorMsg() + " account:" + accountInput.getEditText().getText().toString());
                            }
                        }
                    }
                }
            };
        }

        return loginListener;
    }

    /**
     * The finder here has no account name; finderCallback decides when the activity finishes.
     */
    private void startPushAndLookup() {
        MailPushService.start(this);
        AlimeiFinder finder = new AlimeiFinder();
        finder.startLookup(finderCallback);
    }

    private void updateForwardSettings() {
        AccountApi accountApi = AlimeiSdk.getAccountApi();
        // Applies to the SDK's default account name, read when the call runs.
        accountApi.updateForwardWithAttachments(accountApi.getDefaultAccountName(), true, null);
    }

    /**
     * Finder callbacks for the SDK path. No account finishes at once, a missing inbox updates the
     * dialog and syncs folders, and a found inbox unregisters syncFolderListener, finishes, syncs
     * and starts the user-info sync.
     */
    private AlimeiFinder.FinderCallback finderCallback = new AlimeiFinder.FinderCallback() {
        @Override
        public void onAccountNotFound() {
            finishOnce("onAccountNotFound");
        }

        @Override
        public void onInboxNotFound(UserAccountModel account) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage(com.alibaba.cloudmail.R.string.alm_login_sync_folder);
            }
            AlimeiSdk.getFolderApi(account.accountName).startSyncFolder(true);
        }

        @Override
        public void onFoundFinished(UserAccountModel account, FolderModel inboxFolder) {
            AlimeiSdk.getEventCenter().unregister(syncFolderListener);
            finishOnce("onFoundFinished");

            AlimeiSdk.getFolderApi(account.accountName).startSyncFolder(true);
            startDefaultAccountSync();
        }
    };

    private void openAccountValidation(String account) {
        // The result comes back to onActivityResult under REQUEST_CODE_ACCOUNT_LOCK.
        ValidateAccountLockActivity.startValidation(this, account, REQUEST_CODE_ACCOUNT_LOCK);
    }

    private void initContactSync(UserAccountModel account) {
        // Clears the contact search cache first so results from a previous account are not kept,
        // then reloads it.
        ContactSearchManager.getInstance().clear();
        ContactSearchManager.getInstance().load(false, null);
    }

    private void finishActivity(UserAccountModel account) {
        // Finishes without the Welcome launch or the once-only guard that finishOnce applies.
        finish();
    }

    private void showErrorDialog(LoginStage stage, String title, String message) {
        // A showing progress dialog turns into a cancelable error dialog with two buttons, each of
        // which only dismisses it; with no showing dialog, a separate dialog is shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cleanButton();
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);

            progressDialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog.dismiss();
                }
            });

            progressDialog.setPositiveButton(getString(R.string.settings_label), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog.dismiss();
                }
            });
        } else {
            DialogUtils.showDialog(CommonLoginActivity.this, title, message, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are unregistered so events after destruction do not reach this activity;
        // a failed dismiss is ignored.
        AlimeiSdk.getEventCenter().unregister(configSyncListener);
        AlimeiSdk.getEventCenter().unregister(syncFolderListener);

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Throwable t) {
            }
        }
    }

    private boolean addNewAccount;

    @Override
    public boolean canSlide(float startX, float startY) {
        // The flag comes from the intent extra read in onResume.
        return addNewAccount;
    }

    private void updateNextButtonState() {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        if ("gmail.com".equalsIgnoreCase(account.substring(account.indexOf("@") + 1))) {
            passwordInput.setVisibility(View.GONE);
            setNextEnabled2(true);
        } else {
            passwordInput.setVisibility(View.VISIBLE);
            setNextEnabled2(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password));
            updatePasswordClearView();
        }
    }

    private void setNextEnabled2(boolean enable) {
        nextButton.setEnabled(enable);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returned config shows the form again, becomes currentConfig and reruns handleNext.
        // With no config, a check-config launch or any launch where returnToHome is false
        // finishes; a relogin stays open.
        if (REQUEST_CODE_COMMON_SETTING == requestCode) {
            if (data != null && data.hasExtra("com.alibaba.alimei.demo.common.config")) {
                scrollView.setVisibility(View.VISIBLE);

                CommonConfig config = data.getParcelableExtra("com.alibaba.alimei.demo.common.config");
                refreshConfig(config);
                handleNext();
            } else if (checkConfig || !returnToHome) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_ACCOUNT_LOCK && resultCode == RESULT_OK) {
            // After a successful validation, the old dialog is dismissed, ignoring errors, and the
            // login is retried.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Throwable t) {
                }
            }

            handleNext();
        }
    }

    private void refreshConfig(CommonConfig newConfig) {
        // A newConfig without a domain takes the domain of the typed account. currentConfig is
        // always replaced by newConfig.
        if (TextUtils.isEmpty(newConfig.getDomain())) {
            newConfig.setDomain(EmailDataFormat.getDomain(accountInput.getText().toString()));
        }
        currentConfig = newConfig;

        // The loop only stops at a matching domain; currentConfig has already been set.
        if (configList != null && !TextUtils.isEmpty(newConfig.getDomain())) {
            for (CommonConfig config : configList) {
                if (newConfig.getDomain().equals(config.getDomain())) {
                    break;
                }
            }
        }
    }

    public static boolean isResumed() {
        return resumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        Intent intent = getIntent();
        // Reread on every resume so canSlide follows the current intent.
        addNewAccount = intent.getBooleanExtra("com.alibaba.alimei.common.config.add_new_account", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden when leaving, and the static flag is cleared for isResumed.
        hideKeyboard();
        resumed = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard after the default back handling.
        hideKeyboard();
    }
}
