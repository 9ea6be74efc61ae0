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
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import app.account4.MailFacade;

import standin.mailserver.MailStore;
import standin.mailserver.StoreProbe;

/**
 * J23 (delete): a mail pushed into the inbox on the server is notified; the notification's delete
 * action deletes it on the server and clears the notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class NotificationDeleteJobTest {

    private static final String SUBJECT = "Pushed hello";

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void deleteActionDeletesTheMailOnTheServer() throws Exception {
        shadowOf(harness.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PrivateDeployment dora = new PrivateDeployment(harness);
        dora.logInAsDora();
        // do-not-disturb (on unless turned off) keeps new mail quiet from 22:00 to 08:00
        MailFacade.getSettingApi().updateDND(false, null);
        dora.pressHome();
        harness.server.store().addMail(PrivateDeployment.DORA, "inbox", new MailStore.Addr("bob@example.com", "Bob"),
                List.of(new MailStore.Addr(PrivateDeployment.DORA, "Dora")), SUBJECT, "<p>hi</p>",
                System.currentTimeMillis(), false);

        Notification posted = awaitNotification();
        assertNotNull("no notification for the pushed mail", posted);
        assertTrue(StoreProbe.subjects(harness.server.store(), PrivateDeployment.DORA, "inbox").contains(SUBJECT));

        posted.actions[1].actionIntent.send();
        StartHarness.settle();
        assertNull(find());
        assertFalse(StoreProbe.subjects(harness.server.store(), PrivateDeployment.DORA, "inbox").contains(SUBJECT));
    }

    private Notification awaitNotification() {
        for (int i = 0; i < 5; i++) {
            StartHarness.settle();
            // the controller shows a new mail 1.5 s after the sync brought it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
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
