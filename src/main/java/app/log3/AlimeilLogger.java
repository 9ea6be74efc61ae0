/*
 * Logging front end that writes each message twice: first to Logger2, then to Android's Log when
 * the shared enabled flag is set. It returns Log's result, or 0 when disabled. Plain messages
 * without a Throwable go to Logger2.info whatever their level, while the Throwable forms use
 * Logger2.error. safeMessage guards each message against null before either sink sees it, and the
 * single-argument forms use the fixed "AlimeilSDK" tag. Most methods first hand the call to the
 * $ipChange handler when AndroidInstantRuntime.support accepts it.
 */
package app.log3;

import android.util.Log;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log5.Logger2;

public class AlimeilLogger {
    private static transient IpChange $ipChange;
    /**
     * Public, static and mutable, so any caller can silence Android Log output for the whole
     * process. Logger2 is still written either way.
     */
    public static boolean enabled = true;

    public static int logInfo(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1954386395")) {
            return ((Integer) ipChange.ipc$dispatch("1954386395", new Object[]{str})).intValue();
        }
        // Takes the same path as logInfoTagged with the fixed tag, so the Logger2 and Log writes
        // happen there.
        return logInfoTagged("AlimeilSDK", str);
    }

    public static int logError(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1516676959")) {
            return ((Integer) ipChange.ipc$dispatch("1516676959", new Object[]{str})).intValue();
        }
        // The error level still reaches Logger2 through info, not error. Only the Throwable forms
        // call Logger2.error.
        Logger2.info("AlimeilSDK", safeMessage(str));
        if (enabled) {
            return Log.e("AlimeilSDK", safeMessage(str));
        }
        return 0;
    }

    public static int logWarning(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-808597875")) {
            return ((Integer) ipChange.ipc$dispatch("-808597875", new Object[]{str})).intValue();
        }
        Logger2.info("AlimeilSDK", safeMessage(str));
        if (enabled) {
            return Log.w("AlimeilSDK", safeMessage(str));
        }
        return 0;
    }

    /**
     * This method has no $ipChange check, so it always runs this body.
     */
    public static int logWarn(String tag, String msg) {
        Logger2.info(tag, safeMessage(msg));
        if (enabled) {
            return Log.w(tag, safeMessage(msg));
        }
        return 0;
    }

    public static int logVerbose(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1229458414")) {
            return ((Integer) ipChange.ipc$dispatch("1229458414", new Object[]{str})).intValue();
        }
        Logger2.info("AlimeilSDK", safeMessage(str));
        if (enabled) {
            return Log.v("AlimeilSDK", safeMessage(str));
        }
        return 0;
    }

    public static int logDebug(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-740234048")) {
            return ((Integer) ipChange.ipc$dispatch("-740234048", new Object[]{str})).intValue();
        }
        Logger2.info("AlimeilSDK", safeMessage(str));
        if (enabled) {
            return Log.d("AlimeilSDK", safeMessage(str));
        }
        return 0;
    }

    /**
     * Short alias for logDebugTagged; e below does the same for logErrorTagged.
     */
    public static int d(String tag, String msg) {
        return logDebugTagged(tag, msg);
    }

    public static int e(String tag, String msg) {
        return logErrorTagged(tag, msg);
    }

    public static int logDebugTagged(String tag, String msg) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-499950262")) {
            return ((Integer) ipChange.ipc$dispatch("-499950262", new Object[]{tag, msg})).intValue();
        }
        Logger2.info(tag, safeMessage(msg));
        if (enabled) {
            return Log.d(tag, safeMessage(msg));
        }
        return 0;
    }

    public static int logDebugTaggedThrowable(String tag, String msg, Throwable th) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-329047311")) {
            return ((Integer) ipChange.ipc$dispatch("-329047311", new Object[]{tag, msg, th})).intValue();
        }
        // Logger2 gets the Throwable at error level, even though Android Log receives it at debug
        // level.
        Logger2.error(tag, safeMessage(msg), th);
        if (enabled) {
            return Log.d(tag, safeMessage(msg), th);
        }
        return 0;
    }

    public static int logDebugThrowable(String str, Throwable th) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1840838971")) {
            return ((Integer) ipChange.ipc$dispatch("1840838971", new Object[]{str, th})).intValue();
        }
        Logger2.error("AlimeilSDK", safeMessage(str), th);
        if (enabled) {
            return Log.d("AlimeilSDK", safeMessage(str), th);
        }
        return 0;
    }

    public static int logInfoTagged(String tag, String msg) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1781984859")) {
            return ((Integer) ipChange.ipc$dispatch("-1781984859", new Object[]{tag, msg})).intValue();
        }
        Logger2.info(tag, safeMessage(msg));
        if (enabled) {
            return Log.i(tag, safeMessage(msg));
        }
        return 0;
    }

    public static int logErrorTagged(String tag, String msg) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "961629737")) {
            return ((Integer) ipChange.ipc$dispatch("961629737", new Object[]{tag, msg})).intValue();
        }
        Logger2.info(tag, safeMessage(msg));
        if (enabled) {
            return Log.e(tag, safeMessage(msg));
        }
        return 0;
    }

    public static int logErrorThrowable(String str, Throwable th) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1392142332")) {
            return ((Integer) ipChange.ipc$dispatch("1392142332", new Object[]{str, th})).intValue();
        }
        Logger2.error("AlimeilSDK", safeMessage(str), th);
        if (enabled) {
            return Log.e("AlimeilSDK", safeMessage(str), th);
        }
        return 0;
    }

    public static int logErrorTaggedThrowable(String tag, String msg, Throwable th) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1495743630")) {
            return ((Integer) ipChange.ipc$dispatch("-1495743630", new Object[]{tag, msg, th})).intValue();
        }
        try {
            // fillInStackTrace replaces the Throwable's recorded frames with those of this call
            // site. Both sinks therefore see where it was logged rather than where it was created.
            if (th != null) {
                th.fillInStackTrace();
            }
            Logger2.error(tag, safeMessage(msg), th);
            if (enabled) {
                return Log.e(tag, safeMessage(msg), th);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isEnabled() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1785920070")) {
            return ((Boolean) ipChange.ipc$dispatch("-1785920070", new Object[0])).booleanValue();
        }
        return enabled;
    }

    public static String safeMessage(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2071680205")) {
            return (String) ipChange.ipc$dispatch("-2071680205", new Object[]{str});
        } else if (str == null) {
            return "PARAM ERROR, MSG CANNOT BE NULL";
        } else {
            return str;
        }
    }

    public static String describeThrowable(Throwable th) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1745863950")) {
            return (String) ipChange.ipc$dispatch("1745863950", new Object[]{th});
        } else if (th == null) {
            return "PARAM ERROR, Throwable CANNOT BE NULL";
        } else {
            // A non-null Throwable becomes one line of message and frames. A Throwable with no
            // frames yields an empty string.
            return StackTraceFormatter.getStackTraceString(th);
        }
    }
}
