/*
 * Builds DefaultTaskRunner instances, which are PriorityTaskRunners, and names each one. The
 * priority variants pass the ThreadPriority to setPriority through the constructor. The default
 * and named variants leave it unset.
 */
package app.task;

import android.text.TextUtils;

import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import app.task2.PriorityTaskRunner;

public class TaskRunnerFactory {

    public static TaskRunner createDefault() {
        PriorityTaskRunner taskRunner = new DefaultTaskRunner();
        taskRunner.setName("AlimeiSDK");
        return taskRunner;
    }

    public static TaskRunner createWithPriority(ThreadPriority priority) {
        TaskRunner taskRunner = new DefaultTaskRunner(priority);
        taskRunner.setName("AlimeiSDK");
        return taskRunner;
    }

    /**
     * A null or empty name falls back to the same fixed default name that createDefault uses.
     */
    public static TaskRunner createNamed(String name) {
        PriorityTaskRunner taskRunner = new DefaultTaskRunner();
        taskRunner.setName(TextUtils.isEmpty(name) ? "AlimeiSDK" : name);
        return taskRunner;
    }

    public static TaskRunner createNamedWithPriority(String name, ThreadPriority priority) {
        TaskRunner taskRunner = new DefaultTaskRunner(priority);
        taskRunner.setName(TextUtils.isEmpty(name) ? "AlimeiSDK" : name);
        return taskRunner;
    }

    /**
     * Unlike the named variants, this uses the name as given, even if it is null or empty, and
     * also sets the priority level to 1.
     */
    public static TaskRunner create(final String name, final ThreadPriority priority) {
        PriorityTaskRunner taskRunner = new DefaultTaskRunner(priority);
        taskRunner.setName(name);
        taskRunner.setPriorityLevel(1);
        return taskRunner;
    }

    private static class DefaultTaskRunner extends PriorityTaskRunner {
        public DefaultTaskRunner() {

        }

        public DefaultTaskRunner(ThreadPriority priority) {
            setPriority(priority);
        }
    }
}
