package com.alibaba.alimei.biz.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.cloudmail.R;

public class TodoNewActivity extends BaseTodoActivity {

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, TodoNewActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, 0);
    }

    public static void startForProject(Activity activity, ProjectModel project) {
        Intent intent = new Intent(activity, TodoNewActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("from_project", project);
        args.putInt("type_todo_new", 0);
        intent.putExtras(args);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_todo_new_activity);
        updateTitleBar(" ", "新建任务", " ");
        setActionBarBackDrawable(R.drawable.alm_todo_new_cancel, false);
        setNextLeftDrawable(getResources().getDrawable(R.drawable.alm_todo_new_ok));
        setNextEnabled(true);
        // On recreation the fragment manager has already restored the fragment, so it is reused
        // instead of adding a second one; a first launch builds it from the intent extras.
        Fragment restored = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored instanceof TodoNewFragment) {
            fragment = (TodoNewFragment) restored;
        } else {
            addFragment(getIntent().getExtras());
        }
    }

    public void addFragment(Bundle args) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        TodoNewFragment todoNewFragment = new TodoNewFragment();
        todoNewFragment.setArguments(args);
        fragment = todoNewFragment;
        transaction.add(R.id.fragment_container, todoNewFragment);
        // Allowing state loss lets the add go through even after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onNextClick() {
        fragment.isLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including the contact picker that the fragment starts with request code 0,
        // reaches the fragment before the superclass handling.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
