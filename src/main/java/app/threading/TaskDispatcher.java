/*
 * Holds one replaceable TaskExecutor for the process: setInstance stores it and getInstance
 * returns it, falling back to ThreadRunner's instance while none is stored.
 */
package app.threading;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class TaskDispatcher {
    private static transient IpChange $ipChange;

    private static TaskExecutor instance;

    public static TaskExecutor getInstance() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-562178784")) {
            return (TaskExecutor) change.ipc$dispatch("-562178784", new Object[0]);
        }
        // The null check runs on every call, so setInstance(null) brings back the ThreadRunner
        // fallback.
        return instance == null ? ThreadRunner.getInstance() : instance;
    }

    public static void setInstance(TaskExecutor instance) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1775655246")) {
            change.ipc$dispatch("1775655246", new Object[]{instance});
            return;
        }
        TaskDispatcher.instance = instance;
    }
}
