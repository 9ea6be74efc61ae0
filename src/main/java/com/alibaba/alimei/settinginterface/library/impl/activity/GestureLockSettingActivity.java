/*
 * Settings screen for the gesture lock and the fingerprint option built on top of it. The stored
 * state lives in CacheManager: hasKey drives the gesture switch and whether the change row and
 * fingerprint switch are visible, and isEnabled holds the fingerprint flag. Clicks go through
 * onClick either to MailSettingsNavigator or to the fingerprint handler. onResume reads all state
 * again, so changes made on the gesture screens show on return. A close result from the gesture
 * screen clears the stored key in onActivityResult.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import app.account.util.DialogFactory;
import app.dialog.BaseDialog;
import fingerprint.AuthCallbackAdapter;
import app.log4.Logger2;
import app.res2.LayoutIds;
import app.res2.MailSettingsNavigator;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.store.CacheManager;
import tracking.SettingTracker;
import app.util2.AppUtils;
import app.util2.VersionUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.alimei.settinginterface.library.impl.fingerprint.FingerprintAndrM;
import com.alibaba.mail.base.widget.SettingToggleItemView;

public class GestureLockSettingActivity extends BaseSettingActivity implements View.OnClickListener {

    private SettingToggleItemView gestureSwitch;

    private View modifyGestureView;

    private SettingToggleItemView fingerprintSwitch;

    /**
     * 0 available, 1 hardware unavailable, 2 no finger enrolled
     */
    private int fingerprintState = 0;

    /**
     * syncFingerprintSwitch sets a first checked state from the stored flag; onResume, which
     * follows, works it out again with fingerprint availability.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.gestureLockSetting);

        initActionBar();

        findViews();

        syncFingerprintSwitch();

        setListeners();
    }

    /**
     * Change listeners are cleared and every toggle reports only clicks to onClick, so the
     * handlers below decide what the stored state becomes.
     */
    private void setListeners() {
        modifyGestureView.setOnClickListener(this);
        fingerprintSwitch.setOnToggleChangeListener(null);
        fingerprintSwitch.setOnToggleClickListener(this);

        gestureSwitch.setOnToggleChangeListener(null);
        gestureSwitch.setOnToggleClickListener(this);

        setLeftClickListener(this);
    }

    private void findViews() {
        gestureSwitch = retrieveView(ViewIds.gestureToggle);
        modifyGestureView = retrieveView(ViewIds.modifyGesture);
        fingerprintSwitch = retrieveView(ViewIds.fingerprintToggle);
    }

    private void initActionBar() {
        setLeftButton(StringIds.back);

        setTitle(StringIds.gestureLockSettingTitle);
    }

    /**
     * Behaviour depends on fingerprintState from the last initFingerprint. With no enrolled finger
     * it offers the system settings, and with no hardware it only informs; in both cases
     * availability is checked again when the dialog closes. When fingerprints are available it
     * flips the stored flag. state stays false in the two dialog cases, so the tracker logs false
     * for them.
     */
    private void onFingerprintSwitchClick() {
        boolean state = false;
        if (2 == fingerprintState) {
            BaseDialog dialog = DialogFactory.showDialog(this,
                    getString(StringIds.fingerprintDialogTitle),
                    getString(StringIds.fingerprintNoneEnrolled),
                    getString(StringIds.confirm),
                    getString(StringIds.cancel),
                    new DialogFactory.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            AppUtils.openSystemSettings(GestureLockSettingActivity.this);
                        }
                    }
            );

            if (dialog != null) {
                dialog.setOnDismissListener(dialog1 -> onFingerprintEnrollDone(dialog1));
            }
        } else if (1 == fingerprintState) {
            BaseDialog dialog = DialogFactory.showDialog(this,
                    getString(StringIds.fingerprintDialogTitle),
                    getString(StringIds.fingerprintUnavailable),
                    getString(StringIds.confirm),
                    getString(StringIds.cancel),
                    null
            );
            if (dialog != null) {
                dialog.setOnDismissListener(dialog1 -> onFingerprintDialogDismiss(dialog1));
            }
        } else {
            // Flips the stored flag, not the switch's checked state, so a stored false becomes
            // true.
            state = !CacheManager.getInstance().isEnabled(this);
            CacheManager.getInstance().setFlag(this, state);
        }

        SettingTracker.logGestureLock(state);
    }

    private void onFingerprintEnrollDone(DialogInterface dialog) {
        initFingerprint();
    }

    private void onFingerprintDialogDismiss(DialogInterface dialog) {
        initFingerprint();
    }

    /**
     * Resets fingerprintState to 0, and the authenticate callbacks can lower it to 2 (none
     * enrolled) or 1 (no hardware, which also hides the switch). openState is read right after
     * authenticate returns, so it reflects only callbacks delivered by then. The switch is checked
     * only when fingerprints are available and the flag is set. Before Marshmallow the switch is
     * always hidden.
     */
    private void initFingerprint() {
        if (VersionUtils.isMarshmallowOrLater()) {
            fingerprintState = 0;
            AuthCallbackAdapter authCallback = new AuthCallbackAdapter() {

                @Override
                public void onNotEnrolled() {
                    Logger2.warn("GestureLockSettingActivity", "finger none enrolled");
                    fingerprintState = 2;
                }

                @Override
                public void onNoHardware() {
                    Logger2.warn("GestureLockSettingActivity", "finger hw unavailable");
                    fingerprintState = 1;

                    if (fingerprintSwitch != null) {
                        fingerprintSwitch.setVisibility(View.GONE);
                    }
                }
            };
            new FingerprintAndrM().authenticate(this, authCallback);

            boolean openState = fingerprintState == 0 && CacheManager.getInstance().isEnabled(this);
            Logger2.warn("GestureLockSettingActivity", "fingerprint open: " + openState);
            fingerprintSwitch.setChecked(openState);
        } else {
            fingerprintSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * With a stored key, opens the gesture screen for a result, and onActivityResult handles the
     * close result; without a key it opens the screen plainly. The tracker logs true when no key
     * existed, that is, when the lock is being turned on.
     */
    private void toggleGesture() {
        boolean showGesture = CacheManager.getInstance().hasKey(this);
        if (showGesture) {
            MailSettingsNavigator.openGestureVerifyForResult(this, 1);
        } else {
            MailSettingsNavigator.openGestureVerify(this, 1);
        }

        SettingTracker.logGestureLock(!showGesture);
    }

    /**
     * The change row and the fingerprint switch appear only when a gesture key exists.
     */
    private void refreshGestureState() {
        boolean hasKey = CacheManager.getInstance().hasKey(this);
        gestureSwitch.setChecked(hasKey);

        modifyGestureView.setVisibility(hasKey ? View.VISIBLE : View.GONE);
        fingerprintSwitch.setVisibility(hasKey ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing "result" extra defaults to 3, so only an explicit 5 releases the stored key
        // and unchecks the gesture switch.
        if (1 == requestCode && data != null && Activity.RESULT_OK == resultCode) {
            int result = data.getIntExtra("result", 3);
            if (result == 5) {
                CacheManager.getInstance().release(this);
                gestureSwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ViewIds.modifyGesture == id) {
            MailSettingsNavigator.openGestureVerify(this, 3);
        } else if (ViewIds.gestureToggle == id) {
            toggleGesture();
        } else if (ViewIds.leftButton == id) {
            onBackPressed();
        } else if (ViewIds.fingerprintToggle == id) {
            onFingerprintSwitchClick();
        }
    }

    /**
     * refreshGestureState runs first, so initFingerprint can hide the fingerprint switch again
     * after refreshGestureState made it visible for an existing key.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshGestureState();
        initFingerprint();
    }

    /**
     * First checked state, from the stored flag alone, before onResume takes hardware and
     * enrollment into account.
     */
    private void syncFingerprintSwitch() {
        fingerprintSwitch.setChecked(CacheManager.getInstance().isEnabled(this));
    }

}
