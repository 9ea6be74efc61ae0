/*
 * Callback taking a message plus string details, built by MailLogUtils.reportError.
 */
package app.debug;

import java.util.Map;

public interface ErrorReporter {

    public void report(Map<String, String> errorInfo, String errorMsg);
}
