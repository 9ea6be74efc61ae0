/*
 * Presents the gesture-lock settings screen: an on/off switch for the lock and a row for changing
 * the lock, which is shown only while the lock is on. Every resume re-reads the stored switch
 * through LockManager and sets the toggle and the row to match. Turning the switch on when the
 * lock is off and no lock key is stored sends the user to LockSetupActivity instead of saving
 * anything. Other toggles save the switch and notify GestureLockHelper. Tapping the change row
 * opens LockActivity.
 */
package com.alibaba.cloudmail.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.alibaba.alimei.activity.setup.settings.view.MailToggleBotton;
import com.alibaba.cloudmail.guesturelock.GestureLockHelper;
import com.alibaba.cloudmail.guesturelock.LockActivity;
import com.alibaba.cloudmail.guesturelock.LockManager;
import com.alibaba.cloudmail.guesturelock.LockSetupActivity;

public class LockSettingActivity extends AccountSetupActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private View lockSettingView;
    private View modifyView;
    private TextView description;
    private TextView modifyDescription;
    private MailToggleBotton toggleButton;

    /**
     * Launches this screen from a caller and ignores a null caller. The title argument becomes the
     * back label and backStack becomes the title-info text, and onCreate reads both back. The
     * title-next extra is always put as null.
     */
    public static void start(FragmentActivity activity, String title, String backStack,
            String title_next) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, LockSettingActivity.class);
        intent.putExtra("AccountTitleBarBaseActivity.title_back", title);
        intent.putExtra("AccountTitleBarBaseActivity.title_info", backStack);
        intent.putExtra("AccountTitleBarBaseActivity.title_next", (String) null);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPage(LockSettingActivity.class.getSimpleName());
        // Pairs with onBackPressed: the screen slides in on open while the one below stays still,
        // and the reverse happens on close.
        overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
        setContentView(R.layout.lock_setting_layout);
        bindTitleBar();
        Intent intent = getIntent();
        // These are the three extras written by start; an absent extra arrives as null.
        setTitleBarTexts(intent.getStringExtra("AccountTitleBarBaseActivity.title_back"),
                intent.getStringExtra("AccountTitleBarBaseActivity.title_info"),
                intent.getStringExtra("AccountTitleBarBaseActivity.title_next"));

        lockSettingView = findViewById(R.id.lock_setting);
        modifyView = findViewById(R.id.modify_lock);

        // Both rows reuse a layout with its own description view, so each lookup is scoped to its
        // row view rather than to the activity.
        description = (TextView) lockSettingView.findViewById(R.id.description);
        description.setText(getResources().getString(R.string.lock_label));

        toggleButton = (MailToggleBotton) lockSettingView.findViewById(R.id.switch_btn);
        toggleButton.setOnCheckedChangeListener(this);

        modifyDescription = (TextView) modifyView.findViewById(R.id.description);
        modifyDescription.setText(getResources().getString(R.string.lock_modify_label));
        modifyView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_lock:
                LockActivity.startLockActivity(LockSettingActivity.this, 1);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        inflateBaseLayout();
    }

    /** Shows the switch and the modify row as the stored lock setting stands. */
    public void inflateBaseLayout() {
        // Called from onResume, so changes made on LockSetupActivity or LockActivity show up on
        // return. INVISIBLE keeps the row's space, so the layout does not shift when the lock is
        // toggled.
        if (LockManager.isLockSwitchOn(this)) {
            modifyView.setVisibility(View.VISIBLE);
            toggleButton.setChecked(true);
        } else {
            modifyView.setVisibility(View.INVISIBLE);
            toggleButton.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {

        // Only an enable with the lock off and no stored key takes this path. The switch is not
        // saved here; the stored state is applied again in onResume when the user comes back.
        if (LockManager.isLockSwitchOn(this) == false && LockManager.getLockKey(this) == null
                && checked) {
            LockSetupActivity.start(this);
        } else {
            if (checked) {
                // With a key already present, enabling saves the flag and shows the change row at
                // once.
                LockManager.setLockSwitch(this, true);
                modifyView.setVisibility(View.VISIBLE);
                GestureLockHelper.onLockEnabled(this, false);
            } else {
                // Disabling saves the flag, hides the row and tells GestureLockHelper.
                LockManager.setLockSwitch(this, false);
                modifyView.setVisibility(View.INVISIBLE);
                GestureLockHelper.onLockDisabled(this);
            }
        }
    }
}
