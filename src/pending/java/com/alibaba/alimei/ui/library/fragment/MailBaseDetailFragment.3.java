package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.account.util.AccountNameUtils;
import app.account.util.AttachmentForbiddenChecker;
import util.CalendarUtils;
import app.account.util.MailUtils;
import app.account.util.UiUtilities;

import com.alibaba.alimei.biz.base.ui.library.activity.AttachmentPreviewActivity;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachmentPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachClickListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;
import com.alibaba.alimei.sdk.model.enumeration.MailActionTypeEnum;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.MailParticipantActivity;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.ui.library.widget.EventCardView;
import com.alibaba.alimei.ui.library.widget.translate.TranslateToolView;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import app.util2.ToastUtils2;
import app.util2.MimeTypeUtil;

import callback.ResultCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import app.util4.StringUtils2;
import app.util4.SimpleCallback;
import app.util4.ValueParser;
import app.account2.GeneralFeatureConfigHelper;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.bodyscale.MailTracker;
import app.event.EventListener;
import app.log4.Logger2;
import switches.MailFeatureFlags;

/**
 * Base for mail detail screens: holds the loaded mail, its attachments and the pending attachment
 * action, and runs move, tag, read, revoke, spam and translate actions against the SDK. Almost
 * every method first asks whether an IpChange handler supports its key; if so it forwards its
 * arguments there and skips its own body.
 */
public abstract class MailBaseDetailFragment extends BaseFragment implements View.OnClickListener, AttachClickListener, EventCardView.OnActionListener, TitleBarWebView.OnScrollChangedListener {

    private static transient IpChange $ipChange;

	protected MailDetailModel mailDetail;
    protected Activity hostActivity;
    protected String accountName;
    protected Uri uri;
    private Uri fileUri;
    protected String mailboxName;
    protected String mailId;
    /**
     * Starts true; the save-result handler does nothing while it is false.
     */
    private boolean accountReady = true;
    protected boolean loaded;
    protected boolean canRevoke;

    protected View bccBar;
    protected TextView attachmentSummaryText;
    protected View attachmentEntryView;
    protected View addressesContainer;
    protected AttachmentPanel attachmentPanel;
    protected MailDetailActionListener actionListener;
    protected EventListener attachmentDownloadListener = null;

    /**
     * Final list; the same instance is passed to the attachment preview screen.
     */
    protected final List<AttachmentModel> attachmentList = new ArrayList();

    private TranslateToolView translateTool;
    /**
     * Set only in onLanguageDetected here; together with bodyLoaded it gates the translate bar in
     * refreshTranslateTool.
     */
    private boolean isTranslating = false;
    private boolean languageDetected = false;
    private boolean bodyLoaded = false;

    /**
     * 待执行的附件操作
     */
    public static class PendingAction {
        private static transient IpChange $ipChange;

        private PendingAction() {
        }

        String attachmentId;
        ActionType actionType;
        /**
         * Holds the attachment's list position, not a quantity: openAttachment stores the position
         * here and the save flow passes it back as the preview position.
         */
        int count;
        String extra;

        /**
         * Overwrites id, type and position together; extra is left unchanged.
         */
        public void set(String attachmentId, ActionType type, int count) {
            IpChange ipChange = $ipChange;
            if (!AndroidInstantRuntime.support(ipChange, "857098625")) {
                this.attachmentId = attachmentId;
                this.actionType = type;
                this.count = count;
                return;
            }
            ipChange.ipc$dispatch("857098625", new Object[]{this, attachmentId, type, Integer.valueOf(count)});
        }
    }

    enum ActionType {
        None,
        Open,
        OnlinePreview,
        MailSend,
        Save,
        Share
    }

    /**
     * Callbacks to the host for actions this fragment does not finish itself; every call site here
     * checks for a null listener first.
     */
    public interface MailDetailActionListener {
        boolean isEnabled();

        void onReply(String serverId);

        void onAttachmentOpen(String accountName, String serverId, List<AttachmentModel> attachments, int position, int mode, boolean forbidden, Object extra);

        void onMailDeleted(String serverId);

        void onViewAction(View view, String first, String second);

        void onMailForward(String serverId);

        void onLinkClick(String first, String second);

        void onMailRead(String serverId);

        void onFlagChanged(String serverId, boolean flagged);

        void onAddressClick(View view, AddressModel address);

        void onBack();
    }

