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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.noteinterface.impl.NoteUploadService;
import com.alibaba.alimei.noteinterface.impl.activity.FolderListPickerActivity;
import com.alibaba.alimei.noteinterface.impl.activity.NoteActivity;
import com.alibaba.alimei.noteinterface.impl.activity.NoteDetailActivity;
import com.alibaba.alimei.noteinterface.impl.activity.NoteEditActivity;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.data.FolderV2;
import com.alibaba.alimei.restfulapi.v2.data.Note;
import com.alibaba.alimei.restfulapi.v2.data.Space;
import com.alibaba.alimei.restfulapi.v2.response.NoteUpdateResults;
import com.alibaba.alimei.restfulapi.v2.response.SyncFoldersResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncSpaceResult;
import com.alibaba.alimei.restfulapi.v2.service.impl.RpcNoteServiceImpl;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.activity.MediaDirActivity;
import com.alibaba.mail.base.component.listview.SwipCommonListView;
import com.alibaba.mail.base.component.listview.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonObject;

import app.swipemenu.SwipeMenuLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.mailserver.NotesBook;


/**
 * Notes: alice opens her notes from the mail drawer's notes entry; the default notebook of the
 * stand-in server's notes shows, with a note that she wrote on another device and its reminder
 * time, and a note written with "+" is saved and listed. She opens it,
 * edits it from the detail's menu, adds a picture from the media picker and saves: the server's
 * note holds the new body and the picture. She deletes it from the detail's menu (it goes to the
 * recycle bin), opens the recycle bin from the notebook menu under the title, and restores the
 * note from its swipe menu into the notebook she picks: the server's note is back in its notebook.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class NotesJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void noteIsWrittenEditedWithAPictureAndRestoredToItsNotebook() throws Exception {
        // the screens bind the upload service; Robolectric hands them its real binder
        Intent bind = new Intent(harness.app, NoteUploadService.class);
        shadowOf(harness.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(harness.app, NoteUploadService.class),
                Robolectric.setupService(NoteUploadService.class).onBind(bind));

        MainActivity main = harness.logInAsAlice();
        // a note with a reminder (1 March 2027, 9:00 UTC) that she wrote on another device
        writeOnAnotherDevice("Dentist", 1803891600000L);
        View entry = main.getWindow().getDecorView().findViewById(R.id.noteEntryId);
        assertNotNull("notes entry", entry);
        assertTrue(entry.performClick());
        StartHarness.settle();
        NoteActivity notes = harness.followTo(main, NoteActivity.class);
        StartHarness.settle();
        assertTrue(StartHarness.shows(StartHarness.topRoot(notes), notes.getString(R.string.note_default_notebook)));
        // it reaches the app with its reminder time
        assertTrue(StartHarness.settleUntil(() -> StartHarness.shows(StartHarness.topRoot(notes), "Dentist")));
        android.widget.ListAdapter listed = ((SwipCommonListView) notes.findViewById(R.id.note_list_view))
                .getListView().getAdapter();
        NoteModel dentist = null;
        for (int i = 0; i < listed.getCount(); i++) {
            if (listed.getItem(i) instanceof NoteModel && "Dentist".equals(((NoteModel) listed.getItem(i)).subject)) {
                dentist = (NoteModel) listed.getItem(i);
            }
        }
        assertNotNull("the note in the list", dentist);
        assertEquals(1803891600000L, dentist.warnTime);

        assertTrue(StartHarness.clickText(StartHarness.topRoot(notes), notes.getString(R.string.note_icon_add)));
        StartHarness.settle();
        Intent request = shadowOf(notes).peekNextStartedActivityForResult().intent;
        NoteEditActivity editor = harness.followTo(notes, NoteEditActivity.class);
        // camera and storage were allowed before (the system's permission dialog is not the app's)
        shadowOf(harness.app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(editor.findViewById(R.id.cameraButton).performClick());
        StartHarness.settle();
        Intent shot = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(shot.toString(), android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        ((EditText) editor.findViewById(R.id.subject)).setText("Shopping list");
        ((EditText) editor.findViewById(R.id.body)).setText("milk and bread");
        // the phone turns while she writes: the screen is recreated and keeps what she typed
        org.robolectric.android.controller.ActivityController<?> turned =
                org.robolectric.util.ReflectionHelpers.getField(shadowOf(editor), "controller");
        turned.recreate();
        StartHarness.settle();
        editor = (NoteEditActivity) turned.get();
        assertEquals("Shopping list", ((EditText) editor.findViewById(R.id.subject)).getText().toString());
        assertTrue(StartHarness.clickText(StartHarness.topRoot(editor), editor.getString(R.string.alm_btn_right)));
        StartHarness.settle();
        assertTrue(editor.isFinishing());

        StartHarness.returnResult(notes, request, editor);
        assertTrue(StartHarness.shows(StartHarness.topRoot(notes), "Shopping list"));

        // open it, then Edit from the detail's more menu: a longer body and a picture from the media picker
        assertTrue(MailScreens.clickRow(notes.getWindow().getDecorView(), "Shopping list"));
        StartHarness.settle();
        Intent detailRequest = shadowOf(notes).peekNextStartedActivityForResult().intent;
        NoteDetailActivity detail = harness.followTo(notes, NoteDetailActivity.class);
        StartHarness.settle();
        assertTrue(StartHarness.shows(StartHarness.topRoot(detail), "Shopping list"));
        assertTrue(StartHarness.clickText(StartHarness.topRoot(detail), detail.getString(R.string.note_icon_more)));
        StartHarness.settle();
        assertTrue(MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(),
                detail.getString(R.string.note_edit)));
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
        JsonObject saved = serverNote();
        // the picture, then the note go up in the background
        for (int i = 0; i < 10 && !saved.toString().contains("eggs"); i++) {
            StartHarness.settle();
            saved = serverNote();
        }
        assertTrue(saved.toString(), saved.toString().contains("eggs"));
        assertTrue(saved.toString(), saved.has("resources") && saved.getAsJsonArray("resources").size() == 1);
        String notebook = saved.get("folderId").getAsString();

        // Delete from the detail's menu puts the note in the recycle bin
        assertTrue(StartHarness.clickText(StartHarness.topRoot(detail), detail.getString(R.string.note_icon_more)));
        StartHarness.settle();
        assertTrue(MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(),
                detail.getString(R.string.note_delete)));
        StartHarness.settle();
        StartHarness.returnResult(notes, detailRequest, detail);
        assertTrue(!notebook.equals(serverNote().get("folderId").getAsString()));

        // the notebook menu under the title: the recycle bin; Restore from the note's swipe menu
        // picks the notebook it goes back to
        assertEquals(notes.getString(R.string.note_icon_arrow_down),
                ((android.widget.TextView) notes.findViewById(R.id.subTitleIcon)).getText().toString());
        assertTrue(notes.findViewById(R.id.leftButtonArea).performClick());
        StartHarness.settle();
        assertTrue(MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(),
                notes.getString(R.string.note_recycle_bin)));
        StartHarness.settle();
        swipeOpen(notes, "Shopping list").performClick();
        StartHarness.settle();
        Intent pickRequest = shadowOf(notes).peekNextStartedActivityForResult().intent;
        FolderListPickerActivity notebooks = harness.followTo(notes, FolderListPickerActivity.class);
        assertTrue(MailScreens.clickRow(notebooks.getWindow().getDecorView(), notes.getString(R.string.note_default_notebook)));
        StartHarness.settle();
        StartHarness.returnResult(notes, pickRequest, notebooks);
        assertEquals(notebook, serverNote().get("folderId").getAsString());
    }

    /**
     * Alice's other device writes a note into her default notebook, through the REST client that
     * the app logged in.
     */
    private static void writeOnAnotherDevice(String subject, long warnTime) {
        Answer<SyncSpaceResult> spaces = new Answer<SyncSpaceResult>() {
        };
        AlimeiResfulApi.getV2SyncService(StartHarness.ALICE, false).syncUserSpaces("0", 20, spaces);
        String spaceId = null;
        for (Space space : spaces.value.getItems()) {
            if ("NOTE".equals(space.getBizType())) {
                spaceId = space.getId();
            }
        }
        Answer<SyncFoldersResult> folders = new Answer<SyncFoldersResult>() {
        };
        AlimeiResfulApi.getV2SyncService(StartHarness.ALICE, false).syncFolders("0", spaceId, 0, 50, folders);
        Note note = new Note();
        note.setAction(1);
        for (FolderV2 folder : folders.value.getItems()) {
            if ("#default".equals(folder.getName())) {
                note.setFolderId(folder.getId());
            }
        }
        note.setSubject(subject);
        note.setBodyHtml("<p>" + subject + "</p>");
        note.setWarnTime(warnTime);
        Answer<NoteUpdateResults> sent = new Answer<NoteUpdateResults>() {
        };
        new RpcNoteServiceImpl(AlimeiResfulApi.getAuthProvider(), false, StartHarness.ALICE)
                .addorUpdateNote(spaceId, note, sent);
        assertTrue(sent.value.getItems().get(0).isSuccess());
    }

    /**
     * What a synchronous call of the app's REST client answers; make it as an anonymous subclass
     * (the client reads the answer's type from it).
     */
    private static class Answer<T> implements RpcCallback<T> {
        T value;

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        public void onPostExecute(T result) {
        }

        @Override
        public void onServiceException(ServiceException exception) {
            throw new AssertionError(exception);
        }

        @Override
        public void onNetworkException(NetworkException exception) {
            throw new AssertionError(exception);
        }
    }

    /** The stand-in server's own copy of the note. */
    private JsonObject serverNote() {
        JsonObject found = null;
        for (JsonObject item : NotesBook.of(harness.server).items(StartHarness.ALICE)) {
            if (item.toString().contains("Shopping list")) {
                found = item;
            }
        }
        assertNotNull("the note on the server", found);
        return found;
    }

    /** Swipes the list row that shows text open, as a finger does, and answers its Restore button. */
    private static View swipeOpen(Activity activity, String text) {
        SwipeMenuListView list = ((SwipCommonListView) activity.findViewById(R.id.note_list_view)).getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof SwipeMenuLayout && StartHarness.shows(list.getChildAt(i), text)) {
                SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(i);
                float y = row.getTop() + row.getHeight() / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, y, 0));
                for (int x = 950; x >= 100; x -= 50) {
                    list.onTouchEvent(MotionEvent.obtain(t, t + 1000 - x, MotionEvent.ACTION_MOVE, x, y, 0));
                }
                list.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y, 0));
                ViewGroup menu = row.getMenuView();
                for (int j = 0; j < menu.getChildCount(); j++) {
                    if (StartHarness.shows(menu.getChildAt(j), activity.getString(R.string.note_menu_restore))) {
                        return menu.getChildAt(j);
                    }
                }
            }
        }
        throw new AssertionError("no row " + text);
    }
}
