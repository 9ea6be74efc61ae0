/*
 * Mail-log variant of AlimeilLogger. Its static methods hide the parent's same-named ones and send
 * everything to MailLogUtils.logMail instead of Logger2 or Android Log, returning 0 and ignoring
 * the enabled flag. Messages pass through safeMessage. The Throwable forms join tag and message
 * with "_" via StringConcat and log the formatted stack trace as the body. Methods it does not
 * redefine, such as logDebug or logWarning, resolve to AlimeilLogger's versions when called
 * through this class, so they still go to Logger2 and Log.
 */
package app.log3;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.debug.MailLogUtils;

public class CMailLogger extends AlimeilLogger {
    private static transient IpChange $ipChange;

    public static int logInfo(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1655083163")) {
            return ((Integer) ipChange.ipc$dispatch("1655083163", new Object[]{str})).intValue();
        }
        // The untagged forms use the class name as the tag, and the level is not passed on, so
        // info, error and verbose produce the same call.
        MailLogUtils.logMail("CMailLogger", AlimeilLogger.safeMessage(str));
        return 0;
    }

    public static int logError(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1217373727")) {
            return ((Integer) ipChange.ipc$dispatch("1217373727", new Object[]{str})).intValue();
        }
        MailLogUtils.logMail("CMailLogger", AlimeilLogger.safeMessage(str));
        return 0;
    }

    public static int logVerbose(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "930155182")) {
            return ((Integer) ipChange.ipc$dispatch("930155182", new Object[]{str})).intValue();
        }
        MailLogUtils.logMail("CMailLogger", AlimeilLogger.safeMessage(str));
        return 0;
    }

    public static int logInfoTagged(String tag, String msg) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1766334363")) {
            return ((Integer) ipChange.ipc$dispatch("-1766334363", new Object[]{tag, msg})).intValue();
        }
        MailLogUtils.logMail(tag, AlimeilLogger.safeMessage(msg));
        return 0;
    }

    public static int logErrorTagged(String tag, String msg) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "977280233")) {
            return ((Integer) ipChange.ipc$dispatch("977280233", new Object[]{tag, msg})).intValue();
        }
        MailLogUtils.logMail(tag, AlimeilLogger.safeMessage(msg));
        return 0;
    }

    public static int logErrorThrowable(String str, Throwable th) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-515366596")) {
            return ((Integer) ipChange.ipc$dispatch("-515366596", new Object[]{str, th})).intValue();
        }
        // The tag carries the message: for "timeout" concat gives "CMailLogger_timeout", while the
        // body is the stack trace text. A null message becomes "CMailLogger_null", and a null
        // Throwable yields describeThrowable's marker text.
        MailLogUtils.logMail(StringConcat.concat("CMailLogger", "_", str), AlimeilLogger.describeThrowable(th));
        return 0;
    }

    public static int logErrorTaggedThrowable(String tag, String msg, Throwable th) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1490899790")) {
            return ((Integer) ipChange.ipc$dispatch("-1490899790", new Object[]{tag, msg, th})).intValue();
        }
        // Same split as logErrorThrowable, but with the caller's tag in front of the "_".
        MailLogUtils.logMail(StringConcat.concat(tag, "_", msg), AlimeilLogger.describeThrowable(th));
        return 0;
    }

    public static int logMailDebugPair(String tag, String msg) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "54336440")) {
            return ((Integer) ipChange.ipc$dispatch("54336440", new Object[]{tag, msg})).intValue();
        }
        MailLogUtils.logMail(tag, AlimeilLogger.safeMessage(msg));
        return 0;
    }

    public static int logMailPairThrowable(String tag, String msg, Throwable th) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "150099267")) {
            return ((Integer) ipChange.ipc$dispatch("150099267", new Object[]{tag, msg, th})).intValue();
        }
        MailLogUtils.logMail(StringConcat.concat(tag, "_", msg), AlimeilLogger.describeThrowable(th));
        return 0;
    }

    public static int logMailPairError(String str, Throwable th) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "446725133")) {
            return ((Integer) ipChange.ipc$dispatch("446725133", new Object[]{str, th})).intValue();
        }
        MailLogUtils.logMail(StringConcat.concat("CMailLogger", "_", str), AlimeilLogger.describeThrowable(th));
        return 0;
    }

    /*
     * The other names its callers use, each handing on to the tagged form above.
     */

    public static int logError(String tag, String msg) {
        // Static calls inside this class bind to CMailLogger's own logErrorTagged, not the
        // parent's, so these aliases stay on the mail-log path.
        return logErrorTagged(tag, msg);
    }

    public static int logInfo(String tag, String msg) {
        return logInfoTagged(tag, msg);
    }

    public static int info(String tag, String msg) {
        return logInfoTagged(tag, msg);
    }

    public static int debug(String tag, String msg) {
        // debug maps to the info path and warn to the error path. In this class both end in the
        // same logMail call.
        return logInfoTagged(tag, msg);
    }

    public static int log(String msg) {
        // Resolves to the one-argument logInfo here, which tags the message with the class name.
        return logInfo(msg);
    }

    public static int warn(String tag, String msg) {
        return logErrorTagged(tag, msg);
    }

    public static int error(String tag, String msg) {
        return logErrorTagged(tag, msg);
    }

    public static int logTagError(String tag, String msg) {
        return logErrorTagged(tag, msg);
    }

    public static int error(String tag, String msg, Throwable th) {
        return logErrorTaggedThrowable(tag, msg, th);
    }

    public static int logErrorWithException(String tag, String msg, Exception e) {
        return logErrorTaggedThrowable(tag, msg, e);
    }

    public static int logThrowable(String msg, Throwable th) {
        return logErrorThrowable(msg, th);
    }

    public static int exception(String msg, Throwable th) {
        return logErrorThrowable(msg, th);
    }
}
