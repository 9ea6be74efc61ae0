/*
 * Runs Runnables, optionally under a name, and supports cancelling them.
 */
package app.task;

public interface TaskRunner {

    @Deprecated
     void execute(Runnable runnable);

    void executeNamed(String name, Runnable runnable);

    void setName(String name);

    void cancel(boolean mayInterruptIfRunning);
}
