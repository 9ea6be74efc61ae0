package task;

/**
 * Tracks the task running on the current thread: startTask before it runs, finishTask after.
 */
public interface TaskQueue {

    void startTask(String taskName, long timeoutMillis);

    void finishTask();
}
