package com.alibaba.alimei.activity.mailCompose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.base.utils.FileOperations;
import com.alibaba.alimei.base.utils.FileTypeUtils;
import com.alibaba.alimei.base.utils.Logger2;
import com.alibaba.alimei.chips.RecipientsPanel;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lib.ui.R;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.attachment.AttachmentFiles;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.sdk.utils.NetworkUtils;
import com.alibaba.alimei.sdk.utils.ReflectionUtils;
import com.alibaba.alimei.util.PhoneUtils;
import com.alibaba.alimei.widget.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.widget.mail.RecipientsAddressPanel;
import com.alibaba.alimei.widget.mail.TitleBarWebView;
import com.alibaba.alimei.widget.mail.richtext.MailHtml;
import com.alibaba.alimei.widget.richedit.IRichEditText;
import com.alibaba.alimei.widget.richedit.RichEditText;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends AbsBaseFragment implements View.OnClickListener, RecipientsPanel.ChipsChangeListener {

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

    private AttachmentHorizontalListPanel mAttachmentPanel;
    private TitleBarWebView mQuotedTextWebview;
    protected RecipientsAddressPanel mToRecipientsPanel;
    protected RecipientsAddressPanel mCcRecipientsPanel;
    protected RecipientsAddressPanel mBccRecipientsPanel;
    private RichEditText mEtMessageContentView;
    protected EditText mEtSubjectView;
    private TextView mEtBeebox;
    private ImageView mBtnSend;
    private TextView mTvTitle;
    private CheckBox mIncludeQuotedTextCheckBox;
    private View hint_to, hint_cc, hint_bcc;
    private UserAccountModel mUserAccountModel;
    // true 首次进入写信
    private boolean isNewMail;
    // 用户主动修改subject
    private boolean mSubjectChanged;
    private ComposeTypeValue mCurrentCompostType;
    private final NewMailModel mCurrentNewMailModel;
    private boolean mProviderPhone;

    protected enum ComposeTypeValue {
        NewMail, ValueShareEmail, ValueReply, ValueReplyAll,
        ValueFeedback, ValueEditDraft, ValueForward, ValueRecover,
        ValueAttachmentForward
    }
    private final IRichEditText.OnRichEditListener mOnTriggleRichEditListener;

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

    private void invalidateAttachmentUi() {
        List<AttachmentModel> attachmentModels = new ArrayList<AttachmentModel>();
        attachmentModels.addAll(this.getComposeUiData().mOriginalAttachments);
        attachmentModels.addAll(this.getComposeUiData().mAttachments);
        this.mAttachmentPanel.loadAttachmentModels(null, attachmentModels);
        this.mAttachmentPanel.setForMailCompose(true);
        this.mAttachmentPanel.setOnAttachmentLoadListener(this.mAttachmentLoadListener);
    }

    AttachmentHorizontalListPanel.OnAttachmentLoadListener mAttachmentLoadListener;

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

    private void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.showSoftInput(view, 0);
        }
    }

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

    public void setHtmlComposeContent(String content) {
        content = formatHtmlBeforeEdit(content);
        showHtmlInput(content);
    }

    public void setComposeContent(String content, boolean showSignature) {
        mEtMessageContentView.setText(content);
        if (showSignature) {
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

    private void addToAddresses(final List<AddressModel> s, boolean verified) {
        if (s != null) {
            isReceiverSizeOverLimit(s.size());
            mToRecipientsPanel.addAddressModel(s, verified);
            showOrHideHintAddressHintView(mToRecipientsPanel, true);
        }
    }

    private boolean isReceiverSizeOverLimit(int size) {
        if ((getTotalReceiverSize() + size) > mUserAccountModel.getReceiverLimit()) {
            Toast.makeText(getActivity(), getString(R.string.receiver_size_over_limit, mUserAccountModel.getReceiverLimit()), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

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

    private void patchNewDrafrModel() {
        if (mCurrentNewMailModel != null) {
            mCurrentNewMailModel.includeQuotedText = (!getComposeUiData().isTriggledEditQuote
                    && mIncludeQuotedTextCheckBox.isChecked() && !(mCurrentCompostType == ComposeTypeValue.ValueEditDraft));
        }
    }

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
}
