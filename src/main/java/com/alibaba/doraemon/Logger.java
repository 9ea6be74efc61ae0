/*
 * Hands out one logger per category string and forwards each message to android.util.Log under a
 * tag made from that category and an optional sub-tag. getLogger finds or creates the instance in
 * a static map under the class lock. Each logging call then builds its tag through getTag and
 * returns whatever the matching Log method returns. Debug and verbose calls first ask
 * Log.isLoggable about the bare category and return 0 when that level is off. Info, warn, error
 * and wtf calls are passed on with no level check.
 */
package com.alibaba.doraemon;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.HashMap;
import java.util.Map;

public final class Logger {
    /**
     * Static hook read at the start of every method below. Each method copies it to a local, and
     * when AndroidInstantRuntime.support returns true for that method's key string, the call goes
     * to ipc$dispatch with the receiver and arguments in an Object array, and the method's own
     * body is skipped.
     */
    private static transient IpChange $ipChange;

    /**
     * Synchronized on the class so the get-then-put on the plain HashMap runs as one step, and two
     * threads asking for "net" at once get the same instance. Without the lock, both could miss
     * and each create a logger, and the later put would replace the earlier one.
     */
    public static synchronized Logger getLogger(String cat) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1726537220")) {
            return (Logger) $ipChange.ipc$dispatch("-1726537220", new Object[]{cat});
        }
        // A hit returns the instance made by an earlier call with an equal category string.
        // HashMap also accepts a null key, so a null category is cached like any other.
        Logger l = cache.get(cat);

        if (l == null) {
            l = new Logger(cat);
            cache.put(cat, l);
        }

        return l;
    }

    /**
     * The gate uses the category alone, not the full tag: for a logger made with "net", isLoggable
     * is asked about "net", so one level setting for the category covers every sub-tag. When the
     * level is off, nothing is written and 0 is returned.
     */
    public int d(String msg) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1621215811")) {
            return ((Integer) $ipChange.ipc$dispatch("-1621215811", new Object[]{this, msg})).intValue();
        }
        if (android.util.Log.isLoggable(category, android.util.Log.DEBUG))
            return android.util.Log.d(getTag(null), msg);
        return 0;
    }

    /**
     * With subTag "http" on category "net" the line is written under "net:http", but whether it is
     * written still depends only on "net".
     */
    public int d(String subTag, String msg) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-716095225")) {
            return ((Integer) $ipChange.ipc$dispatch("-716095225", new Object[]{this, subTag, msg})).intValue();
        }
        if (android.util.Log.isLoggable(category, android.util.Log.DEBUG))
            return android.util.Log.d(getTag(subTag), msg);
        return 0;
    }

    /**
     * The overloads d(String, String) and d(String, Throwable) differ only in the second parameter
     * type. So a literal null second argument, as in d("x", null), will not compile without a cast
     * that picks one.
     */
    public int d(String msg, Throwable throwable) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "822222942")) {
            return ((Integer) $ipChange.ipc$dispatch("822222942", new Object[]{this, msg, throwable})).intValue();
        }
        // A null subTag makes getTag return the bare category; the debug gate runs in the callee
        // and is not repeated here.
        return d(null, msg, throwable);
    }

    public int d(String subTag, String msg, Throwable throwable) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-493099180")) {
            return ((Integer) $ipChange.ipc$dispatch("-493099180", new Object[]{this, subTag, msg, throwable})).intValue();
        }
        if (android.util.Log.isLoggable(category, android.util.Log.DEBUG))
            return android.util.Log.d(getTag(subTag), msg, throwable);
        return 0;
    }

    /**
     * Error output has no isLoggable gate: the message goes straight to Log.e and its return value
     * is passed back.
     */
    public int e(String msg) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "635695196")) {
            return ((Integer) $ipChange.ipc$dispatch("635695196", new Object[]{this, msg})).intValue();
        }
        return android.util.Log.e(getTag(null), msg);
    }

    public int e(String subTag, String msg) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "745484774")) {
            return ((Integer) $ipChange.ipc$dispatch("745484774", new Object[]{this, subTag, msg})).intValue();
        }
        return android.util.Log.e(getTag(subTag), msg);
    }

    public int e(String msg, Throwable throwable) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "373526303")) {
            return ((Integer) $ipChange.ipc$dispatch("373526303", new Object[]{this, msg, throwable})).intValue();
        }
        return android.util.Log.e(getTag(null), msg, throwable);
    }

    public int e(String subTag, String msg, Throwable throwable) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1659795499")) {
            return ((Integer) $ipChange.ipc$dispatch("-1659795499", new Object[]{this, subTag, msg, throwable})).intValue();
        }
        return android.util.Log.e(getTag(subTag), msg, throwable);
    }

    /**
     * Both info forms take a sub-tag; pass null to log under the bare category. Like the warn and
     * error methods, they skip the level check.
     */
    public int i(String subTag, String msg) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1998129822")) {
            return ((Integer) $ipChange.ipc$dispatch("-1998129822", new Object[]{this, subTag, msg})).intValue();
        }
        return android.util.Log.i(getTag(subTag), msg);
    }

    public int i(String subTag, String msg, Throwable throwable) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-2031613479")) {
            return ((Integer) $ipChange.ipc$dispatch("-2031613479", new Object[]{this, subTag, msg, throwable})).intValue();
        }
        return android.util.Log.i(getTag(subTag), msg, throwable);
    }

    public int w(String msg) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1689579638")) {
            return ((Integer) $ipChange.ipc$dispatch("-1689579638", new Object[]{this, msg})).intValue();
        }
        return android.util.Log.w(getTag(null), msg);
    }

    public int w(String subTag, String msg) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1284120980")) {
            return ((Integer) $ipChange.ipc$dispatch("1284120980", new Object[]{this, subTag, msg})).intValue();
        }
        return android.util.Log.w(getTag(subTag), msg);
    }

    public int w(String msg, Throwable throwable) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "886921393")) {
            return ((Integer) $ipChange.ipc$dispatch("886921393", new Object[]{this, msg, throwable})).intValue();
        }
        return android.util.Log.w(getTag(null), msg, throwable);
    }

    public int w(String subTag, String msg, Throwable throwable) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1185492761")) {
            return ((Integer) $ipChange.ipc$dispatch("-1185492761", new Object[]{this, subTag, msg, throwable})).intValue();
        }
        return android.util.Log.w(getTag(subTag), msg, throwable);
    }

    /**
     * Uses the same category-only gate as the debug methods, checked at VERBOSE, and returns 0
     * when it is off.
     */
    public int v(String msg) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "348476651")) {
            return ((Integer) $ipChange.ipc$dispatch("348476651", new Object[]{this, msg})).intValue();
        }
        if (android.util.Log.isLoggable(category, android.util.Log.VERBOSE))
            return android.util.Log.v(getTag(null), msg);
        return 0;
    }

    public int v(String subTag, String msg) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-177459019")) {
            return ((Integer) $ipChange.ipc$dispatch("-177459019", new Object[]{this, subTag, msg})).intValue();
        }
        if (android.util.Log.isLoggable(category, android.util.Log.VERBOSE))
            return android.util.Log.v(getTag(subTag), msg);
        return 0;
    }

    /**
     * Unlike d(msg, throwable), this overload checks the level and logs itself instead of
     * delegating to the four-argument form, so a change to the gate has to be made in each verbose
     * method.
     */
    public int v(String msg, Throwable throwable) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1335618032")) {
            return ((Integer) $ipChange.ipc$dispatch("1335618032", new Object[]{this, msg, throwable})).intValue();
        }
        if (android.util.Log.isLoggable(category, android.util.Log.VERBOSE))
            return android.util.Log.v(getTag(null), msg, throwable);
        return 0;
    }

    public int v(String subTag, String msg, Throwable throwable) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-18796442")) {
            return ((Integer) $ipChange.ipc$dispatch("-18796442", new Object[]{this, subTag, msg, throwable})).intValue();
        }
        if (android.util.Log.isLoggable(category, android.util.Log.VERBOSE))
            return android.util.Log.v(getTag(subTag), msg, throwable);
        return 0;
    }

    public int wtf(String msg) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1834232232")) {
            return ((Integer) $ipChange.ipc$dispatch("-1834232232", new Object[]{this, msg})).intValue();
        }
        return android.util.Log.wtf(getTag(null), msg);
    }

    public int wtf(String subTag, String msg) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1923092706")) {
            return ((Integer) $ipChange.ipc$dispatch("1923092706", new Object[]{this, subTag, msg})).intValue();
        }
        return android.util.Log.wtf(getTag(subTag), msg);
    }

    public int wtf(String msg, Throwable throwable) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1198554787")) {
            return ((Integer) $ipChange.ipc$dispatch("1198554787", new Object[]{this, msg, throwable})).intValue();
        }
        return android.util.Log.wtf(getTag(null), msg, throwable);
    }

    public int wtf(String subTag, String msg, Throwable throwable) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "2019237465")) {
            return ((Integer) $ipChange.ipc$dispatch("2019237465", new Object[]{this, subTag, msg, throwable})).intValue();
        }
        return android.util.Log.wtf(getTag(subTag), msg, throwable);
    }

    /**
     * Category-to-logger map, read and written in getLogger under the class lock. Nothing in this
     * class removes entries, so each distinct category keeps its logger for as long as the class
     * stays loaded.
     */
    static final Map<String, Logger> cache = new HashMap<String, Logger>();

    /**
     * Serves as the key for every isLoggable check and as the prefix of every tag. It is not
     * final, so changing it through package access alters both at once.
     */
    String category;

    /**
     * Private, so instances come only from getLogger and stay one per category.
     */
    private Logger(String cat) {
        this.category = cat;
    }

    /**
     * Builds the tag from the category alone or as category, colon, sub-tag: "net" with null gives
     * "net", and with "http" gives "net:http". Only null counts as absent, so an empty sub-tag
     * gives "net:".
     */
    private String getTag(String subTag) {
        final IpChange $ipChange = Logger.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-856340908")) {
            return (String) $ipChange.ipc$dispatch("-856340908", new Object[]{this, subTag});
        }
        return subTag == null ? category : category + ":" + subTag;
    }
}
