/*
 * Shows the files of one project, passed in the launching intent, and lets the user upload, retry,
 * delete and page through them. DiskFileManager loads files into fileListCallback, which stores
 * the list and posts message 100 to the handler; the handler rebuilds the adapter and sends
 * pending uploads. Sync and upload results come back as event-center actions that reload or patch
 * fileModels in place. Uploads go to DiskFileManager and, through a Messenger, to a bound
 * FileUploadService, queued until the binding connects. Paging keys on oldestItemId, and
 * connectivity broadcasts re-check unsent files.
 */
package com.alibaba.alimei.disk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.alimei.attachment.pick.AttachmentPickBaseActivity;
import com.alibaba.mail.base.log.Logger;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.FileLoadMoreModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.disk.adapter.ProjectFileAdapter;
import com.alibaba.alimei.folder.sync.FolderSyncManager;
import app.event.EventListener;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import com.alibaba.alimei.noteinterface.impl.FileUploadService;
import app.util4.NetworkUtils2;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.widget.MorePopupWindowV2;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  项目下文件列表
 *
 */
public class ProjectFileListActivity extends AttachmentPickBaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshAttacher.OnRefreshListener, ProjectFileListView.LoadMoreListener {

    /**
     * Tag for the Logger calls in onActivityResult and uploadFiles.
     */
    private static final String LOG_TAG = ProjectFileListActivity.class.getSimpleName();

    /**
     * Read from the "project_model" extra; onCreate finishes the activity when it is absent, so
     * later code uses it without null checks.
     */
    private ProjectModel project;
    /**
     * Shared with the adapter through setList, so in-place edits show after notifyDataSetChanged;
     * replaced on a full load, prepended to by new uploads, appended to by load-more pages.
     */
    private List<FileModel> fileModels;
    private ProjectFileAdapter adapter;
    private ProjectFileListView commonListView;
    private ListView listView;
    private PullToRefreshAttacher pullToRefreshAttacher;

    /**
     * Holds the bindService result so onDestroy unbinds only a binding that was made.
     */
    private boolean serviceBound;
    private ArrayList<Uri> pickedUris;
    /**
     * From the "is_upload" extra; it skips the startup folder sync and opens the pick menu on
     * first focus.
     */
    private boolean uploadMode;
    /**
     * Keeps onWindowFocusChanged from reopening the pick menu each time focus returns.
     */
    private boolean uploadStarted;
    private FileListCallback fileListCallback = new DefaultFileListCallback();
    /**
     * Local paths already sent by refreshPendingStates, used as a set so repeated passes do not
     * send the same file twice.
     */
    private HashMap<String, String> uploadingLocalUrls = new HashMap<String, String>();
    /**
     * Null until onServiceConnected and again after a disconnect; while null, sendUploadMessage
     * queues into pendingMessages.
     */
    private Messenger serviceMessenger = null;
    private MorePopupWindowV2 morePopupWindow;

    /**
     * Set from the last item of a full load or from a load-more page; when null, onLoadMore only
     * ends the footer's loading state.
     */
    private String oldestItemId;//当前列表最后一个文件的id

    private BroadcastReceiver networkReceiver;

    /**
     * When false, the handler treats an empty load as provisional and waits for the sync; when
     * true, an empty load shows the empty view and a failed sync still reloads.
     */
    private boolean loadPending;
    /**
     * True only while the sync started in onCreate has not reported big_SyncFile; it stops
     * pull-to-refresh from starting a second sync.
     */
    private boolean syncing;

    /**
     * @param project 项目
     */
    public static void start(Context context, ProjectModel project) {
        // Same as the three-argument form with upload mode off.
        start(context, project, false);
    }

    public static void start(Context context, ProjectModel project, boolean uploadMode) {
        // The two extras written here are the ones onCreate reads back.
        Intent intent = new Intent(context, ProjectFileListActivity.class);
        intent.putExtra("project_model", project);
        intent.putExtra("is_upload", uploadMode);
        context.startActivity(intent);
    }

