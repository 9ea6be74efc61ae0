/*
 * Shows one cloud-space file for an account and lets the user download, open, preview, share,
 * rename, copy, move or delete it, with each action gated by the SpacePermissionModel passed in
 * the arguments. onCreate reads the arguments and finishes the host activity if the account name
 * or permission is missing. onActivityCreated then queries a fresh FileModel, fills the views from
 * it, and registers a download-progress listener on the SDK event center, which onDestroy
 * unregisters. The shared file field starts as the argument copy, is replaced by the query result,
 * and is later changed by rename, progress and download-complete events. Download state is an int
 * code that updateDownloadState maps onto the progress and action panels, and each SpaceApi
 * callback checks isActive before touching the UI.
 */
package com.alibaba.space.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util2.ViewUtils2;
import app.util2.FileUtils2;
import com.alibaba.alimei.biz.base.ui.library.attachment.FileTypeUtils;
import app.util2.ToastUtils2;

import space.LayoutIds;
import space.StringIds;
import space.ViewIds;

import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.RetModel;
import com.alibaba.alimei.space.model.ShareToResultModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.alimei.space.utils.SpaceUtils;
import com.alibaba.space.activity.DirSelectActivity;
import com.alibaba.space.dialog.MenuDialog;
import com.alibaba.space.fragment.base.BaseSpaceFragment;

import app.route.ActivityRouter;
import app.route.AppInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.menu.MenuItem2;
import app.event.EventMessage;
import app.event.EventListener;
import app.dialog.BaseDialog;
import app.dialog.InputDialog;

/**
 * Receives both view clicks and menu-dialog item actions, and routes each one to a private helper
 * below.
 */
