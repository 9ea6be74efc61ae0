/*
 * Checks that TimerTaskMgr.unschedule, given the same Runnable objects that were passed to
 * schedule, cancels both a one-shot task and a fixed-delay task before either first runs.
 */
package com.taobao.barrier.core;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * unschedule() takes the runnable the caller passed in, and the task must not run after it.
 */
public class TimerTaskMgrTest {

    @Test
    public void unscheduledRunnableDoesNotRun() throws InterruptedException {
        final AtomicInteger runs = new AtomicInteger();
        Runnable once = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        Runnable repeated = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        TimerTaskMgr.getInstance().schedule(once, 200);
        TimerTaskMgr.getInstance().scheduleAtFixedDelay(repeated, 200, 50);
        // Both tasks are cancelled well inside the 200 ms initial delay, so neither should have
        // started.
        TimerTaskMgr.getInstance().unschedule(once);
        TimerTaskMgr.getInstance().unschedule(repeated);
        // 500 ms covers the first due time and, at a 50 ms delay, several repeats, so a missed
        // cancel would raise the count.
        Thread.sleep(500);
        assertEquals(0, runs.get());
    }
}
