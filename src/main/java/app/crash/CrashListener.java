/*
 * Callback run by CrashHandlerManager for each uncaught exception, before the previous default
 * handler runs.
 */
package app.crash;

public interface CrashListener {
    void onCrash(Thread thread, Throwable throwable);
}
