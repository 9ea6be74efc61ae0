/*
 * Registers two keyboard height watchers on one activity and unregisters both. It then forces a
 * global layout on the decor view and counts the calls to the second watcher's callback.
 */
package com.alibaba.mail.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Keyboard watchers of one screen are each detached by their own unregister. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class KeyboardHeightWatcherTest {

    @Test
    public void secondWatcherStopsAfterItsUnregister() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] calls = new int[1];
        KeyboardHeightWatcher first = KeyboardHeightWatcher.register(activity, (visible, height) -> { });
        KeyboardHeightWatcher second = KeyboardHeightWatcher.register(activity, (visible, height) -> calls[0]++);
        KeyboardHeightWatcher.unregister(activity, first);
        KeyboardHeightWatcher.unregister(activity, second);

        second.previousHeight = 100000; // any later layout counts as a keyboard change
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // A count of 0 shows the second watcher's layout listener is gone, even though the first
        // watcher was unregistered before it.
        assertEquals(0, calls[0]);
    }
}
