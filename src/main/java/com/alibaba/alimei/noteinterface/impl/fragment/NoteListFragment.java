/*
 * Shows the notes of one folder, optionally inside a project, in a swipe-menu list, and carries
 * out delete, restore and move actions on them. onCreate reads the project argument and registers
 * an event listener. The list view then builds its adapter and swipe menus, and loadNotes fills
 * the adapter from a query. A swipe-menu tap re-queries the tapped note and then does one of three
 * things: deletes it for good, moves it into the "#recycle" folder, or opens the folder picker,
 * whose result comes back through onActivityResult. The folder, projectId, selectedNote and
 * pendingNote fields carry state between these asynchronous callbacks.
 */
package com.alibaba.alimei.noteinterface.impl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import app.util2.ToastUtils2;
import app.util2.DimensionUtils;

import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.noteinterface.impl.activity.FolderListPickerActivity;
import com.alibaba.alimei.noteinterface.impl.activity.NoteActivity;
import com.alibaba.alimei.noteinterface.impl.fragment.base.BaseNoteFragment;
import com.alibaba.mail.base.component.listview.AnimationListView;
import com.alibaba.mail.base.component.listview.SwipCommonListView;
import com.alibaba.mail.base.component.listview.swipemenulistview.SwipeMenuListView;

import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import i3.NoteListAdapter;
import com.alibaba.alimei.big.AlimeiBig;
import app.swipemenu.SwipeMenu;
import app.swipemenu.SwipeMenuCreator;
import app.swipemenu.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import app.event.EventListener;
import app.event.EventMessage;

public class NoteListFragment extends BaseNoteFragment implements SwipCommonListView.CommonListener {
    /**
     * Holds the rows on screen; removeNoteAndRefresh removes pendingNote from it after a
     * successful delete or move.
     */
    private NoteListAdapter noteAdapter;
    private SwipCommonListView listView;
    private AnimationListView animListView;
    /**
     * Copy of the last loaded result; the download event scans it to patch attachment paths.
     */
    private List<NoteModel> noteList;
    /**
     * Set only by loadNotes with a usable folder. It drives the recycle-bin menu test, the delete
     * path, the folder picker and the reloads done on sync events and refresh.
     */
    private FolderModel folder;
    private ProjectModel project;
    /**
     * Copied from project in onCreate and passed to every note and folder query; being empty is
     * one condition of the recycle-bin menu test.
     */
    private String projectId;

    /**
     * Set in onActivityCreated; this fragment toggles its slideEnabled flag and calls its
     * notifyService.
     */
    private NoteActivity activity;
    /**
     * The note that the current menu action or move works on; it is replaced by the freshly
     * queried copy before the action runs.
     */
    private NoteModel selectedNote;
    // 用来记录下一次需要删除的笔记
    private NoteModel pendingNote;

