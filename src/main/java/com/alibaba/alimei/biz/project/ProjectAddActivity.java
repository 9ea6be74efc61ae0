/*
 * Collects a project name, an optional description and member addresses, then asks the project API
 * to create the project. Done stays disabled until the trimmed name is non-empty. Members come
 * from typing into the recipients panel or from the contact picker, whose result returns through
 * onActivityResult under request code 1. Submitting shows a progress dialog and passes
 * projectCreateListener to addProject. On success that listener shows a toast, broadcasts the new
 * project id locally and finishes; on failure it dismisses the dialog and shows an error, leaving
 * the inputs in place.
 */
package com.alibaba.alimei.biz.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

public class ProjectAddActivity extends AlimeiActionBarBaseActivity {

    /**
     * Starts this screen for a result using the caller's request code. Nothing here calls
     * setResult, so a created project is announced by the local broadcast in onProjectCreated
     * rather than through the result.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ProjectAddActivity.class), requestCode);
    }

    private EditText projectNameInput;
    private EditText projectDescribeInput;
    private View contactView;
    private RecipientsAddressPanel recipientsPanel;
    private ImageView addItemButton;
    private TextView recipientsHintView;
    private ImageView doneButton;

    /**
     * Created on the first submit and reused on later ones. onDestroy dismisses it so its window
     * is not left attached to a finished activity.
     */
    private CustomAlertDialog progressDialog;

