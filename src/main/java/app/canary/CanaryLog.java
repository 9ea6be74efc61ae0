/*
 * Routes log lines and errors to one process-wide LogDelegate set by setDelegate, and also writes
 * errors to the Android log; each method first yields to $ipChange when it claims the method's
 * key.
 */
package app.canary;

import android.util.Log;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class CanaryLog {
    private static transient IpChange $ipChange;
    private static LogDelegate delegate;

    public static void log2(String it) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "837341359")) {
            ipChange.ipc$dispatch("837341359", new Object[]{it});
            return;
        }
        // Reading the static field once keeps the null check and the call on the same delegate,
        // even if setDelegate runs in between.
        LogDelegate logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.log(it);
        }
    }

    public static void error(String detail, Throwable e) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1083946662")) {
            ipChange.ipc$dispatch("1083946662", new Object[]{detail, e});
            return;
        }
        // Logged under a fixed tag even when no delegate is set.
        Log.e("LandaNorCompat", detail, e);
        LogDelegate logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.onError(detail, e);
        }
    }

    public static void setDelegate(LogDelegate delegate2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-726905838")) {
            ipChange.ipc$dispatch("-726905838", new Object[]{delegate2});
            return;
        }
        // Null turns delegate output off, and log2 then drops messages.
        delegate = delegate2;
    }

    public interface LogDelegate {
        void log(String str);

        void onError(String str, Throwable th);
    }
}
