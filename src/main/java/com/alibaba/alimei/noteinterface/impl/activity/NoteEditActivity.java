/*
 * Hosts the note editor fragment for a new or existing note and reports back whether it was left
 * with unsaved changes. start passes the note, project, folder and edit flag, and onCreate hands
 * them to EditNoteFragment, reusing a fragment restored after recreation. Activity results are
 * forwarded to the fragment. The back key either finishes at once or asks whether to save or
 * discard pending changes.
 */
package com.alibaba.alimei.noteinterface.impl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.noteinterface.impl.activity.base.NoteBaseActivity;
import com.alibaba.alimei.noteinterface.impl.fragment.EditNoteFragment;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.dialog.BaseDialog;

public class NoteEditActivity extends NoteBaseActivity {

    private static String noteKey = "extra_note";
    private static String projectKey = "extra_project";
    private static String editKey = "is_edit";
    private static String folderKey = "extra_folder";

    /**
     * Callers read this result extra; NoteDetailActivity uses it to decide whether to notify the
     * upload service and reload the note.
     */
    public static String modifiedKey = "is_modified";
    
    /**
     * NoteActivity compares the returned request code against this value to pick up the returned
     * file map.
     */
    public static int requestCode = 1001;
    
    NoteModel note;
    ProjectModel project;
    FolderModel folder;
    boolean isEdit;
    EditNoteFragment editFragment;

    public static void start(Activity activity, NoteModel note, ProjectModel project, FolderModel folder, boolean isEdit) {
        Intent intent = new Intent(activity, NoteEditActivity.class);
        intent.putExtra(projectKey, project);
        intent.putExtra(noteKey, note);
        intent.putExtra(editKey, isEdit);
        intent.putExtra(folderKey, folder);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_note);
        
        note = (NoteModel) getIntent().getParcelableExtra(noteKey);
        project = (ProjectModel) getIntent().getParcelableExtra(projectKey);
        // Defaults to false, which is also what NoteActivity's add action passes for a new note.
        isEdit = getIntent().getBooleanExtra(editKey, false);
        folder = (FolderModel) getIntent().getParcelableExtra(folderKey);

        showEditor(note, project, folder, isEdit);
    }

    @Override
    public boolean canSlide(float down_x, float up_x) {
        // Slide gestures are turned off for the editor, whatever the touch positions.
        return false;
    }

    @Override
    protected boolean isFixedOrientation() {
        return true;
    }
    
    private void showEditor(NoteModel note, ProjectModel project, FolderModel folder, boolean isEdit) {
        // A fragment restored after recreation keeps the user's edits and is not replaced.
        Fragment restored = getSupportFragmentManager().findFragmentById(IdRes.fragment_container);
        if (restored instanceof EditNoteFragment) {
            editFragment = (EditNoteFragment) restored;
            return;
        }
        editFragment = EditNoteFragment.newInstance(note, project, folder, isEdit);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(IdRes.fragment_container, editFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at the activity, so they are passed on to the editor fragment explicitly.
        if (editFragment != null) {
            editFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is set before any dialog, so it records the unsaved state at the moment back
        // was pressed, even if the user then saves.
        intent.putExtra(modifiedKey, editFragment.hasUnsavedChanges());
        setResult(Activity.RESULT_OK, intent);

        if (editFragment.hasUnsavedChanges()) {
            final BaseDialog dialog = new BaseDialog(this);
            dialog.setTitle(getString(StringRes.save_changes_prompt));
            dialog.setPositiveButton(getString(StringRes.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Saving does not finish the activity here; whether the screen closes is left
                    // to saveNote.
                    editFragment.saveNote(true);
                }
            });
            dialog.setNegativeButton(getString(StringRes.discard), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Discarding finishes with the result already set above, so the caller still
                    // sees the modified flag as true.
                    finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }
}
