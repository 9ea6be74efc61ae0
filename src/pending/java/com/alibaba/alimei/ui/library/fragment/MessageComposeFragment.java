package com.alibaba.alimei.ui.library.fragment;

import attach.AttachmentOpener;
import app.account.util.MailAttachmentUtils;
import app.compose.ComposeUiData;
import config.AppConstants;
import app.dialog.ListDialog;
import app.event.EventListener;
import app.log4.Logger2;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.mail.render.AddressDragHandler;
import app.bodyscale.MailTracker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.biz.base.ui.library.attachment.FileTypeUtils;
import com.alibaba.alimei.biz.base.ui.library.utils.MailSendUtils;
import com.alibaba.alimei.biz.base.ui.library.widget.ComposeScrollView;
import com.alibaba.alimei.biz.base.ui.library.widget.EditorToolBar;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.response.data.smime.CertDetail;
import com.alibaba.alimei.sdk.displayer.AbsSmimeDisplayer;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel;
import com.alibaba.alimei.ui.library.LayoutIds;
import com.alibaba.alimei.ui.library.StringIds;
import com.alibaba.alimei.ui.library.ViewIds;
import com.alibaba.alimei.ui.library.widget.SmimeStatusLayout;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.popup.SlideFromBottomPopupWindow;
import com.alibaba.mail.base.widget.DragRectView;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.RichEditor;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * InflateParams covers the list-item inflate with a null parent in the attachment dialog below.
 */
