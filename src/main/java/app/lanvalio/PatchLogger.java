/*
 * Joins its messages into one line and writes it to both the app logger and logcat. installLogging
 * routes the patch library's Log.Logging output through the same path.
 */
package app.lanvalio;

import android.util.Log;

import com.alibaba.doraemon.performance.DDStringBuilder;
import com.alibaba.doraemon.performance.DDStringBuilderProxy;

import java.util.logging.Level;

import app.log4.Logger2;

/**
 * 将热补丁日志同时写入应用日志和 logcat
 */
public class PatchLogger {

    public static void log3(String... messages) {
        // A null varargs array, as from log3((String[]) null), logs nothing.
        if (messages == null) {
            return;
        }
        DDStringBuilder sb = DDStringBuilderProxy.getDDStringBuilder();
        // Pieces are joined with no separator, so log3("a", "b") writes "ab".
        for (String msg : messages) {
            sb.append(msg);
        }
        String real = sb.toString();
        // An exception from the app logger is swallowed so the logcat write below still happens.
        try {
            Logger2.warn("InstantPatcher", real);
        } catch (Exception e) {
        }
        android.util.Log.e("InstantPatcher", real);
    }

    public static void installLogging() {
        com.android.alibaba.ip.common.Log.logging =
                new com.android.alibaba.ip.common.Log.Logging() {
                    @Override
                    public void log(Level level, String message) {
                        PatchLogger.log3(message);
                    }

                    @Override
                    public void log(Level level, String message, Throwable throwable) {
                        // The message and stack trace are concatenated into a single line.
                        PatchLogger.log3(message, android.util.Log.getStackTraceString(throwable));
                    }

                    @Override
                    public boolean isLoggable(Level level) {
                        // Every non-null level counts as loggable, so all levels are forwarded
                        // regardless of severity.
                        return level != null;
                    }
                };
    }
}
