/*
 * Runs the second authentication step: the user enters a code sent by SMS or voice call plus a
 * value in the card field, and the server validates the pair. onCreate wires the views, then
 * initData either requests an SMS code at once or, if one was sent under a minute ago, just
 * enables the resend button. Each request starts a 60-second countdown on a java.util.Timer whose
 * ticks reach the main thread through MyHandler and drive the resend button. A valid pair stores
 * the returned tokens and hands off to ApplyDevice; failures show a dialog that may return to
 * login.
 */
package com.alibaba.securitysdk.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.securitysdk.broadcast.SmsContentObserver;
import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.common.SDKResource;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.exception.NetworkException;
import com.alibaba.securitysdk.exception.ServiceException;
import com.alibaba.securitysdk.http.DefaultCallbackImpl;
import com.alibaba.securitysdk.http.SDKServiceManager;
import com.alibaba.securitysdk.model.CommonBean;
import com.alibaba.securitysdk.model.CommonData;
import com.alibaba.securitysdk.model.PhoneCodeBean;
import com.alibaba.securitysdk.model.PhoneCodeData;
import com.alibaba.securitysdk.util.StringUtils;
import com.alibaba.securitysdk.widget.SDKDialogFragment;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Second Auth activity.
 */
public class SDKSecondAuthActivity extends FragmentActivity {

    private Button mAuthBtn;
    private Button mAuthResetBtn;
    private EditText mAuthCode;
    private EditText mAuthCard;
    private TextView mPhoneInfo;
    private View mAuthCodeLayout;
    /**
     * Set only by a successful send response, and read when the reset button formats the
     * voice-call text.
     */
    private String mPhoneNum;

    /**
     * Owned as a pair: startTask replaces both and cancelTask clears both, so at most one
     * countdown runs at a time.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Dialog title and message passed to each request callback, loaded once in initData.
     */
    private String mProTitle;
    private String mProContent;

    /**
     * Message type for one countdown tick; arg1 carries the remaining seconds.
     */
    private static final int REFRESH_GET_AUTH = 100;
    private MyHandler mHandler;

    /**
     * Observer on the SMS provider; both registration helpers do nothing while it is null.
     */
    private SmsContentObserver smsContentObserver;

