package com.alibaba.alimei.ui.library.fragment;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.IconFontTextView;
import app.util2.ToastUtils2;
import java.util.ArrayList;
import java.util.List;
import web.BaseWebViewClient;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class MessageComposeFragment extends BaseFragment {

    /**
     * 编辑类型定义
     */
    protected enum ComposeTypeValue {

        //写信
        NewMail,

        //分享邮件
        ValueShareEmail,

        //回复
        ValueReply,

        //回复全部
        ValueReplyAll,

        //意见反馈
        ValueFeedback,

        //已有草稿
        ValueEditDraft,

        //转发
        ValueForward,

        //恢复撤回邮件
        ValueRecover,

        //作为附件转发
        ValueAttachmentForward,
    }

    public interface ComposeListener {

        void onAddressPicked(AddressModel address);

        void onToolbarAction(int action);

        void onAttachmentAction(String attachmentsId, ArrayList<AttachmentModel> attachmentList, int position, int action, AttachmentHorizontalListPanel attachmentPanel);

        void onActionSelected(int actionId);
    }

    //--- 常量定义 ---
    public static final String ACTION_TAG;

    // Message codes handled by ComposeHandler.
    private static final int COMPOSE_RESULT = 101;
    private static final int COMPOSE_FINISH = 100;

    //--- 成员变量 ---

    //当前用户信息
    private UserAccountModel userAccount;

    //收件人抄送人界面
    protected RecipientsAddressPanel toPanel;
    protected RecipientsAddressPanel ccPanel;
    protected RecipientsAddressPanel bccPanel;
    private TextView fromView;

    private View addressEditView;

    //--- B: 编辑邮件标题及内容 ---

    //邮件标题
    protected EditText subjectEdit;

    //底部栏
    private View bottomBarView;
    private IconFontTextView attachIcon;

    private SmimeCertDetailModel smimeCertDetail;

    //邮件编辑类型
    private ComposeTypeValue composeType = ComposeTypeValue.NewMail;

    //--- E: 编辑邮件标题及内容 ---

    //--- 类初始化 ---
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds2.fragment_compose_message, container, false);
    }

    @Override
    public boolean canSlide(float x, float y) {
        super.canSlide(x, y);
        // Sliding is always refused; the result of super is ignored.
        return false;
    }

    @Override
    protected boolean isActionBarOverlay() {
        // The action bar overlays the content instead of pushing it down.
        return true;
    }

    //--- 初始化参数 ---
    protected void notifyContentChanged() {

    }

    //--- 模块加载及UI刷新 ---

    //标识是否有附件没有就绪
    private boolean attachmentsPending = false;

    public class AttachmentLoadTask implements Runnable {

        private List<Uri> attachmentUris;
        private boolean inlineMode;

        AttachmentLoadTask(List<Uri> attachmentUris, boolean inlineMode) {
            this.attachmentUris = attachmentUris;
            this.inlineMode = inlineMode;
        }

        private void finishAttaching() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isComposeReady()) {
                        return;
                    }
                    refreshSmimeCertDetail();
                }
            });
        }

        private void onAttachmentAdded(Uri uri) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isComposeReady()) {
                        return;
                    }
                    refreshComposeUi();
                }
            });
        }

        @Override
        public void run() {
            // A null or empty list returns early, so finishAttaching and the S/MIME refresh are
            // skipped.
            if (attachmentUris == null || attachmentUris.isEmpty()) {
                return;
            }
            // Readiness is checked once before the loop; each UI callback checks it again, since
            // the fragment can change state before the posted runnable runs.
            if (!isComposeReady()) {
                return;
            }
            for (Uri uri : attachmentUris) {
                AttachmentModel attachmentModel = createAttachmentFromUri(uri, inlineMode);
                if (attachmentModel == null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showShortToast(AliMailSDK.getContext(), UiResourceIds.attachment_add_failed);
                        }
                    });
                } else if (attachmentModel.size > userAccount.getAttachSizeLimit()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showShortTextToast(
                                    AliMailSDK.getContext(),
                                    AliMailSDK.getContext().getString(
                                            UiResourceIds.attachment_size_limit_exceeded,
                                            Long.valueOf(userAccount.getAttachSizeLimit() / 1024L / 1024L)));
                        }
                    });
                } else {
                    attachAsInline(attachmentModel);
                    // The compose UI refreshes after each successful attachment, not once at the
                    // end.
                    onAttachmentAdded(uri);
                }
            }
            // This runs even if some attachments failed or were too large.
            finishAttaching();
        }
    }

    public class ComposeHandler extends Handler {

        /**
         * Only this fragment can create the handler.
         */
        private ComposeHandler() {}

        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first, so any callback or handleMessage override runs
            // before the switch below.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case COMPOSE_RESULT:
                    if (!isComposeReady()) {
                        return;
                    }
                    // Local and id-keyed attachments are merged so every inline image can be
                    // mapped back to its content id.
                    List<AttachmentModel> attList = new ArrayList<AttachmentModel>();
                    attList.addAll(getComposeState().localAttachments);
                    attList.addAll(getComposeState().attachmentsById.values());
                    String body = "";
                    // Sent, deleted, starred or existing-draft mail gets its cid references
                    // restored; any other compose type saves the editor HTML as is.
                    if (getComposeState().isSent || getComposeState().isDeleted || getComposeState().isStarred || composeType == ComposeTypeValue.ValueEditDraft) {
                        body = getEditorHtml();
                        for (AttachmentModel attachment : attList) {
                            // Rewrites each inline image from its local content URI to a "cid:"
                            // reference, so the saved HTML points at the attachment's content id
                            // rather than a device path.
                            body = body.replace("src=\"" + attachment.contentUri + "\"", "src=\"cid:" + attachment.contentId + "\"");
                        }
                    } else {
                        body = getEditorHtml();
                        if (composeType == ComposeTypeValue.ValueFeedback) {
                            // Feedback mail gets device info appended after a blank spacer block.
                            body += "<div><br><br></div>" + buildDeviceInfoHtml();
                        }
                    }
                    getComposeState().saveAsync(
                            toPanel.getAllRecipient(),
                            ccPanel.getAllRecipient(),
                            bccPanel.getAllRecipient(),
                            subjectEdit.getText().toString(),
                            body,
                            null,
                            attachmentsPending);
                    break;
                case COMPOSE_FINISH:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    public class ComposeWebViewClient extends BaseWebViewClient {

        private ComposeWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the editor WebView from navigating on any link.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
