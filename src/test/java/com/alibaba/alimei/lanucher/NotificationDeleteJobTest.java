/*
 * Logs Dora in with notifications allowed and do-not-disturb off, then sends the app home before
 * placing a mail straight into her inbox in the server's store. It waits for the new-mail
 * notification with NewMailNotificationJobTest's helpers, then fires the notification's second
 * action. The test passes only if the notification has gone and the subject is no longer in the
 * server's inbox.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.account4.MailFacade;

import standin.mailserver.MailStore;
import standin.mailserver.StoreProbe;

/**
 * Deleting from the notification: a mail pushed into the inbox on the server is notified; the notification's delete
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
        // Granted before login so the app may post notifications once the mail arrives.
        shadowOf(harness.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PrivateDeployment dora = new PrivateDeployment(harness);
        dora.logInAsDora();
        // do-not-disturb (on unless turned off) keeps new mail quiet from 22:00 to 08:00
        MailFacade.getSettingApi().updateDND(false, null);
        // The mail is added only after the app goes home, so it arrives while the main screen is
        // in the background.
        dora.pressHome();
        harness.server.store().addMail(PrivateDeployment.DORA, "inbox", new MailStore.Addr("bob@example.com", "Bob"),
                List.of(new MailStore.Addr(PrivateDeployment.DORA, "Dora")), SUBJECT, "<p>hi</p>",
                System.currentTimeMillis(), false);

        Notification posted = NewMailNotificationJobTest.awaitNotification(harness);
        assertNotNull("no notification for the pushed mail", posted);
        // Checked before the action, so the later absence comes from the action and not from a
        // mail that never landed.
        assertTrue(StoreProbe.subjects(harness.server.store(), PrivateDeployment.DORA, "inbox").contains(SUBJECT));

        // Sending the second action's PendingIntent runs it the way a tap would; the settle lets
        // the app finish the work it starts before both checks.
        posted.actions[1].actionIntent.send();
        StartHarness.settle();
        // The helper returns null once no notification for the mail remains.
        assertNull(NewMailNotificationJobTest.find(harness));
        assertFalse(StoreProbe.subjects(harness.server.store(), PrivateDeployment.DORA, "inbox").contains(SUBJECT));
    }
}
