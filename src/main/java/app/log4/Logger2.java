/*
 * Static logging front end in which every level method, whatever its name, ends in print or
 * printThrowable, and these pass tag and message to the logger from ArtifactRegistry. The level
 * name changes nothing in the call: warn, debug, notice, trace and verbose all reach the same
 * two-argument log. Overloads without a tag use the fixed tag "AlimeiLogger".
 */
package app.log4;

import app.context2.ArtifactRegistry;

public class Logger2 {

    private static boolean enabled = true;

    public static boolean consoleEnabled = true;

    private static void print(String tag, String msg) {
        if (enabled) {
            // Any failure from getting or calling the logger, including a null logger, is caught
            // and dropped, so logging never throws into the caller.
            try {
                ArtifactRegistry.getLogger().log(tag, msg);
            } catch (Throwable e) {
            }
        }
    }

    private static void printThrowable(String tag, String msg, Throwable tr) {
        if (enabled) {
            try {
                ArtifactRegistry.getLogger().log(tag, msg, tr);
            } catch (Throwable e) {
            }
        }
    }

    public static void verbose(String tag, String msg) {
        print(tag, msg);
    }

    public static void warn(String tag, String msg) {
        print(tag, msg);
    }

    public static void debug(String tag, String msg) {
        print(tag, msg);
    }

    public static void info(String msg) {
        // Goes through verbose, which ends in the same print call as every other level.
        verbose("AlimeiLogger", msg);
    }

    public static void info(String tag, String msg) {
        print(tag, msg);
    }

    public static void debug(String msg) {
        debug("AlimeiLogger", msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        // Passes a null throwable, so an error without an exception still uses the three-argument
        // log call.
        error(tag, msg, null);
    }

    public static void errorWithThrowable(String msg, Throwable tr) {
        error("AlimeiLogger", msg, tr);
    }

    /**
     * Send a ERROR log message
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void error(String tag, String msg, Throwable tr) {
        printThrowable(tag, msg, tr);
    }

    public static void notice(String tag, String msg) {
        print(tag, msg);
    }

    public static void trace(String tag, String msg) {
        print(tag, msg);
    }
}
