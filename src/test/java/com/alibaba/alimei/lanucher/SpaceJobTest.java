package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.activity.FileSelectActivity;
import com.alibaba.space.activity.DirSelectActivity;
import com.alibaba.space.activity.FileDetailActivity;
import com.alibaba.space.activity.HomePageActivity;
import com.alibaba.space.activity.NormalDirActivity;
import com.alibaba.space.activity.SharedToActivity;
import com.alibaba.space.activity.SpaceHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import standin.mailserver.SpaceBook;

/**
 * Cloud space: alice opens her cloud space from the mail drawer's space entry; the home page lists what
 * her space holds on the stand-in server. From there she makes a folder with "New folder",
 * downloads a file from its detail screen, uploads a local file through the menu's file picker
 * (it goes up in chunks), renames a file and moves it into the folder from its long-press menu,
 * and deletes the uploaded file from its long-press menu; the stand-in's space follows each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpaceJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void spaceHomeCreatesUploadsRenamesMovesDownloadsAndDeletes() throws Exception {
        SpaceBook book = SpaceBook.of(harness.server);
        String alice = StartHarness.ALICE;
        book.mkdir(alice, null, SpaceBook.ROOT, "Reports");
        book.putFile(alice, null, SpaceBook.ROOT, "plan.txt", "week one: budget".getBytes("UTF-8"));

        MainActivity main = harness.logInAsAlice();
        View entry = main.getWindow().getDecorView().findViewById(ResourceIds.resIdLowerJ0);
        assertNotNull("space entry", entry);
        assertTrue(entry.performClick());
        StartHarness.settle();
        HomePageActivity home = harness.followTo(main, HomePageActivity.class);
        StartHarness.settle();
        assertTrue(StartHarness.shows(StartHarness.topRoot(home), "Reports"));
        assertTrue(StartHarness.shows(StartHarness.topRoot(home), "plan.txt"));
        // the bar reads Back | Search files | +, and the tab labels show whole under their icons
        StartHarness.screenshot(home, "space-home");
        assertEquals(1, countShown(home.getWindow().getDecorView(), home.getString(R.string.space_search_hint)));
        android.widget.TextView myFiles = (android.widget.TextView) findShown(home.getWindow().getDecorView(), home.getString(R.string.space_my_files));
        assertTrue(myFiles.getCompoundPaddingTop() + myFiles.getLineHeight() <= myFiles.getHeight());

        // New folder
        pickMenu(home, home.getString(R.string.space_create_dir));
        View dialog = StartHarness.topRoot(home);
        firstEditText(dialog).setText("Budget");
        assertTrue(StartHarness.clickText(dialog, home.getString(android.R.string.ok)));
        StartHarness.settle();
        assertTrue(StartHarness.shows(StartHarness.topRoot(home), "Budget"));
        assertNotNull(book.find(alice, null, "/#user/Budget/"));
        // a name that is taken: the server refuses it and the page shows its words
        pickMenu(home, home.getString(R.string.space_create_dir));
        dialog = StartHarness.topRoot(home);
        firstEditText(dialog).setText("Budget");
        assertTrue(StartHarness.clickText(dialog, home.getString(android.R.string.ok)));
        StartHarness.settle();
        assertTrue(ShadowToast.getTextOfLatestToast() + "", ShadowToast.getTextOfLatestToast() != null
                ? ShadowToast.getTextOfLatestToast().contains("Budget is there already")
                : StartHarness.shows(ShadowToast.getLatestToast().getView(), "Budget is there already"));

        // Download a file of the space from its detail screen
        ListView files = fileList(home);
        int plan = position(files, "plan.txt");
        files.performItemClick(files.getChildAt(plan), plan, files.getItemIdAtPosition(plan));
        StartHarness.settle();
        FileDetailActivity detail = harness.followTo(home, FileDetailActivity.class);
        StartHarness.settle();
        StartHarness.screenshot(detail, "space-file-detail");
        // its size and time of change, and one "More"
        assertEquals(android.text.format.Formatter.formatFileSize(detail, 16), ((android.widget.TextView) detail.findViewById(R.id.space_info_top)).getText().toString());
        assertTrue(detail.findViewById(R.id.space_info_top).isShown());
        assertTrue(((android.widget.TextView) detail.findViewById(R.id.space_info_bottom)).getText().length() > 0);
        assertEquals(1, countShown(detail.getWindow().getDecorView(), detail.getString(R.string.note_icon_more)));
        View download = detail.findViewById(R.id.space_btn_download);
        assertTrue(download.isShown());
        assertTrue(download.performClick());
        StartHarness.settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.space_btn_open_file).getVisibility());
        byte[] planBytes = book.content(alice, null, "/#user/plan.txt");
        File external = android.os.Environment.getExternalStorageDirectory();
        assertTrue("downloaded file", findFile(harness.app.getDataDir(), planBytes) != null
                || findFile(external, planBytes) != null);
        detail.finish();

        // Upload: the menu's file picker hands the system document picker's choice back
        byte[] notes = new byte[600 * 1024];
        new Random(45).nextBytes(notes);
        File local = new File(harness.app.getCacheDir(), "notes.bin");
        Files.write(local.toPath(), notes);
        pickMenu(home, home.getString(R.string.space_upload_file));
        Intent pickRequest = shadowOf(home).peekNextStartedActivityForResult().intent;
        FileSelectActivity picker = harness.followTo(home, FileSelectActivity.class);
        Intent documents = shadowOf(picker).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, documents.getAction());
        shadowOf(picker).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        StartHarness.settle();
        StartHarness.returnResult(home, pickRequest, picker);
        StartHarness.settle();
        assertArrayEquals(notes, book.content(alice, null, "/#user/notes.bin"));
        List<long[]> chunks = book.chunks(alice, null);
        // blocks of 512 KB - 1 for files up to 5 MB, each starting where the last ended
        assertEquals(2, chunks.size());
        assertArrayEquals(new long[] {0, 512 * 1024 - 1}, chunks.get(0));
        assertArrayEquals(new long[] {512 * 1024 - 1, notes.length - (512 * 1024 - 1)}, chunks.get(1));
        assertTrue(StartHarness.shows(StartHarness.topRoot(home), "notes.bin"));

        // Rename from the long-press menu
        longPressMenu(home, "plan.txt", home.getString(R.string.space_rename));
        dialog = StartHarness.topRoot(home);
        firstEditText(dialog).setText("plan-2027.txt");
        assertTrue(StartHarness.clickText(dialog, home.getString(android.R.string.ok)));
        StartHarness.settle();
        assertNull(book.find(alice, null, "/#user/plan.txt"));
        assertNotNull(book.find(alice, null, "/#user/plan-2027.txt"));
        assertTrue(StartHarness.shows(StartHarness.topRoot(home), "plan-2027.txt"));

        // Move into Reports from the long-press menu: the folder picker opens Reports, then Move
        longPressMenu(home, "plan-2027.txt", home.getString(R.string.space_move));
        DirSelectActivity dirs = harness.followTo(home, DirSelectActivity.class);
        ListView dirList = dirs.findViewById(R.id.space_dir_list);
        int reports = position(dirList, "Reports");
        dirList.performItemClick(dirList.getChildAt(reports), reports, dirList.getItemIdAtPosition(reports));
        StartHarness.settle();
        List<androidx.fragment.app.Fragment> levels = dirs.getSupportFragmentManager().getFragments();
        View reportsLevel = levels.get(levels.size() - 1).getView();
        assertTrue(reportsLevel.findViewById(R.id.space_confirm).performClick());
        StartHarness.settle();
        assertTrue(dirs.isFinishing());
        assertNotNull(book.find(alice, null, "/#user/Reports/plan-2027.txt"));
        assertNull(book.find(alice, null, "/#user/plan-2027.txt"));

        // Delete from the long-press menu, confirmed
        longPressMenu(home, "notes.bin", home.getString(R.string.space_delete));
        assertTrue(StartHarness.clickText(StartHarness.topRoot(home), home.getString(android.R.string.ok)));
        StartHarness.settle();
        assertNull(book.find(alice, null, "/#user/notes.bin"));
        assertFalse(StartHarness.shows(fileList(home), "notes.bin"));

        // The older space home, opened as its own code opens it, lists my files, shared with me
        // and shared by me above the usage footer; "My files" opens the root, which holds Reports
        SpaceHomeActivity.open(home, alice, null, null);
        SpaceHomeActivity older = harness.followTo(home, SpaceHomeActivity.class);
        StartHarness.settle();
        ListView entries = older.findViewById(R.id.space_home_list);
        assertEquals(4, entries.getCount());
        assertTrue(StartHarness.shows(entries, older.getString(R.string.space_shared_by_me)));
        StartHarness.screenshot(older, "space-older-home");
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        NormalDirActivity mine = harness.followTo(older, NormalDirActivity.class);
        StartHarness.settle();
        assertTrue(StartHarness.shows(StartHarness.topRoot(mine), "Reports"));
        // "Shared by me" opens the list of what she shared, under that title
        entries.performItemClick(entries.getChildAt(2), 2, 2);
        SharedToActivity shared = harness.followTo(older, SharedToActivity.class);
        StartHarness.settle();
        assertEquals(older.getString(R.string.space_shared_by_me),
                ((android.widget.TextView) shared.findViewById(R.id.space_title)).getText().toString());
    }

    /** Opens the home page's "+" menu and picks the item with this text. */
    private static void pickMenu(HomePageActivity home, String text) {
        assertTrue(home.findViewById(R.id.space_menu_button).performClick());
        PopupWindow menu = shadowOf(home.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.space_content_lv);
        int at = position(items, text);
        items.performItemClick(items.getChildAt(at), at, at);
        StartHarness.settle();
    }

    /** Long-presses the row showing name in the home list and picks text in its menu dialog. */
    private static void longPressMenu(HomePageActivity home, String name, String text) {
        ListView list = fileList(home);
        int at = position(list, name);
        AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        assertTrue(longClick.onItemLongClick(list, list.getChildAt(at), at, list.getItemIdAtPosition(at)));
        StartHarness.settle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.space_list_view);
        int item = position(items, text);
        items.performItemClick(items.getChildAt(item), item, item);
        StartHarness.settle();
    }

    /** How many shown text views read exactly this text. */
    private static int countShown(View root, String text) {
        if (!root.isShown()) {
            return 0;
        }
        if (root instanceof android.widget.TextView) {
            return text.equals(((android.widget.TextView) root).getText().toString()) ? 1 : 0;
        }
        int count = 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                count += countShown(((ViewGroup) root).getChildAt(i), text);
            }
        }
        return count;
    }

    /** The shown text view reading exactly this text. */
    private static View findShown(View root, String text) {
        if (root instanceof android.widget.TextView && root.isShown() && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findShown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView fileList(HomePageActivity home) {
        View root = home.getWindow().getDecorView();
        return ((com.alibaba.mail.base.component.listview.CommonListView) shownView(root, R.id.space_file_list)).getListView();
    }

    /** The shown view with this id (the pager keeps a page per space). */
    private static View shownView(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownView(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int position(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartHarness.shows(list.getChildAt(i), text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A file under dir (the app's own storage) holding exactly these bytes. */
    private static File findFile(File dir, byte[] content) throws java.io.IOException {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                File found = findFile(child, content);
                if (found != null) {
                    return found;
                }
            } else if (child.length() == content.length
                    && java.util.Arrays.equals(content, Files.readAllBytes(child.toPath()))) {
                return child;
            }
        }
        return null;
    }

    private static EditText firstEditText(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
