/*
 * Shows one mail attachment's details screen: file icon, name and size, a virus-scan panel, and
 * buttons to preview online, download and open, or view, plus a menu to save a copy into a chosen
 * folder. onCreate reads the arguments written by newInstance, onViewCreated binds the views, and
 * onActivityCreated wires the listeners and sets what is visible, so each step depends on the one
 * before it. Download progress and results arrive through DownloadListener from AttachmentManager,
 * and preview results arrive through DocumentEventListener from the SDK event center. Both turn
 * these into message codes for MessageHandler, which updates the UI. The shared flags downloading,
 * scanning and saveAfterDownload decide which panel shows and whether a finished download is also
 * copied to saveTargetPath.
 */
package com.alibaba.alimei.activity.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.CommonWebviewActivity;
import com.alibaba.alimei.activity.file.FileListActivity;
import com.alibaba.alimei.base.attachment.AttachmentManager;
import com.alibaba.alimei.base.util.AppSettings;
import com.alibaba.alimei.base.util.FileOperations;
import com.alibaba.alimei.base.util.FileSizeUtils;
import com.alibaba.alimei.base.util.FileTypeUtils;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.lib.android.res.DrawableRes;
import com.alibaba.alimei.lib.android.res.IdRes;
import com.alibaba.alimei.lib.android.res.LayoutRes;
import com.alibaba.alimei.lib.android.res.StringRes;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.attachment.AttachmentFiles;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.AttachmentVirusModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.sdk.utils.AccountHelper;
import com.alibaba.alimei.sdk.utils.NetworkUtils;
import com.alibaba.alimei.widget.MenuPopupWindow;
import com.alibaba.alimei.widget.SlideView;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SlideView.Callback so that swiping the slide view away closes the host activity, and
 * View.OnClickListener so that one onClick handles every button on the screen.
 */
public class AttachmentDocumentFragment extends AbsBaseFragment implements View.OnClickListener, SlideView.Callback {
    /**
     * Keys for the argument bundle; newInstance writes them and onCreate reads them back, so both
     * sides must use the same constants.
     */
    private static final String  ACCOUNT_NAME_KEY      = "accountName_key";
    private static final String  ATTACHMENT_KEY        = "attachment_key";
    private static final String  ACTION_KEY            = "action_key";

    private SlideView            slideView;
    private View                 menuView;
    private ImageView            fileIcon;
    private TextView             nameText;
    private TextView             sizeText;
    private View                 loadingView;
    private View                 containerView;
    private View                 tipView;
    private Button               previewButton;
    private Button               downloadButton;
    private View                 downloadContainer;
    private TextView             downloadProgressText;
    private ProgressBar          progressBar;
    private View                 virusLayout;
    private View                 virusScanLayout;
    private View                 virusScanImage;
    private View                 rescanView;
    private View                 virusStatusLayout;
    private TextView             virusStatusDesc;
    private ImageView            virusStatusImage;

    private AttachmentModel      attachment;
    private String               accountName;
    private String               action;

    private DownloadListener     downloadListener;
    private DocumentEventListener eventListener;

    private MessageHandler       handler;

    /**
     * Set by startDownload and cleared only by MessageHandler codes 3 and 4; while it is true,
     * refreshDownloadButton leaves the progress panel on screen.
     */
    private boolean downloading;
    /**
     * True from startVirusScan until its result or error arrives; confirmAndDownload uses it to
     * pick the warning text, and updateVirusStatus does nothing while it is set.
     */
    private boolean scanning;

    /**
     * Set when the user picks a save folder before the file is local; MessageHandler code 4 clears
     * it and copies the downloaded file to saveTargetPath.
     */
    private boolean saveAfterDownload;
    private String saveTargetPath;
    /**
     * Last status drawn by updateVirusStatus, so a repeated status returns early. Starting at 3
     * means a first call with 1 or 2 redraws the panel: for example, status 1 stores 1 and shows
     * the safe text and icon.
     */
    private int lastVirusStatus = 3;

    /**
     * Written by DocumentEventListener just before it sends message 1 or 2, then read by
     * MessageHandler when that message runs, so the value must be stored before the message is
     * sent.
     */
    String previewUrl;
    String previewError;

    @Override
    public boolean canSlide(float dx, float dy) {
        // Sliding is allowed in any direction and for any distance.
        return true;
    }

