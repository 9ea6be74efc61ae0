/*
 * Shows the phone number taken from the hosting VerifyPhoneActivity, runs a sixty-second
 * countdown, and mirrors up to four typed code characters into four display boxes. The phone
 * number and the typed code are then submitted to AuthService.loginBySms. When the countdown ends,
 * the timer text becomes a clickable link that restarts the countdown and asks AuthService to send
 * a new login SMS. onActivityCreated starts the flow: bindView fills the labels, then the timer
 * starts. onDestroy cancels the timer and drops it, and a successful login stores the open id and
 * nickname in IM, opens MainActivity, broadcasts the login action and finishes the activity.
 */
package com.alibaba.openim.demo.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.MainActivity;
import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.base.fragment.FragmentBase;
import com.alibaba.openim.demo.util.AndTools;
import com.alibaba.openim.demo.util.DemoUtil;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;

public class VerifyPhoneFragment extends FragmentBase implements View.OnClickListener {
    String mPhoneNum;
    String mAreaCode;
    Button mNext;
    TextView mPhoneNotice;
    TextView mPhone;
    TextView mTimerView;
    EditText mCodeView;
    int countDown = 60;
    /**
     * Holds one box per code character; its length of four matches the four-character check in
     * displayInputs.
     */
    TextView[] mCodeDisplayViews = new TextView[4];
    private static final long INTERAL_TIME = 1000;
    /**
     * A total of 60000 ms with 1000 ms ticks gives about sixty ticks, and each tick shows the
     * seconds remaining.
     */
    private static final long COUNT_DOWN_TIME = 60000;
    private static final int COUNT_DOWN = 60;
    //mock verifyCode
    private String mVerifyCode = "8888";
    static final int MSG_WHAT_TIMER = 1;
    private boolean isSelfDestoried = false;
    private AlertDialog mErrorDialog;
    private BroadcastReceiver receiver;

    NonUnderlinedClickableSpan clickableSpan = new NonUnderlinedClickableSpan(mActivity) {
        @Override
        public void onClick(View widget) {
            todoFunctionToast();
        }
    };

    ScrollView mScrollView;

    Handler mHandler = new Handler() {

    };

    private CountDownTimer mCountDownTimer;

