/*
 * Shows a full-screen gesture unlock page that checks the drawn pattern against the one saved
 * under LockManager.lockKey. A match notifies LockManager's listeners and closes the page, first
 * opening LockSetupActivity when the lock action is 1. Wrong attempts count towards maxRetryCount.
 * Reaching that limit, or tapping the forget link, wipes the lock preferences, marks the lock as
 * forgotten, broadcasts an exit, saves the current account name in the background and then logs
 * out. The Back key either leaves normally or needs two presses to exit the app, depending on the
 * lock action.
 */
package com.alibaba.cloudmail.guesturelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.EmailAsyncTask;

import app.logout.LogoutHelper;

import java.util.List;

public class LockActivity extends BaseUserTrackFragmentActivity implements View.OnClickListener,
        LockPatternView.OnPatternListener {
    private LockPatternView lockPatternView;
    private List<LockPatternView.Cell> storedPattern;
    private TextView errorMessage;
    private View forgetPasswordView;
    /**
     * Read from the "lock_action" extra. A value of 1 means a successful unlock leads on to
     * LockSetupActivity, and Back behaves normally. Any other value, including the default 0,
     * makes the page a gate whose Back key exits the app.
     */
    private int lockAction = 0;
    private int backPressCount = 0;

    // 解锁错误次数
    private int errorCount = 0;

    /**
     * Static, so it is shared by every instance; with 5, the remaining-tries message counts down
     * 4, 3, 2, 1, 0.
     */
    private static int maxRetryCount = 5;

    /**
     * A null activity is ignored; lockAction travels as the extra read in onCreate and
     * onNewIntent.
     */
    public static void startLockActivity(Activity activity, int lockAction) {
        if (activity != null) {
            Intent intent = new Intent(activity, LockActivity.class);
            intent.putExtra("lock_action", lockAction);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPage(LockActivity.class.getSimpleName());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String patternString = getSharedPreferences(LockManager.prefsName, MODE_PRIVATE).getString(LockManager.lockKey, null);
        // With no saved pattern there is nothing to unlock, so the page finishes without setting a
        // layout or finding its views.
        if (patternString == null) {
            finish();
        } else {
            storedPattern = LockPatternView.stringToPattern(patternString);
            setContentView(R.layout.activity_lock);

            errorMessage = (TextView) findViewById(R.id.error_message);
            forgetPasswordView = findViewById(R.id.forget_lock_password);
            forgetPasswordView.setOnClickListener(this);

            lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
            lockPatternView.setOnPatternListener(this);

            Intent intent = getIntent();
            lockAction = intent.getIntExtra("lock_action", 0);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new action but keeps its errorCount and backPressCount.
        lockAction = intent.getIntExtra("lock_action", 0);
    }

    @Override
    public void onBackPressed() {

        if (lockAction == 1) {
            super.onBackPressed();
        } else {
            // In gate mode the first press shows a "press again to exit" toast and the second
            // press exits; later presses do nothing more.
            backPressCount++;
            if (backPressCount == 1) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            } else if (backPressCount == 2) {
                // The exit broadcast goes out first, and finishing this page is posted 20 ms later
                // through the pattern view.
                sendBroadcast(new Intent("action.alimei.exit"));
                lockPatternView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 20);
            }
        }
    }

    @Override
    public final void onPatternStart() {
        Log.d("LockActivity", "onPatternStart");
    }

    @Override
    public final void onPatternCleared() {
        Log.d("LockActivity", "onPatternCleared");
    }

    @Override
    public final void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        Log.d("LockActivity", "onPatternCellAdded");
    }

    private void forgotPasswordReset() {
        // Clears every lock preference and then sets the forgotten flag, so the switch and the
        // stored pattern are gone after this.
        LockManager.markForgotLock(this);
        GestureLockHelper.reset(this);
        sendBroadcast(new Intent("action.alimei.exit"));
        new EmailAsyncTask(null) {
            @Override
            protected final Object doInBackground(Object[] cmds) {
                // The account lookup and the preference write run in doInBackground; logout and
                // finish happen only in onSuccess, after the account name has been recorded.
                Account account = Account.getCurrentAccount(getApplicationContext());
                if (account != null) {
                    LockManager.setForgotKeyAccount(getApplicationContext(), account.accountName);
                }
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
                // Signs the account out and opens the login page.
                LogoutHelper.logout(LockActivity.this, null);
                LockActivity.this.finish();
            }
        }.executeParallel(null);

    }

    @Override
    public final void onPatternDetected(List<LockPatternView.Cell> pattern) {
        Log.d("LockActivity", "onPatternDetected");
        // List.equals compares the cells pairwise in order, so the same cells drawn in a different
        // order do not match.
        if (pattern.equals(storedPattern)) {
            LockManager.getInstance().notifyListeners();
            if (lockAction == 1) {
                LockSetupActivity.start(LockActivity.this);
            }
            finish();
        } else {
            errorCount++;
            Toast.makeText(getApplicationContext(), R.string.lockpattern_error, Toast.LENGTH_SHORT).show();
            // For example, a second failure with maxRetryCount 5 shows 3 remaining tries.
            errorMessage.setText(getResources().getString(R.string.lock_error_times, maxRetryCount
                    - errorCount));
            errorMessage.setVisibility(View.VISIBLE);

            // The fifth failure starts the reset, and the pattern is still cleared afterwards.
            if (errorCount >= maxRetryCount) {
                forgotPasswordReset();
            }
            lockPatternView.clearPattern();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_lock_password:
                forgotPasswordReset();
                break;
            default:
                break;
        }
    }

}
