/*
 * Lets the user pick a destination folder for one or more mails and moves them there. start packs
 * the server IDs and a session flag into an intent and opens this screen for a result. onCreate
 * resolves the current account and its displayer, reads those extras, wires the views and asks the
 * folder API for movable folders relative to the displayer's current folder. A list tap stores the
 * chosen position and the okay button sends the move request. Only a successful move finishes with
 * RESULT_OK, while cancel finishes with RESULT_CANCELED.
 */
package com.alibaba.alimei.folder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.ui.library.activity.base.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.R;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

import java.util.List;

public class MailboxMoveToActivity extends BaseUserTrackFragmentActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * UI控件
     */
    private TextView cancelView;
    private TextView okayView;
    private ListView listView;
    private RelativeLayout progressLayout;

    /**
     * 列表适配器
     */
    private FolderListAdapter adapter;

    /**
     * 要移动的邮件的服务器ID
     */
    private String[] serverIds;
    /**
     * 邮件数据显示负责
     */
    private AbsMailProxyDisplayer displayer;

    /**
     * 当前选中的下标
     */
    private int selectedPosition = -1;

    /**
     * 用户信息
     */
    private UserAccountModel userAccount = null;

    /**
     * 是否是会话
     */
    private boolean isSession = false;

    /**
     * Opens the picker for a result under requestCode; context must be an Activity, because
     * startActivityForResult is reached through a cast that throws for any other Context.
     */
    public static void start(Context context, int requestCode, boolean isSession,
        String... serverIds) {
        // With null or no IDs there is nothing to move, so no screen opens and the caller gets no
        // result callback.
        if (serverIds == null || serverIds.length == 0) {
            return;
        }

        Intent intent = new Intent(context, MailboxMoveToActivity.class);
        Bundle bundle = new Bundle();
        // These keys must match the ones onCreate reads back from the intent.
        bundle.putStringArray("serverIds", serverIds);
        bundle.putBoolean("isSession", isSession);
        intent.putExtras(bundle);

        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailbox_moveto_activity);

        /** 检查是否有SDK实例，是否有用户信息 **/
        AccountApi api = MailFacade.getAccountApi();
        // Without an account API or a signed-in account the screen closes before any view or field
        // is set up.
        if (api == null) {
            finish();
            return;
        }
        userAccount = api.getCurrentUserAccount();
        if (userAccount == null) {
            finish();
            return;
        }

        // The displayer supplies the folder currently shown, which loadFolders passes to the
        // folder query.
        displayer = AlimeiSdkProxy.getMailProxyDisplayer(userAccount.accountName);

        Intent intent = getIntent();
        serverIds = intent.getStringArrayExtra("serverIds");
        isSession = intent.getBooleanExtra("isSession", false);


        cancelView = ActivityUtils.findView(this, R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        okayView = ActivityUtils.findView(this, R.id.tv_okay_action);
        okayView.setOnClickListener(this);
        listView = ActivityUtils.findView(this, R.id.lv_moveto);
        listView.setOnItemClickListener(this);
        progressLayout = (RelativeLayout)findViewById(R.id.rl_progress);

        adapter = new FolderListAdapter(this);
        listView.setAdapter(adapter);

        // Called last so the adapter and views already exist when the callback updates them.
        loadFolders();
    }

    private void loadFolders() {
        // With no current folder the query runs without a folder argument; otherwise the current
        // folder's serverId is passed along.
        FolderModel currentFolder = displayer.getCurrentFolder();
        if (currentFolder == null) {
            MailFacade.getFolderApi(userAccount.accountName).queryMovableFolders(foldersListener);
        } else {
            MailFacade.getFolderApi(userAccount.accountName).queryMovableFolders(foldersListener,
                currentFolder.serverId);
        }
    }

    private Callback2<List<FolderModel>> foldersListener =
        new Callback2<List<FolderModel>>() {

            @Override
            public void onSuccess(List<FolderModel> models) {
                updateFolders(models);
            }

            // On failure the progress view is replaced by the list and the error is shown.
            @Override
            public void onException(AlimeiSdkException exception) {
                progressLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                Toast.makeText(MailboxMoveToActivity.this, exception.getMessage(),
                    Toast.LENGTH_SHORT).show();
            }

            // Fills the adapter, then swaps the progress view for the list only while the list is
            // still GONE; later calls just refresh the data.
            public void updateFolders(List<FolderModel> models) {
                adapter.setList(models);
                if (listView.getVisibility() == View.GONE) {
                    progressLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        };

    @Override
    public void onClick(View view) {
        if (view == cancelView) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (view == okayView) {
            // Okay does nothing until a folder has been tapped; -1 is the initial no-selection
            // value.
            if (selectedPosition == -1) {
                return;
            }
            FolderModel folderModel = adapter.getItem(selectedPosition);
            // Only success closes the screen with RESULT_OK; on failure the callback does nothing,
            // so the screen stays open and the user can cancel.
            Callback2<ResultCallback.Singleton> listener = new Callback2<ResultCallback.Singleton>() {
                @Override
                public void onSuccess(ResultCallback.Singleton o) {
                    onMoved(o);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    // no-op
                }

                public void onMoved(ResultCallback.Singleton instance) {
                    finishWithResult();
                }
            };

            // Moves every mail in serverIds to the chosen folder, identified by its model's getId
            // rather than its serverId.
            MailFacade.getMailApi(userAccount.accountName).moveMailToNewFolder(
                folderModel.getId(), listener, serverIds);
        }
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is kept for the okay button, and the adapter is told so it can mark that
        // row in parent.
        selectedPosition = position;
        adapter.selectItem(parent, selectedPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
