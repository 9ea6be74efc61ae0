package com.alibaba.alimei.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.alibaba.alimei.base.interfaces.ImplRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

import app.activity.AppStateListener;
import app.context2.ArtifactRegistry;

/**
 * The app's start (initApp): the base interface implementation and the lifecycle component are found
 * from the manifest's meta-data, and the app's foreground/background state follows its
 * activities (what the gesture lock and push rest on).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class AppStateFromManifestTest {

    @Before
    public void startRegistryForThisApplication() throws Exception {
        // ArtifactRegistry keeps the first Application (and the lifecycle monitor made for it) for the
        // whole sandbox: an earlier test's registry would watch another Application's activities.
        ArtifactRegistry.context = null;
        Field artifacts = ArtifactRegistry.class.getDeclaredField("artifacts");
        artifacts.setAccessible(true);
        ((Map<?, ?>) artifacts.get(null)).remove("ALMLIFECYCLE");
    }

    @Test
    public void foregroundStateFollowsActivitiesThroughManifestComponents() {
        Application app = RuntimeEnvironment.getApplication();
        ArtifactRegistry.init(app);
        ImplRegistry.loadImplsFromManifest(app);

        ALMBaseInterface base = ALMBaseInterface.getImpl();
        assertTrue(base instanceof ALMBaseInterfaceImpl);
        assertTrue("background until an activity resumes", base.isAppInBackground());

        final int[] changes = new int[2];
        base.registerAppStateListener(new AppStateListener() {
            @Override
            public void onForeground() {
                changes[0]++;
            }

            @Override
            public void onBackground() {
                changes[1]++;
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(base.isAppInBackground());
        assertSame(first.get(), base.getForegroundTopActivity());
        assertEquals(1, changes[0]);

        // A second activity on top keeps the app in the foreground without a new foreground event.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertFalse(base.isAppInBackground());
        assertSame(second.get(), base.getForegroundTopActivity());
        assertEquals(0, changes[1]);

        second.pause().stop();
        assertTrue(base.isAppInBackground());
        assertEquals(1, changes[0]);
        assertEquals(1, changes[1]);
    }
}
