package app.task;

import java.util.concurrent.Callable;

/**
 * The timing of one finished task, handed to the runner's interceptors: the task, its tag, and
 * when it was submitted and started.
 */
public class TaskTimingEvent {
    public final Callable task;
    public final String tag;
    public final long submitTime;
    public final long startTime;

    public TaskTimingEvent(Callable task, String tag, long submitTime, long startTime) {
        this.task = task;
        this.tag = tag;
        this.submitTime = submitTime;
        this.startTime = startTime;
    }
}
