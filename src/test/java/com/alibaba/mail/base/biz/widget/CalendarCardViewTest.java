package com.alibaba.mail.base.biz.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.mail.base.BaseComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The calendar card builds its buttons when no button text colours are given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class CalendarCardViewTest {

    @Test
    public void cardWithoutButtonColoursBuilds() {
        BaseComponent.initialize(RuntimeEnvironment.getApplication()); // the card's icon font reads the app context
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarCardView card = new CalendarCardView(activity, null);
        assertTrue(card.getChildCount() > 0);
    }
}
