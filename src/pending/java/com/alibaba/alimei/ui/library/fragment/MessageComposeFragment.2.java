package com.alibaba.alimei.ui.library.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.biz.base.ui.library.utils.MailSendUtils;
import com.alibaba.alimei.biz.base.ui.library.widget.EditorToolBar;
import com.alibaba.alimei.biz.base.ui.library.widget.QuoteLabelProvider;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.response.data.smime.CertDetail;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel;
import com.alibaba.alimei.ui.library.widget.SmimeStatusLayout;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.RichEditor;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import app.util2.EmailUtils;
import app.util2.WebViewSettingsHelper;
import app.context2.ArtifactRegistry;
import app.log4.Logger2;
import app.account.util.MailAttachmentUtils;
import app.account.util.MailUtils;
import app.account4.AlimeiSdkProxy;
import app.util4.CollectionUtils2;
import app.util4.MainHandler;
import app.util4.ReflectUtils;
import app.util4.SystemUtils;
import app.util6.EmailDataFormat;
import web.BaseWebViewClient;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class MessageComposeFragment extends BaseFragment {

    private static transient IpChange $ipChange;

    public static final String EXTRA_KEY_TWO;

    public static final String EXTRA_KEY_SIX;

    private TitleBarWebView titleBarWebView;
    private boolean draftSaved;
    private SmimeCertDetailModel smimeCertDetail;
    private IconFontTextView attachIcon;
    private ViewGroup composeContainer;
    private SmimeStatusLayout smimeStatusLayout;
    private RecipientsAddressPanel replyToPanel;
    private UserAccountModel userAccount;
    protected RecipientsAddressPanel toPanel;
    protected RecipientsAddressPanel ccPanel;
    private boolean clearQuickReplyContent;
    protected RecipientsAddressPanel bccPanel;
    private Handler handler;
    private TextView hintView;
    protected EditText subjectEdit;
    private RichEditor richEditor;
    private AttachmentHorizontalListPanel attachmentPanel;
    private View attachmentHeaderView;
    private boolean bigAttachmentEnabled;
    private TextView ccHintView;
    public boolean attachmentsPending = false;
    private boolean contentModified = false;
    private boolean smimeEncrypt = false;
    private boolean smimeSign = false;
    private Map<String, CertDetail> certDetailMap = new HashMap<>();
    private ComposeTypeValue composeType = ComposeTypeValue.NewMail;
    private final RichEditor.TextChangeListener editorListener;
    private final EditorToolBar.EditorItemClickListener toolBarListener;
    AttachmentHorizontalListPanel.OnAttachmentLoadListener attachmentListener;

    public class ComposeWebViewClient extends BaseWebViewClient {

        private static transient IpChange $ipChange;

        private ComposeWebViewClient() {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "957529786")) {
                ipChange.ipc$dispatch("957529786", new Object[]{this, view, url});
                return;
            }
            super.onPageFinished(view, url);
        }

        // Links inside the quoted content are never opened
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1593915154")) {
                return (Boolean) ipChange.ipc$dispatch("1593915154", new Object[]{this, view, url});
            }
            return true;
        }

    }

    protected enum ComposeTypeValue {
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

    private List<AddressModel> removeInvalidAddresses(List<AddressModel> addresses) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1322726502")) {
            return (List<AddressModel>) ipChange.ipc$dispatch("-1322726502", new Object[]{this, addresses});
        }
        if ((addresses == null) || (addresses.isEmpty())) {
            return addresses;
        }
        Iterator<AddressModel> iterator = addresses.iterator();
        while (iterator.hasNext()) {
            AddressModel address = iterator.next();
            if (address == null) {
                iterator.remove();
            } else if (!address.isValide()) {
                iterator.remove();
            }
        }
        return addresses;
    }

    private void initWebView() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-964219675")) {
            ipChange.ipc$dispatch("-964219675", new Object[]{this});
            return;
        }
        WebSettings settings = titleBarWebView.getSettings();
        boolean hasSystemFeature = getActivity().getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");

        settings.setUseWideViewPort(true);
        ReflectUtils.invokeMethod(WebSettings.class, settings, "setDisplayZoomControls", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(!hasSystemFeature) });
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        titleBarWebView.setWebViewClient(new ComposeWebViewClient());
        settings.setJavaScriptEnabled(true);
        titleBarWebView.addJavascriptInterface(titleBarWebView, "App");
        WebViewSettingsHelper.setupWebSettings(ArtifactRegistry.getContext(), settings);
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setLoadsImagesAutomatically(true);
        titleBarWebView.setOnTitleBarWebView(new QuoteLabelProvider());
        if (userAccount != null) {
            titleBarWebView.setAccountName(userAccount.accountName);
        }
        if (SystemUtils.getSdkVersion() > 9) {
            titleBarWebView.setOverScrollMode(2);
        }
    }

    private void clearQuickReplyDraft() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1523785386")) {
            ipChange.ipc$dispatch("-1523785386", new Object[]{this});
            return;
        }
        if (userAccount == null) {
            return;
        }

        if (!this.clearQuickReplyContent) {
            return;
        }
        if (((ComposeTypeValue.ValueReply == this.composeType) || (ComposeTypeValue.ValueReplyAll == this.composeType)
                || (ComposeTypeValue.ValueForward == this.composeType))
                && (getComposeState().detail != null)) {
            getComposeState().detail.draftBrief = null;
            MailApi mailApi = AlimeiSdkProxy
                    .getMailApi(userAccount.accountName);
            if (mailApi != null) {
                mailApi.saveQuickReplyContent(getComposeState().detail, null);
            }
        }
    }

    // Points inline "cid:" image references at the attachments' local URIs
    private String replaceContentIds(String html, List<AttachmentModel> attachments) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "674012799")) {
            return (String) ipChange.ipc$dispatch("674012799", new Object[]{this, html, attachments});
        }
        try {
            if (TextUtils.isEmpty(html) || attachments == null) {
                return html;
            }
            for (AttachmentModel attachment : attachments) {
                if (html != null && attachment.contentId != null && attachment.contentUri != null) {
                    html = html.replaceAll("\\s+(?i)src=\"cid(?-i):\\Q" + attachment.contentId + "\\E\"",
                            " src=\"" + attachment.contentUri + "\"");
                }
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable("MessageCompose", e);
        }
        return html;
    }

    private void fillFromNewMail(NewMailModel newMail) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "454344082")) {
            ipChange.ipc$dispatch("454344082", new Object[]{this, newMail});
            return;
        }
        if (getComposeState().newMail == null) {
            return;
        }
        addToAddresses(newMail.to, false);
        addCcAddresses(newMail.cc, false);
        addBccAddresses(newMail.bcc, false);
        setSubject(newMail.subject);
        refreshHeaderViews();
        List<AttachmentModel> attachments = newMail.attachments;
        if (attachments != null && attachments.size() > 0) {
            for (AttachmentModel attachment : newMail.attachments) {
                addAttachmentModel(attachment);
            }
        }
        if (!CollectionUtils2.isCollectionEmpty(newMail.bigAttachments)) {
            setAttachmentList(newMail.bigAttachments);
        }
        refreshAttachmentPanel();
        if (TextUtils.isEmpty(newMail.htmlContent)) {
            richEditor.setHtml(newMail.textContent);
        } else {
            richEditor.setHtml(newMail.htmlContent);
        }
        setIncludeQuotedText(newMail.includeQuotedText, false);
        refreshSendState();
        refreshEditorState();
    }

    private String stripHtmlWrapper(String srcHtml) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1028850117")) {
            return (String) ipChange.ipc$dispatch("1028850117", new Object[]{this, srcHtml});
        }
        if (srcHtml == null) {
            return "";
        }
        srcHtml = srcHtml.replaceAll("<style[^>]*?>[\\s\\S]*?</style>", "");
        srcHtml = srcHtml.replaceAll("<head[^>]*?>[\\s\\S]*?</head>", "");
        srcHtml = srcHtml.replaceAll("<script[^>]*?>[\\s\\S]*?</script>", "");
        srcHtml = srcHtml.replaceAll("<html[^>]*>", "");
        srcHtml = srcHtml.replaceAll("</html>", "");
        return srcHtml;
    }

    private void refreshSmimeCertDetail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-778898006")) {
            ipChange.ipc$dispatch("-778898006", new Object[]{this});
            return;
        }
        ArrayList<AttachmentModel> all = new ArrayList<AttachmentModel>();
        all.addAll(getComposeState().localAttachments);
        if (bigAttachmentEnabled) {
            all.addAll(getComposeState().remoteAttachments);
        }
        all.addAll(getComposeState().failedAttachments);
        if (bigAttachmentEnabled) {
            all.addAll(getComposeState().removedAttachments);
        }
        String serverId = null;
        Object headerModel = null;
        switch (this.composeType) {
            case ValueForward:
            case ValueReply:
            case ValueReplyAll:
                serverId = getComposeState().detail == null ? null : getComposeState().detail.serverId;
                headerModel = getComposeState().detail == null ? null : getComposeState().detail.headerModel;
                break;
            case ValueEditDraft:
                serverId = getComposeState().newMail == null ? null : getComposeState().newMail.serverId;
                break;
            default:
                break;
        }
        attachmentPanel.loadAttachments(serverId, all, headerModel);
        attachmentPanel.setForMailCompose(true);
        attachmentPanel.setOnAttachmentLoadListener(this.attachmentListener);
    }

    private void focusFirstEmptyField(MailDetailModel detail) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1431696457")) {
            ipChange.ipc$dispatch("-1431696457", new Object[]{this, detail});
            return;
        }
        switch (this.composeType) {
            case ValueShareEmail:
            case ValueAttachmentForward:
            case ValueForward:
            case NewMail:
                this.toPanel.showInput();
                break;
            case ValueEditDraft:
            case ValueFeedback:
                this.richEditor.focusEditor();
                break;
            case ValueReply:
            case ValueReplyAll:
                this.richEditor.focusEditor();
                break;
            default:
                if (detail != null) {
                    if (detail.to == null || detail.to.size() == 0) {
                        toPanel.showInput();
                    } else if (TextUtils.isEmpty(detail.subject)) {
                        subjectEdit.requestFocus();
                    } else {
                        richEditor.focusEditor();
                    }
                }

        }
    }

    final boolean replaceInlineImages() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-512994693")) {
            return (Boolean) ipChange.ipc$dispatch("-512994693", new Object[]{this});
        }
        boolean ret = false;
        try {
            if ((getComposeState().detail == null) || (getComposeState().detail.attachments == null)) {
                return false;
            }
            Collection<AttachmentModel> attachments = getComposeState().attachmentsById.values();
            if ((attachments == null) || (attachments.size() == 0)) {
                return false;
            }
            for (AttachmentModel attachment : attachments) {
                if ((!TextUtils.isEmpty(attachment.contentId)) && (TextUtils.isEmpty(attachment.contentUri))) {

                }
                if ((getComposeState().detail.htmlContent != null) && (attachment.contentId != null)
                        && (attachment.contentUri != null)) {
                    String str1 = "\\s+(?i)src=\"cid(?-i):\\Q" + attachment.contentId + "\\E\"";
                    String str2 = " src=\"" + attachment.contentUri + "\"";
                    getComposeState().detail.htmlContent = getComposeState().detail.htmlContent.replaceAll(str1, str2);
                    ret = true;
                }
            }
            return ret;
        } catch (Exception ignore) {
            // failures leave the content as far as it was replaced
        }
        return ret;

    }

    private boolean checkRecipientsValid() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-505864915")) {
            return (Boolean) ipChange.ipc$dispatch("-505864915", new Object[]{this});
        }
        if (!MailSendUtils.areAddressesValid(toPanel.getAllRecipient()))
            return false;
        if (!MailSendUtils.areAddressesValid(ccPanel.getAllRecipient()))
            return false;
        if (!MailSendUtils.areAddressesValid(bccPanel.getAllRecipient()))
            return false;
        return true;
    }

    private void resetChangeFlags() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1761015441")) {
            ipChange.ipc$dispatch("-1761015441", new Object[]{this});
            return;
        }
        getComposeState().contentChanged = false;
        getComposeState().recipientsChanged = false;
    }

    private boolean replaceInlineImagesRecorded() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1418749747")) {
            return (Boolean) ipChange.ipc$dispatch("1418749747", new Object[]{this});
        }
        boolean ret = false;
        try {
            if ((getComposeState().accountName == null) || (getComposeState().attachmentsById == null)) {
                return false;
            }
            Collection<AttachmentModel> attachments = getComposeState().attachmentsById.values();
            if ((attachments == null) || (attachments.size() == 0)) {
                return false;
            }
            for (AttachmentModel attachment : attachments) {
                if ((!TextUtils.isEmpty(attachment.contentId)) && (TextUtils.isEmpty(attachment.contentUri))) {

                }
                if ((getComposeState().accountName != null) && (attachment.contentId != null)
                        && (attachment.contentUri != null)) {
                    String str1 = "\\s+(?i)src=\"cid(?-i):\\Q" + attachment.contentId + "\\E\"";
                    String str2 = " src=\"" + attachment.contentUri + "\"";
                    getComposeState().accountName = getComposeState().accountName.replaceAll(str1, str2);
                    ret = true;
                }
            }
            return ret;
        } catch (Exception e) {
            Logger2.errorWithThrowable("MessageCompose", e);
        }
        return ret;
    }

    private boolean checkCertificates() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "33490297")) {
            return (Boolean) ipChange.ipc$dispatch("33490297", new Object[]{this});
        }
        if (userAccount == null) {
            return true;
        }
        if (!MailUtils.isValidAccount(userAccount.accountName)) {
            return true;
        }

        Map<String, AddressModel> all = collectRecipientsMap();

        if (CollectionUtils2.isMapEmpty(all)) {
            return true;
        }
        for (String email : all.keySet()) {
            if (!TextUtils.isEmpty(email)) {
                if (!certDetailMap.containsKey(email)) {
                    return false;
                }
                CertDetail certDetail = certDetailMap.get(email);
                if (certDetail == null || !certDetail.isValid()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void animateScroll(final View scrollerView, int scrollX, int scrollY) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "64261210")) {
            ipChange.ipc$dispatch("64261210", new Object[]{this, scrollerView, Integer.valueOf(scrollX), Integer.valueOf(scrollY)});
            return;
        }

        ObjectAnimator oaX = ObjectAnimator.ofInt(scrollerView, "scrollX", new int[] {
                scrollX
        });
        ObjectAnimator oaY = ObjectAnimator.ofInt(scrollerView, "scrollY", new int[] {
                scrollY
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(100L);
        set.playTogether(oaX, oaY);
        set.start();
    }

    private Map<String, AddressModel> collectRecipientsMap() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1972523604")) {
            return (Map<String, AddressModel>) ipChange.ipc$dispatch("-1972523604", new Object[]{this});
        }
        List<AddressModel> toRecipients = toPanel.getAllRecipient();
        List<AddressModel> ccRecipients = ccPanel.getAllRecipient();
        List<AddressModel> bccRecipients = bccPanel.getAllRecipient();
        List<AddressModel> replyToRecipients = replyToPanel.getAllRecipient();
        HashMap<String, AddressModel> recipients = new HashMap<>();
        if (!CollectionUtils2.isCollectionEmpty(toRecipients)) {
            for (AddressModel address : toRecipients) {
                if (!EmailUtils.isValidEmail(address.address)) {
                    continue;
                }
                recipients.put(address.address, address);
            }
        }
        if (!CollectionUtils2.isCollectionEmpty(ccRecipients)) {
            for (AddressModel address : ccRecipients) {
                if (!EmailDataFormat.isEmailAddress(address.address)) {
                    continue;
                }
                recipients.put(address.address, address);
            }
        }
        if (!CollectionUtils2.isCollectionEmpty(bccRecipients)) {
            for (AddressModel address : bccRecipients) {
                if (!EmailDataFormat.isEmailAddress(address.address)) {
                    continue;
                }
                recipients.put(address.address, address);
            }
        }
        if (!CollectionUtils2.isCollectionEmpty(replyToRecipients)) {
            for (AddressModel address : replyToRecipients) {
                if (!EmailDataFormat.isEmailAddress(address.address)) {
                    continue;
                }
                recipients.put(address.address, address);
            }
        }
        return recipients;
    }

    private boolean hasAttachments() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "383591673")) {
            return (Boolean) ipChange.ipc$dispatch("383591673", new Object[]{this});
        }
        int attCount = 0;
        attCount += getComposeState().failedAttachments.size();
        attCount += getComposeState().localAttachments.size();
        attCount += getComposeState().uploadingAttachments.size();
        attCount += getComposeState().attachmentsById.size();
        return MailSendUtils.isWidthOverLimit(attCount);
    }

    private void sendMessageAction() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-350946023")) {
            ipChange.ipc$dispatch("-350946023", new Object[]{this});
            return;
        }
        if (checkReceiversLimit(0)) {
            return;
        }
        try {
            boolean moreZero = false;
            if ((getCompressedAttachments().size() > 0) && (attachmentPanel.getAttachmentModelList() != null)
                    && (attachmentPanel.getAttachmentModelList().size() > 0)) {
                moreZero = true;
            }
            if (!moreZero) {
                sendMail2();
                return;
            }
            if (isComposeReady()) {
                MessageComposeFragment fragment = this;
                Dialog dialog = MailSendUtils.showCompressMenu(getActivity(), MailSendUtils.getAttachmentsTotalSize(getActivity(),
                        getComposeState().failedAttachments),
                        compressType -> fragment.setCompressType(compressType));
                if (dialog != null)
                    dialog.show();
                return;
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
            Logger2.error("MessageCompose", "sendMessageAction", e);
        }
    }

    private boolean checkAttachmentSizeLimit() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "626922598")) {
            return (Boolean) ipChange.ipc$dispatch("626922598", new Object[]{this});
        }
        List<AttachmentModel> attachments = new ArrayList<AttachmentModel>();
        attachments.addAll(getComposeState().failedAttachments);
        attachments.addAll(getComposeState().uploadingAttachments);
        attachments.addAll(getComposeState().localAttachments);
        attachments.addAll(getComposeState().attachmentsById.values());
        long maxLength = userAccount.getAttachSizeLimit();
        return MailSendUtils.isSizeExceedingLimit(attachments, maxLength);
    }

    private void showQuotedContent() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1485694834")) {
            ipChange.ipc$dispatch("1485694834", new Object[]{this});
            return;
        }
        if (getComposeState().detail == null) {
            return;
        }
        getComposeState().isStarred = true;
        int height = this.attachmentHeaderView.getMeasuredHeight();
        this.attachmentHeaderView.setVisibility(View.GONE);

        titleBarWebView.setVisibility(View.GONE);
        ccHintView.setVisibility(View.GONE);
        boolean htmlEmpty = TextUtils.isEmpty(getComposeState().detail.htmlContent);
        String quoteContainer = htmlEmpty ? getComposeState().detail.textContent : getComposeState().detail.htmlContent;
        String userContent = getEditorHtml();
        StringBuilder sb = new StringBuilder();
        if (htmlEmpty) {
            sb.append(
                    TextUtils.isEmpty(userContent) ? "" : userContent
            ).append("<div><br><br></div>").append(
                    TextUtils.isEmpty(quoteContainer) ? "" : quoteContainer
            );
        } else {
            String modiContent = "<div class=\"userinput\">" + userContent + "</div>";
            String quoteHeader = buildQuoteHeader();
            quoteContainer = stripHtmlWrapper(quoteContainer);
            userContent = sb.append(
                    modiContent
            ).append(quoteHeader).append(quoteContainer).toString();
            setEditorHtml(userContent);
        }
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustBodyHeight(height);
            }
        }, 50);
    }

    private String buildAttachmentUri(AttachmentModel attachment) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "161855674")) {
            return (String) ipChange.ipc$dispatch("161855674", new Object[]{this, attachment});
        }
        if (attachment == null) {
            return null;
        }
        String serverId = this.attachmentPanel != null ? this.attachmentPanel.getMailServerId() : null;
        return MailAttachmentUtils.getEncodedAttachmentDownloadUrl(
                serverId,
                attachment,
                this.attachmentPanel != null ? this.attachmentPanel.getExtendObject() : null);
    }

}
