/*
 * Static entry points that forward an alarm, given as point, account, error code and error info,
 * to the AlarmDelegate returned by the sync manager's getStateListener. Each method first checks
 * AndroidInstantRuntime.support against the shared $ipChange field. If that answers true, it hands
 * the arguments to ipc$dispatch and returns without running its own body. When the sync manager or
 * its listener is null, the alarm is dropped silently.
 */
package app.debug;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkFacade;
import app.account.api.ListenerRegistry;

public class AlarmUtils {
    private transient static com.android.alibaba.ip.runtime.IpChange $ipChange;

    public static void sendCoreAlarm(String point, String account, String errorCode, String errorInfo) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1419846483")) {
            change.ipc$dispatch("-1419846483", new Object[]{point, account, errorCode, errorInfo});
            return;
        }
        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            AlarmDelegate alarmDelegate = syncManager.getStateListener();
            if (alarmDelegate != null) {
                alarmDelegate.coreAlarm(point, account, errorCode, errorInfo);
            }
        }
    }

    /**
     * Same lookup as sendCoreAlarm but calls robotAlarm, so both kinds of alarm reach one
     * delegate.
     */
    public static void sendRobotAlarm(String point, String account, String errorCode, String errorInfo) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-771411148")) {
            change.ipc$dispatch("-771411148", new Object[]{point, account, errorCode, errorInfo});
            return;
        }
        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            AlarmDelegate alarmDelegate = syncManager.getStateListener();
            if (alarmDelegate != null) {
                alarmDelegate.robotAlarm(point, account, errorCode, errorInfo);
            }
        }
    }
}
