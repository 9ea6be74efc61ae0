/*
 * The log and info methods share one path, and logError and error share another: the debug flag
 * decides whether logcat gets the line, and each added LogProvider gets it regardless of debug.
 * info and error only forward.
 */
package log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The DNS module's log: lines go to logcat while debug is on, and to each LogProvider added.
 */
public final class DnsLog {
    /**
     * A copy-on-write list, so loggers can be added or removed while another thread is iterating
     * in log.
     */
    private static final List<LogProvider> LOGGERS = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a change made on one thread is seen by the logging threads.
     */
    private static volatile boolean debug;

    private DnsLog() {
    }

    public static void setDebug(boolean debug) {
        DnsLog.debug = debug;
    }

    public static void addLogger(LogProvider logger) {
        LOGGERS.add(logger);
    }

    public static void removeLogger(LogProvider logger) {
        LOGGERS.remove(logger);
    }

    public static void log(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into "null" for logcat, while providers receive
            // the raw, possibly null, message.
            Log.d(tag, String.valueOf(msg));
        }
        for (LogProvider logger : LOGGERS) {
            logger.log(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        if (debug) {
            Log.e(tag, String.valueOf(msg), t);
        }
        for (LogProvider logger : LOGGERS) {
            logger.log(tag, msg, t);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        logError(tag, msg, t);
    }
}
