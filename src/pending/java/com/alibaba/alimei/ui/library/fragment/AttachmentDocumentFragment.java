/*
 * Shows the detail page for one mail attachment: its name, size and icon, a virus scan status, and
 * buttons to preview it online, download it, open it or save it. onCreate reads the arguments
 * packed by newInstance and registers a download listener and an event listener, and onDestroy
 * removes both. Download completions and online preview results arrive on those listeners and are
 * passed through FragmentHandler as message codes 1 to 4. That handler updates the shared flags
 * downloading and savePending and the attachment model. A save chosen from the action bar menu
 * first picks a folder; the cached file is then copied on a background executor, or downloaded
 * first and copied once the download succeeds.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.alimei.base.network.NetworkUtils;
import com.alibaba.alimei.baseconfiglibrary.config.FeatureConfig;
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentDownloader;
import com.alibaba.alimei.biz.base.ui.library.app.AppContext;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.event.EventListener;
import com.alibaba.alimei.framework.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.log.SdkLogger;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AccountManager;
import com.alibaba.alimei.sdk.MailSdkUtils;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.attachment.AttachmentHelper;
import com.alibaba.alimei.sdk.account.AccountLookup;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.AttachmentVirusModel;
import com.alibaba.alimei.sdk.threadpool.TaskExecutor;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.config.MailConfig;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.helper.AttachmentOpener;
import com.alibaba.mail.base.dialog.LoadingDialog;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.log.Logger;
import com.alibaba.mail.base.menu.MenuItem;
import com.alibaba.mail.base.menu.MenuItemClickListener;
import com.alibaba.mail.base.popup.ActionPopup;
import com.alibaba.mail.base.util.CalendarFlagHelper;
import com.alibaba.mail.base.util.FileTypeUtils;
import com.alibaba.mail.base.util.FormatUtils;
import com.alibaba.mail.base.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Every click on this page goes to onClick: the preview and download buttons, the rescan link and
 * the action bar back button.
 */
public class AttachmentDocumentFragment extends BaseFragment implements OnClickListener {
    /**
     * Account whose downloader, mail api and account lookup drive this page; it must be non-empty
     * or onCreate finishes the activity.
     */
    private String accountName;
    /**
     * The model read from the arguments; its contentUri, uiState and virusStatus are overwritten
     * in place by the attachment query, the virus scan and FragmentHandler.
     */
    private AttachmentModel attachment;
    private String action;

    private View loadingView;
    private View viewContainer;
    private ImageView fileIcon;
    private TextView nameView;
    private TextView sizeView;
    private Button previewButton;
    private Button downloadButton;


    private View downloadContainer;
    private TextView downloadProgressView;
    private ProgressBar progressBar;

    private View virusLayout, virusScanLayout, virusScanImage, rescanView;
    private View virusStatusLayout;
    private TextView virusStatusDesc;
    private ImageView virusStatusImage;

    /**
     * True from scanVirus until its result or error arrives; meanwhile updateVirusStatus does
     * nothing, and confirmAndDownload picks the scan-in-progress warning text.
     */
    private boolean scanning;

    /**
     * Written by PreviewEventListener just before it sends message 1 or 2, so FragmentHandler
     * reads the value that belongs to that message.
     */
    String previewUrl;
    String previewError;

    /**
     * Set once beginDownload has started a download; while true, updateDownloadButton leaves the
     * progress view in place until message 3 or 4 clears it.
     */
    private boolean downloading;
    /**
     * Set when a save folder is chosen before the file exists; message 4 clears it and copies the
     * file to savePath.
     */
    private boolean savePending;
    /**
     * When true, the more menu with the save item is not added and the download button is made
     * invisible.
     */
    private boolean previewForbiddenSave;

    /**
     * Created in onCreate; each of these holds the fragment only through a WeakReference.
     */
    private FragmentHandler handler;
    private DownloadCallback downloadCallback;
    private PreviewEventListener previewListener;

    private String savePath;

    /**
     * Last status painted by updateVirusStatus, which skips repainting when it is unchanged;
     * because it starts at 3, a first call with 3 only switches the layouts and leaves the
     * inflated text and image.
     */
    private int lastVirusStatus = 3;

