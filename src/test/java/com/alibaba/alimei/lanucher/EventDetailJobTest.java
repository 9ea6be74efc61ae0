package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;

import calendar.data.EventNavigation;
import calendar.params.EventParams;

/**
 * Event detail: an event of the Calendar tab opens on its detail screen; its attendees row lists them;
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
        ActivityController<?> detail = harness.follow(main);
        EventInfoActivity info = (EventInfoActivity) detail.get();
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
        // its title bar shows Back and More; every row of More's popup shows in it, under thin dividers
        View bar = info.getActionBarView();
        assertTrue("back", bar.isShown() && StartHarness.shows(bar, info.getString(R.string.calendar_info_icon_back)));
        assertTrue("more", StartHarness.clickText(bar, info.getString(R.string.calendar_info_icon_more)));
        StartHarness.settle();
        ListView menu = (ListView) shadowOf(harness.app).getLatestPopupWindow().getContentView();
        View last = menu.getChildAt(menu.getChildCount() - 1);
        assertTrue("rows shown", menu.getChildCount() == menu.getCount() && last.getBottom() <= menu.getHeight()
                && menu.getDividerHeight() <= info.getResources().getDisplayMetrics().density);
        shadowOf(harness.app).getLatestPopupWindow().dismiss();
        // its Edit opens the editor, whose save renames it on the server and on the detail shown again
        rename(detail, "Team sync", "Team sync v2");
        assertTrue("attendees", StartHarness.shows(root.findViewById(R.id.attendees_item), "1 attendees"));
        // the upload's sync stores it again under a new local id; the same detail's Cancel meeting still
        // deletes it: from the server, the detail closes and the week view no longer draws it
        assertTrue("synced", StartHarness.settleUntil(() -> CalendarTab.eventOfWeek("Team sync v2").id != sync.id));
        assertTrue("more", StartHarness.clickText(bar, info.getString(R.string.calendar_info_icon_more)));
        assertTrue("delete", MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(),
                info.getString(R.string.calendar_info_menu_cancel_meeting)));
        assertTrue("confirm", StartHarness.clickText(StartHarness.topRoot(info), info.getString(android.R.string.ok)));
        assertTrue("deleted", StartHarness.settleUntil(() -> !subjects().contains("Team sync v2")) && info.isFinishing());
        View week = CalendarTab.weekView(CalendarTab.open(main).getView());
        assertTrue("week: " + CalendarTab.drawnTexts(week), StartHarness.settleUntil(() -> !CalendarTab.drawsChip(week, "Team sync")));
        // a second event, renamed and synced, is edited again from its detail; the bar's Back leaves it
        EventInstanceModel review = CalendarTab.eventOfWeek("Release review");
        EventNavigation.openEventInfoScreen(main, new EventParams(review.id, review.startMillis, review.endMillis,
                review.selfAttendeeStatus, review.isSystem));
        ActivityController<?> second = harness.follow(main);
        StartHarness.settle();
        rename(second, "Release review", "Release review v2");
        assertTrue("synced", StartHarness.settleUntil(() -> CalendarTab.eventOfWeek("Release review v2").id != review.id));
        rename(second, "Release review v2", "Release review v3");
        EventInfoActivity reviewInfo = (EventInfoActivity) second.get();
        StartHarness.screenshot(reviewInfo, "event-detail-edited");
        assertTrue("back", StartHarness.clickText(reviewInfo.getActionBarView(),
                reviewInfo.getString(R.string.calendar_info_icon_back)) && reviewInfo.isFinishing());
    }

    /** More -> Edit on the detail opens the editor holding [title]; its Save renames the event on the server and the detail. */
    private void rename(ActivityController<?> detail, String title, String renamed) throws Exception {
        EventInfoActivity info = (EventInfoActivity) detail.get();
        assertTrue("more", StartHarness.clickText(info.getActionBarView(), info.getString(R.string.calendar_info_icon_more)));
        assertTrue("edit", MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(),
                info.getString(R.string.calendar_info_menu_delete)));
        StartHarness.settle();
        detail.pause();
        EditEventActivity editor = harness.followTo(info, EditEventActivity.class);
        StartHarness.settle();
        EditText titleEdit = editor.findViewById(R.id.titleEdit);
        assertTrue("editor: " + titleEdit.getText(), title.contentEquals(titleEdit.getText()));
        titleEdit.setText(renamed);
        assertTrue("save", StartHarness.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.calendar_res_save)));
        // back on the detail as soon as the editor closes, as on a device
        for (int i = 0; i < 5000 && !editor.isFinishing(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(1);
        }
        detail.resume();
        View root = info.getWindow().getDecorView();
        assertTrue("title", StartHarness.settleUntil(() -> StartHarness.shows(root.findViewById(R.id.title_text), renamed)));
        assertTrue("renamed", StartHarness.settleUntil(() -> subjects().contains(renamed)));
    }

    private java.util.List<String> subjects() {
        java.util.List<String> onServer = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject item : harness.server.store().calendar().items(StartHarness.ALICE)) {
            onServer.add(item.getAsJsonArray("event").get(0).getAsJsonObject().get("subject").getAsString());
        }
        return onServer;
    }
}
