/*
 * Measures what share of a tracking window the app spent in the foreground, using uptime.
 * startTracking registers lifecycle callbacks and opens a foreground span if the app is visible.
 * Resume and stop events trigger a re-check that closes or opens spans. stopTracking unregisters
 * the callbacks and closes any open span. getForegroundRate is meaningful only after both calls,
 * in that order.
 */
package landanor.detect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.base.utils.ANRCanaryException;

import utils.AnrEnabled;
import utils.AnrUtils;

public class ForegroundTimeTracker {

    /**
     * Sum of closed foreground spans, in uptime milliseconds.
     */
    private long mForegroundTotal = 0;
    /**
     * Holds the uptime at which the current foreground span began; 0 means no open span, which
     * isBackground reads as background.
     */
    private long mBackgroundStart = 0;

    private long mTrackStart = 0;
    private long mTrackEnd = 0;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(@NonNull Activity activity) {}

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Removing before posting collapses a burst of lifecycle events into one state check,
            // which runs later on the AnrUtils handler.
            Handler handler = AnrUtils.getHandler();
            handler.removeCallbacks(stateChangeTask);
            handler.post(stateChangeTask);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {}

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            Handler handler = AnrUtils.getHandler();
            handler.removeCallbacks(stateChangeTask);
            handler.post(stateChangeTask);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {}

        private final Runnable stateChangeTask = new Runnable() {
            @Override
            public void run() {
                onAppStateChanged();
            }
        };
    };

    private void onAppStateChanged() {
        boolean isBackground = AnrEnabled.isAppBackground();
        // Acts only when the app's reported state differs from the tracker's own, so repeated
        // checks never add a span twice.
        if (isBackground != isBackground()) {
            if (AnrUtils.isLogEnabled()) {
                ACLog.errorIfEnabled(
                        "onActivityLifecycleChanged, appBackground = " + isBackground);
            }
            if (isBackground) {
                onEnterBackground();
            } else {
                markBackgroundStart();
            }
        }
    }

    private void onEnterBackground() {
        // Closes the open span; resetting mBackgroundStart to 0 makes the tracker read as
        // background.
        mForegroundTotal += SystemClock.uptimeMillis() - mBackgroundStart;
        mBackgroundStart = 0;
    }

    public void stopTracking() {
        Context context = AnrUtils.getContext();
        if(context instanceof Application) {
            Application application = (Application) context;
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        long now = SystemClock.uptimeMillis();
        // The final span is added only when the app and the tracker both say foreground, which
        // also means mBackgroundStart is nonzero here.
        if (!AnrEnabled.isAppBackground() && !isBackground()) {
            mForegroundTotal += now - mBackgroundStart;
        }

        mTrackEnd = now;
    }

    /**
     * Returns the foreground total over the window length, rounded to two decimals. For example,
     * 1000 ms in the foreground in a 3000 ms window gives 0.3333, which becomes 33.33 after
     * scaling, 33 after rounding and 0.33 at the end. Missing or misordered calls throw in debug
     * builds and return 1.0 otherwise.
     */
    public float getForegroundRate() {
        if(mTrackStart <= 0 || mTrackEnd <= 0) {
            if(AnrUtils.isDebug()) {
                throw new ANRCanaryException(
                        "ForegroundTimeTracker should call startTrack() and endTrack() "
                                + "before getCheckCPUForegroundRate()");
            }
            return 1.0f;
        }

        if(mTrackStart == mTrackEnd) {
            if(AnrUtils.isDebug()) {
                throw new ANRCanaryException(
                        "ForegroundTimeTracker should call startTrack() and endTrack() "
                                + "in difference time");
            }
            return 1.0f;
        }

        if(mTrackStart > mTrackEnd) {
            if(AnrUtils.isDebug()) {
                throw new ANRCanaryException(
                        "ForegroundTimeTracker should call startTrack() before endTrack()");
            }
            return 1.0f;
        }

        long checkCPUInterval = mTrackEnd - mTrackStart;
        if (AnrUtils.isLogEnabled()) {
            ACLog.errorIfEnabled(
                    "getCheckCPUForegroundRate, checkCPUInterval = " + checkCPUInterval +
                            ", mForegroundTotal = " + mForegroundTotal);
        }
        return Math.round((float)mForegroundTotal / checkCPUInterval * 100.0F) / 100.0F;
    }

    public void startTracking() {
        Context context = AnrUtils.getContext();
        if(context instanceof Application) {
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        long now = SystemClock.uptimeMillis();
        // In the background no span opens; the first resume check opens one.
        if (AnrEnabled.isAppBackground()) {
            mBackgroundStart = 0;
        } else {
            mBackgroundStart = now;
        }

        mTrackStart = now;
    }

    private boolean isBackground() {
        return mBackgroundStart <= 0;
    }

    private void markBackgroundStart() {
        mBackgroundStart = SystemClock.uptimeMillis();
    }

}
