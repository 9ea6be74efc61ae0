/*
 * Shows the project passed in the launching intent and manages its members. onCreate reads the
 * ProjectModel extra, fills in the name and description, and connects a ProjectDetailMembersLoader
 * to the content view. The loader's grid either opens the members page or, from its add cell,
 * opens the contact picker. Two request codes come back through onActivityResult: code 1 carries
 * picked contacts, which are sent to addProjectMembers, and code 2 carries an edited ProjectModel
 * that replaces the current one and is shown again. onDestroy releases the loader and dismisses
 * any progress dialog.
 */
package com.alibaba.alimei.biz.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.ProjectMemberModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;
import com.aliyun.calendar.widget.DialogTexts;

import java.util.ArrayList;
import java.util.List;

public class ProjectDetailActivity extends AlimeiActionBarBaseActivity {

    public static void start(Activity activity, ProjectModel project) {
        Intent intent = new Intent();
        intent.setClass(activity, ProjectDetailActivity.class);
        // The extra key "ProjectModel" must match the key read in onCreate.
        intent.putExtra("ProjectModel", project);
        activity.startActivity(intent);
    }

    private TextView nameView;
    private TextView describeView;

    private ProjectDetailMembersLoader membersLoader;

    private UserAccountModel accountModel;

    private CustomAlertDialog progressDialog;

    private ProjectModel project;

    private ProjectDetailMembersLoader.MemberEnter memberEnterListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_activity_project_detail);
        setTitle(getString(R.string.alm_biz_project_detail));

        accountModel = AlimeiBig.getAccountApi().getDefaultUserAccount();
        // The project must be present. showProjectInfo and the loader's constructor read its
        // fields without a null check, unlike the methods that open other screens.
        project = (ProjectModel) getIntent().getParcelableExtra("ProjectModel");

        nameView = (TextView) findViewById(R.id.project_name);
        describeView = (TextView) findViewById(R.id.project_describ);

        showProjectInfo();

        membersLoader = new ProjectDetailMembersLoader(this, accountModel.accountName, project.projectId);
        memberEnterListener = new ProjectDetailMembersLoader.MemberEnter() {
            @Override
            public void onEnter(View entry) {
                enterIntoMemberPage(entry);
            }
        };
        // Set directly on the loader's package-private field. The grid's tap handlers read it when
        // a member cell is tapped.
        membersLoader.memberEnterListener = memberEnterListener;
        membersLoader.setAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactPicker();
            }
        });
        // The content root holds the layout set above, so bindViews can find the loader's grid,
        // count label and progress views inside it.
        View view = findViewById(android.R.id.content);
        membersLoader.bindViews(view);
        membersLoader.loadMembers();
        membersLoader.refresh();
    }

    private void showProjectInfo() {
        nameView.setText(project.projectName);
        describeView.setText(project.projectDesc);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        membersLoader.release();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void openContactPicker() {
        AliMailContactInterface.getInterfaceImpl().nav2PickContact(this, accountModel.accountName, 1);
    }

    public void updateProjectName(View entry) {
        // Does nothing when no project is held; the same guard appears in the two methods below.
        if (project != null) {
            ProjectUpdateActivity.start(this, 1, project, 2);
        }
    }

    public void updateProjectDescribe(View entry) {
        if (project != null) {
            ProjectUpdateActivity.start(this, 2, project, 2);
        }
    }

    public void enterIntoMemberPage(View entry) {
        if (project != null) {
            ProjectMembersActivity.start(this, project.projectId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                addMembersFromIntent(data);
            }
        } else if (2 == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The local variable shadows the field, so this.project is needed to replace it. A
                // null extra keeps the current project and display.
                ProjectModel project = (ProjectModel) data.getParcelableExtra("project");
                if (project != null) {
                    this.project = project;
                    showProjectInfo();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void addMembersFromIntent(Intent data) {
        // The dialog is shown before the addresses are checked. A missing or empty pick therefore
        // dismisses it at once and returns without calling the API.
        if (progressDialog == null) {
            progressDialog = ProjectDialogs.createProgressDialog(this, R.string.alm_biz_project_add_members, R.string.alm_biz_project_handler_progress);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        ArrayList<AddressModel> packedAddresses = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
        if (packedAddresses == null || packedAddresses.size() == 0) {
            progressDialog.dismiss();
            return;
        }
        // Sized to the number of picked addresses. For example, two picked contacts give a
        // two-element list of their address strings.
        List<String> members = new ArrayList<String>(packedAddresses.size());
        for (AddressModel address : packedAddresses) {
            members.add(address.address);
        }
        ResultCallback<List<ProjectMemberModel>> addProjectMembersListener = new ResultCallback<List<ProjectMemberModel>>() {
            @Override
            public void onSuccess(List<ProjectMemberModel> result) {
                onMembersAdded(result);
            }

            public void onMembersAdded(List<ProjectMemberModel> members) {
                // The returned list replaces what the loader shows. setMembers shows only the
                // first five in the grid, but the label counts all of them.
                membersLoader.setMembers(members);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ProjectDialogs.showError(ProjectDetailActivity.this, R.string.alm_biz_project_add_members, exception);
            }
        };
        // Sent under the current project's id. The outcome arrives in addProjectMembersListener,
        // which dismisses the dialog on either path.
        AlimeiBig.getProjectApi(accountModel.accountName).addProjectMembers(project.projectId, false, members, addProjectMembersListener);
    }

    /**
     * Uses the same string resource for both constructor arguments.
     */
    public static DialogTexts membersDeleteTips = new DialogTexts(R.string.alm_biz_project_delete_members, R.string.alm_biz_project_delete_members);
}
