/*
 * Shows a lock-pattern screen that does one of four jobs, chosen by the "type" extra: set a new
 * pattern, check the pattern, change it, or check it to approve an app and account before a
 * countdown runs out. The static launchers build the intent, onCreate reads the extras into
 * fields, and initView picks the screen layout for the chosen job. Every finished pattern goes to
 * mCompleteListener, which keeps a two-entry state for setting and a stored error count for
 * checking. The result ends in complete(), cancel() or error(); the countdown runs on a Timer
 * thread and hands each tick to MyHandler on the main thread.
 */
package com.alibaba.securitysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.securitysdk.AlilangSDK;
import com.alibaba.securitysdk.broadcast.SDKLocalBroadcastManager;
import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.common.SDKResource;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.widget.LocusPassWordView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mType decides both the initial layout and how each finished pattern is handled. A check in
 * change mode switches it to TYPE_SET at runtime.
 */
public class SDKAuthActivity extends Activity {
    private static final int TYPE_SET = 1;
    private static final int TYPE_IDENTIFY = 2;
    private static final int TYPE_CHANNGE = 3;
    private static final int TYPE_AUTH = 4;

    /**
     * How the user proves it is them on this device: 0 the lock pattern, 1 the written signature.
     */
    public enum AuthType {
        LOCUS,
        HANDWRITING;

        /**
         * Indexes values() by position, so 0 gives LOCUS and 1 gives HANDWRITING; any other value
         * throws ArrayIndexOutOfBoundsException.
         */
        public static AuthType valueOf(int value) {
            return values()[value];
        }
    }

    /**
     * Minimum length of the pattern string a new pattern must have; this is compared with
     * mPassword.length() on the first entry.
     */
    private static final int MIN_SEETING_COUNT = 7;
    private static final int REFRESH_COUNT = 100;
    /**
     * When the stored error count would reach this, error() runs instead of allowing another try,
     * so five wrong checks in a row end the session.
     */
    private static final int MAX_RETRY_ERROR_COUNT = 5;

    /**
     * Countdown in 25 ms timer ticks, so 1600 gives 40 seconds. The timer thread decrements it,
     * and the handler shows it divided by 40.
     */
    private int SEEKBAR_COUNT = 1600;

    private int mType = TYPE_SET;
    /**
     * 0 while waiting for the first entry of a new pattern, 1 while waiting for the confirming
     * entry held in inputPasswd.
     */
    private int inputCount = 0;
    private String inputPasswd = null;
    /**
     * 0 means no caller waits for a result, so complete() opens the start class instead of calling
     * setResult.
     */
    private int requestCode = 0;
    private CharSequence nameCharSequence;
    private String authApp;
    private String authAccount;

    private Timer mTimer;
    private TimerTask mTimerTask;

    private Handler mHandler = new MyHandler(this);

    private TextView appText;
    private TextView accountText;
    private TextView timeText;
    private LocusPassWordView locusPwdView;
    private TextView nameText;
    private SeekBar seekbar;
    private View closeView;
    private View authLayout;
    private View timeLayout;
    private View topLayout;
    private View forgetView;

