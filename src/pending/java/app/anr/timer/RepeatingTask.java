package app.anr.timer;

import android.os.Handler;

import landanor.AnrConfig;

/**
 * A tiny Handler based timer class.
 *
 */
public abstract class RepeatingTask {
    private boolean running = false;

    /**
     * Reposts itself only after execute() returns normally while running is set. A throwing
     * execute() ends the cycle.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            execute();
            if (running) {
                getHandler().postDelayed(tick, delayMillis);
            }
        }
    };

    protected final long delayMillis;

    /**
     * Initializes a tiny Handler based timer.
     *
     * @param delayMillis  Execution interval of the task, 200 milliseconds if not positive.
     */
    public RepeatingTask(long delayMillis) {
        this.delayMillis = delayMillis <= 0 ? 200 : delayMillis;
    }

    public void start() {
        synchronized (this) {
            // Makes start() idempotent so a second call cannot queue a second chain of ticks.
            if (running) {
                return;
            }
            running = true;
            // Clear message in queue (if exists) and start fresh.
            getHandler().removeCallbacks(tick);
            // The first run happens one full interval after start(), not right away.
            getHandler().postDelayed(tick, delayMillis);
        }
    }

    public abstract void execute();

    protected Handler getHandler() {
        return AnrConfig.getTimerHandler();
    }
}
