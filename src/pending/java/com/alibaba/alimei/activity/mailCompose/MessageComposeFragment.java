/*
 * Runs the mail compose screen. It turns the launching Intent's action into a compose mode through
 * sActionMaps and loads the mail settings for the signature. It then fills recipients, subject,
 * body, quoted text and attachments from the intent, a local draft, a recovered snapshot, or the
 * mail being replied to or forwarded. User edits go through listeners that set flags on the shared
 * ComposeUiData and call onSaveUi, which debounces a snapshot save through UiHandler. Inline
 * images are cid: references in stored and sent mail but local content URIs while editing, and
 * regex rewrites convert between the two. Sending validates recipients and sizes, may compress
 * pictures, fills mCurrentNewMailModel in patchNewMailModel and hands it to the SDK under the
 * account picked by the sender type.
 */
package com.alibaba.alimei.activity.mailCompose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.chips.RecipientsPanel;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.widget.MorePopupWindowV2;
import com.alibaba.alimei.widget.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.widget.mail.RecipientsAddressPanel;
import com.alibaba.alimei.widget.mail.TitleBarWebView;
import com.alibaba.alimei.widget.richedit.IRichEditText;
import com.alibaba.alimei.widget.richedit.RichEditText;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.widget.mail.richtext.AddressSpan;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.MailSettingModel;
import com.alibaba.alimei.sdk.model.contact.SendMailAccount;
import com.alibaba.alimei.config.MailTypeConfig;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.library.ui.res.StringRes;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import android.annotation.TargetApi;
import android.util.DisplayMetrics;
import com.alibaba.alimei.base.util.MailTextUtils;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import java.util.Collection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import com.alibaba.alimei.base.utils.FileOperations;
import com.alibaba.alimei.base.utils.FileTypeUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentFiles;
import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.alimei.sdk.utils.NetworkUtils;
import com.alibaba.alimei.sdk.utils.ReflectionUtils;
import com.alibaba.alimei.util.PhoneUtils;
import com.alibaba.alimei.widget.mail.richtext.MailHtml;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import com.alibaba.alimei.emailcommon.mime.MimeTypeUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentTypes;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.util.AttachmentHelper;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import android.text.Spannable;
import android.view.View.OnClickListener;
import com.alibaba.alimei.chips.RecipientsPanel.ChipsChangeListener;
import com.alibaba.alimei.motu.PerformanceMonitor;
import com.alibaba.alimei.sdk.AlimeiSdkProvider;
import com.alibaba.alimei.sdk.api.ContactApi;
import com.alibaba.alimei.widget.mail.CustomListDialog;
import com.alibaba.alimei.widget.mail.SelectAlertDialog;
import android.os.Message;
import com.alibaba.alimei.base.util.DateFormats;
import com.alibaba.alimei.base.util.DimensionUtils;
import com.alibaba.alimei.widget.mail.TitleBarJsConfig;
import com.alibaba.alimei.widget.mail.richtext.NetworkImageGetter;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Keeps all compose state in mComposeUiData, with view references held as fields. The host passes
 * the Intent and a MessageComposeListener through the constructor. onActivityCreated must run
 * before most methods, because it creates mUiHandler, loads mUserAccountModel and prepares the
 * ComposeUiData they rely on.
 */