    @Override
    public void onDragBegin() {
    }

    @Override
    public void onViewDissmissed(View view) {
        // Finishes the host only when the dismissed view is a SlideView and the fragment is still
        // attached, because getActivity() is null after detach.
        if (view instanceof SlideView && getActivity() != null) {
            getActivity().finish();
        }
    }

    public static AttachmentDocumentFragment newInstance(AttachmentModel attachment, String accountName) {
        return newInstance(attachment, accountName, null);
    }

    /**
     * The two-argument overload passes a null action, which onCreate stores in the action field as
     * it is.
     */
    public static AttachmentDocumentFragment newInstance(AttachmentModel attachment, String accountName, String action) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ATTACHMENT_KEY, attachment);
        bundle.putString(ACCOUNT_NAME_KEY, accountName);
        bundle.putString(ACTION_KEY, action);
        AttachmentDocumentFragment fragment = new AttachmentDocumentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        attachment = bundle.getParcelable(ATTACHMENT_KEY);
        accountName = bundle.getString(ACCOUNT_NAME_KEY);
        // With no attachment or an empty account name, the activity finishes and the method
        // returns before the handler and listeners exist, so handler stays null; this is why
        // onDestroy checks it.
        if (attachment == null || TextUtils.isEmpty(accountName)) {
            getActivity().finish();
            return;
        }
        action = bundle.getString(ACTION_KEY);
        handler = new MessageHandler(this);
        downloadListener = new DownloadListener(this);
        eventListener = new DocumentEventListener(this);
        // Registers with the app-wide attachment manager and event center; onDestroy removes the
        // same instances. Each listener holds the fragment only through a WeakReference, so this
        // registration does not keep the fragment in memory.
        AttachmentManager.getInstance(AlimeiSdk.getContext()).addListener(downloadListener);
        AlimeiSdk.getEventCenter().registerEventListener(eventListener, new String[0]);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.alm_attachment_document, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        slideView = retrieveView(IdRes.slide_view);
        menuView = retrieveView(IdRes.menu_view);
        fileIcon = retrieveView(IdRes.file_icon);
        nameText = retrieveView(IdRes.tv_name);
        sizeText = retrieveView(IdRes.tv_file_size);
        loadingView = retrieveView(IdRes.progress_loading);
        containerView = retrieveView(IdRes.view_container);
        tipView = retrieveView(IdRes.tv_tip);
        previewButton = retrieveView(IdRes.btn_preview);
        downloadButton = retrieveView(IdRes.btn_download);
        downloadContainer = retrieveView(IdRes.download_container);
        downloadProgressText = retrieveView(IdRes.download_progress);
        progressBar = retrieveView(IdRes.progress);
        virusLayout = retrieveView(IdRes.virus_layout);
        virusScanLayout = retrieveView(IdRes.virus_scan_layout);
        virusScanImage = retrieveView(IdRes.virus_scan_img);
        rescanView = retrieveView(IdRes.rescan);
        virusStatusLayout = retrieveView(IdRes.virus_status_layout);
        virusStatusDesc = retrieveView(IdRes.virus_status_desc);
        virusStatusImage = retrieveView(IdRes.virus_status_img);
        // Runs last because its callback touches containerView and downloadContainer, which must
        // already be bound.
        loadAttachmentInfo();
    }

    /**
     * Asks the mail API of the current account (not the accountName field) for the stored record
     * of this attachment, to refresh the local path and UI state that came in through the
     * arguments.
     */
    private void loadAttachmentInfo() {
        if (attachment != null) {
            String currentName = AlimeiSdk.getAccountApi().getCurrentAccountName();
            try {
                SDKListener<AttachmentModel> sdkListener = new SDKListener<AttachmentModel>() {

                    @Override
                    public void onSuccess(AttachmentModel attachmentModel) {
                        handleAttachment(attachmentModel);
                    }

                    // Copies only contentUri and uiState into the fragment's own model, so fields
                    // such as virusStatus keep their argument values; it then relabels the button
                    // and, on a Wi-Fi connection with a ready file, shows the action buttons
                    // instead of the progress panel.
                    public void handleAttachment(AttachmentModel attachment) {
                        if (isFragmentValid()) {
                            if (attachment != null) {
                                AttachmentDocumentFragment.this.attachment.contentUri = attachment.contentUri;
                                AttachmentDocumentFragment.this.attachment.uiState = attachment.uiState;
                                refreshDownloadButton();
                                Context context = getActivity().getApplicationContext();
                                // Both checks must pass; on mobile data the panels stay as
                                // refreshDownloadButton just left them.
                                if (NetworkUtils.isNetworkConnected(context) && NetworkUtils.isWifiConnected(context)) {
                                    if (isAttachmentReady(AttachmentDocumentFragment.this.attachment)) {
                                        AttachmentFiles.refreshAttachmentState(AttachmentDocumentFragment.this.attachment);
                                        downloadContainer.setVisibility(View.GONE);
                                        containerView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                    // Query failures are ignored, and the screen keeps showing the values from the
                    // arguments.
                    @Override
                    public void onException(SdkException sdkException) {
                    }
                };
                MailApi mailApi = AlimeiSdk.getMailApi(currentName);
                if (mailApi != null) {
                    mailApi.queryAttachment(attachment.accountId, attachment.messageId, attachment.id, sdkListener);
                }
            } catch (Throwable e) {
                DebugLog.error("getDownloadAttachmentFile error-->>", e);
            }
        }
    }

    /**
     * Does nothing when the file is already usable. If the ignore-virus-warning setting is on, or
     * virusStatus is 1, the download starts at once. Otherwise a confirmation dialog chooses its
     * text this way: status 2 gives the danger message; any other status gives the
     * scan-in-progress message while scanning, and the not-scanned message when not. For example,
     * status 0 during a scan shows alm_warning_msg.
     */
    private void confirmAndDownload() {
        if (!isAttachmentReady(attachment)) {
            final Context context = getActivity().getApplicationContext();
            final int virusStatus = attachment.virusStatus;
            if (AppSettings.getInstance().isIgnoreVirusWarning()) {
                startDownload();
            } else {
                if (1 != virusStatus) {
                    final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                    dialog.setTitle(context.getString(StringRes.alm_safe_warning));
                    String content = (2 == virusStatus) ? context
                            .getString(StringRes.alm_danger_warning) : (scanning ? context
                            .getString(StringRes.alm_warning_msg) : context.getString(StringRes.alm_no_scan_warning));
                    dialog.setMessage(content);
                    dialog.setNegativeButton(context.getString(StringRes.cancel_action),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.setPositiveButton(context.getString(StringRes.alm_continue_download),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startDownload();
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    startDownload();
                }
            }
        }
    }

    /**
     * Shows the progress panel at 0 and asks AttachmentManager to fetch the file; progress and the
     * final result come back through DownloadListener, not through a return value.
     */
    private void startDownload() {
        downloadContainer.setVisibility(View.VISIBLE);
        containerView.setVisibility(View.GONE);
        updateDownloadProgress(0);
        AttachmentManager.getInstance(getActivity()).saveAttachment(accountName, attachment);
        downloading = true;
    }

    /**
     * The same value drives both the bar and its label: for example, 40 sets the bar to 40 and
     * formats 40 into the alm_download_progress string. The cast to int truncates any larger long.
     */
    private void updateDownloadProgress(long progress) {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        progressBar.setProgress((int) progress);
        downloadProgressText.setText(String.format(resources.getString(StringRes.alm_download_progress), progress));
    }

    /**
     * Wiring happens here, not in onViewCreated, and relies on every field bound there.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        previewButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        View backView = retrieveView(IdRes.back_view);
        backView.setOnClickListener(this);
        slideView.setCallback(this);
        menuView.setOnClickListener(this);
        rescanView.setOnClickListener(this);
        if (attachment != null) {
            final String extension = FileTypeUtils.getExtension(attachment.name);
            nameText.setText(attachment.name);
            sizeText.setText(FileSizeUtils.formatSize(attachment.size));
            fileIcon.setImageResource(FileTypeUtils.getIconResId(attachment.name, extension));
            // Preview is hidden when the file is already local, when its extension is not in the
            // preview-supported list, or when the account is a common account; the tip text always
            // follows the preview button.
            if (isLocalFileReady(attachment) || !FileTypeUtils.isPreviewSupported(extension)
                    || AccountHelper.getInstance(accountName).isCommonAccount()) {
                previewButton.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
            } else {
                previewButton.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
            }
        } else {
            previewButton.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        }
        // The virus panel is hidden for ready files and common accounts. Statuses 1 and 2 are
        // final results, so no scan starts for them; any other value starts a scan, and the
        // updateVirusStatus call that follows then does nothing because scanning is now set.
        if (isAttachmentReady(attachment) || AccountHelper.getInstance(accountName).isCommonAccount()) {
            virusLayout.setVisibility(View.GONE);
        } else {
            virusLayout.setVisibility(View.VISIBLE);
            switch (attachment.virusStatus) {
            case 2:
            case 1:
                break;
            default:
                startVirusScan();
                break;
            }
            updateVirusStatus(attachment.virusStatus);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listeners that onCreate added, and drops any queued handler messages so
        // that no UI update runs after destruction.
        AttachmentManager.getInstance(AlimeiSdk.getContext()).removeListener(downloadListener);
        AlimeiSdk.getEventCenter().unregisterEventListener(eventListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing while a download is running, so the progress panel stays. Otherwise it shows
     * the buttons and picks a label: "download and open" when the file is not ready, "view" for a
     * ready .eml file, and "view with other apps" for any other ready file.
     */
    private void refreshDownloadButton() {
        if (!downloading) {
            containerView.setVisibility(View.VISIBLE);
            downloadContainer.setVisibility(View.GONE);
            Context context = getActivity().getApplicationContext();
            Resources resources = context.getResources();
            AttachmentFiles.refreshAttachmentState(attachment);
            if (!isAttachmentReady(attachment)) {
                downloadButton.setText(resources.getString(StringRes.download_and_open));
            } else {
                if (attachment != null && attachment.name.endsWith(".eml")) {
                    downloadButton.setText(resources.getString(StringRes.alm_view));
                } else {
                    downloadButton.setText(resources.getString(StringRes.alm_view_with_other_apps));
                }
            }
        }
    }

    /**
     * @return 附件是否可访问
     */
    private boolean isAttachmentReady(AttachmentModel attachment) {
        // A file counts as ready when AttachmentFiles reports it downloaded and uiState is 3 (the
        // value MessageHandler sets after a successful download). Failing that, it counts as ready
        // when contentUri names an existing regular file.
        boolean fileReady = false;
        if (attachment != null) {
            fileReady = AttachmentFiles.isDownloaded(attachment) && attachment.uiState == 3;
            if (!fileReady) {
                if (!TextUtils.isEmpty(attachment.contentUri)) {
                    fileReady = isLocalFileReady(attachment);
                }
            }
        }
        return fileReady;
    }

    /**
     * @return 本地附件文件是否存在
     */
    private boolean isLocalFileReady(AttachmentModel attachment) {
        boolean fileReady = false;
        if (attachment != null && !TextUtils.isEmpty(attachment.contentUri)) {
            // contentUri is used here as a plain filesystem path and is not parsed as a URI.
            File file = new File(attachment.contentUri);
            if (file.isFile() && file.exists()) {
                fileReady = true;
            }
        }
        return fileReady;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (IdRes.btn_preview == id) {
            prepareOnlinePreview();
            // The request returns nothing; the preview URL or error arrives later as a
            // "basic_mailPreviewDoc" event handled by DocumentEventListener.
            AlimeiSdk.getMailApi(accountName).getOnlinePreviewUrl(attachment);
        } else if (IdRes.btn_download == id) {
            // With the file not yet ready: on Wi-Fi the download is confirmed directly; on another
            // connection a mobile-data dialog comes first and then leads to confirmAndDownload, so
            // a virus warning dialog may follow it; with no network a toast is shown instead. A
            // ready file is opened.
            if (!isAttachmentReady(attachment)) {
                Context context = getActivity().getApplicationContext();
                if (NetworkUtils.isWifiConnected(context)) {
                    confirmAndDownload();
                } else if (NetworkUtils.isNetworkConnected(context)) {
                    final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                    dialog.setTitle(context.getString(StringRes.alm_continue_download));
                    dialog.setMessage(context.getString(StringRes.alm_none_wifi));
                    dialog.setNegativeButton(context.getString(StringRes.cancel_action), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(context.getString(StringRes.okay_action), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            confirmAndDownload();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(context, StringRes.alm_no_network, Toast.LENGTH_SHORT).show();
                }
            } else {
                openAttachment();
            }
        } else if (IdRes.back_view == id) {
            getActivity().finish();
        } else if (IdRes.menu_view == id) {
            // Builds a one-item popup menu whose only action, Save, opens the folder picker.
            final MenuPopupWindow popupWindow = MenuPopupWindow.newInstance(getActivity());
            MenuPopupWindow.PopItem menuItem = new MenuPopupWindow.PopItem();
            menuItem.action = MenuPopupWindow.Action.Save;
            menuItem.desc = getActivity().getApplicationContext().getString(StringRes.alm_save_action);
            final ArrayList<MenuPopupWindow.PopItem> items = new ArrayList<MenuPopupWindow.PopItem>(1);
            items.add(menuItem);
            popupWindow.setPopList(items);
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (items.get(position).action == MenuPopupWindow.Action.Save) {
                        popupWindow.dismiss();
                        chooseSaveFolder();
                    }
				}
            });
            popupWindow.show(menuView);
        } else if (IdRes.rescan == id) {
            startVirusScan();
        }
    }

    /**
     * Shows the scanning panel with a spinner that turns once every 5000 ms and repeats
     * Integer.MAX_VALUE times, then asks the mail API to scan every attachment of the message.
     */
    private void startVirusScan() {
        scanning = true;
        if (virusStatusLayout.getVisibility() == View.VISIBLE) {
            virusStatusLayout.setVisibility(View.GONE);
        }
        if (virusScanLayout.getVisibility() != View.VISIBLE) {
            virusScanLayout.setVisibility(View.VISIBLE);
        }
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setStartOffset(0);
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setFillAfter(true);
        virusScanImage.startAnimation(rotateAnimation);
        SDKListener<List<AttachmentVirusModel>> listener = new SDKListener<List<AttachmentVirusModel>>() {

            @Override
            public void onSuccess(List<AttachmentVirusModel> vitusModels) {
                handleScanResult(vitusModels);
            }

            // Clears scanning first so that updateVirusStatus can draw. The result list covers the
            // whole message, so it is searched for this attachment's id; an empty list redraws the
            // stored status.
            public void handleScanResult(List<AttachmentVirusModel> vitusModels) {
                scanning = false;
                virusScanImage.setAnimation(null);
                if (vitusModels != null && getActivity() != null && isFragmentValid()) {
                    if (vitusModels.size() > 0) {
                        for (AttachmentVirusModel v : vitusModels) {
                            if (v.attachmentId.equals(attachment.attachmentId)) {
                                attachment.virusStatus = v.getVirus();
                                updateVirusStatus(v.getVirus());
                                break;
                            }
                        }
                    } else {
                        updateVirusStatus(attachment.virusStatus);
                    }
                }
            }

            @Override
            public void onException(SdkException sdkException) {
                // The error path is posted to the handler, which was created in onCreate on the
                // main thread, so the toast and view changes run there.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() != null && isFragmentValid()) {
                            Toast.makeText(getActivity().getApplicationContext(), StringRes.alm_scan_fail,
                                    Toast.LENGTH_SHORT).show();
                            scanning = false;
                            virusScanImage.setAnimation(null);
                            updateVirusStatus(attachment.virusStatus);
                        }
                    }
                });
            }
        };
        // The scan uses the current account name through DisplayNameCacheProvider rather than the
        // fragment's accountName; with no API found, no request is sent.
        MailApi mailApi = DisplayNameCacheProvider.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
        if (mailApi != null) {
            mailApi.scanAttachmentVirus(attachment.messageId, listener);
        }
    }

    /**
     * Opens the folder picker at the public Downloads directory with request code 1001;
     * onActivityResult handles that same code.
     */
    private void chooseSaveFolder() {
        FileListActivity.launch(
                getActivity(),
                true,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                1001);
    }

    /**
     * An .eml file is sent to an intent action read from a string resource, using the path from
     * AttachmentFiles.getEmlFilePath. Any other file is opened with ACTION_VIEW from the account's
     * attachment directory. In both cases the MIME type comes from the file name, and failures
     * show the not-found toast.
     */
    private void openAttachment() {
        try {
            if (attachment.name != null && attachment.name.endsWith(".eml")) {
                if (getActivity() != null) {
                    try {
                        String emailPath = AttachmentFiles.getEmlFilePath(getActivity(), attachment);
                        String fileType = FileTypeUtils.getMimeType(attachment.name, null);
                        Uri uriForFilePath = Uri.fromFile(new File(emailPath));
                        Intent intent = new Intent(AlimeiSdk.getContext().getResources().getString(StringRes.alm_intent_action_view_eml));
                        intent.setDataAndType(uriForFilePath, fileType);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger2.error("", e);
                        Toast.makeText(getActivity(), getString(StringRes.alm_open_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                final File attachFolder = AlimeiSdk.getAttachmentDir(accountName, attachment);
                String path = FileOperations.buildFilePath(attachFolder.getPath(), attachment.name);
                String fileType = FileTypeUtils.getMimeType(attachment.name, null);
                Uri uriForFilePath = Uri.fromFile(new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uriForFilePath, fileType);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(StringRes.alm_open_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    void prepareOnlinePreview() {

    }

    /**
     * Opens a web view titled with the shown file name only when the result is a success with
     * non-empty content; otherwise it shows the preview-failure toast.
     */
    void showPreview(boolean isSuccess, String content) {
        if (isFragmentValid()) {
            if (isSuccess && !TextUtils.isEmpty(content)) {
                CommonWebviewActivity.start(getActivity(), content, nameText.getText().toString());
            } else {
                Toast.makeText(getActivity(), StringRes.alm_preview_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles only request code 1001 from chooseSaveFolder. The target is built from the chosen
     * folder path and the attachment name. A ready file is copied at once; otherwise the target is
     * stored and a download starts, and MessageHandler code 4 finishes the copy.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1001:
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.hasExtra(Intent.EXTRA_STREAM)) {
                    Uri fileUri = data.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (fileUri != null) {
                        Log.e("AttachmentDocumentFragment", " selectFolder: " + fileUri.toString());
                        Uri targetPath = AttachmentFiles.buildTargetUri(fileUri.getPath(), attachment.name);
                        if (isAttachmentReady(attachment)) {
                            copyFile(Uri.parse(attachment.contentUri).getPath(), targetPath.getPath());
                        } else {
                            saveAfterDownload = true;
                            saveTargetPath = targetPath.getPath();
                            confirmAndDownload();
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Copies on a NORMAL-priority pool thread so that file I/O stays off the main thread; the
     * success or failure toast is posted back through the handler.
     */
    private void copyFile(final String sourcePath, final String targetPath) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                try {
                    FileOperations.copyFile(sourcePath, targetPath);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), StringRes.alm_save_complete, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), StringRes.alm_save_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    Logger2.error("AttachmentDocumentFragment", "save attachment fail", e);
                }
            }
        };

        ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(task);
    }

    /**
     * Does nothing while a scan runs. Otherwise it swaps the scan panel for the result panel, and
     * does this before the same-status check so that the swap happens even on a repeat. Status 1
     * shows safe and status 2 shows danger, and both hide rescan with INVISIBLE, which keeps its
     * space. Any other value shows a warning and a rescan button.
     */
    private void updateVirusStatus(int status) {
        if (!scanning) {
            if (virusStatusLayout.getVisibility() != View.VISIBLE) {
                virusStatusLayout.setVisibility(View.VISIBLE);
            }
            if (virusScanLayout.getVisibility() == View.VISIBLE) {
                virusScanLayout.setVisibility(View.GONE);
            }
            if (lastVirusStatus == status) {
                return;
            } else {
                lastVirusStatus = status;
            }
            switch (status) {
            case 1:
                virusStatusDesc.setText(StringRes.alm_safe);
                virusStatusImage.setImageResource(DrawableRes.alm_safe);
                rescanView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                virusStatusDesc.setText(StringRes.alm_danger);
                virusStatusImage.setImageResource(DrawableRes.alm_danger);
                rescanView.setVisibility(View.INVISIBLE);
                break;
            default:
                virusStatusDesc.setText(StringRes.alm_warning);
                virusStatusImage.setImageResource(DrawableRes.alm_warning);
                rescanView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Runs UI updates on the thread that created it, for these codes: 1 preview URL ready, 2
     * preview failed, 3 download failed, 4 download done. Messages are dropped once the fragment
     * is collected or no longer valid.
     */
    private static final class MessageHandler extends Handler {
        private WeakReference<AttachmentDocumentFragment> fragmentRef;

        public MessageHandler(AttachmentDocumentFragment owner) {
            fragmentRef = new WeakReference<AttachmentDocumentFragment>(owner);
        }

        private AttachmentDocumentFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            AttachmentDocumentFragment fragment = getFragment();
            if (fragment != null && fragment.isFragmentValid()) {
                switch (msg.what) {
                case 1:
                    fragment.showPreview(true, fragment.previewUrl);
                    break;
                case 2:
                    fragment.showPreview(false, fragment.previewError);
                    break;
                case 3:
                    // Clearing downloading first lets refreshDownloadButton switch back from the
                    // progress panel.
                    fragment.downloading = false;
                    fragment.refreshDownloadButton();
                    Toast.makeText(fragment.getActivity(), fragment.getString(StringRes.download_attachment_failed_retry),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    fragment.downloading = false;
                    // Setting uiState to 3 makes isAttachmentReady true, so the button relabels as
                    // view. The copy runs on a pool thread, so openAttachment may run before the
                    // copy finishes.
                    fragment.attachment.uiState = 3;
                    fragment.refreshDownloadButton();
                    fragment.virusLayout.setVisibility(View.GONE);
                    if (fragment.saveAfterDownload) {
                        fragment.saveAfterDownload = false;
                        fragment.copyFile(Uri.parse(fragment.attachment.contentUri).getPath(), fragment.saveTargetPath);
                    }
                    fragment.openAttachment();
                    break;
                }
            }
        }
    }

    /**
     * Bridges AttachmentManager callbacks for all attachments into this fragment, keeping only the
     * ones for this attachment's id.
     */
    private static final class DownloadListener implements AttachmentManager.OnDownloadAttachmentListener {
        private WeakReference<AttachmentDocumentFragment> fragmentRef;

        public DownloadListener(AttachmentDocumentFragment owner) {
            fragmentRef = new WeakReference<AttachmentDocumentFragment>(owner);
        }

        private AttachmentDocumentFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onAttachmentStatusById(int byDownloaded, String attachmentId) {
            AttachmentDocumentFragment fragment = getFragment();
            if (fragment != null && fragment.isFragmentValid()
                    && TextUtils.equals(attachmentId, fragment.attachment.attachmentId)) {
                // Progress runs directly on the caller's thread, unlike the status result, which
                // goes through the handler.
                fragment.updateDownloadProgress(byDownloaded);
            }
        }

        @Override
        public void onAttachmentStatus(int code, AttachmentModel attachment) {
            AttachmentDocumentFragment fragment = getFragment();
            if (fragment != null && fragment.isFragmentValid()) {
                // A null attachment passes this filter, so a status without a model is treated as
                // this fragment's result.
                if (attachment != null && !TextUtils.equals(attachment.attachmentId, fragment.attachment.attachmentId)) {
                    return;
                }
                // Code 0 maps to message 4 (success) and any other code to message 3 (failure);
                // for example, code 1 shows the retry toast.
                int what = (code == 0) ? 4 : 3;
                fragment.handler.sendEmptyMessage(what);
            }
        }
    }

    /**
     * Registered with an empty event-type array, so it checks eventType itself and reacts only to
     * "basic_mailPreviewDoc".
     */
    private static final class DocumentEventListener implements EventListener {
        private WeakReference<AttachmentDocumentFragment> fragmentRef;

        public DocumentEventListener(AttachmentDocumentFragment owner) {
            fragmentRef = new WeakReference<AttachmentDocumentFragment>(owner);
        }

        private AttachmentDocumentFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onEvent(EventMessage message) {
            AttachmentDocumentFragment fragment = getFragment();
            if (fragment != null && fragment.isFragmentValid()) {
                if (message.eventType.equals("basic_mailPreviewDoc")) {
                    // Status 1 carries the URL in message.data, and status 2 carries an error
                    // message or falls back to a default string; any other status is ignored.
                    if (message.status == 1) {
                        fragment.previewUrl = (String) message.data;
                        fragment.handler.sendEmptyMessage(1);
                    } else if (message.status == 2) {
                        fragment.previewError = message.exception != null ? message.exception.getErrorMsg() : fragment.getString(StringRes.alm_preview_error);
                        fragment.handler.sendEmptyMessage(2);
                    }
                }
            }
        }
    }
}
