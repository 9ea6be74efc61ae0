package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** J8: after login the mail tab lists alice's inbox as synced from the server, and only the inbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class InboxJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void mailTabListsTheInboxSyncedFromTheServer() throws Exception {
        MainActivity main = harness.logInAsAlice();
        StartHarness.settle();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        assertNotNull("no mail tab", list);

        List<String> subjects = MailScreens.listedSubjects(list);
        // newest first
        assertEquals(List.of("Lunch on Friday?", "Welcome to the team"), subjects);
    }
}
