package com.alibaba.alimei.ui.library.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import app.account.util.MailUtils;

import com.alibaba.alimei.biz.base.ui.library.activity.AttachmentPreviewActivity;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachmentPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebViewFooterView;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachClickListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.displayer.AbsPermissionDisplayer;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.AttachmentVirusModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.ui.library.LayoutIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.ViewIds;
import com.alibaba.alimei.ui.library.utils.TrialDialogUtils;
import com.alibaba.alimei.ui.library.widget.EventCardView;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import app.util2.ToastUtils2;
import app.util2.FileUtils2;

import app.context2.ArtifactRegistry;
import app.account.api.Callback2;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.log4.Logger2;

import app.resource.StringRes2;

import app.menu.MenuItem2;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.task.TaskRunnerFactory;
import track.Tracker;
import app.translate.TranslateService;

/**
 * Abstract base for the mail detail screen. It handles menu actions, attachment loading and
 * saving, virus scan results, the details panel and the event card. Subclasses supply the views
 * and the remaining handlers.
 */
public abstract class MailBaseDetailFragment extends BaseFragment implements View.OnClickListener, AttachClickListener, EventCardView.OnActionListener, TitleBarWebView.OnScrollChangedListener {
    protected AttachmentPanel attachmentPanel;
    protected TitleBarWebViewFooterView attachmentFooterView;

    protected TextView primaryActionText;
    protected TextView draftText;
    private TextView fromView;
    protected TextView ccView;

    private TextView attachmentCountView;

    protected TextView attachmentSummaryText;

    private ViewGroup contactsContainer;
    private View contentView;

    private View contentPanel;
    protected View bottomBar;

    protected ViewStub attachmentStub;
    protected EventCardView eventCardView;

    protected MailDetailModel mailDetail;

    protected Uri uri;
    protected String mailId;
    protected boolean loaded;
    protected String accountName;
    protected String mailboxName;

    private boolean accountReady = true;

    /**
     * 权限控制Displayer
     */
    private AbsPermissionDisplayer permissionDisplayer;

    /**
     * Inline attachments (attachmentType 1), keyed by id. loadAttachments clears and rebuilds this
     * map together with attachmentList.
     */
    protected final HashMap<Long, AttachmentModel> attachmentMap = new HashMap<Long, AttachmentModel>();
    /**
     * Regular attachments (attachmentType 0) shown in the attachment panel. Only these count
     * toward the summary size.
     */
    protected final List<AttachmentModel> attachmentList = new ArrayList<AttachmentModel>();

    private PendingAction pendingAction = new PendingAction();

    protected MailDetailActionListener actionListener;

    /**
     * Starts at 22. updateDisplayMode sets texts only for 22 and 21.
     */
    private int displayMode = 22;

    protected TranslateService actionHelper;

    public interface MailDetailActionListener {
        void onBack();

        void onDelete(String mailId);

        void onReply(String mailId);

        void composeMail(String accountName, String mailId, List<AttachmentModel> attachmentModelList, int composeType, int displayMode, boolean loaded, Object extra);

        boolean canGoBack();

        void onDelete2(String mailId);

        void onLinkClick(View view, String url, String source);

        void onAddressClick(View view, AddressModel addressModel);

        void copyText(String label, String text);

        void copyPlainText(String text);

        void onFlagChanged(String messageId, boolean isFlagged);
    }

