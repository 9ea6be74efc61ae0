/*
 * Carries one event: the action name and account it concerns, fixed at construction, plus a status
 * and public payload fields that can be set after creation. toString reports every field except
 * extra.
 */
package app.event;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class EventMessage {
    private static transient IpChange $ipChange;

    /** Status values: done, failed, and still streaming (a download in progress). */
    public static final int OK = 1;
    public static final int ERROR = 2;
    public static final int HTTP_STREAM = 3;

    /**
     * Only action and accountName are final; status and the payload fields stay 0 or null until a
     * sender fills them in.
     */
    public final String accountName;
    public final String action;
    public int status;
    public int param1;
    public long param2;
    public String param3;
    public Object data;
    /** A side value of the event (the older data upgrade's tip text). */
    public Object extra;
    public AlimeiSdkException exception;

    public EventMessage(String action, String accountName, int status) {
        this.accountName = accountName;
        this.action = action;
        this.status = status;
    }

    @Override
    public String toString() {
        // If the instant runtime supports this method's id, the patched dispatch returns the
        // string and the concatenation below is skipped.
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1702817344")) {
            return (String) change.ipc$dispatch("-1702817344", new Object[]{this});
        }
        return "EventMessage [action=" + action + ", accountName=" + accountName + ", status=" + status
                + ", param1=" + param1 + ", param2=" + param2 + ", param3=" + param3
                + ", data=" + data + ", exception=" + exception + "]";
    }

}
