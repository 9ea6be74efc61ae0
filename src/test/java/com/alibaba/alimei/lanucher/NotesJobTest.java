package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.noteinterface.impl.NoteUploadService;
import com.alibaba.alimei.noteinterface.impl.activity.NoteActivity;
import com.alibaba.alimei.noteinterface.impl.activity.NoteEditActivity;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J44: alice opens her notes from the mail drawer's notes entry; the default notebook of the
 * stand-in server's notes shows, and a note written with "+" is saved and listed.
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
    }
}
