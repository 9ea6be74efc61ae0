/*
 * Lets the user edit a project's name and description and saves both through the project API. The
 * intent supplies the project, plus a utype that only decides which field gets focus. Text
 * watchers keep the done button enabled only while the name is non-blank and the trimmed text
 * differs from the original. Submitting shows a progress dialog and calls updateProject. On
 * success updateListener broadcasts the new project locally, returns it as the activity result and
 * finishes; on failure it shows an error and keeps the screen open.
 */
package com.alibaba.alimei.biz.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;

/**
 * Screen for editing a project's name or description
 */
public class ProjectUpdateActivity extends AlimeiActionBarBaseActivity {
    
    private UserAccountModel account;
    
    private EditText nameEdit;
    private EditText describeEdit;
    
    private ImageView doneButton;
    /**
     * Created on the first submit and reused after that; updateListener closes it, and so does
     * onDestroy.
     */
    private CustomAlertDialog progressDialog;
    
    /**
     * utype=1 project name edit
     * utype=2 project describe edit
     */
    private int updateType = 1;
    /**
     * The original project from the intent: its name and description are the baseline for
     * isProjectChanged, and its id selects which project is updated.
     */
    private ProjectModel project;
    /**
     * Set from the server reply just before finishWithResult, which puts it into the result
     * intent.
     */
    private ProjectModel updatedProject;

    /**
     * The caller's request code comes back with RESULT_OK and the updated project under the
     * project extra on success.
     */
    public static void start(Activity context, int utype, ProjectModel model, int request) {
        Intent intent = new Intent(context, ProjectUpdateActivity.class);
        intent.putExtra("project", model);
        intent.putExtra("utype", utype);
        context.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_activity_project_edit_update);
        account = AlimeiBig.getAccountApi().getDefaultUserAccount();
        
        Intent i = getIntent();
        project = (ProjectModel) i.getParcelableExtra("project");
        updateType = i.getIntExtra("utype", 1);
        
        setupViews();

        // Any utype other than 2 focuses the name field, and the cursor goes to the end of the
        // focused field's prefilled text.
        if (updateType == 2) {
            describeEdit.requestFocus();
            describeEdit.setSelection(describeEdit.getText().length());
        } else {
            nameEdit.requestFocus();
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * whether the name EditText is empty
     */
    private boolean isNameEmpty() {
        String text = nameEdit.getText().toString().trim();
        return text.length() == 0;
    }
    
    /**
     * Compares trimmed field text with the original values, so added spaces alone, such as "Plan "
     * against "Plan", count as unchanged; a null original description never equals the text and so
     * always counts as changed.
     */
    private boolean isProjectChanged() {
        final String sb = describeEdit.getText().toString().trim();
        final boolean sn = !nameEdit.getText().toString().trim().equals(project.projectName);
        final boolean sd = !sb.equals(project.projectDesc);
        return sn || sd;
    }
    
    private void setDoneEnabled(boolean enabled) {
        // Both flags are set, so a disabled button also ignores taps.
        doneButton.setEnabled(enabled);
        doneButton.setClickable(enabled);
    }
    
    /**
     * view initialization
     */
    private void setupViews() {
        nameEdit = (EditText) findViewById(R.id.project_name);
        describeEdit = (EditText) findViewById(R.id.project_describ);
        nameEdit.setText(project.projectName);
        describeEdit.setText(project.projectDesc);
        // Watchers are attached after setText, so prefilling the fields does not trigger them.
        nameEdit.addTextChangedListener(nameWatcher);
        describeEdit.addTextChangedListener(describeWatcher);
        
        setActionBarBackDrawable(R.drawable.alm_btn_cancel, false);
        doneButton = addActionBar(R.drawable.alm_btn_done, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitUpdate();
            }
        });
        // Done starts disabled because the fields still match the original project.
        setDoneEnabled(false);
        
        setTitle(getString(R.string.alm_biz_project_udpate));
    }
    
    
    private TextWatcher nameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A blank name always disables done; otherwise done is enabled only if the name or the
            // description differs from the original.
            if (s.toString().trim().length() == 0) {
                setDoneEnabled(false);
            } else {
                setDoneEnabled(isProjectChanged());
            }
        }
    };

    private TextWatcher describeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Here a blank description also disables done; otherwise the name must be non-blank
            // and something must have changed.
            if (s.toString().trim().length() == 0) {
                setDoneEnabled(false);
            } else {
                boolean isEnabled = !isNameEmpty() && isProjectChanged();
                setDoneEnabled(isEnabled);
            }
        }
    };

    private ResultCallback<ProjectModel> updateListener = new ResultCallback<ProjectModel>() {

        @Override
        public void onSuccess(ProjectModel model) {
            handleSuccess(model);
        }
        
        // Closes the dialog, shows the success toast, then finishes with the reply; updatedProject
        // is set first because finishWithResult reads it for the result intent.
        public void handleSuccess(ProjectModel model) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            updatedProject = model;
            showUpdateSuccess();
            finishWithResult(model);
        }
        
        @Override
        public void onException(AlimeiSdkException exception) {
            // Failure leaves the fields and the done button as they were, so the user can retry.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ProjectDialogs.showError(ProjectUpdateActivity.this, R.string.alm_biz_project_udpate, exception);
        }
    };
    
    private void finishWithResult(ProjectModel p) {

        final Intent i = new Intent();
        i.putExtra("project", p);
        // Receivers registered locally for this action get the updated project before this screen
        // closes.
        i.setAction("com.alibaba.alimei.project.UPDATESUCCESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        
        final Intent ri = new Intent();
        ri.putExtra("project", updatedProject);
        setResult(Activity.RESULT_OK, ri);
        finish();
    }
    
    private void submitUpdate() {
        if (progressDialog == null) {
            progressDialog = ProjectDialogs
                    .createProgressDialog(this, R.string.alm_biz_project_udpate, R.string.alm_biz_project_handler_progress);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        
        
        // Both fields are sent trimmed on every submit, whichever one utype focused.
        String name = nameEdit.getEditableText().toString().trim();
        String describe = describeEdit.getEditableText().toString().trim();
        AlimeiBig
                .getProjectApi(account.accountName)
                .updateProject(project.projectId, name, describe, updateListener);
    }
    
    
    private void showUpdateSuccess() {
        Toast toast = Toast.makeText(this, R.string.alm_biz_project_updatesuccess, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


}
