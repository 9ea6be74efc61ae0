/*
 * Static front for performance monitoring. On every call it looks up the MonitorDelegate from
 * FrameworkFacade.getSyncManager().getDataListener() and forwards the arguments, or drops the call
 * when the sync manager or delegate is null. Each method first checks
 * AndroidInstantRuntime.support against the shared $ipChange field; when that answers true, it
 * passes the arguments to ipc$dispatch instead of running its own body. The two registration
 * methods share the registeredPoints map, so a module and point pair reaches the delegate only
 * once, since the map is never cleared. Commit calls do not consult that map, so committing before
 * registering is not blocked here.
 */
package app.debug;

import com.alibaba.alimei.framework.perf.MonitorPriority;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkFacade;
import app.account.api.ListenerRegistry;
import app.log3.StringConcat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MonitorFacade {

    private static transient com.android.alibaba.ip.runtime.IpChange $ipChange;

    /**
     * Keys come from StringConcat.concat(module, point), and the value is always Boolean.TRUE,
     * used only as a presence mark. The concurrent map means that when registrations of the same
     * key race, only the caller whose put returns null goes on to the delegate.
     */
    private final static Map<String, Boolean> registeredPoints = new ConcurrentHashMap<String, Boolean>();

    /**
     * Both maps are handed to the delegate as given; this class neither copies nor checks them.
     */
    public static void commitMeasure(MonitorPriority priority, String module, String point, Map<String, String> dimensions,
                                     Map<String, Double> measures) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1771352935")) {
            change.ipc$dispatch("-1771352935", new Object[]{priority, module, point, dimensions, measures});
            return;
        }
        // The sync manager and delegate are fetched afresh on each call, so a delegate installed
        // later takes effect without any setup in this class.
        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            MonitorDelegate monitorDelegate = syncManager.getDataListener();
            if (monitorDelegate != null) {
                monitorDelegate.commitMeasure(priority, module, point, dimensions, measures);
            }
        }
    }

    /**
     * errorCode lands in the delegate's stage parameter, so commitValue(p, "m", "pt", "E1", 3.5)
     * reaches the delegate with "E1" in the stage position and 3.5 as the value.
     */
    public static void commitValue(MonitorPriority priority, String module, String point, String errorCode, double value) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1837316784")) {
            change.ipc$dispatch("-1837316784", new Object[]{priority, module, point, errorCode, value});
            return;
        }

        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            MonitorDelegate monitorDelegate = syncManager.getDataListener();
            if (monitorDelegate != null) {
                monitorDelegate.commitValue(priority, module, point, errorCode, value);
            }
        }
    }

    /**
     * Forwards all six arguments in the same order; commitLogSimple reuses this method with an
     * empty stage.
     */
    public static void commitLog(MonitorPriority priority, String module, String point, String stage, String errorCode,
                                 String eventInfo) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1398264149")) {
            change.ipc$dispatch("1398264149", new Object[]{priority, module, point, stage, errorCode, eventInfo});
            return;
        }


        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            MonitorDelegate monitorDelegate = syncManager.getDataListener();
            if (monitorDelegate != null) {
                monitorDelegate.commitLog(priority, module, point, stage, errorCode, eventInfo);
            }
        }
    }

    /**
     * As with commitValue, errorCode is handed over in the delegate's stage position.
     */
    public static void commitFailure(MonitorPriority priority, String module, String point, String errorCode) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "299949196")) {
            change.ipc$dispatch("299949196", new Object[]{priority, module, point, errorCode});
            return;
        }


        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            MonitorDelegate monitorDelegate = syncManager.getDataListener();
            if (monitorDelegate != null) {
                monitorDelegate.commitFailure(priority, module, point, errorCode);
            }
        }
    }

    /**
     * Takes no stage or code; the delegate receives only priority, module and point.
     */
    public static void commitEvent(MonitorPriority priority, String module, String point) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1873074988")) {
            change.ipc$dispatch("-1873074988", new Object[]{priority, module, point});
            return;
        }

        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            MonitorDelegate monitorDelegate = syncManager.getDataListener();
            if (monitorDelegate != null) {
                monitorDelegate.commitEvent(priority, module, point);
            }
        }
    }

    /**
     * errorCode again fills the delegate's stage slot, as in commitFailure.
     */
    public static void commitCount(MonitorPriority priority, String module, String point, String errorCode) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1359642292")) {
            change.ipc$dispatch("1359642292", new Object[]{priority, module, point, errorCode});
            return;
        }


        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            MonitorDelegate monitorDelegate = syncManager.getDataListener();
            if (monitorDelegate != null) {
                monitorDelegate.commitCount(priority, module, point, errorCode);
            }
        }

    }

    /**
     * 注册打点前需要定义维度信息
     * @param module 模块
     * @param point 监控点
     * @param stage 阶段
     * @param dimensions 维度
     */
    public static void registerMonitorPoint(String module, String point, String stage, String... dimensions) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "783481196")) {
            change.ipc$dispatch("783481196", new Object[]{module, point, stage, dimensions});
            return;
        }

        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            MonitorDelegate monitorDelegate = syncManager.getDataListener();
            if (monitorDelegate != null) {
                // The key leaves out stage and dimensions, so a second call for the same module
                // and point with different dimensions is ignored. Because put runs before the
                // delegate call, the key stays marked even if the delegate throws, and later calls
                // skip it. When no delegate is present nothing is recorded, so a call made after a
                // delegate appears still registers.
                String registerKey = StringConcat.concat(module, point);
                if (registeredPoints.put(registerKey, Boolean.TRUE) == null) {
                    monitorDelegate.registerMonitorPoint(module, point, stage, dimensions);
                }
            }
        }
    }

    /**
     * 注册监控点
     * @param module 模块名
     * @param point 监控点
     * @param dimensions 维度
     * @param measures 度量
     */
    public static void registerMonitorPointDynamic(String module, String point, List<String> dimensions, List<String> measures) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "789178155")) {
            change.ipc$dispatch("789178155", new Object[]{module, point, dimensions, measures});
            return;
        }

        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            MonitorDelegate monitorDelegate = syncManager.getDataListener();
            if (monitorDelegate != null) {
                // Keys are shared with registerMonitorPoint: if registerMonitorPoint(m, p, ...)
                // ran first, this call for the same m and p never reaches
                // registerMonitorPointDynamic, and the reverse holds as well.
                String registerKey = StringConcat.concat(module, point);
                if (registeredPoints.put(registerKey, Boolean.TRUE) == null) {
                    monitorDelegate.registerMonitorPointDynamic(module, point, dimensions, measures);
                }
            }
        }
    }

    public static void commitSuccess(MonitorPriority priority, String module, String point) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-756945655")) {
            change.ipc$dispatch("-756945655", new Object[]{priority, module, point});
            return;
        }

        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            MonitorDelegate monitorDelegate = syncManager.getDataListener();
            if (monitorDelegate != null) {
                monitorDelegate.commitSuccess(priority, module, point);
            }
        }
    }

    /**
     * Callers pass an extra argument (""); the delegate takes none, so the point is committed as by
     * the three-argument form.
     */
    public static void commitSuccess(MonitorPriority priority, String module, String point, String arg) {
        // No dispatch check happens here; the three-argument method performs it, and arg is not
        // used.
        commitSuccess(priority, module, point);
    }

    /**
     * Like commitEvent, only priority, module and point reach the delegate.
     */
    public static void commitFlag(MonitorPriority priority, String module, String point) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "646185563")) {
            change.ipc$dispatch("646185563", new Object[]{priority, module, point});
            return;
        }

        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            MonitorDelegate monitorDelegate = syncManager.getDataListener();
            if (monitorDelegate != null) {
                monitorDelegate.commitFlag(priority, module, point);
            }
        }
    }

    /**
     * errorCode is passed as the delegate's stage here too.
     */
    public static void commitStat(MonitorPriority priority, String module, String point, String errorCode) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "109259661")) {
            change.ipc$dispatch("109259661", new Object[]{priority, module, point, errorCode});
            return;
        }


        ListenerRegistry syncManager = FrameworkFacade.getSyncManager();
        if (syncManager != null) {
            MonitorDelegate monitorDelegate = syncManager.getDataListener();
            if (monitorDelegate != null) {
                monitorDelegate.commitStat(priority, module, point, errorCode);
            }
        }
    }

    public static void commitLogSimple(MonitorPriority priority, String module, String point, String errorCode,
                                       String eventInfo) {
        // There is no early return after ipc$dispatch; the else branch keeps the dispatched path
        // and the local path exclusive.
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-597621685")) {
            change.ipc$dispatch("-597621685", new Object[]{priority, module, point, errorCode, eventInfo});
        } else {
            // Fills the stage with an empty string, so errorCode and eventInfo land in the
            // delegate's own errorCode and eventInfo positions.
            commitLog(priority, module, point, "", errorCode, eventInfo);
        }
    }
}
