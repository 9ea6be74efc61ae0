/*
 * Opens the guide screen with the exact Intent that GuideActivity.startWithLoginOption builds,
 * then presses its enjoy button. Each test then reads what the screen leaves behind: the saved
 * preference, the next activity it started and whether it is finishing. The two tests differ only
 * in the login flag handed to that start method.
 */
package com.alibaba.cloudmail.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.cloudmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The oldest version's guide: started the way its own start(...) does, its button marks the
 * guide as seen and, when a login follows the guide, opens the app's login page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class GuideActivityTest {

    /**
     * A plain host activity serves as the context for the start call, and getNextStartedActivity()
     * takes the Intent it recorded. Building the guide from that Intent means the guide sees
     * exactly the extras the start method adds.
     */
    private GuideActivity openGuide(boolean loginAfterGuide) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GuideActivity.startWithLoginOption(host, loginAfterGuide);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(GuideActivity.class, started).setup().get();
    }

    @Test
    public void enjoyMarksTheGuideSeenAndOpensLogin() {
        GuideActivity guide = openGuide(true);

        guide.findViewById(R.id.enjoy).performClick();

        // With true as the default, the assertion passes only if a false value was actually
        // written to the Email preferences.
        assertFalse(guide.getSharedPreferences("Email", Context.MODE_PRIVATE).getBoolean("isNeedGuide", true));
        Intent login = shadowOf(guide).getNextStartedActivity();
        // The login page is reached through a VIEW Intent whose data Uri has the path /page/login,
        // not through an explicit component.
        assertEquals(Intent.ACTION_VIEW, login.getAction());
        assertEquals("/page/login", login.getData().getPath());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void withoutLoginTheGuideOnlyClosesAndCanBeSlidAway() {
        GuideActivity guide = openGuide(false);

        // With the login flag off, the guide reports that it can be slid away, checked here only
        // for the arguments 0f, 0f.
        assertTrue(guide.canSlide(0f, 0f));
        guide.findViewById(R.id.enjoy).performClick();

        // A null here means the enjoy button started no activity at all.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
    }
}
