/*
 * Login screen for account-and-password login, or for one-step login when presenter.isInstalled
 * reports the needed app present. Both paths go through requestPermissionsThen, which switches to
 * the loading view and calls LoginPresenter only when no requested permission is rejected. The
 * presenter answers through this activity's callbacks. Errors restore the form and show a dialog,
 * and success goes to the main screen. Second-auth or public-account cases start another activity
 * and finish this one. An optional LoginTheme from AliLoginManager styles the views, and the
 * presenter is attached in onStart and detached in onStop.
 */
package com.obravex.alilang.login.login;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.obravex.alilang.login.AliLoginManager;
import com.obravex.alilang.login.LoginCallback;
import com.obravex.alilang.login.SecondAuthParams;
import com.obravex.alilang.login.auth.SecondAuthActivity;
import com.obravex.alilang.login.exchange.PublicAccountActivity;
import com.obravex.alilang.login.mvp.view.BaseActivity;
import com.obravex.alilang.login.utils.LoginNavigator;
import com.obravex.alilang.login.widget.AlertDialogFragment;
import com.obravex.alilang.login.widget.ConfirmDialogFragment;

import ui.Colors;
import ui.Layouts;
import ui.LoginTheme;
import ui.SecondAuthLauncher;
import ui.Strings;
import ui.ViewIds;

import logging.LoginLogger;
import contract.FocusListener;
import oc.PermissionInfo;
import permission.PermissionUtils;
import callback.PermissionResultCallback;

import java.util.List;

public class LoginActivity  extends BaseActivity implements FocusListener, LoginCallback.AuthCancelCallback {

    /**
     * Tag used for every LoginLogger error line this activity writes.
     */
    private static final String TAG2 = LoginLogger.tagFor(LoginActivity.class);
    private LoginPresenter presenter;

    private View loadingView;
    private View formView;
    /**
     * Created on the first tap of the popup anchor and reused after that.
     */
    private LoginPopupWindow popup ;
    EditText accountInput;
    EditText passwordInput;
    Button loginButton;

