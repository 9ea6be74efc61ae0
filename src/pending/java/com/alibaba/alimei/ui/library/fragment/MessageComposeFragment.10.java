package com.alibaba.alimei.ui.library.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.account.api.Callback2;
import app.util4.CollectionUtils2;
import com.alibaba.alimei.biz.base.ui.library.utils.MailSendUtils;
import com.alibaba.alimei.biz.base.ui.library.widget.ComposeScrollView;
import com.alibaba.alimei.biz.base.ui.library.widget.EditorToolBar;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.feedbackinterface.AlimeiFeedbackInterface;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.displayer.AbsSmimeDisplayer;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.popup.SlideFromBottomPopupWindow;
import com.alibaba.mail.base.widget.RichEditor;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import app.compose.ComposeUiData;
import app.account2.GeneralFeatureConfigHelper;
import app.log3.AlimeilLogger;
import app.log4.Logger2;
import app.account.util.MailUtils;
import app.mail.render.AddressDragHandler;
import app.account4.AlimeiSdkProxy;
import app.util2.FileUtils2;
import app.util2.ViewUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends BaseFragment {
    // When this holds a handler that supports a method's id, every method below forwards its
    // arguments to it and returns at once, skipping its own body.
    private static transient IpChange $ipChange;
    private TitleBarWebView titleBarWebView;
    private boolean draftSaved;
    private AbsSmimeDisplayer smimeDisplayer;
    private RecipientsAddressPanel replyToPanel;
    private UserAccountModel userAccount;
    protected RecipientsAddressPanel toPanel;
    protected RecipientsAddressPanel ccPanel;
    protected RecipientsAddressPanel bccPanel;
    private EditorToolBar editorToolBar;
    private ComposeUiData composeState;
    private Handler handler;
    private ComposeScrollView scrollView;
    private TextView hintView;
    protected EditText subjectEdit;
    private RichEditor richEditor;
    private String draftMessageId;
    private SlideFromBottomPopupWindow popupWindow;
    // The account's own address plus its alias addresses, filled in onActivityCreated.
    private Set<String> knownAddresses;
    private String currentAccountName;
    private boolean bigAttachmentEnabled;
    // Attachments are sent uncompressed unless another type is chosen.
    private MailSendUtils.CompressType compressType = MailSendUtils.CompressType.ORIGIN;
    public boolean hasChanges = false;
    public boolean hasUnsavedChanges = false;
    public boolean hasAttachmentChange = false;
    private boolean attachmentsPending = false;
    private boolean autoSaved = false;
    private final AddressDragHandler attachmentState = new AddressDragHandler();
    private List<Uri> pendingUris = new ArrayList<>();
    private ComposeTypeValue composeType = ComposeTypeValue.NewMail;
    private final RichEditor.TextChangeListener editorListener;

    // How the compose screen was opened; back handling treats ValueFeedback differently.
    protected enum ComposeTypeValue {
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

    // Sets the editor body. A null or empty html gives an empty body. With addBlankLines,
    // non-empty html not ending in a newline gets three line breaks, then the account name is
    // appended when set. Example: html "Hi" and accountName "a@b" give
    // "Hi<div><br><br><br></div>a@b".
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
        if (!addBlankLines) {
            this.richEditor.setHtml(stringBuilder.toString());
            return;
        }
        int htmlLen = html != null ? html.length() : 0;
        // htmlLen is above 0 only when html is non-null, so endsWith cannot hit a null.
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

    // Builds a reply or forward body: five blank lines for the user's text, then the account name
    // with two breaks if it is set, then the quoted body with its outer wrapper removed.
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

    // A null or empty subject leaves both the field and the title unchanged.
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

    // Created on demand; onDestroy nulls it, so a later call gets a fresh empty state instead of
    // null.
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

    // Adds bcc models one by one. Null list is ignored.
    protected void addBccAddresses(List<AddressModel> bccAddresses, boolean isFromLocal) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2000177642")) {
            change.ipc$dispatch("-2000177642", new Object[]{this, bccAddresses, Boolean.valueOf(isFromLocal)});
        } else if (bccAddresses != null) {
            // The limit is checked against the incoming count before anything is added.
            checkReceiversLimit(bccAddresses.size());
            for (AddressModel addressModel : bccAddresses) {
                this.bccPanel.addAddressModel(addressModel, isFromLocal);
                onSubjectFocused();
                updateHintVisibility(this.bccPanel, true);
            }
        }
    }

    // Accepts plain addresses or "name:address" entries.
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

    // Same parsing as the bcc variant, but the focus update runs once after all entries.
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

    // Counts to, cc and bcc recipients; reply-to is not included. If a panel throws, the total
    // counted so far is returned, for example only the to count when cc fails.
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

    // Null entries are skipped, though they still count toward the limit check.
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

    // Never overwrites a subject already present. While attachments are pending, it also leaves
    // the subject alone once an auto-save has run.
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

    // Back handling order: an open popup is dismissed and consumes the press, the feedback compose
    // closes without building a mail, and any other compose stays open with the menu shown if
    // recipients changed.
    public void handleBackPressed() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2126042186")) {
            change.ipc$dispatch("-2126042186", new Object[]{this});
            return;
        }
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            return;
        }
        hideKeyboard();
        if (this.composeType == ComposeTypeValue.ValueFeedback) {
            resetSendFlags();
            if (getActivity() != null) {
                getActivity().finish();
                return;
            }
            return;
        }
        try {
            buildNewMail();
            if (getComposeState().newMail != null) {
                if (isRecipientsChanged()) {
                    showMoreMenu();
                    resetSendFlags();
                    return;
                }
                AlimeiFeedbackInterface.companion.getInstance().showFeedbackDialog(null);
                cancelPendingWork();
            } else if (isRecipientsChanged()) {
                showMoreMenu();
                resetSendFlags();
                return;
            } else {
                AlimeiFeedbackInterface.companion.getInstance().showFeedbackDialog(null);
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
        Activity activity2 = getActivity();
        if (activity2 != null) {
            activity2.finish();
        }
    }

    // Setup order matters: a missing account or intent finishes the activity before any intent
    // dispatch, and the panels get the account id and receivers limit before any address is added.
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
        // Everything below reads userAccount, so the fragment ends here rather than continuing
        // with a null account.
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
        if (CustomFeatureConfigHelper.isEnd2EndEncryptEnable(this.userAccount.accountName)) {
            ((View) findView(ResourceIds.end2EndEncryptView)).setVisibility(0);
        }
        final Intent intent = getIntent();
        if (intent == null) {
            if (getActivity() != null) {
                getActivity().finish();
                return;
            }
            return;
        }
        // The launch intent is dispatched only after the alias lookup returns, so the state and
        // the address set must already exist here.
        if (this.composeState == null) {
            this.composeState = new ComposeUiData();
        }
        this.currentAccountName = this.userAccount.accountName;
        if (this.knownAddresses == null) {
            this.knownAddresses = new HashSet<>();
        }
        // The account's own address is known at once; its aliases are added only when the lookup
        // succeeds.
        this.knownAddresses.add(this.currentAccountName);
        this.smimeDisplayer = AlimeiSdkProxy.getSmimeDisplayer(this.currentAccountName);
        // The observer is registered before forceReload so a notification raised by the reload is
        // not missed.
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
                    getComposeState().dirty = false;
                    // Attachment pickers are handled only on RESULT_OK (-1); a cancelled pick
                    // changes nothing but the dirty flag.
                    if (resultCode == -1) {
                        List<Uri> attachmentUriList = new ArrayList<>();
                        Uri atUri = null;
                        switch (requestCode) {
                            case 2:
                                // The file written by the camera is preferred when it exists;
                                // otherwise the returned data uri is used.
                                String filePath = data.getStringExtra("camera_file_path");
                                if (filePath != null) {
                                    getComposeState().draftFile = new File(filePath);
                                }
                                if (getComposeState().draftFile == null || !getComposeState().draftFile.exists()) {
                                    getComposeState().isEncrypted = true;
                                    atUri = data.getData();
                                    attachmentUriList.add(atUri);
                                    handleAttachments(attachmentUriList);
                                    break;
                                }
                                getComposeState().isEncrypted = true;
                                atUri = Uri.fromFile(getComposeState().draftFile);
                                attachmentUriList.add(atUri);
                                handleAttachments(attachmentUriList);
                                // Cleared after use so the next capture does not reattach this
                                // file.
                                getComposeState().draftFile = null;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                if (data == null) {
                                    return;
                                }
                                getComposeState().isEncrypted = true;
                                // A multi-select STREAM list takes precedence over the single data
                                // uri; the first item names the subject.
                                ArrayList<Uri> uris = data.getParcelableArrayListExtra("android.intent.extra.STREAM");
                                if (uris != null) {
                                    if (uris.size() > 0) {
                                        atUri = (Uri) uris.get(0);
                                    }
                                    handleAttachments(uris);
                                } else {
                                    atUri = data.getData();
                                    attachmentUriList.add(atUri);
                                    handleAttachments(attachmentUriList);
                                }
                                break;
                            case 8:
                                if (data == null) {
                                    return;
                                }
                                getComposeState().isEncrypted = true;
                                // Picked images are inserted inline into the editor and also
                                // processed as attachments; only the first image is used for the
                                // subject.
                                ArrayList<Uri> imageUris = data.getParcelableArrayListExtra("android.intent.extra.STREAM");
                                if (imageUris != null && imageUris.size() > 0) {
                                    for (int i = 0; i < imageUris.size(); i++) {
                                        Uri uri = (Uri) imageUris.get(i);
                                        if (uri != null) {
                                            this.richEditor.insertImage(uri.toString(), "inner_attachment");
                                        }
                                    }
                                    atUri = (Uri) imageUris.get(0);
                                    processAttachmentsInBackground(imageUris, true);
                                }
                                break;
                        }
                        notifyContentChanged();
                        // The subject is filled from the first attachment's file name only when
                        // the user has not typed one.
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

    @Override
    public void onDenied(List<String> permissions, boolean isCallback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2050747967")) {
            change.ipc$dispatch("-2050747967", new Object[]{this, permissions, Boolean.valueOf(isCallback)});
            return;
        }
        super.onDenied(permissions, isCallback);
        // Pending uris are dropped when storage read is denied, so a later grant does not process
        // a stale selection.
        if (!CollectionUtils2.isCollectionEmpty(permissions) && permissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
            this.pendingUris.clear();
        }
    }

    @Override
    public void onDestroy() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1329119667")) {
            change.ipc$dispatch("1329119667", new Object[]{this});
            return;
        }
        // Flags and caches are reset and both web views destroyed; the references are then nulled,
        // which is why pause and resume check them for null.
        super.onDestroy();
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
        // Nulled so any later getComposeState call starts from an empty state.
        this.composeState = null;
        if (this.smimeDisplayer != null) {
            this.smimeDisplayer.unregisterObserver(this.displayerObserver);
        }
    }

    @Override
    public void onGranted(List<String> permission, boolean isCallback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "55683825")) {
            change.ipc$dispatch("55683825", new Object[]{this, permission, Boolean.valueOf(isCallback)});
            return;
        }
        super.onGranted(permission, isCallback);
        // Under target 33 compatibility both media permissions must be granted together; otherwise
        // the storage read permission alone releases the pending uris.
        if (CommonUtils.needCompatTarget33(getAppContext()) && !CollectionUtils2.isCollectionEmpty(permission) && permission.contains("android.permission.READ_MEDIA_VIDEO") && permission.contains("android.permission.READ_MEDIA_IMAGES")) {
            processPickedUris(this.pendingUris);
        } else if (!CollectionUtils2.isCollectionEmpty(permission) && permission.contains("android.permission.READ_EXTERNAL_STORAGE")) {
            processPickedUris(this.pendingUris);
        }
    }

    @Override
    public void onPause() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1966237751")) {
            change.ipc$dispatch("1966237751", new Object[]{this});
            return;
        }
        super.onPause();
        // These can already be null after onDestroy.
        if (this.titleBarWebView != null) {
            this.titleBarWebView.onPause();
        }
        if (this.richEditor != null) {
            this.richEditor.onPause();
        }
    }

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
}
