package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.MailListSwipActionSettingActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.MailListSwipSettingActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.mail.base.component.listview.CommonListView;

import app.account4.MailFacade;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.swipe2.DeleteSwipeAction;
import app.swipe2.SwipeActionRegistry;
import app.swipe2.ToggleReadSwipeAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.mailserver.StoreProbe;

/**
 * Swipe actions: "read/unread" picked for the left swipe (by default: delete) on the hub's swipe page is stored, shows on
 * the page's left card, and is what a left swipe in the mail list does from then on. Swipes in the mail list read and star
 * the mail on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class SwipeActionJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void leftSwipeChangeReachesTheMailList() throws Exception {
        MainActivity main = harness.logInAsAlice();
        // the default: a left swipe deletes
        assertTrue(SwipeActionRegistry.getAction(ItemTouchHelper.LEFT) instanceof DeleteSwipeAction);
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        hub.findViewById(ViewIds.about).performClick();
        StartHarness.settle();
        MailListSwipSettingActivity swipes = harness.followTo(hub, MailListSwipSettingActivity.class);

        swipes.findViewById(ViewIds.swipLeftCard).performClick();
        StartHarness.settle();
        ActivityController<?> picker = harness.follow(swipes);
        MailListSwipActionSettingActivity page = (MailListSwipActionSettingActivity) picker.get();
        // each page's title names the swipe it sets
        assertTrue(StartHarness.shows(page.getWindow().getDecorView(), "Left swipe"));
        ListView list = ((CommonListView) page.findViewById(ViewIds.listView)).getListView();
        // rows: none, read/unread, delete, follow, move
        assertTrue(list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1));
        picker.pause().stop().destroy();
        StartHarness.settle();

        assertEquals(1, MailFacade.getSettingApi().queryMailItemSwipAction() & 0xffff);
        assertTrue(StartHarness.shows(swipes.findViewById(ViewIds.swipLeftCard), swipes.getString(StringIds.readAction)));
        assertTrue(SwipeActionRegistry.getAction(ItemTouchHelper.LEFT) instanceof ToggleReadSwipeAction);

        // "follow" for the right swipe; in the mail list a left swipe marks the unread mail read on the
        // server, a right swipe stars it
        swipes.findViewById(ViewIds.swipRightCard).performClick();
        StartHarness.settle();
        picker = harness.follow(swipes);
        assertTrue(StartHarness.shows(picker.get().getWindow().getDecorView(), "Right swipe"));
        assertFalse(StartHarness.shows(picker.get().getWindow().getDecorView(), "Left swipe"));
        list = ((CommonListView) picker.get().findViewById(ViewIds.listView)).getListView();
        assertTrue(list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3));
        picker.pause().stop().destroy();
        StartHarness.settle();
        MailListFragmentEx mails = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        MailScreens.swipe(mails, "Welcome to the team", true);
        assertTrue(StoreProbe.isRead(harness.server.store(), StartHarness.ALICE, "Welcome to the team"));
        MailScreens.swipe(mails, "Welcome to the team", false);
        assertEquals(List.of("1", "inbox"), StoreProbe.tagsAndFolder(harness.server.store(), StartHarness.ALICE, "Welcome to the team"));
    }
}
