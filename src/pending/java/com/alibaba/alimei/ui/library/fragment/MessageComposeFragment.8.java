package com.alibaba.alimei.ui.library.fragment;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.account.api.Callback2;
import app.compose.ComposeUiData;
import app.dialog.BaseDialog2;
import app.util6.EmailDataFormat;
import app.log4.Logger2;
import app.ui.longclick.ItemLongClickHandler;
import app.account.util.MailAttachmentUtils;
import app.account.util.MailUtils;
import app.menu.MenuItem2;
import app.mail.render.AddressDragHandler;
import app.mail.render.RingConfig;
import app.util4.CollectionUtils2;
import app.util4.StringUtils2;
import app.util4.TimeUtils;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.ComposeScrollView;
import com.alibaba.alimei.biz.base.ui.library.widget.DragContainer;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.mail.base.dialog.MenuDialog;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.DragRectView;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends BaseFragment {

    private static transient IpChange $ipChange;
    public static final String ACTION_TAG;
    public static final String EXTRA_TAG;
    private static final HashMap<String, ComposeTypeValue> composeTypeMap;
    private static final String[] composeActionNames;
    private TitleBarWebView titleBarWebView;
    private IconFontTextView iconView;
    private RecipientsAddressPanel replyToPanel;
    private UserAccountModel userAccount;
    protected RecipientsAddressPanel toPanel;
    protected RecipientsAddressPanel ccPanel;
    protected RecipientsAddressPanel bccPanel;
    private ComposeUiData composeUiData;
    private LinearLayout contentLayout;
    private ComposeScrollView scrollView;
    private DragRectView dragRectView;
    private TextView hintTextView;
    protected EditText subjectEdit;
    private View attachmentContainer;
    private String savedText;
    private View bottomView;
    private String currentAccountName;
    private View attachmentHeaderView;
    private CheckBox encryptCheckBox;
    private boolean bigAttachmentEnabled;
    private TextView tipTextView;
    private MailSignatureModel mailSignature = null;
    private final NewMailModel newMailModel = new NewMailModel();
    private boolean attachmentsVisible = false;
    private boolean attachmentsPending = false;
    private boolean autoSaved = false;
    private boolean bodyChanged = false;
    private final AddressDragHandler attachmentState = new AddressDragHandler();
    private ComposeTypeValue composeType = ComposeTypeValue.NewMail;
    private RecipientsAddressPanel.RecipientsListener recipientsListener;
    ComposeListener callback;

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

    // The same listener serves all four recipient panels, so a click or selection change is
    // handled the same way whichever panel raised it.
    private void registerPanelListeners() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1225241444")) change.ipc$dispatch("1225241444", new Object[]{this});
        else {
            RecipientsAddressPanel.AddressSelectListener addressSelectListener =
                    new RecipientsAddressPanel.AddressSelectListener() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onAddressClicked(RecipientsAddressPanel panel, int position, AddressModel address) {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "-1309494285"))
                                change.ipc$dispatch("-1309494285", new Object[]{this, panel, position, address});
                            else {
                                // Clicks are dropped once the fragment is no longer active, and
                                // for addresses with no text, so the callback only ever receives a
                                // non-empty address.
                                if (!isActive() || address == null || TextUtils.isEmpty(address.address)) {
                                    return;
                                }

                                if (callback != null) {
                                    callback.onAddressPicked(address);
                                }
                            }
                        }

                        @Override
                        public void onSelectionChanged(RecipientsAddressPanel panel, int selectionCount) {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "235440111"))
                                change.ipc$dispatch("235440111", new Object[]{this, panel, selectionCount});
                            else {
                                // A selection change in any panel clears the selection in the to,
                                // cc and bcc panels; the reply-to panel's selection is left as it
                                // is.
                                toPanel.clearSelection();
                                ccPanel.clearSelection();
                                bccPanel.clearSelection();
                            }
                        }
                    };
            toPanel.setAddressSelectListener(addressSelectListener);
            ccPanel.setAddressSelectListener(addressSelectListener);
            bccPanel.setAddressSelectListener(addressSelectListener);
            replyToPanel.setAddressSelectListener(addressSelectListener);
        }
    }

    // Each option's index is used as its menu item id, so the selected item's id maps straight
    // back to its position in the options list. A null or empty list returns without showing a
    // dialog.
    private void showSelectionMenu(List<String> options) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-950866612")) change.ipc$dispatch("-950866612", new Object[]{this, options});
        else {
            if (CollectionUtils2.isCollectionEmpty(options)) {
                return;
            }

            int max = options.size();
            MenuDialog menu = new MenuDialog(getActivity());
            ArrayList<MenuItem2> actions = new ArrayList<>(max);
            for (int i = 0; i < max; i++) {
                actions.add(MenuItem2.ofTitle(i, options.get(i)));
            }

            menu.setItems(actions);
            menu.setGravity2(Gravity.CENTER);

            MessageComposeFragment fragment = this;
            menu.setMenuItemClickListener((item, dialog) -> fragment.onSignatureMenuSelected(menu, item, dialog));

            ItemLongClickHandler longClickHandler =
                    new ItemLongClickHandler() {
                        private static transient IpChange $ipChange;

                        @Override
                        @Nullable
                        public CharSequence getLabel(int position) {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "1685514808")) return (CharSequence) change.ipc$dispatch("1685514808", new Object[]{this, position});
                            else {
                                MenuItem2 menuItem = menu.getItem(position);
                                // The long-click label is the item's title, or null when the menu
                                // has no item at that position.
                                return menuItem == null ? null : menuItem.getTitle();
                            }
                        }
                    };
            menu.setOnItemLongClickListener(longClickHandler);
            menu.show();
        }
    }

    // Action names missing from composeTypeMap leave the fragment as a plain new mail, and no
    // intent data is applied. Reply, reply-all and forward all share one loader and pass their own
    // type to it.
    private void dispatchComposeType(Intent intent, String actionName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2020578771")) change.ipc$dispatch("2020578771", new Object[]{this, intent, actionName});
        else {
            ComposeTypeValue value = composeTypeMap.get(actionName);
            if (value != null) {
                composeType = value;
                switch (composeType) {
                    case NewMail:
                        handleAddressIntent(intent);
                        break;
                    case ValueReply:
                        loadMailDetailForReplyOrForward(intent, ComposeTypeValue.ValueReply);
                        break;
                    case ValueReplyAll:
                        loadMailDetailForReplyOrForward(intent, ComposeTypeValue.ValueReplyAll);
                        break;
                    case ValueForward:
                        loadMailDetailForReplyOrForward(intent, ComposeTypeValue.ValueForward);
                        break;
                    case ValueShareEmail:
                        applyIntentData(intent);
                        break;
                    case ValueFeedback:
                        initFromIntent(intent);
                        break;
                    case ValueEditDraft:
                        handleEditDraftAction(intent);
                        break;
                    case ValueRecover:
                        loadComposeConfig();
                        break;
                    case ValueAttachmentForward:
                        handleForwardIntent(intent);
                        break;
                }
            } else {
                composeType = ComposeTypeValue.NewMail;
            }
        }
    }

    // A null intent closes the host activity. Otherwise the compose type is applied only from the
    // signature callbacks, so the signature, when one arrives, is applied before any reply,
    // forward or draft content is loaded.
    private void loadSignatureAndDispatch(Intent intent) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "225821906")) change.ipc$dispatch("225821906", new Object[]{this, intent});
        else {
            if (intent == null) {
                if (getActivity() != null) getActivity().finish();
                return;
            }

            String action = intent.getAction();
            Callback2<MailSignatureModel> signatureCallback =
                    new Callback2<MailSignatureModel>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onSuccess(MailSignatureModel model) {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "905835592"))
                                change.ipc$dispatch("905835592", new Object[]{this, model});
                            else {
                                // Both callbacks may arrive after the screen has gone, so they
                                // stop here unless the compose UI is still ready.
                                if (!isComposeReady()) {
                                    return;
                                }

                                mailSignature = model;
                                applySignature(model, action);
                                if (!TextUtils.isEmpty(action)) {
                                    dispatchComposeType(intent, action);
                                }
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException exception) {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "561024414"))
                                change.ipc$dispatch("561024414", new Object[]{this, exception});
                            else {
                                // A failed signature query still applies the compose type, just
                                // without a signature.
                                if (!isComposeReady()) {
                                    return;
                                }

                                if (!TextUtils.isEmpty(action)) {
                                    dispatchComposeType(intent, action);
                                }
                            }
                        }
                    };

            // Without an account API, an account or a mail API, no query is made and neither
            // callback runs. In that case this method never applies the compose type.
            if (MailFacade.getAccountApi() != null && userAccount != null) {
                MailApi mailApi = AlimeiSdkProxy.getMailApi(userAccount.accountName);
                if (mailApi != null) {
                    mailApi.queryMailSignature(signatureCallback);
                }
            }

            // The signature sync is started whenever an account is set, independent of the query
            // above.
            if (userAccount != null) {
                MailUtils.startSyncSignature(userAccount.accountName);
            }
        }
    }

    // Quoted text is kept only for a non-starred compose with the checkbox ticked that is not a
    // draft being edited. buildNewMail repeats this rule, so both must change together.
    private void updateIncludeQuotedText() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-306880518")) change.ipc$dispatch("-306880518", new Object[]{this});
        else newMailModel.includeQuotedText = !getComposeState().isStarred &&
                encryptCheckBox.isChecked() && composeType != ComposeTypeValue.ValueEditDraft;
    }

    final void showQuotedContent(String htmlContent, String textContent) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1143952181")) change.ipc$dispatch("-1143952181", new Object[]{this, htmlContent, textContent});
        else {
            // Plain text is preferred. When it is empty the HTML is escaped for display instead.
            // The method returns only when the text is empty and the HTML is null.
            String quoteText = TextUtils.isEmpty(textContent) ? htmlContent : textContent;
            if (quoteText == null) return;

            if (TextUtils.isEmpty(textContent)) {
                quoteText = EmailDataFormat.escapeHtmlForDisplay(htmlContent);
            }

            StringBuilder quoteBuilder = new StringBuilder();
            // Only reply, reply-all and forward get a quote header in front of the quoted body.
            if (composeType == ComposeTypeValue.ValueReplyAll ||
                    composeType == ComposeTypeValue.ValueReply ||
                    composeType == ComposeTypeValue.ValueForward) {
                quoteBuilder.append(buildQuoteHeader());
            }
            quoteBuilder.append(quoteText);
            quoteText = quoteBuilder.toString();
            attachmentHeaderView.setVisibility(View.VISIBLE);

            if (titleBarWebView != null) {
                RingConfig quoteConfig = new RingConfig();
                if (getActivity() != null) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // The screen width is expressed in scaled-density units. For example, 1080 px
                    // at a scaledDensity of 3 gives 360.
                    quoteConfig.sweepAngle = displayMetrics.widthPixels / displayMetrics.scaledDensity;
                    // This works out to 18 when the font scale is 1. For example, scaledDensity
                    // 3.45 over density 3 gives 3.45 * 18 / 3 = 20.7.
                    quoteConfig.strokeWidth = (float) (displayMetrics.scaledDensity * 18) / displayMetrics.density;
                }

                titleBarWebView.renderHtml(quoteText, quoteText, quoteConfig);
            }
        }
    }

    // All four recipient panels are registered as drop targets. The drag container is attached
    // only while an activity is present.
    private void initDragHelper(View root) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "987710909")) change.ipc$dispatch("987710909", new Object[]{this, root});
        else {
            attachmentState.addPanel(toPanel);
            attachmentState.addPanel(ccPanel);
            attachmentState.addPanel(bccPanel);
            attachmentState.addPanel(replyToPanel);

            if (getActivity() != null) {
                attachmentState.attachContainer((DragContainer) getActivity().findViewById(R.id.drag_container));
            }

            AddressDragHandler.DragStateListener dragListener =
                    new AddressDragHandler.DragStateListener() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onDragEnded() {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "-273584135")) change.ipc$dispatch("-273584135", new Object[]{this});
                            else {
                                toPanel.setActive(false);
                                ccPanel.setActive(false);
                                bccPanel.setActive(false);
                                replyToPanel.setActive(false);
                            }
                        }

                        @Override
                        public void onDragStarted() {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "1632232914")) change.ipc$dispatch("1632232914", new Object[]{this});
                            else {
                                // onSubjectFocused runs before the panels become active.
                                onSubjectFocused();
                                toPanel.setActive(true);
                                ccPanel.setActive(true);
                                bccPanel.setActive(true);
                                replyToPanel.setActive(true);
                            }
                        }
                    };

            attachmentState.setListener(dragListener);
        }
    }

    // Copies the current editor, panel and attachment state into newMailModel. Later steps
    // overwrite earlier ones, so their order decides the final values.
    private void buildNewMail() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "39226132")) change.ipc$dispatch("39226132", new Object[]{this});
        else {
            ComposeUiData state = getComposeState();
            // A reply takes its recipients from the reply-to panel only and drops cc and bcc.
            if (state.isReply) {
                newMailModel.to = replyToPanel.getAllRecipient();
                newMailModel.cc = null;
                newMailModel.bcc = null;
            } else {
                newMailModel.to = toPanel.getAllRecipient();
                newMailModel.cc = ccPanel.getAllRecipient();
                newMailModel.bcc = bccPanel.getAllRecipient();
            }

            newMailModel.subject = subjectEdit.getText().toString();
            // A proxy sender is set only when the chosen sender name differs from the account's
            // own. userAccount must be non-null whenever currentAccountName is non-empty.
            if (!TextUtils.isEmpty(currentAccountName) && !TextUtils.equals(currentAccountName, userAccount.accountName)) {
                newMailModel.proxySender = new AddressModel(currentAccountName, userAccount.nickName);
            }

            ArrayList<AttachmentModel> downloadAttachments = new ArrayList<>(state.attachmentsById.values());
            String editorHtmlContent;

            // In this branch, inline image sources in the editor HTML are pointed at attachment
            // URIs. In the other branch, the editor HTML is used unchanged.
            if (state.isSent || state.isDeleted || state.isStarred || composeType == ComposeTypeValue.ValueEditDraft ||
                    state.isLoaded || !encryptCheckBox.isChecked()) {
                String htmlContent = getEditorHtml();

                if (!downloadAttachments.isEmpty()) {
                    for (AttachmentModel attachment : downloadAttachments) {
                        if (attachment == null) {
                            continue;
                        }

                        String url = buildAttachmentUri(attachment);
                        htmlContent = MailAttachmentUtils.replaceInlineImageSrc(htmlContent, attachment.contentId, url);
                    }
                }

                // Downloaded attachments are filtered against the body only for a starred compose,
                // a draft being edited, or an unticked checkbox.
                if (state.isStarred || composeType == ComposeTypeValue.ValueEditDraft || !encryptCheckBox.isChecked()) {
                    com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2.filterAttachments(htmlContent, downloadAttachments);
                }

                newMailModel.htmlContent = htmlContent;
                newMailModel.textContent = getEditorHtml();
            } else {
                newMailModel.textContent = getEditorHtml();
                editorHtmlContent = getEditorHtml();
                newMailModel.htmlContent = editorHtmlContent;
            }

            // Feedback mail gets a blank spacer block followed by device information after the
            // body.
            if (composeType == ComposeTypeValue.ValueFeedback) {
                newMailModel.htmlContent = StringUtils2.concatStrings(newMailModel.htmlContent, "<div><br><br></div>", buildDeviceInfoHtml());
            }

            newMailModel.includeQuotedText = !state.isStarred &&
                    encryptCheckBox.isChecked() && composeType != ComposeTypeValue.ValueEditDraft;
            ArrayList<AttachmentModel> allAttachments = new ArrayList<>();
            // Local attachments come first in the list, followed by the downloaded ones.
            allAttachments.addAll(state.localAttachments);
            allAttachments.addAll(downloadAttachments);
            newMailModel.attachments = allAttachments;

            if (state.failedAttachments != null) {
                for (AttachmentModel attachment : state.failedAttachments) {
                    if (attachment == null) {
                        continue;
                    }

                    // The content URI is resolved before it is parsed, because Uri.parse reads
                    // attachment.contentUri.
                    resolveContentUri(attachment);
                    newMailModel.addNewAttachment(Uri.parse(attachment.contentUri));
                }
            }

            // Inline images still uploading are rewritten in the final HTML, which includes the
            // feedback footer when there is one.
            List resAttachments = state.uploadingAttachments;
            if (!CollectionUtils2.isCollectionEmpty(resAttachments)) {
                editorHtmlContent = newMailModel.htmlContent;
                for (AttachmentModel res : (List<AttachmentModel>) resAttachments) {
                    if (res == null) {
                        continue;
                    }

                    String url = buildAttachmentUri(res);
                    editorHtmlContent = MailAttachmentUtils.replaceInlineImageSrc(editorHtmlContent, res.contentId, url);
                }
                newMailModel.htmlContent = editorHtmlContent;
            }

            com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2.filterAttachments(newMailModel.htmlContent, state.uploadingAttachments);
            newMailModel.addNewResAttachment(state.uploadingAttachments);

            // Big attachments are sent only when enabled: the remote ones first, then the removed
            // ones.
            if (bigAttachmentEnabled) {
                ArrayList<AttachmentModel> bigAttachments = new ArrayList<>();
                if (!CollectionUtils2.isCollectionEmpty(state.remoteAttachments)) {
                    bigAttachments.addAll(state.remoteAttachments);
                }

                if (!CollectionUtils2.isCollectionEmpty(state.removedAttachments)) {
                    bigAttachments.addAll(state.removedAttachments);
                }

                newMailModel.bigAttachments = bigAttachments;
            }

            // An edited draft whose body changed keeps the draft's id only as sourceId and leaves
            // id unset. An unchanged draft keeps both its own id and its sourceId.
            if (state.newMail != null && composeType == ComposeTypeValue.ValueEditDraft) {
                if (bodyChanged) {
                    newMailModel.sourceId = state.newMail.id;
                } else {
                    newMailModel.id = state.newMail.id;
                    newMailModel.sourceId = state.newMail.sourceId;
                }
                newMailModel.extData = state.newMail.extData;
            }

            // This runs after the draft step, so a loaded source mail's id replaces any draft
            // sourceId.
            if (state.detail != null) {
                newMailModel.sourceId = state.detail.getId();
            }

            if (!TextUtils.isEmpty(state.quoteText)) {
                newMailModel.isForwardCalendar = true;
                newMailModel.calItemId = state.quoteText;
            }

            // The timed-send value comes from savedTime. Separated send follows the reply flag,
            // and emergency follows the forward flag.
            newMailModel.timingSend = TimeUtils.formatDefaultTime(state.savedTime);
            newMailModel.separatedSend = state.isReply;
            newMailModel.setEmergency(state.isForward);
            // Invalid addresses are removed last, after every to, cc and bcc assignment above.
            newMailModel.to = removeInvalidAddresses(newMailModel.to);
            newMailModel.cc = removeInvalidAddresses(newMailModel.cc);
            newMailModel.bcc = removeInvalidAddresses(newMailModel.bcc);
            newMailModel.extendHeader = buildSmimeHeaderJson();
        }
    }

    // Feedback asks first. The positive button sends as is, while the neutral button sets
    // attachmentsVisible and then sends. Both dismiss the dialog before sending.
    private void onSendClicked() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "351058249")) change.ipc$dispatch("351058249", new Object[]{this});
        else {
            hideKeyboard2();
            if (composeType == ComposeTypeValue.ValueFeedback) {
                try {
                    BaseDialog2 dialog = new BaseDialog2(getActivity());
                    Resources resources = getActivity().getApplicationContext().getResources();
                    dialog.setTitle(resources.getString(R.string.feedback_dialog_title));
                    dialog.setMessage(resources.getString(R.string.feedback_dialog_message));

                    View.OnClickListener buttonListener =
                            new View.OnClickListener() {
                                private static transient IpChange $ipChange;

                                @Override
                                public void onClick(View v) {
                                    IpChange change = $ipChange;
                                    if (AndroidInstantRuntime.support(change, "-636396422"))
                                        change.ipc$dispatch("-636396422", new Object[]{this, v});
                                    else {
                                        dialog.dismiss();
                                        trySend();
                                    }
                                }
                            };
                    dialog.addPositiveButton(resources.getString(R.string.feedback_dialog_positive), buttonListener);

                    buttonListener =
                            new View.OnClickListener() {
                                private static transient IpChange $ipChange;

                                @Override
                                public void onClick(View v) {
                                    IpChange change = $ipChange;
                                    if (AndroidInstantRuntime.support(change, "1648467033"))
                                        change.ipc$dispatch("1648467033", new Object[]{this, v});
                                    else {
                                        dialog.dismiss();
                                        attachmentsVisible = true;
                                        trySend();
                                    }
                                }
                            };
                    dialog.addNeutralButton(resources.getString(R.string.feedback_dialog_neutral), buttonListener);
                    dialog.show();
                } catch (Throwable throwable) {
                    Logger2.errorWithThrowable("MessageCompose", throwable);
                }
            } else {
                trySend();
            }
        }
    }

    private void initListeners() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1249522888")) change.ipc$dispatch("-1249522888", new Object[]{this});
        else {
            setLeftClickListener(clickListener);

            MessageComposeFragment fragment = this;
            scrollView.setOnDragListener((v, event) -> fragment.handleDragEvent(v, event));
        }
    }

    // Attachments are queried only for a forward with a loaded source mail, or an edited draft
    // with a loaded mail, and only when isForwardWithAttachment holds. All other cases return
    // early.
    private void refreshAttachments() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1297386663")) change.ipc$dispatch("-1297386663", new Object[]{this});
        else {
            String draftId = null;
            if (composeType == ComposeTypeValue.ValueForward && getComposeState().detail != null) {
                if (isForwardWithAttachment()) {
                    draftId = getComposeState().detail.serverId;
                }
            } else if (composeType == ComposeTypeValue.ValueEditDraft && getComposeState().newMail != null) {
                if (isForwardWithAttachment()) {
                    draftId = getComposeState().newMail.serverId;
                }
            }

            if (TextUtils.isEmpty(draftId)) {
                return;
            }

            // getAccountApi is dereferenced without a check, so it must be non-null by this point.
            String accountName = MailFacade.getAccountApi().getCurrentAccountName();

            Callback2<List<AttachmentModel>> attachmentCallback =
                    new Callback2<List<AttachmentModel>>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onSuccess(List<AttachmentModel> attachments) {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "1845516525"))
                                change.ipc$dispatch("1845516525", new Object[]{this, attachments});
                            else {
                                if (!isComposeReady()) {
                                    return;
                                }

                                // The local list is rebuilt from scratch, but attachmentsById is
                                // not cleared. Entries with the same id are replaced, and the
                                // others are kept.
                                getComposeState().localAttachments.clear();
                                if (attachments != null) {
                                    for (AttachmentModel attachment : attachments) {
                                        // Type 0 goes to the local list and type 1 goes to the id
                                        // map. Any other type is dropped. A null element in the
                                        // result would throw here.
                                        if (attachment.attachmentType == 0) {
                                            getComposeState().localAttachments.add(attachment);
                                        } else if (attachment.attachmentType == 1) {
                                            getComposeState().attachmentsById.put(attachment.id, attachment);
                                        }
                                    }
                                }

                                refreshComposeUi();
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException exception) {
                            IpChange change = $ipChange;
                            if (AndroidInstantRuntime.support(change, "-1714276579"))
                                change.ipc$dispatch("-1714276579", new Object[]{this, exception});
                            else {
                                // A failed query is only logged, and the existing attachments stay
                                // as they were.
                                Logger2.errorWithThrowable("MessageCompose", exception);

                                if (!isComposeReady()) {
                                    return;
                                }
                            }
                        }
                    };

            MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
            if (mailApi != null) {
                mailApi.queryMailAttachments(draftId, attachmentCallback);
            } else {
                Logger2.verbose("MessageCompose", "refreshAttachmentFromLocal fail for queryMailAttachments for mailApi is null");
            }
        }
    }

    // Callbacks from the compose fragment to its host. The fragment calls it only when it is
    // non-null.
    public interface ComposeListener {
        void onToolbarAction(int index);

        void onAttachmentAction(String actionTag, ArrayList<AttachmentModel> attachmentList, int position, int totalCount, AttachmentHorizontalListPanel panel);

        void onAddressPicked(AddressModel addressModel);

        void onActionSelected(int actionId);

    }

}
