/*
 * Main login screen. It adds a privacy-agreement gate to account input validation, maps login
 * errors to alert dialogs and sends resolved accounts to OAuth or password login. Validation fails
 * while the visible agreement box is unchecked and shows a dialog with a policy link, and
 * confirming it checks the box and retries performLogin. A hidden entry view opens the environment
 * page after five taps unless ArtifactRegistry.isModeThird() is true.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.log3.CMailLogger;
import app.account.util.DialogFactory;
import app.context2.ArtifactRegistry;
import app.dialog.BaseDialog;
import app.util4.NetworkUtils2;
import app.util4.ThrowableUtils;

import com.alibaba.alimei.biz.base.ui.library.utils.UrlUtils;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.restfulapi.oauth.OAuthHelper;
import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.login.MailAccountType;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.IconFontCheckBox;

import java.net.UnknownHostException;

public class MailANMainLoginFragment extends MailBaseANLoginFragment {

    /**
     * Static, so the tap count is shared by every instance and survives the fragment being
     * recreated within the same process.
     */
    private static int clickCount = 0;

    private View privacyLayout;

    private IconFontCheckBox agreeCheckBox;

    private TextView privacyLink;

    private View secretEntry;

    @Override
    protected void bindViews(View contentView) {
        super.bindViews(contentView);
        secretEntry = findViewIn(contentView, ResourceIds.secret_entry);
        privacyLayout = findViewIn(contentView, ResourceIds.privacy_layout);
        agreeCheckBox = findViewIn(contentView, ResourceIds.agree_checkbox);
        privacyLink = findViewIn(contentView, ResourceIds.privacy_link);
        accountInput.setHint(UiResourceIds.account_input_hint);
        // Hiding the layout also removes the agreement requirement, because isAccountInputValid
        // only checks the box while the layout is visible.
        if (!BaseComponent.getService().isPrivacyAgreementEnabled()) {
            privacyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLoginException(AlimeiSdkException e) {
        CMailLogger.logError("MailANMainLoginFragment", "login_error, mAccountName = " + getAccountName()
                + ", " + ThrowableUtils.getStackTraceString(e) + ", " + e.getErrorMsg());
        // A network error while the device is online, where the cause's own cause is an
        // UnknownHostException, is reported as an account error. Every other network error gets
        // the generic network dialog.
        if (e.isNetworkError()) {
            if (NetworkUtils2.isNetworkAvailable(AliMailSDK.getContext())) {
                final Throwable cause = e.getCause();
                if (cause != null) {
                    Throwable rootCause = cause.getCause();
                    if (rootCause instanceof UnknownHostException) {
                        DialogFactory.showDialog(activity, getString(UiResourceIds.alert_title),
                                getString(UiResourceIds.login_account_error));
                        return;
                    }
                }
            }
            DialogFactory.showDialog(activity, getString(UiResourceIds.network_error_title),
                    getString(UiResourceIds.network_error_message));
            return;
        }

        // Only when online, RPC codes 400 to 499 count as account errors: 401 shows the account
        // error text, while 500, or any code while offline, shows the exception's own message.
        int errorCode = e.getRpcResultCode();
        if (NetworkUtils2.isNetworkAvailable(AliMailSDK.getContext())) {
            if (errorCode >= 400 && errorCode < 500) {
                DialogFactory.showDialog(activity, getString(UiResourceIds.alert_title),
                        getString(UiResourceIds.login_account_error));
                return;
            }
        }

        DialogFactory.showDialog(activity, getString(UiResourceIds.alert_title), e.getErrorMsg());
    }

    @Override
    protected void onAccountTypeResolved(MailAccountType accountType) {
        // Any account type other than ALIMAIL stops here with the account error dialog. ALIMAIL
        // goes to OAuth login when OAuth is enabled for the account, and to password login
        // otherwise.
        if (accountType != MailAccountType.ALIMAIL) {
            DialogFactory.showDialog(activity, getString(UiResourceIds.alert_title),
                    getString(UiResourceIds.login_account_error));
            return;
        }
        if (OAuthHelper.isOAuthEnabled(getAccountName())) {
            openOAuthLogin();
        } else {
            openPasswordLogin(accountType);
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds2.fragment_main_login;
    }

    private void onSecretEntryClick(View view) {
        clickCount++;
        // Taps one to four only count up. The fifth opens the environment page and resets the
        // count to zero.
        if (clickCount < 5) {
            return;
        }

        AliMailMainInterface.getInterfaceImpl().nav2EnviromentPage(getActivity());
        clickCount = 0;
    }

    @Override
    protected boolean isPasswordLoginMode() {
        return true;
    }

    @Override
    protected boolean isAccountInputValid() {
        if (!super.isAccountInputValid()) {
            return false;
        }
        // Input is valid when the agreement layout is not visible or the box is checked.
        boolean valid = privacyLayout.getVisibility() != View.VISIBLE || agreeCheckBox.isChecked();
        // 当前是否需要签署隐私协议
        if (!valid) {
            String content = getString(UiResourceIds.privacy_agreement_prompt);

            // Builds the prompt followed by an HTML anchor of the form <a href="policy
            // url">label</a>. UrlUtils.buildMessage then turns it into spanned text for the
            // dialog.
            StringBuilder builder = new StringBuilder(content).append("<a ").append("href=")
                    .append("\"");
            builder.append(AliMailSettingInterface.getInterfaceImpl().getPrivatePolicyUrl()).append("\"").append(">");
            // The link label is chosen by isGp, in the same way as the label set in
            // onActivityCreated.
            if (AliMailMainInterface.getInterfaceImpl().isGp()) {
                builder.append(getString(UiResourceIds.privacy_policy_gp));
            } else {
                builder.append(getString(UiResourceIds.privacy_policy));
            }
            builder.append("</a>");

            SpannableStringBuilder spannedContent = UrlUtils.buildMessage(activity, builder.toString());

            BaseDialog baseDialog = DialogFactory.createDialog(activity, getString(UiResourceIds.alert_title), spannedContent,
                getString(UiResourceIds.dialog_cancel),
                getString(UiResourceIds.dialog_confirm),
                new DialogFactory.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        agreeCheckBox.setChecked(true);
                        performLogin();
                    }
                });
            if (baseDialog != null) {
                // LinkMovementMethod makes the policy link in the dialog message clickable. A null
                // dialog is skipped.
                baseDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
            }

        }
        // Returns false while the dialog is shown, so this login attempt stops. Login only
        // continues through the confirm handler, which checks the box and calls performLogin
        // again.
        return valid;
    }

    @Override
    protected void initData() {
        super.initData();
        // A click toggles the checked state itself, and the change listener below then updates the
        // box's label to match.
        agreeCheckBox.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });
        agreeCheckBox.setOnCheckedChangeListener(this::onAgreeCheckedChanged);
        privacyLink.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AliMailSettingInterface.getInterfaceImpl().nav2PrivacyPolicyPage(activity);
            }
        });
        if (!ArtifactRegistry.isModeThird()) {
            secretEntry.setOnClickListener(this::onSecretEntryClick);
        }
    }

    /**
     * Swaps the checkbox text between the checked and unchecked labels each time its state
     * changes.
     */
    private void onAgreeCheckedChanged(IconFontCheckBox checkBox, boolean checked) {
        int resId = checked ? UiResourceIds.privacy_checkbox_checked : UiResourceIds.privacy_checkbox_unchecked;
        agreeCheckBox.setText(resId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (AliMailMainInterface.getInterfaceImpl().isGp()) {
            privacyLink.setText(UiResourceIds.privacy_policy_gp);
        } else {
            privacyLink.setText(UiResourceIds.privacy_policy);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
