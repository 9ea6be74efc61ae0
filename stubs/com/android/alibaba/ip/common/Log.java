/*
 * Stand-in for the hot-patch runtime (com.android.alibaba.ip, a vendor SDK with no public
 * artifact): the hook the app installs to receive the runtime's log lines.
 */
package com.android.alibaba.ip.common;

import java.util.logging.Level;

public final class Log {

    /** The app's receiver of the runtime's log; null drops the lines. */
    public static volatile Logging logging;

    private Log() {
    }

    public interface Logging {

        void log(Level level, String message);

        void log(Level level, String message, Throwable throwable);

        boolean isLoggable(Level level);
    }
}
