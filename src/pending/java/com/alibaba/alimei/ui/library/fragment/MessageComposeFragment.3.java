package com.alibaba.alimei.ui.library.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.utils.MailSendUtils;
import com.alibaba.alimei.biz.base.ui.library.widget.EditorToolBar;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.feedbackinterface.AlimeiFeedbackInterface;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.restfulapi.data.MailExtHeader;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.restfulapi.response.data.smime.CertDetail;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.popup.SlideFromBottomPopupWindow;
import com.alibaba.mail.base.popup.base.basepopup.BasePopupWindow;
import com.alibaba.mail.base.widget.RichEditor;

import app.account.util.DialogFactory;
import app.account.util.MailUtils;
import app.account.util.UiUtilities;
import app.compose.ComposeUiData;
import app.util2.AppUtils;
import app.util2.FileUtils;
import app.util2.ToastUtils;
import app.log3.AlimeilLogger;
import logging.Logger;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.account4.MailFacade;
import app.task.TaskRunnerFactory;
import util.CollectionUtils;
import app.util4.FileTypes;
import app.util4.GsonProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends BaseFragment {
    public static final String ACTION_TAG;
    public static final String EXTRA_KEY_TWO;

    private View attachButton;
    protected RecipientsAddressPanel toPanel;
    protected RecipientsAddressPanel ccPanel;
    protected RecipientsAddressPanel bccPanel;
    private TextView addCcText;
    private TextView ccHintView;
    private View ccBccContainer;
    private View divider1;
    private TitleBarWebView titleBarWebView;

    private boolean includeQuotedText;
    private boolean smimeEncrypt = false;
    private boolean smimeSign = false;
    private boolean bigAttachmentEnabled;

    private MailSendUtils.CompressType compressType = MailSendUtils.CompressType.ORIGIN;

    protected enum ComposeTypeValue {
        NewMail,
        ValueShareEmail,
        ValueReply,
        ValueReplyAll,
        ValueFeedback,
        ValueEditDraft,
        ValueForward,
        ValueRecover,
        ValueAttachmentForward;
    }

    private TextView titleView;
    private ComposeUiData composeState;
    private Handler handler;
    private ComposeTypeValue composeType = ComposeTypeValue.NewMail;
    private boolean hasChanges2 = false;
    private final NewMailModel newMailModel = new NewMailModel();
    private boolean attachmentsVisible = false;
    private boolean attachmentsPending = false;
    private SlideFromBottomPopupWindow popupWindow;
    private boolean autoSaved = false;
    private SmimeCertDetailModel smimeCertDetail;

    // An address that has an entry here is omitted from buildRecipientsText.
    private Map<String, CertDetail> certDetailMap = new HashMap<>();

    private final RichEditor.UiTextChangeListener editorListener;
    private final EditorToolBar.EditorItemClickListener toolBarListener;

    ComposeListener callback;
    private RichEditor richEditor;

    private UserAccountModel userAccount;

    // Each extra is set only when it has content. attachUris is cast to ArrayList, so another List
    // type throws, and that exception is caught below like any other failure.
    public static void startCompose(Context context, String[] to, String[] cc, String[] bcc, String subject, String htmlText, final List<Uri> attachUris) {
        try {
            Intent intent = createComposeIntent(context);
            intent.setAction(EXTRA_KEY_TWO);
            if (to != null && to.length > 0) {
                intent.putExtra(Intent.EXTRA_EMAIL, to);
            }
            if (cc != null && cc.length > 0) {
                intent.putExtra(Intent.EXTRA_CC, cc);
            }
            if (bcc != null && bcc.length > 0) {
                intent.putExtra(Intent.EXTRA_BCC, bcc);
            }
            if (!TextUtils.isEmpty(htmlText)) {
                intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlText);
            }
            if (!TextUtils.isEmpty(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (attachUris != null && !attachUris.isEmpty()) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) attachUris);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The attach button's height becomes the editor's measured height plus the adjustment, so 400
    // + 50 gives 450. Width is MATCH_PARENT (-1) when no params exist.
    private void adjustBodyHeight(int heightAdjust) {
        int newHeight = heightAdjust + this.richEditor.getMeasuredHeight();
        ViewGroup.LayoutParams lp = this.attachButton.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(-1, newHeight);
        } else {
            lp.height = newHeight;
        }
        this.attachButton.setLayoutParams(lp);
    }

    // True only when all three panels have zero recipients.
    private boolean isRecipientsEmpty() {
        return toPanel.getRecipientCount() == 0 && ccPanel.getRecipientCount() == 0 && bccPanel.getRecipientCount() == 0;
    }

    private void addAttachment(AttachmentModel attachment, boolean isInline) {
        if (attachment == null) {
            return;
        }
        int totalSizes = 0;
        if (getComposeState().failedAttachments != null) {
            Iterator it = getComposeState().failedAttachments.iterator();
            while (it.hasNext()) {
                totalSizes += ((AttachmentModel) it.next()).size;
            }
        }
        if (getComposeState().uploadingAttachments != null) {
            Iterator it2 = getComposeState().uploadingAttachments.iterator();
            while (it2.hasNext()) {
                totalSizes += ((AttachmentModel) it2.next()).size;
            }
        }
        // Only the failed and uploading lists are summed toward the limit, and the new file is
        // added in long arithmetic. The toast shows the limit in MB, so a limit of 52428800 bytes
        // reads as 50.
        if (((long) totalSizes) + attachment.size > userAccount.getAttachSizeLimit()) {
            ToastUtils.showShortToast(getActivity(), getActivity().getString(R.string.attach_size_limit, Long.valueOf((userAccount.getAttachSizeLimit() / 1024) / 1024)));
            return;
        }
        // Inline resource attachments go to uploadingAttachments and other inline ones to
        // failedAttachments. Type 0 goes to localAttachments and type 1 is keyed by id. Any other
        // type is stored nowhere, but the UI still refreshes.
        if (isInline) {
            if (attachment.isResAttach()) {
                getComposeState().uploadingAttachments.add(attachment);
            } else {
                getComposeState().failedAttachments.add(attachment);
            }
        } else if (attachment.attachmentType == 0) {
            getComposeState().localAttachments.add(attachment);
        } else if (attachment.attachmentType == 1) {
            getComposeState().attachmentsById.put(attachment.id, attachment);
        }
        refreshComposeUi();
    }

    // False for a null panel, a null list or an empty list.
    private boolean hasRecipients(RecipientsAddressPanel panel) {
        return panel != null && panel.getAllRecipient() != null && panel.getAllRecipient().size() > 0;
    }

    final void setIncludeQuotedText(boolean show, boolean source) {
        System.out.println("setIncludeQuotedText include: " + show);
        // Both views follow the same flag; source does not affect the result.
        addCcText.setVisibility(show ? View.VISIBLE : View.GONE);
        titleBarWebView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Null URIs and URIs with an empty path are skipped silently. File.length() is 0 for a missing
    // file, so such files add nothing to totalSize.
    private void handleAttachments(List<Uri> uris) {
        if (CollectionUtils.isEmpty(uris)) {
            return;
        }
        ArrayList rowUri = new ArrayList(uris.size());
        long totalSize = 0;
        boolean isCommonAccount = userAccount.isCommonAccount();
        boolean hasFiltered = false;
        List<String> filterExt = new ArrayList<String>();
        // non-common accounts only accept the attachment types supported for the account
        for (Uri uri : uris) {
            if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                File file = new File(uri.getPath());
                // Non-common accounts keep only the file types the account supports. Rejected
                // files without an extension still trigger the dialog but are not listed in it.
                if (!isCommonAccount) {
                    if (CustomFeatureConfigHelper.isAttachSupport(userAccount.accountName, file.getName())) {
                        totalSize = totalSize + file.length();
                        rowUri.add(uri);
                    } else {
                        String ext = FileTypes.getFileExtension(file.getName());
                        if (!TextUtils.isEmpty(ext)){
                            filterExt.add(ext);
                        }
                        hasFiltered = true;
                    }
                } else {
                    totalSize = totalSize + file.length();
                    rowUri.add(uri);
                }
            }
        }
        if (hasFiltered) {
            // totalSize is reassigned in the loop, so the anonymous listener needs these final
            // copies.
            final List<Uri> safeUris = rowUri;
            final long fsize = totalSize;
            // Continue adds only the accepted files, and cancel drops the whole batch.
            DialogFactory.showConfirmDialog(getActivity(),
                    getString(R.string.toast),
                    String.format(getString(R.string.attachment_has_no_permission), TextUtils.join(", ", filterExt)),
                    getString(R.string.continue_txt),
                    getString(R.string.cancel), new DialogFactory.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            confirmAndAddAttachments(safeUris, fsize);
                        }
                    });
        } else {
            confirmAndAddAttachments(rowUri, totalSize);
        }
    }

    // Never returns null; empty or null HTML becomes "".
    private String getEditorHtml() {
        String html = this.richEditor.getHtml();
        return TextUtils.isEmpty(html) ? "" : html;
    }

    private boolean isForwardWithAttachment() {
        SettingApi settingApi = MailFacade.getSettingApi();
        // Forwarding with attachments is assumed when the setting API is unavailable.
        return settingApi != null ? settingApi.queryForwardWithAttachment() : true;
    }

    private void processAttachmentsInBackground(List<Uri> uris, boolean isInline) {
          // Loading runs through a runner named "MessageCompose", not inline.
          TaskRunnerFactory.createNamed("MessageCompose").execute(new AttachmentLoadTask(uris, isInline));
    }

    // Focusing the subject reveals the cc/bcc area, marks the draft changed and recomputes the
    // subject prefix.
    private void onSubjectFocused() {
        ccHintView.setVisibility(View.GONE);
        ccBccContainer.setVisibility(View.VISIBLE);
        hasChanges2 = true;
        updateSubjectPrefix(attachmentsPending);
    }

    // The dialog appears only when big attachments are enabled and draft plus new files exceed the
    // limit. With a 50 MB limit and a 30 MB draft, 25 MB of new files gives max_attach_limit_msg1,
    // while 60 MB of new files alone gives max_attach_limit_msg. Confirming takes the compress
    // path and cancelling adds nothing.
    private void confirmAndAddAttachments(List<Uri> uris, long fsize) {
        if (bigAttachmentEnabled && calculateDraftSize() + fsize > userAccount.getAttachSizeLimit()) {
            int resId;
            if (fsize > userAccount.getAttachSizeLimit()) {
                resId = R.string.max_attach_limit_msg;
            } else {
                resId = R.string.max_attach_limit_msg1;
            }
            DialogFactory.showConfirmDialog(getActivity(),
                    getString(R.string.toast),
                    String.format(getString(resId), FileUtils.formatFileSize(userAccount.getAttachSizeLimit())),
                    getString(R.string.compress_and_send),
                    getString(android.R.string.cancel), new DialogFactory.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            addAttachments(uris);
                        }
                    });
        } else {
            processAttachmentsInBackground(uris, false);
        }
    }

    private String buildDeviceInfoHtml() {
        Resources resources = getActivity().getResources();
        int versionCode = getVersionCode(getActivity());
        String versionName = getVersionName(getActivity());
        StringBuilder buttons = new StringBuilder();
        buttons.append("<div><br><br></div>");
        buttons.append(resources.getString(R.string.device_info_footer_app_version));
        buttons.append("[").append(versionName).append("]<br>");
        buttons.append(resources.getString(R.string.device_info_footer_version_core));
        buttons.append("[").append(versionCode).append("]<br>");
        buttons.append(resources.getString(R.string.device_info_footer_product));
        buttons.append("[").append(Build.PRODUCT).append("]<br>");
        // Brand and manufacturer both use the device label.
        buttons.append(resources.getString(R.string.device_info_footer_device));
        buttons.append("[").append(Build.BRAND).append("]<br>");
        buttons.append(resources.getString(R.string.device_info_footer_device));
        buttons.append("[").append(Build.MANUFACTURER).append("]<br>");
        buttons.append(resources.getString(R.string.device_info_footer_version_os));
        buttons.append("[").append(Build.VERSION.RELEASE).append("]<br>");
        buttons.append("UTDID: ");
        buttons.append("[").append(AliMailMainInterface.getInterfaceImpl().getUtdid());
        // The phone number is appended only when attachmentsVisible is set. A throw here is logged
        // and the footer built so far is still returned.
        try {
            buttons.append("]<br>");
            if (attachmentsVisible) {
                buttons.append("[").append(resources.getString(R.string.device_info_footer_mobile));
                buttons.append(AppUtils.getPhoneNumber(getActivity())).append("]<br>");
            }
        } catch (Throwable e) {
            Logger.errorWithThrowable("MessageCompose", e);
        }
        return buttons.toString();
    }

    private void showMoreMenu() {
        // The menu opens only when compose is ready and no menu is already showing.
        if (isComposeReady()) {
            if (popupWindow == null) {
                popupWindow = new SlideFromBottomPopupWindow(getActivity());
            }
            if (!popupWindow.isShowing()) {
                MenuItem2 saveDraft = MenuItem2.ofIconTitle(32, R.string.more_menu_save,
                        getString(R.string.save_draft));
                String title;
                if (ComposeTypeValue.ValueEditDraft == composeType) {
                    title = getString(R.string.abort_editting_draft2);
                } else {
                    title = getString(R.string.abort_editting_draft1);
                }
                MenuItem2 discardDraft = MenuItem2.ofIconTitle(33, R.string.topbar_icon_del,
                        title);
                MenuItem2 backToForeground = MenuItem2.ofIconTitle(34, R.string.topbar_icon_back,
                        getString(R.string.cancel));
                popupWindow.setItems(saveDraft, discardDraft, backToForeground);
                popupWindow.setOnMenuItemClickListener(new MenuItemClickListener<SlideFromBottomPopupWindow>() {
                    @Override
                    public void onMenuItemClick(MenuItem2 item, SlideFromBottomPopupWindow popupWindow) {
                        int action = item.getAction();
                        if (32 == action) {
                            saveDraftAndFinish();
                        } else if (33 == action) {
                            // Discard clears the draft, finishes the activity, then cancels
                            // pending work. Action 34 has no branch, so it only dismisses.
                            clearQuickReplyDraft();
                            getActivity().finish();
                            cancelPendingWork();
                        }
                    }
                });
                popupWindow.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Nulling the window on dismiss makes the next call build a fresh one.
                        AlimeiFeedbackInterface.Companion.getInstance().showFeedbackDialog(null);
                        popupWindow = null;
                    }
                });
                popupWindow.configure();
            }
        }
    }

    // Returns "" for a missing or invalid account or when there are no recipients. Otherwise it
    // starts with a newline and writes a name line, then a "<address>" line, for each recipient.
    private String buildRecipientsText() {
        if (userAccount == null || !MailUtils.isValidAccount(userAccount.accountName)) {
            return "";
        }
        Map<String, AddressModel> addressMap = collectRecipientsMap();
        if (CollectionUtils.isMapEmpty(addressMap)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        Set<String> addressSet = addressMap.keySet();
        for (String key : addressSet) {
            // Recipients already present in certDetailMap are left out, so the text lists only
            // those without a certificate entry.
            if (!TextUtils.isEmpty(key) && !certDetailMap.containsKey(key)) {
                AddressModel addressModel = addressMap.get(key);
                if (addressModel == null) {
                    continue;
                }
                stringBuilder.append(addressModel.getName()).append("\n");
                stringBuilder.append("<").append(addressModel.address).append(">");
                stringBuilder.append("\n");
            }
        }
        return stringBuilder.toString();
    }

    // A failure to set the HTML is logged. The activity is then closed, but only when compose is
    // ready and still attached.
    private void setEditorHtml(String html) {
        try {
            this.richEditor.setHtml(html);
        } catch (Throwable e) {
            AlimeilLogger.logErrorThrowable("MessageCompose", e);
            if (isComposeReady()) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    // Returns true when adding the addresses would go over the limit, meaning the caller should
    // refuse. For example, 98 existing plus 3 new against a limit of 100 returns true and shows
    // the toast.
    private boolean checkReceiversLimit(int newAddressCount) {
        if (getRecipientCount() + newAddressCount > userAccount.getReceiversLimit()) {
            ToastUtils.showShortToast(getActivity(), getString(R.string.max_receiver_count_msg, userAccount.getReceiversLimit()));
            return true;
        }
        return false;
    }

    private void fillFromMailDetail(ComposeTypeValue composeType, MailDetailModel mailDetail) {
        // A null detail leaves the compose state untouched.
        if (mailDetail == null) {
            return;
        }
        String subject = mailDetail.subject;
        // The forward flag is set before applyComposeType runs with the same type.
        if (composeType == ComposeTypeValue.ValueForward) {
            this.newMailModel.isForward = true;
        }
        applyComposeType(composeType, mailDetail);
        // Reply and ReplyAll get the reply prefix and Forward gets the forward prefix. Other types
        // get neither, yet quoted content is always shown.
        setSubject(UiUtilities.addReplyPrefix(subject,
                composeType == ComposeTypeValue.ValueReplyAll || composeType == ComposeTypeValue.ValueReply,
                composeType == ComposeTypeValue.ValueForward));
        showQuotedContent(mailDetail.textContent, mailDetail.htmlContent);
        setIncludeQuotedText(true, false);
    }

    // Returns null unless the certificate is valid, signing or encryption is on, and
    // checkCertificates passes. The flags are written as the strings "1" and "0".
    private String buildSmimeHeaderJson() {
        if (smimeCertDetail == null || !smimeCertDetail.isValid()) {
            return null;
        }
        if (smimeSign || smimeEncrypt) {
            if (checkCertificates()) {
                MailExtHeader mailExtHeader = new MailExtHeader();
                mailExtHeader.smimeSendSign = smimeSign ? "1" : "0";
                mailExtHeader.smimeSendEncrypt = smimeEncrypt ? "1" : "0";
                return GsonProvider.getGson().toJson(mailExtHeader);
            }
        }
        return null;
    }
}
