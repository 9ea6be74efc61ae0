/*
 * A static logging front end that filters messages by level and forwards them to a shared Logger
 * named "doraemon". It returns that logger's int result, or 0 when a message is dropped. Every
 * method first checks $ipChange through AndroidInstantRuntime.support with its own id string; if
 * that check passes, it boxes the arguments into an Object[] for ipc$dispatch and returns that
 * result instead of running its body. outLogDebug and outLogError route to an optional OutLogger
 * set by setOutLogger, and otherwise fall back to d and e here. sLogLevel and sOutLogger are
 * static, so every caller shares them.
 */
package com.alibaba.doraemon;

import app.context2.ArtifactRegistry;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class DoraemonLog {

    /**
     * Read at the top of every method. When support accepts it for that method's id, the method
     * body is bypassed entirely.
     */
    private static transient IpChange $ipChange;

    /**
     * A pluggable sink used only by outLogDebug and outLogError. The level-checked methods never
     * call it.
     */
    public interface OutLogger {
        void d(String tag, String msg);

        void e(String tag, String msg);
    }

    private static final String WRITE_TO_FILE_LOG_D = "[D]";
    private static final String WRITE_TO_FILE_LOG_E = "[E]";
    private static final String WRITE_TO_FILE_LOG_I = "[I]";
    private static final String WRITE_TO_FILE_LOG_V = "[V]";
    private static final String WRITE_TO_FILE_LOG_W = "[W]";
    /**
     * The shared target of every level method, obtained once when the class initializes.
     */
    private static Logger sLogger = Logger.getLogger("doraemon");
    /**
     * Null until setOutLogger is called. While it is null, outLogDebug and outLogError fall back
     * to d and e, which also apply the level check, and for d the mode check too.
     */
    private static OutLogger sOutLogger = null;
    /**
     * The minimum level to emit: v needs it at or below 2, d at or below 3, i 4, w 5 and e 6,
     * while wtf ignores it. With the default 2 all five checks pass. Raising it to 5, for example,
     * drops v, d and i but keeps w and e.
     */
    private static int sLogLevel = 2;

    public static void setOutLogger(OutLogger outLogger) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "792749170");
        if (hasIPChange) {
            change.ipc$dispatch("792749170", new Object[]{outLogger});
            return;
        }
        // There is no null check, so passing null restores the fallback to d and e.
        sOutLogger = outLogger;
    }

    public static void outLogDebug(String tag, String msg) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-1482175214");
        if (hasIPChange) {
            change.ipc$dispatch("-1482175214", new Object[]{tag, msg});
            return;
        }
        // The field is copied into a local once, so the null check and the call see the same value
        // even if setOutLogger runs in between.
        OutLogger outLogger = sOutLogger;
        if (outLogger != null) {
            outLogger.d(tag, msg);
        } else {
            d(tag, msg);
        }
    }

    public static void outLogError(String tag, String msg) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-138248259");
        if (hasIPChange) {
            change.ipc$dispatch("-138248259", new Object[]{tag, msg});
            return;
        }
        OutLogger outLogger = sOutLogger;
        if (outLogger != null) {
            outLogger.e(tag, msg);
        } else {
            e(tag, msg);
        }
    }

    public static int e(String tag, String msg) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-637909507");
        if (hasIPChange) {
            // ipc$dispatch returns an Object that is cast to Integer and unboxed, so a null result
            // there throws NullPointerException.
            return ((Integer) change.ipc$dispatch("-637909507", new Object[]{tag, msg})).intValue();
        } else if (sLogLevel <= 6) {
            return sLogger.e(tag, msg);
        } else {
            return 0;
        }
    }

    public static int d(String tag, String msg) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-2099489506");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("-2099489506", new Object[]{tag, msg})).intValue();
        }
        // Debug output has an extra gate. Only modes 1 and 2 from ArtifactRegistry.getMode() pass,
        // so in any other mode d returns 0 even at level 2.
        int runningMode = ArtifactRegistry.getMode();
        if (1 != runningMode && 2 != runningMode) {
            return 0;
        }
        int i = sLogLevel;
        if (i <= 3) {
            return sLogger.d(tag, msg);
        }
        return 0;
    }

    public static int i(String tag, String msg) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "913443193");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("913443193", new Object[]{tag, msg})).intValue();
        } else if (sLogLevel <= 4) {
            return sLogger.i(tag, msg);
        } else {
            return 0;
        }
    }

    public static int v(String tag, String msg) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-1560853300");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("-1560853300", new Object[]{tag, msg})).intValue();
        } else if (sLogLevel <= 2) {
            return sLogger.v(tag, msg);
        } else {
            return 0;
        }
    }

    public static int w(String tag, String msg) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-99273301");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("-99273301", new Object[]{tag, msg})).intValue();
        } else if (sLogLevel <= 5) {
            return sLogger.w(tag, msg);
        } else {
            return 0;
        }
    }

    /**
     * No level check applies here: every wtf overload forwards to sLogger whatever sLogLevel
     * holds.
     */
    public static int wtf(String tag, Throwable tr) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-1594793748");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("-1594793748", new Object[]{tag, tr})).intValue();
        }
        return sLogger.wtf(tag, tr);
    }

    public static int wtf(String tag, String msg) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-373916871");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("-373916871", new Object[]{tag, msg})).intValue();
        }
        return sLogger.wtf(tag, msg);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-2118295454");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("-2118295454", new Object[]{tag, msg, tr})).intValue();
        }
        return sLogger.wtf(tag, msg, tr);
    }

    /**
     * Uses the same level rule as the two-argument e and also forwards the throwable.
     */
    public static int e(String tag, String msg, Throwable tr) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-318851042");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("-318851042", new Object[]{tag, msg, tr})).intValue();
        } else if (sLogLevel <= 6) {
            return sLogger.e(tag, msg, tr);
        } else {
            return 0;
        }
    }

    public static int d(String tag, String msg, Throwable tr) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "847845277");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("847845277", new Object[]{tag, msg, tr})).intValue();
        }
        // Uses the same mode gate as the two-argument d, checked before the level.
        int runningMode = ArtifactRegistry.getMode();
        if (1 != runningMode && 2 != runningMode) {
            return 0;
        }
        int i = sLogLevel;
        if (i <= 3) {
            return sLogger.d(tag, msg, tr);
        }
        return 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-690669022");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("-690669022", new Object[]{tag, msg, tr})).intValue();
        } else if (sLogLevel <= 4) {
            return sLogger.i(tag, msg, tr);
        } else {
            return 0;
        }
    }

    public static int v(String tag, String msg, Throwable tr) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "1322148015");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("1322148015", new Object[]{tag, msg, tr})).intValue();
        } else if (sLogLevel <= 2) {
            return sLogger.v(tag, msg, tr);
        } else {
            return 0;
        }
    }

    public static int w(String tag, String msg, Throwable tr) {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "155451696");
        if (hasIPChange) {
            return ((Integer) change.ipc$dispatch("155451696", new Object[]{tag, msg, tr})).intValue();
        } else if (sLogLevel <= 5) {
            return sLogger.w(tag, msg, tr);
        } else {
            return 0;
        }
    }
}
