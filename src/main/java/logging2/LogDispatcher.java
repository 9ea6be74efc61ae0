/*
 * Runs log tasks one at a time on a single background thread. When the pool's 500-slot queue is
 * full, the rejection handler parks tasks in a pending list capped at 200. A scheduler thread
 * hands at most one parked task back to the pool each second, and both lock on pendingQueue.
 */
package logging2;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LogDispatcher {

    private final Queue<Runnable> pendingQueue;
    private final ThreadPoolExecutor executor;
    private final RejectedExecutionHandler rejectionHandler;
    private final ScheduledExecutorService scheduler;
    protected final ScheduledFuture<?> drainFuture;
    private final Runnable drainTask;

    private static LogDispatcher instance = new LogDispatcher();

    public static LogDispatcher getInstance() {
        if (instance == null) {
            instance = new LogDispatcher();
        }
        return instance;
    }

    private LogDispatcher() {
        this.pendingQueue = new LinkedList<>();
        // Rejected tasks are kept in a bounded pending queue, dropping the oldest when full
        rejectionHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                synchronized (pendingQueue) {
                    // For example, with 200 parked tasks the head is removed first, so the list
                    // stays at 200 and the oldest task is lost.
                    if (pendingQueue.size() >= 200) {
                        pendingQueue.poll();
                    }
                    pendingQueue.offer(r);
                }
            }
        };

        scheduler = Executors.newScheduledThreadPool(1);

        // A task is rejected only while one runs and 500 wait.
        this.executor = new ThreadPoolExecutor(1, 1, 5000, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(500), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "oss-android-log-thread");
            }
        }, rejectionHandler);

        // Resubmits one pending task per second
        drainTask = new Runnable() {
            @Override
            public void run() {
                if (hasPending()) {
                    Runnable task;
                    synchronized (pendingQueue) {
                        task = pendingQueue.poll();
                    }
                    if (task != null) {
                        // If the pool is still full, this call is rejected again and the task
                        // returns to the tail of the pending list.
                        executor.execute(task);
                    }
                }
            }
        };

        // Starts at once and repeats every second, so 200 parked tasks need at least 200 seconds
        // to drain.
        drainFuture = scheduler.scheduleAtFixedRate(drainTask, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private boolean hasPending() {
        synchronized (pendingQueue) {
            return !pendingQueue.isEmpty();
        }
    }

    public void execute(Runnable task) {
        // A null task is dropped without error.
        if (task != null) {
            executor.execute(task);
        }
    }


}
