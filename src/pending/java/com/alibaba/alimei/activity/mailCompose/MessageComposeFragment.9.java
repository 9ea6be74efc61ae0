package com.alibaba.alimei.activity.mailCompose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.alimei.base.util.FileTypeUtils;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.chips.RecipientsPanel.ChipsChangeListener;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lib.ui.R;
import com.alibaba.alimei.motu.PerformanceMonitor;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.AlimeiSdkProvider;
import com.alibaba.alimei.sdk.api.ContactApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.contact.SendMailAccount;
import com.alibaba.alimei.widget.MorePopupWindowV2;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.alimei.widget.mail.CustomListDialog;
import com.alibaba.alimei.widget.mail.RecipientsAddressPanel;
import com.alibaba.alimei.widget.mail.SelectAlertDialog;
import com.alibaba.alimei.widget.mail.TitleBarWebView;
import com.alibaba.alimei.widget.mail.richtext.AddressSpan;
import com.alibaba.alimei.widget.richedit.RichEditText;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InflateParams", "ViewHolder"})
@SuppressWarnings("deprecation")
public class MessageComposeFragment extends AbsBaseFragment implements OnClickListener, ChipsChangeListener {

    private enum CompressType {
        ORIGIN, BIG, MEDIUM, SMALL
    }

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

    MessageComposeListener mFragmentListener;

    protected TextView mSenderView; // /sender
    protected RecipientsAddressPanel mToRecipientsPanel; // /recipient

    protected RecipientsAddressPanel mCcRecipientsPanel;
    private View container_cc_bcc;
    private TextView hint_cc_bcc;

    protected RecipientsAddressPanel mBccRecipientsPanel;
    private CheckBox mIncludeQuotedTextCheckBox;
    private TitleBarWebView mQuotedTextWebview;

    private Button mEditQuotedTextButton;
    private MorePopupWindowV2 mSaveDraftDialog;

    // The compression used when sending, until the size chooser sets another.
    private CompressType mCompressType = CompressType.BIG;


    private RichEditText mEtMessageContentView;

    private UserAccountModel mUserAccountModel;

    private final NewMailModel mCurrentNewMailModel;
    public boolean mPickingContact;
    public boolean mPickingBeebox;
    public boolean mPickingAtPerson;
    public boolean mPickingInnerImage;

    // For a mail that is not new on an AliGroup account, aliases are offered; otherwise related
    // accounts are. An empty or failed query shows no dialog.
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