    /**
     * Read once in onCreate; when true the code field is hidden, no code is requested and only the
     * card field gates the submit button.
     */
    private boolean mIsOverseas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SDKResource.getLayout(this, "sdk_second_auth"));
        // Created before initData so a countdown started there already has a target; the
        // no-argument Handler binds to the looper of the thread running onCreate.
        mHandler = new MyHandler(this);

        mIsOverseas = SDKDbHelper.getInstance().getIsOverSeas();
        initUI();
        initData();
        if (checkSmsPermission(this)) {
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer first so no new ticks are queued, then drops ticks already queued so
        // they are not delivered after destroy.
        cancelTask();
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_GET_AUTH);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSmsContentObservers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterSmsContentObservers();
    }

    private boolean checkSmsPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    private void registerSmsContentObservers() {
        if (smsContentObserver != null) {
            // The second argument true also reports changes on URIs below the SMS root.
            Uri uri = Uri.parse("content://sms");
            getContentResolver().registerContentObserver(uri, true, smsContentObserver);
        }
    }

    private void unRegisterSmsContentObservers() {
        if (smsContentObserver != null) {
            getContentResolver().unregisterContentObserver(smsContentObserver);
        }
    }

    /**
     * Initialize UI.
     */
    private void initUI() {
        // Views are found by resource name through SDKResource rather than by generated ids.
        TextView textTitle = (TextView) findViewById(SDKResource.getId(this, "title_text"));
        textTitle.setText(SDKResource.getString(this, "sdk_sec_title"));
        mPhoneInfo = (TextView) findViewById(SDKResource.getId(this, "sdk_sec_phone"));
        mAuthCodeLayout = findViewById(SDKResource.getId(this, "sdk_sec_code_layout"));
        mAuthCode = (EditText) findViewById(SDKResource.getId(this, "sdk_sec_auth_code"));
        mAuthResetBtn = (Button) findViewById(SDKResource.getId(this, "sdk_sec_auth_btn"));
        mAuthCard = (EditText) findViewById(SDKResource.getId(this, "sdk_sec_auth_card"));
        mAuthBtn = (Button) findViewById(SDKResource.getId(this, "sdk_sec_auth_next"));

        // Stays hidden until a successful SMS send fills it with the number.
        mPhoneInfo.setVisibility(View.INVISIBLE);

        mAuthResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset button requests a voice call: the call message is shown with the last
                // known number before the request, then setAuthCode(false) restarts the countdown.
                int format = SDKResource.getString(SDKSecondAuthActivity.this, "sdk_sec_call");
                String text = getString(format, mPhoneNum);
                mPhoneInfo.setText(text);
                setAuthCode(false);
            }
        });
        mAuthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authPhoneCode();
            }
        });
    }

    /**
     * Initialize data.
     */
    private void initData() {
        // Sets up the service manager before setAuthCode below makes its first request.
        SDKServiceManager.init();
        mProTitle = getString(SDKResource.getString(this, "sdk_hint"));
        mProContent = getString(SDKResource.getString(this, "sdk_wait"));
        // The card field is watched in both modes; the code field only in the domestic branch.
        mAuthCard.addTextChangedListener(authTextWatcher);

        if (mIsOverseas) {
            mAuthCodeLayout.setVisibility(View.GONE);
        } else {
            boolean hasReceiveCode = getIntent().getBooleanExtra("isLogin", false);
            // Removing the extra after reading it means later reads of this activity's intent see
            // false.
            getIntent().removeExtra("isLogin");
            mAuthCode.addTextChangedListener(authTextWatcher);
            long diffTime = System.currentTimeMillis() - SDKDbHelper.getInstance().getLastAuthSecTime();
            // Whole seconds since the last successful send; for example, a send 30 s ago with
            // isLogin false gives 30, so no request is made and the reset button is simply
            // enabled, while 61 s or an isLogin arrival sends an SMS at once.
            long diff = diffTime / (1000);
            if (diff > 60 || hasReceiveCode) {
                setAuthCode(true);
            } else {
                String text = getString(SDKResource.getString(this, "sdk_sec_auth_reset"));
                mAuthResetBtn.setText(text);
                mAuthResetBtn.setEnabled(true);
            }
        }
    }

    /**
     * Set auth code.
     *
     * @param isSms true is sms, false is call voice.
     */
    private void setAuthCode(final boolean isSms) {
        // The countdown starts before the request, so its first tick at delay 0 disables the reset
        // button whatever the call's outcome.
        startTask();
        String corp = SDKDbHelper.getInstance().getAuthCode();
        SDKServiceManager.getAuthService().sendSmsOrVoice(corp, isSms,
                new DefaultCallbackImpl<PhoneCodeBean>(this, true, mProTitle, mProContent) {
                    @Override
                    public void onSuccess(PhoneCodeBean bean) {
                        if (bean.isSuccess() && bean.getData() != null) {
                            // Records the send time that initData compares against on the next
                            // open.
                            SDKDbHelper.getInstance().setLastAuthSecTime();
                            PhoneCodeData data = bean.getData();
                            mPhoneNum = data.getCellphone();
                            String phoneCode = data.getPhoneCode();
                            // A null code is treated as empty so the autofill check below skips
                            // it.
                            if (phoneCode == null) {
                                phoneCode = "";
                            }

                            if (isSms) {
                                int formatId = SDKResource.getResourceId(SDKSecondAuthActivity.this, SDKResource.ResType.string, "sdk_sec_phone");
                                String text = getString(formatId, mPhoneNum);
                                mPhoneInfo.setText(text);
                                mPhoneInfo.setVisibility(View.VISIBLE);
                            }
                            // When the server returns the code itself, both fields are filled,
                            // which through authTextWatcher enables the submit button.
                            if (StringUtils.isNotEmpty(phoneCode)) {
                                mAuthCode.setText(phoneCode);
                                mAuthCard.setText("1111");
                            }
                        } else {
                            // The dialog shows the server reason, and confirming it does not leave
                            // this screen.
                            showBindDailog(bean.getReason(), false);
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException t) {
                        // Service errors show a generic message, and confirming the dialog returns
                        // to login.
                        int formatId = SDKResource.getResourceId(SDKSecondAuthActivity.this, SDKResource.ResType.string, "sdk_service_error");
                        String errorReason = getString(formatId);
                        showBindDailog(errorReason, true);
                        super.onServiceException(t);
                    }

                    @Override
                    public void onNetworkException(NetworkException t) {
                        super.onNetworkException(t);
                    }
                });
    }

    /**
     * Auth phone code and card code.
     */
    private void authPhoneCode() {
        // Both values are trimmed; in overseas mode the hidden code field's text is still sent.
        final String phoneCode = mAuthCode.getText().toString().trim();
        String cardCode = mAuthCard.getText().toString().trim();
        String corp = SDKDbHelper.getInstance().getAuthCode();
        SDKServiceManager.getAuthService().bucAuthValidate(corp, phoneCode, cardCode,
                new DefaultCallbackImpl<CommonBean>(this, true, mProTitle, mProContent) {
                    @Override
                    public void onSuccess(CommonBean bean) {
                        if (bean.isSuccess() && bean.getData() != null) {
                            CommonData data = bean.getData();
                            // Tokens are stored before authSuccess continues to device
                            // application.
                            SDKDbHelper.getInstance().passSecondAuth(data.getAccessToken(), data.getRefreshToken());
                            authSuccess();
                        } else {
                            // Only code 119 makes confirming the dialog open login and finish this
                            // activity; other failures keep the user here to retry.
                            boolean goLoginActivity = bean.getCode() == 119;
                            showBindDailog(bean.getReason(), goLoginActivity);
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException t) {
                        super.onServiceException(t);
                        int formatId = SDKResource.getResourceId(SDKSecondAuthActivity.this, SDKResource.ResType.string, "sdk_service_error");
                        String errorReason = getString(formatId);
                        showBindDailog(errorReason, true);
                    }

                    @Override
                    public void onNetworkException(NetworkException t) {
                        super.onNetworkException(t);
                    }
                });
    }

    /**
     * show Bind Dailog.
     */
    private void showBindDailog(String errorReason, final boolean isLogout) {
        try {
            // Skipped while finishing; any Throwable from building or showing the dialog is
            // swallowed, so no dialog appears in that case.
            if (!isFinishing()) {
                SDKDialogFragment dialog = SDKDialogFragment.newInstance(null, errorReason, true);
                dialog.SetCommonDialogListener(new SDKDialogFragment.CommonDialogListener() {
                    @Override
                    public void onDismiss(boolean confirm) {
                        // Cancelling, or confirming without isLogout, only dismisses the dialog.
                        if (confirm) {
                            if (isLogout) {
                                SDKLoginActivity.launch(SDKSecondAuthActivity.this);
                                finish();
                            }
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "sdkDialog");
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * auth success and apply device.
     */
    private void authSuccess() {
        // Passes the start class and the locus password flag held by SDKGlobal on to ApplyDevice.
        ApplyDevice applyDevice = new ApplyDevice(this, SDKGlobal.getInstance().getStartClass());
        applyDevice.apply(SDKGlobal.getInstance().isNeedLocusPwd(), true);
    }

    /**
     * Counts down from 60: each run decrements first, so the tick at delay 0 reports 59 and the
     * 59th tick reports 0, which ends the countdown.
     */
    private class AuthTimerTask extends TimerTask {
        private int seconds = 60;

        @Override
        public void run() {
            seconds--;
            // Runs on the Timer thread, so the value travels as a Message to mHandler instead of
            // touching views directly.
            Message msg = Message.obtain(mHandler);
            msg.what = REFRESH_GET_AUTH;
            msg.arg1 = seconds;
            msg.sendToTarget();
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep the activity alive; messages are
     * dropped once it is collected.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<SDKSecondAuthActivity> mActivity;

        public MyHandler(SDKSecondAuthActivity activity) {
            mActivity = new WeakReference<SDKSecondAuthActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SDKSecondAuthActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case REFRESH_GET_AUTH: {
                        int seconds = msg.arg1;
                        // Positive values keep the button disabled and show the wait text with the
                        // seconds; zero or below restores the reset text, enables the button,
                        // stops the timer and shows the before-call hint.
                        if (seconds > 0) {
                            activity.mAuthResetBtn.setEnabled(false);
                            String text = activity.getString(SDKResource.getString(activity, "sdk_sec_auth_wait"), seconds);
                            activity.mAuthResetBtn.setText(text);
                        } else {
                            int textId = SDKResource.getResourceId(activity, SDKResource.ResType.string, "sdk_sec_auth_reset");
                            activity.mAuthResetBtn.setText(textId);
                            activity.mAuthResetBtn.setEnabled(true);
                            activity.cancelTask();
                            activity.mPhoneInfo.setText(SDKResource.getString(activity, "sdk_sec_before_call"));
                        }
                        break;
                    }
                    case 1001: {
                        // Puts the String carried in obj into the code field.
                        String smsAuth = (String) msg.obj; //auth code
                        activity.mAuthCode.setText(smsAuth);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    private void startTask() {
        // Any running countdown is stopped first, so a repeated send restarts at 60 instead of
        // running two timers.
        cancelTask();
        mTimerTask = new AuthTimerTask();
        mTimer = new Timer();
        // Delay 0 and period 1000 ms give one tick per second starting immediately.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
    }

    private void cancelTask() {
        if (mTimerTask != null) {
            // Retries cancel every 200 ms until it reports true, blocking the calling thread
            // meanwhile.
            while (!mTimerTask.cancel()) {
                SystemClock.sleep(200);
            }
            mTimerTask = null;
            if (mTimer != null) {
                // Cancelling the Timer also ends its background thread; each startTask makes a
                // fresh one.
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    /**
     * A field initializer runs at construction, so the watcher exists before initData attaches it.
     */
    private TextWatcher authTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String authNo = mAuthCard.getText().toString().trim();

            // Submit needs a non-empty card value, plus a non-empty code outside overseas mode;
            // both fields share this watcher, so an edit to either re-checks.
            if (mIsOverseas) {
                mAuthBtn.setEnabled(StringUtils.isNotEmpty(authNo));
            } else {
                String authCode = mAuthCode.getText().toString().trim();
                mAuthBtn.setEnabled(StringUtils.isNotEmpty(authNo) && StringUtils.isNotEmpty(authCode));
            }
        }
    };

}
