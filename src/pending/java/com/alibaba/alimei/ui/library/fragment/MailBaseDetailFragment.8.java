package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ui.actionbar.ActionBarView;
import app.account.api.Callback2;
import app.util6.EmailDataFormat;
import app.log4.Logger2;
import app.account.util.AttachmentForbiddenChecker;
import mailutil.CalendarUtils;
import app.account.util.MailUtils;
import app.account.util.UiUtilities;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.util4.NetworkUtils2;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.log3.AlimeilLogger;
import app.bodyscale.MailTracker;
import app.translate.TranslateService;
import app.translate.TranslateServiceFactory;
import app.util2.FileUtils2;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.util2.WebViewSettingsHelper;

import com.alibaba.alimei.biz.base.ui.library.widget.AddressItemView;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachClickListener;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachmentPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebViewFooterView;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsPermissionDisplayer;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.ui.library.activity.MailParticipantActivity;
import com.alibaba.alimei.ui.library.config.MailConfig;
import com.alibaba.alimei.ui.library.widget.EventCardView;
import com.alibaba.alimei.ui.library.widget.TagView;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.dialog.MenuDialog;
import com.alibaba.mail.base.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Base screen for one mail's detail: header, body web view, attachments and their menus. It
 * registers storage, data-group and permission listeners in onCreate and removes them in
 * onDestroy, so the two must stay paired.
 */
public abstract class MailBaseDetailFragment extends BaseFragment implements View.OnClickListener, AttachClickListener, EventCardView.OnActionListener, TitleBarWebView.OnScrollChangedListener {

    private static final String TAG = "MailBaseDetailFragment";
    protected static final int REQUEST_CODE_ATTACHMENT_DOWNLOAD = 1;

    private static final int REQUEST_CODE_SAVE_ATTACHMENT = 2;
    private static final int REQUEST_CODE_ADD_TAG = 3;

    private View contentPanel;
    private ViewGroup attachmentContainer2;
    private View bccRow;
    private ViewGroup bottomContainer;
    private View headerPanel;

    protected ActionBarView avatarLoader;
    protected AvatarImageView avatarView;
    protected MailNameTextView fromNameView;
    protected TextView headerView2;
    protected TextView subjectView;

    protected View actionBar;
    protected EventCardView eventCardView;
    protected TextView ccView;
    private View bodyContainer;

    protected TextView externalWarningView;

    protected View bccBar;
    protected View bottomBar;

    protected AttachmentPanel attachmentPanel;
    protected TextView attachmentSummaryText;
    protected View attachmentEntryView;
    protected View addressesContainer;
    protected TitleBarWebView webView;
    protected TitleBarWebViewFooterView attachmentFooterView;
    protected MailDetailModel mailDetail;

    protected String accountName;
    protected String mailboxName;
    protected String mailId;

    private TagView tagView;

    protected boolean loaded;

    private AbsPermissionDisplayer permissionDisplayer;

    private String currentTag;

    protected TranslateService actionHelper;

    protected MailDetailActionListener actionListener;

    private View extraView;
    private Uri fileUri;

    private PendingAction pendingAction = new PendingAction();

    private int sizeView;

    private int loadRequestId;

    private int autoLoadMode = 1;

    private HashSet<String> addressSet = new HashSet<>();

    protected Activity hostActivity;

    private MailDetailListener listener;

    private View frameView;

    /**
     * Records the attachment and action to resume once a download finishes. Only this class can
     * create one, and set does not touch contentUri.
     */
    public static class PendingAction {
        String attachmentId;
        ActionType actionType;
        int count;
        String contentUri;

        private PendingAction() {
        }

