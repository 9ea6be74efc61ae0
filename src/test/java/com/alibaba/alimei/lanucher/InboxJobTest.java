package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.alimei.lanucher.activity.HomeActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.fragment.HomeFragment;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.mail.base.component.FooterActionLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import standin.mailserver.MailStore;
import standin.mailserver.StoreProbe;

/**
 * After login the mail tab lists alice's inbox as synced from the server, and only the inbox, with its unread count;
 * older mail loads at the end of the list; multi-select's footer names its actions; the IM notification's action opens
 * the home screen with the tab bar and the inbox.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(application = HostAliMailApplication.class)
public class InboxJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void mailTabListsTheInboxSyncedFromTheServer() throws Exception {
        long first = Instant.parse("2026-11-01T00:00:00Z").toEpochMilli();
        for (int i = 0; i < 26; i++) {
            harness.server.store().addMail(StartHarness.ALICE, "inbox", new MailStore.Addr("bob@example.com", "Bob"),
                    List.of(new MailStore.Addr(StartHarness.ALICE, null)), "Older mail " + i, "<p>old</p>",
                    first + i * 3_600_000L, true);
        }
        MainActivity main = harness.logInAsAlice();
        StartHarness.settle();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        assertNotNull("no mail tab", list);

        List<String> subjects = MailScreens.listedSubjects(list);
        // newest first
        assertEquals(List.of("Lunch on Friday?", "Welcome to the team"), subjects.subList(0, 2));
        assertTrue(subjects.size() < 28);
        // the title counts the inbox's unread mail, as the server has it (Welcome to the team)
        TextView title = main.findViewById(ResourceIds.title);
        assertTrue(title.getText().toString(), title.getText().toString().endsWith("(1)"));
        assertFalse(StoreProbe.isRead(harness.server.store(), StartHarness.ALICE, "Welcome to the team"));
        assertFalse("no loading text while nothing loads", list.getView().findViewById(ResourceIds.loadingTextView).isShown());
        StartHarness.screenshot(main, "inbox-list");

        // scrolled to the end, the list loads the older mail from the server
        RecyclerView rows = MailScreens.find(list.getView(), RecyclerView.class);
        for (int i = 0; i < 5 && MailScreens.listedSubjects(list).size() < 28; i++) {
            rows.scrollBy(0, 100_000);
            StartHarness.settle();
        }
        assertEquals(28, MailScreens.listedSubjects(list).size());
        assertTrue(MailScreens.listedSubjects(list).contains("Older mail 0"));

        // a long press selects a mail; the footer names its actions by icon and title
        assertTrue(MailScreens.scrollToRow(list, "Lunch on Friday?").performLongClick());
        StartHarness.settle();
        FooterActionLayout footer = MailScreens.find(list.getContentView(), FooterActionLayout.class);
        StartHarness.screenshot(main, "inbox-multiselect");
        assertTrue(footer.getChildCount() > 0);
        // the editing bar's count sits apart from the action row
        int[] count = new int[2], row = new int[2];
        View selected = main.findViewById(ResourceIds.selectedCount);
        selected.getLocationOnScreen(count);
        footer.getLocationOnScreen(row);
        assertTrue(selected.isShown() && (count[1] + selected.getHeight() <= row[1] || row[1] + footer.getHeight() <= count[1]));
        // with one of many selected, the editing bar's right button offers to select all
        assertEquals(main.getString(UiResourceIds.selectAllLabel), ((TextView) main.findViewById(ResourceIds.selectAll)).getText().toString());
        for (int i = 0; i < footer.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) footer.getChildAt(i);
            assertTrue(((TextView) item.findViewById(app.resource.IdRes.icon)).getText().length() > 0);
            assertTrue(((TextView) item.findViewById(app.resource.IdRes.title)).getText().length() > 0);
        }

        // Delete takes the mail off the list at once (with an undo bar); once the bar times out it is in the server's trash
        assertTrue(footerItem(footer, main.getString(UiResourceIds.deleteLabelRes)).performClick());
        StartHarness.settle();
        assertFalse(MailScreens.listedSubjects(list).contains("Lunch on Friday?"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        StartHarness.settle();
        List<String> tagsAndFolder = StoreProbe.tagsAndFolder(harness.server.store(), StartHarness.ALICE, "Lunch on Friday?");
        assertEquals("trash", tagsAndFolder.get(tagsAndFolder.size() - 1));

        // the IM notification's action (DemoUtil, no middle-version home screen built) opens the home screen, which shows
        // the logged-in account's tab bar and inbox
        Intent open = new Intent("alibaba.alimei.intent.view.HomeActivity").setPackage(harness.app.getPackageName());
        ResolveInfo target = harness.app.getPackageManager().resolveActivity(open, 0);
        assertEquals(HomeActivity.class.getName(), target.activityInfo.name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        StartHarness.settle();
        assertFalse(home.isFinishing());
        HomeFragment tabs = MailScreens.findFragment(home.getSupportFragmentManager(), HomeFragment.class);
        assertTrue(tabs.getView().findViewById(com.alibaba.cloudmail.R.id.homepager_indicator).isShown());
        MailListFragmentEx homeList = MailScreens.findFragment(home.getSupportFragmentManager(), MailListFragmentEx.class);
        assertTrue(StartHarness.settleUntil(() -> MailScreens.listedSubjects(homeList).contains("Welcome to the team")));
        StartHarness.screenshot(home, "home-activity");
    }

    /** The footer's item that shows the title. */
    static View footerItem(ViewGroup footer, String title) {
        for (int i = 0; i < footer.getChildCount(); i++) {
            if (StartHarness.shows(footer.getChildAt(i), title)) {
                return footer.getChildAt(i);
            }
        }
        throw new AssertionError("no footer item " + title);
    }
}
