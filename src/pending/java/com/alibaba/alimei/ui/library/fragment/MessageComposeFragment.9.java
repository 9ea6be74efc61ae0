package com.alibaba.alimei.ui.library.fragment;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.biz.base.ui.library.utils.MailSendUtils;
import com.alibaba.alimei.biz.base.ui.library.widget.ComposeScrollView;
import com.alibaba.alimei.biz.base.ui.library.widget.EditorToolBar;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.encryptinterface.AliMailEncryptInterface;
import com.alibaba.alimei.feedbackinterface.AlimeiFeedbackInterface;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.ui.library.widget.SmimeStatusLayout;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.DragRectView;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.RichEditor;
import accounts.AccountManager;
import app.context2.ArtifactRegistry;
import app.account.api.Callback2;
import app.account.util.MailUtils;
import app.compose.ComposeUiData;
import app.util2.ToastUtils2;
import app.util2.WebViewSettingsHelper;
import app.log3.AlimeilLogger;
import app.mail.render.AddressDragHandler;
import app.event.EventListener;
import app.event.EventMessage;
import app.log4.Logger2;
import sdk.EventHub;
import app.account4.MailFacade;
import java.util.ArrayList;
import java.util.List;

/**
 * Compose screen fragment. It fills the recipient panels, subject and rich editor, restores a
 * saved compose state, and either sends the mail or saves a draft before finishing the host
 * activity.
 */
