package com.alibaba.alimei.activity.mailCompose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.alimei.base.util.DateFormats;
import com.alibaba.alimei.base.util.DimensionUtils;
import com.alibaba.alimei.chips.RecipientsPanel;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lib.res.R;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.widget.MorePopupWindowV2;
import com.alibaba.alimei.widget.mail.RecipientsAddressPanel;
import com.alibaba.alimei.widget.mail.TitleBarJsConfig;
import com.alibaba.alimei.widget.mail.TitleBarWebView;
import com.alibaba.alimei.widget.mail.richtext.MailHtml;
import com.alibaba.alimei.widget.mail.richtext.NetworkImageGetter;
import com.alibaba.alimei.widget.richedit.RichEditText;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends AbsBaseFragment implements View.OnClickListener,
        RecipientsPanel.ChipsChangeListener {

    private UserAccountModel mUserAccountModel;

    protected enum ComposeTypeValue {
        NewMail, ValueShareEmail, ValueReply, ValueReplyAll, ValueFeedback, ValueEditDraft, ValueForward, ValueRecover, ValueAttachmentForward
    }

    private ComposeTypeValue mCurrentCompostType;

    private boolean isNewMail;

    protected RecipientsAddressPanel mToRecipientsPanel;
    protected RecipientsAddressPanel mCcRecipientsPanel;
    protected RecipientsAddressPanel mBccRecipientsPanel;

    protected EditText mEtSubjectView;
    private RichEditText mEtMessageContentView;

    private View mQuotedTextArea;
    private TitleBarWebView mQuotedTextWebview;
    private Button mEditQuotedTextButton;

    private MorePopupWindowV2 mSaveDraftDialog;

    public void onBack() {
        // An open save-draft dialog consumes the back press on its own.
        if (mSaveDraftDialog != null && mSaveDraftDialog.isShowing()) {
            mSaveDraftDialog.hide();
            return;
        }

        closeInputMethod();

        // Feedback skips the draft check entirely and always closes.
        if (mCurrentCompostType == ComposeTypeValue.ValueFeedback) {
            resetInputStatus();
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
            }
            return;
        }

        // A changed draft shows the save dialog and returns without finishing. Only an unchanged
        // state falls through to cleanup and finish.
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
        // Clears the click flags so the next entry starts from an untouched state.
        getComposeUiData().isContentEditTextClicked = false;
        getComposeUiData().isSubjectEditTextClicked = false;
    }

    private String decode(String encoded) throws UnsupportedEncodingException {
        return URLDecoder.decode(encoded, "UTF-8");
    }

    private void displayQuotedText(String textBody, String htmlBody) {
        String text = null;
        // HTML wins whenever it is non-empty. Plain text is escaped so its characters show
        // literally in the web view.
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
                    // Converts the screen width to scaled pixels for the page, e.g. 1080 px / 3.0
                    // = 360. The font size becomes 18 times the user's font scale, e.g. 3.45 * 18
                    // / 3.0 = 20.7.
                    jsConifg.pageWidth = metrics.widthPixels / metrics.scaledDensity;
                    jsConifg.fontSize = metrics.scaledDensity * 18 / metrics.density;
                }
                mQuotedTextWebview.loadContent((String) text, (String) text, jsConifg);
            }
        }
    }

    private void actionEditQuote() {
        if (getComposeUiData().mReplyOrForwardObject != null) {
            // This flag makes the save path in UiHandler store HTML from now on.
            getComposeUiData().isTriggledEditQuote = true;
            mQuotedTextArea.setVisibility(View.GONE);
            mQuotedTextWebview.setVisibility(View.GONE);
            mEditQuotedTextButton.setVisibility(View.GONE);
            boolean plainTextFormat = TextUtils.isEmpty(getComposeUiData().mReplyOrForwardObject.htmlContent);
            String quotedText = plainTextFormat ? getComposeUiData().mReplyOrForwardObject.textContent
                    : getComposeUiData().mReplyOrForwardObject.htmlContent;
            String content = mEtMessageContentView.getText().toString();
            // Plain quotes are appended after three newlines. HTML quotes get the user's text
            // escaped and wrapped in a userinput div, followed by the quote header and the
            // stripped quote.
            if (plainTextFormat) {
                mEtMessageContentView.setText(content + "\n\n\n" + quotedText);
            } else {
                content = "<div class=\"userinput\">" + EmailDataFormat.escapeHtml(content) + "</div>";
                quotedText = formatHtmlBeforeEdit(quotedText);
                String BODY_CONTENT = content + buildQuoteHeader() + quotedText;
                showHtmlInput(BODY_CONTENT);
            }
        }
    }

    private String formatHtmlBeforeEdit(String body) {
        String result = "";
        if (body == null) {
            return result;
        }
        // Non-greedy matching removes each style, head and script block separately instead of
        // everything between the first opening and the last closing tag. Matching is
        // case-sensitive. A null body yields "".
        result = body.replaceAll("<style[^>]*?>[\\s\\S]*?</style>", "")
                .replaceAll("<head[^>]*?>[\\s\\S]*?</head>", "")
                .replaceAll("<script[^>]*?>[\\s\\S]*?</script>", "")
                .replaceAll("<html[^>]*>", "").replaceAll("</html>", "");
        return result;
    }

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

    // Same as showHtmlInput, but the converted HTML is appended to the existing content instead of
    // replacing it.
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

    private String buildQuoteHeader() {
        StringBuffer header = new StringBuffer();
        // Returns "" when there is no reply or forward source. Recipients are joined with commas,
        // with no trailing comma.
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

    private String getHtmlDisplayAddress(AddressModel addressModel) {
        String disPlayAddress = "";
        if (addressModel == null) {
            return disPlayAddress;
        }
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(addressModel.alias)) {
            buffer.append(addressModel.alias);
        }
        // Angle brackets are written as entities so the address renders as text instead of being
        // parsed as a tag.
        buffer.append("&lt;").append(addressModel.address).append("&gt;");
        disPlayAddress = buffer.toString();
        return disPlayAddress;
    }

    public int getMaximumThumbnailWidth() {
        DisplayMetrics metrics = DimensionUtils.getDisplayMetrics(getActivity());
        int maxWidth = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        // Shorter screen side minus 13 dp on each side. On 1080x1920 at density 3, 13 dp is 39 px,
        // giving 1080 - 78 = 1002.
        return maxWidth - (DimensionUtils.dpToPx(getActivity(), 13) * 2);
    }

    private boolean processSourceMessageAttachments(List<AttachmentModel> attachments,
                                                    List<AttachmentModel> sourceAttachments, boolean isaddAll) {
        boolean changeStatus = false;
        // Attachments are matched by name only; with duplicate names the last one wins in the map.
        // In add mode only unseen names are appended. In remove mode every name present is
        // deleted. Returns true if the list changed.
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

    private class LoadAttachmentTask implements Runnable {
        private List<Uri> uriList;

        LoadAttachmentTask(List<Uri> uri) {
            super();
            uriList = uri;
        }

        @Override
        public void run() {
            // A null or empty list returns before loadFinished, so the send button is not touched.
            if (uriList == null || uriList.isEmpty()) return;
            for (Uri uri : uriList) {
                AttachmentModel atta = loadAttachmentInfo(uri);
                if (atta == null) {
                    // Missing or oversized files are skipped with a toast; the remaining URIs are
                    // still processed.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.message_compose_attachment_not_exist,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    continue;
                }
                // The size limit is shown in whole megabytes by integer division, e.g. 52428800
                // bytes shows as 50.
                if (atta.size > mUserAccountModel.getMaxAttachmentSize()) {
                    getActivity().runOnUiThread(new Runnable() {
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
                getComposeUiData().mAttachments.add(atta);
                updateItemInUI(uri);
            }
            loadFinished();
        }

        private void updateItemInUI(final Uri uri) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAttachmentUi();
                    // Send stays disabled while items are still being added and is re-enabled only
                    // in loadFinished after the whole list is processed.
                    setSendButtonEnable(false);
                }
            });
        }

        private void loadFinished() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateAttachmentUi();
                    setSendButtonEnable(true);
                }
            });
        }
    }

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
                    // First pass reads only the dimensions; no pixels are allocated.
                    options1.inJustDecodeBounds = true;
                    currentBitmap = BitmapFactory.decodeStream(inputStream, null, options1);

                    int sourceWidth = options1.outWidth;
                    int sourceHeight = options1.outHeight;

                    // Cross-multiplying compares the aspect ratios without division, so the side
                    // that overflows most sets the sample size. For 4000x3000 into 500x500,
                    // 4000*500 > 3000*500 gives inSampleSize 4000/500 = 8. Integer division can
                    // give 0, which BitmapFactory treats as 1.
                    if (sourceWidth * maxHeight > sourceHeight * maxWidth) {
                        options1.inSampleSize = sourceWidth / maxWidth;
                    } else {
                        options1.inSampleSize = sourceHeight / maxHeight;
                    }
                    options1.inJustDecodeBounds = false;
                    // The stream is reopened because the bounds-only pass above has already read
                    // from the first one.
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

    private boolean isContentAttachment(AttachmentModel attachment) {
        // contentId为null，非<img>或附件内容有引入到邮件内容列表；
        // 反之，则为邮件内容。
        boolean result = false;
        // Both fields must be non-empty; a contentId with no local URI counts as a plain
        // attachment.
        if (!TextUtils.isEmpty(attachment.contentId) && !TextUtils.isEmpty(attachment.contentUri)) {
            result = true;
        }
        return result;
    }

    private boolean isFragmenValide() {
        // Requires both a host activity and an attached fragment before touching UI or compose
        // data.
        return getActivity() != null && isAdded();
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means link taps in the quoted preview never navigate.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private class UiHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // Normal handleMessage processing runs before the what-codes below.
            super.dispatchMessage(msg);
            switch (msg.what) {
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
                        // Any rich-text action, a quote opened for editing, or a draft being
                        // edited saves HTML; otherwise only plain text is saved. Exactly one of
                        // htmlBody and textBody is non-null.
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

    private enum CompressType {
        ORIGIN, BIG, MEDIUM, SMALL;
    }

    public interface MessageComposeListener {

        boolean isContainsBeeBox();

        void onClickSelectAddAttachment(int originAttachSize);

        void onClickSelectBeebox(LabelModel labelModel, int originAttachSize);

        void onClickSelectFile(int originAttachSize);

        void onClickSelectPic(int originAttachSize);

        void onClickSelectAtPerson(int originAttachSize);

        void onClickSelectContact(int originAttachSize);

        void onViewAttachment(ArrayList<AttachmentModel> attachments, int recordIndex, int originAttachSize);
    }

}
