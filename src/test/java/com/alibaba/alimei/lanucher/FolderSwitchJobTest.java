package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.MailMoveToMailboxActivity;
import com.alibaba.alimei.ui.library.activity.MailTagAddOrEditActivity;
import com.alibaba.alimei.ui.library.activity.MarkMailTagActivity;
import com.alibaba.alimei.ui.library.biz.MailFolderListView;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.mail.base.component.FooterActionLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.mailserver.MailStore;
import standin.mailserver.StoreProbe;

/**
 * The drawer, opened from the mail tab's title, lists the server's folders and tags; a tap on one lists its mail, as
 * often as the user switches. Multi-select moves a mail; the tag page adds and renames tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class FolderSwitchJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void drawerSwitchesTheListToTheChosenFolder() throws Exception {
        StoreProbe.addSent(harness.server.store(), StartHarness.ALICE, "Trip plan", "<p>Monday</p>", "bob@example.com");
        // two tags, each on an inbox mail and on an older mail of a folder not opened yet
        MailStore store = harness.server.store();
        store.addFolder(StartHarness.ALICE, "archive", "Archive", 12);
        store.addTag(StartHarness.ALICE, "98", "Later", "#1976d2");
        store.addMail(StartHarness.ALICE, "archive", new MailStore.Addr("bob@example.com", "Bob"),
                List.of(new MailStore.Addr(StartHarness.ALICE, null)), "Old minutes", "<p>notes</p>",
                Instant.parse("2026-11-20T10:00:00Z").toEpochMilli(), true);
        StoreProbe.tag(store, StartHarness.ALICE, "Old minutes", "98");
        StoreProbe.tag(store, StartHarness.ALICE, "Lunch on Friday?", "98");
        StoreProbe.tag(store, StartHarness.ALICE, "Welcome to the team", "99");
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        // a tag lists its mails from the server, also those of a folder not opened yet
        switchTo(main, list, "Urgent");
        assertEquals(List.of("Welcome to the team", "Project status"), MailScreens.listedSubjects(list));
        switchTo(main, list, "Later");
        assertEquals(List.of("Lunch on Friday?", "Old minutes"), MailScreens.listedSubjects(list));
        switchTo(main, list, "Projects");
        assertEquals(List.of("Project status"), MailScreens.listedSubjects(list));
        // the third and later switches, to a tag too, keep working
        switchTo(main, list, "Inbox");
        assertEquals(List.of("Lunch on Friday?", "Welcome to the team"), MailScreens.listedSubjects(list));
        switchTo(main, list, "Urgent");
        assertTrue(StartHarness.shows(list.getActivity().findViewById(ResourceIds.title), "Urgent"));
        switchTo(main, list, "Inbox");
        assertEquals(2, MailScreens.listedSubjects(list).size());

        moveByMultiSelect(main, list);
        tagOnTheTagPage(main, list);
    }

    /** Opens the drawer from the mail tab's title (unless open) and taps the folder or tag. */
    private static void switchTo(MainActivity main, MailListFragmentEx list, String name) {
        MailFolderListView folders = MailScreens.find(main.getWindow().getDecorView(), MailFolderListView.class);
        if (folders == null || !folders.isShown()) {
            assertTrue(list.getActivity().findViewById(ResourceIds.title).performClick());
            StartHarness.settle();
            folders = MailScreens.find(main.getWindow().getDecorView(), MailFolderListView.class);
        }
        assertNotNull("no folder list in the drawer", folders);
        int position = MailScreens.positionShowing(folders, name);
        assertTrue("no " + name + " in the drawer (" + folders.getAdapter().getCount() + " rows)", position >= 0);
        assertTrue(MailScreens.tapPosition(folders, position));
        StartHarness.settle();
    }

    /** Multi-select's move: the move screen lists each folder once, by name; the mail moves on the server. */
    private void moveByMultiSelect(MainActivity main, MailListFragmentEx list) throws Exception {
        assertTrue(MailScreens.scrollToRow(list, "Lunch on Friday?").performLongClick());
        StartHarness.settle();
        FooterActionLayout footer = MailScreens.find(list.getContentView(), FooterActionLayout.class);
        assertTrue(InboxJobTest.footerItem(footer, main.getString(UiResourceIds.moveToLabelRes)).performClick());
        StartHarness.settle();

        MailMoveToMailboxActivity move = harness.followTo(main, MailMoveToMailboxActivity.class);
        ListView folders = MailScreens.find(move.getWindow().getDecorView(), ListView.class);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            texts.addAll(MailScreens.texts(folders.getAdapter().getView(i, null, folders)));
        }
        // each folder once, by its name
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Inbox"));
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Projects"));
        assertTrue(MailScreens.tapRow(folders, "Projects"));
        StartHarness.settle();

        assertTrue(move.isFinishing());
        // it leaves the list at once, as a delete does
        assertFalse(MailScreens.listedSubjects(list).contains("Lunch on Friday?"));
        assertEquals("projects", last(StoreProbe.tagsAndFolder(harness.server.store(), StartHarness.ALICE, "Lunch on Friday?")));
    }

    /** The tag page, from a sent mail's more-actions, adds a tag (not with an empty name), renames it and tags the mail. */
    private void tagOnTheTagPage(MainActivity main, MailListFragmentEx list) throws Exception {
        switchTo(main, list, "Sent");
        ReadMailJobTest.more(main, OpenedMail.open(main, "Trip plan"), "Tags");
        MarkMailTagActivity tags = harness.followTo(main, MarkMailTagActivity.class);

        // a new tag: an empty name cannot be saved, a named one reaches the server
        ListView rows = tags.findViewById(ResourceIds.tag_list_view);
        assertTrue(MailScreens.tapRow(rows, tags.getString(UiResourceIds.mailui_create_signature)));
        MailTagAddOrEditActivity add = harness.followTo(tags, MailTagAddOrEditActivity.class);
        View save = add.findViewById(com.alibaba.cloudmail.R.id.rightButton);
        EditText name = add.findViewById(com.alibaba.cloudmail.R.id.et_tag_name);
        name.setText("x");
        name.setText("");
        assertFalse(save.isEnabled());
        save.performClick();
        waitASecond();
        assertFalse(add.isFinishing());
        name.setText("Travel");
        GridView colors = add.findViewById(com.alibaba.cloudmail.R.id.gv_tag_color);
        assertTrue(colors.getAdapter().getCount() > 1);
        // each colour draws its swatch, the picked one too
        for (int i = 0; i < 2; i++) {
            android.widget.TextView swatch = colors.getAdapter().getView(i, null, colors).findViewById(com.alibaba.cloudmail.R.id.iv_color);
            assertFalse(swatch.getText().toString().trim().isEmpty());
        }
        assertTrue(colors.performItemClick(colors.getAdapter().getView(1, null, colors), 1, 1));
        assertTrue(save.performClick());
        StartHarness.settle();
        assertTrue(add.isFinishing());
        assertTrue(StoreProbe.tagNames(harness.server.store(), StartHarness.ALICE).contains("Travel"));

        // the page lists it; in edit mode a tap on it opens it for a new name
        assertTrue(MailScreens.positionShowing(rows, "Travel") >= 0);
        waitASecond();
        tags.findViewById(com.alibaba.cloudmail.R.id.rightButton).performClick();
        assertTrue(MailScreens.tapRow(rows, "Travel"));
        MailTagAddOrEditActivity edit = harness.followTo(tags, MailTagAddOrEditActivity.class);
        ((EditText) edit.findViewById(com.alibaba.cloudmail.R.id.et_tag_name)).setText("Trips");
        assertTrue(edit.findViewById(com.alibaba.cloudmail.R.id.rightButton).performClick());
        StartHarness.settle();
        assertTrue(StoreProbe.tagNames(harness.server.store(), StartHarness.ALICE).contains("Trips"));
        assertFalse(StoreProbe.tagNames(harness.server.store(), StartHarness.ALICE).contains("Travel"));

        // out of edit mode, a tap picks the tag; confirm tags the mail on the server and closes the page
        tags.findViewById(com.alibaba.cloudmail.R.id.rightButton).performClick();
        int trips = MailScreens.positionShowing(rows, "Trips");
        String tripsId = ((com.alibaba.alimei.sdk.model.MailTagModel) rows.getAdapter().getItem(trips)).mTagId;
        assertTrue(MailScreens.tapPosition(rows, trips));
        assertTrue(tags.findViewById(ResourceIds.confirm_btn).performClick());
        StartHarness.settle();
        assertTrue(tags.isFinishing());
        assertTrue(StoreProbe.tagsAndFolder(harness.server.store(), StartHarness.ALICE, "Trip plan").contains(tripsId));
    }

    /** Lets the time pass after which a button takes a second tap. */
    private static void waitASecond() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StartHarness.settle();
    }

    private static String last(List<String> values) {
        return values.get(values.size() - 1);
    }
}
