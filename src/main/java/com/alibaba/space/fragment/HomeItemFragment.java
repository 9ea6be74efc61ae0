/*
 * Shows the files of one space folder for one account and lets the user open, select, copy, move,
 * rename, delete, upload and share them, gated by a SpacePermissionModel read from the fragment
 * arguments. onCreate reads the arguments, createContentView binds the views, and
 * onActivityCreated builds the adapter and then registers an observer on the account's
 * SpaceDisplayer, which pushes each loaded or changed list into the adapter. Taps, long presses
 * and toolbar clicks lead either to navigation, to selection in edit mode, or to SpaceApi calls
 * whose callbacks report the result in a toast. The editMode flag is shared by most actions and is
 * flipped only by toggleEditMode, which also swaps the toolbars and informs the SelectionListener.
 * Sort order is kept per account by SpaceSortManager, whose change callback updates the sort
 * label.
 */
package com.alibaba.space.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util2.ToastUtils2;

import space.LayoutIds;
import space.StringIds;
import space.ViewIds;

import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.displayer.SpaceDisplayer;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.RetModel;
import com.alibaba.alimei.space.model.ShareToResultModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.alimei.space.utils.SpaceUtils;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.space.activity.DirSelectActivity;
import com.alibaba.space.activity.FileDetailActivity;
import com.alibaba.space.activity.NormalDirActivity;
import com.alibaba.space.dialog.MenuDialog;
import com.alibaba.space.fragment.base.BaseSpaceFragment;
import com.alibaba.space.pop.SortPopupWindow;

import space.FileListAdapter;

import app.menu.MenuItem2;

import com.alibaba.space.sort.SpaceSortManager;

import java.util.ArrayList;
import java.util.List;

import app.dialog.BaseDialog;
import app.dialog.InputDialog;