    /**
     * Read once in onCreate. Its accountName selects both the project API used on submit and the
     * account for the contact picker.
     */
    private UserAccountModel accountModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_activity_project_edit_add);
        accountModel = AlimeiBig.getAccountApi().getDefaultUserAccount();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both flags are toggled so the action-bar image ignores taps while the name is empty, not
     * just looks disabled.
     */
    private void setDoneEnabled(boolean enabled) {
        doneButton.setEnabled(enabled);
        doneButton.setClickable(enabled);
    }

    private void initViews() {
        projectNameInput = (EditText) findViewById(R.id.project_name);
        projectDescribeInput = (EditText) findViewById(R.id.project_describ);

        projectNameInput.addTextChangedListener(nameTextWatcher);
        setActionBarBackDrawable(R.drawable.alm_btn_cancel, false);
        // Keeps the view returned for the Done action so setDoneEnabled can toggle it later.
        doneButton = addActionBar(R.drawable.alm_btn_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitProject();
            }
        });
        // The name field is empty when the screen opens, so Done starts disabled until
        // nameTextWatcher sees a non-blank name.
        setDoneEnabled(false);

        contactView = findViewById(R.id.contact_view);
        contactView.setVisibility(View.VISIBLE);
        findViewById(R.id.divider).setVisibility(View.VISIBLE);
        recipientsPanel = (RecipientsAddressPanel) findViewById(R.id.to_panel);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sizes the suggestion drop-down to the full screen width in pixels.
        recipientsPanel.setDropDownWidth(metrics.widthPixels);
        recipientsPanel.setEditable(true);
        recipientsPanel.setReciepientEditorFocusListener(new RecipientsAddressPanel.EditorFocusListener() {
            @Override
            public void onEditorFocusChanged(RecipientsAddressPanel view, boolean b) {
            }

            @Override
            public void onEditorTextChanged(RecipientsAddressPanel view, Editable s) {
                // The hint shows only when nothing is typed and no contacts are in the panel. Any
                // typed character hides it.
                if (s.length() == 0 && !view.hasContacts()) {
                    recipientsHintView.setVisibility(View.VISIBLE);
                } else {
                    recipientsHintView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAddressCommitted(RecipientsAddressPanel view, AddressModel address) {
                recipientsPanel.addAddressModel(address, true);
                // Clears the typed text after the address is added, so the next address starts
                // from an empty editor.
                recipientsPanel.clearInput();
            }
        });
        recipientsPanel.setOnReciepientChangedListener(new RecipientsAddressPanel.RecipientChangedListener() {
            @Override
            public void onRecipientsChanged(RecipientsAddressPanel view) {
                // Applies the same hint rule after contacts are added or removed, which may happen
                // without any typing.
                if (view.hasContacts()) {
                    recipientsHintView.setVisibility(View.GONE);
                } else {
                    recipientsHintView.setVisibility(View.VISIBLE);
                }
            }
        });
        addItemButton = (ImageView) findViewById(R.id.add_item);
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContactPicker();
            }
        });
        recipientsHintView = (TextView) findViewById(R.id.text1);
        setTitle(getString(R.string.alm_biz_project_new));
    }

    /**
     * Sends the new project's id under "pid" with the ADDSUCCESS action through
     * LocalBroadcastManager, so only receivers in this app's process get it. It then closes the
     * screen.
     */
    private void onProjectCreated(ProjectModel project) {
        Intent intent = new Intent();
        intent.putExtra("pid", project.projectId);
        intent.setAction("com.alibaba.alimei.project.ADDSUCCESS");
        LocalBroadcastManager.getInstance(ProjectAddActivity.this).sendBroadcast(intent);
        finish();
    }

    private void submitProject() {
        if (progressDialog == null) {
            progressDialog = ProjectDialogs.createProgressDialog(this, R.string.alm_biz_project_new, R.string.alm_biz_project_handler_progress);
        }
        // The isShowing check stops a second tap from calling show on a dialog that is already
        // visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The name is trimmed with the same rule nameTextWatcher uses, so a name enabling Done is
        // non-empty here.
        String name = projectNameInput.getEditableText().toString().trim();
        String describe = projectDescribeInput.getEditableText().toString().trim();
        // Stays null rather than empty when the panel has no contacts. For example, two contacts
        // a@x and b@x give the list ["a@x", "b@x"], while no contacts pass null to addProject.
        List<String> members = null;
        if (recipientsPanel.hasContacts()) {
            List<AddressModel> memberAddresses = recipientsPanel.getAllRecipient();
            members = new ArrayList<String>();
            for (AddressModel memberAddress : memberAddresses) {
                members.add(memberAddress.address);
            }
        }
        // The outcome is delivered to projectCreateListener, which dismisses the dialog opened
        // above.
        AlimeiBig.getProjectApi(accountModel.accountName).addProject(name, describe, members, projectCreateListener);
    }

    private void showSuccessToast() {
        Toast toast = Toast.makeText(this, R.string.alm_biz_project_addsuccess, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Enables Done only for a name with visible characters. For example, "   " trims to "" and
     * disables Done, while " A " trims to "A" and enables it.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String txt = s.toString().trim();
            if (txt.length() == 0) {
                setDoneEnabled(false);
            } else {
                setDoneEnabled(true);
            }
        }
    };

    private void openContactPicker() {
        // Request code 1 must match the check in onActivityResult, or picked contacts would be
        // passed to super and lost.
        AliMailContactInterface.getInterfaceImpl().nav2PickContact(this, accountModel.accountName, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the contact picker. A cancelled result, or one with no data, is ignored. All
        // other codes go to the superclass.
        if (1 == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                addRecipientsFromIntent(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void addRecipientsFromIntent(Intent data) {
        // The picker returns AddressModel parcelables under this key. A missing or empty list
        // leaves the panel unchanged.
        ArrayList<AddressModel> packedAddresses = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
        if (packedAddresses != null && packedAddresses.size() != 0) {
            recipientsPanel.addAddresses(packedAddresses, true);
        }
    }

    /**
     * Both paths dismiss the progress dialog first. Success then shows a toast and finishes.
     * Failure keeps the screen open with all inputs intact, so the user can submit again.
     */
    private ResultCallback<ProjectModel> projectCreateListener = new ResultCallback<ProjectModel>() {
        @Override
        public void onSuccess(ProjectModel result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showSuccessToast();
            onProjectCreated(result);
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ProjectDialogs.showError(ProjectAddActivity.this, R.string.alm_biz_project_new_err, exception);
        }
    };
}
