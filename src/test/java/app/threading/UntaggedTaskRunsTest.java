package app.threading;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.task.TaskRunnerFactory;

/**
 * The SDK's async API calls run through TaskRunnerFactory runners, which post their task without a
 * tag; such a task must still run while tracing is on (Robolectric's default).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class UntaggedTaskRunsTest {

    @Test
    public void untaggedAndTaggedTasksRun() throws Exception {
        CountDownLatch ran = new CountDownLatch(2);
        TaskRunnerFactory.createDefault().execute(ran::countDown);
        TaskRunnerFactory.createNamed("tagged").executeNamed("tag", ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }
}
