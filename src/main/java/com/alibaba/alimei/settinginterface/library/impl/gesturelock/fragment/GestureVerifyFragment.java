/*
 * Builds the pattern grid in the layout's container and gives the GestureContentView the stored
 * key, which it compares against. The view answers through onVerifySuccess or onVerifyFailed. A
 * match reports a finished ResultVerifyVO; each miss raises failedAttempts and shows how many
 * tries are left, and once none are left an unfinished result is reported. Subclasses can change
 * the layout, views and listeners through getLayoutId, initViews and initListeners.
 */
package com.alibaba.alimei.settinginterface.library.impl.gesturelock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ConfigGestureVO;
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ResultVerifyVO;
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.widget.GestureContentView;
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.widget.GestureDrawLine;

import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;

/**
 * Checks a drawn pattern against the stored gesture key. A wrong pattern is refused and may be
 * drawn again; after MAX_ATTEMPTS wrong patterns the check ends unfinished. "show_forgot_password"
 * (default true) shows the forgot-gesture link.
 */
public class GestureVerifyFragment extends GestureBaseFragment {

    /**
     * With 5, misses one to four show 4, 3, 2 and 1 left; the fifth miss reports the result.
     */
    public static final int MAX_ATTEMPTS = 5;

    private static final long RESULT_DELAY = 600L;

    /** What the host learns of the check. */
    public interface VerifyCallback {
        void onVerifyResult(ResultVerifyVO vo);

        void onEventOccur(int event);

        void onForgotPassword();

        void onCloseRequest();

        void onCancel();

        default void setVerifyType(int type) {
        }

        default void onFinish() {
        }
    }

    /**
     * Only onVerifyResult and onForgotPassword are called in this class.
     */
    protected VerifyCallback verifyCallback;

    /** The container the pattern grid is drawn in. */
    protected View gestureLockView;

    private TextView hintView;

    private TextView forgotView;

    private GestureContentView contentView;

    private String gestureKey;

    /**
     * Only grows; nothing in this class resets it.
     */
    private int failedAttempts;

    /**
     * Handed to the GestureContentView in initViews, so setConfig must come before the view is
     * created.
     */
    private ConfigGestureVO config = ConfigGestureVO.defaultConfig();

    public void setVerifyCallback(VerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void setConfig(ConfigGestureVO config) {
        super.setConfig(config);
        this.config = config;
    }

    /**
     * Works before or after the view exists: the key is stored for initViews, or pushed to the
     * content view already built.
     */
    public void setGestureKey(String gestureKey) {
        this.gestureKey = gestureKey;
        if (contentView != null) {
            contentView.setPassWord(new String[]{gestureKey});
        }
    }

    public int getFailedAttempts() {
        return failedAttempts;
    }

    /**
     * Overridable. The layout must hold a FrameLayout with id gestureContainer, which initViews
     * casts, while the forgot view may be absent.
     */
    protected int getLayoutId() {
        return LayoutIds.gestureVerify;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
    }

    protected void initViews(View parentView) {
        gestureLockView = parentView.findViewById(ViewIds.gestureContainer);
        hintView = parentView.findViewById(ViewIds.gestureHint);
        forgotView = parentView.findViewById(ViewIds.gestureForgot);
        Bundle arguments = getArguments();
        // With no arguments, or without the key, the link is shown.
        boolean showForgot = arguments == null || arguments.getBoolean("show_forgot_password", true);
        if (forgotView != null) {
            forgotView.setVisibility(showForgot ? View.VISIBLE : View.GONE);
        }
        // A container that is not a FrameLayout throws ClassCastException here.
        FrameLayout container = (FrameLayout) gestureLockView;
        createGestureLock(container);
        // The key is wrapped in a one-element array. If setGestureKey has not been called yet, the
        // element is null until that call pushes the key.
        contentView = new GestureContentView(getActivity(), true, new String[]{gestureKey},
                new GestureDrawLine.PatternCallback() {
                    @Override
                    public void onPatternFinished(String password) {
                    }

                    @Override
                    public void onVerifySuccess() {
                        onPatternAccepted();
                    }

                    @Override
                    public void onSecondVerify() {
                    }

                    @Override
                    public void onVerifyFailed() {
                        onPatternRefused();
                    }
                }, gestureLock, config);
        contentView.setParentView(container);
    }

    protected void initListeners() {
        if (forgotView != null) {
            forgotView.setOnClickListener(v -> {
                if (verifyCallback != null) {
                    verifyCallback.onForgotPassword();
                }
            });
        }
    }

    private void onPatternAccepted() {
        contentView.showResult(0L, false);
        if (verifyCallback != null) {
            // The result object is created only when there is a callback to receive it.
            ResultVerifyVO vo = new ResultVerifyVO();
            vo.setIsFinished(true);
            verifyCallback.onVerifyResult(vo);
        }
    }

    private void onPatternRefused() {
        failedAttempts++;
        // The grid shows the refused state for RESULT_DELAY even on the last attempt.
        contentView.showResult(RESULT_DELAY, true);
        int left = MAX_ATTEMPTS - failedAttempts;
        if (left > 0) {
            if (hintView != null) {
                hintView.setText(getString(StringIds.gestureAttemptsLeft, left));
            }
            return;
        }
        // Reached again on every miss after the fifth, since left then stays at zero or below.
        if (verifyCallback != null) {
            // A new ResultVerifyVO without setIsFinished(true), unlike the match path.
            verifyCallback.onVerifyResult(new ResultVerifyVO());
        }
    }
}
