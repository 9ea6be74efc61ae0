/*
 * Lets the user pick a destination folder in a space, then copies or moves a set of files into it.
 * Each folder level is its own instance: tapping a folder pushes a new instance for that path onto
 * the back stack with the same account, target, action and file ids, and back pops to the parent.
 * Each instance registers an observer on the account's space displayer, points it at its path and
 * lists only directories whenever data arrives. Confirm runs copy for action 1 or move for action
 * 2 on the current path, then finishes the host with RESULT_OK.
 */
package com.alibaba.space.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util2.ViewUtils2;
import app.util2.ToastUtils2;

import space.AnimIds;
import space.LayoutIds;
import space.StringIds;
import space.ViewIds;

import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.displayer.SpaceDisplayer;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.RetModel;
import com.alibaba.alimei.space.utils.SpaceUtils;
import com.alibaba.space.fragment.base.BaseSpaceFragment;

import space.FileListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.dialog.InputDialog;

public class DirSelectFragment extends BaseSpaceFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;
    private TextView pathView;
    private View createDirButton;
    private TextView confirmButton;

    private FileListAdapter adapter;
    private String accountName;
    private String target;
    /**
     * 1 means copy and 2 means move; parseArguments rejects values of 0 or less, and an absent
     * value defaults to -1.
     */
    private int action;
    /**
     * Ids of the files to copy or move, handed unchanged to every deeper level.
     */
    private long[] fileIds;
    /**
     * Path this level shows, and the destination used when confirming or creating a folder.
     */
    private String path;

    private SpaceDisplayer displayer;
    /**
     * Called by the displayer; each callback that carries data rebuilds the list from the
     * displayer's data for this level's target and path.
     */
    private DisplayerObserver observer = new DisplayerObserver() {

        private void refreshDirectories() {
            // The data is read under the target as transformed by SpaceUtils.getTarget.
            String myTarget = SpaceUtils.getTarget(target);
            String myPath = path;
            List<FileModel> fileModels = displayer.getDataList(myTarget, myPath);
            ArrayList<FileModel> dirs = new ArrayList<>();
            // Files are filtered out so only folders can be chosen; a null or empty list clears
            // the adapter.
            if (null != fileModels && fileModels.size() > 0) {
                for (FileModel model : fileModels) {
                    if (model.isDirectory()) {
                        dirs.add(model);
                    }
                }
            }
            adapter.replaceItems(dirs);
        }

        @Override
        public void onDataChanged() {
            refreshDirectories();
        }

        @Override
        public void onPreloadSuccess() {
            refreshDirectories();
        }

        // Load starts and load errors leave the current list as it is.
        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onLoadSuccess() {
            refreshDirectories();
        }

        @Override
        public void onLoadError(AlimeiSdkException exception) {
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(LayoutIds.fragment_dir_select, null);
        listView = (ListView) ViewUtils2.findView(contentView, ViewIds.dir_list);
        pathView = (TextView) ViewUtils2.findView(contentView, ViewIds.title);
        createDirButton = (View) ViewUtils2.findView(contentView, ViewIds.create_dir);
        confirmButton = (TextView) ViewUtils2.findView(contentView, ViewIds.confirm);
        // Only the back button is wired here; the other listeners are set in onActivityCreated,
        // once the adapter exists.
        View backView = (View) ViewUtils2.findView(contentView, ViewIds.back);
        backView.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new FileListAdapter(getActivity(), accountName);
        listView.setAdapter(this.adapter);

        listView.setOnItemClickListener(this);
        createDirButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The title shows the path as converted by SpaceUtils.replacePath, while copy, move and
        // create use the raw path.
        pathView.setText(SpaceUtils.replacePath(path));

        // initDisplayer registers the observer that writes to the adapter, so it runs after the
        // adapter is set.
        initDisplayer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (ViewIds.create_dir == id) {
            showCreateDirDialog();
        } else if (ViewIds.confirm == id) {
            performAction();
        } else if (ViewIds.back == id){
            if (getActivity() == null) {
                return;
            }
            getActivity().onBackPressed();
        }
    }

    private void performAction() {
        // Other action values do nothing; parseArguments guarantees only that action is positive.
        switch (action) {
            case 1:
                copyFiles();
                break;
            case 2:
                moveFiles();
                break;
        }
    }

    private void copyFiles() {
        // Boxes the primitive array into the List<Long> the API takes, e.g. {5, 9} becomes [5, 9].
        ArrayList<Long> fileIdList = new ArrayList<>(fileIds.length);
        for (long fileId : fileIds) {
            fileIdList.add(fileId);
        }

        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        spaceApi.copyFileById(target, fileIdList, path, new ResultCallback<List<RetModel>>() {
            @Override
            public void onSuccess(List<RetModel> result) {
                // The reply is ignored once the fragment is no longer active.
                if (!isActive()) {
                    return;
                }
                int errorFileCount = 0;
                // Each RetModel reports one file; the toast shows how many failed, e.g. 2, or the
                // success text when none did, and the host finishes with RESULT_OK in both cases.
                for (RetModel retModel : result) {
                    if (!retModel.isSuccess()) {
                        errorFileCount++;
                    }
                }
                ToastUtils2.showShortToast(getActivity(), errorFileCount > 0 ? String.format(getString(StringIds.copy_failed_format), errorFileCount) : getString(StringIds.copy_success));
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!isActive()) {
                    return;
                }
                ToastUtils2.showShortToast(getActivity(), exception.getErrorMsg());
            }
        });
    }

    private void moveFiles() {
        ArrayList<Long> fileIdList = new ArrayList<>(fileIds.length);
        for (long fileId : fileIds) {
            fileIdList.add(fileId);
        }

        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        spaceApi.moveFileById(target, fileIdList, path, new com.alibaba.alimei.framework.ResultCallback<List<RetModel>>() {
            @Override
            public void onSuccess(List<RetModel> result) {
                // Here a detached fragment is detected through a null activity.
                if (getActivity() == null) {
                    return;
                }

                // A null result list is treated as a failure and the screen stays open.
                if(result == null){
                    ToastUtils2.showShortToast(getActivity(), StringIds.move_failed_format);
                    return;
                }

                int errorFileCount = 0;
                for (RetModel retModel : result) {
                    if (!retModel.isSuccess()) {
                        errorFileCount++;
                    }
                }
                ToastUtils2.showShortToast(getActivity(), errorFileCount > 0 ? String.format(getString(StringIds.move_failed_format), errorFileCount) : getString(StringIds.move_success));
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!isActive()) {
                    return;
                }
                ToastUtils2.showShortToast(getActivity(), exception.getErrorMsg());
            }
        });
    }


    /**
     * Asks for a folder name and creates it under the current path; the success callback only
     * toasts, so the list changes only through the displayer observer.
     */
    private void showCreateDirDialog() {
        final Context ctx = getActivity().getApplicationContext();

        final InputDialog dialog = InputDialog.create4(getActivity());
        dialog.setTitle(StringIds.create_dir_title);
        dialog.setHint(StringIds.create_dir_hint);
        dialog.setNegativeButton(ctx.getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(ctx.getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dirName = (String) dialog.getText();
                SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
                // An empty name or a missing API leaves the dialog open and sends nothing.
                if (null == spaceApi || TextUtils.isEmpty(dirName)) {
                    return;
                }

                spaceApi.createDir(target, path, dirName, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if(isActive()){
                            ToastUtils2.showShortToast(getActivity(), StringIds.create_dir_success);
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        if(isActive()){
                            ToastUtils2.showShortToast(getActivity(), getActivity().getString(StringIds.create_dir_failed) + ", " +  exception.getErrorMsg());
                        }
                    }
                });
                // The dialog closes as soon as the request is sent, before its result arrives.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an account name or a positive action the fragment asks its host to go back.
        if(!parseArguments()){
            getActivity().onBackPressed();
            return;
        }
    }

    private boolean parseArguments() {
        Bundle bundle = getArguments();
        accountName = bundle.getString("accountName", null);
        target = bundle.getString("target", null);
        path = bundle.getString("path", null);
        action = bundle.getInt("action", -1);
        fileIds = bundle.getLongArray("fileIds");

        // Both an account name and a positive action are required; target, path and file ids may
        // be absent.
        return !TextUtils.isEmpty(accountName) && action > 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the observer stops the displayer from calling into this fragment's adapter;
        // displayer is null if onActivityCreated never ran.
        if (displayer != null) {
            displayer.unregisterObserver(observer);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        // The adapter receives only directories from the observer, so the tapped entry's path
        // becomes the next level's path.
        FileModel spaceModel = adapter.getItem(position);

        Fragment fragment = new DirSelectFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The new level slides in with enter while this one uses exit, and pop_exit plays when
        // back removes the new level; the pop-enter slot has no animation.
        transaction.setCustomAnimations(AnimIds.enter, AnimIds.exit, 0, AnimIds.pop_exit);
        Bundle args = new Bundle();
        args.putString("accountName", accountName);
        args.putString("target", target);
        args.putString("path", spaceModel.mPath);
        args.putLongArray("fileIds", fileIds);
        args.putInt("action", action);
        fragment.setArguments(args);
        // The new level is added over this one in the activity content view without removing it,
        // and the back stack entry lets back return here; committing with state loss allowed
        // avoids an exception on taps after the state has been saved.
        transaction.add(android.R.id.content, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void initDisplayer() {
        // The confirm label matches the action; any other value keeps the layout's text.
        switch (action) {
            case 1:
                confirmButton.setText(StringIds.copy);
                break;
            case 2:
                confirmButton.setText(StringIds.move);
                break;
        }

        displayer = createDisplayer();
        displayer.registerObserver(observer);
        // Points the displayer at this level's target and path; the observer callbacks that follow
        // fill the list.
        displayer.switchPath(target, path);
    }

    private SpaceDisplayer createDisplayer() {
        return AliSpaceSDK.getSpaceDisplayer(accountName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
