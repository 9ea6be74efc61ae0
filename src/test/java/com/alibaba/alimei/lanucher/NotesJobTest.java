package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.noteinterface.impl.NoteUploadService;
import com.alibaba.alimei.noteinterface.impl.activity.NoteActivity;
import com.alibaba.alimei.noteinterface.impl.activity.NoteDetailActivity;
import com.alibaba.alimei.noteinterface.impl.activity.NoteEditActivity;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.activity.MediaDirActivity;

import app.menu.MenuItem2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;


/**
 * J44: alice opens her notes from the mail drawer's notes entry; the default notebook of the
 * stand-in server's notes shows, and a note written with "+" is saved and listed. She opens it,
 * edits it from the detail's menu, adds a picture from the media picker and saves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class NotesJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void noteWrittenFromTheNotesScreenIsListed() throws Exception {
        // the screens bind the upload service; Robolectric hands them its real binder
        Intent bind = new Intent(harness.app, NoteUploadService.class);
        shadowOf(harness.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(harness.app, NoteUploadService.class),
                Robolectric.setupService(NoteUploadService.class).onBind(bind));

        MainActivity main = harness.logInAsAlice();
        View entry = main.getWindow().getDecorView().findViewById(R.id.noteEntryId);
        assertNotNull("notes entry", entry);
        assertTrue(entry.performClick());
        StartHarness.settle();
        NoteActivity notes = harness.followTo(main, NoteActivity.class);
        StartHarness.settle();
        assertTrue(StartHarness.shows(StartHarness.topRoot(notes), notes.getString(R.string.note_default_notebook)));

        assertTrue(StartHarness.clickText(StartHarness.topRoot(notes), notes.getString(R.string.note_icon_add)));
        StartHarness.settle();
        Intent request = shadowOf(notes).peekNextStartedActivityForResult().intent;
        NoteEditActivity editor = harness.followTo(notes, NoteEditActivity.class);
        ((EditText) editor.findViewById(R.id.subject)).setText("Shopping list");
        ((EditText) editor.findViewById(R.id.body)).setText("milk and bread");
        assertTrue(StartHarness.clickText(StartHarness.topRoot(editor), editor.getString(R.string.alm_btn_right)));
        StartHarness.settle();
        assertTrue(editor.isFinishing());

        StartHarness.returnResult(notes, request, editor);
        assertTrue(StartHarness.shows(StartHarness.topRoot(notes), "Shopping list"));

        // open it, then Edit from the detail's more menu: a longer body and a picture from the media picker
        clickRow(notes, "Shopping list");
        NoteDetailActivity detail = harness.followTo(notes, NoteDetailActivity.class);
        StartHarness.settle();
        assertTrue(StartHarness.shows(StartHarness.topRoot(detail), "Shopping list"));
        assertTrue(StartHarness.clickText(StartHarness.topRoot(detail), detail.getString(R.string.note_icon_more)));
        StartHarness.settle();
        ListView menu = firstList(shadowOf(harness.app).getLatestPopupWindow().getContentView());
        pickMenuItem(menu, detail.getString(R.string.note_edit));
        StartHarness.settle();
        Intent editRequest = shadowOf(detail).peekNextStartedActivityForResult().intent;
        NoteEditActivity changer = harness.followTo(detail, NoteEditActivity.class);
        ((EditText) changer.findViewById(R.id.body)).setText("milk, bread and eggs");
        // storage was allowed before (the system's permission dialog is not the app's)
        shadowOf(harness.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(changer.findViewById(R.id.storageButton).performClick());
        StartHarness.settle();
        Intent pick = shadowOf(changer).getNextStartedActivityForResult().intent;
        android.content.pm.ResolveInfo picker = harness.app.getPackageManager().resolveActivity(pick, 0);
        assertNotNull(pick.toString(), picker);
        assertEquals(MediaDirActivity.class.getName(), picker.activityInfo.name);
        // what the media picker hands back for a picture taken from the gallery
        File picture = new File(harness.app.getCacheDir(), "eggs.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(picture));
        shadowOf(changer).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, picked));
        StartHarness.settle();
        assertTrue(StartHarness.clickText(StartHarness.topRoot(changer), changer.getString(R.string.alm_btn_right)));
        StartHarness.settle();
        StartHarness.returnResult(detail, editRequest, changer);

        assertTrue(StartHarness.shows(StartHarness.topRoot(detail), "Shopping list"));
    }

    /** Taps the menu row whose item has this title. */
    private static void pickMenuItem(ListView menu, String title) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem2) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Clicks the list row that shows text, as a tap on it does. */
    private static void clickRow(Activity activity, String text) {
        ListView list = firstList(activity.getWindow().getDecorView());
        int at = row(list, text);
        list.performItemClick(list.getChildAt(at), at, list.getItemIdAtPosition(at));
        StartHarness.settle();
    }

    private static ListView firstList(View root) {
        if (root instanceof ListView && (root.isShown() || root.getParent() == null
                || root.getRootView().getClass().getName().contains("Popup"))) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int row(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartHarness.shows(list.getChildAt(i), text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
