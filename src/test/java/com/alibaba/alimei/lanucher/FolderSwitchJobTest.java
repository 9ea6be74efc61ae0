package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.biz.MailFolderListView;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** J9: the drawer, opened from the mail tab's title, lists the server's folders; a tap on one lists its mail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class FolderSwitchJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void drawerSwitchesTheListToTheChosenFolder() throws Exception {
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        assertTrue(list.getView().findViewById(ResourceIds.title).performClick());
        StartHarness.settle();

        MailFolderListView folders = MailScreens.find(main.getWindow().getDecorView(), MailFolderListView.class);
        assertNotNull("no folder list in the drawer", folders);
        int position = MailScreens.positionShowing(folders, "Projects");
        assertTrue("no Projects folder in the drawer (" + folders.getAdapter().getCount() + " rows)", position >= 0);
        assertTrue(MailScreens.tapPosition(folders, position));
        StartHarness.settle();

        assertEquals(List.of("Project status"), MailScreens.listedSubjects(list));
    }
}