    /**
     * Passes no requestCode, so a successful set ends in goToTarget rather than returning a
     * result.
     */
    public static void launchForSetting(Context context) {
        Intent intent = new Intent(context, SDKAuthActivity.class);
        intent.putExtra("type", TYPE_SET);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchForIdentify(Context context) {
        Intent intent = new Intent(context, SDKAuthActivity.class);
        intent.putExtra("type", TYPE_IDENTIFY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * If requestCode is 0 here, complete() still takes the goToTarget path, because onCreate
     * cannot tell it from a missing extra.
     */
    public static void launchForIdentify(Fragment fragment, int requestCode, CharSequence name) {
        Intent intent = new Intent(fragment.getActivity(), SDKAuthActivity.class);
        intent.putExtra("type", TYPE_IDENTIFY);
        intent.putExtra("name", name);
        intent.putExtra("requestCode", requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * A non-Activity context cannot receive a result, so it falls back to a new-task start;
     * requestCode is still stored, and complete() then finishes without opening the start class.
     */
    public static void launchForIdentify(Context context, int requestCode, CharSequence name) {
        Intent intent = new Intent(context, SDKAuthActivity.class);
        intent.putExtra("type", TYPE_IDENTIFY);
        intent.putExtra("name", name);
        intent.putExtra("requestCode", requestCode);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void launchForChannge(Context context, int requestCode) {
        Intent intent = new Intent(context, SDKAuthActivity.class);
        intent.putExtra("type", TYPE_CHANNGE);
        intent.putExtra("requestCode", requestCode);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void launchForAuth(Context context, int requestCode, String authApp,
                                     String authAccount) {
        Intent intent = new Intent(context, SDKAuthActivity.class);
        intent.putExtra("type", TYPE_AUTH);
        intent.putExtra("authApp", authApp);
        intent.putExtra("authAccount", authAccount);
        intent.putExtra("requestCode", requestCode);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SDKResource.getLayout(this, "sdk_locus"));
        Intent intent = getIntent();
        // An unknown or missing type gives 0, which matches no case in initView, so the screen
        // keeps its default state.
        mType = intent.getIntExtra("type", 0);
        requestCode = intent.getIntExtra("requestCode", 0);
        nameCharSequence = intent.getCharSequenceExtra("name");
        authApp = intent.getStringExtra("authApp");
        authAccount = intent.getStringExtra("authAccount");
        initView();
        SDKAppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        SDKAppManager.getAppManager().removeActivity(this);
        cancelTask();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In set mode, or in identify mode with no caller-supplied name, Back sends the user to
        // the home screen and consumes the key. The activity is not finished, so the pattern step
        // cannot be skipped this way; other modes get the normal Back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (mType == TYPE_SET || (mType == TYPE_IDENTIFY && nameCharSequence == null))) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void initView() {
        topLayout = findViewById(SDKResource.getId(this, "sdk_locus_top_layout"));
        nameText = (TextView) findViewById(SDKResource.getId(this, "sdk_locus_name"));

        authLayout = findViewById(SDKResource.getId(this, "sdk_locus_auth_layout"));
        appText = (TextView) findViewById(SDKResource.getId(this, "sdk_locus_auth_app"));
        accountText = (TextView) findViewById(SDKResource.getId(this, "sdk_locus_auth_account"));

        timeLayout = findViewById(SDKResource.getId(this, "sdk_locus_time_layout"));
        timeText = (TextView) findViewById(SDKResource.getId(this, "sdk_locus_timetext"));
        // Shows the starting seconds, for example 1600 / 40 gives 40''. The seek bar starts full
        // and drains as the timer counts down.
        timeText.setText((SEEKBAR_COUNT / 40) + "''");
        seekbar = (SeekBar) findViewById(SDKResource.getId(this, "sdk_locus_seekbar"));
        seekbar.setMax(SEEKBAR_COUNT);
        seekbar.setProgress(SEEKBAR_COUNT);
        closeView = findViewById(SDKResource.getId(this, "sdk_locus_close"));
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        locusPwdView = (LocusPassWordView) findViewById(SDKResource.getId(this, "sdk_locus_password"));
        locusPwdView.setOnCompleteListener(mCompleteListener);

        forgetView = findViewById(SDKResource.getId(this, "sdk_locus_forget"));
        forgetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The forget link takes the same exit as too many wrong tries: RESULT_FIRST_USER
                // and a logout.
                error();
            }
        });

        switch (mType) {
            case TYPE_SET:
                showSetting();
                break;
            case TYPE_IDENTIFY:
                showIdentify();
                break;
            case TYPE_CHANNGE:
                showChannge();
                break;
            case TYPE_AUTH:
                showAuth();
                break;
            default:
                break;
        }
    }

    private void showSetting() {
        locusPwdView.setIdentify(false);
        nameText.setText(SDKResource.getString(this, "sdk_set_local_passwd_1th"));
        // Forget makes no sense when no pattern is being checked, so the link is hidden while
        // setting.
        forgetView.setVisibility(View.INVISIBLE);
    }

    private void showIdentify() {
        locusPwdView.setIdentify(true);
        // With no caller-supplied name, the default login title is shown. The same null test makes
        // Back go home in onKeyDown.
        if (nameCharSequence == null) {
            nameText.setText(SDKResource.getString(this, "sdk_title_locus_login"));
        } else {
            nameText.setText(nameCharSequence);
        }
    }

    private void showChannge() {
        locusPwdView.setIdentify(true);
        nameText.setText(SDKResource.getString(this, "sdk_title_locus_channge_old"));
    }

    private void showAuth() {
        locusPwdView.setIdentify(true);
        // Requires topLayout to sit in a LinearLayout, or this cast throws. The larger weight
        // gives the top area more room for the app and account rows shown below.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        param.weight = 2.2f;
        topLayout.setLayoutParams(param);
        nameText.setText(SDKResource.getString(this, "sdk_title_locus_auth"));
        appText.setText(getString(SDKResource.getString(this, "sdk_auth_app"), authApp));
        accountText.setText(getString(SDKResource.getString(this, "sdk_auth_account"),
                authAccount));
        authLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        // Only auth mode runs the countdown, so only this mode can time out.
        startTask();
    }

    private void startTask() {
        // Stops any earlier timer first, so two tasks never decrement SEEKBAR_COUNT together.
        cancelTask();
        mTimerTask = new CountTimerTask();
        mTimer = new Timer();
        // First tick at once, then every 25 ms, so 40 ticks make one displayed second.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 25);
    }

    private void cancelTask() {
        if (mTimerTask != null) {
            // Retries cancel() every 200 ms until it reports success. Then the task and timer are
            // cleared so later calls, such as the one in onDestroy, do nothing.
            while (!mTimerTask.cancel()) {
                SystemClock.sleep(200);
            }
            mTimerTask = null;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    private class CountTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, so it only counts and posts; all view changes happen in
            // MyHandler on the main thread.
            SEEKBAR_COUNT--;
            Message msg = Message.obtain(mHandler);
            msg.what = REFRESH_COUNT;
            msg.arg1 = SEEKBAR_COUNT;
            msg.sendToTarget();
        }

    }

    private static class MyHandler extends Handler {
        /**
         * A weak reference so queued ticks do not keep a destroyed activity alive; a cleared
         * reference drops the message.
         */
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SDKAuthActivity theActivity = (SDKAuthActivity) mActivity.get();
            if (theActivity == null) {
                return;
            }

            if (msg.what == REFRESH_COUNT) {
                int count = msg.arg1;
                theActivity.seekbar.setProgress(count);
                // The label changes only on whole seconds. For example, count 1560 gives 39''.
                // When count reaches 0, second is 0 and the screen cancels instead of showing 0''.
                if (count % 40 == 0) {
                    int second = count / 40;
                    if (second == 0) {
                        theActivity.cancel();
                    } else {
                        theActivity.timeText.setText(second + "''");
                    }
                }
            }
        }

    }

    private void locus_success_broadcast(){
        SDKLocalBroadcastManager.getInstance().sendBroadcast("com.alibaba.alilang.sdk.broadcast_other", "alilang_sdk_locus_success", this);
    }

    private LocusPassWordView.OnCompleteListener mCompleteListener = new LocusPassWordView.OnCompleteListener() {
        @Override
        public void onComplete(String mPassword) {
            // Input stays blocked until a branch below re-enables it; branches that finish the
            // screen or log out leave it blocked.
            locusPwdView.disableTouch();

            switch (mType) {
                case TYPE_SET:
                    if (inputCount == 0) {
                        // 第一次输入
                        if (mPassword.length() < MIN_SEETING_COUNT) {
                            nameText.setText(SDKResource.getString(SDKAuthActivity.this, "sdk_set_local_passwd_short"));
                            locusPwdView.error();
                        } else {
                            inputCount++;
                            inputPasswd = mPassword;
                            nameText.setText(SDKResource.getString(SDKAuthActivity.this, "sdk_set_local_passwd_2th"));
                        }
                        locusPwdView.clearPassword();
                        locusPwdView.enableTouch();
                    } else {
                        // 第二次输入
                        if (mPassword.equals(inputPasswd)) {
                            // Saves the pattern, clears the stored error count and records the
                            // login time before complete(), so a new pattern starts with a clean
                            // count.
                            SDKDbHelper.getInstance().saveFocusPassword(inputPasswd);
                            SDKDbHelper.getInstance().setLocusErrorNum(0);
                            SDKDbHelper.getInstance().setLastLocusLoginTime();
                            complete();
                        } else {
                            // A mismatch drops the first entry too, so the user must enter both
                            // again.
                            inputCount = 0;
                            inputPasswd = null;
                            locusPwdView.error();
                            locusPwdView.clearPassword();
                            locusPwdView.enableTouch();
                            nameText.setText(SDKResource.getString(SDKAuthActivity.this, "sdk_set_local_passwd_notmatch"));
                        }
                    }

                    break;
                case TYPE_IDENTIFY:
                case TYPE_CHANNGE:
                case TYPE_AUTH:
                    // 保存错误次数
                    if (locusPwdView.verifyPassword(mPassword)) {
                        // A correct pattern clears the stored count, so the limit applies only to
                        // wrong tries in a row.
                        SDKDbHelper.getInstance().setLocusErrorNum(0);
                        if (mType == TYPE_IDENTIFY || mType == TYPE_AUTH) {
                            complete();
                        } else {
                            locusPwdView.error();
                            locusPwdView.clearPassword();
                            locusPwdView.enableTouch();
                            // In change mode a correct old pattern only unlocks setting: mType
                            // becomes TYPE_SET with inputCount still 0, so the next two entries go
                            // through the set branch and end in complete().
                            mType = TYPE_SET;
                            showSetting();
                        }
                    } else {
                        // The count is read from SDKDbHelper, so wrong tries add up across
                        // launches. For example, a stored 2 gives errorCount 3, which is stored,
                        // and the title shows 5 - 3 = 2 tries left. A stored 4 gives 5, which
                        // skips storing and calls error().
                        int errorCount = SDKDbHelper.getInstance().getLocusErrorNum() + 1;
                        if (errorCount < MAX_RETRY_ERROR_COUNT) {
                            SDKDbHelper.getInstance().setLocusErrorNum(errorCount);
                            locusPwdView.error();
                            locusPwdView.clearPassword();
                            locusPwdView.enableTouch();
                            nameText.setText(getString(SDKResource.getString(SDKAuthActivity.this,
                                    "sdk_fail_times"), MAX_RETRY_ERROR_COUNT - errorCount));
                        } else {
                            error();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Used by the close button and by the countdown reaching zero.
     */
    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void error() {
        // Gives a caller waiting for a result RESULT_FIRST_USER. This method does not call
        // finish() itself.
        setResult(RESULT_FIRST_USER);
        AlilangSDK.logout(this);
    }

    private void complete() {
        // The broadcast goes out before either ending, so listeners hear of every success, with or
        // without a waiting caller.
        locus_success_broadcast();
        if (requestCode == 0) {
            goToTarget();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void goToTarget() {
        Intent intent = new Intent(this, SDKGlobal.getInstance().getStartClass());
        // CLEAR_TOP reuses an instance of the start class already in the task and closes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
