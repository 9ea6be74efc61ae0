package com.alibaba.alimei.biz.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.big.model.ProjectMemberModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.big.model.TodoModel;
import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.biz.project.ProjectMembersActivity;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.v2.data.TodoMember;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.util.DateWheelDialog;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoNewFragment extends TodoBaseFragment {

    private EditText categoryEdit;
    private EditText todoEdit;
    private TextView membersView;
    private TextView timeView;
    /**
     * Contact picked outside project mode; once set, buildAssignees uses it instead of the stored
     * assignee.
     */
    private AddressModel address;
    private LinearLayout categoryContainer;
    private LinearLayout todoContainer;
    private ImageView completeStatusView;
    /**
     * The fragment's argument bundle; isLoading adds its result entries to it and sends the whole
     * bundle back, so the input keys travel with the result.
     */
    private Bundle arguments;
    private boolean projectMode;
    private ProjectModel project;
    /**
     * Member picked in project mode from the request-100 result.
     */
    private ProjectMemberModel projectMember;
    /**
     * Form mode 0 to 3; getInt yields 0 when the key is absent.
     */
    private int type;
    private long deadline;
    private String assignees;
    private TodoModel todoItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alm_todo_new_fragment, null);
        projectMode = ((BaseTodoActivity) getActivity()).isFromProject();
        if (projectMode) {
            project = ((BaseTodoActivity) getActivity()).getProject();
        }
        categoryContainer = (LinearLayout) view.findViewById(R.id.ll_category);
        todoContainer = (LinearLayout) view.findViewById(R.id.ll_todo);
        categoryEdit = (EditText) view.findViewById(R.id.et_category);
        todoEdit = (EditText) view.findViewById(R.id.et_todo);
        membersView = (TextView) view.findViewById(R.id.tv_members);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        arguments = getArguments();
        type = arguments.getInt("type_todo_new");
        todoItem = arguments.getParcelable("todo_item");
        // The mode picks which rows are visible and replaces the title the activity set in
        // onCreate.
        if (type == 0) {
            categoryContainer.setVisibility(View.VISIBLE);
            todoContainer.setVisibility(View.VISIBLE);
            ((TodoNewActivity) getActivity()).updateTitleBar(" ", "新建任务分类", " ");
            showKeyboard(categoryEdit);
        } else if (type == 1) {
            categoryContainer.setVisibility(View.GONE);
            todoContainer.setVisibility(View.VISIBLE);
            ((TodoNewActivity) getActivity()).updateTitleBar(" ", "新建任务", " ");
            showKeyboard(todoEdit);
        } else if (type == 2) {
            categoryContainer.setVisibility(View.VISIBLE);
            todoContainer.setVisibility(View.GONE);
            categoryEdit.setText(todoItem.name);
            categoryEdit.setSelection(categoryEdit.getText().length());
            ((TodoNewActivity) getActivity()).updateTitleBar(" ", "任务分类详情", " ");
        } else if (type == 3) {
            categoryContainer.setVisibility(View.GONE);
            todoContainer.setVisibility(View.VISIBLE);
            todoEdit.setText(todoItem.subject);
            todoEdit.setSelection(todoEdit.getText().length());
            if (!TextUtils.isEmpty(todoItem.deadline)) {
                try {
                    // A non-numeric deadline is ignored and leaves deadline at 0, and setDateText
                    // below then shows the placeholder text.
                    deadline = Long.valueOf(todoItem.deadline);
                } catch (Exception ignore) {

                }
            }
            assignees = todoItem.assignee;
            ((TodoNewActivity) getActivity()).updateTitleBar(" ", "任务详情", " ");
            showAssignee(todoItem.assignee);
            setDateText(false, todoItem.deadline);
            completeStatusView = (ImageView) view.findViewById(R.id.iv_complete_status);
            // Only status 1 shows the checked icon; any other value shows it unchecked.
            if (todoItem.status == 1) {
                completeStatusView.setImageResource(R.drawable.alm_todo_checkbox_checked);
            } else {
                completeStatusView.setImageResource(R.drawable.alm_todo_checkbox_uncheck);
            }
        }
        timeView.setOnClickListener(this);
        membersView.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean isLoading() {

        Intent in = new Intent();
        TodoModel newTodo = new TodoModel();
        if (type == 0) {
            newTodo.accountId = AlimeiBig.getAccountApi().getDefaultUserAccount().getId();
            // Temporary ids are "tempId:" plus the current millis, so millis 5000 give
            // "tempId:5000".
            newTodo.categoryId = "tempId:" + System.currentTimeMillis();
            newTodo.type = 0;
            newTodo.name = categoryEdit.getText().toString();
            String content = newTodo.name.replace(" ", "");
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show("请输入任务分类");
                return true;
            }
            newTodo.createTime = System.currentTimeMillis();
            newTodo.spaceId = ((BaseTodoActivity) getActivity()).getSpaceId();
            // New records get local_status 3, while edits in modes 2 and 3 get 1.
            newTodo.local_status = 3;
            arguments.putParcelable("add_todo_category_item", newTodo);

            // A new category may come with its first todo item
            String addTodoItem = todoEdit.getText().toString().replace(" ", "");
            if (!TextUtils.isEmpty(addTodoItem)) {
                TodoModel todoModel = new TodoModel();
                todoModel.accountId = AlimeiBig.getAccountApi().getDefaultUserAccount().getId();
                todoModel.categoryId = newTodo.categoryId;
                todoModel.type = 1;
                todoModel.todoId = "tempId:" + System.currentTimeMillis();
                todoModel.subject = todoEdit.getText().toString();
                todoModel.assignee = buildAssignees();
                todoModel.creator = buildCreatorMember();
                todoModel.deadline = buildDeadline();
                todoModel.createTime = newTodo.createTime;
                todoModel.spaceId = ((BaseTodoActivity) getActivity()).getSpaceId();
                todoModel.local_status = 3;
                arguments.putParcelable("add_todo_item", todoModel);
            }
        } else if (type == 1) {
            newTodo.subject = todoEdit.getText().toString();
            if (!TextUtils.isEmpty(newTodo.subject.replace(" ", ""))) {
                newTodo.accountId = todoItem.accountId;
                newTodo.categoryId = todoItem.categoryId;
                newTodo.todoId = "tempId:" + System.currentTimeMillis();
                newTodo.type = 1;
                newTodo.assignee = buildAssignees();
                newTodo.creator = buildCreatorMember();
                newTodo.deadline = buildDeadline();
                newTodo.spaceId = ((BaseTodoActivity) getActivity()).getSpaceId();
                newTodo.createTime = System.currentTimeMillis();
                newTodo.local_status = 3;
                arguments.putParcelable("add_todo_item", newTodo);
            } else {
                ToastUtils.show("请输入任务内容");
                return true;
            }
        } else if (type == 2) {
            // Modes 2 and 3 change the parcel read from the arguments in place, so its ids and
            // other fields are kept.
            newTodo = todoItem;
            newTodo.name = categoryEdit.getText().toString();
            newTodo.local_status = 1;
            String content = newTodo.name.replace(" ", "");
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show("请输入任务分类");
                return true;
            }
            // The renamed category is returned under "add_todo_item", not under the category key
            // used in mode 0.
            arguments.putParcelable("add_todo_item", newTodo);
        } else if (type == 3) {
            newTodo = todoItem;
            newTodo.subject = todoEdit.getText().toString();
            if (!TextUtils.isEmpty(newTodo.subject.replace(" ", ""))) {
                newTodo.assignee = buildAssignees();
                newTodo.creator = buildCreatorMember();
                newTodo.deadline = buildDeadline();
                newTodo.local_status = 1;
                arguments.putParcelable("add_todo_item", newTodo);
            } else {
                ToastUtils.show("请输入任务内容");
                return true;
            }
        }
        in.putExtras(arguments);
        getActivity().setResult(Activity.RESULT_OK, in);
        getActivity().finish();
        return true;
    }

    /**
     * Builds a one-element JSON array [{"displayName":…,"aliasEmail":…}] from the pick that
     * matches the mode; if only a pick from the other mode is set, both fields stay empty strings.
     * With no pick it returns assignees, which is null outside mode 3.
     */
    public String buildAssignees() {
        // Keep the existing assignees unless a new one was picked
        if (projectMember != null || address != null) {
            String displayName = "";
            String aliasEmail = "";
            if (projectMode) {
                if (projectMember != null) {
                    displayName = projectMember.displayName;
                    aliasEmail = projectMember.aliasEmail;
                }
            } else {
                if (address != null) {
                    displayName = address.alias;
                    aliasEmail = address.address;
                }
            }
            try {
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("displayName", displayName);
                object.put("aliasEmail", aliasEmail);
                array.put(object);
                return array.toString();
            } catch (Exception e) {
                return "";
            }
        }
        return assignees;
    }

    public String buildCreatorMember() {
        TodoMember todoMember = new TodoMember();
        UserAccountModel userAccountModel = AlimeiBig.getAccountApi().getDefaultUserAccount();
        todoMember.aliasEmail = userAccountModel.accountName;
        todoMember.displayName = userAccountModel.nickName;
        return todoMember.toString();
    }

    public String buildDeadline() {
        String time = "";
        // The placeholder text means no deadline and yields ""; otherwise deadline becomes its
        // decimal string, so 5000 gives "5000".
        if (timeView.getText().toString().equals("截止时间")) {
            return time;
        }
        return (time + deadline);
    }

    @Override
    public void onClick(View v) {
        if (v == timeView) {
            if (type == 3) {
                if (timeView.getText().toString().equals("截止时间")) {
                    showDatePicker(true);
                } else {
                    showDatePicker(false);
                }
            } else {
                showDatePicker(true);
            }
        } else if (v == membersView) {
            // In project mode the picker lists this project's members with single selection under
            // request code 100, handled in onActivityResult below.
            if (((BaseTodoActivity) getActivity()).isFromProject()) {
                Intent intent = new Intent(getActivity(), ProjectMembersActivity.class);
                intent.putExtra("projectId", project.projectId);
                intent.putExtra("isSelectionMode", true);
                intent.putExtra("singleSelection", true);
                startActivityForResult(intent, 100);
            } else {
                // Started from the activity: TodoNewActivity hands request code 0 on to this form.
                AliMailContactInterface.getInterfaceImpl().nav2PickContact(getActivity(),
                        AlimeiBig.getAccountApi().getDefaultAccountName(), 0,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first picked contact is used and its alias is shown; an empty list
                // keeps the previous pick.
                ArrayList<AddressModel> addresses = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
                if (addresses.size() > 0) {
                    AddressModel addressModel = addresses.get(0);
                    membersView.setText(addressModel.alias);
                    address = addressModel;
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first selected member is used and its display name is shown; an empty
                // list keeps the previous pick.
                ArrayList<ProjectMemberModel> projectMemberModels = data.getParcelableArrayListExtra("projectMembers");
                if (projectMemberModels.size() > 0) {
                    ProjectMemberModel projectMemberModel = projectMemberModels.get(0);
                    String name = projectMemberModel.displayName;
                    membersView.setText(name);
                    projectMember = projectMemberModel;
                }
            }
        }
    }

    private void showDatePicker(boolean add) {
        DateWheelDialog dialog = new DateWheelDialog(getActivity(), 3,
                null, 28);
        dialog.setOnDateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag carries the chosen time as a Long in milliseconds.
                long time = (long) v.getTag();
                // The cutoff is now minus one day (86,400,000 ms), so an earlier time today is
                // accepted; with now at 100,000,000 any time up to 13,600,000 is rejected.
                if (time <= System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) {
                    Toast.makeText(getActivity(), "只能选择从现在开始以后的时间", Toast.LENGTH_SHORT).show();
                } else {
                    Time t = new Time();
                    t.set(time);
                    // Round-trips the value through Time, whose toMillis(true) ignores the
                    // daylight-saving flag.
                    deadline = t.toMillis(true);
                    // Showing the date replaces the placeholder, so buildDeadline will return the
                    // new deadline.
                    setDateText(false, deadline + "");
                }
            }
        });
        dialog.showDialog();
    }

    private void showAssignee(String assignee) {
        JSONArray jsonArray;
        if (!TextUtils.isEmpty(assignee)) {
            try {
                jsonArray = new JSONArray(assignee);
                if (jsonArray.length() > 0) {
                    JSONObject object = jsonArray.getJSONObject(0);
                    if (!TextUtils.isEmpty(object.getString("displayName"))) {
                        membersView.setText(object.getString("displayName"));
                    } else {
                        membersView.setText(R.string.todo_assignee);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The today branch prints the current date without zero padding and adds 1 because Calendar
     * months start at 0. Otherwise the millis are formatted and only the part before the space,
     * the yyyy-MM-dd date, is kept. Empty or non-numeric input shows the placeholder, which
     * buildDeadline reads as no deadline.
     */
    private void setDateText(boolean today, String time) {
        if (today) {
            Calendar localCal = Calendar.getInstance();
            int year = localCal.get(Calendar.YEAR);
            int month = localCal.get(Calendar.MONTH) + 1;
            int day = localCal.get(Calendar.DATE);
            timeView.setText("" + year + "-" + month + "-" + day);
        } else {
            if (TextUtils.isEmpty(time)) {
                timeView.setText("截止时间");
            } else {
                try {
                    SimpleDateFormat smd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    String datas = smd.format(Long.valueOf(time));
                    datas = datas.split(" ")[0];
                    timeView.setText(datas);
                } catch (Exception e) {
                    timeView.setText("截止时间");
                }
            }
        }
    }
}
