/*
 * Account setup screens built on the title-bar base activity. SetupData is restored from the saved
 * bundle before super.onCreate runs. It is written back after the base class saves its own state,
 * so it is kept across activity recreation.
 */
package com.alibaba.cloudmail.activity.setup;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Base for the account setup screens; keeps SetupData across saved instance state.
 */
public class AccountSetupActivity extends AccountTitleBarBaseActivity {

    private TextView titleView;

    @Override
    public void onCreate(Bundle icicle) {
        SetupData.fromBundle(icicle);
        super.onCreate(icicle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SetupData.saveToBundle(outState);
    }

    @Override
    public void setTitle(int resId) {
        if (titleView == null) {
            super.setTitle(resId);
            return;
        }
        titleView.setText(resId);
    }

}
