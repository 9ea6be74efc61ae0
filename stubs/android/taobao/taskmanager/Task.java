/*
 * Stand-in for the Taobao Android SDK's Task (android.taobao.taskmanager, a vendor SDK with no
 * public artifact): a job that TaskManager schedules. TaskManager owns the timing and state fields;
 * a subclass does its work in execute() and may ask for the network or an exact alarm.
 */
package android.taobao.taskmanager;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Task {

    long expireTime;
    long period;
    long delay;
    AtomicInteger priority = new AtomicInteger();
    final AtomicInteger status = new AtomicInteger();
    final AtomicInteger runCount = new AtomicInteger();

    /** Does the work on a pool thread; false asks a periodic task to be retried. */
    public abstract boolean execute();

    public boolean requiresNetwork() {
        return false;
    }

    public boolean isExactAlarm() {
        return false;
    }

    public boolean removeOnComplete() {
        return true;
    }

    public void onExpired() {
    }

    public void onBegin() {
    }

    public void onEnd() {
    }
}
