/*
 * Installs a recording tracking interface in UTManager, adds a UserTrackFragment to a resumed
 * activity and then pauses that activity. The recorded calls must be exactly two events, with no
 * page name and no exception.
 */
package com.alibaba.alimei.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.alibaba.alimei.ut.IUTInterface;
import com.alibaba.alimei.ut.UTManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A tracked fragment that is shown and then left reports a tracking event each time and no
 * exception.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class UserTrackFragmentTest {

    @After
    public void tearDown() {
        // The interface is held statically in UTManager, so it is cleared here to keep this test's
        // recorder out of later tests.
        UTManager.setUTInterface(null);
    }

    @Test
    public void leavingAScreenIsATrackingEventNotAnException() {
        final List<String> calls = new ArrayList<String>();
        UTManager.setUTInterface(new IUTInterface() {
            @Override public void sendPageName(String name) { calls.add("page"); }
            @Override public void sendEvent(Object object) { calls.add("event"); }
            @Override public void sendException(Object object) { calls.add("exception"); }
        });
        // setup drives the activity to resumed, and commitNow adds the fragment at once, so the
        // fragment is showing before the pause.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new UserTrackFragment()).commitNow();

        host.pause();

        // The list must equal exactly two "event" entries; a "page" or "exception" call, or a
        // third event, fails the comparison.
        List<String> expected = new ArrayList<String>();
        expected.add("event");
        expected.add("event");
        assertEquals(expected, calls);
    }
}
