/*
 * Forwards error, info and log reports to MonitorFacade, always at high priority under the "CMail"
 * module. Integer error codes are turned into their decimal text before sending.
 */
package app.monitor2;

import com.alibaba.alimei.framework.perf.MonitorPriority;

import app.debug.MonitorFacade;

public class MailMonitor {

    /**
     * 错误码上报
     */
    public static void reportErrorCode(String tag, int errorCode, String errorMessage) {
        MonitorFacade.commitLogSimple(MonitorPriority.High, "CMail", tag, String.valueOf(errorCode), errorMessage);
    }

    /**
     * Same report for the error codes that are text (the engine's SDKError codes).
     */
    public static void reportErrorCode(String tag, String errorCode, String errorMessage) {
        MonitorFacade.commitLogSimple(MonitorPriority.High, "CMail", tag, errorCode, errorMessage);
    }

    /**
     * 异常信息上报
     */
    public static void reportErrorDetail(String tag, int errorCode, String errorMessage, String throwable) {
        // Unlike the other error reports this one goes through commitLog, so the throwable text
        // travels as a separate field.
        MonitorFacade.commitLog(MonitorPriority.High, "CMail", tag, String.valueOf(errorCode), errorMessage,
                throwable);
    }

    /**
     * 信息上报
     */
    public static void reportInfo(String tag, String key, String value) {
        MonitorFacade.commitLogSimple(MonitorPriority.High, "CMail", tag, key, value);
    }

    /**
     * 日志上报
     */
    public static void reportMessage(String logMessage) {
        // Sends the message as a failure record with an empty trailing argument.
        MonitorFacade.commitFailure(MonitorPriority.High, "CMail", logMessage, "");
    }
}
