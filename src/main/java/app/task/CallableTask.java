/*
 * Task base that combines TaskCallback's lifecycle callbacks with Callable. Subclasses must supply
 * onResult, and call returns null unless overridden.
 */
package app.task;

import java.util.concurrent.Callable;

public abstract class CallableTask extends TaskCallback implements Callable {

    private boolean cancelled = false;

    @Override
    public Object call() throws Exception {
        return null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setListener(TaskTimingEvent listener){}

    public abstract void onResult(Object model, String errorString);

}
