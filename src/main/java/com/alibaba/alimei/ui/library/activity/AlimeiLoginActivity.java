/*
 * Runs the mail sign-in screen, or skips the form when the main interface reports the token-based
 * path as enabled and logs in with that interface's token. onCreate registers the activity, builds
 * one of the two layouts and asks for a version check. On the form, text watchers on the email and
 * password fields build domain suggestions and keep the login button enabled only while both
 * fields hold text. Pressing login checks privacy consent and the address, shows progress, and
 * runs an online query. Only a true result from that query leads loginWithAccount to call the
 * account API, whose outcome goes to the callback from getLoginCallback.
 */
package com.alibaba.alimei.ui.library.activity;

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
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import app.account.util.DialogFactory;
import app.account4.AlimeiSdkProxy;
import app.util2.AppUtils;
import app.util2.EmailUtils;
import app.util2.ToastUtils2;
import app.util4.EmailValidator;
import app.util4.NetworkUtils2;
import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.biz.base.ui.library.widget.SetupEditView;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface;
import com.alibaba.alimei.ui.library.activity.base.MailBaseLoginActivity;
import com.alibaba.alimei.ui.library.adapter.RecipientSuggestAdapter;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.AppConfig;
import com.alibaba.mail.base.log.Logger;
import com.alibaba.mail.base.widget.IconFontCheckBox;

