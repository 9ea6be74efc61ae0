/*
 * Singleton that queues Runnables by integer type and later runs a whole type's queue as one
 * batch. addTask appends under the instance lock, creating the list on first use. runTasks
 * detaches that list under the same lock, logs its type and size, and posts one runnable to
 * MainHandler that runs the tasks in insertion order. Because the list is removed before posting,
 * each added task runs at most once.
 */
package delayedtask;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.context2.ArtifactRegistry;
import app.util4.CollectionUtils2;
import app.util4.MainHandler;
import app.util4.StringUtils2;

/**
 * 任务调度中心
 */
public class DelayedTaskCenterImpl implements DelayedTaskCenter{

    private transient static com.android.alibaba.ip.runtime.IpChange $ipChange;
    /**
     * 待服务的任务
     */
    private Map<Integer, List<Runnable>> tasks = new HashMap<Integer, List<Runnable>>();

    @Override
    public void addTask(int type, Runnable task) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-780034728")) {
            change.ipc$dispatch("-780034728", new Object[]{this, type, task});
            return;
        }

        if (task == null) {
            return;
        }

        synchronized (this) {
            List<Runnable> typeRunnables = tasks.get(type);
            if (typeRunnables == null) {
                typeRunnables = new ArrayList<Runnable>();
                tasks.put(type, typeRunnables);
            }
            typeRunnables.add(task);
        }
    }

    @Override
    public void runTasks(final int type) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1423694899")) {
            change.ipc$dispatch("-1423694899", new Object[]{this, type});
            return;
        }

        List<Runnable> typeRunnables = null;
        synchronized (this) {
            // For example, addTask(1, a), addTask(1, b), addTask(2, c) and then runTasks(1)
            // removes [a, b], logs size 2 and runs a then b, leaving type 2 queued. A type with no
            // tasks returns without logging or posting. Tasks added after this removal wait for
            // the next runTasks call of that type.
            typeRunnables = tasks.remove(type);
        }

        if (CollectionUtils2.isCollectionEmpty(typeRunnables)) {
            return;
        }

        final List<Runnable> finalTypeRunnables = typeRunnables;

        ArtifactRegistry.getLogger().log("DelayedTaskCenterImpl", StringUtils2.concatObjects("type: ", String.valueOf(type), ", size: ", finalTypeRunnables.size()));

        MainHandler.getInstance().post(() -> runAll(finalTypeRunnables));
    }

    private static void runAll(List<Runnable> runnables) {
        for (Runnable runnable : runnables) {
            if (runnable == null) {
                continue;
            }
            // If a task throws, the rest of its batch does not run and, having already been
            // removed, is not retried.
            runnable.run();
        }
    }

    private DelayedTaskCenterImpl() {

    }

    public static DelayedTaskCenterImpl getInstance() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-836636361")) {
            return (DelayedTaskCenterImpl) change.ipc$dispatch("-836636361", new Object[0]);
        } else {
            return InstanceHolder.INSTANCE;
        }
    }

    private static class InstanceHolder {
        private static DelayedTaskCenterImpl INSTANCE = new DelayedTaskCenterImpl();
    }
}
