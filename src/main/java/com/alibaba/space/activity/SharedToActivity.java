/*
 * Lists the files an account has shared out for a target and lets the user cancel a share.
 * onCreate finishes at once unless accountName is non-empty; otherwise it sets up the action bar
 * and list, starts loading, and binds the listeners. Every load, whether it is the first load, a
 * pull-to-refresh or load-more, requests from offset 0 a window of the current item count plus 20
 * and replaces the adapter items. Tapping an item opens FileDetailActivity with shared-to rights.
 * A long press opens a MenuDialog that carries the file as payload, and its action is handled in
 * onItemAction.
 */
package com.alibaba.space.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.util2.ToastUtils2;
import utils.DensityUtils;

import space.ViewIds;
import space.LayoutIds;
import space.StringIds;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.RetModel;
import com.alibaba.alimei.space.model.ShareToResultModel;
import com.alibaba.alimei.space.model.SharedToFileModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.space.activity.base.BaseSpaceActivity;
import com.alibaba.space.dialog.MenuDialog;

import space.FileListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.menu.MenuItem2;

import app.dialog.BaseDialog;

/**
 * 分享出的文件列表
 */
public class SharedToActivity extends BaseSpaceActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, MenuDialog.ItemActionListener,
        CommonListView.CommonListListener {

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity, since starting an
     * activity from a non-Activity context needs it.
     */
    public static void launch(final Context context, String accountName, String target) {
        Intent intent = new Intent(context, SharedToActivity.class);
        intent.putExtra("accountName", accountName);
        intent.putExtra("target", target);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    private String accountName;
    private String target;

    private CommonListView listView;

    private FileListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView and returning keeps the rest of setup from running
        // without an account.
        if (!readIntentExtras()) {
            finish();
            return;
        }

        setContentView(LayoutIds.activitySharedTo);
        initList();
        loadSharedFiles();
        bindListListeners();
    }

    /**
     * Only an empty accountName fails here; target may be null and is passed on as is.
     */
    private boolean readIntentExtras() {
        Intent intent = getIntent();
        accountName = intent.getStringExtra("accountName");
        target = intent.getStringExtra("target");
        return !TextUtils.isEmpty(accountName);
    }

    private void bindListListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setCommonListener(this);
    }

    private void initList() {
        initActionBar();

        listView = (CommonListView) retrieveView(ViewIds.list);
        adapter = new FileListAdapter(this, accountName);
        listView.setAdapter(adapter);
    }

    private void loadSharedFiles() {
        SpaceApi api = AliSpaceSDK.getSpaceApi(accountName);
        if (api == null) {
            return;
        }

        ResultCallback<SharedToFileModel> callback = new ResultCallback<SharedToFileModel>() {
            @Override
            public void onSuccess(SharedToFileModel data) {
                listView.stopRefresh();
                // A null model or a null list shows the empty state. A non-null empty list goes to
                // showList with no items, and the footer stays off because count is 0.
                if (data == null || data.getFileModels() == null) {
                    listView.showEmpty();
                    listView.setFooterEnabled(false);
                } else {
                    listView.showList();
                    List<FileModel> result = data.getFileModels();
                    adapter.setItems(result);
                    // For example, 40 items turn the footer on, while 35 or 0 items turn it off.
                    int count = result.size();
                    // a full page means more items may follow
                    if (count > 0 && count % 20 == 0) {
                        listView.setFooterEnabled(true);
                    } else {
                        listView.setFooterEnabled(false);
                    }
                }
            }
            @Override
            public void onException(AlimeiSdkException exception) {
                listView.stopRefresh();
                ToastUtils2.showShortToast(getApplicationContext(), getString(StringIds.loadFailed) + ", " + exception.getErrorMsg());
                // On failure the items already shown are kept; the empty state appears only when
                // the adapter holds nothing.
                if (adapter.getCount() == 0) {
                    listView.showEmpty();
                    listView.setFooterEnabled(false);
                }
            }
        };

        // The window grows by one page each time. The first load asks for 0 + 20 items, and with
        // 20 shown the next asks for 40 from offset 0.
        int count = adapter.getCount() + 20;
        api.listSharedToFiles(target, 0, count, callback);
    }

    private void initActionBar() {
        ((View) retrieveView(ViewIds.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView titleTextView = (TextView) retrieveView(ViewIds.title);
        titleTextView.setText(StringIds.sharedToTitle);
    }

    @Override
    public void onItemAction(MenuItem2 item, MenuDialog dialog) {
        // The payload is the FileModel set in onItemLongClick. Whether the dialog closes depends
        // on each item's shouldDismiss.
        switch (item.getAction()) {
            case 8: {
                cancelShare((FileModel) dialog.getPayload());
                if (item.shouldDismiss()) {
                    dialog.dismiss();
                }
                break;
            }
            case 4: {
                confirmDelete((FileModel) dialog.getPayload());
                if (item.shouldDismiss()) {
                    dialog.dismiss();
                }
                break;
            }
        }
    }

    /**
     * A null file is ignored silently, while an empty mItemId shows the failure toast without
     * calling the API.
     */
    private void cancelShare(final FileModel file) {
        if (file == null) {
            return;
        }

        if (TextUtils.isEmpty(file.mItemId)) {
            ToastUtils2.showShortToast(getApplicationContext(), StringIds.cancelShareFailed);
            return;
        }

        SpaceApi api = AliSpaceSDK.getSpaceApi(accountName);
        if (api == null) {
            return;
        }

        ResultCallback<List<ShareToResultModel>> callback = new ResultCallback<List<ShareToResultModel>>() {
            @Override
            public void onSuccess(List<ShareToResultModel> data) {
                if (DensityUtils.isActivityFinished(SharedToActivity.this)) {
                    return;
                }

                // Null or empty data counts as full success. Otherwise each entry's failedEmail is joined
                // with commas and the trailing comma is dropped, for example "x,y" followed by the
                // failure text.
                if (data == null || data.isEmpty()) {
                    ToastUtils2.showShortToast(getApplicationContext(), StringIds.cancelShareSuccess);
                    loadSharedFiles();
                } else {
                    StringBuilder failedShareEmails = new StringBuilder();
                    for (ShareToResultModel result : data) {
                        failedShareEmails.append(result.failedEmail).append(",");
                    }

                    // Non-empty data means at least one comma was appended, so there is always a
                    // last character to remove.
                    failedShareEmails.deleteCharAt(failedShareEmails.length() - 1);
                    ToastUtils2.showShortToast(getApplicationContext(), failedShareEmails + " " +
                            getString(StringIds.cancelShareFailed));
                }
                // The list is reloaded in both branches.
                loadSharedFiles();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                // The failure toast carries no error message, and the list is not reloaded.
                if (DensityUtils.isActivityFinished(SharedToActivity.this)) {
                    return;
                }
                ToastUtils2.showShortToast(getApplicationContext(), StringIds.cancelShareFailed);
            }
        };

        // The call sends the file's item id together with its current share list.
        api.cancelShareFile(target, file.mItemId, file.mShareList, callback);
    }

    private void confirmDelete(final FileModel file) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(StringIds.deleteConfirm);
        dialog.setPositiveButton(getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single file is wrapped in a list because deleteFiles takes a list.
                deleteFiles(Arrays.asList(file));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteFiles(List<FileModel> list) {
        // The input is copied into a new ArrayList before it is passed to the API.
        ArrayList<FileModel> selectedModels = new ArrayList<>(list.size());
        selectedModels.addAll(list);

        SpaceApi api = AliSpaceSDK.getSpaceApi(accountName);
        if (api == null) {
            return;
        }

        api.deleteFiles(target, selectedModels, new ResultCallback<List<RetModel>>() {
            @Override
            public void onSuccess(List<RetModel> data) {
                if (!DensityUtils.isActivityFinished(SharedToActivity.this)) {
                    boolean success = true;
                    // Any failed entry makes the whole result partial, and an empty result list
                    // counts as success. The list is not reloaded after a delete.
                    for (RetModel result : data) {
                        if (!result.isSuccess()) {
                            success = false;
                        }
                    }

                    if (success) {
                        ToastUtils2.showShortToast(getApplicationContext(), StringIds.deleteSuccess);
                    } else {
                        ToastUtils2.showShortToast(getApplicationContext(), StringIds.deleteNotAllSucceeded);
                    }
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!DensityUtils.isActivityFinished(SharedToActivity.this)) {
                    ToastUtils2.showShortToast(getApplicationContext(),
                            getApplicationContext().getString(StringIds.deleteFailed) + ", " + exception.getErrorMsg());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileModel file = adapter.getItem(position);
        // Details always open with the fixed shared-to permission model, not with a permission
        // read from the file.
        FileDetailActivity.start(this, accountName, target, file, SpacePermissionModel.newSharedToRight());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Resources resources = AliSpaceSDK.getAppContext().getResources();
        FileModel file = adapter.getItem(position);
        String source = file.mName;

        ArrayList<MenuItem2> items = new ArrayList<>();
        String cancelShareText = resources.getString(StringIds.cancelShare);
        // The long-press menu holds only the cancel-share entry, action 8.
        items.add(MenuItem2.ofTitle(8, cancelShareText));

        MenuDialog menuDialog = new MenuDialog(view.getContext());
        // The dialog is shown before its items, title and payload are set.
        menuDialog.show();
        menuDialog.setGravity2(Gravity.CENTER);
        menuDialog.setOnMenuItemSelectedListener(this);
        menuDialog.updateItems(items);
        menuDialog.setTitleText(source);
        menuDialog.setPayload(file);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onLoadMore() {
        // Load-more uses the same full reload, and the window grows because the adapter count has
        // grown.
        loadSharedFiles();
    }

    @Override
    public void onScrollDirection(boolean up) {

    }

    @Override
    public void onRefresh() {
        // Refresh keeps the current item count, so it refetches at least as many items as are
        // shown now.
        loadSharedFiles();
    }
}
