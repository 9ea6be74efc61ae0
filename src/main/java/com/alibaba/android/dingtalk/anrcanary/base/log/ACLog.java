/*
 * Static logging facade. Every call sends the text first to the primary logger, or to a lazily
 * created NoOpLogger when none is set, and then also to an optional custom logger. Debug and
 * errorIfEnabled messages pass only when AnrUtils reports that level enabled; the other levels are
 * not gated. Null text is replaced with an empty string before any logger sees it, so Logger
 * implementations receive non-null text. Each ACLog method first checks the $ipChange hook and,
 * when AndroidInstantRuntime.support accepts it, hands the call to ipc$dispatch instead of running
 * its body.
 */
package com.alibaba.android.dingtalk.anrcanary.base.log;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.anr.AnrUtils;

/**
 * 日志工具，默认实现为NoOpLogger，可以通过setCustomLogger配置一个自定义日志
 *
 */
public class ACLog {
    private static transient IpChange $ipChange;
    /**
     * Extra sink set through setCustomLogger; it receives messages in addition to, not instead of,
     * the primary or fallback logger. Methods copy it into a local first so the null check and the
     * call use the same value.
     */
    private static Logger customLogger;
    private static Logger primaryLogger;
    /**
     * Volatile because getFallbackLogger publishes it with double-checked locking.
     */
    private static volatile Logger fallbackLogger;

    public static void error(String text) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1859655555")) {
            ipChange.ipc$dispatch("-1859655555", new Object[]{text});
            return;
        }
        if (text == null) {
            text = "";
        }
        getLogger().log(Logger.LogLevel.Error, text);
        Logger cLogger = customLogger;
        if (cLogger != null) {
            cLogger.log(Logger.LogLevel.Error, text);
        }
    }

    public static void errorWithThrowable(String text, Throwable throwable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1914514328")) {
            ipChange.ipc$dispatch("1914514328", new Object[]{text, throwable});
            return;
        }
        if (text == null) {
            text = "";
        }
        getLogger().logWithThrowable(Logger.LogLevel.Error, text, throwable);
        Logger cLogger = customLogger;
        if (cLogger != null) {
            cLogger.logWithThrowable(Logger.LogLevel.Error, text, throwable);
        }
    }

    private static Logger getFallbackLogger() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "423933449")) {
            return (Logger) ipChange.ipc$dispatch("423933449", new Object[0]);
        }
        // The unsynchronized check avoids locking once the instance exists; the second check
        // inside the lock stops two threads from each creating one.
        if (fallbackLogger == null) {
            synchronized (ACLog.class) {
                if (fallbackLogger == null) {
                    fallbackLogger = new NoOpLogger();
                }
            }
        }
        return fallbackLogger;
    }

    public static void info(String text) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1421946119")) {
            ipChange.ipc$dispatch("-1421946119", new Object[]{text});
            return;
        }
        if (text == null) {
            text = "";
        }
        getLogger().log(Logger.LogLevel.Info, text);
        Logger cLogger = customLogger;
        if (cLogger != null) {
            cLogger.log(Logger.LogLevel.Info, text);
        }
    }

    /**
     * Works like error, but does nothing at all unless AnrUtils.isErrorLogEnabled returns true,
     * and that includes skipping the custom logger.
     */
    public static void errorIfEnabled(String text) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1929238478")) {
            ipChange.ipc$dispatch("1929238478", new Object[]{text});
        } else if (AnrUtils.isErrorLogEnabled()) {
            if (text == null) {
                text = "";
            }
            getLogger().log(Logger.LogLevel.Error, text);
            Logger cLogger = customLogger;
            if (cLogger != null) {
                cLogger.log(Logger.LogLevel.Error, text);
            }
        }
    }

    public static void warn(String text) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "110036907")) {
            ipChange.ipc$dispatch("110036907", new Object[]{text});
            return;
        }
        if (text == null) {
            text = "";
        }
        getLogger().log(Logger.LogLevel.Warning, text);
        Logger cLogger = customLogger;
        if (cLogger != null) {
            cLogger.log(Logger.LogLevel.Warning, text);
        }
    }

    private static Logger getLogger() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1868991598")) {
            return (Logger) ipChange.ipc$dispatch("1868991598", new Object[0]);
        }
        // primaryLogger takes precedence; when it is null the shared NoOpLogger is used, so the
        // log calls always have a target.
        Logger logger = primaryLogger;
        if (logger == null) {
            return getFallbackLogger();
        }
        return logger;
    }

    /**
     * Gated on AnrUtils.isDebugLogEnabled; when it returns false nothing is logged anywhere.
     */
    public static void debug(String text) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "178400734")) {
            ipChange.ipc$dispatch("178400734", new Object[]{text});
        } else if (AnrUtils.isDebugLogEnabled()) {
            if (text == null) {
                text = "";
            }
            getLogger().log(Logger.LogLevel.Debug, text);
            Logger cLogger = customLogger;
            if (cLogger != null) {
                cLogger.log(Logger.LogLevel.Debug, text);
            }
        }
    }

    /**
     * Replaces any earlier custom logger; passing null stops the extra output.
     */
    public static void setCustomLogger(Logger customLogger2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1356472723")) {
            ipChange.ipc$dispatch("1356472723", new Object[]{customLogger2});
            return;
        }
        customLogger = customLogger2;
    }

    /**
     * Output target for ACLog; log carries a level and text, and logWithThrowable also carries the
     * throwable.
     */
    public interface Logger {
        void log(LogLevel logLevel, String str);

        void logWithThrowable(LogLevel logLevel, String str, Throwable th);

        public enum LogLevel {
            Debug,
            Info,
            Warning,
            Error
        }
    }
}
