/*
 * Runs the mail compose screen. onActivityCreated resolves the account, the S/MIME displayer and
 * the alias addresses, then loadSignatureAndDispatch fetches the signature and passes the launch
 * intent's action to dispatchComposeType. That method uses composeTypeMap to pick one loader: new
 * mail, share, reply, reply-all, forward, draft edit, recover, attachment forward or feedback.
 * Every loader writes into the shared ComposeUiData from getComposeState and into the four
 * recipient panels, and attachments are spread over several of that object's lists. Sending runs
 * onSendClicked, trySend, checkAttachmentSizeThen, sendMessageAction, sendMail2 and buildNewMail
 * in that order; leaving runs handleBackPressed, which offers save or discard once a change flag
 * is set. Asynchronous callbacks check isComposeReady before they touch views.
 */
package com.alibaba.alimei.ui.library.fragment;

import app.account.util.MailAttachmentUtils;
import app.compose.ComposeUiData;
import app.constants.AppConstants;
import app.dialog.ListDialog;
import app.event.EventListener;
import app.log4.Logger2;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.mail.render.AddressDragHandler;
import app.bodyscale.MailTracker;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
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
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.alibaba.alimei.biz.base.ui.library.widget.QuoteLabelProvider;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import app.util2.EmailUtils;
import app.util2.WebViewSettingsHelper;
import app.context2.ArtifactRegistry;
import app.account.util.MailUtils;
import app.account4.AlimeiSdkProxy;
import app.util4.CollectionUtils2;
import app.util4.MainHandler;
import com.alibaba.alimei.sdk.utils.ReflectionUtil;
import app.util4.SystemUtils;
import app.util6.EmailDataFormat;
import web.BaseWebViewClient;
import java.util.Collection;
import java.util.Iterator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import com.alibaba.alimei.feedbackinterface.AlimeiFeedbackInterface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.restfulapi.data.MailExtHeader;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.mail.base.popup.base.basepopup.BasePopupWindow;
import app.account.util.DialogFactory;
import app.account.util.UiUtilities;
import app.util2.AppUtils;
import app.log3.AlimeilLogger;
import app.account4.MailFacade;
import app.task.TaskRunnerFactory;
import app.util4.FileTypes;
import app.util4.GsonProvider;
import java.io.File;
import android.Manifest;
import android.content.ClipData;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.DragEvent;
import android.view.inputmethod.InputMethodManager;
import app.account.util.AccountUtils;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.ReplyMailModel;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.StringRes;
import com.alibaba.alimei.ui.library.utils.MailReplyUtils;
import com.alibaba.doraemon.utils.CommonUtils;
import app.account.api.Callback2;
import app.util4.SimpleCallback;
import app.util2.DimensionUtils;
import app.util2.FileUtils2;
import app.util2.KeyboardUtils;
import app.util2.ViewUtils2;
import java.util.HashSet;
import app.dialog.BaseDialog2;
import app.util2.ToastUtils2;
import app.util4.TimeUtils;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.utils.MailtoLink;
import com.alibaba.mail.base.dialog.MenuDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.ui.library.widget.SmimeStatus;
import app.util4.StringUtils2;
import android.os.BaseBundle;
import com.alibaba.alimei.ui.library.AliMailSDK;
import ui.view.ViewFactory;
import ui.view.ViewFactoryRegistry;
import stat.ComposeTracker;
import app.util4.NetworkUtils2;
import android.util.DisplayMetrics;
import android.view.Gravity;
import androidx.annotation.Nullable;
import app.ui.longclick.ItemLongClickHandler;
import app.mail.render.RingConfig;
import com.alibaba.alimei.biz.base.ui.library.widget.DragContainer;
import android.annotation.TargetApi;
import android.widget.CompoundButton;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.encryptinterface.AliMailEncryptInterface;
import app.event.EventMessage;
import app.account2.GeneralFeatureConfigHelper;
import mailutil.CalendarUtils;
import com.alibaba.alimei.ui.library.LayoutIds2;
import android.os.Message;
import android.view.LayoutInflater;


/**
 * InflateParams covers the list-item inflate with a null parent in the attachment dialog below.
 *
 * Compose screen fragment: fills the editor from drafts, replies, forwards and mailto links, keeps
 * recipient panels in step, and shows the S/MIME state for the current account.
 *
 *
 * Compose screen fragment. It fills the recipient panels, subject and rich editor, restores a
 * saved compose state, and either sends the mail or saves a draft before finishing the host
 * activity.
 *
 *
 * InflateParams is suppressed because the attachment dialog rows are inflated with a null parent.
 *
 */
