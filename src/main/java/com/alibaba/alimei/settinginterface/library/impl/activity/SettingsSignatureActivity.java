/*
 * Hosts the signature editor fragment and saves its signatures when the user leaves the screen.
 * Back is handled by a callback registered on the back-pressed dispatcher, which both the system
 * back key and the action-bar left button reach through onBackPressed. Either way, the callback
 * saves, sets RESULT_OK and finishes.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.settinginterface.library.impl.fragment.SignatureFragment;

import app.res2.ViewIds;
import app.res2.LayoutIds;
import app.res2.StringIds;

public class SettingsSignatureActivity extends BaseSettingActivity implements View.OnClickListener {
    private SignatureFragment signatureFragment;

    private void initActionBar() {
        setLeftClickListener(this);
        setLeftButton(StringIds.backButton);
        setTitle(StringIds.signatureTitle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.leftButton) {
            onBackPressed();
        }
    }

    @Override
    public boolean isFinishActivity() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settingsContainer);
        initActionBar();
        // The callback is tied to this activity's lifecycle and stays enabled, so it replaces the
        // default back handling for as long as the activity lives.
        registerBackHandler();
        signatureFragment = new SignatureFragment();
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(ViewIds.fragmentContainer, signatureFragment);
        tx.commitAllowingStateLoss();
    }

    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (signatureFragment != null) {
                    signatureFragment.saveSignatures();
                    // RESULT_OK is sent without an intent, so no edited value is returned to the
                    // caller.
                    setResult(RESULT_OK);
                }
                // finish() is called directly because an enabled callback consumes the back event,
                // and the default handling that would close the activity does not run.
                finish();
            }
        });
    }
}
