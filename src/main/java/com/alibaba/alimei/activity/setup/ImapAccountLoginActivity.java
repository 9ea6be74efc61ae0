/*
 * Lets a user add an IMAP mail account by typing an address and a password, with full addresses
 * suggested from a fixed list of domain suffixes as they type. The Next button is enabled only
 * while both fields hold text. Pressing it checks the address format and shows a progress dialog.
 * It then asks the SDK for all existing accounts so a duplicate can be rejected, and builds an
 * add-account request that reuses server settings from data imported through onActivityResult or
 * from a stored account of the same name. The single shared login listener handles the outcome:
 * success closes the screen with RESULT_OK, a lock error opens a validation screen whose OK result
 * retries the login, and other failures show a dialog or open the server settings screen. The
 * progressDialog field is shared by all these steps and is dismissed before any result dialog is
 * shown.
 */
package com.alibaba.alimei.activity.setup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.util4.EmailValidator;
import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.biz.base.ui.library.widget.SetupEditView;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.request.data.ImapAddAccountRequestData;
import com.alibaba.alimei.sdk.ImapAccountManager;
import com.alibaba.alimei.ui.library.activity.ValidateAccountLockActivity;
import com.alibaba.cloudmail.util.DialogUtils;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.util.DemoUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ImapAccountLoginActivity extends AlimeiActionBarBaseActivity {

    /**
     * showFailureDialog shows an OK dialog for Login; for any other value it only dismisses the
     * progress dialog.
     */
    private enum DialogAction{
        Login, SyncFolder
    }

    /**
     * Each suffix starts with "@", so onTextChanged can compare the typed text from its "@" onward
     * against a whole suffix, or append a suffix to text that has no "@".
     */
    private static final String[] defaultDomains = new String[]{"@corp.example", "@webmail.example","@store.example","@market.example","@wallet.example"};
    private final EmailValidator emailValidator = new EmailValidator();
    private SetupEditView emailView;
    private SetupEditView passwordView;
    private Button nextButton;
    private CustomAlertDialog progressDialog;
    private boolean destroyed;
    private Callback2<UserAccountModel> loginListener;
    /**
     * Assigned in setupViews before the email text watcher is installed; onTextChanged reads its
     * length, so it must not be null by the time any text changes.
     */
    private String[] domainSuffixes = null;
    private EmailSuggestAdapter suggestAdapter;
    /**
     * Static, so it reflects whichever instance last resumed or paused, and isScreenResumed can be read
     * without an instance.
     */
    private static boolean resumed = false;
    private boolean alive = true;
    /**
     * Filled from the extras of a request-code-0 result in onActivityResult. startLogin reuses it
     * only when its receiver account equals the typed email, and it is also handed to
     * ImapServerSettingsActivity on failure.
     */
    private ImapAddAccountRequestData importedRequestData;
    private static int requestCount =0;
    /**
     * Set only by the login listener's success path; onBackPressed turns it into RESULT_OK,
     * otherwise RESULT_CANCELED.
     */
    private boolean loginSucceeded;
    /**
     * Read from a dimension resource in setupViews and applied as a negative horizontal offset,
     * which shifts the suggestion dropdown left by that many pixels.
     */
    private static int popWindowAdjustWidthOffset = 0;
    
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ImapAccountLoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is added only for an Application context, because an activity
        // started from a non-activity context needs a new task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive = true;
        // The activity is registered with ActivityManagerHolder before any view is built.
        ActivityManagerHolder.getInstance().addActivity(this);
        initContent();
    }

    private void initContent() {
        this.setContentView(R.layout.alimei_login_activity);
        setupViews();
    }


    public static boolean isScreenResumed(){
        return resumed;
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


    /**
     * Any exception from setting the text is swallowed; for example, a call made before
     * bindAndConfigureViews has assigned the views fails silently and leaves the fields unchanged.
     */
    public void fillCredentials(String userName, String tempPassword) {
          try {
              emailView.setText(userName);
              passwordView.setText(tempPassword);
          } catch (Exception e) {
          }
    }

    private void setupViews() {
        // The adapter and the suffixes are set before bindAndConfigureViews. That call installs
        // the email text watcher and may prefill the address, and the watcher reads both fields.
        suggestAdapter = new EmailSuggestAdapter(this, null);
        domainSuffixes = defaultDomains;
        bindAndConfigureViews();
        popWindowAdjustWidthOffset = getResources().getDimensionPixelSize(R.dimen.alm_login_pop_window_adjust_width_offset);
        emailView.setThreshold(1);
        // Runs on every global layout, so the dropdown is resized whenever the field or the button
        // moves. Sizes measured before the first layout would be zero.
        emailView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                adjustDropDownSize();
            }
        });
        emailView.getEditText().setAdapter(suggestAdapter);
    }

    private void adjustDropDownSize(){
        // 16dp converted to pixels. At a density of 2.0 this gives 32, so a 600px field gets a
        // 632px wide dropdown.
        int clearViewWidth = (int)(getResources().getDisplayMetrics().density * 16.0F);
        int dropWidth = emailView.getMeasuredWidth();
        emailView.getEditText().setDropDownWidth(clearViewWidth + dropWidth);
        emailView.getEditText().setDropDownHorizontalOffset(-popWindowAdjustWidthOffset);
        emailView.getEditText().setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            int emailViewHeight = emailView.getMeasuredHeight();
            int nextButtonHeight = nextButton.getMeasuredHeight();
            int[] emailLocations = new int[2];
            emailView.getLocationOnScreen(emailLocations);
            int[] nextLocations = new int[2];
            // With the email field at y=200 and 100px tall, and the button at y=700 and 120px
            // tall, dropHeight = 120 + 700 - (100 + 200) = 520.
            nextButton.getLocationOnScreen(nextLocations);
            // popup spans from the bottom of the email field to the bottom of the next button
            int dropHeight = nextButtonHeight + nextLocations[1] - (emailViewHeight + emailLocations[1]);
            // getDeclaredField searches only the runtime class of the edit text. If mPopup is not
            // declared there, the exception is caught below and the height stays WRAP_CONTENT.
            Field popup =  emailView.getEditText().getClass().getDeclaredField("mPopup");
            popup.setAccessible(true);
            // From API 11 the popup field is read as a ListPopupWindow, and before that as a
            // PopupWindow. A cast that does not match throws and is caught below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ListPopupWindow listPopupWindow = (ListPopupWindow) popup.get(emailView.getEditText());
                listPopupWindow.setHeight(dropHeight);
            } else {
                PopupWindow pw = (PopupWindow) popup.get(emailView.getEditText());
                pw.setHeight(dropHeight);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindAndConfigureViews() {
        nextButton = (Button) ActivityUtils.findView(this, R.id.next);
        // The button starts disabled; the text watchers enable it once both fields have text.
        nextButton.setEnabled(false);
        ActivityUtils.<View>findView(this, R.id.alm_logo).setVisibility(View.GONE);
        ActivityUtils.<View>findView(this, R.id.login_with_face_layout).setVisibility(View.GONE);
        ActivityUtils.<View>findView(this, R.id.fogot_password).setVisibility(View.GONE);
        ActivityUtils.<View>findView(this, R.id.login_label).setVisibility(View.VISIBLE);
        emailView = (SetupEditView) ActivityUtils.findView(this, R.id.account_email);
        // Email variation with plain text class, so the keyboard offers an address layout;
        // IME_ACTION_NEXT moves focus on to the password.
        emailView.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        emailView.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailView.setOpsViewImageResource(R.drawable.setup_edit_delete_icon_selector);
        emailView.setOpsViewVisible(View.GONE);

        passwordView = (SetupEditView) ActivityUtils.findView(this, R.id.account_password);
        passwordView.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordView.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordView.setImageTokenResource(R.drawable.alm_login_password_normal);
        passwordView.setOpsViewImageResource(R.drawable.alm_login_password_show_hide);

        setListeners();

        // startWithAccount supplies the "accountName" extra. The address is filled with an empty
        // password and focus moves to the password field.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("accountName"))){
            fillCredentials(getIntent().getStringExtra("accountName"), "");
            passwordView.requestFocus();
        }
    }

    private void setListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndLogin();
            }
        });

        emailView.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(s)) {
                    emailView.setClearViewVisible(View.GONE);
                } else {
                    emailView.setClearViewVisible(View.VISIBLE);
                }
                // Suggestions are rebuilt on every change.
                {
                    int count2 = domainSuffixes.length;
                    List<String> nameList = new ArrayList<String>();
                    if (s.toString().contains("@")) {
                        String userName = s.toString();
                        int index = userName.indexOf("@");
                        for (int i = 0; i < count2; i++) {
                            String domainName = domainSuffixes[i];
                            if (domainName.contains(userName.substring(index,  userName.length()))) {
                                StringBuilder userBuilder = new StringBuilder(userName.subSequence(0, index));
                                userBuilder.append(domainName);
                                // A suggestion equal to what is already typed is dropped, so a
                                // fully typed address does not suggest itself.
                                if (!userBuilder.toString().equals(userName)) {
                                    nameList.add(userBuilder.toString());
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < count2; i++) {
                            String domainName = domainSuffixes[i];
                            StringBuilder sb = new StringBuilder(s);
                            nameList.add(sb.append(domainName).toString());
                        }
                    }
                    suggestAdapter.setSuggestions(nameList);
                    suggestAdapter.notifyDataSetChanged();
                }
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputs();
            }
        });
        emailView.setClearViewOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Setting null empties the field, which runs the text watcher and hides the clear
                // view again. Returning false leaves the touch unconsumed.
                emailView.getEditText().setText(null);
                return false;

            }
        });

        passwordView.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s == null || TextUtils.isEmpty(s)) {
                    passwordView.setClearViewVisible(View.GONE);
                } else {
                    passwordView.setClearViewVisible(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputs();
            }
        });
        passwordView.setClearViewOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordView.getEditText().setText(null);
                return false;
            }
        });

        passwordView.setOpsViewOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor position is taken as the text length (0 when empty) so it can be put
                // back at the end after the input type changes.
                int curInputType = passwordView.getEditText().getInputType();
                int curIdx = 0;
                if(passwordView.getText() != null && !TextUtils.isEmpty(passwordView.getText())) {
                    curIdx = passwordView.getText().length();
                }
                // Visibility is switched by clearing or setting only the password variation bit.
                // The other input type bits are kept, and the icon is swapped to match the new
                // state.
                if ((curInputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                    passwordView.getEditText().setInputType(curInputType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordView.setOpsViewImageResource(R.drawable.alm_login_password_show);
                } else {
                    passwordView.getEditText().setInputType(curInputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordView.setOpsViewImageResource(R.drawable.alm_login_password_show_hide);
                }
                passwordView.getEditText().setSelection(curIdx);
                return false;
            }
        });

        emailView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch anywhere on the composite view moves focus to its inner edit text;
                // returning false lets the touch continue.
                emailView.focusEditText();
                return false;
            }
        });
        passwordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordView.focusEditText();
                return false;
            }
        });
    }

    private void updateNextButtonState() {
        // Both null and empty text count as missing, so the button is enabled only when both
        // fields have at least one character.
        if(emailView.getText() == null || TextUtils.isEmpty(emailView.getText()) ||
                passwordView.getText() == null || TextUtils.isEmpty(passwordView.getText())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    private void validateAndLogin() {
        //验证邮箱地址的有效性和格式
        if (!emailValidator.isValidEmail(emailView.getText().toString().trim())) {
            DialogUtils.showOkDialog(ImapAccountLoginActivity.this, getString(R.string.alm_login_email_error_title),
                    getString(R.string.alm_login_email_error_content), null);
        } else {
            startLogin();
        }
    }

    protected void showProgressDialog() {
        // A new dialog replaces the field on each call, so later dismiss calls act only on the
        // most recent one.
        progressDialog = new CustomAlertDialog(ImapAccountLoginActivity.this);
        progressDialog.setTitle(getString(R.string.alm_imap_login_title));
        progressDialog.setMessage(getString(R.string.alm_imap_logining));
        progressDialog.show();
        progressDialog.setIndeterminate(true);
    }

    private void startLogin() {
        // Only the email is trimmed. The password is sent exactly as typed, which is why
        // checkInputs warns about leading or trailing spaces.
        final String email = emailView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        showProgressDialog();
        Callback2<List<UserAccountModel>> callback = new Callback2<List<UserAccountModel>>() {
            @Override
            public void onSuccess(List<UserAccountModel> accountModels) {
                handleAccounts(accountModels);
            }

            public void handleAccounts(List<UserAccountModel> accounts) {
                for (final UserAccountModel account : accounts) {
                    // The duplicate check uses String.equals, so it is exact and case-sensitive:
                    // "Bob@x" does not match a stored "bob@x". On a match no request is sent.
                    if (email.equals(account.accountName)) {
                        {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            DialogUtils.showOkDialog(ImapAccountLoginActivity.this,
                                    getString(R.string.alm_account_add_repeat),
                                    getString(R.string.alm_account_add_repeat_detail),
                                    null);
                            return;
                        }
                    }
                }
                // Imported settings are reused only for the same receiver account, and the typed
                // password replaces the imported receiver password.
                if(importedRequestData != null && email.equals(importedRequestData.ReceiverAccountDetail.ReceiverAccount)) {
                    importedRequestData.ReceiverAccountDetail.ReceiverPassword = password;
                    addImapAccount(importedRequestData);
                } else {
                    ImapAddAccountRequestData requestData = buildRequestData(email, password);
                    addImapAccount(requestData);
                }

            }

            @Override
            public void onException(AlimeiSdkException exception) {
                exception.fillInStackTrace();
                Log.d("ImapAccountLoginActivity", "loginException ", exception);
                showFailureDialog(DialogAction.Login, getString(R.string.account_setup_failed_dlg_title),
                        getString(R.string.account_setup_failed_dlg_title));
            }
        };
        AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
        if(accountApi != null) {
            // The query runs asynchronously, and the keyboard is hidden right after it is issued,
            // whatever the query later returns.
            accountApi.queryAllAccounts(callback);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                showFailureDialog(DialogAction.Login, getString(R.string.account_setup_failed_dlg_title),
                        getString(R.string.account_setup_failed_dlg_title));
            }
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailView.getWindowToken(), 0);
    }

    private ImapAddAccountRequestData buildRequestData(String name, String password) {
        ImapAddAccountRequestData accountInfo = new ImapAddAccountRequestData(name, password, null, null, null, null, null, null, null, null, null, null, null);
        // Each override below keeps the value the constructor set whenever the stored value is
        // empty or SSL is off. For example, a blank incomingPort leaves the default receiver port
        // in place.
        UserAccountModel account = AlimeiSdkProxy.getAccountApi().queryAccountByNameSync(name);
        if (account != null) {
            // The stored account keeps its servers as incoming*/smtp*; an SSL receiver is method 3
            // and an SSL sender method 1, as the server settings page reads them.
            accountInfo.ReceiverAccountDetail.ReceiverServer = account.incomingServer;
            accountInfo.ReceiverAccountDetail.ReceiverServerPort = TextUtils.isEmpty(account.incomingPort) ? accountInfo.ReceiverAccountDetail.ReceiverServerPort : Integer.valueOf(account.incomingPort);
            accountInfo.ReceiverAccountDetail.TransMethod = account.incomingSsl ? 3 : accountInfo.ReceiverAccountDetail.TransMethod;
            accountInfo.SenderAccountDetail.SenderPassword = TextUtils.isEmpty(account.smtpPassword) ? accountInfo.SenderAccountDetail.SenderPassword : account.smtpPassword;
            accountInfo.SenderAccountDetail.SenderServer = account.smtpServer;
            accountInfo.SenderAccountDetail.SenderServerPort = TextUtils.isEmpty(account.smtpPort) ? accountInfo.SenderAccountDetail.SenderServerPort : Integer.valueOf(account.smtpPort);
        }
        return accountInfo;
    }

    private void addImapAccount(ImapAddAccountRequestData requestData) {
        // The account logs in through the SDK's IMAP login with ports passed as strings; SSL is
        // receiver method 3 and sender method 1.
        ImapAccountManager.addImapAccount(
        		requestData.ReceiverAccountDetail.ReceiverAccount,
        		requestData.ReceiverAccountDetail.ReceiverPassword, 
        		requestData.ReceiverAccountDetail.ReceiverServer, 
        		String.valueOf(requestData.ReceiverAccountDetail.ReceiverServerPort), 
        		requestData.ReceiverAccountDetail.TransMethod == 3,
                requestData.SenderAccountDetail.SenderPassword, 
                requestData.SenderAccountDetail.SenderServer, 
                String.valueOf(requestData.SenderAccountDetail.SenderServerPort), 
                requestData.SenderAccountDetail.TransMethod == 1,
                getLoginListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden and the dialog dismissed during teardown; any error from
        // dismissing is ignored so the rest of onDestroy still runs.
        hideKeyboard();
        alive = false;
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Throwable ignore) {
            }
        }
        destroyed = true;
    }

    private void checkInputs() {
        // The button state is recomputed here on every change of either field, alongside
        // updateNextButtonState.
        setNextButtonEnabled(!TextUtils.isEmpty(emailView.getText()) && !TextUtils.isEmpty(passwordView.getText()));
        Editable text = passwordView.getEditText().getText();
        int length = text.length();
        // Returning early on empty text keeps charAt(length - 1) from being called with -1. A
        // password such as " abc" or "abc " gets the spaces error.
        if (length <= 0) return;
        if (text.charAt(0) == ' ' || text.charAt(length - 1) == ' ')
            passwordView.getEditText().setError(getString(R.string.account_password_spaces_error));
    }

    private void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    private Callback2<UserAccountModel> getLoginListener() {
        // Created once and reused, so every addImapAccount call, including retries after the lock
        // screen, reports to the same listener.
        if(loginListener == null){
            loginListener = new Callback2<UserAccountModel>() {
                @Override
                public void onSuccess(UserAccountModel account) {
                    handleLoginResult(account);
                }

                public void handleLoginResult(UserAccountModel account) {
                    // A non-null account means success. The dialog is dismissed before
                    // onBackPressed so that onBackPressed reaches its result branch and finishes
                    // with RESULT_OK instead of only closing the dialog.
                    if (account != null) {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                        loginSucceeded = true;
                        onBackPressed();
                    } else {
                        // A null account opens the server settings screen with the typed
                        // credentials and any imported data, and a failure dialog is also shown
                        // here.
                        ImapServerSettingsActivity.start(ImapAccountLoginActivity.this,
                                emailView.getText().toString(),
                                passwordView.getText().toString(),
                                importedRequestData);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            showFailureDialog(DialogAction.Login, getString(R.string.account_setup_failed_dlg_title) ,
                                    getString(R.string.account_setup_failed_dlg_title));
                        }
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Error code 1119 with lock data opens the lock screen with request code 1001;
                    // onActivityResult retries the login when that screen returns RESULT_OK.
                    if(exception.getRpcResultCode() == 1119 && exception.getExceptionData() != null) {
                        String token = exception.getExceptionData().getSessionId();
                        launchAccountLock(token);
                    } else {
                        // When there is no lock data: a network error shows the connectivity
                        // message, codes 7 and 131589 show the login error, and any other code
                        // opens the server settings screen.
                        if (exception.isNetworkError()) {
                            showFailureDialog(DialogAction.Login, getString(R.string.account_setup_failed_dlg_title),
                                    getString(R.string.connectivity_error));
                        } else if (exception.getRpcResultCode() == 7 || exception.getRpcResultCode() == 131589) {
                            showFailureDialog(DialogAction.Login, getString(R.string.account_setup_failed_dlg_title),
                                    getString(R.string.alm_login_error));
                        } else {
                            ImapServerSettingsActivity.start(ImapAccountLoginActivity.this,
                                    emailView.getText().toString(),
                                    passwordView.getText().toString(),
                                    importedRequestData);
                        }
                    }
                }
            };
        }
        return loginListener;
    }

    private void launchAccountLock(String token) {
        // 1001 is the request code that onActivityResult matches to retry the login.
        ValidateAccountLockActivity.launch(this, emailView.getText().toString(), token, 1001);
    }

    private void showFailureDialog(DialogAction action, String message, String details) {
        // The progress dialog is first turned into a non-indeterminate dialog showing the message
        // as its title and the details as its body. For Login it is then dismissed and a separate
        // OK dialog shows the same text.
        if(progressDialog != null){
            progressDialog.cleanButton();
            progressDialog.setTitle(message);
            progressDialog.setMessage(details);
            progressDialog.setIndeterminate(false);
        }
        switch (action) {
            case Login:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                DialogUtils.showOkDialog(ImapAccountLoginActivity.this, message, details, null);
                break;
            default:
            	progressDialog.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the lock screen returns OK, both progress dialogs are closed and validateAndLogin
        // runs again, rebuilding the request from the current field contents.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            DemoUtil.dismissProgressDialog();
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Throwable ignore) {
                }
            }
            validateAndLogin();
        }
        // Handled for any result code. If data is null or building the request throws, the
        // exception is swallowed and the previous importedRequestData is kept.
        if(requestCode == 0) {
            try {
                importedRequestData = new ImapAddAccountRequestData(data.getStringExtra("ReceiverAccount"), 
                		data.getStringExtra("ReceiverPassword"), 
                		data.getStringExtra("ReceiverServer"), 
                		data.getStringExtra("ReceiverServerPort"), 
                		data.getStringExtra("ReceiverTransMethod"), 
                		data.getStringExtra("ReceiverAccount"), 

                        data.getStringExtra("SenderAccount"), 
                        data.getStringExtra("SenderPassword"), 
                        data.getStringExtra("SenderServer"), 
                        data.getStringExtra("SenderServerPort"), 
                        data.getStringExtra("SenderTransMethod"), 
                        data.getStringExtra("ReceiverAccount"), "1");
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A back press while the progress dialog is showing only dismisses it. Otherwise the
        // result is set from loginSucceeded and the activity closes.
        if(progressDialog != null && progressDialog.isShowing()){
            try{
                progressDialog.dismiss();
            }catch (Throwable ignore){ }
        }else{
            Intent i = new Intent();
            setResult(loginSucceeded ? RESULT_OK : RESULT_CANCELED, i);
            hideKeyboard();
            super.onBackPressed();
        }
    }

    private void hideKeyboard() {
        try {
            Context appContext = getApplicationContext();
            String service = Context.INPUT_METHOD_SERVICE;
            InputMethodManager imManager = (InputMethodManager) appContext.getSystemService(service);
            Activity activity = this;
            View view = activity.getCurrentFocus();
            // When no view has focus, getCurrentFocus returns null and the resulting exception is
            // caught, so the keyboard is left as it is.
            if (imManager.isActive()) {
                IBinder windowToken = view.getApplicationWindowToken();
                imManager.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception exception) {
        }
    }

    public  static void startFromActivity(Activity activity) {
        Intent newIntent = new Intent(activity, ImapAccountLoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is set unconditionally, unlike start, which adds it only for an
        // Application context.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(newIntent);
    }

    public void onViewDissmissed(View view) {
        hideKeyboard();
    }

    public static void startWithAccount(Context context, String accountName)  {
        Intent newIntent = new Intent(context, ImapAccountLoginActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The account name is read back in bindAndConfigureViews to prefill the address and focus
        // the password.
        newIntent.putExtra("accountName", accountName);
        context.startActivity(newIntent);
    }
}
