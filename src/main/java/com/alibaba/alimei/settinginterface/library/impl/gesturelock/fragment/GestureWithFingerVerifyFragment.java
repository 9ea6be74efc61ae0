/*
 * Adds a fingerprint prompt to the gesture-unlock verification screen when a cached flag says
 * fingerprint unlock is enabled. On resume the gesture pattern is made invisible and the prompt is
 * built. Success reports a finished result with verify type 5 to the inherited verifyCallback.
 * Missing enrollment, missing hardware or cancelling brings the pattern back. Tapping the tip view
 * rebuilds the prompt, and pausing cancels and drops it so the next resume builds a fresh one.
 */
package com.alibaba.alimei.settinginterface.library.impl.gesturelock.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ResultVerifyVO;
import com.alibaba.mail.base.ThrottledClickListener;

import app.store.CacheManager;

import app.util2.ViewUtils2;

import app.res2.ColorRes2;
import app.res2.ViewIds;
import app.res2.LayoutIds;

import app.account4.AlimeiSdkProxy;

import fingerprint.AuthCallback;
import fingerprint.FingerprintAuthHelper;
import fingerprint.Authenticator;

public class GestureWithFingerVerifyFragment extends GestureVerifyFragment {

    private TextView tipView;

    private Authenticator fingerprintDialog;

    /**
     * These handlers use tipView and gestureLockView, so the prompt must only be built after
     * initViews has run; onStart and onFailed leave the screen unchanged.
     */
    private AuthCallback fingerprintCallback = new AuthCallback() {
        @Override
        public void onSuccess() {
            // The result goes to the callback before the verify type is set and onFinish is
            // called.
            if (verifyCallback != null) {
                ResultVerifyVO resultVerifyVO = new ResultVerifyVO();
                resultVerifyVO.setIsFinished(true);
                verifyCallback.onVerifyResult(resultVerifyVO);
                verifyCallback.setVerifyType(5);
                verifyCallback.onFinish();
            }
        }

        @Override
        public void onNotEnrolled() {
            tipView.setVisibility(View.GONE);
            gestureLockView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNoHardware() {
            tipView.setVisibility(View.GONE);
            gestureLockView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onCancel() {
            // Only the pattern is restored here; the tip stays visible so the user can tap it to
            // try fingerprint again.
            gestureLockView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailed() {

        }
    };

    private void showFingerprintDialog() {
        // Each call replaces the stored authenticator, so onPause cancels only the most recent
        // one.
        fingerprintDialog = new FingerprintAuthHelper.Builder(getActivity())
                .setCallback(fingerprintCallback)
                .setAccentColor(ContextCompat.getColor(getActivity(), ColorRes2.accent))
                .create();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tipView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                showFingerprintDialog();
            }
        });
    }

    @Override
    protected void initViews(View parentView) {
        super.initViews(parentView);
        tipView = (TextView) ViewUtils2.findView(parentView, ViewIds.settingInterfaceGestureLockTipView);
        tipView.setVisibility(CacheManager.getInstance().isEnabled(AlimeiSdkProxy.getContext()) ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field stays null when the flag was off, and clearing it after cancel keeps a second
        // pause from cancelling again.
        if (fingerprintDialog != null) {
            fingerprintDialog.cancel();
            fingerprintDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean enabled = CacheManager.getInstance().isEnabled(AlimeiSdkProxy.getContext());
        if (gestureLockView != null) {
            // INVISIBLE keeps the pattern's layout space while the fingerprint prompt is offered.
            gestureLockView.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        }
        if (enabled) {
            showFingerprintDialog();
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.gestureWithFingerVerify;
    }

}
