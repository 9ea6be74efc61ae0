/*
 * Runs AbstractTaskCommand subclasses through executeCommand after starting the framework the same
 * way AccountLoginTest does. Each BlockingCommand's task waits on a latch and counts how often it
 * is built and finished, so the test can see which commands the dispatcher accepted while a task
 * with the same key was still running. Each AutoTryCommand wraps an AutoTryTask that always fails
 * and starts from a preset try count. The test reads AutoTryTaskEntry rows by bizuuid to follow
 * what is stored and watches the static field that the failure handler sets. waitFor polls,
 * because tasks run apart from the test thread: the test keeps going while a task is still
 * blocked.
 */
package app.account.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.alibaba.alimei.framework.db.AutoTryTaskEntry;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.orm.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.context2.ArtifactRegistry;

/**
 * Task commands through the dispatcher the framework starts (executeCommand): a command whose key
 * is still running is dropped, and an auto-try task's failures are kept in almfwork.db until its
 * tries run out, when its failure handler is told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class TaskCommandTest {

    @Before
    public void setUp() {
        // Same startup order as AccountLoginTest: registry, then cipher, then framework. This
        // class has no teardown.
        ArtifactRegistry.init(RuntimeEnvironment.getApplication());
        FrameworkFacade.registerModel(AccountLoginTest.ReversingCipher.class);
        FrameworkFacade.initWithHandler(RuntimeEnvironment.getApplication(), new AccountLoginTest.TestAppInfo(),
                new Handler(Looper.getMainLooper()));
    }

    @Test
    public void aCommandWhoseKeyIsRunningIsDroppedUntilItsTaskEnds() throws Exception {
        // The first three commands share one release latch; built counts buildCommandTask calls
        // and finished counts ended execute calls.
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger built = new AtomicInteger();
        AtomicInteger finished = new AtomicInteger();
        new BlockingCommand("key-1", release, built, finished).executeCommand();
        // Waits until the first key-1 task exists, so that the next key-1 command meets a running
        // key.
        waitFor(() -> built.get() == 1);
        new BlockingCommand("key-1", release, built, finished).executeCommand();
        // another key is not held back
        new BlockingCommand("key-2", release, built, finished).executeCommand();
        // built reaches exactly 2 from three commands: the second key-1 was dropped and key-2 was
        // built.
        waitFor(() -> built.get() == 2);
        // Lets both waiting tasks return true, so finished can reach 2.
        release.countDown();
        waitFor(() -> finished.get() == 2);
        // the key is free again once its task has ended (the dispatcher frees it right after)
        CountDownLatch hold = new CountDownLatch(1);
        // A command sent the moment the task ends may still be dropped, so this resends every 50
        // ms until one is built. The final check inside waitFor runs the lambda once more and
        // sends one more key-1 while the held task runs.
        waitFor(() -> {
            new BlockingCommand("key-1", hold, built, finished).executeCommand();
            pause(50);
            return built.get() >= 3;
        });
        // the repeats sent while that task runs are dropped
        pause(300);
        // Exactly 3 builds: any extra build would mean a key-1 command was accepted while the
        // third task still held the key.
        assertEquals(3, built.get());
        hold.countDown();
        waitFor(() -> finished.get() == 3);
    }

    @Test
    public void failedAutoTryTaskIsKeptUntilItsTriesRunOut() throws Exception {
        // given is static and survives from earlier runs, so it is cleared before the handler is
        // expected to leave it null.
        FailingTask.given = null;
        // first failure: stored for a later try, handler not told
        new AutoTryCommand("auto-1", 0, AutoTryTaskPolicy.AutoTryFailure.Delete).executeCommand();
        // The failed task is stored under its bizuuid, one row for auto-1.
        waitFor(() -> stored("auto-1").size() == 1);
        assertNull(FailingTask.given);
        // Status 0 marks a row still to be tried; the Remain case below ends at 1.
        assertEquals(0, stored("auto-1").get(0).taskStatus);

        // the last allowed try fails: handler told, Delete drops the row
        AutoTryCommand last = new AutoTryCommand("auto-1", FailingTask.MAX_TRY - 1, AutoTryTaskPolicy.AutoTryFailure.Delete);
        // The task starts at MAX_TRY - 1 = 2 tries, so this failure is try 3, equal to MAX_TRY,
        // and the handler is called.
        last.executeCommand();
        waitFor(() -> FailingTask.given != null);
        waitFor(() -> stored("auto-1").isEmpty());
        // The handler receives the very task instance the command built, since buildCommandTask
        // returns the field itself.
        assertSame(last.task, FailingTask.given);

        // Remain keeps the used-up task, marked done (status 1), out of the tasks still to try
        FailingTask.given = null;
        // A separate key, so its row cannot be mixed up with the auto-1 rows above.
        new AutoTryCommand("auto-2", 0, AutoTryTaskPolicy.AutoTryFailure.Remain).executeCommand();
        waitFor(() -> stored("auto-2").size() == 1);
        new AutoTryCommand("auto-2", FailingTask.MAX_TRY - 1, AutoTryTaskPolicy.AutoTryFailure.Remain).executeCommand();
        waitFor(() -> FailingTask.given != null);
        waitFor(() -> stored("auto-2").get(0).taskStatus == 1);
        // The stored count is 2 tries before plus this failure, which equals MAX_TRY, 3.
        assertEquals(FailingTask.MAX_TRY, stored("auto-2").get(0).tryCount);
    }

    /**
     * Looks up rows whose bizuuid column equals key; a null result becomes an empty list, so
     * callers can call size and isEmpty on it.
     */
    private static List<AutoTryTaskEntry> stored(String key) {
        Select select = new Select(AutoTryTaskEntry.class);
        select.columnAnd("bizuuid", key);
        List<AutoTryTaskEntry> rows = select.execute();
        return rows != null ? rows : Collections.<AutoTryTaskEntry>emptyList();
    }

    /**
     * Restores the interrupt flag instead of throwing, so it can be called inside a
     * BooleanSupplier lambda, which cannot throw checked exceptions.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Checks every 20 ms for up to 20 seconds. The final assertion evaluates the condition again,
     * so a condition with side effects runs one extra time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A command whose task waits for the test to release it. */
    private static final class BlockingCommand extends AbstractTaskCommand {
        private final String key;
        private final CountDownLatch release;
        private final AtomicInteger built;
        private final AtomicInteger finished;

        BlockingCommand(String key, CountDownLatch release, AtomicInteger built, AtomicInteger finished) {
            // Every command is created for the same account name.
            super("alice@example.com");
            this.key = key;
            this.release = release;
            this.built = built;
            this.finished = finished;
        }

        @Override
        public AbsTask buildCommandTask(Context context) {
            built.incrementAndGet();
            return new AbsTask() {
                @Override
                protected boolean execute() {
                    try {
                        // true when the test releases the latch; false after 20 seconds or on
                        // interrupt. finished is counted in every case.
                        return release.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        return false;
                    } finally {
                        finished.incrementAndGet();
                    }
                }
            };
        }

        @Override
        public String genBizUUID(Context context) {
            return key;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the parent's fields are written to the parcel; key and the counters are not.
            writeToParcelParent(dest, flags);
        }
    }

    private static final class AutoTryCommand extends AbstractTaskCommand {
        private final String key;
        final FailingTask task;

        AutoTryCommand(String key, int triedBefore, AutoTryTaskPolicy.AutoTryFailure failure) {
            super("alice@example.com");
            this.key = key;
            task = new FailingTask();
            // Starting at a preset try count lets the test reach the last allowed try without
            // running the earlier ones.
            task.setCurrentTryCount(triedBefore);
            task.setAutoTryFailure(failure);
        }

        @Override
        public AbsTask buildCommandTask(Context context) {
            return task;
        }

        @Override
        public String genBizUUID(Context context) {
            return key;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            writeToParcelParent(dest, flags);
        }
    }

    /** An auto-try task that always fails. */
    public static final class FailingTask extends AutoTryTask {
        /**
         * The limit getMaxTry reports; the tests reach it from MAX_TRY - 1.
         */
        static final int MAX_TRY = 3;
        /**
         * volatile, so the test thread's polling sees a value written by whatever thread runs the
         * handler.
         */
        static volatile AutoTryTask given;

        public FailingTask() {
            super(7L);
        }

        @Override
        protected boolean execute() {
            return false;
        }

        @Override
        public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
            // The handler only records the task it is given, so the test can check it with
            // assertSame.
            return task -> given = task;
        }

        @Override
        public int getMaxTry() {
            return MAX_TRY;
        }

        @Override
        public String serializeTaskContext() {
            return "";
        }

        @Override
        public void unserializeTaskContext(String context) {
        }
    }
}
