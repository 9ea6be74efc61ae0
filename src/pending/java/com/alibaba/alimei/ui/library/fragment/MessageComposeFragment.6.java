package com.alibaba.alimei.ui.library.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsSmimeDisplayer;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.utils.MailtoLink;
import com.alibaba.alimei.ui.library.widget.SmimeStatus;
import com.alibaba.alimei.ui.library.widget.SmimeStatusLayout;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.RichEditor;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import app.account.api.Callback2;
import app.account.util.DialogFactory;
import app.account.util.MailUtils;
import app.context2.ArtifactRegistry;
import app.util2.EmailUtils;
import app.log4.Logger2;
import app.account4.MailFacade;
import sdk.SdkProxy;
import app.util4.CollectionUtils2;
import app.util4.StringUtils2;
import app.util6.EmailDataFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compose screen fragment: fills the editor from drafts, replies, forwards and mailto links, keeps
 * recipient panels in step, and shows the S/MIME state for the current account.
 */
@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends BaseFragment {
    private static transient IpChange $ipChange;
    public static final String EXTRA_KEY_FIVE;
    public static final String EXTRA_KEY_SIX;
    private static final String[] composeActionNames;
    private static final HashMap<String, ComposeTypeValue> composeTypeMap;
    private final NewMailModel newMailModel = new NewMailModel();
    public boolean hasUnsavedChanges = false;
    protected EditText subjectEdit;
    private AbsSmimeDisplayer smimeDisplayer;
    private boolean smimeEncrypt = false;
    private boolean smimeSign = false;
    private SmimeCertDetailModel smimeCertDetail;
    private SmimeStatusLayout smimeStatusLayout;
    private ViewGroup composeContainer;
    private View addressSummaryView;
    private View addressEditView;
    private View attachmentContainer;
    private TextView ccHintView;
    protected RecipientsAddressPanel toPanel, ccPanel, bccPanel;
    private RecipientsAddressPanel replyToPanel;
    private UserAccountModel userAccount;
    private String currentAccountName;
    private TextView hintView;
    private LinearLayout contentLayout;
    private RichEditor richEditor;
    private String draftMessageId;
    private boolean clearQuickReplyContent;
    private boolean attachmentsPending = false;
    private boolean bigAttachmentEnabled;

    protected static enum ComposeTypeValue {
        NewMail,
        ValueShareEmail,
        ValueReply,
        ValueReplyAll,
        ValueFeedback,
        ValueEditDraft,
        ValueForward,
        ValueRecover,
        ValueAttachmentForward
    }

    private void loadEditDraftFromServer(String mailId) {
        // When a runtime replacement is registered under this key, the call is handed to it and
        // the rest of the method does not run. Every method below starts with the same guard.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-129136614")) {
            ipChange.ipc$dispatch("-129136614", new Object[]{this, mailId});
            return;
        }
        final String accountName = MailFacade.getAccountApi().getCurrentAccountName();
        Callback2<MailDetailModel> mailDetailCallback = new Callback2<MailDetailModel>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(final MailDetailModel detail) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1343469116")) {
                    ipChange.ipc$dispatch("-1343469116", new Object[]{this, detail});
                } else if (isComposeReady()) {
                    // HTML content is preferred and plain text is the fallback. A null detail
                    // leaves the content null.
                    String htmlContent = null;
                    if (detail != null) {
                        htmlContent = detail.htmlContent;
                        if (htmlContent == null) {
                            htmlContent = detail.textContent;
                        }
                    }
                    // If the body already equals the loaded content, the method returns before
                    // refilling and before reporting a change.
                    if (getComposeState().body != null) {
                        if (getComposeState().body.equals(htmlContent)) {
                            return;
                        }
                    }
                    if (getComposeState().newMail != null) {
                        getComposeState().newMail.htmlContent = htmlContent;
                    }
                    fillComposeData(getComposeState().newMail);
                    notifyContentChanged();
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "476288217")) {
                    ipChange.ipc$dispatch("476288217", new Object[]{this, exception});
                    return;
                }
                Logger2.errorWithThrowable("MessageCompose", exception);
                isComposeReady();
            }
        };
        // Without a MailApi for the account nothing is requested, so neither callback ever runs.
        MailApi mailApi = SdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.loadMailBodyFromServer(mailId, mailDetailCallback);
        } else {
            Logger2.verbose("MessageCompose", "loadEditDraftFromServer fail for loadMailBodyFromServer for mailApi is null");
        }
    }

    private void syncAttachments() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1375359675")) {
            ipChange.ipc$dispatch("1375359675", new Object[]{this});
        } else if (getComposeState().attachmentsById.size() > 0) {
            Iterator it = getComposeState().attachmentsById.values().iterator();
            boolean syncKey = false;
            String accountName = MailFacade.getAccountApi().getCurrentAccountName();
            while (it.hasNext()) {
                AttachmentModel attachment = (AttachmentModel) it.next();
                // Only attachments missing from the local cache are handled. Cached ones are left
                // alone.
                if (MailFacade.queryCachedAttachment(accountName, attachment) == null) {
                    // Inline images without a local uri are downloaded, the rest wait in the pending list.
                    if (TextUtils.isEmpty(attachment.contentId) || !TextUtils.isEmpty(attachment.contentUri)) {
                        getComposeState().pendingAttachments.add(attachment);
                    } else {
                        registerAttachmentListener();
                        MailFacade.downloadAttachment(accountName, attachment);
                        syncKey = true;
                    }
                }
            }
            // Draft attachments load only when at least one download was started and the pending
            // list is as long as the attachment map. For example, with 3 attachments, pending must
            // already hold 3 entries.
            if (syncKey && getComposeState().pendingAttachments.size() == getComposeState().attachmentsById.values().size()) {
                loadDraftAttachments();
            }
        }
    }

    private void loadMailDetailForReplyOrForward(Intent intent, final ComposeTypeValue type) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-562508092")) {
            ipChange.ipc$dispatch("-562508092", new Object[]{this, intent, type});
            return;
        }
        this.attachmentsPending = false;
        this.draftMessageId = intent.getStringExtra("server_id");
        final boolean isReplyAll;
        String bodyText = intent.getStringExtra("mail_body");
        clearQuickReplyContent = intent.getBooleanExtra("clear_quick_reply_content", false);
        isReplyAll = intent.getBooleanExtra("reply_all_with_attachment", false);
        // A missing body becomes "" so later length checks and concatenation never see null.
        if (TextUtils.isEmpty(bodyText)) {
            bodyText = "";
        }
        // Without a server_id nothing is loaded and the editor keeps its current content.
        if (!TextUtils.isEmpty(this.draftMessageId)) {
            final String bodyText2 = bodyText;
            Callback2<MailDetailModel> mailDetailCallback = new Callback2<MailDetailModel>() {
                private static transient IpChange $ipChange;

                @Override
                public void onSuccess(MailDetailModel detail) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "917923")) {
                        ipChange.ipc$dispatch("917923", new Object[]{this, detail});
                    } else if (!isComposeReady()) {
                    } else {
                        if (detail != null) {
                            boolean clearContent;

                            // The typed body goes into the editor before the quoted mail's details
                            // are applied.
                            fillHtmlBody(bodyText2);
                            getComposeState().detail = detail;
                            Logger2.notice("MessageCompose", StringUtils2.concatStrings("loadMailDetailForReplyOrForward mail referItemId: " , draftMessageId));
                            if (!detail.isConfientialityMail()) {
                                if (isForwardWithAttachment()) {
                                    attachForwardedFiles(getComposeState().detail);
                                }
                                if (isReplyAll) {
                                    addReplyAttachments(getComposeState().detail);
                                }
                                // Inline attachments are registered before replaceInlineImages()
                                // so the images have entries to resolve against.
                                addInlineAttachments(getComposeState().detail);
                                replaceInlineImages();
                                fillFromMailDetail(type, getComposeState().detail);
                                // Runs after all attachment lists are filled, so every added
                                // attachment is checked against the cache.
                                syncAttachments();
                                notifyContentChanged();
                                loadSenderMail();
                                updateOpsItemsState();
                                focusFirstEmptyField(detail);
                                return;
                            }
                            // A confidential mail's content is not quoted in replies.
                            if (ComposeTypeValue.ValueReply == type || ComposeTypeValue.ValueReplyAll == type) {
                                clearContent = true;
                            } else {
                                clearContent = false;
                            }
                            // For a reply, the confidential mail's text, HTML and attachments are
                            // blanked before the quote is built, so the quote is built from empty
                            // content.
                            if (clearContent) {
                                detail.textContent = "";
                                detail.htmlContent = "";
                                detail.attachments = null;
                                // Marks the now-empty body as loaded.
                                detail.hasMailHtmlBodyLoaded = true;
                                setQuotedContent(MailUtils.buildQuotedMailHtml(getActivity(), detail));
                            }
                            // A forward of a confidential mail keeps its content and fetches the
                            // body from the server instead.
                            attachForwardedFiles(detail);
                            addInlineAttachments(detail);
                            fillFromMailDetail(type, detail);
                            Logger2.notice("MessageCompose", "loadMailDetailForReplyOrForward mail for ConfientialityMail");
                            if (clearContent) {
                                showQuotedContent();
                                setIncludeQuotedText(true, false);
                                // Recipients of a confidential reply cannot be edited.
                                setRecipientsEnabled(false);
                            } else {
                                loadBodyFromServer();
                            }
                        }
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "701317914")) {
                        ipChange.ipc$dispatch("701317914", new Object[]{this, exception});
                        return;
                    }
                    Logger2.errorWithThrowable("MessageCompose", exception);
                    isComposeReady();
                }
            };
            MailApi mailApi = SdkProxy.getMailApi(this.userAccount.accountName);
            if (mailApi != null) {
                mailApi.queryMailDetail(this.draftMessageId, false, mailDetailCallback);
            } else {
                Logger2.verbose("MessageCompose", "loadMailDetailForReplyOrForward fail for queryMailDetail for mailApi is null");
            }
        }
    }

    private void fillHtmlBody(String bodyText) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2054818758")) {
            ipChange.ipc$dispatch("-2054818758", new Object[]{this, bodyText});
            return;
        }
        StringBuilder html = new StringBuilder();
        if (!TextUtils.isEmpty(getComposeState().accountName)) {
            // With an account name set, the result is the body, a block of blank lines, then the
            // name. For example, "Hi" gives "Hi<div><br><br><br></div>" followed by the name.
            // Because the name is never empty here, the editor is always set and isEncrypted is
            // always set to true.
            if ((bodyText != null ? bodyText.length() : 0) > 0) {
                html.append(bodyText);
            }
            if (!TextUtils.isEmpty(getComposeState().accountName)) {
                html.append("<div><br><br><br></div>");
                html.append(getComposeState().accountName);
            }
            if (html.length() > 0) {
                richEditor.setHtml(html.toString());
            }
            getComposeState().isEncrypted = true;
        } else if ((bodyText != null ? bodyText.length() : 0) > 0) {
            richEditor.setHtml(StringUtils2.concatStrings(bodyText ,"<div><br><br></div>"));
            getComposeState().isEncrypted = true;
        }
    }

    private void switchRecipientsView(boolean show) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1685157387")) {
            ipChange.ipc$dispatch("1685157387", new Object[]{this, Boolean.valueOf(show)});
            return;
        }
        int i;
        View view = addressEditView;
        if (show) {
            // 0 is View.VISIBLE and 8 is View.GONE. The edit view and the summary view are always
            // shown opposite to each other.
            i = 0;
        } else {
            i = 8;
        }
        view.setVisibility(i);
        view = addressSummaryView;
        if (show) {
            i = 8;
        } else {
            i = 0;
        }
        view.setVisibility(i);
        if (show) {
            // Showing the panel rebuilds the merged panel from scratch. Bcc addresses are added
            // with the flag set to true, and to and cc with false.
            replyToPanel.clearAll();
            replyToPanel.addAddresses(toPanel.getAllRecipient(), false);
            replyToPanel.addAddresses(ccPanel.getAllRecipient(), false);
            replyToPanel.addAddresses(bccPanel.getAllRecipient(), true);
            return;
        }
        // Addresses of the merged panel that are in none of the split panels go to bcc.
        List<AddressModel> allAddress = replyToPanel.getAllRecipient();
        // Both maps are keyed by the address string, so duplicate addresses collapse into one
        // entry and the last model wins.
        HashMap<String, Boolean> mailMap = new HashMap();
        HashMap<String, AddressModel> dataMap = new HashMap();
        if (!(allAddress == null || allAddress.isEmpty())) {
            for (AddressModel address : allAddress) {
                if (address != null) {
                    mailMap.put(address.address, Boolean.valueOf(false));
                    dataMap.put(address.address, address);
                }
            }
        }
        removeRecipientsInMap(mailMap, toPanel);
        removeRecipientsInMap(mailMap, ccPanel);
        removeRecipientsInMap(mailMap, bccPanel);
        for (Map.Entry<String, Boolean> mapEntry : mailMap.entrySet()) {
            if (!((Boolean) mapEntry.getValue()).booleanValue()) {
                bccPanel.addAddressModel((AddressModel) dataMap.get(mapEntry.getKey()), true);
            }
        }
    }

    private List<AddressModel> toAddressModels(Set<String> set) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-557660218")) {
            return (List) ipChange.ipc$dispatch("-557660218", new Object[]{this, set});
        }
        List<AddressModel> addresses = new ArrayList();
        // One AddressModel is made per string, in the set's iteration order. An empty set gives an
        // empty list.
        for (String addressStr : set) {
            addresses.add(new AddressModel(addressStr));
        }
        return addresses;
    }

    private void applyComposeData(MailtoLink mailto) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2141189030")) {
            ipChange.ipc$dispatch("-2141189030", new Object[]{this, mailto});
            return;
        }
        // To addresses are always passed on, even when empty. Cc and bcc are passed only when they
        // have entries.
        addRecipients(toAddressModels(mailto.to), false);
        if (!mailto.cc.isEmpty()) {
            addCcAddresses(toAddressModels(mailto.cc), false);
        }
        if (!mailto.bcc.isEmpty()) {
            addBccAddresses(toAddressModels(mailto.bcc), false);
        }
        String subject = mailto.subject;
        if (subject != null) {
            subjectEdit.setText(subject);
        }
        // A mailto intent with no body still writes an empty body into the editor.
        if (mailto.body != null || MessageCompose.isMailtoIntent(getActivity(), getIntent())) {
            String bodyText = mailto.body != null ? mailto.body : "";
            // Line breaks are unified before escaping. For example, "a\r\nb\rc" becomes "a\nb\nc",
            // and only then is it HTML-escaped.
            bodyText = EmailDataFormat.escapeHtml(bodyText.replace("\r\n", "\n").replace('\r', '\n'));
            if (TextUtils.isEmpty(getComposeState().accountName)) {
                setContentHtml(bodyText, false);
            } else {
                fillHtmlBody(bodyText);
            }
        }
    }

    private void refreshSmimeCert() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1572697777")) {
            ipChange.ipc$dispatch("1572697777", new Object[]{this});
        } else if (smimeDisplayer != null && smimeDisplayer.isEnabled()) {
            SmimeCertDetailModel cert = smimeDisplayer.getActiveCertDetail(currentAccountName);
            // The certificates are compared by reference, so a new object with equal content still
            // counts as a change and triggers a status update.
            if (smimeCertDetail == null || smimeCertDetail != cert) {
                smimeCertDetail = cert;
                // A null certificate keeps the previous encrypt and sign flags, but the status is
                // still refreshed.
                if (cert != null) {
                    smimeEncrypt = smimeCertDetail.getEncryptEnable();
                    smimeSign = smimeCertDetail.getSignEnable();
                }
                updateSmimeStatus();
            }
        }
    }

    private void onSignatureChanged() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "229064708")) {
            ipChange.ipc$dispatch("229064708", new Object[]{this});
        } else if (newMailModel != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("mail_time_send", getComposeState().savedTime);
            bundle.putBoolean("mail_separated_send", getComposeState().isReply);
            bundle.putBoolean("mail_enmergency_send", getComposeState().isForward);
            if (smimeDisplayer != null) {
                // S/MIME is reported as enabled only when the displayer is enabled and a valid
                // certificate is present.
                boolean enable = (!smimeDisplayer.isEnabled() || smimeCertDetail == null || !smimeCertDetail.isValid()) ? false : true;
                bundle.putBoolean("mail_smime_enable", enable);
                bundle.putBoolean("mail_smime_encyrpt_enable", smimeEncrypt);
                bundle.putBoolean("mail_smime_signature_enable", smimeSign);
            }
            // The settings page is opened with request code 9. Its result has to be handled under
            // that code.
            com.alibaba.alimei.ui.library.MailPageRouter.openWriteMailSettings(getActivity(), bundle, 9);
        }
    }

    private void showSignature() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-811019531")) {
            ipChange.ipc$dispatch("-811019531", new Object[]{this});
        } else if (smimeCertDetail != null) {
            if (smimeSign || smimeEncrypt) {
                String title;
                String content;
                String recipients;
                // There are three outcomes: a valid certificate whose recipient check passes, a
                // valid certificate whose recipient check fails (the message lists the
                // recipients), or an invalid certificate. In each case encryption takes precedence
                // over signing.
                if (smimeCertDetail.isValid() && checkCertificates()) {
                    if (smimeEncrypt) {
                        title = getString(UiResourceIds.smime_encrypt_title);
                        content = getString(UiResourceIds.smime_encrypt_message);
                    } else if (smimeSign) {
                        title = getString(UiResourceIds.smime_sign_title);
                        content = getString(UiResourceIds.smime_sign_message);
                    } else {
                        title = "";
                        content = "";
                    }
                } else if (smimeCertDetail.isValid()) {
                    if (smimeEncrypt) {
                        title = getString(UiResourceIds.smime_encrypt_fail_title);
                        recipients = buildRecipientsText();
                        content = String.format(getString(UiResourceIds.smime_recipients_cert_fail_format), new Object[]{recipients});
                    } else if (smimeSign) {
                        title = getString(UiResourceIds.smime_sign_fail_title);
                        recipients = buildRecipientsText();
                        content = String.format(getString(UiResourceIds.smime_recipients_cert_fail_format), new Object[]{recipients});
                    } else {
                        title = "";
                        content = "";
                    }
                } else if (smimeEncrypt) {
                    title = getString(UiResourceIds.smime_encrypt_fail_title);
                    content = getString(UiResourceIds.smime_encrypt_cert_invalid_message);
                } else if (smimeSign) {
                    title = getString(UiResourceIds.smime_sign_fail_title);
                    content = getString(UiResourceIds.smime_sign_cert_invalid_message);
                } else {
                    title = "";
                    content = "";
                }
                DialogFactory.showAlertDialog(activity, title, content, getString(UiResourceIds.confirm), null, null);
            }
        }
    }

    private static Intent createComposeIntent(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "217695998")) {
            return (Intent) ipChange.ipc$dispatch("217695998", new Object[]{context});
        }
        Intent intent = new Intent();
        intent.setClass(context, MessageComposeOpen.class);
        // Marks the compose launch as coming from inside the app.
        intent.putExtra("from_within_app", true);
        return intent;
    }

    private String buildQuoteHeader() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-525939361")) {
            return (String) ipChange.ipc$dispatch("-525939361", new Object[]{this});
        }
        StringBuilder sb = new StringBuilder();
        // Without a loaded mail detail the header is an empty string.
        if (getComposeState().detail != null) {
            sb.append("<br>--------------------------<br>");
            sb.append("<div class=\"quoteHeader\">");
            sb.append("<br>");
            sb.append(getString(UiResourceIds.quote_from_label));
            sb.append(EmailUtils.formatAddress(getComposeState().detail.from));
            sb.append("<br>");
            sb.append(getString(UiResourceIds.quote_date_label));
            sb.append(DateUtils.formatDateTime(ArtifactRegistry.getContext(), getComposeState().detail.timeStamp, 21));
            sb.append("<br>");
            List<AddressModel> tos = getComposeState().detail.to;
            // The To and Cc lines are left out when empty. Addresses are joined with "," and no
            // space.
            if (!CollectionUtils2.isCollectionEmpty(tos)) {
                sb.append(getString(UiResourceIds.quote_to_label));
                for (int i = 0; i < tos.size(); i++) {
                    sb.append(EmailUtils.formatAddress((AddressModel) tos.get(i)));
                    if (i < tos.size() - 1) {
                        sb.append(",");
                    }
                }
                sb.append("<br>");
            }
            List<AddressModel> copies = getComposeState().detail.cc;
            if (!CollectionUtils2.isCollectionEmpty(copies)) {
                sb.append(getString(UiResourceIds.quote_cc_label));
                for (int i2 = 0; i2 < copies.size(); i2++) {
                    sb.append(EmailUtils.formatAddress((AddressModel) copies.get(i2)));
                    if (i2 < copies.size() - 1) {
                        sb.append(",");
                    }
                }
                sb.append("<br>");
            }
            sb.append(getString(UiResourceIds.quote_subject_label));
            String subject = getComposeState().detail.subject;
            // The subject is HTML-escaped. Addresses are inserted through
            // EmailUtils.formatAddress.
            sb.append(subject != null ? EmailDataFormat.escapeHtml(subject) : subject);
            sb.append("<br>");
            sb.append("</div>");
            sb.append("<br>");
            sb.append("<br>");
        }
        return sb.toString();
    }

    private void updateSmimeStatus() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1761557748")) {
            ipChange.ipc$dispatch("1761557748", new Object[]{this});
            return;
        }
        SmimeStatus status = SmimeStatus.UNKNOWN;
        if (smimeCertDetail != null) {
            // A valid certificate still yields a failure state when checkCertificates() fails.
            // With neither encrypt nor sign set, the status stays UNKNOWN.
            if (!smimeCertDetail.isValid() || !checkCertificates()) {
                if (smimeEncrypt) {
                    status = SmimeStatus.ENCRYPT_FAIL;
                } else if (smimeSign) {
                    status = SmimeStatus.SIGN_FAIL;
                }
            } else if (smimeEncrypt) {
                status = SmimeStatus.HAS_ENCRYPT;
            } else if (smimeSign) {
                status = SmimeStatus.HAS_SIGN;
            }
        }
        smimeStatusLayout.setStatus(status);
        // The S/MIME container is hidden exactly when the status is UNKNOWN.
        composeContainer.setVisibility(status == SmimeStatus.UNKNOWN ? 8 : 0);
    }

    private void handleAddressPickResult(int requestCode, int resultCode, Intent intentResult) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1037325525")) {
            ipChange.ipc$dispatch("-1037325525", new Object[]{this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), intentResult});
        } else if (resultCode == -1 && intentResult != null) {
            ArrayList<AddressModel> descriptorListStr = intentResult.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
            // A missing or empty address list leaves the compose flags untouched.
            if (descriptorListStr != null && descriptorListStr.size() != 0) {
                getComposeState().isEncrypted = true;
                getComposeState().isDeleted = true;
                Iterator it = descriptorListStr.iterator();
                while (it.hasNext()) {
                    AddressModel recipient = (AddressModel) it.next();
                    // Each picked address is applied on its own, using the current isDraftSaved
                    // value.
                    updateAddress(recipient, getComposeState().isDraftSaved);
                }
            }
        }
    }
}
