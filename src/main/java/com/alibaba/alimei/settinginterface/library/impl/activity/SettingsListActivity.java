/*
 * Hosts one of several settings editors in a shared fragment container and returns the edited
 * value to the caller when the user leaves. onCreate picks the editor from boolean flags in the
 * launching intent, records the choice in mode and keeps a reference to that fragment.
 * onBackPressed reads the same mode to decide which fragment to query and which result extras to
 * set before the normal back handling closes the screen. The left action-bar button is routed
 * through onClick into the same onBackPressed path, so both exits return the same result.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.settinginterface.library.impl.fragment.AppearanceSettingFragment;
import com.alibaba.alimei.settinginterface.library.impl.fragment.DurationFragment;
import com.alibaba.alimei.settinginterface.library.impl.fragment.EasSyncFolderSettingsListFragment;
import com.alibaba.alimei.settinginterface.library.impl.fragment.LanguageFragment;
import com.alibaba.alimei.settinginterface.library.impl.fragment.RepeatEventSettingsFragment;
import com.alibaba.alimei.settinginterface.library.impl.fragment.SettingsListFragment;

import app.log4.Logger2;

import app.util4.ValueParser;

import app.res2.ViewIds;
import app.res2.LayoutIds;
import app.res2.StringIds;

import app.account4.MailFacade;

public class SettingsListActivity extends BaseSettingActivity implements View.OnClickListener {
    /**
     * Shared by the plain list and the duration editor, since DurationFragment.create returns a
     * SettingsListFragment; onBackPressed reads getValue() from it in modes 0 and 3.
     */
    private SettingsListFragment settingsFragment;
    private EasSyncFolderSettingsListFragment syncFolderFragment;
    private RepeatEventSettingsFragment repeatEventFragment;
    private LanguageFragment languageFragment;
    private AppearanceSettingFragment appearanceFragment;
    // 0: plain list, 1: EAS sync folders, 2: repeat event, 3: duration
    private int mode = 0;
    /**
     * Default account fetched in onCreate; only the EAS branch checks it, and without one no
     * sync-folder fragment is created.
     */
    private UserAccountModel userAccount;

    private void initActionBar() {
        setLeftButton(StringIds.backButton);
        setLeftClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The language and appearance screens leave mode at 0 but never set settingsFragment, so
        // for them this branch sets no result and back simply closes the screen.
        if (mode == 0) {
            if (settingsFragment != null) {
                String value = settingsFragment.getValue();
                Intent intent = new Intent();
                intent.putExtra("SettingsListActivity.value", value);
                setResult(RESULT_OK, intent);
            }
        } else if (mode == 2) {
            if (repeatEventFragment != null) {
                int id = repeatEventFragment.getRepeatValue();
                long repeatEnd = repeatEventFragment.getRepeatUntilMillis();
                Intent intent = new Intent();
                intent.putExtra("SettingsListActivity.repeatEvent.repeat", id);
                intent.putExtra("SettingsListActivity.repeatEvent.until", repeatEnd);
                setResult(RESULT_OK, intent);
            }
        } else if (mode == 3) {
            if (settingsFragment != null) {
                String value = settingsFragment.getValue();
                Intent intent = new Intent();
                // The duration result is sent as a long under the duration.millis key rather than
                // as the string value; onCreate reads the starting interval from the same key.
                intent.putExtra("SettingsListActivity.duration.millis", ValueParser.parseLongOrZero(value));
                setResult(RESULT_OK, intent);
            }
        } else {
            // Reached for mode 1. Settings are saved before the summary is read, so the returned
            // text reflects what was just stored. If onCreate returned early for a missing
            // account, syncFolderFragment is null and no result is set.
            if (syncFolderFragment != null) {
                syncFolderFragment.saveSettings();
                Intent intent = new Intent();
                intent.putExtra("SettingsListActivity.value", syncFolderFragment.getPushSummary());
                setResult(RESULT_OK, intent);
            }
        }

        // setResult must come before this call, since super may finish the activity; if the
        // framework back handling throws, the error is logged and finish() still closes the
        // screen.
        try {
            super.onBackPressed();
        } catch (Throwable throwable) {
            Logger2.errorWithThrowable("SettingsListActivity", throwable);
            finish();
        }
    }

    @Override
    public boolean isFinishActivity() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left action-bar button takes the same path as the system back key, so it returns the
        // same result.
        if (ViewIds.leftButton == id) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account lookup runs before any branch so that the EAS branch can check it.
        userAccount = MailFacade.getAccountApi().getDefaultUserAccount();
        setContentView(LayoutIds.settingsContainer);

        initActionBar();

        Intent intent = getIntent();

        String backLabel = intent.getStringExtra("SettingsListActivity.title_back");
        String infoLabel = intent.getStringExtra("SettingsListActivity.title_info");
        String nextLabel = intent.getStringExtra("SettingsListActivity.title_next");

        // Flags are checked in a fixed order and the first true one wins: an intent carrying both
        // the repeatEvent and duration flags opens the repeat editor.
        if (intent.getBooleanExtra("SettingsListActivity.repeatEvent", false)) {
            mode = 2;
            // Each missing repeat extra becomes -1 and is passed unchanged to the fragment.
            int repeatValue = intent.getIntExtra("SettingsListActivity.repeatEvent.repeat", -1);
            long repeatUntil = intent.getLongExtra("SettingsListActivity.repeatEvent.until", -1);
            long eventStartMillis = intent.getLongExtra("SettingsListActivity.repeatEvent.start", -1);
            repeatEventFragment = RepeatEventSettingsFragment.newInstance(repeatValue, repeatUntil, eventStartMillis);
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(ViewIds.fragmentContainer, repeatEventFragment);
            // commitAllowingStateLoss lets the replacement go through even if the activity's state
            // has already been saved.
            tx.commitAllowingStateLoss();
            setTitle(StringIds.repeatEventTitle);
        } else if (intent.getBooleanExtra("Settings.language", false)) {
            languageFragment = LanguageFragment.newInstance();
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(ViewIds.fragmentContainer, languageFragment);
            tx.commitAllowingStateLoss();
            setTitle(StringIds.languageTitle);
        } else if (intent.getBooleanExtra("SettingsListActivity.duration", false)) {
            mode = 3;
            String[] names = intent.getStringArrayExtra("SettingsListActivity.names");
            String[] values = intent.getStringArrayExtra("SettingsListActivity.values");
            String value = intent.getStringExtra("SettingsListActivity.value");
            // A missing start time or interval defaults to 0; the interval arrives under the same
            // duration.millis key that the result later uses.
            long startMillis = intent.getLongExtra("SettingsListActivity.duration.startMillis", 0);
            long startIntervalMillis = intent.getLongExtra("SettingsListActivity.duration.millis", 0);
            settingsFragment = DurationFragment.create(backLabel, infoLabel, nextLabel, names, values, value, startMillis, startIntervalMillis);
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(ViewIds.fragmentContainer, settingsFragment);
            tx.commitAllowingStateLoss();
        } else if (intent.getBooleanExtra("Settings.darkmode", false)) {
            appearanceFragment = new AppearanceSettingFragment();
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(ViewIds.fragmentContainer, appearanceFragment);
            tx.commitAllowingStateLoss();
            setTitle(StringIds.appearanceTitle);
        } else if (intent.getBooleanExtra("SettingsListActivity.eas", false)) {
            mode = 1;
            // With no default account the screen stays empty: mode is already 1, so back runs the
            // sync-folder branch, finds no fragment and sets no result.
            if (userAccount == null) {
                return;
            }
            syncFolderFragment = EasSyncFolderSettingsListFragment.newInstance(backLabel, infoLabel, nextLabel);
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(ViewIds.fragmentContainer, syncFolderFragment);
            tx.commitAllowingStateLoss();
        } else {
            // Fallback when no flag is set: a plain list built from parallel names and values
            // arrays, with value as the current selection.
            String[] names = intent.getStringArrayExtra("SettingsListActivity.names");
            String[] values = intent.getStringArrayExtra("SettingsListActivity.values");
            String value = intent.getStringExtra("SettingsListActivity.value");
            mode = 0;
            settingsFragment = SettingsListFragment.newInstance(backLabel, infoLabel, nextLabel, names, values, value);
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(ViewIds.fragmentContainer, settingsFragment);
            tx.commitAllowingStateLoss();
        }
    }
}
