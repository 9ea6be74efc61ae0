/*
 * Tests the process-wide TaskManager singleton under Robolectric. One test checks the codes that
 * schedule and removeTask return for a null task, a negative delay, a first and a repeated
 * schedule, and a second removal. The other queues four tasks, delivers one alarm broadcast
 * straight to onReceive, and checks which tasks ran. RecordingTask opens a latch when it executes,
 * so the test waits on the latch instead of polling. Because the manager outlives each test, every
 * test removes the tasks it expects to still be queued.
 */
package android.taobao.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The process-wide scheduler: what it accepts, and which queued tasks one alarm runs (those due
 * within a minute of it, except exact-alarm tasks that are not yet due).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class TaskManagerTest {

    /**
     * One minute in milliseconds, the unit every delay below uses. For example, 10 * MINUTE is
     * 600000, far outside the one-minute window an alarm covers.
     */
    private static final long MINUTE = 60000;

    /**
     * A task that reports success and records that it ran; exact is returned unchanged from
     * isExactAlarm.
     */
    static class RecordingTask extends Task {
        final CountDownLatch ran = new CountDownLatch(1);
        private final boolean exact;

        RecordingTask(boolean exact) {
            this.exact = exact;
        }

        @Override
        public boolean execute() {
            // The latch starts at one, so the first run releases every waiter and any later run
            // changes nothing.
            ran.countDown();
            return true;
        }

        @Override
        public boolean isExactAlarm() {
            return exact;
        }
    }

    @Test
    public void rejectsInvalidDuplicateAndUnknownTasks() {
        TaskManager manager = TaskManager.getInstance();
        RecordingTask task = new RecordingTask(false);

        // A null task and a negative delay both give -1; the test pins nothing more about what the
        // codes mean.
        assertEquals(-1, manager.schedule(null, 0, 0, 0, 0));
        assertEquals(-1, manager.schedule(task, -1, 0, 0, 0));
        assertEquals(0, manager.schedule(task, 10 * MINUTE, 0, 1, 0));
        // Scheduling the same instance while it is still queued gives -4.
        assertEquals(-4, manager.schedule(task, 10 * MINUTE, 0, 1, 0));

        assertEquals(0, manager.removeTask(task));
        // Once the task has been removed, removing it again gives -3.
        assertEquals(-3, manager.removeTask(task));
    }

    @Test
    public void alarmRunsTasksDueWithinAMinuteOnly() throws Exception {
        TaskManager manager = TaskManager.getInstance();
        RecordingTask dueNow = new RecordingTask(false);
        RecordingTask dueSoon = new RecordingTask(false);
        RecordingTask exactSoon = new RecordingTask(true);
        RecordingTask later = new RecordingTask(false);
        manager.schedule(dueNow, 0, 0, 1, 0);
        manager.schedule(dueSoon, 30000, 0, 1, 0);
        manager.schedule(exactSoon, 30000, 0, 1, 0);
        manager.schedule(later, 10 * MINUTE, 0, 1, 0);

        // the alarm's broadcast, as the system would deliver it
        manager.onReceive(RuntimeEnvironment.getApplication(), new Intent(taskAction()));

        assertTrue(dueNow.ran.await(30, TimeUnit.SECONDS));
        assertTrue(dueSoon.ran.await(30, TimeUnit.SECONDS));
        // These short waits only bound how long the test looks; they show the task did not run
        // soon after the alarm, not that it never runs.
        assertFalse(exactSoon.ran.await(300, TimeUnit.MILLISECONDS));
        assertFalse(later.ran.await(100, TimeUnit.MILLISECONDS));

        // dueNow and dueSoon are not removed here; exactSoon and later are still queued and would
        // otherwise carry into later tests.
        manager.removeTask(exactSoon);
        manager.removeTask(later);
    }

    /**
     * Reads the private static action by reflection so the intent matches what the manager listens
     * for; renaming that field breaks this test.
     */
    private static String taskAction() throws Exception {
        Field field = TaskManager.class.getDeclaredField("taskAction");
        field.setAccessible(true);
        return (String) field.get(null);
    }
}
