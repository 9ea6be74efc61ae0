package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.mailserver.MailStore;
import standin.mailserver.StoreProbe;

/**
 * J22, J23: a mail put into alice's inbox on the server reaches the app through the push stream
 * (/subscribe/v1 names the folder, the app syncs it) and is notified; the notification's read action
 * marks it read on the server and clears the notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class NewMailPushJobTest {

    private static final String SUBJECT = "Pushed hello";

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void pushedMailIsNotifiedAndItsReadActionMarksItRead() throws Exception {
        shadowOf(harness.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        harness.logInAsAlice();
        harness.server.store().addMail(StartHarness.ALICE, "inbox", new MailStore.Addr("bob@example.com", "Bob"),
                List.of(new MailStore.Addr(StartHarness.ALICE, "Alice")), SUBJECT, "<p>hi</p>",
                System.currentTimeMillis(), false);

        Notification posted = awaitNotification();
        assertNotNull("no notification for the pushed mail", posted);
        assertFalse(StoreProbe.isRead(harness.server.store(), StartHarness.ALICE, SUBJECT));

        posted.actions[0].actionIntent.send();
        StartHarness.settle();
        assertNull(find());
        assertTrue(StoreProbe.isRead(harness.server.store(), StartHarness.ALICE, SUBJECT));
    }

    private Notification awaitNotification() {
        for (int i = 0; i < 5; i++) {
            StartHarness.settle();
            Notification found = find();
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Notification find() {
        NotificationManager manager = harness.app.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            Bundle extras = notification.extras;
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null && value.toString().contains(SUBJECT)) {
                    return notification;
                }
            }
        }
        return null;
    }
}
