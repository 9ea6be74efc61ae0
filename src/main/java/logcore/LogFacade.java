/*
 * Both entry points loop over the same static adapter list: logMessage passes a null throwable and
 * logThrowable passes its own. The copy-on-write list lets adapters be added while a call is
 * iterating, and each call sees the list as it was when its loop began.
 */
package logcore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each log line to every adapter added.
 */
public class LogFacade {
    private static final List<LogAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    public static void addAdapter(LogAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    public static void logMessage(String message) {
        for (LogAdapter adapter : ADAPTERS) {
            adapter.write(message, null);
        }
    }

    public static void logThrowable(Throwable throwable, String message) {
        for (LogAdapter adapter : ADAPTERS) {
            adapter.write(message, throwable);
        }
    }
}
