package com.alibaba.alimei.sdk.threadpool;

/**
 * Minimal executor contract: runs a runnable, and can be switched on or off as a whole.
 */
public interface AlimeiThread {

    void execute(Runnable runnable);

    void setEnabled(boolean enabled);

    /**
     * Runs the runnable on this thread (what every caller of the factory's threads does).
     */
    void start(Runnable runnable);

    /**
     * Stops the running work, interrupting it if asked.
     */
    void cancel(boolean mayInterruptIfRunning);
}
