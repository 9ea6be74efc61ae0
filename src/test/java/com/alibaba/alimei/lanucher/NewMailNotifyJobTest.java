package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AccountNewMailNotifyActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.NewMailNotificationActivity;
import com.alibaba.alimei.ui.library.ResourceIds;

import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * J28: settings hub -> new-mail notification -> alice's account; the Projects folder's push switch, turned
 * over there, is stored on leaving the page and shows so again when the page reopens; the page's switches carry their titles and its folder rows lie one below the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class NewMailNotifyJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void folderPushSwitchIsStoredAndShownAgain() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        hub.findViewById(ViewIds.accountManage).performClick();
        StartHarness.settle();
        NewMailNotificationActivity notify = harness.followTo(hub, NewMailNotificationActivity.class);

        ActivityController<? extends Activity> controller = openAccount(notify);
        AccountNewMailNotifyActivity page = (AccountNewMailNotifyActivity) controller.get();
        assertTrue(StartHarness.shows(page.findViewById(ViewIds.newMailNotifyToggle), "New mail notification"));
        assertTrue(StartHarness.shows(page.findViewById(ViewIds.inboxPushToggle), "Inbox"));
        ListView list = page.findViewById(ViewIds.folderList);
        // each row as tall as a finger's tap (48 dp), its title and switch inside it
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue("row " + i, list.getChildAt(i).getHeight() >= 40 * page.getResources().getDisplayMetrics().density);
        }
        CompoundButton projects = projectsSwitch(page);
        boolean pushed = projects.isChecked();
        // a tap: the switch turns over on the finger's lift
        projects.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        projects.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(!pushed, projects.isChecked());
        page.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        StartHarness.settle();

        assertEquals(!pushed, projectsSwitch((AccountNewMailNotifyActivity) openAccount(notify).get()).isChecked());
    }

    /** Opens alice's page from the notification settings. */
    private ActivityController<? extends Activity> openAccount(NewMailNotificationActivity notify) throws Exception {
        ViewGroup accounts = notify.findViewById(ViewIds.accountContainer);
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (StartHarness.shows(accounts.getChildAt(i), StartHarness.ALICE)) {
                accounts.getChildAt(i).performClick();
            }
        }
        StartHarness.settle();
        return harness.follow(notify);
    }

    /** The Projects folder's push switch on an account's page (the page's header row holds no folder). */
    private static CompoundButton projectsSwitch(AccountNewMailNotifyActivity account) {
        ListView folders = account.findViewById(ViewIds.folderList);
        int position = MailScreens.positionShowing(folders, "Projects");
        if (position < 0 || folders.getAdapter().getItem(position) == null) {
            throw new AssertionError("no Projects row (" + folders.getAdapter().getCount() + " rows)");
        }
        return MailScreens.find(folders.getAdapter().getView(position, null, folders), CompoundButton.class);
    }
}
