package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import calendar.data.EventNavigation;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.ui.calendar.library.activity.EditEventActivity;
import com.alibaba.android.calendarui.widget.weekview.WeekView;
import com.alibaba.cloudmail.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J41 (create, edit): "+" on the Calendar tab opens the editor; the saved event reaches the server;
 * editing it (as EventInfoPresenter.editEvent opens the editor, mode 1) renames it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class NewEventJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void newEventFromTheTabIsSavedOnTheServer() throws Exception {
        MainActivity main = harness.logInAsAlice();
        EditEventActivity editor = CalendarTab.newEvent(harness, main);
        EditText title = editor.findViewById(R.id.titleEdit);
        title.setText("Planning");
        assertTrue("save", StartHarness.clickText(editor.getWindow().getDecorView(),
                editor.getString(R.string.calendar_res_save)));
        StartHarness.settle();
        assertTrue(subjects().toString(), subjects().contains("Planning"));
        // the tab shows the saved event at once, not only after the next sync
        WeekView view = CalendarTab.weekView(CalendarTab.open(main).getView());
        assertTrue("tab: " + CalendarTab.drawnTexts(view), CalendarTab.drawsChip(view, "Planning"));

        EventInstanceModel created = CalendarTab.eventOfWeek("Planning");
        EventNavigation.openEditEvent(main, created.id, created.startMillis, created.endMillis, 1);
        EditEventActivity edit = harness.followTo(main, EditEventActivity.class);
        StartHarness.settle();
        ((EditText) edit.findViewById(R.id.titleEdit)).setText("Planning v2");
        assertTrue("save edit", StartHarness.clickText(edit.getWindow().getDecorView(),
                edit.getString(R.string.calendar_res_save)));
        StartHarness.settle();
        assertTrue(subjects().toString(), subjects().contains("Planning v2"));
    }

    private List<String> subjects() {
        List<String> onServer = new ArrayList<>();
        for (JsonObject item : harness.server.store().calendar().items(StartHarness.ALICE)) {
            onServer.add(item.getAsJsonArray("event").get(0).getAsJsonObject().get("subject").getAsString());
        }
        return onServer;
    }
}
