/*
 * Shows the member list of one project in one of two modes chosen by intent extras. In browse
 * mode, tapping a member opens a contact page and the overflow menu adds members picked from
 * contacts. In selection mode, taps toggle members and the done button returns them to the caller.
 * A MemberListController owns the list view and its adapter, and this activity wires click
 * handling and the action bar around it. Adding members runs from the contact picker through
 * onActivityResult and addMembers to the project API, and addMembersListener then passes the
 * returned members back to the controller.
 */
package com.alibaba.alimei.biz.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.ProjectMemberModel;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.view.popdown.DropDownItem;
import com.alibaba.alimei.view.popdown.DropDownPopWindow;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Members screen of a project
 * 
 */
public class ProjectMembersActivity extends AlimeiActionBarBaseActivity {

    /**
     * Default account, read once in onCreate; its name keys every project API call and contact
     * navigation here.
     */
    private UserAccountModel account;
    private String projectId;
    private MemberListController memberController;

    /**
     * Read from the isSelectionMode extra; when true, list taps toggle selections instead of
     * opening members, and no add-member menu is built.
     */
    private boolean selectionMode = false;
    /**
     * Only matters in selection mode, where each new selection replaces the previous one instead
     * of adding to it.
     */
    private boolean singleSelection = false;

    /**
     * Created lazily by addMembers and reused for later adds; the add callback dismisses it, and
     * so does onDestroy.
     */
    private CustomAlertDialog progressDialog;

    private MemberSelectionAdapter memberAdapter;
    /**
     * Stays null outside selection mode, which is why updateDoneButton checks it before use.
     */
    private ImageView doneButton = null;

