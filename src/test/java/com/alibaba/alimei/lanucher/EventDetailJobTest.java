package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.ui.calendar.library.activity.EditEventActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EventInfoActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EventUserDetailActivity;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import calendar.data.EventNavigation;
import calendar.params.EventParams;

/**
 * J41 (detail): an event of the Calendar tab opens on its detail screen; its attendees row lists them;
 * its title bar's Back and More, whose Edit opens the editor and whose delete removes it from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventDetailJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void eventOpensWithItsAttendees() throws Exception {
        MainActivity main = harness.logInAsAlice();
        CalendarTab.open(main);
        EventInstanceModel sync = CalendarTab.eventOfWeek("Team sync");
        // what a tap on the event's chip calls (AllInOnePresenter.openEventDetail)
        EventNavigation.openEventInfoScreen(main, new EventParams(sync.id, sync.startMillis, sync.endMillis,
                sync.selfAttendeeStatus, sync.isSystem));
        EventInfoActivity info = harness.followTo(main, EventInfoActivity.class);
        StartHarness.settle();
        View root = info.getWindow().getDecorView();
        assertTrue("title", StartHarness.shows(root, "Team sync"));
        StartHarness.screenshot(info, "event-detail");
        // the detail's rows show on the screen below the title: its time, place and reminder
        Rect shown = new Rect();
        assertTrue("time row", root.findViewById(R.id.time_item).getGlobalVisibleRect(shown) && shown.height() > 0);
        assertTrue("place", StartHarness.shows(root.findViewById(R.id.location_item), "Room 2")
                && root.findViewById(R.id.location_item).getGlobalVisibleRect(shown));
        // on the page's light background, not the grey of the swipe shadows under it
        Bitmap page = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(page));
        int below = page.getPixel(root.getWidth() / 2, root.getHeight() - 20);
        assertTrue("page " + Integer.toHexString(below), Color.red(below) > 0xE0);
        // alice organises it: her detail has the attendees row, which lists them
        root.findViewById(R.id.attendees_item).performClick();
        StartHarness.settle();
        EventUserDetailActivity attendees = harness.followTo(info, EventUserDetailActivity.class);
        StartHarness.settle();
        assertTrue("attendee", StartHarness.shows(attendees.getWindow().getDecorView(), "bob"));
        attendees.finish();
        // its title bar shows Back and More; More's Edit opens the editor, its Cancel meeting deletes it
        View bar = info.getActionBarView();
        assertTrue("back", bar.isShown() && StartHarness.shows(bar, info.getString(R.string.calendar_info_icon_back)));
        assertTrue("more", StartHarness.clickText(bar, info.getString(R.string.calendar_info_icon_more)));
        assertTrue("edit", MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(),
                info.getString(R.string.calendar_info_menu_delete)));
        StartHarness.settle();
        harness.followTo(info, EditEventActivity.class).finish();
        assertTrue("more", StartHarness.clickText(bar, info.getString(R.string.calendar_info_icon_more)));
        assertTrue("delete", MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(),
                info.getString(R.string.calendar_info_menu_cancel_meeting)));
        assertTrue("confirm", StartHarness.clickText(StartHarness.topRoot(info), info.getString(android.R.string.ok)));
        assertTrue("deleted", StartHarness.settleUntil(() -> !subjects().contains("Team sync")));
    }

    private java.util.List<String> subjects() {
        java.util.List<String> onServer = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject item : harness.server.store().calendar().items(StartHarness.ALICE)) {
            onServer.add(item.getAsJsonArray("event").get(0).getAsJsonObject().get("subject").getAsString());
        }
        return onServer;
    }
}