public class HomeItemFragment extends BaseSpaceFragment
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        View.OnClickListener,
        MenuDialog.ItemActionListener,
        SpaceSortManager.OnSortChangeListener,
        CommonListView.CommonListListener {

    /**
     * Callback for a host that mirrors edit-mode state; toggleEditMode reports the mode first and
     * the selection count second, while item clicks and clearSelection report the count alone.
     */
    public interface SelectionListener {
        void onSelectionCountChanged(int selectionCount);
        void onEditModeChanged(boolean editMode);
    }

    private String target;
    private String path;
    private String accountName;

    private View normalToolbar;
    private View editToolbar;
    private View sortButton;
    private TextView deleteButton;
    private TextView moveButton;
    private CommonListView listView;
    private TextView sortLabel;
    private FileListAdapter adapter;
    private SpacePermissionModel permission;

    private SpaceDisplayer spaceDisplayer;
    private boolean editMode;

    private FileModel currentFile;

    private SelectionListener selectionListener;

    /**
     * Only ever disables controls, never re-enables them, so it sets the starting state once after
     * initDisplayer. A null permission counts as having no rights, so all three controls end up
     * disabled.
     */
    private void refreshActionButtons() {
        System.out.println("checkPermission permission = " + permission);
        boolean canMove = permission != null && permission.hasMoveRight();
        boolean canDelete = permission != null && permission.hasDeleteRight();
        if (!canMove) {
            moveButton.setEnabled(false);
        }
        if (!canDelete) {
            deleteButton.setEnabled(false);
        }
        if (!canMove && !canDelete) {
            normalToolbar.setEnabled(false);
        }
    }

    /**
     * Expects permission to be non-null. Without copy right it flips edit mode and stops; an empty
     * or null list returns without touching edit mode. The boxed ids are unpacked into a long
     * array for DirSelectActivity, and the final argument 1 is what distinguishes this call from
     * the one in moveFiles, which passes 2.
     */
    private void copyFiles(final List<Long> fileIds) {
        if (!permission.hasCopyRight()) {
            toggleEditMode();
            return;
        }
        if (fileIds == null || fileIds.size() == 0) {
            return;
        }
        final int size = fileIds.size();
        final long[] ids = new long[fileIds.size()];
        for (int i = 0; i < size; i++) {
            ids[i] = fileIds.get(i);
        }
        final String rootPath = SpaceUtils.getRootPath();

        DirSelectActivity.start(this, 1, accountName, target, rootPath, ids, 1);
    }

    /**
     * Expects permission to be non-null. Nothing is deleted until the user confirms; the positive
     * button deletes and then dismisses, the negative button only dismisses.
     */
    private void confirmDelete(final List<Long> fileIds) {
        if (!permission.hasDeleteRight()) {
            toggleEditMode();
            return;
        }

        final BaseDialog dialog = new BaseDialog(getActivity());
        dialog.setTitle(StringIds.delete_confirm);
        dialog.setPositiveButton(
                getActivity().getString(android.R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFiles(fileIds);
                        dialog.dismiss();
                    }
                }
        );
        dialog.setNegativeButton(
                getActivity().getString(android.R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * The ids are copied into a new list before edit mode is left, so the request uses the ids as
     * they were at confirmation time. The list is not refreshed here; any removal shows up only
     * through the displayer observer.
     */
    private void deleteFiles(final List<Long> fileIds) {
        if (fileIds == null || fileIds.isEmpty()) {
            toggleEditMode();
            return;
        }

        final ArrayList<Long> listIds = new ArrayList<>(fileIds.size());
        listIds.addAll(fileIds);

        if (editMode) {
            toggleEditMode();
        }

        // Leaving edit mode happens before this check, so a missing SpaceApi still returns the
        // screen to normal mode, with no toast.
        final SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi == null) {
            return;
        }

        spaceApi.deleteFileByIds(target, listIds, new ResultCallback<List<RetModel>>() {
            @Override
            public void onSuccess(List<RetModel> modelList) {
                // Callbacks can arrive after the fragment is gone; isActive guards every later use
                // of getActivity.
                if (!isActive()) {
                    return;
                }
                int failedCount = 0;
                // Every RetModel reporting failure adds to the count. For example, if 2 of 5
                // deletions fail, the StringIds.delete_failed_format format receives 2.
                for (RetModel model : modelList) {
                    if (!model.isSuccess()) {
                        failedCount++;
                    }
                }
                if (failedCount == 0) {
                    ToastUtils2.showShortToast(getActivity(), StringIds.delete_success);
                } else {
                    String toastFormat = getActivity().getString(StringIds.delete_failed_format);
                    String toastContent = String.format(toastFormat, failedCount);
                    ToastUtils2.showShortToast(getActivity(), toastContent);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!isActive()) {
                    return;
                }
                // The failure text is the raw format string followed by the SDK message, not a
                // formatted count.
                String toastFormat = getActivity().getString(StringIds.delete_failed_format);
                String toastContent = toastFormat + ", " + exception.getErrorMsg();
                ToastUtils2.showShortToast(getActivity(), toastContent);
            }
        });
    }

    private void moveFiles(final List<Long> fileIds) {
        if (!permission.hasMoveRight()) {
            toggleEditMode();
            return;
        }
        if (fileIds == null || fileIds.size() == 0) {
            toggleEditMode();
            return;
        }

        final int size = fileIds.size();
        final long[] ids = new long[fileIds.size()];
        for (int i = 0; i < size; i++) {
            ids[i] = fileIds.get(i);
        }

        if (editMode) {
            toggleEditMode();
        }
        final String rootPath = SpaceUtils.getRootPath();
        DirSelectActivity.start(this, 1, accountName, target, rootPath, ids, 2);
    }

    /**
     * Bridges the displayer to the list: each load, preload or data change rereads the displayer's
     * cached list and replaces the adapter items. Load start and load errors are ignored here, so
     * errors surface only through the callbacks passed to refresh and loadMore.
     */
    private DisplayerObserver displayerObserver = new DisplayerObserver() {

        // The list is keyed by SpaceUtils.getTarget(target), not by the raw target passed to
        // switchPath, loadMore and refresh. The footer is hidden only when forceStop is set, which
        // only onDataChanged does; with 12 items it hides, with 20 or more it stays. A null list
        // counts as size 0.
        private void refreshList(boolean forceStop) {
            final String _target = SpaceUtils.getTarget(target);
            final String _path = path;
            List<FileModel> list = spaceDisplayer.getDataList(_target, _path);
            final int size = (list == null ? 0 : list.size());

            // fewer than a full page means there is nothing more to load
            if (forceStop && (size < 20)) {
                listView.setFootViewVisble(false);
            }

            adapter.replaceItems(list);
        }

        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onLoadSuccess() {
            refreshList(false);
        }

        @Override
        public void onLoadError(AlimeiSdkException exception) {
        }

        @Override
        public void onPreloadSuccess() {
            refreshList(false);
        }

        @Override
        public void onDataChanged() {
            refreshList(true);
        }
    };

    /**
     * Edit mode is only entered when at least one bulk action, delete or move, is allowed; with
     * neither, a toolbar click does nothing. updateEditButtons runs right after, so with nothing
     * selected both buttons start disabled.
     */
    private void onMultiActionClick() {
        if (permission.hasDeleteRight() || permission.hasMoveRight()) {
            toggleEditMode();
            updateEditButtons();
        }
    }

    /**
     * Starts the upload by file id with a null callback, so no progress or result is reported
     * here.
     */
    private void uploadFile(FileModel fileModel) {
        if (fileModel == null) {
            return;
        }

        final SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi == null) {
            return;
        }

        spaceApi.startUploadFile(fileModel.getId(), null);
    }

    /**
     * Expects permission to be non-null. mName fills the input as the default text, and fileName
     * is kept so an unchanged name can be detected.
     */
    private void showRenameDialog(final FileModel fileModel) {
        if (!permission.hasRenameRight()) {
            toggleEditMode();
            return;
        }

        final long id = fileModel.getId();
        final String fileName = fileModel.mName;

        final Context context = getActivity().getApplicationContext();
        final InputDialog dialog = InputDialog.create4(getActivity());
        dialog.setTitle(StringIds.rename);
        dialog.setHint(StringIds.rename_hint);
        dialog.setDefaultText(fileName);
        dialog.setNegativeButton(context.getString(android.R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(context.getString(android.R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name, an unchanged name or a missing SpaceApi returns before
                        // dismiss, leaving the dialog open. Otherwise the dialog is dismissed as
                        // soon as the request is sent, before its result arrives.
                        String newFileName = (String) dialog.getText();
                        SpaceApi api = AliSpaceSDK.getSpaceApi(accountName);
                        if (api == null || TextUtils.isEmpty(newFileName) || newFileName.equals(fileName)) {
                            return;
                        }
                        api.rename(target, id, newFileName, new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                if (!isActive()) {
                                    return;
                                }
                                // A false result means the server refused the rename; an exception
                                // adds the SDK message to the failure text.
                                if (result) {
                                    ToastUtils2.showShortToast(getActivity(), StringIds.rename_success);
                                } else {
                                    ToastUtils2.showShortToast(getActivity(), StringIds.rename_failed);
                                }
                            }

                            @Override
                            public void onException(AlimeiSdkException exception) {
                                if (!isActive()) {
                                    return;
                                }
                                String resullt = getString(StringIds.rename_failed);
                                ToastUtils2.showShortToast(getActivity(), resullt + ", " + exception.getErrorMsg());
                            }
                        });
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Only items with an mItemId can be shared; for the others a failure toast is shown and
     * nothing is sent. A null or empty address list or a missing SpaceApi returns silently.
     */
    private void shareFiles(FileModel fileModel, List<String> addressList) {
        if (fileModel == null || addressList == null || addressList.isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(fileModel.mItemId)) {
            ToastUtils2.showShortToast(getActivity(), StringIds.share_failed);
            return;
        }

        final SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi == null) {
            return;
        }

        ResultCallback<List<ShareToResultModel>> callback = new ResultCallback<List<ShareToResultModel>>() {
            @Override
            public void onSuccess(List<ShareToResultModel> result) {
                if (!isActive()) {
                    return;
                }

                // An empty or null result list counts as full success; any entries are treated as
                // failures and their failedEmail values are listed in the toast.
                if (result == null || result.isEmpty()) {
                    ToastUtils2.showShortToast(getActivity(), StringIds.share_success);
                } else {
                    // Joins each failedEmail with commas, then turns the trailing comma into a
                    // space. For example, failures "a" and "b" give "a,b ", and the StringIds.share_failed
                    // text follows directly after.
                    StringBuilder stringBuilder = new StringBuilder();
                    for (ShareToResultModel oneEmail : result) {
                        stringBuilder.append(oneEmail.failedEmail);
                        stringBuilder.append(",");
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    stringBuilder.append(" ");

                    ToastUtils2.showShortToast(getActivity(), stringBuilder.toString() + getString(StringIds.share_failed));
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!isActive()) {
                    return;
                }
                ToastUtils2.showShortToast(getActivity(), StringIds.share_failed);
            }
        };
        spaceApi.shareFile(target, fileModel.mItemId, addressList, callback);
    }

    /**
     * Builds a two-entry popup whose order matters, because the click listener looks entries up by
     * position in sortItems.
     */
    private void showSortMenu() {
        Context appContext = getActivity().getApplicationContext();

        final SortPopupWindow popupWindow = new SortPopupWindow(getActivity());
        final List<SortPopupWindow.SortItem> sortItems = new ArrayList<>(2);
        SortPopupWindow.SortItem sortItem = new SortPopupWindow.SortItem();
        sortItem.action = SortPopupWindow.Action.Time;
        sortItem.text = appContext.getString(StringIds.sort_time);
        sortItems.add(sortItem);

        sortItem = new SortPopupWindow.SortItem();
        sortItem.action = SortPopupWindow.Action.Name;
        sortItem.text = appContext.getString(StringIds.sort_name);
        sortItems.add(sortItem);

        popupWindow.setItems(sortItems);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortPopupWindow.SortItem clickedItem = sortItems.get(position);
                // Time sort is type 1 and name sort type 2; any action other than Name falls back
                // to time. The label is set here at once, before SpaceSortManager applies the new
                // type.
                int sortType = 1;
                int labelRes = StringIds.sort_time; // 默认时间排序
                if (clickedItem.action == SortPopupWindow.Action.Name) {
                    sortType = 2;
                    labelRes = StringIds.sort_name;
                }

                // 设置显示文本
                sortLabel.setText(labelRes);

                // 设置文件列表排序方式
                SpaceSortManager.getInstance(accountName).applySortType(sortType);

                // 关闭菜单
                popupWindow.dismiss();
            }
        });

        popupWindow.show(sortButton);
    }

    /**
     * Reads account, permission, target and path from the arguments bundle; getArguments must be
     * non-null. Success depends only on accountName; permission, target and path may all be null,
     * and a null permission later counts as no rights.
     */
    private boolean readArguments() {
        final Bundle args = getArguments();
        accountName = args.getString("accountName", null);
        permission = args.getParcelable("permission");
        target = args.getString("target", null);
        path = args.getString("path", null);

        System.out.println("permission = " + permission);
        return (!TextUtils.isEmpty(accountName));
    }

    /**
     * The observer is registered before switchPath so that the first load result reaches the
     * adapter. Without list right the displayer never switches path, so the list stays empty. Must
     * run after onActivityCreated has created the adapter and bound sortLabel, since the observer
     * and the label code use them.
     */
    private void initDisplayer() {
        final SpaceSortManager sortManager = SpaceSortManager.getInstance(accountName);
        int sortType = sortManager.getSortType();

        spaceDisplayer = createDisplayer();
        spaceDisplayer.registerObserver(displayerObserver);
        if (permission != null && permission.hasListFileRight()) {
            sortManager.applySortType(sortType);
            spaceDisplayer.switchPath(target, path);
        }
        sortManager.addSortChangeListener(this);

        String labelText = "";
        Context appContext = getActivity().getApplicationContext();
        // A sort type that is neither name nor time leaves the label as it was inflated.
        if (sortManager.isNameSort(sortType)) {
            labelText = appContext.getString(StringIds.sort_name);
            sortLabel.setText(labelText);
        } else if (sortManager.isTimeSort(sortType)){
            labelText = appContext.getString(StringIds.sort_time);
            sortLabel.setText(labelText);
        }
    }

    /**
     * Pull-to-refresh and the load-more footer are disabled while in edit mode so the list cannot
     * be reloaded under an active selection, and both are re-enabled on exit.
     */
    private void toggleEditMode() {
        editMode = !editMode;
        adapter.setEditMode(editMode);
        normalToolbar.setVisibility(editMode ? View.GONE : View.VISIBLE);
        editToolbar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (selectionListener != null) {
            selectionListener.onEditModeChanged(editMode);
            final int selectionCount = adapter.getSelectedIds().size();
            selectionListener.onSelectionCountChanged(selectionCount);
        }
        listView.setRefreshEnabled(!editMode);
        listView.setFooterEnabled(!editMode);
    }

    /**
     * Does nothing outside edit mode. Each button needs both a non-empty selection and the
     * matching right; selecting one file without move right enables only delete.
     */
    private void updateEditButtons() {
        if (!editMode) {
            return;
        }
        List<Long> selectedIds = adapter.getSelectedIds();
        boolean selectedAny = (selectedIds != null && selectedIds.size() > 0);
        deleteButton.setEnabled(selectedAny && permission.hasDeleteRight());
        moveButton.setEnabled(selectedAny && permission.hasMoveRight());
    }

    /**
     * Runs for every sort change of this account, including ones started elsewhere. isActive stops
     * label updates after the fragment is no longer active, and the SDK app context is used
     * instead of getActivity.
     */
    @Override
    public void onSortChanged(int sortedType) {
        if (!isActive()) {
            return;
        }

        final Context appContext = AliSpaceSDK.getAppContext();
        final SpaceSortManager sortManager = SpaceSortManager.getInstance(accountName);
        String labelText = "";
        if (sortManager.isNameSort(sortedType)) {
            labelText = appContext.getString(StringIds.sort_name);
            sortLabel.setText(labelText);
        } else if (sortManager.isTimeSort(sortedType)) {
            labelText = appContext.getString(StringIds.sort_time);
            sortLabel.setText(labelText);
        }
    }

    /**
     * Without list right the footer is hidden and a toast shown instead of loading. On success a
     * true result shows the footer, and false or null hides it; an exception leaves the footer as
     * it was.
     */
    @Override
    public void onLoadMore() {
        if (permission == null || !permission.hasListFileRight()) {
            ToastUtils2.showShortToast(getActivity(), StringIds.no_list_permission);
            listView.setFooterShown(false);
            return;
        }

        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!isActive()) {
                    return;
                }
                if(result!=null&&result){
                    listView.setFooterShown(true);

                }else {
                    listView.setFooterShown(false);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {

            }
        };
        spaceDisplayer.loadMore(target, path, callback);
    }

    /**
     * Only inflates the layout and binds views; listeners and the adapter are attached later in
     * onActivityCreated, once the arguments have been read.
     */
    @Override
    protected View createContentView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.fragment_home_item, null);

        listView = findViewIn(view, ViewIds.file_list);
        sortButton = findViewIn(view, ViewIds.sort_button);
        sortLabel = findViewIn(view, ViewIds.sort_label);
        normalToolbar = findViewIn(view, ViewIds.normal_toolbar);
        editToolbar = findViewIn(view, ViewIds.edit_toolbar);
        deleteButton = findViewIn(view, ViewIds.delete_button);
        moveButton = findViewIn(view, ViewIds.move_button);

        return view;
    }

    /**
     * Order matters: the adapter needs accountName and permission from onCreate, and initDisplayer
     * must come after setAdapter because the observer can fill the adapter as soon as it is
     * registered.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new FileListAdapter(getActivity(), accountName);
        adapter.setPermission(permission);
        listView.setAdapter(adapter);
        sortButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setCommonListener(this);
        normalToolbar.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);

        initDisplayer();
        refreshActionButtons();
    }

    /**
     * Request code 1 carries picked contacts back; Activity.RESULT_OK is -1, so both tests match
     * the same value. Each AddressModel contributes its address string, and the file shared is
     * currentFile, which onItemAction stores before opening the picker. A null intent, another
     * result code or an empty list shares nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(1 == requestCode) {
            if (data == null) {
                return;
            }

            if (((Activity.RESULT_OK == resultCode || -1 == resultCode)) && isActive()) {
                ArrayList<AddressModel> addressModels = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
                if (addressModels != null && !addressModels.isEmpty()) {
                    ArrayList<String> addressStrings = new ArrayList<String>(addressModels.size());
                    for (AddressModel model : addressModels) {
                        addressStrings.add(model.address);
                    }
                    shareFiles(currentFile, addressStrings);
                }
            }
            return;
        }
    }

    /**
     * Routes the four clickable views by id; delete and move both act on the adapter's current
     * selection.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (ViewIds.normal_toolbar == viewId) {
            onMultiActionClick();
        } else if (ViewIds.delete_button == viewId) {
            confirmDelete(adapter.getSelectedIds());
        } else if (ViewIds.move_button == viewId) {
            moveFiles(adapter.getSelectedIds());
        } else if (ViewIds.sort_button == viewId) {
            showSortMenu();
        }
    }

    /**
     * Without an account name the host activity is finished, and the rest of setup is skipped.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readArguments()) {
            getActivity().finish();
            return;
        }
    }

    /**
     * Unregistering the observer and removing the sort listener stops callbacks into this fragment
     * after it is destroyed; both rely on spaceDisplayer and accountName having been set during
     * setup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        spaceDisplayer.unregisterObserver(displayerObserver);

        SpaceSortManager sortManager = SpaceSortManager.getInstance(accountName);
        sortManager.removeSortChangeListener(this);
    }

    /**
     * In edit mode a tap toggles the item's selection and refreshes buttons and count. Otherwise
     * items with no mItemId are ignored, directories open NormalDirActivity at their mPath, and
     * files open FileDetailActivity; both receive the same permission.
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
        final FileModel model = adapter.getItem(position);
        if (model == null) {
            return;
        }

        if (editMode) {
            adapter.toggleSelection(model.getId());
            updateEditButtons();
            if (selectionListener != null) {
                int selectionCount = adapter.getSelectedIds().size();
                selectionListener.onSelectionCountChanged(selectionCount);
            }
        } else {
            if (TextUtils.isEmpty(model.mItemId)) {
                return;
            }

            final boolean isDir = model.isDirectory();
            final String path = model.mPath;
            if (isDir) {
                NormalDirActivity.launch(getActivity(), accountName, target, path, permission);
            } else {
                FileDetailActivity.start(getActivity(), accountName, target, model, permission);
            }
        }
    }

    /**
     * Always returns true so the long press is consumed. In edit mode no menu appears.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
                                   View view, int position, long id) {
        if (editMode) {
            return true;
        }

        final Resources resources = AliSpaceSDK.getAppContext().getResources();
        final FileModel fileModel = adapter.getItem(position);
        final String fileName = fileModel.mName;
        final List<MenuItem2> menuItems = new ArrayList<>();
        // Items with no mItemId are treated as self-created: they can only be deleted or, with
        // new-file right and mStatus 5, uploaded. Other items get copy, move, rename and share by
        // right, and delete for all. For a self-created file with status 5, delete and new-file
        // rights, the menu shows delete and upload.
        final boolean selfCreatedFile = (TextUtils.isEmpty(fileModel.mItemId));
        // The numbers given to ofTitle are the action ids that onItemAction switches on; each must
        // match a case there.
        MenuItem2 copyItem = MenuItem2.ofTitle(1, resources.getString(StringIds.copy));
        MenuItem2 moveItem = MenuItem2.ofTitle(2, resources.getString(StringIds.move));
        MenuItem2 renameItem = MenuItem2.ofTitle(3, resources.getString(StringIds.rename));
        MenuItem2 uploadItem = MenuItem2.ofTitle(6, resources.getString(StringIds.upload));
        MenuItem2 deleteItem = MenuItem2.ofTitle(4, resources.getString(StringIds.delete));
        MenuItem2 shareItem = MenuItem2.ofTitle(7, resources.getString(StringIds.share));

        if (!selfCreatedFile && permission.hasCopyRight()) {
            menuItems.add(copyItem);
        }

        if (!selfCreatedFile && permission.hasMoveRight()) {
            menuItems.add(moveItem);
        }

        if (!selfCreatedFile && permission.hasRenameRight()) {
            menuItems.add(renameItem);
        }

        if (permission.hasDeleteRight()) {
            menuItems.add(deleteItem);
        }

        if (selfCreatedFile && permission.hasNewFileRight() && 5 == fileModel.mStatus) {
            menuItems.add(uploadItem);
        }

        if (!selfCreatedFile && permission.hasShareRight()) {
            menuItems.add(shareItem);
        }

        if (menuItems.isEmpty()) {
            return true;
        }

        // The file is stored as the dialog payload so onItemAction can get it back from the
        // caller. No menu is shown when no action is allowed.
        final MenuDialog dialog = new MenuDialog(view.getContext());
        dialog.show();
        dialog.setGravity2(Gravity.CENTER);
        dialog.setOnMenuItemSelectedListener(this);
        dialog.updateItems(menuItems);
        dialog.setTitleText(fileName);
        dialog.setPayload(fileModel);

        return true;
    }

    /**
     * Wraps the single file id in a list so the bulk copy, move and delete paths can be reused.
     * Ids without a case, such as 5, do nothing.
     */
    @Override
    public void onItemAction(MenuItem2 item, MenuDialog caller) {
        final FileModel fileModel = (FileModel) caller.getPayload();
        final ArrayList<Long> fileIds = new ArrayList<>();
        fileIds.add(fileModel.getId());

        switch (item.getAction()) {
            case 1:
                copyFiles(fileIds);
                break;
            case 2:
                moveFiles(fileIds);
                break;
            case 3:
                showRenameDialog(fileModel);
                break;
            case 4:
                confirmDelete(fileIds);
                break;
            case 6:
                uploadFile(fileModel);
                break;
            case 7:
                // currentFile must be set before the contact picker opens, because
                // onActivityResult shares whatever it holds.
                this.currentFile = fileModel;
                shareToContacts(fileModel);
                break;
            default:
                break;
        }
        if (item.shouldDismiss()) {
            caller.dismiss();
        }
    }

    /**
     * stopRefresh runs on every outcome, including no list right, success and exception, so the
     * refresh indicator never stays stuck.
     */
    @Override
    public void onRefresh() {
        if (permission == null || !permission.hasListFileRight()) {
            listView.stopRefresh();
            ToastUtils2.showShortToast(getActivity(), StringIds.no_list_permission);
            return;
        }
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!isActive()) {
                    return;
                }
                listView.stopRefresh();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!isActive()) {
                    return;
                }

                String resullt = getActivity().getString(StringIds.refresh_failed);
                String errorDesc = exception.getErrorMsg();
                ToastUtils2.showShortToast(getActivity(), resullt + ", " + errorDesc);
                listView.stopRefresh();
            }
        };

        spaceDisplayer.refresh(target, path, callback);
    }

    /**
     * Returns true when the back press was used to leave edit mode, so the host should not handle
     * it further; false otherwise.
     */
    public boolean handleBackPressed() {
        if (editMode) {
            toggleEditMode();
            return true;
        }
        return false;
    }

    /**
     * Only acts in edit mode; after clearing it reports the new count and updates buttons, which
     * with nothing selected disables delete and move.
     */
    public void clearSelection() {
        if (!editMode) {
            return;
        }

        adapter.clearSelection();
        if (selectionListener != null) {
            int selectionCount = adapter.getSelectedIds().size();
            selectionListener.onSelectionCountChanged(selectionCount);
        }

        updateEditButtons();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Opens the contact chooser through the contact interface; the chosen addresses are handled in
     * onActivityResult with currentFile.
     */
    private void shareToContacts(FileModel fileModel) {
        AliMailContactInterface.getInterfaceImpl().shareForContacts(getActivity(), true);
    }

    /**
     * The displayer comes from the SDK for this account, so accountName must be set first.
     */
    private SpaceDisplayer createDisplayer() {
        return AliSpaceSDK.getSpaceDisplayer(accountName);
    }

    /**
     * Scroll direction changes from the list are not used by this fragment.
     */
    @Override
    public void onScrollDirection(boolean visible) {
    }
}