    /**
     * Always launches browse mode: isSelectionMode is set to false and singleSelection is left
     * unset, so it reads as false.
     */
    public static void start(Activity context, String projectId) {
        Intent intent= new Intent(context, ProjectMembersActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("isSelectionMode", false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_activity_project_members);
        account = AlimeiBig.getAccountApi()
                .getDefaultUserAccount();
        
        final Intent intent = getIntent();
        selectionMode = intent.getBooleanExtra("isSelectionMode", false);
        singleSelection = intent.getBooleanExtra("singleSelection", false);
        
        projectId = intent.getStringExtra("projectId");
        // The controller is bound, initialized and asked to load in this order, and the adapter is
        // fetched only after these calls; setupSelection below relies on that adapter.
        memberController = new MemberListController(this, account.accountName, projectId);
        final View view = findViewById(android.R.id.content);
        memberController.bindView(view);
        memberController.init();
        memberController.loadMembers();
        memberAdapter = memberController.getAdapter();

        // Runs before the browse-mode block, and the two blocks install list click listeners under
        // opposite conditions, so only one listener is ever set.
        setupSelection();

        setBackViewVisible(true);
        setTitle(getString(R.string.alm_biz_project_member));
        if (!selectionMode) {
            final ArrayList<DropDownItem> items = new ArrayList<DropDownItem>();
            final DropDownItem addMember = DropDownItem.create(R.drawable.alm_add_contacts_normal,
                    getString(R.string.alm_biz_project_addmember), null
            );
            items.add(addMember);
            // The menu holds a single item, so position 0 is the add-member entry that starts the
            // contact picker.
            addPopDownActionBar(R.drawable.alm_more_horizontal, items, new DropDownPopWindow.DropDownPopWindowListener() {

                // The built DropDownPopWindowListener has only onItemClick.
                public void onDismiss() {
                }

                public void onShowStateChanged(boolean visible) {
                }

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id,
                        Object item) {
                    if (position == 0) {
                        pickContacts();
                    }
                }

            });

            memberController.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Rows that are not ProjectMemberModel instances are ignored, so only member
                    // rows open anything.
                    final Object itemAtPosition = parent.getItemAtPosition(position);
                    final ProjectMemberModel mm;
                    if (itemAtPosition instanceof ProjectMemberModel) {
                        mm = (ProjectMemberModel) itemAtPosition;
                    } else {
                        mm = null;
                    }
                    if (mm != null) {
                        openMember(mm);
                    }
                }
            });

        }
        setTitle(getString(R.string.alm_biz_project_member));
    }
    
    /**
     * open member detail activity
     */
    private void openMember(ProjectMemberModel mm) {
        // A member whose alias email matches the signed-in account name, ignoring letter case,
        // opens the user's own info page; an empty alias falls through to the generic contact
        // detail page.
        if (!TextUtils.isEmpty(mm.aliasEmail) &&
                mm.aliasEmail.equalsIgnoreCase(account.accountName)) {
            AliMailContactInterface.getInterfaceImpl().nav2ContactMyInfoPage(this, account.accountName);
        } else {
            String accountDisplayName = mm.displayName;
            AliMailContactInterface.getInterfaceImpl().navContactDetail(this, account.accountName, accountDisplayName, mm.aliasEmail, 101);
        }
    }

    
    private void pickContacts() {
        // Request code 1 is what onActivityResult matches to hand the picked contacts to
        // addMembers.
        AliMailContactInterface.getInterfaceImpl().nav2PickContact(this, account.accountName, 1);
    }
    
    
    private void setupSelection() {
        if (selectionMode) {
            // updateDoneButton, called right after, sets the button's first enabled state from the
            // adapter's current selection.
            doneButton = addActionBar(R.drawable.alm_btn_done, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmSelection();
                }
            });
            updateDoneButton();
            
            memberAdapter.setSelectable(true);
            memberController.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    final Object itemAtPosition = parent.getItemAtPosition(position);
                    if (itemAtPosition instanceof ProjectMemberModel) {
                        final ProjectMemberModel mm = (ProjectMemberModel) itemAtPosition;
                        // Only members with modelType 1 can be toggled; other rows return here
                        // before the selection or the done button changes.
                        if (mm == null || mm.modelType != 1) {
                            return;
                        }
                        if (memberAdapter.isSelected(mm.aliasEmail)) {
                            memberAdapter.unselect(mm.aliasEmail);
                            memberAdapter.notifyDataSetChanged();
                        } else {
                            // In single-selection mode the old choice is cleared first: with A
                            // selected, tapping B leaves only B, and tapping B again unselects it,
                            // leaving none and disabling done.
                            if (singleSelection) {
                                memberAdapter.clearSelection();
                            }
                            memberAdapter.select(mm);
                            memberAdapter.notifyDataSetChanged();
                        }
                    }
                    updateDoneButton();
                }
            });
        }
    }
    
    private void updateDoneButton() {
        if (doneButton != null) {
            if (memberAdapter != null && memberAdapter.hasSelection()) {
                doneButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
            }
        }
    }
    
    private void confirmSelection() {
        // With at least one member selected, the list goes back under projectMembers with
        // RESULT_OK; otherwise the caller gets RESULT_CANCELED with no data.
        if (memberAdapter.hasSelection()) {
            final Intent i = new Intent();
            i.putParcelableArrayListExtra("projectMembers", memberAdapter.getSelectedMembers());
            setResult(Activity.RESULT_OK, i);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller and closes any progress dialog still showing from an unfinished
        // add request.
        memberController.destroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * 
     * 添加人，得到新的数据，刷新列表
     */
    private ResultCallback<List<ProjectMemberModel>> addMembersListener = new ResultCallback<List<ProjectMemberModel>>() {

        @Override
        public void onSuccess(List<ProjectMemberModel> projectModels) {
            handleMembers(projectModels);
        }
        
        public void handleMembers(List<ProjectMemberModel> projectModels) {
            // Hands the returned members to the controller for the displayed list, then closes the
            // progress dialog.
            memberController.addMembers(projectModels);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        
        @Override
        public void onException(AlimeiSdkException exception) {
            // On failure the dialog closes and an error dialog is shown under the add-members
            // title; the list is left as it was.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ProjectDialogs.showError(ProjectMembersActivity.this, R.string.alm_biz_project_add_members, exception);
        }
    };
    
    private void addMembers(Intent i) {
        // The dialog is shown before the extras are checked, so an empty or missing pick shows it
        // briefly and then dismisses it.
        if (progressDialog == null) {
            progressDialog = ProjectDialogs.createProgressDialog(this, R.string.alm_biz_project_add_members,
                    R.string.alm_biz_project_handler_progress);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The picker returns AddressModel entries, and only their address strings are sent; for
        // example, two picked contacts become a two-element string list.
        final ArrayList<AddressModel> members = i.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
        if (members == null || members.size() == 0) {
            progressDialog.dismiss();
            return;
        }
        final ArrayList<String> ms = new ArrayList<String>(members.size());
        for (AddressModel c : members) {
            ms.add(c.address);
        }
        // The call is asynchronous; addMembersListener receives the outcome and closes the dialog
        // on both paths.
        AlimeiBig
                .getProjectApi(account.accountName)
                .addProjectMembers(projectId, true, ms, addMembersListener);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Only the contact-picker result with RESULT_OK and non-null data triggers an add; every
        // other request code is ignored.
        case 1:
            // add members
            if (RESULT_OK == resultCode && data != null) {
                addMembers(data);
            }
        default:
            break;
        }
    }


}
