package com.alibaba.alimei.activity.mailCompose;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alimei.base.util.MailTextUtils;
import com.alibaba.alimei.chips.RecipientsPanel;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lib.res.R;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.contact.SendMailAccount;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.widget.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.widget.mail.RecipientsAddressPanel;
import com.alibaba.alimei.widget.mail.TitleBarWebView;
import com.alibaba.alimei.widget.richedit.IRichEditText;
import com.alibaba.alimei.widget.richedit.RichEditText;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class MessageComposeFragment extends AbsBaseFragment implements View.OnClickListener,
        RecipientsPanel.ChipsChangeListener {
    private View container_cc_bcc;
    private View divider_bcc;
    private View divider_beebox;
    private View divider_cc;
    private View divider_to;
    private View hint_bcc;
    private View hint_cc;
    private TextView hint_cc_bcc;
    private View hint_to;
    private FrameLayout ll_bcc;
    private FrameLayout ll_cc;
    private FrameLayout ll_to;
    private View mAttachmentAddView;
    private View mAttachmentContainer;
    private AttachmentHorizontalListPanel mAttachmentPanel;
    protected RecipientsAddressPanel mBccRecipientsPanel;
    private ImageView mBtnCanel;
    private ImageView mBtnSend;
    protected RecipientsAddressPanel mCcRecipientsPanel;
    private ComposeUiData mComposeUiData;
    private View mContactWarningView;
    private Button mEditQuotedTextButton;
    private TextView mEtBeebox;
    private RichEditText mEtMessageContentView;
    protected EditText mEtSubjectView;
    private CheckBox mIncludeQuotedTextCheckBox;
    private ImageView mIvBccPicker;
    private ImageView mIvCcPicker;
    private ImageView mIvToPicker;
    private View mQuotedTextArea;
    private TitleBarWebView mQuotedTextWebview;
    private View mRichOperationView;
    private View mSelectBeeboxView;
    private View mSenderLayout;
    protected TextView mSenderView;
    protected RecipientsAddressPanel mToRecipientsPanel;
    private TextView mTvTitle;
    private UserAccountModel mUserAccountModel;
    private AccountSettingModel mSettingModel;
    private final NewMailModel mCurrentNewMailModel;
    private TextWatcher mSubjectWatcher;
    private final IRichEditText.OnRichEditListener mOnTriggleRichEditListener;
    private final View.OnKeyListener mMessageContentKeyListener;
    private final TextWatcher mMessageContentWatcher;
    private View.OnFocusChangeListener mMessageContentFocusChangeListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    RecipientsAddressPanel.OnReciepientChangedListener mOnReciepientChangedListener;
    private RecipientsAddressPanel.ReciepientEditorFocusListener mEditorFocusListener;
    MessageComposeListener mFragmentListener;

    protected enum ComposeTypeValue {
        NewMail, ValueShareEmail, ValueReply, ValueReplyAll, ValueFeedback, ValueEditDraft, ValueForward, ValueRecover, ValueAttachmentForward
    }

    // Rewrites "cid:" image references in the reply or forward body to local content uris and
    // returns true once any resource attachment had both a content id and a uri, even if no
    // reference to it was found. Runs only when the source mail's attachment list is non-null, but
    // iterates the resource attachments. Any exception is swallowed, keeping the body as far as it
    // was rewritten.
    private boolean formatHtmlContent() {
        boolean hasAttachment = false;
        try {
            if (getComposeUiData().mReplyOrForwardObject != null && getComposeUiData().mReplyOrForwardObject.attachments != null) {
                Collection<AttachmentModel> mailAttachmentObjects = getComposeUiData().mResourceAttachments.values();
                if (mailAttachmentObjects != null && mailAttachmentObjects.size() != 0) {
                    // The body is unescaped before matching and again after all replacements, so
                    // the pattern is tried against the unescaped form.
                    getComposeUiData().mReplyOrForwardObject.htmlContent = EmailDataFormat
                            .unescapeHtml(getComposeUiData().mReplyOrForwardObject.htmlContent);
                    for (AttachmentModel MailAttachmentObject : mailAttachmentObjects) {
                        if (!TextUtils.isEmpty(MailAttachmentObject.contentId) && TextUtils
                                .isEmpty(MailAttachmentObject.contentUri)) {
                        }
                        if (getComposeUiData().mReplyOrForwardObject.htmlContent != null && MailAttachmentObject.contentId != null && MailAttachmentObject
                                .contentUri != null) {
                            // point "cid:" image sources at the attachment's local content uri
                            String regex = "\\s+(?i)src=\"cid(?-i):\\Q" + MailAttachmentObject.contentId + "\\E\"";
                            String replacement = " src=\"" + MailAttachmentObject.contentUri + "\"";
                            getComposeUiData().mReplyOrForwardObject.htmlContent = getComposeUiData().mReplyOrForwardObject.htmlContent.replaceAll(
                                regex, replacement);
                            hasAttachment = true;
                        }
                    }
                    getComposeUiData().mReplyOrForwardObject.htmlContent = EmailDataFormat
                            .unescapeHtml(getComposeUiData().mReplyOrForwardObject.htmlContent);
                }
            }
        } catch (Exception e) {
        }
        return hasAttachment;
    }

    // Applies the same "cid:" rewriting to the current signature. Returns true when at least one
    // resource attachment had both a content id and a uri.
    private boolean formatSignatureHtmlContent() {
        boolean hasAttachment = false;
        try {
            if (getComposeUiData().mCurrentSignature != null && getComposeUiData().mResourceAttachments != null) {
                Collection<AttachmentModel> mailAttachmentObjects = getComposeUiData().mResourceAttachments.values();
                if (mailAttachmentObjects != null && mailAttachmentObjects.size() != 0) {
                    getComposeUiData().mCurrentSignature = EmailDataFormat.unescapeHtml(getComposeUiData().mCurrentSignature);
                    for (AttachmentModel MailAttachmentObject : mailAttachmentObjects) {
                        if (!TextUtils.isEmpty(MailAttachmentObject.contentId) && TextUtils.isEmpty(MailAttachmentObject.contentUri)) {
                        }
                        if (getComposeUiData().mCurrentSignature != null && MailAttachmentObject.contentId != null && MailAttachmentObject.contentUri != null) {
                            // point "cid:" image sources at the attachment's local content uri
                            String regex = "\\s+(?i)src=\"cid(?-i):\\Q" + MailAttachmentObject.contentId + "\\E\"";
                            String replacement = " src=\"" + MailAttachmentObject.contentUri + "\"";
                            getComposeUiData().mCurrentSignature = getComposeUiData().mCurrentSignature.replaceAll(regex, replacement);
                            hasAttachment = true;
                        }
                    }
                    getComposeUiData().mCurrentSignature = EmailDataFormat.unescapeHtml(getComposeUiData().mCurrentSignature);
                }
            }
        } catch (Exception e) {
        }
        return hasAttachment;
    }

    // Pre-fills a reply or forward from the source mail: recipients, a prefixed subject and the
    // quoted body. A null source mail leaves the form untouched.
    private void showMailDetail(ComposeTypeValue composeValue, MailDetailModel MessageObject) {
        if (MessageObject != null) {
            // Every type except forward gets the source sender as a To recipient, including types
            // that are not replies.
            if (composeValue != ComposeTypeValue.ValueForward) {
                boolean senderAdded = false;
                List<AddressModel> sender = new ArrayList<AddressModel>(1);
                // Mails carrying a calendar use the first entry of the sender list; all others, or
                // calendar mails with no sender entries, fall back to "from".
                if (MessageObject.calendar != null && MessageObject.sender != null && MessageObject.sender.size() > 0) {
                    sender.add(MessageObject.sender.get(0));
                    senderAdded = true;
                }
                if (senderAdded == false && MessageObject.from != null) {
                    sender.add(MessageObject.from);
                }
                if (sender.size() > 0) {
                    addToAddresses(sender, false);
                }
            }
            // Reply-all copies the original To, Cc and Bcc lists after dropping the user's own
            // address, so the user does not mail themselves.
            if (composeValue == ComposeTypeValue.ValueReplyAll) {
                List<AddressModel> to = removeSelf(MessageObject.to);
                List<AddressModel> cc = removeSelf(MessageObject.cc);
                List<AddressModel> bcc = removeSelf(MessageObject.bcc);
                addToAddresses(to, false);
                addCCAddresses(cc, false);
                addBCCAddresses(bcc, false);
            }
            String subject = MessageObject.subject;
            String substitute = "";
            if (composeValue == ComposeTypeValue.ValueReplyAll || composeValue == ComposeTypeValue.ValueReply) {
                substitute = getString(R.string.message_re);
            } else if (composeValue == ComposeTypeValue.ValueForward) {
                substitute = getString(R.string.message_fwd);
                mCurrentNewMailModel.isForward = true;
            }
            // A null subject yields just the prefix. Types other than reply, reply-all and forward
            // get no prefix.
            setSubject(subject != null ? (substitute + MailTextUtils.formatSubject(subject)) : substitute);
            displayQuotedText(MessageObject.textContent, MessageObject.htmlContent);
            setIncludeQuotedText(true, false);
        }
    }

    // Removes every entry whose address equals the account name, ignoring case. Duplicates are
    // removed too. The given list is changed in place and returned; a null or empty list, or a
    // missing account, is returned as is.
    private List<AddressModel> removeSelf(List<AddressModel> list) {
        if (list != null && !list.isEmpty() && mUserAccountModel != null) {
            String accountAddress = mUserAccountModel.accountName;
            // Matches are collected first and removed afterwards, because removing inside the
            // for-each loop would throw ConcurrentModificationException.
            List<AddressModel> selfList = new ArrayList<AddressModel>();
            for (AddressModel address : list) {
                if (address.address.equalsIgnoreCase(accountAddress)) {
                    selfList.add(address);
                }
            }
            if (selfList.size() > 0) {
                list.removeAll(selfList);
            }
        }
        return list;
    }

    // Loads the draft named by the "local_id" extra into the form. Without the extra, -1 is read
    // and nothing is loaded.
    private void handleEditDraftAction(Intent intent) {
        checkDefaultSender(true);
        long draftId = intent.getLongExtra("local_id", -1);
        if (draftId != -1) {
            SDKListener<NewMailModel> listener = new SDKListener<NewMailModel>() {
                @Override
                public void onSuccess(NewMailModel mDraftObject) {
                    // The query completes asynchronously, so results that arrive after the
                    // fragment is no longer valid are dropped.
                    if (!isFragmenValide()) {
                        return;
                    }
                    getComposeUiData().mDraftObject = mDraftObject;
                    if (getComposeUiData().mDraftObject != null) {
                        // The local bodies are kept so the server copy can later be compared
                        // against them.
                        getComposeUiData().mDraftObjectHtmlContent = getComposeUiData().mDraftObject.htmlContent;
                        getComposeUiData().mDraftObjectTextContent = getComposeUiData().mDraftObject.textContent;
                        // With no local body but a server id, only the server copy is fetched.
                        // Otherwise the local draft is shown at once and the server copy is still
                        // requested, and may replace it.
                        if (getComposeUiData().mDraftObject.textContent == null && getComposeUiData().mDraftObject.htmlContent == null && !TextUtils
                                .isEmpty(getComposeUiData().mDraftObject.serverId)) {
                            loadEditDraftFromServer(getComposeUiData().mDraftObject.serverId);
                        } else {
                            loadEditDraftFromServer(getComposeUiData().mDraftObject.serverId);
                            renderByDraftModel(getComposeUiData().mDraftObject);
                            DebugLog.log("MessageCompose load draft--->" + getComposeUiData().mDraftObject);
                        }
                        resetFocus(null);
                        onSaveUi();
                    }
                }

                @Override
                public void onException(SdkException exception) {
                    if (!isFragmenValide()) {
                        return;
                    }
                }
            };
            MailApi mailApi = AlimeiSdk.getMailApi(mUserAccountModel.accountName);
            mailApi.queryMailDraft(draftId, listener);
        }
    }

    // Fetches the draft body from the server for the current account, which may differ from the
    // account this fragment holds. Nothing is requested if no mail API is returned.
    private void loadEditDraftFromServer(final String serverId) {
        String name = AlimeiSdk.getAccountApi().getCurrentAccountName();
        SDKListener<MailDetailModel> listener = new SDKListener<MailDetailModel>() {

            @Override
            public void onException(SdkException exception) {
                if (!isFragmenValide()) {
                    return;
                }
            }

            @Override
            public void onSuccess(MailDetailModel result) {
                if (!isFragmenValide()) {
                    return;
                }
                // Prefers the HTML body and falls back to plain text. Either way the result goes
                // into the draft's htmlContent.
                String htmlContent = null;
                if (result == null) {
                    htmlContent = null;
                } else if (result.htmlContent != null) {
                    htmlContent = result.htmlContent;
                } else {
                    htmlContent = result.textContent;
                }

                // Re-renders only when the server body differs from the local HTML. A null local
                // HTML body always re-renders.
                if (getComposeUiData().mDraftObjectHtmlContent == null || !getComposeUiData().mDraftObjectHtmlContent.equals(htmlContent)) {
                    if (getComposeUiData().mDraftObject != null) {
                        getComposeUiData().mDraftObject.htmlContent = htmlContent;
                    }
                    renderByDraftModel(getComposeUiData().mDraftObject);
                    onSaveUi();
                }
            }

        };
        MailApi mailApi = AlimeiSdk.getMailApi(name);
        if (mailApi != null) {
            mailApi.loadMailBodyFromServer(serverId, listener);
        }
    }

    // Fills every field from a draft. It returns early when the stored draft is null, even if a
    // non-null draft is passed.
    private void renderByDraftModel(NewMailModel draft) {
        if (getComposeUiData().mDraftObject == null) {
            return;
        }
        addToAddresses(draft.to, false);
        addCCAddresses(draft.cc, false);
        addBCCAddresses(draft.bcc, false);
        setSubject(draft.subject);
        setBeeboxTag(draft.beeboxes);
        if (draft.attachments != null && draft.attachments.size() > 0) {
            for (AttachmentModel draftAttachment : draft.attachments) {
                addOldAttachment(draftAttachment);
            }
        }
        // An empty HTML body falls back to the plain text. An HTML body is loaded into the rich
        // editor together with its locally stored attachments.
        if (TextUtils.isEmpty(draft.htmlContent)) {
            mEtMessageContentView.setText(draft.textContent);
        } else {
            showHtmlInput(formatHtmlBeforeEdit(draft.htmlContent));
            loadDraftAttachmentFromLocal();
        }
        setIncludeQuotedText(draft.includeQuotedText, false);
        handleResourceAttachmentDownload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // For this account type, sending from the main address stores that address as the default
        // sender on exit. The update is sent without a listener, so its result is not observed.
        if (isAliGroupAccount(mUserAccountModel)) {
            if (getComposeUiData().mSendMailAccount != null && SendMailAccount.Type.Main == getComposeUiData().mSendMailAccount.type) {
                final AccountApi accountApi = AlimeiSdk.getAccountApi();
                if (accountApi != null) {
                    mSettingModel.senderAddress = getComposeUiData().mSendMailAccount.accountName;
                    accountApi.updateAccountSetting(mUserAccountModel.accountName, mSettingModel, null);
                }
            }
        }
        // The compose state is reset before the reference to it is dropped.
        getComposeUiData().isContentEditTextClicked = false;
        getComposeUiData().isSubjectEditTextClicked = false;
        getComposeUiData().isDataChanged = false;
        getComposeUiData().mAttachmentMap.clear();
        getComposeUiData().mAttachments.clear();
        // The WebView is destroyed before its reference is cleared.
        mQuotedTextWebview.destroy();
        mQuotedTextWebview = null;
        mComposeUiData = null;
    }

    @TargetApi(9)
    private void initViews(View view) {
        mTvTitle = (TextView) retrieveView(view, R.id.tv_title);
        mTvTitle.setText(getString(R.string.compose_title));

        mBtnCanel = (ImageView) retrieveView(view, R.id.alm_btn_canel);
        mBtnCanel.setOnClickListener(this);
        mBtnCanel.setSelected(true);

        mBtnSend = (ImageView) retrieveView(view, R.id.alm_btn_send);
        mBtnSend.setOnClickListener(this);
        // Sending starts disabled.
        mBtnSend.setEnabled(false);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        mSenderLayout = retrieveView(view, R.id.sender_layout);
        mSenderView = (TextView) retrieveView(mSenderLayout, R.id.sender);
        mSenderLayout.setOnClickListener(this);

        ll_to = (FrameLayout) retrieveView(view, R.id.ll_to);
        divider_to = retrieveView(view, R.id.divider_to);
        hint_to = view.findViewById(R.id.hint_to);
        mToRecipientsPanel = (RecipientsAddressPanel) retrieveView(view, R.id.to_panel);

        // Recipient suggestion drop-downs span the full screen width.
        mToRecipientsPanel.setDropDownWidth(dm.widthPixels);
        mToRecipientsPanel.ennableEditable(true);
        mToRecipientsPanel.setReciepientEditorFocusListener(mEditorFocusListener);
        mToRecipientsPanel.setOnReciepientChangedListener(mOnReciepientChangedListener);

        hint_cc_bcc = (TextView) retrieveView(view, R.id.hint_cc_bcc);
        hint_cc_bcc.setOnClickListener(this);
        container_cc_bcc = retrieveView(view, R.id.container_cc_bcc);

        ll_cc = (FrameLayout) retrieveView(view, R.id.ll_cc);
        divider_cc = retrieveView(view, R.id.divider_cc);
        hint_cc = retrieveView(view, R.id.hint_cc);
        mCcRecipientsPanel = (RecipientsAddressPanel) retrieveView(view, R.id.cc_panel);

        mCcRecipientsPanel.setDropDownWidth(dm.widthPixels);
        mCcRecipientsPanel.ennableEditable(true);
        mCcRecipientsPanel.setReciepientEditorFocusListener(mEditorFocusListener);
        mCcRecipientsPanel.setOnReciepientChangedListener(mOnReciepientChangedListener);

        ll_bcc = (FrameLayout) retrieveView(view, R.id.ll_bcc);
        divider_bcc = retrieveView(view, R.id.divider_bcc);
        hint_bcc = retrieveView(view, R.id.hint_bcc);
        mBccRecipientsPanel = (RecipientsAddressPanel) retrieveView(view, R.id.bcc_panel);

        mBccRecipientsPanel.setDropDownWidth(dm.widthPixels);
        mBccRecipientsPanel.ennableEditable(true);
        mBccRecipientsPanel.setReciepientEditorFocusListener(mEditorFocusListener);
        mBccRecipientsPanel.setOnReciepientChangedListener(mOnReciepientChangedListener);

        mIvToPicker = (ImageView) retrieveView(view, R.id.iv_to_picker);
        mIvToPicker.setOnClickListener(this);

        mIvCcPicker = (ImageView) retrieveView(view, R.id.iv_cc_picker);
        mIvCcPicker.setOnClickListener(this);

        mIvBccPicker = (ImageView) retrieveView(view, R.id.iv_bcc_picker);
        mIvBccPicker.setOnClickListener(this);

        divider_beebox = retrieveView(view, R.id.divider_beebox);
        mSelectBeeboxView = retrieveView(view, R.id.select_beebox);
        mEtBeebox = (TextView) retrieveView(view, R.id.bee_box_et);
        mSelectBeeboxView.setOnClickListener(this);
        // The beebox row is shown only when the host listener exists, reports a beebox and the
        // current account is the default one.
        if (mFragmentListener == null || !mFragmentListener.isContainsBeeBox() || !isDefaultAccount()) {
            divider_beebox.setVisibility(View.GONE);
            mSelectBeeboxView.setVisibility(View.GONE);
        }

        mEtSubjectView = (EditText) retrieveView(view, R.id.subject);

        mEtSubjectView.setOnFocusChangeListener(mOnFocusChangeListener);
        mEtSubjectView.addTextChangedListener(mSubjectWatcher);

        mRichOperationView = retrieveView(view, R.id.alm_rich_op_panel);
        mEtMessageContentView = (RichEditText) retrieveView(view, R.id.richEt);
        mEtMessageContentView.setOperationPanel(mRichOperationView);
        mEtMessageContentView.setOnFocusChangeListener(mMessageContentFocusChangeListener);
        mEtMessageContentView.addTextChangedListener(mMessageContentWatcher);
        mEtMessageContentView.setOnKeyListener(mMessageContentKeyListener);
        mEtMessageContentView.setOnTriggleRichEditListener(mOnTriggleRichEditListener);

        mAttachmentAddView = retrieveView(view, R.id.btn_attachment);
        mAttachmentAddView.setOnClickListener(this);
        mAttachmentContainer = retrieveView(view, R.id.attachment_container);
        mAttachmentPanel = (AttachmentHorizontalListPanel) retrieveView(view, R.id.attachment_panel);
        updateAttachmentContainer();

        mQuotedTextArea = retrieveView(view, R.id.quoted_text_area);
        mIncludeQuotedTextCheckBox = (CheckBox) retrieveView(view, R.id.include_quoted_text);
        mEditQuotedTextButton = (Button) retrieveView(view, R.id.edit_quoted_text);
        mQuotedTextWebview = (TitleBarWebView) retrieveView(view, R.id.quoted_text_webview);

        // The quoted text area stays hidden and excluded until a reply, forward or draft turns it
        // on.
        mQuotedTextArea.setVisibility(View.GONE);
        mIncludeQuotedTextCheckBox.setOnClickListener(this);
        mEditQuotedTextButton.setOnClickListener(this);
        setIncludeQuotedText(false, false);
        mContactWarningView = retrieveView(view, R.id.contact_warning_view);
    }

    // Returns false when there is no current account.
    private boolean isDefaultAccount() {
        UserAccountModel userAccountModel = AlimeiSdk.getAccountApi().getCurrentUserAccount();
        return userAccountModel != null ? userAccountModel.isDefault : false;
    }
}
