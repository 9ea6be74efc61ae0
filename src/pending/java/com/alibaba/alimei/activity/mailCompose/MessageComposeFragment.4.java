package com.alibaba.alimei.activity.mailCompose;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.chips.RecipientsPanel;
import com.alibaba.alimei.config.MailTypeConfig;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.library.ui.res.StringRes;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.contact.SendMailAccount;
import com.alibaba.alimei.widget.mail.RecipientsAddressPanel;
import com.alibaba.alimei.widget.richedit.RichEditText;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends AbsBaseFragment implements View.OnClickListener, RecipientsPanel.ChipsChangeListener {

    private static final HashMap<String, ComposeTypeValue> sActionMaps = new HashMap<>();

    private ComposeTypeValue mCurrentCompostType;
    // Created lazily, so callers never get null. handlerRecover may replace the instance later.
    protected ComposeUiData getComposeUiData() {
        if (mComposeUiData == null) {
            mComposeUiData = new ComposeUiData();
        }
        return mComposeUiData;
    }
    private ComposeUiData mComposeUiData;

    private View mSenderLayout;
    private View mSelectBeeboxView;

    /**
     * mTvTitle ：标题，是邮箱顶上的标题
     * mEtSubjectView ：主题的输入框
     * mSenderView ：发件人文本
     * mToRecipientsPanel : 收件人输入框
     */
    private TextView mTvTitle;
    protected EditText mEtSubjectView;
    protected TextView mSenderView;
    protected RecipientsAddressPanel mToRecipientsPanel;

    private FrameLayout ll_to;
    private View divider_to;
    private FrameLayout ll_cc;
    private View divider_cc;
    private FrameLayout ll_bcc;
    private View divider_bcc;
    private View divider_beebox;
    private TextView hint_cc_bcc;
    private RichEditText mEtMessageContentView;
    private boolean isNewMail;
    private UserAccountModel mUserAccountModel;
    private AccountSettingModel mSettingModel;

    protected enum ComposeTypeValue {
        NewMail,
        ValueShareEmail,
        ValueReply,
        ValueReplyAll,
        ValueFeedback,
        ValueEditDraft,
        ValueForward,
        ValueRecover,
        ValueAttachmentForward,
    }

    private void dispatchAction(Intent intent, String action) {
        MessageComposeFragment.ComposeTypeValue composeTypeValue = sActionMaps.get(action);
        if (composeTypeValue != null) {
            this.mCurrentCompostType = composeTypeValue;
            // mCurrentCompostType is set before any handler runs because the attachment and focus
            // steps read it. Cases that end in "break" go on to the share handling below; cases
            // that "return" skip it. So a new mail runs both the new-mail handler and the share
            // handler.
            switch (composeTypeValue) {
                default:
                    return;
                case NewMail:
                    handleNewMailAction(intent);
                    break;
                case ValueShareEmail:
                    break;
                case ValueReply:
                    loadMailDetailForReplyOrForward(intent, ComposeTypeValue.ValueReply);
                    return;
                case ValueReplyAll:
                    loadMailDetailForReplyOrForward(intent, ComposeTypeValue.ValueReplyAll);
                    return;
                case ValueFeedback:
                    handleFeedbackAction(intent);
                    return;
                case ValueEditDraft:
                    handleEditDraftAction(intent);
                    return;
                case ValueForward:
                    loadMailDetailForReplyOrForward(intent, ComposeTypeValue.ValueForward);
                    return;
                case ValueRecover:
                    handlerRecover();
                    return;
                case ValueAttachmentForward:
                    handleAttachmentForward(intent);
                    return;
            }
            // New mail and shared content both go on to take over the intent's extras
            handleSystemOrAppShareAction(intent);
        } else {
            // An action with no entry in sActionMaps only sets the type to NewMail and runs no
            // handler.
            this.mCurrentCompostType = ComposeTypeValue.NewMail;
        }
    }

    // When true, the hint is the "from" label followed by the current sender text, so the sender
    // view must already hold the address. The sender row is then shown. When false, the hint is
    // the plain cc/bcc label and the sender row is hidden.
    private void handleCCBCCHint(boolean hasCCBcc) {
        Resources res = getActivity().getApplicationContext().getResources();
        String value1 = res.getString(StringRes.message_view_cc_bcc_from_label);
        String value2 = res.getString(StringRes.message_view_cc_bcc_label);
        String text;
        if (hasCCBcc == false) {
            text = value2;
        }
        else {
            text = value1 + mSenderView.getText().toString();
        }

        hint_cc_bcc.setText(text);

        if (hasCCBcc) {
            mSenderLayout.setVisibility(View.VISIBLE);
        }
        else if(mSenderLayout.getVisibility() == View.VISIBLE){
            mSenderLayout.setVisibility(View.GONE);
        }
    }

    // Both server_id and attachment_id are required. The mail detail is loaded first and kept as
    // the forward source, and only then is the single attachment looked up. Failures of either
    // query are ignored.
    private void handleAttachmentForward(Intent intent) {
        checkDefaultSender(true);
        final String serverId = intent.getStringExtra("server_id");
        final String attachmentId = intent.getStringExtra("attachment_id");
        if ((TextUtils.isEmpty(serverId)) || (TextUtils.isEmpty(attachmentId))) {
            return;
        }

        SDKListener<MailDetailModel> mDetailListener = new SDKListener<MailDetailModel>() {
            @Override
            public void onSuccess(MailDetailModel mailDetailModel) {
                // Each result arrives through a callback, so the fragment is checked again before
                // the UI is touched.
                if (MessageComposeFragment.this.isFragmenValide()) {
                    if (mailDetailModel != null) {
                        MessageComposeFragment.this.getComposeUiData().mReplyOrForwardObject = mailDetailModel;
                        SDKListener<AttachmentModel> attachmentListener = new SDKListener<AttachmentModel>(){
                            @Override
                            public void onSuccess(AttachmentModel attachmentModel) {
                                if ((MessageComposeFragment.this.isFragmenValide()) && (attachmentModel != null)) {
                                    MessageComposeFragment.this.appendSignature();
                                    MessageComposeFragment.this.addOldAttachment(attachmentModel);
                                    MessageComposeFragment.this.handleResourceAttachmentDownload();
                                    MessageComposeFragment.this.onSaveUi();
                                }
                            }

                            @Override
                            public void onException(SdkException exception) {
                                if (!MessageComposeFragment.this.isFragmenValide())
                                {
                                    return;
                                }
                            }

                        };
                        AlimeiSdk.getMailApi(MessageComposeFragment.this.mUserAccountModel.accountName).
                                queryAttachmentByAttachmentId(serverId, attachmentId, attachmentListener);
                    }
                }
            }

            @Override
            public void onException(SdkException exception) {
                if (!MessageComposeFragment.this.isFragmenValide()) {
                    return;
                }
            }
        };

        AlimeiSdk.getMailApi(this.mUserAccountModel.accountName).queryMailDetail(serverId, false, mDetailListener);
    }

    private void handleNewMailAction(Intent intent) {
        boolean has_send = checkDefaultSender(true);
        appendSignature();
        // At most one preset recipient comes in. Focus goes to the subject when it is present, and
        // to the recipient field otherwise.
        AddressModel addressModel = (AddressModel)intent.getParcelableExtra("key_addresses");
        if (addressModel != null) {
            ArrayList<AddressModel> addressModelList = new ArrayList<>();
            addressModelList.add(addressModel);
            addToAddresses(addressModelList, false);
        }
        refreshTvSendState();
        if (addressModel == null) {
            this.mToRecipientsPanel.requestEditorFocus();
        } else {
            this.mEtSubjectView.requestFocus();
        }
        isNewMail = true;
        if (!has_send)
        {
            // The sender text is set before the hint because the hint copies it.
            mSenderView.setText(this.mUserAccountModel.accountName);
            handleCCBCCHint(true);
        }

        handleResourceAttachmentDownload();
        onSaveUi();
    }

    private void handleSystemOrAppShareAction(Intent intent) {
        boolean has_send = checkDefaultSender(true);
        appendSignature();
        String[] ccAddresses;
        String[] bccAddresses;
        String subject;
        String text;
        // Standard share extras; each one that is present is added to the recipients, subject or
        // body.
        String[] toAddresses = intent.getStringArrayExtra("android.intent.extra.EMAIL");
        if (toAddresses != null)
            addToAddresses(toAddresses, true);
        ccAddresses = intent.getStringArrayExtra("android.intent.extra.CC");
        if (ccAddresses != null)
            addCCAddresses(ccAddresses, true);
        bccAddresses = intent.getStringArrayExtra("android.intent.extra.BCC");
        if (bccAddresses != null)
            addBCCAddresses(bccAddresses, true);
        subject = intent.getStringExtra("android.intent.extra.SUBJECT");
        if (subject != null)
            setSubject(subject);
        text = intent.getStringExtra("android.intent.extra.TEXT");
        if (!TextUtils.isEmpty(text))
            setComposeContent(text, true);
        getComposeUiData().mCalendarServerId = intent.getStringExtra("calendar_server_id");
        String htmlText = intent.getStringExtra("android.intent.extra.HTML_TEXT");
        if (!TextUtils.isEmpty(htmlText)) {
            setHtmlComposeContent(htmlText);
            // Setting this flag makes a later recovery restore the HTML body rather than the plain
            // text.
            getComposeUiData().isTriggledEditQuote = true;

        }
        handleFromMailToProtocol(intent);
        refreshTvSendState();
        isNewMail = true;
        if (!has_send)
        {
            mSenderView.setText(this.mUserAccountModel.accountName);
            handleCCBCCHint(true);
        }

        handleResourceAttachmentDownload();
        onSaveUi();
    }

    private void handleFeedbackAction(Intent intent)
    {
        // 8 is View.GONE. Feedback hides the to, cc, bcc and beebox rows, so the recipients do not
        // come from the user.
        this.ll_to.setVisibility(8);
        this.divider_to.setVisibility(8);
        this.ll_cc.setVisibility(8);
        this.divider_cc.setVisibility(8);
        this.ll_bcc.setVisibility(8);
        this.divider_bcc.setVisibility(8);
        this.divider_beebox.setVisibility(8);
        this.mSelectBeeboxView.setVisibility(8);
        appendSignature();
        handleFromMailToProtocol(intent);
        refreshTvSendState();
        this.mEtMessageContentView.requestFocus();
        handleResourceAttachmentDownload();
        onSaveUi();
    }

    private void handleFromMailToProtocol(Intent intent)
    {
        Uri dataUri = intent.getData();
        if (dataUri != null)
        {
            if ("mailto".equals(dataUri.getScheme()))
            {
                String mailTo = dataUri.toString();
                int queryIndex = mailTo.indexOf("?");
                int schemeLength = "mailto".length();
                try
                {
                    int start = schemeLength + 1;
                    String addresses = queryIndex == -1 ? decode(mailTo.substring(start)) : decode(mailTo.substring(start, queryIndex));
                    addToAddresses(addresses.split(","), false);
                }
                catch (UnsupportedEncodingException unsupportedEncodingException)
                {
                    Log.e("MessageCompose", unsupportedEncodingException.getMessage() + " while decoding '" + mailTo + "'");
                }
                // A hierarchical uri is needed to read the query parameters
                Uri queryUri = Uri.parse("foo://" + mailTo);
                List<String> toList = queryUri.getQueryParameters("to");
                addToAddresses(toList.toArray(new String[toList.size()]), false);
                List<String> ccList = queryUri.getQueryParameters("cc");
                addCCAddresses(ccList.toArray(new String[ccList.size()]), false);
                List<String> bccList = queryUri.getQueryParameters("bcc");
                addBCCAddresses(bccList.toArray(new String[bccList.size()]), false);
                List<String> subjects = queryUri.getQueryParameters("subject");
                // Only the first subject and the first body parameter are used; extra ones are
                // ignored.
                if (subjects.size() > 0) {
                    mEtSubjectView.setText(subjects.get(0));
                    mTvTitle.setText(subjects.get(0));
                    setSubject(subjects.get(0));
                }
                List<String> bodys = queryUri.getQueryParameters("body");
                if (bodys.size() > 0) {
                    setComposeContent(bodys.get(0), true);
                }
            }
            else
            {
                // For any other scheme, the whole scheme-specific part is added as one recipient,
                // without splitting.
                String schemeSpecificPart = dataUri.getSchemeSpecificPart();
                if (schemeSpecificPart != null) {
                    addToAddresses(new String[] { schemeSpecificPart }, false);
                }
            }
        }
        if (intent.hasExtra("android.intent.extra.STREAM"))
        {
            try
            {
                // A STREAM extra that holds a single Uri gives no list here, so it is read again
                // as one Uri.
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                if ((uris == null) || (uris.size() == 0))
                {
                    uris = new ArrayList<>();
                    uris.add((Uri) intent.getParcelableExtra("android.intent.extra.STREAM"));
                }
                if (uris != null) {
                    Iterator<Uri> uriIterator = uris.iterator();
                    // Private app files are removed before the list is handed on. Any failure
                    // while reading the extras is only logged.
                    while (uriIterator.hasNext()) {
                        if (isAppPrivateFileUri(uriIterator.next())) {
                            uriIterator.remove();
                        }
                    }
                    addAttachmentAsyn(uris);
                }
            }
            catch (Throwable t)
            {
                DebugLog.error("MessageCompose", t);
            }
        }
    }

    // Returns true when the uri is a file uri inside this app's data directory, so shared content
    // cannot attach the app's own files. Non-file schemes and null return false; a file uri with
    // no path, or one whose path cannot be resolved, returns true and is dropped.
    private boolean isAppPrivateFileUri(Uri uri) {
        if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String path = uri.getPath();
        if (path == null) {
            return true;
        }
        try {
            // Canonical paths resolve ".." and symbolic links first, so a path like
            // "<dataDir>/../<dataDir name>/x" still matches the data directory.
            String filePath = new File(path).getCanonicalPath();
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            // The separator keeps a sibling directory out: with a data directory of
            // "/data/user/0/com.a", the path "/data/user/0/com.ab/f" does not match, but
            // "/data/user/0/com.a/f" does.
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    // Failures while reading the local file are ignored, and the compose screen stays as it was.
    private void handlerRecover()
    {
        ComposeUiData.buildFromLocalFile(new SDKListener<ComposeUiData>() {
            @Override
            public void onSuccess(ComposeUiData composeUiData)
            {
                if ((!MessageComposeFragment.this.isFragmenValide()) || (composeUiData == null)) {
                    return;
                }
                // The recovered data replaces the whole compose data, including any sender set
                // earlier.
                MessageComposeFragment.this.mComposeUiData = composeUiData;
                MessageComposeFragment.this.fillUiFromRecover();
            }

            @Override
            public void onException(SdkException sdkException) {
            }
        });
    }

    // The UI work is posted to the UI thread because the recovery callback may run on another
    // thread. The runnable reads mComposeUiData when it runs, not when it is posted.
    private void fillUiFromRecover() {
        try {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (MessageComposeFragment.this.mComposeUiData != null) {
                            MessageComposeFragment.this.addToAddresses(MessageComposeFragment.this.mComposeUiData.to, false);
                            MessageComposeFragment.this.addCCAddresses(MessageComposeFragment.this.mComposeUiData.cc, false);
                            MessageComposeFragment.this.addBCCAddresses(MessageComposeFragment.this.mComposeUiData.bcc, false);
                            if (MessageComposeFragment.this.mComposeUiData.subject != null) {
                                MessageComposeFragment.this.mEtSubjectView.setText(MessageComposeFragment.this.mComposeUiData.subject);
                            }
                            // The recovered HTML is shown only when it is non-empty and one of the
                            // rich-edit, at-person or edit-quote flags is set, or a draft is being
                            // edited. Otherwise the plain text is used, and empty text leaves the
                            // body untouched.
                            if ((!TextUtils.isEmpty(MessageComposeFragment.this.mComposeUiData.htmlContent)) && ((MessageComposeFragment.this.mComposeUiData.isTriggleRichEdit) || (MessageComposeFragment.this.mComposeUiData.isTriggledAtPerson) || (MessageComposeFragment.this.mComposeUiData.isTriggledEditQuote) || (mCurrentCompostType == ComposeTypeValue.ValueEditDraft))) {
                                showHtmlInput(MessageComposeFragment.this.mComposeUiData.htmlContent);
                            } else {
                                if (!TextUtils.isEmpty(MessageComposeFragment.this.mComposeUiData.textContent))
                                    MessageComposeFragment.this.mEtMessageContentView.setText(MessageComposeFragment.this.mComposeUiData.textContent);
                            }

                            MessageComposeFragment.this.refreshBeeboxView();
                            MessageComposeFragment.this.updateAttachmentUi();
                            MessageComposeFragment.this.handleCCBCCHint(MessageComposeFragment.this.mComposeUiData.isNewMail);
                            MessageComposeFragment.this.recoverSendView();
                            MessageComposeFragment.this.refreshTvSendState();
                        }
                    } catch (Throwable throwable) {
                        Logger2.error("fillUIRecover fail tr = ", throwable);
                    }
                }
            });
            return;
        } catch (Throwable throwable) {
            Logger2.error("fillUIRecover fail tr = ", throwable);
        }
    }

    // Switches an existing send account to the POP folder's address, keeping the logged-in account
    // as the parent. It does nothing when no send account is present. Replies and forwards
    // (isNewMail false) fall back to the plain cc/bcc hint.
    private void fixSendAccountToPop(String accountName) {
        if (getComposeUiData().mSendMailAccount != null) {
            getComposeUiData().mSendMailAccount.accountName = accountName;
            getComposeUiData().mSendMailAccount.alias = accountName;
            getComposeUiData().mSendMailAccount.parentAccount = this.mUserAccountModel.accountName;
            getComposeUiData().mSendMailAccount.slaveType = 1;
            if (this.mUserAccountModel.isAliAccount) {
                getComposeUiData().mSendMailAccount.type = SendMailAccount.Type.MainPop;
            } else {
                getComposeUiData().mSendMailAccount.type = SendMailAccount.Type.ImapPop;
            }
            if (!this.isNewMail) {
                handleCCBCCHint(false);
            }
        }
    }

    // isNewMail is cleared before the sender check, which only overwrites it for group accounts.
    // With no server_id, nothing is loaded beyond the default sender.
    private void loadMailDetailForReplyOrForward(Intent intent, ComposeTypeValue composeTypeValue) {
        this.isNewMail = false;
        checkDefaultSender(false);
        final ComposeTypeValue replyOrForwardValue = composeTypeValue;
        final String mailId = intent.getStringExtra("server_id");
        if (!TextUtils.isEmpty(mailId)) {
            SDKListener<MailDetailModel> mDetailListener = new SDKListener<MailDetailModel>() {
                @Override
                public void onSuccess(MailDetailModel detailModel) {
                    if ((!MessageComposeFragment.this.isFragmenValide()) || (detailModel == null)) {
                        return;
                    }
                    MessageComposeFragment.this.appendSignature();
                    MessageComposeFragment.this.getComposeUiData().mReplyOrForwardObject = detailModel;
                    // Source attachments are copied only when the account setting asks for it;
                    // addFrowardSourceAttachment itself acts only for forwards.
                    if ((MessageComposeFragment.this.mSettingModel != null) && (MessageComposeFragment.this.mSettingModel.forwardWithAttachment))
                        MessageComposeFragment.this.addFrowardSourceAttachment(MessageComposeFragment.this.getComposeUiData().mReplyOrForwardObject);
                    MessageComposeFragment.this.addReplyResourceAttachment(MessageComposeFragment.this.getComposeUiData().mReplyOrForwardObject);
                    MessageComposeFragment.this.formatHtmlContent();
                    MessageComposeFragment.this.showMailDetail(replyOrForwardValue, detailModel);
                    MessageComposeFragment.this.fillBeeboxTag(detailModel);
                    MessageComposeFragment.this.resetFocus(detailModel);
                    MessageComposeFragment.this.handleResourceAttachmentDownload();
                    MessageComposeFragment.this.onSaveUi();

                    SDKListener<FolderModel> mFolderListener = new SDKListener<FolderModel>() {
                        @Override
                        public void onSuccess(FolderModel folderModel)
                        {
                            if ((!MessageComposeFragment.this.isFragmenValide()))
                                return;
                            // When the original mail sits in a POP folder named differently from
                            // the account (compared ignoring case), the reply or forward is sent
                            // from that folder's address.
                            if ((folderModel != null) && (folderModel.isPop) && (!MessageComposeFragment.this.mUserAccountModel.accountName.equalsIgnoreCase(folderModel.name)))
                                MessageComposeFragment.this.fixSendAccountToPop(folderModel.name);
                        }

                        @Override
                        public void onException(SdkException sdkException) {
                        }
                    };

                    // The send state is refreshed before the folder query, so a later switch to a
                    // POP sender does not refresh it again here.
                    MessageComposeFragment.this.refreshTvSendState();
                    AlimeiSdk.getMailApi(MessageComposeFragment.this.mUserAccountModel.accountName).queryFolderById(detailModel.folderId, mFolderListener);

                }

                @Override
                public void onException(SdkException exception) {
                    if (!MessageComposeFragment.this.isFragmenValide())
                    {
                        return;
                    }
                }
            };

            AlimeiSdk.getMailApi(this.mUserAccountModel.accountName).queryMailDetail(mailId, false, mDetailListener);
        }

    }

    private boolean isAliGroupAccount(UserAccountModel userAccountModel) {
        // A non-null mSettingModel is required here, because checkDefaultSender reads
        // senderAddress from it once this returns true.
        return (userAccountModel != null) && (this.mSettingModel != null) && (MailTypeConfig.isAliGroupEnabled()) && (userAccountModel.isAliAccount);

    }

    private void recoverSendView() {
        if ((this.getComposeUiData().mSendMailAccount == null) || (TextUtils.isEmpty(this.getComposeUiData().mSendMailAccount.accountName))) {
            return;
        }
        this.mSenderView.setText(this.getComposeUiData().mSendMailAccount.accountName);
    }

    // Returns true only for Ali group accounts. In that case it writes the main sender into the
    // compose data and the sender view, using senderAddress, or the account name when
    // senderAddress is empty. The argument updates the isNewMail field only on this path.
    private boolean checkDefaultSender(boolean isNewMail) {
        boolean has_send = false;
        String email = null;
        if (isAliGroupAccount(this.mUserAccountModel)) {
            has_send = true;
            email = TextUtils.isEmpty(this.mSettingModel.senderAddress) ? this.mUserAccountModel.accountName : this.mSettingModel.senderAddress;
            this.isNewMail = isNewMail;

            // Slave type 0 marks the main account sender; fixSendAccountToPop uses 1 for POP
            // senders.
            this.getComposeUiData().mSendMailAccount.slaveType = 0;
            this.getComposeUiData().mSendMailAccount.accountName = email;
            this.getComposeUiData().mSendMailAccount.alias = email;
            this.getComposeUiData().mSendMailAccount.type = SendMailAccount.Type.Main;


            this.mSenderView.setText(email);

            handleCCBCCHint(true);
        }

        return has_send;
    }

    private void refreshSendView() {
        this.mSenderView.setText(this.mSettingModel.senderAddress);
    }

    // Every attachment of the original mail is copied, but only when composing a forward.
    private void addFrowardSourceAttachment(MailDetailModel mailDetailModel) {
        if ((mailDetailModel == null) || (this.mCurrentCompostType != ComposeTypeValue.ValueForward))
            return;
        List<AttachmentModel> attachmentModels = mailDetailModel.attachments;
        if (attachmentModels == null)
            return;
        Iterator<AttachmentModel> attachmentIterator = attachmentModels.iterator();

        while (true) {
            AttachmentModel attachmentModel;
            if (!attachmentIterator.hasNext())
                return;
            attachmentModel = attachmentIterator.next();
            addOldAttachment(attachmentModel);
        }
    }

    // Replies keep only attachments of type 1. Null entries and other types are skipped, and
    // forwards are handled by addFrowardSourceAttachment.
    private void addReplyResourceAttachment(MailDetailModel detailModel) {
        if (((this.mCurrentCompostType != ComposeTypeValue.ValueReply) && (this.mCurrentCompostType != ComposeTypeValue.ValueReplyAll))
                || (detailModel == null) || (detailModel.attachments == null))
            return;
        for (Iterator<AttachmentModel> attachmentIterator = detailModel.attachments.iterator(); attachmentIterator.hasNext(); ) {
            AttachmentModel attachmentModel = attachmentIterator.next();
            if (attachmentModel != null && attachmentModel.attachmentType == 1)
                addResourceAttachment(attachmentModel);
        }

    }

    // Drafts and replies focus the body, and forwards focus the recipients. Any other type picks
    // the first empty field: recipients, then subject, then the body.
    private void resetFocus(MailDetailModel mailDetailModel) {
        if (this.mCurrentCompostType == ComposeTypeValue.ValueEditDraft) {
            this.mEtMessageContentView.requestFocus();
        } else if ((this.mCurrentCompostType == ComposeTypeValue.ValueForward)) {
            this.mToRecipientsPanel.requestEditorFocus();
        } else if ((this.mCurrentCompostType == ComposeTypeValue.ValueReplyAll) || (this.mCurrentCompostType == ComposeTypeValue.ValueReply)) {
            this.mEtMessageContentView.requestFocus();
        } else if (mailDetailModel != null) {
            if ((mailDetailModel.to == null) || (mailDetailModel.to.size() == 0)) {
                this.mToRecipientsPanel.requestEditorFocus();
            } else if (TextUtils.isEmpty(mailDetailModel.subject)) {
                this.mEtSubjectView.requestFocus();
            } else {
                this.mEtMessageContentView.requestFocus();
            }
        }
    }
}
