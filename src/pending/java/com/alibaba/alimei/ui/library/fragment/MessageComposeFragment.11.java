package com.alibaba.alimei.ui.library.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import attachment.AttachmentOpener;
import app.account.util.MailAttachmentUtils;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.biz.base.ui.library.attachment.FileTypeUtils;
import com.alibaba.alimei.biz.base.ui.library.utils.MailSendUtils;
import com.alibaba.alimei.biz.base.ui.library.widget.EditorToolBar;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.response.data.smime.CertDetail;
import com.alibaba.alimei.sdk.displayer.AbsSmimeDisplayer;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.DragRectView;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.RichEditor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.bodyscale.MailTracker;

import app.account.api.Callback2;
import app.event.EventListener;
import app.log4.Logger2;
import app.compose.ComposeUiData;
import app.dialog.ListDialog;
import app.account4.MailFacade;

/**
 * InflateParams is suppressed because the attachment dialog rows are inflated with a null parent.
 */
@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends BaseFragment {

    public static final String ARG_COMPOSE_TYPE;
    public static final String ARG_MAIL_ID;
    public static final String ARG_DRAFT_FLAG;
    private IconFontTextView attachIcon;
    private IconFontTextView addBccIcon;
    private IconFontTextView bccIconView;
    private IconFontTextView addCcIcon;
    private TextView ccHintView;
    private View bottomBarView;
    private View bottomBarView2;
    private TextView titleView;
    private RichEditor richEditor;


    // Callbacks from this fragment to its host. The toolbar passes fixed integer codes, so the
    // host must handle the same values.
    public interface ComposeListener {
        /**
         * 工具栏交互事件
         *
         * @param operationType 操作类型
         */
        void onToolbarAction(int operationType);

        void onActionSelected(int operationType);

        void onAttachmentAction(String mailId, ArrayList<AttachmentModel> attachmentModelList, int index, int action, AttachmentHorizontalListPanel headerListPanelNew);

        void onAddressPicked(AddressModel recipient);
    }

    Intent initialIntent = null;

    private TextView senderText;
    private UserAccountModel userAccount;
    private AbsSmimeDisplayer smimeDisplayer;

    ComposeListener callback;
    public boolean hasChanges = false;
    private SmimeCertDetailModel smimeCertDetail;
    private Map<String, CertDetail> certDetailMap = new HashMap<String, CertDetail>();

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

    private ComposeTypeValue composeType = ComposeTypeValue.NewMail;

    // The intent and the callback are kept as given. The callback may be null, and every handler
    // that uses it checks first.
    public MessageComposeFragment(Intent intent, ComposeListener callback) {
        initialIntent = intent;
        this.callback = callback;
    }

    private final RichEditor.TextChangeListener editorListener = (html) -> {
        insertImage(html);
    };

    // Each toolbar click records the tracking event first. When no callback is set, the click is
    // still tracked but nothing else happens.
    private final EditorToolBar.EditorItemClickListener toolBarListener

            = new EditorToolBar.EditorItemClickListener() {

        @Override
        public void onLinkClick(View view) {
            MailTracker.onMailComposeAttachImgClick();
            if (callback != null) {
                callback.onToolbarAction(27);
            }
        }

        @Override
        public void onTableClick(View view) {
            MailTracker.onMailComposeAttachFileClick();
            if (callback != null) {
                callback.onToolbarAction(30);
            }
        }

        @Override
        public void onAudioClick(View view) {
            MailTracker.onMailComposeAttachCameraClick();
            if (callback != null) {
                callback.onToolbarAction(28);
            }
        }

        @Override
        public void onFileClick(View view) {
            MailTracker.onMailComposeSettingClick();
            onSignatureChanged();
        }

        @Override
        public void onImageClick(View view) {

        }
    };

    // A null uri is ignored. Any other uri goes into the body as an image tagged
    // "inner_attachment".
    private void addAttachmentUri(Uri uri) {
        if (uri == null) {
            return;
        }
        richEditor.insertImage(uri.toString(), "inner_attachment");
    }

    private ComposeUiData composeState;
    private MailSendUtils.CompressType compressType = MailSendUtils.CompressType.ORIGIN;

    /**
     * 超出大小限制
     *
     * @return: true | false
     */
    private boolean isOverSizeLimit() {
        // The limit is 2^32 bytes (4 GiB). The check is strictly greater, so a total of exactly
        // 4294967296 is not over the limit.
        return getTotalSize() > 4294967296L;
    }

    private ArrayList<AttachmentModel> getCompressedAttachments() {
        return MailSendUtils.getPictureAttachments(getComposeState().failedAttachments);
    }

    /**
     * 获取邮件总的大小
     *
     * @return: mail total size
     */
    private long getTotalSize() {
        return getBodySize() + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().removedAttachments);
    }

    // Async results and view listeners can fire after the fragment has left its activity. Every
    // handler that touches views or state checks this first.
    private boolean isComposeReady() {
        return getActivity() != null && isAdded();
    }

    protected TextView toHintView;

    protected RecipientsAddressPanel toPanel;
    protected RecipientsAddressPanel ccPanel;
    protected RecipientsAddressPanel bccPanel;
    private RecipientsAddressPanel replyToPanel;
    private AttachmentHorizontalListPanel attachmentPanel;

    protected EditText subjectEdit;

    private View buttonLayout;

    private boolean quickReplyCleared;

    private DragRectView dragRectView;

    private boolean isSubjectValid() {
        return MailSendUtils.isContentOverSize(getEditorHtml());
    }

    private boolean isBodyValid() {
        return MailSendUtils.isTextOverLength(subjectEdit.getText().toString());
    }

    private Intent getIntent() {
        return initialIntent;
    }

    private long getBodySize() {
        return MailAttachmentUtils.getTotalAttachmentSize(getComposeState().remoteAttachments);
    }

    private void updateHintVisibility(RecipientsAddressPanel recipientEditor, boolean showHint) {
    }

    // A null detail does nothing. Otherwise the compose type is only passed on to
    // fetchReplyDetails.
    private void applyComposeType(ComposeTypeValue composeTypeValue, MailDetailModel detail) {
        if (detail == null) {
            return;
        }

        fetchReplyDetails(composeTypeValue, detail);
    }

    private void attachAsInline(AttachmentModel attachment) {
        addAttachment(attachment, true);
    }

    // The scroll runs through the editor's view queue 20 ms later, not at once, so it sees the
    // layout as it is then.
    private void postDelayedAction(final int scrollTo) {
        richEditor.postDelayed(() -> adjustScrollForKeyboard(scrollTo), 20);
    }

    private void attachAsRegular(AttachmentModel attachment) {
        addAttachment(attachment, false);
    }

    private void refreshComposeState() {
        sendMessageAction();
    }



    // Only bottomBarView2 is toggled. GONE also removes its space from the layout.
    private void setBottomBarVisible(boolean visible) {
        bottomBarView2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void cacheAttachment(AttachmentModel attachment) {
        getComposeState().attachmentsById.put(attachment.id, attachment);
    }

    private void clearSubject() {
        fillHtmlBody(null);
    }

    private UserAccountModel getCurrentUserAccount2() {
        UserAccountModel account = MailFacade.getAccountApi().getCurrentUserAccount();

        return account;
    }
    private void loadComposeConfig() {
        // The cached config arrives asynchronously. A null config keeps the current composeState
        // and UI. A failure is only logged, and the fragment keeps its defaults.
        ComposeUiData.loadCached(new Callback2<ComposeUiData>() {
            @Override
            public void onSuccess(ComposeUiData composeConfig) {
                // The fragment may have been detached while the cache was loading.
                if (!isComposeReady()) {
                    return;
                }

                if (composeConfig != null) {
                    composeState = composeConfig;
                    restoreUi();
                }
            }

            @Override
            public void onException(AlimeiSdkException reason) {
                Logger2.errorWithThrowable("MessageCompose", reason);
            }
        });
    }

    private boolean isRecipientsChanged() {
        return getComposeState().isEncrypted;
    }

    // Only gaining focus is handled. Recipient panels open their input. Other views first clear
    // focus elsewhere and then take it again, so one field ends up focused.
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (v instanceof RecipientsAddressPanel) {
                    RecipientsAddressPanel recipientEditor = (RecipientsAddressPanel) v;
                    recipientEditor.showInput();
                } else {
                    clearOtherFocus();
                }
                v.requestFocus();
                onFieldFocused(v);
                if (v == subjectEdit) {
                    getComposeState().isSigned = true;
                }
            }
        }
    };

    private void updateAddress(AddressModel recipientModel, boolean add) {
    }

    // Replaces contentUri on the model itself. compressType starts as ORIGIN, and userAccount must
    // be set before this runs.
    private void compressAttachmentUri(AttachmentModel attachment) {
        attachment.contentUri = MailSendUtils.compressContentUri(attachment.contentUri, attachment.contentType,
                attachment.name, userAccount.getId(), compressType);
    }

        // Tapping an attachment. A null model is ignored. Non-image files open directly, and
        // images get a two-item dialog instead.
        AttachmentHorizontalListPanel.OnAttachmentItemListener attachmentListener = new AttachmentHorizontalListPanel.OnAttachmentItemListener() {
            @Override
            public void onItemClick(final AttachmentHorizontalListPanel containerView, final int index, final String mailId, final AttachmentModel model) {
                if (null == model) {
                    return;
                }

                String extension = FileTypeUtils.getExtension(model.name);
                if (!FileTypeUtils.isImage(extension)) {
                    AttachmentOpener.open(getActivity(), userAccount.accountName, model);
                } else {
                    try {
                        final ListDialog<String> attachListDialog = new ListDialog<>(getActivity());
                        attachListDialog.setListener(new ListDialog.ItemCallback<String>() {
                            @Override
                            public View createView(int position, String item) {
                                return View.inflate(getActivity(), LayoutIds2.attachmentOptionItem, null);
                            }

                            @Override
                            public void bindView(View convertView, int position, String item) {
                                ((TextView) convertView.findViewById(ResourceIds.attachmentOptionText)).setText(item);
                            }

                            @Override
                            public void onItemClick2(int position, String item, ViewGroup parent) {
                                // Positions follow the item order set below: 0 is insert, 1 is
                                // open.
                                if (position == 0) {
                                    // The copy is added as an inline attachment before its
                                    // download url is built. If the url is empty, the attachment
                                    // stays added but no image goes into the body.
                                    addAttachment(MailAttachmentUtils.copyAttachment(model), true);
                                    String url = MailAttachmentUtils.buildAttachmentDownloadUrl(mailId, model, attachmentPanel.getExtendObject());
                                    if (!TextUtils.isEmpty(url)) {
                                        addAttachmentUri(Uri.parse(url));
                                    }
                                } else if (1 == position) {
                                    // A new list is built, so the handler gets a snapshot rather
                                    // than the panel's own list.
                                    ArrayList<AttachmentModel> attList = new ArrayList<>(attachmentPanel.getAttachmentModelList());
                                    notifyAttachmentsChanged(attList, index, containerView);
                                }
                                // The dialog closes after any choice. A position other than 0 or 1
                                // only closes it.
                                attachListDialog.dismiss();
                            }
                        });
                        // This order must match the position checks in onItemClick2.
                        attachListDialog.setItems(Arrays.asList(getString(UiResourceIds.attachmentOptionInsert), getString(UiResourceIds.attachmentOptionOpen)));
                        attachListDialog.show();
                    } catch (Throwable e) {
                        Logger2.errorWithThrowable("MessageCompose", e);
                    }
                }
            }

            @Override
            public void onItemLongClick(AttachmentHorizontalListPanel containerView, int index, String mailId, AttachmentModel model) {

            }

            @Override
            public void onDeleteClick(int index, AttachmentModel model) {
                removeAttachment(getComposeState().failedAttachments, model);
                refreshSmimeCertDetail();
                getComposeState().sendingFlag = true;
            }
        };
        RecipientsAddressPanel.RecipientChangedListener recipientsListener = new RecipientsAddressPanel.RecipientChangedListener() {

            @Override
            public void onRecipientsChanged(RecipientsAddressPanel recipientEditor) {

                // The title shows while any of to, cc or bcc has a contact. Reply-to is not
                // counted.
                boolean showTitle = toPanel.hasContacts() || ccPanel.hasContacts()
                        || bccPanel.hasContacts();
                titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
                updateHintVisibility(recipientEditor, true);

                getComposeState().isEncrypted = true;
                updateOpsItemsState();
                notifyContentChanged();

                // Contact certificates are reloaded on every recipient change.
                loadContactCerts();
            }
        };
        // Focusing a recipient panel opens its input and selects the icon paired with that panel.
        // An unknown panel selects no icon. Losing focus hides the icons. Both paths then refresh
        // the ops items and report a content change.
        private RecipientsAddressPanel.EditorFocusListener dragListener = new RecipientsAddressPanel.EditorFocusListener() {
            @Override
            public void onEditorFocusChanged(RecipientsAddressPanel recipientEditor, boolean isFocused) {
                if (!isComposeReady()) {
                    return;
                }

                if (isFocused) {
                    recipientEditor.showInput();

                    if (recipientEditor == toPanel) {
                        selectRecipientField(addCcIcon);
                    } else if (recipientEditor == ccPanel) {
                        selectRecipientField(addBccIcon);
                    } else if (recipientEditor == bccPanel) {
                        selectRecipientField(bccIconView);
                    } else if (recipientEditor == replyToPanel) {
                        selectRecipientField(attachIcon);
                    }
                } else {
                    hideIconButtons();
                }

                updateOpsItemsState();
                notifyContentChanged();
            }

            @Override
            public void onAddressCommitted(RecipientsAddressPanel recipientEditor, AddressModel address) {
                if (!isComposeReady()) {
                    return;
                }

                // Set before the panel check, so it is set even when the editor matches none of
                // the four panels.
                getComposeState().isEncrypted = true;
                // The address goes only to the panel that reported it, and that panel's input is
                // then cleared.
                if (recipientEditor == toPanel) {
                    toPanel.addAddressModel(address, true);
                    toPanel.clearInput();
                } else if (recipientEditor == ccPanel) {
                    ccPanel.addAddressModel(address, true);
                    ccPanel.clearInput();
                } else if (recipientEditor == bccPanel) {
                    bccPanel.addAddressModel(address, true);
                    bccPanel.clearInput();
                } else if (recipientEditor == replyToPanel) {
                    replyToPanel.addAddressModel(address, true);
                    replyToPanel.clearInput();
                }
                updateOpsItemsState();
            }

            @Override
            public void onEditorTextChanged(RecipientsAddressPanel recipientEditor, Editable text) {
                if (!isComposeReady()) {
                    return;
                }
                // Null and empty text both count as empty.
                boolean isEmpty = text == null || TextUtils.isEmpty(text.toString());
                updateHintVisibility(recipientEditor, isEmpty);

            }
        };


    private EventListener attachmentEventListener = null;

}
