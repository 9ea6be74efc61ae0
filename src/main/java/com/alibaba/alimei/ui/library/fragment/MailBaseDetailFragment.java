/*
 * Drives one mail detail screen from the fragment arguments to a rendered body. readArguments
 * picks the account, server id and an optional uri or model, and loadPictureSetting starts the
 * load. Every load path ends in loadMailBody, which may wait for a watermark before the web view
 * is filled by a background task. Header, attachment and S/MIME views are redrawn together by
 * refreshDetailViews from the current mailDetail, and each successful load replaces that model.
 * pendingAction and fileUri carry an attachment request across the preview and picker screens
 * until onActivityResult finishes it, while the translator, the web view client and the JS
 * callbacks share isTranslating, languageDetected and bodyLoaded to decide when the translate
 * label appears.
 */
package com.alibaba.alimei.ui.library.fragment;

import app.dialog.InputDialog;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachmentPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.biz.base.ui.library.widget.RigidWebViewTopView;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebViewFooterView;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachClickListener;
import com.alibaba.alimei.biz.base.ui.library.widget.MessageDialogs;
import com.alibaba.alimei.contact.api.ContactAdditionalApi;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsPermissionDisplayer;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.SpamRecallModel;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.widget.EventCardView;
import com.alibaba.alimei.ui.library.widget.TagView;
import com.alibaba.alimei.ui.library.widget.translate.TranslateToolView;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.popup.SlideFromBottomPopupWindow;
import com.example.yourapp.MailAddressDetailItem;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.account.api.Callback2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.event.EventListener;
import app.translate.TranslateService;
import app.log4.Logger2;
import app.bodyscale.MailTracker;
import app.account4.MailFacade;
import app.account4.AlimeiSdkProxy;
import app.contact.ContactFacade;
import app.account.api.AccountChangeListener;
import ui.actionbar.ActionBarView;
import app.account.util.MailUtils;
import com.alibaba.alimei.sdk.model.LoadSearchMailModel;
import java.util.Arrays;
import app.util4.StringUtils2;
import app.util4.SimpleCallback;
import app.context2.ArtifactRegistry;
import app.dialog.BaseDialog2;
import android.content.Intent;
import android.os.Bundle;
import app.account.util.AccountNameUtils;
import app.account.util.AttachmentForbiddenChecker;
import app.account.util.UiUtilities;
import com.alibaba.alimei.biz.base.ui.library.activity.AttachmentPreviewActivity;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;
import com.alibaba.alimei.sdk.model.enumeration.MailActionTypeEnum;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.activity.MailParticipantActivity;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import app.util2.MimeTypeUtil;
import java.util.Iterator;
import app.util4.ValueParser;
import app.account2.GeneralFeatureConfigHelper;
import switches.MailFeatureFlags;
import android.text.format.DateUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.model.AttachmentVirusModel;
import com.alibaba.alimei.ui.library.LayoutIds;
import com.alibaba.alimei.ui.library.ViewIds;
import com.alibaba.alimei.ui.library.utils.TrialDialogUtils;
import app.util2.FileUtils2;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import app.resource.StringRes2;
import app.task.TaskRunnerFactory;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import app.account.util.DialogFactory;
import com.alibaba.alimei.restfulapi.data.SmimeRecvEncrypt;
import com.alibaba.alimei.restfulapi.data.SmimeRecvSign;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.mail.base.popup.MenuPopupWindow;
import app.util2.WebViewSettingsHelper;
import java.util.Set;
import app.util4.CollectionUtils2;
import com.alibaba.alimei.sdk.utils.ReflectionUtil;
import app.util4.SystemUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import com.alibaba.alimei.restfulapi.request.data.DenyAction;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.displayer.AbsTagDisplayer;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import app.util6.EmailDataFormat;
import app.mail.render.RingConfig;
import app.util2.TimeUtils;
import java.util.TimeZone;
import android.os.Build;
import android.view.LayoutInflater;
import androidx.annotation.Nullable;
import app.bodyscale.ScaleReporter;
import com.alibaba.alimei.biz.base.ui.library.widget.QuoteLabelProvider;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.ResourceIds;
import app.util4.Md5Utils;
import app.ui.longclick.RichCopyLongClickListener;
import mailutil.InlineImageCache;
import app.account.util.MailAttachmentUtils;
import app.mail.render.LayoutChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.Map;
import android.content.res.Configuration;
import mailutil.CalendarUtils;
import app.util4.NetworkUtils2;
import app.log3.AlimeilLogger;
import app.translate.TranslateServiceFactory;
import com.alibaba.alimei.biz.base.ui.library.widget.AddressItemView;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.ui.library.config.MailConfig;
import com.alibaba.mail.base.dialog.MenuDialog;
import app.event.EventMessage;
import app.translate2.DetectLanguageCallback;
import app.util4.MainHandler;
import app.webview.MailWebViewClient;
import com.alibaba.alimei.sdk.model.DetectLanguageModel;
import com.alibaba.alimei.sdk.model.MailCalendarModel;
import java.lang.ref.WeakReference;


/**
 * The base class for mail detail fragment.
 *
 *
 * Base for mail detail screens. Loading goes local query, then search load, then HTML body; every
 * async callback first checks isActive (or a finished activity) and returns early, so views are
 * never touched after the fragment is gone.
 *
 *
 * Base for mail detail screens: holds the loaded mail, its attachments and the pending attachment
 * action, and runs move, tag, read, revoke, spam and translate actions against the SDK. Almost
 * every method first asks whether an IpChange handler supports its key; if so it forwards its
 * arguments there and skips its own body.
 *
 *
 * Abstract base for the mail detail screen. It handles menu actions, attachment loading and
 * saving, virus scan results, the details panel and the event card. Subclasses supply the views
 * and the remaining handlers.
 *
 *
 * 邮件详情基类fragment，提供共用方法
 * 
 *
 *
 * Abstract base for a mail detail screen. It listens for clicks, attachment clicks, event card
 * actions and web view scrolling, and holds the state of the one mail named by accountName and
 * mailId.
 *
 *
 * Base fragment for the mail detail screen. It builds the header, the web view with its embedded
 * top and footer views, and the attachment views, and it handles their clicks and web view
 * callbacks.
 *
 *
 * Base screen for one mail's detail: header, body web view, attachments and their menus. It
 * registers storage, data-group and permission listeners in onCreate and removes them in
 * onDestroy, so the two must stay paired.
 *
 *
 * Base for mail detail screens. It tracks the shown mail by mailId and drops async results meant
 * for a different mail. It also keeps attachments in both a map keyed by id and a list.
 *
 */
