package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;

import org.junit.Rule;
import org.junit.function.ThrowingRunnable;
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
 * A mail put into the inbox on the server, which reaches the app through push, is notified; the
 * notification's read action marks it read on the server and clears the notification; its tap opens
 * the main screen, which shows the mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class NewMailNotificationJobTest {

    private static final String SUBJECT = "Pushed hello";

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void pushedMailIsNotifiedAndItsReadActionMarksItRead() throws Throwable {
        shadowOf(harness.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PrivateDeployment dora = new PrivateDeployment(harness);
        MainActivity main = dora.logInAsDora();
        // do-not-disturb (on unless turned off) keeps new mail quiet from 22:00 to 08:00
        MailFacade.getSettingApi().updateDND(false, null);
        dora.pressHome();
        harness.server.store().addMail(PrivateDeployment.DORA, "inbox", new MailStore.Addr("bob@example.com", "Bob"),
                List.of(new MailStore.Addr(PrivateDeployment.DORA, "Dora")), SUBJECT, "<p>hi</p>",
                System.currentTimeMillis(), false);

        Notification posted = awaitNotification(harness);
        assertNotNull("no notification for the pushed mail", posted);
        assertFalse(StoreProbe.isRead(harness.server.store(), PrivateDeployment.DORA, SUBJECT));

        posted.actions[0].actionIntent.send();
        StartHarness.settle();
        assertNull(find(harness));
        assertTrue(StoreProbe.isRead(harness.server.store(), PrivateDeployment.DORA, SUBJECT));

        // the notification's tap opens the main screen, which shows the mail on its detail page
        assertShowsMail(routedMainScreen(harness, main, () -> posted.contentIntent.send()), SUBJECT);
    }

    /** The main screen shows the tapped mail on its detail page. */
    static void assertShowsMail(MainActivity main, String subject) {
        assertFalse(main.isFinishing());
        MailDetailFragmentEx detail = MailScreens.findFragment(main.getSupportFragmentManager(), MailDetailFragmentEx.class);
        assertTrue("the tapped mail shows", detail != null && StartHarness.shows(detail.getView(), subject));
    }

    /** Taps (the notification or widget row) and routes the main screen it opens; returns that screen. */
    static MainActivity routedMainScreen(StartHarness harness, Activity from, ThrowingRunnable tap) throws Throwable {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        tap.run();
        StartHarness.settle();
        // the tap starts a new main screen (through Welcome for the widget), not the one it was tapped from
        MainActivity main = harness.followTo(harness.follow(from).get(), MainActivity.class);
        // the main screen routes the tap's intent (its mail) after 800 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartHarness.settle();
        return main;
    }

    /** Waits for the new-mail notification of the pushed mail (its subject in the extras). */
    static Notification awaitNotification(StartHarness harness) {
        for (int i = 0; i < 5; i++) {
            StartHarness.settle();
            // the controller shows a new mail 1.5 s after the sync brought it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Notification found = find(harness);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Notification find(StartHarness harness) {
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