    /**
     * One shared record: each set() replaces the previous one, so only the latest attachment
     * action is remembered.
     */
    private PendingAction pendingAction = new PendingAction();

    /**
     * Looks up the folder that currently holds this mail, then opens the move screen with that
     * folder in the bundle.
     */
    private void doMove() {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "1055958418")) {
            // Needs both a loaded mail and its server id, since the folder lookup is keyed by
            // serverId.
            if (this.mailDetail == null) {
                Logger2.verbose("MailBaseDetailFragment", "doMove fail for mMailModel is null");
                return;
            } else if (TextUtils.isEmpty(this.mailDetail.serverId)) {
                Logger2.verbose("MailBaseDetailFragment", "doMove fail for mMailModel.server is empty");
                return;
            } else {
                FolderApi folderApi = AlimeiSdkProxy.getFolderApi(this.accountName);
                if (folderApi != null) {
                    ResultCallback<FolderModel> callback = new ResultCallback<FolderModel>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onSuccess(FolderModel folderModel) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1973978444")) {
                                ipChange.ipc$dispatch("-1973978444", new Object[]{this, folderModel});
                                return;
                            }
                            // The result arrives asynchronously; nothing is started once the
                            // fragment is no longer active.
                            if (MailBaseDetailFragment.this.isActive()) {
                                if (folderModel == null) {
                                    Logger2.verbose("MailBaseDetailFragment", "doMove fail for folderModel is empty");
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("extra_account_id", MailBaseDetailFragment.this.accountName);
                                // The move screen takes an array of server ids; here it always
                                // holds just this mail.
                                bundle.putCharSequenceArray("extra_server_ids", new String[]{MailBaseDetailFragment.this.mailDetail.serverId});
                                bundle.putParcelable("extra_folder", folderModel);
                                BaseActivity activity = (BaseActivity) MailBaseDetailFragment.this.getActivity();
                                if (activity != null) {
                                    activity.startActivity("/mailboxmove", bundle);
                                }
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException exception) {
                            IpChange ipChange = $ipChange;
                            if (!AndroidInstantRuntime.support(ipChange, "-903131217")) {
                                Logger2.errorWithThrowable("MailBaseDetailFragment", exception);
                            } else {
                                ipChange.ipc$dispatch("-903131217", new Object[]{this, exception});
                            }
                        }
                    };
                    folderApi.queryFolderByMailServerId(this.mailDetail.serverId, new MailCheckCallback(this.mailId, callback));
                } else {
                    Logger2.verbose("MailBaseDetailFragment", "doMove fail for folderApi is null");
                }
            }
        } else {
            ipChange.ipc$dispatch("1055958418", new Object[]{this});
        }
    }

    private void queryRevokeStatus() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1538719833")) {
            ipChange.ipc$dispatch("-1538719833", new Object[]{this});
        } else if (MailUtils.isValidAccount(this.accountName)) {
            ResultCallback<RevokeStatusModel> callback = new ResultCallback<RevokeStatusModel>() {
                private static transient IpChange $ipChange;

                @Override
                public void onSuccess(RevokeStatusModel revokeStatusModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1081350234")) {
                        ipChange.ipc$dispatch("-1081350234", new Object[]{this, revokeStatusModel});
                    } else if (MailBaseDetailFragment.this.isActive() && revokeStatusModel != null) {
                        int status = revokeStatusModel.mStatus;
                        // canRevoke becomes true for statuses 0, 4 and 5 and false for every other
                        // value; a null model or an inactive fragment leaves the previous value.
                        if (status == 0 || status == 4 || status == 5) {
                            MailBaseDetailFragment.this.canRevoke = true;
                        } else {
                            MailBaseDetailFragment.this.canRevoke = false;
                        }
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    IpChange ipChange = $ipChange;
                    if (!AndroidInstantRuntime.support(ipChange, "268299815")) {
                        Logger2.errorWithThrowable("MailBaseDetailFragment", exception);
                    } else {
                        ipChange.ipc$dispatch("268299815", new Object[]{this, exception});
                    }
                }
            };
            MailAdditionalApi additionalApi = AlimeiSdkProxy.getMailAdditionalApi(this.accountName);
            if (additionalApi != null) {
                String str = this.mailId;
                // The SDK callback is wrapped in a MailCheckCallback tied to the current mailId,
                // as with every SDK request in this class.
                additionalApi.queryRevokeMailStatus(str, new MailCheckCallback(str, callback));
            } else {
                Logger2.verbose("MailBaseDetailFragment", "queryRevokeStatus fail for obtain mailAdditionalApi fail");
            }
        }
    }

    private void markImportant(final boolean important) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-624172426")) {
            if (this.mailDetail == null) {
                return;
            }

            // Only valid accounts get the tag request; others only log.
            if (MailUtils.isValidAccount(this.accountName)) {
                SimpleCallback callback = new SimpleCallback<Boolean>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1330758072")) {
                            ipChange.ipc$dispatch("1330758072", new Object[]{this, aBoolean});
                            return;
                        }
                        if (MailBaseDetailFragment.this.isActive()) {
                            // The local tag list changes only after the server call succeeds; a
                            // null list is replaced by a new one so the first tag can be added,
                            // then the banner is redrawn.
                            List<String> tags = MailBaseDetailFragment.this.mailDetail.tags;
                            if (tags == null) {
                                tags = new ArrayList();
                            }
                            if (important) {
                                tags.add(String.valueOf(11));
                            } else {
                                tags.remove(String.valueOf(11));
                            }
                            MailBaseDetailFragment.this.mailDetail.tags = tags;
                            MailBaseDetailFragment.this.updateSignBanner();
                        }
                    }
                };
                // The tag sent is String.valueOf(11), that is "11"; the same string is added or
                // removed locally on success.
                MailSupport.handleMailTagAction(this.accountName, Arrays.asList(new String[]{this.mailDetail.serverId}), String.valueOf(11), important, callback);
            } else {
                Logger2.verbose("MailBaseDetailFragment", StringUtils2.concatStrings("not support not markMailImportant for accountName: ", this.accountName, " not alimail account"));
            }
        } else {
            ipChange.ipc$dispatch("-624172426", new Object[]{this, Boolean.valueOf(important)});
        }
    }

    private void toggleReadStatus() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-34015096")) {
            ipChange.ipc$dispatch("-34015096", new Object[]{this});
            return;
        }
        MailSnippetModel snippetModel = this.mailDetail;
        if (snippetModel == null) {
            return;
        }
        boolean isRead = snippetModel.isRead;
        // The tracking event names the action about to happen: a mail that is already read is
        // being marked unread.
        if (isRead) {
            MailTracker.onMailDetailMoreTokenUnread();
        } else {
            MailTracker.onMailDetailMoreTokenRead();
        }
        MailApi mailApi = AlimeiSdkProxy.getMailApi(this.accountName);
        if (mailApi != null) {
            // The read flag is flipped locally right after the request is issued, without waiting
            // for a result (the callback is null), and the badge is refreshed.
            mailApi.changeMailReadStatus(!isRead, null, this.mailDetail.serverId);
            this.mailDetail.isRead = !isRead;
            updateUnreadBadge();
            return;
        }
        Logger2.verbose("MailBaseDetailFragment", "doReadUnreadAction fail for mailApi is null");
    }

    private void openMailTagPage() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1740403226")) {
            ipChange.ipc$dispatch("-1740403226", new Object[]{this});
        } else if (this.mailDetail != null) {
            Bundle bundle = new Bundle(2);
            bundle.putString("account_name", this.accountName);
            bundle.putString("mail_server_id", this.mailDetail.serverId);
            // The tag page receives the account and the mail's server id; its result comes back
            // under request code 3.
            openPageForResult("/mailmarkmailtag", bundle, 3);
        }
    }

    private void notifyPrimaryAction() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1948912003")) {
            ipChange.ipc$dispatch("-1948912003", new Object[]{this});
            return;
        }
        MailSnippetModel snippetModel = this.mailDetail;
        if (snippetModel != null) {
            MailDetailActionListener mailDetailActionListener = this.actionListener;
            if (mailDetailActionListener != null) {
                mailDetailActionListener.onReply(snippetModel.serverId);
            }
        }
    }

    private void refreshTranslateTool() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1223553076")) {
            ipChange.ipc$dispatch("-1223553076", new Object[]{this});
        } else if (this.isTranslating && this.bodyLoaded && AccountNameUtils.isTranslateSupported(this.accountName) && GeneralFeatureConfigHelper.isTranslationEnable(this.accountName) && this.translateTool != null) {
            this.translateTool.showTranslateBar();
        }
    }

    private void notifyFlagChanged(boolean flagged) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-924420600")) {
            MailSnippetModel snippetModel = this.mailDetail;
            if (snippetModel == null) {
                return;
            }
            MailDetailActionListener mailDetailActionListener = this.actionListener;
            if (mailDetailActionListener != null) {
                mailDetailActionListener.onFlagChanged(snippetModel.serverId, flagged);
            }
        } else {
            ipChange.ipc$dispatch("-924420600", new Object[]{this, Boolean.valueOf(flagged)});
        }
    }

    private void moveToTrashFolder(final String trashFolderId) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "908524108")) {
            // An empty folder id does nothing, not even a log entry.
            if (!TextUtils.isEmpty(trashFolderId)) {
                FolderApi folderApi = AlimeiSdkProxy.getFolderApi(this.accountName);
                if (folderApi != null) {
                    ResultCallback<FolderModel> callback = new ResultCallback<FolderModel>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onSuccess(FolderModel folderModel) {
                            IpChange ipChange = $ipChange;
                            if (!AndroidInstantRuntime.support(ipChange, "-58577919")) {
                                if (MailBaseDetailFragment.this.isActive()) {
                                    // The screen goes back only when a folder came back and the
                                    // fragment is still active.
                                    if (folderModel != null && MailBaseDetailFragment.this.isActive()) {
                                        AlimeiSdkProxy.getMailApi(MailBaseDetailFragment.this.accountName).moveMailToNewFolder(folderModel.getId(), null, trashFolderId);
                                        if (MailBaseDetailFragment.this.actionListener != null) {
                                            MailBaseDetailFragment.this.actionListener.onBack();
                                        }
                                    }
                                }
                            } else {
                                ipChange.ipc$dispatch("-58577919", new Object[]{this, folderModel});
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException exception) {
                            IpChange ipChange = $ipChange;
                            if (!AndroidInstantRuntime.support(ipChange, "-727287486")) {
                                Logger2.errorWithThrowable("MailBaseDetailFragment", exception);
                            } else {
                                ipChange.ipc$dispatch("-727287486", new Object[]{this, exception});
                            }
                        }
                    };
                    // Folder type 7 is looked up; the id of the folder found is the first argument
                    // of the move call.
                    folderApi.queryFolderByType(7, new MailCheckCallback(this.mailId, callback));
                } else {
                    Logger2.verbose("MailBaseDetailFragment", "moveToTrashFolder fail for folderApi is null");
                }
            }
        } else {
            ipChange.ipc$dispatch("908524108", new Object[]{this, trashFolderId});
        }
    }

    private void revokeMail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "818097981")) {
            ipChange.ipc$dispatch("818097981", new Object[]{this});
            return;
        }
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(Boolean aBoolean) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "305266073")) {
                    if (MailBaseDetailFragment.this.isActive()) {
                        // A null result counts as false. On success the participants page opens
                        // whether or not the mail can still be revoked.
                        MailBaseDetailFragment.this.canRevoke = ValueParser.toBooleanOrFalse(aBoolean);
                        MailBaseDetailFragment.this.openParticipants();
                    }
                } else {
                    ipChange.ipc$dispatch("305266073", new Object[]{this, aBoolean});
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "-1809037083")) {
                    Logger2.errorWithThrowable("MailBaseDetailFragment", exception);
                    // The failure toast is shown only while the fragment is active; the error is
                    // logged either way.
                    if (MailBaseDetailFragment.this.isActive()) {
                        ToastUtils2.showToast(MailBaseDetailFragment.this.getActivity(), UiResourceIds.revokeMailFailed);
                    }
                } else {
                    ipChange.ipc$dispatch("-1809037083", new Object[]{this, exception});
                }
            }
        };
        MailAdditionalApi additionalApi = AlimeiSdkProxy.getMailAdditionalApi(this.accountName);
        if (additionalApi != null) {
            String str = this.mailId;
            additionalApi.revokeMail(str, new MailCheckCallback(str, callback));
            return;
        }
        Logger2.verbose("MailBaseDetailFragment", "doRevoke fail for obtain mailAdditionalApi fail");
    }

    private void onLanguageDetected(String mailLanguage) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1379128507")) {
            ipChange.ipc$dispatch("-1379128507", new Object[]{this, mailLanguage});
        } else if (StringUtils2.isBlank(mailLanguage)) {
            Logger2.verbose("MailBaseDetailFragment", "[onDetectLanguageEnd] mailLanguage is null or empty");
        } else {
            this.languageDetected = true;
            // Translation is offered only when the detected language differs from the account's
            // target language; a match leaves isTranslating untouched.
            if (!mailLanguage.equals(AccountNameUtils.getTargetLanguage(this.accountName))) {
                this.isTranslating = true;
                refreshTranslateTool();
            }
        }
    }

    private void reportSpam(String serverId) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "393795086")) {
            MailApi mailApi = AlimeiSdkProxy.getMailApi(this.accountName);
            if (mailApi != null) {
                mailApi.reportSpam(serverId, null);
                // After reporting, the page goes back only if the activity is still alive and a
                // listener is set; with no MailApi nothing happens.
                if (!UiUtilities.isActivityDestroyed(getActivity()) && this.actionListener != null) {
                    this.actionListener.onBack();
                    return;
                }
                return;
            }
            return;
        }
        ipChange.ipc$dispatch("393795086", new Object[]{this, serverId});
    }

    private void openAttachment(int position, AttachmentModel attachment) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-1007222015")) {
            if (!ensureAccountReady()) {
                return;
            }
            String mimeType = MimeTypeUtil.resolveMimeType(attachment.name, attachment.contentType);
            // Images always go through the preview screen, whether or not a local copy exists.
            if (MimeTypeUtil.matchesAny(mimeType, MimeTypeUtil.imageMimeTypes)) {
                Activity activity = this.hostActivity;
                String str = this.accountName;
                MailPageRouter.openAttachmentPreview(activity, str, this.mailDetail.serverId, this.attachmentList, position, AttachmentForbiddenChecker.isForbidden(this.mailDetail.headerModel), this.loaded);
            } else if (com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2.isAttachmentExists(attachment)) {
                com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2.ensureContentUri(attachment);
                CalendarUtils.openLocalAttachment(getActivity(), this.accountName, attachment);
            } else {
                Activity activity2 = this.hostActivity;
                String str2 = this.accountName;
                MailPageRouter.openAttachmentPreview(activity2, str2, this.mailDetail.serverId, this.attachmentList, position, AttachmentForbiddenChecker.isForbidden(this.mailDetail.headerModel), this.loaded);
                // Non-image attachments that are not on disk go to the preview screen, and an Open
                // action is recorded with the list position in count.
                this.pendingAction.set(attachment.attachmentId, ActionType.Open, position);
            }
        } else {
            ipChange.ipc$dispatch("-1007222015", new Object[]{this, Integer.valueOf(position), attachment});
        }
    }

    private void finishHostActivity() {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-1082516325")) {
            try {
                // Finishing is skipped when inactive or detached; any exception is logged and not
                // rethrown.
                if (isActive() && getActivity() != null) {
                    getActivity().finish();
                }
            } catch (Exception e) {
                Logger2.errorWithThrowable("MailBaseDetailFragment", e);
            }
        } else {
            ipChange.ipc$dispatch("-1082516325", new Object[]{this});
        }
    }

    private boolean preCheckMailActionType(MailDetailModel mailDetailModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1464512790")) {
            return ((Boolean) ipChange.ipc$dispatch("-1464512790", new Object[]{this, mailDetailModel})).booleanValue();
        }
        // True only for a non-null model whose action type is set and is not UNKNOWN.
        if (mailDetailModel != null && mailDetailModel.getMailActionType() != null && mailDetailModel.getMailActionType() != MailActionTypeEnum.UNKNOWN) {
            Logger2.verbose("MailBaseDetailFragment", "preCheckMailActionType return for actionType: " + mailDetailModel.getMailActionType());
            return true;
        }
        Logger2.verbose("MailBaseDetailFragment", "preCheckMailActionType return for unknown actionType");
        return false;
    }

    private void openParticipants() {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "567235011")) {
            if (this.mailDetail != null) {
                MailParticipantActivity.launch(getContext(), this.accountName, this.mailDetail.serverId, false);
            }
        } else {
            ipChange.ipc$dispatch("567235011", new Object[]{this});
        }
    }

    private void openCompose() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1864932646")) {
            ipChange.ipc$dispatch("-1864932646", new Object[]{this});
        } else if (this.mailDetail != null) {
            // The mail is reopened for editing by its local id from getId, not by its server id.
            MessageComposeOpen.openReeditMail(getActivity(), this.mailDetail.getId());
        }
    }

    private void handleAddTagResult(int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1937696496")) {
            ipChange.ipc$dispatch("1937696496", new Object[]{this, Integer.valueOf(resultCode), data});
        } else if (-1 == resultCode && data != null) {
            if (this.mailDetail == null) {
                Logger2.verbose("MailBaseDetailFragment", "handleAddTagResult mail model is null");
                return;
            }
            String serverId = data.getStringExtra("mail_server_id");
            // Tags are replaced only when the returned server id is non-empty and equal to mailId.
            if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(this.mailId) && TextUtils.equals(serverId, this.mailId)) {
                // The whole tag list is replaced by the returned extra; if the extra is absent the
                // tags become null.
                this.mailDetail.tags = data.getStringArrayListExtra("android.intent.extra.STREAM");
                updateTagView();
            }
        }
    }

    private void initAttachmentDownloadListener() {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-111080979")) {
            // Registers at most once per fragment; a non-null field means the listener is already
            // registered.
            if (this.attachmentDownloadListener == null) {
                this.attachmentDownloadListener = new AttachmentDownloadListener(this);
                MailFacade.getStorage().registerEventListener(this.attachmentDownloadListener, "basic_AttachmentDownload");
            }
        } else {
            ipChange.ipc$dispatch("-111080979", new Object[]{this});
        }
    }

    private void handleSaveAttachmentResult(int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-1663486935")) {
            // Acts only on RESULT_OK (-1) with returned data while the account is ready; every
            // other case returns without a message.
            if (this.accountReady && resultCode == -1 && data != null) {
                Uri uri2 = data.getData();
                // A result with no chosen Uri or no recorded attachment id is ignored.
                if (uri2 != null && this.pendingAction != null && !TextUtils.isEmpty(this.pendingAction.attachmentId)) {
                    String attachmentName = null;
                    // Finds the attachment by the id recorded in pendingAction; null entries are
                    // skipped and the first match wins.
                    Iterator<AttachmentModel> it = this.attachmentPanel.getAttachmentModelList().iterator();
                    AttachmentModel targetAttachmentModel = null;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        AttachmentModel mAttachment = it.next();
                        if (mAttachment != null && this.pendingAction.attachmentId.equals(mAttachment.attachmentId)) {
                            attachmentName = mAttachment.name;
                            targetAttachmentModel = mAttachment;
                            break;
                        }
                    }
                    boolean mAttachmentForbiddenForCollab = MailFeatureFlags.isAttachmentDownloadForbidden();
                    if (targetAttachmentModel == null || TextUtils.isEmpty(attachmentName)) {
                        ToastUtils2.showShortToast(getActivity(), getResources().getString(UiResourceIds.saveAttachmentFailed));
                        return;
                    } else if (!mAttachmentForbiddenForCollab && TextUtils.isEmpty(targetAttachmentModel.contentUri)) {
                        ToastUtils2.showShortToast(getActivity(), getResources().getString(UiResourceIds.saveAttachmentFailed));
                        return;
                    } else {
                        // The destination is stored before either branch, so it stays set when the
                        // attachment still has to be downloaded.
                        this.fileUri = uri2;
                        // A direct copy happens only when the attachment already exists locally
                        // and has a contentUri; a local file without one still fails here,
                        // whatever the flag says.
                        if (com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2.isAttachmentExists(targetAttachmentModel)) {
                            if (TextUtils.isEmpty(targetAttachmentModel.contentUri)) {
                                ToastUtils2.showShortToast(getActivity(), getResources().getString(UiResourceIds.saveAttachmentFailed));
                                return;
                            }
                            Uri sourceFileUri = Uri.parse(targetAttachmentModel.contentUri);
                            if (sourceFileUri == null || this.fileUri == null) {
                                ToastUtils2.showShortToast(getActivity(), getResources().getString(UiResourceIds.saveAttachmentFailed));
                                return;
                            } else {
                                copyFileToUri(sourceFileUri, this.fileUri);
                                return;
                            }
                        } else {
                            // The file is not on the device yet, so the preview screen is opened
                            // with request code 1 and the pending action is re-recorded as Save
                            // for this attachment at the same position; fileUri keeps the chosen
                            // destination meanwhile.
                            AttachmentPreviewActivity.startForFragment(this, 1, this.accountName, true, this.attachmentPanel.getAttachmentModelList(), this.pendingAction.count, this.loaded);
                            this.pendingAction.set(targetAttachmentModel.attachmentId, ActionType.Save, this.pendingAction.count);
                            return;
                        }
                    }
                }
            }
        } else {
            ipChange.ipc$dispatch("-1663486935", new Object[]{this, Integer.valueOf(resultCode), data});
        }
    }
}