    {
        // The timer is built in an instance initializer, so it exists from construction.
        // onActivityCreated starts it and onDestroy cancels and nulls it.
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_TIME, INTERAL_TIME) {
            @Override
            public void onTick(long l) {
                // l is the milliseconds left, and integer division drops the remainder: 59400 /
                // 1000 = 59, so the text shows 59.
                final int time = (int) (l / 1000);
                updateTimerView(clickableSpan, time);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the number is replaced with the resend link.
                countDownComplete();
            }
        };
    }

    @Override
    protected void initViews() {
        mScrollView = (ScrollView) findViewById(R.id.sv_root);
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // This is the gap between the root view's height and the scroll view's
                        // height. It is checked on every layout pass, and a gap above 150 pixels
                        // scrolls the content to its bottom.
                        int heightDiff = mScrollView.getRootView().getHeight() - mScrollView.getHeight();
                        if (heightDiff > 150) {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }
                });
        mNext = (Button) findViewById(R.id.btn_next);
        mNext.setOnClickListener(this);
        mPhoneNotice = (TextView) findViewById(R.id.tv_phone_notice);
        mPhone = (TextView) findViewById(R.id.tv_phone);
        mTimerView = (TextView) findViewById(R.id.tv_count_down);
        mCodeView = (EditText) findViewById(R.id.et_verify_code);

        mCodeDisplayViews[0] = (TextView) findViewById(R.id.tv_verify_code1);
        mCodeDisplayViews[1] = (TextView) findViewById(R.id.tv_verify_code2);
        mCodeDisplayViews[2] = (TextView) findViewById(R.id.tv_verify_code3);
        mCodeDisplayViews[3] = (TextView) findViewById(R.id.tv_verify_code4);
        mCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text clears all four boxes; any other text is spread across them by
                // displayInputs.
                if (!TextUtils.isEmpty(s)) {
                    displayInputs(s.toString());
                } else {
                    for (int i = 0; i < mCodeDisplayViews.length; i++) {
                        mCodeDisplayViews[i].setText("");
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the fragment is torn down, so no later tick or finish
        // callback writes to its views.
        stopCountDownTimer();
        super.onDestroy();
    }

    /**
     * Called at destroy. Nulling the timer makes every later startCountDownTime call for this
     * instance do nothing.
     */
    private void stopCountDownTimer(){
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    public void todoFunctionToast() {
        AndTools.showTips(mActivity, mActivity.getString(R.string.coming_soon));
    }

    /**
     * Next is enabled only at exactly four characters. For example, "12" fills the boxes with "1",
     * "2", "", "" and leaves next disabled; with five characters only the first four are shown and
     * next stays disabled.
     */
    private void displayInputs(String inputs) {
        char[] chars = inputs.toCharArray();
        if (chars.length == 4) {
            mNext.setEnabled(true);
        } else {
            mNext.setEnabled(false);
        }
        for (int i = 0; i < mCodeDisplayViews.length; i++) {
            if (i < chars.length) {
                mCodeDisplayViews[i].setText(chars[i] + "");
            } else {
                mCodeDisplayViews[i].setText("");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindView writes the initial count of 60 to the timer view before the timer's ticks begin
        // updating that same view.
        bindView();
        startCountDownTime();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_verify_phone_layout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_next == id) {
            onNextClick();
        }
    }

    private void onNextClick() {
        // Next is enabled only with four characters, so the code sent is the four-character field
        // content at click time.
        mVerifyCode = mCodeView.getText().toString();
        loginBySms(mPhoneNum, mVerifyCode);
    }

    private void loginBySms(String phoneNum, String smsCode) {
        // The dialog is dismissed on both outcomes below.
        DemoUtil.showProgressDialog(getActivity(), "登录中...");
        AuthService.getInstance().loginBySms(DemoUtil.buildSmsParam(phoneNum, smsCode), new com.alibaba.wukong.Callback<AuthInfo>() {

            @Override
            public void onSuccess(AuthInfo authInfo) {
                DemoUtil.dismissProgressDialog();
                // Unlike sign-up, the open id here comes from the returned AuthInfo rather than
                // from the phone text.
                IM.setOpenId(authInfo.getOpenId());
                IM.setNickerName(authInfo.getNickname());
                Intent intent = new Intent(mActivity, MainActivity.class);
                startActivity(intent);
                mActivity.sendBroadcast(new Intent("com.alibaba.wukong.ACTION_LOGIN"));
                mActivity.finish();
            }

            // Failure closes the dialog and shows the message; the user stays on this screen.
            @Override
            public void onException(String code, String msg) {
                DemoUtil.dismissProgressDialog();
                AndTools.showTips(mActivity, TextUtils.isEmpty(msg) ? code : msg);
            }

            @Override
            public void onProgress(AuthInfo authInfo, int i) {

            }
        });
    }

    private void bindView() {
        // Both casts require the fragment to be attached to a VerifyPhoneActivity; any other host
        // activity throws ClassCastException here.
        mAreaCode = ((VerifyPhoneActivity) mActivity).getAreaCode();
        mPhoneNum = ((VerifyPhoneActivity) mActivity).getPhone();
        mPhoneNotice.setText(R.string.login_phone_notice);
        // For example, area code "+86" with "13812345678" displays as "+86 138-1234-5678".
        mPhone.setText(mAreaCode + " " + insertDivider(mPhoneNum));
        updateTimerView(clickableSpan, COUNT_DOWN);
    }

    private void startCountDownTime() {
        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
    }

    /**
     * Splits the number into three digits, four digits and the rest, so "13812345678" becomes
     * "138-1234-5678". The input needs at least seven characters, because substring(3, 7) throws
     * for anything shorter.
     */
    public String insertDivider(String phoneNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(phoneNum.substring(0, 3));
        sb.append("-");
        sb.append(phoneNum.substring(3, 7));
        sb.append("-");
        sb.append(phoneNum.substring(7));
        return sb.toString();
    }

    private void updateTimerView(ClickableSpan clickableSpan, int count) {
        // The count is formatted into the login_timer string resource, so the layout of the number
        // comes from that resource.
        String format = getString(R.string.login_timer, count);
        mTimerView.setText(format);
    }

    private void countDownComplete() {
        // This local span shadows the field of the same name. Tapping it restarts the timer, which
        // only works while the fragment is alive, and then requests a new SMS.
        NonUnderlinedClickableSpan clickableSpan = new NonUnderlinedClickableSpan(mActivity) {
            @Override
            public void onClick(View widget) {
                // 重发验证码
                startCountDownTime();
                sendLoginSms(mPhoneNum);
            }
        };
        String receiveFailed = "收不到验证码？";
        SpannableString span = new SpannableString(receiveFailed);
        // The span covers the whole text. The LinkMovementMethod set below is what makes the
        // TextView pass taps to the ClickableSpan.
        span.setSpan(clickableSpan, 0, receiveFailed.length(), 0);
        mTimerView.setText(span, TextView.BufferType.SPANNABLE);
        mTimerView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void sendLoginSms(String phone) {
        // The SMS request carries only the phone number, with a null code.
        AuthService.getInstance().sendLoginSms(
                DemoUtil.buildSmsParam(phone, null), new com.alibaba.wukong.Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onException(final String code, final String reason) {
                        // The no-argument Handler is bound to the looper of the thread that
                        // created the fragment, so the tip is shown there.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = "请确认domain和appkey是否配置正确";
                                // Only code "110012" selects the alternate message; every other
                                // code shows the default message, and the reason text is never
                                // displayed.
                                if ("110012".equals(code)){
                                    msg = "一分钟内只能发送一次验证码";
                                }
                                AndTools.showTips(mActivity, msg);
                            }
                        });
                    }

                    @Override
                    public void onProgress(Void data, int progress) {
                    }
                });
    }

}