    /**
     * Receives the adapter item for a tapped row; with no listener set, row taps do nothing.
     */
    public interface OnNoteSelectListener {
        void onNoteSelected(NoteModel note);
    }
    private OnNoteSelectListener noteSelectListener;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(LayoutRes.fragment_note_list, container, false);
        initListView(contentView);
        return contentView;
    }

    /**
     * Wires the row click, the swipe menu creator, the menu item click and the swipe listener. The
     * adapter is built with projectId as it stands now, which onCreate has already filled because
     * it runs before the view is created.
     */
    private void initListView(View contentView) {
        listView = findViewIn(contentView, IdRes.note_list_view);
        animListView = listView.getListView();
        animListView.setAnimationDurationFactor(0.5f);
        animListView.setDivider(null);
        noteAdapter = new NoteListAdapter(getActivity(), projectId);
        animListView.setAdapter(noteAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (noteSelectListener != null) {
                    // arg2 is the clicked position and is used directly as the adapter index.
                    noteSelectListener.onNoteSelected((NoteModel)noteAdapter.getItem(arg2));
                }
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Uses the same recycle-bin test as create, so type 1 always pairs with the two-item
            // menu and type 0 with the delete-only menu.
            @Override
            public int getItemViewType() {
                // Recycle-bin test: projectId must be empty and the folder name must be
                // "#recycle", "已删除" or the localized recycle_bin string. For example, empty
                // projectId with folderName "#recycle" gives 1, while a project folder with that
                // same name gives 0.
                if (TextUtils.isEmpty(projectId) && folder != null && ("#recycle".equals(folder.folderName) || "已删除".equals(folder.folderName) || getString(StringRes.recycle_bin).equals(folder.folderName))) {
                    return 1;
                }
                return 0;
            }

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem;
                // Restore is added first and only for the recycle bin, so that menu reads
                // [restore, delete]; every other menu holds just [delete].
                if (TextUtils.isEmpty(projectId) && folder != null && ("#recycle".equals(folder.folderName) || "已删除".equals(folder.folderName) || getString(StringRes.recycle_bin).equals(folder.folderName))) {
                    // 还原
                    openItem = new SwipeMenuItem(
                            getActivity().getApplicationContext());
                    // set item width
                    openItem.setWidth(DimensionUtils.dpToPx(getActivity(), 90));
                    openItem.setIcon(DrawableRes.ic_menu_restore);
                    openItem.setTitle(getString(StringRes.menu_restore));
                    openItem.setBackground(ColorRes.menu_restore_background);
                    menu.addItem(openItem);
                }
                // delete
                openItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item width
                openItem.setWidth(DimensionUtils.dpToPx(getActivity(), 90));
                openItem.setBackground(ColorRes.menu_delete_background);
                openItem.setTitle(getString(StringRes.menu_delete));
                openItem.setIcon(DrawableRes.ic_menu_delete);
                menu.addItem(openItem);
            }
        };

        animListView.setMenuCreator(creator);
        // listener item click event
        animListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, final SwipeMenu menu, final int index) {
                // pendingNote keeps the adapter's own instance, which removeNote needs later,
                // while selectedNote is overwritten by the query result below.
                selectedNote = (NoteModel)noteAdapter.getItem(position);
                pendingNote = selectedNote;

                // Re-reads the note by id so the move or delete works on the stored data rather
                // than on the list's copy.
                AlimeiBig.getNoteApi(null).queryNoteById(selectedNote.getId(), new ResultCallback<NoteModel>() {
                    @Override
                    public void onSuccess(NoteModel result) {
                        // Each asynchronous callback checks isActive before touching views or
                        // strings, because the reply can arrive after the fragment has gone.
                        if (!isActive()) {
                            return;
                        }
                        // Step1: 重新赋值.
                        selectedNote = result;

                        // Step2: 移动.
                        String title = menu.getItems().get(index).getTitle();
                        // Restore does not move anything here; the picker's result arrives in
                        // onActivityResult, which calls moveNoteToFolder.
                        if (getString(StringRes.menu_restore).equals(title)) {
                            // 移动文件夹选择
                            FolderListPickerActivity.start(NoteListFragment.this, folder, project, false);
                        } else
                        // 删除
                        if (getString(StringRes.menu_delete).equals(title)) {
                            // This test checks only the folder name, not projectId. A note already
                            // in a recycle-bin-named folder is deleted by id; any other note is
                            // moved into the "#recycle" folder instead.
                            if (folder != null && ("#recycle".equals(folder.folderName) || "已删除".equals(folder.folderName) || getString(StringRes.recycle_bin).equals(folder.folderName))) {
                                AlimeiBig.getNoteApi(null).deleteNoteById(selectedNote.getId(), new ResultCallback<Integer>() {
                                    @Override
                                    public void onSuccess(Integer result) {
                                        if (!isActive()) {
                                            return;
                                        }
                                        ToastUtils2.showShortToast(getActivity(), getString(StringRes.toast_delete_success));
                                        // 更新笔记列表.
                                        removeNoteAndRefresh();
                                    }

                                    @Override
                                    public void onException(AlimeiSdkException e) {
                                        if (isActive()) {
                                            ToastUtils2.showShortToast(getActivity(), e.getMessage());
                                        }
                                    }
                                });

                            } else {
                                // The first folder returned for the name "#recycle" becomes the
                                // target. isMove is true, so the success toast reads as a delete
                                // rather than a move.
                                AlimeiBig.getFolderApi(null).queryFolderByName("#recycle", 2, projectId, new ResultCallback<List<FolderModel>>() {
                                    @Override
                                    public void onSuccess(List<FolderModel> result) {
                                        if (!isActive()) {
                                            return;
                                        }
                                        new StringBuilder().append("query folder by name success, folder id").append(result.get(0).folderId);
                                        moveNoteToFolder(result.get(0), true);
                                    }

                                    @Override
                                    public void onException(AlimeiSdkException arg0) {
                                        if (isActive()) {
                                            ToastUtils2.showShortToast(getActivity(), arg0.getMessage());
                                        }
                                    }

                                });// end for query folder by name
                            } // end for [删除]判断逻辑

                        } // end for [删除]分支
                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                        if (isActive()) {
                            ToastUtils2.showShortToast(getActivity(), e.getMessage());
                        }
                    }
                });
                return false;
            }
        }); // end for menu click

        animListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // If a menu is already open when a swipe starts, the host activity's slideEnabled
                // is turned off; otherwise it is turned back on.
                if (animListView.isMenuOpen() && activity != null) {
                    activity.slideEnabled = false;
                } else {
                    activity.slideEnabled = true;
                }
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });// end for swipe listener
    } // end for initListView

    /**
     * Moves selectedNote by one of two paths. A note with a linkId goes through moveNotesFolder;
     * otherwise a note with a positive local id gets its folderId set and is saved with
     * updateNoteById. A null note, or one with neither a linkId nor a positive id, is left alone.
     * isMove true means a move to the recycle bin and shows the delete-success toast; false shows
     * the move-success toast.
     */
    private void moveNoteToFolder(final FolderModel targetFolder, final boolean isMove) {
        String defaultAccount = AlimeiBig.getAccountApi().getDefaultAccountName();
        ResultCallback<Integer> moveCallback = new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (!isActive()) {
                    return;
                }
                // Only a positive count removes the row; a result of 0 or null leaves the list
                // unchanged and shows no toast.
                if (result != null && result > 0) {
                    if (isMove) {
                        ToastUtils2.showShortToast(getActivity(), getString(StringRes.toast_delete_success));
                    } else {
                        ToastUtils2.showShortToast(getActivity(), getString(StringRes.toast_move_success));
                    }

                    removeNoteAndRefresh();
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if (isActive()) {
                    ToastUtils2.showShortToast(getActivity(), e.getMessage());
                }
            }
        };

        if (selectedNote != null && !TextUtils.isEmpty(selectedNote.linkId)) {
            AlimeiBig.getNoteApi(defaultAccount).moveNotesFolder(projectId, selectedNote.linkId, targetFolder.folderId, moveCallback);
        } else if (selectedNote != null && selectedNote.getId() > 0) {
            // After a menu action, selectedNote is the queried copy, so the adapter's instance
            // keeps its old folderId; the row is removed through pendingNote.
            selectedNote.folderId = targetFolder.folderId;
            AlimeiBig.getNoteApi(defaultAccount).updateNoteById(selectedNote, new ResultCallback<Long>() {
                @Override
                public void onSuccess(Long result) {
                    if (!isActive()) {
                        return;
                    }
                    if (isMove) {
                        ToastUtils2.showShortToast(getActivity(), getString(StringRes.toast_delete_success));
                    } else {
                        ToastUtils2.showShortToast(getActivity(), getString(StringRes.toast_move_success));
                    }

                    // Only this local-update path calls notifyService after a move.
                    if (activity != null) {
                        activity.notifyService();
                    }
                    removeNoteAndRefresh();
                }

                @Override
                public void onException(AlimeiSdkException e) {

                }
            });
        }
    }

    /**
     * Without arguments the host activity is finished and project stays null; an argument bundle
     * without the project key also leaves project, and so projectId, null.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if(args == null){
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        if (args.containsKey("key_project_Model")) {
            project = args.getParcelable("key_project_Model");
        }
    }

    /**
     * Stores the project under the same key that readArguments reads in onCreate.
     */
    public static NoteListFragment newInstance(ProjectModel project) {
        NoteListFragment fragment = new NoteListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_project_Model", project);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered in onCreate for "big_SyncNote" and "big_DownloadFile" and unregistered in
     * onDestroy; every event is ignored unless the fragment is resumed.
     */
    private EventListener syncListener = new EventListener() {

        @Override
        public void onEvent(EventMessage event) {
            if (!isResumed()) {
                return;
            }
            // Any sync event ends the pull-to-refresh spinner. Statuses 1 and 2 reload the current
            // folder with refresh false, so the reload does not start another sync.
            if (event != null && event.action.equals("big_SyncNote")) {
                listView.onRefreshComplete();
                if (event.status == 1) {
                    loadNotes(folder, projectId, false);
                } else if (event.status == 2) {
                    loadNotes(folder, projectId, false);
                }
            }
            // On a finished download, the note whose id equals file.fileId is found and its
            // attachment with the same downloadId gets the new localUrl. found stops the outer
            // loop after the first match, and the adapter is redrawn even when nothing matched.
            if (event != null && event.action.equals("big_DownloadFile") && event.status == 1) {
                FileModel file = (FileModel) event.data;
                if(file == null || TextUtils.isEmpty(file.localUrl)) {
                    return;
                }
                // 更新附件数据，从附件下载事件中.
                new StringBuilder().append("download file successed=").append(file.localUrl).append(" fileId=").append(file.fileId);
                boolean found = false;
                for (NoteModel noteModel : noteList) {
                    if (found) {
                        break;
                    }
                    if (file.fileId.equals(noteModel.getId())) {
                        if (noteModel.fileModels != null && noteModel.fileModels.size() > 0) {
                            for (FileModel attModel : noteModel.fileModels) {
                                if (file.downloadId.equals(attModel.downloadId)) {
                                    attModel.localUrl = file.localUrl;
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                noteAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setCommonListener(this);
        listView.setEmptyContent(DrawableRes.ic_empty_note_list, StringRes.note_list_empty);
        // The host must be a NoteActivity, because this cast would otherwise fail.
        activity = (NoteActivity) getActivity();
    }


    /**
     * With a null folder or an empty folderId, only the empty view is shown and the folder field
     * keeps its old value. Otherwise the folder is stored first, because later refreshes, menus
     * and the query below read this.folder.
     */
    public void loadNotes(final FolderModel folder, final String projectId, final boolean refresh) {
        if (folder == null || TextUtils.isEmpty(folder.folderId)) {
            if (listView != null) {
                listView.showEmptyView();
            }
            return;
        }
        this.folder = folder;
        ResultCallback<List<NoteModel>> callback = new ResultCallback<List<NoteModel>>() {
            @Override
            public void onSuccess(List<NoteModel> result) {
                if (!isActive()) {
                    return;
                }
                // Kept separately from the adapter so the download handler can patch attachments
                // in place.
                noteList = new ArrayList<NoteModel>(result);
                // When refresh is true, a successful load also starts a sync of the same
                // folder. An empty result then leaves the current view as it is instead of showing
                // the empty view.
                if (refresh) {
                    // 如果是刷新相当于点击刷新 , 则需要进行同步这个操作
                    AlimeiBig.getNoteApi(null).syncNoteList(NoteListFragment.this.folder.folderId, projectId);
                }
                // A non-empty result replaces the adapter's notes and tells the host activity's
                // service about the new data.
                if (result != null && result.size() > 0) {
                    listView.hideEmptyView();
                    noteAdapter.setNotes(result);
                    // 点击的时候，通知更新service里的数据
                    activity.notifyService();
                } else {
                    if (!refresh) {
                        listView.showEmptyView();
                    }
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                listView.showEmptyView();
            }
        };// end for callback

        AlimeiBig.getNoteApi(null).queryAllProjectNotes(projectId, NoteListFragment.this.folder.folderId, callback);
    }

    /**
     * Starts only a sync; the list reloads once the resulting "big_SyncNote" event reaches
     * syncListener. Nothing happens until loadNotes has stored a folder with an id.
     */
    @Override
    public void onRefresh() {
        // 目前采用点击刷新的同时也进行同步.
        if (folder == null || TextUtils.isEmpty(folder.folderId)) {
            return;
        }
        AlimeiBig.getNoteApi(null).syncNoteList(folder.folderId, projectId);
    }

    @Override
    public void onLoadMore() {
        loadMoreNotes2();
    }

    /**
     * Uses the last adapter row's noteId and folderId as the paging cursor, and does nothing on an
     * empty adapter. A result of 0 or any odd value ends loading with false; for example, 3 ends
     * it, while 2 leaves the footer as it is.
     */
    public void loadMoreNotes2() {
        int count = noteAdapter.getCount();
        if (count <= 0) {
            return;
        }
        NoteModel lastNote = (NoteModel)noteAdapter.getItem(count - 1);
        String noteId = lastNote.noteId;
        String folderId = lastNote.folderId;
        String defaultAccount = AlimeiBig.getAccountApi().getDefaultAccountName();
        ResultCallback<Integer> callback = new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (!isActive()) {
                    return;
                }
                if ( result == 0) {
                    listView.onLoadMoreComplete(false);
                } else if ( (result & 1) != 0) {
                    listView.onLoadMoreComplete(false);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                listView.onLoadMoreComplete(false);
            }
        };
        AlimeiBig.getNoteApi(defaultAccount).loadMoreNotes(projectId, folderId, noteId, callback);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder().append("data::::").append(data);
        // Handles the folder picker's reply under request code 1002; a reply without an
        // "extra_folder" value only shows a toast.
        if (data != null && requestCode == 1002) {
            FolderModel folder = data.getParcelableExtra("extra_folder");
            if (folder != null) {
                moveNoteToFolder(folder, false);
            } else {
                ToastUtils2.showShortToast(getActivity(), getString(StringRes.toast_no_folder_selected));
            }

        }
    }

    /**
     * Removes pendingNote, the adapter's own instance saved at tap time, rather than selectedNote,
     * and shows the empty view once no rows remain.
     */
    private void removeNoteAndRefresh() {
        noteAdapter.removeNote(pendingNote);
        noteAdapter.notifyDataSetChanged();
        if (noteAdapter.isEmpty() && listView != null) {
            // 无数据需要加个空白图片
            listView.showEmptyView();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read before projectId is copied from project below.
        readArguments();
        AlimeiBig.getEventCenter().registerEventListener(syncListener, "big_SyncNote",
                "big_DownloadFile");
        if (project != null) {
            projectId = project.projectId;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the listener is not kept after the fragment
        // is destroyed.
        AlimeiBig.getEventCenter().unregisterEventListener(syncListener);
    }


    /**
     * Replaces any earlier listener; passing null turns off row-tap handling.
     */
    public void setNoteSelectListener(OnNoteSelectListener listener) {
        this.noteSelectListener = listener;
    }
}
