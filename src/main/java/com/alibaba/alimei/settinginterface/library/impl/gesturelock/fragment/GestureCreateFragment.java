/*
 * Holds the first accepted drawing in firstPattern; null means the next drawing counts as a first
 * one. Each drawing arrives from the GestureContentView through onPatternFinished and goes to
 * onPatternDrawn. That method updates the hint, the LockIndicator and the content view's result
 * state. Of CreateCallback, only onGestureSet is called here.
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
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.widget.LockIndicator;

import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;

/**
 * Records a new gesture: a pattern of at least MIN_POINTS points, drawn twice the same way. The
 * second drawing that matches the first hands the pattern to the host.
 */
public class GestureCreateFragment extends GestureBaseFragment {

    /**
     * Compared with the pattern string's length, so "123" is refused and "1234" is kept.
     */
    public static final int MIN_POINTS = 4;

    /**
     * Passed to showResult for a refused drawing; kept drawings pass 0.
     */
    private static final long RESULT_DELAY = 600L;

    /** What the host learns of the recording. */
    public interface CreateCallback {
        void onVerified(ResultVerifyVO vo);

        void onGestureSet(String password);

        void onEventOccur(int event);

        void onCancel();
    }

    private CreateCallback createCallback;

    private TextView hintView;

    private LockIndicator indicator;

    private GestureContentView contentView;

    private String firstPattern;

    /**
     * Passed to the GestureContentView when the view is created, so setConfig must come before
     * onViewCreated to take effect there.
     */
    private ConfigGestureVO config = ConfigGestureVO.defaultConfig();

    public void setCreateCallback(CreateCallback createCallback) {
        this.createCallback = createCallback;
    }

    @Override
    public void setConfig(ConfigGestureVO config) {
        super.setConfig(config);
        this.config = config;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.gestureCreate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hintView = view.findViewById(ViewIds.gestureHint);
        indicator = view.findViewById(ViewIds.gestureIndicator);
        FrameLayout container = view.findViewById(ViewIds.gestureContainer);
        // Runs before the GestureContentView below is built from the same container and
        // gestureLock.
        createGestureLock(container);
        contentView = new GestureContentView(getActivity(), false, null,
                new GestureDrawLine.PatternCallback() {
                    // Only the finished pattern is used. The verify callbacks stay empty, since
                    // the content view is given no stored key to check against.
                    @Override
                    public void onPatternFinished(String password) {
                        onPatternDrawn(password);
                    }

                    @Override
                    public void onVerifySuccess() {
                    }

                    @Override
                    public void onSecondVerify() {
                    }

                    @Override
                    public void onVerifyFailed() {
                    }
                }, gestureLock, config);
        contentView.setParentView(container);
    }

    /**
     * First drawing: kept when it has MIN_POINTS points or more. Second drawing: equal to the first
     * sets the gesture, otherwise both are dropped and recording starts over.
     */
    void onPatternDrawn(String pattern) {
        if (firstPattern == null) {
            // A refused first drawing leaves firstPattern null, so the next drawing is again
            // treated as a first one.
            if (pattern == null || pattern.length() < MIN_POINTS) {
                hintView.setText(getString(StringIds.gestureTooShort, MIN_POINTS));
                contentView.showResult(RESULT_DELAY, true);
                return;
            }
            firstPattern = pattern;
            // The indicator shows the accepted pattern while the user draws it a second time.
            indicator.setPath(pattern);
            hintView.setText(StringIds.gestureDrawAgain);
            contentView.showResult(0L, false);
            return;
        }
        // A null second drawing is not equal to the first, so it takes the mismatch path below.
        if (firstPattern.equals(pattern)) {
            contentView.showResult(0L, false);
            if (createCallback != null) {
                // The host receives the matched pattern string itself.
                createCallback.onGestureSet(pattern);
            }
            return;
        }
        // Both drawings are dropped: the indicator is emptied, and the next drawing must meet
        // MIN_POINTS again.
        firstPattern = null;
        indicator.setPath("");
        hintView.setText(StringIds.gestureNotMatch);
        contentView.showResult(RESULT_DELAY, true);
    }
}
