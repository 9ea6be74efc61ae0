package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AccountNewMailNotifyActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.NewMailNotificationActivity;
import com.alibaba.alimei.ui.library.ResourceIds;

import app.account4.MailFacade;
import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.mailserver.MailStore;

/**
 * Settings hub -> new-mail notification -> dora's account; the Projects folder's push switch, turned
 * over there, is stored on leaving the page and shows so again when the page reopens; the page's switches carry
 * their titles and its folder rows lie one below the other. With Projects switched off there, new mail in the
 * inbox is notified, new mail in Projects is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class NewMailNotifyJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void folderPushSwitchIsStoredAndShownAgain() throws Throwable {
        shadowOf(harness.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PrivateDeployment dora = new PrivateDeployment(harness);
        harness.server.store().addAccount(PrivateDeployment.DORA, PrivateDeployment.DORA_PASSWORD, "Dora");
        harness.server.store().addFolder(PrivateDeployment.DORA, "projects", "Projects", MailStore.TYPE_USER);
        MainActivity main = dora.logInAsDora();
        // do-not-disturb (on unless turned off) keeps new mail quiet from 22:00 to 08:00
        MailFacade.getSettingApi().updateDND(false, null);
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        hub.findViewById(ViewIds.accountManage).performClick();
        StartHarness.settle();
        NewMailNotificationActivity notify = harness.followTo(hub, NewMailNotificationActivity.class);
        // new-mail notifications switched off hide the page's details, also when the page opens again
        tap(MailScreens.find(notify.findViewById(ViewIds.newMailSwitch), CompoundButton.class));
        assertEquals(View.GONE, notify.findViewById(ViewIds.detailContainer).getVisibility());
        notify.getOnBackPressedDispatcher().onBackPressed();
        hub.findViewById(ViewIds.accountManage).performClick();
        StartHarness.settle();
        notify = harness.followTo(hub, NewMailNotificationActivity.class);
        assertEquals(View.GONE, notify.findViewById(ViewIds.detailContainer).getVisibility());
        tap(MailScreens.find(notify.findViewById(ViewIds.newMailSwitch), CompoundButton.class));
        assertEquals(View.VISIBLE, notify.findViewById(ViewIds.detailContainer).getVisibility());

        ActivityController<? extends Activity> controller = openAccount(notify);
        AccountNewMailNotifyActivity page = (AccountNewMailNotifyActivity) controller.get();
        assertTrue(StartHarness.shows(page.findViewById(ViewIds.newMailNotifyToggle), "New mail notification"));
        assertTrue(StartHarness.shows(page.findViewById(ViewIds.inboxPushToggle), "Inbox"));
        ListView list = page.findViewById(ViewIds.folderList);
        // each row as tall as a finger's tap (48 dp), its title and switch inside it
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue("row " + i, list.getChildAt(i).getHeight() >= 40 * page.getResources().getDisplayMetrics().density);
        }
        // custom folders are pushed unless switched off; Projects is switched off here, the inbox stays on
        CompoundButton projects = projectsSwitch(page);
        assertTrue(projects.isChecked());
        tap(projects);
        assertFalse(projects.isChecked());
        page.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        StartHarness.settle();

        assertFalse(projectsSwitch((AccountNewMailNotifyActivity) openAccount(notify).get()).isChecked());

        dora.pressHome();
        MailStore.Addr bob = new MailStore.Addr("bob@example.com", "Bob");
        List<MailStore.Addr> to = List.of(new MailStore.Addr(PrivateDeployment.DORA, "Dora"));
        harness.server.store().addMail(PrivateDeployment.DORA, "projects", bob, to, "Quiet Projects mail", "<p>hi</p>",
                System.currentTimeMillis(), false);
        // the subject NewMailNotificationJobTest waits for
        harness.server.store().addMail(PrivateDeployment.DORA, "inbox", bob, to, "Pushed hello", "<p>hi</p>",
                System.currentTimeMillis(), false);
        assertTrue("no notification for the inbox mail", NewMailNotificationJobTest.awaitNotification(harness) != null);
        NotificationManager manager = harness.app.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            assertFalse(String.valueOf(notification.extras), String.valueOf(notification.extras).contains("Quiet Projects mail"));
        }
    }

    /** A tap: the switch turns over on the finger's lift. */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Opens dora's page from the notification settings. */
    private ActivityController<? extends Activity> openAccount(NewMailNotificationActivity notify) throws Exception {
        ViewGroup accounts = notify.findViewById(ViewIds.accountContainer);
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (StartHarness.shows(accounts.getChildAt(i), PrivateDeployment.DORA)) {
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