        if (!isNewMail && isAliGroupAccount(mUserAccountModel)) {
            contactApi.queryAccountAlias(listener);
        } else {
            contactApi.queryAccountRelatives(listener);
        }
    }

    // The chosen account is stored in the compose data and the UI is saved at once, so the sender
    // survives a reload.
    protected void onAccountSelected(SendMailAccount account, CustomListDialog dialog) {
        getComposeUiData().mSendMailAccount = account;
        mSenderView.setText(account.accountName);
        onSaveUi();
    }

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

    // Builds the picture size chooser. Only the original option shows a size, computed for
    // CompressType.ORIGIN. Every choice dismisses the dialog, stores the compression type and
    // starts the send.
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
                // Clicks are matched on the item ids, not the ids of the text views filled in
                // above. Any other id only dismisses the dialog.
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

    // The quoted text view and its edit button both follow the checkbox, so they are shown or
    // hidden together.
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

    private boolean isNewMail;

    // The model is removed from the given list even when null. A null model only marks the draft
    // changed; otherwise it is dropped from both attachment lists and recorded for deletion.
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

    // Returns true only for a handled id. Unknown ids return false, and any Throwable thrown while
    // handling one is swallowed and also yields false.
    private boolean handleCommand(int id) {
        boolean retValue = false;
        try {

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

    // Same single-launch guard as the contact picker; the bee box uses request code 10004.
    private synchronized void onPickBeeBox() {
        if (!mPickingBeebox) {
            mPickingBeebox = true;
            mFragmentListener.onClickSelectBeebox(getComposeUiData().mCurrentLabel, 10004);
        }
    }

    // Opens the contact picker once. While mPickingContact is true, further requests are ignored.
    // The request code is stored and decides which panel receives the result: 10001 To, 10002 Cc,
    // 10003 Bcc.
    private synchronized void onPickContact(int requestCode) {
        if (!mPickingContact) {
            mPickingContact = true;
            getComposeUiData().mRequestCodePickContact = requestCode;
            mFragmentListener.onClickSelectContact(requestCode);
        }
    }

    // The origin flag is stored before the picker opens, so onAtPersionPicked can read it when the
    // result arrives.
    private synchronized void onPickAtPerson(int requestCode, boolean isTriggleAtPersonFromInput) {
        if (!mPickingAtPerson) {
            getComposeUiData().isTriggleAtPersonFromInput = isTriggleAtPersonFromInput;

            mPickingAtPerson = true;
            mFragmentListener.onClickSelectAtPerson(requestCode);
        }
    }

    // Marks the pick as coming from the rich editor before the image picker opens with request
    // code 8.
    private synchronized void onPickInnerImage() {
        if (!mPickingInnerImage) {
            getComposeUiData().isTriggleRichEdit = true;
            mPickingInnerImage = true;
            mFragmentListener.onClickSelectPic(8);
        }
    }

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

            // Each address is inserted in turn with the same flag. From input, each gets its own
            // '@'. Otherwise only the first is inserted, because after it the cursor follows a
            // space rather than an '@'.
            if (AddressModels != null) {
                for (AddressModel AddressModel : AddressModels) {
                    onSelectAtPerson(AddressModel, getComposeUiData().isTriggleAtPersonFromInput);
                }
            }
        }
    }

    // Inserts the person's name at the cursor and wraps "@name " in one AddressSpan. Example: text
    // "hi @", cursor 4, name "Ann": the name plus a space is inserted at 4, end = 4 + 4 = 8, start
    // steps back to 3, and the span covers 3..8. When not triggered from input, the '@' must
    // already sit just before the cursor, or nothing is inserted.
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
            // The cursor goes after the trailing space, so later typing is not joined to the span.
            mEtMessageContentView.setSelection(end);
            mEtMessageContentView.setCursorVisible(true);
            showSoftInput(mEtMessageContentView);
        }
    }

    // The picked label always replaces the current one, and a null result clears it. Clearing
    // counts as a change only if a label was set. A non-null label counts as a change when it is a
    // different instance, since the test compares references.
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

            // Addresses returned with the bee box are appended to the To panel.
            if (AddressModels != null && AddressModels.size() > 0) {
                addToAddresses(AddressModels, true);
                refreshTvSendState();
                getComposeUiData().isDataChanged = true;
            }
        }
    }

    // A missing or empty list leaves the dirty flag untouched. Any non-empty result marks the
    // draft changed, even for a request code no panel handles.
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

    // The popup is built once, anchored to the footer. Its operations are cleared and added again
    // on each show, so the second label follows the current compose type.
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
                            // Either label of this option closes the compose screen without
                            // saving.
                            mSaveDraftDialog.hide();
                            getActivity().finish();
                            onCleanExceptionData();
                        }
                    });
            mSaveDraftDialog.show();
        }
    }

    // Saves the draft asynchronously and closes the activity on either outcome. If patching or
    // dispatch throws, the error is only logged and the activity stays open.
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
            // Runs right after the save is queued, before its result arrives.
            onCleanExceptionData();
        } catch (Exception e) {
            Logger2.logError("MessageCompose", e);
        }
    }

    private boolean isexecuteMessageSend;

    // Guards against a second send, for example a double tap or two size choices. The flag is set
    // before any work, so a repeat call returns at once while it stays true.
    private void executeMessageSend() {
        if (isexecuteMessageSend) {
            return;
        }
        isexecuteMessageSend = true;

        try {
            // begin and every end use the same key string, so the timing pairs up; keep them
            // identical.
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
                    // A failure while reporting the error is caught, so the activity is still
                    // finished below.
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
            // Sender account resolution. Main uses the default account, ImapPop and MainPop use
            // parentAccount, and Imap uses its own accountName. No chosen account, or any other
            // type, keeps the fragment's own account.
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
            // sendMail is asynchronous. The two calls after it run right after dispatch, not after
            // the send succeeds.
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

    private ComposeTypeValue mCurrentCompostType;

    // Reports whether the compose data has been marked changed since loading.
    private boolean hashDraftChanged() {
        return getComposeUiData().isDataChanged;
    }
}