    protected enum AttachmentType {
        OnlinePreview,
        MailSend,
        Save,
        Share
    }

    /**
     * Same as the four-argument form with a null action.
     */
    public static AttachmentDocumentFragment newInstance(AttachmentModel attachment, String accountName, boolean preview) {
        return newInstance(attachment, accountName, null, preview);
    }

    /**
     * Packs the arguments under the keys that onCreate reads back; the boolean is stored as the
     * forbid-save flag, so passing true hides saving.
     */
    public static AttachmentDocumentFragment newInstance(AttachmentModel attachment, String accountName, String action,
                                                         boolean preview) {
        Bundle args = new Bundle();
        args.putParcelable("attachment_key", attachment);
        args.putString("accountName_key", accountName);
        args.putString("action_key", action);
        args.putBoolean("extra_preview_forbidden_save", preview);
        AttachmentDocumentFragment fragment = new AttachmentDocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    public boolean canSlide(float deltaX, float deltaY) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        attachment = args.getParcelable("attachment_key");
        accountName = args.getString("accountName_key");
        // With no attachment or no account name the host activity is finished, and no handler,
        // callback or listener is created.
        if(attachment == null
            || TextUtils.isEmpty(accountName)) {
            getActivity().finish();
            return;
        }
        action = args.getString("action_key");
        this.previewForbiddenSave = args.getBoolean("extra_preview_forbidden_save");
        handler = new FragmentHandler(this);
        downloadCallback = new DownloadCallback(this);

        previewListener = new PreviewEventListener(this);
        // The downloader is obtained from the app context and outlives this page, so this
        // registration is paired with the removal in onDestroy.
        AttachmentDownloader.getInstance(AccountManager.getAppContext()).addDownloadListener(downloadCallback);
        // PreviewEventListener itself checks the event name, so only preview events act on the
        // page.
        AccountManager.getEventCenter().registerEventListener(previewListener, new String[0]);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceIds.layout.alm_attachment_document, null);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initActionBar reads previewForbiddenSave, which onCreate has already set from the
        // arguments.
        initActionBar();

        fileIcon = findView(ResourceIds.id.file_icon);
        nameView = findView(ResourceIds.id.tv_name);
        sizeView = findView(ResourceIds.id.tv_file_size);
        loadingView = findView(ResourceIds.id.progress_loading);
        viewContainer = findView(ResourceIds.id.view_container);
        previewButton = findView(ResourceIds.id.btn_preview);
        downloadButton = findView(ResourceIds.id.btn_download);

        downloadContainer = findView(ResourceIds.id.download_container);
        downloadProgressView = findView(ResourceIds.id.download_progress);
        progressBar = findView(ResourceIds.id.progress);
        virusLayout = findView(ResourceIds.id.virus_layout);
        virusScanLayout = findView(ResourceIds.id.virus_scan_layout);
        virusScanImage = findView(ResourceIds.id.virus_scan_img);
        rescanView = findView(ResourceIds.id.rescan);

        virusStatusLayout = findView(ResourceIds.id.virus_status_layout);
        virusStatusDesc = findView(ResourceIds.id.virus_status_desc);
        virusStatusImage = findView(ResourceIds.id.virus_status_img);

