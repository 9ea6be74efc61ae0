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
import com.alibaba.mail.base.ResultCallback;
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
import contact.AccountManager;
import app.account.api.AccountChangeListener;
import ui.actionbar.ActionBarView;

/**
 * The base class for mail detail fragment.
 *
 */
public abstract class MailBaseDetailFragment extends BaseFragment
        implements View.OnClickListener, AttachClickListener,
        EventCardView.OnActionListener, TitleBarWebView.OnScrollChangedListener {

    /**
     * Holds one deferred attachment action. A single instance is reused, and set() overwrites the
     * id, type and count but leaves contentUri as it was.
     */
    public static class PendingAction {
        String attachmentId;
        ActionType actionType;
        int count;
        String contentUri;

        /**
         * A private constructor, so instances are created only inside the enclosing fragment.
         */
        private PendingAction() {}

        public void set(String attachmentId, ActionType actionType, int count) {
            this.attachmentId = attachmentId;
            this.actionType = actionType;
            this.count=count;

        }
    }

    public interface MailDetailActionListener {

        boolean canGoBack();

        void onReply(String mailId);

        void composeMail(String accountName, String mailId, List<AttachmentModel> attachments, int mode, int forwardings,
                 boolean isAdvanceEditor, Object actionExtra);

        void onDelete(String mailId);

        void onLinkClick(View view, String uri, String contentType);

        void onDelete2(String mailId);

        void copyText(String text, String showText);

        void copyText(String text);

        void onFlagChanged(String mailId, boolean starred);

        void onAddressClick(View view, AddressModel addressModel);

        void onBack();
    }

    /**
     * Subject prefixes for replies and forwards. They are filled once when the class loads, and
     * both ASCII and full-width colon forms are listed because subjects may use either.
     */
    private static ArrayList<String> replyPrefixes = new ArrayList<String>();

    private TextView toView;

    private TextView ccView;

    private View headerDivider;

    /**
     * Shown when the spam recall check suggests a security reminder.
     */
    protected View spamReminderView;

    private ViewGroup bodyContainer;

    protected TextView spamReminderText;

    private TextView bccView;

    protected View translateView;

    private View ccRow;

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

    protected ActionBarView avatarLoader;

    protected String previewUrl;

    private View autoTranslateSetting;

    protected View sidebarView;

    private int loadRequestId;

    protected TextView autoTranslateStatus;

    private int scrollOffset;

    protected TextView senderAddressView;

    protected TranslateService actionHelper;

    private View bottomDivider;

    protected View actionBar;

    protected View contentDivider;

    protected View footerDivider;

    private TextView sentView;

    private ViewGroup translateContainer;

    private TranslateToolView translateTool;

    private String successTip;

    protected MailDetailModel mailDetail;

    private String failureTip;

    private MailDetailListener listener;

    protected String accountName;

    protected String mailboxName;

    protected Uri uri;

    private Uri fileUri;

    protected boolean loaded;

    protected boolean canRevoke;

    protected String mailId;

    protected Activity hostActivity;

    private AbsPermissionDisplayer permissionDisplayer;

    protected ViewStub translateStub;

    private View sendStatusView;

    protected View contentView;

    protected AvatarImageView avatarView;

    protected TextView mailboxNameView;

    private ViewGroup attachmentContainer;

    protected TextView loadingText;

    private View tagContainerView;

    private View loadingView;

    private ViewGroup contactsContainer;

    private ViewGroup bottomBar;

    private View detailSwitchView;

    private TextView draftView;

    private ViewGroup attachmentContainer2;

    private HashSet<String> addressSet = new HashSet<String>();

    private boolean accountReady = true;

    /**
     * Both a data change and a finished load recompute the download permission, so the permission
     * shown follows the displayer's latest state.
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

    protected EventListener attachmentDownloadListener = null;

    protected AccountChangeListener fileOperator = null;

    protected final HashMap<Long, AttachmentModel> attachmentMap = new HashMap<>();

    protected final List<AttachmentModel> attachmentList = new ArrayList<>();

    protected boolean emptyStateView = false;

    private boolean isTranslating = false;

    private boolean languageDetected = false;

    private boolean bodyLoaded = false;

    /**
     * Starts at construction time, so it is set before any body has loaded.
     */
    protected long bodyUpdateTime = System.currentTimeMillis();

    /**
     * Menu action codes: 0 asks for delete confirmation, 19 toggles the follow flag, 12 opens the
     * overflow menu, and 2 moves the mail. Unknown codes are ignored.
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
                    // The tag is set to the opposite of the current flagged state, so each click
                    // toggles it.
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
     * Changes are ignored while the fragment is inactive, when they are not mail group changes, or
     * when they belong to another account.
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

    private PendingAction pendingAction = new PendingAction();

    /**
     * Message codes: 0 shows the progress dialog, 1 dismisses it, 2 shows the action bar title,
     * and 4 and 5 show the success and failure tips. Other codes do nothing here.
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
                    showMessageTip(true, successTip);
                    break;
                case 5:
                    showMessageTip(false, failureTip);
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };

    private int showPictureType = 1;

    private int textSizeLevel = 22;

    static {
        Collections.addAll(replyPrefixes, "回复:", "回复：", "REPLY:", "RE:", "转发:",
                "转发：", "FORWARD:", "FWD:", "FW:", "答复:", "答复：");
    }

    /**
     * Callers must stop when this returns false. In that case the user has already been shown the
     * not-ready toast.
     */
    private boolean ensureAccountReady() {
        if (accountReady) {
            return true;
        }
        ToastUtils2.showShortToast(getActivity(), UiResourceIds.account_not_ready);
        return false;
    }

    /**
     * A host-supplied listener takes precedence over the activity's own back handling. Nothing
     * happens once the activity is finishing.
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
     * Codes 1, 2 and 4 select the attend, decline and undecided toasts. The server call passes no
     * callbacks, so the toast and the card status update right away, whatever the server replies.
     * Without a mail API, only the local update happens.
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
        // With no external party, or warning level 0, the tip is hidden. Otherwise the text is
        // chosen as follows: recipients only gives the recipient tip, sender only gives the sender
        // tip, and both give the combined tip. The text is also set for level 1, but the view is
        // shown only at level 2.
        if ((externalSender || externalRecipients) && warningLevel != 0) {
            if (!externalSender) {
                externalTipView.setText(UiResourceIds.external_recipient_tip);
            } else {
                externalTipView.setText(externalRecipients ? UiResourceIds.external_sender_and_recipient_tip
                        : UiResourceIds.external_sender_tip);
            }
            if (2 == warningLevel) {
                externalTipView.setVisibility(View.VISIBLE);
            } else {
                externalTipView.setVisibility(View.GONE);
            }
            return;
        }
        externalTipView.setVisibility(View.GONE);
    }

    private void refreshIfActive() {
        if (isActive()) {
            refreshDetailViews();
        }
    }

    private void checkExternalRecipients() {
        if (mailDetail == null) {
            return;
        }
        // The tip is hidden first because the external check below is asynchronous, so a tip from
        // an earlier mail would otherwise remain until the result arrives.
        externalTipView.setVisibility(View.GONE);
        // To, cc and bcc are merged into one list, so a single request covers all recipients. Null
        // or empty lists are skipped.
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
        // Only company accounts run the external check. Any other account, or no current account,
        // just hides the tip.
        if (account != null ? account.isCompanyAccount() : false) {
            Callback2<Boolean> externalCallback = new Callback2<Boolean>() {
                @Override
                public void onSuccess(Boolean hasExternalRecipients) {
                    if (!isActive()) {
                        return;
                    }
                    AddressModel from = mailDetail.from;
                    // A mail without a sender is checked with an empty address.
                    String fromAddress = from == null ? "" : from.address;
                    ContactAdditionalApi contactApi = AccountManager.getContactAdditionalApi();
                    boolean externalArea = contactApi.isExternalArea(account.accountName, fromAddress);
                    int waringLevel = contactApi.getWaringLevel(account.getId());
                    updateExternalTip(externalArea, hasExternalRecipients, waringLevel);
                    int nameColor = ColorRes2.sender_name_normal;
                    if (externalArea) {
                        if (account != null) {
                            int level = contactApi.getWaringLevel(account.getId());
                            // The sender name is coloured as external at warning level 1 or 2,
                            // while the tip itself appears only at level 2. With level 1, the name
                            // is highlighted but no tip is shown.
                            if (2 == level || 1 == level) {
                                nameColor = ColorRes2.sender_name_external;
                            }
                        }
                    }
                    fromNameView.setTextColor(getResources().getColor(nameColor));
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.error("MailBaseDetailFragment", exception);
                }
            };
            ContactAdditionalApi contactApi = AccountManager.getContactAdditionalApi();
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
        // Whether the recipient rows are shown follows the collapsed state, independent of the
        // external check result.
        if (addressesHidden) {
            addressDetailView.setVisibility(View.GONE);
        } else {
            showRecipients();
        }
    }

    /**
     * Points an inline image, found by its contentId, at the attachment's content URI. This does
     * nothing after the web view has been destroyed.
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
     * The dialog is dismissed after the listener runs, and also when no listener is given.
     */
    private static void onDialogButtonClick(View.OnClickListener clickListener, InputDialog dialog, View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        dialog.dismiss();
    }

    private void checkSpamRecall(MailDetailModel model) {
        if (model == null) {
            return;
        }
        // The reminder is hidden before any early return. A reminder left from an earlier mail
        // must not stay visible when this mail is not eligible or the check fails.
        View reminderView = spamReminderView;
        if (reminderView != null) {
            reminderView.setVisibility(View.GONE);
        }
        // Order of the gates: the model must allow a second spam check, then common accounts are
        // excluded, then a non-empty serverId and a mail API are required. Only after all of these
        // is a request sent.
        if (!model.canCheckSecondSpam()) {
            return;
        }
        // Any throwable raised while starting the check is logged and swallowed, so a failing spam
        // check never stops the detail screen from rendering.
        try {
            if (AlimeiSdkProxy.isCommonAccount(accountName)) {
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
                    // The spam result comes back asynchronously and may arrive after the fragment
                    // has left the screen, so it must not touch views unless the fragment is still
                    // active.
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
                    // The reminder needs both the security flag and a non-empty suggestion text. A
                    // flag without text leaves the view hidden.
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
                    Logger2.error("MailBaseDetailFragment", exception);
                }
            };
            mailApi.checkSecondSpamMail(serverId, new MailCheckCallback<>(mailId, spamCallback));
        } catch (Throwable throwable) {
            Logger2.error("MailBaseDetailFragment", throwable);
        }
    }

    /**
     * The input text is read before dismissing, and the callback is optional.
     */
    private static void onInputConfirm(InputDialog dialog, ResultCallback callback, View view) {
        String text = dialog.getInputText().toString();
        if (callback != null) {
            callback.onResult(text);
        }
        dialog.dismiss();
    }

    /**
     * The field is cleared so later null checks treat the web view as gone instead of using a
     * destroyed instance.
     */
    private void destroyWebView() {
        ViewUtils2.destroyWebView(webView);
        webView = null;
    }

    /**
     * Only action 26 (report spam) and action 66 (trust sender) are handled. Other actions are
     * ignored, and the popup is not dismissed here.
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
            trustSender();
        }
    }

    /**
     * The card is bound after a 50 ms delay. Because the fragment may be gone by then, the
     * runnable checks isActive first. A mail without a calendar hides any card left from an
     * earlier mail.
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
                        eventCardView.bindData(accountName, mailDetail);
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
     * A null address yields a null view, so callers must check before adding it to a layout.
     */
    private View createAddressDetailItem(AddressModel address) {
        if (address == null) {
            return null;
        }
        MailAddressDetailItem item = new MailAddressDetailItem(hostActivity);
        item.setAddress(address.getName(), address.address);
        return item;
    }
}
