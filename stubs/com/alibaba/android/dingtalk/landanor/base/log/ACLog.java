// Stand-in for the LandaNor ANR detector SDK's log hook (obfuscated names g, b and a kept): the
// app installs its logger with g(); the SDK's messages would go to it.
package com.alibaba.android.dingtalk.landanor.base.log;

public class ACLog {

    private static volatile Logger logger;

    public static void g(Logger l) {
        logger = l;
    }

    public static Logger getLogger() {
        return logger;
    }

    public interface Logger {

        enum LogLevel {
            Verbose, Debug, Info, Warn, Error
        }

        void b(LogLevel logLevel, String msg);

        void a(LogLevel logLevel, String msg, Throwable throwable);
    }
}