public abstract class MailBaseDetailFragment extends BaseFragment
        implements View.OnClickListener, AttachClickListener,
        EventCardView.OnActionListener, TitleBarWebView.OnScrollChangedListener {

    /**
     * Remembers which attachment is still being fetched and what to do once onActivityResult
     * reports it: the attachment id, the action, and in count the list position that was passed to
     * the preview screen. The fragment keeps a single instance, and each new request overwrites
     * it.
     */
    public static class PendingAction {
        String attachmentId;
        ActionType actionType;
        int count;
        String contentUri;

        /**
         * Only the enclosing fragment creates the one instance it keeps in pendingAction.
         */
        private PendingAction() {}

        /**
         * Overwrites the id, action and position together. contentUri is not touched here, so
         * openUrl keeps reading whatever that field already held.
         */
        public void set(String attachmentId, ActionType actionType, int count) {
            this.attachmentId = attachmentId;
            this.actionType = actionType;
            this.count=count;

        }
    }
    /**
     * Callbacks from the detail screen to its host.
     */
    public interface MailDetailActionListener {

        /**
         * Called by onActionButtonClick once the user confirms the delete dialog; the host
         * performs the delete itself.
         */
        void onDeleteMail(String mailId);

        /**
         * showActionDialog goes on only when there is no listener or this returns true.
         */
        boolean isStandalone();

        void onReply(String mailId);

        /**
         * onAttachClick passes the panel's attachment list, 1 as curIndex, the tapped position as
         * index and the loaded flag as saveEnable.
         */
        void onPreviewAttachment(String mailId, String serverId, List<AttachmentModel> models, int curIndex, int index, boolean saveEnable, Object object1);

        void onCloseMail(String mailId);

        /**
         * Reached from the web view's contact callback, with the fragment's root view as itemView.
         */
        void onContactClick(View itemView, String contactEmail, String contactName);

        void onForward(String mailId);

        void onForwardAttachment(String mailId, String attachmentId);

        /**
         * notifyFlagChanged calls this with true for menu action 79 and with false for menu action
         * 22.
         */
        void onReplyAll(String mailId, boolean isGroup);

        /**
         * Used for taps on address rows (their tagged AddressModel) and on the sender avatar or
         * name (the mail's from address).
         */
        void onAddressClick(View view, AddressModel addressModel);

        /**
         * Used to leave the screen after spam reports, fishing reports and trash moves. goBack and
         * onBackClick press the activity's back button instead when no listener is set.
         */
        void onBack();
    }

    /**
     * Filled once by the static block with reply and forward subject prefixes, each written with
     * both the ASCII colon and the full-width colon.
     */
    private static ArrayList<String> replyPrefixes = new ArrayList<String>();

    private TextView toView;

    protected TextView ccView;

    private View headerDivider;

    /**
     * Shown when the spam recall check suggests a security reminder.
     */
    protected View spamReminderView;

    private ViewGroup bodyContainer;

    protected TextView spamReminderText;

    private TextView bccView;

    protected View translateView;

    protected View ccRow;

    protected TitleBarWebViewFooterView footerView;

    private View bccRow;

    protected TextView attachmentCountText;

    private TagView tagView;

    protected TextView subjectView;

    private TextView signStatusDesc;

    protected AttachmentPanel attachmentPanel;

    private View extraView;

    protected MailNameTextView fromNameView;

    private View toRow;

    private View signStatusView;

    /**
     * Hidden while the addresses are collapsed.
     */
    protected View addressDetailView;

    private TextView dateView;

    protected TextView translateStatus;

    private View frameView;

    protected View mailHeaderView;

    private View translateWebView;

    protected View contentBar;

    protected ViewStub eventCardStub;

    protected View actionBarTitle;

    protected EventCardView eventCardView;

    protected TextView primaryActionText;

    protected Dialog progressDialog;

    protected TextView languageHintView;

    protected ViewGroup contentContainer;

    protected RigidWebViewTopView webViewTopView;

    /**
     * Set by the host through setListener. Navigation, delete, reply and preview requests all go
     * through it and are skipped while it is null.
     */
    protected MailDetailActionListener actionListener;

    protected View contentPanel;

    protected TitleBarWebView webView;

    protected View toolbarView;

    protected TextView fromView;

    /**
     * Warns about external senders or recipients.
     */
    protected TextView externalTipView;

    private String currentTag;

    /**
     * Action bar whose first ops item updateActionBarItem fills with the star toggle; while it is
     * null that method does nothing.
     */
    protected ActionBarView avatarLoader;

    /**
     * Filled by MailDetailListener from a successful online preview event and opened by handler
     * message 4.
     */
    protected String previewUrl;

    private View autoTranslateSetting;

    protected View sidebarView;

    /**
     * Despite its name it holds a color: onViewCreated stores the flag-on color here, and
     * updateActionBarItem uses it to tint the star of a flagged mail.
     */
    private int loadRequestId;

    protected TextView autoTranslateStatus;

    private int scrollOffset;

    protected TextView senderAddressView;

    /**
     * Translator created in onCreate with a TranslateCallback. Every use checks it for null, and
     * onDestroy destroys it.
     */
    protected TranslateService actionHelper;

    private View bottomDivider;

    protected View actionBar;

    protected View contentDivider;

    protected View footerDivider;

    protected TextView sentView;

    private ViewGroup translateContainer;

    private TranslateToolView translateTool;

    private String successTip;

    /**
     * The shown mail. It stays null until a query returns, unless the key_mail_model argument
     * supplied it, and each successful load replaces the whole object.
     */
    protected MailDetailModel mailDetail;

    private String failureTip;

    private MailDetailListener listener;

    protected String accountName;

    protected String mailboxName;

    /**
     * Set from the key_file_uri argument. When present, loadMailDetailFromLocal parses the mail
     * from this uri instead of looking it up by server id.
     */
    protected Uri uri;

    /**
     * Target document chosen in the save picker. It is kept so that a save which first needs a
     * download can copy into it when onActivityResult reports the finished download.
     */
    private Uri fileUri;

    /**
     * Passed as the last flag to attachment preview screens (as saveEnable in onAttachClick). When
     * true, updateActionBarItem returns early.
     */
    protected boolean loaded;

    /**
     * Set by queryRevokeStatus and revokeMail; the more-actions sheet reads it through isPinned.
     */
    protected boolean canRevoke;

    /**
     * Server id of the shown mail. MailCheckCallback compares against it, so changing it
     * (decryptSmimeContent does) makes every pending callback for the old id drop its result.
     */
    protected String mailId;

    protected Activity hostActivity;

    /**
     * Source of the download-or-share permission. initDisplayer sets it and registers
     * displayerObserver; clearDetailViews(true) and onDestroy unregister it.
     */
    private AbsPermissionDisplayer permissionDisplayer;

    protected ViewStub translateStub;

    private View sendStatusView;

    protected View contentView;

    protected AvatarImageView avatarView;

    protected TextView mailboxNameView;

    private ViewGroup attachmentContainer;

    protected TextView loadingText;

    private View tagContainerView;

    protected View loadingView;

    private ViewGroup contactsContainer;

    protected ViewGroup bottomBar;

    private View detailSwitchView;

    private TextView draftView;

    private ViewGroup attachmentContainer2;

    /**
     * The account's own addresses: the account name plus the aliases that loadAliasMails adds when
     * they arrive. Reply-all detection and the quick reply alias lookup read it.
     */
    private HashSet<String> addressSet = new HashSet<String>();

    /**
     * Mirrors the permission displayer's DENY_DOWNLOAD_OR_SHARE check and is true when there is no
     * displayer. Opening, saving and sharing attachments stop while it is false.
     */
    private boolean accountReady = true;

    /**
     * Recomputes accountReady whenever the permission displayer reloads or reports a change.
     */
    private final SimpleDisplayerObserver displayerObserver = new SimpleDisplayerObserver() {
        @Override
        public void onDataChanged() {
            updateDownloadPermission();
        }

        @Override
        public void onLoadSuccess() {
            updateDownloadPermission();
        }
    };

    protected boolean addressesHidden = false;

    /**
     * Created once by initAttachmentDownloadListener. releaseResources unregisters it and sets it
     * to null, so a later call can register a new one.
     */
    protected EventListener attachmentDownloadListener = null;

    protected AccountChangeListener fileOperator = null;

    /**
     * Inline attachments (attachmentType 1) keyed by id. loadAttachments fills it, and
     * AttachmentDownloadListener writes each finished download's contentUri into it.
     */
    protected final HashMap<Long, AttachmentModel> attachmentMap = new HashMap<>();

    /**
     * Regular attachments (attachmentType 0) in mail order. Its size decides whether the footer
     * and the count badge show.
     */
    protected final List<AttachmentModel> attachmentList = new ArrayList<>();

    protected boolean emptyStateView = false;

    /**
     * Armed by translateMail and by a detected foreign language; refreshTranslateTool needs it
     * before it shows the label.
     */
    private boolean isTranslating = false;

    /**
     * Set once a language has been detected, so later page loads in the web view do not run
     * detection again. resetTranslateState clears it.
     */
    private boolean languageDetected = false;

    /**
     * Becomes true when the translator reports onComplete; refreshTranslateTool needs it.
     */
    protected boolean bodyLoaded = false;

    /**
     * Time of the last body render; onFinish logs how long the page load took since then.
     */
    protected long bodyUpdateTime = System.currentTimeMillis();

    /**
     * Click handler for the action bar ops item placed by updateActionBarItem. Action 19 flips tag
     * "1" from the current state: a flagged mail sends add=false and an unflagged one add=true.
     */
    protected MenuItemClickListener<View> menuClickListener = new MenuItemClickListener<View>() {
        @Override
        public void onMenuItemClick(MenuItem2 menu, View view) {
            int action = menu.getAction();
            switch (action) {
                case 0:
                    MailTracker.onMailDetailDeleteClick();

                    showConfirmDialog();
                    break;
                case 19:
                    MailTracker.onMailDetailFollowClick();
                    updateMailTag("1", !MailSupport.isFlagged(accountName, mailDetail));
                    break;
                case 12:
                    showOverflowMenu(view);
                    break;
                case 2:
                    doMove();
                default:
                    break;
            }
        }
    };

    /**
     * Registered in onCreate for mail group changes. A change passes the filters below only while
     * the fragment is active, a mail is shown, and the data is a MailGroupModel of this account.
     */
    protected AccountChangeListener dataChangedListener = new AccountChangeListener() {

        @Override
        public void onChanged(Class<? extends DataGroupModel> type, DataGroupModel data) {

            if (!isActive()) {
                return;
            }

            if (data != null && mailDetail != null) {
                if (!(data instanceof MailGroupModel)) {
                    return;
                }

                final MailGroupModel mailGroupModel = (MailGroupModel) data;
                if (!TextUtils.equals(mailGroupModel.getAccountName(), accountName)) {
                    return;
                }

                final List<MailSnippetModel> mails = mailGroupModel.getAllChangedMails();
                if (mails != null) {
                    mails.isEmpty();
                }
            }
        }
    };

    /**
     * The single pending attachment request. Every attachment menu path and both result handlers
     * read or overwrite this one object.
     */
    private PendingAction pendingAction = new PendingAction();

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. Message 0 shows the progress dialog (created once, then reused), 1 dismisses
     * it, 2 makes the action bar title visible, 4 opens previewUrl and 5 reports failureMessage
     * through openUrl.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // Show the loading dialog
                    if (progressDialog == null && getActivity() != null) {
                        progressDialog = MessageDialogs.createMessageDialog(getActivity(), "");
                    }
                    Dialog dialog = progressDialog;
                    if (dialog != null) {
                        dialog.show();
                    }
                    break;
                case 1:
                    // Dismiss the loading dialog
                    if (progressDialog != null && getActivity() != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 2:
                    setViewVisible(actionBarTitle, true);
                    break;
                case 4:
                    openUrl(true, previewUrl);
                    break;
                case 5:
                    openUrl(false, failureMessage);
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * Picture display setting read from SettingApi in loadPictureSetting; it starts at 1.
     */
    private int showPictureType = 1;

    private int textSizeLevel = 22;

    static {
        Collections.addAll(replyPrefixes, "回复:", "回复：", "REPLY:", "RE:", "转发:",
                "转发：", "FORWARD:", "FWD:", "FW:", "答复:", "答复：");
    }

    /**
     * Returns accountReady. When that is false it also shows the account-not-ready toast, so
     * callers only need to return on false.
     */
    private boolean ensureAccountReady() {
        if (accountReady) {
            return true;
        }
        ToastUtils2.showShortToast(getActivity(), UiResourceIds.account_not_ready);
        return false;
    }

    /**
     * Back action for the password dialog opened by beforeMailLoad. It does nothing if the
     * activity is already finishing.
     */
    private void goBack(View v) {
        if (!ViewUtils2.isActivityFinished(getActivity())) {
            MailDetailActionListener listener = actionListener;
            if (listener != null) {
                listener.onBack();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Sends the chosen attendance status for the mail's calendar invite with null callbacks and
     * updates the card at once, without waiting for the server. Example: onAction(9) arrives here
     * as 4, which shows the do-not-know toast and calls setAttendeeStatus(4). It returns without
     * effect when the mail or its calendar is missing.
     */
    private void respondToEvent(int methed) {
        if (mailDetail == null || mailDetail.calendar == null)
            return;
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.changeCalendarStatus(mailDetail.serverId, mailDetail.calendarServerId, mailDetail.calendar.eventStatus, methed, null, null, null);
        }
        int res = 0;
        switch (methed) {
            case 1:
                res = UiResourceIds.i_will_attend_toast;
                break;
            case 2:
                res = UiResourceIds.i_will_not_attend_toast;
                break;
            case 4:
                res = UiResourceIds.i_do_not_know_toast;
                break;

            default:
        }
        ToastUtils2.showShortToast(getActivity().getApplicationContext(), res);
        if (eventCardView != null) {
            eventCardView.setAttendeeStatus(methed);
        }
    }

    /**
     * Shows the external sender/recipient warning, only for warning level 2.
     */
    private void updateExternalTip(boolean externalSender, boolean externalRecipients, int warningLevel) {
        // The text depends on who is external: the recipient tip when only recipients are, the
        // combined tip when both are, and the sender tip when only the sender is. Example: an
        // external sender with internal recipients at level 1 sets the sender tip text but leaves
        // the view gone; at level 0 the code skips straight to the final hide.
        if ((externalSender || externalRecipients) && warningLevel != 0) {
            if (!externalSender) {
                externalWarningView.setText(UiResourceIds.external_recipient_tip);
            } else {
                externalWarningView.setText(externalRecipients ? UiResourceIds.external_sender_and_recipient_tip
                        : UiResourceIds.external_sender_tip);
            }
            if (2 == warningLevel) {
                externalWarningView.setVisibility(View.VISIBLE);
            } else {
                externalWarningView.setVisibility(View.GONE);
            }
            return;
        }
        externalWarningView.setVisibility(View.GONE);
    }

    /**
     * Posted from loadMailDetailFromLocal so that a mail already held is redrawn on the next
     * frame, and only if the fragment is still active by then.
     */
    private void refreshIfActive() {
        if (isActive()) {
            refreshDetailViews();
        }
    }

    /**
     * Hides the warning first, so the previous mail's warning does not linger while the check
     * runs. Only company accounts ask the contact service about external addresses; every other
     * account gets the tip hidden at once. The answer comes through MailCheckCallback, so it is
     * dropped if another mail is shown by then.
     */
    private void checkExternalRecipients() {
        if (mailDetail == null) {
            return;
        }
        externalWarningView.setVisibility(View.GONE);
        List<AddressModel> addresses = new ArrayList<>();
        List<AddressModel> to = mailDetail.to;
        if (to != null && !to.isEmpty()) {
            addresses.addAll(mailDetail.to);
        }
        List<AddressModel> cc = mailDetail.cc;
        if (cc != null && !cc.isEmpty()) {
            addresses.addAll(mailDetail.cc);
        }
        List<AddressModel> bcc = mailDetail.bcc;
        if (bcc != null && !bcc.isEmpty()) {
            addresses.addAll(mailDetail.bcc);
        }
        final UserAccountModel account = MailFacade.getAccountApi().getCurrentUserAccount();
        if (account != null ? account.isCompanyAccount() : false) {
            // The sender name turns to the external color only when the sender is outside and the
            // account's warning level is 1 or 2. Level 0 keeps the normal color while the tip
            // stays hidden.
            Callback2<Boolean> externalCallback = new Callback2<Boolean>() {
                @Override
                public void onSuccess(Boolean hasExternalRecipients) {
                    if (!isActive()) {
                        return;
                    }
                    AddressModel from = mailDetail.from;
                    String fromAddress = from == null ? "" : from.address;
                    ContactAdditionalApi contactApi = ContactFacade.getContactAdditionalApi();
                    boolean externalArea = contactApi.isExternalArea(account.accountName, fromAddress);
                    int waringLevel = contactApi.getWaringLevel(account.getId());
                    updateExternalTip(externalArea, hasExternalRecipients, waringLevel);
                    int nameColor = ColorRes2.sender_name_normal;
                    if (externalArea) {
                        if (account != null) {
                            int level = contactApi.getWaringLevel(account.getId());
                            if (2 == level || 1 == level) {
                                nameColor = ColorRes2.sender_name_external;
                            }
                        }
                    }
                    fromNameView.setTextColor(getResources().getColor(nameColor));
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.errorWithThrowable("MailBaseDetailFragment", exception);
                }
            };
            ContactAdditionalApi contactApi = ContactFacade.getContactAdditionalApi();
            if (contactApi != null) {
                contactApi.hasExternalArea(account.accountName, addresses,
                        new MailCheckCallback<>(mailId, externalCallback));
            } else {
                Logger2.warn("MailBaseDetailFragment", "check hasExternalArea fail for contactAdditionalApi is null");
                updateExternalTip(false, false, 0);
            }
        } else {
            updateExternalTip(false, false, 0);
        }
        List<AddressModel> toList = mailDetail.to;
        if (toList != null) {
            toList.size();
        }
        List<AddressModel> ccList = mailDetail.cc;
        if (ccList != null) {
            ccList.size();
        }
        List<AddressModel> bccList = mailDetail.bcc;
        if (bccList != null) {
            bccList.size();
        }
        // While addressesHidden is true the contact rows stay collapsed; otherwise showRecipients
        // shows them.
        if (addressesHidden) {
            contactsContainer.setVisibility(View.GONE);
        } else {
            showRecipients();
        }
    }

    /**
     * Called when an inline attachment finishes downloading. It points that content id in the
     * rendered body at the new local uri, so the image appears without reloading the page.
     */
    private void checkSingleInnerAttachment(AttachmentModel attachment) {
        if (webView != null && attachment != null) {
            Logger2.info("MailBaseDetailFragment",
                    "[checkSingleInnerAttachment] attachment contentId: " + attachment.contentId + ", contentUri: "
                    + attachment.contentUri);
            webView.updateInlineAttachment(attachment.contentId, attachment.contentUri);
        }
    }

    /**
     * Runs the caller's click listener if there is one, then dismisses the password dialog in
     * every case.
     */
    private static void onDialogButtonClick(View.OnClickListener clickListener, InputDialog dialog, View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        dialog.dismiss();
    }

    /**
     * Hides any earlier reminder first. The server is asked only when the model allows a second
     * spam check, the account is not a common account, and both a server id and a MailApi exist.
     * Any throwable during setup is logged and does not reach the load flow.
     */
    private void checkSpamRecall(MailDetailModel model) {
        if (model == null) {
            return;
        }
        View reminderView = spamReminderView;
        if (reminderView != null) {
            reminderView.setVisibility(View.GONE);
        }
        if (!model.canCheckSecondSpam()) {
            return;
        }
        try {
            if (AlimeiSdkProxy.isCommonAccount2(accountName)) {
                return;
            }
            final String serverId = model.serverId;
            if (TextUtils.isEmpty(serverId)) {
                Logger2.warn("MailBaseDetailFragment", "checkSpamRecall fail for serverId is empty");
                return;
            }
            MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
            if (mailApi == null) {
                Logger2.warn("MailBaseDetailFragment", "checkSpamRecall fail for mailApi is null");
                return;
            }
            Callback2<SpamRecallModel> spamCallback = new Callback2<SpamRecallModel>() {
                @Override
                public void onSuccess(SpamRecallModel recallModel) {
                    if (!isActive()) {
                        return;
                    }
                    // Ignore results for a mail that is no longer shown
                    if (!TextUtils.equals(serverId, mailId)) {
                        return;
                    }
                    if (recallModel == null) {
                        return;
                    }
                    // A security reminder with a suggestion shows that text. A spam verdict then
                    // adds the generic suspected text through onSecondSpamDetected, but only if no
                    // reminder is visible yet.
                    if (recallModel.isSecurityReminder() && !TextUtils.isEmpty(recallModel.getSuggest())) {
                        spamReminderText.setText(recallModel.getSuggest());
                        spamReminderView.setVisibility(View.VISIBLE);
                    }
                    if (recallModel.isSpam()) {
                        onSecondSpamDetected(serverId);
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.errorWithThrowable("MailBaseDetailFragment", exception);
                }
            };
            mailApi.checkSecondSpamMail(serverId, new MailCheckCallback<>(mailId, spamCallback));
        } catch (Throwable throwable) {
            Logger2.errorWithThrowable("MailBaseDetailFragment", throwable);
        }
    }

    /**
     * Passes the typed text to the callback, such as onPasswordConfirmed or onPasswordEntered,
     * before it dismisses the dialog.
     */
    private static void onInputConfirm(InputDialog dialog, com.alibaba.mail.base.ResultCallback callback, View view) {
        String text = dialog.getText().toString();
        if (callback != null) {
            callback.onResult(text);
        }
        dialog.dismiss();
    }

    /**
     * The second spam check judged the shown mail spam: the spam reminder says so (a suggestion
     * from the same check, already shown, is kept).
     */
    private void onSecondSpamDetected(String serverId) {
        // Skips when the check belonged to a different mail or the reminder view is not bound.
        if (!TextUtils.equals(serverId, mailId) || spamReminderView == null) {
            return;
        }
        if (spamReminderView.getVisibility() != View.VISIBLE) {
            spamReminderText.setText(com.alibaba.cloudmail.R.string.mailui_spam_suspected);
            spamReminderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the sender and recipient rows that bindHeaderInfo put in the contacts container.
     */
    private void showRecipients() {
        contactsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Texts of the embedded title bar's subtitle and date lines.
     */
    private void setHintTexts(String subtitle, String date) {
        embeddedSubtitleView.setText(subtitle);
        embeddedDateView.setText(date);
    }

    /**
     * Hides the flagged / important status tag; updateStatusTag shows it again when it applies.
     */
    private void resetStatusViews() {
        previewView.setVisibility(View.GONE);
    }

    /**
     * Treats a missing footer like a hidden one, so updateActionBarVisibility keeps the inline bar
     * hidden before the views exist.
     */
    private boolean isFooterHidden() {
        return footerView == null || footerView.getVisibility() != View.VISIBLE;
    }

    /**
     * The "translate" item of the more menu: translates the mail into the account's default
     * target language and shows the translate bar.
     */
    private void translateMail() {
        // refreshTranslateTool shows the label only when bodyLoaded and the account's translation
        // switches are also on. Otherwise this call only arms isTranslating, and a later refresh
        // shows the label.
        isTranslating = true;
        refreshTranslateTool();
        if (actionHelper != null) {
            actionHelper.setSourceLanguage(AccountNameUtils.getDefaultTargetLanguage(accountName));
        }
    }

    /**
     * Sets the field to null after destroying the view, so later calls that check webView for null
     * skip it.
     */
    private void destroyWebView() {
        ViewUtils2.destroyWebView(webView);
        webView = null;
    }

    /**
     * Handles the bottom menu opened by showBottomMenu. Item 26 reports spam with fallToTrash
     * true, item 66 calls the same service with false, and item 34 does nothing here.
     */
    private void onPopupMenuItemClick(MenuItem2 menuItem, SlideFromBottomPopupWindow window) {
        int action = menuItem.getAction();
        if (26 == action) {
            MailTracker.onMoreMenuItemClick();
            MailTracker.onReportSpamClick();
            reportOrTrustSpam(true);
        } else if (66 == action) {
            MailTracker.onMoreMenuItemClick();
            MailTracker.onTrustSenderClick();
            reportOrTrustSpam(false);
        }
    }

    /**
     * The card is inflated and bound 50 ms later through the handler, and the runnable checks
     * isActive again because the fragment may be gone by then. A mail without a calendar hides the
     * card if it already exists.
     */
    private void showEventCard() {
        if (mailDetail != null && mailDetail.calendar != null) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActive()) {
                            return;
                        }
                        inflateEventCard();
                        eventCardView.setVisibility(View.VISIBLE);
                        eventCardView.setOnClickListener(MailBaseDetailFragment.this);
                        eventCardView.bindMailDetail(accountName, mailDetail);
                        eventCardView.setOnActionListener(MailBaseDetailFragment.this);
                    }
                }, 50L);
            }
            return;
        }
        View cardView = eventCardView;
        if (cardView != null) {
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one name-and-address row for bindHeaderInfo. It returns null for a null address, and
     * callers skip that row.
     */
    private View createAddressDetailItem(AddressModel address) {
        if (address == null) {
            return null;
        }
        MailAddressDetailItem item = new MailAddressDetailItem(hostActivity);
        item.setAddress(address.getName(), address.address);
        return item;
    }

    protected TextView sendTimeView;

    /**
     * Password typed into the password dialog. While it is non-empty, loadMailBodyFromServer sends
     * its requests through loadSearchMailDetailFromServer, with this value as the password.
     */
    protected String logTag;

    protected TextView dateText;

    private TextView signStatusTitle;

    private View loadingView2;

    /**
     * Fetches the HTML body for mailId; callers pass fullScreen as "not confidential". On success
     * it stores the body in mailDetail, renders it, marks the mail read and records the read time.
     * A business error with code 2000 shows the retry hint; any other error shows the plain retry
     * state.
     */
    private void loadMailBodyFromServer(boolean fullScreen) {
        if (!TextUtils.isEmpty(this.logTag)) {
            this.loadSearchMailDetailFromServer(true);
            return;
        }

        String accountName = this.accountName;
        Callback2<String> callback = new Callback2<String>() {
            @Override
            public void onSuccess(String data) {
                Logger2.warn("MailBaseDetailFragment", StringUtils2.concat("serverId: ", mailId,
                        ", loadBodyFromServer success~!, data: ", String.valueOf(data != null)));

                if (!isActive()) {
                    return;
                }
                // message 2 keeps the loading progress pending
                if (handler != null) {
                    handler.removeMessages(2);
                }

                // Also returns if mailDetail was cleared while the request ran, because there is
                // then no model to store the body in.
                if (data == null || mailDetail == null) {
                    Logger2.warn("MailBaseDetailFragment", StringUtils2.concat("serverId: ", mailId,
                            ", loadBodyFromServer success~!, data: ", String.valueOf(data != null),
                            ", mailModel: ", String.valueOf(mailDetail != null)));
                    return;
                }

                mailDetail.htmlContent = data;
                mailDetail.hasMailHtmlBodyLoaded = true;

                Logger2.warn("MailBaseDetailFragment", StringUtils2.concat("serverId: ", mailId,
                        ", loadBodyFromServer success~!, data: ", mailDetail.getContentInfo()));
                setLoadingState(false, false);
                loadMailBody(mailDetail.textContent, mailDetail.htmlContent);
                markMailAsRead();
                updateReadTimestamp();
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error("MailBaseDetailFragment",
                        StringUtils2.concat("serverId: ", mailId, ", loadBodyFromServer exception~!"), e);
                if (!isActive()) {
                    return;
                }

                if (handler != null) {
                    handler.removeMessages(2);
                }

                if (isServerRejection(e)) {
                    showRetryState();
                } else {
                    setLoadingState(false, true);
                }
            }
        };

        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            String mailId = this.mailId;
            mailApi.loadMailHtmlBodyFromServer(mailId, fullScreen, new MailCheckCallback<String>(mailId, callback));
        }
    }

    /**
     * Works only for valid accounts. The decrypted copy comes back under a new id. Assigning it to
     * mailId makes callbacks tied to the old id drop their results, and loadPictureSetting then
     * reloads everything for the new id. A failure shows the server's message.
     */
    private void decryptSmimeContent() {
        if (!MailUtils.isValidAccount(accountName)) {
            return;
        }

        MailFacade.getGeneralApi(accountName).decryptSmimeMail(mailId, new Callback2<String>() {
            @Override
            public void onSuccess(String newMailId) {

                if (ViewUtils2.isActivityFinished(hostActivity)) {
                    return;
                }

                mailId = newMailId;

                loadPictureSetting();
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if (ViewUtils2.isActivityFinished(hostActivity)) {
                    return;
                }

                ToastUtils2.showShortToast(ArtifactRegistry.getContext(), e.getRpcResultMsg());
            }
        });
    }

    /**
     * Used when the fragment was opened with a uri: the detail is parsed from it and rendered in
     * one pass. A null result shows the load-failed toast and an exception shows the retry state.
     * Without a uri it does nothing.
     */
    private void queryMailDetailFromServer() {
        if (this.uri != null) {
            this.loadingView.setVisibility(View.GONE);
            String accountName = this.accountName;
            Callback2<MailDetailModel> callback = new Callback2<MailDetailModel>() {
                @Override
                public void onSuccess(MailDetailModel mailDetail) {
                    if (!isActive()) {
                        return;
                    }
                    if (handler != null) {
                        handler.removeMessages(2);
                    }

                    if (mailDetail == null) {
                        ToastUtils2.showShortToast(MailFacade.getContext(), getString(UiResourceIds.mail_load_failed));
                        return;
                    }

                    // The callback parameter has the same name as the field, so the assignment
                    // names the field through the outer instance.
                    MailBaseDetailFragment.this.mailDetail = mailDetail;
                    refreshDetailViews();
                    setLoadingState(false, false);
                    loadMailBody(MailBaseDetailFragment.this.mailDetail.textContent, MailBaseDetailFragment.this.mailDetail.htmlContent);
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    if (!isActive()) {
                        return;
                    }
                    if (handler != null) {
                        handler.removeMessages(2);
                    }

                    setLoadingState(false, true);
                }
            };
            MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
            if (mailApi != null) {
                String mailId = this.mailId;
                mailApi.queryMailDetail(MailFacade.getContext(), this.uri, new MailCheckCallback<MailDetailModel>(mailId, callback));
            }
        }
    }

    /**
     * Delete confirmation. The neutral button carries the confirm text and calls
     * onActionButtonClick; the positive button carries the cancel text and only dismisses.
     */
    private void showConfirmDialog() {
        final BaseDialog2 dialog = BaseDialog2.create2(getActivity());
        dialog.setTitle(UiResourceIds.action_confirm_title);
        dialog.addNeutralButton(getString(UiResourceIds.action_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClick();

                dialog.dismiss();
            }
        });
        dialog.addPositiveButton(getString(UiResourceIds.action_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A uri sends the load to queryMailDetailFromServer. Otherwise a null local result falls back
     * to loadSearchMailDetailFromServer(false). A mail that is found is marked read and drawn,
     * then beforeMailLoad may ask for a password before the body is shown from the local copy or
     * fetched with loadMailBodyFromServer.
     */
    protected void loadMailDetailFromLocal() {

        Logger2.warn("MailBaseDetailFragment", "[loadMailDetailFromLocal] begin load local");

        if (uri != null) {
            queryMailDetailFromServer();
        } else {
            String accountName = this.accountName;
            Callback2<MailDetailModel> callback = new Callback2<MailDetailModel>() {

                @Override
                public void onSuccess(final MailDetailModel mailDetail) {
                    if (!isActive()) {
                        return;
                    }

                    if (mailDetail == null) {
                        Logger2.debug("MailBaseDetailFragment", StringUtils2.concat("[loadMailDetailFromLocal] serverId: ", mailId,
                                ", loadMailDetailFromLocal finish, but data null~!"));

                        loadSearchMailDetailFromServer(false);

                        return;
                    }

                    Logger2.debug("MailBaseDetailFragment", StringUtils2.concat("[loadMailDetailFromLocal] serverId: ", mailId,
                            ", loadMailDetailFromLocal successed~!, mail model serverId: " + mailDetail.serverId));

                    MailBaseDetailFragment.this.mailDetail = mailDetail;

                    markMailAsRead();

                    refreshDetailViews();

                    Runnable updateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            checkSpamRecall(mailDetail);
                            // The local body is used only when both the loaded flag and the HTML
                            // are present. Otherwise the body is fetched, in full-screen mode
                            // unless the mail is confidential.
                            if (MailBaseDetailFragment.this.mailDetail.hasMailHtmlBodyLoaded && (MailBaseDetailFragment.this.mailDetail.htmlContent != null)) {

                                Logger2.debug("MailBaseDetailFragment", StringUtils2.concat("serverId: ", mailId,
                                        ", loadMailDetailFromLocal successed~!, hasMailHtmlBodyLoaded true, ",
                                        MailBaseDetailFragment.this.mailDetail.getContentInfo()));

                                // 本地有完整邮件内容，直接取, 设置未loading
                                if (handler != null) {
                                    handler.removeMessages(2);
                                }

                                setLoadingState(false, false);
                                // 填充内容
                                loadMailBody(MailBaseDetailFragment.this.mailDetail.textContent, MailBaseDetailFragment.this.mailDetail.htmlContent);
                            } else {
                                Logger2.debug("MailBaseDetailFragment", StringUtils2.concat("serverId: ", mailId,
                                        ", loadMailDetailFromLocal successed~!, hasMailHtmlBodyLoaded false"));

                                // 本地没有没有完整的邮件内容，需要从服务器获取
                                loadMailBodyFromServer(!MailBaseDetailFragment.this.mailDetail.isConfientialityMail());
                            }
                        }
                    };

                    beforeMailLoad(MailBaseDetailFragment.this.mailDetail, updateRunnable);
                }

                @Override
                public void onException(AlimeiSdkException e) {

                    if (!isActive()) {
                        return;
                    }

                    Logger2.error("MailBaseDetailFragment", "loadMailDetailFromLocal onException~!", e);

                    if (handler != null) {
                        handler.removeMessages(2);
                    }

                    if (isServerRejection(e)) {
                        showRetryState();
                    } else {
                        setLoadingState(false, true);
                    }
                }
            };
            MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
            if (mailApi != null) {
                String mailId = this.mailId;
                mailApi.queryMailDetail(mailId, false, new MailCheckCallback<MailDetailModel>(mailId, callback));
            } else {
                Logger2.verbose("MailBaseDetailFragment", "queryMailDetail fail for mailApi is null");
            }

            // When mailDetail was already set, for example from the key_mail_model argument, the
            // header is redrawn on the next frame instead of waiting for the query.
            if (mailDetail != null && contentContainer != null) {
                contentContainer.post(() -> refreshIfActive());
            }
        }
    }

    /**
     * Runs after the delete is confirmed: the host performs the delete through onDeleteMail.
     * Without a mail or a listener nothing happens.
     */
    private void onActionButtonClick() {
        if (mailDetail == null) {
            return;
        }

        if (actionListener != null) {
            actionListener.onDeleteMail(this.mailId);
        }
    }

    /**
     * Tags "1" and "2" exclude each other in the local list: adding one removes the other, and
     * removing one removes both. Example: ["2","7"] with updateMailTag("1", true) becomes
     * ["7","1"], and with add false it becomes ["7"]. The local list changes only after the server
     * call succeeds, and then updateStatusTag redraws.
     */
    private void updateMailTag(final String tag, final boolean add) {
        if (mailDetail == null)
            return;

        if (MailUtils.isValidAccount(accountName)) {
            SimpleCallback callback = new SimpleCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (!isActive()) {
                        Logger2.verbose("MailBaseDetailFragment", "doFlagAction fail for fragment invalide");
                        return;
                    }

                    List<String> tagsToAdd = new ArrayList<String>(1);
                    List<String> tagsToRemove = new ArrayList<String>(2);

                    List<String> tagList = mailDetail.tags;
                    if (tagList == null) {
                        tagList = new ArrayList<String>();
                    }

                    if (add) {
                        tagsToAdd.add(tag);

                        if (TextUtils.equals(tag, "1")) {
                            tagsToRemove.add("2");
                        } else if (TextUtils.equals(tag, "2")) {
                            tagsToRemove.add("1");
                        }
                        tagList.addAll(tagsToAdd);
                        tagList.removeAll(tagsToRemove);
                    } else {

                        tagsToRemove.add(tag);

                        if (TextUtils.equals(tag, "1")) {
                            tagsToRemove.add("2");
                        } else if (TextUtils.equals(tag, "2")) {
                            tagsToRemove.add("1");
                        }
                        tagList.removeAll(tagsToRemove);
                    }

                    mailDetail.tags = tagList;
                    updateStatusTag();
                }
            };

            MailSupport.handleMailTagAction(accountName, Arrays.asList(mailDetail.serverId), tag, add, callback);
        } else {
            // For other accounts the call carries tag "1" with no callback, so the local tag list
            // and the status tag stay as they are.
            MailSupport.updateMailTags(accountName, Arrays.asList(mailDetail.serverId), "1", add);
        }
    }

    /**
     * Forwarding is refused with a toast when isForwardBlocked is true; otherwise the host handles
     * it.
     */
    private void performForward() {
        if (isForwardBlocked()) {
            ToastUtils2.showShortToast(hostActivity, UiResourceIds.forward_not_allowed);
            return;
        }

        if (actionListener != null) {
            actionListener.onForward(mailId);
        }
    }

    /**
     * Loads the mail from the server with logTag as the password; isSave is true only when there
     * is no password. needUpdateReadFlag picks the branch in the runnable. Trace: a first call
     * with false finds a password-protected mail, the dialog stores logTag, the runnable calls
     * loadMailBodyFromServer, that calls this method with true, and the second success marks the
     * mail read, runs the spam check and renders.
     */
    private void loadSearchMailDetailFromServer(final boolean needUpdateReadFlag) {

        Logger2.warn("MailBaseDetailFragment", "loadSearchMailDetailFromServer");

        String accountName = this.accountName;
        Callback2<MailDetailModel> callback = new Callback2<MailDetailModel>() {

            @Override
            public void onSuccess(final MailDetailModel mailDetail) {
                if (!isActive()) {
                    return;
                }

                Logger2.warn("MailBaseDetailFragment", "loadSearchMailDetailFromServer onSuccess~!");

                if (handler != null) {
                    handler.removeMessages(2);
                }

                if (mailDetail != null) {
                    MailBaseDetailFragment.this.mailDetail = mailDetail;

                    Runnable updateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!needUpdateReadFlag && !TextUtils.isEmpty(logTag)) {
                                loadMailBodyFromServer(!MailBaseDetailFragment.this.mailDetail.isConfientialityMail());
                            } else {
                                markMailAsRead();
                                checkSpamRecall(mailDetail);
                                refreshDetailViews();
                                setLoadingState(false, false);
                                loadMailBody(MailBaseDetailFragment.this.mailDetail.textContent, MailBaseDetailFragment.this.mailDetail.htmlContent);
                            }
                        }
                    };

                    beforeMailLoad(MailBaseDetailFragment.this.mailDetail, updateRunnable);
                } else {
                    setLoadingState(false, true);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if (!isActive()) {
                    return;
                }

                Logger2.errorWithThrowable("loadSearchMailDetailFromServer onException~!", e);
                if (handler != null) {
                    handler.removeMessages(2);
                }

                // The plain error display, used whenever handleLoadError does not ask for a
                // password.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        if (isServerRejection(e)) {
                            showRetryState();
                        } else {
                            setLoadingState(false, true);
                        }
                    }
                };

                // Passes the current field, not the failed request's result, so the password
                // decision depends on the mail that is already loaded.
                handleLoadError(MailBaseDetailFragment.this.mailDetail, e, runnable);
            }
        };

        LoadSearchMailModel loadSearchMailModel = new LoadSearchMailModel();
        loadSearchMailModel.mailServerId = mailId;
        loadSearchMailModel.password = this.logTag;
        loadSearchMailModel.isSave = TextUtils.isEmpty(this.logTag);

        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            String mailId = this.mailId;
            mailApi.loadSearchMailFromServer(loadSearchMailModel, new MailCheckCallback<MailDetailModel>(mailId, callback));
        } else {
            Logger2.verbose("MailBaseDetailFragment", "loadSearchMailDetailFromServer fail for mailApi is null");
        }
    }

    /**
     * Each anonymous callback below declares its own static field of this type, separate from this
     * one.
     */
    private static transient IpChange $ipChange;

    protected View bccBar;
    protected TextView attachmentSummaryText;
    protected View attachmentEntryView;
    protected View addressesContainer;

    /**
     * Recorded in pendingAction. canPerformAction makes Open, Save and Share depend on
     * accountReady, and MailDetailListener acts on preview events only while the action is
     * OnlinePreview.
     */
    enum ActionType {
        None,
        Open,
        OnlinePreview,
        MailSend,
        Save,
        Share
    }

    /**
     * Needs a mail with a server id. It looks up the mail's current folder, then opens the
     * /mailboxmove page with the account, the single server id and that folder. The result is
     * dropped if the fragment is inactive, the mail changed, or the folder is null.
     */
    private void doMove() {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "1055958418")) {
            if (this.mailDetail == null) {
                Logger2.verbose("MailBaseDetailFragment", "doMove fail for mMailModel is null");
                return;
            } else if (TextUtils.isEmpty(this.mailDetail.serverId)) {
                Logger2.verbose("MailBaseDetailFragment", "doMove fail for mMailModel.server is empty");
                return;
            } else {
                FolderApi folderApi = AlimeiSdkProxy.getFolderApi(this.accountName);
                if (folderApi != null) {
                    Callback2<FolderModel> callback = new Callback2<FolderModel>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onSuccess(FolderModel folderModel) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1973978444")) {
                                ipChange.ipc$dispatch("-1973978444", new Object[]{this, folderModel});
                                return;
                            }
                            if (MailBaseDetailFragment.this.isActive()) {
                                if (folderModel == null) {
                                    Logger2.verbose("MailBaseDetailFragment", "doMove fail for folderModel is empty");
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("extra_account_id", MailBaseDetailFragment.this.accountName);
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

    /**
     * Called only for mails in the send folder, through handleSendFolder. Status 0, 4 or 5 sets
     * canRevoke and any other status clears it. An inactive fragment or a null model leaves the
     * flag as it was.
     */
    private void queryRevokeStatus() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1538719833")) {
            ipChange.ipc$dispatch("-1538719833", new Object[]{this});
        } else if (MailUtils.isValidAccount(this.accountName)) {
            Callback2<RevokeStatusModel> callback = new Callback2<RevokeStatusModel>() {
                private static transient IpChange $ipChange;

                @Override
                public void onSuccess(RevokeStatusModel revokeStatusModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1081350234")) {
                        ipChange.ipc$dispatch("-1081350234", new Object[]{this, revokeStatusModel});
                    } else if (MailBaseDetailFragment.this.isActive() && revokeStatusModel != null) {
                        int status = revokeStatusModel.mStatus;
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
                additionalApi.queryRevokeMailStatus(str, new MailCheckCallback(str, callback));
            } else {
                Logger2.verbose("MailBaseDetailFragment", "queryRevokeStatus fail for obtain mailAdditionalApi fail");
            }
        }
    }

    /**
     * Works only for valid accounts. Tag "11" (the number 11 as text) is added to or removed from
     * the local list after the server accepts the change, and updateSignBanner then redraws from
     * the new tags. remove drops only one copy of the tag.
     */
    private void markImportant(final boolean important) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-624172426")) {
            if (this.mailDetail == null) {
                return;
            }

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
                MailSupport.handleMailTagAction(this.accountName, Arrays.asList(new String[]{this.mailDetail.serverId}), String.valueOf(11), important, callback);
            } else {
                Logger2.verbose("MailBaseDetailFragment", StringUtils2.concatStrings("not support not markMailImportant for accountName: ", this.accountName, " not alimail account"));
            }
        } else {
            ipChange.ipc$dispatch("-624172426", new Object[]{this, Boolean.valueOf(important)});
        }
    }

    /**
     * Flips the read flag on the server and locally without waiting for a result, then updates the
     * unread badge. The tracker event is chosen from the state before the flip.
     */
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
        if (isRead) {
            MailTracker.onMailDetailMoreTokenUnread();
        } else {
            MailTracker.onMailDetailMoreTokenRead();
        }
        MailApi mailApi = AlimeiSdkProxy.getMailApi(this.accountName);
        if (mailApi != null) {
            mailApi.changeMailReadStatus(!isRead, null, this.mailDetail.serverId);
            this.mailDetail.isRead = !isRead;
            updateUnreadBadge();
            return;
        }
        Logger2.verbose("MailBaseDetailFragment", "doReadUnreadAction fail for mailApi is null");
    }

    /**
     * Opens the tag page with request code 3; handleAddTagResult applies the tags it returns.
     */
    private void openMailTagPage() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1740403226")) {
            ipChange.ipc$dispatch("-1740403226", new Object[]{this});
        } else if (this.mailDetail != null) {
            Bundle bundle = new Bundle(2);
            bundle.putString("account_name", this.accountName);
            bundle.putString("mail_server_id", this.mailDetail.serverId);
            openPageForResult("/mailmarkmailtag", bundle, 3);
        }
    }

    /**
     * Menu action 21: asks the host to reply to this mail.
     */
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

    /**
     * Shows the language label only when all of these hold: isTranslating, bodyLoaded (set by
     * onComplete), translation supported for the account, translation enabled in its feature
     * config, and the tool view exists. Example: a detected foreign language sets isTranslating,
     * but the label waits until onComplete sets bodyLoaded and calls this again.
     */
    private void refreshTranslateTool() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1223553076")) {
            ipChange.ipc$dispatch("-1223553076", new Object[]{this});
        } else if (this.isTranslating && this.bodyLoaded && AccountNameUtils.isTranslateSupported(this.accountName) && GeneralFeatureConfigHelper.isTranslationEnable(this.accountName) && this.translateTool != null) {
            this.translateTool.showLanguageLabel();
        }
    }

    /**
     * Passes the flag to the host's onReplyAll as isGroup, together with the mail's server id.
     */
    private void notifyFlagChanged(boolean flagged) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-924420600")) {
            MailSnippetModel snippetModel = this.mailDetail;
            if (snippetModel == null) {
                return;
            }
            MailDetailActionListener mailDetailActionListener = this.actionListener;
            if (mailDetailActionListener != null) {
                mailDetailActionListener.onReplyAll(snippetModel.serverId, flagged);
            }
        } else {
            ipChange.ipc$dispatch("-924420600", new Object[]{this, Boolean.valueOf(flagged)});
        }
    }

    /**
     * An empty id returns at once. Otherwise it queries the folder of type 7, calls
     * moveMailToNewFolder with that folder's id and the given id, and leaves the screen through
     * onBack.
     */
    private void moveToTrashFolder(final String trashFolderId) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "908524108")) {
            if (!TextUtils.isEmpty(trashFolderId)) {
                FolderApi folderApi = AlimeiSdkProxy.getFolderApi(this.accountName);
                if (folderApi != null) {
                    Callback2<FolderModel> callback = new Callback2<FolderModel>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onSuccess(FolderModel folderModel) {
                            IpChange ipChange = $ipChange;
                            if (!AndroidInstantRuntime.support(ipChange, "-58577919")) {
                                if (MailBaseDetailFragment.this.isActive()) {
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
                    folderApi.queryFolderByType(7, new MailCheckCallback(this.mailId, callback));
                } else {
                    Logger2.verbose("MailBaseDetailFragment", "moveToTrashFolder fail for folderApi is null");
                }
            }
        } else {
            ipChange.ipc$dispatch("908524108", new Object[]{this, trashFolderId});
        }
    }

    /**
     * A success stores the returned flag in canRevoke (null counts as false) and opens the
     * participants page. A failure shows the revoke-failed toast if the fragment is still active.
     */
    private void revokeMail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "818097981")) {
            ipChange.ipc$dispatch("818097981", new Object[]{this});
            return;
        }
        Callback2<Boolean> callback = new Callback2<Boolean>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(Boolean aBoolean) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "305266073")) {
                    if (MailBaseDetailFragment.this.isActive()) {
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
                    if (MailBaseDetailFragment.this.isActive()) {
                        ToastUtils2.showShortToast(MailBaseDetailFragment.this.getActivity(), UiResourceIds.revokeMailFailed);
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

    /**
     * A blank language is only logged. Any other result marks detection as done; when it differs
     * from the account's default target language, translation is armed and the label is refreshed.
     * Example: "en" detected with a default target of "fr" sets isTranslating.
     */
    private void onLanguageDetected(String mailLanguage) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1379128507")) {
            ipChange.ipc$dispatch("-1379128507", new Object[]{this, mailLanguage});
        } else if (StringUtils2.isBlank(mailLanguage)) {
            Logger2.verbose("MailBaseDetailFragment", "[onDetectLanguageEnd] mailLanguage is null or empty");
        } else {
            this.languageDetected = true;
            if (!mailLanguage.equals(AccountNameUtils.getDefaultTargetLanguage(this.accountName))) {
                this.isTranslating = true;
                refreshTranslateTool();
            }
        }
    }

    /**
     * Reports without a callback and leaves the screen right away when the activity is alive and a
     * listener is set.
     */
    private void reportSpam(String serverId) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "393795086")) {
            MailApi mailApi = AlimeiSdkProxy.getMailApi(this.accountName);
            if (mailApi != null) {
                mailApi.reportSpam(serverId, null);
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

    /**
     * Images open the preview over the whole attachmentList at the tapped position. Other types
     * open the local file when it exists, after its content uri has been filled in. If the file is
     * missing, the preview screen downloads it and pendingAction records Open, so onActivityResult
     * opens it when the download result comes back.
     */
    private void openAttachment(int position, AttachmentModel attachment) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-1007222015")) {
            if (!ensureAccountReady()) {
                return;
            }
            String mimeType = MimeTypeUtil.resolveMimeType(attachment.name, attachment.contentType);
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
                this.pendingAction.set(attachment.attachmentId, ActionType.Open, position);
            }
        } else {
            ipChange.ipc$dispatch("-1007222015", new Object[]{this, Integer.valueOf(position), attachment});
        }
    }

    /**
     * Used when createContentView fails; an exception while finishing is logged.
     */
    private void finishHostActivity() {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-1082516325")) {
            try {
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

    /**
     * True only for a model whose action type is set and not UNKNOWN. For a null model or an
     * unknown type, beforeMailLoad and handleLoadError run their runnable directly.
     */
    private boolean preCheckMailActionType(MailDetailModel mailDetailModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1464512790")) {
            return ((Boolean) ipChange.ipc$dispatch("-1464512790", new Object[]{this, mailDetailModel})).booleanValue();
        }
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

    /**
     * Reopens the mail for editing by its local id (getId), not by its server id.
     */
    private void openCompose() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1864932646")) {
            ipChange.ipc$dispatch("-1864932646", new Object[]{this});
        } else if (this.mailDetail != null) {
            MessageComposeOpen.openReeditMail(getActivity(), this.mailDetail.getId());
        }
    }

    /**
     * Acts only on RESULT_OK (-1) with data. The returned tags replace the model's only when the
     * returned server id equals mailId, so a result for another mail is ignored.
     */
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
            if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(this.mailId) && TextUtils.equals(serverId, this.mailId)) {
                this.mailDetail.tags = data.getStringArrayListExtra("android.intent.extra.STREAM");
                updateTagView();
            }
        }
    }

    /**
     * Registers at most one listener. loadInlineAttachments calls this before each download in
     * case releaseResources removed the listener.
     */
    private void initAttachmentDownloadListener() {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-111080979")) {
            if (this.attachmentDownloadListener == null) {
                this.attachmentDownloadListener = new AttachmentDownloadListener(this);
                MailFacade.getStorage().registerEventListener(this.attachmentDownloadListener, "basic_AttachmentDownload");
            }
        } else {
            ipChange.ipc$dispatch("-111080979", new Object[]{this});
        }
    }

    /**
     * Result of the create-document picker opened by saveAttachment. It finds the pending
     * attachment in the panel list. A local file is copied to the chosen uri now. A missing one is
     * downloaded first through the preview screen with request code 1, with fileUri kept so that
     * onActivityResult's Save branch copies it afterwards.
     */
    private void handleSaveAttachmentResult(int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-1663486935")) {
            // Acts only on RESULT_OK with returned data while the account is ready; every
            // other case returns without a message.
            if (this.accountReady && resultCode == Activity.RESULT_OK && data != null) {
                Uri uri2 = data.getData();
                if (uri2 != null && this.pendingAction != null && !TextUtils.isEmpty(this.pendingAction.attachmentId)) {
                    String attachmentName = null;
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
                    // With this switch on, a missing contentUri does not stop the flow at the next
                    // check; the download branch further down is used instead.
                    boolean mAttachmentForbiddenForCollab = MailFeatureFlags.isAttachmentDownloadForbidden();
                    if (targetAttachmentModel == null || TextUtils.isEmpty(attachmentName)) {
                        ToastUtils2.showShortToast(getActivity(), getResources().getString(UiResourceIds.saveAttachmentFailed));
                        return;
                    } else if (!mAttachmentForbiddenForCollab && TextUtils.isEmpty(targetAttachmentModel.contentUri)) {
                        ToastUtils2.showShortToast(getActivity(), getResources().getString(UiResourceIds.saveAttachmentFailed));
                        return;
                    } else {
                        this.fileUri = uri2;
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
    protected TitleBarWebViewFooterView attachmentFooterView;
    protected TextView draftText;

    private TextView attachmentCountView;

    protected ViewStub attachmentStub;

    /**
     * 21 means reply and 22 means reply all (the DISPLAY_ constants). updateDisplayMode sets it,
     * and showQuickReply passes it to the quick reply sheet.
     */
    private int displayMode = 22;

    /**
     * Dispatch for the more-actions sheet. Codes 17 and 18 both flip the read state, 70 and 71
     * mark and unmark important, and 19, 20 and 72 go through updateMailTag with tags "1" and "2".
     * Unknown codes do nothing.
     */
    private void handleAction(MenuItem2 item) {
        switch (item.getAction()) {
            case 0:
                MailTracker.onMailDetailMoreDeleteClick();
                showConfirmDialog();
                break;
            case 64:
                openParticipants();
                break;
            case 2:
                MailTracker.onMailDetailMoreMoveClick();
                doMove();
                break;
            case 66:
                MailTracker.onMailActionSpam();
                reportFishingMail();
                break;
            case 21:
                MailTracker.onMailDetailMoreReplyClick();
                notifyPrimaryAction();
                break;
            case 23:
                MailTracker.onMailDetailMoreForwardClick();
                performForward();
                break;
            case 74:
                MailTracker.onMailDetailMoreReeditClick();
                openCompose();
                break;
            case 79:
                MailTracker.onMailDetailMoreReplyAllTap();
                notifyFlagChanged(true);
                break;
            case 22:
                MailTracker.onMailDetailMoreReplyAllClick();
                notifyFlagChanged(false);
                break;
            case 70:
                MailTracker.onMailDetailMoreTokenImportant();
                markImportant(true);
                break;
            case 71:
                MailTracker.onMailDetailMoreTokenImportant();
                markImportant(false);
                break;
            case 17:
            case 18:
                toggleReadStatus();
                break;
            case 7:
                MailTracker.onMailDetailMoreAddTag();
                openMailTagPage();
                break;
            case 26:
                MailTracker.onMailDetailMoreTrashMailClick2();
                showBottomMenu();
                break;
            case 65:
                reportOrTrustSpam(false);
                break;
            case 63:
                MailTracker.onMailDetailMoreRevokeMailClick();
                showDateDialog();
                break;
            case 19:
                MailTracker.onMailDetailMoreTokenFollow();
                updateMailTag("1", true);
                break;
            case 20:
                MailTracker.onMailDetailMoreTokenUnfollow();
                updateMailTag("1", false);
                break;
            case 72:
                MailTracker.onMailDetailMoreTokenComplete();
                updateMailTag("2", true);
                break;
            case 80:
                MailTracker.onMailDetailMoreTranslate();
                translateMail();
                break;
            case 81:
                MailTracker.onMailDetailMoreRevokeTranslate();
                triggerActionHelper();
                break;
            default:
                break;
        }
    }

    /**
     * Invalid accounts get the unavailable toast. A true result shows a success toast and leaves
     * the screen; false or null shows the failure toast.
     */
    private void reportFishingMail() {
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
     * Flips contentPanel and switches the fromView label between its expand and collapse texts.
     * clearDetailViews resets the panel to hidden.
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
     * fallToTrash is passed straight to the service: true from the report item and false from the
     * trust items. The result handling is the same as in reportFishingMail.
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
     * Only 21 and 22 change the texts; any other value is stored in displayMode and leaves the
     * texts unchanged.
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
     * Posted to the handler, and isActive is checked again when the post runs. A non-empty draft
     * replaces the draft line; an empty one restores the mode's default text through
     * updateDisplayMode.
     */
    private void setSecondaryText(final String text) {
        if (!isActive()) {
            return;
        }

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isActive()) {
                        return;
                    }

                    if (!TextUtils.isEmpty(text)) {
                        draftText.setText(text);
                    } else {
                        updateDisplayMode(displayMode);
                    }
                }
            });
        }
    }

    /**
     * Needs a mail and a valid account. The dialog receives the mail's timestamp, and revokeMail
     * as its click action.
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
        // Only entries with a content id count, and a single missing file is enough to return
        // true.
        if(attachmentMap == null || attachmentMap.size() == 0) {
            return false;
        }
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

    /**
     * Menu action 81: clears the current translation.
     */
    private void triggerActionHelper() {
        if(actionHelper != null) {
            actionHelper.clearTranslation();
        }
    }

    /**
     * First step of saving: records Save and the position in pendingAction, then opens a
     * create-document picker named after the attachment with request code 2.
     */
    private void saveAttachment(int position, AttachmentModel am) {
        if (!ensureAccountReady()) {
            return;
        }

        pendingAction.set(am.attachmentId, ActionType.Save, position);
        FileUtils2.startCreateDocumentPicker(this, 2, am.name);
    }

    /**
     * getArguments() must not be null here. Missing keys leave the fields unchanged, and an empty
     * mail_common_key falls back to the current account.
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
        if (TextUtils.isEmpty(accountName)) {
            accountName = MailFacade.getAccountApi().getCurrentAccountName();
        }
    }

    /**
     * Copies on a named background task and posts the result toast through the handler. Only
     * IOException is caught. It returns at once while accountReady is false.
     */
    private void copyFileToUri(final Uri source, final Uri target) {
        if (!accountReady) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = new FileInputStream(source.getPath());
                    OutputStream os = ArtifactRegistry.getContext().getContentResolver().openOutputStream(target);
                    FileUtils2.copyStream(is, os);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showShortToast(getActivity(), StringRes2.saveSuccess);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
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
     * Requires mailDetail. It clears both collections, then sorts the attachments: type 0 goes to
     * attachmentList with the sizes summed, type 1 goes to attachmentMap by id, and null entries
     * and other types are skipped. Example: files of 1000 and 2000 bytes plus one inline image
     * give a summary of "2" and formatFileSize(3000), and a map with one entry.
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
                attachmentSummaryText.setText(String.format(getString(UiResourceIds.attachmentSummaryFormat),String.valueOf(attachmentList.size()), FileUtils2.formatFileSize(attachmentTotalSize)));
                checkAttachmentVirus();
            } else {
                attachmentFooterView.setVisibility(View.GONE);
            }
        } else {
            attachmentFooterView.setVisibility(View.GONE);
        }

        updateAttachmentCount();
        updateActionBarVisibility();
    }

    /**
     * Scans only type 0 attachments of this message (messageId equal to mailDetail.getId()), keyed
     * by attachmentId. Results for unknown ids are skipped, and matching models get virusStatus
     * set in place. A failure posts a toast through the handler.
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
                    am.virusStatus = vm.getVirus();
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                handler.post(new Runnable() {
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
        if(null != mailApi) {
            mailApi.scanAttachmentVirus(mailDetail.getId(), new MailCheckCallback<List<AttachmentVirusModel>>(mailId, callback));
        }
    }

    /**
     * Writes the date, time and year in 24-hour abbreviated form into ccView, then runs the
     * external recipient check again.
     */
    private void updateDateText() {
        if (null == mailDetail) {
            return;
        }

        String timestamp = DateUtils.formatDateTime(MailFacade.getContext(), mailDetail.timeStamp, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
        ccView.setText(timestamp);

        checkExternalRecipients();
    }

    /**
     * Inflates the event card layout through attachmentStub only once; later calls return early
     * because eventCardView is already set.
     */
    private void inflateEventCard() {
        if (eventCardView != null) {
            return;
        }

        int eventCardPluginViewId = ViewIds.eventCardView;
        attachmentStub.setInflatedId(eventCardPluginViewId);
        attachmentStub.setLayoutResource(LayoutIds.eventCard);
        View viewObj = attachmentStub.inflate();
        viewObj.setVisibility(View.VISIBLE);
        eventCardView = (EventCardView) findViewIn(viewObj, eventCardPluginViewId);
    }

    /**
     * Share path: a local file is shared at once. Otherwise the preview screen downloads it with
     * request code 1, and pendingAction records Share for onActivityResult.
     */
    private void openAttachment2(int attTargetPos, AttachmentModel am) {
        if (!ensureAccountReady()) {
            return;
        }

        if (AttachmentFileUtils2.isAttachmentExists(am)) {
            AttachmentFileUtils2.ensureContentUri(am);
            FileUtils2.shareUriFile(getActivity(), Uri.parse(am.contentUri), am.name);
        } else {
            AttachmentPreviewActivity.startForFragment(this,
                    1, accountName, true, attachmentPanel.getAttachmentModelList(), attTargetPos, this.loaded);
            pendingAction.set(am.attachmentId, ActionType.Share, attTargetPos);
        }
    }

    /**
     * accountReady is computed before the observer is registered, so with no displayer downloads
     * stay allowed.
     */
    private void initDisplayer() {
        permissionDisplayer = AlimeiSdkProxy.getPermissionDisplayer(accountName);
        updateDownloadPermission();
        if (null == permissionDisplayer) {
            return;
        }
        permissionDisplayer.registerObserver(displayerObserver);
        permissionDisplayer.forceReload();
    }

    /**
     * Values stored in displayMode: 0x15 is 21 (reply) and 0x16 is 22 (reply all).
     */
    private static final int DISPLAY_FROM_ONLY = 0x15;
    private static final int DISPLAY_REPLY_ALL = 0x16;

    private static final String FRAGMENT_TAG_MORE_ACTION = "more";
    private static final String FRAGMENT_TAG_QUERY_REPLY = "quickReply";
    private ViewGroup bottomContainer;
    protected View headerView;
    private ViewGroup footerContainer;
    private ViewGroup attachmentLayout;
    private View bottomBar2;
    private TextView calendarStatusView;
    protected View encryptTipView;
    protected View embeddedTitleBarView;
    protected TextView embeddedDateView;
    protected View bodyContainer2;
    protected ViewStub stub;

    /**
     * embeddedTitleBarView follows isLoading and embeddedDateView follows isShowRetry; the retry
     * case also blanks both hint texts. Example: (false, false) after a successful load hides both
     * views.
     */
    protected void setLoadingState(boolean isLoading, boolean isShowRetry) {
        setViewVisible(embeddedTitleBarView, isLoading);
        setViewVisible(embeddedDateView, isShowRetry);
        if (isShowRetry) {
            setHintTexts(" ", " ");
        }
    }

    /**
     * 绑定邮件头信息
     */
    private void bindHeaderInfo() {
        if (mailDetail == null) {
            return;
        }

        // attachmentCountView shows the recipients format filled with all the recipients, despite
        // its name.
        attachmentCountView.setText(String.format(getString(UiResourceIds.recipientsFormat), MailUtils.getAllRecipients(mailDetail)));

        // Each container is emptied before it is filled, so repeated binds do not add duplicate
        // rows. A section with no addresses hides its row.
        contactsContainer.removeAllViews();
        if (mailDetail.from != null) {
            bottomBar.setVisibility(View.VISIBLE);
            View view = createAddressDetailItem(mailDetail.from);
            if (view != null) {
                contactsContainer.addView(view);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        footerContainer.removeAllViews();
        if (!CollectionUtils2.isCollectionEmpty(mailDetail.to)) {
            contentBar.setVisibility(View.VISIBLE);
            List<AddressModel> toList = mailDetail.to;
            for (AddressModel to : toList) {
                View view = createAddressDetailItem(to);
                if (view != null) {
                    footerContainer.addView(view);
                }
            }
        } else {
            contentBar.setVisibility(View.GONE);
        }

        attachmentContainer2.removeAllViews();
        if (!CollectionUtils2.isCollectionEmpty(mailDetail.cc)) {
            ccRow.setVisibility(View.VISIBLE);
            List<AddressModel> ccList = mailDetail.cc;
            for (AddressModel cc : ccList) {
                View view = createAddressDetailItem(cc);
                if (view != null) {
                    attachmentContainer2.addView(view);
                }
            }
        } else {
            ccRow.setVisibility(View.GONE);
        }

        attachmentLayout.removeAllViews();
        if (!CollectionUtils2.isCollectionEmpty(mailDetail.bcc)) {
            bccRow.setVisibility(View.VISIBLE);
            List<AddressModel> bccList = mailDetail.bcc;
            for (AddressModel bcc : bccList) {
                View view = createAddressDetailItem(bcc);
                if (view != null) {
                    attachmentLayout.addView(view);
                }
            }
        } else {
            bccRow.setVisibility(View.GONE);
        }

        String time = DateUtils.formatDateTime(MailFacade.getContext(), mailDetail.timeStamp,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_ABBREV_ALL);
        sendTimeView.setText(time);

    }

    /**
     * Password prompt with masked text. Touches outside and the back key cannot close it, so the
     * user must pick a button: the positive button runs listener (going back) and the neutral
     * button passes the text to callback.
     */
    private void showConfirmDialog(com.alibaba.mail.base.ResultCallback<String> callback, View.OnClickListener listener) {
        InputDialog inputDialog = InputDialog.create4(getActivity());
        //设置标题
        inputDialog.setTitle(UiResourceIds.passwordDialogTitle);
        inputDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.setBackKeyBlocked(true);
        inputDialog.addPositiveButton(getString(UiResourceIds.dialogPositive), view -> onDialogButtonClick(listener, inputDialog, view));
        inputDialog.addNeutralButton(getString(UiResourceIds.dialogNeutral), (v) -> onInputConfirm(inputDialog, callback, v));
        inputDialog.show();
    }

    /**
     * Inflates the reminder stub once, keeping its root in bodyContainer2 and its text view in
     * dateText.
     */
    private void inflateStub() {
        if (bodyContainer2 == null) {
            stub.setInflatedId(com.alibaba.alimei.ui.library.ResourceIds.stubInflatedId);
            stub.setLayoutResource(com.alibaba.alimei.ui.library.LayoutIds2.detailStub);
            bodyContainer2 = stub.inflate();
            dateText = findViewIn(bodyContainer2, com.alibaba.alimei.ui.library.ResourceIds.stubTextView);
        }
    }

    /**
     * Works like setLoadingState(false, true), but also sets the retry hint and removes the date
     * view's click listener set in createContentView, so later taps on it no longer reach onClick.
     */
    private void showRetryState() {
        setViewVisible(embeddedTitleBarView, false);
        setViewVisible(embeddedDateView, true);
        setHintTexts(" ", " ");
        embeddedDateView.setOnClickListener(null);
        embeddedDateView.setText(UiResourceIds.retryHint);
    }

    /**
     * Shows encryptTipView for plain mails or when encrypted forwarding is allowed. Reply all is
     * chosen when UiUtilities finds several recipients relative to addressSet. A saved quick reply
     * draft then overwrites the draft line that updateDisplayMode just set, so the order of these
     * steps matters.
     */
    private void updateEncryptionTip() {
        if (mailDetail == null) {
            return;
        }
        boolean visible = !mailDetail.isEncryptMail() || CustomFeatureConfigHelper.canE2EEptMailForward(accountName);
        encryptTipView.setVisibility(visible ? View.VISIBLE : View.GONE);

        int mode = UiUtilities.hasMultipleRecipients(accountName, addressSet, mailDetail) ?
                DISPLAY_REPLY_ALL : DISPLAY_FROM_ONLY;
        updateDisplayMode(mode);

        if (!TextUtils.isEmpty(mailDetail.draftBrief)) {
            draftText.setText(mailDetail.draftBrief);
        }
    }

    /**
     * 显示更多菜单
     * @param anchorView 需要展示在 MenuPopupWindow 的对象
     */
    private void showOverflowMenu(View anchorView) {
        // Item 18 flips the read state; item 26 calls refreshSubject, which reports the mail as
        // spam.
        MenuPopupWindow popupWindow = new MenuPopupWindow(getActivity());
        popupWindow.setItems(
                MenuItem2.ofTitle(18, getString(UiResourceIds.menuToggleRead)),
                MenuItem2.ofTitle(26, getString(UiResourceIds.menuRefresh))
        );
        popupWindow.showAnchoredTo(anchorView);
        popupWindow.setOnMenuItemClickListener(new MenuItemClickListener<MenuPopupWindow>() {
            @Override
            public void onMenuItemClick(MenuItem2 item, MenuPopupWindow popupWindow) {
                int id = item.getAction();
                if (id == 18) {
                    toggleReadStatus();
                } else if (id == 26) {
                    refreshSubject();
                }
            }
        });
    }

    /**
     * The revoke status is queried only for mails in the send folder.
     */
    private void handleSendFolder() {
        if (mailDetail == null) {
            return;
        }
        if (FolderModel.isSendFolder(mailDetail.folderType)) {
            queryRevokeStatus();
        }
    }

    /**
     * The sheet's width is the screen width, or the measured root width when that is narrower: a
     * 1080 screen with a 720 root gives 720. Its listener answers the sheet from this fragment's
     * state: whether the translate tool is showing, whether a supported language is available,
     * canRevoke, and the account's own addresses.
     */
    private void showMoreActions() {
        if (mailDetail == null) {
            return;
        }
        int minWidth = activity.getResources().getDisplayMetrics().widthPixels;

        View rootView = getView();
        if (rootView != null && rootView.getMeasuredWidth() > 0 && rootView.getMeasuredWidth() < minWidth) {
            minWidth = rootView.getMeasuredWidth();
        }
        boolean canForward = !isForwardBlocked();
        MailMoreActionFragment fragment = MailMoreActionFragment.newInstance(accountName, mailDetail.serverId, canForward, minWidth);
        fragment.setListener(new MailMoreActionFragment.MoreActionListener() {
            @Override
            public void onActionClick(MenuItem2 action) {
                handleAction(action);
            }

            @Override
            public boolean canAddContact(String mailId) {
                return actionHelper != null && actionHelper.isToolViewShowing();
            }

            @Override
            public boolean isContactAdded(String mailId) {
                return actionHelper != null && actionHelper.isSupportedLanguageAvailable();
            }

            @Override
            public MailDetailModel getMailDetail(String mailId) {
                return mailDetail;
            }

            @Override
            public boolean isPinned(String mailId) {
                return canRevoke;
            }

            @Override
            public Set<String> getOwnerAddresses(String mailId) {
                if (!TextUtils.isEmpty(mailId) && addressSet.contains(mailId)) {
                    return addressSet;
                }
                return TextUtils.isEmpty(mailId) ? null : Collections.singleton(mailId);
            }
        });
        fragment.show(activity.getSupportFragmentManager(), FRAGMENT_TAG_MORE_ACTION);
    }

    /**
     * Encryption status wins: the signature status is read only when smimeRecvEncrypt is empty.
     * Values are compared without case, and unknown values leave the views as they were. Example:
     * no encryption status and an expired signature show bottomContainer with the error title and
     * the untrusted description.
     */
    private void updateSmimeStatus() {
        //先查看header是否有加密信息,如果都没有则都不显示
        if (mailDetail != null && mailDetail.headerModel != null) {
            if (TextUtils.isEmpty(mailDetail.headerModel.smimeRecvSign) &&
                    TextUtils.isEmpty(mailDetail.headerModel.smimeRecvEncrypt)) {
                bottomContainer.setVisibility(View.GONE);
                headerDivider.setVisibility(View.GONE);
                attachmentContainer.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(mailDetail.headerModel.smimeRecvEncrypt)) {
                    String encryptValue = mailDetail.headerModel.smimeRecvEncrypt;
                    if (encryptValue.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_SUCCESS.getValue())) {
                        headerDivider.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.GONE);
                        attachmentContainer.setVisibility(View.GONE);
                    } else if (encryptValue.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_BAD_DATA.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.GONE);
                        attachmentContainer.setVisibility(View.VISIBLE);
                        dateView.setText(UiResourceIds.smimeEncryptBadData);
                        headerView.setVisibility(View.GONE);
                    } else if (encryptValue.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_NOT_VALID.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.GONE);
                        attachmentContainer.setVisibility(View.VISIBLE);
                        dateView.setText(UiResourceIds.smimeEncryptNotValid);
                        headerView.setVisibility(View.GONE);
                    } else if (encryptValue.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_NO_KEY.getValue())
                            || encryptValue.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_NEED_DECRYPT.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.GONE);
                        attachmentContainer.setVisibility(View.VISIBLE);
                        dateView.setText(UiResourceIds.smimeEncryptNoKey);
                        headerView.setVisibility(View.VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(mailDetail.headerModel.smimeRecvSign)) {
                    String signValue = mailDetail.headerModel.smimeRecvSign;
                    if (signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_SUCCESS.getValue())) {
                        headerDivider.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.GONE);
                        attachmentContainer.setVisibility(View.GONE);
                    } else if (signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_EXPIRED.getValue()) ||
                            signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_UNTRUST.getValue()) ||
                            signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_REVOKED.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.VISIBLE);
                        attachmentContainer.setVisibility(View.GONE);
                        signStatusTitle.setText(UiResourceIds.smimeSignErrorTitle);
                        signStatusDesc.setText(UiResourceIds.smimeSignUntrustedDesc);
                    } else if (signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_NOT_VALID.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.VISIBLE);
                        attachmentContainer.setVisibility(View.GONE);
                        signStatusTitle.setText(UiResourceIds.smimeSignNotValidTitle);
                        signStatusDesc.setText(UiResourceIds.smimeSignNotValidDesc);
                    } else if (signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_BAD_DATA.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.VISIBLE);
                        attachmentContainer.setVisibility(View.GONE);
                        signStatusTitle.setText(UiResourceIds.smimeSignErrorTitle);
                        signStatusDesc.setText(UiResourceIds.smimeSignBadDataDesc);
                    }
                }
            }
        } else {
            bottomContainer.setVisibility(View.GONE);
            headerDivider.setVisibility(View.GONE);
            attachmentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same width rule as showMoreActions. On dismiss the draft, which is empty after a
     * cancel, is saved on the model and through MailApi, then shown, or replaced by the default
     * text, by setSecondaryText.
     */
    private void showQuickReply() {
        if (mailDetail == null) {
            return;
        }
        int minWidth = activity.getResources().getDisplayMetrics().widthPixels;

        View rootView = getView();
        if (rootView != null && rootView.getMeasuredWidth() > 0 && rootView.getMeasuredWidth() < minWidth) {
            minWidth = rootView.getMeasuredWidth();
        }
        boolean canForward = !isForwardBlocked();
        QuickReplyFragment fragment = QuickReplyFragment.newInstance(accountName, mailboxName, mailDetail.serverId,
                displayMode, canForward, minWidth);
        fragment.setListener(new QuickReplyFragment.QuickReplyListener() {
            @Override
            public void onDismissed(boolean isCancel, String content) {
                if (isCancel) {
                    content = "";
                }

                mailDetail.draftBrief = content;
                MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
                if (mailApi != null) {
                    mailApi.saveQuickReplyContent(mailDetail, null);
                }
                if (!ViewUtils2.isActivityFinished(hostActivity)) {
                    setSecondaryText(content);
                }
            }

            @Override
            public void onActionChanged(int action) {
                updateDisplayMode(action);
            }

            @Override
            public void onSenderChanged(String address) {
                mailboxName = address;
            }

            @Override
            public Set<String> getAliases(String emailAddress) {
                if (!TextUtils.isEmpty(emailAddress) && addressSet.contains(emailAddress)) {
                    return addressSet;
                }

                return TextUtils.isEmpty(emailAddress) ? null : Collections.singleton(emailAddress);
            }
        });
        fragment.show(activity.getSupportFragmentManager(), FRAGMENT_TAG_QUERY_REPLY);
    }


    /**
     * An empty subject shows the no-subject text; the subject is parsed as HTML before display.
     */
    private void bindSubject() {
        String subject = TextUtils.isEmpty(mailDetail.subject)? MailFacade.getContext().getString(UiResourceIds.noSubject) : mailDetail.subject;
        subjectView.setText(Html.fromHtml(subject));
    }

    //提示邮件的加密信息
    private void showSmimeDialog() {
        // Does nothing for mails without S/MIME status. Otherwise the sender, written as
        // name<address>, is inserted into the dialog message.
        if (mailDetail != null && mailDetail.headerModel != null) {
            if (TextUtils.isEmpty(mailDetail.headerModel.smimeRecvSign) &&
                    TextUtils.isEmpty(mailDetail.headerModel.smimeRecvEncrypt)) {
                return;
            } else {
                StringBuilder builder = new StringBuilder();
                if (mailDetail.from != null) {
                    builder.append(mailDetail.from.getName()).append("<").append(mailDetail.from.address).append(">");
                }
                String message = String.format(getString(UiResourceIds.smimeDialogMessage), builder.toString());
                DialogFactory.showDialog(
                        activity, getString(UiResourceIds.smimeDialogTitle), message,
                        getString(UiResourceIds.confirm),
                        null, null
                );
            }
        }

    }

    /**
     * Logs each progress step with the current time; setupWebView installs it.
     */
    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.e("test", "onProgress:" + newProgress + ", time = " + System.currentTimeMillis());
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 设置 Web View
     */
    private void setupWebView() {
        // Called from onActivityCreated, after createContentView has set webView; without a web
        // view it returns.
        if(webView == null) {
            return;
        }
        //获取WebView配置对象
        WebSettings webSettings = webView.getSettings();

        PackageManager packageManager = hostActivity.getApplicationContext().getPackageManager();
        boolean hasFormFactor = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        // 将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true);
        // 无多点触控时显示缩放控件
        ReflectionUtil.invokeMethod(WebSettings.class, webSettings, "setDisplayZoomControls", new Class[]{boolean.class}, new Object[]{!hasFormFactor});

        // 支持缩放
        webSettings.setSupportZoom(true);
        //设置内置的缩放控件
        webSettings.setBuiltInZoomControls(true);

        webView.setDrawingCacheEnabled(false);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // MailLanguageDetector starts language detection each time a page finishes loading.
        webView.setWebViewClient(new MailLanguageDetector());
        // 支持JS
        webSettings.setJavaScriptEnabled(true);
        // 添加HOST接口
        webView.addJavascriptInterface(webView, "App");
        // Removes any interface named searchBoxJavaBridge_, so page scripts cannot reach one by
        // that name.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        WebViewSettingsHelper.setupWebSettings(ArtifactRegistry.getContext(), webSettings);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Remote web content debugging is turned on only when the app is built with the debuggable
        // flag.
        if (getActivity() != null && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        //禁止密码保存
        webSettings.setSavePassword(false);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片



        // Turns off over-scroll on every version newer than Gingerbread.
        if (SystemUtils.getSdkVersion() > Build.VERSION_CODES.GINGERBREAD) {
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }

        webView.setOnScrollChangedListener(this);

        webView.setWebChromeClient(new ProgressChromeClient());

    }
    protected TextView summaryView;
    private TextView previewView;
    /**
     * Watermark returned by getWaterMark for confidential mail; updateBodyInUI injects it into the
     * body.
     */
    private String watermarkText;
    protected Uri mailUri;
    private View dividerView;
    private TextView titleView;
    private ViewGroup headerContainer;
    private boolean detailLoaded = false;

    /**
     * Shown only when there is no host listener or the host is standalone. Cancel only dismisses,
     * and the move-to-trash button calls moveToTrashFolder with the given id. Any error while
     * building the dialog is logged.
     */
    private void showActionDialog(final String id) {
        if (actionListener != null && !actionListener.isStandalone()) {
            return;
        }
        try {
            final FragmentActivity activity = getActivity();
            if (ViewUtils2.isActivityFinished(activity)) {
                return;
            }
            final BaseDialog2 dialog = BaseDialog2.create2(activity);
            dialog.setTitle(UiResourceIds.deleteMailTitle);
            dialog.setMessage(UiResourceIds.deleteMailMessage);
            dialog.addPositiveButton(activity.getString(UiResourceIds.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.addNeutralButton(activity.getString(UiResourceIds.moveToTrash), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToTrashFolder(id);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Throwable ex) {
            Logger2.errorWithThrowable("MailBaseDetailFragment", ex);
        }
    }

    private boolean canPerformAction(ActionType actionType) {
        // only opening, saving and sharing depend on the download permission
        if ((ActionType.Open == actionType)
                || (ActionType.Save == actionType)
                || (ActionType.Share == actionType)) {
            if (!accountReady) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bottom menu with items 26, 66 and 34; onPopupMenuItemClick handles the clicks.
     */
    private void showBottomMenu() {
        SlideFromBottomPopupWindow bottomMenuDialog = new SlideFromBottomPopupWindow(hostActivity);
        bottomMenuDialog.setItems(MenuItem2.ofTitle(26, getString(UiResourceIds.menuModify)),
                MenuItem2.ofTitle(66, getString(UiResourceIds.menuForward)),
                MenuItem2.ofTitle(34, getString(UiResourceIds.menuDelete)));

        bottomMenuDialog.setOnMenuItemClickListener(this::onPopupMenuItemClick);
        bottomMenuDialog.configure();
    }

    /**
     * Attaches the host activity to the translator.
     */
    private void shareAttachments() {
        if (actionHelper != null) {
            actionHelper.attachContext(hostActivity);
        }
    }

    /**
     * Shows the server message and the password dialog only for an INPUT_PASSWORD mail whose error
     * code is 589880; every other case runs runnable.
     */
    private void handleLoadError(MailDetailModel mailDetail, AlimeiSdkException exception, @NonNull Runnable runnable) {
        if (!preCheckMailActionType(mailDetail)) {
            runnable.run();
            return;
        }
        if (mailDetail.getMailActionType() == MailActionTypeEnum.INPUT_PASSWORD && exception != null &&
                exception.getRpcResultCode() == 589880) {
            ToastUtils2.showShortToast(ArtifactRegistry.getContext(), exception.getRpcResultMsg());
            // A typed password goes to onPasswordEntered, and the other button leaves the screen
            // through onBackClick.
            showConfirmDialog(tag -> onPasswordEntered(mailDetail, tag), view -> onBackClick(view));
        } else {
            runnable.run();
        }
    }

    /**
     * Gate before a loaded mail is shown. An INPUT_PASSWORD mail asks for a password unless logTag
     * already holds one; every other case runs runnable at once.
     */
    private void beforeMailLoad(MailDetailModel mailDetail, @NonNull Runnable runnable) {

        if (!preCheckMailActionType(mailDetail)) {
            runnable.run();
            return;
        }

        Logger2.warn("MailBaseDetailFragment", "[beforeMailLoad] actionType: " + mailDetail.getMailActionType());

        if (mailDetail.getMailActionType() == MailActionTypeEnum.INPUT_PASSWORD) {

            if (!TextUtils.isEmpty(logTag)) {
                runnable.run();
                return;
            }

            showConfirmDialog(tag -> onPasswordConfirmed(runnable, tag), view -> goBack(view));

        } else {
            runnable.run();
        }
    }

    private void updateDownloadPermission() {
        if (permissionDisplayer == null) {
            accountReady = true;
            return;
        }

        accountReady = permissionDisplayer.isAllow(DenyAction.DENY_DOWNLOAD_OR_SHARE);
    }

    /**
     * The count badge container shows only when a mail is loaded and it has regular attachments.
     */
    private void updateAttachmentCount() {
        int count = attachmentList.size();
        if (mailDetail != null && count > 0) {
            addressesContainer.setVisibility(View.VISIBLE);
            attachmentCountText.setText(count + "");
        } else {
            addressesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * True when there is no header or no encryption status; otherwise only ENCRYPT_SUCCESS passes.
     * loadMailBody stops when this is false, so mails with other encryption states are never
     * rendered.
     */
    private boolean isSmimeDecrypted() {
        if (mailDetail != null && mailDetail.headerModel != null) {
            if (TextUtils.isEmpty(mailDetail.headerModel.smimeRecvEncrypt)) {
                return true;
            }
            return mailDetail.headerModel.smimeRecvEncrypt.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_SUCCESS.getValue());
        }
        return true;
    }

    /**
     * Requires mailDetail, because loadAttachments reads it without a check. The steps run in this
     * order: status tag, header, attachments (which also set the count and the inline bar), reply
     * mode, then the revoke check for sent mail.
     */
    protected void refreshDetailViews() {
        updateStatusTag();
        updateHeaderViews();
        loadAttachments();
        updateEncryptionTip();
        handleSendFolder();
    }

    /**
     * The inline download bar shows only while the footer is visible and some inline image still
     * has no local file; tapping it hides the bar and starts the downloads.
     */
    private void updateActionBarVisibility() {
        if (!isFooterHidden() && hasInlineAttachments()) {
            actionBar.setVisibility(View.VISIBLE);
        } else {
            actionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the password and retries; because logTag is now set, loadMailBodyFromServer goes
     * through the search load.
     */
    private void onPasswordEntered(MailDetailModel mailDetail, String tag) {
        logTag = tag;
        loadMailBodyFromServer(!mailDetail.isConfientialityMail());
    }

    /**
     * Requires mailDetail; it records the current time as the read time on the server.
     */
    private void updateReadTimestamp() {

        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.changeMailReadTimestamp(null, mailDetail.serverId, System.currentTimeMillis());
        }
    }

    /**
     * Leaves through the host when a listener is set, otherwise through the activity's back press;
     * it does nothing once the activity is finishing.
     */
    private void onBackClick(View view) {
        if (!ViewUtils2.isActivityFinished(getActivity())) {
            if (actionListener != null) {
                actionListener.onBack();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Runs updateBodyInUI on a named task runner, and skips it if the fragment is no longer active
     * when the task starts.
     */
    private void updateBodyAsync(final String url, final String html) {
        Runnable bodyRunnable = new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    updateBodyInUI(url, html);
                }
            }
        };
        TaskRunnerFactory.createNamed("MailBaseDetailFragment").execute(bodyRunnable);
    }

    /**
     * Marks only unread mails, and only on the server; updateHeaderViews sets the local flag.
     */
    private void markMailAsRead() {
        if (mailDetail == null || mailDetail.isRead) {
            return;
        }
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.changeMailReadStatus(true, null, mailDetail.serverId);
        }
    }

    /**
     * Stores the password before the runnable runs, so the runnable's password branch sees a
     * non-empty logTag.
     */
    private void onPasswordConfirmed(Runnable runnable, String tag) {
        logTag = tag;
        runnable.run();
    }

    /**
     * Replaces cid image references with the inline attachments and strips scripts before the HTML
     * goes to the web view. sweepAngle is the screen width in scaled dp, and strokeWidth is 18
     * times scaledDensity over density: a 1080-pixel screen at scaledDensity 3 gives 360, and with
     * density also 3 the stroke is 18. Exceptions and OutOfMemoryError are logged and leave the
     * body as it was.
     */
    private void updateBodyInUI(final String url, final String bodyHtml) {
        String htmlText = bodyHtml;
        // confidential mails are rendered with a watermark background
        if (mailDetail != null && mailDetail.isConfientialityMail()) {
            htmlText = EmailDataFormat.injectWatermarkBackground(htmlText, watermarkText);
        }

        bodyUpdateTime = System.currentTimeMillis();
        AlimeilLogger.logDebugTagged("MailBaseDetailFragment", "updateBodyInUIFromPreScale");
        List<AttachmentModel> aList = new ArrayList<AttachmentModel>(attachmentMap.values());
        String html = MailUtils.removeScripts(MailUtils.replaceCidImages(htmlText, aList));
        try {
            RingConfig watermarkConfig = new RingConfig();
            watermarkConfig.tag = mailId;
            watermarkConfig.clockwise = true;

            if (hostActivity != null) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                watermarkConfig.startAngle = 0.0F;
                watermarkConfig.speed = 1.0f;
                watermarkConfig.title = null;
                float widthPixels = dm.widthPixels;
                float scaledDensity = dm.scaledDensity;
                watermarkConfig.sweepAngle = widthPixels / scaledDensity;
                watermarkConfig.strokeWidth = scaledDensity * 18.0F / dm.density;
            }
            webView.loadMailBody(url, html, watermarkConfig);
        } catch (Exception e) {
            Logger2.errorWithThrowable("MailBaseDetailFragment", e);
        } catch (OutOfMemoryError e) {
            Logger2.errorWithThrowable("MailBaseDetailFragment", e);
        }
    }

    /**
     * A valid account shows the flagged tag first and the important tag only for unflagged mail.
     * Other accounts can only show the flagged tag.
     */
    protected void updateStatusTag() {
        resetStatusViews();

        if (mailDetail == null) {
            return;
        }
        if (MailUtils.isValidAccount(accountName)) {
            if (MailSupport.isFlagged(accountName, mailDetail)) {
                previewView.setVisibility(View.VISIBLE);
                previewView.setText(UiResourceIds.flaggedMail);
                previewView.setTextColor(getResources().getColor(ColorRes2.flaggedTagColor));
            } else if (MailSupport.isMarkedImportant(accountName, mailDetail)) {
                previewView.setVisibility(View.VISIBLE);
                previewView.setText(UiResourceIds.importantMail);
                previewView.setTextColor(getResources().getColor(ColorRes2.importantTagColor));
            } else {
                previewView.setVisibility(View.GONE);
            }
        } else {
            if (MailSupport.isFlagged(accountName, mailDetail)) {
                previewView.setVisibility(View.VISIBLE);
                previewView.setText(UiResourceIds.flaggedMail);
                previewView.setTextColor(getResources().getColor(ColorRes2.flaggedTagColor));
            } else {
                previewView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Invalid accounts leave bodyContainer as it was; valid accounts show it only when MailSupport
     * reports the tag checked by isMarkedTag11.
     */
    protected void updateSignBanner() {
        if (mailDetail == null) {
            return;
        }
        if (!MailUtils.isValidAccount(accountName)) {
            return;
        }
        if (MailSupport.isMarkedTag11(accountName, mailDetail)) {
            bodyContainer.setVisibility(View.VISIBLE);
        } else {
            bodyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The badge shows while the local model is unread.
     */
    protected void updateUnreadBadge() {
        if (mailDetail == null) {
            return;
        }
        extraView.setVisibility(mailDetail.isRead ? View.GONE : View.VISIBLE);
    }

    /**
     * true inflates the reminder area and starts loadMailReminder, which makes the area visible
     * only when an event comes back; false hides the area if it was inflated.
     */
    public void setBodyVisible(boolean visible) {
        if (visible) {
            inflateStub();
            loadMailReminder();
        } else {
            if (bodyContainer2 != null) {
                bodyContainer2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the tag colors from the account's tag displayer, and hides the view when there is no
     * displayer.
     */
    protected void updateTagView() {
        if (mailDetail == null) {
            return;
        }
        if (!MailUtils.isValidAccount(accountName)) {
            return;
        }
        AbsTagDisplayer displayer = AlimeiSdkProxy.getTagDisplayer(accountName);
        if (displayer != null) {
            tagView.setVisibility(View.VISIBLE);
            List<Integer> tagColorList = displayer.getTagColors(mailDetail.tags);
            tagView.setColors(tagColorList);
        } else {
            Logger2.verbose("MailBaseDetailFragment", "updateTagView fail for tagDisplayer is null");
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the picture display setting, then starts the whole load; decryptSmimeContent also
     * reloads through here.
     */
    protected void loadPictureSetting() {
        SettingApi settingApi = MailFacade.getSettingApi();
        if (settingApi != null) {
            showPictureType = settingApi.queryShowBodyPictureType();
        }

        loadMailDetailFromLocal();
    }

    /**
     * Requires mailDetail. The reminder is requested by the mail's server id and tied to mailId;
     * exceptions are ignored.
     */
    public void loadMailReminder() {
        CalendarApi calendarApi = MailFacade.getCalendarApi(accountName);
        Callback2<Events> callback = new Callback2<Events>() {

            @Override
            public void onSuccess(Events result) {
                if (!isActive()) {
                    return;
                }

                if (result != null) {
                    inflateStub();
                    bodyContainer2.post(new Runnable() {
                        @Override
                        public void run() {
                            bodyContainer2.setVisibility(View.VISIBLE);
                        }
                    });

                    // The event start is stored in the event's own timezone. It is moved to the
                    // device timezone and normalized to milliseconds before formatting as a range
                    // with 0 as the end.
                    long startTime = result.dtstart;
                    String timeZone = result.eventTimezone;
                    Time eventTime = new Time(timeZone);
                    eventTime.set(startTime);
                    eventTime.switchTimezone(TimeZone.getDefault().getID());
                    long millis = eventTime.normalize(true);
                    String timeRange = TimeUtils.formatDateRange(MailFacade.getContext(), millis, 0);
                    dateText.setText(timeRange);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {

            }
        };

        EventDetailModel eventInfo = new EventDetailModel();
        eventInfo.messageServerId = mailDetail.serverId;

        if (null != calendarApi) {
            calendarApi.obtainMailReminderTime(eventInfo, new MailCheckCallback<>(mailId, callback));
        }
    }

    /**
     * The host closes the mail only after the server confirms the delete; a failure is ignored.
     */
    public void deleteMail() {
        Callback2<Callback2.Singleton> callback = new Callback2<Callback2.Singleton>() {
            @Override
            public void onSuccess(Callback2.Singleton result) {
                if (!isActive()) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onCloseMail(mailId);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
            }
        };

        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (null != mailApi) {
            mailApi.deleteMailByServerId(new MailCheckCallback<>(mailId, callback), mailId);
        }
    }

    /**
     * Opens the common web view page with the url, using pendingAction.contentUri as the page
     * title. A false canOpen or an empty url shows the open-failed toast instead.
     */
    void openUrl(boolean canOpen, String url) {
        if (!isActive()) {
            return;
        }
        if (!canOpen || TextUtils.isEmpty(url)) {
            ToastUtils2.showShortToast(getActivity(), UiResourceIds.openUrlFailed);
            return;
        }

        Bundle params = new Bundle();
        params.putString("extra_url", url);
        params.putString("title", pendingAction.contentUri);
        openPage("/commonwebview", params);
    }

    /**
     * Called from onDestroy. It unregisters the download listener and detaches the attachment
     * panel's click listener.
     */
    public void releaseResources() {
        if (attachmentDownloadListener != null) {
            MailFacade.getStorage().unregisterEventListener(attachmentDownloadListener);
            attachmentDownloadListener = null;
        }
        if (attachmentPanel != null)
            attachmentPanel.setOnAttachClickListener(null);
    }

    /**
     * Hides the detail panel and the S/MIME banners and resets the from label. With clearWebView
     * true, the permission displayer is dropped and set up again for the current accountName. The
     * translate state is reset in every case.
     */
    protected void clearDetailViews(boolean clearWebView) {
        if (contentPanel != null)
            contentPanel.setVisibility(View.GONE);

        if (fromView != null) {
            fromView.setText(UiResourceIds.fromPlaceholder);
        }

        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        if (headerDivider != null) {
            headerDivider.setVisibility(View.GONE);
        }
        if (attachmentContainer != null) {
            attachmentContainer.setVisibility(View.GONE);
        }

        // The web view stays (only onDestroy and createContentView destroy it): the next mail's
        // body is drawn in it.
        if (clearWebView) {
            if (permissionDisplayer != null) {
                permissionDisplayer.unregisterObserver(displayerObserver);
            }
            permissionDisplayer = null;
            initDisplayer();
        }
        resetTranslateState();
    }
    /**
     * After createContentView this is the same object as webView.
     */
    protected TitleBarWebView titleBarWebView;
    protected View ccBar;
    protected TextView headerView2;
    private TextView hintTextView;
    protected View encryptActionView;
    protected TextView embeddedSubtitleView;

    protected View primaryActionView;

    protected RigidWebViewTopView topView;
    protected View attachmentBar;
    protected TextView externalWarningView;
    private boolean refreshPending = false;

    /**
     * Each inline image is requested at most once at a time: entries already downloading, without
     * a content id, or with an existing local file are skipped. The download listener is
     * registered before the first request, and results arrive through AttachmentDownloadListener.
     */
    protected void loadInlineAttachments() {
        if (attachmentMap.size() > 0) {
            Collection<AttachmentModel> attas = attachmentMap.values();
            final String name = accountName;
            for (AttachmentModel a : attas) {
                if (null != MailFacade.getDownloadingInfo(name, a))
                    continue;
                if (TextUtils.isEmpty(a.contentId))
                    continue;
                if (!TextUtils.isEmpty(a.contentUri) && AttachmentFileUtils2.isAttachmentExists(a))
                    continue;
                initAttachmentDownloadListener();
                AlimeiSdkProxy.sendAttachmentOnly(name, a);
            }
        }
    }

    /**
     * Hides the tool, clears both flags, and releases and clears the translator, so detection can
     * run again on the next page load.
     */
    protected void resetTranslateState() {
        TranslateToolView tool = this.translateTool;
        if (null != tool) {
            tool.setAccountName(accountName);
            this.translateTool.setVisibility(View.GONE);
        }
        isTranslating = false;
        languageDetected = false;
        TranslateService helper = actionHelper;
        if (null != helper) {
            helper.release();
            helper.clearTranslation();
        }
    }

    /**
     * Inflates the layout and wires the views. The top and footer views are inflated without a
     * parent because the web view embeds them. actionHelper must already exist for
     * setTranslateImpl; onCreate makes it. Any exception finishes the host activity and returns
     * null.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        try {
            final View rootView = inflater.inflate(LayoutIds.fragment_mail_detail, container, false);
            // Destroys any web view from an earlier view creation before the new one is taken from
            // the layout.
            destroyWebView();
            topView = ((RigidWebViewTopView)inflater.inflate(LayoutIds.mail_detail_top_view, null, false));
            translateView = inflater.inflate(LayoutIds.mail_detail_footer_view, null, false);
            translateTool = findViewIn(rootView, ResourceIds.translate_tool);
            translateTool.setVisibility(View.GONE);
            translateTool.setTranslateImpl(actionHelper);
            resetTranslateState();
            titleBarWebView = findViewIn(rootView, ResourceIds.title_bar_web_view);
            webView = titleBarWebView;
            titleBarWebView.setAccountName(accountName);
            titleBarWebView.setEmbeddedTitleBarCompat(topView);
            titleBarWebView.setEmbeddedFooterBar(translateView);
            titleBarWebView.setOnTitleBarWebView(new QuoteLabelProvider() {
                @Override
                public void onGlobalScale2(float scale) {
                    // Reports the zoom scale tagged with the mail's formatted time, or an empty
                    // tag when no mail is loaded.
                    if (!isActive()) {
                        return;
                    }
                    ScaleReporter.reportScale(mailDetail != null ? TimeUtils.formatMessageTime(mailDetail.timeStamp) : "", scale);
                }

                @Override
                public void onJsCallback(@Nullable String method, @Nullable String data) {
                    // JS callbacks by name: TranslateJsCallbackToNative sets the display language
                    // and DetectJsCallbackToNative sets the target language; other names are
                    // ignored.
                    if ("TranslateJsCallbackToNative".equals(method)) {
                        if (null != actionHelper) {
                            actionHelper.setDisplayLanguage(data);
                        }
                    }
                    if ("DetectJsCallbackToNative".equals(method)) {
                        if (null != actionHelper) {
                            actionHelper.setTargetLanguage(data);
                        }
                    }
                }

                @Override
                public void onContactClick2(String type, String data) {
                    if (actionListener != null) {
                        actionListener.onContactClick(rootView, type, data);
                    }
                }

                @Override
                public void onJsNativeCall(@Nullable String type, @Nullable String data) {
                    if ("ServerTranslate".equals(type)) {
                        if (null != actionHelper) {
                            actionHelper.onLanguageSelected(data);
                        }
                    }
                }

                @Override
                public void onImageClick2(String url, List<String> urlList) {
                    if (TextUtils.isEmpty(url) || (urlList == null || urlList.isEmpty())) {
                        return;
                    }

                    // The index from the full urlList only checks that the URL is present. Entries
                    // skipped in the loop below (empty URLs, or cid URLs when no attachments are
                    // known) are not added to the preview list, so the preview index is counted as
                    // that list is built.
                    int index = urlList.indexOf(url);
                    if (index < 0 || index >= urlList.size()) {
                        Logger2.verbose("MailBaseDetailFragment", "onImageClick fail for index: " + index + ", can not less than zero or large than urlList size: " + urlList.size());
                        return;
                    }

                    ArrayList<AttachmentModel> attachmentList = new ArrayList<AttachmentModel>(urlList.size());

                    HashMap<String, AttachmentModel> cidAttachmentMap = null;
                    HashMap<String, AttachmentModel> urlAttachmentMap = null;
                    if (attachmentMap != null && !attachmentMap.isEmpty()) {
                        cidAttachmentMap = new HashMap<String, AttachmentModel>(attachmentMap.size());
                        urlAttachmentMap = new HashMap<String, AttachmentModel>(attachmentMap.size());
                        for (Map.Entry<Long, AttachmentModel> entry : attachmentMap.entrySet()) {
                            AttachmentModel attachment = entry.getValue();
                            cidAttachmentMap.put(attachment.contentId, attachment);

                            if (!TextUtils.isEmpty(attachment.contentUri)) {
                                urlAttachmentMap.put(attachment.contentUri, attachment);
                            }
                        }
                    }

                    int previewIndex = -1;
                    for (String imageUrl : urlList) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            continue;
                        }

                        AttachmentModel attachment = null;
                        if (imageUrl.startsWith("cid:")) {
                            // substring(4) drops the "cid:" prefix, so "cid:logo" looks up content
                            // id "logo".
                            String contentId = imageUrl.substring(4);
                            if (cidAttachmentMap == null) {
                                continue;
                            }

                            attachment = cidAttachmentMap.get(contentId);
                        } else {
                            // An image URL that is not a known attachment gets a new model whose
                            // contentUri is that URL; a file URL also takes the file's length as
                            // the size.
                            if (urlAttachmentMap != null && urlAttachmentMap.containsKey(imageUrl)) {
                                attachment = urlAttachmentMap.get(imageUrl);
                            } else {
                                attachment = new AttachmentModel();
                                attachment.contentUri = imageUrl;
                                if (imageUrl.startsWith("file://")) {
                                    File attachmentFile = new File(Uri.parse(imageUrl).getPath());
                                    attachment.size = attachmentFile.length();
                                } else if (imageUrl.startsWith("http")) {
                                    Uri uri = Uri.parse(imageUrl);
                                    // The extension comes from the last path segment, from its
                                    // last dot on: ".../pic.png" gives ".png", and a segment
                                    // without a dot gives none.
                                    String u = uri.getLastPathSegment();
                                    String ext = "";
                                    if (!TextUtils.isEmpty(u)) {
                                        int idx = u.lastIndexOf(".");
                                        if (idx >= 0 && idx < u.length()) {
                                            ext = u.substring(idx);
                                        }
                                    }

                                    // Use the locally cached copy of the image if one exists
                                    String fname = InlineImageCache.getDir() + Md5Utils.md5String(imageUrl) + ext;
                                    File imageFile = new File(fname);
                                    if (imageFile.exists()) {
                                        attachment.contentUri = Uri.fromFile(imageFile).toString();
                                    }
                                }
                            }
                        }

                        // Only the first entry that matches sets previewIndex, and it is counted
                        // in the filtered list.
                        if (previewIndex < 0 && imageUrl.equals(url)) {
                            previewIndex = attachmentList.size();
                        }
                        attachmentList.add(attachment);
                    }
                    if (previewIndex < 0) {
                        Logger2.verbose("MailBaseDetailFragment", "onImageClick fail for url not in preview list");
                        return;
                    }

                    // The preview uses the model's server id when a mail is loaded, and mailId
                    // otherwise.
                    String mailId = MailBaseDetailFragment.this.mailId;
                    String confidentialityIdentity = null;
                    if (MailBaseDetailFragment.this.mailDetail != null) {
                        mailId = MailBaseDetailFragment.this.mailDetail.serverId;
                        if (mailDetail.headerModel != null) {
                            confidentialityIdentity = mailDetail.headerModel.getConfidentialityIdentity();
                        }
                    }

                    MailAttachmentUtils.openImagePreview(
                            MailBaseDetailFragment.this.getActivity(),
                                accountName,
                                attachmentList,
                                mailId,
                                    confidentialityIdentity,
                                    previewIndex,
                                    isForwardBlocked());
                }

                @Override
                public void onNebulaHybridClick2(String contacts) {
                    AliMailH5Interface.getInterfaceImpl().nav2H5Page(getActivity(), contacts);
                }

                @Override
                public void onFinish(boolean success) {
                    // After a successful load the footer shows only when there are regular
                    // attachments; otherwise it is hidden and the fill height is set to 0.
                    if (titleBarWebView != null && success) {
                        if (attachmentList.size() == 0) {
                            attachmentFooterView.setVisibility(View.GONE);
                            titleBarWebView.updateFillDivHeight(0.0f);
                        } else {
                            attachmentFooterView.setVisibility(View.VISIBLE);
                            titleBarWebView.refreshFooterFill();
                        }
                    }

                    if (hasInlineAttachments() && success) {
                        /* Inline attachments are loaded once the page has finished loading */
                        loadInlineAttachments();
                    }

                    try {
                        Logger2.warn("MailBaseDetailFragment", "load mail onLoadFinish,  messgeID:" + mailDetail.getId()+ " loading spend time:" + (System.currentTimeMillis() - bodyUpdateTime));
                    }catch(Exception e) {
                        Logger2.errorWithThrowable("MailBaseDetailFragment", e);
                    }
                }
            });

            frameView = findViewIn(rootView, ResourceIds.frame_view);
            tagView = findViewIn(rootView, ResourceIds.tag_view);
            bodyContainer = findViewIn(rootView, ResourceIds.body_container);
            previewView = findViewIn(rootView, ResourceIds.preview_view);
            extraView = findViewIn(rootView, ResourceIds.extra_view);
            bottomBar = findViewIn(rootView, ResourceIds.bottom_bar);
            sendTimeView = findViewIn(rootView, ResourceIds.send_time_view);
            attachmentEntryView = findViewIn(rootView, ResourceIds.attachment_entry_view);
            headerDivider = findViewIn(rootView, ResourceIds.header_divider);
            bottomContainer = findViewIn(rootView, ResourceIds.bottom_container);
            signStatusTitle = findViewIn(rootView, ResourceIds.sign_status_title);
            signStatusDesc = findViewIn(rootView, ResourceIds.sign_status_desc);
            toolbarView = findViewIn(rootView, ResourceIds.toolbar_view);
            attachmentContainer = findViewIn(rootView, ResourceIds.attachment_container);
            dateView = findViewIn(rootView, ResourceIds.date_view);
            headerView = findViewIn(rootView, ResourceIds.header_view);

            attachmentStub = findViewIn(rootView, ResourceIds.attachment_stub);
            stub = findViewIn(rootView, ResourceIds.detail_stub);

            sentView = findViewIn(rootView, ResourceIds.sent_view);
            headerView2 = findViewIn(rootView, ResourceIds.header_text);
            externalWarningView = findViewIn(rootView, ResourceIds.external_warning_view);
            avatarView = findViewIn(rootView, ResourceIds.avatar_view);
            fromNameView = findViewIn(rootView, ResourceIds.from_name_view);
            avatarView.setOnClickListener(this);
            fromNameView.setOnClickListener(this);

            ccRow = findViewIn(rootView, ResourceIds.cc_row);
            subjectView = findViewIn(rootView, ResourceIds.subject_view);
            addressesContainer = findViewIn(rootView, ResourceIds.addresses_container);
            attachmentCountView = findViewIn(rootView, ResourceIds.attachment_count_view);
            fromView = findViewIn(rootView, ResourceIds.from_view);

            contentPanel = findViewIn(rootView, ResourceIds.content_panel);
            encryptTipView = findViewIn(rootView, ResourceIds.encrypt_tip_view);

            contactsContainer = findViewIn(rootView, ResourceIds.contacts_container);
            contentBar = findViewIn(rootView, ResourceIds.content_bar);
            footerContainer = findViewIn(rootView, ResourceIds.footer_container);
            bccRow = findViewIn(rootView, ResourceIds.bcc_row);
            attachmentContainer2 = findViewIn(rootView, ResourceIds.attachment_container2);
            bccBar = findViewIn(rootView, ResourceIds.bcc_bar);

            attachmentLayout = findViewIn(rootView, ResourceIds.attachment_layout);
            contentView = findViewIn(rootView, ResourceIds.content_view);

            hintTextView = findViewIn(rootView, ResourceIds.hint_text_view);

            // Subclasses that return true from needsSecureLoad get top padding on the top view's
            // padding view.
            if (needsSecureLoad()) {
                View tipView = findViewIn(topView, ResourceIds.top_padding_view);
                tipView.setPadding(0, MailBaseDetailFragment.this.getActivity().getApplicationContext().getResources()
                        .getDimensionPixelSize(DimenRes.top_view_padding), 0, 0);
            }

            ccView = findViewIn(rootView, ResourceIds.cc_view);

            // The attachment footer, summary and panel are found in the footer view embedded in
            // the web view, not in the root layout.
            attachmentFooterView = findViewIn(translateView, ResourceIds.attachment_footer_view);
            attachmentSummaryText = findViewIn(translateView, ResourceIds.attachment_summary_text);
            attachmentPanel = findViewIn(translateView, ResourceIds.attachment_panel);
            // footerView and attachmentFooterView refer to the same view; isFooterHidden reads the
            // first name.
            footerView = attachmentFooterView;
            spamReminderView = findViewIn(rootView, com.alibaba.cloudmail.R.id.spam_reminder_view);
            spamReminderText = findViewIn(rootView, com.alibaba.cloudmail.R.id.spam_reminder_text);
            actionBarTitle = findViewIn(rootView, com.alibaba.cloudmail.R.id.action_bar_title);

            attachmentBar = findViewIn(rootView, ResourceIds.attachment_bar);
            attachmentCountText = findViewIn(rootView, ResourceIds.attachment_count_text);
            attachmentBar.setOnClickListener(this);
            contentView.setOnClickListener(this);

            // Re-layout the web view whenever the embedded title bar changes its layout
            LayoutChangeListener layoutListener = new LayoutChangeListener() {
                @Override
                public void onLayout(View view, boolean changed, int left, int top, int right, int bottom) {
                    if (topView == view) {
                        titleBarWebView.requestLayout();
                    }
                }
            };
            topView.setOnTitleBarLayoutChangedListener(layoutListener);

            loadingView = findViewIn(rootView, ResourceIds.loading_view);
            actionBar = findViewIn(rootView, ResourceIds.action_bar);
            embeddedTitleBarView = findViewIn(topView, ResourceIds.embedded_title_bar);
            embeddedSubtitleView = findViewIn(topView, ResourceIds.embedded_subtitle);
            embeddedDateView = findViewIn(topView, ResourceIds.embedded_date);

            mailHeaderView = findViewIn(rootView, ResourceIds.mail_header_view);
            primaryActionView = findViewIn(rootView, ResourceIds.primary_action_view);
            primaryActionText = findViewIn(rootView, ResourceIds.primary_action_text);
            draftText = findViewIn(rootView, ResourceIds.draft_text);

            encryptActionView = findViewIn(rootView, ResourceIds.encrypt_action_view);

            ccBar = findViewIn(rootView, ResourceIds.cc_bar);
            actionBar.setOnClickListener(this);
            embeddedDateView.setOnClickListener(this);

            // On versions up to S_V2 the embedded hint texts get the title color set explicitly.
            int version = Build.VERSION.SDK_INT;
            if (version <= Build.VERSION_CODES.S_V2) {
                embeddedDateView.setTextColor(getResources().getColor(ColorRes2.title_text));
                embeddedSubtitleView.setTextColor(getResources().getColor(ColorRes2.title_text));
            }

            addressesContainer.setOnClickListener(this);
            primaryActionView.setOnClickListener(this);
            encryptActionView.setOnClickListener(this);
            ccBar.setOnClickListener(this);
            attachmentEntryView.setOnClickListener(this);
            headerDivider.setOnClickListener(this);
            toolbarView.setOnClickListener(this);
            headerView.setOnClickListener(this);

            attachmentPanel.setOnAttachClickListener(this);
            // A long press on the subject copies the text currently shown, which may be the
            // translated subject.
            subjectView.setOnLongClickListener(new RichCopyLongClickListener() {
                @Override
                @Nullable
                public CharSequence getCopyText() {
                    if (subjectView == null) {
                        return "";
                    }
                    return subjectView.getText();
                }
            });

            contentContainer = (ViewGroup) rootView;
            return rootView;
        } catch (Exception e) {
            Logger2.errorWithThrowable("MailBaseDetailFragment", e);
            finishHostActivity();
            return null;
        }

    }

    private static final String TAG = "MailBaseDetailFragment";
    /**
     * Request codes: 1 for the preview screen's download, 2 for the save picker, 3 for the tag
     * page; onActivityResult dispatches on them.
     */
    protected static final int REQUEST_CODE_ATTACHMENT_DOWNLOAD = 1;

    private static final int REQUEST_CODE_SAVE_ATTACHMENT = 2;
    private static final int REQUEST_CODE_ADD_TAG = 3;
    private View headerPanel;

    /**
     * Holds the flag-off color set in onViewCreated, used to tint the star of an unflagged mail.
     */
    private int sizeView;

    /**
     * Read by shouldAutoLoad; it starts at 1.
     */
    private int autoLoadMode = 1;

    /**
     * Resets addressSet to the account name and adds the aliases when they arrive; an empty
     * accountName leaves the set empty.
     */
    protected void loadAliasMails() {
        this.addressSet.clear();
        String alias = this.accountName;
        if (!TextUtils.isEmpty(alias)) {
            this.addressSet.add(alias);
            MailUtils.getAliasMails(alias, new MailCheckCallback<>(mailId, new Callback2<List<String>>() {
                @Override
                public void onSuccess(List<String> aliasMails) {
                    if (!isActive()) {
                        return;
                    }
                    if (aliasMails != null) {
                        addressSet.addAll(aliasMails);
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.errorWithThrowable(TAG, exception);
                }
            }));
        }
    }

    /**
     * Without a mail it blanks the header. With one it binds the sender, the flags, the external
     * check, the subject, the event card, the date, the tags, the banner, the address rows and the
     * S/MIME status, and marks the local model read so the unread badge hides.
     */
    protected void updateHeaderViews() {
        if (!isActive()) {
            return;
        }
        if (mailDetail == null) {
            //清空邮件头部信息
            fromNameView.bindName("", "", false);
            avatarView.loadAvatar("", "");
            frameView.setVisibility(View.GONE);

            bccBar.setVisibility(View.GONE);
            externalWarningView.setVisibility(View.GONE);
            subjectView.setText("");
            extraView.setVisibility(View.GONE);
            if (eventCardView != null) {
                eventCardView.setVisibility(View.GONE);
            }

            ccView.setText("");

            tagView.setVisibility(View.GONE);
            bodyContainer.setVisibility(View.GONE);
            addressesContainer.setVisibility(View.GONE);
            return;
        }
        AddressModel from = mailDetail.from;
        if (from != null) {
            String fromAddr = from.address;
            String fromAlias = from.getName();
            String aliasInfoText = UiUtilities.getFromText(getActivity(), mailDetail);
            boolean hasAliasInfo = !TextUtils.isEmpty(aliasInfoText);
            // The alias line shows only when the from text exists and differs from the sender's
            // name.
            if (!hasAliasInfo || TextUtils.equals(aliasInfoText, fromAlias)) {
                // 没有别名信息
                headerView2.setVisibility(View.GONE);
            } else {
                headerView2.setVisibility(View.VISIBLE);
                headerView2.setText(Html.fromHtml(aliasInfoText));
            }

            fromNameView.bindName(fromAddr, fromAlias, false);
            avatarView.loadAvatar(fromAddr, fromAlias);
        }
        frameView.setVisibility(mailDetail.isEncryptMail()?View.VISIBLE:View.GONE);

        bccBar.setVisibility(mailDetail.isEnmergency()?View.VISIBLE:View.GONE);

        checkExternalRecipients();

        bindSubject();
        mailDetail.isRead = true;

        updateUnreadBadge();

        showEventCard();

        updateDateText();

        updateTagView();

        updateSignBanner();

        bindHeaderInfo();
        updateSmimeStatus();
    }

    // Mode 1 always allows it; mode 0 only when the network check passes.
    protected boolean shouldAutoLoad() {
        // Any value other than 0 or 1 returns false.
        if (autoLoadMode == 0 && NetworkUtils2.isWifiConnected(MailFacade.getContext())) {
            return true;
        }
        return 1 == autoLoadMode;
    }

    /**
     * Nothing happens for a null attachment or a forbidden anchor. Items are added in this order:
     * 25 when the account check (possibly narrowed below) passes, 37 when canSaveToFile, 31 when
     * saveToFile, and 5 when canShare. An empty menu is not shown.
     */
    @Override
    public void onAttachLongClick(String mailId, View anchorView, int position, String location, AttachmentModel attachment, Object arg) {
        if (attachment == null) {
            return;
        }

        if (AttachmentForbiddenChecker.isForbidden(anchorView)) {
            return;
        }

        ArrayList<MenuItem2> menuItems = new ArrayList<>();

        MailConfig config = AliMailSDK.getMailConfig();

        boolean isReceiveSharedAccount = CustomFeatureConfigHelper.canAttachOpenedWithOtherApp(accountName);
        boolean isValidAccount = MailUtils.isValidAccount(accountName);

        boolean canSave = config != null && config.isEnableFileShare();
        boolean canShare = false;
        boolean saveToFile = false;
        boolean canSaveToFile = true;
        // For shared-receive accounts, sharing needs a valid account and file sharing enabled,
        // while save-to-file needs only the latter. Otherwise isValidAccount is narrowed to
        // whether the mail may be forwarded: a forwardable mail drops item 37, and a
        // non-forwardable one gets save-to-file when file sharing is on. Example: a valid account
        // with a plain mail, not shared-receive, gets only item 25.
        if (isReceiveSharedAccount) {
            if (isValidAccount && canSave) {
                canShare = true;
            }
            saveToFile = canSave;
        } else {
            boolean mailForward = false;
            if (isValidAccount && mailDetail != null && (!mailDetail.isEncryptMail() || CustomFeatureConfigHelper.canE2EEptMailAttachForward(accountName))) {
                mailForward = true;
            }
            isValidAccount = mailForward;
            if (!mailForward) {
                saveToFile = canSave;
            } else {
                canSaveToFile = false;
            }
        }

        if (isValidAccount) {
            menuItems.add(MenuItem2.ofIconTitle(25, R.string.ic_addressee_default, getString(R.string.put_me_the_cloud_disk)));
        }
        if (canSaveToFile) {
            menuItems.add(MenuItem2.ofIconTitle(37, R.string.comm_default_icon_document, getString(R.string.forward_to_mail)));
        }
        if (saveToFile) {
            menuItems.add(MenuItem2.ofIconTitle(31, R.string.ic_download_file_placeholder, getString(R.string.save_to_file)));
        }
        if (canShare) {
            menuItems.add(MenuItem2.ofIconTitle(5, R.string.comm_share_easy_icon, getString(R.string.mail_attachment_share)));
        }

        if (menuItems.isEmpty()) {
            return;
        }

        MenuDialog menuDialog = new MenuDialog(getActivity());
        menuDialog.setItems(menuItems);
        menuDialog.setMenuItemClickListener(new MenuItemClickListener<MenuDialog>() {
            @Override
            public void onMenuItemClick(MenuItem2 menu, MenuDialog menuDialog) {
                // 25 forwards through the host with location, 5 shares, 37 opens and 31 saves.
                switch (menu.getAction()) {
                    case 25:
                        if (actionListener != null) {
                            actionListener.onForwardAttachment(location, attachment.attachmentId);
                        }
                        break;
                    case 5:
                        openAttachment2(position, attachment);
                        break;
                    case 37:
                        openAttachment(position, attachment);
                        break;
                    case 31:
                        saveAttachment(position, attachment);
                        break;
                }
            }
        });
        menuDialog.show();
    }

    /**
     * Starts the alias lookup and configures the web view once the views exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e("test"," MailDetailFragment :  onActivityCreated ");
        super.onActivityCreated(savedInstanceState);
        loadAliasMails();
        setupWebView();
    }

    /**
     * Request 1 returns from the preview screen after a download. result_key true with the pending
     * attachment's id runs the recorded action on it, if canPerformAction still allows it;
     * result_key false shows result_msg. Requests 2 and 3 go to their own handlers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ATTACHMENT_DOWNLOAD) {
            if (data != null) {
                if (data.getBooleanExtra("result_key", false)) {
                    String id = data.getStringExtra("attachment_id_key");
                    if (!TextUtils.isEmpty(id) && pendingAction != null && id.equals(pendingAction.attachmentId)) {
                        List<AttachmentModel> attachmentList = attachmentPanel.getAttachmentModelList();
                        String accountName = this.accountName;
                        for (AttachmentModel attachment : attachmentList) {
                            if (attachment == null || !id.equals(attachment.attachmentId)) {
                                continue;
                            }
                            ActionType action = pendingAction.actionType;
                            if (canPerformAction(action)) {
                                com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2.ensureContentUri(attachment);
                                if (ActionType.Open == action) {
                                    CalendarUtils.openAttachment(getActivity(), accountName, attachment);
                                } else if (ActionType.Save == action) {
                                    // A save copies only if the picker earlier stored fileUri and
                                    // the attachment now has a content uri.
                                    if (fileUri != null && !TextUtils.isEmpty(attachment.contentUri)) {
                                        copyFileToUri(Uri.parse(attachment.contentUri), fileUri);
                                    }
                                } else if (ActionType.Share == action) {
                                    if (!TextUtils.isEmpty(attachment.contentUri)) {
                                        FileUtils2.shareUriFile(getActivity(), Uri.parse(attachment.contentUri), attachment.name);
                                    }
                                }
                            }
                            break;
                        }
                    }
                } else {
                    String msg = data.getStringExtra("result_msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils2.showShortToast(getActivity(), msg);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_SAVE_ATTACHMENT) {
            handleSaveAttachmentResult(resultCode, data);
        } else if (REQUEST_CODE_ADD_TAG == requestCode) {
            handleAddTagResult(resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the activity for dialogs, previews and finish checks made while the fragment is
     * attached.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        AlimeilLogger.logDebugTagged(TAG, " MailDetailFrgmentEx onAttach check Activity");
    }

    /**
     * AddressItemView rows pass their tagged AddressModel to the host; every other view is matched
     * by its id.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (v instanceof AddressItemView) {
            if (actionListener != null) {
                AddressItemView item = (AddressItemView) v;
                AddressModel object = (AddressModel) item.getTag();
                actionListener.onAddressClick(v, object);
            }
        } else {
            if (v.getId() == R.id.sender_avatar || v.getId() == R.id.sender_name ) {
                if (actionListener != null && mailDetail != null && mailDetail.from != null) {
                    actionListener.onAddressClick(v, mailDetail.from);
                }
            } else if (id == R.id.back) {
                if (actionListener != null) {
                    actionListener.onBack();
                }
            } else if (id == R.id.load_inline_attachments) {
                actionBar.setVisibility(View.GONE);
                loadInlineAttachments();
            } else if (id == R.id.retry) {
                setLoadingState(true, false);
                loadMailDetailFromLocal();
            } else if (id == R.id.attachment_indicator) {
                webView.scrollToFooter();
            } else if (id == R.id.quick_reply) {
                MailTracker.onMailDetailQuickReplyClick();
                showQuickReply();
            } else if (id == R.id.forward) {
                MailTracker.onMailDetailForwardClick();
                performForward();
            } else if (id == R.id.more) {
                MailTracker.onMailDetailMoreClick();
                showMoreActions();
            } else if (R.id.participants == id) {
                MailTracker.onMailDetailRecipientsClick();
                if (mailDetail != null) {
                    MailParticipantActivity.launch(getContext(), accountName, mailDetail.serverId, false);
                }
            } else if (R.id.close_security_reminder == id) {
                // The reminder is closed on the server without a callback and hidden at once.
                MailTracker.onMailDetailCloseSecurityReminder();
                if (mailDetail != null) {
                    MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
                    if (mailApi != null) {
                        mailApi.closeMailSecurityReminder(mailDetail.serverId, null);
                    }
                }
                spamReminderView.setVisibility(View.GONE);
            } else if (id == R.id.toggle_details) {
                toggleDetailsPanel();
            } else if (id == R.id.close_bottom_tip) {
                bottomContainer.setVisibility(View.GONE);
            } else if (id == R.id.smime_decrypt) {
                decryptSmimeContent();
            } else if (id == R.id.smime_info) {
                showSmimeDialog();
            }
        }
    }

    /**
     * readArguments comes first because the displayer and the translator both need accountName.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        initDisplayer();
        actionHelper = TranslateServiceFactory.createTranslator(accountName, new TranslateCallback());
        this.actionHelper.onCreate();
        this.listener = new MailDetailListener(this);

        MailFacade.getStorage().registerEventListener(listener, "hint_disable_changed");
        initAttachmentDownloadListener();
        MailFacade.registerDataGroup(MailGroupModel.class, dataChangedListener);
    }

    /**
     * Also destroys the web view and sets it to null, so later null checks skip it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (permissionDisplayer != null) {
            permissionDisplayer.unregisterObserver(displayerObserver);
            permissionDisplayer = null;
        }
        if (actionHelper != null) {
            actionHelper.destroy();
        }
        this.releaseResources();
        ViewUtils2.destroyWebView(webView);
        webView = null;
        MailFacade.getStorage().unregisterEventListener(listener);
        MailFacade.unregisterDataGroup(MailGroupModel.class, dataChangedListener);
    }

    @Override
    public void onPause() {
        Log.e("test"," MailDetailFragment :  onPause ");
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Dark mode is applied to the web settings only when the layout turns dark; nothing here
     * switches it back.
     */
    @Override
    public void onResponsiveLayout(@org.jetbrains.annotations.Nullable Configuration config, int deviceType, boolean isDarkMode) {
        super.onResponsiveLayout(config, deviceType, isDarkMode);
        if (isDarkMode) {
            WebViewSettingsHelper.applyDarkMode(webView.getSettings());
        }
    }

    @Override
    public void onResume() {
        Log.e("test"," MailDetailFragment :  onResume ");
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Stores the flag on and off colors used by updateActionBarItem.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loadRequestId = getResources().getColor(R.color.mail_flag_on);
        this.sizeView = getResources().getColor(R.color.mail_flag_off);
    }

    /**
     * A tap only forwards to the host; the long-press menu handles open, save and share.
     */
    @Override
    public void onAttachClick(String mailId, View anchorView, int position, String location, AttachmentModel attachment, Object arg) {
        if (actionListener != null) {
            actionListener.onPreviewAttachment(mailId, location, attachmentPanel.getAttachmentModelList(), 1, position, loaded, arg);
        }
    }

    /**
     * Puts the star item (action 19, handled by menuClickListener) in ops slot 0, with the filled
     * or empty icon and the on or off color.
     */
    protected void updateActionBarItem() {
        MailDetailModel detail = this.mailDetail;
        if (detail == null) {
            return;
        }
        if (avatarLoader == null || loaded) {
            return;
        }

        boolean isFlagged = MailSupport.isFlagged(accountName, detail);
        MenuItem2 menuItem2;
        if (isFlagged) {
            menuItem2 = MenuItem2.ofActionAndIcon(19, R.string.comm_mail_thread_star);
        } else {
            menuItem2 = MenuItem2.ofActionAndIcon(19, R.string.comm_mail_thread_nostar);
        }
        avatarLoader.setOpsItem(0, menuItem2, menuClickListener);
        if (isFlagged) {
            avatarLoader.setOpsItemColor(0, loadRequestId);
        } else {
            avatarLoader.setOpsItemColor(0, sizeView);
        }
    }

    /**
     * Callers pass textContent first and htmlContent second, and they travel on as url and HTML.
     * It stops while the fragment is inactive or S/MIME is not decrypted. The long-click listener
     * returns the forbidden flag, so for forbidden mail the press is consumed.
     */
    protected void loadMailBody(final String html, final String content) {
        if (!isActive()) {
            return;
        }

        if (!isSmimeDecrypted()) {
            Logger2.verbose(TAG, "smime is invalid, not load mail detail");
            return;
        }

        boolean forbidden = mailDetail != null && mailDetail.isForbidden();

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return forbidden;
            }
        });
        // Confidential mail whose content contains a watermark is rendered only after the
        // watermark arrives. The watermark is kept in watermarkText. An empty result or an exception
        // leaves the body unrendered.
        if (mailDetail != null && mailDetail.isConfientialityMail() && EmailDataFormat.hasWatermark(content)) {
            // The watermark result is tied to mailId, so it is dropped if another mail is shown by
            // then.
            MailCheckCallback<String> callback = new MailCheckCallback<>(mailId, new Callback2<String>() {

                @Override
                public void onSuccess(String result) {
                    if (!isActive()) {
                        return;
                    }
                    if (TextUtils.isEmpty(result)) {
                        Logger2.verbose(TAG, "watermark is empty");
                        return;
                    }
                    watermarkText = result;
                    updateBodyAsync(html, content);
                }

                @Override
                public void onException(AlimeiSdkException exception) {

                }
            });
            AlimeiSdkProxy.getMailAdditionalApi(accountName).getWaterMark(callback);
        } else {
            updateBodyAsync(html, content);
        }
    }

    private static final String TAG_LOG = "MailBaseDetailFragment";

    protected Dialog dialog;

    private String failureMessage;

    /**
     * Registered in onCreate for hint_disable_changed. It holds the fragment weakly, so the
     * registration does not keep the fragment alive, and ignores events once the fragment is gone
     * or inactive.
     */
    public static final class MailDetailListener implements EventListener {


        private WeakReference<MailBaseDetailFragment> fragmentRef;

        public MailDetailListener(MailBaseDetailFragment fragment) {
            fragmentRef = new WeakReference<MailBaseDetailFragment>(fragment);
        }

        @Override
        public void onEvent(EventMessage eventMessage) {

            final MailBaseDetailFragment fragment = getFragment();
            if (fragment == null || !fragment.isActive()) {
                return;
            }

            if (eventMessage.action.equals("basic_mailPreviewDoc")) {

                // Preview events count only while the pending action is OnlinePreview. Status 1
                // carries the URL and status 2 an error; other statuses are ignored. Both cases
                // hand off to the handler.
                if (fragment.pendingAction.actionType == ActionType.OnlinePreview) {
                    if (eventMessage.status == 1) {
                        fragment.previewUrl = (String) eventMessage.data;
                        fragment.handler.sendEmptyMessage(4);
                    } else if (eventMessage.status == 2) {
                        fragment.failureMessage = eventMessage.exception != null
                                ? eventMessage.exception.getErrorMsg()
                                : fragment.getString(UiResourceIds.download_from_server_failure);
                        fragment.handler.sendEmptyMessage(5);
                    }
                }

            } else if (eventMessage.action.equalsIgnoreCase("hint_disable_changed")) {

                String accountName = eventMessage.accountName;

                // Account names are compared without case. A true flag refreshes the translate
                // tool, false resets it, and non-Boolean data does nothing.
                if (fragment.accountName != null && fragment.accountName.equalsIgnoreCase(accountName)) {

                    if (eventMessage.data instanceof Boolean) {

                        if ((Boolean) eventMessage.data) {

                            fragment.refreshTranslateTool();

                        } else {

                            fragment.resetTranslateState();
                        }
                    }
                }
            }

        }

        private MailBaseDetailFragment getFragment() {

            return fragmentRef.get();
        }
    }

    /**
     * Needs a non-null view.
     */
    private void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Despite its name it reports the shown mail as spam through reportSpam.
     */
    private void refreshSubject() {

        reportSpam(getServerId());
    }

    /**
     * True only for a business RPC error with code 2000; callers then show the retry hint instead
     * of the plain retry state.
     */
    private boolean isServerRejection(AlimeiSdkException e) {

        return e != null && e.isRpcBusinessError() && e.getRpcResultCode() == 2000;
    }

    public String getServerId() {
        return mailId;
    }

    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }

    
    /**
     * Subclasses decide; true adds top padding to the embedded top view in createContentView.
     */
    abstract protected boolean needsSecureLoad();

    /**
     * Every host callback goes through this listener; until it is set, those requests are skipped
     * or fall back to the activity's back press.
     */
    public void setListener(MailDetailActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onScroll(int t, int oldt) {
    }

    @Override
    public void onAction(int action, MailCalendarModel model) {
        // map the card's action to the response status
        int status;
        switch (action) {
            case 8:
                status = 1;
                break;
            case 9:
                status = 4;
                break;
            case 10:
                status = 2;
                break;
            default:
                status = 0;
                break;
        }
        // respondToEvent sends the mapped status and updates the card.
        respondToEvent(status);
    }

    /**
     * Blocked when the mail is forbidden, or when it is encrypted and the account may not forward
     * encrypted mail. With no mail loaded it is never blocked.
     */
    public boolean isForwardBlocked() {
        return (mailDetail != null && mailDetail.isForbidden())
                || (mailDetail != null && mailDetail.isEncryptMail() && !CustomFeatureConfigHelper.canE2EEptMailForward(accountName));
    }



    /**
     * Handles finished downloads (status 1) of basic_AttachmentDownload. An inline attachment in
     * attachmentMap gets its new contentUri and is pushed into the body; entries in attachmentList
     * with the same id take the uri too. Like MailDetailListener it holds the fragment weakly.
     */
    public static class AttachmentDownloadListener implements EventListener {

        private WeakReference<MailBaseDetailFragment> fragmentRef;

        public AttachmentDownloadListener(MailBaseDetailFragment fragment) {
            fragmentRef = new WeakReference<MailBaseDetailFragment>(fragment);
        }

        @Override
        public void onEvent(EventMessage eventMessage) {

            MailBaseDetailFragment fragment = getFragment();
            if (fragment == null || !fragment.isActive()) {
                return;
            }

            if (!"basic_AttachmentDownload".equals(eventMessage.action)) {
                return;
            }

            if (eventMessage.status != 1) {
                return;
            }

            Object data = eventMessage.data;
            if (data instanceof AttachmentModel) {
                AttachmentModel attachmentModel = (AttachmentModel) data;

                Long id = attachmentModel.id;
                if (fragment.attachmentMap.containsKey(id)) {
                    fragment.attachmentMap.get(id).contentUri = attachmentModel.contentUri;
                    fragment.checkSingleInnerAttachment(fragment.attachmentMap.get(id));
                }

                for (AttachmentModel model : fragment.attachmentList) {
                    if (model.id == attachmentModel.id) {
                        model.contentUri = attachmentModel.contentUri;
                    }
                }

            }

        }

        private MailBaseDetailFragment getFragment() {

            return fragmentRef.get();
        }
    }

    /**
     * Wraps SDK callbacks so results reach the inner callback only while the request's server id
     * still equals mailId. Example: a load started for mail A that returns after
     * decryptSmimeContent switched mailId to B is logged and dropped. A null serverId always
     * passes.
     */
    public class MailCheckCallback<T> implements ResultCallback<T> {

        private String serverId;

        private Callback2<T> callback;

        public MailCheckCallback(String serverId, @NonNull Callback2<T> callback) {
            this.serverId = serverId;
            this.callback = callback;
        }

        @Override
        public void onException(AlimeiSdkException exception) {

            if (serverId != null && !serverId.equals(mailId)) {
                Logger2.verbose(TAG_LOG, "onException fail for serverId not equal, serverId: "+serverId + ", mServerId: "+mailId);
                return;
            }

            if (callback != null) {
                callback.onException(exception);
            }
        }

        @Override
        public void onSuccess(T result) {

            if (serverId != null && !serverId.equals(mailId)) {
                Logger2.verbose(TAG_LOG, "onSuccess fail for serverId not equal, serverId: "+serverId + ", mServerId: "+mailId);
                return;
            }

            if (callback != null) {
                callback.onSuccess(result);
            }
        }
    }

    /**
     * Receives the events of the translator created in onCreate and applies them to the subject
     * line and the web view.
     */
    public class TranslateCallback implements DetectLanguageCallback{

        private TranslateCallback() {
        }

        /**
         * HTML wins over plain text as the body sent with the chosen language.
         */
        private void applyTranslation(String defaultStr, String htmlVal, String language) {
            String body = TextUtils.isEmpty(htmlVal) ? defaultStr : htmlVal;
            if (actionHelper != null) {
                actionHelper.setLanguagePair(body, language);
            }
        }

        /**
         * Skips the script once the fragment is inactive.
         */
        private void runJavascript(final String data) {

            if (!isActive()) {
                return;
            }

            webView.evaluateJavascript(data, null);
        }

        /**
         * Saves the subject's translation for the language, then passes on the body. A mail
         * without a local body fetches it first, not in full-screen mode, and skips an empty
         * result.
         */
        @Override
        public void onResult(@Nullable String defaultStr, @Nullable final String language) {

            if (mailDetail == null) {
                Logger2.verbose(TAG_LOG, "onTranslateLanSelect fail for mailDetail null");
                return;
            }

            if (actionHelper != null) {
                actionHelper.saveTranslation(mailDetail.subject, language);
            }

            if (TextUtils.isEmpty(mailDetail.textContent) && TextUtils.isEmpty(mailDetail.htmlContent)) {

                Callback2<String> callback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String html) {

                        if (!isActive()) {
                            return;
                        }

                        if (TextUtils.isEmpty(html)) {

                            Logger2.verbose(TAG_LOG, "onTranslateLanSelect fail for html null");
                            return;
                        }

                        applyTranslation(mailDetail.textContent, html, language);

                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {

                    }
                };

                AlimeiSdkProxy.getMailApi(accountName).loadMailHtmlBodyFromServer(mailId, false, new MailCheckCallback<String>(mailId, callback));

            } else {

                applyTranslation(mailDetail.textContent, mailDetail.htmlContent, language);
            }

        }

        @Override
        public void onDetectResult(@Nullable final DetectLanguageModel detectLanguage, @Nullable AlimeiSdkException exception) {

            // A null model, for example when detection failed with an exception, is ignored.
            if (detectLanguage != null) {
                onLanguageDetected(detectLanguage.getLanguage());
            }
        }

        /**
         * Renders the given text as both url and HTML and shows the translate labels.
         */
        @Override
        public void onSourceText(@Nullable String obj) {

            if (translateTool != null) {

                translateTool.showTranslateLabels();
            }

            updateBodyInUI(obj, obj);
        }

        /**
         * Non-empty data is run as JavaScript in the web view, posted to the main handler.
         */
        @Override
        public void onError(@Nullable String obj) {

            if (TextUtils.isEmpty(obj)) {
                return;
            }

            MainHandler.getInstance().post(() -> runJavascript(obj));
        }

        /**
         * Marks the body as loaded, which lets refreshTranslateTool show the label.
         */
        @Override
        public void onComplete() {

            bodyLoaded = true;
            refreshTranslateTool();
        }

        /**
         * Restores the untranslated subject and body, fetching the HTML when the model has none,
         * and shows the language label again.
         */
        @Override
        public void onCancel() {

            if (mailDetail == null) {
                Logger2.verbose(TAG_LOG, "onRevokeTranslate fail for mailDetail null");
                return;
            }

            subjectView.setText(mailDetail.subject);

            if (TextUtils.isEmpty(mailDetail.textContent) && TextUtils.isEmpty(mailDetail.htmlContent)) {

                Callback2<String> callback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String data1) {

                        if (!isActive()) {
                            return;
                        }

                        if (TextUtils.isEmpty(data1)) {

                            Logger2.verbose(TAG_LOG, "onTranslateLanSelect fail for html null");
                            return;
                        }

                        if (translateTool != null) {
                            translateTool.showLanguageLabel();
                        }

                        updateBodyInUI(mailDetail.textContent, data1);

                    }

                    @Override
                    public void onException(AlimeiSdkException alimeiSdkException) {
                        Logger2.error(TAG_LOG, "onTranslateLanSelect fail for html null", alimeiSdkException);
                    }
                };

                AlimeiSdkProxy.getMailApi(accountName).loadMailHtmlBodyFromServer(mailId, false, new MailCheckCallback<String>(mailId, callback));

            } else {

                if (translateTool != null) {
                    translateTool.showLanguageLabel();
                }

                updateBodyInUI(mailDetail.textContent, mailDetail.htmlContent);
            }
        }

        /**
         * An empty translation leaves the shown subject unchanged.
         */
        @Override
        public void onTranslated(@Nullable String translateText) {

            if (!TextUtils.isEmpty(translateText)) {
                subjectView.setText(translateText);
            }
        }
    }

    /**
     * Web view client that starts language detection after each page load; getPageUrl returns
     * mailId.
     */
    public class MailLanguageDetector extends MailWebViewClient {

        public MailLanguageDetector() {

            super("MAIL");
        }

        /**
         * Runs only until a language has been detected. It hands the HTML to the translator, or
         * the plain text when there is no HTML, and logs any exception.
         */
        private void detectMailLanguage() {

            if (mailDetail == null || languageDetected) {
                return;
            }

            try {

                String html = mailDetail.htmlContent;

                if (!TextUtils.isEmpty(html)) {

                    actionHelper.setAutoTranslate(html, true);

                } else {

                    String re = mailDetail.textContent;

                    if (!TextUtils.isEmpty(re)) {

                        actionHelper.setAutoTranslate(re, false);
                    }
                }

            } catch (Exception e) {

                Logger2.verbose(TAG_LOG, "mayDetectMailLanguage error");
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            detectMailLanguage();
        }

        @Override
        protected String getPageUrl() {
            return mailId;
        }

    }
}
