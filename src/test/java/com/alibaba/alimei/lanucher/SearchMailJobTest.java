package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.CMailSearchActivity;
import com.alibaba.alimei.ui.library.activity.MailSearchActivity;
import com.alibaba.alimei.ui.library.fragment.CMailAllSearchFragment;
import com.alibaba.alimei.ui.library.fragment.CMailAttachmentSearchFragment;
import com.alibaba.alimei.ui.library.fragment.CMailContactSearchFragment;
import com.alibaba.alimei.ui.library.fragment.CMailSubjectSearchFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.mailserver.MailStore;

/**
 * The mail tab's search button opens the search screen; a typed word lists the mail that holds it;
 * the Subject, Attachments and Contacts tabs ask the server from their footer and list what it finds,
 * and say so when it finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class SearchMailJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void typedWordListsTheMatchingMail() throws Exception {
        // MailListAdapter schedules its next day's refresh from Robolectric's clock less the wall clock
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity main = harness.logInAsAlice();
        MailStore store = harness.server.store();
        for (String n : new String[] {"one", "two"}) { // on the server only: after the first sync
            store.addAccount("budget-" + n + "@example.com", "pass", "Budget desk " + n);
            String id = store.addMail(StartHarness.ALICE, "inbox", new MailStore.Addr("budget-" + n + "@example.com", null),
                    List.of(new MailStore.Addr(StartHarness.ALICE, null)), "Budget " + n, "<p>figures</p>",
                    System.currentTimeMillis(), true);
            store.addAttachment(StartHarness.ALICE, id, "budget-" + n + ".txt", "text/plain",
                    n.getBytes(StandardCharsets.UTF_8));
        }
        CMailSearchActivity search = MailScreens.search(harness, main, "Lunch");

        View results = search.getWindow().getDecorView();
        assertTrue("the matching mail is listed", StartHarness.shows(results, "Lunch on Friday?"));
        assertFalse("a mail without the word is not", StartHarness.shows(results, "Welcome to the team"));

        // a word that nothing holds: the last word's mail goes; the server finds nothing and the tab says so
        EditText input = MailScreens.shownEditText(results);
        input.setText("zqxw");
        MailScreens.settleSearch();
        View all = page(search, CMailAllSearchFragment.class);
        assertFalse("the last word's mail is gone", shown(all, "Lunch on Friday?"));
        assertTrue("the All tab says it found nothing", shown(all, "No results"));
        assertFalse("with no empty headings", shown(all, "More contacts"));
        String more = search.getString(UiResourceIds.search_footer_text);
        View subject = fromServer(search, "Subject", CMailSubjectSearchFragment.class, more);
        assertTrue("the empty search says so", shown(subject, search.getString(UiResourceIds.searchResultTitleFormat, "zqxw")));
        assertFalse("no search runs after the answer", shown(subject, "Searching…"));
        // so do the Attachments and Contacts tabs, for the word
        assertTrue(shown(fromServer(search, "Attachments", CMailAttachmentSearchFragment.class, more), "No attachments found for “zqxw”"));
        assertTrue(shown(fromServer(search, "Contacts", CMailContactSearchFragment.class,
                search.getString(UiResourceIds.footer_text)), "No contacts found for “zqxw”"));
        assertTrue(StartHarness.clickText(search.getWindow().getDecorView(), "Subject"));
        MailScreens.settleSearch();
        subject = page(search, CMailSubjectSearchFragment.class);

        // the Subject, Attachments and Contacts tabs list what the server finds
        input.setText("budget");
        MailScreens.settleSearch();
        assertTrue(MailScreens.tapListRow(subject, more));
        MailScreens.settleSearch();
        assertTrue(shown(subject, "Budget one") && shown(subject, "Budget two"));
        View attachments = fromServer(search, "Attachments", CMailAttachmentSearchFragment.class, more);
        assertTrue(shown(attachments, "budget-one.txt") && shown(attachments, "budget-two.txt"));
        View contacts = fromServer(search, "Contacts", CMailContactSearchFragment.class,
                search.getString(UiResourceIds.footer_text));
        assertTrue(shown(contacts, "budget-one@example.com") && shown(contacts, "budget-two@example.com"));
        assertFalse("nothing loads after the answer", shown(contacts, "Loading…"));

        // the older search screen, opened as its start() does (on its All tab), lists the stored mail with the typed word
        MailSearchActivity.start(main);
        MailSearchActivity older = harness.followTo(main, MailSearchActivity.class);
        MailScreens.settleSearch();
        MailScreens.shownEditText(older.getWindow().getDecorView()).setText("Lunch");
        MailScreens.settleSearch();
        assertTrue("the older screen lists the matching mail", shown(older.getWindow().getDecorView(), "Lunch on Friday?"));
    }

    /** Opens the tab and taps its footer, which asks the server; the tab's page. */
    private static View fromServer(CMailSearchActivity search, String tab, Class<? extends Fragment> type, String footer)
            throws Exception {
        assertTrue(tab, StartHarness.clickText(search.getWindow().getDecorView(), tab));
        MailScreens.settleSearch();
        View page = page(search, type);
        assertTrue(tab + " footer", MailScreens.tapListRow(page, footer));
        MailScreens.settleSearch();
        return page;
    }

    private static View page(CMailSearchActivity search, Class<? extends Fragment> type) {
        return MailScreens.findFragment(search.getSupportFragmentManager(), type).getView();
    }

    /** Whether a shown view under the root shows this text. */
    private static boolean shown(View root, String text) {
        if (root.isShown() && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shown(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().contains(text);
    }
}