        public void set(String attachmentId, ActionType actionType, int count) {
            this.attachmentId = attachmentId;
            this.actionType = actionType;
            this.count = count;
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

    public interface MailDetailActionListener {

        void onBack();

        void composeMail(String mailId, String name, List<AttachmentModel> attachments, int composeType, int position, boolean isWarter, Object content);

        void onReply(String mailId);

        void onDelete(String resId);

        void onDelete2(String mailId);

        void copyText(String text, String title);

        void copyText(String text);

        boolean canGoBack();

        void onAddressClick(View view, AddressModel address);

        void onLinkClick(View view, String url, String title);

        void onFlagChanged(String mailId, boolean flag);
    }

    /**
     * The set always starts with the account name itself. Aliases are added later, when the lookup
     * returns. An empty account name leaves the set empty and skips the lookup.
     */
    protected void loadAliasMails() {
        this.addressSet.clear();
        String alias = this.accountName;
        if (!TextUtils.isEmpty(alias)) {
            this.addressSet.add(alias);
            MailUtils.getAliasMails(alias, new MailCheckCallback<>(mailId, new Callback2<List<String>>() {
                @Override
                public void onSuccess(List<String> aliasMails) {
                    // A late reply after the fragment is no longer active is ignored.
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

    protected void updateHeaderViews() {
        if (!isActive()) {
            return;
        }
        // With no mail loaded, the header is cleared and the body and address sections are hidden.
        // This keeps a previous mail's data from staying on screen.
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
            // The alias line is shown only when the alias text exists and differs from the sender
            // name. The text is rendered as HTML.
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
        // The frame view only appears for encrypted mail.
        frameView.setVisibility(mailDetail.isEncryptMail()?View.VISIBLE:View.GONE);

        bccBar.setVisibility(mailDetail.isEnmergency()?View.VISIBLE:View.GONE);

        checkExternalRecipients();

        bindSubject();
        // The mail is marked read before updateUnreadBadge runs, so the badge sees the new state.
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
        // Any autoLoadMode other than 0 or 1 never auto-loads. The default here is 1.
        if (autoLoadMode == 0 && NetworkUtils2.isWifiConnected(MailFacade.getContext())) {
            return true;
        }
        return 1 == autoLoadMode;
    }

    @Override
    public void onAttachLongClick(String mailId, View anchorView, int position, String location, AttachmentModel attachment, Object arg) {
        if (attachment == null) {
            return;
        }

        // A forbidden attachment gets no menu, even before any permission is checked.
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
        // For accounts allowed to open attachments in other apps, the account check stays as is.
        // Sharing needs both a valid account and file sharing enabled in the config.
        if (isReceiveSharedAccount) {
            if (isValidAccount && canSave) {
                canShare = true;
            }
            saveToFile = canSave;
        } else {
            // Otherwise the cloud-disk item depends on whether forwarding is allowed. Encrypted
            // mail qualifies only when the account permits forwarding its attachments. If
            // forwarding is allowed, item 37 is hidden and save-to-file stays off. If not,
            // save-to-file follows the config.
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

        // With no permitted item, no dialog is shown at all.
        if (menuItems.isEmpty()) {
            return;
        }

        MenuDialog menuDialog = new MenuDialog(getActivity());
        menuDialog.setItems(menuItems);
        menuDialog.setMenuItemClickListener(new MenuItemClickListener<MenuDialog>() {
            @Override
            public void onMenuItemClick(MenuItem2 menu, MenuDialog menuDialog) {
                // These codes must match the ones given to ofIconTitle above, or a tapped item
                // does nothing.
                switch (menu.getAction()) {
                    case 25:
                        if (actionListener != null) {
                            actionListener.copyText(location, attachment.attachmentId);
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e("test"," MailDetailFragment :  onActivityCreated ");
        super.onActivityCreated(savedInstanceState);
        // Alias loading and web view setup wait until the host activity exists.
        loadAliasMails();
        setupWebView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ATTACHMENT_DOWNLOAD) {
            if (data != null) {
                if (data.getBooleanExtra("result_key", false)) {
                    String id = data.getStringExtra("attachment_id_key");
                    // A download result is only acted on when its id matches the attachment
                    // recorded in pendingAction. Results for other attachments are dropped.
                    if (!TextUtils.isEmpty(id) && pendingAction != null && id.equals(pendingAction.attachmentId)) {
                        List<AttachmentModel> attachmentList = attachmentPanel.getAttachmentModelList();
                        String accountName = this.accountName;
                        // Only the first matching attachment in the panel is handled. The loop
                        // breaks even if the pending action is not allowed.
                        for (AttachmentModel attachment : attachmentList) {
                            if (attachment == null || !id.equals(attachment.attachmentId)) {
                                continue;
                            }
                            ActionType action = pendingAction.actionType;
                            if (canPerformAction(action)) {
                                // The content URI is resolved before any branch reads
                                // attachment.contentUri.
                                com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2.ensureContentUri(attachment);
                                if (ActionType.Open == action) {
                                    CalendarUtils.openAttachment(getActivity(), accountName, attachment);
                                } else if (ActionType.Save == action) {
                                    // Save needs a destination URI chosen earlier. Without fileUri
                                    // or a content URI nothing is copied.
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
                    // A failed download shows its message only when one was returned.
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
        // The base class still receives every result, including the ones handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        AlimeilLogger.logDebugTagged(TAG, " MailDetailFrgmentEx onAttach check Activity");
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Address items must carry their AddressModel as the view tag.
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
                // Retry shows the loading state and reloads from local storage.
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
                MailTracker.onMailDetailCloseSecurityReminder();
                if (mailDetail != null) {
                    MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
                    if (mailApi != null) {
                        mailApi.closeMailSecurityReminder(mailDetail.serverId, null);
                    }
                }
                // The reminder bar is hidden even when there is no mail or mail API. The server
                // call passes no callback, so its outcome is not observed.
                bottomBar.setVisibility(View.GONE);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first because the translator and the listeners below use accountName.
        readArguments();
        initDisplayer();
        actionHelper = TranslateServiceFactory.createTranslator(accountName, new TranslateCallback());
        this.actionHelper.onCreate();
        this.listener = new MailDetailListener(this);

        // The storage listener and data group registered here are removed in onDestroy.
        MailFacade.getStorage().registerListener(listener, "hint_disable_changed");
        initAttachmentDownloadListener();
        MailFacade.registerDataGroup(MailGroupModel.class, dataChangedListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The permission observer is removed once and the displayer dropped, so a repeated destroy
        // does nothing here.
        if (permissionDisplayer != null) {
            permissionDisplayer.unregisterObserver(displayerObserver);
            permissionDisplayer = null;
        }
        this.releaseResources();
        // webView is nulled after destruction. onPause and onResume check for null, so they then
        // skip it.
        ViewUtils2.destroyWebView(webView);
        webView = null;
        MailFacade.getStorage().unregisterListener(listener);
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Despite their names, loadRequestId and sizeView hold resolved color values for the
        // flagged and unflagged star. updateActionBarItem reads them, so they must be set before
        // it runs or the star is tinted with 0.
        this.loadRequestId = getResources().getColor(R.color.mail_flag_on);
        this.sizeView = getResources().getColor(R.color.mail_flag_off);
    }

    @Override
    public void onAttachClick(String mailId, View anchorView, int position, String location, AttachmentModel attachment, Object arg) {
        if (actionListener != null) {
            // Attachment taps open compose with type 1 and the full attachment list. The loaded
            // flag is passed as the watermark argument.
            actionListener.composeMail(mailId, location, attachmentPanel.getAttachmentModelList(), 1, position, loaded, arg);
        }
    }

    protected void updateActionBarItem() {
        MailDetailModel detail = this.mailDetail;
        if (detail == null) {
            return;
        }
        // The star item is only placed while avatarLoader exists and loaded is false.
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
        // Slot 0 holds the star with action 19. Its icon and color both follow the same isFlagged
        // value.
        avatarLoader.setOpsItem(0, menuItem2, menuClickListener);
        if (isFlagged) {
            avatarLoader.setOpsItemColor(0, loadRequestId);
        } else {
            avatarLoader.setOpsItemColor(0, sizeView);
        }
    }

    protected void loadMailBody(final String html, final String content) {
        if (!isActive()) {
            return;
        }

        // The body is not rendered while S/MIME content is not decrypted.
        if (!isSmimeDecrypted()) {
            Logger2.verbose(TAG, "smime is invalid, not load mail detail");
            return;
        }

        // The forbidden flag is captured once per body load. Returning true from the long-click
        // listener consumes the press, so forbidden mail gets no default long-press handling.
        boolean forbidden = mailDetail != null && mailDetail.isForbidden();

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return forbidden;
            }
        });
        // Confidential mail whose content contains a watermark is rendered only after the
        // watermark arrives. The watermark is kept in currentTag. An empty result or an exception
        // leaves the body unrendered.
        if (mailDetail != null && mailDetail.isConfientialityMail() && EmailDataFormat.containsWatermark(content)) {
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
                    currentTag = result;
                    updateBodyAsync(html, content);
                }

                @Override
                public void onException(AlimeiSdkException exception) {

                }
            });
            AlimeiSdkProxy.getMailAdditionalApi(accountName).getWaterMark(callback);
        } else {
            // All other mail renders immediately.
            updateBodyAsync(html, content);
        }
    }
}