@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends BaseFragment {

    public static final String ARG_COMPOSE_TYPE;
    public static final String EXTRA_DRAFT_ID;
    public static final String EXTRA_KEY_SIX;


    protected TextView senderText;
    private MailSendUtils.CompressType compressType = MailSendUtils.CompressType.ORIGIN;

    private boolean hasChanges2 = false;
    private LinearLayout contentLayout;
    private ComposeScrollView scrollView;

    private View addressEditView;
    private View addressSummaryView;
    private IconFontTextView attachIcon;
    private View bottomBarView;
    private View bottomBarView2;
    private View bccContainer;
    private TextView ccLabel;
    private View ccRow;
    private IconFontTextView bccIconView;
    private View editorContainer;
    private TextView ccHintView;
    private View ccDivider;
    private View bodyContainer;
    private TextView bodyHintView;
    private View actionBarView;
    private View attachmentContainer;
    private View attachmentContainer2;
    private AttachmentHorizontalListPanel attachmentPanel;
    private View attachmentHeaderView;
    private CheckBox encryptCheckBox;
    private TextView titleView;
    protected EditText subjectEdit;
    private RichEditor richEditor;
    private View attachButton;
    private EditorToolBar editorToolBar;
    private ViewGroup composeContainer;
    private SmimeStatusLayout smimeStatusLayout;

    private IconFontTextView addCcIcon;
    private IconFontTextView addBccIcon;
    private TextView addCcText;
    private TextView addBccText;
    private TextView hintView;

    private ComposeUiData composeState;
    private MailSignatureModel mailSignature = null;
    private final NewMailModel newMailModel = new NewMailModel();
    private TitleBarWebView titleBarWebView;

    public boolean hasUnsavedChanges = false;
    private boolean bigAttachmentEnabled;
    private boolean attachmentsVisible = false;
    private String currentAccountName;
    private UserAccountModel userAccount;
    private final AddressDragHandler attachmentState = new AddressDragHandler();
    // Set before the first sendMail call so that a repeated confirmation from the send pre-check
    // cannot send the same message twice. It is never reset here.
    private boolean draftSaved;
    ComposeListener callback;
    private DragRectView dragRectView;
    private List<Uri> pendingUris = new ArrayList<>();

    private View attachmentHint;
    private RecipientsAddressPanel replyToPanel;
    protected RecipientsAddressPanel toPanel;
    protected RecipientsAddressPanel ccPanel;
    protected RecipientsAddressPanel bccPanel;

    private final RichEditor.OnTextChangeListener editorListener;
    private final EditorToolBar.OnEditorToolBarItemClickListener toolBarListener;
    private final View.OnFocusChangeListener focusListener;
    RecipientsAddressPanel.OnReciepientChangedListener recipientsListener;
    private RecipientsAddressPanel.ReciepientEditorFocusListener dragListener;
    private EventListener attachmentEventListener;

    // Saves the current mail as a draft and closes the screen. The quoted-text choice is applied
    // first so the saved draft reflects it. The save only starts after the attachment size check
    // passes.
    private void saveDraftAndFinish() {
        try {
            updateIncludeQuotedText();

            Callback2<Long> callback = new Callback2<Long>() {
                @Override
                public void onSuccess(Long result) {
                    // The save can finish after the fragment is gone. Without this guard, later UI
                    // calls would run on a detached fragment.
                    if (!isComposeReady()) {
                        return;
                    }
                    Activity composeActivity = getActivity();
                    if (composeActivity != null) {
                        composeActivity.finish();
                    }
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    if (!isComposeReady()) {
                        return;
                    }
                    // A failed save still closes the screen, the same as a successful one.
                    Activity composeActivity = getActivity();
                    composeActivity.finish();
                    e.printStackTrace();
                }
            };
            checkAttachmentSizeThen(() -> saveDraft(callback), true);

        } catch (Exception e) {
            // Any exception thrown while preparing the save is only logged. The screen stays open.
            Logger2.errorWithThrowable("MessageCompose", e);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Init
    ///////////////////////////////////////////////////////////////////////////

    private void initWebSettings() {
        WebSettings webSettings = richEditor.getSettings();
        WebViewSettingsHelper.setupWebSettings(ArtifactRegistry.getContext(), webSettings);
    }

    private void showSenderMail() {
        senderText.setText(currentAccountName);
        updateSubjectPrefix(true);
        refreshSmimeCert();
    }


    // Builds the mail and passes it through the encryption pre-check, which may veto sending. Only
    // an OutOfMemoryError is caught here; any other exception reaches the caller.
    private void sendMail2() {
        try {
            // Must run before the pre-check, because the check inspects newMailModel.
            buildNewMail();
            Callback2<Long> callback = new Callback2<Long>() {
                @Override
                public void onSuccess(Long result) {
                    if (!isComposeReady()) {
                        return;
                    }
                    Activity composeActivity = getActivity();
                    if (composeActivity != null) {
                        composeActivity.finish();
                    }
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    if (!isComposeReady()) {
                        return;
                    }
                    Activity composeActivity = getActivity();
                    composeActivity.finish();
                    e.printStackTrace();
                }
            };

            final String accountName = userAccount.accountName;
            Logger2.warn("MessageCompose", "sendMail accountName: " + accountName);
            AliMailEncryptInterface.Companion.getInstance().checkBeforeSendMail(activity, accountName, newMailModel, new Callback2<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // A false result means the pre-check declined. The screen stays open and
                    // nothing is sent.
                    if (!result) {
                        return;
                    }

                    if (!draftSaved) {
                        draftSaved = true;
                        MailFacade.getMailApi(accountName).sendMail(newMailModel, callback);
                        // Pending work is cancelled only once the send is handed off, so a
                        // declined or failed check leaves it running.
                        cancelPendingWork();
                        // 弹出反馈弹框
                        AlimeiFeedbackInterface.Companion.getInstance().showFeedbackDialog(null);
                    }


                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    // A failed pre-check only shows its message. The draft flag stays unset, so
                    // the user can try again.
                    ToastUtils2.showShortToast(AliMailSDK.getContext(), exception.getErrorMsg());
                }
            });

        } catch (OutOfMemoryError oom) {
            AlimeilLogger.logErrorThrowable("MessageCompose", oom);
            // Running out of memory while building the mail abandons the compose screen instead of
            // crashing it.
            if (!isComposeReady()) {
                return;
            }
            Activity composeActivity = getActivity();
            if (composeActivity != null) {
                composeActivity.finish();
            }
        }
    }

    // Resolves the address shown as the sender. For a valid account, the default sending address
    // from the local self-contact replaces the account name when it is non-empty. On a lookup
    // error the account name is shown as is.
    private void loadSenderMail() {
        // Accounts that fail the check skip the lookup and show the account name at once.
        if (!MailUtils.isValidAccount(userAccount.accountName)) {
            showSenderMail();
            return;
        }
        Callback2<UserSelfContactModel> callback = new Callback2<UserSelfContactModel>() {
            @Override
            public void onSuccess(UserSelfContactModel model) {
                if (!isComposeReady()) {
                    return;
                }
                if (model != null && !TextUtils.isEmpty(model.defSendMail)) {
                    currentAccountName = model.defSendMail;
                }
                showSenderMail();
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error("MessageCompose", "initSenderMail", e);
                showSenderMail();
            }
        };
        ContactApi contactApi = AccountManager.getContactApi(userAccount.accountName);
        if (contactApi != null) {
            contactApi.getUserSelfContactFromLocal(callback);
        } else {
            // With no contact API, only this log line is written and showSenderMail is not called.
            Logger2.verbose("MessageCompose", "initSenderMail fail for contactApi is null");
        }
    }

    // Enables operation item 0 when there are recipients or when any of the four panels holds
    // content. That means text still being typed in a panel is enough.
    private void updateOpsItemsState() {
        boolean ready;
        // isReady is kept in the compose state so that other code reads the same recipient check.
        getComposeState().isReady = !isRecipientsEmpty();
        boolean hasContent = toPanel.hasContent() || ccPanel.hasContent() || bccPanel.hasContent() || replyToPanel.hasContent();
        ready = getComposeState().isReady || hasContent;
        try {
            if (ready) {
                enableOpsItem(0);
            } else {
                disableOpsItem(0);
            }
        } catch (Throwable tr) {
            Logger2.errorWithThrowable("MessageCompose", tr);
        }

    }

    // Refills the views from composeState on the UI thread. The runnable returns when there is no
    // activity, when the fragment is no longer ready, or when there is no state.
    private void restoreUi() {
        try {
            if (getActivity()==null)return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isComposeReady()) {
                        return;
                    }
                    try {
                        if (composeState == null) {
                            return;
                        }
                        // The false flag is passed for all three lists so that restoring does not
                        // act like user input.
                        addRecipients(composeState.toList, false);
                        addCcAddresses(composeState.ccList, false);
                        addBccAddresses(composeState.bccList, false);
                        if (composeState.toText != null) {
                            subjectEdit.setText(composeState.toText);
                        }

                        // ccText takes precedence. htmlBody is only loaded when ccText is empty.
                        if (!TextUtils.isEmpty(composeState.ccText)) {
                            setEditorHtml(composeState.ccText);
                        } else if (!TextUtils.isEmpty(composeState.htmlBody)) {
                            richEditor.setHtml(composeState.htmlBody);
                        }

                        // The dependent UI is refreshed only after the fields are filled.
                        // updateOpsItemsState runs last so it sees the restored recipients.
                        refreshComposeUi();
                        updateSubjectPrefix(composeState.isHtml);
                        loadSenderMail();
                        updateOpsItemsState();
                    } catch (Throwable tr2) {
                        Logger2.errorWithThrowable("fillUIRecover fail tr = ", tr2);
                    }
                }
            });

        } catch (Throwable tr) {
            Logger2.errorWithThrowable("fillUIRecover fail tr = ", tr);
        }

    }



    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initViews(View view) {
        // The screen width is used as the drop-down width of every recipient panel.
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        contentLayout = (LinearLayout) findViewIn(view, R.id.content_layout);
        scrollView = (ComposeScrollView) findViewIn(view, R.id.edit_base_scroll);
        dragRectView = (DragRectView) findViewIn(view, R.id.drag_icon_view);
        bottomBarView = (View) findViewIn(view, R.id.bottom_bar_view);
        senderText = (TextView) findViewIn(bottomBarView, R.id.username);
        bottomBarView.setOnClickListener(clickListener);
        hintView = (TextView) findViewIn(view, R.id.compose_base_hintbar_container);
        addressEditView = (View) findViewIn(view, R.id.compose_base_address_edit_container);
        addressSummaryView = (View) findViewIn(view, R.id.compose_base_address_summary_container);
        attachIcon = (IconFontTextView) findViewIn(view, R.id.base_attach_icon);

        replyToPanel = (RecipientsAddressPanel) findViewIn(view, R.id.compose_reply_to_address_panel);
        replyToPanel.setDropDownWidth(dm.widthPixels);
        replyToPanel.setEditable(true);
        replyToPanel.setReciepientEditorFocusListener(dragListener);
        replyToPanel.setOnReciepientChangedListener(recipientsListener);

        actionBarView = (View) findViewIn(view, R.id.actionbar);
        bccContainer = (View) findViewIn(view, R.id.compose_base_bcc_row);
        ccLabel = (TextView) view.findViewById(R.id.compose_base_cc_label);
        toPanel = (RecipientsAddressPanel) findViewIn(view, R.id.compose_to);
        toPanel.setDropDownWidth(dm.widthPixels);
        toPanel.setEditable(true);
        toPanel.setReciepientEditorFocusListener(dragListener);
        toPanel.setOnReciepientChangedListener(recipientsListener);

        addCcText = (TextView) findViewIn(view, R.id.add_cc_text);
        addCcText.setOnClickListener(clickListener);
        ccDivider = (View) findViewIn(view, R.id.compose_base_cc_divider);
        ccRow = (View) findViewIn(view, R.id.compose_base_cc_row);
        bodyContainer = (View) findViewIn(view, R.id.compose_base_body_container);
        addBccText = (TextView) findViewIn(view, R.id.add_bcc_text);
        ccPanel = (RecipientsAddressPanel) findViewIn(view, R.id.compose_cc);
        ccPanel.setDropDownWidth(dm.widthPixels);
        ccPanel.setEditable(true);
        ccPanel.setReciepientEditorFocusListener(dragListener);
        ccPanel.setOnReciepientChangedListener(recipientsListener);

        attachmentContainer = (View) findViewIn(view, R.id.compose_base_attachment_container);
        editorContainer = (View) findViewIn(view, R.id.compose_editor_content);
        attachmentHint = (View) findViewIn(view, R.id.compose_editor_content_overlay);
        bccPanel = (RecipientsAddressPanel) findViewIn(view, R.id.compose_bcc_address_panel);
        bccPanel.setDropDownWidth(dm.widthPixels);
        bccPanel.setEditable(true);
        bccPanel.setReciepientEditorFocusListener(dragListener);
        bccPanel.setOnReciepientChangedListener(recipientsListener);

        addCcIcon = (IconFontTextView) findViewIn(view, R.id.add_cc_icon);
        addCcIcon.setOnClickListener(clickListener);
        addBccIcon = (IconFontTextView) findViewIn(view, R.id.add_bcc_icon);
        addBccIcon.setOnClickListener(clickListener);
        bccIconView = (IconFontTextView) findViewIn(view, R.id.compose_base_bcc_icon);
        bccIconView.setOnClickListener(clickListener);
        attachIcon.setOnClickListener(clickListener);

        bodyHintView = (TextView) findViewIn(view, R.id.compose_base_cc_hint_label);
        bottomBarView2 = (View) findViewIn(view, R.id.compose_base_bottombar_container);
        subjectEdit = (EditText) findViewIn(view, R.id.compose_subject);
        subjectEdit.setOnFocusChangeListener(focusListener);
        subjectEdit.addTextChangedListener(textWatcher);

        // Unlike the other lookups, this one uses findView rather than searching the inflated
        // view.
        attachButton = (View) findView(R.id.compose_editor_detach_icon);
        attachButton.setOnClickListener(view1 -> clearEditorFocus(view1));

        richEditor = (RichEditor) findViewIn(view, R.id.compose_editor);
        richEditor.setPadding(10, 5, 10, 5);
        richEditor.setOnTextChangeListener(editorListener);
        richEditor.setOnCaretYChangeListener(cursorY -> postDelayedAction(cursorY));

        editorToolBar = (EditorToolBar) findViewIn(view, R.id.compose_editor_toolbar);
        editorToolBar.setRichEditor(richEditor);
        editorToolBar.setOnEditorToolBarItemClickListener(toolBarListener);
        composeContainer = (ViewGroup) findViewIn(view, R.id.container_container);
        smimeStatusLayout = (SmimeStatusLayout) findViewIn(view, R.id.s_mime_status_layout);
        smimeStatusLayout.setOnClickListener(clickListener);
        attachmentContainer2 = (View) findViewIn(view, R.id.compose_base_attachment_container2);
        attachmentPanel = (AttachmentHorizontalListPanel) findViewIn(view, R.id.compose_attachment_panel);
        updateAttachmentVisibility();
        attachmentHeaderView = (View) findViewIn(view, R.id.compose_editor_content_view2);
        encryptCheckBox = (CheckBox) findViewIn(view, R.id.edit_base_encrypt_checkbox);
        ccHintView = (TextView) findViewIn(view, R.id.compose_base_body_hint_label);
        titleBarWebView = (TitleBarWebView) findViewIn(view, R.id.quoteText);

        attachmentHeaderView.setVisibility(View.GONE);
        // The checked state is set before the listener is attached, so this initial check does not
        // call setIncludeQuotedText. The explicit call below sets the starting value.
        encryptCheckBox.setChecked(true);
        encryptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setIncludeQuotedText(b,false);
            }
        });
        ccHintView.setOnClickListener(clickListener);
        setIncludeQuotedText(false,false);

        titleView = (TextView) findViewIn(view, R.id.edit_base_base_const_ui_title);
        initDragHelper(view);
        registerPanelListeners();
        addExtensionViews(contentLayout, 1);
    }

    // Registers the attachment download listener at most once. Later calls reuse the existing
    // instance.
    private void registerAttachmentListener() {
        if (attachmentEventListener == null) {
            attachmentEventListener = new EventListener() {

                @Override
                public void onEvent(EventMessage message) {

                    // The listener is registered for this action only; the check also filters out
                    // anything else delivered to it.
                    if (!"basic_AttachmentDownload".equals(message.action)) {
                        return;
                    }

                    if (!isComposeReady()) {
                        return;
                    }

                    // A status-2 model is queued and the draft attachments are reloaded right
                    // away.
                    if (message.status == 2 &&
                            message.data instanceof AttachmentModel) {
                        AttachmentModel attachmentModel = (AttachmentModel) message.data;
                        getComposeState().pendingAttachments.add(attachmentModel);
                        loadDraftAttachments();
                    } else if (message.status == 1 &&
                            message.data instanceof AttachmentModel) {
                        AttachmentModel attachmentModel = (AttachmentModel) message.data;
                        Long attachmentId = attachmentModel.id;
                        // Only models whose id is already known get their content URI updated and
                        // are queued. Unknown ids are ignored.
                        if (getComposeState().attachmentsById.containsKey(attachmentId)) {
                            getComposeState().attachmentsById.get(attachmentId).contentUri = attachmentModel.contentUri;
                            getComposeState().pendingAttachments.add(attachmentModel);
                        }
                        // The reload waits until every known attachment has reported. For example,
                        // with 3 known ids it runs on the third report. Duplicate reports add to
                        // the queue again, so the count can pass the total and never equal it.
                        if (getComposeState().pendingAttachments.size() == getComposeState().attachmentsById.values().size()) {
                            loadDraftAttachments();
                        }
                    }
                }
            };
            EventHub.getEventCenter().registerListener(attachmentEventListener, "basic_AttachmentDownload");
        }

    }

    // Counts attachments for limit checks. With big attachments enabled, the remote and removed
    // lists are also counted. For example, 2 local, 1 failed, 3 remote and 1 removed give 7 when
    // enabled and 3 when disabled.
    public int getAttachmentCount() {
        if (bigAttachmentEnabled) {
            return getComposeState().localAttachments.size()
                    + getComposeState().failedAttachments.size()
                    + getComposeState().remoteAttachments.size()
                    + getComposeState().removedAttachments.size();
        }
        return getComposeState().localAttachments.size() + getComposeState().failedAttachments.size();
    }


    // Only the To, Cc and Bcc panels are toggled. The reply-to panel keeps its current editable
    // state.
    public void setRecipientsEnabled(boolean enabled) {
        toPanel.setEditable(enabled);
        ccPanel.setEditable(enabled);
        bccPanel.setEditable(enabled);
    }

}