@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends AbsBaseFragment implements View.OnClickListener,
        RecipientsPanel.ChipsChangeListener {
    protected static final String TAG = "MessageCompose";

    // Maps each accepted intent action to a compose mode; dispatchAction and buildSignatureData
    // both read it. An action missing from the map falls back to NewMail in dispatchAction, and
    // with an HTML signature type it gets no signature in buildSignatureData.
    private static final HashMap<String, ComposeTypeValue> sActionMaps = new HashMap<String, ComposeTypeValue>();

    // One-column projection used by loadAttachmentInfo to read the provider's size column;
    // ATTACHMENT_META_SIZE_COLUMN_SIZE is that column's index.
    private static final String[] ATTACHMENT_META_SIZE_PROJECTION;

    public static final String ACTION_NEW_MAIL = "com.alibaba.alimei.intent.action.NEW_MAIL";
    public static final String ACTION_NEW_STANDARD_MAIL = "com.alibaba.alimei.intent.action.standard.MAIL";
    public static final String ACTION_FEEDBACK = "com.alibaba.alimei.intent.action.FEEDBACK";
    public static final String ACTION_REPLY = "com.alibaba.alimei.intent.action.REPLY";
    public static final String ACTION_REPLY_ALL = "com.alibaba.alimei.intent.action.REPLY_ALL";
    public static final String ACTION_FORWARD = "com.alibaba.alimei.intent.action.FORWARD";
    public static final String ACTION_EDIT_DRAFT = "com.alibaba.alimei.intent.action.EDIT_DRAFT";
    public static final String ACTION_MULTIPLE_VIA_EMAIL = "android.intent.action.SEND_MULTIPLE_VIA_EMAIL";
    public static final String ACTION_SEND_VIA_EMAIL = "android.intent.action.SEND_VIA_EMAIL";
    public static final String ACTION_ATTACHMENT_FORWARD = "com.alibaba.alimei.intent.action.ATTACHMENT.FORWARD";
    public static final String ACTION_RECOVER = "com.alibaba.alimei.intent.action.recover";

    static {
        // System view and share actions, the two via-email variants and the in-app standard mail
        // action all map to ValueShareEmail, so they share the extras-reading path in
        // handleSystemOrAppShareAction.
        sActionMaps.put(Intent.ACTION_VIEW, ComposeTypeValue.ValueShareEmail);
        sActionMaps.put(Intent.ACTION_SEND, ComposeTypeValue.ValueShareEmail);
        sActionMaps.put(Intent.ACTION_SENDTO, ComposeTypeValue.ValueShareEmail);
        sActionMaps.put(ACTION_SEND_VIA_EMAIL, ComposeTypeValue.ValueShareEmail);
        sActionMaps.put(ACTION_MULTIPLE_VIA_EMAIL, ComposeTypeValue.ValueShareEmail);
        sActionMaps.put(Intent.ACTION_SEND_MULTIPLE, ComposeTypeValue.ValueShareEmail);
        sActionMaps.put(ACTION_NEW_MAIL, ComposeTypeValue.NewMail);
        sActionMaps.put(ACTION_FEEDBACK, ComposeTypeValue.ValueFeedback);
        sActionMaps.put(ACTION_EDIT_DRAFT, ComposeTypeValue.ValueEditDraft);
        sActionMaps.put(ACTION_REPLY, ComposeTypeValue.ValueReply);
        sActionMaps.put(ACTION_REPLY_ALL, ComposeTypeValue.ValueReplyAll);
        sActionMaps.put(ACTION_FORWARD, ComposeTypeValue.ValueForward);
        sActionMaps.put(ACTION_NEW_STANDARD_MAIL, ComposeTypeValue.ValueShareEmail);
        sActionMaps.put(ACTION_RECOVER, ComposeTypeValue.ValueRecover);
        sActionMaps.put(ACTION_ATTACHMENT_FORWARD, ComposeTypeValue.ValueAttachmentForward);
        ATTACHMENT_META_SIZE_PROJECTION = new String[]{"_size"};
    }

    // Request codes for the attachment pickers. onActivityResult's default branch switches on the
    // literal values 2, 3 to 5 and 8, and treats 7 as a return from the attachment viewer.
    public static final int ACTIVITY_REQUEST_PICK_CAMERA_ATTACHMENT = 2;
    public static final int ACTIVITY_REQUEST_PICK_FILE_ATTACHMENT = 3;
    public static final int ACTIVITY_REQUEST_PICK_PHOTO_ATTACHMENT = 4;
    public static final int ACTIVITY_REQUEST_PICK_VEDIO_ATTACHMENT = 5;
    public static final int ACTIVITY_REQUEST_PICI_ATTACHMENT = 6;
    public static final int ACTIVITY_REQUEST_VIEW_ATTACHMENT = 7;
    public static final int ACTIVITY_REQUEST_PICK_INNER_IMAGE = 8;

    // Put by newEmptyIntent on every intent this class builds for its own compose activity.
    protected static final String EXTRA_FROM_WITHIN_APP = "from_within_app";

    // Extra keys read back by the handlers: local_id by handleEditDraftAction, and server_id by
    // the reply, forward and attachment-forward handlers.
    protected static final String EXTRA_LOCAL_ID = "local_id";
    protected static final String EXTRA_SERVER_ID = "server_id";
    public static final String EXTRA_ATTACHMENT_ID = "attachment_id";
    public static final String EXTRA_CALENDAR_SERVER_ID = "calendar_server_id";
    private static final int ATTACHMENT_META_SIZE_COLUMN_SIZE = 0;
    private static final String EXTRA_IS_FOR_SEARCH = "is_for_search";
    private static final String EXTRA_SHORT_MESSAGE_FOR_SEARCH = "short_message_for_search";
    private static final String EXTRA_BODY_FOR_MESSAGE_SEARCH = "body_for_message_search";
    public static final String EXTRA_CAMERA_FILE_PATH = "camera_file_path";
    protected static final String EXTRA_ADDRESS = "key_addresses";

    protected EditText mEtSubjectView;

    protected RecipientsAddressPanel mToRecipientsPanel;
    protected RecipientsAddressPanel mCcRecipientsPanel;
    protected RecipientsAddressPanel mBccRecipientsPanel;

    protected TextView mSenderView;

    private Button mEditQuotedTextButton;

    // Shows the display name of mCurrentLabel; refreshBeeboxView and setLabelModel write it.
    private TextView mEtBeebox;

    // Rich body editor. Its text is the source of both the plain and HTML bodies that
    // patchNewMailModel and the UiHandler snapshot build.
    private RichEditText mEtMessageContentView;
    // Read-only view of the quoted original mail for replies and forwards; onDestroy destroys it
    // and sets it to null.
    private TitleBarWebView mQuotedTextWebview;
    private CheckBox mIncludeQuotedTextCheckBox;
    private View mQuotedTextArea;
    private AttachmentHorizontalListPanel mAttachmentPanel;
    private View mAttachmentContainer;

    private ImageView mIvToPicker;
    private ImageView mIvCcPicker;
    private ImageView mIvBccPicker;
    // Rows, hint overlays and dividers of the To, Cc and Bcc fields. handleFeedbackAction changes
    // the visibility of the rows, and showOrHideHintAddressHintView toggles the hints.
    private FrameLayout ll_to;
    private View hint_to;
    private View divider_to;
    private FrameLayout ll_cc;
    private View divider_cc;
    private View hint_cc;
    private FrameLayout ll_bcc;
    private View divider_bcc;
    private View container_cc_bcc;
    private TextView hint_cc_bcc;
    private View hint_bcc;
    private View mSenderLayout;
    private View divider_beebox;

    private ImageView mBtnCanel;
    private ImageView mBtnSend;
    private TextView mTvTitle;
    // Host callback that launches the pickers and the attachment viewer. The onPick methods call
    // it without a null check, so it must be set whenever a picker can be started.
    MessageComposeListener mFragmentListener;

    private View mRichOperationView;

    private View mAttachmentAddView;

    // Shared compose state. getComposeUiData creates it lazily, handlerRecover replaces it with a
    // recovered instance, and onDestroy sets it to null.
    private ComposeUiData mComposeUiData;

    private UserAccountModel mUserAccountModel;
    // Settings from queryAccountSetting. It stays null when that query fails, which makes
    // isAliGroupAccount false and turns off the forward-with-attachment handling.
    private AccountSettingModel mSettingModel = null;

    // Compose modes; mCurrentCompostType holds the active one, and many methods branch on it.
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

    // Sample sizes that pair with CompressType; getCompressSampleSizeByType uses the same values
    // as literals.
    private final int ORIGN_SAMPLE_SIZE = 1;
    private final int BIG__SAMPLE_SIZE = 4;
    private final int MEDIUM__SAMPLE_SIZE = 8;
    private final int SMALL_SAMPLE_SIZE = 16;
    // Defaults to BIG. The options dialog from newSelectDialogItems overwrites it before
    // compressPictureAtachment reads it during a send.
    private CompressType mCompressType = CompressType.BIG;

    private enum CompressType {
        ORIGIN, BIG, MEDIUM, SMALL;
    }

    private MorePopupWindowV2 mSaveDraftDialog;
    private View mContactWarningView;
    private View mSelectBeeboxView;
    public String mAction;
    private TextWatcher mSubjectWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only edits made after the user has focused the subject count as changes, so a
            // subject filled in by code does not mark the data as changed.
            if (getComposeUiData().isSubjectEditTextClicked) {
                getComposeUiData().isDataChanged = true;
            }

            final String message = editable.toString();
            // An empty subject puts back the default title and sets mSubjectChanged, which stops
            // autoChangeSubject from later filling the subject of a new mail.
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

    // Intent given to the constructor; getIntent returns this field rather than the activity's own
    // intent.
    Intent mIntent = null;

    // Set when the feedback sender agrees to share a phone number; getFeedbackString then adds
    // that number to the diagnostics.
    private boolean mProviderPhone = false;

    private Thread mCopresseAttachmentWithPictureThread;

	// One outgoing mail model reused for both send and draft save. patchNewMailModel overwrites
	// its fields each time, and showMailDetail marks it as a forward.
	private final NewMailModel mCurrentNewMailModel = new NewMailModel();
	// True for new, shared and recovered-new mail. It decides whether showAccountDialog lists
	// aliases, and it is stored with every snapshot.
	private boolean isNewMail = false;
    private Handler mUiHandler;
    // What-codes for UiHandler; elsewhere the code uses the literals 100 and 101 directly.
    private static final int MESSAGE_COMPLETE_SAVE_MAIL = 100;
    private static final int MESSAGE_DO_DAVE_UI = 101;
	private ComposeTypeValue mCurrentCompostType = ComposeTypeValue.NewMail;

    private final IRichEditText.OnRichEditListener mOnTriggleRichEditListener = new IRichEditText.OnRichEditListener() {

        @Override
        public void onTriggleRichEdit() {
            // After rich editing has been used once, patchNewMailModel and the snapshot save the
            // body as HTML.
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
            // Passing true tells onSelectAtPerson to insert the '@' itself, because this path does
            // not start from a typed '@'.
            onPickAtPerson(ACTION_SELECT_AT_PERSON, true);
        }

        @Override
        public void onTriggleInnerImage() {
            onPickInnerImage();
        }
    };


    private final View.OnKeyListener mMessageContentKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    // On backspace, an AddressSpan that ends exactly at the cursor is deleted as a
                    // whole. Example: body "hi @Bob " with the span over 3..8 and the cursor at 8
                    // becomes "hi " with the cursor at 3. Returning true consumes the key, so the
                    // editor does not also delete one character.
                    if (KeyEvent.ACTION_DOWN == keyEvent.getAction()) {
                        int index = mEtMessageContentView.getSelectionStart();
                        SpannableStringBuilder builder = new SpannableStringBuilder(mEtMessageContentView.getText());
                        AddressSpan spans[] = builder.getSpans(0, index, AddressSpan.class);
                        if (null != spans) {
                            for (AddressSpan span : spans) {
                                int spanStart = mEtMessageContentView.getText().getSpanStart(span);
                                int spanEnd = mEtMessageContentView.getText().getSpanEnd(span);
                                // Skips spans that do not end at the cursor, spans already
                                // detached (start -1), and empty spans.
                                if (spanEnd != index || spanStart < 0 || spanEnd <= spanStart) {
                                    continue;
                                }
                                builder.removeSpan(span);
                                builder.delete(spanStart, spanEnd);
                                mEtMessageContentView.setText(builder);
                                mEtMessageContentView.setSelection(spanStart);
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
                // count - before == 1 means exactly one net character was added, so after index--
                // the typed character sits at index. A typed '@' opens the picker with false, so
                // the existing '@' is reused. An index error, such as a cursor at 0, is swallowed
                // by the catch.
                int index = mEtMessageContentView.getSelectionStart();
                Log.d("MessageCompose", "s = " + s + ", start = " + start + ", before = " + before + ", count = "
                        + count + ", index = " + index);
                // 触发@事件
                if (count - before == 1) {
                    index--;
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
            // The rich-text toolbar is shown only while the body has focus.
            mRichOperationView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            if (hasFocus) {
                view.requestFocus();
                showSoftInput(view);

                // 将焦点定位到签名位置
                setMessageContentSelection(getComposeUiData().mCurrentSignature);
                // Marks the body as touched by the user, so that later changes count in
                // mMessageContentWatcher. setMessageContentSelection has just placed the cursor
                // before the signature.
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
                // Recipient panels pass focus on to their inner editor, so the keyboard targets
                // the text field and not the chip container.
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
	// Guards set by the onPick methods and cleared in onActivityResult, so a second tap before the
	// picker returns does not launch another one.
	public boolean mPickingContact = false;
	public boolean mPickingBeebox = false;
	public boolean mPickingAtPerson = false;
    // Becomes true once the user has emptied the subject; autoChangeSubject checks it for new
    // mail.
    private boolean mSubjectChanged = false;
	public boolean mPickingInnerImage = false;

    // Host callbacks. Each picker method receives the request code that later comes back to
    // onActivityResult.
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

    AttachmentHorizontalListPanel.OnAttachmentLoadListener mAttachmentLoadListener =
            new AttachmentHorizontalListPanel.OnAttachmentLoadListener() {
                @Override
                public void onAttachmentItemClick(AttachmentHorizontalListPanel attachView, int position, String id,
                                                  AttachmentModel attachmentModel) {
                    // Attachments with an attachmentId, and those with neither an id nor a content
                    // URI, open the in-app viewer with the whole panel list. Local content-URI
                    // attachments with id -1 open the viewer only when they are images, and go to
                    // openFile otherwise.
                    if (attachmentModel.attachmentId != null) {
                        closeInputMethod();
                        java.util.ArrayList<AttachmentModel> attachmentModels = new java.util.ArrayList<>();
                        attachmentModels.addAll(mAttachmentPanel.getAttachmentModelList());
                        startAttachmentView(attachmentModels, position);

                    } else if (attachmentModel.contentUri != null) {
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
                    // deleteAttachment removes the item from both the new and the original lists,
                    // records it in mDeleteAttachments and marks the data changed; the panel is
                    // then redrawn.
                    deleteAttachment(getComposeUiData().mAttachments, itemModel);
                    invalidateAttachmentUi();
                    getComposeUiData().isAttachmentChanged = true;
                }
            };

    // Codes that match onActivityResult's literal cases 10001 to 10005; ACTION_SELECT_AT_PERSON
    // reuses 10005.
    private static final int PICK_TO_CONTACT_REQUEST_CODE = 10001;
    private static final int PICK_CC_CONTACT_REQUEST_CODE = 10002;
    private static final int PICK_BCC_CONTACT_REQUEST_CODE = 10003;
    private static final int PICK_BEE_BOX_REQUEST_CODE = 10004;
    private static final int PICK_AT_PERSION_REQUEST_CDOE = 10005;

    RecipientsAddressPanel.OnReciepientChangedListener mOnReciepientChangedListener =
            new RecipientsAddressPanel.OnReciepientChangedListener() {
                @Override
                public void onReciepientChanged(RecipientsAddressPanel panel) {
                    boolean visible = false;
                    // Shows the external-contact warning while any panel holds an external
                    // address. Each change also updates that panel's hint, refreshes the send
                    // button and schedules a snapshot.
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

    // Set by the first executeMessageSend and not cleared anywhere in this class, so later calls
    // return at once.
    private boolean isexecuteMessageSend = false;

    private RecipientsAddressPanel.ReciepientEditorFocusListener mEditorFocusListener = new RecipientsAddressPanel.ReciepientEditorFocusListener() {

        @Override
        public void onRecipientEditorFocusChange(RecipientsAddressPanel panel, boolean hasFocus) {
            // showPicker has an empty body, so focus only moves into the panel's editor before the
            // send state is refreshed and a snapshot is scheduled.
            if(hasFocus) {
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
        public void afterRecipientEditorTextChanged(RecipientsAddressPanel recipientsAddressPanel, Editable s) {
            // The hint stays visible only while the typed text is empty;
            // showOrHideHintAddressHintView also hides it once the panel has recipients.
            boolean showHintView = true;
            if(s != null && !TextUtils.isEmpty(s.toString())) {
                showHintView = false;
            }

            showOrHideHintAddressHintView(recipientsAddressPanel, showHintView);
        }

        @Override
        public void onSelectDropDownAddress(RecipientsAddressPanel recipientsAddressPanel, AddressModel model) {
            getComposeUiData().isDataChanged = true;
            // A drop-down pick adds the chosen address as verified to the panel that raised it,
            // then clears the typed fragment.
            if(recipientsAddressPanel == mToRecipientsPanel) {
                mToRecipientsPanel.addAddressModel(model, true);
                mToRecipientsPanel.clearInput();
            } else if(recipientsAddressPanel == mCcRecipientsPanel) {
                mCcRecipientsPanel.addAddressModel(model, true);
                mCcRecipientsPanel.clearInput();
            } else if(recipientsAddressPanel == mBccRecipientsPanel) {
                mBccRecipientsPanel.addAddressModel(model, true);
                mBccRecipientsPanel.clearInput();
            }

            refreshTvSendState();
        }


    };

    // Returns the same bundled drawable at its intrinsic size for every source; the body editor
    // uses NetworkImageGetter instead in showHtmlInput.
    Html.ImageGetter mImageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Log.e("MessageCompose", "" + source);
            Resources res = getResources();
            Drawable drawable = res
                    .getDrawable(R.drawable.alm_action_bar_back_hover);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    // Sums the recipients of the three panels. If a panel throws, the count gathered so far is
    // returned, so the total can be lower than the real number.
    public int getTotalReceiverSize() {
        int toSize = 0;
        try {
            toSize += mToRecipientsPanel.getAllRecipient().size();
            toSize += mCcRecipientsPanel.getAllRecipient().size();
            toSize += mBccRecipientsPanel.getAllRecipient().size();
        } catch (Exception e2) {
            e2.printStackTrace();
        } catch (Throwable e) {
        }
        return toSize;
    }

    protected static final String LOG_TAG = "MessageCompose";

    private EventListener mDownloadEventListener = null;

    public static final String SPLITE_ALIAS_MAIL = ":";

    // Targets the compose activity by class name and marks the intent as built inside the app;
    // callers then set the action and extras.
    private static Intent newEmptyIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.alibaba.alimei.mail.activity.MessageComposeOpen");
        intent.putExtra(EXTRA_FROM_WITHIN_APP, true);
        return intent;
    }

    // Opens compose in attachment-forward mode. handleAttachmentForward reads back both extras and
    // does nothing if either is empty. A failure to start is logged, not thrown.
    public static void actionForwardAttachment(final Context context, final String serverId, final String attachmentId) {
        try {
            Intent intent = newEmptyIntent(context);
            intent.setAction(MessageComposeFragment.ACTION_ATTACHMENT_FORWARD);
            intent.putExtra(EXTRA_SERVER_ID, serverId);
            intent.putExtra(EXTRA_ATTACHMENT_ID, attachmentId);
            context.startActivity(intent);
        } catch (Throwable e) {
            Logger2.error("MessageCompose", "actionForwardAttachment fail", e);
        }
    }

    /**
     * 直接调用邮件编辑页面，发送邮件
     *
     * @param context        上下文
     * @param toAddress      收件人
     * @param ccAddress      抄送人
     * @param bccAddress     密送人
     * @param mailSubject    邮件主题
     * @param mailHtmlText   邮件正文内容
     * @param mailAttachment 邮件附件
     */
    public static void actionSendMail(final Context context, final String[] toAddress, final String[] ccAddress,
                                      final String[] bccAddress, final String mailSubject, final String mailHtmlText,
                                      List<Uri> mailAttachment) {
        try {
            Intent intent = newEmptyIntent(context);
            intent.setAction(ACTION_NEW_STANDARD_MAIL);

            // Each extra is put only when it is non-empty, so the share handler sees a missing key
            // rather than an empty value.
            if ((toAddress != null) && (toAddress.length > 0))
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, toAddress);

            if ((ccAddress != null) && (ccAddress.length > 0))
                intent.putExtra(android.content.Intent.EXTRA_CC, ccAddress);

            if ((bccAddress != null) && (bccAddress.length > 0))
                intent.putExtra(android.content.Intent.EXTRA_BCC, bccAddress);

            if (!TextUtils.isEmpty(mailHtmlText))
                intent.putExtra(android.content.Intent.EXTRA_HTML_TEXT, mailHtmlText);

            if (!TextUtils.isEmpty(mailSubject))
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSubject);

            if (mailAttachment != null && !mailAttachment.isEmpty()) {
                // putParcelableArrayListExtra takes an ArrayList, so the list is copied into one.
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(mailAttachment));
            }

            // Start failures are printed and swallowed, so callers get no signal that compose did
            // not open.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int ACTION_SELECT_AT_PERSON = 10005;

    public static MessageComposeFragment newInstance(Intent intent, MessageComposeListener fragmentListener) {
        return new MessageComposeFragment(intent, fragmentListener);
    }

    // Only stores the launching intent and the host listener; view and account work waits for
    // onCreateView and onActivityCreated.
    public MessageComposeFragment(Intent intent, MessageComposeListener fragmentListener) {
        mIntent = intent;
        mFragmentListener = fragmentListener;
    }

    private Intent getIntent() {
        return mIntent;
    }

    // Returns the SDK's current user account, or null when no account is logged in.
    private UserAccountModel checkAccountLogin() {
        UserAccountModel currentUserAccountModel = AlimeiSdk.getAccountApi().getCurrentUserAccount();
        if (currentUserAccountModel == null) {
            return null;
        }
        return currentUserAccountModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires every view here; anything that needs the account or the
        // settings waits for onActivityCreated.
        View view = inflater.inflate(R.layout.alm_message_compose, container, false);
        initViews(view);
        return view;
    }

    // Creates the default sender from the logged-in account only when none is set yet, so a
    // recovered or chosen sender is kept. Main accounts get type Main and all others Imap.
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The WebView is set up before any handler can load quoted text into it.
        initWebView();

        mUserAccountModel = checkAccountLogin();
        // Without a logged-in account compose cannot work, so the host activity is closed.
        if (mUserAccountModel == null) {
            getActivity().finish();
        } else {

            // Each panel needs the account id and the size limit before any address is added.
            mToRecipientsPanel.setAccountId(mUserAccountModel.getId());
            mCcRecipientsPanel.setAccountId(mUserAccountModel.getId());
            mBccRecipientsPanel.setAccountId(mUserAccountModel.getId());

            mToRecipientsPanel.setAccountSizeLimit(mUserAccountModel.getAccountSizeLimit());
            mCcRecipientsPanel.setAccountSizeLimit(mUserAccountModel.getAccountSizeLimit());
            mBccRecipientsPanel.setAccountSizeLimit(mUserAccountModel.getAccountSizeLimit());

            // mUiHandler must exist before any handler calls onSaveUi, which posts to it.
            mUiHandler = new UiHandler();
            final Intent intent = getIntent();

            if (intent == null) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }

            // Keeps state that may already exist; getComposeUiData would also create it on demand.
            if (mComposeUiData == null) {
                mComposeUiData = new ComposeUiData();
            }
            initSendAccount();

            // query the signature settings of the default account

            final String action = intent.getAction();
            // Action dispatch waits for the settings query, so the signature and sender rules are
            // known first. On failure it still dispatches, with mSettingModel left null and no
            // signature.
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

            // Settings come from the default account, even when the current account is a different
            // one. Without an AccountApi, no action is dispatched at all.
            if (accountApi != null) {
                String defaultAccountName = accountApi.getDefaultAccountName();
                AlimeiSdk.getSettingApi(defaultAccountName)
                        .queryAccountSetting(defaultAccountName, listener);
            }
        }
    }

    // signatureType 0 is a plain-text signature used as is. Any other value selects an HTML
    // signature: its images are registered as attachments, cid: sources are rewritten to local
    // URIs, and isTriggleRichSignature makes the body go out as HTML. Replies and forwards use the
    // response signature, and other mapped modes use the new-mail one.
    private void buildSignatureData(MailSettingModel mailSettingModel, String action) {
        final ComposeTypeValue composeType = sActionMaps.get(action);
        getComposeUiData().mCurrententSignatureType = mailSettingModel.signatureType;
        if (mailSettingModel.signatureType == 0) {
            getComposeUiData().mCurrentSignature = mailSettingModel.signature;
            getComposeUiData().isTriggleRichSignature = false;

        } else {
            // With an HTML signature type and an unmapped action, no signature is set at all.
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

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the quoted WebView's lifecycle in step with the fragment; pauseTimers and
        // resumeTimers act on every WebView in the process, not only this one.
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
    // Creates the state lazily, so callers never get null. After onDestroy it hands back a fresh,
    // empty instance.
    protected ComposeUiData getComposeUiData() {
        if (mComposeUiData == null) {
            mComposeUiData = new ComposeUiData();
        }
        return mComposeUiData;
    }

    // NewMail and ValueShareEmail leave the switch through break and reach
    // handleSystemOrAppShareAction; every other mode returns from its case. For NewMail,
    // handleNewMailAction runs first and the share handler runs after it.
    private void dispatchAction(Intent intent, String action) {
        MessageComposeFragment.ComposeTypeValue composeTypeValue = sActionMaps.get(action);
        if (composeTypeValue != null) {
            this.mCurrentCompostType = composeTypeValue;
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
            // An unknown action only sets the mode; nothing is loaded.
            this.mCurrentCompostType = ComposeTypeValue.NewMail;
        }
    }

    // With true, the hint reads the cc/bcc-from label followed by the current sender text, and the
    // sender row is shown. With false, it reads the plain cc/bcc label and a visible sender row is
    // hidden. Callers must set mSenderView first, because its text is copied here.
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

    // Loads the source mail first and keeps it as mReplyOrForwardObject, then loads the one
    // attachment. The signature, the attachment and the resource downloads are applied only when
    // both queries succeed, and failures leave the screen empty.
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

    // Adds the optional key_addresses recipient. Focus goes to the subject when there is a
    // recipient and to the To editor otherwise. When checkDefaultSender set no group sender, the
    // sender row shows the account name.
    private void handleNewMailAction(Intent intent) {
        boolean has_send = checkDefaultSender(true);
        appendSignature();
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
            mSenderView.setText(this.mUserAccountModel.accountName);
            handleCCBCCHint(true);
        }

        handleResourceAttachmentDownload();
        onSaveUi();
    }

    // Reads the standard share extras. Each address string may have the "tag:address" form, which
    // the add methods split. HTML text replaces the plain body and sets isTriggledEditQuote, so
    // the body is saved as HTML and the quoted-text flag stays off.
    private void handleSystemOrAppShareAction(Intent intent) {
        boolean has_send = checkDefaultSender(true);
        appendSignature();
        String[] ccAddresses;
        String[] bccAddresses;
        String subject;
        String text;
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
        // A calendar server id, when present, makes patchNewMailModel send the mail as a calendar
        // forward that refers to that item.
        getComposeUiData().mCalendarServerId = intent.getStringExtra("calendar_server_id");
        String htmlText = intent.getStringExtra("android.intent.extra.HTML_TEXT");
        if (!TextUtils.isEmpty(htmlText)) {
            setHtmlComposeContent(htmlText);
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

    // Feedback runs the same signature, mailto and attachment steps as a new mail, but skips
    // checkDefaultSender and puts focus in the body. Its recipient and beebox rows have their
    // visibility changed first.
    private void handleFeedbackAction(Intent intent)
    {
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
            // Addresses before '?' are URL-decoded and split on commas. Example:
            // "mailto:A,B?cc=C&subject=Hi" has '?' at index 10, so substring(7, 10) gives "A,B",
            // and A and B go to To.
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
                // to, cc and bcc may each repeat, and every value is added; only the first subject
                // and the first body are used.
                List<String> toList = queryUri.getQueryParameters("to");
                addToAddresses(toList.toArray(new String[toList.size()]), false);
                List<String> ccList = queryUri.getQueryParameters("cc");
                addCCAddresses(ccList.toArray(new String[ccList.size()]), false);
                List<String> bccList = queryUri.getQueryParameters("bcc");
                addBCCAddresses(bccList.toArray(new String[bccList.size()]), false);
                List<String> subjects = queryUri.getQueryParameters("subject");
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
                // Any other scheme adds its scheme-specific part as a single To address.
                String schemeSpecificPart = dataUri.getSchemeSpecificPart();
                if (schemeSpecificPart != null) {
                    addToAddresses(new String[] { schemeSpecificPart }, false);
                }
            }
        }
        // EXTRA_STREAM may hold a list or a single Uri; the single form is wrapped in a list. File
        // URIs inside the app's own data directory are dropped, and the rest load on a background
        // thread.
        if (intent.hasExtra("android.intent.extra.STREAM"))
        {
            try
            {
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                if ((uris == null) || (uris.size() == 0))
                {
                    uris = new ArrayList<>();
                    uris.add((Uri) intent.getParcelableExtra("android.intent.extra.STREAM"));
                }
                if (uris != null) {
                    Iterator<Uri> uriIterator = uris.iterator();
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

    // Only file URIs can match. A null path or a path that cannot be made canonical counts as
    // private and is excluded. Example: with data dir "/data/data/app", ".../app/../app/files/x"
    // becomes "/data/data/app/files/x" and matches, while "/data/data/app2/x" does not, because a
    // separator is added before the prefix test.
    private boolean isAppPrivateFileUri(Uri uri) {
        if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String path = uri.getPath();
        if (path == null) {
            return true;
        }
        try {
            String filePath = new File(path).getCanonicalPath();
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    // Reads back the snapshot that UiHandler last saved, replaces mComposeUiData with it, and then
    // fills the views.
    private void handlerRecover()
    {
        ComposeUiData.buildFromLocalFile(new SDKListener<ComposeUiData>() {
            @Override
            public void onSuccess(ComposeUiData composeUiData)
            {
                if ((!MessageComposeFragment.this.isFragmenValide()) || (composeUiData == null)) {
                    return;
                }
                MessageComposeFragment.this.mComposeUiData = composeUiData;
                MessageComposeFragment.this.fillUiFromRecover();
            }

            @Override
            public void onException(SdkException sdkException) {
            }
        });
    }

    private void fillUiFromRecover() {
        try {
            if (getActivity() == null) {
                return;
            }
            // View updates are posted to the UI thread, because this runs from an SDK callback.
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
                            // HTML is restored only when a flag shows the body was rich when
                            // saved, or in draft mode; otherwise the plain text is used. This
                            // follows how UiHandler chose which body to save.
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

    // Switches the sender to a POP account found under the current account. slaveType 1 makes
    // patchNewMailModel set proxySender, and executeMessageSend routes MainPop and ImapPop senders
    // through parentAccount. The cc/bcc hint falls back to the plain label unless this is a new
    // mail.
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

    // isNewMail is cleared before checkDefaultSender, so a group sender is set up in reply mode.
    // After the source mail loads, its attachments are gathered, cid images rewritten, and
    // recipients, subject, quote and beebox filled. The folder is then looked up so that a mail
    // from a POP folder is answered from that POP address.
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
                    // Source attachments are carried only when the forwardWithAttachment setting
                    // is on; addFrowardSourceAttachment also ignores every mode except forward.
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
                            // The POP folder's name is used as the sender account name; a folder
                            // named like the current account needs no switch.
                            if ((folderModel != null) && (folderModel.isPop) && (!MessageComposeFragment.this.mUserAccountModel.accountName.equalsIgnoreCase(folderModel.name)))
                                MessageComposeFragment.this.fixSendAccountToPop(folderModel.name);
                        }

                        @Override
                        public void onException(SdkException sdkException) {
                        }
                    };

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

    // True only when settings are loaded, the group feature is on and the account is an Ali
    // account; checkDefaultSender, onDestroy and showAccountDialog depend on it.
    private boolean isAliGroupAccount(UserAccountModel userAccountModel) {
        return (userAccountModel != null) && (this.mSettingModel != null) && (MailTypeConfig.isAliGroupEnabled()) && (userAccountModel.isAliAccount);

    }

    private void recoverSendView() {
        if ((this.getComposeUiData().mSendMailAccount == null) || (TextUtils.isEmpty(this.getComposeUiData().mSendMailAccount.accountName))) {
            return;
        }
        this.mSenderView.setText(this.getComposeUiData().mSendMailAccount.accountName);
    }

    // For group accounts, uses the configured senderAddress, or the account name when that is
    // empty. It resets the sender to a non-slave Main account and shows it with the cc/bcc-from
    // hint. The return value tells new-mail handlers whether to fill the sender row themselves.
    // mSendMailAccount must already exist; initSendAccount creates it.
    private boolean checkDefaultSender(boolean isNewMail) {
        boolean has_send = false;
        String email = null;
        if (isAliGroupAccount(this.mUserAccountModel)) {
            has_send = true;
            email = TextUtils.isEmpty(this.mSettingModel.senderAddress) ? this.mUserAccountModel.accountName : this.mSettingModel.senderAddress;
            this.isNewMail = isNewMail;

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

    // Copies every source attachment through addOldAttachment, so each is filed by its
    // attachmentType and counted against the size limit.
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

    // Replies keep only the inline resources (type 1) of the source, so formatHtmlContent can
    // point the quoted cid images at local copies; ordinary attachments are not carried over.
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

    // Draft, reply and reply-all put focus in the body, and forward puts it in To. Other modes
    // focus the first empty field of the given mail: To, then subject, else the body.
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

    private boolean formatHtmlContent() {
        boolean hasAttachment = false;
        try {
            if (getComposeUiData().mReplyOrForwardObject != null && getComposeUiData().mReplyOrForwardObject.attachments != null) {
                Collection<AttachmentModel> mailAttachmentObjects = getComposeUiData().mResourceAttachments.values();
                if (mailAttachmentObjects != null && mailAttachmentObjects.size() != 0) {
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

    // Applies the same cid-to-URI rewrite as formatHtmlContent, to the current signature text.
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

    private void showMailDetail(ComposeTypeValue composeValue, MailDetailModel MessageObject) {
        if (MessageObject != null) {
            if (composeValue != ComposeTypeValue.ValueForward) {
                boolean senderAdded = false;
                List<AddressModel> sender = new ArrayList<AddressModel>(1);
                // Calendar mails reply to their first sender, and all other mails to the from
                // address; forwards add no recipient here.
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
            // Reply-all also copies To, Cc and Bcc, with the account's own address removed.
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
            // A null subject gives only the prefix; otherwise formatSubject cleans the original
            // before the prefix is added.
            setSubject(subject != null ? (substitute + MailTextUtils.formatSubject(subject)) : substitute);
            displayQuotedText(MessageObject.textContent, MessageObject.htmlContent);
            setIncludeQuotedText(true, false);
        }
    }

    // Removes, in place, every entry whose address equals the account name ignoring case, and
    // returns the same list object.
    private List<AddressModel> removeSelf(List<AddressModel> list) {
        if (list != null && !list.isEmpty() && mUserAccountModel != null) {
            String accountAddress = mUserAccountModel.accountName;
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

    // Loads the local draft by local_id; -1 means no draft, and then nothing happens. The stored
    // bodies are copied into mDraftObjectHtmlContent and mDraftObjectTextContent, so
    // loadEditDraftFromServer can tell whether the server body differs.
    private void handleEditDraftAction(Intent intent) {
        checkDefaultSender(true);
        long draftId = intent.getLongExtra("local_id", -1);
        if (draftId != -1) {
            SDKListener<NewMailModel> listener = new SDKListener<NewMailModel>() {
                @Override
                public void onSuccess(NewMailModel mDraftObject) {
                    if (!isFragmenValide()) {
                        return;
                    }
                    getComposeUiData().mDraftObject = mDraftObject;
                    if (getComposeUiData().mDraftObject != null) {
                        getComposeUiData().mDraftObjectHtmlContent = getComposeUiData().mDraftObject.htmlContent;
                        getComposeUiData().mDraftObjectTextContent = getComposeUiData().mDraftObject.textContent;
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

    // Fetches the draft body from the server, using HTML and falling back to text when HTML is
    // null. A body that differs from the stored HTML fully renders a draft that had no local body,
    // and otherwise replaces only the body.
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
                String htmlContent = null;
                if (result == null) {
                    htmlContent = null;
                } else if (result.htmlContent != null) {
                    htmlContent = result.htmlContent;
                } else {
                    htmlContent = result.textContent;
                }

                // A null stored HTML body always counts as different, so the server body is
                // applied.
                if (getComposeUiData().mDraftObjectHtmlContent == null || !getComposeUiData().mDraftObjectHtmlContent.equals(htmlContent)) {
                    if (getComposeUiData().mDraftObject != null) {
                        getComposeUiData().mDraftObject.htmlContent = htmlContent;
                    }
                    if (getComposeUiData().mDraftObjectHtmlContent == null && getComposeUiData().mDraftObjectTextContent == null) {
                        renderByDraftModel(getComposeUiData().mDraftObject);
                    } else if (getComposeUiData().mDraftObject != null) {
                        // The local draft is already shown, so only the body is replaced.
                        if (TextUtils.isEmpty(htmlContent)) {
                            mEtMessageContentView.setText(getComposeUiData().mDraftObject.textContent);
                        } else {
                            showHtmlInput(formatHtmlBeforeEdit(htmlContent));
                            loadDraftAttachmentFromLocal();
                        }
                    }
                    onSaveUi();
                }
            }

        };
        MailApi mailApi = AlimeiSdk.getMailApi(name);
        if (mailApi != null) {
            mailApi.loadMailBodyFromServer(serverId, listener);
        }
    }

    // Fills every field from the draft. A non-empty HTML body has its page-level tags stripped and
    // is shown as rich text, and its cid images are rewritten once the draft's attachment list
    // arrives.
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
        // The download listener is unregistered, so SDK events stop reaching a destroyed fragment.
        if (mDownloadEventListener != null) {
            AlimeiSdk.getEventCenter().unregisterEventListener(mDownloadEventListener);
            mDownloadEventListener = null;
        }
        // For group accounts, a chosen Main sender is written back as senderAddress, so
        // checkDefaultSender uses it the next time.
        if (isAliGroupAccount(mUserAccountModel)) {
            if (getComposeUiData().mSendMailAccount != null && SendMailAccount.Type.Main == getComposeUiData().mSendMailAccount.type) {
                final AccountApi accountApi = AlimeiSdk.getAccountApi();
                if (accountApi != null) {
                    mSettingModel.senderAddress = getComposeUiData().mSendMailAccount.accountName;
                    accountApi.updateAccountSetting(mUserAccountModel.accountName, mSettingModel, null);
                }
            }
        }
        // Clears the touch flags and attachment lists before the state is dropped.
        getComposeUiData().isContentEditTextClicked = false;
        getComposeUiData().isSubjectEditTextClicked = false;
        getComposeUiData().isDataChanged = false;
        getComposeUiData().mAttachmentMap.clear();
        getComposeUiData().mAttachments.clear();
        mQuotedTextWebview.destroy();
        mQuotedTextWebview = null;
        mComposeUiData = null;
    }

    // Send starts disabled until refreshTvSendState sees a recipient. The beebox row is hidden
    // unless the host supports beeboxes and the current account is the default one. This must run
    // before onActivityCreated, which uses the panels and the WebView.
    @TargetApi(9)
    private void initViews(View view) {
        mTvTitle = (TextView) retrieveView(view, R.id.tv_title);
        mTvTitle.setText(getString(R.string.compose_title));

        mBtnCanel = (ImageView) retrieveView(view, R.id.alm_btn_canel);
        mBtnCanel.setOnClickListener(this);
        mBtnCanel.setSelected(true);

        mBtnSend = (ImageView) retrieveView(view, R.id.alm_btn_send);
        mBtnSend.setOnClickListener(this);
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

        // The address drop-down spans the full screen width measured above.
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

        mQuotedTextArea.setVisibility(View.GONE);
        mIncludeQuotedTextCheckBox.setOnClickListener(this);
        mEditQuotedTextButton.setOnClickListener(this);
        setIncludeQuotedText(false, false);
        mContactWarningView = retrieveView(view, R.id.contact_warning_view);
    }

    private boolean isDefaultAccount() {
        UserAccountModel userAccountModel = AlimeiSdk.getAccountApi().getCurrentUserAccount();
        return userAccountModel != null ? userAccountModel.isDefault : false;
    }

    // Returning true from shouldOverrideUrlLoading stops link taps inside the quoted mail from
    // navigating the WebView.
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    // On API 11 and up, zoom controls are shown only on devices without multi-touch, set through
    // reflection. JavaScript is on, and the WebView object is exposed to page scripts as "App"
    // only on API 17 and up.
    private void initWebView() {
        WebSettings webSettings = mQuotedTextWebview.getSettings();
        Context appContext = this.getActivity().getApplicationContext();
        boolean mHasMultiTouch = appContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        webSettings.setUseWideViewPort(true);
        // Enable or disable the support for the display zoom controls.
        if (Build.VERSION.SDK_INT > 10) {
            boolean mDisplayZoomControls = !mHasMultiTouch;
            ReflectionUtils.invokeMethod(WebSettings.class, webSettings, "setDisplayZoomControls", new Class[]{
                    boolean.class
            }, new Object[]{mDisplayZoomControls});
        }

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        mQuotedTextWebview.setWebViewClient(new CustomWebViewClient());
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mQuotedTextWebview.addJavascriptInterface(mQuotedTextWebview, "App");
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setLoadsImagesAutomatically(true);
        if (DensityUtils.getSdkVersion() > 9) {
            mQuotedTextWebview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private boolean isCcBccToEmpty() {
        return mToRecipientsPanel.getRecipientCount() == 0
                && mCcRecipientsPanel.getRecipientCount() == 0
                && mBccRecipientsPanel.getRecipientCount() == 0;
    }

    private void refreshBeeboxView() {
        if (mEtBeebox != null) {
            if (getComposeUiData().mCurrentLabel != null) {
                mEtBeebox.setText(getComposeUiData().mCurrentLabel.mDisplayName);
            } else {
                mEtBeebox.setText("");
            }
        }
    }

    /**
     * 是否可以发邮件
     */
    private void refreshTvSendState() {
        // Send is enabled when any panel has a recipient by either the count or the hasRecipient
        // test, and the icon follows the enabled state.
        boolean currentTimeIsCanSendmessage = !isCcBccToEmpty();
        getComposeUiData().isCandSendMessage = currentTimeIsCanSendmessage;
        boolean isRecipientNonEmpty = mToRecipientsPanel.hasRecipient()
                || mCcRecipientsPanel.hasRecipient() || mBccRecipientsPanel.hasRecipient();
        boolean enable = getComposeUiData().isCandSendMessage || isRecipientNonEmpty;
        mBtnSend.setEnabled(enable);
        if (enable) {
            mBtnSend.setImageResource(R.drawable.alm_actionbar_send_normal);
        } else {
            mBtnSend.setImageResource(R.drawable.alm_actionbar_send_pressed);
        }
    }

    // Original attachments are listed before new ones, and the positions passed to the click
    // listener index this combined list.
    private void invalidateAttachmentUi() {
        List<AttachmentModel> attachmentModels = new ArrayList<AttachmentModel>();
        attachmentModels.addAll(this.getComposeUiData().mOriginalAttachments);
        attachmentModels.addAll(this.getComposeUiData().mAttachments);
        this.mAttachmentPanel.loadAttachmentModels(null, attachmentModels);
        this.mAttachmentPanel.setForMailCompose(true);
        this.mAttachmentPanel.setOnAttachmentLoadListener(this.mAttachmentLoadListener);
    }

    // Once the attachments of a server draft are known, the current body is converted to HTML, its
    // cid references are replaced with local URIs, and it is stripped and shown again so inline
    // images appear. Drafts with no serverId are left as they are.
    private void loadDraftAttachmentFromLocal() {
        if (null == getComposeUiData().mDraftObject) {
            return;
        }
        if (!TextUtils.isEmpty(getComposeUiData().mDraftObject.serverId)) {
            String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();

            SDKListener<List<AttachmentModel>> listener = new SDKListener<List<AttachmentModel>>() {
                @Override
                public void onSuccess(List<AttachmentModel> models) {
                    if (!isFragmenValide()) {
                        return;
                    }
                    // 更新草稿
                    CharSequence editedContent = mEtMessageContentView.getText();
                    String content = MailHtml.toHtml(editedContent);
                    content = formatDraftHtmlResourceContent(content, models);
                    String content2 = formatHtmlBeforeEdit(content);
                    showHtmlInput(content2);
                }

                @Override
                public void onException(SdkException exception) {

                }
            };

            AlimeiSdk.getMailApi(accountName)
                    .queryMailAttachments(getComposeUiData().mDraftObject.serverId, listener);
        }

    }
    // Returns the input unchanged when it is empty or there are no models. If a later step throws,
    // the partly rewritten content is returned.
    private String formatDraftHtmlResourceContent(String Html, List<AttachmentModel> models) {
        try {
            if (TextUtils.isEmpty(Html) || models == null) {
                return Html;
            }
            String updatedContent = EmailDataFormat.formatHtml(Html);
            try {
                for (AttachmentModel attach : models) {
                    //将缓存图片替换为本地图片
                    if (!TextUtils.isEmpty(attach.contentId)
                            && TextUtils.isEmpty(attach.contentUri)) {
                    }
                    updatedContent = updatedContent != null && attach.contentId != null && attach.contentUri != null
                            ? updatedContent.replaceAll("\\s+(?i)src=\"cid(?-i):\\Q" + attach.contentId + "\\E\"", " src=\""
                            + attach.contentUri + "\"") : updatedContent;

                }
                Html = EmailDataFormat.formatHtml(updatedContent);
            } catch (Exception e) {
                // fall back to the partly replaced content
                Html = updatedContent;
            }
        } catch (Exception e) {
            // ignored.
        }
        return Html;
    }

    // .eml files open with the app's own eml view action on the local attachment path. Everything
    // else uses ACTION_VIEW on the file in the account's attachment directory, and a failure there
    // shows the not-found toast.
    void openFile(AttachmentModel attachment) {
        try {
            if (attachment.name != null && attachment.name.endsWith(".eml")) {
                if (getActivity() != null) {
                    try {
                        String path = AttachmentFiles.getLocalPath(getActivity(), attachment);
                        String mimeType = FileTypeUtils.getMimeType(attachment.name, null);
                        Uri uri = Uri.fromFile(new File(path));
                        Intent intent = new Intent(AlimeiSdk.getContext().getResources()
                                .getString(R.string.alm_intent_action_view_eml));
                        intent.setDataAndType(uri, mimeType);
                        intent.addFlags(524289);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger2.error("", e);
                    }
                }
            } else {
                String path = FileOperations.joinPath(
                        AlimeiSdk.getAttachmentDir(mUserAccountModel.accountName, attachment).getPath(), attachment.name);
                String mimeType = FileTypeUtils.getMimeType(attachment.name, null);
                Uri uri = Uri.fromFile(new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
                intent.addFlags(524289);
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.alm_open_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    // Asks for the keyboard only while the input method manager reports itself active.
    private void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.showSoftInput(view, 0);
        }
    }

    // The hint is visible only when show is true and the panel has no recipients.
    private void showOrHideHintAddressHintView(RecipientsAddressPanel panel, boolean show) {
        if (panel == mToRecipientsPanel) {
            hint_to.setVisibility(!show || mToRecipientsPanel.hasRecipient() ? View.GONE : View.VISIBLE);
        } else if (panel == mCcRecipientsPanel) {
            hint_cc.setVisibility(!show || mCcRecipientsPanel.hasRecipient() ? View.GONE : View.VISIBLE);
        } else if (panel == mBccRecipientsPanel) {
            hint_bcc.setVisibility(!show || mBccRecipientsPanel.hasRecipient() ? View.GONE : View.VISIBLE);
        }
    }

    private void showPicker(View view) {
    }

    // An empty or null subject is ignored, so the current subject and title stay.
    protected void setSubject(String subject) {
        if (!TextUtils.isEmpty(subject)) {
            mEtSubjectView.setText(subject);
            if (TextUtils.isEmpty(subject)) {
                mTvTitle.setText(R.string.compose_title);
            } else {
                mTvTitle.setText(subject);
            }
        }
    }

    // Fills the subject from an attachment name only when the subject is empty. For a new mail,
    // the user must also never have emptied the subject.
    protected void autoChangeSubject(String subject) {
        if (!TextUtils.isEmpty(subject)) {
            String currentSubject = mEtSubjectView.getText().toString();
            if (isNewMail) {
                if (TextUtils.isEmpty(currentSubject) && !mSubjectChanged) {
                    mEtSubjectView.setText(subject);
                }
            } else if (TextUtils.isEmpty(currentSubject)) {
                mEtSubjectView.setText(subject);
            }
        }
    }

    protected void setBeeboxTag(List<LabelModel> labels) {
        if (labels != null && labels.size() > 0) {
            setLabelModel(labels.get(0));
        }
    }

    // Uses the first tag of the source mail as the beebox label.
    protected void fillBeeboxTag(MailDetailModel mailDetail) {
        if (mailDetail != null && mailDetail.tags != null && mailDetail.tags.size() > 0) {
            List<String> tags = mailDetail.tags;
            LabelModel labelModel = AlimeiSdk.getLabelApi(mUserAccountModel.accountName).getLabelModel(tags.get(0));
            getComposeUiData().mCurrentLabel = labelModel;
            setLabelModel(labelModel);
        }
    }

    protected void setLabelModel(LabelModel labelModel) {
        if (mEtBeebox != null && labelModel != null) {
            mEtBeebox.setText(labelModel.mDisplayName == null ? "" : labelModel.mDisplayName);
        }
    }

    // Strips page-level tags before the HTML is turned into editable rich text.
    public void setHtmlComposeContent(String content) {
        content = formatHtmlBeforeEdit(content);
        showHtmlInput(content);
    }

    public void setComposeContent(String content, boolean showSignature) {
        mEtMessageContentView.setText(content);
        if (showSignature) {
            // Example: content "Hi" becomes "Hi\n\n\n\n" followed by the signature, and the cursor
            // goes to 2, right after the shared text. Content that already ends in a newline gets
            // no padding.
            final int selectionA = content == null ? 0 : content.length();
            if (null != content && selectionA > 0 && !content.endsWith("\n")) {
                mEtMessageContentView.append("\n\n\n\n");
            }
            if (!TextUtils.isEmpty(getComposeUiData().mCurrentSignature)) {
                mEtMessageContentView.append(getComposeUiData().mCurrentSignature);
            }
            mEtMessageContentView.setSelection(selectionA);
        }
    }

    private void appendSignature() {
        // The rich-edit listener is detached while the body is rewritten, so the signature text
        // does not reach mOnTriggleRichEditListener, whose onTextChanged marks the data changed.
        // It is reattached afterwards.
        mEtMessageContentView.setOnTriggleRichEditListener(null);
        mEtMessageContentView.setText("\n\n\n");

        if (!TextUtils.isEmpty(getComposeUiData().mCurrentSignature)) {
            if (getComposeUiData().mCurrententSignatureType == 0) {
                mEtMessageContentView.append(getComposeUiData().mCurrentSignature);
            } else {
                appendHtmlSignature(getComposeUiData().mCurrentSignature);
            }
        }
        mEtMessageContentView.setOnTriggleRichEditListener(mOnTriggleRichEditListener);
    }

    // Strings containing ':' are split at the first colon into tag and address. Example:
    // "Team:box" adds address "box" with tag "Team".
    private void addToAddresses(final String[] s, boolean verified) {
        if (s != null) {
            isReceiverSizeOverLimit(s.length);
            for (String str : s) {
                if (str.contains(":")) {
                    int index = str.indexOf(":");
                    String tag = str.substring(0, index);
                    String address = str.substring(index + 1);
                    mToRecipientsPanel.addAddress(address, tag, verified);
                } else {
                    mToRecipientsPanel.addAddress(str, verified);
                }
            }
        }
    }

    // Adds the models in one call and then updates the To hint.
    private void addToAddresses(final List<AddressModel> s, boolean verified) {
        if (s != null) {
            isReceiverSizeOverLimit(s.size());
            mToRecipientsPanel.addAddressModel(s, verified);
            showOrHideHintAddressHintView(mToRecipientsPanel, true);
        }
    }

    // Shows a toast when the current total plus size exceeds the account's receiver limit, and
    // returns true. Example: limit 100 with 98 present and 3 more gives 101, which is over. onSend
    // and sendMessageAction pass 0 to check the current total.
    private boolean isReceiverSizeOverLimit(int size) {
        if ((getTotalReceiverSize() + size) > mUserAccountModel.getReceiverLimit()) {
            Toast.makeText(getActivity(), getString(R.string.receiver_size_over_limit, mUserAccountModel.getReceiverLimit()), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    // Uses the same tag:address split as addToAddresses, and expands the Cc/Bcc area once
    // addresses arrive.
    protected void addCCAddresses(final String[] s, boolean verified) {
        if (s != null) {
            isReceiverSizeOverLimit(s.length);
            for (String str : s) {
                if (str.contains(":")) {
                    int index = str.indexOf(":");
                    String tag = str.substring(0, index);
                    String address = str.substring(index + 1);
                    mCcRecipientsPanel.addAddress(address, tag, verified);
                } else {
                    mCcRecipientsPanel.addAddress(str, verified);
                }
            }
            showCcBccView();
        }
    }

    protected void addCCAddresses(final List<AddressModel> s, boolean verified) {
        if (s != null) {
            isReceiverSizeOverLimit(s.size());
            mCcRecipientsPanel.addAddressModel(s, verified);
            showCcBccView();
            showOrHideHintAddressHintView(mCcRecipientsPanel, true);
        }
    }

    protected void addBCCAddresses(final String[] s, boolean verified) {
        if (s != null) {
            isReceiverSizeOverLimit(s.length);
            for (String str : s) {
                if (str.contains(":")) {
                    int index = str.indexOf(":");
                    String tag = str.substring(0, index);
                    String address = str.substring(index + 1);
                    mBccRecipientsPanel.addAddress(address, tag, verified);
                } else {
                    mBccRecipientsPanel.addAddress(str, verified);
                }
                showCcBccView();
            }
        }
    }

    // Adds the addresses one at a time, expanding the Cc/Bcc area and updating the Bcc hint after
    // each.
    protected void addBCCAddresses(final List<AddressModel> s, boolean verified) {
        if (s != null) {
            isReceiverSizeOverLimit(s.size());
            for (AddressModel mailAddress : s) {
                mBccRecipientsPanel.addAddressModel(mailAddress, verified);
                showCcBccView();
                showOrHideHintAddressHintView(mBccRecipientsPanel, true);
            }
        }
    }

    // Builds bracketed diagnostic lines after three newlines: version name and code, product,
    // brand and OS release. The phone number follows only when mProviderPhone is set, then carrier
    // and network type. Any failure in the telephony part is ignored.
    private String getFeedbackString() {
        Resources res = getActivity().getResources();
        int versionCode = getVersionCode(getActivity());
        String versionName = getVersionName(getActivity());
        StringBuilder keyInfoString = new StringBuilder();
        keyInfoString.append("\n\n\n");
        keyInfoString.append(res.getString(R.string.feedback_version_name)).append("[")
                .append(versionName).append("]\n");
        keyInfoString.append(res.getString(R.string.feedback_version_code)).append("[")
                .append(versionCode).append("]\n");
        keyInfoString.append(res.getString(R.string.feedback_product)).append("[")
                .append(Build.PRODUCT).append("]\n");
        keyInfoString.append(res.getString(R.string.feedback_brand)).append("[")
                .append(Build.BRAND).append("]\n");
        keyInfoString.append(res.getString(R.string.feedback_system)).append("[")
                .append(Build.VERSION.RELEASE).append("]\n");
        if (mProviderPhone) {
            keyInfoString.append("[")
                    .append(res.getString(R.string.feedback_phonenumber))
                    .append(PhoneUtils.getPhoneNumber(getActivity())).append("]\n");
        }
        try {
            TelephonyManager manager = (TelephonyManager) getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager manager1 = (ConnectivityManager) getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager1.getActiveNetworkInfo();
            keyInfoString.append(getResources().getString(R.string.feedback_network_provider))
                    .append("[").append(NetworkUtils.getProviderName(manager.getSubscriberId()))
                    .append("]\n");
            keyInfoString.append(getResources().getString(R.string.feedback_network_type))
                    .append("[")
                    .append(NetworkUtils.getNetworkTypeName(info, manager.getNetworkType())).append("]\n");
        } catch (Exception e) {
            // ignored.
        }
        return keyInfoString.toString();
    }

    // Only updates includeQuotedText. The rest of mCurrentNewMailModel must already be filled,
    // which onBack does through patchNewMailModel before the draft dialog can call
    // executeDraftSave.
    private void patchNewDrafrModel() {
        if (mCurrentNewMailModel != null) {
            mCurrentNewMailModel.includeQuotedText = (!getComposeUiData().isTriggledEditQuote
                    && mIncludeQuotedTextCheckBox.isChecked() && !(mCurrentCompostType == ComposeTypeValue.ValueEditDraft));
        }
    }

    // Records every To, Cc and Bcc address of the mail with the contact API; errors are only
    // logged.
    private void insertSendLookup() {
        List<AddressModel> addressModel = new ArrayList<AddressModel>();
        if (mCurrentNewMailModel != null && mCurrentNewMailModel.to != null) {
            for (int i = 0; i < mCurrentNewMailModel.to.size(); i++) {
                addressModel.add(mCurrentNewMailModel.to.get(i));
            }
        }
        if (mCurrentNewMailModel != null && mCurrentNewMailModel.cc != null) {
            for (int i = 0; i < mCurrentNewMailModel.cc.size(); i++) {
                addressModel.add(mCurrentNewMailModel.cc.get(i));
            }
        }
        if (mCurrentNewMailModel != null && mCurrentNewMailModel.bcc != null) {
            for (int i = 0; i < mCurrentNewMailModel.bcc.size(); i++) {
                addressModel.add(mCurrentNewMailModel.bcc.get(i));
            }
        }
        if (addressModel.size() > 0) {
            AlimeiSdk.getContactApi(AlimeiSdk.getAccountApi().getCurrentAccountName()).insertSendLookup(addressModel,
                    new SDKListener<SDKListener.InstanceHolder>() {
                        @Override
                        public void onSuccess(SDKListener.InstanceHolder models) {

                        }

                        @Override
                        public void onException(SdkException exception) {
                            DebugLog.error("MessageCompose", exception);
                        }
                    });
        }
    }

    // Copies every field of the screen into mCurrentNewMailModel, which both sending and draft
    // saving use.
    private void patchNewMailModel() {
        mCurrentNewMailModel.to = mToRecipientsPanel.getAllRecipient();
        mCurrentNewMailModel.cc = mCcRecipientsPanel.getAllRecipient();
        mCurrentNewMailModel.bcc = mBccRecipientsPanel.getAllRecipient();
        mCurrentNewMailModel.subject = mEtSubjectView.getText().toString();

        if (getComposeUiData().mSendMailAccount != null) {
            AddressModel proxySender = new AddressModel();
            // When the sender has no alias, one derived from its address is used.
            proxySender.alias = TextUtils.isEmpty(getComposeUiData().mSendMailAccount.alias) ? EmailDataFormat.getAliasFromAddress(getComposeUiData().mSendMailAccount.accountName) : getComposeUiData().mSendMailAccount.alias;
            proxySender.address = getComposeUiData().mSendMailAccount.accountName;

            // 只有代理发信的时候，才把 proxySender 传进去；
            if (SendMailAccount.Type.Imap == getComposeUiData().mSendMailAccount.type) {
                // proxySender is set only for slave senders (slaveType 1) of type Imap, MainPop or
                // ImapPop; from is set to the chosen sender in every case.
                if (1 == getComposeUiData().mSendMailAccount.slaveType) {
                    mCurrentNewMailModel.proxySender = proxySender;
                }
            } else if (SendMailAccount.Type.MainPop == getComposeUiData().mSendMailAccount.type) {
                if (1 == getComposeUiData().mSendMailAccount.slaveType) {
                    mCurrentNewMailModel.proxySender = proxySender;
                }
            } else if (SendMailAccount.Type.ImapPop == getComposeUiData().mSendMailAccount.type) {
                if (1 == getComposeUiData().mSendMailAccount.slaveType) {
                    mCurrentNewMailModel.proxySender = proxySender;
                }
            }
            mCurrentNewMailModel.from = proxySender;
        }

        // The attachment list holds originals and inline resources; new attachments travel
        // separately as newAttachmentUris.
        ArrayList<AttachmentModel> attachmentModelList = new ArrayList<AttachmentModel>();
        attachmentModelList.addAll(getComposeUiData().mOriginalAttachments);
        attachmentModelList.addAll(getComposeUiData().mResourceAttachments.values());
        if (getComposeUiData().isTriggleRichEdit ||getComposeUiData().isTriggledAtPerson
                ||getComposeUiData().isTriggledEditQuote || mCurrentCompostType==ComposeTypeValue.ValueEditDraft || getComposeUiData().isTriggleRichSignature) {
            String htmlcontent = MailHtml.toHtml(mEtMessageContentView.getText());
            if(attachmentModelList!=null){
                for(AttachmentModel attachmentModel:attachmentModelList){
                    htmlcontent = htmlcontent.replace("src=\""+attachmentModel.contentUri+"\"","src=\"cid:"+attachmentModel.contentId+"\"");
                }
            }
            mCurrentNewMailModel.htmlContent = htmlcontent;
            mCurrentNewMailModel.textContent = mEtMessageContentView.getText().toString();
        }else{
            mCurrentNewMailModel.textContent = mEtMessageContentView.getText().toString();
            // Feedback mail has the diagnostic block appended to its plain text.
            if(mCurrentCompostType == ComposeTypeValue.ValueFeedback){
                mCurrentNewMailModel.textContent += "\n\n\n" + getFeedbackString();
            }
        }

        mCurrentNewMailModel.includeQuotedText = ((!getComposeUiData().isTriggledEditQuote) && (mIncludeQuotedTextCheckBox.isChecked())) && (mCurrentCompostType != ComposeTypeValue.ValueEditDraft);
        mCurrentNewMailModel.attachments = attachmentModelList;
        mCurrentNewMailModel.newAttachmentUris = new ArrayList<Uri>();
        if(getComposeUiData().mAttachments!=null) {
            for (AttachmentModel attachmentModel : getComposeUiData().mAttachments) {
                // Each new attachment is compressed or copied into app storage before its URI is
                // sent; compressPictureAtachment changes the model's contentUri in place.
                AttachmentModel attachmentModel1 = compressPictureAtachment(attachmentModel);
                mCurrentNewMailModel.newAttachmentUris.add(Uri.parse(attachmentModel1.contentUri));
            }
        }
        // Editing a draft copies its id and sourceId; a reply or forward source, when present,
        // then overrides sourceId.
        if(getComposeUiData().mDraftObject!=null && mCurrentCompostType == ComposeTypeValue.ValueEditDraft){
            mCurrentNewMailModel.id = getComposeUiData().mDraftObject.id ;
            mCurrentNewMailModel.sourceId = getComposeUiData().mDraftObject.sourceId;
        }
        if(getComposeUiData().mReplyOrForwardObject!=null){
            mCurrentNewMailModel.sourceId = getComposeUiData().mReplyOrForwardObject.getId();
        }
        if (!TextUtils.isEmpty(getComposeUiData().mCalendarServerId)) {
            mCurrentNewMailModel.isForwardCalendar = true;
            mCurrentNewMailModel.referItemId = getComposeUiData().mCalendarServerId;
        }
        // The beebox list holds at most the one current label.
        if(getComposeUiData().mCurrentLabel!=null){
            if(mCurrentNewMailModel.beeboxes==null){
                mCurrentNewMailModel.beeboxes = new ArrayList<>();
            }
            mCurrentNewMailModel.beeboxes.clear();
            mCurrentNewMailModel.beeboxes.add(getComposeUiData().mCurrentLabel);
        }
    }

    // Returns -1 when the package info lookup fails.
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // Returns an empty string when the package info lookup fails.
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // Starts downloads only for inline resources that have a contentId but no local copy and no
    // content URI. The observer is registered before the first download, so completions are not
    // missed.
    private void handleResourceAttachmentDownload() {
        if (getComposeUiData().mResourceAttachments.size() > 0) {
            Iterator<AttachmentModel> it = getComposeUiData().mResourceAttachments.values().iterator();
            String account = AlimeiSdk.getAccountApi().getCurrentAccountName();
            while (it.hasNext()) {
                AttachmentModel attachmentModel = it.next();
                if (AlimeiSdk.getLocalAttachment(account,attachmentModel) == null && !TextUtils.isEmpty(attachmentModel.contentId) && TextUtils.isEmpty(attachmentModel.contentUri)) {
                    registerDownloadObserver();
                    AlimeiSdk.downloadAttachment(account,attachmentModel);
                }
            }
        }
    }

    // Registers one listener for basic_AttachmentDownload events. Code 2 reruns the draft body
    // rewrite at once. Code 1 copies the downloaded URI into the resource with the same id, and
    // reruns the rewrite once as many successes have been recorded as there are resources; with 3
    // resources, that is after the third.
    private void registerDownloadObserver() {
        if (null == mDownloadEventListener) {
            mDownloadEventListener = new EventListener() {
                @Override
                public void onEvent(EventMessage message) {
                    if ("basic_AttachmentDownload".equals(message.type)) {
                        if (message.code == 2) {
                            loadDraftAttachmentFromLocal();
                        } else if (message.code == 1) {
                            if (message.data instanceof AttachmentModel) {
                                AttachmentModel attachment = (AttachmentModel) message.data;
                                Long attId = attachment.id;
                                if (getComposeUiData().mResourceAttachments.containsKey(attId)) {
                                    getComposeUiData().mResourceAttachments.get(attId).contentUri = attachment.contentUri;
                                    getComposeUiData().mLoadSuccessResourceAttachments.add(attachment);
                                }
                            }
                            if (getComposeUiData().mLoadSuccessResourceAttachments != null && getComposeUiData().mResourceAttachments.values() != null) {
                                if (getComposeUiData().mLoadSuccessResourceAttachments.size() == getComposeUiData().mResourceAttachments.values().size()) {
                                    loadDraftAttachmentFromLocal();
                                }
                            }
                        }
                    }
                }
            };
            AlimeiSdk.getEventCenter().registerEventListener(mDownloadEventListener, "basic_AttachmentDownload");
        }
    }

    // When the quoted WebView is showing and the mode is not draft, the WebView swaps that one cid
    // image in place. Otherwise the body is converted to HTML, that single cid is rewritten, and
    // the body is reloaded.
    private void checkSingleInnerAttachment(AttachmentModel attachment) {
        if (mQuotedTextWebview != null && mQuotedTextWebview.getVisibility() == View.VISIBLE && attachment != null && mCurrentCompostType != ComposeTypeValue.ValueEditDraft) {
            mQuotedTextWebview.requestLoadImage(attachment.contentId,attachment.contentUri);
        } else if (attachment != null) {
            String bodyText = MailHtml.toHtml(mEtMessageContentView.getText());

            List<AttachmentModel> attachmentModels = new ArrayList<AttachmentModel>();
            attachmentModels.add(attachment);
            bodyText = formatDraftHtmlResourceContent(bodyText,attachmentModels);
            showHtmlInput(formatHtmlBeforeEdit(bodyText));
        }
    }

    // Returns the same model. For images, sample size 1 stores the stream unchanged, and any other
    // size decodes, re-encodes and stores the result. Other content is copied unless its type
    // starts with "file". Failures are printed and leave contentUri as it was.
    private AttachmentModel compressPictureAtachment(AttachmentModel attachmentModel) {
        InputStream bis = null;
        InputStream  bisIn= null;
        ByteArrayOutputStream baos = null;
        Bitmap bit = null;
        try {
            if (attachmentModel == null || attachmentModel.contentUri == null) {
                return attachmentModel;
            }
            //判断是否是图片类型
            if (FileTypeUtils.isType(attachmentModel.contentType, FileTypeUtils.IMAGE)) {
                baos = new ByteArrayOutputStream();
                bisIn = getActivity().getContentResolver().openInputStream(Uri.parse(attachmentModel.contentUri));
                if(1==getCompressSampleSizeByType(mCompressType)){
                    attachmentModel.contentUri = AttachmentFiles.saveImageStream(getActivity(), mUserAccountModel.getId(),bisIn, attachmentModel.name).toString();
                }else{
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;

                    // inSampleSize 4 decodes each side at a quarter, which is about a sixteenth of
                    // the pixels, and RGB_565 uses two bytes per pixel. PNG stays PNG, and every
                    // other type is written as JPEG at quality 100.
                    options.inSampleSize = getCompressSampleSizeByType(mCompressType);
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bit = BitmapFactory.decodeStream(bisIn, null, options);
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                    if(attachmentModel.contentType.equals("image/png")){
                        compressFormat = Bitmap.CompressFormat.PNG;
                    }
                    if(null!=bit &&  bit.compress(compressFormat, 100, baos)){
                        bis = new ByteArrayInputStream(baos.toByteArray());
                        attachmentModel.contentUri = AttachmentFiles.saveImageStream(getActivity(), mUserAccountModel.getId(), bis, attachmentModel.name).toString();
                    }
                }
            }else if (!attachmentModel.contentType.startsWith("file")) {
                try {
                    bis = getActivity().getContentResolver().openInputStream(Uri.parse(attachmentModel.contentUri));
                    attachmentModel.contentUri = AttachmentFiles.saveFileStream(getActivity(), mUserAccountModel.getId(), bis, attachmentModel.name).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Streams and the bitmap are released even when a step above failed.
            if(baos!=null){
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if(bisIn!=null){
                    bisIn.close();
                }
                if(bis!=null){
                    bis.close();
                }
                if(bit!=null){
                    bit.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return attachmentModel;
    }

    /**
     * 获取带图片的附件
     */
    private ArrayList<AttachmentModel> getAttachmentsWithPicture(){
        // Collects the new attachments that AttachmentInfo marks as viewable images and that have
        // a content URI; an error ends the scan and keeps what was found.
        ArrayList<AttachmentModel> images = new ArrayList<AttachmentModel>();
        Context context = AlimeiSdk.getContext();
        try {
            for (AttachmentModel attachment : getComposeUiData().mAttachments) {
                final AttachmentInfo attachmentInfo = new AttachmentInfo(context, attachment);
                if(attachmentInfo.mAllowImageView && !TextUtils.isEmpty(attachment.contentUri)){
                    images.add(attachment);
                }
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
            Logger2.error("MessageCompose", "获取图片附件", e);
        }
        return images;
    }

    // Returns false at the first recipient whose address is null or fails isValidEmail; null
    // entries are skipped.
    private boolean isAddressAllValid() {
        List<AddressModel> toList = mToRecipientsPanel.getAllRecipient();
        List<AddressModel> ccList = mCcRecipientsPanel.getAllRecipient();
        List<AddressModel> bccList = mBccRecipientsPanel.getAllRecipient();

        if (toList != null) {
            for (AddressModel address : toList) {
                if (address != null) {
                    if (address.address != null) {
                        if (!EmailDataFormat.isValidEmail(address.address)) {
                            return false;
                        }
                    } else {
                        return false;
                    }

                }
            }
        }
        if (ccList != null) {
            for (AddressModel address : ccList) {
                if (address != null) {
                    if (address.address != null) {
                        if (!EmailDataFormat.isValidEmail(address.address)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }

        if (bccList != null) {
            for (AddressModel address : bccList) {
                if (address != null) {
                    if (address.address != null) {
                        if (!EmailDataFormat.isValidEmail(address.address)) {
                            return false;
                        }
                    } else {
                        return false;
                    }

                }
            }
        }
        return true;
    }

    // More than 255 characters counts as too long.
    private boolean isInputSubjectToLong() {
        String subject = mEtSubjectView.getText().toString();
        if (subject != null) {
            int subjectLength = subject.length();
            if (subjectLength > 255) {// 最长字符长度 255
                return true;
            }
        }
        return false;
    }

    // Counts bytes in the platform default charset; the limit is 4.5 × 1024 × 1024 = 4,718,592
    // bytes.
    private boolean isInputContentToLong() {
        String content = mEtMessageContentView.getText().toString();
        if (content != null) {
            int contentByteLenght = content.getBytes().length;
            if (contentByteLenght > 1024 * 1024 * 4.5) {// 最长字节长度 4.5M
                return true;
            }
        }
        return false;
    }

    // New plus original attachments above 50 are too many.
    private boolean isAttachmentCountToLong() {
        int attachmentLength = getComposeUiData().mAttachments.size() + getComposeUiData().mOriginalAttachments.size();
        return attachmentLength > 50;
    }

    /**
     * 是否有一个附件大于账号的大小限制
     */
    private boolean isOneAttachmentSizeToBig() {
        // Compares each new attachment on its own against getMaxMailSize; original attachments are
        // not checked here.
        boolean isOneAttachmentSizeToBigFlag = false;
        for (AttachmentModel attachmentModel : getComposeUiData().mAttachments) {
            if (attachmentModel.size > mUserAccountModel.getMaxMailSize()) {
                isOneAttachmentSizeToBigFlag = true;
                break;
            }
        }
        return isOneAttachmentSizeToBigFlag;
    }

    /**
     * 获取所有的附件大小
     */
    private int getAllAttachmentSize() {
        // Sums the sizes of the new attachments into an int.
        int allAttachmentSize = 0;
        for (AttachmentModel attachmentModel : getComposeUiData().mAttachments) {
            allAttachmentSize += attachmentModel.size;
        }
        return allAttachmentSize;
    }

    /**
     * body 大小和  附件大小
     */
    private boolean isBodyAndAttachmentSizeTooBig() {

        // Adds the new and original attachment sizes and the body's byte count in a long, then
        // compares with getMaxMailSize. Example: 20 MB of attachments and a 1 MB body against a 20
        // MB limit is too big.
        long attachmentSize = 0l;
        if (getComposeUiData().mAttachments != null) {
            for (AttachmentModel attachmentModel : getComposeUiData().mAttachments) {
                attachmentSize += attachmentModel.size;
            }
        }

        if (getComposeUiData().mOriginalAttachments != null) {
            for (AttachmentModel attachmentModel : getComposeUiData().mOriginalAttachments) {
                attachmentSize += attachmentModel.size;
            }
        }


        String content = mEtMessageContentView.getText().toString();
        if (content != null) {
            attachmentSize += content.getBytes().length;
        }

        if (attachmentSize > mUserAccountModel.getMaxMailSize()) {
            return true;
        }

        return false;
    }

    // Debounces snapshot saves: each call drops the pending 101 message and posts a new one 1.5 s
    // later. Example: edits at 0, 500 and 900 ms give one save at 2400 ms. Feedback mode saves no
    // snapshots. mUiHandler must already exist.
    protected void onSaveUi() {
        if(mCurrentCompostType != ComposeTypeValue.ValueFeedback){
            mUiHandler.removeMessages(101);
            mUiHandler.sendEmptyMessageDelayed(101,1500);
        }

    }

    // Cancels any pending snapshot and clears saved snapshot data through
    // ComposeUiData.cleanExceptionData; feedback mode has none, so it is skipped.
    private void onCleanExceptionData() {
        if (mCurrentCompostType != ComposeTypeValue.ValueFeedback) {
            final Handler uiHandler = mUiHandler;
            uiHandler.removeMessages(101);
            ComposeUiData.cleanExceptionData();
        }
    }

	@Override
	public void onClick(View v) {
		// handleCommand takes the quoted-text, picker and beebox clicks first; the remaining ids
		// are handled here.
		if (handleCommand(v.getId())) {
			return;
		}

		if (v.getId() == R.id.btn_attachment) {
			if (mFragmentListener != null) {
				// 6 is ACTIVITY_REQUEST_PICI_ATTACHMENT, which the default branch of
				// onActivityResult receives.
				mFragmentListener.onClickSelectAddAttachment(6);
			}
			hideMethodInput();
		} else if (v.getId() == R.id.alm_btn_canel) {
			hideMethodInput();
			onBack();
		} else if (v.getId() == R.id.alm_btn_send) {
			hideMethodInput();
			// Both dialog buttons send; only the positive one sets mProviderPhone, so
			// getFeedbackString includes the phone number.
			if (mCurrentCompostType == ComposeTypeValue.ValueFeedback) {
				final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
				Resources resources = getActivity().getApplicationContext().getResources();
				dialog.setTitle(resources.getString(R.string.alm_provider_phone_number_title));
				dialog.setMessage(resources.getString(R.string.alm_provider_phone_number_message));
				dialog.setNegativeButton(resources.getString(R.string.cancel_action), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						onSend();
					}
				});

				dialog.setPositiveButton(resources.getString(R.string.okay_action), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mProviderPhone = true;
						onSend();
					}
				});

				dialog.show();
			} else {
				onSend();
			}
		} else if (v.getId() == R.id.hint_cc_bcc) {
			showCcBccView();
			mCcRecipientsPanel.requestEditorFocus();
		} else if (R.id.sender_layout == v.getId()) {
			showAccountDialog();
		}
	}

	// Checks run in a fixed order, and the first failure shows its message and stops: receiver
	// limit, address format, at least one recipient, empty subject (asks to confirm), subject
	// length, body length, attachment count, single attachment size, total size, and network for
	// shared mail.
	private void onSend() {
		if (isReceiverSizeOverLimit(0)) {
			return;
		}

		closeInputMethod();
		if (!isAddressAllValid()) {
			Toast.makeText(getActivity(), getString(R.string.message_compose_error_invalid_email),
					Toast.LENGTH_SHORT).show();
		} else if (!mToRecipientsPanel.hasRecipient() && !mCcRecipientsPanel.hasRecipient()
				&& !mBccRecipientsPanel.hasRecipient()) {
			Toast.makeText(getActivity(), getString(R.string.message_compose_error_no_recipients), Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(mEtSubjectView.getText().toString())) {
			// An empty subject only asks for confirmation; confirming goes straight to
			// sendMessageAction and skips the later checks.
			final CustomAlertDialog cad = new CustomAlertDialog(getActivity());
			cad.setTitle(R.string.message_empty_title);
			cad.setMessage(R.string.message_empty_content);
			cad.setPositiveButton(getResources().getString(R.string.send_action), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cad.dismiss();
					sendMessageAction();
				}
			});

			cad.setNegativeButton(getResources().getString(R.string.cancel_action), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cad.dismiss();
				}
			});

			cad.show();
		} else if (isInputSubjectToLong()) {
			Toast.makeText(getActivity(), getString(R.string.alm_message_compose_subject_too_long), Toast.LENGTH_SHORT)
					.show();
		} else if (isInputContentToLong()) {
			Toast.makeText(getActivity(), getString(R.string.alm_message_compose_body_too_long), Toast.LENGTH_SHORT)
					.show();
		} else if (isAttachmentCountToLong()) {
			Toast.makeText(getActivity(), getString(R.string.alm_message_compose_attachment_too_much),
					Toast.LENGTH_SHORT).show();
		} else if (isOneAttachmentSizeToBig()) {
			Toast.makeText(getActivity(), getString(R.string.alm_message_compose_one_attachment_too_large),
					Toast.LENGTH_SHORT).show();
		} else if (isBodyAndAttachmentSizeTooBig()) {
			Toast.makeText(
					getActivity(),
					getString(R.string.alm_message_compose_body_and_attachment_too_big,
							mUserAccountModel.getAttachmentSizeLimit() / 1024 / 1024), Toast.LENGTH_SHORT).show();
		} else if (!DensityUtils.isNetworkAvailable(getActivity())
				&& (ComposeTypeValue.ValueShareEmail == mCurrentCompostType)) {
			Toast.makeText(getActivity(), getString(R.string.connectivity_error), Toast.LENGTH_SHORT).show();
		} else {
			sendMessageAction();
		}

	}

	private void sendMessageAction() {
		if (isReceiverSizeOverLimit(0)) {
			return;
		}

		try {
			boolean isNeedCompress = false;

			// The compression dialog appears only when there are picture attachments and the panel
			// lists at least one attachment; otherwise the mail is sent at once with the current
			// mCompressType.
			ArrayList<AttachmentModel> lists = getAttachmentsWithPicture();
			if (lists.size() > 0) {
				boolean isEmpty = mAttachmentPanel.getAttachmentModelList() == null
						|| mAttachmentPanel.getAttachmentModelList().size() <= 0;
				isNeedCompress = !isEmpty;
			}

			if (!isNeedCompress) {
				executeMessageSend();

			} else if (isFragmenValide()) {
				newSelectDialogItems().show();
			}
		} catch (Throwable e) {
			e.fillInStackTrace();
			Logger2.error("MessageCompose", "sendMessageAction", e);
		}
	}

	/**
	 * 获取当个文件的大小
	 * 
	 * @param type
	 * @return
	 */
	private long getAttachmentSizeWithPicture(Context context, AttachmentModel file, CompressType type) {
		// Returns 0 for non-image attachments and for images without a content URI.
		AttachmentInfo info = new AttachmentInfo(getActivity(), file);
		return info.mAllowImageView && !TextUtils.isEmpty(file.contentUri) ? getPictureSizeByType(context, file, type)
				: 0;
	}

	/**
	 * get the sample size by compress type
	 * 
	 * @param type
	 * @return
	 */
	private int getCompressSampleSizeByType(CompressType type) {
		// BIG uses the default of 4, matching BIG__SAMPLE_SIZE.
		int sampleSize = 4;
		switch (type) {
		case ORIGIN:
			sampleSize = 1;
			break;
		case MEDIUM:
			sampleSize = 8;
			break;
		case SMALL:
			sampleSize = 16;
			break;
		}
		return sampleSize;
	}

	/**
	 * 获取所有图片压缩的总大小
	 * 
	 * @param type
	 * @return
	 */
	private long getCompressPicturesSizeByType(Context context, CompressType type) {
		// Sums estimated sizes of the image attachments for a type: the stored size for ORIGIN,
		// otherwise the value cached in the matching ComposeUiData map under the content URI.
		// Images missing from that map add nothing.
		long size = 0;
		Long pictureSize = null;
		for (AttachmentModel file : getComposeUiData().mAttachments) {
			AttachmentInfo info = new AttachmentInfo(context, file);
			if (info.mAllowImageView) {
				switch (type) {
				case ORIGIN:
					pictureSize = file.size;
					break;
				case BIG:
					pictureSize = getComposeUiData().mBigPicturesMap.get(file.contentUri);
					break;
				case MEDIUM:
					pictureSize = getComposeUiData().mMediumPicturesMap.get(file.contentUri);
					break;
				case SMALL:
					pictureSize = getComposeUiData().mSmallPicturesMap.get(file.contentUri);
					break;
				}

				if (null != pictureSize) {
					size += pictureSize;
				}
			}
		}

		return size;
	}

	/**
	 * 获取单张图片的压缩后的大小，当获取不到的时候返回原始图片的大小
	 * 
	 * @param file
	 * @param type
	 * @return
	 */
	private long getPictureSizeByType(Context context, AttachmentModel file, CompressType type) {
		// Sample size 1 returns the stored size. Otherwise, local images without a contentId are
		// decoded at that sample size and re-encoded at quality 100 to measure the output, falling
		// back to AttachmentInfo's size when no bitmap is decoded. An exception leaves the result
		// at 0.
		long bitmapSize = 0;
		Bitmap bitmap = null;
		int sampleSize = getCompressSampleSizeByType(type);

		if (sampleSize == 1) {
			bitmapSize = file.size;
		} else if (file.contentUri != null && TextUtils.isEmpty(file.contentId)) {
			AttachmentInfo info = new AttachmentInfo(context, file);
			if (info.mAllowImageView) {
				InputStream is = null;
				try {
					is = context.getContentResolver().openInputStream(Uri.parse(file.contentUri));
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inJustDecodeBounds = false;
					bitmapOptions.inSampleSize = sampleSize;
					bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);

					context.openFileOutput(file.name, 0);

					if (bitmap == null) {
						bitmapSize = info.mSize;
					} else {
						ByteArrayOutputStream os = new ByteArrayOutputStream();

						Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
						if (info.mContentType.equals("image/png")) {
							format = Bitmap.CompressFormat.PNG;
						}

						bitmap.compress(format, 100, os);
						bitmapSize = os.size();
						os.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != bitmap) {
						bitmap.recycle();
					}
				}

			}

		}

		return bitmapSize;
	}

	private AttachmentModel loadAttachmentInfo(Uri uri) {

		AttachmentModel file = null;
		ContentResolver contentResolver = getActivity().getContentResolver();
		String name = EmailDataFormat.queryDisplayName(getActivity(), uri);
		long size = -1;

		// The size comes first from the provider's size column, when the provider has one.
		Cursor metadataCursor = contentResolver.query(uri, ATTACHMENT_META_SIZE_PROJECTION, null, null, null);
		if (metadataCursor != null) {
			try {
				if (metadataCursor.moveToFirst()) {
					size = metadataCursor.getLong(0);
				}
			} finally {
				metadataCursor.close();
			}
		}

		// Without a provider size, an existing file URI uses the file length. A missing file
		// returns null, and LoadAttachmentTask then shows the not-exist toast.
		if (size < 0) {
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				String localPath = uri.getPath();
				if (localPath != null) {
					File localFile = new File(localPath);
					if (localFile.exists()) {
						size = localFile.length();
					} else {
						return file;
					}
				}
			}
			if (size <= 0) {
				// An unknown or zero size is set to one byte past getAttachmentSizeLimit, so a
				// comparison with that limit treats the file as too large. Example: a 50 MB limit
				// gives 52,428,801 bytes.
				size = mUserAccountModel.getAttachmentSizeLimit() + 1;
			}
		}

		file = new AttachmentModel();
		file.name = name;
		file.contentUri = uri.toString();
		file.size = size;
		file.contentType = AttachmentTypes.getContentType(getActivity(), uri);
		getComposeUiData().isAttachmentChanged = true;
		return file;
	}

	// New attachments always go to mAttachments; old ones are filed by attachmentType in
	// addAttachment.
	private void addNewAttachment(AttachmentModel file) {
		addAttachment(file, true);
	}

	private void addOldAttachment(AttachmentModel file) {
		addAttachment(file, false);
	}

	// Signature images pass through addOldAttachment, so inline ones reach mResourceAttachments
	// for formatSignatureHtmlContent.
	private void addSignatureAttachment(List<AttachmentModel> files) {
		if (files != null) {
			for (AttachmentModel file : files) {
				addOldAttachment(file);
			}
		}
	}

	// Keyed by id, so a repeated id replaces the earlier entry.
	private void addResourceAttachment(AttachmentModel file) {
		getComposeUiData().mResourceAttachments.put(file.id, file);
	}

	// Only new attachments count toward the running total. If this file would push it past
	// getAttachmentSizeLimit, a toast shows and nothing is added. Example: with a 50 MB limit and
	// 45 MB present, a 6 MB file is refused. On success the panel redraws and send is disabled.
	private void addAttachment(AttachmentModel file, boolean isDiffAction) {
		// 首先判断添加附件的大小，防止超过阀值
		int currentSize = 0;
		if (getComposeUiData().mAttachments != null) {
			for (AttachmentModel temp : getComposeUiData().mAttachments) {
				currentSize += temp.size;
			}
		}
		if (currentSize + file.size > mUserAccountModel.getAttachmentSizeLimit()) {
			Toast.makeText(
					getActivity(),
					getActivity().getString(R.string.message_compose_attachment_size,
							mUserAccountModel.getAttachmentSizeLimit() / 1024 / 1024), Toast.LENGTH_SHORT).show();
		} else {
			if (isDiffAction) {
				getComposeUiData().mAttachments.add(file);
			} else {
				// attachmentType 0: original attachment, 1: resource attachment
				if (file.attachmentType == 0) {
					getComposeUiData().mOriginalAttachments.add(file);
				} else if (file.attachmentType == 1) {
					getComposeUiData().mResourceAttachments.put(file.id, file);
				}
			}
			updateAttachmentUi();
			setSendButtonEnable(false);
		}
	}

	// Stores the flag in isCandSendMessage and switches the icon to match.
	private void setSendButtonEnable(boolean flag) {
		getComposeUiData().isCandSendMessage = flag;
		mBtnSend.setEnabled(flag);
		if (flag) {
			mBtnSend.setImageResource(R.drawable.alm_actionbar_send_normal);
		} else {
			mBtnSend.setImageResource(R.drawable.alm_actionbar_send_pressed);
		}
	}

	private void updateAttachmentUi() {
		updateAttachmentContainer();
		invalidateAttachmentUi();
	}

	// Exceptions, such as having no focused view, are ignored.
	private void closeInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * 收集图片附件，并找到当前(AttachmentFile)file对应的下标
	 * 
	 * @param attachmentUris
	 * @param selectedFile
	 * @return 下标
	 */
	private int gatherImageAttachment(List<String> attachmentUris, AttachmentModel selectedFile) {
		// Appends the URIs of image attachments with a content URI, in list order. The returned
		// index is the selected file's position within mAttachments, or -1 when it is absent.
		int index = -1;
		if (getComposeUiData().mAttachments != null && attachmentUris != null) {
			int i = 0;
			for (int count = getComposeUiData().mAttachments.size(); i < count; i++) {
				AttachmentModel file = getComposeUiData().mAttachments.get(i);
				if (file.contentUri != null && file.contentType.startsWith("image/")) {
					attachmentUris.add(file.contentUri);
					if (file == selectedFile || file.equals(selectedFile)) {
						index = i;
					}
				}
			}
		}
		return index;
	}

	private void startAttachmentView(ArrayList<AttachmentModel> images, int pos) {
		if (mFragmentListener != null) {
			mFragmentListener.onViewAttachment(images, 7, pos);
		}
	}

	// The container and the panel show only when there is at least one original or new attachment.
	private void updateAttachmentContainer() {
		mAttachmentContainer.setVisibility(getComposeUiData().mOriginalAttachments.size()
				+ getComposeUiData().mAttachments.size() == 0 ? View.GONE : View.VISIBLE);

		mAttachmentPanel.setVisibility(getComposeUiData().mOriginalAttachments.size()
				+ getComposeUiData().mAttachments.size() == 0 ? View.GONE : View.VISIBLE);
	}

	// Adds the file only when its MIME type matches one of AttachmentTypes.SUPPORTED_TYPES.
	private void addAttachmentFromSendIntent(Uri uri) {
		AttachmentModel file = loadAttachmentInfo(uri);
		if (file == null) {
			return;
		}
		String type = file.contentType;
		if (!TextUtils.isEmpty(type) && MimeTypeUtils.matchesAny(type, AttachmentTypes.SUPPORTED_TYPES)) {
			addNewAttachment(file);
		}
	}

	// Loads attachment metadata on the NORMAL pool, because the provider queries in
	// loadAttachmentInfo can be slow.
	private void addAttachmentAsyn(List<Uri> uris) {
		ThreadPoolManager.getPool(ThreadPriority.NORMAL).execute(new LoadAttachmentTask(uris));
	}

	/**
	 * 从sdcard中刷新当前邮件的附件信息
	 */
	private void refreshAttachmentFromLocal() {
		// Only a forward or draft edit with forwardWithAttachment enabled has a server id to
		// reload; otherwise nothing happens.
		String serverId = null;
		if (mCurrentCompostType == ComposeTypeValue.ValueForward && getComposeUiData().mReplyOrForwardObject != null
				&& mSettingModel != null && mSettingModel.forwardWithAttachment) {
			serverId = getComposeUiData().mReplyOrForwardObject.serverId;
		} else if (mCurrentCompostType == ComposeTypeValue.ValueEditDraft && getComposeUiData().mDraftObject != null
				&& mSettingModel != null && mSettingModel.forwardWithAttachment) {
			serverId = getComposeUiData().mDraftObject.serverId;
		}

		if (!TextUtils.isEmpty(serverId)) {

			final String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
			SDKListener sdkListener = new SDKListener<List<AttachmentModel>>() {

				@Override
				public void onSuccess(List<AttachmentModel> result) {
					if (isFragmenValide()) {
						// Original attachments are replaced by the result, while inline resources
						// are merged by id.
						getComposeUiData().mOriginalAttachments.clear();
						if (result != null) {
							for (AttachmentModel file : result) {
								if (file.attachmentType == 0) {
									getComposeUiData().mOriginalAttachments.add(file);
								} else if (file.attachmentType == 1) {
									getComposeUiData().mResourceAttachments.put(file.id, file);
								}
							}
						}
						updateAttachmentUi();
					}
				}

				@Override
				public void onException(SdkException exception) {
					if (!isFragmenValide()) {

					}
				}
			};

			AlimeiSdk.getMailApi(accountName).queryMailAttachments(serverId, sdkListener);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<Uri> uris;
		Uri uri;
		switch (requestCode) {
		// 7 is the return from the attachment viewer; the forwarded or draft attachments are
		// reloaded and a snapshot is scheduled.
		case 7:
			refreshAttachmentFromLocal();
			onSaveUi();
			break;

		// Contact picks clear the guard whatever the result, then add to the panel that matches
		// the code.
		case 10001:
		case 10002:
		case 10003:
			mPickingContact = false;
			onContactPicked(requestCode, resultCode, data);
			onSaveUi();
			break;

		// The beebox guard is cleared on any result, but only an OK result changes the label.
		case 10004:
			mPickingBeebox = false;
			if (resultCode == Activity.RESULT_OK) {
				onBeeboxPicked(requestCode, resultCode, data);
				onSaveUi();
			}
			break;

		case 10005:
			mPickingAtPerson = false;
			onAtPersionPicked(requestCode, resultCode, data);
			onSaveUi();
			break;

		/*
		 * 增加附件的界面，需要进行的操作
		 */
		default:
			// Any other code is an attachment picker, and only an OK result goes on. uri keeps the
			// first added item so its display name can fill an empty subject.
			getComposeUiData().mPickingAttachment = false;
			if (resultCode == Activity.RESULT_OK) {
				uri = null;
				uris = new ArrayList<Uri>();
				switch (requestCode) {
				// A path in the result wins. A camera file that exists becomes the attachment and
				// is then forgotten; otherwise the data URI is used.
				case 2:
					String stringExtra = data != null ? data.getStringExtra("camera_file_path") : null;
					if (stringExtra != null) {
						getComposeUiData().mCameraFile = new File(stringExtra);
					}
					if (getComposeUiData().mCameraFile != null && getComposeUiData().mCameraFile.exists()) {
						getComposeUiData().isDataChanged = true;
						uri = Uri.fromFile(getComposeUiData().mCameraFile);
						uris.add(uri);
						addAttachmentAsyn(uris);
						getComposeUiData().mCameraFile = null;
						break;
					}

					if (data != null) {
						getComposeUiData().isDataChanged = true;
						uri = data.getData();
						uris.add(uri);
						addAttachmentAsyn(uris);
						break;
					}

					break;
				// File, photo and video pickers may return a stream list or a single data URI;
				// without data the method returns before saving.
				case 3:
				case 4:
				case 5:
					if (data != null) {
						getComposeUiData().isDataChanged = true;
						ArrayList<Uri> streamUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						if (streamUris != null) {
							if (streamUris.size() > 0) {
								uri = streamUris.get(0);
							}

							addAttachmentAsyn(streamUris);
							break;
						}

						uri = data.getData();
						uris.add(uri);
						addAttachmentAsyn(uris);
						break;
					}

					return;
				// Picked images are inserted inline into the body, not attached, and the guard is
				// cleared only here.
				case 8:
					mPickingInnerImage = false;
					if (data != null) {
						getComposeUiData().isDataChanged = true;
						List<Uri> multiUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

						if (multiUris != null && multiUris.size() > 0) {

							Uri tempUri = null;
							for (int i = 0; i < multiUris.size(); i++) {
								tempUri = multiUris.get(i);
								if (tempUri != null) {
									mEtMessageContentView.doInsertInnerImage(tempUri);
								}
							}

							uri = multiUris.get(0);
						}

						break;
					}
					return;
				}

				onSaveUi();// 改变subject
				// autoChangeSubject only fills an empty subject.
				if (uri != null) {
					String newSubject = AttachmentHelper.getDisplayName(getActivity(), uri);
					autoChangeSubject(newSubject);
				}
			}
			break;
		}

	}

	@Override
	public void onChipItemChanged(RecipientsPanel provider, int action) {

	}

    // Lists the sender accounts in a dialog; an empty result or an error shows nothing.
    private void showAccountDialog() {
        ContactApi contactApi = AlimeiSdk.getContactApi(AlimeiSdk.getAccountApi().getDefaultAccountName());
        if (contactApi == null) {
            return;
        }
        SDKListener<List<SendMailAccount>> listener = new SDKListener<List<SendMailAccount>>() {

            @Override
            public void onSuccess(List<SendMailAccount> t) {
                if (t == null || t.isEmpty()) {
                    return;
                }
                final CustomListDialog<SendMailAccount> dialog = new CustomListDialog<SendMailAccount>(getActivity());
                dialog.setListDialogListener(new CustomListDialog.ListDialogListener<SendMailAccount>() {
                    @Override
                    public void onItemClick(int position, SendMailAccount item, ViewGroup viewGroup) {
                        onAccountSelected(item, dialog);
                    }

                    @Override
                    public View createItem(int index, SendMailAccount item) {
                        final View v = View.inflate(getActivity(), R.layout.alm_custom_string_list_item, null);
                        return v;
                    }

                    @Override
                    public void bindView(View v, int index, SendMailAccount item) {
                        ((TextView) v.findViewById(R.id.txt_view)).setText(item.accountName);
                    }
                });
                dialog.setDataList(t);
                dialog.show();
            }

            @Override
            public void onException(SdkException e) {

            }
        };

        // Group accounts that reply or forward choose among aliases; every other case lists
        // related accounts.
        if (!isNewMail && isAliGroupAccount(mUserAccountModel)) {
            contactApi.queryAccountAlias(listener);
        } else {
            contactApi.queryAccountRelatives(listener);
        }
    }

    // Replaces the sender with the picked account, updates the sender row and schedules a
    // snapshot.
    protected void onAccountSelected(SendMailAccount account, CustomListDialog dialog) {
        getComposeUiData().mSendMailAccount = account;
        mSenderView.setText(account.accountName);
        onSaveUi();
    }

    // Expands the Cc/Bcc area and hides its collapsed hint.
    private void showCcBccView() {
        hint_cc_bcc.setVisibility(View.GONE);
        container_cc_bcc.setVisibility(View.VISIBLE);
    }

    private void hideMethodInput() {
        try {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            // no activity or no focused view: nothing to hide
        }
    }

    // Only the original option shows a size: the total of the image attachments as they are. Each
    // option stores its CompressType and then sends.
    private SelectAlertDialog newSelectDialogItems() {
        final SelectAlertDialog selectDialog = new SelectAlertDialog(getActivity());
        long orignImageFileSize = getCompressPicturesSizeByType(getActivity(),
                CompressType.ORIGIN);
        final Resources res = this.getResources();

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewTitle = inflater.inflate(
                R.layout.new_select_alertdialog_title_picture_item, null);
        selectDialog.addTopTitle(viewTitle);

        View viewSmall = inflater.inflate(
                R.layout.new_select_alertdialog_small_picture_item, null);
        ((TextView) this.retrieveView(viewSmall, R.id.small_picture_item)).setText(R.string.small_compress);

        View viewMedium = inflater.inflate(
                R.layout.new_select_alertdialog_medium_picture_item, null);
        ((TextView) this.retrieveView(viewMedium, R.id.medium_picture_item)).setText(R.string.medium_compress);

        View viewBig = inflater.inflate(
                R.layout.new_select_alertdialog_big_picture_item, null);
        ((TextView) this.retrieveView(viewBig, R.id.big_picture_item)).setText(R.string.big_compress);

        View viewOrign = inflater.inflate(
                R.layout.new_select_alertdialog_orign_picture_item, null);
        ((TextView) this.retrieveView(viewOrign, R.id.orign_picture_item)).setText(res.getString(R.string.orign_compress)
                + " (" + FileTypeUtils.formatFileSize(orignImageFileSize, true) + ")");

        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
                if (v.getId() == R.id.orign_item) {
                    MessageComposeFragment.this.mCompressType = CompressType.ORIGIN;
                    executeMessageSend();
                } else if (v.getId() == R.id.small_item) {
                    MessageComposeFragment.this.mCompressType = CompressType.SMALL;
                    executeMessageSend();
                } else if (v.getId() == R.id.big_item) {
                    MessageComposeFragment.this.mCompressType = CompressType.BIG;
                    executeMessageSend();
                } else if (v.getId() == R.id.medium_item) {
                    MessageComposeFragment.this.mCompressType = CompressType.MEDIUM;
                    executeMessageSend();
                }
            }
        };

        selectDialog.addMiddleItem(viewSmall, l);
        selectDialog.addMiddleItem(viewMedium, l);
        selectDialog.addMiddleItem(viewBig, l);
        selectDialog.addBottomItem(viewOrign, l);
        return selectDialog;
    }

    // The WebView and the edit button follow the checkbox state.
    private void setIncludeQuotedText(boolean mNewIncludeQuotedText,
                                      boolean userAction) {
        mIncludeQuotedTextCheckBox.setChecked(mNewIncludeQuotedText);

        // Show or hide the quoted text
        mQuotedTextWebview
                .setVisibility(mIncludeQuotedTextCheckBox.isChecked() ? View.VISIBLE
                        : View.GONE);

        // Show the "Edit quoted text" button
        mEditQuotedTextButton
                .setVisibility(!mIncludeQuotedTextCheckBox.isChecked() ? View.GONE
                        : View.VISIBLE);
    }

    // Removes the item from the given list and from both attachment lists, then records it as
    // deleted; the data is marked changed even for a null item.
    private void deleteAttachment(List<AttachmentModel> attachmentFiles, AttachmentModel attachmentModel) {
        attachmentFiles.remove(attachmentModel);
        if (attachmentModel != null) {
            getComposeUiData().mAttachments.remove(attachmentModel);
            getComposeUiData().mOriginalAttachments.remove(attachmentModel);
            getComposeUiData().mDeleteAttachments.add(attachmentModel);
            invalidateAttachmentUi();
        }
        getComposeUiData().isDataChanged = true;
    }

    // Returns true for ids it handled. An exception ends handling and returns false, so onClick
    // goes on to its own checks.
    private boolean handleCommand(int id) {
        boolean retValue = false;
        try {

            // Editing the quote asks for confirmation before actionEditQuote merges the quote into
            // the body.
            if (id == R.id.include_quoted_text) {
                setIncludeQuotedText(mIncludeQuotedTextCheckBox.isChecked(), true);
            } else if (id == R.id.edit_quoted_text) {
                final CustomAlertDialog cad = new CustomAlertDialog(getActivity());
                cad.setTitle(R.string.message_compose_quoted_text_edit_dialog_title);
                cad.setMessage(R.string.message_compose_quoted_text_edit_dialog_content);
                cad.setPositiveButton(
                        getResources().getString(R.string.message_compose_quoted_text_edit_button),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cad.dismiss();
                                actionEditQuote();
                            }
                        }
                );

                cad.setNegativeButton(getResources().getString(R.string.cancel_action), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cad.dismiss();
                    }
                });
                cad.show();
            } else if (id == R.id.iv_to_picker) {
                mToRecipientsPanel.requestEditorFocus();
                onPickContact(10001);
            } else if (id == R.id.iv_cc_picker) {
                mCcRecipientsPanel.requestEditorFocus();
                onPickContact(10002);
            } else if (id == R.id.iv_bcc_picker) {
                mBccRecipientsPanel.requestEditorFocus();
                onPickContact(10003);
            } else if (id == R.id.select_beebox) {
                hideMethodInput();
                onPickBeeBox();
            } else {
                return false;
            }

            retValue = true;
        } catch (final Throwable t) {
        }
        return retValue;
    }

    // synchronized together with the flag keeps near-simultaneous taps from launching two pickers.
    private synchronized void onPickBeeBox() {
        if (!mPickingBeebox) {
            mPickingBeebox = true;
            mFragmentListener.onClickSelectBeebox(getComposeUiData().mCurrentLabel, 10004);
        }
    }

    // mRequestCodePickContact remembers which panel asked for the pick.
    private synchronized void onPickContact(int requestCode) {
        if (!mPickingContact) {
            mPickingContact = true;
            getComposeUiData().mRequestCodePickContact = requestCode;
            mFragmentListener.onClickSelectContact(requestCode);
        }
    }

    // Remembers whether the '@' still has to be inserted, for use by onSelectAtPerson once the
    // pick returns.
    private synchronized void onPickAtPerson(int requestCode, boolean isTriggleAtPersonFromInput) {
        if (!mPickingAtPerson) {
            getComposeUiData().isTriggleAtPersonFromInput = isTriggleAtPersonFromInput;

            mPickingAtPerson = true;
            mFragmentListener.onClickSelectAtPerson(requestCode);
        }
    }

    // Marks rich editing first, so the body with the inline image is saved as HTML.
    private synchronized void onPickInnerImage() {
        if (!mPickingInnerImage) {
            getComposeUiData().isTriggleRichEdit = true;
            mPickingInnerImage = true;
            mFragmentListener.onClickSelectPic(8);
        }
    }

    // An empty result changes nothing. Otherwise each picked person becomes a mention, and
    // isTriggledAtPerson makes the body save as HTML.
    private void onAtPersionPicked(int requestCode, int resultCode,
                                   Intent data) {

        if (resultCode == Activity.RESULT_OK && data != null) {
            @SuppressWarnings("unchecked") final
            ArrayList<AddressModel> AddressModels = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
            if (AddressModels == null || AddressModels.size() == 0) {
                return;
            }
            getComposeUiData().isDataChanged = true;
            getComposeUiData().isTriggledAtPerson = true;

            if (AddressModels != null) {
                for (AddressModel AddressModel : AddressModels) {
                    onSelectAtPerson(AddressModel, getComposeUiData().isTriggleAtPersonFromInput);
                }
            }
        }
    }

    // Without input triggering, the character before the cursor must be '@', or nothing happens.
    // Example: "hi @" with the cursor at 4 gets "Bob " at 4, end is 8, start drops to 3, and the
    // span covers "@Bob ". From input, the '@' is inserted first and start moves past it.
    private void onSelectAtPerson(AddressModel AddressModel, boolean triggledFromInput) {
        if (AddressModel != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(mEtMessageContentView.getText());
            int start = mEtMessageContentView.getSelectionStart();
            if (!triggledFromInput) {
                if (start > 0) {
                    char c = ssb.charAt(start - 1);
                    if (c != '@') {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                ssb.insert(start, "@");
                start++;
            }
            String name = AddressModel.getName() + " ";
            int nameLength = name.length();
            ssb.insert(start, name);
            int end = start + nameLength;
            start--;
            AddressSpan span = new AddressSpan(getActivity());
            span.setAddressModel(AddressModel);
            ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEtMessageContentView.setText(ssb);
            mEtMessageContentView.setSelection(end);
            mEtMessageContentView.setCursorVisible(true);
            showSoftInput(mEtMessageContentView);
        }
    }

    // A null label clears the beebox and counts as a change only when one was set; a different
    // non-null label object also counts as a change. Addresses packed with the result join the To
    // panel.
    private void onBeeboxPicked(int requestCode, int resultCode,
                                Intent data) {

        if (resultCode == Activity.RESULT_OK && data != null) {
            LabelModel mailLabelModel = data.getParcelableExtra("PICKED_BEE_BOX");
            if (mailLabelModel == null) {
                if (getComposeUiData().mCurrentLabel != null) {
                    getComposeUiData().isDataChanged = true;
                }
            } else {
                if (getComposeUiData().mCurrentLabel != mailLabelModel && mailLabelModel != null) {
                    getComposeUiData().isDataChanged = true;
                }
            }
            getComposeUiData().mCurrentLabel = mailLabelModel;
            refreshBeeboxView();
            @SuppressWarnings("unchecked") final
            ArrayList<AddressModel> AddressModels = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");

            if (AddressModels != null && AddressModels.size() > 0) {
                addToAddresses(AddressModels, true);
                refreshTvSendState();
                getComposeUiData().isDataChanged = true;
            }
        }
    }

    // An empty result changes nothing; otherwise the addresses go to the panel chosen by the
    // request code.
    private void onContactPicked(int requestCode, int resultCode,
                                 Intent data) {

        if (resultCode == Activity.RESULT_OK && data != null) {
            @SuppressWarnings("unchecked") final
            ArrayList<AddressModel> AddressModels = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
            if (AddressModels == null || AddressModels.size() == 0) {
                return;
            }
            getComposeUiData().isDataChanged = true;
            switch (requestCode) {

                case 10001:
                    addToAddresses(AddressModels, true);
                    break;
                case 10002:
                    addCCAddresses(AddressModels, true);
                    break;
                case 10003:
                    addBCCAddresses(AddressModels, true);
                    break;
                default:
                    break;
            }
            refreshTvSendState();
        }
    }

    // Built once and anchored to the footer. The first option saves the draft. The second has a
    // different label in draft mode and closes without saving after clearing snapshot data.
    private void showDialogForDraft() {
        if (mSaveDraftDialog == null) {
            mSaveDraftDialog = new MorePopupWindowV2(getActivity(), getView().findViewById(R.id.footer));
        }
        if (!mSaveDraftDialog.isShowing()) {
            mSaveDraftDialog.clearOperate();
            mSaveDraftDialog.addOperate(
                    getString(R.string.message_draft_save_action),
                    R.drawable.alm_draft_folder_normal,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSaveDraftDialog.hide();
                            executeDraftSave();
                        }
                    });
            mSaveDraftDialog.addOperate(
                    mCurrentCompostType == ComposeTypeValue.ValueEditDraft ?
                            getString(R.string.message_draft_give_out_action) :
                            getString(R.string.message_draft_delete_action),
                    R.drawable.alm_delete_draft_normal,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSaveDraftDialog.hide();
                            getActivity().finish();
                            onCleanExceptionData();
                        }
                    });
            mSaveDraftDialog.show();
        }
    }

    // Saves mCurrentNewMailModel and clears snapshot data without waiting for the result; the
    // activity closes on success and on failure.
    private void executeDraftSave() {
        try {
            patchNewDrafrModel();

            SDKListener<Long> listener = new SDKListener<Long>() {
                @Override
                public void onSuccess(Long id) {
                    if (isFragmenValide()) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }

                @Override
                public void onException(SdkException e) {
                    if (isFragmenValide()) {
                        getActivity().finish();
                        e.printStackTrace();
                    }
                }
            };
            AlimeiSdk.getMailApi(mUserAccountModel.accountName).saveMailDraft(mCurrentNewMailModel, true, listener);
            onCleanExceptionData();
        } catch (Exception e) {
            Logger2.logError("MessageCompose", e);
        }
    }

    // Runs at most once per fragment because of isexecuteMessageSend. It builds the model, picks
    // the account to send through, queues the send, records the addresses and clears snapshot
    // data.
    private void executeMessageSend() {
        if (isexecuteMessageSend) {
            return;
        }
        isexecuteMessageSend = true;

        try {
            PerformanceMonitor.getInstance().begin("发送邮件耗时");
            patchNewMailModel();

            SDKListener<Long> listener = new SDKListener<Long>() {
                @Override
                public void onSuccess(Long id) {
                    PerformanceMonitor.getInstance().end("发送邮件耗时");
                    if (isFragmenValide()) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }

                @Override
                public void onException(SdkException e) {
                    try {
                        PerformanceMonitor.getInstance().end("发送邮件耗时");
                        PerformanceMonitor.getInstance().commitFailure("send_mail_failed",
                                e.getErrorType().getCode(), e.getErrorMsg(), 4);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (isFragmenValide()) {
                        getActivity().finish();
                        e.printStackTrace();
                    }
                }
            };
            // Main senders go through the default account, POP senders through their parent
            // account, and Imap senders through their own name; with no sender the current account
            // is used.
            String defaultAccount = mUserAccountModel.accountName;
            if (getComposeUiData().mSendMailAccount != null) {
                // 根据不同的发送账户，需要查找对应的发送账户名称
                if (SendMailAccount.Type.Main == getComposeUiData().mSendMailAccount.type) {
                    defaultAccount = AlimeiSdk.getAccountApi().getDefaultAccountName();
                } else if (SendMailAccount.Type.ImapPop == getComposeUiData().mSendMailAccount.type) {
                    defaultAccount = getComposeUiData().mSendMailAccount.parentAccount;
                } else if (SendMailAccount.Type.Imap == getComposeUiData().mSendMailAccount.type) {
                    defaultAccount = getComposeUiData().mSendMailAccount.accountName;
                } else if (SendMailAccount.Type.MainPop == getComposeUiData().mSendMailAccount.type) {
                    defaultAccount = getComposeUiData().mSendMailAccount.parentAccount;
                }
            }
            // The send is asynchronous: the address record and the snapshot cleanup run right
            // after queuing, not after success.
            AlimeiSdkProvider.getMailApi(defaultAccount).sendMail(mCurrentNewMailModel, listener);

            insertSendLookup();
            onCleanExceptionData();
        } catch (OutOfMemoryError error) {
            DebugLog.error("MessageCompose", error);
            if (isFragmenValide()) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    private boolean hashDraftChanged() {
        return getComposeUiData().isDataChanged;
    }

    public void onBack() {
        // Back first closes an open draft dialog.
        if (mSaveDraftDialog != null && mSaveDraftDialog.isShowing()) {
            mSaveDraftDialog.hide();
            return;
        }

        closeInputMethod();

        // Feedback compose saves nothing; it resets the touch flags and closes with the exit
        // animation.
        if (mCurrentCompostType == ComposeTypeValue.ValueFeedback) {
            resetInputStatus();
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
            }
            return;
        }

        // Whether or not a draft is being edited, unchanged data clears the snapshot and closes,
        // while changed data opens the save dialog. patchNewMailModel runs first, so a save from
        // that dialog has current content.
        try {
            patchNewMailModel();
            if (getComposeUiData().mDraftObject != null) {
                if (hashDraftChanged()) {
                    showDialogForDraft();
                    resetInputStatus();
                    return;
                }
                onCleanExceptionData();
            } else {
                if (!hashDraftChanged()) {
                    onCleanExceptionData();
                } else {
                    showDialogForDraft();
                    resetInputStatus();
                    return;
                }
            }
        } catch (OutOfMemoryError e) {
            DebugLog.logError("MessageCompose", e);
            if (!isFragmenValide()) {
                return;
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
            }
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
            activity.overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
        }
    }

    private void resetInputStatus() {
        getComposeUiData().isContentEditTextClicked = false;
        getComposeUiData().isSubjectEditTextClicked = false;
    }

    // Decodes as UTF-8 form data, so both "%20" and "+" become a space.
    private String decode(String encoded) throws UnsupportedEncodingException {
        return URLDecoder.decode(encoded, "UTF-8");
    }

    // HTML is preferred, and plain text is escaped so it shows literally. The quote area is shown,
    // and the WebView gets the full text together with a copy that has script blocks removed.
    private void displayQuotedText(String textBody, String htmlBody) {
        String text = null;
        boolean plainTextFormat = TextUtils.isEmpty(htmlBody);
        text = plainTextFormat ? textBody : htmlBody;
        if (text != null) {
            if (plainTextFormat) {
                text = EmailDataFormat.escapeHtml(text);
            }
            mQuotedTextArea.setVisibility(View.VISIBLE);
            if (mQuotedTextWebview != null) {
                TitleBarJsConfig jsConifg = new TitleBarJsConfig();
                if (getActivity() != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Page width is in scaled units and the font is 18 scaled by the user's font
                    // scale. Example: width 1080, density 3.0 and scaledDensity 3.3 give a page
                    // width of about 327 and a font size of 19.8.
                    jsConifg.pageWidth = metrics.widthPixels / metrics.scaledDensity;
                    jsConifg.fontSize = metrics.scaledDensity * 18 / metrics.density;
                }
                mQuotedTextWebview.loadContent((String) text, text.replaceAll("<script[^>]*?>[\\s\\S]*?</script>", ""), jsConifg);
            }
        }
    }

    // Merges the quoted mail into the editable body and hides the quote area. isTriggledEditQuote
    // then forces an HTML body and turns off includeQuotedText.
    private void actionEditQuote() {
        if (getComposeUiData().mReplyOrForwardObject != null) {
            getComposeUiData().isTriggledEditQuote = true;
            mQuotedTextArea.setVisibility(View.GONE);
            mQuotedTextWebview.setVisibility(View.GONE);
            mEditQuotedTextButton.setVisibility(View.GONE);
            boolean plainTextFormat = TextUtils.isEmpty(getComposeUiData().mReplyOrForwardObject.htmlContent);
            String quotedText = plainTextFormat ? getComposeUiData().mReplyOrForwardObject.textContent
                    : getComposeUiData().mReplyOrForwardObject.htmlContent;
            String content = mEtMessageContentView.getText().toString();
            if (plainTextFormat) {
                mEtMessageContentView.setText(content + "\n\n\n" + quotedText);
            } else {
                // The user's text is escaped and wrapped in a userinput div, followed by the quote
                // header and the stripped quote.
                content = "<div class=\"userinput\">" + EmailDataFormat.escapeHtml(content) + "</div>";
                quotedText = formatHtmlBeforeEdit(quotedText);
                String BODY_CONTENT = content + buildQuoteHeader() + quotedText;
                showHtmlInput(BODY_CONTENT);
            }
        }
    }

    // Removes style, head and script blocks and the html tags, so only body markup reaches the
    // editor; null gives an empty string.
    private String formatHtmlBeforeEdit(String body) {
        String result = "";
        if (body == null) {
            return result;
        }
        result = body.replaceAll("<style[^>]*?>[\\s\\S]*?</style>", "")
                .replaceAll("<head[^>]*?>[\\s\\S]*?</head>", "")
                .replaceAll("<script[^>]*?>[\\s\\S]*?</script>", "")
                .replaceAll("<html[^>]*>", "").replaceAll("</html>", "");
        return result;
    }

    // Images load through NetworkImageGetter, bounded by getMaximumThumbnailWidth. Any failure
    // closes the compose screen.
    private void showHtmlInput(String body) {
        SpannableStringBuilder text = null;
        try {
            int maxCountTimes = getMaximumThumbnailWidth();
            text = MailHtml.fromHtml(body, new NetworkImageGetter(
                    getActivity(), mEtMessageContentView.getEditText(), body, maxCountTimes), null, maxCountTimes);
            mEtMessageContentView.setText(text);
        } catch (Throwable e) {
            DebugLog.logError("MessageCompose", e);
            if (isFragmenValide() && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    // Same conversion as showHtmlInput, but the result is appended after the existing body.
    private void appendHtmlSignature(String body) {
        SpannableStringBuilder text = null;
        try {
            int maxCountTimes = getMaximumThumbnailWidth();
            text = MailHtml.fromHtml(body, new NetworkImageGetter(getActivity(), mEtMessageContentView.getEditText(), body,
                    maxCountTimes), null, maxCountTimes);
            mEtMessageContentView.append(text);
        } catch (Throwable e) {
            DebugLog.logError("MessageCompose", e);
            if (isFragmenValide() && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    // Gives an empty string when there is no source mail; otherwise it builds from, date, to and
    // subject lines after a divider.
    private String buildQuoteHeader() {
        StringBuffer header = new StringBuffer();
        if (getComposeUiData().mReplyOrForwardObject != null) {
            header.append("<br>--------------------------<br>");
            header.append("<div class=\"quoteHeader\">");
            header.append("<strong>").append(getString(R.string.message_view_from_label)).append("</strong>");
            header.append(getHtmlDisplayAddress(getComposeUiData().mReplyOrForwardObject.from));
            header.append("<br>");
            header.append("<b>").append(getString(R.string.message_view_date_label)).append("</b>");
            header.append(DateFormats.formatTimestamp(getActivity(), getComposeUiData().mReplyOrForwardObject.timeStamp));
            header.append("<br>");
            header.append("<b>").append(getString(R.string.message_view_to_label)).append("</b>");
            List<AddressModel> addrs = getComposeUiData().mReplyOrForwardObject.to;
            if (addrs != null) {
                for (int i = 0; i < addrs.size(); i++) {
                    header.append(getHtmlDisplayAddress(addrs.get(i)));
                    if (i < addrs.size() - 1) {
                        header.append(",");
                    }
                }
            }
            header.append("<br>");
            header.append("<b>").append(getString(R.string.message_view_subject_label)).append("</b>");
            header.append(getComposeUiData().mReplyOrForwardObject.subject);
            header.append("<br>");
            header.append("</div>");
            header.append("<br>").append("<br>");
        }
        return header.toString();
    }

    // Example: alias Ann with address A gives "Ann&lt;A&gt;", so the angle brackets show as text.
    private String getHtmlDisplayAddress(AddressModel addressModel) {
        String disPlayAddress = "";
        if (addressModel == null) {
            return disPlayAddress;
        }
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(addressModel.alias)) {
            buffer.append(addressModel.alias);
        }
        buffer.append("&lt;").append(addressModel.address).append("&gt;");
        disPlayAddress = buffer.toString();
        return disPlayAddress;
    }

    // The shorter screen side minus 13 dp on each side. Example: 1080×1920 at density 3 gives 1080
    // − 2 × 39 = 1002 px.
    public int getMaximumThumbnailWidth() {
        DisplayMetrics metrics = DimensionUtils.getDisplayMetrics(getActivity());
        int maxWidth = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        return maxWidth - (DimensionUtils.dpToPx(getActivity(), 13) * 2);
    }

    // Matches attachments by name. Example: existing [a.pdf] with source [a.pdf, b.png] and
    // isaddAll true adds b.png; with false, a.pdf is deleted through deleteAttachment. Returns
    // whether anything changed.
    private boolean processSourceMessageAttachments(List<AttachmentModel> attachments,
                                                    List<AttachmentModel> sourceAttachments, boolean isaddAll) {
        boolean changeStatus = false;
        Map<String, AttachmentModel> attachmentLists = new HashMap<String, AttachmentModel>();
        for (AttachmentModel attachment : attachments) {
            attachmentLists.put(attachment.name, attachment);
        }
        if (isaddAll) {
            for (AttachmentModel sourceAttachment : sourceAttachments) {
                if (!attachmentLists.containsKey(sourceAttachment.name)) {
                    attachments.add(sourceAttachment);
                    changeStatus = true;
                }
            }
        } else {
            for (AttachmentModel sourceAttachment : sourceAttachments) {
                if (attachmentLists.containsKey(sourceAttachment.name)) {
                    deleteAttachment(attachments, attachmentLists.get(sourceAttachment.name));
                    changeStatus = true;
                }
            }
        }
        return changeStatus;
    }

    // When the body ends with the signature, the cursor goes before it and before any newlines
    // just ahead of it; otherwise it goes to the end. Example: "Hi\n\n\nSIG" with source "SIG"
    // gives result 5, and walking back over the three newlines stops at 2, right after "Hi".
    private void setMessageContentSelection(String source) {
        int length = mEtMessageContentView.length();
        if (!TextUtils.isEmpty(source)) {
            int sourceLength = source.length();
            int result = length - sourceLength;
            if (result >= 0) {
                CharSequence text = mEtMessageContentView.getText();
                int i = 0;
                while (i < sourceLength && text.charAt(result + i) == source.charAt(i)) {
                    i++;
                }
                if (i == sourceLength) {
                    each:
                    for (length = result; length > 0;) {
                        if (text.charAt(length - 1) == '\n') {
                            length--;
                        } else {
                            break each;
                        }
                    }
                }
            }
        }
        mEtMessageContentView.setSelection(length, length);
    }

    // Loads attachment metadata off the UI thread, and posts every view or list change back to the
    // UI thread.
    private class LoadAttachmentTask implements Runnable {
        private List<Uri> uriList;

        LoadAttachmentTask(List<Uri> uri) {
            super();
            uriList = uri;
        }

        @Override
        public void run() {
            if (uriList == null || uriList.isEmpty()) return;
            for (Uri uri : uriList) {
                // Stops if the fragment is detached while running.
                if (getActivity() == null) return;
                AttachmentModel atta = loadAttachmentInfo(uri);
                if (atta == null) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.message_compose_attachment_not_exist,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    continue;
                }
                // Files over getMaxAttachmentSize are refused with a toast; this task does not
                // apply addAttachment's running-total limit.
                if (atta.size > mUserAccountModel.getMaxAttachmentSize()) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    getActivity(),
                                    getActivity().getString(R.string.message_compose_attachment_size,
                                            mUserAccountModel.getMaxAttachmentSize() / 1024 / 1024),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    continue;
                }
                final AttachmentModel loaded = atta;
                // The list is changed on the UI thread, where the rest of the code reads it.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        getComposeUiData().mAttachments.add(loaded);
                    }
                });
                updateItemInUI(uri);
            }
            // loadFinished turns send back on once all URIs are processed, including refused ones.
            loadFinished();
        }

        private void runOnUi(Runnable r) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(r);
            }
        }

        private void updateItemInUI(final Uri uri) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    updateAttachmentUi();
                    setSendButtonEnable(false);
                }
            });
        }

        private void loadFinished() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    invalidateAttachmentUi();
                    setSendButtonEnable(true);
                }
            });
        }
    }

    // Decodes bounds first, then picks a sample size along the limiting side. Example: 4000×3000
    // into 1000×1000 gives 4000 × 1000 > 3000 × 1000, so width limits and inSampleSize is 4000 /
    // 1000 = 4. The stream is reopened because the bounds pass consumed it.
    private Bitmap getPreviewAttachmentWithSize(Context context, AttachmentModel attachment, int maxHeight,
                                                int maxWidth) {
        ByteArrayOutputStream outputBitmap = new ByteArrayOutputStream();
        Bitmap bitmap = null;
        AttachmentInfo attr = new AttachmentInfo(context, attachment);
        if (attr.mAllowImageView) {
            if (attachment.contentUri != null) {
                InputStream inputStream = null;
                Bitmap currentBitmap = null;
                try {
                    inputStream = context.getContentResolver()
                            .openInputStream(Uri.parse(attachment.contentUri));
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inJustDecodeBounds = true;
                    currentBitmap = BitmapFactory.decodeStream(inputStream, null, options1);

                    int sourceWidth = options1.outWidth;
                    int sourceHeight = options1.outHeight;

                    if (sourceWidth * maxHeight > sourceHeight * maxWidth) {
                        options1.inSampleSize = sourceWidth / maxWidth;
                    } else {
                        options1.inSampleSize = sourceHeight / maxHeight;
                    }
                    options1.inJustDecodeBounds = false;
                    inputStream = context.getContentResolver()
                            .openInputStream(Uri.parse(attachment.contentUri));
                    currentBitmap = BitmapFactory.decodeStream(inputStream, null, options1);
                    return currentBitmap;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (outputBitmap != null) {
                            outputBitmap.flush();
                            outputBitmap.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // a stream that fails to close yields no preview
                        return bitmap;
                    }
                }
            }
        }
        return bitmap;
    }

    // True when the attachment has both a contentId and a content URI.
    private boolean isContentAttachment(AttachmentModel attachment) {
        // contentId为null，非<img>或附件内容有引入到邮件内容列表；
        // 反之，则为邮件内容。
        boolean result = false;
        if (!TextUtils.isEmpty(attachment.contentId) && !TextUtils.isEmpty(attachment.contentUri)) {
            result = true;
        }
        return result;
    }

    // Async callbacks check this before touching views or the activity.
    private boolean isFragmenValide() {
        return getActivity() != null && isAdded();
    }

    // Code 101 is the debounced snapshot. It picks HTML on the same flags as patchNewMailModel,
    // except the signature flag, and stores recipients, subject, body and isNewMail through
    // ComposeUiData.save.
    private class UiHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // 100 closes the host activity.
                case 100:
                    getActivity().finish();
                    break;
                case 101:
                    if (isFragmenValide()) {
                        ArrayList<AttachmentModel> mResourceAttachments = new ArrayList<AttachmentModel>();
                        mResourceAttachments.addAll(getComposeUiData().mOriginalAttachments);
                        mResourceAttachments.addAll(getComposeUiData().mResourceAttachments.values());

                        String htmlBody = null;
                        String textBody = null;
                        if (getComposeUiData().isTriggleRichEdit || getComposeUiData().isTriggledAtPerson
                                || getComposeUiData().isTriggledEditQuote
                                || mCurrentCompostType == ComposeTypeValue.ValueEditDraft) {
                            htmlBody = MailHtml.toHtml(mEtMessageContentView.getText());
                            if (mResourceAttachments != null) {
                                for (AttachmentModel mModel : mResourceAttachments) {
                                    htmlBody = htmlBody.replace("src=\"" + mModel.contentUri + "\"", "src=\"cid:"
                                            + mModel.contentId + "\"");
                                }
                            }
                        } else {
                            textBody = mEtMessageContentView.getText().toString();
                            if (mCurrentCompostType == ComposeTypeValue.ValueFeedback) {
                                textBody += "\n\n\n" + getFeedbackString();
                            }
                        }

                        getComposeUiData().save(mToRecipientsPanel.getAllRecipient(),
                                mCcRecipientsPanel.getAllRecipient(), mBccRecipientsPanel.getAllRecipient(),
                                mEtSubjectView.getText().toString(), htmlBody, textBody, isNewMail);

                    }
                    break;
            }
        }
    }
}