        // Called after every view is found, because the query callback shows and hides the
        // containers.
        fetchAttachmentInfo();
    }

    /**
     * Queries the current state of the attachment and copies its contentUri and uiState into the
     * held model, then refreshes the download button. The mail api is looked up with the account
     * api's current account name, not with the accountName field. When that api is null nothing is
     * queried, and any Throwable from the lookup or the call is logged.
     */
    private void fetchAttachmentInfo() {
        if (attachment != null) {
            String accountName = AccountManager.getAccountApi().getCurrentAccountName();
            try {
                ResultCallback<AttachmentModel> callback = new ResultCallback<AttachmentModel>() {

                    @Override
                    public void onSuccess(AttachmentModel result) {
                        syncAttachmentInfo(result);
                    }

                    // Returns when the fragment is no longer active or the result is null, since
                    // the steps below need getActivity. Only contentUri and uiState are copied;
                    // virusStatus and the other fields keep the values from the arguments.
                    public void syncAttachmentInfo(AttachmentModel attachment) {
                        if (!isActive() || attachment == null) {
                            return;
                        }

                        AttachmentDocumentFragment.this.attachment.contentUri = attachment.contentUri;
                        AttachmentDocumentFragment.this.attachment.uiState = attachment.uiState;
                        updateDownloadButton();


                        Context context = getActivity().getApplicationContext();
                        // On Wi-Fi, with the file already downloaded, the state is refreshed again
                        // and the open/view buttons are shown instead of the progress view.
                        if (NetworkUtils.isNetworkAvailable(context) && NetworkUtils.isWifiConnected(context) && isDownloaded(AttachmentDocumentFragment.this.attachment)) {
                            AttachmentHelper.updateAttachmentState(AttachmentDocumentFragment.this.attachment);
                            AttachmentDocumentFragment.this.downloadContainer.setVisibility(View.GONE);
                            AttachmentDocumentFragment.this.viewContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        Logger.logException("AttachmentDocumentFragment", exception);
                    }
                };

                MailApi mailApi = AccountManager.getMailApi(accountName);
                if (mailApi != null) {
                    mailApi.queryAttachment(
                            attachment.accountId,
                            attachment.messageId,
                            attachment.id,
                            callback);
                }
            } catch (Throwable e) {
                SdkLogger.error("getDownloadAttachmentFile error-->>", e);
            }
        }
    }

    /**
     * Does nothing when the file is already downloaded. When virus scanning is disabled, or the
     * status is 1 (painted as safe), the download starts at once; any other status first shows a
     * warning dialog. For example, status 2 shows the danger text; status 3 while scanning is true
     * shows the scan-in-progress text; status 3 after a failed scan shows the not-scanned text.
     */
    private void confirmAndDownload() {
        if (!isDownloaded(attachment)) {
            final Context context = getActivity().getApplicationContext();
            int status = attachment.virusStatus;
            if (MailSdkUtils.isVirusScanDisabled(AppContext.getContext())) {
                beginDownload();
            } else {
                switch (status) {
                    case 1:
                        beginDownload();
                        break;
                    default:
                        final LoadingDialog dialog = new LoadingDialog(getActivity());
                        dialog.setTitle(context.getString(ResourceIds.string.alm_safe_warning));

                        String message;
                        message = 2 == status ? context.getString(ResourceIds.string.alm_danger_warning)
                           : (context.getString(scanning ? ResourceIds.string.alm_warning_msg : ResourceIds.string.alm_no_scan_warning));

                        dialog.setMessage(message);
                        dialog.setNegativeButton(context.getString(ResourceIds.string.cancel_action), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Continuing starts the download before dismissing; cancel only dismisses,
                        // so no download starts.
                        dialog.setPositiveButton(context.getString(ResourceIds.string.alm_continue_download), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                beginDownload();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;
                }
            }
        }
    }

    /**
     * Switches to the progress view and resets it to 0 before starting, so an earlier run's
     * percentage is not shown. downloading is then set so that updateDownloadButton keeps this
     * view until FragmentHandler reports the result.
     */
    private void beginDownload() {
        downloadContainer.setVisibility(View.VISIBLE);
        viewContainer.setVisibility(View.GONE);
        updateProgress(0);
        AttachmentDownloader.getInstance(getActivity()).download(accountName, attachment);
        downloading = true;
    }

    /**
     * The same value drives the bar, cast to int, and the text, formatted into the download
     * progress pattern; DownloadCallback.onProgress calls this directly rather than through the
     * handler.
     */
    private void updateProgress(long progress) {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();

        progressBar.setProgress((int) progress);
        downloadProgressView.setText(String.format(resources.getString(ResourceIds.string.alm_download_progress), progress));
    }

    /**
     * Wires the clicks and fills in the static details. The preview button is shown only when no
     * local file exists, the extension supports preview, the account is found and is not a common
     * account, and the mail config enables online preview; in every other case it is hidden.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        previewButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        rescanView.setOnClickListener(this);

        // A null account hides both the preview button and the virus layout.
        UserAccountModel account = AccountLookup.findAccount(accountName);
        if (attachment != null) {
            String ext = FileTypeUtils.getExtension(attachment.name);
            if (!TextUtils.isEmpty(attachment.name)) {
                nameView.setText(attachment.name);
            }
            sizeView.setText(FormatUtils.formatSize(attachment.size));
            fileIcon.setImageResource(FileTypeUtils.getIconResId(attachment.name));
            if (!hasLocalFile(attachment)
                    && FileTypeUtils.isPreviewSupported(ext) && account != null && !account.isCommonAccount()) {
                if (!AliMailSDK.getMailConfig().isEnableOnlinePreview()) {
                    previewButton.setVisibility(View.GONE);
                } else {
                    previewButton.setVisibility(View.VISIBLE);
                }
            } else {
                previewButton.setVisibility(View.GONE);
            }
        } else {
            previewButton.setVisibility(View.GONE);
        }
        // The virus layout is shown only for a file that is not yet downloaded and belongs to a
        // non-common account. Statuses 1 and 2 are kept as they are; any other status starts a
        // scan, and then updateVirusStatus does nothing because scanning is already true.
        if (!isDownloaded(attachment) && account != null && !account.isCommonAccount()) {
            // add virus layout;
            virusLayout.setVisibility(View.VISIBLE);
            switch (attachment.virusStatus) {
                case 1:
                case 2:
                    break;
                default:
                    scanVirus();
                    break;
            }
            updateVirusStatus(attachment.virusStatus);

        } else {
            virusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the more menu only when the mail config enables file sharing and saving is not
     * forbidden; its id 12 is also used for the save item in showSaveMenu.
     */
    private void initActionBar() {
        setLeftButton(ResourceIds.string.alm_icon_back_android);
        setTitle(ResourceIds.string.alm_attachment_detail);
        MailConfig mailConfig = AliMailSDK.getMailConfig();
        if(mailConfig != null
          && mailConfig.isEnableFileShare()
          && !previewForbiddenSave) {
            addOpsItem(MenuItem.ofIcon(12, ResourceIds.string.alm_icon_more_android),
                            new MenuItemClickListener<View>() {

                @Override
                public void onMenuItemClick(MenuItem menuItem, View itemView) {
                    showSaveMenu(itemView);
                }
            });
        }
        setLeftClickListener(this);
    }

    /**
     * Removes both listeners and every pending handler message, so no download or preview result
     * reaches this page after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        AttachmentDownloader.getInstance(AccountManager.getAppContext()).removeDownloadListener(downloadCallback);
        AccountManager.getEventCenter().unregisterEventListener(previewListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing while a download runs, so the progress view stays. Otherwise it shows the
     * button container and refreshes the attachment state before choosing the label. For example,
     * "notes.eml" already downloaded shows the view label, "notes.pdf" already downloaded shows
     * the open-with-other-apps label, and a file not yet downloaded shows download-and-open.
     */
    private void updateDownloadButton() {
        if (downloading) {
            return;
        }
        viewContainer.setVisibility(View.VISIBLE);
        downloadContainer.setVisibility(View.GONE);
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        // Refreshes the state first, because isDownloaded below reads uiState and the content
        // cache.
        AttachmentHelper.updateAttachmentState(attachment);
        if(previewForbiddenSave) {
            downloadButton.setVisibility(View.INVISIBLE);
        }else {
            downloadButton.setVisibility(View.VISIBLE);
            if (!isDownloaded(attachment)) {
                downloadButton.setText(resources.getString(ResourceIds.string.download_and_open));
            } else {
                if (attachment != null && !TextUtils.isEmpty(attachment.name) && attachment.name.endsWith(".eml")) {
                    downloadButton.setText(resources.getString(ResourceIds.string.alm_view));
                } else {
                    downloadButton.setText(resources.getString(ResourceIds.string.alm_view_with_other_apps));
                }
            }
        }
    }

    /**
     * True when the content is cached and uiState marks it finished; otherwise, if a contentUri is
     * set, true only when that path names an existing local file. A null attachment is never
     * downloaded.
     */
    private boolean isDownloaded(AttachmentModel attachment) {
        if (attachment == null) {
            return false;
        }

        // uiState 3 marks a finished download
        boolean isDownloaded = AttachmentHelper.isContentCached(attachment)
                && attachment.uiState == 3;

        if (!isDownloaded && !TextUtils.isEmpty(attachment.contentUri)) {
            isDownloaded = hasLocalFile(attachment);
        }

        return isDownloaded;
    }

    /**
     * contentUri is used directly as a filesystem path; true only when it names an existing
     * regular file, and false for null or empty input.
     */
    private boolean hasLocalFile(AttachmentModel attachment) {
        boolean hasLocalFile = false;
        if (attachment == null) {
            return hasLocalFile;
        }
        if (TextUtils.isEmpty(attachment.contentUri)) {
            return hasLocalFile;
        }
        File file = new File(attachment.contentUri);
        hasLocalFile = file.isFile() && file.exists();

        return hasLocalFile;
    }

    /**
     * Preview asks for a URL, and the answer arrives later through PreviewEventListener. Download
     * opens a file that is already downloaded. Otherwise Wi-Fi goes straight to
     * confirmAndDownload, other networks ask for confirmation first, and with no network only a
     * toast appears.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ResourceIds.id.btn_preview == id) {
            prepareOnlinePreview();
            // Nothing is returned here; the result comes back as the preview event handled by
            // PreviewEventListener.
            AccountManager.getMailApi(accountName).getOnlinePreviewUrl(attachment);
        } else if (ResourceIds.id.btn_download == id) {
            if (!isDownloaded(attachment)) {
                Context context = getActivity().getApplicationContext();
                if (NetworkUtils.isWifiConnected(context)) {
                    confirmAndDownload();
                } else if (NetworkUtils.isNetworkAvailable(context)) {
                    final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.setTitle(context.getString(ResourceIds.string.alm_continue_download));
                    loadingDialog.setMessage(context.getString(ResourceIds.string.alm_none_wifi));
                    loadingDialog.setNegativeButton(context.getString(ResourceIds.string.cancel_action), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.dismiss();
                        }
                    });
                    loadingDialog.setPositiveButton(context.getString(ResourceIds.string.okay_action), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmAndDownload();
                            loadingDialog.dismiss();
                        }
                    });

                    loadingDialog.show();
                } else {
                    CalendarFlagHelper.showToast(context, ResourceIds.string.alm_no_network);
                }
            } else {
                openAttachment();
            }
        } else if (ResourceIds.id.base_actionbar_left == id) {
            getActivity().finish();
        } else if (ResourceIds.id.rescan == id) {
            scanVirus();
        }
    }

    /**
     * Pops up a single save item, with the same id 12 checked below, which opens the folder
     * picker.
     */
    private void showSaveMenu(View itemView) {
        ActionPopup actionPopup = new ActionPopup(getActivity());
        actionPopup.setMenuItems(new MenuItem[]{MenuItem.ofTitle(12, getString(ResourceIds.string.alm_save_action))});
        actionPopup.setOnMenuItemClickListener(new MenuItemClickListener<ActionPopup>() {

            @Override
            public void onMenuItemClick(MenuItem menuItem, ActionPopup popup) {
                if (menuItem.getId() == 12) {
                    selectSaveFolder();
                }

            }
        });
        actionPopup.show(itemView);
    }

    /**
     * Sets scanning, swaps the status layout for the scan layout, starts a spinner and requests a
     * scan. The callback clears scanning and then paints either the matching result or the stored
     * status.
     */
    private void scanVirus() {
        scanning = true;
        if (virusStatusLayout.getVisibility() == View.VISIBLE) {
            virusStatusLayout.setVisibility(View.GONE);
        }
        if (virusScanLayout.getVisibility() != View.VISIBLE) {
            virusScanLayout.setVisibility(View.VISIBLE);
        }

        // Rotates 360 degrees about the view's centre every 5000 ms at a constant speed, repeating
        // Integer.MAX_VALUE times, so it turns until the animation is cleared.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setStartOffset(0);
        rotate.setRepeatCount(Integer.MAX_VALUE);
        rotate.setDuration(5000);
        rotate.setFillAfter(true);
        virusScanImage.startAnimation(rotate);

        ResultCallback<List<AttachmentVirusModel>> tempListener = new ResultCallback<List<AttachmentVirusModel>>() {
            @Override
            public void onSuccess(List<AttachmentVirusModel> result) {
                handleVirusResult(result);
            }

            public void handleVirusResult(List<AttachmentVirusModel> virusModels) {
                // scanning is cleared first, so the updateVirusStatus calls below are not ignored.
                scanning = false;
                virusScanImage.setAnimation(null);
                if (virusModels == null || getActivity() == null
                        || !isActive()) {
                    return;
                }

                // The result is looked up by attachmentId. Its status is also stored on the model,
                // so confirmAndDownload sees it. An empty list, or one without this attachment,
                // repaints the stored status.
                if (virusModels.size() > 0) {
                    for (AttachmentVirusModel virus : virusModels) {
                        if (virus.attachmentId.equals(attachment.attachmentId)) {
                            attachment.virusStatus = virus.getVirus();
                            updateVirusStatus(virus.getVirus());
                            return;
                        }
                    }
                    updateVirusStatus(attachment.virusStatus);
                } else {
                    updateVirusStatus(attachment.virusStatus);
                }
            }


            @Override
            public void onException(AlimeiSdkException exception) {
                // Failures are posted through the handler before any view is touched; a page that
                // is no longer active gets no toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isActive()) {
                            return;
                        }

                        CalendarFlagHelper.showToast(getActivity().getApplicationContext(), ResourceIds.string.alm_scan_fail);
                        scanning = false;
                        virusScanImage.setAnimation(null);
                        // Paints the stored status; if it equals lastVirusStatus, only the layouts
                        // switch back from scanning.
                        updateVirusStatus(AttachmentDocumentFragment.this.attachment.virusStatus);
                    }
                });
            }
        };

        MailApi mailApi = MailSdkUtils.getMailApi(accountName);
        if(mailApi != null) {
            // The scan is requested by message id through this attachment's account mail api. Nothing
            // happens if that api is null.
            mailApi.scanAttachmentVirus(attachment.messageId, tempListener);
        }
    }

    /**
     * Opens the file selector in folder mode under request code 1001, which onActivityResult
     * matches.
     */
    private void selectSaveFolder() {
        Bundle args = new Bundle();
        args.putBoolean("extra_is_select_folder", true);
        openPageForResult("/fileselect", args, 1001);
    }

    /**
     * Hands the attachment to AttachmentOpener with the application context; nothing happens once
     * the page is no longer active.
     */
    private void openAttachment() {
        if(!isActive()) {
            return;
        }

        AttachmentOpener.open(getActivity().getApplicationContext(), accountName, attachment);
    }

    /**
     * A success with a non-empty URL opens the common web view titled with the name shown on the
     * page; a failure or an empty URL shows a fixed preview-failed toast.
     */
    void openOnlinePreview(boolean success, String message) {
        if(!isActive()) {
            return;
        }

        if (success && !TextUtils.isEmpty(message)) {
            Bundle args = new Bundle();
            args.putString("extra_url", message);
            args.putString("title", nameView.getText().toString());
            openPage("/commonwebview", args);
        } else {
            CalendarFlagHelper.showToast(getActivity(), ResourceIds.string.alm_preview_fail);
        }
    }

    /**
     * Acts only on request 1001 with RESULT_OK and data. The picked folder arrives as
     * EXTRA_STREAM, and the target is built from its path and the attachment name. A downloaded
     * file is copied now; otherwise the destination is remembered and a download starts, and
     * message 4 performs the copy.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK
                && data != null) {
            if (data.hasExtra(Intent.EXTRA_STREAM)) {
                Uri uri = (Uri) data.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    Logger.debug("AttachmentDocumentFragment", " selectFolder: " + uri.toString());
                    Uri realUri = AttachmentHelper.createTargetUri(uri.getPath(), attachment.name);
                    if (realUri != null) {
                        if (isDownloaded(attachment) && !TextUtils.isEmpty(attachment.contentUri)) {
                            String path = Uri.parse(attachment.contentUri).getPath();
                            String dest = realUri.getPath();
                            saveFile(path, dest);
                        } else {
                            savePending = true;
                            savePath = realUri.getPath();
                            // savePending stays set until a download succeeds, so if the warning
                            // dialog is cancelled the save waits for a later successful download.
                            confirmAndDownload();
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies on a named TaskExecutor thread, off the main thread; the success or failure toast is
     * posted back through the handler and skipped if the page is no longer active.
     */
    private void saveFile(final String sourcePath, final String destPath) {
        TaskExecutor.getExecutor("AttachmentDocumentFragment")
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StorageUtils.copyFile(sourcePath, destPath);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isActive()) {
                                        return;
                                    }
                                    CalendarFlagHelper.showToast(getActivity(), ResourceIds.string.alm_save_complete);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isActive()) {
                                        return;
                                    }
                                    CalendarFlagHelper.showToast(getActivity(), ResourceIds.string.alm_save_fail);
                                }
                            });
                            Logger.error("AttachmentDocumentFragment", "save attachment fail", e);
                        }
                    }
                });
    }

    /**
     * Ignored while scanning. Otherwise it shows the status layout in place of the scan layout,
     * then repaints only when the status differs from lastVirusStatus. Status 1 paints the safe
     * text and image, 2 the danger ones, and both hide the rescan link but keep its space; any
     * other value paints the warning and shows rescan.
     */
    private void updateVirusStatus(int newStatus) {
        if (scanning) {
            return;
        }
        if (virusStatusLayout.getVisibility() != View.VISIBLE) {
            virusStatusLayout.setVisibility(View.VISIBLE);
        }
        if (virusScanLayout.getVisibility() == View.VISIBLE) {
            virusScanLayout.setVisibility(View.GONE);
        }

        if (lastVirusStatus == newStatus) {
            return;
        } else {
            lastVirusStatus = newStatus;
        }

        switch (newStatus) {
            case 1:
                virusStatusDesc.setText(ResourceIds.string.alm_safe);
                virusStatusImage.setImageResource(ResourceIds.drawable.alm_safe);
                rescanView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                virusStatusDesc.setText(ResourceIds.string.alm_danger);
                virusStatusImage.setImageResource(ResourceIds.drawable.alm_danger);
                rescanView.setVisibility(View.INVISIBLE);
                break;
            default:
                virusStatusDesc.setText(ResourceIds.string.alm_warning);
                virusStatusImage.setImageResource(ResourceIds.drawable.alm_warning);
                rescanView.setVisibility(View.VISIBLE);
                break;
        }
    }

    void prepareOnlinePreview() {

    }

    /**
     * Created in onCreate on the main thread, so handleMessage runs there. The WeakReference keeps
     * pending messages from holding the fragment, and messages that arrive after it is gone or
     * inactive are dropped.
     */
    private static final class FragmentHandler extends Handler {

        private WeakReference<AttachmentDocumentFragment> fragmentRef;

        public FragmentHandler(AttachmentDocumentFragment fragment) {
            fragmentRef = new WeakReference<AttachmentDocumentFragment>(fragment);
        }

        private AttachmentDocumentFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            AttachmentDocumentFragment fragment = getFragment();
            if(fragment == null
              || !fragment.isActive()) {
                return;
            }

            // Codes 1 and 2 carry the online preview result; codes 3 and 4 carry the download
            // result from DownloadCallback.
            switch (msg.what) {
                case 1:
                    fragment.openOnlinePreview(true, fragment.previewUrl);
                    break;
                case 2:
                    fragment.openOnlinePreview(false, fragment.previewError);
                    break;
                case 3: // DOWNLOAD_FAILED
                    fragment.downloading = false;
                    fragment.updateDownloadButton();
                    // A non-empty String in obj is shown instead of the generic retry text;
                    // DownloadCallback sets one only for the RPC case it checks.
                    if (!(msg.obj instanceof String)
                            || TextUtils.isEmpty((String) msg.obj)) {
                        CalendarFlagHelper.showMessage(fragment.getActivity(), fragment.getString(ResourceIds.string.download_attachment_failed_retry));
                    } else {
                        CalendarFlagHelper.showMessage(fragment.getActivity(), (String)msg.obj);
                    }
                    break;
                case 4: // DOWNLOAD_OK
                    fragment.downloading = false;
                    // uiState is set to the finished value before updateDownloadButton, so the
                    // button switches to a view label; the virus layout is hidden because the file
                    // is now local.
                    fragment.attachment.uiState = 3;
                    fragment.updateDownloadButton();
                    fragment.virusLayout.setVisibility(View.GONE);
                    // A waiting save copies the downloaded file to savePath, provided contentUri
                    // is set; the attachment is then opened whether or not a save was waiting.
                    if (fragment.savePending) {
                        fragment.savePending = false;
                        if (!TextUtils.isEmpty(fragment.attachment.contentUri)) {
                            String path = Uri.parse(fragment.attachment.contentUri).getPath();
                            fragment.saveFile(path, fragment.savePath);
                        }
                    }
                    fragment.openAttachment();
                    break;
            }
        }
    }

    /**
     * Reacts only to the preview event: status 1 stores the data as the URL and sends message 1;
     * status 2 stores the exception's message, or a fallback string when there is none, and sends
     * message 2; other statuses are ignored. The field is written before the message is sent, so
     * the handler reads the matching value.
     */
    private static final class PreviewEventListener implements EventListener {

        private WeakReference<AttachmentDocumentFragment> fragmentRef;

        public PreviewEventListener(AttachmentDocumentFragment fragment) {
            fragmentRef = new WeakReference<AttachmentDocumentFragment>(fragment);
        }

        private AttachmentDocumentFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onEvent(EventMessage message) {
            AttachmentDocumentFragment fragment = getFragment();
            if(fragment == null
                || !fragment.isActive()) {
                return;
            }

            if (message.eventName.equals("basic_mailPreviewDoc")) {
                if (message.status == 1) {
                    fragment.previewUrl = (String) message.data;
                    fragment.handler.sendEmptyMessage(1);
                } else if (message.status == 2) {
                    AlimeiSdkException exception = message.exception;
                    fragment.previewError = exception != null? exception.getErrorMsg() : fragment.getString(ResourceIds.string.alm_preview_error);
                    fragment.handler.sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * Filters every callback by attachmentId, so events for other attachments on the shared
     * downloader do not touch this page. Progress updates the views directly, and completion is
     * passed through the handler.
     */
    private static final class DownloadCallback implements AttachmentDownloader.DownloadListener {

        private WeakReference<AttachmentDocumentFragment> fragmentRef;

        public DownloadCallback(AttachmentDocumentFragment fragment) {
            fragmentRef = new WeakReference<AttachmentDocumentFragment>(fragment);
        }

        private AttachmentDocumentFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onProgress(int progress, String attachmentId) {
            AttachmentDocumentFragment fragment = getFragment();
            if (fragment != null && fragment.isActive()
                    && TextUtils.equals(attachmentId, fragment.attachment.attachmentId)) {
                fragment.updateProgress(progress);
            }
        }

        @Override
        public void onDownloadFinished(int state, AttachmentModel attachment, AlimeiSdkException exception) {
            AttachmentDocumentFragment fragment = getFragment();
            if (fragment != null && fragment.isActive() && attachment != null
                    && TextUtils.equals(attachment.attachmentId, fragment.attachment.attachmentId)) {
                Message msg = new Message();
                // State 0 becomes message 4; any other state becomes message 3.
                if (state == 0) {
                    msg.what = 4;
                } else {
                    msg.what = 3;
                    // For RPC result code 435, when the RPC message feature is enabled, the
                    // server's message text is carried in obj for display.
                    if (exception != null && exception.getRpcResultCode() == 435
                            && FeatureConfig.isRpcMessageEnabled()) {
                        msg.obj = exception.getRpcResultMsg();
                    }
                }
                fragment.handler.sendMessage(msg);
            }
        }
    }
}
