package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.alimei.activity.AddItemActivity;
import com.alibaba.alimei.biz.project.ProjectAddActivity;
import com.alibaba.alimei.biz.project.ProjectDetailActivity;
import com.alibaba.alimei.biz.project.ProjectHomeActivity;
import com.alibaba.alimei.biz.project.ProjectListActivity;
import com.alibaba.alimei.biz.project.ProjectUpdateActivity;
import com.alibaba.alimei.biz.todo.TodoActivity;
import com.alibaba.alimei.biz.todo.TodoNewActivity;
import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.disk.ProjectFileDetailActivity;
import com.alibaba.alimei.disk.ProjectFileListActivity;
import com.alibaba.alimei.disk.ProjectFileListView;
import com.alibaba.alimei.noteinterface.impl.FileUploadService;
import com.alibaba.cloudmail.R;
import com.google.gson.JsonObject;

import app.event.EventMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mailserver.NotesBook;

/**
 * Projects and to-dos: alice adds a project from the add-item grid ("New project"): the stand-in server holds it and
 * her project list shows it. She opens it, its details from the members button, and renames it:
 * the server's project has the new name. Then a to-do: from her to-do screen she adds the category
 * "Home" with the to-do "Water plants"; it is listed and goes up to the server, and ticking it done
 * there marks the server's to-do done. In the project (its home's Tasks) she adds the category "Dive"
 * with "Book the boat" and then "Call the diver": both keep their words and the project's space. From
 * the home's Files she uploads two files over mobile data ("Upload"): the server holds both. One's
 * detail opens it; the other's finished download and its delete leave that detail as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ProjectsTodosJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void projectIsAddedListedAndRenamed() throws Exception {
        harness.logInAsAlice();
        AddItemActivity adder = Robolectric.buildActivity(AddItemActivity.class,
                new Intent(harness.app, AddItemActivity.class)).setup().get();
        com.alibaba.alimei.activity.AddItemListActivity adds = harness.followTo(adder,
                com.alibaba.alimei.activity.AddItemListActivity.class);
        GridView grid = adds.findViewById(R.id.grid_item);
        grid.performItemClick(null, 3, 0);
        ProjectAddActivity add = harness.followTo(adds, ProjectAddActivity.class);
        ((EditText) add.findViewById(R.id.project_name)).setText("Garden");
        assertTrue(add.getWindow().getDecorView().findViewById(R.drawable.alm_btn_done).performClick());
        if (!StartHarness.settleUntil(() -> serverProject("Garden") != null)) {
            org.junit.Assert.fail(NotesBook.of(harness.server).items(StartHarness.ALICE) + " " + texts(StartHarness.topRoot(add)));
        }
        assertTrue(StartHarness.settleUntil(add::isFinishing));

        ProjectListActivity list = Robolectric.buildActivity(ProjectListActivity.class,
                ProjectListActivity.createIntent(harness.app)).setup().get();
        assertTrue(StartHarness.settleUntil(() -> StartHarness.shows(list.getWindow().getDecorView(), "Garden")));
        assertTrue(MailScreens.clickRow(list.getWindow().getDecorView(), "Garden"));
        ProjectHomeActivity home = harness.followTo(list, ProjectHomeActivity.class);
        assertTrue(home.getWindow().getDecorView().findViewById(R.drawable.btn_project_member_normal).performClick());
        ProjectDetailActivity detail = harness.followTo(home, ProjectDetailActivity.class);
        assertTrue(detail.findViewById(R.id.project_name).performClick());
        ProjectUpdateActivity update = harness.followTo(detail, ProjectUpdateActivity.class);
        ((EditText) update.findViewById(R.id.project_name)).setText("Garden plan");
        assertTrue(update.getWindow().getDecorView().findViewById(R.drawable.alm_btn_done).performClick());
        assertTrue(StartHarness.settleUntil(() -> serverProject("Garden plan") != null));
        assertTrue(StartHarness.settleUntil(update::isFinishing));

        // its members: "Add member" and back from the contact picker with nobody picked; the
        // progress dialog does not stay up
        detail.enterIntoMemberPage(null);
        com.alibaba.alimei.biz.project.ProjectMembersActivity members = harness.followTo(detail,
                com.alibaba.alimei.biz.project.ProjectMembersActivity.class);
        assertTrue(members.getWindow().getDecorView().findViewById(R.drawable.alm_more_horizontal).performClick());
        assertTrue(MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(),
                members.getString(R.string.alm_biz_project_addmember)));
        shadowOf(members).receiveResult(shadowOf(members).peekNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        StartHarness.settle();
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // a to-do: the to-do screen's "next" opens the new-item form (a category with its first to-do)
        TodoActivity todos = Robolectric.buildActivity(TodoActivity.class,
                new Intent(harness.app, TodoActivity.class)).setup().get();
        StartHarness.settle();
        todos.onNextClick();
        Intent request = shadowOf(todos).peekNextStartedActivityForResult().intent;
        TodoNewActivity form = harness.followTo(todos, TodoNewActivity.class);
        // the date picker opens on today; confirming it sets today as the deadline
        assertTrue(form.findViewById(R.id.tv_time).performClick());
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick());
        StartHarness.settle();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        org.junit.Assert.assertEquals(today,
                ((android.widget.TextView) form.findViewById(R.id.tv_time)).getText().toString());
        ((EditText) form.findViewById(R.id.et_category)).setText("Home");
        ((EditText) form.findViewById(R.id.et_todo)).setText("Water plants");
        form.onNextClick();
        StartHarness.returnResult(todos, request, form);
        assertTrue(StartHarness.shows(todos.getWindow().getDecorView(), "Water plants"));
        assertTrue(StartHarness.settleUntil(() -> serverItem("subject", "Water plants") != null));
        assertTrue(serverItem("name", "Home") != null);
        assertTrue(serverItem("subject", "Water plants").get("status").getAsInt() == 0);
        // the client's row takes the server's id and link after the server answers, and the list
        // reloads it: a tick before that changes the row under its temporary id. The to-do screen's
        // 30-second upload timer may overlap the upload of the new to-do and send it twice, so the
        // server's to-do is the one whose link the client holds.
        String[] link = new String[1];
        assertTrue(StartHarness.settleUntil(() -> {
            com.alibaba.alimei.big.db.entry.TodoEntry row = new com.alibaba.alimei.orm.query.Select(
                    com.alibaba.alimei.big.db.entry.TodoEntry.class, "almbig.db", "_todo")
                    .where("subject=?", "Water plants").executeSingle();
            link[0] = row != null && row.localStatus == 0 ? row.linkId : null;
            return link[0] != null;
        }));
        StartHarness.settle();

        // done: its check box in the list
        assertTrue(todos.findViewById(R.id.cb_complete).performClick());
        assertTrue(StartHarness.settleUntil(() -> serverItem("linkId", link[0]).get("status").getAsInt() == 1));

        // the project's to-dos (its home's Tasks, once its spaces are synced): a category with its
        // first to-do, and a second to-do from the category's add button; both in the project's space
        assertTrue(StartHarness.settleUntil(() -> tap(home.findViewById(R.id.project_features),
                home.getString(R.string.alm_biz_project_home_tasklist))));
        // with the features shown, the title bar's add button (the create menu) shows too
        assertTrue(home.getWindow().getDecorView().findViewById(R.drawable.alm_add_dark).getVisibility()
                == android.view.View.VISIBLE);
        TodoActivity projectTodos = harness.followTo(home, TodoActivity.class);
        StartHarness.settle();
        projectTodos.onNextClick();
        request = shadowOf(projectTodos).peekNextStartedActivityForResult().intent;
        form = harness.followTo(projectTodos, TodoNewActivity.class);
        ((EditText) form.findViewById(R.id.et_category)).setText("Dive");
        ((EditText) form.findViewById(R.id.et_todo)).setText("Book the boat");
        form.onNextClick();
        StartHarness.returnResult(projectTodos, request, form);
        assertTrue(projectTodos.findViewById(R.id.iv_add_todo).performClick());
        request = shadowOf(projectTodos).peekNextStartedActivityForResult().intent;
        form = harness.followTo(projectTodos, TodoNewActivity.class);
        ((EditText) form.findViewById(R.id.et_todo)).setText("Call the diver");
        form.onNextClick();
        StartHarness.returnResult(projectTodos, request, form);
        String space = projectTodos.getSpaceId();
        assertTrue(!space.isEmpty() && !space.equals(todos.getSpaceId()));
        for (String subject : new String[] {"Book the boat", "Call the diver"}) {
            assertTrue(subject, StartHarness.settleUntil(() -> serverItem("subject", subject) != null));
            com.alibaba.alimei.big.db.entry.TodoEntry row = new com.alibaba.alimei.orm.query.Select(
                    com.alibaba.alimei.big.db.entry.TodoEntry.class, "almbig.db", "_todo")
                    .where("subject=?", subject).executeSingle();
            assertTrue(subject, space.equals(row.spaceId));
        }

        // two files from the project's file list: the question over mobile data confirms with
        // "Upload", and both files reach the server
        Intent bind = new Intent(harness.app, FileUploadService.class);
        shadowOf(harness.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(harness.app, FileUploadService.class),
                Robolectric.setupService(FileUploadService.class).onBind(bind));
        assertTrue(tap(home.findViewById(R.id.project_features), home.getString(R.string.alm_biz_project_home_file)));
        ProjectFileListActivity files = harness.followTo(home, ProjectFileListActivity.class);
        ArrayList<Uri> picked = new ArrayList<>();
        for (String name : new String[] {"dive-plan.txt", "boat-map.txt"}) {
            File file = new File(harness.app.getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("about " + name).getBytes());
            }
            picked.add(Uri.fromFile(file));
        }
        files.onNextClick();
        assertTrue(tap(shadowOf(harness.app).getLatestPopupWindow().getContentView(),
                files.getString(R.string.attachment_pick_file)));
        shadowOf(files).receiveResult(shadowOf(files).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, picked));
        StartHarness.settle();
        assertTrue(!StartHarness.shows(StartHarness.topRoot(files), "Delete"));
        assertTrue(tap(StartHarness.topRoot(files), "Upload"));
        assertTrue(StartHarness.settleUntil(() -> serverItem("name", "dive-plan.txt") != null
                && serverItem("name", "boat-map.txt") != null));

        // the uploaded file is local, so its detail offers "open": a viewer gets a content uri of
        // the app's file provider (a raw file uri is refused on Android 7+)
        StartHarness.settle();
        android.widget.ListView rows = files.<ProjectFileListView>findViewById(R.id.common_list).getListView();
        int row = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            if (item instanceof FileModel && "dive-plan.txt".equals(((FileModel) item).fileName)) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        while (shadowOf(harness.app).getNextStartedActivity() != null) {
            // screens started earlier (the file picker) are not followed
        }
        rows.performItemClick(null, row, 0);
        if (shadowOf(harness.app).getLatestPopupWindow() != null
                && shadowOf(harness.app).getLatestPopupWindow().isShowing()) {
            tap(shadowOf(harness.app).getLatestPopupWindow().getContentView(), "详情");
        }
        ProjectFileDetailActivity detail2 = harness.followTo(files, ProjectFileDetailActivity.class);
        assertTrue(detail2.findViewById(R.id.btn_download).performClick());
        Intent view = shadowOf(harness.app).getNextStartedActivity();
        assertTrue(String.valueOf(view), view != null && Intent.ACTION_VIEW.equals(view.getAction())
                && "content".equals(view.getData().getScheme())
                && "com.alibaba.cloudmail.fileProvider".equals(view.getData().getAuthority()));

        // another file (boat-map) finishes a download and is deleted while dive-plan's detail is
        // open: the detail still opens dive-plan and stays open
        FileModel dive = (FileModel) rows.getItemAtPosition(row);
        FileModel boat = null;
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            if (item instanceof FileModel && "boat-map.txt".equals(((FileModel) item).fileName)) {
                boat = (FileModel) item;
            }
        }
        assertTrue(boat != null && !android.text.TextUtils.isEmpty(boat.fileId) && !boat.fileId.equals(dive.fileId));
        FileModel boatDownloaded = new FileModel();
        boatDownloaded.fileId = boat.fileId;
        boatDownloaded.downloadId = boat.downloadId;
        boatDownloaded.localUrl = new File(harness.app.getFilesDir(), "boat-map.txt").getPath();
        EventMessage downloaded = new EventMessage("big_DownloadFile", StartHarness.ALICE, 1);
        downloaded.data = boatDownloaded;
        AlimeiBig.getEventCenter().postEvent(downloaded);
        StartHarness.settle();
        assertTrue(detail2.findViewById(R.id.btn_download).performClick());
        view = shadowOf(harness.app).getNextStartedActivity();
        assertTrue(String.valueOf(view), view != null && "dive-plan.txt".equals(view.getData().getLastPathSegment()));
        AlimeiBig.getFileApi(null).deleteFile(boat);
        assertTrue(StartHarness.settleUntil(() -> {
            for (int i = 0; i < rows.getCount(); i++) {
                if (rows.getItemAtPosition(i) instanceof FileModel
                        && "boat-map.txt".equals(((FileModel) rows.getItemAtPosition(i)).fileName)) {
                    return false;
                }
            }
            return true;
        }));
        StartHarness.settle();
        assertTrue(!detail2.isFinishing());
    }

    /** Clicks the innermost view with a click listener that shows this text (rows, menu items, buttons). */
    private static boolean tap(android.view.View v, String text) {
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (tap(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return v.hasOnClickListeners() && v.isShown() && StartHarness.shows(v, text) && v.performClick();
    }

    private static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The stand-in server's item whose field has this value, or null. */
    private JsonObject serverItem(String field, String value) {
        for (JsonObject item : NotesBook.of(harness.server).items(StartHarness.ALICE)) {
            if (item.has(field) && value.equals(item.get(field).getAsString())) {
                return item;
            }
        }
        return null;
    }

    /** The stand-in server's project of this name, or null. */
    private JsonObject serverProject(String name) {
        for (JsonObject item : NotesBook.of(harness.server).items(StartHarness.ALICE)) {
            if (item.has("name") && name.equals(item.get("name").getAsString()) && item.has("join")) {
                return item;
            }
        }
        return null;
    }
}
