package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EditEventActivity;
import com.alibaba.alimei.ui.calendar.library.fragment.AllInOneFragment;
import com.alibaba.cloudmail.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J41 (create): "+" on the Calendar tab opens the editor; the saved event reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class NewEventJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void newEventFromTheTabIsSavedOnTheServer() throws Exception {
        MainActivity main = harness.logInAsAlice();
        AllInOneFragment tab = CalendarTab.open(main);
        assertTrue("+", StartHarness.clickText(tab.getView(), "+"));
        StartHarness.settle();
        EditEventActivity editor = harness.followTo(main, EditEventActivity.class);
        EditText title = editor.findViewById(R.id.titleEdit);
        title.setText("Planning");
        assertTrue("save", StartHarness.clickText(editor.getWindow().getDecorView(),
                editor.getString(R.string.calendar_res_save)));
        StartHarness.settle();

        List<String> onServer = new ArrayList<>();
        for (JsonObject item : harness.server.store().calendar().items(StartHarness.ALICE)) {
            onServer.add(item.getAsJsonArray("event").get(0).getAsJsonObject().get("subject").getAsString());
        }
        assertTrue(onServer.toString(), onServer.contains("Planning"));
    }
}
