package com.alibaba.alimei.activity.mailCompose;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.alibaba.alimei.chips.RecipientsPanel;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.widget.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.widget.mail.RecipientsAddressPanel;
import com.alibaba.alimei.widget.mail.richtext.AddressSpan;
import com.alibaba.alimei.widget.richedit.IRichEditText;
import com.alibaba.alimei.widget.richedit.RichEditText;
import java.util.ArrayList;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends AbsBaseFragment implements View.OnClickListener,
        RecipientsPanel.ChipsChangeListener {
    protected enum ComposeTypeValue {
        NewMail,
        ValueShareEmail,
        ValueReply,
        ValueReplyAll,
        ValueFeedback,
        ValueEditDraft,
        ValueForward,
        ValueRecover,
        ValueAttachmentForward,
    }

    protected EditText mEtSubjectView;
    protected RecipientsAddressPanel mToRecipientsPanel;
    protected RecipientsAddressPanel mCcRecipientsPanel;
    protected RecipientsAddressPanel mBccRecipientsPanel;
    private ImageView mIvToPicker;
    private ImageView mIvCcPicker;
    private ImageView mIvBccPicker;

    private View mContactWarningView;
    private RichEditText mEtMessageContentView;
    private View mRichOperationView;
    private AttachmentHorizontalListPanel mAttachmentPanel;

    private final int ORIGN_SAMPLE_SIZE = 1;
    private final int BIG__SAMPLE_SIZE = 4;
    private final int MEDIUM__SAMPLE_SIZE = 8;
    private final int SMALL_SAMPLE_SIZE = 16;

    Intent mIntent = null;
    private AccountSettingModel mSettingModel = null;

	private final NewMailModel mCurrentNewMailModel = new NewMailModel();
	public boolean mPickingContact = false;
	public boolean mPickingBeebox = false;
	public boolean mPickingAtPerson = false;
	public boolean mPickingInnerImage = false;

    private boolean mProviderPhone = false;
	private boolean isNewMail = false;
    private boolean mSubjectChanged = false;
	private ComposeTypeValue mCurrentCompostType = ComposeTypeValue.NewMail;

    private TextView mTvTitle;

	private TextWatcher mSubjectWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        	// A subject edit counts as a user change only after the subject field has had focus.
        	// Text put there before that does not set isDataChanged.
        	if(getComposeUiData().isSubjectEditTextClicked) {
        		getComposeUiData().isDataChanged = true;
			}
			
			String string = s.toString();
			if (TextUtils.isEmpty(string.toString())) {
				mTvTitle.setText(R.string.compose_title);
				// This is set only when the subject becomes empty. Nothing here resets it once the
				// subject is filled in again.
				mSubjectChanged = true;
			} else {
				mTvTitle.setText(string.toString());
			}
			onSaveUi();
        }
    };

    private final IRichEditText.OnRichEditListener mOnTriggleRichEditListener = new IRichEditText.OnRichEditListener() {

        @Override
        public void onTriggleRichEdit() {
			getComposeUiData().isTriggleRichEdit = true;
        }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Unlike mMessageContentWatcher, this path marks the data changed on every content
			// change, whether or not the field was clicked.
			getComposeUiData().isDataChanged = true;
			onSaveUi();
		}

        @Override
        public void onTriggleAt() {
            // Uses the same request code as the typed '@' path in mMessageContentWatcher. Only the
            // flag passed differs, true here and false there.
            onPickAtPerson(10005, true);
        }

        @Override
        public void onTriggleInnerImage() {
            onPickInnerImage();
        }
    };

    // On backspace right behind an address span, removes the whole span at once
    @SuppressWarnings("static-access")
    private final View.OnKeyListener mMessageContentKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == event.KEYCODE_DEL && event.getAction() == event.ACTION_DOWN) {
                int index = mEtMessageContentView.getSelectionStart();
                // Edits are made on a copy and then set back in one call, so the removal and
                // deletion apply together.
                SpannableStringBuilder style = new SpannableStringBuilder(mEtMessageContentView.getText());
                AddressSpan[] beans = style.getSpans(0, index, AddressSpan.class);
                if(beans != null) {
                    int length = beans.length;
                    for(AddressSpan span : beans) {
                        int start = mEtMessageContentView.getText().getSpanStart(span);
                        int end = mEtMessageContentView.getText().getSpanEnd(span);
                        // Only a span ending exactly at the cursor is removed. getSpanStart
                        // returns -1 for a span not attached to the text, and end > start skips
                        // empty spans. For example, with "Hi Bob" where "Bob" is a span at 3..6
                        // and the cursor at 6, characters 3..6 are deleted and the cursor moves to
                        // 3.
                        if(end == index && start >= 0 && end > start) {
                            style.removeSpan(span);
                            style.delete(start, end);
                            mEtMessageContentView.setText(style);
                            mEtMessageContentView.setSelection(start);
                            // Consuming the key stops the default backspace from also deleting one
                            // more character.
                            return true;
                        }
                    }
                }
            }

            return false;
        }
    };

    private final TextWatcher mMessageContentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                int index = mEtMessageContentView.getSelectionStart();
                Log.d("MessageCompose", "s = " + s + ", start = " + start + ", before = " + before + ", count = " + count + ", index = " + index);
                // Net characters added by this change. Typing one '@' gives 1 - 0 = 1. Pasting
                // "@a" gives 2, and replacing one character with one gives 0, so neither opens the
                // picker.
                int inputCount = count - before;
                // If the cursor is at 0, charAt(-1) throws; the catch below swallows it, so no
                // picker opens and the text change goes on as normal.
                if(inputCount == 1 && s.charAt(index - 1) == '@') {
                    onPickAtPerson(10005, false);
                }
            } catch(Exception e) {

            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        	// Same rule as the subject: content changes count only after the content field has
        	// gained focus.
        	if(getComposeUiData().isContentEditTextClicked) {
        		getComposeUiData().isDataChanged = true;
			}
        }
    };
    
    private View.OnFocusChangeListener mMessageContentFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mRichOperationView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            if (hasFocus) {
                v.requestFocus();
                showSoftInput(v);
                setMessageContentSelection(getComposeUiData().mCurrentSignature);
				getComposeUiData().isContentEditTextClicked = true;
                mRichOperationView.setVisibility(View.VISIBLE);
            } else {
                mRichOperationView.setVisibility(View.GONE);
            }
        }
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // A recipient panel passes focus to its inner editor, so the keyboard goes to the
                // editor and not to the panel itself.
                if(v instanceof RecipientsAddressPanel) {
                    ((RecipientsAddressPanel)v).requestEditorFocus();
                }

                v.requestFocus();
                showSoftInput(v);

                if(v == mEtSubjectView) {
					getComposeUiData().isSubjectEditTextClicked = true;
				}
            }
        }
    };

    AttachmentHorizontalListPanel.OnAttachmentLoadListener mAttachmentLoadListener = new AttachmentHorizontalListPanel.OnAttachmentLoadListener() {

        @Override
        public void onAttachmentItemClick(AttachmentHorizontalListPanel panel, int position, String imageTag, AttachmentModel model) {
            // Attachments with an id open in the viewer. Content-URI images open in the viewer and
            // other content-URI files open externally. A content-URI attachment whose id is not -1
            // does nothing on click.
            if(model.attachmentId != null) {
                closeInputMethod();
                // The viewer gets a new list holding every model in the panel, so position indexes
                // the full list, including non-image items.
                ArrayList<AttachmentModel> list = new ArrayList<AttachmentModel>();
                list.addAll(mAttachmentPanel.getAttachmentModelList());
                startAttachmentView(list, position);
            } else if (model.contentUri != null) {
                if(model.id == -1L) {
                    if(model.contentType.startsWith("image/")) {
                        closeInputMethod();
                        ArrayList<AttachmentModel> list = new ArrayList<AttachmentModel>();
                        list.addAll(mAttachmentPanel.getAttachmentModelList());
                        startAttachmentView(list, position);
                    } else {
                        openFile(model);
                    }
                }
            } else {
                closeInputMethod();
                ArrayList<AttachmentModel> list = new ArrayList<AttachmentModel>();
                list.addAll(mAttachmentPanel.getAttachmentModelList());
                startAttachmentView(list, position);
            }
        }

        @Override
        public void onAttachmentItemLongClick(AttachmentHorizontalListPanel panel, int position, String imageTag, AttachmentModel attachmentModel) {

        }

        @Override
        public void onAttachDelete(int position, AttachmentModel model) {
            // The model list is updated first so the refreshed panel no longer shows the deleted
            // item.
            deleteAttachment(getComposeUiData().mAttachments, model);
            invalidateAttachmentUi();
            getComposeUiData().isAttachmentChanged = true;
        }
    };

    RecipientsAddressPanel.OnReciepientChangedListener mOnReciepientChangedListener = new RecipientsAddressPanel.OnReciepientChangedListener() {
        @Override
        public void onReciepientChanged(RecipientsAddressPanel recipientPanel) {
            // This checks all three panels, not just the changed one, so the warning stays while
            // any panel still holds an external address.
            boolean hasExternalAddress = mToRecipientsPanel.hasExternalAddress() || mCcRecipientsPanel.hasExternalAddress() || mBccRecipientsPanel.hasExternalAddress();
            mContactWarningView.setVisibility(hasExternalAddress ? View.VISIBLE : View.GONE);

            showOrHideHintAddressHintView(recipientPanel, true);

            getComposeUiData().isDataChanged = true;

            refreshTvSendState();
            onSaveUi();
        }
    };

    private RecipientsAddressPanel.ReciepientEditorFocusListener mEditorFocusListener = new RecipientsAddressPanel.ReciepientEditorFocusListener() {

        @Override
        public void onRecipientEditorFocusChange(RecipientsAddressPanel panel, boolean hasFocus) {
            if(hasFocus) {
                panel.requestEditorFocus();
                if (panel == mToRecipientsPanel) {
                    showPicker(mIvToPicker);
                } else if (panel == mCcRecipientsPanel) {
                    showPicker(mIvCcPicker);
                } else if (panel == mBccRecipientsPanel) {
                    showPicker(mIvBccPicker);
                }
            }

            // Send state is refreshed on both focus gain and focus loss.
            refreshTvSendState();
            onSaveUi();
        }

        @Override
        public void afterRecipientEditorTextChanged(RecipientsAddressPanel recipientsAddressPanel, Editable s) {
            boolean showHintView = true;
            // The hint shows only while the editor text is null or empty.
            if(s != null && !TextUtils.isEmpty(s.toString())) {
                showHintView = false;
            }

            showOrHideHintAddressHintView(recipientsAddressPanel, showHintView);
        }

        @Override
        public void onSelectDropDownAddress(RecipientsAddressPanel recipientsAddressPanel, AddressModel model) {
            // This is marked changed even if the panel matches none of the three fields, in which
            // case the address is dropped.
            getComposeUiData().isDataChanged = true;
            if(recipientsAddressPanel == mToRecipientsPanel) {
                mToRecipientsPanel.addAddressModel(model, true);
                mToRecipientsPanel.clearInput();
            } else if(recipientsAddressPanel == mCcRecipientsPanel) {
                mCcRecipientsPanel.addAddressModel(model, true);
                mCcRecipientsPanel.clearInput();
            } else if(recipientsAddressPanel == mBccRecipientsPanel) {
                mBccRecipientsPanel.addAddressModel(model, true);
                mBccRecipientsPanel.clearInput();
            }

            refreshTvSendState();
        }


    };

    private EventListener mDownloadEventListener = null;

    private boolean isexecuteMessageSend = false;

    Html.ImageGetter mImageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Log.e("MessageCompose", "" + source);
            Resources res = getResources();
            Drawable drawable = res
                    .getDrawable(R.drawable.alm_action_bar_back_hover);
            // Every source gets the same fixed drawable. Its bounds are set to its own size
            // because an image span draws within the drawable's bounds, and empty bounds would
            // draw nothing.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

}
