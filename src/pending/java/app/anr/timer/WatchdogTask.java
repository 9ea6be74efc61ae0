/*
 * On each RepeatingTask tick, asks BarrierLeakFixer to check for barriers leaked past a ten-second
 * threshold and logs any Throwable it raises.
 */
package app.anr.timer;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;

import java.util.concurrent.TimeUnit;

import app.barrier.BarrierLeakFixer;

/**
 * Checks for leaked barriers every two seconds.
 */
public class WatchdogTask extends RepeatingTask {
    public WatchdogTask() {
        super(2000);
    }

    @Override
    public void execute() {
        try {
            // Despite the name, the value is in milliseconds: 10 seconds converts to 10000.
            long thresholdInSec = TimeUnit.SECONDS.toMillis(10);
            BarrierLeakFixer.getInstance().checkLeakBarrier(thresholdInSec);
        } catch (Throwable e) {
            ACLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }
}