@SuppressLint(value={"InflateParams", "ViewHolder"})
public class MessageComposeFragment
extends BaseFragment {
    // Intent action strings built on AppConstants.primaryValue. Each one is a key in
    // composeTypeMap, so two equal values would let the later put in the static block overwrite
    // the earlier mapping.
    public static final String ARG_COMPOSE_TYPE = AppConstants.primaryValue + ".intent.action.REPLY";
    public static final String ARG_MAIL_ID = AppConstants.primaryValue + ".intent.action.REPLY_ALL";
    public static final String ARG_DRAFT_FLAG = AppConstants.primaryValue + ".intent.action.FORWARD";
    public static final String EXTRA_KEY_ONE = AppConstants.primaryValue + ".intent.action.EDIT_DRAFT";
    public static final String EXTRA_KEY_TWO = AppConstants.primaryValue + ".intent.action.NEW_MAIL";
    public static final String EXTRA_DRAFT_ID = AppConstants.primaryValue + ".intent.action.FEEDBACK";
    // Together with the six platform send and view actions, this action maps to ValueShareEmail,
    // so it is handled by applyIntentData.
    public static final String ACTION_TAG = AppConstants.primaryValue + ".intent.action.standard.MAIL";
    // This action maps to ValueRecover, which restores a cached ComposeUiData through
    // loadComposeConfig instead of reading the intent's extras.
    public static final String EXTRA_KEY_FIVE = AppConstants.primaryValue + ".intent.action.recover";
    // This action maps to ValueAttachmentForward, which needs the "server_id" and "attachment_id"
    // extras read in handleForwardIntent.
    public static final String EXTRA_KEY_SIX = AppConstants.primaryValue + ".intent.action.ATTACHMENT.FORWARD";
    // Each method here and in the inner classes first asks AndroidInstantRuntime.support with its
    // own key. When that returns true, the body is skipped and the call goes to ipc$dispatch with
    // the receiver and arguments packed in an Object array.
    private static transient /* synthetic */ IpChange $ipChange;
    // Maps incoming intent actions to the kind of compose screen to open.
    private static final HashMap<String, ComposeTypeValue> composeTypeMap;
    private static final String[] composeActionNames;
    private TitleBarWebView titleBarWebView;
    private boolean smimeAvailable;
    private IconFontTextView addToIcon;
    // Set in onActivityCreated for the current account. displayerObserver is registered on it
    // there and unregistered in onDestroy, and refreshSmimeCert reads the active certificate from
    // it.
    private AbsSmimeDisplayer smimeDisplayer;
    private IconFontTextView addCcIcon;
    // The sender's active certificate as last read by refreshSmimeCert. When it is null,
    // updateSmimeStatus reports UNKNOWN and buildSmimeHeaderJson adds no S/MIME header.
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
    // Assigned in onActivityCreated, which finishes the activity when no account is found. Many
    // methods dereference it without a check, so they must not run before that assignment.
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
    // Created on demand by getComposeState, replaced by the cached copy in loadComposeConfig and
    // set to null in onDestroy. Any getComposeState call made after destroy gets a fresh, empty
    // instance.
    private ComposeUiData composeState;
    // A ComposeHandler built in onActivityCreated. refreshComposeUi posts to it from worker
    // threads, and cancelPendingWork removes its queued COMPOSE_RESULT messages.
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
    // Starts as ORIGIN and is replaced by the choice made in the compress menu shown by
    // sendMessageAction. compressAttachmentUri uses it for each failedAttachments item while
    // buildNewMail runs.
    private MailSendUtils.CompressType compressType = MailSendUtils.CompressType.ORIGIN;
    private boolean recipientsExpanded = false;
    // Set by the two-argument constructor. getIntent returns this field, not the activity's
    // intent, and a null value makes onActivityCreated finish the screen.
    Intent initialIntent = null;
    private MailSignatureModel mailSignature = null;
    // One instance is reused for the whole screen. buildNewMail fills it in place before each send
    // or draft save, and fillFromMailDetail marks it as a forward.
    private final NewMailModel newMailModel = new NewMailModel();
    // Set to true by dispatchAction when a recipient add icon is tapped, and cleared when a result
    // for one of the picker codes 10001, 10002, 10003 or 10006 comes back.
    public boolean hasChanges = false;
    public boolean hasUnsavedChanges = false;
    public boolean hasAttachmentChange = false;
    private boolean attachmentsVisible = false;
    // False while a reply or forward loads, and true after applyIntentData. It is passed to
    // updateSubjectPrefix and saveAsync, and setSubjectIfEmpty reads it.
    public boolean attachmentsPending = false;
    private boolean subjectCleared = false;
    // Read from the "reedit_mail" extra. In buildNewMail, true saves the edited draft as a new
    // mail that points to the old one through sourceId; false keeps the old id so the stored draft
    // is overwritten.
    private boolean bodyChanged = false;
    // initDragHelper registers the four recipient panels and the activity's drag container on it.
    // updateViewVisibility ends or cancels its drag.
    private final AddressDragHandler attachmentState = new AddressDragHandler();
    // URIs that wait for the storage or media permission. requestAttachmentPermission replaces the
    // list on each request, onGranted passes it to processPickedUris, and a storage denial clears
    // it.
    private List<Uri> pendingUris = new ArrayList<Uri>();
    // This flag and smimeEncrypt start from the certificate's defaults in refreshSmimeCert and can
    // be changed by the settings result in onTimingSendResult. Both feed updateSmimeStatus,
    // showSignature and buildSmimeHeaderJson.
    private boolean smimeSign = false;
    private boolean smimeEncrypt = false;
    private Map<String, CertDetail> certDetails = new HashMap<String, CertDetail>();
    // A data change and a successful load both re-read the active certificate, so the status bar
    // follows the displayer's reload started in onActivityCreated.
    private DisplayerObserver displayerObserver = new SimpleDisplayerObserver(){
        private static transient /* synthetic */ IpChange $ipChange;

        @Override
        public void onDataChanged() {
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
    // Throttled so that a quick double tap does not run an action such as the back handling twice.
    private View.OnClickListener clickListener = new ThrottledClickListener(){
        private static transient /* synthetic */ IpChange $ipChange;

        @Override
        public void onThrottledClick(View view) {
            IpChange ipChange = $ipChange;
            if (!AndroidInstantRuntime.support(ipChange, "2140968621")) {
                // handleMenuItemClick returns true for the quote and add-field item ids; those
                // taps stop here and never reach the view checks below.
                if (MessageComposeFragment.this.handleMenuItemClick(view.getId())) {
                    return;
                }
                // The cancel button takes the same path as the back key, with the keyboard closed
                // first.
                if (view.getId() == ViewIds.cancelButton) {
                    MessageComposeFragment.this.hideKeyboard2();
                    MessageComposeFragment.this.handleBackPressed();
                } else if (view.getId() == ViewIds.ccBccLayout) {
                    MessageComposeFragment.this.onSubjectFocused();
                    MessageComposeFragment.this.ccPanel.showInput();
                } else if (ViewIds.senderLayout == view.getId() || view == bottomBarView) {
                    MailTracker.onMailComposePickSender();
                    MessageComposeFragment.this.loadSenderAliases();
                } else if (ViewIds.signatureLayout == view.getId()) {
                    MessageComposeFragment.this.showSignature();
                } else if (view == attachIcon || view == addCcIcon || view == addBccIcon || view == bccIconView) {
                    // The add icon of the focused panel (see selectRecipientField) picks its recipients from contacts.
                    dispatchAction(view == attachIcon ? 10001 : view == addCcIcon ? 10002 : view == addBccIcon ? 10003 : 10006);
                }
            } else {
                ipChange.ipc$dispatch("2140968621", new Object[]{this, view});
            }
        }
    };
    // Only action 25, the send item that setupActionBar creates, does anything here; other menu
    // actions are ignored.
    private MenuItemClickListener<View> menuItemListener = new MenuItemClickListener<View>(){
        private static transient /* synthetic */ IpChange $ipChange;

        @Override
        public void onMenuItemClick(MenuItem2 menuItem2, View view) {
            IpChange ipChange = $ipChange;
            if (!AndroidInstantRuntime.support(ipChange, "460315026")) {
                if (menuItem2.getAction() == 25) {
                    MessageComposeFragment.this.onSendClicked();
                }
            } else {
                ipChange.ipc$dispatch("460315026", new Object[]{this, menuItem2, view});
            }
        }
    };
    // Replaced in dispatchComposeType. An intent action missing from composeTypeMap leaves it as
    // NewMail.
    private ComposeTypeValue composeType = ComposeTypeValue.NewMail;
    private TextWatcher textWatcher = new TextWatcher(){
        private static transient /* synthetic */ IpChange $ipChange;

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            IpChange ipChange = $ipChange;
            // beforeTextChanged and onTextChanged do nothing here unless a call is dispatched.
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
                // Subject edits that arrive before the fragment is attached are ignored.
                if (!MessageComposeFragment.this.isComposeReady()) {
                    return;
                }
                // isSigned becomes true only when the subject field gains focus (see
                // focusListener). Text set in code before that point, such as a "Re:" prefix,
                // therefore does not set isEncrypted, which is the flag handleBackPressed reads to
                // decide whether to offer a save.
                if (MessageComposeFragment.this.getComposeState().isSigned) {
                    MessageComposeFragment.this.getComposeState().isEncrypted = true;
                }
                // An empty subject puts the no-subject string in the title bar and sets
                // subjectCleared; any other text becomes the title.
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
    // The host's listener. It may be null, and every use here checks for that first, so the
    // fragment works without a host.
    ComposeListener callback;

    static {
        composeTypeMap = new HashMap<String, ComposeTypeValue>();
        // Every platform send, send-to and view action shares one value. For example a SENDTO
        // intent with a mailto: URI ends up in applyIntentData.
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

    // The listeners built here capture this fragment; the constructor that takes an intent and a
    // listener calls this one first.
    public MessageComposeFragment() {
        MessageComposeFragment fragment = this;
        this.editorListener = text -> fragment.onEditorTextChanged(text);
        // Each toolbar button records a tracker event and then passes a fixed action code to
        // callback. With no callback, only the tracker event happens.
        this.toolBarListener = new EditorToolBar.EditorItemClickListener(){
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onLinkClick(View view) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "-1124453346")) {
                    MailTracker.onMailComposeAttachImgClick();
                    ComposeListener listener = MessageComposeFragment.this.callback;
                    if (listener != null) {
                        listener.onToolbarAction(27);
                    }
                } else {
                    ipChange.ipc$dispatch("-1124453346", new Object[]{this, view});
                }
            }

            @Override
            public void onTableClick(View view) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "-1297310149")) {
                    MailTracker.onMailComposeAttachCameraClick();
                    ComposeListener listener = MessageComposeFragment.this.callback;
                    if (listener != null) {
                        listener.onToolbarAction(30);
                    }
                } else {
                    ipChange.ipc$dispatch("-1297310149", new Object[]{this, view});
                }
            }

            @Override
            public void onAudioClick(View view) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "225924274")) {
                    MailTracker.onMailComposeAttachFileClick();
                    ComposeListener listener = MessageComposeFragment.this.callback;
                    if (listener != null) {
                        listener.onToolbarAction(28);
                    }
                } else {
                    ipChange.ipc$dispatch("225924274", new Object[]{this, view});
                }
            }

            @Override
            public void onImageClick(View view) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "1967914700")) {
                    MailTracker.onMailComposeSettingClick();
                    // The settings button opens the write-mail settings (timed send, separated and
                    // urgent send); handled inside the fragment, not passed to callback.
                    MessageComposeFragment.this.onSignatureChanged();
                } else {
                    ipChange.ipc$dispatch("1967914700", new Object[]{this, view});
                }
            }

            @Override
            public void onFileClick(View view) {
                IpChange ipChange = $ipChange;
                // The file button has no action here unless a call is dispatched.
                if (!AndroidInstantRuntime.support(ipChange, "1379560572")) return;
                ipChange.ipc$dispatch("1379560572", new Object[]{this, view});
            }
        };
        // initViews attaches this only to subjectEdit.
        this.focusListener = new View.OnFocusChangeListener(){
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onFocusChange(View view, boolean bl) {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "394523520")) {
                    if (bl) {
                        // A panel gets its input shown. Any other view first runs clearOtherFocus,
                        // which shows the add-cc text again when neither cc nor bcc holds a
                        // recipient.
                        if (view instanceof RecipientsAddressPanel) {
                            ((RecipientsAddressPanel)view).showInput();
                        } else {
                            MessageComposeFragment.this.clearOtherFocus();
                        }
                        view.requestFocus();
                        MessageComposeFragment.this.onFieldFocused(view);
                        // From this point on, subject edits count as changes in textWatcher.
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
                // A tap on an entry with no model does nothing.
                if (model == null) {
                    return;
                }
                // Images are detected by the file extension of model.name. Other types go straight
                // to CalendarUtils.openAttachment.
                if (FileTypeUtils.isImage(FileTypeUtils.getExtension(model.name))) {
                    try {
                        // The list has two entries in setItems order: index 0 is edit and index 1
                        // is preview.
                        ListDialog<String> dialog = new ListDialog<>(MessageComposeFragment.this.getActivity());
                        dialog.setListener(new ListDialog.ListItemCallback<String>(){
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
                            public void onItemClick2(int index, String item, ViewGroup group) {
                                IpChange ipChange = $ipChange;
                                if (AndroidInstantRuntime.support(ipChange, "-1816270797")) {
                                    ipChange.ipc$dispatch("-1816270797", new Object[]{this, index, item, group});
                                    return;
                                }
                                // For edit, a copy of the attachment is added as an inline item,
                                // so addAttachment's size check and inline lists apply. The image
                                // is then handed to an external editor using its download URL; an
                                // empty URL skips the editor.
                                if (index == 0) {
                                    MessageComposeFragment.this.addAttachment(MailAttachmentUtils.copyAttachment(model), true);
                                    String uriString = MailAttachmentUtils.buildAttachmentDownloadUrl(path, model, MessageComposeFragment.this.attachmentPanel.getExtendObject());
                                    if (!TextUtils.isEmpty(uriString)) {
                                        MessageComposeFragment.this.openImageEditor(Uri.parse(uriString));
                                    }
                                } else if (1 == index) {
                                    ArrayList<AttachmentModel> list = new ArrayList<>(MessageComposeFragment.this.attachmentPanel.getAttachmentModelList());
                                    MessageComposeFragment.this.notifyAttachmentsChanged(list, position, panel);
                                }
                                // The dialog is closed after either choice.
                                dialog.dismiss();
                            }

                            @Override
                            public View createView(int index, String item) {
                                IpChange ipChange = $ipChange;
                                if (AndroidInstantRuntime.support(ipChange, "-148059709")) {
                                    return (View)ipChange.ipc$dispatch("-148059709", new Object[]{this, index, item});
                                }
                                // Rows are inflated with a null parent, which is why the class
                                // suppresses InflateParams.
                                return View.inflate(MessageComposeFragment.this.getActivity(), LayoutIds.dialogListItem, null);
                            }
                        });
                        dialog.setItems(Arrays.asList(new String[]{MessageComposeFragment.this.getString(StringIds.imageEdit),
                                MessageComposeFragment.this.getString(StringIds.imagePreview)}));
                        dialog.show();
                    } catch (Throwable throwable) {
                        Logger2.errorWithThrowable("MessageCompose", throwable);
                    }
                } else {
                    // Non-image attachments skip the dialog and open in another app.
                    CalendarUtils.openAttachment(MessageComposeFragment.this.getActivity(), MessageComposeFragment.this.userAccount.accountName, model);
                }
            }

            @Override
            public void onDeleteClick(int position, AttachmentModel model) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1860085239")) {
                    ipChange.ipc$dispatch("-1860085239", new Object[]{this, position, model});
                    return;
                }
                // Removal from the compose state's attachments comes before the panel refresh.
                // isDirty is then marked TRUE.
                MessageComposeFragment.this.removeAttachment(MessageComposeFragment.this.getComposeState().failedAttachments, model);
                MessageComposeFragment.this.refreshAttachments();
                MessageComposeFragment.this.getComposeState().isDirty = Boolean.TRUE;
            }

            @Override
            public void onItemLongClick(AttachmentHorizontalListPanel panel, int position, String path, AttachmentModel model) {
                IpChange ipChange = $ipChange;
                // Long clicks on attachments do nothing here unless a call is dispatched.
                if (!AndroidInstantRuntime.support(ipChange, "62856081")) return;
                ipChange.ipc$dispatch("62856081", new Object[]{this, panel, position, path, model});
            }
        };
        // Runs on every change in any of the four panels.
        this.recipientsListener = new RecipientsAddressPanel.RecipientChangedListener(){
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onRecipientsChanged(RecipientsAddressPanel panel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1303032918")) {
                    ipChange.ipc$dispatch("1303032918", new Object[]{this, panel});
                    return;
                }
                // replyToPanel is not part of this check, so the invalid-address tip reflects only
                // the to, cc and bcc panels.
                boolean hasInvalid = MessageComposeFragment.this.toPanel.hasInvalidAddress()
                        || MessageComposeFragment.this.ccPanel.hasInvalidAddress()
                        || MessageComposeFragment.this.bccPanel.hasInvalidAddress();
                MessageComposeFragment.this.addressTipText.setVisibility(hasInvalid ? View.VISIBLE : View.GONE);
                MessageComposeFragment.this.updateHintVisibility(panel, true);
                // Any recipient change counts as an edit that handleBackPressed will offer to
                // save.
                MessageComposeFragment.this.getComposeState().isEncrypted = true;
                MessageComposeFragment.this.updateOpsItemsState();
                MessageComposeFragment.this.notifyContentChanged();
                // Only recipients missing from certDetailMap are sent to the certificate lookup,
                // so repeated changes do not fetch known certificates again.
                MessageComposeFragment.this.loadContactCerts();
            }
        };
        this.dragListener = new RecipientsAddressPanel.EditorFocusListener(){
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onEditorFocusChanged(RecipientsAddressPanel panel, boolean hasFocus) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1782867373")) {
                    ipChange.ipc$dispatch("1782867373", new Object[]{this, panel, hasFocus});
                    return;
                }
                // Focus events that arrive before the fragment is attached are ignored.
                if (!MessageComposeFragment.this.isComposeReady()) {
                    return;
                }
                // The focused panel shows its input and its own add icon, and selectRecipientField
                // hides the other three icons. replyToPanel is paired with bccIconView.
                if (hasFocus) {
                    panel.showInput();
                    MessageComposeFragment fragment = MessageComposeFragment.this;
                    if (panel == fragment.toPanel) {
                        fragment.selectRecipientField(fragment.attachIcon);
                    } else if (panel == fragment.ccPanel) {
                        fragment.selectRecipientField(fragment.addCcIcon);
                    } else if (panel == fragment.bccPanel) {
                        fragment.selectRecipientField(fragment.addBccIcon);
                    } else if (panel == fragment.replyToPanel) {
                        fragment.selectRecipientField(fragment.bccIconView);
                    }
                } else {
                    // When a panel loses focus, all four add icons are hidden.
                    MessageComposeFragment.this.hideIconButtons();
                }
                MessageComposeFragment.this.updateOpsItemsState();
                MessageComposeFragment.this.notifyContentChanged();
            }

            @Override
            public void onAddressCommitted(RecipientsAddressPanel panel, AddressModel model) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-28244232")) {
                    ipChange.ipc$dispatch("-28244232", new Object[]{this, panel, model});
                    return;
                }
                if (!MessageComposeFragment.this.isComposeReady()) {
                    return;
                }
                MessageComposeFragment.this.getComposeState().isEncrypted = true;
                MessageComposeFragment fragment = MessageComposeFragment.this;
                if (panel == fragment.toPanel) {
                    fragment.toPanel.addAddressModel(model, true);
                    fragment.toPanel.clearInput();
                } else if (panel == fragment.ccPanel) {
                    fragment.ccPanel.addAddressModel(model, true);
                    fragment.ccPanel.clearInput();
                } else if (panel == fragment.bccPanel) {
                    fragment.bccPanel.addAddressModel(model, true);
                    fragment.bccPanel.clearInput();
                } else if (panel == fragment.replyToPanel) {
                    fragment.replyToPanel.addAddressModel(model, true);
                    fragment.replyToPanel.clearInput();
                }
                MessageComposeFragment.this.updateOpsItemsState();
            }

            @Override
            public void onEditorTextChanged(RecipientsAddressPanel panel, Editable editable) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1549691186")) {
                    ipChange.ipc$dispatch("1549691186", new Object[]{this, panel, editable});
                    return;
                }
                if (!MessageComposeFragment.this.isComposeReady()) {
                    return;
                }
                // The hint is asked to show when the typed text is null or empty.
                MessageComposeFragment.this.updateHintVisibility(panel,
                        editable == null || TextUtils.isEmpty(editable.toString()));
            }
        };
        // Stays null until registerAttachmentListener creates it. onDestroy unregisters it and
        // sets it back to null.
        this.attachmentEventListener = null;
    }

    // Callbacks to the host activity. The fragment reports toolbar codes, attachment previews,
    // recipient picker codes and tapped addresses, and the host carries them out.
    public static interface ComposeListener {
        public void onToolbarAction(int action);

        public void onAttachmentAction(String action, ArrayList<AttachmentModel> attachments, int position, int requestCode, AttachmentHorizontalListPanel panel);

        public void onActionSelected(int action);

        public void onAddressPicked(AddressModel address);
    }

    // The kind of compose screen, chosen in dispatchComposeType through composeTypeMap. It
    // controls which loader runs, which field gets focus first, and how signatures and quotes are
    // built.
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
    // Set just before the SDK send call in sendMail2. If the encryption check reports success
    // twice, the mail is still sent only once.
    private boolean draftSaved;
    private IconFontTextView attachIcon;
    // In separated-send mode (isReply), switchRecipientsView copies every recipient into this
    // panel, and buildNewMail then sends to this panel's recipients only.
    private RecipientsAddressPanel replyToPanel;
    private TextView hintView;
    private View attachmentHeaderView;
    // Computed once in onActivityCreated. When true, the remote and removed lists count toward the
    // attachment totals and are sent as bigAttachments.
    private boolean bigAttachmentEnabled;
    private TextView ccHintView;
    private boolean contentModified = false;
    // Maps a recipient address to its certificate, filled by loadContactCerts. An address with no
    // entry, or with an invalid certificate, makes checkCertificates return false.
    private Map<String, CertDetail> certDetailMap = new HashMap<>();

    // WebViewClient for titleBarWebView, which shows the quoted original mail.
    public class ComposeWebViewClient extends BaseWebViewClient {

        private static transient IpChange $ipChange;

        private ComposeWebViewClient() {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "957529786")) {
                ipChange.ipc$dispatch("957529786", new Object[]{this, view, url});
                return;
            }
            // The page-finished handling of the base class is kept unchanged.
            super.onPageFinished(view, url);
        }

        // Links inside the quoted content are never opened
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1593915154")) {
                return (Boolean) ipChange.ipc$dispatch("1593915154", new Object[]{this, view, url});
            }
            // Returning true claims every navigation, so taps on links in the quote never load a
            // new page inside this view.
            return true;
        }

    }

    // Removes null and invalid entries from the given list itself and returns that same list. A
    // null or empty list comes back unchanged.
    private List<AddressModel> removeInvalidAddresses(List<AddressModel> addresses) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1322726502")) {
            return (List<AddressModel>) ipChange.ipc$dispatch("-1322726502", new Object[]{this, addresses});
        }
        // Nothing is filtered for a null or empty list.
        if ((addresses == null) || (addresses.isEmpty())) {
            return addresses;
        }
        Iterator<AddressModel> iterator = addresses.iterator();
        while (iterator.hasNext()) {
            AddressModel address = iterator.next();
            if (address == null) {
                iterator.remove();
            } else if (!address.isValide()) {
                iterator.remove();
            }
        }
        return addresses;
    }

    // Configures titleBarWebView, the view that shows the quoted mail.
    private void initWebView() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-964219675")) {
            ipChange.ipc$dispatch("-964219675", new Object[]{this});
            return;
        }
        WebSettings settings = titleBarWebView.getSettings();
        // Zoom buttons are shown only on devices without multitouch. setDisplayZoomControls is
        // called through ReflectionUtil.
        boolean hasSystemFeature = getActivity().getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");

        settings.setUseWideViewPort(true);
        ReflectionUtil.invokeMethod(WebSettings.class, settings, "setDisplayZoomControls", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(!hasSystemFeature) });
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        titleBarWebView.setWebViewClient(new ComposeWebViewClient());
        settings.setJavaScriptEnabled(true);
        // The TitleBarWebView object is exposed to the page's JavaScript under the name "App".
        titleBarWebView.addJavascriptInterface(titleBarWebView, "App");
        WebViewSettingsHelper.setupWebSettings(ArtifactRegistry.getContext(), settings);
        // Wide view port is set again after WebViewSettingsHelper.setupWebSettings, so this later
        // call wins over whatever the helper set.
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setLoadsImagesAutomatically(true);
        titleBarWebView.setOnTitleBarWebView(new QuoteLabelProvider());
        if (userAccount != null) {
            titleBarWebView.setAccountName(userAccount.accountName);
        }
        // Overscroll is turned off only on SDK versions above GINGERBREAD.
        if (SystemUtils.getSdkVersion() > Build.VERSION_CODES.GINGERBREAD) {
            titleBarWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    // Runs when the user discards the mail from the more menu.
    private void clearQuickReplyDraft() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1523785386")) {
            ipChange.ipc$dispatch("-1523785386", new Object[]{this});
            return;
        }
        if (userAccount == null) {
            return;
        }

        // Runs only when the launch intent set "clear_quick_reply_content".
        if (!this.clearQuickReplyContent) {
            return;
        }
        // Only replies and forwards with a loaded source mail have stored quick-reply text. It is
        // cleared on the model and then saved as null through the SDK.
        if (((ComposeTypeValue.ValueReply == this.composeType) || (ComposeTypeValue.ValueReplyAll == this.composeType)
                || (ComposeTypeValue.ValueForward == this.composeType))
                && (getComposeState().detail != null)) {
            getComposeState().detail.draftBrief = null;
            MailApi mailApi = AlimeiSdkProxy
                    .getMailApi(userAccount.accountName);
            if (mailApi != null) {
                mailApi.saveQuickReplyContent(getComposeState().detail, null);
            }
        }
    }

    // Points inline "cid:" image references at the attachments' local URIs
    private String replaceContentIds(String html, List<AttachmentModel> attachments) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "674012799")) {
            return (String) ipChange.ipc$dispatch("674012799", new Object[]{this, html, attachments});
        }
        try {
            // An empty body or a null list is returned unchanged.
            if (TextUtils.isEmpty(html) || attachments == null) {
                return html;
            }
            for (AttachmentModel attachment : attachments) {
                if (html != null && attachment.contentId != null && attachment.contentUri != null) {
                    // The pattern matches whitespace followed by src="cid:<contentId>"; "src" and
                    // "cid" match in any case, and the id matches literally. For example, with
                    // contentId "img1", ` SRC="CID:img1"` becomes ` src="<contentUri>"`.
                    html = html.replaceAll("\\s+(?i)src=\"cid(?-i):\\Q" + attachment.contentId + "\\E\"",
                            " src=\"" + attachment.contentUri + "\"");
                }
            }
        } catch (Exception e) {
            // A failure is logged, and the HTML is returned as far as it was rewritten.
            Logger2.errorWithThrowable("MessageCompose", e);
        }
        return html;
    }

    // Fills recipients, subject, attachments and body from a stored draft.
    private void fillFromNewMail(NewMailModel newMail) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "454344082")) {
            ipChange.ipc$dispatch("454344082", new Object[]{this, newMail});
            return;
        }
        // The early return tests the state's draft, not the argument. Every caller shown passes
        // getComposeState().newMail.
        if (getComposeState().newMail == null) {
            return;
        }
        addRecipients(newMail.to, false);
        addCcAddresses(newMail.cc, false);
        addBccAddresses(newMail.bcc, false);
        setSubject(newMail.subject);
        updateViewVisibility();
        // Each regular attachment goes through addAttachment, so the account's size limit applies
        // to each one in turn.
        List<AttachmentModel> attachments = newMail.attachments;
        if (attachments != null && attachments.size() > 0) {
            for (AttachmentModel attachment : newMail.attachments) {
                attachAsRegular(attachment);
            }
        }
        // Big attachments replace the state's remoteAttachments list as a whole.
        if (!CollectionUtils2.isCollectionEmpty(newMail.bigAttachments)) {
            setAttachmentList(newMail.bigAttachments);
        }
        // For forwards and draft edits, refreshAttachments queries the SDK for the stored
        // attachments again.
        refreshAttachments();
        // The draft's HTML body is used first, and the plain text only when the HTML is empty.
        if (TextUtils.isEmpty(newMail.htmlContent)) {
            richEditor.setHtml(newMail.textContent);
        } else {
            richEditor.setHtml(newMail.htmlContent);
        }
        // The draft's own includeQuotedText setting decides whether the quote area is visible.
        setIncludeQuotedText(newMail.includeQuotedText, false);
        updateOpsItemsState();
        refreshComposeUi();
    }

    // Returns "" for null. Otherwise removes the style, head and script blocks and the html tags,
    // and keeps the body markup. For example,
    // "<html><head><title>x</title></head><body>Hi</body></html>" becomes "<body>Hi</body>".
    private String stripHtmlWrapper(String srcHtml) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1028850117")) {
            return (String) ipChange.ipc$dispatch("1028850117", new Object[]{this, srcHtml});
        }
        if (srcHtml == null) {
            return "";
        }
        // The lazy [\s\S]*? ends each match at the nearest closing tag, so two style blocks are
        // removed one at a time and the text between them is kept.
        srcHtml = srcHtml.replaceAll("<style[^>]*?>[\\s\\S]*?</style>", "");
        srcHtml = srcHtml.replaceAll("<head[^>]*?>[\\s\\S]*?</head>", "");
        srcHtml = srcHtml.replaceAll("<script[^>]*?>[\\s\\S]*?</script>", "");
        srcHtml = srcHtml.replaceAll("<html[^>]*>", "");
        srcHtml = srcHtml.replaceAll("</html>", "");
        return srcHtml;
    }

    // Reloads the attachment panel from the state's lists; the S/MIME certificate is not involved.
    private void refreshSmimeCertDetail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-778898006")) {
            ipChange.ipc$dispatch("-778898006", new Object[]{this});
            return;
        }
        // Local and failed attachments always appear. Remote and removed ones appear only when big
        // attachments are enabled.
        ArrayList<AttachmentModel> all = new ArrayList<AttachmentModel>();
        all.addAll(getComposeState().localAttachments);
        if (bigAttachmentEnabled) {
            all.addAll(getComposeState().remoteAttachments);
        }
        all.addAll(getComposeState().failedAttachments);
        if (bigAttachmentEnabled) {
            all.addAll(getComposeState().removedAttachments);
        }
        String serverId = null;
        Object headerModel = null;
        // Replies and forwards load attachments against the source mail's server id and header
        // model. A draft edit uses the draft's server id, and other types use none.
        switch (this.composeType) {
            case ValueForward:
            case ValueReply:
            case ValueReplyAll:
                serverId = getComposeState().detail == null ? null : getComposeState().detail.serverId;
                headerModel = getComposeState().detail == null ? null : getComposeState().detail.headerModel;
                break;
            case ValueEditDraft:
                serverId = getComposeState().newMail == null ? null : getComposeState().newMail.serverId;
                break;
            default:
                break;
        }
        // The panel's item listener is set again on each reload.
        attachmentPanel.loadAttachments(serverId, all, headerModel);
        attachmentPanel.setForMailCompose(true);
        attachmentPanel.setOnAttachmentLoadListener(this.attachmentListener);
    }

    // Chooses the field that gets focus after a mail is loaded.
    private void focusFirstEmptyField(MailDetailModel detail) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1431696457")) {
            ipChange.ipc$dispatch("-1431696457", new Object[]{this, detail});
            return;
        }
        // Each enum value except ValueRecover has its own case, so the default branch runs only
        // for a recovered mail.
        switch (this.composeType) {
            case ValueShareEmail:
            case ValueAttachmentForward:
            case ValueForward:
            case NewMail:
                this.toPanel.showInput();
                break;
            case ValueEditDraft:
            case ValueFeedback:
                this.richEditor.focusEditor();
                break;
            case ValueReply:
            case ValueReplyAll:
                this.richEditor.focusEditor();
                break;
            default:
                // For a recovered mail, focus goes to the first empty field in the order To,
                // subject, body, judged from the given detail. A null detail moves no focus.
                if (detail != null) {
                    if (detail.to == null || detail.to.size() == 0) {
                        toPanel.showInput();
                    } else if (TextUtils.isEmpty(detail.subject)) {
                        subjectEdit.requestFocus();
                    } else {
                        richEditor.focusEditor();
                    }
                }

        }
    }

    // Rewrites the cid: references in the source mail's HTML so that they point at the local URIs
    // of the attachments in attachmentsById.
    final boolean replaceInlineImages() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-512994693")) {
            return (Boolean) ipChange.ipc$dispatch("-512994693", new Object[]{this});
        }
        boolean ret = false;
        try {
            // Returns false when there is no source mail or when it has no attachment list.
            if ((getComposeState().detail == null) || (getComposeState().detail.attachments == null)) {
                return false;
            }
            Collection<AttachmentModel> attachments = getComposeState().attachmentsById.values();
            if ((attachments == null) || (attachments.size() == 0)) {
                return false;
            }
            for (AttachmentModel attachment : attachments) {
                if ((!TextUtils.isEmpty(attachment.contentId)) && (TextUtils.isEmpty(attachment.contentUri))) {

                }
                // Each attachment that has both a content id and a content URI sets the result to
                // true, even when its cid reference does not appear in the HTML.
                if ((getComposeState().detail.htmlContent != null) && (attachment.contentId != null)
                        && (attachment.contentUri != null)) {
                    String str1 = "\\s+(?i)src=\"cid(?-i):\\Q" + attachment.contentId + "\\E\"";
                    String str2 = " src=\"" + attachment.contentUri + "\"";
                    getComposeState().detail.htmlContent = getComposeState().detail.htmlContent.replaceAll(str1, str2);
                    ret = true;
                }
            }
            return ret;
        } catch (Exception ignore) {
            // failures leave the content as far as it was replaced
        }
        return ret;

    }

    // Checks the to, cc and bcc panels with MailSendUtils.areAddressesValid; replyToPanel is not
    // checked.
    private boolean checkRecipientsValid() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-505864915")) {
            return (Boolean) ipChange.ipc$dispatch("-505864915", new Object[]{this});
        }
        if (!MailSendUtils.areAddressesValid(toPanel.getAllRecipient()))
            return false;
        if (!MailSendUtils.areAddressesValid(ccPanel.getAllRecipient()))
            return false;
        if (!MailSendUtils.areAddressesValid(bccPanel.getAllRecipient()))
            return false;
        return true;
    }

    // Clears the change flags after the more menu is shown, so a later back press with no new
    // edits finishes without asking again.
    private void resetChangeFlags() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1761015441")) {
            ipChange.ipc$dispatch("-1761015441", new Object[]{this});
            return;
        }
        getComposeState().contentChanged = false;
        getComposeState().isEncrypted = false;
    }

    // Runs the same cid: rewrite as replaceInlineImages, but on getComposeState().accountName,
    // which holds the signature HTML that applySignature stored.
    private boolean replaceInlineImagesRecorded() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1418749747")) {
            return (Boolean) ipChange.ipc$dispatch("1418749747", new Object[]{this});
        }
        boolean ret = false;
        try {
            if ((getComposeState().accountName == null) || (getComposeState().attachmentsById == null)) {
                return false;
            }
            Collection<AttachmentModel> attachments = getComposeState().attachmentsById.values();
            if ((attachments == null) || (attachments.size() == 0)) {
                return false;
            }
            for (AttachmentModel attachment : attachments) {
                if ((!TextUtils.isEmpty(attachment.contentId)) && (TextUtils.isEmpty(attachment.contentUri))) {

                }
                if ((getComposeState().accountName != null) && (attachment.contentId != null)
                        && (attachment.contentUri != null)) {
                    String str1 = "\\s+(?i)src=\"cid(?-i):\\Q" + attachment.contentId + "\\E\"";
                    String str2 = " src=\"" + attachment.contentUri + "\"";
                    getComposeState().accountName = getComposeState().accountName.replaceAll(str1, str2);
                    ret = true;
                }
            }
            return ret;
        } catch (Exception e) {
            Logger2.errorWithThrowable("MessageCompose", e);
        }
        return ret;
    }

    // Reports whether every recipient has a valid certificate, so that S/MIME can be applied.
    private boolean checkCertificates() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "33490297")) {
            return (Boolean) ipChange.ipc$dispatch("33490297", new Object[]{this});
        }
        // With no account, an account that MailUtils.isValidAccount rejects, or no recipients,
        // there is nothing to check and the result is true.
        if (userAccount == null) {
            return true;
        }
        if (!MailUtils.isValidAccount(userAccount.accountName)) {
            return true;
        }

        Map<String, AddressModel> all = collectRecipientsMap();

        if (CollectionUtils2.isMapEmpty(all)) {
            return true;
        }
        // Any recipient address missing from certDetailMap, or mapped to a null or invalid
        // certificate, gives false. For example, with recipients a@x and b@x and only a valid
        // certificate for a@x, the result is false.
        for (String email : all.keySet()) {
            if (!TextUtils.isEmpty(email)) {
                if (!certDetailMap.containsKey(email)) {
                    return false;
                }
                CertDetail certDetail = certDetailMap.get(email);
                if (certDetail == null || !certDetail.isValid()) {
                    return false;
                }
            }
        }
        return true;
    }

    // Animates the view's scrollX and scrollY together, from their current values to the targets,
    // over 100 ms.
    private void animateScroll(final View scrollerView, int scrollX, int scrollY) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "64261210")) {
            ipChange.ipc$dispatch("64261210", new Object[]{this, scrollerView, Integer.valueOf(scrollX), Integer.valueOf(scrollY)});
            return;
        }

        ObjectAnimator oaX = ObjectAnimator.ofInt(scrollerView, "scrollX", new int[] {
                scrollX
        });
        ObjectAnimator oaY = ObjectAnimator.ofInt(scrollerView, "scrollY", new int[] {
                scrollY
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(100L);
        set.playTogether(oaX, oaY);
        set.start();
    }

    // Collects the valid recipients of all four panels into one map keyed by address.
    private Map<String, AddressModel> collectRecipientsMap() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1972523604")) {
            return (Map<String, AddressModel>) ipChange.ipc$dispatch("-1972523604", new Object[]{this});
        }
        List<AddressModel> toRecipients = toPanel.getAllRecipient();
        List<AddressModel> ccRecipients = ccPanel.getAllRecipient();
        List<AddressModel> bccRecipients = bccPanel.getAllRecipient();
        List<AddressModel> replyToRecipients = replyToPanel.getAllRecipient();
        // Keying by address merges duplicates across panels. The entry of the panel read last
        // wins, in the order to, cc, bcc, reply-to.
        HashMap<String, AddressModel> recipients = new HashMap<>();
        if (!CollectionUtils2.isCollectionEmpty(toRecipients)) {
            for (AddressModel address : toRecipients) {
                // The To list is checked with EmailUtils.isValidEmail, while cc, bcc and reply-to
                // are checked with EmailDataFormat.isValidEmail.
                if (!EmailUtils.isValidEmail(address.address)) {
                    continue;
                }
                recipients.put(address.address, address);
            }
        }
        if (!CollectionUtils2.isCollectionEmpty(ccRecipients)) {
            for (AddressModel address : ccRecipients) {
                if (!EmailDataFormat.isValidEmail(address.address)) {
                    continue;
                }
                recipients.put(address.address, address);
            }
        }
        if (!CollectionUtils2.isCollectionEmpty(bccRecipients)) {
            for (AddressModel address : bccRecipients) {
                if (!EmailDataFormat.isValidEmail(address.address)) {
                    continue;
                }
                recipients.put(address.address, address);
            }
        }
        if (!CollectionUtils2.isCollectionEmpty(replyToRecipients)) {
            for (AddressModel address : replyToRecipients) {
                if (!EmailDataFormat.isValidEmail(address.address)) {
                    continue;
                }
                recipients.put(address.address, address);
            }
        }
        return recipients;
    }

    // Counts failed, local, uploading and id-keyed attachments and passes the count to
    // MailSendUtils.isWidthOverLimit. When that returns true, trySend stops with the attachment
    // tip.
    private boolean hasAttachments() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "383591673")) {
            return (Boolean) ipChange.ipc$dispatch("383591673", new Object[]{this});
        }
        int attCount = 0;
        attCount += getComposeState().failedAttachments.size();
        attCount += getComposeState().localAttachments.size();
        attCount += getComposeState().uploadingAttachments.size();
        attCount += getComposeState().attachmentsById.size();
        return MailSendUtils.isWidthOverLimit(attCount);
    }

    // The final step before sending: it either sends at once or first asks how pictures should be
    // compressed.
    private void sendMessageAction() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-350946023")) {
            ipChange.ipc$dispatch("-350946023", new Object[]{this});
            return;
        }
        // Stops when the recipients already exceed the account's limit; checkReceiversLimit shows
        // the toast.
        if (checkReceiversLimit(0)) {
            return;
        }
        try {
            boolean moreZero = false;
            // The compress menu is offered only when failedAttachments holds at least one picture
            // and the panel lists at least one attachment.
            if ((getCompressedAttachments().size() > 0) && (attachmentPanel.getAttachmentModelList() != null)
                    && (attachmentPanel.getAttachmentModelList().size() > 0)) {
                moreZero = true;
            }
            if (!moreZero) {
                sendMail2();
                return;
            }
            if (isComposeReady()) {
                MessageComposeFragment fragment = this;
                // The total shown is the size of failedAttachments. The chosen type is passed to
                // setCompressType, which stores it and calls sendMail2.
                Dialog dialog = MailSendUtils.showCompressMenu(getActivity(), MailSendUtils.getAttachmentsTotalSize(getActivity(),
                        getComposeState().failedAttachments),
                        compressType -> fragment.setCompressType(compressType));
                if (dialog != null)
                    dialog.show();
                return;
            }
        } catch (Throwable e) {
            // A failure while deciding is logged, and nothing is sent.
            e.fillInStackTrace();
            Logger2.error("MessageCompose", "sendMessageAction", e);
        }
    }

    // Returns true when the failed, uploading, local and id-keyed attachments together exceed the
    // account's attachment size limit.
    private boolean checkAttachmentSizeLimit() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "626922598")) {
            return (Boolean) ipChange.ipc$dispatch("626922598", new Object[]{this});
        }
        List<AttachmentModel> attachments = new ArrayList<AttachmentModel>();
        attachments.addAll(getComposeState().failedAttachments);
        attachments.addAll(getComposeState().uploadingAttachments);
        attachments.addAll(getComposeState().localAttachments);
        attachments.addAll(getComposeState().attachmentsById.values());
        long maxLength = userAccount.getAttachSizeLimit();
        return MailSendUtils.isSizeExceedingLimit(attachments, maxLength);
    }

    // Moves the quoted mail into the editor, so that the user can edit it.
    private void showQuotedContent() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1485694834")) {
            ipChange.ipc$dispatch("1485694834", new Object[]{this});
            return;
        }
        if (getComposeState().detail == null) {
            return;
        }
        // isStarred marks the quote as moved into the editor. buildNewMail and ComposeHandler then
        // use the editor-HTML branch, and includeQuotedText becomes false.
        getComposeState().isStarred = true;
        // The header's height is read before it is hidden, because a view set to GONE is no longer
        // laid out; the saved height is used below.
        int height = this.attachmentHeaderView.getMeasuredHeight();
        this.attachmentHeaderView.setVisibility(View.GONE);

        titleBarWebView.setVisibility(View.GONE);
        ccHintView.setVisibility(View.GONE);
        boolean htmlEmpty = TextUtils.isEmpty(getComposeState().detail.htmlContent);
        String quoteContainer = htmlEmpty ? getComposeState().detail.textContent : getComposeState().detail.htmlContent;
        String userContent = getEditorHtml();
        StringBuilder sb = new StringBuilder();
        // A plain-text source is appended after the user's text and a blank-line spacer. An HTML
        // source gets the user's text wrapped in div.userinput, then the quote header, then the
        // source with its html, head, style and script parts removed.
        if (htmlEmpty) {
            sb.append(
                    TextUtils.isEmpty(userContent) ? "" : userContent
            ).append("<div><br><br></div>").append(
                    TextUtils.isEmpty(quoteContainer) ? "" : quoteContainer
            );
            setEditorHtml(sb.toString());
        } else {
            String modiContent = "<div class=\"userinput\">" + userContent + "</div>";
            String quoteHeader = buildQuoteHeader();
            quoteContainer = stripHtmlWrapper(quoteContainer);
            userContent = sb.append(
                    modiContent
            ).append(quoteHeader).append(quoteContainer).toString();
            setEditorHtml(userContent);
        }
        // After 50 ms, once the editor has taken the new content, the spacer below it grows by the
        // height of the hidden header.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustBodyHeight(height);
            }
        }, 50);
    }

    // Builds the encoded download URL for an attachment, using the panel's mail server id and
    // extend object; those parts are null when the panel does not exist yet. Returns null for a
    // null attachment.
    private String buildAttachmentUri(AttachmentModel attachment) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "161855674")) {
            return (String) ipChange.ipc$dispatch("161855674", new Object[]{this, attachment});
        }
        if (attachment == null) {
            return null;
        }
        String serverId = this.attachmentPanel != null ? this.attachmentPanel.getMailServerId() : null;
        return MailAttachmentUtils.getEncodedAttachmentDownloadUrl(
                serverId,
                attachment,
                this.attachmentPanel != null ? this.attachmentPanel.getExtendObject() : null);
    }

    private View attachButton;
    private TextView addCcText;
    private View ccBccContainer;
    private View divider1;

    private boolean includeQuotedText;

    private TextView titleView;
    private boolean hasChanges2 = false;
    private boolean autoSaved = false;

    // Each extra is set only when it has content. attachUris is copied into an ArrayList, so any
    // List type works; an exception is caught below like any other failure.
    public static void startCompose(Context context, String[] to, String[] cc, String[] bcc, String subject, String htmlText, final List<Uri> attachUris) {
        try {
            // The intent opens MessageComposeOpen with "from_within_app" set, and the
            // EXTRA_KEY_TWO action maps to NewMail.
            Intent intent = createComposeIntent(context);
            intent.setAction(EXTRA_KEY_TWO);
            if (to != null && to.length > 0) {
                intent.putExtra(Intent.EXTRA_EMAIL, to);
            }
            if (cc != null && cc.length > 0) {
                intent.putExtra(Intent.EXTRA_CC, cc);
            }
            if (bcc != null && bcc.length > 0) {
                intent.putExtra(Intent.EXTRA_BCC, bcc);
            }
            if (!TextUtils.isEmpty(htmlText)) {
                // The HTML text is not used as the body: applyIntentData reads EXTRA_HTML_TEXT as
                // quoted content through setQuotedContent.
                intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlText);
            }
            if (!TextUtils.isEmpty(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (attachUris != null && !attachUris.isEmpty()) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(attachUris));
            }
            // A failure to start the activity is printed and goes no further.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sets the height of the view below the editor to the editor's height plus the given delta.
    // With no layout params yet, new params use -1 for the width.
    private void adjustBodyHeight(int heightAdjust) {
        int newHeight = heightAdjust + this.richEditor.getMeasuredHeight();
        ViewGroup.LayoutParams lp = this.attachButton.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(-1, newHeight);
        } else {
            lp.height = newHeight;
        }
        this.attachButton.setLayoutParams(lp);
    }

    // True when the to, cc and bcc panels hold no recipients; replyToPanel is not counted.
    private boolean isRecipientsEmpty() {
        return toPanel.getRecipientCount() == 0 && ccPanel.getRecipientCount() == 0 && bccPanel.getRecipientCount() == 0;
    }

    // Adds one attachment to the list that fits its kind, provided the account's size limit allows
    // it.
    private void addAttachment(AttachmentModel attachment, boolean isInline) {
        if (attachment == null) {
            return;
        }
        // The running total comes only from the inline lists, failed and uploading. For example,
        // with a 50 MB limit and 30 MB already in those lists, a 25 MB attachment is refused with
        // the toast.
        int totalSizes = 0;
        if (getComposeState().failedAttachments != null) {
            Iterator it = getComposeState().failedAttachments.iterator();
            while (it.hasNext()) {
                totalSizes += ((AttachmentModel) it.next()).size;
            }
        }
        if (getComposeState().uploadingAttachments != null) {
            Iterator it2 = getComposeState().uploadingAttachments.iterator();
            while (it2.hasNext()) {
                totalSizes += ((AttachmentModel) it2.next()).size;
            }
        }
        if (((long) totalSizes) + attachment.size > userAccount.getAttachSizeLimit()) {
            ToastUtils2.showShortToast(getActivity(), getActivity().getString(R.string.attach_size_limit, Long.valueOf((userAccount.getAttachSizeLimit() / 1024) / 1024)));
            return;
        }
        // An inline resource attachment goes to uploadingAttachments and any other inline one to
        // failedAttachments. A regular attachment of type 0 goes to localAttachments, and one of
        // type 1 goes into attachmentsById under its id. Any other type is not stored, but the UI
        // is still refreshed.
        if (isInline) {
            if (attachment.isResAttach()) {
                getComposeState().uploadingAttachments.add(attachment);
            } else {
                getComposeState().failedAttachments.add(attachment);
            }
        } else if (attachment.attachmentType == 0) {
            getComposeState().localAttachments.add(attachment);
        } else if (attachment.attachmentType == 1) {
            getComposeState().attachmentsById.put(attachment.id, attachment);
        }
        refreshComposeUi();
    }

    // True only for a non-null panel whose recipient list is non-null and non-empty.
    private boolean hasRecipients(RecipientsAddressPanel panel) {
        return panel != null && panel.getAllRecipient() != null && panel.getAllRecipient().size() > 0;
    }

    // Shows or hides both the quote label and the quoted web view. Only the first argument is
    // read.
    final void setIncludeQuotedText(boolean show, boolean source) {
        System.out.println("setIncludeQuotedText include: " + show);
        addCcText.setVisibility(show ? View.VISIBLE : View.GONE);
        titleBarWebView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Sorts the picked URIs, then adds them after any confirmation that is needed.
    private void handleAttachments(List<Uri> uris) {
        // A null or empty list adds nothing.
        if (CollectionUtils.isEmpty(uris)) {
            return;
        }
        ArrayList rowUri = new ArrayList(uris.size());
        long totalSize = 0;
        boolean isCommonAccount = userAccount.isCommonAccount();
        boolean hasFiltered = false;
        List<String> filterExt = new ArrayList<String>();
        // non-common accounts only accept the attachment types supported for the account
        for (Uri uri : uris) {
            // URIs with no path are skipped. File.length reports 0 for a file that does not exist,
            // so such a file adds nothing to the total.
            if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                File file = new File(uri.getPath());
                if (!isCommonAccount) {
                    if (CustomFeatureConfigHelper.isAttachSupport(userAccount.accountName, file.getName())) {
                        totalSize = totalSize + file.length();
                        rowUri.add(uri);
                    } else {
                        String ext = FileTypes.getFileExtension(file.getName());
                        if (!TextUtils.isEmpty(ext)){
                            filterExt.add(ext);
                        }
                        hasFiltered = true;
                    }
                } else {
                    totalSize = totalSize + file.length();
                    rowUri.add(uri);
                }
            }
        }
        // If any type was filtered out, a dialog lists the refused extensions, for example "exe,
        // apk". Continuing adds only the allowed URIs with their total; cancelling adds nothing.
        if (hasFiltered) {
            final List<Uri> safeUris = rowUri;
            final long fsize = totalSize;
            DialogFactory.showConfirmDialog(getActivity(),
                    getString(R.string.toast),
                    String.format(getString(R.string.attachment_has_no_permission), TextUtils.join(", ", filterExt)),
                    getString(R.string.continue_txt),
                    getString(R.string.cancel), new DialogFactory.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            confirmAndAddAttachments(safeUris, fsize);
                        }
                    });
        } else {
            confirmAndAddAttachments(rowUri, totalSize);
        }
    }

    // Never returns null, so callers can concatenate and compare the editor HTML without checks.
    private String getEditorHtml() {
        String html = this.richEditor.getHtml();
        return TextUtils.isEmpty(html) ? "" : html;
    }

    // Reads the forward-with-attachment setting, and treats it as on when no SettingApi is
    // available.
    private boolean isForwardWithAttachment() {
        SettingApi settingApi = MailFacade.getSettingApi();
        return settingApi != null ? settingApi.queryForwardWithAttachment() : true;
    }

    // Loads attachments from the URIs on a named worker runner through AttachmentLoadTask.
    private void processAttachmentsInBackground(List<Uri> uris, boolean isInline) {
          TaskRunnerFactory.createNamed("MessageCompose").execute(new AttachmentLoadTask(uris, isInline));
    }

    // Shows the cc/bcc rows and hides the hint that collapses them. Every cc or bcc addition calls
    // this, so rows that hold addresses stay visible.
    private void onSubjectFocused() {
        ccHintView.setVisibility(View.GONE);
        ccBccContainer.setVisibility(View.VISIBLE);
        hasChanges2 = true;
        updateSubjectPrefix(attachmentsPending);
    }

    // With big attachments on, a batch that would take the draft over the limit needs
    // confirmation.
    private void confirmAndAddAttachments(List<Uri> uris, long fsize) {
        if (bigAttachmentEnabled && calculateDraftSize() + fsize > userAccount.getAttachSizeLimit()) {
            int resId;
            // The message depends on the case: the new files alone exceeding the limit gets one
            // text, and the combined total exceeding it gets another.
            if (fsize > userAccount.getAttachSizeLimit()) {
                resId = R.string.max_attach_limit_msg;
            } else {
                resId = R.string.max_attach_limit_msg1;
            }
            DialogFactory.showConfirmDialog(getActivity(),
                    getString(R.string.toast),
                    String.format(getString(resId), FileUtils2.formatFileSize(userAccount.getAttachSizeLimit())),
                    getString(R.string.compress_and_send),
                    getString(android.R.string.cancel), new DialogFactory.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming adds the files through addAttachments, which only
                            // enforces the 4294967296-byte cap on the remote total.
                            addAttachments(uris);
                        }
                    });
        } else {
            // Otherwise the files are loaded on a worker thread. AttachmentLoadTask adds each
            // model through attachAsInline, so it ends up in uploadingAttachments or
            // failedAttachments.
            processAttachmentsInBackground(uris, false);
        }
    }

    // Builds the device footer appended to feedback mails, one "label[value]" line per item.
    private String buildDeviceInfoHtml() {
        Resources resources = getActivity().getResources();
        int versionCode = getVersionCode(getActivity());
        String versionName = getVersionName(getActivity());
        StringBuilder buttons = new StringBuilder();
        buttons.append("<div><br><br></div>");
        buttons.append(resources.getString(R.string.device_info_footer_app_version));
        buttons.append("[").append(versionName).append("]<br>");
        buttons.append(resources.getString(R.string.device_info_footer_version_core));
        buttons.append("[").append(versionCode).append("]<br>");
        buttons.append(resources.getString(R.string.device_info_footer_product));
        buttons.append("[").append(Build.PRODUCT).append("]<br>");
        buttons.append(resources.getString(R.string.device_info_footer_device));
        buttons.append("[").append(Build.BRAND).append("]<br>");
        buttons.append(resources.getString(R.string.device_info_footer_device));
        buttons.append("[").append(Build.MANUFACTURER).append("]<br>");
        buttons.append(resources.getString(R.string.device_info_footer_version_os));
        buttons.append("[").append(Build.VERSION.RELEASE).append("]<br>");
        // The UTDID comes from AliMailMainInterface. The phone number line is added only when
        // attachmentsVisible is set, which the feedback dialog's neutral button does.
        buttons.append("UTDID: ");
        buttons.append("[").append(AliMailMainInterface.getInterfaceImpl().getUtdid());
        try {
            buttons.append("]<br>");
            if (attachmentsVisible) {
                buttons.append("[").append(resources.getString(R.string.device_info_footer_mobile));
                buttons.append(AppUtils.getPhoneNumber(getActivity())).append("]<br>");
            }
        } catch (Throwable e) {
            Logger2.errorWithThrowable("MessageCompose", e);
        }
        return buttons.toString();
    }

    // Shows the bottom sheet with save, discard and cancel. handleBackPressed builds newMailModel
    // before calling this, so saving stores the mail as it is at that moment.
    private void showMoreMenu() {
        if (isComposeReady()) {
            // The dismiss listener sets popupWindow to null, so the sheet is rebuilt each time it
            // opens.
            if (popupWindow == null) {
                popupWindow = new SlideFromBottomPopupWindow(getActivity());
            }
            if (!popupWindow.isShowing()) {
                MenuItem2 saveDraft = MenuItem2.ofIconTitle(32, R.string.more_menu_save,
                        getString(R.string.save_draft));
                String title;
                // The discard label differs between editing an existing draft and a new mail.
                if (ComposeTypeValue.ValueEditDraft == composeType) {
                    title = getString(R.string.abort_editting_draft2);
                } else {
                    title = getString(R.string.abort_editting_draft1);
                }
                MenuItem2 discardDraft = MenuItem2.ofIconTitle(33, R.string.topbar_icon_del,
                        title);
                MenuItem2 backToForeground = MenuItem2.ofIconTitle(34, R.string.topbar_icon_back,
                        getString(R.string.cancel));
                popupWindow.setItems(saveDraft, discardDraft, backToForeground);
                popupWindow.setOnMenuItemClickListener(new MenuItemClickListener<SlideFromBottomPopupWindow>() {
                    @Override
                    public void onMenuItemClick(MenuItem2 item, SlideFromBottomPopupWindow popupWindow) {
                        int action = item.getAction();
                        // Action 32 saves the draft and then finishes. Action 33 clears any
                        // quick-reply draft, finishes and drops pending work. Action 34, cancel,
                        // only closes the sheet.
                        if (32 == action) {
                            saveDraftAndFinish();
                        } else if (33 == action) {
                            clearQuickReplyDraft();
                            getActivity().finish();
                            cancelPendingWork();
                        }
                    }
                });
                popupWindow.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Every close of the sheet, including the one after save or discard, shows
                        // the feedback dialog.
                        AlimeiFeedbackInterface.Companion.getInstance().showFeedbackDialog(null);
                        popupWindow = null;
                    }
                });
                popupWindow.configure();
            }
        }
    }

    // Lists the recipients with no entry in certDetailMap, as a name line followed by "<address>",
    // for the S/MIME failure dialog. A recipient whose certificate exists but is invalid is not
    // listed.
    private String buildRecipientsText() {
        if (userAccount == null || !MailUtils.isValidAccount(userAccount.accountName)) {
            return "";
        }
        Map<String, AddressModel> addressMap = collectRecipientsMap();
        if (CollectionUtils2.isMapEmpty(addressMap)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        Set<String> addressSet = addressMap.keySet();
        for (String key : addressSet) {
            if (!TextUtils.isEmpty(key) && !certDetailMap.containsKey(key)) {
                AddressModel addressModel = addressMap.get(key);
                if (addressModel == null) {
                    continue;
                }
                stringBuilder.append(addressModel.getName()).append("\n");
                stringBuilder.append("<").append(addressModel.address).append(">");
                stringBuilder.append("\n");
            }
        }
        return stringBuilder.toString();
    }

    // If the editor rejects the HTML, the error is logged and the screen is closed when the
    // fragment is still attached.
    private void setEditorHtml(String html) {
        try {
            this.richEditor.setHtml(html);
        } catch (Throwable e) {
            AlimeilLogger.logErrorThrowable("MessageCompose", e);
            if (isComposeReady()) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    // Returns true, after showing a toast, when the current to+cc+bcc count plus the incoming
    // count exceeds the account limit. For example, with a limit of 100, 98 present and 3
    // incoming, 101 > 100 gives true. The add* helpers use it only for the toast and add the
    // addresses anyway.
    private boolean checkReceiversLimit(int newAddressCount) {
        if (getRecipientCount() + newAddressCount > userAccount.getReceiversLimit()) {
            ToastUtils2.showShortToast(getActivity(), getString(R.string.max_receiver_count_msg, userAccount.getReceiversLimit()));
            return true;
        }
        return false;
    }

    // Fills a reply or forward from the source mail.
    private void fillFromMailDetail(ComposeTypeValue composeType, MailDetailModel mailDetail) {
        if (mailDetail == null) {
            return;
        }
        String subject = mailDetail.subject;
        if (composeType == ComposeTypeValue.ValueForward) {
            this.newMailModel.isForward = true;
        }
        // Recipients come from applyComposeType, which may wait for a server reply before it fills
        // them.
        applyComposeType(composeType, mailDetail);
        // addReplyPrefix adds the reply prefix for reply and reply-all, and the forward prefix for
        // forward.
        setSubject(UiUtilities.addReplyPrefix(subject,
                composeType == ComposeTypeValue.ValueReplyAll || composeType == ComposeTypeValue.ValueReply,
                composeType == ComposeTypeValue.ValueForward));
        // The quote is shown in the web view, and the quote area is made visible.
        showQuotedContent(mailDetail.textContent, mailDetail.htmlContent);
        setIncludeQuotedText(true, false);
    }

    // Returns the S/MIME header JSON, or null.
    private String buildSmimeHeaderJson() {
        // No header unless the sender's certificate is valid, signing or encryption is on, and
        // every recipient has a valid certificate. If one recipient lacks a certificate, the mail
        // goes out without S/MIME.
        if (smimeCertDetail == null || !smimeCertDetail.isValid()) {
            return null;
        }
        if (smimeSign || smimeEncrypt) {
            if (checkCertificates()) {
                MailExtHeader mailExtHeader = new MailExtHeader();
                // The flags go into MailExtHeader as "1" or "0"; for example, sign on and encrypt
                // off gives smimeSendSign "1" and smimeSendEncrypt "0".
                mailExtHeader.smimeSendSign = smimeSign ? "1" : "0";
                mailExtHeader.smimeSendEncrypt = smimeEncrypt ? "1" : "0";
                return GsonProvider.getGson().toJson(mailExtHeader);
            }
        }
        return null;
    }
  private View bottomBarView;
  private View attachmentContainer2;
  private IconFontTextView bccIconView;
  private ComposeUiData composeUiData;

  private String draftMessageId;
  private Set<String> knownAddresses;
  private boolean composeReady;

  private View.OnFocusChangeListener focusChangeListener;
  private EventListener eventListener;

  // Fills the recipients of a reply.
  private void fetchReplyDetails(ComposeTypeValue type, final MailDetailModel detail) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "421017680")) {
      $ipChange.ipc$dispatch("421017680", new Object[] { this, type, detail });
      return;
    }

    // Reply and reply-all ask the server for the recipient lists while a loading dialog is shown.
    // Forward and the other types use the local source mail at once.
    if (ComposeTypeValue.ValueReplyAll == type || ComposeTypeValue.ValueReply == type) {
      getBaseActivity().showLoadingDialog(StringRes.loadingTitle, StringRes.loadingMessage);
      SimpleCallback<ReplyMailModel> callback = new SimpleCallback<ReplyMailModel>() {
        private static transient IpChange $ipChange;

        @Override
        public void onSuccess(ReplyMailModel replyMail) {
          if (AndroidInstantRuntime.support($ipChange, "1619933798")) {
            $ipChange.ipc$dispatch("1619933798", new Object[] { this, replyMail });
            return;
          }

          if (!isComposeReady()) {
            return;
          }

          getBaseActivity().dismissLoadingDialog();
          if (replyMail != null) {
            // The server's lists are used without the sender's own addresses (knownAddresses holds
            // the account and its aliases).
            addRecipients(UiUtilities.excludeAddresses(replyMail.getTo(), knownAddresses), false);
            addCcAddresses(UiUtilities.excludeAddresses(replyMail.getCc(), knownAddresses), false);
            addBccAddresses(UiUtilities.excludeAddresses(replyMail.getBcc(), knownAddresses), false);
          } else {
            // When the server returns no model, the recipients come from the local source mail
            // instead.
            fillRecipientsFromModel(type, detail);
          }
          updateOpsItemsState();
          focusFirstEmptyField(detail);
        }

        @Override
        public void onException(String errorCode, String errorMessage) {
          if (AndroidInstantRuntime.support($ipChange, "-1835369467")) {
            $ipChange.ipc$dispatch("-1835369467", new Object[] { this, errorCode, errorMessage });
            return;
          }

          if (!isComposeReady()) {
            return;
          }

          // On a server error the local source mail is used, so a reply never opens without
          // recipients because of a network failure.
          getBaseActivity().dismissLoadingDialog();
          fillRecipientsFromModel(type, detail);
          updateOpsItemsState();
          focusFirstEmptyField(detail);
        }
      };
      // The type decides which server call fills the recipients.
      if (ComposeTypeValue.ValueReplyAll == type) {
        MailReplyUtils.replyAllMail(userAccount.accountName, detail.serverId, callback);
      } else {
        MailReplyUtils.replyMail(userAccount.accountName, detail.serverId, callback);
      }
    } else {
      fillRecipientsFromModel(type, detail);
    }
  }

  // Sums the failed, local, id-keyed and uploading attachments; the remote and removed big
  // attachments are not included.
  private long calculateDraftSize() {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "1741054712")) {
      return (long) $ipChange.ipc$dispatch("1741054712", new Object[] { this });
    }

    return MailAttachmentUtils.getTotalAttachmentSize(getComposeState().failedAttachments)
        + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().localAttachments)
        + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().attachmentsById.values())
        + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().uploadingAttachments);
  }

  // Drops the result when the fragment has been detached since the worker started.
  private void addPickedUris(ArrayList<Uri> uris) {
    if (!isComposeReady()) {
      return;
    }

    handleAttachments(uris);
  }

  // Builds recipients from the source mail when the server lists are not available.
  private void fillRecipientsFromModel(ComposeTypeValue type, MailDetailModel model) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-1857002839")) {
      $ipChange.ipc$dispatch("-1857002839", new Object[] { this, type, model });
      return;
    }

    if (model == null) {
      return;
    }

    List<AddressModel> recipientList = new ArrayList<>();
    // The reply target is the source's Reply-To list, or its From address when that list is empty.
    // Forward skips this step, so a forward gets no recipients here.
    if (type != ComposeTypeValue.ValueForward) {
      if (!CollectionUtils2.isCollectionEmpty(model.replyTo)) {
        recipientList.addAll(model.replyTo);
      } else if (model.from != null) {
        recipientList.add(model.from);
      }
    }

    // For reply-all, for example with From a@x, To [me@x, b@x] and Cc [c@x], the To field gets a@x
    // and b@x (own addresses removed) and Cc gets c@x. Reply-To entries are added first and are
    // also part of toList.
    if (type == ComposeTypeValue.ValueReplyAll) {
      if (!CollectionUtils2.isCollectionEmpty(model.to)) {
        recipientList.addAll(model.to);
      }

      List<AddressModel> toList = UiUtilities.excludeAddresses(recipientList, knownAddresses);
      List<AddressModel> ccList = UiUtilities.excludeAddresses(model.cc, knownAddresses);
      List<AddressModel> bccList = UiUtilities.excludeAddresses(model.bcc, knownAddresses);

      List<AddressModel> replyToList = UiUtilities.excludeAddresses(model.replyTo, knownAddresses);
      addRecipients(replyToList, false);
      addRecipients(toList, false);
      addCcAddresses(ccList, false);
      addBccAddresses(bccList, false);
    } else if (type == ComposeTypeValue.ValueReply) {
      if (!CollectionUtils2.isCollectionEmpty(recipientList)) {
        addRecipients(recipientList, false);
      }
    }
  }

  // Collects the URI of each dropped item and passes them through the permission request, as
  // picked files are.
  private void handleDroppedClip(final ClipData clipData) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-440260875")) {
      $ipChange.ipc$dispatch("-440260875", new Object[] { this, clipData });
      return;
    }

    ArrayList<Uri> uris = new ArrayList<>();
    if (clipData != null) {
      for (int index=0,total= clipData.getItemCount();index<total;index++) {
        ClipData.Item item = clipData.getItemAt(index);
        // An item without a URI adds null; collectValidFiles skips null entries later.
        uris.add(item.getUri());
      }
    }
    requestAttachmentPermission(uris);
  }

  // Runs on a worker thread. It keeps only URIs that MailAttachmentUtils.toExistingFileUri maps to
  // an existing file, then posts the list back to the main thread.
  private void collectValidFiles(List<Uri> uris, ArrayList<Uri> validFiles) {
    if (!isComposeReady()) {
      return;
    }

    for (Uri uri : uris) {
      if (uri == null) {
        continue;
      }
      Uri existingFileUri = MailAttachmentUtils.toExistingFileUri(uri);
      if (existingFileUri != null) {
        File file = new File(existingFileUri.getPath());
        if (file.exists()) {
          validFiles.add(existingFileUri);
        }
      }
    }

    // validFiles is filled on the worker and read on the main thread after this post.
    MainHandler.getInstance().post(() -> addPickedUris(validFiles));
  }

  // Stores the URIs and asks for read permission. onGranted continues with processPickedUris.
  private void requestAttachmentPermission(List<Uri> uris) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "1098163679")) {
      $ipChange.ipc$dispatch("1098163679", new Object[] { this, uris });
      return;
    }

    // Each request replaces the earlier pending URIs. An empty request leaves nothing pending.
    pendingUris.clear();
    if (CollectionUtils2.isCollectionEmpty(uris)) {
      return;
    }

    pendingUris.addAll(uris);
    String[] permissions;
    // When CommonUtils.needCompatTarget33 is true, the image and video media permissions are
    // requested; otherwise the external storage read permission is requested.
    if (CommonUtils.needCompatTarget33(getAppContext())) {
      permissions = new String[] { Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO };
    } else {
      permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
    }

    requestPermission(permissions);
  }

  // Size used for the mobile-network upload prompt. Accounts accepted by MailUtils.isValidAccount
  // count only failed, uploading and local attachments; other accounts also count id-keyed ones
  // through calculateDraftSize.
  private long getEstimatedSize() {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "1286913226")) {
      return (long) $ipChange.ipc$dispatch("1286913226", new Object[] { this });
    }

    if (MailUtils.isValidAccount(userAccount.accountName)) {
      return MailAttachmentUtils.getTotalAttachmentSize(getComposeState().failedAttachments)
          + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().uploadingAttachments)
          + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().localAttachments);
    } else {
      return calculateDraftSize();
    }
  }

  // Saves newMailModel as it was last built, then drops queued state saves and the cached compose
  // state.
  private void saveDraft(Callback2 callback) {
    AlimeiSdkProxy.getMailApi(userAccount.accountName).saveMailDraft(newMailModel, true, callback);
    cancelPendingWork();
  }

  // Shows only the icon that matches the focused field. INVISIBLE keeps each icon's space, so the
  // row layout does not shift.
  private void selectRecipientField(View selectedView) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "2055949729")) {
      $ipChange.ipc$dispatch("2055949729", new Object[] { this, selectedView });
      return;
    }

    addCcIcon.setVisibility(selectedView == addCcIcon ? View.VISIBLE : View.INVISIBLE);
    addBccIcon.setVisibility(selectedView == addBccIcon ? View.VISIBLE : View.INVISIBLE);
    bccIconView.setVisibility(selectedView == bccIconView ? View.VISIBLE : View.INVISIBLE);
    attachIcon.setVisibility(selectedView == attachIcon ? View.VISIBLE : View.INVISIBLE);
  }

  // Checks the pending URIs on a worker thread; nothing happens for an empty list.
  private void processPickedUris(List<Uri> uris) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-1339329385")) {
      $ipChange.ipc$dispatch("-1339329385", new Object[] { this, uris });
      return;
    }

    if (CollectionUtils2.isCollectionEmpty(uris)) {
      return;
    }

    ArrayList<Uri> validFiles = new ArrayList<>();
    TaskRunnerFactory.createNamed("MessageCompose").execute(() -> collectValidFiles(uris, validFiles));
  }

  // Returns true for every event so the scroll view keeps receiving the rest of the drag. The
  // highlight frame shows for the whole drag, is activated while the drag is over the view, and is
  // hidden when the drag ends.
  private boolean handleDragEvent(View view, DragEvent dragEvent) {
    int action = dragEvent.getAction();
    switch (action) {
      case DragEvent.ACTION_DRAG_STARTED:
        dragRectView.setVisibility(View.VISIBLE);
        break;

      case DragEvent.ACTION_DRAG_ENTERED:
        dragRectView.setActivated(true);
        break;

      case DragEvent.ACTION_DRAG_EXITED:
        dragRectView.setActivated(false);
        break;

      case DragEvent.ACTION_DROP:
        // Only a drop hands over content. Other events only change the frame's state.
        handleDroppedClip(dragEvent.getClipData());
        break;

      case DragEvent.ACTION_DRAG_ENDED:
        dragRectView.setActivated(false);
        dragRectView.setVisibility(View.GONE);
        break;

      default:
        break;
    }

    return true;
  }

  // Copies the source mail's attachments as regular attachments, only for a forward.
  private void attachForwardedFiles(MailDetailModel model) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "1451829476")) {
      $ipChange.ipc$dispatch("1451829476", new Object[] { this, model });
      return;
    }

    if (model == null) {
      return;
    }

    if (composeType == ComposeTypeValue.ValueForward) {
      List<AttachmentModel> attachments = model.attachments;
      if (attachments != null) {
        for (AttachmentModel attachment : attachments) {
          addAttachment(attachment, false);
        }
      }
    }
  }

  // Returns the app's versionCode, or -1 when the package info cannot be found.
  public static int getVersionCode(Context context) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "1404981902")) {
      return (int) $ipChange.ipc$dispatch("1404981902", new Object[] { context });
    }

    int versionCode = -1;
    try {
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return versionCode;
  }

  // Tapping the area below the editor focuses the editor and shows the keyboard after 100 ms,
  // unless the editor already has focus.
  private void clearEditorFocus(View view) {
    if (richEditor != null && !richEditor.hasFocus()) {
      richEditor.focusEditor();
      KeyboardUtils.showKeyboardDelayed(richEditor, 100L);
    }
  }

  // Shows the soft keyboard for the focused view, but only while the input method manager reports
  // itself active.
  private void onFieldFocused(View focusedView) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-863866649")) {
      $ipChange.ipc$dispatch("-863866649", new Object[] { this, focusedView });
      return;
    }

    InputMethodManager imm =
        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm.isActive()) {
      imm.showSoftInput(focusedView, 0);
    }
  }

  // Returns the app's versionName, or "" when the package info cannot be found.
  public static String getVersionName(Context context) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-618797177")) {
      return ((String) $ipChange.ipc$dispatch("-618797177", new Object[] { context }));
    }

    String versionName = "";
    try {
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return versionName;
  }

  // Scrolls so that the caret position passed in from postDelayedAction is reachable. For example,
  // at density 2, 400 becomes 800 px; with the view below the editor 1000 px tall and a current
  // range of 100, 800 - 900 is below 0, so the target is 0, a jump of 100 px.
  private void adjustScrollForKeyboard(int keyboardHeight) {
    // Runs only while the activity is alive and the editor has focus.
    if (!ViewUtils2.isActivityFinished(getActivity()) && richEditor.hasFocus()) {
      int minScrollDistance = getResources().getDimensionPixelOffset(DimenRes.minScrollOffset);
      final int oldScrollY = ViewUtils2.getScrollRange(scrollView);
      int scrollRange = attachButton.getMeasuredHeight() - oldScrollY;
      int toScrollY =
          Math.max(0, DimensionUtils.dpToPx(getActivity(), keyboardHeight) - scrollRange);
      // small changes keep the current position
      toScrollY = Math.abs(toScrollY - oldScrollY) >= minScrollDistance
          ? toScrollY
          : oldScrollY;
      animateScroll(scrollView, scrollView.getScrollX(), toScrollY);
    }
  }

  // Passes the attachment list to the host together with the panel. The call is skipped when there
  // is no host listener.
  private void notifyAttachmentsChanged(ArrayList<AttachmentModel> attachmentList,
      int key, AttachmentHorizontalListPanel panel) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-1003892855")) {
      $ipChange.ipc$dispatch("-1003892855", new Object[] { this, attachmentList, key, panel });
      return;
    }

    if (callback != null) {
      callback.onAttachmentAction(userAccount.accountName, attachmentList,
          7, key, panel);
    }
  }

  // Adds files as local big attachments. The first pass only checks sizes; the second adds the
  // files.
  private void addAttachments(List<Uri> uriList) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-18187394")) {
      $ipChange.ipc$dispatch("-18187394", new Object[] { this, uriList });
      return;
    } else if (CollectionUtils2.isCollectionEmpty(uriList)) {
      return;
    }

    // The starting total is the size of the remote attachments, see getBodySize. Paths already
    // recorded in selectedIds or earlier in this batch are not counted twice.
    long totalSize = getBodySize();
    Set<String> addedUris = new HashSet<>(getComposeState().selectedIds);
    for (Uri uri : uriList) {
      if (uri == null || TextUtils.isEmpty(uri.getPath())) {
        continue;
      }

      String path = uri.getPath();
      if (addedUris.contains(path)) {
        continue;
      }

      addedUris.add(path);
      AttachmentModel attachment =
          MailAttachmentUtils.createAttachmentFromUri(uri, 2);
      if (attachment == null) {
        continue;
      }
      // 4 GB limit
      if (totalSize + attachment.size > 4294967296L) {
        DialogFactory.showConfirmDialog(getActivity(),
            getString(StringRes.attachmentTooLargeTitle),
            String.format(getString(StringRes.attachmentTooLargeMessage),
                FileUtils2.formatFileSize(4294967296L)), getString(StringRes.confirmButton),
            null, null);
        return;
      }
      totalSize += attachment.size;
    }

    // The second pass records each URI's string form in selectedIds, so picking the same file
    // again later is skipped here.
    for (Uri uri : uriList) {
      if (uri == null || TextUtils.isEmpty(uri.getPath())) {
        continue;
      }

      String uriStr = uri.toString();
      if (getComposeState().selectedIds.contains(uriStr)) {
        continue;
      }

      getComposeState().selectedIds.add(uriStr);
      AttachmentModel attachment =
              MailAttachmentUtils.createAttachmentFromUri(uri, 2);
      if (attachment == null) {
        continue;
      }
      getComposeState().localAttachments.add(attachment);
    }
    // One refresh after the whole batch updates both the panel and the attachment rows.
    refreshComposeUi();
  }

  // Handles forwarding a single attachment of a stored mail.
  private void handleForwardIntent(Intent intent) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-170455151")) {
      $ipChange.ipc$dispatch("-170455151", new Object[] { this, intent });
      return;
    }

    // draftMessageId is reused to hold the server id of the mail that owns the attachment.
    draftMessageId = intent.getStringExtra("server_id");
    String attachmentId = intent.getStringExtra("attachment_id");
    // Focus goes to To before anything loads, because forwarding an attachment always needs new
    // recipients.
    focusFirstEmptyField(null);
    if (TextUtils.isEmpty(draftMessageId) || TextUtils.isEmpty(attachmentId)) {
      // 非法 serverId/attachmentId
      return;
    }

    // The source mail is loaded first and stored as the state's detail. Then the attachment is
    // fetched by its id and added.
    MailApi mailApi = AlimeiSdkProxy.getMailApi(userAccount.accountName);
    if (mailApi == null) {
      Logger2.verbose("MessageCompose", "handleAttachmentForward fail for mailApi is null");
      return;
    }

    Callback2<MailDetailModel> callback2 = new Callback2<MailDetailModel>() {
      private static transient IpChange $ipChange;

      @Override
      public void onSuccess(MailDetailModel mailDetailModel) {
        if (AndroidInstantRuntime.support($ipChange, "-793960416")) {
          $ipChange.ipc$dispatch("-793960416", new Object[] { this, mailDetailModel });
          return;
        }

        if (!isComposeReady()) {
          return;
        }

        if (mailDetailModel == null) {
          return;
        }
        getComposeState().detail = mailDetailModel;

        Callback2<AttachmentModel> callback2 = new Callback2<AttachmentModel>() {
          private static transient IpChange $ipChange;

          @Override
          public void onSuccess(AttachmentModel attachmentModel) {
            if (AndroidInstantRuntime.support($ipChange, "-2142333464")) {
              $ipChange.ipc$dispatch("-2142333464", new Object[] { this, attachmentModel });
              return;
            }

            if (!isComposeReady()) {
              return;
            }

            if (attachmentModel == null) {
              return;
            }
            // clearSubject resets the body to the signature only, before the forwarded attachment
            // is added.
            clearSubject();
            attachAsRegular(attachmentModel);
            syncAttachments();
            // isStarred makes buildNewMail use the editor-HTML branch for this mail.
            getComposeState().isStarred = true;
            notifyContentChanged();
          }

          @Override
          public void onException(AlimeiSdkException alimeiSdkException) {
            if (AndroidInstantRuntime.support($ipChange, "1875526352")) {
              $ipChange.ipc$dispatch("1875526352", new Object[] { this, alimeiSdkException });
              return;
            }

            Logger2.errorWithThrowable("MessageCompose", alimeiSdkException);
            if (!isComposeReady()) {
              return;
            }
          }
        };
        mailApi.queryAttachmentByAttachmentId(draftMessageId, attachmentId, callback2);
      }

      @Override
      public void onException(AlimeiSdkException alimeiSdkException) {
        if (AndroidInstantRuntime.support($ipChange, "1669839613")) {
          $ipChange.ipc$dispatch("1669839613", new Object[] { this, alimeiSdkException });
          return;
        }

        Logger2.errorWithThrowable("MessageCompose", alimeiSdkException);
        if (!isComposeReady()) {
          return;
        }
      }
    };
    mailApi.queryMailDetail(draftMessageId, false, callback2);
  }


  // The attachment rows are shown only when getAttachmentCount is above zero.
  private void updateAttachmentVisibility() {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "1566264185")) {
      $ipChange.ipc$dispatch("1566264185", new Object[] { this });
      return;
    }

    attachmentContainer2.setVisibility(getAttachmentCount() > 0 ? View.VISIBLE : View.GONE);
    attachmentPanel.setVisibility(getAttachmentCount() > 0 ? View.VISIBLE : View.GONE);
  }

  // Shows the CUSTOMER_SUBJECT_PREFIX label followed by the sender text, and shows the bottom bar.
  // Feedback mails keep their layout unchanged.
  private void updateSubjectPrefix(boolean isReply) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-1802668441")) {
      $ipChange.ipc$dispatch("-1802668441", new Object[] { this, isReply });
      return;
    }

    if (composeType == ComposeTypeValue.ValueFeedback) {
      return;
    }
    String localizedLabel =
        getActivity()
            .getApplicationContext()
            .getResources()
            .getString(StringRes.CUSTOMER_SUBJECT_PREFIX);
    String prefixedSubject = localizedLabel + senderText.getText().toString();
    addCcText.setText(prefixedSubject);

    bottomBarView.setVisibility(View.VISIBLE);
  }

  // Records an image insertion as an edit, so back press offers to save.
  private void insertImage(String base64Image) {
    getComposeState().isEncrypted = true;
    notifyContentChanged();
  }

  // Updates the attachment rows and panel at once on the main thread. From any other thread the
  // update is posted to handler, and refreshAfterAccountLoad checks attachment first.
  private void refreshComposeUi() {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "611118044")) {
      $ipChange.ipc$dispatch("611118044", new Object[] { this });
      return;
    }

    if (ViewUtils2.isMainThread()) {
      updateAttachmentVisibility();
      refreshSmimeCertDetail();
    } else {
      handler.post(() -> refreshAfterAccountLoad());
    }
  }

  // Replaces the state's remote attachment list as a whole. An empty input keeps the old list.
  private void setAttachmentList(List<AttachmentModel> attachments) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-1178901545")) {
      $ipChange.ipc$dispatch("-1178901545", new Object[] { this, attachments });
      return;
    }

    if (CollectionUtils2.isCollectionEmpty(attachments)) {
      return;
    }

    getComposeState().remoteAttachments.clear();
    getComposeState().remoteAttachments.addAll(attachments);
    refreshComposeUi();
  }

    public static String EXTRA_COMPOSE_ACCOUNT;

    public static String EXTRA_COMPOSE_MAIL;

    public static String EXTRA_COMPOSE_MODE;

    public static String EXTRA_COMPOSE_SOURCE;

    private String currentAccountName;

    private View actionBarView;

    private View bccContainer;

    private View extraFieldView;

    private View bodyContainer;

    private View attachmentContainer;

    // Handles the quote and add-field items. It returns true when the id matched one of them, even
    // if the quote dialog could not be shown.
    private boolean handleMenuItemClick(int itemId) {
        try {
            if (itemId == ResourceIds.quoteContentItem) {
                // The quote dialog confirms before showQuotedContent moves the quoted mail into
                // the editor, because that cannot be reversed from this screen.
                if (isComposeReady()) {
                    final BaseDialog2 dialog = new BaseDialog2(getActivity());
                    dialog.setTitle(UiResourceIds.quoteDialogTitle);
                    dialog.setMessage(UiResourceIds.quoteDialogMessage);
                    dialog.addNeutralButton(getResources().getString(UiResourceIds.quoteDialogConfirm),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    showQuotedContent();
                                }

                            });
                    dialog.addPositiveButton(getResources().getString(UiResourceIds.dialogCancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
                return true;
            } else if (itemId == ResourceIds.addToItem) {
                toPanel.showInput();
                setComposeStatus(10001);
                return true;
            } else if (itemId == ResourceIds.addCcItem) {
                ccPanel.showInput();
                setComposeStatus(10002);
                return true;
            } else if (itemId == ResourceIds.addBccItem) {
                bccPanel.showInput();
                setComposeStatus(10003);
                return true;
            } else if (itemId == ResourceIds.addReplyToItem) {
                replyToPanel.showInput();
                setComposeStatus(10006);
                return true;
            }
        } catch (Throwable e) {
            Logger2.errorWithThrowable("MessageCompose", e);
        }
        return false;
    }

    // Sets the divider, editor and cc-label visibility from hasChanges2, and ends any running
    // recipient drag.
    private void updateViewVisibility() {
        if (newMailModel != null) {
            attachmentState.endDrag();
            if (hasChanges2) {
                ccDivider.setVisibility(View.VISIBLE);
                editorContainer.setVisibility(View.VISIBLE);
                addCcText.setVisibility(View.GONE);
            } else {
                ccDivider.setVisibility(View.GONE);
                editorContainer.setVisibility(View.VISIBLE);
                addCcText.setVisibility(View.VISIBLE);
            }
            actionBarView.setVisibility(View.VISIBLE);
        } else {
            attachmentState.cancelDrag();
            addCcText.setVisibility(View.GONE);
            ccDivider.setVisibility(View.GONE);
            editorContainer.setVisibility(View.GONE);
            actionBarView.setVisibility(View.GONE);
        }
    }

    // For replies, caches the source mail's type-1 attachments by id. replaceInlineImages and
    // syncAttachments work from that cache.
    private void addInlineAttachments(MailDetailModel detail) {
        if (composeType != ComposeTypeValue.ValueReply && composeType != ComposeTypeValue.ValueReplyAll) {
            return;
        }
        if (detail == null) {
            return;
        }
        List<AttachmentModel> attachments = detail.attachments;
        if (attachments != null) {
            for (AttachmentModel attachment : attachments) {
                if (attachment == null) {
                    continue;
                }
                if (attachment.attachmentType == 1) {
                    cacheAttachment(attachment);
                }
            }
        }
    }

    // Loads a stored draft by its "local_id" extra; -1, the default, means there is none and
    // nothing happens.
    private void handleEditDraftAction(Intent intent) {
        long localId = intent.getLongExtra("local_id", -1L);
        bodyChanged = intent.getBooleanExtra("reedit_mail", false);
        if (localId != -1) {
            Callback2<NewMailModel> callback = new Callback2<NewMailModel>() {
                @Override
                public void onSuccess(NewMailModel newMail) {
                    if (!isComposeReady()) {
                        return;
                    }
                    getComposeState().newMail = newMail;
                    if (getComposeState().newMail != null) {
                        // state.body takes the draft's HTML and state.subject its text content.
                        // loadEditDraftFromServer compares the server body with these and fills
                        // everything only when both are null.
                        getComposeState().body = getComposeState().newMail.htmlContent;
                        getComposeState().subject = getComposeState().newMail.textContent;
                        if (getComposeState().newMail.textContent == null
                                && getComposeState().newMail.htmlContent == null
                                && !TextUtils.isEmpty(getComposeState().newMail.serverId)) {
                            // Both branches ask the server for the body. The second also fills the
                            // screen from the local draft at once, so the user sees it while the
                            // server copy loads.
                            loadEditDraftFromServer(getComposeState().newMail.serverId);
                        } else {
                            loadEditDraftFromServer(getComposeState().newMail.serverId);
                            fillFromNewMail(getComposeState().newMail);
                            AlimeilLogger.logDebug("MessageCompose load draft--->" + getComposeState().newMail);
                        }
                        // The draft's timed-send time, separated send and emergency settings are
                        // restored into the state and into their views.
                        getComposeState().savedTime = TimeUtils.parseDefaultTime(getComposeState().newMail.timingSend);
                        getComposeState().isReply = getComposeState().newMail.separatedSend;
                        getComposeState().isForward = getComposeState().newMail.isEmergency();
                        updateAttachSize(getComposeState().savedTime);
                        switchRecipientsView(getComposeState().newMail.separatedSend);
                        setBottomBarVisible(getComposeState().newMail.isEmergency());
                        loadSenderMail();
                        focusFirstEmptyField(null);
                        notifyContentChanged();
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.errorWithThrowable("MessageCompose", exception);
                    // The result is not used, so on failure only the log entry remains.
                    isComposeReady();
                }
            };
            MailApi mailApi = AlimeiSdkProxy.getMailApi(userAccount.accountName);
            if (mailApi != null) {
                mailApi.queryMailDraft(localId, callback);
            } else {
                Logger2.verbose("MessageCompose", "handleEditDraftAction fail for queryMailDraft for mailApi is null");
            }
        }
    }

    // The title of the chosen alias becomes the sender address, and the sender line and S/MIME
    // state are refreshed for it.
    private void onSignatureMenuSelected(MenuDialog dialog, MenuItem2 item, MenuDialog fragment) {
        dialog.dismiss();
        currentAccountName = item.getTitle();
        showSenderMail();
    }

    // For replies started with "reply_all_with_attachment", the source mail's attachments are
    // added as regular attachments.
    private void addReplyAttachments(MailDetailModel detail) {
        if (detail == null) {
            return;
        }
        if (composeType != ComposeTypeValue.ValueReply && composeType != ComposeTypeValue.ValueReplyAll) {
            return;
        }
        List<AttachmentModel> attachments = detail.attachments;
        if (attachments != null) {
            for (AttachmentModel attachment : attachments) {
                addAttachment(attachment, false);
            }
        }
    }

    // Stores the chosen compression and sends. This is the only path to sendMail2 from the
    // compress menu.
    private void setCompressType(MailSendUtils.CompressType compressType) {
        this.compressType = compressType;
        sendMail2();
    }

    // Prepares the feedback screen. It hides the address rows, attachment rows and editor chrome,
    // resets the body to the signature only, then reads recipients, mailto data and attachments
    // from the intent.
    private void initFromIntent(Intent intent) {
        actionBarView.setVisibility(View.GONE);
        bccContainer.setVisibility(View.GONE);
        extraFieldView.setVisibility(View.GONE);
        bodyContainer.setVisibility(View.GONE);
        attachmentContainer.setVisibility(View.GONE);
        editorContainer.setVisibility(View.GONE);
        bottomBarView.setVisibility(View.GONE);
        addCcText.setVisibility(View.GONE);

        clearSubject();
        handleIntentData(intent);

        updateOpsItemsState();
        richEditor.focusEditor();
        syncAttachments();
        notifyContentChanged();
    }

    // The posted form of refreshComposeUi. It skips the update when the fragment was detached
    // before the post ran.
    private void refreshAfterAccountLoad() {
        if (!isComposeReady()) {
            return;
        }
        updateAttachmentVisibility();
        refreshSmimeCertDetail();
    }

    // Reads the address and attachments from the intent's data and streams.
    private void handleIntentData(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            if ("mailto".equalsIgnoreCase(data.getScheme())) {
                try {
                    applyComposeData(MailtoLink.parse(data.toString()));
                } catch (IllegalArgumentException exception) {
                    ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.mailtoParseFailed));
                }
            } else {
                String address = data.getSchemeSpecificPart();
                if (address != null) {
                    addRecipientsFromStrings(new String[]{
                            address
                    }, false);
                }
            }
        }
        // Clip data takes precedence over the EXTRA_STREAM list, and a single EXTRA_STREAM URI is
        // used only when both are empty.
        ClipData clip = intent.getClipData();
        ArrayList<Uri> intentUris = new ArrayList<Uri>();
        if (clip != null) {
            final int numItems = clip.getItemCount();
            for (int i = 0; i < numItems; i++) {
                intentUris.add(clip.getItemAt(i).getUri());
            }
        } else {
            final ArrayList<Uri> uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
            if (uris != null) {
                intentUris.addAll(uris);
            }
        }
        if (CollectionUtils.isEmpty(intentUris)) {
            Uri uri = intent.getParcelableExtra("android.intent.extra.STREAM");
            if (uri != null) {
                intentUris.add(uri);
            }
        }
        // Even an empty list goes through, which clears the pending URIs.
        requestAttachmentPermission(intentUris);
    }

    // Builds an attachment model for a picked URI on the worker thread.
    private AttachmentModel createAttachmentFromUri(Uri intentUri, boolean inline) {
        AttachmentModel attachment = AttachmentFileUtils2.buildAttachmentModel(intentUri, inline);
        if (attachment == null) {
            return null;
        }
        // A negative size means the size is unknown; it becomes limit + 1. For example, with a 50
        // MB limit it becomes 50 MB + 1 byte, so AttachmentLoadTask always refuses it with the
        // size toast.
        if (attachment.size < 0) {
            attachment.size = this.userAccount.getAttachSizeLimit() + 1L;
        }
        getComposeState().sendingFlag = Boolean.TRUE;
        return attachment;
    }

    // Adds the signature's resource attachments as regular attachments; a null list adds nothing.
    private void addAttachments2(List<AttachmentModel> list) {
        if (list != null) {
            for (AttachmentModel attachment : list) {
                addAttachment(attachment, false);
            }
        }
    }

    // Applies the result of the write-mail settings screen, request code 9.
    private void onTimingSendResult(Intent intent, int result) {
        if (intent != null) {
            if (Activity.RESULT_OK == result) {
                // The keys match the bundle built in onSignatureChanged. The split-send flag goes
                // into isReply and the urgent flag into isForward.
                long millisInUtc = intent.getLongExtra("mail_time_send", 0L);
                boolean isSplitSend = intent.getBooleanExtra("mail_separated_send", false);
                boolean isUrgentSend = intent.getBooleanExtra("mail_enmergency_send", false);
                boolean isSmimeEncrypt = intent.getBooleanExtra("mail_smime_encyrpt_enable", false);
                boolean isSmimeSign = intent.getBooleanExtra("mail_smime_signature_enable", false);
                getComposeState().savedTime = millisInUtc;
                getComposeState().isReply = isSplitSend;
                getComposeState().isForward = isUrgentSend;
                smimeEncrypt = isSmimeEncrypt;
                smimeSign = isSmimeSign;
                updateAttachSize(millisInUtc);
                // Turning split send on or off moves recipients between the separate panels and
                // the merged replyToPanel.
                switchRecipientsView(isSplitSend);
                setBottomBarVisible(isUrgentSend);
                updateSmimeStatus();
                // A settings change counts as an edit for the save prompt.
                getComposeState().isEncrypted = true;
            }
        }
    }

    // Loads the full HTML body of the source mail from the server into an HtmlBodyCallback. It
    // needs both a server id and a loaded source mail.
    private void loadBodyFromServer() {
        if (TextUtils.isEmpty(draftMessageId)) {
            return;
        }
        MailDetailModel detail = getComposeState().detail;
        if (detail == null) {
            Logger2.verbose("MessageCompose", "loadBodyFromServer fail for mReplyOrForwardObject is null");
            return;
        }
        HtmlBodyCallback callback = new HtmlBodyCallback(this, detail);
        AlimeiSdkProxy.getMailApi(this.userAccount.accountName).loadMailHtmlBodyFromServer(draftMessageId, callback);
    }

    // Adds the addresses to To. The receiver limit only produces a toast here; the addresses are
    // added either way.
    private void addRecipients(List<AddressModel> addresses, boolean isTypeFont) {
        if (addresses != null) {
            checkReceiversLimit(addresses.size());
            toPanel.addAddresses(addresses, isTypeFont);
            updateHintVisibility(toPanel, true);
        }
    }

    // Adds an optional single "key_addresses" recipient, then reads the rest of the intent.
    private void handleAddressIntent(Intent intent) {
        AddressModel address = intent.getParcelableExtra("key_addresses");
        if (address != null) {
            ArrayList<AddressModel> addresses = new ArrayList<AddressModel>();
            addresses.add(address);
            addRecipients(addresses, false);
        }
        applyIntentData(intent);
    }

    // After the draft's attachments are known, rewrites the editor's cid: references to their
    // local URIs and sets the cleaned HTML again.
    private void loadDraftAttachments() {
        if (getComposeState().newMail != null && !TextUtils.isEmpty(getComposeState().newMail.serverId) && userAccount != null) {
            String accountName = userAccount.accountName;
            Callback2<List<AttachmentModel>> callback2 = new Callback2<List<AttachmentModel>>() {
                @Override
                public void onSuccess(List<AttachmentModel> list) {
                    if (!isComposeReady()) {
                        return;
                    }
                    String body = getEditorHtml();
                    body = replaceContentIds(body, list);
                    body = stripHtmlWrapper(body);
                    setEditorHtml(body);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.errorWithThrowable("MessageCompose", exception);
                }
            };
            MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
            if (mailApi != null) {
                mailApi.queryMailAttachments(getComposeState().newMail.serverId, callback2);
            } else {
                Logger2.verbose("MessageCompose",
                        "loadDraftAttachmentFromLocal fail for queryMailAttachments for mailApi is null");
            }
        }
    }

    private void addRecipientsFromStrings(String[] addressArray, boolean isTypeFont) {
        if (addressArray != null) {
            checkReceiversLimit(addressArray.length);
            for (String address : addressArray) {
                if (address.contains(":")) {
                    int colonIndex = address.indexOf(":");
                    String name = address.substring(0, colonIndex);
                    String emailAddress = address.substring(colonIndex + 1);
                    toPanel.addAddressWithAlias(emailAddress, name, isTypeFont);
                } else {
                    toPanel.addAddressFromText(address, isTypeFont);
                }
            }
        }
    }

    // Marks each map address found in the panel as TRUE, and removes from the panel every
    // recipient whose address is not in the map.
    private void removeRecipientsInMap(Map<String, Boolean> addresses, RecipientsAddressPanel panel) {
        if (panel == null) {
            return;
        }
        if (addresses == null) {
            return;
        }
        // An empty map removes nothing, which keeps the split panels unchanged when the merged
        // panel is empty.
        if (addresses.isEmpty()) {
            return;
        }
        List<AddressModel> recipientList = panel.getAllRecipient();
        if (recipientList != null && !recipientList.isEmpty()) {
            ArrayList<AddressModel> addresses2 = new ArrayList<AddressModel>(recipientList.size());
            for (AddressModel model : recipientList) {
                if (model == null) {
                    continue;
                }
                if (addresses.containsKey(model.address)) {
                    addresses.put(model.address, Boolean.TRUE);
                    continue;
                }
                addresses2.add(model);
            }
            for (AddressModel model : addresses2) {
                if (model == null) {
                    continue;
                }
                panel.removeAddressAndNotify(model);
            }
        }
    }
    private View addressSummaryView;

    // Fetches a draft's body from the server for the current account.
    private void loadEditDraftFromServer(String mailId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-129136614")) {
            ipChange.ipc$dispatch("-129136614", new Object[]{this, mailId});
            return;
        }
        final String accountName = MailFacade.getAccountApi().getCurrentAccountName();
        Callback2<MailDetailModel> mailDetailCallback = new Callback2<MailDetailModel>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(final MailDetailModel detail) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1343469116")) {
                    ipChange.ipc$dispatch("-1343469116", new Object[]{this, detail});
                } else if (isComposeReady()) {
                    String htmlContent = null;
                    if (detail != null) {
                        htmlContent = detail.htmlContent;
                        // The plain-text body is used when the server has no HTML.
                        if (htmlContent == null) {
                            htmlContent = detail.textContent;
                        }
                    }
                    // When the server body equals the one already shown, the editor is left alone,
                    // so the user's position is kept.
                    if (getComposeState().body != null) {
                        if (getComposeState().body.equals(htmlContent)) {
                            return;
                        }
                    }
                    if (getComposeState().newMail != null) {
                        getComposeState().newMail.htmlContent = htmlContent;
                    }
                    // When the local draft had neither body nor subject, the whole draft is filled
                    // now.
                    if (getComposeState().body == null && getComposeState().subject == null) {
                        fillFromNewMail(getComposeState().newMail);
                    } else if (getComposeState().newMail != null) {
                        // The local draft is already shown, so only the body is replaced.
                        richEditor.setHtml(TextUtils.isEmpty(htmlContent) ? getComposeState().newMail.textContent : htmlContent);
                    }
                    notifyContentChanged();
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "476288217")) {
                    ipChange.ipc$dispatch("476288217", new Object[]{this, exception});
                    return;
                }
                Logger2.errorWithThrowable("MessageCompose", exception);
                isComposeReady();
            }
        };
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.loadMailBodyFromServer(mailId, mailDetailCallback);
        } else {
            Logger2.verbose("MessageCompose", "loadEditDraftFromServer fail for loadMailBodyFromServer for mailApi is null");
        }
    }

    // Makes sure each id-keyed attachment has a local file, and starts downloads where one is
    // needed.
    private void syncAttachments() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1375359675")) {
            ipChange.ipc$dispatch("1375359675", new Object[]{this});
        } else if (getComposeState().attachmentsById.size() > 0) {
            Iterator it = getComposeState().attachmentsById.values().iterator();
            boolean syncKey = false;
            String accountName = MailFacade.getAccountApi().getCurrentAccountName();
            while (it.hasNext()) {
                AttachmentModel attachment = (AttachmentModel) it.next();
                if (MailFacade.getAttachmentFile(accountName, attachment) == null) {
                    // Inline images without a local uri are downloaded, the rest wait in the pending list.
                    if (TextUtils.isEmpty(attachment.contentId) || !TextUtils.isEmpty(attachment.contentUri)) {
                        getComposeState().pendingAttachments.add(attachment);
                    } else {
                        registerAttachmentListener();
                        MailFacade.downloadAttachment(accountName, attachment);
                        syncKey = true;
                    }
                }
            }
            // The draft's attachments are reloaded here only if a download was started and the
            // pending list already covers every id-keyed attachment. The download events in
            // registerAttachmentListener handle the other cases.
            if (syncKey && getComposeState().pendingAttachments.size() == getComposeState().attachmentsById.values().size()) {
                loadDraftAttachments();
            }
        }
    }

    // Loads the source mail for reply, reply-all or forward, then fills the screen.
    private void loadMailDetailForReplyOrForward(Intent intent, final ComposeTypeValue type) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-562508092")) {
            ipChange.ipc$dispatch("-562508092", new Object[]{this, intent, type});
            return;
        }
        this.attachmentsPending = false;
        this.draftMessageId = intent.getStringExtra("server_id");
        final boolean isReplyAll;
        // "mail_body" is text the user already typed; it goes above the signature through
        // fillHtmlBody.
        String bodyText = intent.getStringExtra("mail_body");
        clearQuickReplyContent = intent.getBooleanExtra("clear_quick_reply_content", false);
        isReplyAll = intent.getBooleanExtra("reply_all_with_attachment", false);
        if (TextUtils.isEmpty(bodyText)) {
            bodyText = "";
        }
        if (!TextUtils.isEmpty(this.draftMessageId)) {
            final String bodyText2 = bodyText;
            Callback2<MailDetailModel> mailDetailCallback = new Callback2<MailDetailModel>() {
                private static transient IpChange $ipChange;

                @Override
                public void onSuccess(MailDetailModel detail) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "917923")) {
                        ipChange.ipc$dispatch("917923", new Object[]{this, detail});
                    } else if (!isComposeReady()) {
                    } else {
                        if (detail != null) {
                            boolean clearContent;

                            // The user's text and the signature are placed first, so the quote is
                            // added below them.
                            fillHtmlBody(bodyText2);
                            getComposeState().detail = detail;
                            Logger2.notice("MessageCompose", StringUtils2.concatStrings("loadMailDetailForReplyOrForward mail referItemId: " , draftMessageId));
                            // A mail that is not confidential gets attachments as the settings
                            // allow, its inline images rewritten, its recipients and quote filled,
                            // and its sender and send button state refreshed.
                            if (!detail.isConfientialityMail()) {
                                if (isForwardWithAttachment()) {
                                    attachForwardedFiles(getComposeState().detail);
                                }
                                if (isReplyAll) {
                                    addReplyAttachments(getComposeState().detail);
                                }
                                addInlineAttachments(getComposeState().detail);
                                replaceInlineImages();
                                fillFromMailDetail(type, getComposeState().detail);
                                syncAttachments();
                                notifyContentChanged();
                                loadSenderMail();
                                updateOpsItemsState();
                                focusFirstEmptyField(detail);
                                return;
                            }
                            // A confidential mail's content is not quoted in replies.
                            if (ComposeTypeValue.ValueReply == type || ComposeTypeValue.ValueReplyAll == type) {
                                clearContent = true;
                            } else {
                                clearContent = false;
                            }
                            if (clearContent) {
                                detail.textContent = "";
                                detail.htmlContent = "";
                                detail.attachments = null;
                                detail.hasMailHtmlBodyLoaded = true;
                                setQuotedContent(MailUtils.buildQuotedMailHtml(getActivity(), detail));
                            }
                            // For a confidential mail, the forwarded files are added without
                            // checking the forward-with-attachment setting.
                            attachForwardedFiles(detail);
                            addInlineAttachments(detail);
                            fillFromMailDetail(type, detail);
                            Logger2.notice("MessageCompose", "loadMailDetailForReplyOrForward mail for ConfientialityMail");
                            if (clearContent) {
                                showQuotedContent();
                                setIncludeQuotedText(true, false);
                                setRecipientsEnabled(false);
                            } else {
                                loadBodyFromServer();
                            }
                        }
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "701317914")) {
                        ipChange.ipc$dispatch("701317914", new Object[]{this, exception});
                        return;
                    }
                    Logger2.errorWithThrowable("MessageCompose", exception);
                    isComposeReady();
                }
            };
            MailApi mailApi = AlimeiSdkProxy.getMailApi(this.userAccount.accountName);
            if (mailApi != null) {
                mailApi.queryMailDetail(this.draftMessageId, false, mailDetailCallback);
            } else {
                Logger2.verbose("MessageCompose", "loadMailDetailForReplyOrForward fail for queryMailDetail for mailApi is null");
            }
        }
    }

    // Writes the user's text and the signature into the editor.
    private void fillHtmlBody(String bodyText) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2054818758")) {
            ipChange.ipc$dispatch("-2054818758", new Object[]{this, bodyText});
            return;
        }
        StringBuilder html = new StringBuilder();
        // The signature HTML is held in state.accountName. With a signature, the body is the text,
        // a spacer and the signature; for example "Hi" and "<p>S</p>" give
        // "Hi<div><br><br><br></div><p>S</p>".
        if (!TextUtils.isEmpty(getComposeState().accountName)) {
            if ((bodyText != null ? bodyText.length() : 0) > 0) {
                html.append(bodyText);
            }
            if (!TextUtils.isEmpty(getComposeState().accountName)) {
                html.append("<div><br><br><br></div>");
                html.append(getComposeState().accountName);
            }
            if (html.length() > 0) {
                richEditor.setHtml(html.toString());
            }
            // With a signature, the mail is marked as changed even when bodyText is null, as it is
            // when clearSubject calls this.
            getComposeState().isEncrypted = true;
        } else if ((bodyText != null ? bodyText.length() : 0) > 0) {
            richEditor.setHtml(StringUtils2.concatStrings(bodyText ,"<div><br><br></div>"));
            getComposeState().isEncrypted = true;
        }
    }

    // Turns separated send on or off and moves recipients between the separate panels and the
    // merged one.
    private void switchRecipientsView(boolean show) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1685157387")) {
            ipChange.ipc$dispatch("1685157387", new Object[]{this, Boolean.valueOf(show)});
            return;
        }
        int i;
        View view = addressEditView;
        // 0 is VISIBLE and 8 is GONE: on, the edit container shows and the summary hides; off, the
        // reverse.
        if (show) {
            i = 0;
        } else {
            i = 8;
        }
        view.setVisibility(i);
        view = addressSummaryView;
        if (show) {
            i = 8;
        } else {
            i = 0;
        }
        view.setVisibility(i);
        if (show) {
            // Turning on copies to, cc and bcc into the cleared replyToPanel. The bcc addresses
            // are added with true as the second argument, to and cc with false.
            replyToPanel.clearAll();
            replyToPanel.addAddresses(toPanel.getAllRecipient(), false);
            replyToPanel.addAddresses(ccPanel.getAllRecipient(), false);
            replyToPanel.addAddresses(bccPanel.getAllRecipient(), true);
            return;
        }
        // Addresses of the merged panel that are in none of the split panels go to bcc.
        List<AddressModel> allAddress = replyToPanel.getAllRecipient();
        HashMap<String, Boolean> mailMap = new HashMap();
        HashMap<String, AddressModel> dataMap = new HashMap();
        if (!(allAddress == null || allAddress.isEmpty())) {
            for (AddressModel address : allAddress) {
                if (address != null) {
                    mailMap.put(address.address, Boolean.valueOf(false));
                    dataMap.put(address.address, address);
                }
            }
        }
        // Turning off keeps only the separate-panel addresses that are still in the merged list.
        // For example, with To [a], Cc [b] and merged [a, c], Cc loses b, and c is added to Bcc.
        removeRecipientsInMap(mailMap, toPanel);
        removeRecipientsInMap(mailMap, ccPanel);
        removeRecipientsInMap(mailMap, bccPanel);
        for (Map.Entry<String, Boolean> mapEntry : mailMap.entrySet()) {
            if (!mapEntry.getValue().booleanValue()) {
                bccPanel.addAddressModel(dataMap.get(mapEntry.getKey()), true);
            }
        }
    }

    // Wraps each address string in an AddressModel, in the set's iteration order.
    private List<AddressModel> toAddressModels(Set<String> set) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-557660218")) {
            return (List) ipChange.ipc$dispatch("-557660218", new Object[]{this, set});
        }
        List<AddressModel> addresses = new ArrayList();
        for (String addressStr : set) {
            addresses.add(new AddressModel(addressStr));
        }
        return addresses;
    }

    // Fills the screen from a parsed mailto link. To is always applied; cc and bcc are applied
    // only when present.
    private void applyComposeData(MailtoLink mailto) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2141189030")) {
            ipChange.ipc$dispatch("-2141189030", new Object[]{this, mailto});
            return;
        }
        addRecipients(toAddressModels(mailto.to), false);
        if (!mailto.cc.isEmpty()) {
            addCcAddresses(toAddressModels(mailto.cc), false);
        }
        if (!mailto.bcc.isEmpty()) {
            addBccAddresses(toAddressModels(mailto.bcc), false);
        }
        String subject = mailto.subject;
        if (subject != null) {
            subjectEdit.setText(subject);
        }
        // A body is written when the link has one, or when the intent is a mailto intent, in which
        // case the body is empty.
        if (mailto.body != null || MessageCompose.isMailtoIntent(getActivity(), getIntent())) {
            String bodyText = mailto.body != null ? mailto.body : "";
            // CRLF and lone CR become LF before HTML escaping. For example "a\r\nb" becomes "a\nb"
            // and is then escaped.
            bodyText = EmailDataFormat.escapeHtml(bodyText.replace("\r\n", "\n").replace('\r', '\n'));
            // Without a signature the text is set as it is. With one, fillHtmlBody places the
            // signature below it.
            if (TextUtils.isEmpty(getComposeState().accountName)) {
                setContentHtml(bodyText, false);
            } else {
                fillHtmlBody(bodyText);
            }
        }
    }

    // Reads the active certificate for the current sender address, and does so only while the
    // displayer is enabled.
    private void refreshSmimeCert() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1572697777")) {
            ipChange.ipc$dispatch("1572697777", new Object[]{this});
        } else if (smimeDisplayer != null && smimeDisplayer.isEnabled()) {
            SmimeCertDetailModel cert = smimeDisplayer.getActiveCertDetail(currentAccountName);
            // The comparison is by reference, so any new certificate object resets the sign and
            // encrypt flags to its defaults, replacing choices made in settings. A null
            // certificate keeps the flags but still updates the status.
            if (smimeCertDetail == null || smimeCertDetail != cert) {
                smimeCertDetail = cert;
                if (cert != null) {
                    smimeEncrypt = smimeCertDetail.getEncryptEnable();
                    smimeSign = smimeCertDetail.getSignEnable();
                }
                updateSmimeStatus();
            }
        }
    }

    // Opens the write-mail settings (request code 9) with the current timed-send, split-send,
    // urgent and S/MIME values. onTimingSendResult applies the answer.
    private void onSignatureChanged() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "229064708")) {
            ipChange.ipc$dispatch("229064708", new Object[]{this});
        } else if (newMailModel != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("mail_time_send", getComposeState().savedTime);
            bundle.putBoolean("mail_separated_send", getComposeState().isReply);
            bundle.putBoolean("mail_enmergency_send", getComposeState().isForward);
            if (smimeDisplayer != null) {
                // S/MIME can be chosen in settings only when the displayer is enabled and the
                // sender's certificate exists and is valid.
                boolean enable = (!smimeDisplayer.isEnabled() || smimeCertDetail == null || !smimeCertDetail.isValid()) ? false : true;
                bundle.putBoolean("mail_smime_enable", enable);
                bundle.putBoolean("mail_smime_encyrpt_enable", smimeEncrypt);
                bundle.putBoolean("mail_smime_signature_enable", smimeSign);
            }
            com.alibaba.alimei.ui.library.MailPageRouter.openWriteMailSettings(getActivity(), bundle, 9);
        }
    }

    // Explains the S/MIME state in an alert. It does nothing without a certificate, or when
    // neither signing nor encryption is on.
    private void showSignature() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-811019531")) {
            ipChange.ipc$dispatch("-811019531", new Object[]{this});
        } else if (smimeCertDetail != null) {
            if (smimeSign || smimeEncrypt) {
                String title;
                String content;
                String recipients;
                // There are three cases. A valid certificate with every recipient covered says
                // encryption or signing will apply. A valid certificate with recipients missing
                // lists those recipients. An invalid own certificate says so. Encryption wins over
                // signing in each case.
                if (smimeCertDetail.isValid() && checkCertificates()) {
                    if (smimeEncrypt) {
                        title = getString(UiResourceIds.smime_encrypt_title);
                        content = getString(UiResourceIds.smime_encrypt_message);
                    } else if (smimeSign) {
                        title = getString(UiResourceIds.smime_sign_title);
                        content = getString(UiResourceIds.smime_sign_message);
                    } else {
                        title = "";
                        content = "";
                    }
                } else if (smimeCertDetail.isValid()) {
                    if (smimeEncrypt) {
                        title = getString(UiResourceIds.smime_encrypt_fail_title);
                        recipients = buildRecipientsText();
                        content = String.format(getString(UiResourceIds.smime_recipients_cert_fail_format), new Object[]{recipients});
                    } else if (smimeSign) {
                        title = getString(UiResourceIds.smime_sign_fail_title);
                        recipients = buildRecipientsText();
                        content = String.format(getString(UiResourceIds.smime_recipients_cert_fail_format), new Object[]{recipients});
                    } else {
                        title = "";
                        content = "";
                    }
                } else if (smimeEncrypt) {
                    title = getString(UiResourceIds.smime_encrypt_fail_title);
                    content = getString(UiResourceIds.smime_encrypt_cert_invalid_message);
                } else if (smimeSign) {
                    title = getString(UiResourceIds.smime_sign_fail_title);
                    content = getString(UiResourceIds.smime_sign_cert_invalid_message);
                } else {
                    title = "";
                    content = "";
                }
                DialogFactory.showAlertDialog(activity, title, content, getString(UiResourceIds.confirm), null, null);
            }
        }
    }

    // Builds the intent that opens MessageComposeOpen from inside the app, marked with
    // "from_within_app".
    private static Intent createComposeIntent(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "217695998")) {
            return (Intent) ipChange.ipc$dispatch("217695998", new Object[]{context});
        }
        Intent intent = new Intent();
        intent.setClass(context, MessageComposeOpen.class);
        intent.putExtra("from_within_app", true);
        return intent;
    }

    // Builds the HTML header placed above a quoted mail, with From, Date, To, Cc and Subject;
    // without a source mail it returns "".
    private String buildQuoteHeader() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-525939361")) {
            return (String) ipChange.ipc$dispatch("-525939361", new Object[]{this});
        }
        StringBuilder sb = new StringBuilder();
        if (getComposeState().detail != null) {
            sb.append("<br>--------------------------<br>");
            sb.append("<div class=\"quoteHeader\">");
            sb.append("<br>");
            sb.append(getString(UiResourceIds.quote_from_label));
            sb.append(EmailUtils.formatAddress(getComposeState().detail.from));
            sb.append("<br>");
            sb.append(getString(UiResourceIds.quote_date_label));
            // The date shows time, date and year, in the format of the system locale.
            sb.append(DateUtils.formatDateTime(ArtifactRegistry.getContext(), getComposeState().detail.timeStamp, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
            sb.append("<br>");
            List<AddressModel> tos = getComposeState().detail.to;
            // The To and Cc lines are added only when those lists are non-empty, with addresses
            // separated by commas.
            if (!CollectionUtils2.isCollectionEmpty(tos)) {
                sb.append(getString(UiResourceIds.quote_to_label));
                for (int i = 0; i < tos.size(); i++) {
                    sb.append(EmailUtils.formatAddress(tos.get(i)));
                    if (i < tos.size() - 1) {
                        sb.append(",");
                    }
                }
                sb.append("<br>");
            }
            List<AddressModel> copies = getComposeState().detail.cc;
            if (!CollectionUtils2.isCollectionEmpty(copies)) {
                sb.append(getString(UiResourceIds.quote_cc_label));
                for (int i2 = 0; i2 < copies.size(); i2++) {
                    sb.append(EmailUtils.formatAddress(copies.get(i2)));
                    if (i2 < copies.size() - 1) {
                        sb.append(",");
                    }
                }
                sb.append("<br>");
            }
            sb.append(getString(UiResourceIds.quote_subject_label));
            String subject = getComposeState().detail.subject;
            // The subject is HTML-escaped, so markup in the subject shows as text.
            sb.append(subject != null ? EmailDataFormat.escapeHtml(subject) : "");
            sb.append("<br>");
            sb.append("</div>");
            sb.append("<br>");
            sb.append("<br>");
        }
        return sb.toString();
    }

    // Sets the status bar from the certificate and the flags.
    private void updateSmimeStatus() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1761557748")) {
            ipChange.ipc$dispatch("1761557748", new Object[]{this});
            return;
        }
        // With no certificate, or with neither flag on, the status stays UNKNOWN and the container
        // is hidden. An invalid certificate or a recipient without a certificate gives
        // ENCRYPT_FAIL or SIGN_FAIL; otherwise the status is HAS_ENCRYPT or HAS_SIGN. Encryption
        // takes precedence in both pairs.
        SmimeStatus status = SmimeStatus.UNKNOWN;
        if (smimeCertDetail != null) {
            if (!smimeCertDetail.isValid() || !checkCertificates()) {
                if (smimeEncrypt) {
                    status = SmimeStatus.ENCRYPT_FAIL;
                } else if (smimeSign) {
                    status = SmimeStatus.SIGN_FAIL;
                }
            } else if (smimeEncrypt) {
                status = SmimeStatus.HAS_ENCRYPT;
            } else if (smimeSign) {
                status = SmimeStatus.HAS_SIGN;
            }
        }
        smimeStatusLayout.setStatus(status);
        composeContainer.setVisibility(status == SmimeStatus.UNKNOWN ? View.GONE : View.VISIBLE);
    }

    // Handles the picker result for request code 10005 and marks the mail as changed.
    private void handleAddressPickResult(int requestCode, int resultCode, Intent intentResult) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1037325525")) {
            ipChange.ipc$dispatch("-1037325525", new Object[]{this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), intentResult});
        } else if (resultCode == Activity.RESULT_OK && intentResult != null) {
            ArrayList<AddressModel> descriptorListStr = intentResult.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
            if (descriptorListStr != null && descriptorListStr.size() != 0) {
                getComposeState().isEncrypted = true;
                // isDeleted makes buildNewMail use the editor-HTML branch for the body.
                getComposeState().isDeleted = true;
                Iterator it = descriptorListStr.iterator();
                while (it.hasNext()) {
                    AddressModel recipient = (AddressModel) it.next();
                    updateAddress(recipient, getComposeState().isDraftSaved);
                }
            }
        }
    }

    public static String COMPOSE_KEY;

    public static String COMPOSE_ACTION;

    public static String COMPOSE_EXTRA;

    private TextView summaryText;

    // Adds the views of every factory registered for the location to the container, full width and
    // wrapping their height. Null factories and null views are skipped.
    private void addExtensionViews(ViewGroup container, int location) {
        List<ViewFactory> extensionFactories = ViewFactoryRegistry.getInstance().getFactories(location);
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

    // Sets up the left button, the title and one send item with action 25. updateOpsItemsState
    // enables or disables that item at index 0.
    private void setupActionBar() {

        Logger2.verbose("MessageCompose", "initActionBar");
        setLeftButton(UiResourceIds.leftButton);
        setTitle(UiResourceIds.composeTitle);

        MenuItem2 sendItem = MenuItem2.ofActionAndIcon(25, UiResourceIds.sendIcon);
        ArrayList<MenuItem2> opsItems = new ArrayList<>(1);
        opsItems.add(sendItem);
        setOpsItems(opsItems, menuItemListener);

    }

    // Fetches the account's alias addresses and shows them as a menu. The choice arrives in
    // onSignatureMenuSelected.
    private void loadSenderAliases() {

        // 获取别名
        Callback2<List<String>> callback = new Callback2<List<String>>() {
            @Override
            public void onSuccess(List<String> results) {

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

    // Removes one attachment from every list where it can be found.
    private void removeAttachment(List<AttachmentModel> attachModels, AttachmentModel model) {
        attachModels.remove(model);
        // A big attachment, handled only when the feature is on, leaves selectedIds (by
        // contentUri) and the removed and remote lists.
        if (bigAttachmentEnabled) {
            if ((model != null) && model.isBigAttachment()) {
                getComposeState().selectedIds.remove(model.contentUri);
                getComposeState().removedAttachments.remove(model);
                getComposeState().remoteAttachments.remove(model);
            }
        }
        // A regular attachment leaves the failed and local lists, is recorded in doneAttachments,
        // and the panel is reloaded.
        if ((model != null) && !model.isBigAttachment()) {
            getComposeState().failedAttachments.remove(model);
            getComposeState().localAttachments.remove(model);
            getComposeState().doneAttachments.add(model);
            refreshSmimeCertDetail();
        }

        // 设置状态改变
        getComposeState().isEncrypted = true;
    }

    // Fetches certificates for the recipients that are not yet in certDetailMap.
    private void loadContactCerts() {
        if (userAccount != null && MailUtils.isValidAccount(userAccount.accountName)) {
            Map<String, AddressModel> tempAllRecipients = collectRecipientsMap();
            if (CollectionUtils2.isMapEmpty(tempAllRecipients)) {
                return;
            }

            // Recipients with a known certificate are dropped from the request. If none remain,
            // the status is updated at once with no network call.
            for (String cert : certDetailMap.keySet()) {
                if (TextUtils.isEmpty(cert)) {
                    continue;
                }

                tempAllRecipients.remove(cert);
            }
            if (CollectionUtils2.isMapEmpty(tempAllRecipients)) {
                updateSmimeStatus();
                return;
            }
            // 获取证书
            Callback2<Map<String, CertDetail>> callback2 = new Callback2<Map<String, CertDetail>>() {
                @Override
                public void onSuccess(Map<String, CertDetail> results) {

                    if (!isComposeReady()) {
                        return;
                    }

                    if (!CollectionUtils2.isMapEmpty(results)) {
                        certDetailMap.putAll(results);
                    }

                    // 更新smime状态框
                    updateSmimeStatus();

                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    updateSmimeStatus();
                }
            };

            // New results are merged into certDetailMap, and both success and failure update the
            // status, so the bar never waits on a failed lookup.
            MailFacade.getGeneralApi(userAccount.accountName).obtainContactsCerts(new ArrayList<>(tempAllRecipients.keySet()),
                    callback2);
        }
    }

    // Sets hasChanges and stores the action before the listener runs, so the listener sees the
    // updated state. callback may be null here, and then only the state is updated.
    private synchronized void dispatchAction(int action) {
        ComposeTracker.onComposeAction();
        hasChanges = true;
        getComposeState().action = action;
        if (callback != null) {
            callback.onActionSelected(action);
        }
    }

    // Shows the hint with the timed-send time when the value is above zero, and hides it for 0 or
    // less.
    private void updateAttachSize(long delaySize) {
        if (delaySize > 0) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(String.format(getString(UiResourceIds.attachSizeHint), app.util2.TimeUtils.formatMessageTime(delaySize)));
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    // Stores the signature for the compose type, in getComposeState().accountName.
    private void applySignature(MailSignatureModel signatureModel, String fromWhere) {
        // fromWhere is the intent action; it is looked up in composeTypeMap again to choose the
        // signature variant.
        ComposeTypeValue composeType = composeTypeMap.get(fromWhere);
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

    // Fills the screen from a share or new-mail intent.
    private void applyIntentData(Intent intent) {
        if (MessageCompose.isMailtoIntent(getActivity(), intent)) {
            try {
                MailtoLink link = MailtoLink.parse(intent.getDataString());
                // The mailto link's fields are merged with the intent's EXTRA_EMAIL, EXTRA_CC,
                // EXTRA_BCC, EXTRA_SUBJECT and EXTRA_TEXT before use.
                BaseBundle extras = intent.getExtras();
                if (extras != null) {
                    CharSequence subject = (CharSequence) extras.get(android.content.Intent.EXTRA_SUBJECT);
                    CharSequence body = (CharSequence) extras.get(android.content.Intent.EXTRA_TEXT);
                    link.fillFields((String[]) extras.get(android.content.Intent.EXTRA_EMAIL),
                            (String[]) extras.get(android.content.Intent.EXTRA_CC),
                            (String[]) extras.get(android.content.Intent.EXTRA_BCC),
                            (subject == null) ? null : subject.toString(),
                            (body == null) ? null : body.toString());
                }
                int toCount = link.to.size();
                int ccCount = link.cc.size();
                int bccCount = link.bcc.size();
                // Too many recipients closes the screen after the toast, instead of filling a mail
                // that cannot be sent.
                if (checkReceiversLimit(toCount + ccCount + bccCount)) {
                    getActivity().finish();
                    return;
                }
                applyComposeData(link);
                // The mail counts as changed only when the link filled at least one recipient, the
                // subject or the body.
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
            // The address arrays use the "name:address" form handled by the *AddressStrings
            // helpers.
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

            String subject = intent.getStringExtra(android.content.Intent.EXTRA_SUBJECT);
            if (subject != null) {
                setSubject(subject);
            }

            String body = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(body)) {
                setContentHtml(body, true);
            }
            // A "calendar_server_id" extra makes buildNewMail send the mail as a calendar item
            // forward.
            getComposeState().quoteText = intent.getStringExtra("calendar_server_id");
            // HTML text is put into the editor as a quote, and isStarred marks the quote as part
            // of the editor.
            String quotedText = intent.getStringExtra(android.content.Intent.EXTRA_HTML_TEXT);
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

    // Adds the picked contacts to the panel that matches the request code. These codes are the
    // ones dispatchAction and handleMenuItemClick store for each panel.
    private void onAddressPicked(int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK && data != null) {
            ArrayList<AddressModel> selected = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
            if (selected == null || selected.size() == 0) {
                return;
            }
            getComposeState().isEncrypted = true;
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

    // Hides all four add icons while no recipient panel has focus.
    private void hideIconButtons() {
        addCcIcon.setVisibility(View.INVISIBLE);
        attachIcon.setVisibility(View.INVISIBLE);
        addBccIcon.setVisibility(View.INVISIBLE);
        bccIconView.setVisibility(View.INVISIBLE);
    }

    // Feedback mails skip this. Other mails drop queued COMPOSE_RESULT saves and clear
    // ComposeUiData's cache, so a later recover does not restore a mail that was already sent,
    // saved or discarded.
    private void cancelPendingWork() {
        if (composeType != ComposeTypeValue.ValueFeedback) {
            handler.removeMessages(101);
            ComposeUiData.clearCached();
        }
    }

    // Keeps the cc/bcc rows open while either holds a recipient; otherwise showComposeContent
    // shows the add-cc text again.
    private void clearOtherFocus() {
        if (hasRecipients(ccPanel)) {
            return;
        }
        if (hasRecipients(bccPanel)) {
            return;
        }
        showComposeContent();
    }

    // Checks, in order, before sending: receiver limit, valid addresses, at least one recipient,
    // non-empty subject, text lengths, attachment count and size, total size, and network. The
    // first failed check shows its message and stops.
    private void trySend() {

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
            ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.attachSizeLimitTip, userAccount.getAttachSizeLimit() / 1024L / 1024L));
        }
        else if (isOverSizeLimit()) {
            ToastUtils2.showShortToast(getActivity(), String.format(getString(UiResourceIds.mailSizeLimitTip), FileUtils2.formatFileSize(4294967296L)));
        } else {

            // 无网络时不能发送分享邮件
            if (!NetworkUtils2.isNetworkConnected(getActivity()) && ComposeTypeValue.ValueShareEmail == composeType) {
                ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.networkUnavailable));
                return;
            }

            // The send goes through the mobile-data size prompt, labelled with the send action.
            checkAttachmentSizeThen(() -> refreshComposeState(), false);
        }
    }

    // Runs the action at once on Wi-Fi. Off Wi-Fi, it asks first when the estimated upload exceeds
    // 150 * 1024 * 1024 bytes; for example, 200 MB on mobile data shows the dialog.
    private void checkAttachmentSizeThen(final Runnable runnable, final boolean isSentOrSave) {
        if (runnable == null) {
            Logger2.verbose("MessageCompose", "checkUploadAttachTip fail for runnable is null");
            return;
        }

        // 判断当前是否是wifi网络
        if (!NetworkUtils2.isWifiConnected(AliMailSDK.getContext())) {
            long estimatedSize = getEstimatedSize();
            // isSentOrSave true labels the dialog with the save action, and false with the send
            // action.
            String tip = isSentOrSave ? getString(UiResourceIds.saveAction) : getString(UiResourceIds.sendAction);
            // 判断邮件上传附件是否大于150M，大于则给出提示
            if (estimatedSize > 150 * 1024 * 1024) {
                DialogFactory.showConfirmDialog(getActivity(),
                        getString(UiResourceIds.largeUploadTitle),
                        String.format(getString(UiResourceIds.largeUploadMessage), FileUtils2.formatFileSize(estimatedSize), tip),
                        tip,
                        getString(UiResourceIds.cancel),
                        new DialogFactory.ConfirmListener() {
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

    // Shows the add-cc text again, hides the cc divider and clears hasChanges2.
    private void showComposeContent() {
        if (!isActive()) {
            return;
        }
        addCcText.setVisibility(View.VISIBLE);
        ccDivider.setVisibility(View.GONE);
        hasChanges2 = false;
        updateSubjectPrefix(attachmentsPending);
    }

    // When nothing has focus, getCurrentFocus is null; the exception is caught and logged, and the
    // keyboard stays as it is.
    private void hideKeyboard() {
        try {
            InputMethodManager imManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Logger2.errorWithThrowable("MessageCompose", e);
        }
    }

    // Like hideKeyboard, but only acts while the input method manager reports itself active.
    private void hideKeyboard2() {
        try {
            InputMethodManager imManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imManager.isActive()) {
                imManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable("MessageCompose", e);
        }
    }
    public static String EXTRA_TAG;
    private IconFontTextView iconView;
    private TextView hintTextView;
    private String savedText;
    private View bottomView;
    private CheckBox encryptCheckBox;
    private TextView tipTextView;

    // One listener is shared by all four panels.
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
                                // A tapped address with no text is ignored. Otherwise it goes to
                                // the host.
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
                                // A selection change in any panel clears the selection in to, cc
                                // and bcc; replyToPanel keeps its own.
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

    // Shows the alias list as a centred menu. Each item's action is its index, and a long click
    // shows the item's title as its label.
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
                                return menuItem == null ? null : menuItem.getTitle();
                            }
                        }
                    };
            menu.setOnItemLongClickListener(longClickHandler);
            menu.show();
        }
    }

    // Looks up the action and runs the loader for that compose type. An unknown action leaves
    // NewMail and loads nothing.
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

    // Fetches the signature before the type's loader runs, so every loader can place the
    // signature.
    private void loadSignatureAndDispatch(Intent intent) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "225821906")) change.ipc$dispatch("225821906", new Object[]{this, intent});
        else {
            // Without an intent there is nothing to compose, so the screen closes.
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
                                if (!isComposeReady()) {
                                    return;
                                }

                                // The loader also runs when the signature fails, so a mail still
                                // opens without a signature.
                                if (!TextUtils.isEmpty(action)) {
                                    dispatchComposeType(intent, action);
                                }
                            }
                        }
                    };

            // Without an account API or a MailApi, the signature callback never runs, so no loader
            // runs either.
            if (MailFacade.getAccountApi() != null && userAccount != null) {
                MailApi mailApi = AlimeiSdkProxy.getMailApi(userAccount.accountName);
                if (mailApi != null) {
                    mailApi.queryMailSignature(signatureCallback);
                }
            }

            // Signature sync is started separately from the local query above.
            if (userAccount != null) {
                MailUtils.startSyncSignature(userAccount.accountName);
            }
        }
    }

    // Refreshes includeQuotedText before a draft save with the same rule as buildNewMail: the
    // separate quote is included only when it was not moved into the editor, the checkbox is
    // ticked, and the mail is not a draft edit.
    private void updateIncludeQuotedText() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-306880518")) change.ipc$dispatch("-306880518", new Object[]{this});
        else newMailModel.includeQuotedText = !getComposeState().isStarred &&
                encryptCheckBox.isChecked() && composeType != ComposeTypeValue.ValueEditDraft;
    }

    // Shows the quoted mail in the web view.
    final void showQuotedContent(String htmlContent, String textContent) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1143952181")) change.ipc$dispatch("-1143952181", new Object[]{this, htmlContent, textContent});
        else {
            // textContent is preferred. When it is empty, htmlContent is escaped for display; when
            // both are missing, nothing is shown.
            String quoteText = TextUtils.isEmpty(textContent) ? htmlContent : textContent;
            if (quoteText == null) return;

            if (TextUtils.isEmpty(textContent)) {
                quoteText = EmailDataFormat.escapeHtmlForDisplay(htmlContent);
            }

            StringBuilder quoteBuilder = new StringBuilder();
            // Only replies and forwards get the quote header. Scripts are removed from the quoted
            // text in every case.
            if (composeType == ComposeTypeValue.ValueReplyAll ||
                    composeType == ComposeTypeValue.ValueReply ||
                    composeType == ComposeTypeValue.ValueForward) {
                quoteBuilder.append(buildQuoteHeader());
            }
            quoteBuilder.append(MailUtils.removeScripts(quoteText));
            quoteText = quoteBuilder.toString();
            attachmentHeaderView.setVisibility(View.VISIBLE);

            if (titleBarWebView != null) {
                RingConfig quoteConfig = new RingConfig();
                if (getActivity() != null) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // sweepAngle gets the screen width in scaled units and strokeWidth gets 18
                    // scaled by scaledDensity over density. For example, a 1080 px wide screen
                    // with scaledDensity 3 gives 360, and equal densities give 18.
                    quoteConfig.sweepAngle = displayMetrics.widthPixels / displayMetrics.scaledDensity;
                    quoteConfig.strokeWidth = displayMetrics.scaledDensity * 18 / displayMetrics.density;
                }

                titleBarWebView.loadMailBody(quoteText, quoteText, quoteConfig);
            }
        }
    }

    // Lets recipients be dragged between the four panels inside the activity's drag container.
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
                                // Starting a drag opens the cc/bcc rows and marks all four panels
                                // as drop targets; ending the drag clears the marks.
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

    // Copies the current screen into newMailModel for sending or saving.
    private void buildNewMail() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "39226132")) change.ipc$dispatch("39226132", new Object[]{this});
        else {
            ComposeUiData state = getComposeState();
            // In split-send mode all recipients come from the merged panel as To, and cc and bcc
            // are cleared.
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
            // A chosen alias that differs from the account address becomes the proxy sender, with
            // the account's nickname.
            if (!TextUtils.isEmpty(currentAccountName) && !TextUtils.equals(currentAccountName, userAccount.accountName)) {
                newMailModel.proxySender = new AddressModel(currentAccountName, userAccount.nickName);
            }

            ArrayList<AttachmentModel> downloadAttachments = new ArrayList<>(state.attachmentsById.values());
            String editorHtmlContent;

            // When the quote is in the editor, the mail is a draft edit, a flag such as isSent or
            // isDeleted is set, the signature is HTML, or the quote box is unticked, the editor
            // HTML is passed with each id-keyed attachment's contentId and URL through
            // replaceInlineImageSrc. Otherwise the editor HTML is used as it is.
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

            // Feedback mails get the device footer after a spacer.
            if (composeType == ComposeTypeValue.ValueFeedback) {
                newMailModel.htmlContent = StringUtils2.concatStrings(newMailModel.htmlContent, "<div><br><br></div>", buildDeviceInfoHtml());
            }

            newMailModel.includeQuotedText = !state.isStarred &&
                    encryptCheckBox.isChecked() && composeType != ComposeTypeValue.ValueEditDraft;
            // Regular attachments are the local list plus the id-keyed ones.
            ArrayList<AttachmentModel> allAttachments = new ArrayList<>();
            allAttachments.addAll(state.localAttachments);
            allAttachments.addAll(downloadAttachments);
            newMailModel.attachments = allAttachments;

            // Each inline attachment is compressed as compressType says, and its URI is added as a
            // new attachment.
            if (state.failedAttachments != null) {
                for (AttachmentModel attachment : state.failedAttachments) {
                    if (attachment == null) {
                        continue;
                    }

                    compressAttachmentUri(attachment);
                    newMailModel.addNewAttachment(Uri.parse(attachment.contentUri));
                }
            }

            // Resource attachments have their contentId and URL passed through
            // replaceInlineImageSrc in the HTML, and are then added as resource attachments.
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

            // With the feature on, the remote and removed lists are both sent as big attachments.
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

            // A draft edit keeps the draft's extData, and either overwrites the draft or
            // references it, as bodyChanged says.
            if (state.newMail != null && composeType == ComposeTypeValue.ValueEditDraft) {
                if (bodyChanged) {
                    newMailModel.sourceId = state.newMail.id;
                } else {
                    newMailModel.id = state.newMail.id;
                    newMailModel.sourceId = state.newMail.sourceId;
                }
                newMailModel.extData = state.newMail.extData;
            }

            // A source mail's id becomes sourceId and takes precedence over the draft's.
            if (state.detail != null) {
                newMailModel.sourceId = state.detail.getId();
            }

            if (!TextUtils.isEmpty(state.quoteText)) {
                newMailModel.isForwardCalendar = true;
                newMailModel.calItemId = state.quoteText;
            }

            // The settings values are copied last, then invalid addresses are removed and the
            // S/MIME header is computed from the final recipients.
            newMailModel.timingSend = TimeUtils.formatDefaultTime(state.savedTime);
            newMailModel.separatedSend = state.isReply;
            newMailModel.setEmergency(state.isForward);
            newMailModel.to = removeInvalidAddresses(newMailModel.to);
            newMailModel.cc = removeInvalidAddresses(newMailModel.cc);
            newMailModel.bcc = removeInvalidAddresses(newMailModel.bcc);
            newMailModel.extendHeader = buildSmimeHeaderJson();
        }
    }

    // Send button handler.
    private void onSendClicked() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "351058249")) change.ipc$dispatch("351058249", new Object[]{this});
        else {
            hideKeyboard2();
            // Feedback mails ask first. The positive button sends as it is; the neutral button
            // also sets attachmentsVisible, which adds the phone number line to the device footer.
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

    // Sets clickListener on the title bar's left button, and lets the scroll view accept dropped
    // files.
    private void initListeners() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1249522888")) change.ipc$dispatch("-1249522888", new Object[]{this});
        else {
            setLeftClickListener(clickListener);

            MessageComposeFragment fragment = this;
            scrollView.setOnDragListener((v, event) -> fragment.handleDragEvent(v, event));
        }
    }

    // Reloads the stored attachments of a forwarded mail or an edited draft.
    private void refreshAttachments() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1297386663")) change.ipc$dispatch("-1297386663", new Object[]{this});
        else {
            String draftId = null;
            // Only a forward with a source mail or a draft edit with a draft qualifies, and in
            // both cases only when forward-with-attachment is on.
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

                                // Type 0 attachments replace the local list. Type 1 attachments
                                // are added to attachmentsById, whose existing entries stay.
                                getComposeState().localAttachments.clear();
                                if (attachments != null) {
                                    for (AttachmentModel attachment : attachments) {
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
    private View bottomBarView2;
    private View ccRow;
    private TextView bodyHintView;
    private TextView addBccText;

    private View attachmentHint;

    // Saves a draft and closes the screen, after the mobile-data size prompt labelled with the
    // save action.
    private void saveDraftAndFinish() {
        try {
            updateIncludeQuotedText();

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

                // The screen also closes when saving fails; the error is only printed.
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
            checkAttachmentSizeThen(() -> saveDraft(callback), true);

        } catch (Exception e) {
            Logger2.errorWithThrowable("MessageCompose", e);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Init
    ///////////////////////////////////////////////////////////////////////////

    private void initWebSettings() {
        // Applies the shared web settings to the rich editor.
        WebSettings webSettings = richEditor.getSettings();
        WebViewSettingsHelper.setupWebSettings(ArtifactRegistry.getContext(), webSettings);
    }

    // Shows the current sender, updates the label that contains it, and reloads the S/MIME state
    // for that address.
    private void showSenderMail() {
        senderText.setText(currentAccountName);
        updateSubjectPrefix(true);
        refreshSmimeCert();
    }


    // Builds the mail and hands it to the SDK, after the encryption module agrees.
    private void sendMail2() {
        try {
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
            // The encryption module checks the mail first. False keeps the user on the screen, and
            // an error shows its message as a toast.
            AliMailEncryptInterface.Companion.getInstance().checkBeforeSendMail(activity, accountName, newMailModel, new Callback2<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (!result) {
                        return;
                    }

                    // The send and the clean-up run only once. The screen closes when the SDK
                    // reports back, on success or failure.
                    if (!draftSaved) {
                        draftSaved = true;
                        AlimeiSdkProxy.getMailApi(accountName).sendMail(newMailModel, callback);
                        cancelPendingWork();
                        // 弹出反馈弹框
                        AlimeiFeedbackInterface.Companion.getInstance().showFeedbackDialog(null);
                    }


                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    ToastUtils2.showShortToast(AliMailSDK.getContext(), exception.getErrorMsg());
                }
            });

        } catch (OutOfMemoryError oom) {
            AlimeilLogger.logErrorThrowable("MessageCompose", oom);
            if (!isComposeReady()) {
                return;
            }
            Activity composeActivity = getActivity();
            if (composeActivity != null) {
                composeActivity.finish();
            }
        }
    }

    // Shows the default sender address, read from the user's own contact for accounts that
    // MailUtils.isValidAccount accepts, and the account address otherwise.
    private void loadSenderMail() {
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
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(userAccount.accountName);
        if (contactApi != null) {
            contactApi.getUserSelfContactFromLocal(callback);
        } else {
            // Without a ContactApi the sender line is not updated.
            Logger2.verbose("MessageCompose", "initSenderMail fail for contactApi is null");
        }
    }

    // Enables the send item (index 0) when to, cc or bcc holds recipients, or when any of the four
    // panels has content.
    private void updateOpsItemsState() {
        boolean ready;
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

    // Fills the screen from a recovered state on the UI thread.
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
                        addRecipients(composeState.toList, false);
                        addCcAddresses(composeState.ccList, false);
                        addBccAddresses(composeState.bccList, false);
                        // The recovered subject is read from composeState.toText.
                        if (composeState.toText != null) {
                            subjectEdit.setText(composeState.toText);
                        }

                        // ccText takes precedence. body is only loaded when ccText is empty.
                        if (!TextUtils.isEmpty(composeState.ccText)) {
                            setEditorHtml(composeState.ccText);
                        } else if (!TextUtils.isEmpty(composeState.body)) {
                            richEditor.setHtml(composeState.body);
                        }

                        // The panel, the sender and the send button are refreshed after the
                        // recovered values are set.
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



    // Finds every view and wires its listeners; onViewCreated calls this before onActivityCreated
    // needs the views.
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initViews(View view) {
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
        // Each recipient dropdown is as wide as the screen.
        replyToPanel.setDropDownWidth(dm.widthPixels);
        replyToPanel.setEditable(true);
        replyToPanel.setReciepientEditorFocusListener(dragListener);
        replyToPanel.setOnReciepientChangedListener(recipientsListener);

        actionBarView = (View) findViewIn(view, R.id.actionbar);
        bccContainer = (View) findViewIn(view, R.id.compose_base_bcc_row);
        addressTipText = (TextView) findViewIn(view, R.id.compose_address_tip);
        ccBccContainer = (View) findViewIn(view, R.id.compose_cc_bcc_container);
        extraFieldView = (View) findViewIn(view, R.id.compose_extra_field);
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

        attachButton = (View) findView(R.id.compose_editor_detach_icon);
        attachButton.setOnClickListener(view1 -> clearEditorFocus(view1));

        richEditor = (RichEditor) findViewIn(view, R.id.compose_editor);
        richEditor.setPadding(10, 5, 10, 5);
        richEditor.setOnTextChangeListener(editorListener);
        // Each caret movement schedules a scroll 20 ms later, see postDelayedAction.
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
        // The quote box starts ticked, and ticking or unticking shows or hides the quote. The
        // quote itself starts hidden until a loader shows it.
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
        // Extension views registered for location 1 are added at the end of the content layout.
        addExtensionViews(contentLayout, 1);
    }

    // Registers one listener for attachment download events; onDestroy removes it.
    private void registerAttachmentListener() {
        if (attachmentEventListener == null) {
            attachmentEventListener = new EventListener() {

                @Override
                public void onEvent(EventMessage message) {

                    if (!"basic_AttachmentDownload".equals(message.action)) {
                        return;
                    }

                    if (!isComposeReady()) {
                        return;
                    }

                    // A status 2 event adds the attachment to the pending list and reloads the
                    // draft's attachments at once.
                    if (message.status == 2 &&
                            message.data instanceof AttachmentModel) {
                        AttachmentModel attachmentModel = (AttachmentModel) message.data;
                        getComposeState().pendingAttachments.add(attachmentModel);
                        loadDraftAttachments();
                    } else if (message.status == 1 &&
                            message.data instanceof AttachmentModel) {
                        AttachmentModel attachmentModel = (AttachmentModel) message.data;
                        Long attachmentId = attachmentModel.id;
                        if (getComposeState().attachmentsById.containsKey(attachmentId)) {
                            getComposeState().attachmentsById.get(attachmentId).contentUri = attachmentModel.contentUri;
                            getComposeState().pendingAttachments.add(attachmentModel);
                        }
                        if (getComposeState().pendingAttachments.size() == getComposeState().attachmentsById.values().size()) {
                            loadDraftAttachments();
                        }
                    }
                }
            };
            MailFacade.getStorage().registerEventListener(attachmentEventListener, "basic_AttachmentDownload");
        }

    }

    // Counts the attachments shown in the panel: local and failed, plus remote and removed when
    // big attachments are on.
    public int getAttachmentCount() {
        if (bigAttachmentEnabled) {
            return getComposeState().localAttachments.size()
                    + getComposeState().failedAttachments.size()
                    + getComposeState().remoteAttachments.size()
                    + getComposeState().removedAttachments.size();
        }
        return getComposeState().localAttachments.size() + getComposeState().failedAttachments.size();
    }


    // Locks or unlocks to, cc and bcc; replyToPanel is unaffected.
    public void setRecipientsEnabled(boolean enabled) {
        toPanel.setEditable(enabled);
        ccPanel.setEditable(enabled);
        bccPanel.setEditable(enabled);
    }

    // Sets the body text, optionally followed by a spacer and the signature.
    public void setContentHtml(String html, boolean addBlankLines) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "840494757")) {
            change.ipc$dispatch("840494757", new Object[]{this, html, Boolean.valueOf(addBlankLines)});
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(html)) {
            stringBuilder.append(html);
        }
        // With addBlankLines false, the text is set alone, with no signature.
        if (!addBlankLines) {
            this.richEditor.setHtml(stringBuilder.toString());
            return;
        }
        int htmlLen = html != null ? html.length() : 0;
        // The spacer is added only after non-empty text that does not end in a newline. For
        // example, "Hello" with signature S gives "Hello<div><br><br><br></div>S".
        if (htmlLen > 0 && !html.endsWith("\n")) {
            stringBuilder.append("<div><br><br><br></div>");
        }
        if (TextUtils.isEmpty(getComposeState().accountName)) {
            this.richEditor.setHtml(stringBuilder.toString());
            return;
        }
        stringBuilder.append(getComposeState().accountName);
        this.richEditor.setHtml(stringBuilder.toString());
    }

    // Puts quoted HTML into the editor below five blank lines and the signature, with its html
    // wrapper removed.
    public void setQuotedContent(String body) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1711416604")) {
            change.ipc$dispatch("-1711416604", new Object[]{this, body});
            return;
        }
        String cleanBody = stripHtmlWrapper(body);
        String signature = getComposeState().accountName;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<div>");
        stringBuilder.append("<br>");
        stringBuilder.append("<br>");
        stringBuilder.append("<br>");
        stringBuilder.append("<br>");
        stringBuilder.append("<br>");
        stringBuilder.append("</div>");
        if (!TextUtils.isEmpty(signature)) {
            stringBuilder.append(signature);
            stringBuilder.append("<br>");
            stringBuilder.append("<br>");
        }
        stringBuilder.append(cleanBody);
        setEditorHtml(stringBuilder.toString());
    }

    // A null or empty subject leaves the field and the title unchanged.
    protected void setSubject(String subject) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "160879612")) {
            change.ipc$dispatch("160879612", new Object[]{this, subject});
        } else if (!TextUtils.isEmpty(subject)) {
            this.subjectEdit.setText(subject);
            if (TextUtils.isEmpty(subject)) {
                setTitle(UiResourceIds.defaultTitle);
            } else {
                setTitle(subject);
            }
        }
    }

    // Creates the state object on first use, so callers never see null.
    protected ComposeUiData getComposeState() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1520346283")) {
            return (ComposeUiData) change.ipc$dispatch("1520346283", new Object[]{this});
        }
        if (this.composeState == null) {
            this.composeState = new ComposeUiData();
        }
        return this.composeState;
    }

    // Adds bcc addresses one at a time, showing the cc/bcc rows after each one.
    protected void addBccAddresses(List<AddressModel> bccAddresses, boolean isFromLocal) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2000177642")) {
            change.ipc$dispatch("-2000177642", new Object[]{this, bccAddresses, Boolean.valueOf(isFromLocal)});
        } else if (bccAddresses != null) {
            checkReceiversLimit(bccAddresses.size());
            for (AddressModel addressModel : bccAddresses) {
                this.bccPanel.addAddressModel(addressModel, isFromLocal);
                onSubjectFocused();
                updateHintVisibility(this.bccPanel, true);
            }
        }
    }

    // Adds bcc entries from "name:address" strings.
    protected void addBccAddressStrings(String[] addressFormats, boolean isFromLocal) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1589740194")) {
            change.ipc$dispatch("1589740194", new Object[]{this, addressFormats, Boolean.valueOf(isFromLocal)});
        } else if (addressFormats != null) {
            checkReceiversLimit(addressFormats.length);
            int length = addressFormats.length;
            for (int i = 0; i < length; i++) {
                String addressFormat = addressFormats[i];
                // "name:address" entries carry a display name before the colon
                if (addressFormat.contains(":")) {
                    int colon = addressFormat.indexOf(":");
                    String displayName = addressFormat.substring(0, colon);
                    this.bccPanel.addAddressWithAlias(addressFormat.substring(colon + 1), displayName, isFromLocal);
                } else {
                    this.bccPanel.addAddressFromText(addressFormat, isFromLocal);
                }
                onSubjectFocused();
            }
        }
    }

    // Adds cc addresses in one call, then shows the cc/bcc rows.
    protected void addCcAddresses(List<AddressModel> ccAddresses, boolean isFromLocal) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "633548552")) {
            change.ipc$dispatch("633548552", new Object[]{this, ccAddresses, Boolean.valueOf(isFromLocal)});
        } else if (ccAddresses != null) {
            checkReceiversLimit(ccAddresses.size());
            this.ccPanel.addAddresses(ccAddresses, isFromLocal);
            onSubjectFocused();
            updateHintVisibility(this.ccPanel, true);
        }
    }

    // Adds cc entries from "name:address" strings, then shows the cc/bcc rows once.
    protected void addCcAddressStrings(String[] ccAddresses, boolean isFromLocal) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1830744976")) {
            change.ipc$dispatch("-1830744976", new Object[]{this, ccAddresses, Boolean.valueOf(isFromLocal)});
        } else if (ccAddresses != null) {
            checkReceiversLimit(ccAddresses.length);
            int length = ccAddresses.length;
            for (int i = 0; i < length; i++) {
                String addressFormat = ccAddresses[i];
                if (addressFormat.contains(":")) {
                    int colon = addressFormat.indexOf(":");
                    String displayName = addressFormat.substring(0, colon);
                    this.ccPanel.addAddressWithAlias(addressFormat.substring(colon + 1), displayName, isFromLocal);
                } else {
                    this.ccPanel.addAddressFromText(addressFormat, isFromLocal);
                }
            }
            onSubjectFocused();
        }
    }

    // Counts to, cc and bcc recipients. If a list throws, the count reached so far is returned.
    public int getRecipientCount() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1893457041")) {
            return ((Integer) change.ipc$dispatch("1893457041", new Object[]{this})).intValue();
        }
        int receivers = 0;
        try {
            receivers = 0 + this.toPanel.getAllRecipient().size();
            receivers += this.ccPanel.getAllRecipient().size();
            receivers = receivers + this.bccPanel.getAllRecipient().size();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
        }
        return receivers;
    }

    // Adds non-null addresses to the merged panel; the limit check counts only to, cc and bcc.
    protected void addReplyToAddresses(List<AddressModel> replyToAddresses, boolean isFromLocal) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "294612759")) {
            change.ipc$dispatch("294612759", new Object[]{this, replyToAddresses, Boolean.valueOf(isFromLocal)});
        } else if (replyToAddresses != null) {
            checkReceiversLimit(replyToAddresses.size());
            for (AddressModel addressModel : replyToAddresses) {
                if (addressModel != null) {
                    this.replyToPanel.addAddressModel(addressModel, isFromLocal);
                }
            }
        }
    }

    // Uses an attachment's file name as the subject when the subject is empty; a non-empty subject
    // is never replaced.
    protected void setSubjectIfEmpty(String subject) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1663638059")) {
            change.ipc$dispatch("1663638059", new Object[]{this, subject});
        } else if (!TextUtils.isEmpty(subject)) {
            String oldSubject = this.subjectEdit.getText().toString();
            if (this.attachmentsPending) {
                if (TextUtils.isEmpty(oldSubject) && !this.autoSaved) {
                    this.subjectEdit.setText(subject);
                }
            } else if (TextUtils.isEmpty(oldSubject)) {
                this.subjectEdit.setText(subject);
            }
        }
    }

    // Back handling.
    public void handleBackPressed() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2126042186")) {
            change.ipc$dispatch("-2126042186", new Object[]{this});
            return;
        }
        // An open more menu is closed first, and nothing else happens.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            return;
        }
        hideKeyboard();
        // Feedback mails close without saving.
        if (this.composeType == ComposeTypeValue.ValueFeedback) {
            resetChangeFlags();
            if (getActivity() != null) {
                getActivity().finish();
                return;
            }
            return;
        }
        try {
            buildNewMail();
            if (getComposeState().newMail != null) {
                // After an edit, the more menu lets the user save or discard. The screen stays
                // open and the flags are reset.
                if (isRecipientsChanged()) {
                    showMoreMenu();
                    resetChangeFlags();
                    return;
                }
                AlimeiFeedbackInterface.Companion.getInstance().showFeedbackDialog(null);
                cancelPendingWork();
            } else if (isRecipientsChanged()) {
                showMoreMenu();
                resetChangeFlags();
                return;
            } else {
                AlimeiFeedbackInterface.Companion.getInstance().showFeedbackDialog(null);
                cancelPendingWork();
            }
        } catch (OutOfMemoryError e) {
            AlimeilLogger.logErrorThrowable("MessageCompose", e);
            if (!isComposeReady()) {
                return;
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        // Without edits, the screen closes.
        Activity activity2 = getActivity();
        if (activity2 != null) {
            activity2.finish();
        }
    }

    // Order matters here: views and web settings first, then the account, which everything below
    // needs, then the intent.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1091820576")) {
            change.ipc$dispatch("-1091820576", new Object[]{this, savedInstanceState});
            return;
        }
        super.onActivityCreated(savedInstanceState);
        setupActionBar();
        initListeners();
        initWebView();
        initWebSettings();
        this.userAccount = getCurrentUserAccount2();
        if (this.userAccount == null) {
            getActivity().finish();
            return;
        }
        // Big attachments need a non-common account with the feature enabled in both configs
        this.bigAttachmentEnabled = !this.userAccount.isCommonAccount()
                && CustomFeatureConfigHelper.isBigAttachmentEnable(this.userAccount.accountName)
                && GeneralFeatureConfigHelper.isBigAttachmentEnable(this.userAccount.accountName);
        this.editorToolBar.setComposeFormatVisible(MailUtils.isValidAccount(this.userAccount.accountName));
        this.toPanel.setAccountId(this.userAccount.getId());
        this.ccPanel.setAccountId(this.userAccount.getId());
        this.bccPanel.setAccountId(this.userAccount.getId());
        this.toPanel.setAccountSizeLimit(this.userAccount.getReceiversLimit());
        this.ccPanel.setAccountSizeLimit(this.userAccount.getReceiversLimit());
        this.bccPanel.setAccountSizeLimit(this.userAccount.getReceiversLimit());
        this.handler = new ComposeHandler();
        // The end-to-end encryption view is shown only when the account has that feature.
        if (CustomFeatureConfigHelper.isEnd2EndEncryptEnable(this.userAccount.accountName)) {
            ((View) findView(ResourceIds.end2EndEncryptView)).setVisibility(View.VISIBLE);
        }
        final Intent intent = getIntent();
        if (intent == null) {
            if (getActivity() != null) {
                getActivity().finish();
                return;
            }
            return;
        }
        if (this.composeState == null) {
            this.composeState = new ComposeUiData();
        }
        this.currentAccountName = this.userAccount.accountName;
        if (this.knownAddresses == null) {
            this.knownAddresses = new HashSet<>();
        }
        // The account address and its aliases are collected so that replies leave them out of the
        // recipients.
        this.knownAddresses.add(this.currentAccountName);
        this.smimeDisplayer = AlimeiSdkProxy.getSmimeDisplayer(this.currentAccountName);
        // The observer is registered before forceReload, so the reload's results reach
        // refreshSmimeCert.
        this.smimeDisplayer.registerObserver(this.displayerObserver);
        this.smimeDisplayer.forceReload();
        // Collect the account's alias addresses, then handle the launch intent either way
        MailUtils.getAliasMails(this.currentAccountName, new Callback2<List<String>>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(List<String> result) {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "-1673987957")) {
                    change.ipc$dispatch("-1673987957", new Object[]{this, result});
                } else if (MessageComposeFragment.this.isComposeReady()) {
                    if (!CollectionUtils2.isCollectionEmpty(result)) {
                        MessageComposeFragment.this.knownAddresses.addAll(result);
                    }
                    MessageComposeFragment.this.loadSignatureAndDispatch(intent);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                IpChange change = $ipChange;
                if (!AndroidInstantRuntime.support(change, "-547790785")) {
                    Logger2.errorWithThrowable("MessageCompose", exception);
                    if (MessageComposeFragment.this.isComposeReady()) {
                        MessageComposeFragment.this.loadSignatureAndDispatch(intent);
                    }
                } else {
                    change.ipc$dispatch("-547790785", new Object[]{this, exception});
                }
            }
        });
    }

    // Routes activity results by request code.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-601627314")) {
            change.ipc$dispatch("-601627314", new Object[]{this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
        } else if (requestCode == 7) {
            refreshAttachments();
            notifyContentChanged();
        } else if (requestCode != 9) {
            switch (requestCode) {
                case 10001:
                case 10002:
                case 10003:
                case 10006:
                    // The picker codes add contacts to the matching panel.
                    this.hasChanges = false;
                    onAddressPicked(requestCode, resultCode, data);
                    notifyContentChanged();
                    break;
                case 10004:
                    this.hasUnsavedChanges = false;
                    break;
                case 10005:
                    this.hasAttachmentChange = false;
                    handleAddressPickResult(requestCode, resultCode, data);
                    notifyContentChanged();
                    break;
                default:
                    // Camera, file and image picker results
                    getComposeState().isDirty = false;
                    // Attachment pickers are handled only on RESULT_OK; a cancelled pick
                    // changes nothing but the dirty flag.
                    if (resultCode == Activity.RESULT_OK) {
                        List<Uri> attachmentUriList = new ArrayList<>();
                        Uri atUri = null;
                        switch (requestCode) {
                            // For code 2, the "camera_file_path" extra is used when that file
                            // exists; otherwise the result's data URI is added.
                            case 2:
                                String filePath = data != null ? data.getStringExtra("camera_file_path") : null;
                                if (filePath != null) {
                                    getComposeState().draftFile = new File(filePath);
                                }
                                if (getComposeState().draftFile == null || !getComposeState().draftFile.exists()) {
                                    getComposeState().isEncrypted = true;
                                    atUri = data != null ? data.getData() : null;
                                    attachmentUriList.add(atUri);
                                    handleAttachments(attachmentUriList);
                                    break;
                                }
                                getComposeState().isEncrypted = true;
                                atUri = Uri.fromFile(getComposeState().draftFile);
                                attachmentUriList.add(atUri);
                                handleAttachments(attachmentUriList);
                                getComposeState().draftFile = null;
                                break;
                            // Codes 3, 4 and 5 add the EXTRA_STREAM list, or the single data URI
                            // when there is no list.
                            case 3:
                            case 4:
                            case 5:
                                if (data == null) {
                                    return;
                                }
                                getComposeState().isEncrypted = true;
                                ArrayList<Uri> uris = data.getParcelableArrayListExtra("android.intent.extra.STREAM");
                                if (uris != null) {
                                    if (uris.size() > 0) {
                                        atUri = uris.get(0);
                                    }
                                    handleAttachments(uris);
                                } else {
                                    atUri = data.getData();
                                    attachmentUriList.add(atUri);
                                    handleAttachments(attachmentUriList);
                                }
                                break;
                            // For code 8, images are inserted into the editor as
                            // "inner_attachment" and also loaded as inline attachments.
                            case 8:
                                if (data == null) {
                                    return;
                                }
                                getComposeState().isEncrypted = true;
                                ArrayList<Uri> imageUris = data.getParcelableArrayListExtra("android.intent.extra.STREAM");
                                if (imageUris != null && imageUris.size() > 0) {
                                    for (int i = 0; i < imageUris.size(); i++) {
                                        Uri uri = imageUris.get(i);
                                        if (uri != null) {
                                            this.richEditor.insertImage(uri.toString(), "inner_attachment");
                                        }
                                    }
                                    atUri = imageUris.get(0);
                                    processAttachmentsInBackground(imageUris, true);
                                }
                                break;
                        }
                        notifyContentChanged();
                        // The first picked file's name, without its extension, becomes the subject
                        // when the subject is empty; for example "IMG_001.jpg" gives "IMG_001".
                        if (atUri != null) {
                            setSubjectIfEmpty(FileUtils2.getFileNameWithoutExtension(getActivity(), atUri));
                        }
                        break;
                    }
                    break;
            }
        } else {
            onTimingSendResult(data, resultCode);
        }
    }

    // Only a denied storage permission clears the pending URIs; a media permission denial keeps
    // them.
    @Override
    public void onDenied(List<String> permissions, boolean isCallback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2050747967")) {
            change.ipc$dispatch("-2050747967", new Object[]{this, permissions, Boolean.valueOf(isCallback)});
            return;
        }
        super.onDenied(permissions, isCallback);
        if (!CollectionUtils2.isCollectionEmpty(permissions) && permissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
            this.pendingUris.clear();
        }
    }

    // Releases the web views, the listeners and the shared state.
    @Override
    public void onDestroy() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1329119667")) {
            change.ipc$dispatch("1329119667", new Object[]{this});
            return;
        }
        super.onDestroy();
        // The flags and inline lists are cleared before the state object is dropped.
        getComposeState().isRead = false;
        getComposeState().isSigned = false;
        getComposeState().isEncrypted = false;
        getComposeState().viewCache.clear();
        getComposeState().failedAttachments.clear();
        getComposeState().uploadingAttachments.clear();
        ViewUtils2.destroyWebView(this.titleBarWebView);
        this.titleBarWebView = null;
        ViewUtils2.destroyWebView(this.richEditor);
        this.richEditor = null;
        this.composeState = null;
        if (this.smimeDisplayer != null) {
            this.smimeDisplayer.unregisterObserver(this.displayerObserver);
        }
        if (this.attachmentEventListener != null) {
            MailFacade.getStorage().unregisterEventListener(this.attachmentEventListener);
            this.attachmentEventListener = null;
        }
    }

    // On the target-33 path, both media permissions must be granted; otherwise the storage
    // permission is enough.
    @Override
    public void onGranted(List<String> permission, boolean isCallback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "55683825")) {
            change.ipc$dispatch("55683825", new Object[]{this, permission, Boolean.valueOf(isCallback)});
            return;
        }
        super.onGranted(permission, isCallback);
        if (CommonUtils.needCompatTarget33(getAppContext()) && !CollectionUtils2.isCollectionEmpty(permission) && permission.contains("android.permission.READ_MEDIA_VIDEO") && permission.contains("android.permission.READ_MEDIA_IMAGES")) {
            processPickedUris(this.pendingUris);
        } else if (!CollectionUtils2.isCollectionEmpty(permission) && permission.contains("android.permission.READ_EXTERNAL_STORAGE")) {
            processPickedUris(this.pendingUris);
        }
    }

    // Pauses both web views when they still exist.
    @Override
    public void onPause() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1966237751")) {
            change.ipc$dispatch("1966237751", new Object[]{this});
            return;
        }
        super.onPause();
        if (this.titleBarWebView != null) {
            this.titleBarWebView.onPause();
        }
        if (this.richEditor != null) {
            this.richEditor.onPause();
        }
    }

    // Resumes both web views when they still exist.
    @Override
    public void onResume() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1823352656")) {
            change.ipc$dispatch("-1823352656", new Object[]{this});
            return;
        }
        super.onResume();
        if (this.titleBarWebView != null) {
            this.titleBarWebView.onResume();
        }
        if (this.richEditor != null) {
            this.richEditor.onResume();
        }
    }

    // Views are found here, before onActivityCreated wires the account to them.
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1792674868")) {
            change.ipc$dispatch("-1792674868", new Object[]{this, view, savedInstanceState});
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    // Keeps the launch intent and the host listener; the no-argument constructor builds the inner
    // listeners first.
    public MessageComposeFragment(Intent intent, ComposeListener callback) {
        this();
        initialIntent = intent;
        this.callback = callback;
    }

    // Inserts an image into the editor as "inner_attachment"; a null URI inserts nothing.
    private void addAttachmentUri(Uri uri) {
        if (uri == null) {
            return;
        }
        richEditor.insertImage(uri.toString(), "inner_attachment");
    }

    /**
     * 超出大小限制
     *
     * @return: true | false
     */
    private boolean isOverSizeLimit() {
        return getTotalSize() > 4294967296L;
    }

    // Picks the picture attachments among the inline failed list; these are the ones the compress
    // menu applies to.
    private ArrayList<AttachmentModel> getCompressedAttachments() {
        return MailSendUtils.getPictureAttachments(getComposeState().failedAttachments);
    }

    /**
     * 获取邮件总的大小
     *
     * @return: mail total size
     */
    private long getTotalSize() {
        // Remote plus removed big attachments.
        return getBodySize() + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().removedAttachments);
    }

    // The guard used by every asynchronous callback: true only while the fragment is attached to
    // an activity.
    private boolean isComposeReady() {
        return getActivity() != null && isAdded();
    }

    protected TextView toHintView;

    private View buttonLayout;

    private boolean quickReplyCleared;

    private boolean isSubjectValid() {
        return MailSendUtils.isContentOverSize(getEditorHtml());
    }

    private boolean isBodyValid() {
        return MailSendUtils.isTextOverLength(subjectEdit.getText().toString());
    }

    private Intent getIntent() {
        return initialIntent;
    }

    // Only remote big attachments count here.
    private long getBodySize() {
        return MailAttachmentUtils.getTotalAttachmentSize(getComposeState().remoteAttachments);
    }

    private void updateHintVisibility(RecipientsAddressPanel recipientEditor, boolean showHint) {
    }

    // A null source mail fills no recipients.
    private void applyComposeType(ComposeTypeValue composeTypeValue, MailDetailModel detail) {
        if (detail == null) {
            return;
        }

        fetchReplyDetails(composeTypeValue, detail);
    }

    private void attachAsInline(AttachmentModel attachment) {
        addAttachment(attachment, true);
    }

    // Waits 20 ms so the editor has laid out before the scroll is computed.
    private void postDelayedAction(final int scrollTo) {
        richEditor.postDelayed(() -> adjustScrollForKeyboard(scrollTo), 20);
    }

    private void attachAsRegular(AttachmentModel attachment) {
        addAttachment(attachment, false);
    }

    // The step trySend runs after the size prompt.
    private void refreshComposeState() {
        sendMessageAction();
    }



    // Shows the urgent-send bar when urgent send is on.
    private void setBottomBarVisible(boolean visible) {
        bottomBarView2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Caches an attachment under its id for inline image rewriting.
    private void cacheAttachment(AttachmentModel attachment) {
        getComposeState().attachmentsById.put(attachment.id, attachment);
    }

    // Resets the body to the signature alone.
    private void clearSubject() {
        fillHtmlBody(null);
    }

    // Reads the current account from MailFacade.
    private UserAccountModel getCurrentUserAccount2() {
        return MailFacade.getAccountApi().getCurrentUserAccount();
    }
    // Restores a cached compose state for the recover action, replacing the current one.
    private void loadComposeConfig() {
        ComposeUiData.loadCached(new Callback2<ComposeUiData>() {
            @Override
            public void onSuccess(ComposeUiData composeConfig) {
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

    // isEncrypted is the flag that edits set and resetChangeFlags clears; true makes back press
    // offer save or discard.
    private boolean isRecipientsChanged() {
        return getComposeState().isEncrypted;
    }

    private void updateAddress(AddressModel recipientModel, boolean add) {
    }

    // Replaces the attachment's contentUri with the URI that compressAttachmentImage returns for
    // compressType.
    private void compressAttachmentUri(AttachmentModel attachment) {
        attachment.contentUri = MailSendUtils.compressAttachmentImage(attachment.contentUri, attachment.contentType,
                attachment.name, userAccount.getId(), compressType);
    }

    // COMPOSE_RESULT makes ComposeHandler save the state; COMPOSE_FINISH makes it close the
    // screen.
    private static final int COMPOSE_RESULT = 101;
    private static final int COMPOSE_FINISH = 100;
    private TextView fromView;

    //--- E: 编辑邮件标题及内容 ---

    //--- 类初始化 ---
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the compose layout without attaching it; the base class adds it.
        return inflater.inflate(LayoutIds2.fragment_compose_message, container, false);
    }

    @Override
    public boolean canSlide(float x, float y) {
        // The base call runs, but swiping back is always refused on this screen.
        super.canSlide(x, y);
        return false;
    }

    @Override
    protected boolean isActionBarOverlay() {
        // The action bar overlays the content.
        return true;
    }

    // Body edits made once compose is ready mark the mail changed, as recipient edits do.
    private void onEditorTextChanged(String text) {
        if (!isComposeReady()) {
            return;
        }
        getComposeState().isEncrypted = true;
        notifyContentChanged();
    }

    // Remembers which recipient field (its picker request code) an add-field item opened.
    private void setComposeStatus(int status) {
        getComposeState().selectedIndex = status;
    }

    // There is no image editor in the app: the image goes to one that handles ACTION_EDIT.
    private void openImageEditor(Uri imageUri) {
        // The grant flags let the external editor read and write the image URI.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(imageUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils2.showShortToast(getActivity(), R.string.mailui_open_attachment_failed);
        }
    }

    //--- 初始化参数 ---
    protected void notifyContentChanged() {

    }

    // Loads attachments from URIs on a worker thread and applies each result on the UI thread.
    public class AttachmentLoadTask implements Runnable {

        private List<Uri> attachmentUris;
        private boolean inlineMode;

        AttachmentLoadTask(List<Uri> attachmentUris, boolean inlineMode) {
            this.attachmentUris = attachmentUris;
            this.inlineMode = inlineMode;
        }

        // The screen may close while the loop runs; then getActivity is null and nothing is posted.
        private void runOnUi(Runnable r) {
            // runOnUiThread from the worker queues the runnable, so the results apply in loop
            // order.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(r);
            }
        }

        /**
         * After the loop, the attachment panel is reloaded once.
         */
        private void finishAttaching() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (!isComposeReady()) {
                        return;
                    }
                    refreshSmimeCertDetail();
                }
            });
        }

        /**
         * Queued after the add runnable, so the refresh sees the new attachment.
         */
        private void onAttachmentAdded(Uri uri) {
            runOnUi(new Runnable() {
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
            // An empty list or a detached fragment loads nothing.
            if (attachmentUris == null || attachmentUris.isEmpty()) {
                return;
            }
            if (!isComposeReady()) {
                return;
            }
            for (Uri uri : attachmentUris) {
                // inlineMode only affects how the model is built; each accepted model is added
                // through attachAsInline.
                AttachmentModel attachmentModel = createAttachmentFromUri(uri, inlineMode);
                if (attachmentModel == null) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showShortToast(AliMailSDK.getContext(), UiResourceIds.attachment_add_failed);
                        }
                    });
                } else if (attachmentModel.size > userAccount.getAttachSizeLimit()) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showShortToast(
                                    AliMailSDK.getContext(),
                                    AliMailSDK.getContext().getString(
                                            UiResourceIds.attachment_size_limit_exceeded,
                                            Long.valueOf(userAccount.getAttachSizeLimit() / 1024L / 1024L)));
                        }
                    });
                } else {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (!isComposeReady()) {
                                return;
                            }
                            attachAsInline(attachmentModel);
                        }
                    });
                    onAttachmentAdded(uri);
                }
            }
            finishAttaching();
        }
    }

    // Handles the save and finish messages on the main thread.
    public class ComposeHandler extends Handler {

        private ComposeHandler() {}

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, then the codes below.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case COMPOSE_RESULT:
                    if (!isComposeReady()) {
                        return;
                    }
                    List<AttachmentModel> attList = new ArrayList<AttachmentModel>();
                    attList.addAll(getComposeState().localAttachments);
                    attList.addAll(getComposeState().attachmentsById.values());
                    String body = "";
                    if (getComposeState().isSent || getComposeState().isDeleted || getComposeState().isStarred || composeType == ComposeTypeValue.ValueEditDraft) {
                        body = getEditorHtml();
                        for (AttachmentModel attachment : attList) {
                            body = body.replace("src=\"" + attachment.contentUri + "\"", "src=\"cid:" + attachment.contentId + "\"");
                        }
                    } else {
                        body = getEditorHtml();
                        // Otherwise the editor HTML is used as it is, with the device footer
                        // appended for feedback.
                        if (composeType == ComposeTypeValue.ValueFeedback) {
                            body += "<div><br><br></div>" + buildDeviceInfoHtml();
                        }
                    }
                    // The state is passed to saveAsync with to, cc and bcc, the subject and the
                    // body.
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
                    // There is no readiness check here, so this message must not arrive after the
                    // fragment detaches.
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }
}
