package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViewsService;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.ui.library.appwidget.data.DataProviderType;
import com.alibaba.alimei.ui.library.appwidget.service.MailListRemoteViewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

import provider.DataProviderRegistry;
import veldaza.MailListWidgetDataProvider;

import standin.mailserver.MailStore;

/**
 * New mail through push (J22) and its notification's actions (J23), from the app's start against
 * the stand-in mail server: the server's /subscribe/v1 stream names the folder, the app syncs it
 * and posts the notification. The home-screen widget's list of the inbox (J25).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class PushJobsTest {

    private StartHarness harness;

    @Before
    public void startServer() throws Exception {
        harness = new StartHarness();
        shadowOf(harness.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        harness.stop();
    }

    /** J22, J23: a mail put into alice's inbox on the server shows as a notification; Read clears it. */
    @Test
    public void pushedNewMailIsNotifiedAndReadActionClearsIt() throws Exception {
        logInAsAlice();
        harness.server.store().addMail(StartHarness.ALICE, "inbox", new MailStore.Addr("bob@example.com", "Bob"),
                List.of(new MailStore.Addr(StartHarness.ALICE, "Alice")), "Pushed hello", "<p>hi</p>",
                System.currentTimeMillis(), false);

        Notification posted = awaitNotification("Pushed hello");
        assertNotNull("no notification for the pushed mail", posted);

        posted.actions[0].actionIntent.send();
        StartHarness.settle();
        assertNull(find("Pushed hello"));
    }

    /** J25: the widget's rows are alice's inbox mails, then the "more" row. */
    @Test
    public void widgetListsTheInbox() throws Exception {
        logInAsAlice();
        MailListWidgetDataProvider provider =
                (MailListWidgetDataProvider) DataProviderRegistry.getProvider(DataProviderType.MailList);
        provider.refresh();
        StartHarness.settle();
        assertEquals(List.of("Lunch on Friday?", "Welcome to the team"), provider.getSnippets().stream()
                .map(snippet -> snippet.subject).sorted().collect(Collectors.toList()));

        RemoteViewsService service = Robolectric.buildService(MailListRemoteViewsService.class).create().get();
        RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(new Intent());
        rows.onDataSetChanged();
        assertEquals(3, rows.getCount());
        assertNotNull(rows.getViewAt(0));
        assertEquals(com.alibaba.alimei.ui.library.LayoutIds2.moreItem, rows.getViewAt(2).getLayoutId());
    }

    private void logInAsAlice() throws Exception {
        ActivityController<Welcome> welcome = harness.launch();
        harness.agree(welcome.get());
        Activity login = harness.follow(welcome.get()).get();
        StartHarness.logIn(login, StartHarness.ALICE, StartHarness.ALICE_PASSWORD);
        harness.followTo(login, MainActivity.class);
    }

    private Notification awaitNotification(String text) {
        for (int i = 0; i < 5; i++) {
            StartHarness.settle();
            Notification found = find(text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Notification find(String text) {
        NotificationManager manager = harness.app.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            Bundle extras = notification.extras;
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null && value.toString().contains(text)) {
                    return notification;
                }
            }
        }
        return null;
    }
}
