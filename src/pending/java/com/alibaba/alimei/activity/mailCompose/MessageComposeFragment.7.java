package com.alibaba.alimei.activity.mailCompose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.base.util.FileTypeUtils;
import com.alibaba.alimei.chips.RecipientsPanel;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.attachment.AttachmentFiles;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.contact.SendMailAccount;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.widget.mail.RecipientsAddressPanel;
import com.alibaba.alimei.widget.mail.TitleBarWebView;
import com.alibaba.alimei.widget.mail.richtext.MailHtml;
import com.alibaba.alimei.widget.richedit.RichEditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends AbsBaseFragment implements View.OnClickListener,
        RecipientsPanel.ChipsChangeListener {
    protected RecipientsAddressPanel mToRecipientsPanel;
    protected RecipientsAddressPanel mCcRecipientsPanel;
    protected RecipientsAddressPanel mBccRecipientsPanel;
    protected EditText mEtSubjectView;
    private RichEditText mEtMessageContentView;
    private CheckBox mIncludeQuotedTextCheckBox;
    private TitleBarWebView mQuotedTextWebview;

    private ComposeTypeValue mCurrentCompostType;

    private EventListener mDownloadEventListener;
    private Handler mUiHandler;
    private UserAccountModel mUserAccountModel;
    private final NewMailModel mCurrentNewMailModel;
    private CompressType mCompressType = CompressType.BIG;

    protected enum ComposeTypeValue {
        NewMail, ValueShareEmail, ValueReply, ValueReplyAll, ValueFeedback, ValueEditDraft, ValueForward, ValueRecover, ValueAttachmentForward,
    };

    // Copies the editor state into mCurrentNewMailModel. Fields set only under a condition
    // (proxySender, id, isForwardCalendar, referItemId, beeboxes) are never reset here, so values
    // from an earlier call stay.
    private void patchNewMailModel() {
        mCurrentNewMailModel.to = mToRecipientsPanel.getAllRecipient();
        mCurrentNewMailModel.cc = mCcRecipientsPanel.getAllRecipient();
        mCurrentNewMailModel.bcc = mBccRecipientsPanel.getAllRecipient();
        mCurrentNewMailModel.subject = mEtSubjectView.getText().toString();

        if (getComposeUiData().mSendMailAccount != null) {
            AddressModel proxySender = new AddressModel();
            // An empty alias falls back to the name derived from accountName.
            proxySender.alias = TextUtils.isEmpty(getComposeUiData().mSendMailAccount.alias) ? EmailDataFormat.getAliasFromAddress(getComposeUiData().mSendMailAccount.accountName) : getComposeUiData().mSendMailAccount.alias;
            proxySender.address = getComposeUiData().mSendMailAccount.accountName;

            // 只有代理发信的时候，才把 proxySender 传进去；
            if (SendMailAccount.Type.Imap == getComposeUiData().mSendMailAccount.type) {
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
            // from is set whenever a send account is chosen, while proxySender is set only for the
            // three listed types with slaveType 1.
            mCurrentNewMailModel.from = proxySender;
        }

        ArrayList<AttachmentModel> attachmentModelList = new ArrayList<AttachmentModel>();
        attachmentModelList.addAll(getComposeUiData().mOriginalAttachments);
        attachmentModelList.addAll(getComposeUiData().mResourceAttachments.values());
        // HTML is built when any rich edit, at-person, quote edit or signature flag is set, or
        // when editing a draft. Otherwise only plain text is sent, and only that branch appends
        // the feedback string.
        if (getComposeUiData().isTriggleRichEdit ||getComposeUiData().isTriggledAtPerson
                ||getComposeUiData().isTriggledEditQuote || mCurrentCompostType==ComposeTypeValue.ValueEditDraft || getComposeUiData().isTriggleRichSignature) {
            String htmlcontent = MailHtml.toHtml(mEtMessageContentView.getText());
            if(attachmentModelList!=null){
                for(AttachmentModel attachmentModel:attachmentModelList){
                    // The editor shows inline images by their local contentUri. Rewriting each
                    // exact src="uri" to src="cid:contentId" makes the sent HTML point at the
                    // attachment parts.
                    htmlcontent = htmlcontent.replace("src=\""+attachmentModel.contentUri+"\"","src=\"cid:"+attachmentModel.contentId+"\"");
                }
            }
            mCurrentNewMailModel.htmlContent = htmlcontent;
            // The plain text is kept alongside the HTML.
            mCurrentNewMailModel.textContent = mEtMessageContentView.getText().toString();
        }else{
            mCurrentNewMailModel.textContent = mEtMessageContentView.getText().toString();
            if(mCurrentCompostType == ComposeTypeValue.ValueFeedback){
                mCurrentNewMailModel.textContent += "\n\n\n" + getFeedbackString();
            }
        }

        // Quoted text is added only when the box is ticked, the quote was not edited into the
        // body, and this is not a draft edit.
        mCurrentNewMailModel.includeQuotedText = ((!getComposeUiData().isTriggledEditQuote) && (mIncludeQuotedTextCheckBox.isChecked())) && (mCurrentCompostType != ComposeTypeValue.ValueEditDraft);
        mCurrentNewMailModel.attachments = attachmentModelList;
        // Rebuilt on every call. Each new attachment goes through compressPictureAtachment first,
        // so the URI added may be that of a saved copy.
        mCurrentNewMailModel.newAttachmentUris = new ArrayList<Uri>();
        if(getComposeUiData().mAttachments!=null) {
            for (AttachmentModel attachmentModel : getComposeUiData().mAttachments) {
                AttachmentModel attachmentModel1 = compressPictureAtachment(attachmentModel);
                mCurrentNewMailModel.newAttachmentUris.add(Uri.parse(attachmentModel1.contentUri));
            }
        }
        if(getComposeUiData().mDraftObject!=null && mCurrentCompostType == ComposeTypeValue.ValueEditDraft){
            mCurrentNewMailModel.id = getComposeUiData().mDraftObject.id ;
            mCurrentNewMailModel.sourceId = getComposeUiData().mDraftObject.sourceId;
        }
        // This runs after the draft branch, so a reply or forward source overrides the draft's
        // sourceId.
        if(getComposeUiData().mReplyOrForwardObject!=null){
            mCurrentNewMailModel.sourceId = getComposeUiData().mReplyOrForwardObject.getId();
        }
        if (!TextUtils.isEmpty(getComposeUiData().mCalendarServerId)) {
            mCurrentNewMailModel.isForwardCalendar = true;
            mCurrentNewMailModel.referItemId = getComposeUiData().mCalendarServerId;
        }
        if(getComposeUiData().mCurrentLabel!=null){
            if(mCurrentNewMailModel.beeboxes==null){
                mCurrentNewMailModel.beeboxes = new ArrayList<>();
            }
            // beeboxes ends up holding only the current label.
            mCurrentNewMailModel.beeboxes.clear();
            mCurrentNewMailModel.beeboxes.add(getComposeUiData().mCurrentLabel);
        }
    }

    // Returns -1 when the package is not found.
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

    // Returns an empty string when the package is not found.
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

    // Downloads only resource attachments that have no local copy, have a contentId and have an
    // empty contentUri. The observer is registered just before the first such download.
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

    private void registerDownloadObserver() {
        // The listener is created and registered once; later calls reuse it.
        if (null == mDownloadEventListener) {
            mDownloadEventListener = new EventListener() {
                @Override
                public void onEvent(EventMessage message) {
                    if ("basic_AttachmentDownload".equals(message.type)) {
                        // Code 2 reloads at once.
                        if (message.code == 2) {
                            loadDraftAttachmentFromLocal();
                        } else if (message.code == 1) {
                            // Code 1 copies the downloaded contentUri into the entry with the same
                            // id.
                            if (message.data instanceof AttachmentModel) {
                                AttachmentModel attachment = (AttachmentModel) message.data;
                                Long attId = attachment.id;
                                if (getComposeUiData().mResourceAttachments.containsKey(attId)) {
                                    getComposeUiData().mResourceAttachments.get(attId).contentUri = attachment.contentUri;
                                    getComposeUiData().mLoadSuccessResourceAttachments.add(attachment);
                                }
                            }
                            if (getComposeUiData().mLoadSuccessResourceAttachments != null && getComposeUiData().mResourceAttachments.values() != null) {
                                // The reload waits until the count of loaded attachments equals
                                // the count of resource attachments.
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

    private void checkSingleInnerAttachment(AttachmentModel attachment) {
        // With the quoted web view visible and no draft being edited, the image goes to the web
        // view by contentId. Otherwise the body is rendered again with this one image filled in.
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

    // Returns the same model, changed in place. A null model or null contentUri comes back
    // untouched. For images, sample size 1 copies the stream as is. Any other size decodes at
    // 1/inSampleSize per side in RGB_565, so size 2 turns 4000x3000 into 2000x1500. The result is
    // re-encoded at quality 100, as PNG only for "image/png" and as JPEG otherwise. Non-image
    // types not starting with "file" are copied through saveFileStream.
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

                    options.inSampleSize = getCompressSampleSizeByType(mCompressType);
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bit = BitmapFactory.decodeStream(bisIn, null, options);
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                    if(attachmentModel.contentType.equals("image/png")){
                        compressFormat = Bitmap.CompressFormat.PNG;
                    }
                    // If decoding yields null or compress fails, contentUri keeps the original
                    // URI.
                    if(null!=bit &&  bit.compress(compressFormat, 100, baos)){
                        bis = new ByteArrayInputStream(baos.toByteArray());
                        attachmentModel.contentUri = AttachmentFiles.saveImageStream(getActivity(), mUserAccountModel.getId(), bis, attachmentModel.name).toString();
                    }
                }
            }else if (!attachmentModel.contentType.startsWith("file")) {
                try {
                    InputStream is = getActivity().getContentResolver().openInputStream(Uri.parse(attachmentModel.contentUri));
                    attachmentModel.contentUri = AttachmentFiles.saveFileStream(getActivity(), mUserAccountModel.getId(), is, attachmentModel.name).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // This runs after the bytes were copied out of baos, so closing streams and recycling
            // the bitmap here cannot affect the saved copy.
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
        ArrayList<AttachmentModel> images = new ArrayList<AttachmentModel>();
        Context context = AlimeiSdk.getContext();
        try {
            // Any Throwable, including a null mAttachments, is logged, and the images found so far
            // are returned.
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

    // A null list or a null entry is skipped, but an entry whose address is null fails the check.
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

    private boolean isInputSubjectToLong() {
        String subject = mEtSubjectView.getText().toString();
        if (subject != null) {
            int subjectLength = subject.length();
            // Counts UTF-16 chars, so 255 passes and 256 fails.
            if (subjectLength > 255) {// 最长字符长度 255
                return true;
            }
        }
        return false;
    }

    private boolean isInputContentToLong() {
        String content = mEtMessageContentView.getText().toString();
        if (content != null) {
            int contentByteLenght = content.getBytes().length;
            // Measures bytes in the platform default charset against 4.5 * 1024 * 1024 =
            // 4,718,592, compared as a double.
            if (contentByteLenght > 1024 * 1024 * 4.5) {// 最长字节长度 4.5M
                return true;
            }
        }
        return false;
    }

    private boolean isAttachmentCountToLong() {
        // Counts new and original attachments together; 50 passes, 51 fails.
        int attachmentLength = getComposeUiData().mAttachments.size() + getComposeUiData().mOriginalAttachments.size();
        return attachmentLength > 50;
    }

    /**
     * 是否有一个附件大于账号的大小限制
     */
    private boolean isOneAttachmentSizeToBig() {
        boolean isOneAttachmentSizeToBigFlag = false;
        // Only new attachments are checked against the account limit; original ones are not.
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
        int allAttachmentSize = 0;
        // Sums only mAttachments, unlike isBodyAndAttachmentSizeTooBig, which also adds original
        // attachments and the body.
        for (AttachmentModel attachmentModel : getComposeUiData().mAttachments) {
            allAttachmentSize += attachmentModel.size;
        }
        return allAttachmentSize;
    }

    /**
     * body 大小和  附件大小
     */
    private boolean isBodyAndAttachmentSizeTooBig() {

        // Summed in a long. For example, 3,000,000 bytes of attachments plus a 1,000,000-byte body
        // gives 4,000,000, which is then compared with getMaxMailSize.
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

    protected void onSaveUi() {
        // Removing the pending 101 before posting means rapid calls fire once, 1500 ms after the
        // last one. Feedback never schedules it.
        if(mCurrentCompostType != ComposeTypeValue.ValueFeedback){
            mUiHandler.removeMessages(101);
            mUiHandler.sendEmptyMessageDelayed(101,1500);
        }

    }

    private void onCleanExceptionData() {
        if (mCurrentCompostType != ComposeTypeValue.ValueFeedback) {
            final Handler uiHandler = mUiHandler;
            // The pending message from onSaveUi is dropped before cleanup, so it cannot fire after
            // the data is cleaned.
            uiHandler.removeMessages(101);
            ComposeUiData.cleanExceptionData();
        }
    }
}
