/*
 * Shows the detail page for one mail or calendar attachment: name, size, icon, virus-scan state, a
 * download/open button, online preview, and a menu to save, share or send. onCreate reads the
 * arguments and account, then registers a download listener with AttachmentManager and a
 * preview-event subscriber. onActivityCreated wires the clicks and calls loadData. loadData leads
 * through fillContentUri to onAttachmentQueried, which refreshes the button and views. A download
 * or preview request is answered asynchronously through DownloadCallback or PreviewEventListener,
 * which post messages to FragmentHandler. On a successful download the handler carries out the
 * stored pendingAction: save, share, or otherwise open. Both listeners and the handler hold the
 * fragment weakly, and onDestroy unregisters them and drops queued messages.
 */
package com.alibaba.alimei.biz.base.ui.library.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentManager;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.AttachmentVirusModel;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.config.MailConfig;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.popup.MenuPopupWindow;

import androidx.fragment.app.FragmentActivity;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account.util.MailUtils;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.dialog.BaseDialog2;
import app.event.EventListener;
import app.event.EventMessage;
import app.log4.Logger2;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.task.TaskRunnerFactory;
import app.util2.FileUtils2;
import app.util2.MemoryUtils;
import app.util2.MimeTypeUtil;
import app.util2.ToastUtils2;
import app.util4.NetworkUtils2;
import app.util4.SystemUtils;
import calendar.data.CalendarAttachmentConverter;
import mailutil.CalendarUtils;
import switches.MailFeatureFlags;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

public class AttachmentDocumentFragment extends BaseFragment {
    /**
     * Passed to openPageForResult in selectFolder and matched in onActivityResult to route the
     * picked folder to onFolderSelected.
     */
    private static final int REQUEST_CODE_OPEN_FILE = 1001;
    /**
     * Message codes for FragmentHandler: PreviewEventListener posts the first two,
     * DownloadCallback the last two.
     */
    private static final int MESSAGE_OPEN_ONLINE = 0x1;
    private static final int MESSAGE_SHOW_ATTACHMENT_PREVIEW_FAIL = 0x2;
    private static final int MESSAGE_DOWNLOAD_FAILED = 0x3;
    private static final int MESSAGE_DOWNLOAD_SUCCESS = 0x4;

    /**
     * These ids are MenuItem2 actions in showMoreMenu and pendingAction values checked after a
     * download succeeds; they must stay distinct, since the menu switch uses them as case labels.
     */
    private static final int ACTION_OPEN_ATTACHMENT = 37;
    private static final int ACTION_SEND_ATTACHMENT = 0x1;
    private static final int ACTION_SAVE_ATTACHMENT = 0x1f;
    private static final int ACTION_SHARE_ATTACHMENT = 0x5;

    private ImageView fileIcon;
    private TextView nameView;
    private TextView sizeView;
    private View viewContainer;
    private TextView previewButton;
    private TextView downloadButton;
    private View downloadContainer;
    private TextView downloadProgressView;
    private ProgressBar progressBar;
    private View rescanButton;
    private View virusScanImg;
    private View virusLayout;
    private View virusStatusLayoutView;

    /**
     * Comes from the "attachment_key" argument; onCreate finishes the activity when it is missing.
     * Its contentUri and uiState are refreshed in onAttachmentQueried, virusStatus by a scan, and
     * uiState is set to 3 when a download succeeds.
     */
    @Nullable private AttachmentModel attachment;

    private PreviewEventListener previewEventListener;
    private DownloadCallback downloadCallback;
    /**
     * When non-empty, fillContentUri uses the argument attachment directly instead of querying it.
     * It also enables the send menu item and is passed to online preview and to download.
     */
    private String serverId;
    private UserAccountModel userAccount;
    private String accountName;

    private FragmentHandler handler;
    /**
     * The step to run after the next successful download. FragmentHandler saves for
     * ACTION_SAVE_ATTACHMENT, shares for ACTION_SHARE_ATTACHMENT, and opens for anything else,
     * including the initial 0.
     */
    private int pendingAction;
    /**
     * Full target file path (folder plus attachment name) that FragmentHandler copies to when a
     * pending save finishes downloading.
     */
    private String pendingSavePath;
    /**
     * Set in downloadAttachment and cleared by FragmentHandler on success or failure. While true,
     * updateDownloadButton returns early, so the progress panel is not swapped back for the
     * button.
     */
    private boolean isDownloading;
    
    /**
     * Last status rendered by updateVirusStatus, which skips re-rendering when the status is
     * unchanged. A first call with this same initial value returns before setting any text or
     * image, so whatever the layout defines stays visible.
     */
    private int displayedVirusStatus = 3;
    /**
     * True while a scan request is outstanding. updateVirusStatus does nothing while it is set,
     * and startDownload picks a different warning text.
     */
    private boolean isScanning;
    private TextView virusStatusDesc;
    private ImageView virusStatusImg;
    