public class FileDetailFragment extends BaseSpaceFragment implements View.OnClickListener,
        MenuDialog.ItemActionListener{

    /**
     * Picks the SpaceApi through AliSpaceSDK.getSpaceApi, and is compared with each event's
     * account name so events for other accounts are dropped.
     */
    private String accountName;
    private SpacePermissionModel permission;
    /**
     * The current location, passed unchanged to every SpaceApi call and to DirSelectActivity as
     * the source folder; parseArguments does not check it, so it may be null.
     */
    private String target;
    /**
     * Starts as the model from the arguments and is replaced by the queried model in
     * loadFileModel; rename, progress and completion events write to it in place.
     */
    private FileModel file;
    /**
     * Taken once from the argument model, so it stays fixed even after file is replaced; used for
     * the query and for the progress refresh in state 2.
     */
    private long fileId;

    private WebView previewWebView;
    private View loadingView;

    private TextView titleText;
    private View backButton;

    private ImageView iconImage;
    private TextView nameText;

    private View previewButton;
    private View noPreviewView;

    private View actionPanel;
    private View progressPanel;
    private View extraView;
    private View infoView;
    private TextView downloadButton;
    private TextView progressText;
    private View stopButton;
    private View openButton;
    private View shareButton;
    private View moreActionButton;
    private View menuButton;

    /**
     * Kept in a field so onDestroy can unregister the same instance that bindListeners registered.
     */
    private DownloadProgressListener progressListener;


    /**
     * Inflates the layout with no parent and looks up each view once; every later method relies on
     * these fields being set before onActivityCreated.
     */
    @Override
    protected View createContentView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(LayoutIds.fragment_file_detail_view, null);

        backButton = ViewUtils2.findView(rootView, ViewIds.back_btn);
        titleText = ViewUtils2.findView(rootView, ViewIds.tv_title);
        previewWebView = ViewUtils2.findView(rootView, ViewIds.wv_preview);
        loadingView = ViewUtils2.findView(rootView, ViewIds.loading_progress);
        iconImage = ViewUtils2.findView(rootView, ViewIds.iv_icon);
        nameText = ViewUtils2.findView(rootView, ViewIds.tv_name);
        noPreviewView = ViewUtils2.findView(rootView, ViewIds.panel_no_preview);
        previewButton = ViewUtils2.findView(rootView, ViewIds.btn_preview);
        extraView = ViewUtils2.findView(rootView, ViewIds.info_bottom);
        actionPanel = ViewUtils2.findView(rootView, ViewIds.action_panel);
        infoView = ViewUtils2.findView(rootView, ViewIds.info_top);
        progressPanel = ViewUtils2.findView(rootView, ViewIds.progress_panel);
        downloadButton = ViewUtils2.findView(rootView, ViewIds.btn_download);
        progressText = ViewUtils2.findView(rootView, ViewIds.tv_progress);
        stopButton = ViewUtils2.findView(rootView, ViewIds.btn_stop);
        openButton = ViewUtils2.findView(rootView, ViewIds.btn_open_file);
        shareButton = ViewUtils2.findView(rootView, ViewIds.btn_share);
        moreActionButton = ViewUtils2.findView(rootView, ViewIds.btn_more);
        menuButton = ViewUtils2.findView(rootView, ViewIds.btn_detail_more);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound in createContentView, so both calls can touch them here.
        loadFileModel();
        bindListeners();
    }

    /**
     * Request code 1000 is the one moveFiles and copyFiles pass to DirSelectActivity, and an OK
     * result from it finishes the host activity. Request code 1 carries picked contacts under the
     * PACKED_ADDRESSES_STRING extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1000 == requestCode) {
            if (Activity.RESULT_OK == resultCode && isActive()) {
                getActivity().finish();
            }
        } else if (1 == requestCode) {
            if (data == null) {
                return;
            }

            if ((Activity.RESULT_OK == resultCode
                    || FragmentActivity.RESULT_OK == resultCode) && isActive()) {
                List<AddressModel> emails = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");

                // A missing or empty address list shares nothing and shows no message.
                if (emails == null || emails.isEmpty()) {
                    return;
                }

                // Only the address string of each AddressModel is kept; for example, two picked
                // contacts give a two-element list that is shared for the current file.
                List<String> toList = new ArrayList<String>(emails.size());
                for (AddressModel emailObj : emails) {
                    toList.add(emailObj.address);
                }
                shareFile(file, toList);
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; an id that matches no branch does nothing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (ViewIds.back_btn == viewId) {
            getActivity().onBackPressed();
        } else if (ViewIds.btn_download == viewId) {
            startDownload();
        } else if (ViewIds.btn_stop == viewId) {
            stopDownload();
        } else if (ViewIds.btn_open_file == viewId) {
            openFile();
        } else if (ViewIds.btn_share == viewId) {
            shareToContacts(file);
        } else if (ViewIds.btn_more == viewId) {
            // no action for this button
        } else if (ViewIds.btn_detail_more == viewId) {
            showMenu();
        } else if (ViewIds.btn_preview == viewId) {
            previewFile();
        }
    }

    /**
     * Runs before any view exists; when parseArguments fails, the host activity is finished.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseArguments()) {
            getActivity().finish();
        }
    }

    /**
     * Removes the listener from the SDK event center so it stops receiving events after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AliSpaceSDK.getEventCenter().unregisterEventListener(progressListener);
    }

    /**
     * The payload is the FileModel that showMenu attached to the dialog. The action codes are the
     * ids showMenu gives to MenuItem2.ofTitle: 1 copy, 2 move, 3 rename, 4 delete, 7 share, 8
     * cancel share; any other code does nothing, but may still dismiss the dialog.
     */
    @Override
    public void onItemAction(MenuItem2 item, MenuDialog dialog) {
        FileModel model = (FileModel) dialog.getPayload();
        // Move and copy take a list of ids, so the single payload id is wrapped in a one-element
        // list.
        List<Long> fileIds = new ArrayList<Long>();
        fileIds.add(model.getId());

        switch (item.getAction()) {
            case 2: // move
                moveFiles(fileIds);
                break;

            case 1: // copy
                copyFiles(fileIds);
                break;

            case 3: // rename
                renameFile(model);
                break;

            case 4: // delete
                confirmDelete(Arrays.asList(file));
                break;

            case 7: // share
                shareToContacts(model);
                break;

            case 8: // cancel share
                cancelShare(model);
                break;
        }

        // The dialog stays open unless the selected item asks to be dismissed.
        if (item.shouldDismiss()) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the account name, target, file model and permission from the arguments; fileId is
     * taken from the model before anything is checked. Returns true only when accountName is
     * non-empty and permission is non-null.
     */
    private boolean parseArguments() {
        Bundle bundle = getArguments();
        accountName = bundle.getString("accountName", null);
        target = bundle.getString("target", null);
        file = bundle.getParcelable("fileModel");
        fileId = file.getId();
        permission = bundle.getParcelable("permission");

        return !TextUtils.isEmpty(accountName) && permission != null;
    }

    /**
     * Asks the SDK for the current model of target/fileId and fills the views in the callback.
     * With no SpaceApi nothing is queried and the views keep their layout defaults; the exception
     * callback does nothing.
     */
    private void loadFileModel() {
        ResultCallback<FileModel> modelCallback = new ResultCallback<FileModel>() {
            @Override
            public void onSuccess(FileModel result) {
                if (!isActive()) {
                    return;
                }

                // A null result falls back to the argument model, so the screen is still filled.
                if (result == null) {
                    result = file;
                }

                file = result;

                // The same name sets the title, the name label, and the icon chosen from the name.
                String fileName = result.mName;
                int fileType = FileTypeUtils.getIconRes(fileName);

                titleText.setText(fileName);
                iconImage.setImageResource(fileType);
                nameText.setText(fileName);
                // size above, time of the last change below the name
                ((TextView) infoView).setText(android.text.format.Formatter.formatFileSize(getActivity(), result.mSize));
                ((TextView) extraView).setText(android.text.format.DateUtils.formatDateTime(getActivity(), result.mModifyTime,
                        android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME));

                boolean isDownloaded = result.hasDownload();
                boolean isPaused = result.isPauseDownload();
                boolean isDownloading = result.isDownloading();

                // Checks run in priority order: downloaded, then downloading, then paused, with 1
                // (not downloaded) as the default. A model that reports both downloading and
                // paused therefore gets 2.
                int downloadStatus = 1;
                if (isDownloaded) {
                    downloadStatus = 4;
                } else if (isDownloading) {
                    downloadStatus = 2;

                    // start download right now
                    startDownload();
                } else if (isPaused) {
                    downloadStatus = 3;
                }

                // The share button is shown only when the permission allows sharing.
                shareButton.setVisibility(permission.hasShareRight() ? View.VISIBLE : View.GONE);

                // In the downloading case this sets state 2 again after startDownload already set
                // it, which also refreshes the progress text from the model.
                updateDownloadState(downloadStatus);

                // The preview button is shown and the no-preview panel hidden only for a
                // previewable extension; otherwise both keep their layout visibility.
                if (FileTypeUtils.isPreviewable(FileTypeUtils.getExtension(file.getName()))) {
                    previewButton.setVisibility(View.VISIBLE);
                    noPreviewView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
            }
        };

        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi != null) {
            spaceApi.queryFileModel(target, fileId, modelCallback);
        }
    }

    /**
     * Must run after createContentView, because it touches the bound views. The listener only
     * receives events registered under the downloadProgress name.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreActionButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        progressListener = new DownloadProgressListener(this);
        AliSpaceSDK.getEventCenter().registerEventListener(progressListener, "downloadProgress");
    }

    /**
     * Codes: 1 not downloaded, 2 downloading, 3 paused, 4 downloaded, 5 failed; any other value
     * leaves the views unchanged. States 3 and 5 relabel the download button, and states 1 and 4
     * leave its text as it was.
     */
    private void updateDownloadState(int status) {
        switch (status) {
            case 1: // not downloaded
                progressPanel.setVisibility(View.GONE);
                actionPanel.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                break;

            case 2: // downloading
                progressPanel.setVisibility(View.VISIBLE);
                actionPanel.setVisibility(View.GONE);
                // Shows the saved progress right away, before the first event arrives.
                updateDownloadProgress(fileId, file.getProgress());
                break;

            case 3: // paused
                progressPanel.setVisibility(View.GONE);
                actionPanel.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(StringIds.space_module_folder_detail_action_continue_download);
                break;

            case 5: // download failed
                progressPanel.setVisibility(View.GONE);
                actionPanel.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(StringIds.space_module_folder_detail_action_restart_download);
                break;

            case 4: // downloaded
                progressPanel.setVisibility(View.GONE);
                actionPanel.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The start request passes no callback and the state switches to downloading at once; later
     * progress, completion or failure arrives only through DownloadProgressListener.
     */
    private void startDownload() {
        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi != null) {
            spaceApi.startDownloadFile(file.getId(), null);
            updateDownloadState(2);
        }
    }

    /**
     * Works like startDownload: a stop request with no callback, then an immediate switch to the
     * paused state.
     */
    private void stopDownload() {
        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi != null) {
            spaceApi.stopDownloadFile(file.getId(), null);
            updateDownloadState(3);
        }
    }

    /**
     * mContentUri comes either from the model or from the download-complete event, which writes a
     * file URI for the saved path. Only the URI's path is passed on, and a device with no app for
     * the file gets a toast instead of a crash.
     */
    private void openFile() {
        Uri fileUri = Uri.parse(file.mContentUri);
        String filePath = fileUri.getPath();

        Context context = AliSpaceSDK.getAppContext();
        try {
            FileUtils2.openFile(context, filePath, file.getName());
        } catch (ActivityNotFoundException ex) {
            ToastUtils2.showShortToast(getActivity(), StringIds.space_not_support_action);
        }
    }

    /**
     * Events for any other file id are ignored. The byte position is derived from the percentage;
     * for example, progress 40 with mSize 2000 gives mRangePos 800. It is skipped when the size is
     * zero, and the label shows the downloading text followed by the percent.
     */
    private void updateDownloadProgress(long fileId, int progress) {
        if (fileId != file.getId()) {
            return;
        }

        Context context = getActivity().getApplicationContext();
        if (file.mSize > 0) {
            file.mRangePos = (long)((double) progress * file.mSize / 100);
        }

        progressText.setText(context.getString(StringIds.space_progress_downloading) + progress + "%");
    }

    /**
     * Hands the host activity to the contact interface's share-for-contacts flow.
     */
    private void shareToContacts(FileModel model) {
        AliMailContactInterface.getInterfaceImpl().shareForContacts(getActivity(), true);
    }

    /**
     * Needs the server item id. An empty mItemId shows the failure toast without calling the SDK.
     * A null or empty result means every recipient succeeded.
     */
    private void shareFile(final FileModel fileModel, List<String> emails) {
        // A null model or an empty or null recipient list returns silently, with no toast.
        if (fileModel == null || emails == null || emails.isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(fileModel.mItemId)) {
            ToastUtils2.showShortToast(getActivity(), StringIds.space_model_share_failed);
            return;
        }

        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi == null) {
            return;
        }

        ResultCallback<List<ShareToResultModel>> callback = new ResultCallback<List<ShareToResultModel>>() {
            @Override
            public void onSuccess(List<ShareToResultModel> result) {
                if (!isActive()) {
                    return;
                }

                // Failed addresses are joined with commas, the trailing comma is removed, and a
                // space and the failure text are added; for example, failures A and B show as "A,B
                // " plus the message.
                if (result != null && !result.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (ShareToResultModel retModel : result) {
                        builder.append(retModel.failedEmail).append(",");
                    }

                    builder.deleteCharAt(builder.length() - 1);

                    ToastUtils2.showLongToast(getActivity(), builder.append(" ").toString()
                            + getString(StringIds.space_model_share_failed));
                } else {
                    ToastUtils2.showShortToast(getActivity(), StringIds.space_model_share_success);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!isActive()) {
                    return;
                }

                ToastUtils2.showShortToast(getActivity(), StringIds.space_model_share_failed);
            }
        };

        spaceApi.shareFile(target, fileModel.mItemId, emails, callback);
    }

    /**
     * Follows the same steps as shareFile, but sends the model's mShareList to cancelShareFile. A
     * null or empty result counts as full success, and any entries are listed as failed addresses
     * in the toast.
     */
    private void cancelShare(FileModel fileModel) {
        if (fileModel == null) {
            return;
        }

        if (TextUtils.isEmpty(fileModel.mItemId)) {
            ToastUtils2.showShortToast(getActivity(), StringIds.space_cancel_share_failed);
            return;
        }

        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi == null) {
            return;
        }

        ResultCallback<List<ShareToResultModel>> callback = new ResultCallback<List<ShareToResultModel>>() {
            @Override
            public void onSuccess(List<ShareToResultModel> result) {
                if (!isActive()) {
                    return;
                }

                if (result != null && !result.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (ShareToResultModel retModel : result) {
                        builder.append(retModel.failedEmail).append(",");
                    }

                    builder.deleteCharAt(builder.length() - 1);

                    ToastUtils2.showLongToast(getActivity(), builder.append(" ").toString()
                            + getString(StringIds.space_cancel_share_failed));
                } else {
                    ToastUtils2.showShortToast(getActivity(), StringIds.space_cancel_share_success);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!isActive()) {
                    return;
                }

                ToastUtils2.showShortToast(getActivity(), StringIds.space_cancel_share_failed);
            }
        };

        spaceApi.cancelShareFile(target, fileModel.mItemId, fileModel.mShareList, callback);
    }

    /**
     * Returns without a dialog when the permission lacks the delete right or the list is null or
     * empty. Confirming deletes the fragment's current file and dismisses the dialog; cancelling
     * only dismisses it.
     */
    private void confirmDelete(List<FileModel> fileModels) {
        if (!permission.hasDeleteRight()) {
            return;
        }

        if (fileModels == null || fileModels.isEmpty()) {
            return;
        }

        final BaseDialog dialog = new BaseDialog(getActivity());
        dialog.setTitle(StringIds.space_delete_file_confirm_dialog_title);
        dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFiles(Arrays.asList(file));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getActivity().getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void deleteFiles(List<FileModel> fileModels) {
        // The list is copied into a new ArrayList before being handed to the SDK.
        List<FileModel> fileModelList = new ArrayList<FileModel>(fileModels.size());
        fileModelList.addAll(fileModels);

        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi == null) {
            return;
        }

        final ResultCallback<List<RetModel>> callback = new ResultCallback<List<RetModel>>() {
            @Override
            public void onSuccess(List<RetModel> result) {
                if (!isActive()) {
                    return;
                }

                // One failed RetModel is enough for the error toast, and the screen stays open. An
                // empty result counts as success, so it closes the host activity.
                boolean hasFailed = false;
                for (RetModel model : result) {
                    if (!model.isSuccess()) {
                        hasFailed = true;
                    }
                }

                if (hasFailed) {
                    ToastUtils2.showShortToast(getActivity(), StringIds.space_module_delete_dirs_error);
                } else {
                    ToastUtils2.showShortToast(getActivity(), StringIds.space_delete_success);
                    getActivity().finish();
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!isActive()) {
                    return;
                }

                // The SDK error message is added after the failure text, which is why the long
                // toast is used.
                ToastUtils2.showLongToast(getActivity(), getActivity().getString(StringIds.space_delete_failed)
                        + ", " + exception.getErrorMsg());
            }
        };

        spaceApi.deleteFiles(target, fileModelList, callback);
    }

    /**
     * Requires the move right and at least one id. The ids are unboxed into a long[] for
     * DirSelectActivity, which starts under request code 1000 with operation 2.
     */
    private void moveFiles(List<Long> fileIds) {
        if (!permission.hasMoveRight()) {
            return;
        }

        if (fileIds == null || fileIds.size() == 0) {
            return;
        }

        int size = fileIds.size();
        long[] itemIds = new long[fileIds.size()];
        for (int i = 0; i < size; i++) {
            itemIds[i] = fileIds.get(i);
        }

        // This local variable holds the root path and shadows the field, so this.target is the
        // current folder and target is where the picker starts.
        String target = SpaceUtils.getRootPath();
        // operation type 2: move
        DirSelectActivity.start(this, 1000,
                accountName, this.target, target, itemIds, 2);
    }

    /**
     * Follows the same steps as moveFiles, but needs the copy right and passes operation 1; the OK
     * result is handled by the same request-code-1000 branch.
     */
    private void copyFiles(List<Long> fileIds) {
        if (!permission.hasCopyRight()) {
            return;
        }

        if (fileIds == null || fileIds.size() == 0) {
            return;
        }

        int size = fileIds.size();
        long[] itemIds = new long[fileIds.size()];
        for (int i = 0; i < size; i++) {
            itemIds[i] = fileIds.get(i);
        }

        String target = SpaceUtils.getRootPath();
        // operation type 1: copy
        DirSelectActivity.start(this, 1000,
                accountName, this.target, target, itemIds, 1);
    }

    /**
     * Builds a menu of only the permitted actions, using the same action ids that onItemAction
     * switches on; with no rights, no dialog is shown. The current file is set as the payload so
     * onItemAction can read it back.
     */
    private void showMenu() {
        Context context = AliSpaceSDK.getAppContext();

        String title = file.mName;

        List<MenuItem2> menuItemList = new ArrayList<MenuItem2>();

        MenuItem2 copyMenuItem = MenuItem2.ofTitle(1, context.getString(StringIds.space_module_action_panel_menu_copy));
        MenuItem2 moveMenuItem = MenuItem2.ofTitle(2, context.getString(StringIds.space_module_action_panel_menu_move));
        MenuItem2 renameMenuItem = MenuItem2.ofTitle(3, context.getString(StringIds.space_module_action_panel_menu_rename));
        MenuItem2 deleteMenuItem = MenuItem2.ofTitle(4, context.getString(StringIds.space_module_action_panel_menu_delete));
        MenuItem2 shareMenuItem = MenuItem2.ofTitle(7, context.getString(StringIds.space_share));
        MenuItem2 cancelShareMenuItem = MenuItem2.ofTitle(8, context.getString(StringIds.space_cancel_share));

        if (permission.hasCopyRight()) {
            menuItemList.add(copyMenuItem);
        }
        if (permission.hasMoveRight()) {
            menuItemList.add(moveMenuItem);
        }
        if (permission.hasRenameRight()) {
            menuItemList.add(renameMenuItem);
        }
        if (permission.hasDeleteRight()) {
            menuItemList.add(deleteMenuItem);
        }
        if (permission.hasShareRight()) {
            menuItemList.add(shareMenuItem);
        }
        if (permission.hasCancelShareRight()) {
            menuItemList.add(cancelShareMenuItem);
        }

        if (menuItemList.isEmpty()) {
            return;
        }


        MenuDialog dialog = new MenuDialog(getActivity());
        dialog.show();
        dialog.setGravity2(Gravity.CENTER);
        dialog.setOnMenuItemSelectedListener(this);
        dialog.updateItems(menuItemList);
        dialog.setTitleText(title);
        dialog.setPayload(file);
    }

    /**
     * Requires the rename right. The id and old name are captured when the dialog opens, and the
     * old name prefills the input.
     */
    private void renameFile(final FileModel fileModel) {
        if (!permission.hasRenameRight()) {
            return;
        }

        final long in = fileModel.getId();
        final String model = fileModel.mName;

        Context context = getActivity().getApplicationContext();
        final InputDialog dialog = InputDialog.create4(getActivity());
        dialog.setTitle(StringIds.space_module_action_panel_menu_rename);
        dialog.setHint(StringIds.space_module_input_dirs_hint);
        dialog.setDefaultText(model);
        dialog.setNegativeButton(context.getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(context.getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newName = (String) dialog.getText();
                SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
                // An empty or unchanged name, or a missing SpaceApi, returns without dismissing,
                // so the dialog stays open for another try.
                if (spaceApi == null || TextUtils.isEmpty(newName) || newName.equals(model)) {
                    return;
                }
                spaceApi.rename(target, in, newName, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (isActive()) {
                            // Only a true result updates the stored model name and the name label;
                            // false shows the failure toast.
                            if (result) {
                                file.mName = newName;
                                nameText.setText(newName);
                                ToastUtils2.showShortToast(getActivity(), StringIds.space_module_rename_success);
                            } else {
                                ToastUtils2.showShortToast(getActivity(), StringIds.space_module_rename_failed);
                            }
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        if (isActive()) {
                            ToastUtils2.showLongToast(getActivity(), getString(StringIds.space_module_rename_failed)
                                    + ", " + exception.getErrorMsg());
                        }
                    }
                });
                // The dialog closes right after the request is sent, before the callback runs.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks for a preview URL using the item id and owner. A non-empty URL opens the common web
     * view route, with the label's current name as the title; an empty URL does nothing, and an
     * error shows a toast.
     */
    private void previewFile() {
        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi == null) {
            return;
        }

        spaceApi.obtainPreviewUrl(target, file.mItemId, file.mOwner, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isActive()) {
                    return;
                }

                if (!TextUtils.isEmpty(result)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_url", result);
                    bundle.putString("title", nameText.getText().toString());

                    ActivityRouter.openUrlWithExtras(getActivity(), AppInfo.schemeBase + "/commonwebview", bundle);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!isActive()) {
                    return;
                }

                ToastUtils2.showShortToast(getActivity(), StringIds.space_module_query_preview_url_failed);
            }
        });
    }

    /**
     * Holds the fragment through a WeakReference, so the SDK event center does not keep a
     * destroyed fragment in memory; events are dropped once the fragment is gone or no longer
     * added.
     */
    private static class DownloadProgressListener implements EventListener {
        private WeakReference<FileDetailFragment> fragmentRef;

        public DownloadProgressListener(FileDetailFragment fragment) {
            this.fragmentRef = new WeakReference<FileDetailFragment>(fragment);
        }

        @Override
        public void onEvent(EventMessage event) {
            if (!isFragmentAdded()) {
                return;
            }

            FileDetailFragment fragment = getFragment();
            String eventName = event.action;
            String account = event.accountName;

            // param2 carries the file id and is compared with Long.equals, so only a Long with the
            // same value passes the check. Status 1 marks the file downloaded and turns the String
            // path in data into a file URI for openFile; status 2 marks it failed; any other
            // status is a progress update, with param1 as the percent.
            if ("downloadProgress".equals(eventName) && fragment.accountName.equals(account)) {
                // Events for other files of the same account are ignored.
                if (!Long.valueOf(fragment.file.getId()).equals(event.param2)) {
                    return;
                }
                if (1 == event.status) {
                    fragment.updateDownloadState(4);

                    String downloadPath = (String)event.data;
                    Uri uri = Uri.fromFile(new File(downloadPath));
                    fragment.file.mContentUri = uri.toString();
                } else if (2 == event.status) {
                    fragment.updateDownloadState(5);
                } else {
                    fragment.updateDownloadProgress((Long) event.param2, event.param1);
                }
            }
        }

        private boolean isFragmentAdded() {
            Fragment fragment = getFragment();

            return fragment != null && fragment.isAdded();
        }

        private FileDetailFragment getFragment() {
            return fragmentRef.get();
        }
    }
}
