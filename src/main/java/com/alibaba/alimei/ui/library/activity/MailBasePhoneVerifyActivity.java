/*
 * Provides the shared screen for verifying an account with a code sent to a phone; subclasses
 * supply the request and submit steps through requestCode and submitVerify. onCreate validates the
 * intent, sets the layout, finds the views and binds the click and text listeners. It then creates
 * the countdown handler and lets subclasses load extra data. A one-second countdown driven by
 * PhoneVerifyHandler keeps the request button disabled and labelled with the remaining seconds.
 * Typing in the code field re-evaluates which buttons are enabled, and onDestroy detaches the
 * watcher and drops pending ticks.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ToastUtils2;

import java.lang.ref.WeakReference;

public abstract class MailBasePhoneVerifyActivity extends BaseActivity implements View.OnClickListener {
    private static transient IpChange $ipChange;
    protected String accountName;
    protected EditText codeInput;
    /**
     * Seconds left before another code may be requested. The handler counts it down, and
     * updateCountdown resets it to 60 when it reaches 0.
     */
    protected int countdownSeconds = 60;
    protected TextView descriptionView;
    protected View errorContainer;
    /**
     * A pending message 1 on this handler marks a countdown as running; updateButtonStates checks
     * for it.
     */
    protected PhoneVerifyHandler phoneVerifyHandler;
    protected TextView phoneView;
    private TextWatcher codeInputWatcher = new TextWatcher() {
        private static transient IpChange $ipChange;

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "180314164")) {
                change.ipc$dispatch("180314164", new Object[]{this, s, start, count, after});
            }
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1487490772")) {
                change.ipc$dispatch("1487490772", new Object[]{this, s, start, before, count});
                return;
            }
            MailBasePhoneVerifyActivity.this.updateButtonStates();
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable s) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1370887825")) {
                change.ipc$dispatch("-1370887825", new Object[]{this, s});
            }
        }
    };
    protected Button requestCodeButton;
    protected Button submitButton;
    protected TextView titleView;

    // Ticks the resend countdown once per second
    public static class PhoneVerifyHandler extends Handler {
        private static transient IpChange $ipChange;
        /**
         * Held weakly so that a pending delayed tick does not keep a finished activity alive; a
         * tick that finds the reference cleared is dropped.
         */
        private WeakReference<MailBasePhoneVerifyActivity> activityRef;

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1898084034")) {
                change.ipc$dispatch("-1898084034", new Object[]{this, msg});
                return;
            }
            MailBasePhoneVerifyActivity activity = this.activityRef.get();
            if (activity != null && 1 == msg.what) {
                // Decrements first, then redraws: a tick that arrives at 1 sets the count to 0,
                // and updateCountdown then ends the countdown.
                activity.countdownSeconds--;
                activity.updateCountdown();
            }
        }

        private PhoneVerifyHandler(MailBasePhoneVerifyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    private void initActionBar() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-720809223")) {
            change.ipc$dispatch("-720809223", new Object[]{this});
            return;
        }
        setLeftButton(UiResourceIds.verifyBack);
        showDividerLine(false);
    }

    /**
     * The request button stays disabled while a tick is pending, so typing during the countdown
     * cannot re-enable it. The submit button is enabled only when the code field is non-empty.
     */
    private void updateButtonStates() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1595816338")) {
            change.ipc$dispatch("1595816338", new Object[]{this});
            return;
        }
        boolean z = true;
        String codeString = this.codeInput.getText().toString();
        this.requestCodeButton.setEnabled(!this.phoneVerifyHandler.hasMessages(1));
        Button button = this.submitButton;
        if (TextUtils.isEmpty(codeString)) {
            z = false;
        }
        button.setEnabled(z);
    }

    /**
     * Fails on a null intent, an empty account_name, or a subclass rejecting the intent through
     * isIntentValid; onCreate then finishes before setting any layout.
     */
    private boolean checkArgs() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1038534085")) {
            return (Boolean) change.ipc$dispatch("-1038534085", new Object[]{this});
        }
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        this.accountName = intent.getStringExtra("account_name");
        if (!TextUtils.isEmpty(this.accountName) && isIntentValid(intent)) {
            return true;
        }
        return false;
    }

    /**
     * The handler is created before initExtraData, so subclass code in that hook finds
     * phoneVerifyHandler already set.
     */
    private void initHandler() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1148750922")) {
            change.ipc$dispatch("1148750922", new Object[]{this});
            return;
        }
        this.phoneVerifyHandler = new PhoneVerifyHandler(this);
        initExtraData();
    }

    private void bindListeners() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2112531328")) {
            change.ipc$dispatch("2112531328", new Object[]{this});
            return;
        }
        // The activity itself handles the left action-bar button, the request button and the
        // submit button; onClick tells them apart by view id.
        setLeftClickListener(this);
        this.codeInput.addTextChangedListener(this.codeInputWatcher);
        this.requestCodeButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
    }

    private void findViews() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "159783791")) {
            change.ipc$dispatch("159783791", new Object[]{this});
            return;
        }
        this.titleView = (TextView) retrieveView(ResourceIds.verifyTitle);
        this.descriptionView = (TextView) retrieveView(ResourceIds.verifyDescription);
        this.phoneView = (TextView) retrieveView(ResourceIds.verifyPhone);
        this.errorContainer = (View) retrieveView(ResourceIds.verifyErrorContainer);
        this.codeInput = (EditText) retrieveView(ResourceIds.verifyCodeEdit);
        this.requestCodeButton = (Button) retrieveView(ResourceIds.verifyRequestCode);
        this.submitButton = (Button) retrieveView(ResourceIds.verifySubmit);
    }

    @Override
    public boolean canSlide(float x, float y) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1700371641")) {
            return (Boolean) change.ipc$dispatch("-1700371641", new Object[]{this, x, y});
        }
        return false;
    }

    /**
     * While seconds remain, shows them with the countdown format, disables the request button and
     * posts the next tick one second later. Called with 60, it shows 60, and each tick lowers the
     * label by one down to 1. At 0 it re-enables the button, restores its label and resets the
     * counter to 60. Only the handler calls this in this class, so a countdown starts only when a
     * subclass calls it.
     */
    protected void updateCountdown() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "718099375")) {
            change.ipc$dispatch("718099375", new Object[]{this});
            return;
        }
        if (this.countdownSeconds > 0) {
            this.requestCodeButton.setText(String.format(getString(UiResourceIds.countdownFormat), Integer.valueOf(this.countdownSeconds)));
            this.requestCodeButton.setEnabled(false);
            this.phoneVerifyHandler.sendEmptyMessageDelayed(1, 1000);
            return;
        }
        this.requestCodeButton.setEnabled(true);
        this.countdownSeconds = 60;
        this.requestCodeButton.setText(UiResourceIds.requestCode);
    }

    @Override
    public void onClick(View v) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "943777685")) {
            change.ipc$dispatch("943777685", new Object[]{this, v});
            return;
        }
        // Ids other than these three are ignored.
        int id = v.getId();
        if (ResourceIds.actionBarLeft == id) {
            onBackPressed();
        } else if (ResourceIds.verifyRequestCode == id) {
            requestCode();
        } else if (ResourceIds.verifySubmit == id) {
            submitVerify();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "115095659")) {
            change.ipc$dispatch("115095659", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        // The intent is checked before setContentView, so an invalid start never builds views; the
        // null checks in onDestroy cover that case.
        if (!checkArgs()) {
            finish();
            return;
        }
        setContentView(LayoutIds2.phoneVerify);
        initActionBar();
        findViews();
        bindListeners();
        // initHandler runs last, after the views exist and the listeners are bound, so
        // initExtraData can use both.
        initHandler();
    }

    @Override
    protected void onDestroy() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1997604459")) {
            change.ipc$dispatch("1997604459", new Object[]{this});
            return;
        }
        super.onDestroy();
        EditText editText = this.codeInput;
        if (editText != null) {
            editText.removeTextChangedListener(this.codeInputWatcher);
        }
        PhoneVerifyHandler phoneVerifyHandler2 = this.phoneVerifyHandler;
        if (phoneVerifyHandler2 != null) {
            // Removing every message stops the countdown, so no tick is delivered after the
            // activity is gone.
            phoneVerifyHandler2.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1082487098")) {
            return (Boolean) change.ipc$dispatch("1082487098", new Object[]{this});
        }
        return true;
    }

    /**
     * Accepts every intent here; subclasses can override it to add checks on top of the
     * account-name check in checkArgs.
     */
    protected boolean isIntentValid(Intent intent) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-821345575")) {
            return (Boolean) change.ipc$dispatch("-821345575", new Object[]{this, intent});
        }
        return true;
    }

    /**
     * Empty hook, called once from initHandler after the handler exists.
     */
    protected void initExtraData() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2046765781")) {
            change.ipc$dispatch("-2046765781", new Object[]{this});
        }
    }

    /**
     * Shows the error container and a short failure toast.
     */
    protected void showFailure() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1612609403")) {
            change.ipc$dispatch("-1612609403", new Object[]{this});
            return;
        }
        // Nothing in this class hides the error container again.
        this.errorContainer.setVisibility(View.VISIBLE);
        ToastUtils2.showShortToast(this, getString(UiResourceIds.verifyFailed));
    }

    /**
     * Runs when the request button is clicked; this class never starts the countdown itself.
     */
    protected abstract void requestCode();

    /**
     * Runs when the submit button is clicked, which is enabled only while the code field has text.
     */
    protected abstract void submitVerify();
}