    /*
     * (non-Javadoc)
     * @see com.alibaba.alimei.attachment.pick.AttachmentPickBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alm_project_file_list);

        if (getIntent() != null) {
            project = getIntent().getParcelableExtra("project_model");
            uploadMode = getIntent().getBooleanExtra("is_upload", false);
        }

        updateTitleBar(" ", "文件", " ");
        setPickMode(100);
        // 30L * 1024 * 1024 is 31457280 bytes, the same limit onActivityResult checks by hand for
        // request 33.
        setMaxFileSize(30L * 1024 * 1024);

        setNextLeftDrawable(getResources().getDrawable(R.drawable.alm_contact_add_click));

        commonListView = (ProjectFileListView) findViewById(R.id.common_list);
        listView = commonListView.getListView();
        commonListView.setLoadMoreListener(this);
        commonListView.setFootEnabled(true);
        listView.setOnItemClickListener(this);
        // Returning here skips binding, event registration and the receiver; onDestroy checks
        // serviceBound and networkReceiver, so it undoes only what was set up.
        if (project == null) {
            finish();
            return;
        }


        pullToRefreshAttacher = PullToRefreshAttacher.get(this);
        // Pulling the list calls onRefreshStarted; the indicator is cleared when big_SyncFile
        // arrives.
        pullToRefreshAttacher.addRefreshableView(listView, this);
        pullToRefreshAttacher.setEnabled(true);

        Intent serviceIntent = new Intent(this, FileUploadService.class);
        // The Messenger arrives later in serviceConnection, so sends made before then are queued.
        serviceBound = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        // Registered before the load and sync below start, so their result events already have a
        // listener.
        AlimeiBig.getEventCenter().registerEventListener(eventListener,
                "big_SyncFile",
                "big_SyncV2Folder",
                "big_UpdateAddFile",
                "big_UploadFile",
                "big_DeleteFile",
                "big_FileLoadMore"
        );

        // Shows the locally stored list first, through the callback and the handler.
        DiskFileManager.getInstance().loadFiles(project.projectId, fileListCallback);

        // Online startup: loadPending false, so an empty first load waits for the sync. Offline or
        // upload mode: loadPending true, so an empty load shows the empty view at once.
        if (!uploadMode && NetworkUtils2.isNetworkConnected(this)) {
            FolderSyncManager.getInstance().syncFolder("FILE", project.projectId);
            syncing = true;
            loadPending = false;
        } else {
            loadPending = true;
            syncing = false;
        }

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The adapter exists only after the handler has shown a non-empty list, so
                // broadcasts that arrive earlier are ignored; here the list is always notified.
                if (adapter != null) {
                    refreshPendingStates(true);
                }
            }
        };
        registerReceiver(networkReceiver, filter);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Upload mode opens the picker once, as soon as the window first has focus.
        if (hasFocus && uploadMode && !uploadStarted) {
            uploadStarted = true;
            showPickMenu(commonListView);
        }
    }

    /**
     * Removes the first file whose local id matches, refreshes the list and shows the empty view
     * if nothing is left.
     */
    private void removeFileById(long id) {
        if (fileModels != null) {
            for (FileModel fm : fileModels) {
                if (id == fm.id) {
                    fileModels.remove(fm);
                    adapter.notifyDataSetChanged();
                    if(fileModels.size() == 0){
                        commonListView.showEmptyView();
                    }
                    // Leaving the for-each right after remove avoids iterating a list that was
                    // just modified.
                    break;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back closes an open popup first; only a second press leaves the activity.
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Gives the first file with this local path status 1, the value refreshPendingStates uses for
     * offline files and onItemClick offers retry and delete for; it runs on failure events from
     * upload actions.
     */
    private void markFileUploaded(String localUrl) {
        if (localUrl != null) {
            for (FileModel fm : fileModels) {
                if (localUrl.equals(fm.localUrl)) {
                    fm.status = 1;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.alibaba.alimei.attachment.pick.AttachmentPickBaseActivity#onNextClick()
     */
    @Override
    public void onNextClick() {
        // The title bar's right button opens the same pick menu as upload mode.
        super.onNextClick();
        showPickMenu(commonListView);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlimeiBig.getEventCenter().unregisterEventListener(eventListener);

        if (serviceBound) {
            // Cleared before unbinding so this binding is never released twice.
            serviceBound = false;
            unbindService(serviceConnection);
        }

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * 点击项目的文件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position that yields no FileModel is handled in the else branch as a request for the
        // next page.
        final FileModel file = (FileModel) parent.getItemAtPosition(position);
        if (file != null) {

            // Status 1 (offline) and 2 (waiting for Wi-Fi), as set by refreshPendingStates, get a
            // details, retry or delete popup; any other status opens details directly.
            if (file.status == 1 || file.status == 2) {

                // Kept in a field so onBackPressed can close it.
                morePopupWindow = new MorePopupWindowV2(this, commonListView);

                morePopupWindow.addOperate("详情", R.drawable.alm_file_dark, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        morePopupWindow.hide();
                        ProjectFileDetailActivity.start(ProjectFileListActivity.this, file, project, 101);
                    }
                });

                String label = "重试";

                // Online on a mobile network with a Wi-Fi-only file, the retry entry is relabeled
                // as an immediate mobile upload; the action is the same either way.
                if (NetworkUtils2.isNetworkConnected(this) && !NetworkUtils2.isWifiConnected(this) && file.isWifiOnly == 1) {
                    label = "2G/3G/4G网络下立即上传";
                }

                morePopupWindow.addOperate(label, R.drawable.alm_refresh, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        morePopupWindow.hide();
                        // Retry needs a connection; the file gets status 3 before it is sent, and
                        // retries do not enter uploadingLocalUrls.
                        if (isNetworkConnected()) {
                            file.status = 3;
                            adapter.notifyDataSetChanged();
                            sendUploadMessage(file);
                        }
                    }
                });

                morePopupWindow.addOperate("删除", R.drawable.alm_trash_pubic_normal, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        morePopupWindow.hide();
                        // Only a file that already has a server fileId needs the network to
                        // delete; local-only entries can be deleted offline. The result arrives as
                        // big_DeleteFile.
                        if (!NetworkUtils2.isNetworkConnected(ProjectFileListActivity.this) && !TextUtils.isEmpty(file.fileId)) {
                            ToastUtils.show(getString(R.string.connectivity_error));
                        } else {
                            DiskFileManager.getInstance().deleteFile(file);
                        }
                    }
                });

                morePopupWindow.show();
            } else {
                // Request code 101 is matched in onActivityResult, which reads an "id" extra to
                // drop the deleted file.
                ProjectFileDetailActivity.start(this, file, project, 101);
            }
        } else {

            // hasMore turns false once a page reports no more, so further taps do nothing.
            if (hasMore) {
                commonListView.setLoadMoreState(false, false);
                onLoadMore();
            }

        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // While the startup sync runs, this pull starts nothing and waits for that sync's
        // big_SyncFile to end the indicator.
        if (!syncing) {
            FolderSyncManager.getInstance().syncFolder("FILE", project.projectId);
        }
    }

    /**
     * Returns false and shows the connectivity toast when offline.
     */
    private boolean isNetworkConnected() {
        boolean connected = true;
        if (!NetworkUtils2.isNetworkConnected(this)) {
            connected = false;
            ToastUtils.show(getString(R.string.connectivity_error));
        }
        return connected;
    }

    /*
     * (non-Javadoc)
     * @see com.alibaba.alimei.view.ProjectFileListView.LoadMoreListener#onLoadMore()
     */
    @Override
    public void onLoadMore() {
        Log.v("oldestItemId1", "oldestItemId1=" + oldestItemId);
        // Asks for files after the last known one; the page comes back as big_FileLoadMore.
        if (oldestItemId != null) {
            DiskFileManager.getInstance().loadMoreFiles(project.projectId, oldestItemId);
        } else {
            commonListView.setLoadMoreState(true, false);
        }
    }

    /**
     * 刷新项目下文件状态
     */
    private void refreshPendingStates(boolean refreshAnyway) {
        // Only files without a fileId count. Online on Wi-Fi, or on mobile with isWifiOnly 0:
        // status 0 and sent once. Mobile with isWifiOnly 1: status 2. Offline: status 1. For
        // example, a Wi-Fi-only file on a mobile network becomes 2 and shows the mobile-upload
        // label.
        if (fileModels != null && fileModels.size() != 0) {
            boolean refresh = false;
            // Called only for the offline toast; its result is unused.
            isNetworkConnected();
            for (FileModel fm : fileModels) {
                //没有fileid，说明没上传
                if (TextUtils.isEmpty(fm.fileId)) {
                    if (NetworkUtils2.isNetworkConnected(this)) {
                        // 在WIFI下，或文件允许用移动网络上传
                        if (NetworkUtils2.isWifiConnected(this)
                                || (!NetworkUtils2.isWifiConnected(this) && fm.isWifiOnly == 0)) {
                            if (!uploadingLocalUrls.containsKey(fm.localUrl)) {//没在上传列表中
                                fm.status = 0;
                                uploadingLocalUrls.put(fm.localUrl, fm.localUrl);
                                sendUploadMessage(fm);
                            }
                        } else {
                            fm.status = 2;
                            refresh = true;
                        }
                    } else {
                        fm.status = 1;
                        refresh = true;
                    }
                }
            }
            // Status 0 changes alone do not set refresh, so they show only when refreshAnyway is
            // true or another file changed.
            if (refresh || refreshAnyway) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 发送上传消息
     */
    private void sendUploadMessage(FileModel model) {
        // Builds a what-1 message carrying the model and calls DiskFileManager.uploadFile, then
        // hands the message to the service or queues it; on RemoteException the message is only
        // printed.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = model;
        DiskFileManager.getInstance().uploadFile(model);
        if (serviceMessenger == null) {
            pendingMessages.add(msg);
            return;
        }
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        //删除项目上传文件
        if (requestCode == 101) {
            if (resultCode == RESULT_OK && data != null) {
                removeFileById(data.getLongExtra("id", 0));
                ToastUtils.show( "删除成功");
            }
        } else {
            pickedUris = getPickedUris();
            if (pickedUris != null && pickedUris.size() > 0) {//取得文件
                try {
                    // Request 33 with one file is checked by hand: File.length must not exceed
                    // 31457280 bytes (30 MB); a path that is not a file reads as 0 and passes.
                    if (requestCode == 33 && pickedUris.size() == 1) {
                        Uri uri = pickedUris.get(0);
                        File file = new File(uri.getPath());
                        if (file.length() > 31457280) { //30M
                            ToastUtils.show("不能选择超过30MB大小的文件");
                            return;
                        }
                    }

                    uploadFiles(pickedUris);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(LOG_TAG, "onActivityResult file pick exception=" + e.toString());
                    Logger.error("project_file_list_activity", "onActivityResult file pick exception=" + e.toString());
                }
            }
        }
    }

    /**
     * On Wi-Fi the files are saved as Wi-Fi-only with no prompt. Offline or on mobile, a dialog
     * asks: the positive button saves with the Wi-Fi-only flag false, "仅WIFI网络上传" with true.
     */
    private void uploadFiles(final List<Uri> uris) {
        try {
            if (!NetworkUtils2.isNetworkConnected(this) || !NetworkUtils2.isWifiConnected(this)) {
                final CustomAlertDialog dialog = new CustomAlertDialog(this);
                dialog.setTitle("在2G/3G/4G网络情况下是否上传？");
                // Back cannot close the dialog, so one of its two buttons must be chosen.
                dialog.disableBack(true);
                dialog.setPositiveButton(getString(R.string.alm_project_file_upload_positive), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            DiskFileManager.getInstance().saveUploadFiles(uris, project.projectId, fileListCallback, false);
                        } catch (SdkException e) {
                            e.printStackTrace();
                            Logger.error(LOG_TAG, "saveUploadFile positive exception=" + e.toString());
                            Logger.error("project_file_list_activity", "saveUploadFile positive exception=" + e.toString());
                        }
                    }
                });

                dialog.setNegativeButton("仅WIFI网络上传", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            DiskFileManager.getInstance().saveUploadFiles(uris, project.projectId, fileListCallback, true);
                        } catch (SdkException e) {
                            e.printStackTrace();
                            Logger.error(LOG_TAG, "saveUploadFile negative exception=" + e.toString());
                            Logger.error("project_file_list_activity", "saveUploadFile negative exception=" + e.toString());
                        }
                    }
                });

                dialog.show();
            } else {
                DiskFileManager.getInstance().saveUploadFiles(uris, project.projectId, fileListCallback, true);
            }
        } catch (SdkException e) {
            e.printStackTrace();
            Logger.error(LOG_TAG, "saveUploadFile exception=" + e.toString());
            Logger.error("project_file_list_activity", "saveUploadFile exception=" + e.toString());
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Queued messages are sent in the order they were queued, then cleared so a later
            // reconnect does not resend them.
            serviceMessenger = new Messenger(service);
            serviceBound = true;
            for (Message pending : pendingMessages) {
                try {
                    serviceMessenger.send(pending);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            pendingMessages.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later sends go back to the queue until onServiceConnected runs again.
            serviceMessenger = null;
        }
    };

    /**
     * Upload messages created while serviceMessenger was null, emptied in onServiceConnected.
     */
    private List<Message> pendingMessages = new ArrayList<Message>();

    /**
     * Starts true so the first load-more request is allowed; each page's hasMore replaces it.
     */
    private boolean hasMore = true;
    /**
     * fileIds from the last full load; load-more pages skip files already in it. Appended files
     * are not added, so only full-load overlap is filtered.
     */
    private HashMap<String, String> serverFileIds = new HashMap<String, String>();

    private EventListener eventListener = new EventListener() {

        @Override
        public void onEvent(EventMessage event) {
            // Every branch below checks the status field; status 2 gives the failure toasts.
            if (event != null && event.action.equals("big_SyncFile")) {
                // The pull-to-refresh indicator ends whatever the sync outcome.
                pullToRefreshAttacher.setRefreshComplete();
                if (event.status == 1) {
                    Log.v("ProjectFileListActivity", "ProjectFileListActivity filesync complete");
                    // A finished sync reloads from local storage through the same callback and
                    // handler path.
                    DiskFileManager.getInstance().loadFiles(project.projectId, fileListCallback);
                } else if (event.status == 2) {
                    ToastUtils.show("同步失败");
                    // A failed sync reloads only when loadPending is true; a non-empty startup
                    // list is left as it is.
                    if (loadPending) {
                        DiskFileManager.getInstance().loadFiles(project.projectId, fileListCallback);
                    }
                }
                syncing = false;
            } else if (event != null && event.action.equals("big_SyncV2Folder")) {
                // Folder sync completion, successful or not, starts the project's file sync.
                if (event.status == 1 || event.status == 2) {
                    Log.v("ProjectFileListActivity", "ProjectFileListActivity foldersync complete " + (event.status == 1 ? "true" : "false"));
                    DiskFileManager.getInstance().syncFiles(project.projectId);
                }
            } else if (event != null && event.action.equals("big_UpdateAddFile")) {
                if (event.status == 2) {
                    String localUrl = (String) event.data;
                    markFileUploaded(localUrl);
                } else if (event.status == 1) {
                    FileModel model = (FileModel) event.data;
                    // Copies the server ids onto the local entry with the same path; with a fileId
                    // set, refreshPendingStates no longer treats it as unsent.
                    if (model != null && fileModels != null && model.localUrl != null) {
                        Log.v("ProjectFileListActivity", "fileupdate=" + model.fileId + " localurl=" + model.localUrl);
                        for (FileModel fm : fileModels) {
                            if (model.localUrl.equals(fm.localUrl)) {
                                fm.downloadId = model.downloadId;
                                fm.fileId = model.fileId;
                                fm.linkId = model.linkId;
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            } else if (event != null && event.action.equals("big_UploadFile")) {
                if (event.status == 2) {
                    String localUrl = (String) event.data;
                    markFileUploaded(localUrl);
                }
            } else if (event != null && event.action.equals("big_DeleteFile")) {
                if (event.status == 2) {
                    ToastUtils.show("删除失败");
                } else if (event.status == 1) {
                    // The data is unboxed from a Long holding the local id.
                    long id = (Long) event.data;
                    removeFileById(id);
                    ToastUtils.show( "删除成功");
                }
            } else if (event != null && event.action.equals("big_FileLoadMore")) {

                if (event.status == 2) {
                    ToastUtils.show("加载失败");
                    // Failure ends the footer's loading state with its error flag set.
                    commonListView.setLoadMoreState(true, true);
                } else if (event.status == 1) {
                    FileLoadMoreModel page = (FileLoadMoreModel) event.data;
                    if (page != null && page.isSuccess()) {
                        // The first argument is true only when the page says no more files follow.
                        commonListView.setLoadMoreState(page.hasMore() ? false : true, false);
                        hasMore = page.hasMore();
                        oldestItemId = page.getOldestItemId();
                        Log.v("oldestItemId1", "oldestItemId1 server=" + oldestItemId);
                        if (page.getFiles() != null && page.getFiles().size() > 0) {
                            for (FileModel model : page.getFiles()) {
                                // Skips files whose fileId was in the last full load.
                                if (!serverFileIds.containsKey(model.fileId)) {
                                    fileModels.add(model);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        }
    };

    /**
     * Every load result reaches the UI through message 100 (callbacks post 0x64, the same value).
     * A non-empty list gets a fresh adapter and an upload pass; an empty one shows the empty view
     * only if loadPending is true, otherwise it sets loadPending so the next empty result does.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                if (fileModels != null && fileModels.size() != 0) {
                    // The last file's fileId becomes the paging key for the next onLoadMore.
                    oldestItemId = fileModels.get(fileModels.size() - 1).fileId;
                    Log.v("oldestItemId1", "oldestItemId1=" + oldestItemId + " filename=" + fileModels.get(fileModels.size() - 1).fileName);
                    commonListView.hideEmptyView();
                    adapter = new ProjectFileAdapter(ProjectFileListActivity.this, project != null ? project.projectId : null);
                    adapter.setList(fileModels);
                    listView.setAdapter(adapter);
                    // false notifies only when a status really changed; the new adapter already
                    // shows the list.
                    refreshPendingStates(false);
                } else {
                    if (loadPending) {
                        commonListView.showEmptyView();
                    } else {
                        loadPending = true;
                    }
                }
            }
        }
    };

    /**
     * Both callbacks update fileModels and then post 100 so the handler redraws on its own thread.
     */
    class DefaultFileListCallback extends FileListCallback {

        @Override
        public void onFilesLoaded(List<FileModel> result) {
            super.onFilesLoaded(result);
            // A full load replaces the list and rebuilds serverFileIds from it; a null result
            // leaves the map empty and the handler takes the empty path.
            fileModels = result;
            serverFileIds = new HashMap<String, String>();
            if (fileModels != null) {
                for (FileModel fm : fileModels) {
                    serverFileIds.put(fm.fileId, fm.fileId);
                }
            }
            handler.sendEmptyMessage(0x64);
        }

        @Override
        public void onFilesPrepended(List<FileModel> fileModels) {
            super.onFilesPrepended(fileModels);
            if (ProjectFileListActivity.this.fileModels == null) {
                ProjectFileListActivity.this.fileModels = new ArrayList<FileModel>();
            }
            // New entries go to the front in the given order; the redraw that follows runs
            // refreshPendingStates, which sends any of them that still lack a fileId.
            ProjectFileListActivity.this.fileModels.addAll(0, fileModels);
            handler.sendEmptyMessage(0x64);
        }
    }
}
