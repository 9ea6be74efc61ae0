/*
 * Starts mail body downloads and falls back to a full EML download when a body fails to parse.
 * fetch sends a request to the summary command, or to the EML command when useEmlFetch is set. The
 * singleton registers itself for basic_LoadMailBody events when it is built. onEvent watches those
 * events; for a parse error it logs and reports the error, then issues an EML fetch for the same
 * account, folder and uid.
 */
package app.mail.sync;

import com.alibaba.alimei.adpater.task.cmmd.FetchMailEmlCommand;
import com.alibaba.alimei.adpater.task.cmmd.FetchMailSummaryCommand;
import com.alibaba.alimei.framework.SDKError;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.HashMap;
import java.util.Map;

import app.account4.MailFacade;
import app.event.EventListener;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.monitor2.MailMonitor;

public class MailBodyFetchController implements EventListener {
    private static transient IpChange $ipChange;

    private HashMap<String, FetchRequest> requestMap = new HashMap<String, FetchRequest>();

    private HashMap<Long, String> uidFolderMap = new HashMap<Long, String>();

    private static volatile MailBodyFetchController instance;

    public static MailBodyFetchController getInstance() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2122262679")) {
            return (MailBodyFetchController) change.ipc$dispatch("-2122262679", new Object[0]);
        }
        if (instance == null) {
            synchronized (MailBodyFetchController.class) {
                if (instance == null) {
                    instance = new MailBodyFetchController();
                }
            }
        }
        return instance;
    }

    /**
     * Starts false, so fetch uses the summary command until the flag is set.
     */
    private boolean useEmlFetch = false;

    private MailBodyFetchController() {

        // Field initializers have already run here, so the maps and the flag exist before any
        // event can arrive; as a singleton, this registers once.
        registerListener();
    }

    /**
     * Synchronized on the instance, so concurrent callers start commands one at a time; a null
     * request is ignored.
     */
    public synchronized void fetch(FetchRequest request) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1360508461")) {
            change.ipc$dispatch("1360508461", new Object[]{this, request});
            return;
        }
        if (request == null) {
            return;
        }

        if (useEmlFetch) {
            new FetchMailEmlCommand(request).executeCommand();
        } else {
            new FetchMailSummaryCommand(request).executeCommand();
        }
    }


    @Override
    public void onEvent(EventMessage event) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-755748339")) {
            change.ipc$dispatch("-755748339", new Object[]{this, event});
            return;
        }
        // 解析失败时降级为拉取完整 eml
        if (event.exception != null && event.exception.getApiError() != null) {
            String errorCode = event.exception.getApiError().getErrorCode();
            if (SDKError.PARSE_ERROR.getErrorCode().equals(errorCode)) {
                CMailLogger.logInfoTagged("MessageSummaryController", StringConcat.concat(event.exception.getErrorMsg(), " demote to use fetch eml"));
                MailMonitor.reportInfo("imap_fetch_body_by_part", errorCode, event.exception.getErrorMsg());
                if (event.data instanceof Map) {
                    Map map = (Map) event.data;
                    // Each present value must be a Long, because the cast from Object unboxes it;
                    // a missing key yields 0.
                    long accountId = map.get("accountId") != null ? (long) map.get("accountId") : 0;
                    long folderId = map.get("folderId") != null ? (long) map.get("folderId") : 0;
                    long uId = map.get("uid") != null ? (long) map.get("uid") : 0;
                    // The address comes from param3 of the event, not from the map.
                    String email = event.param3;
                    new FetchMailEmlCommand(email, accountId, uId, folderId).executeCommand();
                }
            }
        }
    }

    private void registerListener() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1564155423")) {
            change.ipc$dispatch("1564155423", new Object[]{this});
        } else {
            MailFacade.getStorage().registerEventListener(this, "basic_LoadMailBody");
        }
    }

}