    /**
     * Maps a menu action code to its handler. Most branches log a tracking event first. Codes 17
     * and 18 share the read-status toggle with no tracking, and unknown codes are ignored.
     */
    private void handleAction(MenuItem2 item) {
        switch (item.getAction()) {
            case 0:
                Tracker.onMailDetailMoreDeleteClick();
                showConfirmDialog();
                break;
            case 64:
                openParticipants();
                break;
            case 2:
                Tracker.onMailDetailMoreMoveClick();
                doMove();
                break;
            case 66:
                Tracker.onMailActionSpam();
                reportFishingMail();
                break;
            case 7:
                Tracker.onMailDetailMoreReplyClick();
                notifyPrimaryAction();
                break;
            case 26:
                Tracker.onMailDetailMoreForwardClick();
                performForward();
                break;
            case 74:
                Tracker.onMailDetailMoreReeditClick();
                openCompose();
                break;
            case 79:
                Tracker.onMailDetailMoreReplyAllTap();
                notifyFlagChanged(true);
                break;
            case 22:
                Tracker.onMailDetailMoreReplyAllClick();
                notifyFlagChanged(false);
                break;
            case 70:
                Tracker.onMailDetailMarkImportant();
                markImportant(true);
                break;
            case 71:
                Tracker.onMailDetailMarkImportant();
                markImportant(false);
                break;
            case 17:
            case 18:
                toggleReadStatus();
                break;
            case 21:
                Tracker.onMailDetailMoreAddTag();
                openMailTagPage();
                break;
            case 23:
                Tracker.onMailDetailMoreTrashMailClick2();
                showBottomMenu();
                break;
            case 65:
                reportOrTrustSpam(false);
                break;
            case 63:
                Tracker.onMailDetailMoreRevokeMailClick();
                showDateDialog();
                break;
            case 19:
                Tracker.onMailDetailMoreTokenFollow();
                updateMailTag("1", true);
                break;
            case 20:
                Tracker.onMailDetailMoreTokenUnfollow();
                updateMailTag("1", false);
                break;
            case 72:
                Tracker.onMailDetailMoreTokenComplete();
                updateMailTag("2", true);
                break;
            case 80:
                Tracker.onMailDetailMoreTranslate();
                translateMail();
                break;
            case 81:
                Tracker.onMailDetailMoreRevokeTranslate();
                triggerActionHelper();
                break;
            default:
                break;
        }
    }

