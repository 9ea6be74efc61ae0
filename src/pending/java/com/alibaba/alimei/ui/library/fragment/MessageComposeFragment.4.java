package com.alibaba.alimei.ui.library.fragment;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.util.AccountUtils;
import app.account.util.DialogFactory;
import app.account.util.MailAttachmentUtils;
import app.account.util.MailUtils;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.ComposeScrollView;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.ReplyMailModel;
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.StringRes;
import com.alibaba.alimei.ui.library.utils.MailReplyUtils;
import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.DragRectView;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.RichEditor;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.compose.ComposeUiData;
import app.event.EventListener;
import app.log4.Logger2;
import app.task.TaskRunnerFactory;
import app.util4.CollectionUtils;
import app.util4.MainHandler;
import app.util4.SimpleCallback;
import app.util2.DimensionUtils;
import app.util2.FileUtils2;
import app.util2.KeyboardUtils;
import app.util2.ViewUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageComposeFragment extends BaseFragment {
  private static transient /* synthetic */ IpChange $ipChange;

  public static final String EXTRA_DRAFT_ID;

  public static final String ARG_MAIL_ID;

  private final NewMailModel newMailModel = new NewMailModel();
  private boolean attachmentsVisible = false;
  protected TextView senderText;
  private ComposeScrollView scrollView;
  private LinearLayout contentLayout;
  private TextView addCcText;
  private IconFontTextView addCcIcon;
  private IconFontTextView addBccIcon;
  private View bottomBarView;
  private View attachButton;
  private RichEditor richEditor;
  private IconFontTextView attachIcon;
  private View attachmentContainer2;
  private TextView hintView;
  private DragRectView dragRectView;
  private IconFontTextView bccIconView;
  private AttachmentHorizontalListPanel attachmentPanel;
  private ComposeUiData composeUiData;

  // URIs waiting for the permission result.
  private List<Uri> pendingUris = new ArrayList<>();

  private String draftMessageId;

  private Handler handler;
  private UserAccountModel userAccount;
  // Addresses removed from reply recipient lists.
  private Set<String> knownAddresses;
  private boolean composeReady;

  private final View.OnFocusChangeListener focusChangeListener;
  AttachmentHorizontalListPanel.OnAttachmentItemListener attachmentListener;
  RecipientsAddressPanel.OnAddressChangedListener addressChangedListener;
  private RecipientsAddressPanel.OnPanelActionListener panelActionListener;
  private EventListener eventListener;
  ComposeListener callback;


  protected enum ComposeTypeValue {
    NewMail,
    ValueShareEmail,
    ValueReply, // 回复
    ValueReplyAll, // 回复全部
    ValueFeedback,
    ValueEditDraft, // 编辑草稿
    ValueForward, // 转发
    ValueRecover,
    ValueAttachmentForward, // 附件转发
  }

  private ComposeTypeValue composeType = ComposeTypeValue.NewMail;

  private SmimeCertDetailModel smimeCertDetail;

  public interface ComposeListener {
    void onAddressPicked(AddressModel address);

    void onToolbarAction(int type);

    void onAttachmentAction(String account, ArrayList<AttachmentModel> attachmentList,
        int actionId, int key, AttachmentHorizontalListPanel panel);

    void onActionSelected(int type);
  }

  // Reply and reply-all ask the server for recipient lists and show a loading dialog while
  // waiting. If the server returns null or fails, recipients are taken from the local detail
  // instead. Addresses in knownAddresses are removed from every server list. Other compose types
  // go straight to the local fill.
  private void fetchReplyDetails(ComposeTypeValue type, final MailDetailModel detail) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "421017680")) {
      $ipChange.ipc$dispatch("421017680", new Object[] { this, type, detail });
      return;
    }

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

          // The callback can arrive after the fragment stopped being ready, so the result is
          // dropped.
          if (!isComposeReady()) {
            return;
          }

          getBaseActivity().dismissLoadingDialog();
          if (replyMail != null) {
            addRecipients(MailUtils.excludeAddresses(replyMail.getTo(), knownAddresses), false);
            addCcAddresses(MailUtils.excludeAddresses(replyMail.getCc(), knownAddresses), false);
            addBccAddresses(MailUtils.excludeAddresses(replyMail.getBcc(), knownAddresses), false);
          } else {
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

          getBaseActivity().dismissLoadingDialog();
          fillRecipientsFromModel(type, detail);
          updateOpsItemsState();
          focusFirstEmptyField(detail);
        }
      };
      if (ComposeTypeValue.ValueReplyAll == type) {
        MailReplyUtils.replyAllMail(userAccount.accountName, detail.serverId, callback);
      } else {
        MailReplyUtils.replyMail(userAccount.accountName, detail.serverId, callback);
      }
    } else {
      fillRecipientsFromModel(type, detail);
    }
  }

  // Adds up all four attachment collections, for example 1 MB + 2 MB + 0 + 3 MB = 6 MB. Keyed
  // attachments are counted through their map values.
  private long calculateDraftSize() {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "1741054712")) {
      return (long) $ipChange.ipc$dispatch("1741054712", new Object[] { this });
    }

    return MailAttachmentUtils.getTotalAttachmentSize(getComposeState().attachments)
        + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().originalAttachments)
        + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().attachmentsByKey.values())
        + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().extraAttachments);
  }

  // Checks readiness again because the fragment may have changed state while the background scan
  // ran.
  private void addPickedUris(ArrayList<Uri> uris) {
    if (!isComposeReady()) {
      return;
    }

    handleAttachments(uris);
  }

  // Forward gets no primary recipients from the detail. Otherwise Reply-To wins over From. Only
  // reply-all removes knownAddresses and also adds To, Cc and Bcc. Plain reply adds the list as
  // is. Other types add nothing. A null model adds nothing.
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
    if (type != ComposeTypeValue.ValueForward) {
      if (!CollectionUtils.isCollectionEmpty(model.replyTo)) {
        recipientList.addAll(model.replyTo);
      } else if (model.from != null) {
        recipientList.add(model.from);
      }
    }

    if (type == ComposeTypeValue.ValueReplyAll) {
      if (!CollectionUtils.isCollectionEmpty(model.to)) {
        recipientList.addAll(model.to);
      }

      List<AddressModel> toList = MailUtils.excludeAddresses(recipientList, knownAddresses);
      List<AddressModel> ccList = MailUtils.excludeAddresses(model.cc, knownAddresses);
      List<AddressModel> bccList = MailUtils.excludeAddresses(model.bcc, knownAddresses);

      List<AddressModel> replyToList = MailUtils.excludeAddresses(model.replyTo, knownAddresses);
      addRecipients(replyToList, false);
      addRecipients(toList, false);
      addCcAddresses(ccList, false);
      addBccAddresses(bccList, false);
    } else if (type == ComposeTypeValue.ValueReply) {
      if (!CollectionUtils.isCollectionEmpty(recipientList)) {
        addRecipients(recipientList, false);
      }
    }
  }

  // Drop items without a URI add null entries here; those are skipped later in collectValidFiles.
  // A null ClipData produces an empty list and clears any pending URIs.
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
        uris.add(item.getUri());
      }
    }
    requestAttachmentPermission(uris);
  }

  // Runs on the background task. Only URIs that map to a file path that exists on disk are kept,
  // in their original order. Null URIs are skipped. The result is handed back to the main thread.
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

    MainHandler.getInstance().post(() -> addPickedUris(validFiles));
  }

  // Each call replaces the pending list, so URIs from an earlier request that was never answered
  // are dropped. An empty or null list leaves nothing pending and asks for no permission. The
  // Android 13 media permissions are requested when the compat check says so; otherwise the
  // storage permission is requested.
  private void requestAttachmentPermission(List<Uri> uris) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "1098163679")) {
      $ipChange.ipc$dispatch("1098163679", new Object[] { this, uris });
      return;
    }

    pendingUris.clear();
    if (CollectionUtils.isCollectionEmpty(uris)) {
      return;
    }

    pendingUris.addAll(uris);
    String[] permissions;
    if (CommonUtils.needCompatTarget33(getAppContext())) {
      permissions = new String[] { Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO };
    } else {
      permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
    }

    requestPermission(permissions);
  }

  // For a valid account only the regular, extra and local lists are counted. Otherwise the full
  // four-collection total is used.
  private long getEstimatedSize() {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "1286913226")) {
      return (long) $ipChange.ipc$dispatch("1286913226", new Object[] { this });
    }

    if (AccountUtils.isValidAccount(userAccount.accountName)) {
      return MailAttachmentUtils.getTotalAttachmentSize(getComposeState().attachments)
          + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().extraAttachments)
          + MailAttachmentUtils.getTotalAttachmentSize(getComposeState().localAttachments);
    } else {
      return calculateDraftSize();
    }
  }

  // The save runs asynchronously and reports through the callback. Pending work is cancelled right
  // after the save is issued, not after it completes.
  private void saveDraft(Callback2 callback) {
    AlimeiSdkProxy.getMailApi(userAccount.accountName).saveMailDraft(newMailModel, true, callback);
    cancelPendingWork();
  }

  // At most one of the four icons is visible. INVISIBLE keeps each icon's layout space, and a view
  // matching none of them hides all four.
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

  // File checks run on a named background task, never on the caller's thread. An empty or null
  // list starts no task.
  private void processPickedUris(List<Uri> uris) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-1339329385")) {
      $ipChange.ipc$dispatch("-1339329385", new Object[] { this, uris });
      return;
    }

    if (CollectionUtils.isCollectionEmpty(uris)) {
      return;
    }

    ArrayList<Uri> validFiles = new ArrayList<>();
    TaskRunnerFactory.createNamed("MessageCompose").execute(() -> collectValidFiles(uris, validFiles));
  }

  // Returns true for every event because a view that does not accept ACTION_DRAG_STARTED receives
  // no further events for that drag. The overlay is shown for the whole drag, highlighted while
  // the pointer is inside, and hidden when the drag ends.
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

  // Only forwarding copies the original mail's attachments, and a null attachment list adds
  // nothing.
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
          attachAsRegular(attachment);
        }
      }
    }
  }

  // Returns -1 when the package cannot be found.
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

  // Focuses the editor only when it does not already have focus. The keyboard is requested 100 ms
  // later.
  private void clearEditorFocus(View view) {
    if (richEditor != null && !richEditor.hasFocus()) {
      richEditor.focusEditor();
      KeyboardUtils.showKeyboardDelayed(richEditor, 100L);
    }
  }

  // The soft keyboard is requested only while the input method reports active.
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

  // Returns an empty string when the package cannot be found.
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

  // Converts the keyboard height from dp to px and scrolls so the area below the attach button
  // stays visible. With 2 px per dp, a 300 dp keyboard is 600 px. If the attach button is 100 px
  // tall and getScrollRange returns 40, scrollRange is 60 and the target is 600 - 60 = 540. The
  // target is never below 0. It only runs while the activity is alive and the editor has focus.
  private void adjustScrollForKeyboard(int keyboardHeight) {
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

  // Does nothing when no listener is set. Action id 7 is passed through unchanged.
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

  // Runs in two passes so a batch is all-or-nothing on size. The first pass only checks the limit,
  // and if any file is too large it shows the dialog and returns before the second pass adds
  // anything. URIs with a null or empty path, and files for which no attachment can be built, are
  // skipped in both passes.
  private void addAttachments(List<Uri> uriList) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-18187394")) {
      $ipChange.ipc$dispatch("-18187394", new Object[] { this, uriList });
      return;
    } else if (CollectionUtils.isCollectionEmpty(uriList)) {
      return;
    }

    long totalSize = getBodySize();
    Set<String> addedUris = new HashSet<>(getComposeState().localAttachmentUris);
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
    }

    for (Uri uri : uriList) {
      if (uri == null || TextUtils.isEmpty(uri.getPath())) {
        continue;
      }

      String uriStr = uri.toString();
      if (getComposeState().localAttachmentUris.contains(uriStr)) {
        continue;
      }

      // The URI string is recorded before the attachment is built. A URI whose attachment comes
      // back null still counts as added and is skipped on later calls.
      getComposeState().localAttachmentUris.add(uriStr);
      AttachmentModel attachment =
              MailAttachmentUtils.createAttachmentFromUri(uri, 2);
      if (attachment == null) {
        continue;
      }
      getComposeState().localAttachments.add(attachment);
    }
    // Refreshed once after the whole batch rather than once per file.
    refreshComposeUi();
  }

  // Focus is set before the extras are checked, so it happens even when the intent is invalid. The
  // mail detail is loaded first and then the attachment by id. Each step drops its result if the
  // fragment is no longer ready. Failures are only logged. draftMessageId holds the intent's
  // server id here.
  private void handleForwardIntent(Intent intent) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-170455151")) {
      $ipChange.ipc$dispatch("-170455151", new Object[] { this, intent });
      return;
    }

    draftMessageId = intent.getStringExtra("server_id");
    String attachmentId = intent.getStringExtra("attachment_id");
    focusFirstEmptyField(null);
    if (TextUtils.isEmpty(draftMessageId) || TextUtils.isEmpty(attachmentId)) {
      // 非法 serverId/attachmentId
      return;
    }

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
            // The subject is cleared before the attachment is added and the state is marked
            // changed.
            clearSubject();
            attachAsRegular(attachmentModel);
            syncAttachments();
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


  // The container and the panel are always shown or hidden together, based on the attachment
  // count.
  private void updateAttachmentVisibility() {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "1566264185")) {
      $ipChange.ipc$dispatch("1566264185", new Object[] { this });
      return;
    }

    attachmentContainer2.setVisibility(getAttachmentCount() > 0 ? View.VISIBLE : View.GONE);
    attachmentPanel.setVisibility(getAttachmentCount() > 0 ? View.VISIBLE : View.GONE);
  }

  // Feedback mails keep their text unchanged.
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

  private void insertImage(String base64Image) {
    getComposeState().isEncrypted = true;
    notifyContentChanged();
  }

  // On the main thread the views are updated directly. From other threads the work is posted to
  // handler, which runs refreshAfterAccountLoad rather than the two calls here.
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

  // A null or empty list leaves the current remote attachments unchanged, so this method cannot
  // clear them. Any other list replaces them completely.
  private void setAttachmentList(List<AttachmentModel> attachments) {
    IpChange $ipChange = MessageComposeFragment.$ipChange;
    if (AndroidInstantRuntime.support($ipChange, "-1178901545")) {
      $ipChange.ipc$dispatch("-1178901545", new Object[] { this, attachments });
      return;
    }

    if (CollectionUtils.isCollectionEmpty(attachments)) {
      return;
    }

    getComposeState().remoteAttachments.clear();
    getComposeState().remoteAttachments.addAll(attachments);
    refreshComposeUi();
  }

}
