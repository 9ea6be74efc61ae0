/*
 * Hosts the note editor. start packs the note, project, folder and edit flag into an Intent and
 * launches this activity for a result; onCreate reads them back and attaches an EditNoteFragment,
 * or reuses one already restored into the container. The action-bar next button saves through the
 * fragment, while back offers to save when the fragment reports unsaved changes.
 */
package com.alibaba.alimei.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.view.SweetAlertDialog;
import com.alibaba.cloudmail.R;

public class NoteEditActivity extends AlimeiActionBarBaseActivity {

    /**
     * These keys must match between start and onCreate.
     */
    private static String extraNoteKey = "extra_note";
    private static String extraProjectKey = "extra_project";
    private static String isEditKey = "is_edit";
    private static String extraFolderKey = "extra_folder";
    /**
     * Result extra set on back press: whether the fragment had save enabled, so the caller can
     * tell an edit happened.
     */
    public static String modifiedKey = "is_modified";
    /**
     * Request code that start passes to startActivityForResult; callers match it in
     * onActivityResult.
     */
    public static int requestCode = 1001;

    ProjectModel project;
    NoteModel note;
    FolderModel folder;
    EditNoteFragment editFragment;
    boolean edit;

    public static void start(final Activity activity,
                             final NoteModel note,
                             final ProjectModel project,
                             final FolderModel folder,
                             final boolean isEdit) {
        Intent intent = new Intent(activity, NoteEditActivity.class);
        intent.putExtra(extraProjectKey, project);
        intent.putExtra(extraNoteKey, note);
        intent.putExtra(isEditKey, isEdit);
        intent.putExtra(extraFolderKey, folder);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_mainactivity);
        note = getIntent().getParcelableExtra(extraNoteKey);
        project = getIntent().getParcelableExtra(extraProjectKey);
        edit = getIntent().getBooleanExtra(isEditKey, false);
        folder = getIntent().getParcelableExtra(extraFolderKey);

        showEditFragment(note, project, folder, edit);
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
        // Saves only while the next button is enabled; RESULT_OK is then set without data.
        if (getNextView().isEnabled()) {
            editFragment.saveNote(true);
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onBackClick() {
        if (editFragment != null) {
            editFragment.hideSoftInput();
        }
        super.onBackClick();
    }

    /**
     * Always false, so swiping cannot close the editor while text is being edited.
     */
    @Override
    public boolean canSlide(float touchX, float touchY) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The result is set before the dialog opens, so cancelling still returns RESULT_OK with
        // is_modified true.
        Intent showData = new Intent();
        showData.putExtra(modifiedKey, editFragment.isSaveEnabled());
        setResult(Activity.RESULT_OK, showData);
        if (editFragment.isSaveEnabled()) {
            final SweetAlertDialog sweetDialog = new SweetAlertDialog(NoteEditActivity.this, 0);
            sweetDialog.setTitleText(getString(R.string.is_save_note));
            sweetDialog.setConfirmText(getString(R.string.save));
            sweetDialog.setCancelText(getString(R.string.cancel_action));

            sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetDialog.dismiss();
                    // Confirm only saves; it does not finish the activity here.
                    editFragment.saveNote(true);
                }
            });

            sweetDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetDialog.dismiss();
                    finish();
                }
            });
            sweetDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    private void showEditFragment(NoteModel note, ProjectModel project, FolderModel folder, boolean edit) {
        // After a configuration change or process restore, the fragment manager has already placed
        // the fragment in the container. Reusing it keeps the edit state and avoids a second copy.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored instanceof EditNoteFragment) {
            editFragment = (EditNoteFragment) restored;
            return;
        }
        editFragment = EditNoteFragment.newInstance(note, project, folder, edit);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, editFragment);
        // This commit is allowed after state is saved, and a lost transaction is not restored. A
        // new fragment is created only when none was restored into the container.
        transaction.commitAllowingStateLoss();
    }
}
