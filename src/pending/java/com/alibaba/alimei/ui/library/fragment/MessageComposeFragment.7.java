package com.alibaba.alimei.ui.library.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account4.MailFacade;
import app.account.api.Callback2;
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.biz.base.ui.library.utils.MailSendUtils;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.response.data.smime.CertDetail;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.alimei.ui.library.utils.MailtoLink;
import com.alibaba.alimei.ui.library.widget.SmimeStatusLayout;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.DragRectView;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.RichEditor;
import app.account.util.DialogFactory;
import app.account.util.MailUtils;
import app.compose.ComposeUiData;
import app.util2.FileUtils2;
import app.util2.TimeUtils;
import app.util2.ToastUtils2;
import app.dialog.BaseDialog2;
import ui.view.ViewFactory;
import ui.view.ViewFactoryRegistry;
import app.log4.Logger2;
import app.menu.MenuItem2;
import stat.ComposeTracker;
import app.util4.CollectionUtils2;
import app.util4.NetworkUtils2;
import app.util6.EmailDataFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends BaseFragment {

    public static final String COMPOSE_KEY;

    public static final String COMPOSE_ACTION;

    public static final String COMPOSE_EXTRA;

    private static final HashMap<String, ComposeTypeValue> composeTypeMap;

    private View actionBarView;

    private TextView addCcText;

    private IconFontTextView addCcIcon;
    private IconFontTextView addBccIcon;
    private IconFontTextView bccIconView;

    private View ccDivider;

    /**
     * 收件人输入框
     */
    protected RecipientsAddressPanel toPanel;

    /**
     * 抄送人输入框
     */
    protected RecipientsAddressPanel ccPanel;

    /**
     * 密送人输入框
     */
    protected RecipientsAddressPanel bccPanel;

    /**
     * 标题输入框
     */
    protected EditText subjectEdit;

    private boolean bigAttachmentEnabled;

    private LinearLayout contentLayout;

    private DragRectView dragRectView;

    private RecipientsAddressPanel replyToPanel;
    private IconFontTextView attachIcon;

    private TextView hintView;

    private TextView summaryText;

    private Handler handler;

    /**
     * 用户账户
     */
    private UserAccountModel userAccount;

    /**
     * 附件横向列表
     */
    private AttachmentHorizontalListPanel attachmentPanel;

    private View attachButton;

    private boolean hasChanges2 = false;
    private SmimeStatusLayout smimeStatusLayout;
    private SmimeCertDetailModel smimeCertDetail;
    /**
     * 是否存在变化
     * true：有变化
     * false：无变化
     */
    public boolean hasChanges = false,hasAttachmentChange=false;

    private ViewGroup composeContainer;

    private boolean attachmentsPending = false;

    private boolean bodyChanged = false;

    ComposeListener callback;

    protected enum ComposeTypeValue {
        NewMail,
        /**
         * share email
         */
        ValueShareEmail,
        ValueReply,
        ValueReplyAll,
        ValueFeedback,
        ValueEditDraft,
        ValueForward,
        ValueRecover,
        ValueAttachmentForward,
    }

    private boolean smimeEncrypt = false;

    private Map<String, CertDetail> certDetailMap = new HashMap<String, CertDetail>();

    private ComposeTypeValue composeType = ComposeTypeValue.NewMail;

    private MailSendUtils.CompressType compressType = MailSendUtils.CompressType.ORIGIN;

    private final RichEditor.TextChangeListener editorListener;

    // Null factories and null views are skipped. Each view is appended in registry order at full
    // width and content height.
    private void addExtensionViews(ViewGroup container, int location) {
        List<ViewFactory> extensionFactories = ViewFactoryRegistry.getInstance().getFactories(location);
        // No registered factories means nothing is added.
        if (extensionFactories == null || extensionFactories.isEmpty()) {
            return;
        }

        for (ViewFactory factory : extensionFactories) {
            if (factory == null) {
                continue;
            }

            View view = factory.createView(container.getContext());
            if (view == null) {
                continue;
            }

            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setupActionBar() {

        Logger2.verbose("MessageCompose", "initActionBar");
        setLeftButton(UiResourceIds.leftButton);
        setTitle(UiResourceIds.composeTitle);

        MenuItem2 sendItem = MenuItem2.ofActionAndIcon(25, UiResourceIds.sendIcon);
        ArrayList<MenuItem2> opsItems = new ArrayList<>(1);
        opsItems.add(sendItem);
        setOpsItems(opsItems, menuItemListener);

    }

    private void loadSenderAliases() {

        // 获取别名
        Callback2<List<String>> callback = new Callback2<List<String>>() {
            @Override
            public void onSuccess(List<String> results) {

                // The alias list can arrive after the screen is gone. In that case the menu is not
                // shown.
                if (!isComposeReady()) {
                    return;
                }

                showSelectionMenu(results);

            }

            @Override
            public void onException(AlimeiSdkException exception) {
                Logger2.errorWithThrowable("MessageCompose", exception);
            }
        };

        MailUtils.getAliasMails(userAccount.accountName, callback);

    }

    // The model is taken out of the list first. A null model then only marks the state as changed.
    private void removeAttachment(List<AttachmentModel> attachModels, AttachmentModel model) {
        attachModels.remove(model);
        // Big-attachment bookkeeping is cleared only while that feature is on.
        if (bigAttachmentEnabled) {
            if ((model != null) && model.isBigAttachment()) {
                getComposeState().selectedIds.remove(model.contentUri);
                getComposeState().removedAttachments.remove(model);
                getComposeState().remoteAttachments.remove(model);
            }
        }
        // A normal attachment leaves the failed and local sets and is moved to doneAttachments.
        // After that the S/MIME certificate detail is refreshed.
        if ((model != null) && !model.isBigAttachment()) {
            getComposeState().failedAttachments.remove(model);
            getComposeState().localAttachments.remove(model);
            getComposeState().doneAttachments.add(model);
            refreshSmimeCertDetail();
        }

        // 设置状态改变
        getComposeState().isEncrypted = true;
    }

    // Requests certificates only for recipients not already in certDetailMap, so repeated calls do
    // not fetch the same address twice.
    private void loadContactCerts() {
        if (userAccount != null && MailUtils.isValidAccount(userAccount.accountName)) {
            Map<String, AddressModel> tempAllRecipients = collectRecipientsMap();
            if (CollectionUtils2.isMapEmpty(tempAllRecipients)) {
                return;
            }

            for (String cert : certDetailMap.keySet()) {
                if (TextUtils.isEmpty(cert)) {
                    continue;
                }

                tempAllRecipients.remove(cert);
            }
            // Every recipient already has a certificate, so the status is refreshed without a
            // request.
            if (CollectionUtils2.isMapEmpty(tempAllRecipients)) {
                updateSmimeStatus();
                return;
            }
            // 获取证书
            Callback2<Map<String, CertDetail>> callback2 = new Callback2<Map<String, CertDetail>>() {
                @Override
                public void onSuccess(Map<String, CertDetail> results) {

                    // The result can arrive after the compose screen is gone. In that case it is
                    // ignored.
                    if (!isComposeReady()) {
                        return;
                    }

                    if (!CollectionUtils2.isMapEmpty(results)) {
                        certDetailMap.putAll(results);
                    }

                    // 更新smime状态框
                    updateSmimeStatus();

                }

                // On failure the status is still refreshed, so the layout reflects whatever
                // certificates are already known.
                @Override
                public void onException(AlimeiSdkException exception) {
                    updateSmimeStatus();
                }
            };

            MailFacade.getGeneralApi(userAccount.accountName).obtainContactsCerts(new ArrayList<>(tempAllRecipients.keySet()),
                    callback2);
        }
    }

    // Sets hasChanges and stores the action before the listener runs, so the listener sees the
    // updated state. callback must be non-null here.
    private synchronized void dispatchAction(int action) {
        ComposeTracker.onComposeAction();
        hasChanges = true;
        getComposeState().action = action;
        callback.onActionSelected(action);
    }

    // A non-positive size hides the hint instead of showing a zero value.
    private void updateAttachSize(long delaySize) {
        if (delaySize > 0) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(String.format(getString(UiResourceIds.attachSizeHint), TimeUtils.formatMessageTime(delaySize)));
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    // The local composeType comes from fromWhere and hides the field of the same name.
    private void applySignature(MailSignatureModel signatureModel, String fromWhere) {
        ComposeTypeValue composeType = composeTypeMap.get(fromWhere);
        // Drafts keep the signature they were saved with.
        if (ComposeTypeValue.ValueEditDraft == composeType) { // 如果来自草稿箱，不设置签名
            return;
        }
        if (signatureModel == null) {
            Logger2.verbose("MessageCompose", "buildSignatureData fail for MailSettingModel is null");
        }
        // A null model counts as signature type 0.
        getComposeState().mode = signatureModel == null ? 0 : signatureModel.getSignatureType();
        if (signatureModel == null || signatureModel.getSignatureType() == 0) {
            // Unescaping before escaping keeps text that is already escaped from being escaped
            // twice. For example, "&amp;" becomes "&" and then "&amp;" again, not "&amp;amp;".
            getComposeState().accountName = EmailDataFormat.unescapeHtml(MailUtils.getDisplayNameOrDefault(signatureModel != null ? signatureModel.getSignature() : null));
            getComposeState().accountName = EmailDataFormat.escapeHtml(getComposeState().accountName);
            getComposeState().isLoaded = false;
        } else if (composeType != null) {
            switch (composeType) {
                case ValueReply:
                case ValueReplyAll:
                case ValueForward:
                    getComposeState().accountName = signatureModel.getSignatureServerForResponse();
                    addAttachments2(signatureModel.getSignatureForResponseResourceList());
                    replaceInlineImagesRecorded();
                    getComposeState().timeMillis = signatureModel.getSignatureForResponseLocalId();
                    getComposeState().isLoaded = true;
                    break;
                case NewMail:
                // Every type other than reply, reply-all and forward uses the new-mail signature.
                default:
                    getComposeState().accountName = signatureModel.getSignatureServerForNew();
                    addAttachments2(signatureModel.getSignatureForNewResourceList());
                    replaceInlineImagesRecorded();
                    getComposeState().timeMillis = signatureModel.getSignatureForNewLocalId();
                    getComposeState().isLoaded = true;
                    break;
            }
        }
    }

    // Mailto links are parsed and merged with any extras. Other intents read the recipients,
    // subject, body and HTML quote from extras.
    private void applyIntentData(Intent intent) {
        if (MessageCompose.isMailtoIntent(getActivity(), intent)) {
            try {
                MailtoLink link = MailtoLink.parse(intent.getDataString());
                BaseBundle extras = intent.getExtras();
                if (extras != null) {
                    CharSequence subject = (CharSequence) extras.get(android.content.Intent.EXTRA_SUBJECT);
                    CharSequence body = (CharSequence) extras.get(android.content.Intent.EXTRA_TEXT);
                    link.addExtras((String[]) extras.get(android.content.Intent.EXTRA_EMAIL),
                            (String[]) extras.get(android.content.Intent.EXTRA_CC),
                            (String[]) extras.get(android.content.Intent.EXTRA_BCC),
                            (subject == null) ? null : subject.toString(),
                            (body == null) ? null : body.toString());
                }
                int toCount = link.to.size();
                int ccCount = link.cc.size();
                int bccCount = link.bcc.size();
                // The limit counts to, cc and bcc together. When it is exceeded, the screen is
                // closed and nothing is filled in.
                if (checkReceiversLimit(toCount + ccCount + bccCount)) {
                    getActivity().finish();
                    return;
                }
                applyComposeData(link);
                // The state is marked changed only if the link supplied at least one recipient, a
                // subject or a body.
                getComposeState().isEncrypted = !link.to.isEmpty()
                        || !link.cc.isEmpty()
                        || !link.bcc.isEmpty()
                        || !TextUtils.isEmpty(link.subject)
                        || !TextUtils.isEmpty(link.body);
                attachmentsPending = true;
                loadSenderMail();
                updateOpsItemsState();
                focusFirstEmptyField(null);
                syncAttachments();
                notifyContentChanged();
            } catch (RuntimeException e) {
                ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.mailtoParseFailed));
                getActivity().finish();
            }
        } else {
            clearSubject();
            String[] textToParse;
            if ((textToParse = intent
                    .getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)) != null) {
                addRecipientsFromStrings(textToParse, true);
            }
            if ((textToParse = intent.getStringArrayExtra(android.content.Intent.EXTRA_CC)) != null) {
                addCcAddressStrings(textToParse, true);
            }
            if ((textToParse = intent.getStringArrayExtra(android.content.Intent.EXTRA_BCC)) != null) {
                addBccAddressStrings(textToParse, true);
            }

            // An empty subject extra still replaces the cleared subject, while an empty body is
            // ignored.
            String subject = intent.getStringExtra(android.content.Intent.EXTRA_SUBJECT);
            if (subject != null) {
                setSubject(subject);
            }

            String body = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(body)) {
                setContentHtml(body, true);
            }
            getComposeState().quoteText = intent.getStringExtra("calendar_server_id");
            String quotedText = intent.getStringExtra(android.content.Intent.EXTRA_HTML_TEXT);
            // An HTML extra becomes quoted content and sets isStarred.
            if (!TextUtils.isEmpty(quotedText)) {
                setQuotedContent(quotedText);
                getComposeState().isStarred = true;
            }

            handleIntentData(intent);
            updateOpsItemsState();
            attachmentsPending = true;
            loadSenderMail();
            focusFirstEmptyField(null);
            syncAttachments();
            notifyContentChanged();
        }
    }

    private void onAddressPicked(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or an empty or missing list, changes nothing.
        if (resultCode == android.app.Activity.RESULT_OK && data != null) {
            ArrayList<AddressModel> selected = (ArrayList<AddressModel>) data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
            if (selected == null || selected.size() == 0) {
                return;
            }
            getComposeState().isEncrypted = true;
            // An unknown request code adds no addresses but still marks the state as changed.
            switch (requestCode) {
            case 10006:
                addReplyToAddresses(selected, true);
                break;
            case 10001:
                addRecipients(selected, true);
                break;
            case 10002:
                addCcAddresses(selected, true);
                break;
            case 10003:
                addBccAddresses(selected, true);
            }
            updateOpsItemsState();
        }
    }

    private void hideIconButtons() {
        addCcIcon.setVisibility(View.INVISIBLE);
        attachIcon.setVisibility(View.INVISIBLE);
        addBccIcon.setVisibility(View.INVISIBLE);
        bccIconView.setVisibility(View.INVISIBLE);
    }

    // Feedback compose keeps its pending message and the cached UI data.
    private void cancelPendingWork() {
        if (composeType != ComposeTypeValue.ValueFeedback) {
            handler.removeMessages(101);
            ComposeUiData.clearCached();
        }
    }

    // The compose content is shown only when both the cc and bcc panels are empty.
    private void clearOtherFocus() {
        if (hasRecipients(ccPanel)) {
            return;
        }
        if (hasRecipients(bccPanel)) {
            return;
        }
        showComposeContent();
    }

    // The checks run in a fixed order, and only the first one that fails shows its toast. Sending
    // proceeds only when every check passes and, for share mail, the network is up.
    private void trySend() {

        // Zero extra recipients means this checks the recipients already entered.
        if (checkReceiversLimit(0)) {
            return;
        }

        // 隐藏键盘
        hideKeyboard();

        if (!checkRecipientsValid()) {
            ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.invalidRecipients));
        } else if ((!getComposeState().isReply && !toPanel.hasContent() && !ccPanel.hasContent() && !bccPanel.hasContent())
                || (getComposeState().isReply && !replyToPanel.hasContent())) {
            ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.noRecipients));
        } else if (TextUtils.isEmpty(subjectEdit.getText().toString())) {
            try {
                final BaseDialog2 dialog = new BaseDialog2(getActivity());
                dialog.setTitle(UiResourceIds.emptySubjectTitle);
                dialog.setMessage(UiResourceIds.emptySubjectMessage);
                dialog.addNeutralButton(getResources().getString(UiResourceIds.sendAction),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                sendMessageAction();
                            }
                        });
                dialog.addPositiveButton(getResources().getString(UiResourceIds.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            } catch (Throwable e) {
                Logger2.errorWithThrowable("MessageCompose", e);
            }
        } else if (isBodyValid()) {
            ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.bodyCheckTip));
        } else if (isSubjectValid()) {
            ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.subjectCheckTip));
        } else if (hasAttachments()) {
            ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.attachmentCheckTip));
        }
        else if (checkAttachmentSizeLimit()) {
            // The limit is in bytes and is shown in MB. For example, 52,428,800 / 1024 / 1024 =
            // 50.
            ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.attachSizeLimitTip, userAccount.getAttachSizeLimit() / 1024L / 1024L));
        }
        else if (isOverSizeLimit()) {
            // 4294967296 bytes is 4 × 1024³, which formatFileSize displays as about 4 GB.
            ToastUtils2.showShortToast(getActivity(), String.format(getString(UiResourceIds.mailSizeLimitTip), FileUtils2.formatFileSize(4294967296L)));
        } else {

            // 无网络时不能发送分享邮件
            if (!NetworkUtils2.isNetworkConnected(getActivity()) && ComposeTypeValue.ValueShareEmail == composeType) {
                ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.networkUnavailable));
                return;
            }

            checkAttachmentSizeThen(() -> refreshComposeState(), false);
        }
    }

    // Runs the runnable only when the upload size is acceptable or the user confirms it. A null
    // runnable is logged and dropped. If the user cancels the dialog, the runnable never runs.
    private void checkAttachmentSizeThen(final Runnable runnable, final boolean isSentOrSave) {
        if (runnable == null) {
            Logger2.verbose("MessageCompose", "checkUploadAttachTip fail for runnable is null");
            return;
        }

        // 判断当前是否是wifi网络
        if (!NetworkUtils2.isWifiConnected(AliMailSDK.getContext())) {
            long estimatedSize = getEstimatedSize();
            // The same word labels the message and the confirm button, so the user sees "save" or
            // "send" to match the action.
            String tip = isSentOrSave ? getString(UiResourceIds.saveAction) : getString(UiResourceIds.sendAction);
            // 判断邮件上传附件是否大于150M，大于则给出提示
            if (estimatedSize > 150 * 1024 * 1024) {
                DialogFactory.showConfirmDialog(getActivity(),
                        getString(UiResourceIds.largeUploadTitle),
                        String.format(getString(UiResourceIds.largeUploadMessage), FileUtils2.formatFileSize(estimatedSize), tip),
                        tip,
                        getString(UiResourceIds.cancel),
                        new DialogFactory.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                runnable.run();
                            }
                        });
            } else {
                runnable.run();
            }
        }
        else {
            runnable.run();
        }
    }

    private void showComposeContent() {
        // Skips view updates once the fragment is inactive.
        if (!isActive()) {
            return;
        }
        addCcText.setVisibility(View.VISIBLE);
        ccDivider.setVisibility(View.GONE);
        hasChanges2 = false;
        updateSubjectPrefix(attachmentsPending);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() can return null. The resulting exception is caught and only
            // logged.
            imManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Logger2.errorWithThrowable("MessageCompose", e);
        }
    }

    private void hideKeyboard2() {
        try {
            InputMethodManager imManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only while the input method is active. Otherwise it behaves like
            // hideKeyboard.
            if (imManager.isActive()) {
                imManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable("MessageCompose", e);
        }
    }
}