import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class AlimeiLoginActivity extends MailBaseLoginActivity implements View.OnClickListener {

    /**
     * Domains appended to the typed text to build address suggestions. initInputViews uses this
     * list unless AppConfig asks for the alternate one, and it makes that choice once per screen.
     */
    private static final String[] DEFAULT_EMAIL_SUFFIXES = new String[] {
            "@corp.example", "@aliyun.com", "@taobao.com", "@tmall.com", "@alipay.com"
    };
    private static final String[] ALTERNATE_EMAIL_SUFFIXES = new String[] {"@partner.example"};
    private ScrollView loginScrollView;
    private View privacyPolicyView;
    private IconFontCheckBox privacyCheckBox;
    private Button loginButton;
    private SetupEditView emailView;
    private SetupEditView passwordView;
    private View forgotPasswordView;
    private boolean destroyed;
    private RecipientSuggestAdapter emailSuggestionAdapter;
    /**
     * Assigned in initInputViews before bindViews adds the text watchers and before prefillAccount
     * sets any text, because the email watcher reads its length as soon as text changes.
     */
    private String[] emailSuffixes = null;
    private boolean alive = true;
    /**
     * A pixel adjustment read from a dimension resource and applied as a negative horizontal
     * dropdown offset. It is static, so the most recently created instance sets it for all of
     * them.
     */
    private static int popupWidthOffset;
    /**
     * True from onResume to onPause. Being static, it is shared by every instance of this screen.
     */
    private static boolean resumed = false;
    /**
     * Counts logo taps in debuggable builds. It is static, so the count carries across instances
     * until it is reset to zero when the environment page opens.
     */
    private static int logoClickCount = 0;

    /**
     * When the token-based path is enabled, the whole login is handed to the main interface and no
     * activity starts here. Otherwise this screen is started.
     */
    public static void launch(Context context) {
        if(AliMailMainInterface.getInterfaceImpl().isAlilangEnable()) {
            AliMailMainInterface.getInterfaceImpl().loginWithAlilang(context);
        } else {
            Intent intent = new Intent(context, AlimeiLoginActivity.class);
            // Callers may pass a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.alive = true;
        // Registered here and removed again in onDestroy, so the holder only lists instances
        // between creation and destruction.
        ActivityManagerHolder.getInstance().addActivity(this);
        this.setupLayout();
        this.checkAppVersion();
    }

    private void setupLayout() {
        // With the token path enabled, only a loading layout with progress is shown and a token
        // login starts at once. In that case initInputViews never runs and the input fields stay
        // null. Otherwise the full form is built.
        if(AliMailMainInterface.getInterfaceImpl().isAlilangEnable()) {
            this.setContentView(ResourceIds.layout.welcome_loading);
            this.showLoginProgress();
            AlimeiSdkProxy.getAccountApi().loginForAlilang(AliMailMainInterface.getInterfaceImpl().getAlilangToken(), this.getLoginCallback());
        } else {
            this.setContentView(ResourceIds.layout.alimei_login_activity);
            this.initInputViews();
            if (AppUtils.isDebuggable(this)) {
                // Tapping the logo more than five times opens the environment page.
                findViewById(ResourceIds.id.alm_logo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoClickCount++;
                        // The count has to exceed five, so the sixth tap opens the page and the
                        // count starts again from zero.
                        if(logoClickCount > 5) {
                            logoClickCount = 0;
                            AliMailMainInterface.getInterfaceImpl().nav2EnviromentPage(AlimeiLoginActivity.this);
                        }
                    }
                });
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void checkAppVersion() {
        AliMailMainInterface.getInterfaceImpl().checkVersionUpdate(this, false);
    }

    private void initInputViews() {
        this.emailSuggestionAdapter = new RecipientSuggestAdapter(this, null);
        emailSuffixes = DEFAULT_EMAIL_SUFFIXES;
        // When the alternate list is enabled, its single domain replaces all five defaults, so
        // text without '@' then gets one suggestion instead of five.
        if(AppConfig.getInstance().useAlternateEmailSuffixes()) {
            emailSuffixes = ALTERNATE_EMAIL_SUFFIXES;
        }
        // Views are bound and listeners attached before prefillAccount sets text, so a prefilled
        // address already runs the watchers and updates the suggestions and the button state.
        this.bindViews();
        popupWidthOffset = this.getResources().getDimensionPixelSize(ResourceIds.dimen.alm_login_pop_window_adjust_width_offset);
        // A threshold of one lets suggestions appear after a single typed character.
        this.emailView.setThreshold(1);
        // Global layout fires on every layout pass, including when the keyboard resizes the
        // window, so the dropdown size is recomputed each time.
        this.emailView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AlimeiLoginActivity.this.adjustPopupHeight();
            }
        });
        this.prefillAccount();
        this.emailView.getEditText().setAdapter(this.emailSuggestionAdapter);
        if(AppUtils.isDebuggable(this)) {
            this.emailView.setText("");
            this.passwordView.setText("");
        }

    }

    /**
     * The intent extra takes precedence. The value stored under key.account.name, which
     * launchWithAccount writes, is the fallback. If both are empty or missing, the field is left
     * as the layout defines it.
     */
    private void prefillAccount() {
        String accountName = this.getIntent().getStringExtra("account_name");
        if(!TextUtils.isEmpty(accountName)) {
            this.emailView.setText(accountName);
        } else {
            accountName = getPreference(this, "key.account.name");
            if(!TextUtils.isEmpty(accountName)) {
                this.emailView.setText(accountName);
            }
        }

    }

    private void bindViews() {
        this.loginScrollView = (ScrollView)this.retrieveView(ResourceIds.id.alm_login_scroll_view);
        this.privacyCheckBox = (IconFontCheckBox)this.retrieveView(ResourceIds.id.alm_privacy_check);
        this.privacyPolicyView = (View)this.retrieveView(ResourceIds.id.alm_privacy_policy);
        this.loginButton = (Button)findViewById(ResourceIds.id.next);
        // Starts disabled and is enabled again by the text handlers only when both fields are
        // non-empty.
        this.loginButton.setEnabled(false);
        this.emailView = (SetupEditView)findViewById(ResourceIds.id.account_email);
        this.emailView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        this.emailView.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.emailView.setOpsViewImageResource(ResourceIds.drawable.alm_delete_text_normal);
        this.emailView.setOpsViewVisible(View.GONE);
        this.passwordView = (SetupEditView)findViewById(ResourceIds.id.account_password);
        // The password starts hidden, matching the show/hide icon set below.
        this.passwordView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.passwordView.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.passwordView.setImageTokenResource(ResourceIds.drawable.alm_login_password_normal);
        this.passwordView.setOpsViewImageResource(ResourceIds.drawable.alm_login_password_show_hide);
        this.forgotPasswordView = findViewById(ResourceIds.id.fogot_password);
        AppConfig accountConfig = AppConfig.getInstance();
        // AppConfig can hide the forgot-password entry. Its click listener is still attached in
        // bindListeners.
        if(accountConfig.isForgotPasswordHidden()) {
            this.forgotPasswordView.setVisibility(View.GONE);
        }

        this.bindListeners();
        // The international logo is shown only when the config enables it and the device locale is
        // not China.
        if(accountConfig.isInternationalLogoEnabled() && !AppUtils.isChinaLocale()) {
            ImageView logoView = (ImageView)this.retrieveView(ResourceIds.id.alm_logo);
            logoView.setImageResource(ResourceIds.drawable.alimei_logo_internation);
        }

    }

    /**
     * Sizes the email suggestion dropdown so that it spans from the password field down to the
     * bottom of the visible window, plus a small margin.
     */
    private void adjustPopupHeight() {
        float scale = this.getResources().getDisplayMetrics().density;
        // Converts 27 dp to pixels. At density 2.0 this gives 54 px, which is added to the space
        // measured below.
        int loginButtonAndMarginHeight = (int)(scale * 27.0F);
        int widthOffset = popupWidthOffset;
        int dropDownWidth = this.emailView.getMeasuredWidth();
        // The dropdown is made 16 dp wider than the email view (32 px at density 2.0) and is
        // shifted left by popupWidthOffset.
        int extraWidth = (int)(scale * 16.0F);
        dropDownWidth += extraWidth;
        this.emailView.getEditText().setDropDownWidth(dropDownWidth);
        this.emailView.getEditText().setDropDownHorizontalOffset(-widthOffset);
        // -2 is the wrap-content value. The dropdown keeps this height whenever the code in the
        // try below throws.
        this.emailView.getEditText().setDropDownHeight(-2);
        // Every exception from measuring or reflection is caught and printed, which leaves the
        // wrap-content height set above in place.
        try {
            int[] passwordLocation = new int[2];
            this.passwordView.getLocationOnScreen(passwordLocation);
            Rect rect = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int visibleBottomY = rect.bottom;
            int loginScrollViewOffsetY = this.loginScrollView.getScrollY();
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            int screenHeight = displayMetrics.heightPixels;
            int hiddenBottomHeight = screenHeight - visibleBottomY;
            int passwordTop = passwordLocation[1];
            // Since screenHeight minus hiddenBottomHeight is just visibleBottomY, this is the
            // distance from the password field's top to the bottom of the visible frame. Example:
            // visible bottom 1200 and password top 600 give 600, and adding 54 at density 2.0
            // gives a popup height of 654.
            int availableHeight = screenHeight - hiddenBottomHeight - passwordTop;
            int popupHeight = availableHeight + loginButtonAndMarginHeight;
            // The scroll offset is not subtracted because the password's screen position already
            // reflects the scroll.
            // The dropdown popup is not exposed, so its height is set through reflection.
            Field popupField = this.emailView.getEditText().getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            // On HONEYCOMB and later the field holds a ListPopupWindow; on older releases it holds
            // a PopupWindow. Both receive the same computed height.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ListPopupWindow listPopupWindow = (ListPopupWindow)popupField.get(this.emailView.getEditText());
                listPopupWindow.setHeight(popupHeight);
            } else {
                PopupWindow popupWindow = (PopupWindow)popupField.get(this.emailView.getEditText());
                popupWindow.setHeight(popupHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Flips the checkbox's current state on each click. The view argument is not read.
     */
    private void togglePrivacyCheck(View view) {
        boolean isChecked = this.privacyCheckBox.isChecked();
        this.privacyCheckBox.setChecked(!isChecked);
    }

    /**
     * Wires up every control on the form. The button state, field validation, suggestions and the
     * password show/hide toggle all react through these listeners.
     */
    private void bindListeners() {
        this.privacyCheckBox.setOnClickListener((view) -> {
            togglePrivacyCheck(view);
        });
        this.privacyCheckBox.setOnCheckedChangeListener((view, checked) -> {
            updatePrivacyCheckStyle(view, checked);
        });
        this.privacyPolicyView.setOnClickListener((view) -> {
            openPrivacyPolicy(view);
        });
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlimeiLoginActivity.this.attemptLogin();
            }
        });
        this.emailView.setTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The clear icon is shown only while the email field holds text.
                if(TextUtils.isEmpty(text)) {
                    AlimeiLoginActivity.this.emailView.setClearViewVisible(View.GONE);
                } else {
                    AlimeiLoginActivity.this.emailView.setClearViewVisible(View.VISIBLE);
                }

                // Suggest complete addresses built from the known domain suffixes.
                AppConfig appConfig = AppConfig.getInstance();
                // Suggestions are rebuilt when the feature flag is on, in debuggable builds, or
                // when the alternate domains are in use. Otherwise the adapter keeps whatever
                // items it already has.
                if(appConfig.isEmailSuggestionEnabled() || AppUtils.isDebuggable(AlimeiLoginActivity.this) || appConfig.useAlternateEmailSuffixes()) {
                    int suffixCounts = AlimeiLoginActivity.this.emailSuffixes.length;
                    ArrayList<String> suggestions = new ArrayList();
                    int i = 0;
                    if(text.toString().contains("@")) {
                        String prefixStr = text.toString();
                        int atIndex = prefixStr.indexOf("@");
                        for(i = 0; i < suffixCounts; ++i) {
                            String suffix = AlimeiLoginActivity.this.emailSuffixes[i];
                            if (suffix.contains(prefixStr.substring(atIndex, prefixStr.length()))) {
                                StringBuilder builder = new StringBuilder(prefixStr.subSequence(0, atIndex));
                                builder.append(suffix);
                                if (!builder.toString().equals(prefixStr)) {
                                    suggestions.add(builder.toString());
                                }
                            }
                        }
                    } else {
                        // Without '@', every domain is appended to the text. 'bob' yields five
                        // addresses with the default list and one with the alternate list.
                        for(; i < suffixCounts; ++i) {
                            String suffix = AlimeiLoginActivity.this.emailSuffixes[i];
                            suggestions.add(new StringBuilder(text).append(suffix).toString());
                        }
                    }

                    // The list is replaced wholesale and the dropdown is refreshed from it.
                    AlimeiLoginActivity.this.emailSuggestionAdapter.setItems(suggestions);
                    AlimeiLoginActivity.this.emailSuggestionAdapter.notifyDataSetChanged();
                }

                AlimeiLoginActivity.this.updateLoginButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                AlimeiLoginActivity.this.validateInputs();
            }
        });
        this.emailView.setClearViewOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Setting null empties the field, which runs the watchers and disables the button.
                // Returning false lets the touch reach the other handlers.
                AlimeiLoginActivity.this.emailView.getEditText().setText((CharSequence)null);
                return false;
            }
        });
        this.passwordView.setTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The password clear icon follows the same rule as the email one: visible only
                // while the field holds text.
                if(text != null && !TextUtils.isEmpty(text)) {
                    AlimeiLoginActivity.this.passwordView.setClearViewVisible(View.VISIBLE);
                } else {
                    AlimeiLoginActivity.this.passwordView.setClearViewVisible(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                AlimeiLoginActivity.this.validateInputs();
            }
        });
        this.passwordView.setClearViewOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                AlimeiLoginActivity.this.passwordView.getEditText().setText((CharSequence)null);
                return false;
            }
        });
        this.passwordView.setOpsViewOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int inputType = AlimeiLoginActivity.this.passwordView.getEditText().getInputType();
                // The cursor target is 0 for an empty field and otherwise the text length, for
                // example 6 for a six-character password.
                int selection = 0;
                if(AlimeiLoginActivity.this.passwordView.getText() != null && !TextUtils.isEmpty(AlimeiLoginActivity.this.passwordView.getText())) {
                    selection = AlimeiLoginActivity.this.passwordView.getText().length();
                }

                // Toggle the password variation flag to show or hide the password.
                if((inputType & 128) != 0) {
                    AlimeiLoginActivity.this.passwordView.getEditText().setInputType(inputType & -129);
                    AlimeiLoginActivity.this.passwordView.setOpsViewImageResource(ResourceIds.drawable.alm_login_password_show);
                } else {
                    AlimeiLoginActivity.this.passwordView.getEditText().setInputType(inputType | 128);
                    AlimeiLoginActivity.this.passwordView.setOpsViewImageResource(ResourceIds.drawable.alm_login_password_show_hide);
                }

                // Puts the cursor back at the end of the text after the input type changes.
                AlimeiLoginActivity.this.passwordView.getEditText().setSelection(selection);
                return false;
            }
        });
        this.emailView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Each field reports its touches under its own tag. Returning false leaves the
                // touch to normal handling.
                AlimeiLoginActivity.this.emailView.trackTouch("EmailView");
                return false;
            }
        });
        this.passwordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                AlimeiLoginActivity.this.passwordView.trackTouch("PasswordView");
                return false;
            }
        });
        this.forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help page opens only when a network is available. Otherwise a short
                // no-network toast is shown instead.
                if(NetworkUtils2.isNetworkAvailable(AlimeiLoginActivity.this)) {
                    AliMailH5Interface.getInterfaceImpl().nav2H5Page(AlimeiLoginActivity.this, "https://mailhelp.aliyun.com/android/forgetpwd.htm");
                } else {
                    ToastUtils2.showShortToast(AlimeiLoginActivity.this.getApplicationContext(), AlimeiLoginActivity.this.getString(ResourceIds.string.login_message_no_network));
                }

            }
        });
    }

    /**
     * The box draws its mark as icon-font text: checked shows the check-on glyph in one color, and
     * unchecked shows the check-off glyph in another. Only privacyCheckBox is restyled; the
     * checkBox argument is not read.
     */
    private void updatePrivacyCheckStyle(IconFontCheckBox checkBox, boolean isChecked) {
        int colorRes = isChecked?ResourceIds.color.alm_base_color_notice3:ResourceIds.color.alm_base_color_icon3;
        int iconRes = isChecked?ResourceIds.string.alm_icon_checkon:ResourceIds.string.alm_icon_checkoff;
        this.privacyCheckBox.setTextColor(this.getResources().getColor(colorRes));
        this.privacyCheckBox.setText(iconRes);
    }

    private void openPrivacyPolicy(View view) {
        AliMailSettingInterface.getInterfaceImpl().nav2PrivacyPolicyPage(this);
    }

    /**
     * The button is enabled only when both fields have non-null, non-empty text. A single space
     * counts as text here.
     */
    private void updateLoginButtonState() {
        if(this.emailView.getText() != null && !TextUtils.isEmpty(this.emailView.getText()) && this.passwordView.getText() != null && !TextUtils.isEmpty(this.passwordView.getText())) {
            this.loginButton.setEnabled(true);
        } else {
            this.loginButton.setEnabled(false);
        }

    }

    /**
     * Checks run in order: privacy consent first (a toast on failure), then the trimmed address,
     * then its lower-cased form (an error dialog on either failure). Only when all three pass does
     * startLogin run.
     */
    private void attemptLogin() {
        if(!this.privacyCheckBox.isChecked()) {
            ToastUtils2.showShortToast(this, ResourceIds.string.alm_login_check_privacy_policy_on);
        } else {
            String email = this.emailView.getText().toString().trim();
            boolean isValid = EmailValidator.isValidEmail(email);
            if(!isValid) {
                DialogFactory.showDialog(this, this.getString(ResourceIds.string.login_message_title_error_title), this.getString(ResourceIds.string.login_message_error_email));
            } else if (this.emailView != null && !TextUtils.isEmpty(this.emailView.getText())) {
                email = this.emailView.getText().toString().trim();
                // Addresses go in lower case, as the newest login's account step sends them.
                String normalizedEmail = email.toLowerCase();
                // A second validator checks the lower-cased address. Its failure shows a different
                // message from the first check.
                if(!EmailUtils.isValidEmail(normalizedEmail)) {
                    DialogFactory.showDialog(this, this.getString(ResourceIds.string.login_message_title_error_title), this.getString(ResourceIds.string.alm_invalid_email_reminder));
                } else {
                    this.startLogin(normalizedEmail);
                }
            }
        }
    }

    /**
     * Hides the keyboard and shows progress before the online query starts. clearLoginErrors has
     * an empty body.
     */
    private void startLogin(String email) {
        this.clearLoginErrors();
        this.hideKeyboard();
        this.showLoginProgress();
        this.checkAliyunOnline(email);
    }

    @Override
    protected void onLoginFailed(AlimeiSdkException exception) {
    }

    @Override
    protected String getPassword() {
        return this.passwordView.getEditText().getText().toString();
    }

    /**
     * Runs the same consent and address checks as a tap on the login button.
     */
    protected void doLogin() {
        this.attemptLogin();
    }

    /**
     * Routes the online query's outcome. true leads to the account login; false, null and some
     * failures show the account-type message; all other failures show a login-failed dialog.
     */
    private void checkAliyunOnline(String email) {
        this.queryIsAliyunOnline(email, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleAliyunOnline((Boolean)result);
            }

            public void handleAliyunOnline(Boolean online) {
                // When isFinished reports true, the result is only logged and no dialog or login
                // follows.
                if(AlimeiLoginActivity.this.isFinished()) {
                    Logger.d("AlimeiLoginActivity", "queryIsAliyunOnline fail for activity is destroy");
                } else {
                    // A null result is treated the same as false.
                    if(online != null && online.booleanValue()) {
                        AlimeiLoginActivity.this.loginWithAccount();
                    } else {
                        AlimeiLoginActivity.this.showLoginError(AlimeiLoginActivity.this.getString(ResourceIds.string.login_with_aliyun_account), AlimeiLoginActivity.this.getString(ResourceIds.string.login_with_aliyun_account_des));
                    }

                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if(AlimeiLoginActivity.this.isFinished()) {
                    Logger.d("AlimeiLoginActivity", "queryIsAliyunOnline fail for activity is destroy");
                } else {
                    if(exception.isNetworkError()) {
                        // Shows the connectivity message unless the device has a network and the
                        // cause's cause is an UnknownHostException. Only that case falls through
                        // to the account-type message.
                        if(!NetworkUtils2.isNetworkAvailable(AlimeiLoginActivity.this) || exception.getCause() == null || exception.getCause().getCause() == null || !(exception.getCause().getCause() instanceof UnknownHostException)) {
                            AlimeiLoginActivity.this.showLoginError(AlimeiLoginActivity.this.getString(ResourceIds.string.login_message_login_failed), AlimeiLoginActivity.this.getString(ResourceIds.string.connectivity_error));
                            return;
                        }

                        AlimeiLoginActivity.this.showLoginError(AlimeiLoginActivity.this.getString(ResourceIds.string.login_with_aliyun_account), AlimeiLoginActivity.this.getString(ResourceIds.string.login_with_aliyun_account_des));
                    } else {
                        int resultCode = exception.getRpcResultCode();
                        // With a network available and a result code from 400 to 499, the
                        // account-type message is shown. Any other code, or no network, shows the
                        // server's error text instead.
                        if(NetworkUtils2.isNetworkAvailable(AlimeiLoginActivity.this) && resultCode >= 400 && resultCode < 500) {
                            AlimeiLoginActivity.this.showLoginError(AlimeiLoginActivity.this.getString(ResourceIds.string.login_with_aliyun_account), AlimeiLoginActivity.this.getString(ResourceIds.string.login_with_aliyun_account_des));
                        } else {
                            AlimeiLoginActivity.this.showLoginError(AlimeiLoginActivity.this.getString(ResourceIds.string.login_message_login_failed), exception.getErrorMsg());
                            // Logs the code, the message and the typed account for every result
                            // code except 1101.
                            if(exception.getRpcResultCode() != 1101) {
                                Logger.d("AlimeiLoginActivity", String.valueOf(exception.getRpcResultCode()) + ", " + exception.getErrorMsg() + " account:" + AlimeiLoginActivity.this.emailView.getText().toString());
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * This sends the field text trimmed and in lower case, matching the normalized address built
     * in attemptLogin for the online query.
     */
    private void loginWithAccount() {
        String email = this.emailView.getText().toString().trim().toLowerCase();
        String password = this.passwordView.getText().toString();
        // The password goes as typed, and the outcome is handled by the callback from
        // getLoginCallback.
        AlimeiSdkProxy.getAccountApi().login(email, password, this.getLoginCallback());
    }

    @Override
    protected String getAccountName() {
        // Uses the same trim and lower-case normalization as loginWithAccount, so both report the
        // same account name.
        return this.emailView.getText().toString().trim().toLowerCase();
    }

    protected boolean isLoginScreen() {
        return true;
    }

    @Override
    protected boolean isAccountLoginMode() {
        return true;
    }

    protected void showLoginProgress() {
        // Shows the base class progress with the logging-in string. attemptLogin's path and the
        // token path both use it.
        super.showProgress(ResourceIds.string.alm_logining);
    }

    private void clearLoginErrors() {
    }

    public void hideKeyboard() {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService("input_method");
        // When no input method is active, there is no keyboard to hide.
        if(!inputMethodManager.isActive()) {
            return;
        }

        try {
            // Hides the keyboard through each field's window token. Any throwable is ignored, so a
            // failure here never stops the login.
            inputMethodManager.hideSoftInputFromWindow(this.emailView.getEditText().getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(this.passwordView.getEditText().getWindowToken(), 0);
        } catch (Throwable ignored) {
            ;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the instance as gone and unregisters it before releasing resources, mirroring the
        // registration in onCreate.
        this.alive = false;
        ActivityManagerHolder.getInstance().removeActivity(this);
        this.releaseResources();
        this.destroyed = true;
    }

    private void validateInputs() {
        // Runs after every change in either field and repeats the non-empty rule with the fields'
        // own isEmpty checks.
        this.setLoginButtonEnabled(!this.emailView.isEmpty() && !this.passwordView.isEmpty());
        Editable passwordEditable = this.passwordView.getEditText().getText();
        int length = passwordEditable.length();
        // 32 is the space character. A password such as ' abc' or 'abc ' gets an error shown on
        // the field, but the login button stays enabled.
        if(length > 0 && (passwordEditable.charAt(0) == 32 || passwordEditable.charAt(length - 1) == 32)) {
            this.passwordView.getEditText().setError(this.getString(ResourceIds.string.account_password_spaces_error));
        }

    }

    private void setLoginButtonEnabled(boolean enabled) {
        this.loginButton.setEnabled(enabled);
    }

    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }

    private static void putPreference(Context context, String key, String value) {
        // commit writes synchronously. A null value removes the key, as SharedPreferences.Editor
        // documents.
        context.getSharedPreferences("mail_login", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static String getPreference(Context context, String key) {
        // Returns null when the key was never stored.
        return context.getSharedPreferences("mail_login", Context.MODE_PRIVATE).getString(key, (String)null);
    }

    /**
     * With the token path enabled, the current token session is logged out and launch then decides
     * the path again. With the path off, the screen starts only when isLogin is true; otherwise
     * nothing happens.
     */
    public static void launchWithAccount(Context context, Bundle extras, boolean isLogin) {
        if(AliMailMainInterface.getInterfaceImpl().isAlilangEnable()) {
            AliMailMainInterface.getInterfaceImpl().logoutAlilang(context);
            launch(context);
        } else if(isLogin) {
            Intent intent = new Intent(context,AlimeiLoginActivity.class);
            if(extras != null) {
                intent.putExtras(extras);
                // The name is also stored so that prefillAccount can fall back to it later. A
                // missing account_name stores null, which clears the key.
                putPreference(context, "key.account.name", extras.getString("account_name"));
            }
            // Unlike launch, no NEW_TASK flag is set here, so the platform requires an Activity
            // context.
            context.startActivity(intent);
        }
    }

    /**
     * Always starts this screen in a new task, without the token-path check that launch performs.
     */
    public static void launchNewTask(Context context) {
        Intent intent = new Intent(context, AlimeiLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
