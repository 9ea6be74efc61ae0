package app.util6;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs {@code callback} on {@code handler} after a delay.
 *
 * <p>Calls to schedule() that come while a run is already queued are collapsed into that run.
 *
 * <p>The delay backs off: calls that follow each other within 500 ms double it, up to the
 * maximum delay.
 */
public class BackoffScheduler {
    private final Timer timer;
    private final Runnable callback;
    private final Handler handler;
    private final Clock clock;
    private final String name;

    private final int minDelay;
    private final int maxDelay;
    private int currentDelay;
    private long lastAttemptTime;

    private ScheduledTask pendingTask;

    /**
     * Constructs a new scheduler.
     *
     * @param name     the scheduler's name
     * @param callback the procedure run by this scheduler
     * @param handler  the handler the procedure is posted to
     */
    public BackoffScheduler(String name, Runnable callback, Handler handler) {
        this(name, callback, handler, 150, 2500);
    }

    /**
     * Constructs a new scheduler.
     *
     * @param name     the scheduler's name
     * @param callback the procedure run by this scheduler
     * @param handler  the handler the procedure is posted to
     * @param minDelay milliseconds to wait to collect additional calls to schedule()
     * @param maxDelay milliseconds to wait after repeated events
     */
    public BackoffScheduler(String name, Runnable callback, Handler handler, int minDelay,
                            int maxDelay) {
        this(name, callback, handler, minDelay, maxDelay,
                Clock.DEFAULT, DEFAULT_TIMER);
    }

    BackoffScheduler(String name, Runnable callback, Handler handler, int minDelay, int maxDelay,
                     Clock clock, Timer timer) {
        // minDelay equal to maxDelay is allowed and gives a fixed delay.
        if (maxDelay < minDelay) {
            throw new IllegalArgumentException();
        }

        this.name = name;
        this.callback = callback;
        this.clock = clock;
        this.timer = timer;
        this.handler = handler;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.currentDelay = minDelay;
    }

    /**
     * Cancels a previous {@code schedule()} call if it did not execute. Otherwise does nothing.
     */
    public void cancel() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    /**
     * Schedules this scheduler's runnable to run after its delay. Does not queue it again if it
     * is already queued.
     */
    public void schedule() {
        // The delay is updated even when a run is already queued. That queued run keeps its
        // original delay, and only the next run uses the new value.
        updateDelay();

        if (!isScheduled()) {
            pendingTask = new ScheduledTask();
            timer.schedule(pendingTask, currentDelay);
        }
    }

    void updateDelay() {
        final long now = clock.now();

        // The clock starts at 0, so with the default clock the first call always resets to
        // minDelay. With the defaults (150, 2500), calls under 500 ms apart give 300, 600, 1200,
        // 2400, then stay at 2500.
        if (now - lastAttemptTime <= 500) {
            currentDelay *= 2;
            if (currentDelay >= maxDelay) {
                currentDelay = maxDelay;
            }
        } else {
            currentDelay = minDelay;
        }

        lastAttemptTime = now;
    }

    private boolean isScheduled() {
        return pendingTask != null;
    }

    public class ScheduledTask extends TimerTask {
        private boolean cancelled;

        private ScheduledTask() {
        }

        @Override
        public boolean cancel() {
            // The flag is set before the timer cancel. A DispatchRunnable that was already posted
            // to the handler then skips the callback.
            cancelled = true;
            return super.cancel();
        }

        @Override
        public void run() {
            handler.post(new DispatchRunnable());
        }

        public class DispatchRunnable implements Runnable {
            private DispatchRunnable() {
            }

            @Override
            public void run() {
                // This is cleared on the handler thread before the callback runs, so a schedule()
                // call made from inside the callback queues a new run.
                if (pendingTask == ScheduledTask.this) {
                    pendingTask = null;
                }
                if (!cancelled) {
                    callback.run();
                }
            }
        }
    }

    /**
     * Every scheduler built with the public constructors shares this one timer thread.
     */
    private static Timer DEFAULT_TIMER = new Timer();
}
