/*
 * Shown after an export that reported an attachment. It requires a non-empty account_name extra
 * and finishes before loading any layout otherwise. It then shows its layout and a back button
 * that behaves like the system back key.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import app.res2.LayoutIds;
import app.res2.StringIds;

public class ExportPersonalInfoResultActivity extends BaseSettingActivity {

    private String accountName;

    private void initActionBar() {
        setLeftButton(StringIds.backButton);
        setLeftClickListener(v -> onBackButtonClick(v));
    }

    private boolean readAccountNameFromIntent() {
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

        setContentView(LayoutIds.exportPersonalInfoResult);

        initActionBar();
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }
}
