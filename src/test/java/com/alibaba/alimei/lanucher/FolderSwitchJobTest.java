package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

        MailFolderListView folders = find(main.getWindow().getDecorView(), MailFolderListView.class);
        assertNotNull("no folder list in the drawer", folders);
        int position = positionShowing(folders, "Projects");
        assertTrue("no Projects folder in the drawer (" + folders.getAdapter().getCount() + " rows)", position >= 0);
        assertTrue(folders.performItemClick(folders.getAdapter().getView(position, null, folders), position,
                folders.getItemIdAtPosition(position)));
        StartHarness.settle();

        assertEquals(List.of("Project status"), MailScreens.listedSubjects(list));
    }

    /** The position of the folder list's row that shows the text, or -1. */
    private static int positionShowing(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StartHarness.shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
