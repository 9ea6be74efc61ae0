package app.account.util;

import app.debug.MonitorFacade;
import app.log4.Logger2;

import com.alibaba.alimei.framework.perf.MonitorPriority;

/**
 * Reports a failed operation of a module (for example "Calendar") with its error code and
 * message to the app's monitor.
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private static final String POINT = "error";

    private ErrorReporter() {
    }

    public static void report(String module, String errorCode, String errorMsg, String extra) {
        Logger2.error(TAG, module + " " + errorCode + ": " + errorMsg);
        MonitorFacade.commitLog(MonitorPriority.High, module, POINT, extra, errorCode, errorMsg);
    }
}
