/*
 * Stand-in for the Taobao Android SDK's ScheduledTask (android.taobao.task, a vendor SDK with no
 * public artifact): a job that android.taobao.task.TaskManager runs at time (ms since the epoch),
 * once when period is 0, else again period ms after each run.
 */
package android.taobao.task;

public abstract class ScheduledTask implements Runnable {

    public long time;
    public long period;
}
