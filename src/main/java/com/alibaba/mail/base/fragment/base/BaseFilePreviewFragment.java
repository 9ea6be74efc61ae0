/*
 * Shows one item passed in the fragment arguments and lets the user preview it through a web link,
 * open it, or copy it to a folder. Subclasses supply how names, sizes, paths, links and downloads
 * are obtained. Remote files are fetched through downloadFile, whose callbacks post MSG_* messages
 * to PreviewHandler so UI work runs on the handler's thread. pendingAction records what to do once
 * that download succeeds and is reset to ACTION_DOWNLOAD afterwards, and preview links follow the
 * same route after storing previewUrl. onCreate loads the arguments and creates the handler, and
 * onActivityCreated binds views and listeners before any click can start work.
 */
package com.alibaba.mail.base.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.mail.base.DownloadCallback;
import com.alibaba.mail.base.popup.MenuPopupWindow;

import app.log3.NetworkUtils2;
import app.util2.FileUtils2;
import app.util2.MimeTypeUtil;
import app.util2.ToastUtils2;

import app.account.api.Callback2;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import android.Manifest;

import com.alibaba.mail.base.permission.PermissionChecker2;

import app.resource.IdRes;
import app.resource.StringRes2;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

import app.dialog.BaseDialog2;

import app.context2.ArtifactRegistry;

import app.log4.Logger2;

import app.task.TaskRunnerFactory;

/**
 * 文件预览基础Fragment
 */
