/*
 * Drives AliToggleButton with raw touch events and with performClick, comparing its checked state
 * and click count. It also inflates the image preview layout and uses its action bar as a
 * container.
 */
package com.alibaba.mail.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import space.LayoutIds;
import space.ViewIds;

/** The switch drawn by AliToggleButton and the action bar frame of the image previews. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class BaseWidgetsTest {

    /**
     * Builds an event at (0, 0) with zero times and no meta state, sends it through the full
     * dispatch path, then recycles it back to the event pool.
     */
    private static void send(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTouchTheListTakesOverLeavesTheSwitchAsItWas() {
        Context context = RuntimeEnvironment.getApplication();
        AliToggleButton toggle = new AliToggleButton(context);
        AtomicInteger clicks = new AtomicInteger();
        toggle.setOnClickListener(v -> clicks.incrementAndGet());

        // A DOWN followed by a CANCEL, as when a parent takes the gesture over, must leave the
        // switch unchecked and fire no click.
        send(toggle, MotionEvent.ACTION_DOWN);
        send(toggle, MotionEvent.ACTION_CANCEL);

        assertFalse(toggle.isChecked());
        assertEquals(0, clicks.get());
    }

    @Test
    public void aClickFromTheKeyboardTurnsTheSwitchOver() {
        Context context = RuntimeEnvironment.getApplication();
        AliToggleButton toggle = new AliToggleButton(context);
        AtomicInteger clicks = new AtomicInteger();
        toggle.setOnClickListener(v -> clicks.incrementAndGet());

        // performClick returns true because a click listener is set. After it, the switch is
        // checked and the listener has run exactly once.
        assertTrue(toggle.performClick());

        assertTrue(toggle.isChecked());
        assertEquals(1, clicks.get());
    }

    @Test
    public void theSpaceImagePreviewInflatesWithItsBackgroundedActionBar() {
        Context context = RuntimeEnvironment.getApplication();
        // A null root means the inflater returns the layout's own root, with no parent layout
        // params applied.
        View page = LayoutInflater.from(context).inflate(LayoutIds.u_fragment_image_preview, null);

        AnimateActionBar bar = page.findViewById(ViewIds.action_bar);
        View title = new View(context);
        bar.addView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        // A count of 1 after adding one child shows the bar came out of the inflater with no
        // children of its own.
        assertEquals(1, bar.getChildCount());
    }
}
