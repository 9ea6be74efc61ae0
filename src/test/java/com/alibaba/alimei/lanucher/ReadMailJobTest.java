package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MailMoveToMailboxActivity;
import com.alibaba.alimei.ui.library.fragment.MailMoreActionFragment;
import com.alibaba.alimei.ui.library.fragment.MessageComposeFragment;
import com.alibaba.cloudmail.R;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.util.List;

import app.menu.MenuItem2;
import standin.mailserver.MailStore;
import standin.mailserver.StoreProbe;

/**
 * Tapping a mail of the list opens its detail with the body from the server, and marks it read there; the title bar
 * stars it; the more-actions do what they say; a mail from outside shows the spam reminder.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(application = HostAliMailApplication.class)
public class ReadMailJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void tappedMailOpensWithItsBodyAndIsMarkedRead() throws Exception {
        harness.server.store().addMail(StartHarness.ALICE, "inbox", new MailStore.Addr("mallory@elsewhere.test", "Mallory"),
                List.of(new MailStore.Addr(StartHarness.ALICE, null)), "Claim your prize", "<p>click here</p>",
                Instant.parse("2026-11-30T10:00:00Z").toEpochMilli(), false);
        harness.server.store().addMail(StartHarness.ALICE, "inbox", new MailStore.Addr("mallory@elsewhere.test", "Mallory"),
                List.of(new MailStore.Addr(StartHarness.ALICE, null)), "Prize details",
                "<p>details inside</p><script>App.finishAll()</script>",
                Instant.parse("2026-11-30T09:00:00Z").toEpochMilli(), false);
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        View row = MailScreens.scrollToRow(list, "Welcome to the team");
        assertNotNull("no row of the mail", row);
        row.performClick();
        StartHarness.settle();

        // the main screen's pager slides to the mail's detail page
        MailDetailFragmentEx detail = MailScreens.findFragment(main.getSupportFragmentManager(), MailDetailFragmentEx.class);
        assertNotNull("no detail page", detail);
        assertTrue("subject shows", StartHarness.shows(detail.getView(), "Welcome to the team"));
        assertTrue("body shows", bodyShown(detail.getView()).contains("welcome aboard"));
        assertTrue("read on the server",
                StoreProbe.isRead(harness.server.store(), StartHarness.ALICE, "Welcome to the team"));

        moreActionsDoWhatTheirLabelsSay(main, detail);
        titleBarStarsTheMail(main, mailFromOutsideOpensWithItsSpamReminder(main));
        // a script in the sender's body does not reach the web view; the text around it does
        String shown = bodyShown(OpenedMail.open(main, "Prize details").getView());
        assertTrue(shown, shown.contains("details inside") && !shown.contains("App.finishAll"));
    }

    /** A mail from outside the account's domain opens with the spam check's reminder. */
    private MailDetailFragmentEx mailFromOutsideOpensWithItsSpamReminder(MainActivity main) {
        MailDetailFragmentEx detail = OpenedMail.open(main, "Claim your prize");
        assertTrue(detail.getView().findViewById(R.id.spam_reminder_view).isShown());
        assertTrue(((TextView) detail.getView().findViewById(R.id.spam_reminder_text)).getText().length() > 0);
        return detail;
    }

    /** The title bar names its items and stars the mail on the server (tag "1"). */
    private void titleBarStarsTheMail(MainActivity main, MailDetailFragmentEx detail) {
        View bar = detail.getBottomView();
        assertFalse(StartHarness.shows(bar, "ops item"));
        assertTrue(StartHarness.clickText(bar, main.getString(R.string.comm_mail_thread_nostar)));
        StartHarness.settle();
        assertEquals(List.of("1", "inbox"), StoreProbe.tagsAndFolder(harness.server.store(), StartHarness.ALICE, "Claim your prize"));
    }

    /** Each more-action does what its label says: reply, forward, unread, move, done, spam. */
    private void moreActionsDoWhatTheirLabelsSay(MainActivity main, MailDetailFragmentEx detail) throws Exception {
        String id = MailScreens.serverId(MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class),
                "Welcome to the team");
        tapTheSheetsHeader(main, detail);
        // reply and forward open the compose screen on this mail
        more(main, detail, "Reply");
        Intent reply = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageComposeFragment.ARG_COMPOSE_TYPE, reply.getAction());
        assertEquals(id, reply.getStringExtra("server_id"));
        more(main, detail, "Forward");
        Intent forward = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageComposeFragment.ARG_DRAFT_FLAG, forward.getAction());
        assertEquals(id, forward.getStringExtra("server_id"));
        // on a read mail the sheet offers mark unread, which reaches the server
        more(main, detail, "Mark as unread");
        assertFalse(StoreProbe.isRead(harness.server.store(), StartHarness.ALICE, "Welcome to the team"));
        // move to Projects, on the server
        more(main, detail, "Move to");
        MailMoveToMailboxActivity move = harness.followTo(main, MailMoveToMailboxActivity.class);
        assertTrue(MailScreens.tapRow(MailScreens.find(move.getWindow().getDecorView(), ListView.class), "Projects"));
        StartHarness.settle();
        assertEquals("projects", last(StoreProbe.tagsAndFolder(harness.server.store(), StartHarness.ALICE, "Welcome to the team")));

        // a starred mail is marked done (its star goes), then spam: the spam menu reports it, the mail goes to the spam folder
        detail = OpenedMail.open(main, "Lunch on Friday?");
        more(main, detail, "Mark as done");
        assertEquals(List.of("2", "inbox"), StoreProbe.tagsAndFolder(harness.server.store(), StartHarness.ALICE, "Lunch on Friday?"));
        // trusting the sender keeps the mail in the inbox, on the server and in the list
        more(main, detail, "Move to junk");
        assertTrue(MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(), "Trust the sender"));
        StartHarness.settle();
        assertEquals("inbox", last(StoreProbe.tagsAndFolder(harness.server.store(), StartHarness.ALICE, "Lunch on Friday?")));
        assertTrue(MailScreens.listedSubjects(MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class))
                .contains("Lunch on Friday?"));
        detail = OpenedMail.open(main, "Lunch on Friday?");
        more(main, detail, "Move to junk");
        View junk = shadowOf(harness.app).getLatestPopupWindow().getContentView();
        // each item says what it does: report spam, trust the sender, cancel
        assertTrue(MailScreens.clickRow(junk, "Report spam"));
        assertTrue(StartHarness.shows(junk, "Trust the sender") && StartHarness.shows(junk, "Cancel"));
        StartHarness.settle();
        assertEquals("spam", last(StoreProbe.tagsAndFolder(harness.server.store(), StartHarness.ALICE, "Lunch on Friday?")));
    }

    /** A tap on the more-actions sheet's header row (logo, subject, sender) is no action: the sheet stays. */
    private static void tapTheSheetsHeader(MainActivity main, MailDetailFragmentEx detail) {
        assertTrue(detail.getView().findViewById(R.id.more).performClick());
        StartHarness.settle();
        MailMoreActionFragment more = MailScreens.findFragment(main.getSupportFragmentManager(), MailMoreActionFragment.class);
        ListView list = more.getDialog().findViewById(ResourceIds.more_action_list);
        // as a finger's tap does, the list clicks its row only if the row is enabled
        if (list.getAdapter().isEnabled(0)) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        }
        StartHarness.settle();
        assertTrue(more.getDialog().isShowing());
        more.dismiss();
        StartHarness.settle();
    }

    /** Opens the detail's more-actions sheet and taps its item with this title. */
    static void more(MainActivity main, MailDetailFragmentEx detail, String title) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(detail.getView().findViewById(R.id.more).performClick());
        StartHarness.settle();
        MailMoreActionFragment more = MailScreens.findFragment(main.getSupportFragmentManager(), MailMoreActionFragment.class);
        assertNotNull("more actions", more);
        try { // the sheet as it shows (NATIVE graphics in this job's test)
            if ("Mark as unread".equals(title)) {
                StartHarness.screenshot(main, "more-actions");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // the row of icons (reply, reply all, forward, delete), then the list below it
        com.alibaba.mail.base.widget.HList.widget.AbsHListView icons = more.getDialog().findViewById(ResourceIds.more_action_icons);
        for (int i = 0; i < icons.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem2) icons.getAdapter().getItem(i)).getTitle())) {
                icons.performItemClick(icons.getAdapter().getView(i, null, icons), i, i);
                StartHarness.settle();
                return;
            }
        }
        ListView list = more.getDialog().findViewById(ResourceIds.more_action_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem2 && title.equals(((MenuItem2) item).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                StartHarness.settle();
                return;
            }
        }
        throw new AssertionError("no more-action " + title);
    }

    private static String last(List<String> values) {
        return values.get(values.size() - 1);
    }

    /** The HTML the detail's web views were given. */
    static String bodyShown(View root) {
        StringBuilder html = new StringBuilder();
        collect(root, html);
        return html.toString();
    }

    private static void collect(View view, StringBuilder html) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
                html.append(shadowOf(web).getLastLoadDataWithBaseURL().data);
            }
            if (shadowOf(web).getLastLoadData() != null) {
                html.append(shadowOf(web).getLastLoadData().data);
            }
            if (web.getUrl() != null) {
                html.append(web.getUrl());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), html);
            }
        }
    }
}
