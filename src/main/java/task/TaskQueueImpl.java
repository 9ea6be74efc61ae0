/*
 * Keeps, per thread, the name, start time and timeout given to startTask, and on finishTask
 * compares the wall-clock time elapsed with that timeout. Because the record is thread-local,
 * finishTask must run on the thread that called startTask, and a second startTask before
 * finishTask replaces the first record.
 */
package task;

import android.util.Log;

/**
 * Per-thread record of the running task; a task that finishes after its timeout is logged.
 */
public class TaskQueueImpl implements TaskQueue {

    private static final String TAG = "TaskQueue";

    private static final class Running {
        final String name;
        final long start;
        final long timeout;

        Running(String name, long start, long timeout) {
            this.name = name;
            this.start = start;
            this.timeout = timeout;
        }
    }

    /**
     * Thread-local so that tasks on different threads never overwrite each other's record.
     */
    private final ThreadLocal<Running> mRunning = new ThreadLocal<Running>();

    @Override
    public void startTask(String taskName, long timeoutMillis) {
        mRunning.set(new Running(taskName, System.currentTimeMillis(), timeoutMillis));
    }

    @Override
    public void finishTask() {
        Running running = mRunning.get();
        // Cleared before the check so the thread keeps no stale record even when nothing is
        // logged; finishTask without a matching startTask returns quietly.
        mRunning.remove();
        if (running == null) {
            return;
        }
        long elapsed = System.currentTimeMillis() - running.start;
        // A timeout of zero or less turns the warning off; with timeout 60000, an elapsed 61000
        // logs and exactly 60000 does not.
        if (running.timeout > 0 && elapsed > running.timeout) {
            Log.w(TAG, running.name + " ran " + elapsed + " ms, over its timeout of " + running.timeout + " ms");
        }
    }
}