@SuppressLint(value={"InflateParams", "ViewHolder"})
public class MessageComposeFragment
extends BaseFragment {
    // Intent action strings built on AppConstants.packagePrefix. Each one is a key in
    // composeTypeMap, so two equal values would let the later put in the static block overwrite
    // the earlier mapping.
    public static final String ARG_COMPOSE_TYPE = AppConstants.packagePrefix + ".intent.action.REPLY";
    public static final String ARG_MAIL_ID = AppConstants.packagePrefix + ".intent.action.REPLY_ALL";
    public static final String ARG_DRAFT_FLAG = AppConstants.packagePrefix + ".intent.action.FORWARD";
    public static final String EXTRA_KEY_ONE = AppConstants.packagePrefix + ".intent.action.EDIT_DRAFT";
    public static final String EXTRA_KEY_TWO = AppConstants.packagePrefix + ".intent.action.NEW_MAIL";
    public static final String EXTRA_DRAFT_ID = AppConstants.packagePrefix + ".intent.action.FEEDBACK";
    public static final String ACTION_TAG = AppConstants.packagePrefix + ".intent.action.standard.MAIL";
    public static final String EXTRA_KEY_FIVE = AppConstants.packagePrefix + ".intent.action.recover";
    public static final String EXTRA_KEY_SIX = AppConstants.packagePrefix + ".intent.action.ATTACHMENT.FORWARD";
    private static transient /* synthetic */ IpChange $ipChange;
    // Maps incoming intent actions to the kind of compose screen to open.
    private static final HashMap<String, ComposeTypeValue> composeTypeMap;
    // Set once in the static block to a one-element array holding "_size".
    private static final String[] composeActionNames;
    private TitleBarWebView titleBarWebView;
    private boolean smimeAvailable;
    private IconFontTextView addToIcon;
    private AbsSmimeDisplayer smimeDisplayer;
    private IconFontTextView addCcIcon;
    private SmimeCertDetailModel smimeCertDetail;
    private IconFontTextView addBccIcon;
    private IconFontTextView addExtraIcon;
    private View senderLayout;
    private ViewGroup composeContainer;
    protected TextView senderText;
    private SmimeStatusLayout smimeStatusLayout;
    private View addressEditView;
    private View extraPanelLayout;
    private RecipientsAddressPanel extraPanel;
    private View extraDivider;
    private View extraLayout;
    private UserAccountModel userAccount;
    private TextView toLabel;
    protected RecipientsAddressPanel toPanel;
    private TextView ccBccHintText;
    private View ccBccHintLayout;
    private View ccLayout;
    private View ccDivider;
    private TextView ccLabel;
    protected RecipientsAddressPanel ccPanel;
    private View ccAddLayout;
    private boolean clearQuickReplyContent;
    private View bccLayout;
    private View bccDivider;
    protected RecipientsAddressPanel bccPanel;
    private View bccAddLayout;
    private TextView addressTipText;
    private EditorToolBar editorToolBar;
    private ComposeUiData composeState;
    private Handler handler;
    private LinearLayout contentLayout;
    private ComposeScrollView scrollView;
    private DragRectView dragRectView;
    private TextView leftTitleText;
    private TextView rightTitleText;
    protected EditText subjectEdit;
    private View subjectDivider;
    private RichEditor richEditor;
    private String pendingPath;
    private View editorContainer;
    private SlideFromBottomPopupWindow popupWindow;
    private Set<String> handledPaths;
    private AttachmentHorizontalListPanel attachmentPanel;
    private String pendingName;
    private View attachmentLayout;
    private CheckBox compressCheckBox;
    private boolean restored;
    private TextView attachmentSizeText;
    // Attachments start uncompressed (ORIGIN) until another CompressType is chosen.
    private MailSendUtils.CompressType compressType = MailSendUtils.CompressType.ORIGIN;
    private boolean recipientsExpanded = false;
    Intent initialIntent = null;
    private MailSignatureModel mailSignature = null;
    // One NewMailModel per fragment. The field is final, so its contents change but the reference
    // never does.
    private final NewMailModel newMailModel = new NewMailModel();
    public boolean hasChanges = false;
    public boolean hasUnsavedChanges = false;
    public boolean hasAttachmentChange = false;
    private boolean attachmentsVisible = false;
    private boolean attachmentsPending = false;
    private boolean subjectCleared = false;
    private boolean bodyChanged = false;
    private final AddressDragHandler attachmentState = new AddressDragHandler();
    private List<Uri> pendingUris = new ArrayList<Uri>();
    private boolean smimeSign = false;
    private boolean smimeEncrypt = false;
    private Map<String, CertDetail> certDetails = new HashMap<String, CertDetail>();
    // Data changes and load success both lead to the same refreshSmimeCert call.
    private DisplayerObserver displayerObserver = new SimpleDisplayerObserver(){
        private static transient /* synthetic */ IpChange $ipChange;

        @Override
        public void onDataChanged() {
            // When AndroidInstantRuntime.support reports a replacement for this string key, the
            // call and its arguments go to ipc$dispatch and the body here does not run. Every
            // method in this class is guarded the same way, and each key must stay paired with its
            // own method.
            IpChange ipChange = $ipChange;
            if (!AndroidInstantRuntime.support(ipChange, "-357643952")) {
                MessageComposeFragment.this.refreshSmimeCert();
            } else {
                ipChange.ipc$dispatch("-357643952", new Object[]{this});
            }
        }

        @Override
        public void onLoadSuccess() {
            IpChange ipChange = $ipChange;
            if (!AndroidInstantRuntime.support(ipChange, "-2070466595")) {
                MessageComposeFragment.this.refreshSmimeCert();
            } else {
                ipChange.ipc$dispatch("-2070466595", new Object[]{this});
            }
        }
    };
    private View.OnClickListener clickListener = new ThrottledClickListener(){
        private static transient /* synthetic */ IpChange $ipChange;

        @Override
        public void onThrottledClick(View view) {
            IpChange ipChange = $ipChange;
            if (!AndroidInstantRuntime.support(ipChange, "2140968621")) {
                // Menu item ids are tried first. The view ids below are checked only when
                // handleMenuItemClick returns false.
                if (MessageComposeFragment.this.handleMenuItemClick(view.getId())) {
                    return;
                }
                // The keyboard is hidden before back handling starts.
                if (view.getId() == ViewIds.cancelButton) {
                    MessageComposeFragment.this.hideKeyboard2();
                    MessageComposeFragment.this.handleBackPressed();
                } else if (view.getId() == ViewIds.ccBccLayout) {
                    // Tapping the cc/bcc hint runs onSubjectFocused and then opens the cc panel's
                    // input.
                    MessageComposeFragment.this.onSubjectFocused();
                    MessageComposeFragment.this.ccPanel.showInput();
                } else if (ViewIds.senderLayout == view.getId()) {
                    MailTracker.onMailComposePickSender();
                    MessageComposeFragment.this.loadSenderAliases();
                } else if (ViewIds.signatureLayout == view.getId()) {
                    MessageComposeFragment.this.showSignature();
                }
            } else {
                ipChange.ipc$dispatch("2140968621", new Object[]{this, view});
            }
        }
    };
    private MenuItemClickListener<View> menuItemListener = new MenuItemClickListener<View>(){
        private static transient /* synthetic */ IpChange $ipChange;

        @Override
        public void onMenuItemClick(MenuItem2 menuItem2, View view) {
            IpChange ipChange = $ipChange;
            if (!AndroidInstantRuntime.support(ipChange, "460315026")) {
                // Only menu action 25 sends. Any other action is ignored here.
                if (menuItem2.getAction() == 25) {
                    MessageComposeFragment.this.onSendClicked();
                }
            } else {
                ipChange.ipc$dispatch("460315026", new Object[]{this, menuItem2, view});
            }
        }
    };
    // Stays NewMail until a compose type is assigned.
    private ComposeTypeValue composeType = ComposeTypeValue.NewMail;
    private TextWatcher textWatcher = new TextWatcher(){
        private static transient /* synthetic */ IpChange $ipChange;

        // Without a dispatched replacement, this callback and onTextChanged do nothing. All work
        // happens in afterTextChanged.
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            IpChange ipChange = $ipChange;
            if (!AndroidInstantRuntime.support(ipChange, "2024860546")) return;
            ipChange.ipc$dispatch("2024860546", new Object[]{this, charSequence, start, count, after});
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            IpChange ipChange = $ipChange;
            if (!AndroidInstantRuntime.support(ipChange, "-925847262")) return;
            ipChange.ipc$dispatch("-925847262", new Object[]{this, charSequence, start, before, count});
        }

        public void afterTextChanged(Editable editable) {
            IpChange ipChange = $ipChange;
            if (!AndroidInstantRuntime.support(ipChange, "-1448737439")) {
                String string2;
                // Edits made before isComposeReady returns true change neither the title nor the
                // content-changed state.
                if (!MessageComposeFragment.this.isComposeReady()) {
                    return;
                }
                // Once isSigned is set, which focusing subjectEdit does, every later subject edit
                // also sets isEncrypted.
                if (MessageComposeFragment.this.getComposeState().isSigned) {
                    MessageComposeFragment.this.getComposeState().isEncrypted = true;
                }
                // An empty subject shows the noSubject title and sets subjectCleared. Typing text
                // again updates the title but does not reset subjectCleared here.
                if (TextUtils.isEmpty((CharSequence)(string2 = editable.toString()))) {
                    MessageComposeFragment.this.setTitle(StringIds.noSubject);
                    MessageComposeFragment.this.subjectCleared = true;
                } else {
                    MessageComposeFragment.this.setTitle(string2);
                }
                MessageComposeFragment.this.notifyContentChanged();
            } else {
                ipChange.ipc$dispatch("-1448737439", new Object[]{this, editable});
            }
        }
    };
    private final RichEditor.TextChangeListener editorListener;
    private final EditorToolBar.EditorItemClickListener toolBarListener;
    private final View.OnFocusChangeListener focusListener;
    AttachmentHorizontalListPanel.OnAttachmentItemListener attachmentListener;
    RecipientsAddressPanel.RecipientChangedListener recipientsListener;
    private RecipientsAddressPanel.EditorFocusListener dragListener;
    private EventListener attachmentEventListener;
    ComposeListener callback;

    static {
        // The six standard Android send/view actions and ACTION_TAG all map to ValueShareEmail.
        // The package-prefixed actions each map to their own type.
        composeTypeMap = new HashMap<String, ComposeTypeValue>();
        ComposeTypeValue valueToPut = ComposeTypeValue.ValueShareEmail;
        MessageComposeFragment.composeTypeMap.put("android.intent.action.VIEW", valueToPut);
        MessageComposeFragment.composeTypeMap.put("android.intent.action.SEND", valueToPut);
        MessageComposeFragment.composeTypeMap.put("android.intent.action.SENDTO", valueToPut);
        MessageComposeFragment.composeTypeMap.put("android.intent.action.SEND_VIA_EMAIL", valueToPut);
        MessageComposeFragment.composeTypeMap.put("android.intent.action.SEND_MULTIPLE_VIA_EMAIL", valueToPut);
        MessageComposeFragment.composeTypeMap.put("android.intent.action.SEND_MULTIPLE", valueToPut);
        MessageComposeFragment.composeTypeMap.put(EXTRA_KEY_TWO, ComposeTypeValue.NewMail);
        MessageComposeFragment.composeTypeMap.put(EXTRA_DRAFT_ID, ComposeTypeValue.ValueFeedback);
        MessageComposeFragment.composeTypeMap.put(EXTRA_KEY_ONE, ComposeTypeValue.ValueEditDraft);
        MessageComposeFragment.composeTypeMap.put(ARG_COMPOSE_TYPE, ComposeTypeValue.ValueReply);
        MessageComposeFragment.composeTypeMap.put(ARG_MAIL_ID, ComposeTypeValue.ValueReplyAll);
        MessageComposeFragment.composeTypeMap.put(ARG_DRAFT_FLAG, ComposeTypeValue.ValueForward);
        MessageComposeFragment.composeTypeMap.put(ACTION_TAG, valueToPut);
        MessageComposeFragment.composeTypeMap.put(EXTRA_KEY_FIVE, ComposeTypeValue.ValueRecover);
        MessageComposeFragment.composeTypeMap.put(EXTRA_KEY_SIX, ComposeTypeValue.ValueAttachmentForward);
        composeActionNames = new String[]{"_size"};
    }

    public MessageComposeFragment() {
        MessageComposeFragment fragment = this;
        // Forwards editor text changes to onEditorTextChanged.
        this.editorListener = text -> fragment.onEditorTextChanged(text);
        this.toolBarListener = new EditorToolBar.EditorItemClickListener(){
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onPictureClick(View view) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "-1124453346")) {
                    MailTracker.onComposePicture();
                    // callback may be null. A toolbar tap is then only tracked and no action code
                    // reaches the host. Picture sends 27, camera sends 30 and attachment sends 28.
                    ComposeListener listener = MessageComposeFragment.this.callback;
                    if (listener != null) {
                        listener.onToolbarAction(27);
                    }
                } else {
                    ipChange.ipc$dispatch("-1124453346", new Object[]{this, view});
                }
            }

            @Override
            public void onCameraClick(View view) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "-1297310149")) {
                    MailTracker.onComposeCamera();
                    ComposeListener listener = MessageComposeFragment.this.callback;
                    if (listener != null) {
                        listener.onToolbarAction(30);
                    }
                } else {
                    ipChange.ipc$dispatch("-1297310149", new Object[]{this, view});
                }
            }

            @Override
            public void onAttachmentClick(View view) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "225924274")) {
                    MailTracker.onComposeAttachment();
                    ComposeListener listener = MessageComposeFragment.this.callback;
                    if (listener != null) {
                        listener.onToolbarAction(28);
                    }
                } else {
                    ipChange.ipc$dispatch("225924274", new Object[]{this, view});
                }
            }

            @Override
            public void onMoreClick(View view) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "1967914700")) {
                    MailTracker.onComposeMore();
                    // More is handled inside the fragment, not passed to callback.
                    MessageComposeFragment.this.onToolbarMoreClicked();
                } else {
                    ipChange.ipc$dispatch("1967914700", new Object[]{this, view});
                }
            }

            @Override
            public void onStyleClick(View view) {
                IpChange ipChange = $ipChange;
                // Style clicks do nothing unless dispatched.
                if (!AndroidInstantRuntime.support(ipChange, "1379560572")) return;
                ipChange.ipc$dispatch("1379560572", new Object[]{this, view});
            }
        };
        this.focusListener = new View.OnFocusChangeListener(){
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onFocusChange(View view, boolean bl) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "394523520")) {
                    // Losing focus is ignored. Only gaining focus runs this.
                    if (bl) {
                        // Address panels open their input. Any other view first clears focus
                        // elsewhere.
                        if (view instanceof RecipientsAddressPanel) {
                            ((RecipientsAddressPanel)view).showInput();
                        } else {
                            MessageComposeFragment.this.clearOtherFocus();
                        }
                        // requestFocus runs after clearOtherFocus, so this view asks for focus
                        // last.
                        view.requestFocus();
                        MessageComposeFragment.this.onFieldFocused(view);
                        // Focusing the subject sets isSigned, and later subject edits then set
                        // isEncrypted.
                        if (view == MessageComposeFragment.this.subjectEdit) {
                            MessageComposeFragment.this.getComposeState().isSigned = true;
                        }
                    }
                } else {
                    ipChange.ipc$dispatch("394523520", new Object[]{this, view, bl});
                }
            }
        };
        this.attachmentListener = new AttachmentHorizontalListPanel.OnAttachmentItemListener(){
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onItemClick(AttachmentHorizontalListPanel panel, int position, String path, AttachmentModel model) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1399534347")) {
                    ipChange.ipc$dispatch("-1399534347", new Object[]{this, panel, position, path, model});
                    return;
                }
                // A click with no model is ignored.
                if (model == null) {
                    return;
                }
                // Images get a two-choice dialog. Any other file type is opened directly with the
                // account name, so userAccount must be set by then.
                if (FileTypeUtils.isImage(FileTypeUtils.getFileType(model.name))) {
                    // Any failure while building or showing the dialog is logged under
                    // "MessageCompose", and the click has no other effect.
                    try {
                        ListDialog<String> dialog = new ListDialog<>(MessageComposeFragment.this.getActivity());
                        dialog.setItemAdapter(new ListDialog.ItemAdapter<String>(){
                            private static transient /* synthetic */ IpChange $ipChange;

                            @Override
                            public void bindView(View view, int index, String item) {
                                IpChange ipChange = $ipChange;
                                if (AndroidInstantRuntime.support(ipChange, "-1268129196")) {
                                    ipChange.ipc$dispatch("-1268129196", new Object[]{this, view, index, item});
                                    return;
                                }
                                ((TextView)view.findViewById(ViewIds.itemText)).setText(item);
                            }

                            @Override
                            public void onItemClick(int index, String item, ViewGroup group) {
                                IpChange ipChange = $ipChange;
                                if (AndroidInstantRuntime.support(ipChange, "-1816270797")) {
                                    ipChange.ipc$dispatch("-1816270797", new Object[]{this, index, item, group});
                                    return;
                                }
                                // Index 0 and 1 follow the order of the items passed to setItems
                                // below: edit first, preview second. Reordering that list changes
                                // which branch runs.
                                if (index == 0) {
                                    // Edit first adds a copy of the attachment, then opens the
                                    // editor on its local URI. If no URI is found, the copy stays
                                    // added and no editor opens.
                                    MessageComposeFragment.this.addAttachment(MailAttachmentUtils.copyAttachment(model), true);
                                    String uriString = MailAttachmentUtils.getLocalUri(path, model, MessageComposeFragment.this.attachmentPanel.getExtendObject());
                                    if (!TextUtils.isEmpty(uriString)) {
                                        MessageComposeFragment.this.openImageEditor(Uri.parse(uriString));
                                    }
                                } else if (1 == index) {
                                    // Preview receives a new ArrayList, so later changes to the
                                    // panel's list do not alter what is passed in.
                                    ArrayList<AttachmentModel> list = new ArrayList<>(MessageComposeFragment.this.attachmentPanel.getAttachmentModelList());
                                    MessageComposeFragment.this.previewAttachments(list, position, panel);
                                }
                                // The dialog closes after any choice, including indexes other than
                                // 0 and 1.
                                dialog.dismiss();
                            }

                            @Override
                            public View createView(int index, String item) {
                                IpChange ipChange = $ipChange;
                                if (AndroidInstantRuntime.support(ipChange, "-148059709")) {
                                    return (View)ipChange.ipc$dispatch("-148059709", new Object[]{this, index, item});
                                }
                                // The null parent here is why InflateParams is suppressed on the
                                // class.
                                return View.inflate(MessageComposeFragment.this.getActivity(), LayoutIds.dialogListItem, null);
                            }
                        });
                        // The order here fixes the indexes checked in onItemClick.
                        dialog.setItems(Arrays.asList(new String[]{MessageComposeFragment.this.getString(StringIds.imageEdit),
                                MessageComposeFragment.this.getString(StringIds.imagePreview)}));
                        dialog.show();
                    } catch (Throwable throwable) {
                        Logger2.e("MessageCompose", throwable);
                    }
                } else {
                    // Non-image attachments skip the dialog and go straight to AttachmentOpener.
                    AttachmentOpener.open(MessageComposeFragment.this.getActivity(), MessageComposeFragment.this.userAccount.accountName, model);
                }
            }

            @Override
            public void onItemDelete(int position, AttachmentModel model) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1860085239")) {
                    ipChange.ipc$dispatch("-1860085239", new Object[]{this, position, model});
                    return;
                }
                // Removal from the compose state's attachments comes before the panel refresh.
                // attachmentsChanged is then marked TRUE.
                MessageComposeFragment.this.removeAttachment(MessageComposeFragment.this.getComposeState().attachments, model);
                MessageComposeFragment.this.refreshAttachmentPanel();
                MessageComposeFragment.this.getComposeState().attachmentsChanged = Boolean.TRUE;
            }

            @Override
            public void onItemLongClick(AttachmentHorizontalListPanel panel, int position, String path, AttachmentModel model) {
                IpChange ipChange = $ipChange;
                // Long clicks do nothing unless dispatched.
                if (!AndroidInstantRuntime.support(ipChange, "62856081")) return;
                ipChange.ipc$dispatch("62856081", new Object[]{this, panel, position, path, model});
            }
        };
        this.recipientsListener = new RecipientsAddressPanel.RecipientChangedListener(){
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onRecipientsChanged(RecipientsAddressPanel panel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1303032918")) {
                    ipChange.ipc$dispatch("1303032918", new Object[]{this, panel});
                    return;
                }
                // The tip shows if any of the to, cc or bcc panels holds an invalid address, and
                // hides otherwise.
                boolean hasInvalid = MessageComposeFragment.this.toPanel.hasInvalidAddress()
                        || MessageComposeFragment.this.ccPanel.hasInvalidAddress()
                        || MessageComposeFragment.this.bccPanel.hasInvalidAddress();
                MessageComposeFragment.this.addressTipText.setVisibility(hasInvalid ? View.VISIBLE : View.GONE);
                MessageComposeFragment.this.onRecipientInputChanged(panel, true);
                // Any recipient change sets isEncrypted before the send button and change state
                // are updated.
                MessageComposeFragment.this.getComposeState().isEncrypted = true;
                MessageComposeFragment.this.updateSendButtonState();
                MessageComposeFragment.this.notifyContentChanged();
                MessageComposeFragment.this.refreshRecipientState();
            }
        };
        this.dragListener = new RecipientsAddressPanel.EditorFocusListener(){
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onFocusChanged(RecipientsAddressPanel panel, boolean hasFocus) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1782867373")) {
                    ipChange.ipc$dispatch("1782867373", new Object[]{this, panel, hasFocus});
                    return;
                }
                // Focus events before isComposeReady returns true are dropped, including the
                // send-button update.
                if (!MessageComposeFragment.this.isComposeReady()) {
                    return;
                }
                // Gaining focus shows the add icon matching the panel. A panel matching none of
                // the four shows no icon. Losing focus hides all of them.
                if (hasFocus) {
                    panel.showInput();
                    MessageComposeFragment fragment = MessageComposeFragment.this;
                    if (panel == fragment.toPanel) {
                        fragment.showAddRecipientIcon(fragment.addToIcon);
                    } else if (panel == fragment.ccPanel) {
                        fragment.showAddRecipientIcon(fragment.addCcIcon);
                    } else if (panel == fragment.bccPanel) {
                        fragment.showAddRecipientIcon(fragment.addBccIcon);
                    } else if (panel == fragment.extraPanel) {
                        fragment.showAddRecipientIcon(fragment.addExtraIcon);
                    }
                } else {
                    MessageComposeFragment.this.hideAddRecipientIcons();
                }
                MessageComposeFragment.this.updateSendButtonState();
                MessageComposeFragment.this.notifyContentChanged();
            }

            @Override
            public void onAddressSelected(RecipientsAddressPanel panel, AddressModel model) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-28244232")) {
                    ipChange.ipc$dispatch("-28244232", new Object[]{this, panel, model});
                    return;
                }
                if (!MessageComposeFragment.this.isComposeReady()) {
                    return;
                }
                // Picking a suggestion sets isEncrypted, adds the address to the panel that raised
                // the event and clears that panel's typed text.
                MessageComposeFragment.this.getComposeState().isEncrypted = true;
                MessageComposeFragment fragment = MessageComposeFragment.this;
                if (panel == fragment.toPanel) {
                    fragment.toPanel.addAddress(model, true);
                    fragment.toPanel.clearInputText();
                } else if (panel == fragment.ccPanel) {
                    fragment.ccPanel.addAddress(model, true);
                    fragment.ccPanel.clearInputText();
                } else if (panel == fragment.bccPanel) {
                    fragment.bccPanel.addAddress(model, true);
                    fragment.bccPanel.clearInputText();
                } else if (panel == fragment.extraPanel) {
                    fragment.extraPanel.addAddress(model, true);
                    fragment.extraPanel.clearInputText();
                }
                MessageComposeFragment.this.updateSendButtonState();
            }

            @Override
            public void onTextChanged(RecipientsAddressPanel panel, Editable editable) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1549691186")) {
                    ipChange.ipc$dispatch("1549691186", new Object[]{this, panel, editable});
                    return;
                }
                if (!MessageComposeFragment.this.isComposeReady()) {
                    return;
                }
                // A null or empty editable is reported as true, the same flag passed after a full
                // recipient change.
                MessageComposeFragment.this.onRecipientInputChanged(panel,
                        editable == null || TextUtils.isEmpty(editable.toString()));
            }
        };
        // Stays null until a listener is assigned.
        this.attachmentEventListener = null;
    }

    // Host callbacks. Toolbar taps arrive as the int action codes passed by toolBarListener.
    public static interface ComposeListener {
        public void onToolbarAction(int action);

        public void onAttachmentAction(String action, ArrayList<AttachmentModel> attachments, int position, int requestCode, AttachmentHorizontalListPanel panel);

        public void onActionSelected(int action);

        public void onAddressPicked(AddressModel address);
    }

    // Compose types reached through composeTypeMap from the intent action. NewMail is the default.
    protected static enum ComposeTypeValue {
        NewMail,
        ValueShareEmail,
        ValueReply,
        ValueReplyAll,
        ValueFeedback,
        ValueEditDraft,
        ValueForward,
        ValueRecover,
        ValueAttachmentForward;

    }
}
