package com.alibaba.alimei.activity.mailCompose;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alimei.chips.RecipientsPanel;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.library.resource.R;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailSettingModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.contact.SendMailAccount;
import com.alibaba.alimei.widget.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.widget.mail.RecipientsAddressPanel;
import com.alibaba.alimei.widget.mail.TitleBarWebView;
import com.alibaba.alimei.widget.mail.richtext.AddressSpan;
import com.alibaba.alimei.widget.richedit.IRichEditText;
import com.alibaba.alimei.widget.richedit.RichEditText;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends AbsBaseFragment implements View.OnClickListener, RecipientsPanel
        .ChipsChangeListener {

    // Request code for the @ pick. The rich editor trigger passes true; typing '@' in the body
    // passes false.
    private static final int ACTION_SELECT_AT_PERSON = 10005;

    public boolean mPickingContact = false;
    public boolean mPickingBeebox = false;
    public boolean mPickingAtPerson = false;
    public boolean mPickingInnerImage = false;

    protected RecipientsAddressPanel mToRecipientsPanel;
    protected RecipientsAddressPanel mCcRecipientsPanel;
    protected RecipientsAddressPanel mBccRecipientsPanel;
    private boolean mProviderPhone = false;
    protected EditText mEtSubjectView;
    private TextView mTvTitle;
    private ImageView mIvToPicker;
    private ImageView mIvCcPicker;
    private ImageView mIvBccPicker;
    private RichEditText mEtMessageContentView;
    private View mRichOperationView;
    private AttachmentHorizontalListPanel mAttachmentPanel;
    Intent mIntent;
    private AccountSettingModel mSettingModel = null;

    private TitleBarWebView mQuotedTextWebview;

    private View mContactWarningView;

    private Handler mUiHandler;

    private final int ORIGN_SAMPLE_SIZE = 1;
    private final int BIG__SAMPLE_SIZE = 4;
    private final int MEDIUM__SAMPLE_SIZE = 8;
    private final int SMALL_SAMPLE_SIZE = 16;

    private final NewMailModel mCurrentNewMailModel= new NewMailModel();


    private boolean isNewMail = false;

    private boolean mSubjectChanged = false;

    private  ComposeTypeValue mCurrentCompostType = ComposeTypeValue.NewMail;



    private UserAccountModel mUserAccountModel;

    private ComposeUiData mComposeUiData;
    private TextWatcher mSubjectWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The subject counts as changed by the user only after the subject field has had focus
            // (see mOnFocusChangeListener). Text set in code before that leaves isDataChanged
            // untouched.
            if (getComposeUiData().isSubjectEditTextClicked) {
                getComposeUiData().isDataChanged = true;
            }

            final String message = editable.toString();
            // An empty subject puts the default compose title in the title bar and sets
            // mSubjectChanged. A non-empty subject becomes the title itself.
            if (TextUtils.isEmpty(message.toString())) {
                mTvTitle.setText(R.string.compose_title);
                mSubjectChanged = true;
            } else {
                mTvTitle.setText(message.toString());
            }

            // 保存草稿
            onSaveUi();
        }
    };

    public static MessageComposeFragment newInstance(Intent intent, MessageComposeListener fragmentListener) {
        return new MessageComposeFragment(intent, fragmentListener);
    }

    public MessageComposeFragment(Intent intent, MessageComposeListener fragmentListener) {
        mIntent = intent;
        mFragmentListener = fragmentListener;
    }



    protected enum ComposeTypeValue {
        NewMail,//普通编短信
        ValueShareEmail,//分享的图片
        ValueReply,//回复
        ValueReplyAll,//回复所有人
        ValueFeedback,//意见反馈
        ValueEditDraft,//编辑邮件
        ValueForward,//转发
        ValueRecover,//从回收站恢复邮件
        ValueAttachmentForward//转发网盘附件文件
    }

    public interface MessageComposeListener {

        public void onClickSelectContact(int requestCode);

        public void onClickSelectBeebox(LabelModel labelModel, int requestCode);

        public void onClickSelectPic(int requestCode);

        public void onClickSelectFile(int requestCode);

        public void onClickSelectAddAttachment(int requestCode);

        public void onClickSelectAtPerson(int requestCode);

        public void onViewAttachment(ArrayList<AttachmentModel> models, int currentItem, int accountId);

        public boolean isContainsBeeBox();

    }

    private static final HashMap<String, ComposeTypeValue> sActionMaps = new HashMap<>();

    private final IRichEditText.OnRichEditListener mOnTriggleRichEditListener = new IRichEditText.OnRichEditListener() {

        @Override
        public void onTriggleRichEdit() {
            getComposeUiData().isTriggleRichEdit = true;
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            // 用户手动输入文字时才算
            getComposeUiData().isDataChanged = true;
            onSaveUi();
        }

        @Override
        public void onTriggleAt() {
            onPickAtPerson(ACTION_SELECT_AT_PERSON, true);
        }

        @Override
        public void onTriggleInnerImage() {
            onPickInnerImage();
        }
    };


    // Backspace right after an address chip deletes the whole chip in one keystroke. It acts only
    // on ACTION_DOWN, so the matching key-up does not delete a second time.
    private final View.OnKeyListener mMessageContentKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    if (KeyEvent.ACTION_DOWN == keyEvent.getAction()) {
                        int index = mEtMessageContentView.getSelectionStart();
                        SpannableStringBuilder builder = new SpannableStringBuilder(mEtMessageContentView.getText());
                        AddressSpan spans[] = builder.getSpans(0, index, AddressSpan.class);
                        if (null != spans) {
                            for (AddressSpan span : spans) {
                                int spanStart = mEtMessageContentView.getText().getSpanStart(span);
                                int spanEnd = mEtMessageContentView.getText().getSpanEnd(span);
                                // A span qualifies only if it ends exactly at the cursor. A start
                                // of -1 means the span is no longer attached, and an empty range
                                // has nothing to delete.
                                if (spanEnd != index || spanStart < 0 || spanEnd <= spanStart) {
                                    continue;
                                }
                                builder.removeSpan(span);
                                // The copy is edited and then written back with setText, which
                                // replaces the whole content. The caret is then put where the chip
                                // began.
                                builder.delete(spanStart, spanEnd);
                                mEtMessageContentView.setText(builder);
                                mEtMessageContentView.setSelection(spanStart);
                                // Returning true consumes the key, so the default one-character
                                // delete does not also run. At most one chip is removed per press.
                                return true;
                            }
                        }
                    }
                    break;
            }
            return false;
        }
    };

    private final TextWatcher mMessageContentWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                int index = mEtMessageContentView.getSelectionStart();
                Log.d("MessageCompose", "s = " + s + ", start = " + start + ", before = " + before + ", count = "
                        + count + ", index = " + index);
                // 触发@事件
                if (count - before == 1) {
                    index--;
                    // With the selection at 0, index becomes -1 and charAt throws. The empty catch
                    // drops the exception, so no @ pick starts.
                    if (s.charAt(index) == '@') {
                        onPickAtPerson(ACTION_SELECT_AT_PERSON, false);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 用户手动输入文字时才标记数据已修改
            if (getComposeUiData().isContentEditTextClicked) {
                getComposeUiData().isDataChanged = true;
            }
        }
    };

    /**
     * 邮件正文编辑框焦点变化监听
     */
    private View.OnFocusChangeListener mMessageContentFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            mRichOperationView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            if (hasFocus) {
                view.requestFocus();
                showSoftInput(view);

                // 将焦点定位到签名位置
                setMessageContentSelection(getComposeUiData().mCurrentSignature);
                getComposeUiData().isContentEditTextClicked = true;
                mRichOperationView.setVisibility(View.VISIBLE);
            } else {
                // 失去焦点时隐藏
                mRichOperationView.setVisibility(View.GONE);
            }
        }
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // 编辑框获取焦点
            if (hasFocus) {
                // An address panel passes focus on to its inner editor.
                if (view instanceof RecipientsAddressPanel) {
                    ((RecipientsAddressPanel) view).requestEditorFocus();
                }
                view.requestFocus();
                showSoftInput(view);

                // 点击了Subject EditText
                if (view == mEtSubjectView) {
                    getComposeUiData().isSubjectEditTextClicked = true;
                }
            }
        }
    };

    AttachmentHorizontalListPanel.OnAttachmentLoadListener mAttachmentLoadListener =
            new AttachmentHorizontalListPanel.OnAttachmentLoadListener() {
                @Override
                public void onAttachmentItemClick(AttachmentHorizontalListPanel attachView, int position, String id,
                                                  AttachmentModel attachmentModel) {
                    // A server attachment (attachmentId set) opens the viewer over the whole
                    // attachment list at the clicked position.
                    if (attachmentModel.attachmentId != null) {
                        closeInputMethod();
                        java.util.ArrayList<AttachmentModel> attachmentModels = new java.util.ArrayList<>();
                        attachmentModels.addAll(mAttachmentPanel.getAttachmentModelList());
                        startAttachmentView(attachmentModels, position);

                    } else if (attachmentModel.contentUri != null) {
                        // A local attachment with id -1 opens in the viewer if it is an image, or
                        // as a file otherwise. A content uri with any other id does nothing on
                        // click.
                        if (attachmentModel.id == -1) {
                            if (attachmentModel.contentType.startsWith("image/")) {
                                closeInputMethod();
                                java.util.ArrayList<AttachmentModel> attachmentModels = new java.util.ArrayList<>();
                                attachmentModels.addAll(mAttachmentPanel.getAttachmentModelList());
                                startAttachmentView(attachmentModels, position);
                            } else {
                                openFile(attachmentModel);
                            }
                        }
                    } else {
                        closeInputMethod();
                        java.util.ArrayList<AttachmentModel> attachmentModels = new java.util.ArrayList<>();
                        attachmentModels.addAll(mAttachmentPanel.getAttachmentModelList());
                        startAttachmentView(attachmentModels, position);
                    }
                }

                @Override
                public void onAttachmentItemLongClick(AttachmentHorizontalListPanel attachView, int position,
                                                      String id, AttachmentModel attachmentModel) {
                }

                @Override
                public void onAttachDelete(int position, AttachmentModel itemModel) {
                    // The item is removed from the compose data first, so the redraw that follows
                    // no longer shows it.
                    deleteAttachment(getComposeUiData().mAttachments, itemModel);
                    invalidateAttachmentUi();
                    getComposeUiData().isAttachmentChanged = true;
                }
            };

    RecipientsAddressPanel.OnReciepientChangedListener mOnReciepientChangedListener =
            new RecipientsAddressPanel.OnReciepientChangedListener() {
                @Override
                public void onReciepientChanged(RecipientsAddressPanel panel) {
                    // The warning shows while any of the To, Cc or Bcc panels holds an address
                    // outside the mailbox.
                    boolean visible = false;
                    if (mToRecipientsPanel.hasExternalAddress() || mCcRecipientsPanel.hasExternalAddress() ||
                            mBccRecipientsPanel.hasExternalAddress()) {
                        //收件人列表包含邮箱外联系人时提示
                        visible = true;
                    }
                    mContactWarningView.setVisibility(visible ? View.VISIBLE : View.GONE);

                    showOrHideHintAddressHintView(panel, true);

                    getComposeUiData().isDataChanged = true;
                    refreshTvSendState();
                    onSaveUi();
                }
            };

    private RecipientsAddressPanel.ReciepientEditorFocusListener mEditorFocusListener = new RecipientsAddressPanel.ReciepientEditorFocusListener() {
        @Override
        public void onRecipientEditorFocusChange(RecipientsAddressPanel panel, boolean focus) {
            if (focus) {
                // 获取焦点
                panel.requestEditorFocus();
                if (panel == mToRecipientsPanel) {
                    showPicker(mIvToPicker);
                } else if (panel == mCcRecipientsPanel) {
                    showPicker(mIvCcPicker);
                } else if (panel == mBccRecipientsPanel) {
                    showPicker(mIvBccPicker);
                }

            }
            refreshTvSendState();
            onSaveUi();
        }

        @Override
        public void afterRecipientEditorTextChanged(RecipientsAddressPanel panel, Editable editable) {
            // The address hint is shown only while the panel's input is null or empty.
            boolean autoVisuable = editable == null || TextUtils.isEmpty(editable.toString());
            showOrHideHintAddressHintView(panel, autoVisuable);
        }

        @Override
        public void onSelectDropDownAddress(RecipientsAddressPanel panel, AddressModel contact) {
            getComposeUiData().isDataChanged = true;

            // A contact picked from the drop-down goes into the panel it came from. That panel's
            // input is then cleared.
            if (panel == mToRecipientsPanel) {
                mToRecipientsPanel.addAddressModel(contact, true);
                mToRecipientsPanel.clearInput();
            } else if (panel == mCcRecipientsPanel) {
                mCcRecipientsPanel.addAddressModel(contact, true);
                mCcRecipientsPanel.clearInput();
            } else if (panel == mBccRecipientsPanel) {
                mBccRecipientsPanel.addAddressModel(contact, true);
                mBccRecipientsPanel.clearInput();
            }

            refreshTvSendState();
        }
    };

    private EventListener mDownloadEventListener = null;
    MessageComposeListener mFragmentListener;

    //是否已经执行发送
    private boolean isexecuteMessageSend = false;

    private Intent getIntent() {
        return mIntent;
    }

    // Returns null when no account is logged in.
    private UserAccountModel checkAccountLogin() {
        UserAccountModel currentUserAccountModel = AlimeiSdk.getAccountApi().getCurrentUserAccount();
        if (currentUserAccountModel == null) {
            return null;
        }
        return currentUserAccountModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alm_message_compose, container, false);
        initViews(view);
        return view;
    }

    // The send account is built only once. A main account maps to type Main, and any other account
    // to Imap. mUserAccountModel must already be set.
    private void initSendAccount() {
        if (getComposeUiData().mSendMailAccount == null) {
            getComposeUiData().mSendMailAccount = new SendMailAccount();
            getComposeUiData().mSendMailAccount.accountName = mUserAccountModel.accountName;
            if (mUserAccountModel.isMainAccount) {
                getComposeUiData().mSendMailAccount.type = SendMailAccount.Type.Main;
            } else {
                getComposeUiData().mSendMailAccount.type = SendMailAccount.Type.Imap;
            }
            getComposeUiData().mSendMailAccount.alias = mUserAccountModel.alias;
        }
    }

    // Order matters here. The account check comes first, and the activity finishes if no user is
    // logged in. The recipient panels get the account id and size limit before the intent is
    // checked. Existing ComposeUiData is kept, and the send account is built only after
    // ComposeUiData exists.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWebView();

        mUserAccountModel = checkAccountLogin();
        if (mUserAccountModel == null) {
            getActivity().finish();
        } else {

            mToRecipientsPanel.setAccountId(mUserAccountModel.getId());
            mCcRecipientsPanel.setAccountId(mUserAccountModel.getId());
            mBccRecipientsPanel.setAccountId(mUserAccountModel.getId());

            mToRecipientsPanel.setAccountSizeLimit(mUserAccountModel.getAccountSizeLimit());
            mCcRecipientsPanel.setAccountSizeLimit(mUserAccountModel.getAccountSizeLimit());
            mBccRecipientsPanel.setAccountSizeLimit(mUserAccountModel.getAccountSizeLimit());

            mUiHandler = new UiHandler();
            final Intent intent = getIntent();

            if (intent == null) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }

            if (mComposeUiData == null) {
                mComposeUiData = new ComposeUiData();
            }
            initSendAccount();

            // query the signature settings of the default account

            final String action = intent.getAction();
            // The intent action is dispatched only from this callback, so it runs after the
            // settings query returns. On success, the signature data is built before dispatch. On
            // failure, dispatch runs without it. isFragmenValide stops work when the reply arrives
            // after the fragment is gone.
            SDKListener<MailSettingModel> listener = new SDKListener<MailSettingModel>() {
                @Override
                public void onSuccess(MailSettingModel mailSettingModel) {
                    if (!isFragmenValide()) {
                        return;
                    }
                    mSettingModel = mailSettingModel;

                    buildSignatureData(mailSettingModel, action);

                    if (!TextUtils.isEmpty(action)) {
                        dispatchAction(intent, action);
                    }
                }

                @Override
                public void onException(SdkException exception) {
                    if (!isFragmenValide()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(action)) {
                        dispatchAction(intent, action);
                    }
                }
            };

            AccountApi accountApi = AlimeiSdk.getAccountApi();

            // If accountApi is null, the query is never sent, so dispatchAction is never called.
            // The settings come from the default account name, not from mUserAccountModel.
            if (accountApi != null) {
                String defaultAccountName = accountApi.getDefaultAccountName();
                AlimeiSdk.getSettingApi(defaultAccountName)
                        .queryAccountSetting(defaultAccountName, listener);
            }
        }
    }

    // A signatureType of 0 selects the plain signature text with rich signature off. Any other
    // type picks a rich signature by compose type. When the action maps to no compose type, only
    // the signature type is stored.
    private void buildSignatureData(MailSettingModel mailSettingModel, String action) {
        final ComposeTypeValue composeType = sActionMaps.get(action);
        getComposeUiData().mCurrententSignatureType = mailSettingModel.signatureType;
        if (mailSettingModel.signatureType == 0) {
            getComposeUiData().mCurrentSignature = mailSettingModel.signature;
            getComposeUiData().isTriggleRichSignature = false;

        } else {
            if (composeType != null) {
                switch (composeType) {
                    case NewMail://普通编短信
                        if (null != mailSettingModel) {
                            getComposeUiData().mCurrentSignature = mailSettingModel.signatureServerForNew;
                            //对签名里面的图片做处理
                            addSignatureAttachment(mailSettingModel.signatureForNewResourceList);
                            formatSignatureHtmlContent();
                            getComposeUiData().mCurrentSignatureMailId = mailSettingModel.signatureForNewLocalId;
                            getComposeUiData().isTriggleRichSignature = true;
                        }
                        break;

                    // Reply, reply-all and forward use the response signature and its local mail
                    // id. Every other type uses the new-mail signature.
                    case ValueReply://回复
                    case ValueReplyAll://回复所有人
                    case ValueForward://转发
                        if (null != mailSettingModel) {
                            getComposeUiData().mCurrentSignature = mailSettingModel.signatureServerForResponse;
                            //对签名里面的图片做处理
                            addSignatureAttachment(mailSettingModel.signatureForNewResourceList);
                            formatSignatureHtmlContent();
                            getComposeUiData().mCurrentSignatureMailId = mailSettingModel.signatureForResponseLocalId;
                            getComposeUiData().isTriggleRichSignature = true;
                        }
                        break;
                    default:
                        //默认创建编写邮件需要显示签名
                        if (null != mailSettingModel) {
                            getComposeUiData().mCurrentSignature = mailSettingModel.signatureServerForNew;
                            //对签名里面的图片做处理
                            addSignatureAttachment(mailSettingModel.signatureForNewResourceList);
                            formatSignatureHtmlContent();
                            getComposeUiData().mCurrentSignatureMailId = mailSettingModel.signatureForNewLocalId;
                            getComposeUiData().isTriggleRichSignature = true;
                        }

                }
            }
        }
    }

    // Html.fromHtml calls this for each <img>. Every image shows the same placeholder drawable.
    Html.ImageGetter mImageGetter = new Html.ImageGetter() {
        /**
         * 所有图片都以固定的占位图显示
         */
        @Override
        public Drawable getDrawable(String source) {
            Log.e("MessageCompose","" +source);
            Drawable drawable = getResources().getDrawable(R.drawable.alm_action_bar_back_hover);
            // The image span draws the drawable within its bounds, so without setBounds it would
            // take no space.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    // WebView timers are paused and resumed for every WebView in the process, not just this one.
    // pauseTimers in onPause must therefore be matched by resumeTimers here.
    @Override
    public void onResume() {
        super.onResume();

        if (mQuotedTextWebview != null) {
            mQuotedTextWebview.onResume();
            mQuotedTextWebview.resumeTimers();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (mQuotedTextWebview != null) {
            mQuotedTextWebview.onPause();
            mQuotedTextWebview.pauseTimers();
        }
    }
}
