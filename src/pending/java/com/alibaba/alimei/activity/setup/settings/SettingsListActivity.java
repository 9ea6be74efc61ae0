/*
 * Hosts one of several settings screens in a single fragment container, picked in onCreate from
 * boolean flags in the launching intent: a repeat-event editor, a language list, EAS folder sync
 * settings, or a plain single-choice list. Callers open it through the static start helpers, which
 * write the extras that onCreate reads back. The chosen mode and fragment are kept in fields so
 * that onBackPressed can read the fragment's current state, put it into a result intent and set it
 * before the activity finishes.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.alimei.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.alimei.activity.setup.settings.fragment.LanguageFragment;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.cloudmail.R;

public class SettingsListActivity extends AccountTitleBarBaseActivity {

    public static final String TAG = SettingsListActivity.class.getSimpleName();
    /**
     * Extras for the plain list mode: NAMES holds the labels shown, VALUES holds the values that
     * match them by index, and VALUE is the current selection on the way in and the chosen one in
     * the result.
     */
    public static final String NAMES = "SettingsListActivity.names";
    public static final String VALUES = "SettingsListActivity.values";
    public static final String VALUE = "SettingsListActivity.value";

    /**
     * Boolean flags that choose the mode in onCreate; REPEAT_EVENT_REPEAT and REPEAT_EVENT_UNTIL
     * are also the keys of the result returned for repeat events.
     */
    public static final String EAS = "SettingsListActivity.eas";
    public static final String REPEAT_EVENT = "SettingsListActivity.repeatEvent";
    public static final String REPEAT_EVENT_REPEAT = "SettingsListActivity.repeatEvent.repeat";
    public static final String REPEAT_EVENT_UNTIL = "SettingsListActivity.repeatEvent.until";
    public static final String REPEAT_EVENT_START = "SettingsListActivity.repeatEvent.start";
    public static final String Language = "Settings.language";

    public static final String ACCOUNT = "SettingsListActivity.account";

    /**
     * Decides which fragment's state onBackPressed puts into the result; the constructor starts in
     * MODE_COMMEN.
     */
    private static final int MODE_COMMEN = 0;
    private static final int MODE_EAS = 1;
    private static final int MODE_REPEAT_EVENT = 2;

    private int mode;

    private EasSyncFolderSettingsListFragment folderSettingsFragment;

    private SettingsListFragment listFragment;

    private RepeatEventSettingsFragment repeatEventFragment;

    private LanguageFragment languageFragment;

    private UserAccountModel account;

    public SettingsListActivity() {
        mode = MODE_COMMEN;
    }

    /**
     * Opens the plain list mode for a result; names and values must line up by index, because the
     * list fragment looks up values[position] for the tapped row.
     */
    public static void start(Activity activity, int requestCode,
                             String title_back, String title_info, String title_next,
                             String[] names, String[] values, String value) {
        Intent intent = new Intent(activity, SettingsListActivity.class);

        intent.putExtra("AccountTitleBarBaseActivity.title_back", title_back);
        intent.putExtra("AccountTitleBarBaseActivity.title_info", title_info);
        intent.putExtra("AccountTitleBarBaseActivity.title_next", title_next);

        intent.putExtra(NAMES, names);
        intent.putExtra(VALUES, values);
        intent.putExtra(VALUE, value);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets the EAS flag so onCreate shows the folder sync settings; the result VALUE carries the
     * push summary.
     */
    public static void startEas(Activity activity, int requestCode,
                                String title_back, String title_info, String title_next, long account) {
        Intent intent = new Intent(activity, SettingsListActivity.class);

        intent.putExtra("AccountTitleBarBaseActivity.title_back", title_back);
        intent.putExtra("AccountTitleBarBaseActivity.title_info", title_info);
        intent.putExtra("AccountTitleBarBaseActivity.title_next", title_next);

        intent.putExtra(EAS, true);
        intent.putExtra(SettingsListActivity.ACCOUNT, account);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds no title extras, so onCreate sets the titles for this mode itself.
     */
    public static void startRepeatEvent(Activity activity, int requestCode,
                                        long startTime, int repeatValue, long repeatUntil) {
        Intent intent = new Intent(activity, SettingsListActivity.class);

        intent.putExtra(REPEAT_EVENT_REPEAT, repeatValue);
        intent.putExtra(REPEAT_EVENT_UNTIL, repeatUntil);
        intent.putExtra(REPEAT_EVENT_START, startTime);
        intent.putExtra(REPEAT_EVENT, true);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses startActivity instead of startActivityForResult, so the caller gets no result; any
     * Context can launch it.
     */
    public static void startLanguage(Context context) {
        Intent intent = new Intent(context, SettingsListActivity.class);
        intent.putExtra(Language, true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default account is read once here, and only the EAS branch depends on it.
        account = AlimeiSdk.getAccountApi().getDefaultUserAccount();

        this.overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
        setContentView(R.layout.settings_fragment_container);

        // Initialize title bar
        initTitleBar();

        Intent intent = getIntent();
		// These titles stay null when the launcher did not add them, as in the repeat-event and
		// language helpers.
		String leftTitle = intent.getStringExtra("AccountTitleBarBaseActivity.title_back");
		String centerTitle = intent.getStringExtra("AccountTitleBarBaseActivity.title_info");
		String rightTitle = intent.getStringExtra("AccountTitleBarBaseActivity.title_next");

        // The flags are checked in this order, so if an intent carries more than one, repeat event
        // wins over language, and language wins over EAS.
        if (intent.getBooleanExtra(REPEAT_EVENT, false)) {
            mode = MODE_REPEAT_EVENT;
            // A missing extra falls back to -1, which is passed to the fragment unchanged.
            int repeatvalue = intent.getIntExtra(REPEAT_EVENT_REPEAT, -1);
            long until = intent.getLongExtra(REPEAT_EVENT_UNTIL, -1);
            long start = intent.getLongExtra(REPEAT_EVENT_START, -1);

            repeatEventFragment = RepeatEventSettingsFragment.newInstance(
                    repeatvalue,
                    until,
                    start);

            FragmentTransaction ft = this.getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.fragment_placeholder, repeatEventFragment);
            ft.commit();

            leftTitle = " ";
            centerTitle = this.getApplicationContext().getResources()
                    .getString(R.string.alm_calendar_repeatsettings_title);
            setTitleBarTexts(leftTitle, centerTitle, null);
        } else if (intent.getBooleanExtra(Language, false)) {
            languageFragment = LanguageFragment.newInstance();
            FragmentManager fragMgr = getSupportFragmentManager();
            FragmentTransaction transaction = fragMgr.beginTransaction();
            transaction.replace(R.id.fragment_placeholder, languageFragment);
            transaction.commit();

            setTitleBarTexts(" "
                    , getApplicationContext().getResources().getString(R.string.more_language)
                    , null);
        } else if (intent.getBooleanExtra(EAS, false)) {
            mode = MODE_EAS;
            // With no default account no fragment is committed, so the container stays empty and
            // onBackPressed skips setting a result.
            if(account != null) {
                folderSettingsFragment = EasSyncFolderSettingsListFragment.newInstance(
                    leftTitle,
                    centerTitle,
                    rightTitle);

                FragmentTransaction ft = this.getSupportFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.fragment_placeholder, folderSettingsFragment);
                ft.commit();
            }
        } else {
            // Plain list mode, the fallback when none of the flags is set.
            String[] names = intent.getStringArrayExtra(NAMES);
            String[] values = intent.getStringArrayExtra(VALUES);
            String value = intent.getStringExtra(VALUE) == null ?
                    null : intent.getStringExtra(VALUE);

            mode = MODE_COMMEN;

            listFragment = SettingsListFragment.newInstance(
                    leftTitle,
                    centerTitle,
                    rightTitle,
                    names,
                    values,
                    value);

            FragmentTransaction ft = this.getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.fragment_placeholder, listFragment);
            ft.commit();
        }
    }

    @Override
    public void onBackClick() {
        // Any throwable raised while going back is logged and not rethrown, so a tap on the title
        // bar's back button does not crash the screen.
        try {
            onBackPressed();
        } catch (Throwable e) {
            DebugLog.error(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        // Each branch builds the result only when its fragment exists, so a mode whose fragment
        // was never created finishes without setting a result.
        if (mode == MODE_COMMEN) {
            if (listFragment != null) {
                // 设置返回值
                String value = listFragment.getValue();
                // The selected value may be null when nothing was chosen and no initial VALUE was
                // passed.
                Intent intent = new Intent();
                intent.putExtra(VALUE, value);
                setResult(Activity.RESULT_OK, intent);
            }
        } else if (mode == MODE_REPEAT_EVENT) {
            if (repeatEventFragment != null) {
                int repeatValue = repeatEventFragment.getRepeatValue();
                long until = repeatEventFragment.getRepeatUntilMillis();
                Intent intent = new Intent();
                intent.putExtra(REPEAT_EVENT_REPEAT, repeatValue);
                intent.putExtra(REPEAT_EVENT_UNTIL, until);
                setResult(Activity.RESULT_OK, intent);
            }
        } else {
            if (folderSettingsFragment != null) {
                folderSettingsFragment.saveSettings();
                Intent intent = new Intent();
                intent.putExtra(VALUE, folderSettingsFragment.getPushSummary());
                setResult(Activity.RESULT_OK, intent);
            }
        }
        // setResult must run before super.onBackPressed finishes the activity, or the caller does
        // not receive the result; the exit animation is set after that.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
    }
}