public abstract class BaseFilePreviewFragment<T extends Parcelable> extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes posted to PreviewHandler; each maps to one branch of handleMessage, so the
     * four values must stay distinct.
     */
    private static final int MSG_OPEN_PREVIEW = 1;
    private static final int MSG_FAILED_PREVIEW = 2;
    private static final int MSG_FAILED_DOWNLOAD = 3;
    private static final int MSG_SUCCESS_DOWNLOAD = 4;

    /**
     * Action codes serve both as menu item actions and as values of pendingAction; ACTION_DOWNLOAD
     * is the idle state, meaning nothing waits on a download's completion.
     */
    protected static final int ACTION_DOWNLOAD = -1;
    private static final int ACTION_OPEN = 5;
    private static final int ACTION_STORAGE = 12;
    protected static final int ACTION_SAVE = 37;
    private static final int ACTION_SHARE = 31;

    /**
     * Request code checked in onActivityResult to route the folder picker's result to
     * handleFileSelected.
     */
    private static final int REQUEST_PICK_FILE = 1;

    /**
     * Read from the "extra_data" argument in onCreate; if it is missing, onCreate asks the
     * activity to finish and onActivityCreated hides the link button.
     */
    protected T fileItem;
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView sizeView;
    protected View downloadStatusView;
    protected TextView linkButton;
    protected TextView actionButton;
    protected View downloadingView;
    protected TextView progressText;
    protected ProgressBar progressBar;

    /**
     * Created in onCreate on the thread that runs it, so messages from download and link callbacks
     * are handled there; it stays null if the arguments failed to load.
     */
    protected PreviewHandler handler;
    protected String previewUrl;
    /**
     * True while the downloading layout is shown; updateDownloadState compares against it to skip
     * calls that would not change the state.
     */
    protected boolean downloading;
    /**
     * Target path built in handleFileSelected from folder plus file name; shareSavedFile copies to
     * it and returns early while it is empty.
     */
    protected String savedFilePath;
    private boolean pendingSave;
    /**
     * Set just before a download starts and read in PreviewHandler on success to pick the
     * follow-up step; reset to ACTION_DOWNLOAD after both success and failure.
     */
    protected int pendingAction = ACTION_DOWNLOAD;
    private String savedPath;

    /**
     * Toolbar listener: only the ACTION_STORAGE item added in setupToolbar opens the popup menu,
     * anchored at the clicked view.
     */
    private MenuItemClickListener<View> menuClickListener = new MenuItemClickListener<View>() {
        @Override
        public void onMenuItemClick(MenuItem2 menuItem, View view) {
            if (menuItem.getAction() == ACTION_STORAGE) {
                showMenu(view);
            }
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the view, inflated without a parent, is
        // given fill-parent size in both dimensions.
        View contentView = inflater.inflate(getLayoutResId(), null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView returns the view from createContentView at this point; listeners are attached
        // right after binding so no click reaches an unset view field.
        bindViews(this.getView());
        bindClickListeners();

        if (this.fileItem != null) {
            String fileName = getFileName(fileItem);
            nameView.setText(fileName);
            sizeView.setText(FileUtils2.formatFileSize(getFileSize(fileItem)));
            iconView.setImageResource(MimeTypeUtil.getFileType(fileName));
            // The link button is shown only for a remote item whose link is available; a local
            // item hides it even when isLinkAvailable returns true.
            if (!isLocalFile(fileItem) && isLinkAvailable(fileItem)) {
                this.linkButton.setVisibility(View.VISIBLE);
            } else {
                this.linkButton.setVisibility(View.GONE);
            }
        } else {
            this.linkButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isActionBarOverlay() {
        return super.isActionBarOverlay();
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and the superclass method is not called.
        if (requestCode == REQUEST_PICK_FILE) {
            handleFileSelected(resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (IdRes.preview_link_button == id) {
            requestPreviewUrl();
        } else if (IdRes.action_button == id) {
            // A local item is handed straight to saveToDevice; a remote one is downloaded first
            // with pendingAction ACTION_SAVE, at once on Wi-Fi, after a confirmation dialog on
            // other networks, and not at all without a connection.
            if (isLocalFile(fileItem)) {
                saveToDevice();
            } else {
                Context context = getActivity().getApplicationContext();
                if (NetworkUtils2.isWifiConnected(context)) {
                    pendingAction = ACTION_SAVE;
                    startDownload();
                } else if (NetworkUtils2.isNetworkConnected(context)) {
                    final BaseDialog2 dialog = new BaseDialog2(getActivity());
                    dialog.setTitle(context.getString(StringRes2.download_confirm_title));
                    dialog.setMessage(context.getString(StringRes2.download_confirm_message));
                    // The positive slot carries the cancel label and only dismisses; the neutral
                    // slot carries OK and starts the download.
                    dialog.addPositiveButton(context.getString(android.R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.addNeutralButton(context.getString(android.R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pendingAction = ACTION_SAVE;
                            startDownload();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    ToastUtils2.showShortToast(context, StringRes2.network_unavailable);
                }
            }
        } else if (IdRes.left_button == id) {
            finishActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the arguments lack the item, the activity is asked to finish and the method returns
        // before the handler is created, so handler stays null.
        boolean argLoaded = loadArguments();
        if (!argLoaded) {
            finishActivity();
            return;
        }
        handler = new PreviewHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping all queued callbacks and messages keeps results that arrive after destruction
        // from touching views; the null check covers the early return in onCreate.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private boolean loadArguments() {
        fileItem = getArguments().getParcelable("extra_data");
        return fileItem != null;
    }

    private void bindViews(View contentView) {
        // The toolbar is set up first so the back button and the ACTION_STORAGE item exist
        // alongside the content views.
        setupToolbar();

        iconView = (ImageView) findViewIn(contentView, IdRes.file_icon);
        nameView = (TextView) findViewIn(contentView, IdRes.file_name);
        sizeView = (TextView) findViewIn(contentView, IdRes.file_size);

        downloadStatusView = (View) findViewIn(contentView, IdRes.download_status_layout);
        linkButton = (TextView) findViewIn(contentView, IdRes.preview_link_button);
        actionButton = (TextView) findViewIn(contentView, IdRes.action_button);

        downloadingView = (View) findViewIn(contentView, IdRes.downloading_layout);
        progressText = (TextView) findViewIn(contentView, IdRes.progress_text);
        progressBar = (ProgressBar) findViewIn(contentView, IdRes.progress_bar);
    }

    private void bindClickListeners() {
        setLeftClickListener(this);
        linkButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        setLeftButton(StringRes2.back_icon);
        setTitle(getTitleText());

        addOpsItem(MenuItem2.ofActionAndIcon(ACTION_STORAGE, StringRes2.more_icon), menuClickListener);
    }

    /**
     * Asks the subclass for a preview link; on success the URL is stored in previewUrl before
     * MSG_OPEN_PREVIEW is sent, because PreviewHandler reads the field rather than the message.
     */
    void requestPreviewUrl() {
        Callback2<String> callback = new Callback2<String>() {
            @Override
            public void onSuccess(String data) {
                if (!isActive()) {
                    return;
                }

                previewUrl = data;
                handler.sendEmptyMessage(MSG_OPEN_PREVIEW);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                // No active check here; PreviewHandler drops the message itself when the fragment
                // is gone or inactive.
                handler.sendEmptyMessage(MSG_FAILED_PREVIEW);
            }
        };
        requestPreviewLink(fileItem, callback);
    }

    private void selectDownloadFolder() {
        // Opens the folder picker route in folder-selection mode, starting at the public Downloads
        // directory; its result returns through onActivityResult with REQUEST_PICK_FILE.
        String defaultFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        Bundle bundle = new Bundle();
        bundle.putString("extra_from_select_folder", defaultFolder);
        bundle.putBoolean("extra_is_select_folder", true);
        openPageForResult("/fileselect", bundle, REQUEST_PICK_FILE);
    }

    /**
     * Expects the chosen folder as a Uri in EXTRA_STREAM; a non-OK result or a missing extra
     * changes nothing, while a present but null Uri only sets pendingAction to ACTION_SHARE.
     */
    private void handleFileSelected(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra(Intent.EXTRA_STREAM)) {
                Uri stream = (Uri) data.getParcelableExtra(Intent.EXTRA_STREAM);
                pendingAction = ACTION_SHARE;
                if (stream != null) {
                    // The target is the folder path joined with the item's name, e.g. folder /d
                    // and name a.pdf give /d/a.pdf.
                    Uri saveUri = Uri.fromFile(new File(stream.getPath(), getFileName(fileItem)));
                    savedFilePath = saveUri.getPath();

                    // A local item is copied right away and pendingAction is reset since no
                    // download follows; a remote item is downloaded and PreviewHandler then calls
                    // shareSavedFile for ACTION_SHARE.
                    if (isLocalFile(fileItem)) {
                        saveFileInBackground(Uri.fromFile(new File(getLocalPath(fileItem))).getPath(), saveUri.getPath());
                        pendingAction = ACTION_DOWNLOAD;
                    } else {
                        pendingSave = true;
                        savedPath = saveUri.getPath();
                        startDownload();
                    }
                }
            }
        }
    }

    private void showMenu(View anchor) {
        MenuPopupWindow popupMenu = new MenuPopupWindow(getActivity());

        // The ACTION_SHARE item carries the menu_save title; choosing it leads to
        // handleFileSelected, which copies the file into a folder.
        popupMenu.setItems(
                MenuItem2.ofTitle(ACTION_SHARE, getString(StringRes2.menu_save)),
                MenuItem2.ofTitle(ACTION_OPEN, getString(StringRes2.menu_open))
        );

        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener<MenuPopupWindow>() {
            @Override
            public void onMenuItemClick(MenuItem2 menuItem, MenuPopupWindow popupWindow) {
                switch (menuItem.getAction()) {
                    case ACTION_OPEN:
                        openFile();
                        break;
                    case ACTION_SHARE:
                        // With write permission and a non-empty documents directory the picker is
                        // skipped: a RESULT_OK intent holding that directory is fed to
                        // handleFileSelected as if the picker had returned it; otherwise the user
                        // picks a folder.
                        if (PermissionChecker2.hasPermission(ArtifactRegistry.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String documentPath = FileUtils2.getDocumentsDir(ArtifactRegistry.getContext());
                            if (TextUtils.isEmpty(documentPath)) {
                                selectDownloadFolder();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(documentPath)));
                                handleFileSelected(Activity.RESULT_OK, intent);
                            }
                        } else {
                            selectDownloadFolder();
                        }
                        break;
                }
            }
        });

        popupMenu.showAnchoredTo(anchor);
    }

    private void openFile() {
        // A remote item is downloaded with pendingAction ACTION_OPEN, and PreviewHandler calls
        // openFile again on success; a local item goes to FileUtils2.shareFile with its path and
        // name.
        if (!isLocalFile(fileItem)) {
          pendingAction = ACTION_OPEN;
          startDownload();
        } else {
            FileUtils2.shareFile(getActivity(), getLocalPath(fileItem), getFileName(fileItem));
        }
    }

    private void saveToDevice() {
        // Returns without effect once the fragment is inactive, since getActivity supplies the
        // context passed to FileUtils2.openFile with the local path and name.
        if (!isActive()) {
            return;
        }

        FileUtils2.openFile(getActivity().getApplicationContext(), getLocalPath(fileItem), getFileName(fileItem));
    }

    private void shareSavedFile() {
        // Nothing happens until handleFileSelected has set a target path; the copy runs only when
        // isLocalFile reports the item as local.
        if (TextUtils.isEmpty(savedFilePath)) {
            return;
        }

        if (isLocalFile(fileItem)) {
            saveFileInBackground(Uri.fromFile(new File(getLocalPath(fileItem))).getPath(), savedFilePath);
        }

    }

    private void startDownload() {
        // Completion is posted to PreviewHandler as MSG_SUCCESS_DOWNLOAD or MSG_FAILED_DOWNLOAD,
        // progress goes through updateProgress, and onLoaded switches the screen to the
        // downloading layout.
        DownloadCallback<T> callback = new DownloadCallback<T>() {
            @Override
            public void onComplete(boolean success, File localFile) {
                if (success) {
                    handler.sendEmptyMessage(MSG_SUCCESS_DOWNLOAD);
                } else {
                    handler.sendEmptyMessage(MSG_FAILED_DOWNLOAD);
                }
            }

            @Override
            public void onProgress(T file, int progress) {
                updateProgress(progress);
            }

            @Override
            public void onLoaded(T file) {
                updateDownloadState(true);
            }
        };
        downloadFile(fileItem, callback);
    }

    private void updateDownloadState(boolean force) {
        // force true shows the downloading layout and hides the status layout, false does the
        // reverse; an unchanged value returns at once, so repeated onLoaded calls do nothing.
        if (downloading == force) {
            return;
        }

        downloading = force;
        downloadStatusView.setVisibility(force ? View.GONE : View.VISIBLE);
        downloadingView.setVisibility(force ? View.VISIBLE : View.GONE);
        Resources res = getActivity().getApplicationContext().getResources();
        // Button text follows the item's state at the time of the call: local names ending in .eml
        // get open_eml, other local names open_file, and remote items download.
        if (isLocalFile(fileItem)) {
            String name = getFileName(fileItem);
            if (name != null && name.endsWith(".eml")) {
                actionButton.setText(res.getString(StringRes2.open_eml));
            } else {
                actionButton.setText(res.getString(StringRes2.open_file));
            }
        } else {
            actionButton.setText(res.getString(StringRes2.download));
        }
    }

    private void updateProgress(int progress) {
        // Posting to the progress bar runs the update on its UI thread whichever thread calls
        // onProgress; e.g. progress 42 sets the bar to 42 and formats 42 into
        // download_progress_format.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                progressText.setText(String.format(getResources().getString(StringRes2.download_progress_format), progress));
            }
        });
    }

    void openWebPage(boolean success, final String previewUrl) {
        if (!isActive()) {
            return;
        }

        // A failure flag or an empty URL shows preview_failed; otherwise the web view route opens
        // with the URL and the displayed file name as title.
        if (!success || TextUtils.isEmpty(previewUrl)) {
            ToastUtils2.showShortToast(getActivity(), StringRes2.preview_failed);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("extra_url", previewUrl);
            bundle.putString("title", nameView.getText().toString());
            openPage("/commonwebview", bundle);
        }
    }

    private void saveFileInBackground(String sourceFilePath, String targetFilePath) {
        // The copy runs on a named background task; results are posted back through handler so
        // toasts and isActive checks happen on the handler's thread.
        final Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils2.copyFile(sourceFilePath, targetFilePath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive()) {
                                // With a target path the toast names it via save_success_format;
                                // an empty target falls back to the plain save_success text.
                                if (!TextUtils.isEmpty(targetFilePath)) {
                                    ToastUtils2.showShortToast(ArtifactRegistry.getContext(), String.format(getString(StringRes2.save_success_format), targetFilePath));
                                } else {
                                    ToastUtils2.showShortToast(getActivity(), StringRes2.save_success);
                                }
                            }
                        }
                    });
                } catch (IOException ex) {
                    // On IOException the failure toast is posted, guarded by isActive, and the
                    // error is also logged.
                    ex.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActive()) {
                                return;
                            }
                            ToastUtils2.showShortToast(getActivity(), StringRes2.save_failed);
                        }
                    });
                    Logger2.error("BaseFilePreviewFragment", "save attachment fail", ex);
                }
            }
        };

        TaskRunnerFactory.createNamed("BaseFilePreviewFragment").execute(saveRunnable);
    }

    /**
     * Hooks each subclass supplies; each one that takes an item receives the item loaded from the
     * arguments.
     */
    protected abstract String getTitleText();

    protected abstract boolean isLocalFile(T fileObj);

    protected abstract boolean isLinkAvailable(T fileObj);

    protected abstract String getFileName(T fileObj);

    protected abstract long getFileSize(T fileObj);

    /**
     * The callback carries the outcome to PreviewHandler; the returned string is not used by this
     * class.
     */
    protected abstract String requestPreviewLink(T fileObj, Callback2<String> callback);

    /**
     * onComplete's success flag decides which message PreviewHandler receives, and onProgress
     * values go straight to the progress bar.
     */
    protected abstract void downloadFile(T fileObj, DownloadCallback<T> callback);

    /**
     * Used as the copy source and as the path to open or share whenever isLocalFile is true.
     */
    protected abstract String getLocalPath(T fileObj);

    protected abstract int getLayoutResId();

    // Static handler holding the fragment weakly so it is not leaked
    public static final class PreviewHandler extends Handler {
        /**
         * Only reference to the fragment; once it is collected getFragment returns null and
         * messages are dropped.
         */
        private WeakReference<BaseFilePreviewFragment> fragmentRef;

        public PreviewHandler(BaseFilePreviewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFilePreviewFragment fragment = getFragment();
            // Messages arriving after the fragment is gone or no longer active are ignored, so no
            // UI work runs on it.
            if (fragment == null || !fragment.isActive()) {
                return;
            }
            switch (msg.what) {
                case MSG_OPEN_PREVIEW:
                    fragment.openWebPage(true, fragment.previewUrl);
                    break;
                case MSG_FAILED_PREVIEW:
                    fragment.openWebPage(false, null);
                    break;
                case MSG_SUCCESS_DOWNLOAD:
                    // The progress layout is hidden first, then the pending follow-up runs, and
                    // pendingAction is reset so a later download without a new action does nothing
                    // extra.
                    fragment.updateDownloadState(false);
                    if (ACTION_SAVE == fragment.pendingAction) {
                        fragment.saveToDevice();
                    } else if (ACTION_SHARE == fragment.pendingAction) {
                        fragment.shareSavedFile();
                    } else if (ACTION_OPEN == fragment.pendingAction) {
                        fragment.openFile();
                    }
                    fragment.pendingAction = ACTION_DOWNLOAD;
                    break;
                case MSG_FAILED_DOWNLOAD:
                    fragment.updateDownloadState(false);
                    // Failure shows download_failed and clears the pending action, so a retry must
                    // set it again.
                    ToastUtils2.showShortToast(fragment.getActivity(), fragment.getString(StringRes2.download_failed));
                    fragment.pendingAction = ACTION_DOWNLOAD;
                    break;
            }
        }

        private BaseFilePreviewFragment getFragment() {
            return fragmentRef.get();
        }
    }

}
