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

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends AbsBaseFragment implements View.OnClickListener,
        RecipientsPanel.ChipsChangeListener {
    protected static final String TAG = "MessageCompose";

    // Maps an incoming intent action to the kind of compose screen. A HashMap lookup of an action
    // that was never put here returns null, so every action this screen accepts needs an entry.
    private static final HashMap<String, ComposeTypeValue> sActionMaps = new HashMap<String, ComposeTypeValue>();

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
        // Platform view and send actions from other apps are all treated as a share into a new
        // mail.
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
        // The in-app standard mail action used by actionSendMail maps to ValueShareEmail, like the
        // platform SEND actions, and not to NewMail. Its recipient, subject, body and stream
        // extras therefore follow the share path.
        sActionMaps.put(ACTION_NEW_STANDARD_MAIL, ComposeTypeValue.ValueShareEmail);
        sActionMaps.put(ACTION_RECOVER, ComposeTypeValue.ValueRecover);
        sActionMaps.put(ACTION_ATTACHMENT_FORWARD, ComposeTypeValue.ValueAttachmentForward);
        // This is a single-column projection, so "_size" sits at index 0. That index must stay
        // equal to ATTACHMENT_META_SIZE_COLUMN_SIZE.
        ATTACHMENT_META_SIZE_PROJECTION = new String[]{"_size"};
    }

    public static final int ACTIVITY_REQUEST_PICK_CAMERA_ATTACHMENT = 2;
    public static final int ACTIVITY_REQUEST_PICK_FILE_ATTACHMENT = 3;
    public static final int ACTIVITY_REQUEST_PICK_PHOTO_ATTACHMENT = 4;
    public static final int ACTIVITY_REQUEST_PICK_VEDIO_ATTACHMENT = 5;
    public static final int ACTIVITY_REQUEST_PICI_ATTACHMENT = 6;
    public static final int ACTIVITY_REQUEST_VIEW_ATTACHMENT = 7;
    public static final int ACTIVITY_REQUEST_PICK_INNER_IMAGE = 8;

    protected static final String EXTRA_FROM_WITHIN_APP = "from_within_app";

    protected static final String EXTRA_LOCAL_ID = "local_id";
    protected static final String EXTRA_SERVER_ID = "server_id";
    public static final String EXTRA_ATTACHMENT_ID = "attachment_id";
    public static final String EXTRA_CALENDAR_SERVER_ID = "calendar_server_id";
    // This is the column index into ATTACHMENT_META_SIZE_PROJECTION. Change both together.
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

    private TextView mEtBeebox;

    private RichEditText mEtMessageContentView;
    private TitleBarWebView mQuotedTextWebview;
    private CheckBox mIncludeQuotedTextCheckBox;
    private View mQuotedTextArea;
    private AttachmentHorizontalListPanel mAttachmentPanel;
    private View mAttachmentContainer;

    private ImageView mIvToPicker;
    private ImageView mIvCcPicker;
    private ImageView mIvBccPicker;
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
    MessageComposeListener mFragmentListener;

    private View mRichOperationView;

    private View mAttachmentAddView;

    private ComposeUiData mComposeUiData;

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
        ValueAttachmentForward
    }

    private final int ORIGN_SAMPLE_SIZE;
    private final int BIG__SAMPLE_SIZE;
    private final int MEDIUM__SAMPLE_SIZE;
    private final int SMALL_SAMPLE_SIZE;
    private CompressType mCompressType = CompressType.BIG;

    private enum CompressType {
        ORIGIN, BIG, MEDIUM, SMALL
    }

    private MorePopupWindowV2 mSaveDraftDialog;
    private View mContactWarningView;
    private View mSelectBeeboxView;
    public String mAction;
    private TextWatcher mSubjectWatcher;
    Intent mIntent;
    private boolean mProviderPhone;

    private Thread mCopresseAttachmentWithPictureThread;

    private final NewMailModel mCurrentNewMailModel;

    private boolean isNewMail;
    private Handler mUiHandler;
    private static final int MESSAGE_COMPLETE_SAVE_MAIL = 100;
    private static final int MESSAGE_DO_DAVE_UI = 101;
    private ComposeTypeValue mCurrentCompostType;
    private final IRichEditText.OnRichEditListener mOnTriggleRichEditListener;

    private final android.view.View.OnKeyListener mMessageContentKeyListener;
    private final TextWatcher mMessageContentWatcher;
    private View.OnFocusChangeListener mMessageContentFocusChangeListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    public boolean mPickingContact;
    public boolean mPickingBeebox;
    public boolean mPickingAtPerson;
    private boolean mSubjectChanged;
    public boolean mPickingInnerImage;

    public interface MessageComposeListener {
        boolean isContainsBeeBox();

        void onClickSelectContact(int requestCode);

        void onClickSelectBeebox(LabelModel labelModel, int to_cc_bcc);

        void onClickSelectFile(int requestCode);

        void onClickSelectPic(int requestCode);

        void onClickSelectAddAttachment(int requestCode);

        void onClickSelectAtPerson(int requestCode);

        void onViewAttachment(ArrayList<AttachmentModel> attachmentModels, int position, int deletePosition);

    }

    AttachmentHorizontalListPanel.OnAttachmentLoadListener mAttachmentLoadListener;

    // Contact, beebox and at-person request codes start at 10001. They do not overlap the
    // attachment request codes 2 to 8 above.
    private static final int PICK_TO_CONTACT_REQUEST_CODE = 10001;
    private static final int PICK_CC_CONTACT_REQUEST_CODE = 10002;
    private static final int PICK_BCC_CONTACT_REQUEST_CODE = 10003;
    private static final int PICK_BEE_BOX_REQUEST_CODE = 10004;
    private static final int PICK_AT_PERSION_REQUEST_CDOE = 10005;
    RecipientsAddressPanel.OnReciepientChangedListener mOnReciepientChangedListener;
    private boolean isexecuteMessageSend;
    private RecipientsAddressPanel.ReciepientEditorFocusListener mEditorFocusListener;

    Html.ImageGetter mImageGetter;

    // Sums the To, Cc and Bcc recipient counts. If a panel throws, summing stops and the partial
    // total is returned. For example, 2 To recipients followed by a failing Cc panel returns 2.
    // Throwables that are not Exceptions are swallowed without any trace.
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

    private EventListener mDownloadEventListener;

    public static final String SPLITE_ALIAS_MAIL = ":";

    // Uses an explicit class name, so the intent bypasses action resolution and always targets
    // that activity in the caller's package. The extra marks the launch as coming from inside the
    // app.
    private static Intent newEmptyIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.alibaba.alimei.mail.activity.MessageComposeOpen");
        intent.putExtra(EXTRA_FROM_WITHIN_APP, true);
        return intent;
    }

    // A failure to start the activity is logged and not rethrown. This includes an activity that
    // cannot be found. The caller gets no signal.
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
        // Any failure only prints a stack trace, and the compose screen is simply not opened.
        try {
            Intent intent = newEmptyIntent(context);
            intent.setAction(ACTION_NEW_STANDARD_MAIL);

            // Null and empty arrays are left out, so the receiver sees the extra as absent rather
            // than empty. The same rule applies to Cc and Bcc.
            if ((toAddress != null) && (toAddress.length > 0))
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, toAddress);

            if ((ccAddress != null) && (ccAddress.length > 0))
                intent.putExtra(android.content.Intent.EXTRA_CC, ccAddress);

            if ((bccAddress != null) && (bccAddress.length > 0))
                intent.putExtra(android.content.Intent.EXTRA_BCC, bccAddress);

            // TextUtils.isEmpty is true for both null and "", so neither puts an HTML body extra.
            if (!TextUtils.isEmpty(mailHtmlText))
                intent.putExtra(android.content.Intent.EXTRA_HTML_TEXT, mailHtmlText);

            if (!TextUtils.isEmpty(mailSubject))
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSubject);

            // A null or empty attachment list puts no EXTRA_STREAM at all.
            if (mailAttachment != null && !mailAttachment.isEmpty()) {
                // putParcelableArrayListExtra takes an ArrayList, so mailAttachment must be an
                // ArrayList at run time for this cast to succeed. If the cast throws, the catch
                // below is reached before startActivity.
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) mailAttachment);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
