/*
 * Shows an account name and a button that asks the mail SDK to export that account's personal
 * data. onCreate reads the account name from the intent and finishes at once if it is missing. The
 * button calls exportPersonalInfo, whose callback opens the result screen when the export reports
 * an attachment and shows a failure dialog otherwise. Callbacks that arrive after the activity has
 * finished are dropped, so no UI is shown on a closed screen.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import app.dialog.BaseDialog2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;

import app.util2.ToastUtils2;

import app.account.api.Callback2;

import app.res2.LayoutIds;
import app.res2.MailSettingsNavigator;
import app.res2.StringIds;
import app.res2.ViewIds;

import app.account4.AlimeiSdkProxy;

import app.util4.ValueParser;

import app.log4.Logger2;

/**
 * [导出个人隐私数据]页面
 */
public class ExportPersonalInfoActivity extends BaseSettingActivity {

    private String accountName;

    private TextView accountNameView;
    private View exportButton;

    private void bindViews() {
        accountNameView = (TextView) retrieveView(ViewIds.accountNameValue);
        exportButton = (View) retrieveView(ViewIds.exportButton);
    }

    private void showExportResult(boolean hasAttachment) {
        if (hasAttachment) {
            // This branch passes hasAttachment as true, so the result screen always receives true.
            MailSettingsNavigator.openExportPersonalInfoResult(this, accountName, hasAttachment);
        } else {
            // The failure dialog has a single neutral button, which only dismisses it.
            BaseDialog2 dialog2 = BaseDialog2.create2(this);
            dialog2.setTitle(StringIds.exportFailTitle);
            dialog2.setMessage(StringIds.exportFailMessage);
            dialog2.addNeutralButton(getString(StringIds.confirmButton), view -> dialog2.dismiss());
            dialog2.show();
        }
    }

    private void initActionBar() {
        setLeftButton(StringIds.backButton);
        setTitle(StringIds.exportPersonalInfoTitle);
        setLeftClickListener(v -> onBackButtonClick(v));
    }

    private void exportPersonalInfo() {
        MailAdditionalApi additionalApi = AlimeiSdkProxy.getMailAdditionalApi(accountName);
        // When the API is unavailable the request is dropped with only a log line, and the user
        // sees no feedback.
        if (additionalApi == null) {
            Logger2.verbose("ExportPersonalInfoActivity", "exportPersonalInfo fail for mailAdditionalApi null");
            return;
        }

        additionalApi.exportPersonAccountInfo(new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean hasAttachment) {
                if (isFinished()) {
                    return;
                }

                // The Boolean result goes through ValueParser.toBooleanOrFalse before deciding
                // between the result screen and the failure dialog.
                showExportResult(ValueParser.toBooleanOrFalse(hasAttachment));
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                Logger2.error("ExportPersonalInfoActivity", "exportPersonalInfo fail", exception);
                if (isFinished()) {
                    return;
                }

                // On an SDK error the user gets both a toast with the SDK's message and the
                // failure dialog.
                ToastUtils2.showShortToast(ExportPersonalInfoActivity.this, exception.getErrorMsg());
                showExportResult(false);
            }
        });
    }

    private boolean readAccountNameFromIntent() {
        // The same "account_name" key is read by ExportPersonalInfoResultActivity, which receives
        // it from the export result navigation.
        accountName = getIntent().getStringExtra("account_name");
        return !TextUtils.isEmpty(accountName);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!readAccountNameFromIntent()) {
            finish();
            return;
        }

        setContentView(LayoutIds.exportPersonalInfo);

        initActionBar();
        bindViews();
        setupClickListeners();
        showAccountName();
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private void onExportClick(View view) {
        exportPersonalInfo();
    }

    private void showAccountName() {
        accountNameView.setText(accountName);
    }

    private void setupClickListeners() {
        exportButton.setOnClickListener(v -> onExportClick(v));
    }
}
