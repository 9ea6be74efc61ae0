package com.alibaba.alimei.ui.library.fragment;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.api.Callback2;
import debug.DebugLogger;
import app.dialog.BaseDialog2;
import app.mail.render.AddressDragHandler;
import app.log4.Logger2;
import app.menu.MenuItem2;
import app.util2.ToastUtils2;
import app.util4.TimeUtils;
import sdk.SdkProxy;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.biz.base.ui.library.utils.MailSendUtils;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.utils.MailtoLink;
import com.alibaba.mail.base.dialog.MenuDialog;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.popup.SlideFromBottomPopupWindow;
import com.alibaba.mail.base.widget.DragRectView;
import com.alibaba.mail.base.widget.RichEditor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends BaseFragment {

    public static final String EXTRA_COMPOSE_ACCOUNT;

    public static final String EXTRA_COMPOSE_MAIL;

    public static final String EXTRA_DRAFT_ID;

    public static final String ACTION_TAG;

    public static final String EXTRA_COMPOSE_MODE;

    public static final String EXTRA_COMPOSE_SOURCE;

    private UserAccountModel userAccount;

    private String draftMessageId;

    private String currentAccountName;

    private SlideFromBottomPopupWindow popupWindow;

    private DragRectView dragRectView;

    protected RecipientsAddressPanel toPanel;

    private TextView ccHintView;

    protected RecipientsAddressPanel ccPanel;

    protected RecipientsAddressPanel bccPanel;

    private RecipientsAddressPanel replyToPanel;

    private TextView addCcText;

    private RichEditor richEditor;

    private View actionBarView;

    private View bccContainer;

    private View ccDivider;

    private View extraFieldView;

    private View bodyContainer;

    private View editorContainer;

    private View attachmentContainer;

    private View attachButton;

    private View attachmentContainer2;

    private AttachmentHorizontalListPanel attachmentPanel;

    private View bottomBarView;

    private TitleBarWebView titleBarWebView;

    private LinearLayout contentLayout;

    private boolean bigAttachmentEnabled;

    private static final HashMap<String, ComposeTypeValue> composeTypeMap;

    // Attachments are sent uncompressed until a compression type is picked.
    private MailSendUtils.CompressType compressType = MailSendUtils.CompressType.ORIGIN;

    private boolean hasChanges2 = false;

    private MailSignatureModel mailSignature = null;

    private final NewMailModel newMailModel = new NewMailModel();

    public boolean hasUnsavedChanges = false;

    private boolean autoSaved = false;

    private boolean bodyChanged = false;

    private final AddressDragHandler attachmentState = new AddressDragHandler();

    private boolean smimeEncrypt = false;

    private boolean smimeSign = false;

    private SmimeCertDetailModel smimeCertDetail;

    private final RichEditor.EditorCallback editorListener;

    protected static enum ComposeTypeValue {
        NewMail, ValueShareEmail, ValueReply, ValueReplyAll, ValueFeedback, ValueEditDraft, ValueForward, ValueRecover, ValueAttachmentForward
    }

    // Defaults to a new mail until an intent sets another mode.
    private ComposeTypeValue composeType = ComposeTypeValue.NewMail;

    // Returns true when the item id is handled, and false for unknown ids. Any Throwable is logged
    // and also gives false, so a menu tap never propagates an exception.
    private boolean handleMenuItemClick(int itemId) {
        try {
            if (itemId == ResourceIds.quoteContentItem) {
                if (isComposeReady()) {
                    final BaseDialog2 dialog = new BaseDialog2(getActivity());
                    dialog.setTitle(UiResourceIds.quoteDialogTitle);
                    dialog.setMessage(UiResourceIds.quoteDialogMessage);
                    dialog.addNeutralButton(getResources().getString(UiResourceIds.quoteDialogConfirm),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    showQuotedContent();
                                }

                            });
                    dialog.addPositiveButton(getResources().getString(UiResourceIds.dialogCancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
                // The quote item counts as handled even when the compose screen is not ready and
                // no dialog is shown.
                return true;
            } else if (itemId == ResourceIds.addToItem) {
                // Each add-field item opens that panel's input and records its own status code.
                toPanel.showInput();
                setComposeStatus(10001);
                return true;
            } else if (itemId == ResourceIds.addCcItem) {
                ccPanel.showInput();
                setComposeStatus(10002);
                return true;
            } else if (itemId == ResourceIds.addBccItem) {
                bccPanel.showInput();
                setComposeStatus(10003);
                return true;
            } else if (itemId == ResourceIds.addReplyToItem) {
                replyToPanel.showInput();
                setComposeStatus(10006);
                return true;
            }
        } catch (Throwable e) {
            Logger2.errorWithThrowable("MessageCompose", e);
        }
        return false;
    }

    private void updateViewVisibility() {
        if (newMailModel != null) {
            attachmentState.endDrag();
            // The editor stays visible in both states. Only the cc divider and the add-cc hint
            // swap.
            if (hasChanges2) {
                ccDivider.setVisibility(View.VISIBLE);
                editorContainer.setVisibility(View.VISIBLE);
                addCcText.setVisibility(View.GONE);
            } else {
                ccDivider.setVisibility(View.GONE);
                editorContainer.setVisibility(View.VISIBLE);
                addCcText.setVisibility(View.VISIBLE);
            }
            actionBarView.setVisibility(View.VISIBLE);
        } else {
            attachmentState.cancelDrag();
            addCcText.setVisibility(View.GONE);
            ccDivider.setVisibility(View.GONE);
            editorContainer.setVisibility(View.GONE);
            actionBarView.setVisibility(View.GONE);
        }
    }

    private void addInlineAttachments(MailDetailModel detail) {
        // Only replies carry over inline parts. Of the original's attachments, only those with
        // attachmentType 1 are cached, and null entries are skipped.
        if (composeType != ComposeTypeValue.ValueReply && composeType != ComposeTypeValue.ValueReplyAll) {
            return;
        }
        if (detail == null) {
            return;
        }
        List<AttachmentModel> attachments = detail.attachments;
        if (attachments != null) {
            for (AttachmentModel attachment : attachments) {
                if (attachment == null) {
                    continue;
                }
                if (attachment.attachmentType == 1) {
                    cacheAttachment(attachment);
                }
            }
        }
    }

    private void handleEditDraftAction(Intent intent) {
        // A missing "local_id" reads as -1, and then no draft is queried.
        long localId = intent.getLongExtra("local_id", -1L);
        bodyChanged = intent.getBooleanExtra("reedit_mail", false);
        if (localId != -1) {
            Callback2<NewMailModel> callback = new Callback2<NewMailModel>() {
                @Override
                public void onSuccess(NewMailModel newMail) {
                    // The draft arrives asynchronously, so the result is dropped when
                    // isComposeReady returns false.
                    if (!isComposeReady()) {
                        return;
                    }
                    getComposeState().newMail = newMail;
                    if (getComposeState().newMail != null) {
                        getComposeState().body = getComposeState().newMail.htmlContent;
                        getComposeState().subject = getComposeState().newMail.textContent;
                        if (getComposeState().newMail.textContent == null
                                && getComposeState().newMail.htmlContent == null
                                && !TextUtils.isEmpty(getComposeState().newMail.serverId)) {
                            loadEditDraftFromServer(getComposeState().newMail.serverId);
                        } else {
                            loadEditDraftFromServer(getComposeState().newMail.serverId);
                            fillComposeData(getComposeState().newMail);
                            DebugLogger.logDebug("MessageCompose load draft--->" + getComposeState().newMail);
                        }
                        // The scheduled send time, split-send flag and urgent flag are copied from
                        // the draft before the views that show them are updated.
                        getComposeState().savedTime = TimeUtils.parseDefaultTime(getComposeState().newMail.timingSend);
                        getComposeState().isReply = getComposeState().newMail.separatedSend;
                        getComposeState().isForward = getComposeState().newMail.isEmergency();
                        updateAttachSize(getComposeState().savedTime);
                        switchRecipientsView(getComposeState().newMail.separatedSend);
                        setBottomBarVisible(getComposeState().newMail.isEmergency());
                        loadSenderMail();
                        focusFirstEmptyField(null);
                        notifyContentChanged();
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.errorWithThrowable("MessageCompose", exception);
                    isComposeReady();
                }
            };
            // When no MailApi exists for the account, the draft is not loaded and only a verbose
            // log is written.
            MailApi mailApi = SdkProxy.getMailApi(userAccount.accountName);
            if (mailApi != null) {
                mailApi.queryMailDraft(localId, callback);
            } else {
                Logger2.verbose("MessageCompose", "handleEditDraftAction fail for queryMailDraft for mailApi is null");
            }
        }
    }

    private void onSignatureMenuSelected(MenuDialog dialog, MenuItem2 item, MenuDialog fragment) {
        dialog.dismiss();
        // The selected item's title becomes the current account name shown as sender.
        currentAccountName = item.getTitle();
        showSenderMail();
    }

    private void addReplyAttachments(MailDetailModel detail) {
        if (detail == null) {
            return;
        }
        // Only replies carry over the original's attachments. They are added as regular
        // attachments.
        if (composeType != ComposeTypeValue.ValueReply && composeType != ComposeTypeValue.ValueReplyAll) {
            return;
        }
        List<AttachmentModel> attachments = detail.attachments;
        if (attachments != null) {
            for (AttachmentModel attachment : attachments) {
                attachAsRegular(attachment);
            }
        }
    }

    private void setCompressType(MailSendUtils.CompressType compressType) {
        // Picking a compression type also sends the mail straight away, using the type just
        // stored.
        this.compressType = compressType;
        sendMail2();
    }

    private void initFromIntent(Intent intent) {
        // Every optional section starts hidden. Later steps show only what the intent and the
        // loaded state need.
        actionBarView.setVisibility(View.GONE);
        bccContainer.setVisibility(View.GONE);
        extraFieldView.setVisibility(View.GONE);
        bodyContainer.setVisibility(View.GONE);
        attachmentContainer.setVisibility(View.GONE);
        editorContainer.setVisibility(View.GONE);
        bottomBarView.setVisibility(View.GONE);
        addCcText.setVisibility(View.GONE);

        // The subject is cleared before the intent is read, so a subject taken from the intent is
        // not wiped afterwards.
        clearSubject();
        handleIntentData(intent);

        updateOpsItemsState();
        richEditor.focusEditor();
        syncAttachments();
        notifyContentChanged();
    }

    private void refreshAfterAccountLoad() {
        // When the compose screen is not ready, neither attachments nor certificate details are
        // refreshed.
        if (!isComposeReady()) {
            return;
        }
        updateAttachmentVisibility();
        refreshSmimeCertDetail();
    }

    private void handleIntentData(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            // A mailto Uri is parsed in full. If parsing fails, a toast is shown and no recipients
            // are added from it.
            if ("mailto".equalsIgnoreCase(data.getScheme())) {
                try {
                    applyComposeData(MailtoLink.parse(data.toString()));
                } catch (IllegalArgumentException exception) {
                    ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.mailtoParseFailed));
                }
            } else {
                // For any other scheme, the scheme-specific part is taken as one recipient
                // address.
                String address = data.getSchemeSpecificPart();
                if (address != null) {
                    addRecipientsFromStrings(new String[]{
                            address
                    }, false);
                }
            }
        }
        // ClipData takes precedence over the EXTRA_STREAM list. A single EXTRA_STREAM Uri is read
        // only when both of these give nothing.
        ClipData clip = intent.getClipData();
        ArrayList<Uri> intentUris = new ArrayList<Uri>();
        if (clip != null) {
            final int numItems = clip.getItemCount();
            for (int i = 0; i < numItems; i++) {
                intentUris.add(clip.getItemAt(i).getUri());
            }
        } else {
            final ArrayList<Uri> uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
            if (uris != null) {
                intentUris.addAll(uris);
            }
        }
        if (CollectionUtils.isEmpty(intentUris)) {
            Uri uri = intent.getParcelableExtra("android.intent.extra.STREAM");
            if (uri != null) {
                intentUris.add(uri);
            }
        }
        requestAttachmentPermission(intentUris);
    }

    private AttachmentModel createAttachmentFromUri(Uri intentUri, boolean inline) {
        AttachmentModel attachment = AttachmentFileUtils2.buildAttachmentModel(intentUri, inline);
        if (attachment == null) {
            return null;
        }
        if (attachment.size < 0) {
            // A negative size counts as unknown and is set one byte over the account limit, so the
            // file is handled as too large: with a limit of 50 MB the size becomes 50 MB + 1 byte.
            attachment.size = this.userAccount.getAttachSizeLimit() + 1L;
        }
        getComposeState().sendingFlag = Boolean.TRUE;
        return attachment;
    }

    private void addAttachments2(List<AttachmentModel> list) {
        if (list != null) {
            for (AttachmentModel attachment : list) {
                attachAsRegular(attachment);
            }
        }
    }

    private void onTimingSendResult(Intent intent, int result) {
        if (intent != null) {
            // Only a RESULT_OK reply with an intent is applied. Missing extras read as 0 for the
            // time and false for every flag.
            if (Activity.RESULT_OK == result) {
                long millisInUtc = intent.getLongExtra("mail_time_send", 0L);
                boolean isSplitSend = intent.getBooleanExtra("mail_separated_send", false);
                boolean isUrgentSend = intent.getBooleanExtra("mail_enmergency_send", false);
                boolean isSmimeEncrypt = intent.getBooleanExtra("mail_smime_encyrpt_enable", false);
                boolean isSmimeSign = intent.getBooleanExtra("mail_smime_signature_enable", false);
                getComposeState().savedTime = millisInUtc;
                getComposeState().isReply = isSplitSend;
                getComposeState().isForward = isUrgentSend;
                smimeEncrypt = isSmimeEncrypt;
                smimeSign = isSmimeSign;
                updateAttachSize(millisInUtc);
                switchRecipientsView(isSplitSend);
                setBottomBarVisible(isUrgentSend);
                updateSmimeStatus();
                getComposeState().isEncrypted = true;
            }
        }
    }

    private void loadBodyFromServer() {
        // Both a draft message id and the detail of the replied or forwarded mail are needed
        // before the HTML body is requested.
        if (TextUtils.isEmpty(draftMessageId)) {
            return;
        }
        MailDetailModel detail = getComposeState().detail;
        if (detail == null) {
            Logger2.verbose("MessageCompose", "loadBodyFromServer fail for mReplyOrForwardObject is null");
            return;
        }
        HtmlBodyCallback callback = new HtmlBodyCallback(this, detail);
        SdkProxy.getMailApi(this.userAccount.accountName).loadMailHtmlBodyFromServer(draftMessageId, callback);
    }

    private void addRecipients(List<AddressModel> addresses, boolean isTypeFont) {
        if (addresses != null) {
            // The limit is checked with the incoming count before the addresses go into the To
            // panel.
            checkReceiversLimit(addresses.size());
            toPanel.addAddresses(addresses, isTypeFont);
            updateHintVisibility(toPanel, true);
        }
    }

    private void handleAddressIntent(Intent intent) {
        // A single address extra is wrapped in a list. The remaining intent data is applied
        // whether or not that extra is present.
        AddressModel address = intent.getParcelableExtra("key_addresses");
        if (address != null) {
            ArrayList<AddressModel> addresses = new ArrayList<AddressModel>();
            addresses.add(address);
            addRecipients(addresses, false);
        }
        applyIntentData(intent);
    }

    private void loadDraftAttachments() {
        // This needs a draft that has a server id and a loaded account. Otherwise nothing is
        // queried.
        if (getComposeState().newMail != null && !TextUtils.isEmpty(getComposeState().newMail.serverId) && userAccount != null) {
            String accountName = userAccount.accountName;
            Callback2<List<AttachmentModel>> callback2 = new Callback2<List<AttachmentModel>>() {
                @Override
                public void onSuccess(List<AttachmentModel> list) {
                    // The response may come back after the screen is no longer ready. In that case
                    // the editor is left untouched.
                    if (!isComposeReady()) {
                        return;
                    }
                    String body = getEditorHtml();
                    // Cid image references are replaced while the full HTML is still present. Only
                    // after that is the wrapper stripped and the body written back.
                    body = replaceCidImages(body, list);
                    body = stripHtmlWrapper(body);
                    setEditorHtml(body);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.errorWithThrowable("MessageCompose", exception);
                }
            };
            MailApi mailApi = SdkProxy.getMailApi(accountName);
            if (mailApi != null) {
                mailApi.queryMailAttachments(getComposeState().newMail.serverId, callback2);
            } else {
                Logger2.verbose("MessageCompose",
                        "loadDraftAttachmentFromLocal fail for queryMailAttachments for mailApi is null");
            }
        }
    }

    private void addRecipientsFromStrings(String[] addressArray, boolean isTypeFont) {
        if (addressArray != null) {
            // The limit check uses the number of entries before any of them is added.
            checkReceiversLimit(addressArray.length);
            for (String address : addressArray) {
                // An entry of the form "alias:address" is split at the first colon. "Ann:x" gives
                // alias "Ann" and address "x", and any later colons stay in the address. Entries
                // without a colon are parsed as plain text.
                if (address.contains(":")) {
                    int colonIndex = address.indexOf(":");
                    String name = address.substring(0, colonIndex);
                    String emailAddress = address.substring(colonIndex + 1);
                    toPanel.addAddressWithAlias(emailAddress, name, isTypeFont);
                } else {
                    toPanel.addAddressFromText(address, isTypeFont);
                }
            }
        }
    }

    // Despite the name, recipients whose address is a key in the map are kept, and their entry is
    // set to TRUE. Every other non-null recipient is removed from the panel. A null or empty map
    // changes nothing.
    private void removeRecipientsInMap(Map<String, Boolean> addresses, RecipientsAddressPanel panel) {
        if (panel == null) {
            return;
        }
        if (addresses == null) {
            return;
        }
        if (addresses.isEmpty()) {
            return;
        }
        List<AddressModel> recipientList = panel.getAllRecipient();
        if (recipientList != null && !recipientList.isEmpty()) {
            // Removals are collected first and applied in a second loop, so the panel's list is
            // never changed while it is being iterated.
            ArrayList<AddressModel> addresses2 = new ArrayList<AddressModel>(recipientList.size());
            for (AddressModel model : recipientList) {
                if (model == null) {
                    continue;
                }
                if (addresses.containsKey(model.address)) {
                    addresses.put(model.address, Boolean.TRUE);
                    continue;
                }
                addresses2.add(model);
            }
            for (AddressModel model : addresses2) {
                if (model == null) {
                    continue;
                }
                panel.removeAddressAndNotify(model);
            }
        }
    }

}
