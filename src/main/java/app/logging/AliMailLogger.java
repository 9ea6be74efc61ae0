/*
 * Routes LogSink calls to a LogFacade adapter that writes under the app's log directory with the
 * tag "AliMail". The constructor registers the adapter first. Each log and write method then joins
 * two of its strings with ", " and hands the line to LogFacade. Only the Throwable overload of log
 * passes its throwable on.
 */
package app.logging;

import android.content.Context;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log2.LogSink;

import logger.LogPaths;

import logcore.LogAdapter;
import logcore.LogConfig;
import logcore.LogFacade;

public class AliMailLogger implements LogSink {
    private static transient IpChange $ipChange;

    /**
     * The Context is used only to look up the log directory, and the builder is given both the
     * directory and the tag before build.
     */
    public AliMailLogger(Context context) {
        String logDir = LogPaths.getLogDir(context);
        LogConfig.Builder builder = LogConfig.newBuilder();
        builder.logDir(logDir).tag("AliMail");
        LogFacade.addAdapter(new LogAdapter(builder.build()));
    }

    @Override
    public void log(String s1, String s2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "960499975")) {
            ipChange.ipc$dispatch("960499975", new Object[]{this, s1, s2});
            return;
        }
        // String concatenation prints a null argument as "null", so log("a", null) records "a,
        // null".
        LogFacade.logMessage(s1 + ", " + s2);
    }

    @Override
    public void log(String s1, String s2, String s3) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-601118959")) {
            ipChange.ipc$dispatch("-601118959", new Object[]{this, s1, s2, s3});
            return;
        }
        // The first argument is dropped, so log("x", "open", "ok") records "open, ok".
        LogFacade.logMessage(s2 + ", " + s3);
    }

    @Override
    public void log(String reference, String message, Throwable throwable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1304126130")) {
            ipChange.ipc$dispatch("-1304126130", new Object[]{this, reference, message, throwable});
            return;
        }
        // The throwable goes to logThrowable along with reference and message joined by ", ".
        LogFacade.logThrowable(throwable, reference + ", " + message);
    }

    @Override
    public void write(String tag, String s2, String format, Throwable paramThrowable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1020006788")) {
            ipChange.ipc$dispatch("1020006788", new Object[]{this, tag, s2, format, paramThrowable});
            return;
        }
        // Neither tag nor paramThrowable is logged; only s2 and format are joined.
        LogFacade.logMessage(s2 + ", " + format);
    }
}
