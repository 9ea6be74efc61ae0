/*
 * Routes mail-side error reports and log lines. reportError turns its nullable arguments into a
 * string map and hands it, with the message, to the ErrorReporter from the sync manager's
 * getEventListener. The report is dropped if either the sync manager or the reporter is null. The
 * three log methods write through ArtifactRegistry.getLogger(), tagging info and mail lines
 * "CMail" and space lines "CSpace"; only logInfo is gated by a trace switch. Each method first
 * offers its call to $ipChange through AndroidInstantRuntime.support.
 */
package app.debug;

import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkFacade;
import app.account.api.ListenerRegistry;
import app.context2.ArtifactRegistry;
import app.log3.Base64Encoder;

import java.util.HashMap;
import java.util.Map;

public class MailLogUtils {

    private transient static com.android.alibaba.ip.runtime.IpChange $ipChange;

    public static void reportError(String msg, String account, String networkType,
                                   String resultCode, String exception) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1900160610")) {
            change.ipc$dispatch("1900160610", new Object[]{msg, account, networkType, resultCode, exception});
            return;
        }
        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            ErrorReporter errorReporter = syncManager.getEventListener();

            if (errorReporter != null) {
                // Only non-null arguments become entries, so a call with just msg reports an empty
                // map. The account is stored under "email" after passing through
                // Base64Encoder.encodeString, and networkType goes under "server".
                Map<String, String> errorInfo = new HashMap<String, String>();
                if (account != null) {
                    errorInfo.put("email", Base64Encoder.encodeString(account));
                }
                if (networkType != null) {
                    errorInfo.put("server", networkType);
                }
                if (resultCode != null) {
                    errorInfo.put("code", resultCode);
                }
                if (exception != null) {
                    errorInfo.put("message", exception);
                }
                errorReporter.report(errorInfo, msg);
            }
        }
    }

    public static void logInfo(String log, String content) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1462118908")) {
            change.ipc$dispatch("1462118908", new Object[]{log, content});
            return;
        }
        // logMail writes under the same tag unconditionally, but info lines are written only while
        // ARFGrayUtils.enableInfoLevelTrace() returns true.
        if (ARFGrayUtils.enableInfoLevelTrace()) {
            ArtifactRegistry.getLogger().log("CMail", log, content);
        }
    }

    public static void logSpace(String log, String content) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1623554283")) {
            change.ipc$dispatch("1623554283", new Object[]{log, content});
            return;
        }
        ArtifactRegistry.getLogger().log("CSpace", log, content);
    }

    public static void logMail(String log, String content) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-760347421")) {
            change.ipc$dispatch("-760347421", new Object[]{log, content});
            return;
        }
        ArtifactRegistry.getLogger().log("CMail", log, content);
    }
}