    /**
     * Needs the presenter already built, since it reads savedAccount here and isInstalled on taps.
     * onCreate creates the presenter first.
     */
    private void initViews() {
        RelativeLayout welcomeContainer = findViewById(ViewIds.header_layout);
        ImageView logoView = findViewById(ViewIds.logo_image);
        loadingView = findViewById(ViewIds.login_loading);
        formView = findViewById(ViewIds.login_form);
        accountInput = (EditText) findViewById(ViewIds.account_input);
        passwordInput = (EditText) findViewById(ViewIds.password_input);
        CheckBox showPasswordBox = (CheckBox) findViewById(ViewIds.show_password);
        loginButton = (Button) findViewById(ViewIds.login_button);

        // One watcher is shared by both fields, so the login button is enabled only while both
        // account and password are non-empty.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(accountInput.getText().toString()) && !TextUtils.isEmpty(passwordInput.getText().toString())) {
                   loginButton.setClickable(true);
                   loginButton.setEnabled(true);
                } else {
                    loginButton.setClickable(false);
                    loginButton.setEnabled(false);
                }
            }
        };

        // The saved account is filled in before the watcher is added, so this text does not fire
        // afterTextChanged. The button's first enabled state therefore comes from the layout.
        accountInput.setText(presenter.savedAccount());
        accountInput.addTextChangedListener(watcher);
        accountInput.setOnFocusChangeListener(LoginActivity.this);
        passwordInput.addTextChangedListener(watcher);
        passwordInput.setOnFocusChangeListener(this);
        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it. Each branch then
                // puts the cursor after the last character.
                if (isChecked) {
                    passwordInput
                        .setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    passwordInput
                        .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });

        // A null theme keeps the layout's default look. The later block that styles the anchor,
        // link, footer and one-step area checks for null the same way.
        LoginTheme theme = AliLoginManager.getInstance().theme();
        if (theme != null) {
            theme.applyHeader(welcomeContainer, logoView);
            theme.applyInputs(formView, accountInput, passwordInput, showPasswordBox);
            theme.applyLoginButton(loginButton);
        }

        TextView resetPwdView = findViewById(ViewIds.reset_password);
        resetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws if no app can handle the VIEW intent. The exception is only
                // printed, so the tap then does nothing visible.
                try {
                    Intent intent =
                        new Intent("android.intent.action.VIEW",
                            Uri.parse("https://login.company.example/reset/resetPwdMethod.htm"));
                    startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        TextView popupAnchorView = findViewById(ViewIds.popup_anchor);
        popupAnchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing popup that reports it cannot show makes the tap a no-op.
                if(popup!=null && !popup.canShow()){
                    return;
                }
                LoginActivity activity = LoginActivity.this;
                View root = activity.findViewById(ViewIds.login_root);
                if (popup == null) {
                    // The size is the space below the anchor: for a root 1600 high and an anchor
                    // at y 1000 with height 60, the height is 1600 - 1000 - 60 = 540. The popup is
                    // built once, so later layout changes do not resize it.
                    int height = (int) (root.getHeight() - v.getY() - v.getHeight());
                    popup =
                        new LoginPopupWindow(activity,formView.getWidth(), height);
                }
                popup.show(root, v, root.getHeight());
            }
        });

        ViewGroup oneStepButton = (ViewGroup) findViewById(ViewIds.one_step_login);
        oneStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The theme hook runs on every tap, before the install check.
                LoginTheme theme = AliLoginManager.getInstance().theme();
                if (theme != null) {
                    theme.onOneStepTapped(view);
                }
                if (presenter.isInstalled(LoginActivity.this)) {
                    onOneStepClicked();
                } else {
                    showInstallDialog();
                }
            }
        });
        if (theme != null) {
            theme.applyPopupAnchor(popupAnchorView);
            theme.applyResetPasswordLink(resetPwdView);
            theme.applyFooter((FrameLayout) findViewById(ViewIds.footer_container));
            theme.applyOneStepArea(oneStepButton);
        }
    }

    /**
     * The title is set only when non-empty, so a null title leaves the dialog's default.
     * commitAllowingStateLoss lets the dialog be added even after state is saved, when a late
     * callback may arrive.
     */
    private void showErrorDialog(String title, String message) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            fragment.setTitle(title);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "Error_Alert_Dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * presenter.install is bound to the listener set through setCancelListener. No other listener
     * is set here.
     */
    private void showInstallDialog() {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setMessage(getString(Strings.install_alilang_message))
            .setConfirmText(getString(Strings.install_confirm))
            .setCancelText(getString(Strings.install_cancel))
            .setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.install(LoginActivity.this);
                }
            });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "Install_Alilang_Dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * The field values are read inside the Runnable, so they are taken when the permission result
     * arrives, not at the moment of the click.
     */
    void onLoginClicked() {
        requestPermissionsThen(new Runnable() {
            @Override
            public void run() {
                presenter.login(accountInput.getText().toString(), passwordInput.getText().toString());
            }
        });
    }

    void requestPermissionsThen(final Runnable onGranted) {
        String[] permissions;
        // READ_EXTERNAL_STORAGE is added only from API 16, where that permission constant was
        // introduced. Older devices ask for the other two.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissions = new String[] {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        } else {
            permissions = new String[] {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }

        PermissionUtils.request(new PermissionResultCallback() {
                @Override
                public void onResult(List<PermissionInfo> passed, List<PermissionInfo> rejected) {
                    // Every permission must be granted. A single rejection reports code -1 through
                    // onLoginError, for the one-step path too, and the presenter is never called.
                    // The isFinishing check skips the dialog when the activity is closing.
                    if (rejected.isEmpty()) {
                        showLoadingState();
                        onGranted.run();
                    } else if (!isFinishing()){
                        onLoginError(-1, getString(Strings.permission_denied));
                    }
                }
            },
            permissions);
    }

    void onOneStepClicked() {
        requestPermissionsThen(new Runnable() {
            @Override
            public void run() {
                presenter.oneStepLogin(LoginActivity.this);
            }
        });
    }

    /**
     * Only the form is swapped for the spinner. The login button is set visible in both this and
     * showFormState.
     */
    void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        formView.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }

    void showFormState() {
        loadingView.setVisibility(View.GONE);
        formView.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
    }

    /**
     * 帐户密码登录回调失败信息
     */
    @Override
    public void onLoginError(int errorCode, String errorMsg) {
        // The form comes back first so the user can retry. Then the error is logged, shown in an
        // untitled dialog, and its code passed to LoginNavigator.handleError.
        showFormState();
        LoginLogger.error(TAG2,"Error, code:" + errorCode + " msg:" + errorMsg);
        showErrorDialog(null, errorMsg);
        LoginNavigator.handleError(errorCode);
    }

    /**
     * 一键登录Session获取回调失败信息
     */
    @Override
    public void onSessionError(int errorCode, String errorMsg) {
        // Unlike the other two error callbacks, this one does not pass the code to
        // LoginNavigator.handleError.
        showFormState();
        LoginLogger.error(TAG2,"Error, Get One Step Login Session Error, code:" + errorCode + " msg:" + errorMsg);
        showErrorDialog(null, errorMsg);
    }

    @Override
    protected int getStatusBarColor() {
        return Colors.status_bar;
    }

    /**
     * 二次认证
     */
    @Override
    public void onSecondAuthRequired(String userEmpId, boolean isMail, boolean isOps, boolean isFullscreen) {
        // A launcher registered on AliLoginManager takes over when present. Otherwise the built-in
        // SecondAuthActivity starts, with true passed for its last flag instead of isFullscreen.
        // This screen finishes in both cases.
        SecondAuthLauncher launcher = AliLoginManager.getInstance().secondAuthLauncher();
        if (launcher == null) {
            startActivity(SecondAuthActivity.createIntent(this, userEmpId, isMail, isOps, true));
        } else {
            SecondAuthParams params = new SecondAuthParams(userEmpId, isMail, isOps, isFullscreen);
            launcher.launch(this, params);
        }
        finish();
    }

    @Override
    public void onAuthCancelled() {
        // The presenter is cancelled before finishing, so the pending login is dropped along with
        // the screen.
        presenter.cancel();
        finish();
    }

    /**
     * 多人同登录，无法自动确定帐号，跳转到多人登录选择界面
     */
    @Override
    public void onPublicAccountRequired() {
        startActivity(new Intent(this, PublicAccountActivity.class));
        // Finishing removes this screen, so leaving the account list does not return to the login
        // form.
        finish();
    }

    /**
     * 一键登录回调失败信息
     */
    @Override
    public void onOneStepError(int errorCode, String errorMsg) {
        showFormState();
        LoginLogger.error(TAG2,"Error, One Step Login Error, code:" + errorCode + " msg:" + errorMsg);
        showErrorDialog(getString(Strings.one_step_login_error), errorMsg);
        LoginNavigator.handleError(errorCode);
    }

    /**
     * 登录成功，跳转到首页
     */
    @Override
    public void onSuccess() {
        // No finish here; what happens to this activity is left to LoginNavigator.navigateToMain.
        LoginNavigator.navigateToMain(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_login);
        // The presenter must exist before initViews, which reads its saved account.
        presenter = new LoginPresenter();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null check guards the destroy call.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent brought to this running screen always returns it to the form, clearing any
        // loading view left from a previous attempt.
        showFormState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when the presenter asks to resume is the loading view shown, and it is shown before
        // presenter.resume is called.
        if (presenter.shouldResume(this)) {
            showLoadingState();
            presenter.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attached here and detached in onStop, matching the time the screen is visible.
        presenter.attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.detach();
    }

}