    /**
     * Read from "extra_preview_forbidden_save". When set, the title bar gets no more menu and the
     * download button becomes invisible.
     */
    private boolean previewForbidden;
    private View virusScanLayout;

    /**
     * Written by PreviewEventListener just before it posts the matching handler message, then read
     * by FragmentHandler when passing them to openPreview.
     */
    String previewUrl;
    String previewError;
    /**
     * Loaded in loadData for mail attachments. When non-null it enables the send item, and its
     * serverId takes precedence over the argument serverId.
     */
    @Nullable private MailSnippetModel mailSnippet;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The views were looked up in onViewCreated, which runs earlier, so the click listeners
        // can be attached here before loadData starts the async queries.
        super.onActivityCreated(savedInstanceState);
        previewButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        rescanButton.setOnClickListener(clickListener);

        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onFolderSelected builds the target path from attachment.name, so results are ignored
        // without an attachment.
        if (attachment == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_OPEN_FILE:
                onFolderSelected(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the attachment or the account cannot be resolved, the host activity is finished and
        // the method returns early, before the handler and listeners are created.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        accountName = bundle.getString("account_name");
        attachment = bundle == null ? null : (AttachmentModel)bundle.getParcelable("attachment_key");
        serverId = bundle.getString("server_id");
        if (attachment == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        // Synchronous account lookup by the name from the arguments; the account is later needed
        // for the common-account and encryption checks in updateViews.
        userAccount = MailFacade.getAccountApi().queryAccountByNameSync(accountName);
        if (userAccount == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        previewForbidden = bundle.getBoolean("extra_preview_forbidden_save");
        handler = new FragmentHandler(this);
        downloadCallback = new DownloadCallback(this);
        previewEventListener = new PreviewEventListener(this);
        // The callback holds the fragment weakly and filters results by attachment id. This
        // registration and the subscription below are undone in onDestroy.
        AttachmentManager.getInstance(MailFacade.getContext()).addListener(downloadCallback);
        FrameworkFacade.getSyncPolicy().subscribe(previewEventListener);
    }

    @Override
    public void onDestroy() {
        // Unregistering both listeners and clearing the handler queue keeps late download or
        // preview results from reaching the destroyed fragment.
        super.onDestroy();
        AttachmentManager.getInstance(MailFacade.getContext()).removeListener(downloadCallback);
        FrameworkFacade.getSyncPolicy().unsubscribe(previewEventListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupTitleBar reads previewForbidden, which onCreate has already set, to decide whether
        // to add the more button.
        setupTitleBar();
        fileIcon = findView(R.id.file_icon);
        nameView = findView(R.id.tv_name);
        sizeView = findView(R.id.tv_file_size);
        View mProgressView = findView(R.id.progress_loading);
        viewContainer = findView(R.id.view_container);
        previewButton = findView(R.id.btn_preview);
        downloadButton = findView(R.id.btn_download);
        downloadContainer = findView(R.id.download_container);
        downloadProgressView = findView(R.id.download_progress);
        progressBar = findView(R.id.progress);
        virusLayout = findView(R.id.virus_layout);
        virusScanLayout = findView(R.id.virus_scan_layout);
        virusScanImg = findView(R.id.virus_scan_img);
        rescanButton = findView(R.id.rescan);
        virusStatusLayoutView = findView(R.id.virus_status_layout);
        virusStatusDesc = findView(R.id.virus_status_desc);
        virusStatusImg = findView(R.id.virus_status_img);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the base fragment receives the returned view as the content
        // view.
        return inflater.inflate(R.layout.alm_attachment_document, null);
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    private void setupTitleBar() {
        // The shared clickListener handles the left button too: base_actionbar_left finishes the
        // activity.
        setLeftButton(R.string.alm_icon_left);
        setTitle(R.string.alm_attachment_detail);

        MailConfig biz = AliMailSDK.getMailConfig();
        // The more item is added only when the mail config enables file sharing and preview/save
        // is not forbidden.
        if (biz != null && biz.isEnableFileShare() && !previewForbidden) {
            addOpsItem(MenuItem2.ofActionAndIcon(12, R.string.alm_icon_more),
                    (menuItem, anchorView) -> showMoreMenu(anchorView));
        }
        setLeftClickListener(clickListener);
    }

    private void loadData() {
        // 日历：直接更新展示
        if (attachment != null && attachment.isFromCalendar()) {
            fillContentUri();
            return;
        }
        MailApi api = MailFacade.getMailApi(accountName);
        if (api == null) {
            Logger2.info("AttachmentDocumentFragment", "initData fail for mailApi is null");
            return;
        }
        Callback2<MailSnippetModel> listener = new Callback2<MailSnippetModel>() {
            @Override
            public void onSuccess(MailSnippetModel data) {
                // The query may return after the fragment has left the screen, so the result is
                // dropped unless the fragment is still active.
                if (!isActive()) {
                    return;
                }
                mailSnippet = data;
                fillContentUri();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                Logger2.errorWithThrowable("AttachmentDocumentFragment", exception);
            }
        };
        // Only the success path continues to fillContentUri; on failure the error is logged and
        // the views keep their layout defaults.
        api.queryMailById(attachment.messageId, listener);
    }

    private void fillContentUri() {
        // Picks the source of the fresh attachment state. Calendar attachments are queried from
        // the calendar API and converted; mail attachments without a serverId are queried by
        // messageId and id; otherwise the argument attachment is used as is. Each path ends in
        // onAttachmentQueried.
        if (attachment == null) {
            return;
        }
        try {
            if (attachment.isFromCalendar()) {
                // 日历附件
                MailFacade.getCalendarApi(accountName).queryAttachment(attachment.accountId, attachment.messageId,
                        attachment.id, new ResultCallback<CalendarAttachmentModel>() {
                            @Override
                            public void onSuccess(CalendarAttachmentModel data) {
                                onAttachmentQueried(CalendarAttachmentConverter.convert(data));
                            }

                            @Override
                            public void onException(AlimeiSdkException exception) {
                                Logger2.errorWithThrowable("AttachmentDocumentFragment", exception);
                            }
                        });
            } else if (TextUtils.isEmpty(serverId)) {
                // 邮件附件
                MailApi api = MailFacade.getMailApi(accountName);
                if (api != null) {
                    api.queryAttachment(attachment.messageId,
                        attachment.id, new Callback2<AttachmentModel>() {
                            @Override
                            public void onSuccess(AttachmentModel data) {
                                onAttachmentQueried(data);
                            }

                            @Override
                            public void onException(AlimeiSdkException exception) {
                                Logger2.errorWithThrowable("AttachmentDocumentFragment", exception);
                            }
                        });
                }
            } else {
                onAttachmentQueried(attachment);
            }
        } catch (Throwable t) {
            // Any throwable from the API lookups or the calls is logged here instead of reaching
            // the lifecycle caller.
            Logger2.error("AttachmentDocumentFragment", "fillContentUri error-->>", t);
        }

    }

    private void onAttachmentQueried(AttachmentModel data) {
        // When data is null the log line ends in "true", so it tells apart a missing result from
        // an inactive fragment.
        if (!isActive() || data == null) {
            Logger2.info("AttachmentDocumentFragment",
                    "onQueryAttachment load fail for attachment: " + (data == null));
            return;
        }

        // Only the location and download state are copied from the query; name, size, ids and
        // virus status stay as passed in the arguments.
        attachment.contentUri = data.contentUri;
        attachment.uiState = data.uiState;
        updateDownloadButton();
        // 有网络且为wifi、附件已下载时，直接展示查看区域
        Context context = MailFacade.getContext();
        // Shows the view container directly only on Wi-Fi with the file already present; otherwise
        // the panel chosen by updateDownloadButton stays as it is.
        if (NetworkUtils2.isNetworkAvailable(context) && NetworkUtils2.isWifiConnected(context)
                && isAttachmentReady(attachment)) {
            AttachmentFileUtils2.ensureContentUri(attachment);
            downloadContainer.setVisibility(View.GONE);
            viewContainer.setVisibility(View.VISIBLE);
        }

        updateViews();
    }

    private void updateViews() {
        // Renders the name, size and icon, then decides two optional areas. The preview button
        // needs all of these: no local file, an extension supported for the account, a non-common
        // account, a non-calendar source, online preview enabled in config, and end-to-end
        // encryption off. For example, an attachment not yet downloaded with virusStatus 0 shows
        // the virus area: scanVirus sets isScanning, so the following updateVirusStatus(0) returns
        // at once and the spinner stays until the scan answers.
        if (attachment == null || userAccount == null) {
            previewButton.setVisibility(View.GONE);
            virusLayout.setVisibility(View.GONE);
            return;
        }

        // The extension is used only for the supported-type check below; the icon is derived from
        // the full name.
        String ext = com.alibaba.alimei.biz.base.ui.library.attachment.FileTypeUtils.getExtension(attachment.name);
        if (!TextUtils.isEmpty(attachment.name)) {
            nameView.setText(attachment.name);
        }
        sizeView.setText(MemoryUtils.formatSize(attachment.size));

        fileIcon.setImageResource(MimeTypeUtil.getFileType(attachment.name));
        // 来源：CALENDAR不支持
        if (!isContentFileExist(attachment)
                && MimeTypeUtil.isSupportedType(accountName, ext)
                && !userAccount.isCommonAccount()
                && !attachment.isFromCalendar()) {

            MailConfig biz = AliMailSDK.getMailConfig();
            if (biz != null && biz.isEnableOnlinePreview()
                    && !CustomFeatureConfigHelper.isEnd2EndEncryptEnable(userAccount.accountName)) {
                previewButton.setVisibility(View.VISIBLE);
            } else {
                previewButton.setVisibility(View.GONE);
            }
        } else {
            previewButton.setVisibility(View.GONE);
        }

        // 附件未下载且账号不为commonly时，展示病毒扫描状态
        // 来源：CALENDAR不展示
        if (isAttachmentReady(attachment)
                || userAccount.isCommonAccount()
                || attachment.isFromCalendar()) {
            virusLayout.setVisibility(View.GONE);
        } else {
            virusLayout.setVisibility(View.VISIBLE);
            if (attachment.virusStatus != 1
                    && attachment.virusStatus != 2) {
                scanVirus(attachment);
            }
            updateVirusStatus(attachment.virusStatus);
        }
    }

    private void selectFolder() {
        // Opens the file-select page in folder mode; the chosen folder returns through
        // onActivityResult with REQUEST_CODE_OPEN_FILE.
        Bundle params = new Bundle();
        params.putBoolean("extra_is_select_folder", true);
        openPageForResult("/fileselect", params, REQUEST_CODE_OPEN_FILE);
    }

    private boolean isAttachmentReady(AttachmentModel attachment) {
        // Ready means AttachmentFileUtils2 finds the file and uiState is 3, or, failing that,
        // contentUri names an existing regular file. For example, uiState 2 with a contentUri
        // pointing to an existing file still returns true through the second check.
        if (attachment == null) {
            return false;
        }

        boolean downloaded = AttachmentFileUtils2.isAttachmentExists(attachment)
                && (attachment.uiState == 3);

        if (!downloaded && !TextUtils.isEmpty(attachment.contentUri)) {
            downloaded = isContentFileExist(attachment);
        }

        return downloaded;
    }

    private boolean isContentFileExist(AttachmentModel attachment) {
        // contentUri is used directly as a filesystem path, not parsed as a URI; empty values and
        // directories both give false.
        if (attachment == null) {
            return false;
        }

        if (TextUtils.isEmpty(attachment.contentUri)) {
            return false;
        } else {
            File file = new File(attachment.contentUri);
            return file.isFile() && file.exists();
        }
    }

    private void openAttachment() {
        // Opening is delegated to CalendarUtils with the account name. It is reached from the
        // download button when the file is ready and from FragmentHandler after a download.
        if (!isActive()) {
            return;
        }

        CalendarUtils.openAttachment(getActivity(), accountName, attachment);
    }

    private void shareAttachment() {
        // When the file is missing, share becomes the pending action and a download starts.
        // FragmentHandler calls this method again on success, and that call takes the first branch
        // once the file exists.
        if (AttachmentFileUtils2.isAttachmentExists(attachment)) {
            AttachmentFileUtils2.ensureContentUri(attachment);
            // The path is parsed from contentUri after ensureContentUri has filled it in.
            FileUtils2.shareFile(getActivity(), Uri.parse(attachment.contentUri).getPath(),
                    attachment.name);
        } else {
            pendingAction = ACTION_SHARE_ATTACHMENT;
            startDownload();
        }
    }

    private void scanVirus(@NonNull AttachmentModel attachment) {
        // Swaps the status row for the spinner row, spins the icon, and requests a scan for the
        // whole message. Only the list entry whose attachmentId matches updates this attachment.
        isScanning = true;
        if (virusStatusLayoutView.getVisibility() == View.VISIBLE) {
            this.virusStatusLayoutView.setVisibility(View.GONE);
        }
        if (virusScanLayout.getVisibility() != View.VISIBLE) {
            virusScanLayout.setVisibility(View.VISIBLE);
        }

        // create the rotate animation
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);
        rotateAnimation.setStartOffset(0);
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setFillAfter(true);

        virusScanImg.startAnimation(rotateAnimation);
        Callback2<List<AttachmentVirusModel>> listener = new Callback2<List<AttachmentVirusModel>>() {
            @Override
            public void onSuccess(List<AttachmentVirusModel> data) {
            	// isScanning is cleared before the guard so later updateVirusStatus calls are not
            	// blocked, even when the result is then discarded.
            	isScanning = false;
            	virusScanImg.setAnimation(null);
                if (null == data || getActivity() == null || !isActive()) {
                    return;
                }
                if (data != null && data.size() > 0) {
                    for (AttachmentVirusModel m : data) {
                        // The first matching entry wins; its status is stored on the attachment so
                        // a later startDownload sees it. An empty list or no match re-renders the
                        // stored status.
                        if (m.attachmentId.equals(attachment.attachmentId)) {
                            attachment.virusStatus = m.getVirus();
                            updateVirusStatus(m.getVirus());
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
                // Posted to the handler created in onCreate, so these view updates run on that
                // thread's looper and only while the fragment is active.
                handler.post(() -> {
                    if (isActive()) {
                        ToastUtils2.showShortToast(MailFacade.getContext(), R.string.alm_scan_fail);
                        isScanning = false;
                        virusScanImg.setAnimation(null);
                        updateVirusStatus(attachment.virusStatus);
                    }
                });
            }
        };

        MailApi api = MailFacade.getMailApi(accountName);
        if (api != null) {
            // The scan is keyed by messageId, so the returned list may cover every attachment of
            // the message.
            api.scanAttachmentVirus(attachment.messageId, listener);
        }
    }

    private void updateVirusStatus(int virusStatus) {
    	// While a scan is running, the spinner stays and nothing is rendered.
    	if (isScanning) {
    		return;
    	}
    	if (virusStatusLayoutView.getVisibility() != View.VISIBLE) {
            virusStatusLayoutView.setVisibility(View.VISIBLE);
        }
        if (virusScanLayout.getVisibility() == View.VISIBLE) {
            virusScanLayout.setVisibility(View.GONE);
        }
        // After making sure the status row is visible, identical statuses are not re-rendered.
        // Status 1 and 2 hide rescan with INVISIBLE, which keeps its layout space; any other value
        // shows the warning with rescan available.
        if (this.displayedVirusStatus == virusStatus) return;
        displayedVirusStatus = virusStatus;
        switch (virusStatus) {
            case 1:
                virusStatusDesc.setText(R.string.alm_safe);
                virusStatusImg.setImageResource(R.drawable.alm_safe);
                rescanButton.setVisibility(View.INVISIBLE);
                break;
            case 2:
                virusStatusDesc.setText(R.string.alm_danger);
                virusStatusImg.setImageResource(R.drawable.alm_danger);
                rescanButton.setVisibility(View.INVISIBLE);
                break;
            default:
                virusStatusDesc.setText(R.string.alm_warning);
                virusStatusImg.setImageResource(R.drawable.alm_warning);
                rescanButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * One throttled listener, so rapid repeated taps are filtered. It serves preview, download,
     * rescan and the title bar's left button.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            int id = v.getId();
            if (R.id.btn_preview == id) {
                // The subclass hook runs first. The preview URL does not come back from this call;
                // it arrives later as an event in PreviewEventListener.
                prepareOnlinePreview();
                MailApi api = MailFacade.getMailApi(accountName);
                api.getOnlinePreviewUrl(serverId, attachment);
            } else if (R.id.btn_download == id) {
                // When the file is not ready, "open" becomes the pending action. Wi-Fi starts the
                // download at once, another network asks for confirmation first, and no network
                // shows a toast.
                if (!isAttachmentReady(attachment)) {
                    pendingAction = ACTION_OPEN_ATTACHMENT;
                    Context context = MailFacade.getContext();
                    if (NetworkUtils2.isWifiConnected(context)) {
                        startDownload();
                    } else if (NetworkUtils2.isNetworkAvailable(context)) {
                        final BaseDialog2 dialog = new BaseDialog2(getActivity());
                        dialog.setTitle(context.getString(R.string.alm_continue_download));
                        dialog.setMessage(context.getString(R.string.alm_none_wifi));
                        dialog.setNegativeButton(context.getString(R.string.cancel_action),
                                new android.view.View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.setPositiveButton(context.getString(R.string.okay_action),
                                new android.view.View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // startDownload may show a second dialog for an unsafe or
                                        // unscanned attachment before anything is downloaded.
                                        startDownload();
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        ToastUtils2.showShortToast(context,
                                R.string.alm_no_network);
                    }
                } else {
                    // open attachment
                    openAttachment();
                }
            } else if (R.id.base_actionbar_left == id) {
                activity.finish();
            } else if (R.id.rescan == id) {
            	if (null != attachment) {
            		scanVirus(attachment);
            	}
            }
        }
    };

    private void showMoreMenu(View anchorView) {
        // Menu contents depend on two things: whether the account allows opening with other apps,
        // and whether sending is possible (a valid account plus a loaded mail or a serverId).
        // Allowed with send gives send, save, share; allowed without send gives save, share; not
        // allowed with send gives only send; not allowed without send gives save, share.
        MenuPopupWindow popupWindow = new MenuPopupWindow(getActivity());
        MenuItem2 save = MenuItem2.ofIconTitle(ACTION_SAVE_ATTACHMENT,
                R.string.alm_icon_save, getString(R.string.alm_save_action));
        MenuItem2 messageSend = MenuItem2.ofIconTitle(ACTION_SEND_ATTACHMENT,
                R.string.alm_icon_sent, getString(R.string.alm_send_attachment));
        MenuItem2 share = MenuItem2.ofIconTitle(ACTION_SHARE_ATTACHMENT,
                R.string.alm_icon_icon_sharefile, getString(R.string.alm_share_attachment));
        if (CustomFeatureConfigHelper.canAttachOpenedWithOtherApp(accountName)) {
            if (MailUtils.isValidAccount(accountName) && (mailSnippet != null
                    || !TextUtils.isEmpty(serverId))) {
                popupWindow.setItems(messageSend, save, share);
            } else {
                popupWindow.setItems(save, share);
            }
        } else {
            if (MailUtils.isValidAccount(accountName) && (mailSnippet != null
                    || !TextUtils.isEmpty(serverId))) {
                popupWindow.setItems(messageSend);
            } else {
                popupWindow.setItems(save, share);
            }
        }
        popupWindow.setOnMenuItemClickListener(new MenuItemClickListener<MenuPopupWindow>() {
            @Override
            public void onMenuItemClick(MenuItem2 item, MenuPopupWindow context) {
                switch (item.getAction()) {
                    case ACTION_SAVE_ATTACHMENT:
                        // With external storage mounted and a documents directory available, the
                        // picker is skipped. A synthetic result intent carrying that directory as
                        // EXTRA_STREAM goes straight to onFolderSelected; otherwise the user picks
                        // a folder.
                        if (SystemUtils.isSdCardMounted()) {
                            String mainPathById = FileUtils2.getDocumentsDir(MailFacade.getContext());
                            if (TextUtils.isEmpty(mainPathById)) {
                                selectFolder();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mainPathById)));
                                onFolderSelected(Activity.RESULT_OK, intent);
                            }
                        } else {
                            selectFolder();
                        }
                        break;
                    case ACTION_SHARE_ATTACHMENT:
                        shareAttachment();
                        break;
                    case ACTION_SEND_ATTACHMENT:
                        if ((mailSnippet != null || !TextUtils.isEmpty(serverId))
                                && attachment != null) {
                            // The loaded mail's serverId takes precedence over the one passed in
                            // the arguments.
                            String id = mailSnippet != null ? mailSnippet.serverId : serverId;
                            AliMailInterface.getInterfaceImpl().sendAttachmentByMail(getActivity(),
                                    accountName, id, attachment.attachmentId);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        popupWindow.showAnchoredTo(anchorView);
    }

    protected enum AttachmentType {
        OnlinePreview,
        MailSend,
        Save,
        Share,
    }

    /**
     * 开始下载附件
     */
    private void startDownload() {
        // Does nothing when the attachment is missing or already ready. Common accounts and
        // calendar attachments download without a virus check. Otherwise, any status other than 1
        // needs confirmation: status 2 shows the danger text, an ongoing scan the warning text,
        // and anything else the not-scanned text.
        if (attachment == null) {
            return;
        }

        if (isAttachmentReady(attachment)) {
            return;
        }

        final Context context = MailFacade.getContext();

        final int scanResult = attachment.virusStatus;

        boolean fromCalendar = attachment.isFromCalendar();
        //日历附件不校验是否通过校验了
        if (AlimeiSdkProxy.isCommonAccount2(accountName) || fromCalendar) {
            downloadAttachment(attachment);
            return;
        }
        if (1 != scanResult) {
            final BaseDialog2 dialog = new BaseDialog2(getActivity());
            dialog.setTitle(context
                    .getString(R.string.alm_safe_warning));
            dialog.setMessage(2 == scanResult ? context
                    .getString(R.string.alm_danger_warning) : context
                    .getString((isScanning ? R.string.alm_warning_msg
                            : R.string.alm_no_scan_warning)));
            dialog.setNegativeButton(context.getString(R.string.cancel_action),
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.setPositiveButton(context
                    .getString(R.string.alm_continue_download),
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadAttachment(attachment);
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {
            downloadAttachment(attachment);
        }
    }

    private void downloadAttachment(@NonNull AttachmentModel attachment) {
        // Shows the progress panel at 0 and hands the download to AttachmentManager. isDownloading
        // then keeps updateDownloadButton from switching panels back until FragmentHandler gets
        // the result.
        viewContainer.setVisibility(View.GONE);
        updateDownloadProgress(0);
        downloadContainer.setVisibility(View.VISIBLE);
        AttachmentManager.getInstance(getActivity()).downloadAttachmentWithAccount(accountName, serverId, attachment);
        isDownloading = true;
    }

    /*
     * 在线预览前调用，默认无操作
     */
    void prepareOnlinePreview(){}

    /**
     * 尝试直接打开在线预览界面
     */
    void openPreview(boolean result, String url) {
        // On success, opens the common web view with the URL and the displayed name as title. On
        // failure, a generic toast is shown and the url argument is not used.
        if (!isActive()) {
            return;
        }
        if (result && !TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_url", url);
            bundle.putString("title", nameView.getText().toString());
            openPage("/commonwebview", bundle);
        } else {
            ToastUtils2.showShortToast(getActivity(), R.string.alm_preview_fail);
        }
    }

    @Override
    public boolean canSlide(float startX, float startY) {
        return false;
    }

    @SuppressLint("StringFormatMatches")
    private void updateDownloadProgress(long progress) {
        // The progress value is cast to int for the bar and formatted into the progress string;
        // its range follows the bar's max in the layout.
        Resources resource = getResources();
        progressBar.setProgress((int)progress);
        downloadProgressView.setText(String.format(resource
                .getString(R.string.alm_download_progress), progress));
    }

    private void saveFile(final String sourcePath, final String targetPath) {
        // The copy runs on a named background task runner, and both outcomes post their toast back
        // through the handler.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils2.copyFile(sourcePath, targetPath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty target shows the "saved to" text with the path;
                            // otherwise a generic completion text is shown.
                            if (!TextUtils.isEmpty(targetPath)) {
                                ToastUtils2.showShortToast(MailFacade.getContext(), String.format(MailFacade.getContext().getString(R.string.base_save_to), targetPath));
                            } else {
                                ToastUtils2.showShortToast(MailFacade.getContext(), R.string.base_save_complete);
                            }

                        }
                    });
                } catch (final IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showShortToast(MailFacade.getContext(), R.string.alm_save_fail);
                        }
                    });

                    Logger2.error("AttachmentDocumentFragment", "save attachment fail", e);
                }
            }
        };
        TaskRunnerFactory.createNamed("AttachmentDocumentFragment").execute(runnable);
    }

    private void onFolderSelected(int resultCode, Intent data) {
        // Expects the folder as an EXTRA_STREAM Uri and builds the target file inside it from the
        // attachment name. For example, folder /sdcard/Documents and name report.pdf give
        // /sdcard/Documents/report.pdf. A ready file is copied now; otherwise the path and the
        // save action are stored and a download starts, and FragmentHandler copies it on success.
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(Intent.EXTRA_STREAM)) {
            return;
        }
        Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            return;
        }
        Logger2.info("AttachmentDocumentFragment", " selectFolder: " + uri.toString());
        Uri targetPath = uri.getPath() == null ? null : Uri.fromFile(new File(uri.getPath(), attachment.name));
        if (targetPath == null) {
            return;
        }
        if (isAttachmentReady(attachment) && !TextUtils.isEmpty(attachment.contentUri)) {
            String sourcePath = Uri.parse(attachment.contentUri).getPath();
            saveFile(sourcePath, targetPath.getPath());
        } else {
            pendingAction = ACTION_SAVE_ATTACHMENT;
            pendingSavePath = targetPath.getPath();
            startDownload();
        }
    }

    public static AttachmentDocumentFragment newInstance(String accountName, String serverId, AttachmentModel attachmentModel, boolean doNotHandle, boolean isLocalEml) {
        // The argument keys here must match those read in onCreate; doNotHandle is stored under
        // the key that becomes previewForbidden.
        Bundle args = new Bundle();
        args.putString("account_name", accountName);
        args.putParcelable("attachment_key", attachmentModel);
        args.putString("server_id", serverId);
        // 禁止预览和保存
        args.putBoolean("extra_preview_forbidden_save", doNotHandle);
        args.putBoolean("eml_mail", isLocalEml);
        AttachmentDocumentFragment fragment = new AttachmentDocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 附件下载及在线预览结果，Handler
     */
    private static final class FragmentHandler extends Handler {
        private final WeakReference<AttachmentDocumentFragment> fragmentRef;

        public FragmentHandler(AttachmentDocumentFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private AttachmentDocumentFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            AttachmentDocumentFragment fragment = getFragment();
            if (fragment == null || !fragment.isActive()) {
                return;
            }
            switch(msg.what) {
                case MESSAGE_OPEN_ONLINE:
                    fragment.openPreview(true, fragment.previewUrl);
                    break;
                case MESSAGE_DOWNLOAD_FAILED:
                    fragment.isDownloading = false;
                    fragment.updateDownloadButton();
                    // A non-empty server message attached by DownloadCallback takes precedence
                    // over the generic retry text.
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String)msg.obj)) {
                        ToastUtils2.showShortToast(fragment.getActivity(), (String)msg.obj);
                    } else {
                        ToastUtils2.showShortToast(fragment.getActivity(), fragment.getString(R.string.download_attachment_failed_retry));
                    }
                    break;
                case MESSAGE_DOWNLOAD_SUCCESS:
                    fragment.isDownloading = false;
                    // Setting uiState to 3 lets isAttachmentReady pass while the file exists, so
                    // updateDownloadButton shows the view labels instead of the download label.
                    fragment.attachment.uiState = 3;
                    fragment.updateDownloadButton();
                    fragment.virusLayout.setVisibility(View.GONE);
                    // Carries out the action stored before the download: copy to pendingSavePath,
                    // share, or open for anything else.
                    if (fragment.pendingAction == ACTION_SAVE_ATTACHMENT) {
                        if (!TextUtils.isEmpty(fragment.attachment.contentUri)) {
                            fragment.saveFile(Uri.parse(
                                            fragment.attachment.contentUri).getPath(),
                                    fragment.pendingSavePath);
                        }
                    } else if (fragment.pendingAction == ACTION_SHARE_ATTACHMENT) {
                        fragment.shareAttachment();
                    } else {
                        fragment.openAttachment();
                    }
                    break;
                case MESSAGE_SHOW_ATTACHMENT_PREVIEW_FAIL:
                    fragment.openPreview(false, fragment.previewError);
                    break;
            }
        }
    }

    private void updateDownloadButton() {
        // Leaves the progress panel untouched during a download. Otherwise it shows the button
        // panel and labels the button: not ready gives "download and open"; a ready .eml gives
        // "view"; any other ready file gives "view with other apps" if the account allows it, or
        // else "download and open".
        if (isDownloading) {
            return;
        }
        viewContainer.setVisibility(View.VISIBLE);
        downloadContainer.setVisibility(View.GONE);

        Resources res = getResources();
        AttachmentFileUtils2.ensureContentUri(attachment);
        if (previewForbidden) {
            // INVISIBLE instead of GONE keeps the button's layout space when handling is
            // forbidden.
            downloadButton.setVisibility(View.INVISIBLE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            if (!isAttachmentReady(attachment)) {
                downloadButton.setText(res.getString(R.string.download_and_open));
            } else {
                if (attachment != null
                        && !TextUtils.isEmpty(attachment.name)
                        && attachment.name.endsWith(".eml")
                        ) {
                    downloadButton.setText(res.getString(R.string.alm_view));
                } else {
                    if (CustomFeatureConfigHelper.canAttachOpenedWithOtherApp(accountName)) {
                        downloadButton.setText(res.getString(R.string.alm_view_with_other_apps));
                    } else {
                        downloadButton.setText(res.getString(R.string.download_and_open));
                    }
                }
            }
        }
    }

    /**
     * 附件在线预览事件，Callback
     */
    private static final class PreviewEventListener implements EventListener {
        private final WeakReference<AttachmentDocumentFragment> fragmentRef;

        public PreviewEventListener(AttachmentDocumentFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private AttachmentDocumentFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onEvent(EventMessage event) {
            AttachmentDocumentFragment fragment = getFragment();
            if (fragment == null || !fragment.isActive()) {
                return;
            }
            if ("basic_mailPreviewDoc".equals(event.action)) {
                if (event.status == 1) {
                    fragment.previewUrl = (String) event.data;
                    fragment.handler.sendEmptyMessage(MESSAGE_OPEN_ONLINE);
                } else if (event.status == 2) {
                    AlimeiSdkException error = event.exception;
                    fragment.previewError = error == null
                            ? fragment.getString(R.string.alm_preview_error) : error.getErrorMsg();
                    fragment.handler.sendEmptyMessage(MESSAGE_SHOW_ATTACHMENT_PREVIEW_FAIL);
                }
            }
        }
    }


    /**
     * Bridges AttachmentManager results to FragmentHandler through a weak reference. Progress is
     * applied directly, while results go through handler messages.
     */
    private static final class DownloadCallback implements AttachmentManager.DownloadListener {
        private final WeakReference<AttachmentDocumentFragment> fragmentRef;

        public DownloadCallback(AttachmentDocumentFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private AttachmentDocumentFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onDownloadProgress(int progress, String localId) {
            AttachmentDocumentFragment fragment = getFragment();
            // Progress is skipped when its localId names another attachment; a null localId is not
            // filtered.
            if (fragment == null || !fragment.isActive() || fragment.attachment == null
                    || (localId != null && !TextUtils.equals(localId, fragment.attachment.attachmentId))) {
                return;
            }
            fragment.updateDownloadProgress(progress);
        }

        @Override
        public void onDownloadResult(int resultCode, AttachmentModel attachment, AlimeiSdkException exception) {
            AttachmentDocumentFragment fragment = getFragment();
            if (fragment == null || !fragment.isActive()) {
                return;
            }
            // Results count only when both messageId and attachmentId match this fragment's
            // attachment, since the manager serves all registered listeners.
            if (attachment == null || fragment.attachment == null
                    || !Objects.equals(attachment.messageId, fragment.attachment.messageId)
                    || !TextUtils.equals(attachment.attachmentId, fragment.attachment.attachmentId)) {
                return;
            }

            Message message = new Message();
            // resultCode 0 means success; every other code is reported as a failure.
            if (resultCode == 0) {
                message.what = MESSAGE_DOWNLOAD_SUCCESS;
            } else {
                message.what = MESSAGE_DOWNLOAD_FAILED;
                // For RPC result code 435, and only with the download-forbidden feature flag on,
                // the server's message is carried in obj and shown by the handler instead of the
                // generic text.
                if (exception != null && exception.getRpcResultCode() == 435 && MailFeatureFlags.isAttachmentDownloadForbidden()) {
                    message.obj = exception.getRpcResultMsg();
                }
            }
            fragment.handler.sendMessage(message);
        }
    }
}