    /**
     * Account validity is checked before any request, so an invalid account only shows a tip. A
     * null MailApi is only logged, with no toast to the user.
     */
    private void reportFishingMail() {
        if (!MailUtils.isValidAccount(accountName)) {
            ToastUtils2.showShortToast(AlimeiSdkProxy.getContext(), UiResourceIds.accountUnavailableTip);
            return;
        }
        Callback2<Boolean> callback = new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The request finishes asynchronously, so the UI is touched only while the
                // fragment is still active.
                if (!isActive()) {
                    return;
                }
                // A null result counts as failure. Only an explicit true closes the detail through
                // onBack.
                if (null != result && result) {
                    ToastUtils2.showShortToast(getAppContext(), UiResourceIds.operationSucceeded);
                    if(null != actionListener) {
                        actionListener.onBack();
                    }
                } else {
                    ToastUtils2.showShortToast(getAppContext(), UiResourceIds.operationFailed);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error("MailBaseDetailFragment", "reportFishingMail fail", e);
                if (!isActive()) {
                    return;
                }
                ToastUtils2.showShortToast(getAppContext(), UiResourceIds.operationFailed);
            }
        };
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if(null != mailApi) {
            mailApi.reportFishingMail(mailId, new MailCheckCallback<Boolean>(mailId, callback));
        }
        else {
            Logger2.verbose("MailBaseDetailFragment", "reportFishingMail fail for get mailApi null, error!!!!!");
        }

    }

    /**
     * Does nothing until contentPanel exists. The label in fromView is swapped to match the new
     * visibility.
     */
    private void toggleDetailsPanel() {
        if (null == contentPanel) {
            return;
        }
        if (contentPanel.getVisibility() == View.VISIBLE) {
            contentPanel.setVisibility(View.GONE);
            fromView.setText(UiResourceIds.expandDetails);
        } else {
            contentPanel.setVisibility(View.VISIBLE);
            fromView.setText(UiResourceIds.collapseDetails);
        }
    }

    /**
     * Same flow as reportFishingMail. fallToTrash is passed to the SDK unchanged, and a success
     * also leaves the detail screen.
     */
    private void reportOrTrustSpam(final boolean fallToTrash) {
        if (!MailUtils.isValidAccount(accountName)) {
            ToastUtils2.showShortToast(AlimeiSdkProxy.getContext(), UiResourceIds.accountUnavailableTip);
            return;
        }
        Callback2<Boolean> callback = new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!isActive()) {
                    return;
                }

                if (null != result && result) {
                    ToastUtils2.showShortToast(getAppContext(), UiResourceIds.operationSucceeded);
                    if(null != actionListener) {
                        actionListener.onBack();
                    }
                } else {
                    ToastUtils2.showShortToast(getAppContext(), UiResourceIds.operationFailed);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error("MailBaseDetailFragment", "reportOrTrustSpam fail", e);
                if (!isActive()) {
                    return;
                }
                ToastUtils2.showShortToast(getAppContext(), UiResourceIds.operationFailed);
            }
        };
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if(null != mailApi) {
            mailApi.reportOrTrustSpamMail(mailId, fallToTrash, new MailCheckCallback<Boolean>(mailId, callback));
        }
        else {
            Logger2.verbose("MailBaseDetailFragment", "reportOrTrustSpam fail for get mailApi null, error!!!!!");
        }
    }

    /**
     * The mode is stored even when it is neither 22 nor 21. In that case the texts keep whatever
     * they showed before.
     */
    private void updateDisplayMode(int mode) {
        this.displayMode = mode;
        if (22 == mode) {
            primaryActionText.setText(UiResourceIds.replyAllActionText);
            draftText.setText(UiResourceIds.replyAllDraftText);
        } else if (21 == mode) {
            primaryActionText.setText(UiResourceIds.replyActionText);
            draftText.setText(UiResourceIds.replyDraftText);
        }
    }

    /**
     * With no messageHandler the text is silently dropped.
     */
    private void setSecondaryText(final String text) {
        if (!isActive()) {
            return;
        }

        if (messageHandler != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the post, because the fragment can become inactive
                    // between posting and running.
                    if (!isActive()) {
                        return;
                    }

                    if (!TextUtils.isEmpty(text)) {
                        draftText.setText(text);
                    } else {
                        // Empty text restores the default draft label for the current display
                        // mode.
                        updateDisplayMode(displayMode);
                    }
                }
            });
        }
    }

    /**
     * Needs a loaded mailDetail, since its timestamp is handed to the dialog. revokeMail runs only
     * from the dialog's click.
     */
    private void showDateDialog() {
        if (null == mailDetail) {
            return;
        }
        if (!MailUtils.isValidAccount(accountName)) {
            ToastUtils2.showShortToast(getAppContext(), UiResourceIds.accountUnavailableTip);
            return;
        }
        TrialDialogUtils.showExpiredDialog(getActivity(), mailDetail.timeStamp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeMail();
            }
        }, null);
    }

    /**
     * Whether an inline attachment still has no usable local file.
     */
    private boolean hasInlineAttachments() {
        if(attachmentMap == null || attachmentMap.size() == 0) {
            return false;
        }
        // Attachments without a contentId are skipped. The first inline one with no contentUri or
        // no local file returns true.
        if (attachmentMap.size() > 0) {
            for (AttachmentModel a : attachmentMap.values()) {
                if (!TextUtils.isEmpty(a.contentId)) {
                    if(TextUtils.isEmpty(a.contentUri) || !AttachmentFileUtils2.isAttachmentExists(a)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void triggerActionHelper() {
        if(actionHelper != null) {
            actionHelper.clearTranslation();
        }
    }

    /**
     * The attachment id and position are recorded before the picker opens. Request code 2
     * identifies the picker result.
     */
    private void saveAttachment(int position, AttachmentModel am) {
        if (!ensureAccountReady()) {
            return;
        }

        pendingAction.set(am.attachmentId, ActionType.Save, position);
        FileUtils2.startCreateDocumentPicker(this, 2, am.name);
    }

    /**
     * getArguments() must be non-null here. Every key except the account is optional and leaves
     * its field untouched when absent.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments.containsKey("key_file_uri")) {
            uri = arguments.getParcelable("key_file_uri");
        }
        if (arguments.containsKey("extra_server_ids")) {
            mailId = arguments.getString("extra_server_ids");
        }
        if (arguments.containsKey("key_mail_model")) {
            mailDetail = arguments.getParcelable("key_mail_model");
        }

        accountName = arguments.getString("mail_common_key");
        // A missing or empty account name falls back to the current account.
        if (TextUtils.isEmpty(accountName)) {
            accountName = MailFacade.getAccountApi().getCurrentAccountName();
        }
    }

    /**
     * Does nothing when the account is not ready. The copy runs on a named background task, and
     * both outcome toasts are posted back through messageHandler.
     */
    private void copyFileToUri(final Uri source, final Uri target) {
        if (!accountReady) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The source is read with getPath(), so it must be a file Uri.
                    InputStream is = new FileInputStream(source.getPath());
                    OutputStream os = ArtifactRegistry.getContext().getContentResolver().openOutputStream(target);
                    FileUtils2.copyStream(is, os);
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showShortToast(getActivity(), StringRes2.saveSuccess);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showShortToast(getActivity(), UiResourceIds.saveAttachmentFailed);
                        }
                    });
                    Logger2.error("AttachmentDocumentFragment", "save attachment fail", e);
                }
            }
        };

        TaskRunnerFactory.createNamed("MailBaseDetailFragment").execute(runnable);
    }

    /**
     * Requires a non-null mailDetail and bound attachment views. Null entries and types other than
     * 0 and 1 are skipped.
     */
    private void loadAttachments() {
        List<AttachmentModel> list = mailDetail.attachments;
        attachmentMap.clear();
        attachmentList.clear();

        long attachmentTotalSize = 0l;
        if (list != null && list.size() > 0) {
            for (AttachmentModel aitem : list) {
                if (aitem == null) { continue; }
                if (aitem.attachmentType == 0) {
                    attachmentList.add(aitem);
                    attachmentTotalSize += aitem.size;
                } else if (aitem.attachmentType == 1) {
                    attachmentMap.put(aitem.id, aitem);
                }
            }

            if (attachmentList.size() > 0) {
                attachmentPanel.setAttachments(accountName, mailDetail.serverId, attachmentList, mailDetail.headerModel);
                attachmentPanel.setVisibility(View.VISIBLE);
                attachmentFooterView.setVisibility(View.VISIBLE);
                // The format gets the count and the formatted total. For example, two regular
                // attachments of 1024 and 2048 bytes give "2" and formatFileSize(3072).
                attachmentSummaryText.setText(String.format(getString(UiResourceIds.attachmentSummaryFormat),String.valueOf(attachmentList.size()), FileUtils2.formatFileSize(attachmentTotalSize)));
                // The virus scan is requested only when there is at least one regular attachment.
                checkAttachmentVirus();
            } else {
                attachmentFooterView.setVisibility(View.GONE);
            }
        } else {
            attachmentFooterView.setVisibility(View.GONE);
        }

        // Count and action bar are refreshed on every path, including when there are no
        // attachments.
        updateAttachmentCount();
        updateActionBarVisibility();
    }

    /**
     * Scans only the panel's attachments that belong to this message and are regular (type 0).
     * They are keyed by the String attachmentId so results can be matched back.
     */
    private void checkAttachmentVirus() {
        final HashMap<String, AttachmentModel> attachmentsById = new HashMap<String, AttachmentModel>();

        final List<AttachmentModel> attachmentModelList = attachmentPanel.getAttachmentModelList();

        if (null == attachmentModelList || attachmentModelList.isEmpty()) {
            return;
        }

        long messageServerId = mailDetail.getId();

        for (AttachmentModel am : attachmentModelList) {
            if (am.messageId == messageServerId && am.attachmentType == 0) {
                attachmentsById.put(am.attachmentId, am);
            }
        }

        if (attachmentsById.size() == 0) {
            return;
        }

        Callback2<List<AttachmentVirusModel>> callback = new Callback2<List<AttachmentVirusModel>>() {
            @Override
            public void onSuccess(List<AttachmentVirusModel> attachmentVirusModels) {
                // Results may arrive after the fragment is gone. In that case they are dropped
                // without touching any model.
                if (attachmentVirusModels == null || getActivity() == null || !isActive()) {
                    return;
                }
                if (attachmentVirusModels.size() <= 0) {
                    return;
                }

                for (AttachmentVirusModel vm : attachmentVirusModels) {
                    AttachmentModel am = attachmentsById.get(vm.attachmentId);
                    if (am == null) {
                        continue;
                    }
                    // Updates the shared AttachmentModel objects in place. Ids not in the request
                    // are ignored.
                    am.virusStatus = vm.getVirus();
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                // The failure toast is posted to the handler and checks activity state again when
                // it runs.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || !isActive()) {
                            return;
                        }
                        ToastUtils2.showShortToast(getActivity().getApplicationContext(), UiResourceIds.virusScanFailed);
                    }
                });
            }

        };
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        // A null MailApi skips the scan with no feedback.
        if(null != mailApi) {
            mailApi.scanAttachmentVirus(mailDetail.getId(), new MailCheckCallback<List<AttachmentVirusModel>>(mailId, callback));
        }
    }

    private void updateDateText() {
        if (null == mailDetail) {
            return;
        }

        // Abbreviated, 24-hour form with date, time and year always shown.
        String timestamp = DateUtils.formatDateTime(MailFacade.getContext(), mailDetail.timeStamp, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
        ccView.setText(timestamp);

        // Runs only after the date text has been set.
        checkExternalRecipients();
    }

    /**
     * A ViewStub can be inflated only once; a second inflate throws IllegalStateException. A
     * non-null eventCardView marks that it already happened.
     */
    private void inflateEventCard() {
        if (eventCardView != null) {
            return;
        }

        int eventCardPluginViewId = ViewIds.eventCardView;
        // The inflated id and layout must be set before inflate(). The card is then looked up
        // under that id.
        attachmentStub.setInflatedId(eventCardPluginViewId);
        attachmentStub.setLayoutResource(LayoutIds.eventCard);
        View viewObj = attachmentStub.inflate();
        viewObj.setVisibility(View.VISIBLE);
        eventCardView = (EventCardView) findViewIn(viewObj, eventCardPluginViewId);
    }

    /**
     * A file that already exists locally is shared directly, after making sure it has a content
     * Uri. Otherwise the preview opens with request code 1, and a pending Share is recorded for
     * that attachment and position.
     */
    private void openAttachment2(int attTargetPos, AttachmentModel am) {
        if (!ensureAccountReady()) {
            return;
        }

        boolean exists = AttachmentFileUtils2.isAttachmentExists(am);
        if (exists) {
            AttachmentFileUtils2.ensureContentUri(am);
            FileUtils2.shareUriFile(getActivity(), Uri.parse(am.contentUri), am.name);
        } else {
            AttachmentPreviewActivity.startForFragment(this,
                    1, accountName, true, attachmentPanel.getAttachmentModelList(), attTargetPos, this.loaded);
            pendingAction.set(am.attachmentId, ActionType.Share, attTargetPos);
        }
    }

    /**
     * Download permission is refreshed even when no displayer is available for the account.
     */
    private void initDisplayer() {
        permissionDisplayer = AlimeiSdkProxy.getPermissionDisplayer(accountName);
        updateDownloadPermission();
        if (null == permissionDisplayer) {
            return;
        }
        // The observer is registered before forceReload so the reload's result reaches it.
        permissionDisplayer.registerObserver(displayerObserver);
        permissionDisplayer.forceReload();
    }

    /**
     * Kinds of deferred attachment actions recorded in pendingAction. This code uses Save and
     * Share.
     */
    enum ActionType {
        None, Open, OnlinePreview, MailSend, Save, Share
    }
}
