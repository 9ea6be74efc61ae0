/*
 * Hosts the note list for a project, with a drop-down of notebooks in the action bar that switches
 * which folder's notes the list fragment shows. onCreate binds NoteUploadService, reads the
 * optional project, registers for the "big_SyncV2Folder" event and adds a single NoteListFragment.
 * Each onResume queries folders, asks the server to sync them and fills the menu; the sync event
 * then queries again without another sync, so the cycle ends after one round. currentFolder is
 * shared by the menu, the create button, note clicks and result handling, and stays null until a
 * "#default" folder or a menu pick sets it. Attachments returned by the editor are kept in
 * attachmentMap for sendMessage to pass to the service.
 */
package com.alibaba.alimei.note;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.big.SpaceSyncManager;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.big.util.FolderUtils;
import com.alibaba.alimei.constant.SpmConstants;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.popdown.DropDownItem;
import com.alibaba.alimei.view.popdown.DropDownPopWindow;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteActivity extends AlimeiActionBarBaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NoteActivity.class);
    }

    public static void launch(Context context) {
        launch(context, false);
    }

    public static void launch(Context context, boolean isCreatingNote) {
        Intent intent = createIntent(context);
        intent.putExtra("is_new", isCreatingNote);
        context.startActivity(intent);
    }

    private FolderModel currentFolder;
    private Messenger serviceMessenger = null;
    private boolean serviceBound;

    // 项目模型，可能为空
    private ProjectModel project;
    private String projectId;// 项目ID
    /**
     * Holds the last folder list received from a successful query; each load replaces it
     * wholesale.
     */
    private List<FolderModel> folders = new ArrayList<FolderModel>();
    // 是否可滑动
    public boolean slidable = true;

    private NoteListFragment noteListFragment;

    private PullToRefreshAttacher pullToRefreshAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageSpmCnt(SpmConstants.NOTE_PAGE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_mainactivity);
        Intent uploadService = new Intent(this, NoteUploadService.class);
        // The bindService return value records whether onDestroy must unbind, while
        // serviceMessenger is set only once onServiceConnected runs.
        serviceBound = bindService(uploadService, serviceConnection, Context.BIND_AUTO_CREATE);
        // 获取project对象
        if (getIntent() != null && getIntent().hasExtra("project_model")) {
            project = getIntent().getParcelableExtra("project_model");
        }
        if (project != null) {
            projectId = project.projectId;
        }
        AlimeiSdk.getEventCenter().registerEventListener(syncListener, "big_SyncV2Folder");

        setupActionBar();
        // currentFolder is still null here; the fragment is created for the project, and notes
        // load only once folders arrive.
        showNoteList(project, currentFolder);
    }

    public void sendMessage() {
        Message msg = new Message();
        // Message code 2 goes to the upload service; obj carries the attachment map only when it
        // has entries, so a null or empty map sends a null obj.
        msg.what = 2;
        if (attachmentMap != null && !attachmentMap.isEmpty()) {
            msg.obj = attachmentMap;
        }
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void showNoteList(ProjectModel project, FolderModel folder) {
        // Only the first call creates and attaches the fragment; later calls leave the existing
        // one in place, whatever folder they pass.
        if (noteListFragment == null) {
            noteListFragment = NoteListFragment.newInstance(project);
            noteListFragment.setListener(fragmentListener);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, noteListFragment);
            // commitAllowingStateLoss lets this run from async callbacks even after the activity
            // state has been saved, at the cost of the transaction not being restored with that
            // state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        boolean isCreatingNote = getIntent().getExtras().getBoolean("is_new");
        // Passing true makes the first result also start a server folder sync, whose completion
        // event reloads the folders with false.
        loadFolders(true);
    }

    public void initPullToRefresh() {
        if (pullToRefreshAttacher == null) {
            pullToRefreshAttacher = PullToRefreshAttacher.get(this);
        }
    }

    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return pullToRefreshAttacher;
    }

    private void populateFolderMenu(List<FolderModel> folders, boolean likeQuery) {

        // populateFolders has just assigned this.folders from the same list, so both checks come
        // down to folders being non-null.
        if (this.folders != null && folders != null) {
            ArrayList<DropDownItem> datas = new ArrayList<DropDownItem>();
            for (FolderModel folder : folders) {
                if (!FolderUtils.isVisibleFolder(folder)) {
                    continue;
                }
                if ("#recycle".equals(folder.name)) {
                    // Names are overwritten in place with localized labels, so these FolderModel
                    // objects in this.folders and in the menu tags carry display text afterwards,
                    // and they no longer match "#recycle" or "#default" in a later comparison.
                    folder.name = getString(R.string.deleted);
                    datas.add(DropDownItem.create(R.drawable.alm_trash_normal, folder.name, folder));
                } else {
                    if ("#default".equals(folder.name)) {
                        folder.name = getString(R.string.default_notebook);
                        if (currentFolder == null) {
                            currentFolder = folder;
                        }
                        // The default notebook goes to the top of the menu; with folders [A,
                        // #default, B] the menu order becomes Default, A, B.
                        datas.add(0,
                                DropDownItem.create(R.drawable.project_homepage_note_normal, folder.name, folder));
                        // Notes are loaded only in this branch, so a folder list with no
                        // "#default" entry fills the menu but loads no notes here; likeQuery is
                        // !checkSync, which is false on the resume pass and true after the sync
                        // event.
                        noteListFragment.loadNotes(currentFolder, projectId, likeQuery);
                    } else {
                        datas.add(DropDownItem.create(R.drawable.project_homepage_note_normal, folder.name, folder));
                    }
                }
            }

            // The left drop-down is rebuilt on every folder load; picking an entry retitles the
            // bar, makes that folder currentFolder and reloads its notes.
            addLeftPopDownActionBar(R.drawable.alm_btn_slider_menu_open_normal, datas,
                    new DropDownPopWindow.DropDownPopWindowListener() {

                        @Override
                        public void onShowStateChanged(boolean isShow) {
                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onItemClick(AdapterView<?> parent, View item, int position, long id, Object tag) {
                            if (tag instanceof FolderModel) {
                                FolderModel folder = (FolderModel) tag;
                                updateTitleBar(" ", folder.name, " ");
                                currentFolder = folder;
                                noteListFragment.loadNotes(currentFolder, projectId, true);
                            }
                        }
                    });
        }
    }

    private void loadFolders(final boolean checkSync) {

        SDKListener<List<FolderModel>> listener = new SDKListener<List<FolderModel>>() {

            @Override
            public void onSuccess(List<FolderModel> t) {
                populateFolders(t);
            }

            @Override
            public void onException(SdkException exception) {
                // On the first pass a failed query still asks the server to sync, and the sync
                // event retries the query; on that retry a failure shows an error and an empty
                // list instead of syncing again.
                if (checkSync) {
                    SpaceSyncManager.getInstance(null).syncFolderByBizType("NOTE", projectId);
                } else {
                    logError("查询笔记folder失败");
                    ToastUtils.showError(getString(R.string.sync_failed));
                    showNoteList(project, null);
                }
            }
            
            public void populateFolders(List<FolderModel> folders) {
                if (checkSync) {
                    SpaceSyncManager.getInstance(null).syncFolderByBizType("NOTE", projectId);
                }
                NoteActivity.this.folders = folders;
                // With no folders, only the post-sync pass loads notes, using a null folder; the
                // resume pass waits for the sync event.
                if (NoteActivity.this.folders != null && NoteActivity.this.folders.size() > 0) {
                    showNoteList(project, NoteActivity.this.folders.get(0));
                    populateFolderMenu(folders, !checkSync);
                } else {
                    if(!checkSync){
                        showNoteList(project,null);
                        noteListFragment.loadNotes(null, projectId, true);
                    }
                }
            }
        };

        SpaceSyncManager.getInstance(null).queryFolderByBizType(2, projectId, listener);
    }

    // 点击统一创建按钮去创建笔记
    @Override
    public void onNextClick() {
        super.onNextClick();
        // The new note goes to currentFolder, which is null until a "#default" folder has been
        // listed or a menu entry picked.
        NoteEditActivity.launch(this, null, project, currentFolder, false);
    }

    @Override
    public boolean canSlide(float x, float y) {
        // The touch position is ignored; only the public slidable flag decides.
        return slidable;
    }

    /**
     * Filled from the editor's result and read by sendMessage; it keeps its value until another
     * editor result overwrites it.
     */
    private HashMap<String, String> attachmentMap;

    NoteListFragment.NoteListFragmentListener fragmentListener = new NoteListFragment.NoteListFragmentListener() {

        @Override
        public void onNoteClick(NoteModel node) {
            NoteDetailActivity.launch(NoteActivity.this, node, project, currentFolder);
        }
    };

    private void setupActionBar() {
        setActionBarNextDrawable(R.drawable.btn_new_note);
        updateTitleBar(" ", getString(R.string.default_notebook), " ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 这里刷新笔记
        noteListFragment.loadNotes(currentFolder, projectId, true);
        // The reload above runs for every result, including ones with no data.
        if (data == null) {
            return;
        }
        // Only results for NoteEditActivity.REQUEST_CODE are read for the attachment map, stored
        // under "filemap".
        if (requestCode == NoteEditActivity.REQUEST_CODE) {
            attachmentMap = (HashMap<String, String>) data
                    .getSerializableExtra("filemap");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops a late sync event from reloading folders on a destroyed
        // activity.
        AlimeiSdk.getEventCenter().unregisterEventListener(syncListener);
        // serviceBound is set when bindService succeeds and stays set until unbound here.
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
        if (pullToRefreshAttacher != null) {
            pullToRefreshAttacher.destroy();
            pullToRefreshAttacher = null;
        }
    }

    public static void logError(String msg) {
    }

    private EventListener syncListener = new EventListener() {

        @Override
        public void onEvent(EventMessage message) {
            // Both sync outcomes reload folders with checkSync false, and status 1 only changes
            // the log line; a null message or another event type just shows a sync-failed toast.
            if (message != null && message.eventType.equals("big_SyncV2Folder")) {

                if (message.status != 1) {
                    logError("同步笔记本失败");
                    loadFolders(false);
                } else {
                    Log.d("alibiji", "sync note successed");
                    loadFolders(false);
                }
            } else {
                ToastUtils.showToast(getString(R.string.sync_failed));
                logError("同步笔记本失败");

            }
        }
    };
}
