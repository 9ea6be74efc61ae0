/*
 * Shows a screen with a switch for the gesture lock and a row for changing the lock pattern.
 * onResume syncs the switch and the row with the state stored in LockManager. onCheckedChanged
 * turns user toggles into LockManager updates, plus either Alilang SDK calls or GestureLockHelper
 * and AppState changes, depending on Email.alilangEnabled. Turning the switch on with no stored
 * password opens setup instead of enabling the lock. A reset-lock receiver lives from onCreate to
 * onDestroy.
 */
package com.alibaba.alimei.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.setup.settings.view.MailToggleBotton;
import com.alibaba.alimei.guesturelock.GestureLockHelper;
import com.alibaba.alimei.guesturelock.LockActivity;
import com.alibaba.alimei.guesturelock.LockManager;
import com.alibaba.alimei.guesturelock.LockSetupActivity;
import com.alibaba.alimei.util.AppState;
import com.alibaba.cloudmail.R;
import com.alibaba.securitysdk.AlilangSDK;

public class LockSettingActivity extends AccountTitleBarBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View settingContainer;

    private View modifyLockView;

    private MailToggleBotton lockSwitch;
    private TextView labelView;
    private TextView modifyLabel;

    /**
     * 启动手势密码设置界面。
     */
    public static void startLockSetting(FragmentActivity activity) {
        if(activity != null){
            final Intent intent = new Intent(activity, LockSettingActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the setting already holds while the base class's onCreate
        // runs.
        enableGesturePassword(false);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
        setContentView(R.layout.lock_setting_layout);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // screen does.
        resetReceiver = new AlilangSdkResetLockReceiver(this);
        resetReceiver.register();
        initTitleBar();
        setTitleBarTexts("  ",getResources().getString(R.string.lock_setting),null);

        settingContainer = findViewById(R.id.lock_setting);
        modifyLockView = findViewById(R.id.modify_lock);

        setupSwitch();
        setupModifyRow();
    }

    private void setupModifyRow() {
        modifyLabel = (TextView) modifyLockView.findViewById(R.id.description);
        modifyLabel.setText(getResources().getString(R.string.lock_modify_label));
        modifyLockView.setOnClickListener(this);
    }

    private void setupSwitch() {
        labelView = (TextView)settingContainer.findViewById(R.id.description);
        labelView.setText(getResources().getString(R.string.lock_label));

        lockSwitch = (MailToggleBotton)settingContainer.findViewById(R.id.switch_btn);
        // The switch is checked before the listener is attached, so this initial value does not
        // reach onCheckedChanged. onResume then corrects it from LockManager.
        lockSwitch.setChecked(true);
        lockSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        try{
            super.onBackPressed();
            // The exit animation mirrors the slide-in used in onCreate. If super.onBackPressed
            // throws, finish() still closes the page.
            overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
        }catch (Throwable ex){
            finish();
        }
    }

    AlilangSdkResetLockReceiver resetReceiver;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_lock:
                LockActivity.start(this, 1);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs on every resume, which also covers coming back from lock setup or from the
        // modify screen.
        inflateBaseLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetReceiver.unregister();
    }

    /**
     * When LockManager reports the lock on, the modify row shows and the switch is made checked.
     * Otherwise the row is hidden and the switch is forced off. If that forced change reaches
     * onCheckedChanged, it takes the off branch and writes the disabled state again.
     */
    public void inflateBaseLayout() {
        if (LockManager.isSwitchEnabled(this)) {
            modifyLockView.setVisibility(View.VISIBLE);
            if (!lockSwitch.isChecked()) {
                lockSwitch.setChecked(true);
            }
        } else {
            modifyLockView.setVisibility(View.INVISIBLE);
            lockSwitch.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Example: the lock is off, no password is stored, and the user turns the switch on.
        // Nothing is saved here; setup starts instead, and if LockManager still reports the lock
        // off when this page resumes, inflateBaseLayout unchecks the switch.
        if (LockManager.isSwitchEnabled(this) == false && LockManager.getPassword(this) == null
                && isChecked == true) {
            if(Email.alilangEnabled){
                AlilangSDK.updateLocusPassWord(this);
            }else{
                LockSetupActivity.start(this);
            }
        } else {

            // Reached when a password already exists or the lock is already on, and also whenever
            // the switch is turned off.
            if (isChecked == true) {
                LockManager.setSwitchEnabled(this, true);
                modifyLockView.setVisibility(View.VISIBLE);
                if(Email.alilangEnabled){
                    AlilangSDK.setNeedLocusPassWord(true);
                    AlilangSDK.updateLocusPassWord(this);
                }else{
                    AppState.skipLock = false;
                    GestureLockHelper.enableLock(this, false);
                }
            } else {
                LockManager.setSwitchEnabled(this, false);
                modifyLockView.setVisibility(View.INVISIBLE);
                if(Email.alilangEnabled){
                    AlilangSDK.setNeedLocusPassWord(false);
                }else{
                    AppState.skipLock = true;
                    GestureLockHelper.disableLock(this);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
