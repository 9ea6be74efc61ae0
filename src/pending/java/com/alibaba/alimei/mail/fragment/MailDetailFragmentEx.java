/*
 * Shows one mail message in a fragment. A server id comes from the arguments or from
 * updateMailDetail, and the load runs as a chain: account settings, then the locally stored
 * detail, then a server search or a body download when the local copy is missing or has no HTML
 * body. The result is rendered into a web view that embeds the header and the attachment footer.
 * Header, recipients, tags, meeting and reminder panels are bound from the shared mailDetail
 * field. SDK callbacks and event listeners report back through the main-thread handler and check
 * that the fragment is still attached before touching views.
 */
package com.alibaba.alimei.mail.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.activity.CommonWebviewActivity;
import com.alibaba.alimei.activity.HomeActivity;
import com.alibaba.alimei.activity.actionbar.ITitleBar;
import com.alibaba.alimei.activity.attachment.AttachmentPreviewActivity;
import com.alibaba.alimei.activity.file.FileListActivity;
import com.alibaba.alimei.analytics.ActionTracker;
import com.alibaba.alimei.analytics.SpmConstants;
import com.alibaba.alimei.base.util.ActivityCleaner;
import com.alibaba.alimei.base.util.AppSettings;
import com.alibaba.alimei.base.util.DateFormats;
import com.alibaba.alimei.base.util.DimensionUtils;
import com.alibaba.alimei.base.util.FileOperations;
import com.alibaba.alimei.base.util.FileTypeUtils;
import com.alibaba.alimei.base.util.LocaleUtils;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.folder.MailboxMoveToActivity;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.FrameworkLogger;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.perf.IPerfLogger;
import com.alibaba.alimei.framework.perf.PerfLevel;
import com.alibaba.alimei.mail.activity.MessageComposeOpen;
import com.alibaba.alimei.mail.utils.MailPrefs;
import com.alibaba.alimei.messagelist.MessageController;
import com.alibaba.alimei.motu.trackers.MotuTracker;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.attachment.AttachmentFiles;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.db.mail.entry.MailContentScale;
import com.alibaba.alimei.sdk.displayer.name.DisplayNameListener;
import com.alibaba.alimei.sdk.displayer.name.IDisplayNameCache;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.AttachmentVirusModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.sdk.utils.ReflectionUtils;
import com.alibaba.alimei.util.AttachmentHelper;
import com.alibaba.alimei.util.DialogUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.popdown.DropDownItem;
import com.alibaba.alimei.view.popdown.DropDownPopWindow;
import com.alibaba.alimei.widget.MorePopupWindowV2;
import com.alibaba.alimei.widget.RigidWebViewTopView;
import com.alibaba.alimei.widget.TaskDialog;
import com.alibaba.alimei.widget.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.widget.attachment.AttachmentListPanel;
import com.alibaba.alimei.widget.beebox.EmailSubjectLayout;
import com.alibaba.alimei.widget.beebox.EmailTagTextView;
import com.alibaba.alimei.widget.beebox.MTextView;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.alimei.widget.drawable.BeeBoxBgDrawable;
import com.alibaba.alimei.widget.mail.AddressItemView;
import com.alibaba.alimei.widget.mail.AddressPanel;
import com.alibaba.alimei.widget.mail.CustomStringListDialog;
import com.alibaba.alimei.widget.mail.TitleBarJsConfig;
import com.alibaba.alimei.widget.mail.TitleBarWebView;
import com.alibaba.alimei.widget.mail.TitleBarWebViewFooterView;
import com.alibaba.cloudmail.R;
import com.alipay.android.nebulaapp.H5Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MailDetailFragmentEx extends AbsBaseFragment implements View.OnClickListener, ITitleBar, MessageController.EventHandler, AttachmentHorizontalListPanel.OnAttachmentLoadListener, AttachmentListPanel.OnItemClickListener {
    /**
     * Copies a finished download's content uri and UI state onto the fragment's own attachment
     * models. It holds the fragment through a WeakReference, so the event-center registration does
     * not keep a destroyed fragment reachable. Events are dropped once the fragment has no
     * activity.
     */
    private static class AttachmentDownloadListener implements EventListener {

        private WeakReference<MailDetailFragmentEx> ownerRef;

        public AttachmentDownloadListener(MailDetailFragmentEx fragment) {
            ownerRef = new WeakReference<MailDetailFragmentEx>(fragment);
        }

        private MailDetailFragmentEx getOwner() {
            return ownerRef.get();
        }

        @Override
        public void onEvent(EventMessage message) {
            MailDetailFragmentEx owner = getOwner();
            if (owner == null || !owner.isAttachedToActivity()) {
                return;
            }

            // Only code 1 of the attachment-download event type with an AttachmentModel payload is
            // handled; other codes are ignored. The payload object itself is never stored, so the
            // fragment keeps its own instances and only two fields are copied.
            if ("basic_AttachmentDownload".equals(message.type)
                    && message.code == 1 && message.payload instanceof AttachmentModel) {
                AttachmentModel attachment = (AttachmentModel) message.payload;
                Long attachmentId = attachment.id;
                // Inline images are keyed by numeric id in attachmentsById. After the stored model
                // is updated, requestInlineImage asks the web view to swap the picture in by
                // content id, so an image that finishes downloading appears without reloading the
                // body.
                if (owner.attachmentsById.containsKey(attachmentId)) {
                    owner.attachmentsById.get(attachmentId).contentUri = attachment.contentUri;
                    owner.attachmentsById.get(attachmentId).uiState = attachment.uiState;
                    owner.requestInlineImage(owner.attachmentsById.get(attachmentId));
                }
                // Regular attachments are refreshed as well, so later open, share and forward
                // checks see the new uri and state without another query.
                for (AttachmentModel mAttachment : owner.attachmentList) {
                    if (mAttachment.id == attachment.id) {
                        mAttachment.contentUri = attachment.contentUri;
                        mAttachment.uiState = attachment.uiState;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the overflow items from the current folder and mail state and hands them to a
     * single DropDownPopWindow that is created on first use. Each item carries an Integer option
     * code that onItemSelected switches on. Outgoing folders get resend (5) and cancel-and-edit
     * (6). Other folders get a star toggle (3 or 4), move (0), a reminder item (1 or 2) and, for
     * non-personal accounts, report spam (7). The caller shows the window; toggleFavorite calls
     * this again only to refresh the star label.
     */
    private void showPopupMenu(View anchorView) {
        List<DropDownItem> items = new ArrayList<DropDownItem>();
        if (mailDetail != null) {
        }
        // folder stays null until updateFolderInfo or the file-uri path sets it, so until then the
        // non-outgoing branch is taken.
        if (folder != null && folder.isOutgoingFolder()) {
            items.add(DropDownItem.create(getString(R.string.alm_menu_resend), new Integer(5)));
            items.add(DropDownItem.create(getString(R.string.alm_menu_cancel_and_edit), new Integer(6)));
        } else {
            // While mailDetail is still null, neither the star nor the reminder item is added. The
            // star item's code depends on the current flag: 3 when starred, 4 when not. Both codes
            // lead to toggleFavorite, which asks for the opposite state.
            if (mailDetail != null && mailDetail.isFavorite) {
                items.add(DropDownItem.createWithIcon(R.drawable.alm_flag_normal, getString(R.string.remove_star_action), Integer.valueOf(3)));
            } else if (mailDetail != null && !mailDetail.isFavorite) {
                items.add(DropDownItem.createWithIcon(R.drawable.alm_flag_selected, getString(R.string.set_star_action), Integer.valueOf(4)));
            }

            items.add(DropDownItem.createWithIcon(R.drawable.alm_move_to_normal, getString(R.string.alm_menu_move_mail), Integer.valueOf(0)));

            if (mailDetail != null && mailDetail.isReminder) {
                items.add(DropDownItem.createWithIcon(R.drawable.alm_reminder_menu, getString(R.string.alm_menu_set_reminder), Integer.valueOf(1)));
            } else if (mailDetail != null && !mailDetail.isReminder) {
                items.add(DropDownItem.createWithIcon(R.drawable.alm_reminder_menu, getString(R.string.alm_menu_set_reminder), Integer.valueOf(2)));
            }

            // The report-spam item depends only on the account type, not on the folder or the
            // mail.
            if (!AlimeiSdk.getAccountApi().getCurrentUserAccount().isPersonal()) {
                items.add(DropDownItem.createWithIcon(R.drawable.alm_move_to_normal, getString(R.string.alm_menu_report_spam), Integer.valueOf(7)));
            }
        }

        // The window and its listener are built once and reused. The listener reads mailDetail,
        // listener and serverId at selection time, so a later mail is acted on without rebuilding
        // the window.
        if (dropDownPopWindow == null) {
            DropDownPopWindow.DropDownPopWindowListener popListener = new DropDownPopWindow.DropDownPopWindowListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {

                }

                @Override
                public void onDismiss() {

                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int
                        position, long id, Object data) {
                    if (!(data instanceof Integer)) {
                        return;
                    }

                    // The host activity must be a BaseUserTrackFragmentActivity; the cast runs
                    // before any option is examined.
                    BaseUserTrackFragmentActivity activity = (BaseUserTrackFragmentActivity) getActivity();
                    Integer option = (Integer) data;
                    switch (option) {
                        case 0:
                            activity.setSpmUrl(SpmConstants.MOVE_MAIL);
                            ActionTracker.track(SpmConstants.MOVE_MAIL);
                            // Starts the move-to folder picker for the shown mail's server id.
                            // Tracking of the action is recorded before the picker opens.
                            MailboxMoveToActivity.start(getActivity(), 2, false, mailDetail.serverId);
                            break;
                        case 1:
                            activity.setSpmUrl(SpmConstants.REMINDER);
                            ActionTracker.track(SpmConstants.REMINDER);
                            // The observer is registered before the dialog opens. A reminder
                            // change that comes back as a MailGroupModel update then updates
                            // mailDetail.isReminder and re-runs setReminderVisible.
                            registerContentObserver();
                            // The reminder dialog receives the mail packed into a MessageEvent.
                            // summary carries the server id and isUpdate the current reminder
                            // flag. handleEvent later passes exactly these two fields to
                            // changeMailReminder. The remaining fields reuse slots for subject,
                            // snippet, account id and folder id.
                            MessageController.MessageEvent event = new MessageController.MessageEvent();
                            event.eventMask = 256L;
                            event.isRead = false;
                            event.priority = 2;
                            event.payload = mailDetail;
                            event.summary = mailDetail.serverId;
                            event.isUpdate = mailDetail.isReminder;
                            event.location = mailDetail.subject;
                            event.organizer = mailDetail.snippet;

                            event.endTime = mailDetail.accountId;
                            event.startTime = mailDetail.folderId;
                            DialogUtils.showReminderDialog(getActivity(), event);
                            break;
                        case 2:
                            activity.setSpmUrl(SpmConstants.REMINDER);
                            ActionTracker.track(SpmConstants.REMINDER);
                            registerContentObserver();
                            MessageController.MessageEvent event1 = new MessageController.MessageEvent();
                            event1.eventMask = 256L;
                            event1.isRead = false;
                            event1.priority = 2;
                            event1.payload = mailDetail;
                            event1.summary = mailDetail.serverId;
                            event1.isUpdate = mailDetail.isReminder;
                            event1.location = mailDetail.subject;
                            event1.organizer = mailDetail.snippet;

                            event1.endTime = mailDetail.accountId;
                            event1.startTime = mailDetail.folderId;
                            DialogUtils.showReminderDialog(getActivity(), event1);
                            break;
                        case 3:
                        case 4:
                            activity.setSpmUrl(SpmConstants.FAVORITE);
                            ActionTracker.track(SpmConstants.FAVORITE);
                            toggleFavorite();
                            break;
                        case 5:
                            // Resend queues the mail by its local id through sendMailNow; no
                            // feedback is shown here.
                            sendMailNow();
                            break;
                        case 6:
                            // cancelOutgoingMail reports an id once the mail is taken out of the
                            // outbox. The detail is closed first and then the draft editor opens
                            // with that id. A null id, which comes back when no mail is loaded,
                            // does nothing. Any Throwable from closing or opening the editor is
                            // swallowed.
                            cancelOutgoingMail(new SDKListener<Long>() {
                                @Override
                                public void onSuccess(Long draftMessageId) {
                                    if (draftMessageId != null) {
                                        try {
                                            if (listener != null) {
                                                listener.onClose();
                                            }
                                            MessageComposeOpen.editDraft(getActivity(), draftMessageId.longValue());
                                        } catch (Throwable e) {
                                        }
                                    }
                                }

                                @Override
                                public void onException(SdkException exception) {
                                    ToastUtils.show(exception.getErrorMessage());
                                    exception.printStackTrace();
                                }
                            });
                            break;
                        case 7:
                            activity.setSpmUrl(SpmConstants.REPORT_SPAM);
                            ActionTracker.track(SpmConstants.REPORT_SPAM);
                            // The spam report is sent with no callback, and the detail closes
                            // right away without waiting for the result. The close only happens
                            // when the activity is still valid and a listener is set.
                            MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
                            if (mailApi != null) {
                                mailApi.reportSpam(getServerId(), null);
                                if (ActivityUtils.isActivityValid(getActivity())) {
                                    if (listener != null) {
                                        listener.onClose();
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            dropDownPopWindow = new DropDownPopWindow(getActivity(), anchorView, popListener);
        }
        dropDownPopWindow.setItems(items);
    }

    private ViewGroup rootView;
    private RigidWebViewTopView titleBarView;
    private View footerBar;
    private View mainPanel;
    private ViewStub reminderStub;
    private View reminderView;
    private TextView reminderValueText;
    private View eventPanel;
    private TextView meetingOrganizerText;
    private TextView meetingAddressText;
    private TextView meetingTimeText;
    private TextView remindTimeText;
    private RadioGroup acceptRadioGroup;
    private View eventStatusTip;
    private TextView eventStatusTipText;
    private ViewStub eventStub;
    private TitleBarWebView webView;
    private TextView titleText;
    private ImageView titleIcon;
    private ImageView moreButton;

    private View loadingProgressContainer;
    private View loadingProgress;
    private View loadingErrorContainer;

    private View toCcBccContainer;
    private TextView toCcBccText;
    private View showDetailText;

    private View detailView;
    private View showPicturesView;
    private View attachmentTag;
    private View attachmentView;
    private TextView attachmentCountText;
    private View contactWarningView;
    private View contactDesWarningView;

    private AvatarImageView badgeView;
    private TextView senderText;
    private AddressPanel toPanel;
    private View ccContainer;
    private AddressPanel ccPanel;
    private View bccContainer;
    private AddressPanel bccPanel;
    private View tabsSection;
    private ImageView detailArrow;

    private MTextView emailSubjectView;
    private EmailTagTextView emailTagView;
    private EmailSubjectLayout emailSubjectLayout;
    private TextView subjectText;

    private TextView dateTimeText;

    private TitleBarWebViewFooterView attachmentsScrollContainer;
    private AttachmentListPanel attachmentPanel;
    private View messageViewFooter;
    private ImageView replyIcon;
    private ImageView replyAllIcon;
    private ImageView forwardIcon;
    private ImageView deleteIcon;

    /**
     * When true, the full to, cc and bcc panels show instead of the one-line summary.
     * toggleDetailExpanded flips it, and updateMailDetail resets it to false for each new mail.
     */
    private boolean detailExpanded = false;
    /**
     * Stays null until loadAccountSetting returns. While it is null, shouldAutoLoadImages returns
     * false, so inline images are not fetched automatically.
     */
    private AccountSettingModel accountSettings = null;
    private Dialog loadingDialog;
    private DropDownPopWindow dropDownPopWindow;

    /**
     * Both are created lazily and released in onDestroy. A null value means not registered, which
     * makes the register methods safe to call repeatedly.
     */
    private EventListener downloadListener = null;
    private AlimeiContentObserver contentObserver = null;

    /**
     * Identifies the shown mail in nearly every API call. It comes from the key_serverId argument
     * or from updateMailDetail.
     */
    private String serverId;
    /**
     * Callbacks mutate this model in place: body text after a server load, reminder and favorite
     * flags, and htmlContent after inline images are substituted.
     */
    private MailDetailModel mailDetail;

    /**
     * Inline attachments (attachmentType 1) keyed by numeric id, i.e. the images the HTML
     * references by cid. The list beside it holds regular attachments (attachmentType 0) shown in
     * the panel. bindAttachments clears and refills both.
     */
    private final HashMap<Long, AttachmentModel> attachmentsById = new HashMap<Long, AttachmentModel>();
    private final List<AttachmentModel> attachmentList = new ArrayList<AttachmentModel>();
    private List<View> titleBarViews;
    private OnMailDetailFragmentListener listener;
    /**
     * Set by updateContentScaleEnabled. It gates both loading saved scale results before rendering
     * and saving new ones reported by the web view.
     */
    private boolean contentScaleEnabled = false;
    /**
     * Holds the animated flag of the last showContent run. The chrome client checks it so it does
     * not return to loading mode once content mode was reached.
     */
    private boolean contentShown = false;
    private Activity activity;
    /**
     * PreviewEventListener writes these and then sends MSG_PREVIEW or MSG_PREVIEW_ERROR. The
     * handler reads them when the message is processed on the main thread.
     */
    private String previewUrl;
    private String previewError;
    private FolderModel folder;
    /**
     * Computed once when the fragment is constructed. For example, a density of 2.0 gives 24 and
     * 16 pixels.
     */
    private int paddingLarge = (int) (12 * DensityUtils.density);
    private int paddingSmall = (int) (8 * DensityUtils.density);
    /**
     * Remembers which attachment and action are waiting for an activity result or a preview url.
     * Each new operation overwrites it, so only the most recent pending action is carried out.
     */
    private AttachmentActionState attachmentAction = new AttachmentActionState();

    private Uri fileUri;//文件uri
    /**
     * applyContentScales resets this, so the span logged in onLoadFinish covers rendering only,
     * not the queries before it.
     */
    private long loadStartTime = System.currentTimeMillis();//开始装载的时间

    /**
     * Receives online-preview results. It is registered in onCreate with an empty type array, so
     * it filters on message.type itself. It holds the fragment weakly and hands results to the
     * main-thread handler instead of touching views from the event thread.
     */
    private static final class PreviewEventListener implements EventListener {
        private WeakReference<MailDetailFragmentEx> ownerRef;

        public PreviewEventListener(MailDetailFragmentEx fragment) {
            ownerRef = new WeakReference<MailDetailFragmentEx>(fragment);
        }

        private MailDetailFragmentEx getOwner() {
            return ownerRef.get();
        }

        @Override
        public void onEvent(EventMessage message) {
            MailDetailFragmentEx owner = getOwner();
            if (owner == null || !owner.isFragmentValid()) {
                return;
            }

            if (message.type.equals("basic_mailPreviewDoc")) {
                // A result that arrives after the user started another attachment action is
                // dropped, because attachmentAction was overwritten in the meantime.
                if (owner.attachmentAction.action != AttachmentAction.OnlinePreview) {
                    return;
                }

                // Code 1 carries the preview url as its payload. Code 2 carries an optional error,
                // with a generic preview-error string used when none is attached.
                if (message.code == 1) {
                    owner.previewUrl = (String) message.payload;
                    owner.handler.sendEmptyMessage(MSG_PREVIEW);
                } else if (message.code == 2) {
                    owner.previewError = message.error != null ? message.error.getDisplayMessage() : owner.getString(R.string.alm_preview_error);
                    owner.handler.sendEmptyMessage(MSG_PREVIEW_ERROR);
                }
            }
        }
    }

    /**
     * Pending attachment work. setPending leaves attachmentName untouched, so the name set by the
     * online-preview item stays until the next preview sets it again.
     */
    private static class AttachmentActionState {
        AttachmentAction action;
        String attachmentId;
        String attachmentName;
        int position;

        public void setPending(String attachmentId, AttachmentAction action, int position) {
            this.attachmentId = attachmentId;
            this.action = action;
            this.position = position;
        }
    }

    /**
     * Kinds of deferred attachment work. onActivityResult acts on Open, Save and Share after a
     * download completes, and PreviewEventListener acts on OnlinePreview.
     */
    enum AttachmentAction {
        None,
        Open,
        OnlinePreview,
        MailSend,
        Save,
        Share,
    }

    private static final int MSG_SHOW_LOAD_DIALOG = 0;
    private static final int MSG_HIDE_LOAD_DIALOG = 1;
    private static final int MSG_SHOW_LOAD_PROGRESS = 2;
    private static final int MSG_SHOW_CONTENT = 3;
    private static final int MSG_PREVIEW = 4;
    private static final int MSG_PREVIEW_ERROR = 5;
    /**
     * Binds to the looper of the thread that constructs the fragment. All UI work from background
     * callbacks and the delayed loading dots go through it. onDestroy removes every pending
     * message and runnable, so nothing queued runs after the fragment is destroyed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOAD_DIALOG:
                    // The loading dialog is created lazily with an empty message and reused for
                    // later shows. Hiding only happens while an activity is still attached.
                    if (loadingDialog == null && getActivity() != null) {
                        loadingDialog = TaskDialog.createDialog(getActivity(), "");
                    }
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                    break;
                case MSG_HIDE_LOAD_DIALOG:
                    if (loadingDialog != null && getActivity() != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case MSG_SHOW_LOAD_PROGRESS:
                    // showContent sends this with a 500 ms delay and cancels it when content mode
                    // is reached, so the loading dots appear only for loads slower than that.
                    setViewVisible(loadingProgress, true);
                    break;
                case MSG_SHOW_CONTENT:
                    showContent(false, false, false);
                    break;
                case MSG_PREVIEW:
                    showPreview(true, previewUrl);
                    break;
                case MSG_PREVIEW_ERROR:
                    showPreview(false, previewError);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Subject prefixes for replies and forwards, in Chinese and English, with both ASCII and
     * full-width colon variants where the word is Chinese.
     */
    private static ArrayList<String> replyPrefixes = new ArrayList<String>();

    static {
        replyPrefixes.add("回复:");
        replyPrefixes.add("回复：");
        replyPrefixes.add("REPLY:");
        replyPrefixes.add("RE:");
        replyPrefixes.add("转发:");
        replyPrefixes.add("转发：");
        replyPrefixes.add("FORWARD:");
        replyPrefixes.add("FWD:");
        replyPrefixes.add("FW:");
        replyPrefixes.add("答复:");
        replyPrefixes.add("答复：");
    }

    /**
     * Inflates the title-bar layout and fills titleIcon, titleText and titleBarViews. getLeftView,
     * getTitleView and getMenuViews call it lazily, whichever is first, and later calls reuse the
     * same views. The left icon closes the detail through the listener; the more button builds and
     * shows the popup.
     */
    private void initTitleBar() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View rootView = layoutInflater.inflate(R.layout.alm_mail_detail_titlebar, null);
        titleIcon = (ImageView) rootView.findViewById(R.id.iconView);
        titleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        titleText = (TextView) rootView.findViewById(R.id.title);
        titleBarViews = new ArrayList<View>();
        moreButton = (ImageView) rootView.findViewById(R.id.more_btn);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // showPopupMenu always creates dropDownPopWindow when it is null, so show()
                    // right after it has a window to work on.
                    showPopupMenu(moreButton);
                    dropDownPopWindow.show();
                }
            }
        });
        titleBarViews.add(moreButton);
    }

    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public View getLeftView() {
        if (titleIcon == null) {
            initTitleBar();
        }
        return titleIcon;
    }

    @Override
    public View getTitleView() {
        if (titleText == null) {
            initTitleBar();
        }
        return titleText;
    }

    @Override
    public List<View> getMenuViews() {
        if (titleBarViews == null) {
            initTitleBar();
        }
        return titleBarViews;
    }

    @Override
    public View getRightView() {
        return null;
    }

    @Override
    public long getTitleBarStyle() {
        return 16L;
    }

    /**
     * MessageController calls this for handler id 1005, registered in onCreate. Only events that
     * arrive while the fragment is resumed and carry a MailDetailModel payload are considered. The
     * reminder change passes the server id from summary and the new flag from isUpdate to the mail
     * API; the callback does no UI work.
     */
    @Override
    public void handleEvent(MessageController.MessageEvent event) {
        if (isResumed() && event.payload instanceof MailDetailModel) {
            SDKListener<SDKListener.InstanceHolder> callback = new SDKListener<SDKListener.InstanceHolder>() {
                @Override
                public void onSuccess(SDKListener.InstanceHolder instanceHolder) {
                    if (!isAttachedToActivity()) {
                    }
                }

                @Override
                public void onException(SdkException exception) {
                    exception.printStackTrace();
                }
            };
            // Only reminder changes are handled here
            if ((event.eventMask & 0x10L) != 0L) {
                MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
                if (mailApi != null) {
                    mailApi.changeMailReminder(event.isUpdate, callback, event.summary);
                }
            }
        }
    }

    @Override
    public void onItemClick(int position, AttachmentModel model, ViewGroup group) {
        openAttachment(position, model);
    }

    /**
     * Has three outcomes. File types in DIRECT_PREVIEW_TYPES open the preview screen with the
     * download flag false. A file that AttachmentHelper finds locally and whose uiState is 3 is
     * prepared and opened directly. Anything else opens the preview screen in download mode and
     * records an Open action, which onActivityResult performs once request 1 reports success. For
     * example, an attachment with uiState 3 but no local file takes the third branch.
     */
    private void openAttachment(int position, AttachmentModel model) {
        boolean directPreview = FileTypeUtils.isInGroup(FileTypeUtils.getFileType(model.name, model.contentType), FileTypeUtils.DIRECT_PREVIEW_TYPES);
        boolean downloaded = model.uiState == 3;
        if (directPreview) {
            AttachmentPreviewActivity.startPreviewForResult(this, 1, false, attachmentPanel.getAttachmentModelList(), position);
        } else if (AttachmentHelper.isDownloaded(model) && downloaded) {
            AttachmentFiles.prepare(model);
            String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
            AttachmentHelper.openAttachment(getActivity(), accountName, model);
        } else {
            AttachmentPreviewActivity.startPreviewForResult(this, 1, true, attachmentPanel.getAttachmentModelList(), position);
            attachmentAction.setPending(model.attachmentId, AttachmentAction.Open, position);
        }
    }

    @Override
    public void onItemOptionClick(final int position, final AttachmentModel model, ViewGroup group) {
        final MorePopupWindowV2 popupWindow = new MorePopupWindowV2(getActivity(), group);
        popupWindow.addOperate(getString(R.string.alm_open_attachment), R.drawable.alm_open_attachment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAttachment(position, model);
                popupWindow.hide();
            }
        });
        if (FileTypeUtils.supportsOnlinePreview(FileTypeUtils.getExtension(model.name)) && !AppSettings.getInstance().isSecurityMode()) {
            popupWindow.addOperate(getString(R.string.alm_online_preview), R.drawable.alm_preview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The url comes back later as a basic_mailPreviewDoc event picked up by
                    // PreviewEventListener. The name is kept so showPreview can title the page
                    // with it.
                    AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName()).getOnlinePreviewUrl(model);
                    attachmentAction.setPending(model.attachmentId, AttachmentAction.OnlinePreview, position);
                    attachmentAction.attachmentName = model.name;
                    popupWindow.hide();
                }
            });
        }
        if (!AppSettings.getInstance().isSecurityMode()) {
            popupWindow.addOperate(getString(R.string.alm_send_attachment), R.drawable.alm_mail_send, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Composing a new mail with this attachment needs only the mail's server id
                    // and the attachment id; nothing is downloaded here.
                    attachmentAction.setPending(model.attachmentId, AttachmentAction.MailSend, position);
                    MessageComposeOpen.sendAttachment(getActivity(), mailDetail.serverId, model.attachmentId);
                    popupWindow.hide();
                }
            });
        }
        popupWindow.addOperate(getString(R.string.alm_save_attachment), R.drawable.alm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save first asks for a destination folder with request code 2. Copying or
                // downloading happens in onActivityResult.
                attachmentAction.setPending(model.attachmentId, AttachmentAction.Save, position);
                chooseSaveLocation();
                popupWindow.hide();
            }
        });
        if (!AppSettings.getInstance().isSecurityMode()) {
            popupWindow.addOperate(getString(R.string.alm_share_attachment), R.drawable.alm_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share uses the local file directly when it exists. Otherwise it downloads
                    // through the preview screen, and onActivityResult shares once request 1
                    // succeeds.
                    if (AttachmentHelper.isDownloaded(model)) {
                        AttachmentFiles.prepare(model);
                        AttachmentHelper.shareAttachment(getActivity(), Uri.parse(model.contentUri), model.name);
                    } else {
                        AttachmentPreviewActivity.startPreviewForResult(MailDetailFragmentEx.this, 1, true,
                                attachmentPanel.getAttachmentModelList(), position);
                        attachmentAction.setPending(model.attachmentId, AttachmentAction.Share, position);
                    }
                    popupWindow.hide();
                }
            });
        }
        popupWindow.show();
    }

    /**
     * Opens the folder chooser at the last save path stored in MailPrefs, or at the public
     * Downloads directory when none is stored. The result comes back as request code 2.
     */
    private void chooseSaveLocation() {
        String savePath = MailPrefs.getString("attachment", "attachment_save_path");
        FileListActivity.startForResult(this, true,
                TextUtils.isEmpty(savePath)
                        ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() : savePath,
                2);
    }

    /**
     * Runs on the handler. A successful, non-empty url opens in a web view activity titled with
     * the pending attachment's name. In every other case a fixed failure toast is shown, and the
     * message argument is not displayed.
     */
    void showPreview(boolean success, String message) {
        if (isFragmentValid()) {
            if (success && !TextUtils.isEmpty(message)) {
                CommonWebviewActivity.start(getActivity(), message, attachmentAction.attachmentName);
            } else {
                Toast.makeText(getActivity(), R.string.alm_preview_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Puts only the server id into the arguments. readArguments also accepts key_file_uri and
     * key_mail_model when a caller supplies them.
     */
    public static MailDetailFragmentEx newInstance(String serverId) {
        MailDetailFragmentEx f = new MailDetailFragmentEx();
        Bundle bundle = new Bundle();
        bundle.putString("key_serverId", serverId);
        f.setArguments(bundle);
        return f;
    }

    public void setListener(OnMailDetailFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {

    }

    public String getServerId() {
        return serverId;
    }



    /**
     * When the host is a HomeActivity, the fragment takes its listener from the activity and
     * registers itself there, replacing any listener given earlier through setListener. The
     * activity reference is kept for MessageController, window metrics and WebView configuration.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        FrameworkLogger.log("MailDetailFragment"," MailDetailFrgmentEx onAttach check Activity");
        if(getActivity()!=null ) {
            if(getActivity() instanceof HomeActivity) {
                HomeActivity act = ((HomeActivity)getActivity());
                listener = act.getMailDetailFragmentListener();
                act.setMailDetailFragment(this);
                FrameworkLogger.log("MailDetailFragment"," MailDetailFrgmentEx onAttach reset listener");
            }
        }
    }

    /**
     * Repeats the HomeActivity wiring from onAttach; the Bundle argument is not read.
     */
    public void restoreState(Bundle state) {
        final FragmentActivity activity = getActivity();
        FrameworkLogger.log("MailDetailFragment", " MailDetailFrgmentEx restoreInstanceState");
        if (activity!=null && activity instanceof HomeActivity) {
            HomeActivity act = ((HomeActivity) activity);
            listener = act.getMailDetailFragmentListener();
            act.setMailDetailFragment(this);
            FrameworkLogger.log("MailDetailFragment", " MailDetailFrgmentEx restoreInstanceState reset listener");
        }
    }

    /**
     * WebView.resumeTimers and pauseTimers act on the JavaScript and layout timers of every
     * WebView in the process, not only this one.
     */
    @Override
    public void onResume() {
        Log.e("test"," MailDetailFragment :  onResume ");
        super.onResume();
        if(webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        Log.e("test"," MailDetailFragment :  onPause ");
        super.onPause();
        if(webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("test", " MailDetailFragment :  onCreate ");
        super.onCreate(savedInstanceState);
        // readArguments runs first because every later load depends on serverId or fileUri.
        // onCreate then registers the MessageController handler (id 1005), the preview listener
        // for all event types and the download listener; onDestroy undoes each of these.
        readArguments();

        MessageController.getInstance(activity).registerHandler(1005, this);
        previewListener = new PreviewEventListener(this);
        AlimeiSdk.getEventCenter().registerListener(previewListener, new String[0]);
        registerDownloadListener();
    }

    @Override
    public void onDestroy() {
        Log.e("test", " MailDetailFragment : onDestroy ");
        super.onDestroy();
        releaseDownloadListener();
        unregisterContentObserver();
        if (activity != null) {
            MessageController.getInstance(activity).unregisterHandler(1005);
        }

        AlimeiSdk.getEventCenter().unregisterListener(previewListener);
        handler.removeCallbacksAndMessages(null);
        destroyWebView();
    }

    /**
     * Inflates the content layout plus separate title-bar and footer views, which the web view
     * embeds so the header and attachments scroll with the mail body. Any exception during
     * inflation or lookup is logged, the activity is finished and null is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = null;
        try {
            Log.e("test", " MailDetailFragment : onCreateView");
            contentView = inflater.inflate(R.layout.message_view_fragment_ex,
                    container,
                    false);
            // Releases a web view left from an earlier view creation before a new one is looked
            // up.
            destroyWebView();
            titleBarView =  (RigidWebViewTopView) inflater.inflate(R.layout.message_view_fragment_title_bar, null, false);
            footerBar = inflater.inflate(R.layout.message_view_fragment_footer_bar, null, false);

            webView = (TitleBarWebView)retrieveView(contentView, R.id.message_content);
            webView.setEmbeddedTitleBarCompat(titleBarView);
            webView.setEmbeddedFooterBar(footerBar);
            final View contentViewTarget = contentView;
            // Load finish triggers the inline image download when allowed and ends the load timer.
            // Contact taps and hybrid links are forwarded. Scale results are persisted only while
            // contentScaleEnabled is true.
            webView.setOnTitleBarWebView(new TitleBarWebView.OnTitleBarWebView() {

                @Override
                public void onLoadFinish() {
                    if (shouldAutoLoadImages()) {
                        downloadInlineAttachments();
                    }
                    MotuTracker.getInstance().endTimer("读信页加载时间");
                    try {
                        // mailDetail can still be null here. The exception is caught, so only this
                        // log line is lost.
                        FrameworkLogger.log("MailDetailFragment", "load mail onLoadFinish,  messgeID:" + mailDetail.getId() + " loading spend time:" + (System.currentTimeMillis() - loadStartTime));
                    } catch (Exception e){
                    }
                }

                @Override
                public void onContactClick(String address, String alias) {
                    if (listener != null) {
                        listener.onContactClick(contentViewTarget, address, alias);
                    }
                }

                @Override
                public void onNebulaHybridClick(String url) {
                    H5Utils.launchNebulaPage(getActivity(), url);
                }

                @Override
                public void saveScaleResult(ArrayList<MailContentScale> mailContentScales) {
                    if(contentScaleEnabled) {
                        MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
                        if (mailApi != null) {
                            mailApi.saveMailContentScale(mailContentScales);
                        }
                    }
                }
            });

            mainPanel = retrieveView(contentView, R.id.main_panel);
            eventStub = (ViewStub) retrieveView(contentView, R.id.alm_event_panel);
            reminderStub = (ViewStub) retrieveView(contentView, R.id.reminderView);
            ccContainer = retrieveView(contentView, R.id.ll_cc);
            bccContainer = retrieveView(contentView, R.id.ll_bcc);
            toCcBccContainer = retrieveView(contentView, R.id.toCCBccContainer);
            attachmentTag = retrieveView(contentView, R.id.attachment_tag);
            toCcBccText = (TextView) retrieveView(contentView, R.id.toCcBccTx);
            showDetailText = retrieveView(contentView, R.id.showDetailTx);
            detailView = retrieveView(contentView, R.id.DetailView);
            contactWarningView = retrieveView(contentView, R.id.contact_warning_view);
            contactDesWarningView = retrieveView(contentView, R.id.contact_des_warning_view);

            badgeView = (AvatarImageView) retrieveView(contentView, R.id.badge);
            senderText = (TextView) retrieveView(contentView, R.id.senderTx);
            toPanel = (AddressPanel) retrieveView(contentView, R.id.to_panel);
            ccPanel = (AddressPanel) retrieveView(contentView, R.id.cc_panel);
            bccPanel = (AddressPanel) retrieveView(contentView, R.id.bcc_panel);
            // The address panels get the current account id as soon as they exist;
            // updateMailDetail sets it again after each call.
            updateAccountIds();
            badgeView.setOnClickListener(this);
            senderText.setOnClickListener(this);
            toPanel.setOnAddressClickListener(this);
            ccPanel.setOnAddressClickListener(this);
            bccPanel.setOnAddressClickListener(this);
            showDetailText.setOnClickListener(this);

            subjectText = (TextView) retrieveView(contentView, R.id.subject);
            ((View)retrieveView(titleBarView, R.id.root_scroll_view_layout)). setPadding(0 ,getActivity().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.home_page_action_bar_height),0, 0);
            emailSubjectView = (MTextView) retrieveView(contentView, R.id.emailSubjectView);
            emailTagView = (EmailTagTextView) retrieveView(contentView, R.id.emailTagView);
            emailSubjectLayout = (EmailSubjectLayout) retrieveView(contentView, R.id.emailSubjectLayout);
            emailSubjectLayout.setTextView(emailSubjectView, emailTagView);

            messageViewFooter = retrieveView(contentView, R.id.messageViewFooter);
            replyIcon = (ImageView) retrieveView(contentView, R.id.iv_footer_reply);
            replyAllIcon = (ImageView) retrieveView(contentView, R.id.iv_footer_reply_all);
            forwardIcon = (ImageView) retrieveView(contentView, R.id.iv_footer_forward);
            deleteIcon = (ImageView) retrieveView(contentView, R.id.iv_footer_delete);
            replyIcon.setOnClickListener(this);
            replyAllIcon.setOnClickListener(this);
            forwardIcon.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);

            dateTimeText = (TextView) retrieveView(contentView, R.id.message_date_time);

            detailArrow = (ImageView) retrieveView(contentView, R.id.detail);
            attachmentsScrollContainer = (TitleBarWebViewFooterView) retrieveView(contentView, R.id.attachments_scroll_container);
            attachmentPanel = (AttachmentListPanel) retrieveView(contentView, R.id.attachment_panel);

            attachmentView = retrieveView(contentView, R.id.attachmentView);
            attachmentCountText = (TextView) retrieveView(contentView, R.id.attachmentCountTx);
            attachmentView.setOnClickListener(this);
            // Layout changes of the attachment footer and of the title bar are forwarded to the
            // web view, so it re-measures its embedded parts.
            attachmentsScrollContainer.setOnLayoutChangedListener(new TitleBarWebViewFooterView.OnLayoutChangedListener() {
                @Override
                public void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
                    webView.requestLayoutFooterBar();
                }
            });
            titleBarView.setOnTitleBarLayoutChangedListener(new RigidWebViewTopView.OnTitleBarLayoutChangedListener() {
                @Override
                public void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
                    webView.requestLayout();
                }
            });

            tabsSection = retrieveView(contentView, R.id.message_tabs_section);
            showPicturesView = retrieveView(contentView, R.id.show_pictures);

            loadingProgressContainer = retrieveView(contentView, R.id.loading_progress_container);
            loadingProgress = retrieveView(contentView, R.id.loading_progress);
            loadingErrorContainer = retrieveView(contentView, R.id.loading_error_container);
            detailArrow.setOnClickListener(this);
            showPicturesView.setOnClickListener(this);
            loadingErrorContainer.setOnClickListener(this);
            attachmentPanel.setOnItemClickListener(this);
            rootView = (ViewGroup) contentView;
        } catch (Exception e) {
            Logger2.error("MailDetailFragment", e);
            finishActivity();
            contentView = null;
        }
        return contentView;
    }

    /**
     * Does nothing when there is no current account or the panels are not yet created, e.g. when
     * updateMailDetail runs before onCreateView.
     */
    private void updateAccountIds() {
        final UserAccountModel user = AlimeiSdk.getAccountApi().getCurrentUserAccount();
        if (user != null) {
            if (toPanel != null) {
                toPanel.setAccountId(user.getId());
            }
            if (ccPanel != null) {
                ccPanel.setAccountId(user.getId());
            }
            if (bccPanel != null) {
                bccPanel.setAccountId(user.getId());
            }
        }
    }

    /**
     * getArguments must be non-null, since it is dereferenced without a check. Each key is
     * optional. key_mail_model lets the header bind from a model passed in before the local query
     * returns.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args.containsKey("key_file_uri")) {
            fileUri = (Uri)args.getParcelable("key_file_uri");
        }

        if (args.containsKey("key_serverId")) {
            serverId = args.getString("key_serverId");
        }

        if (args.containsKey("key_mail_model")) {
            mailDetail = (MailDetailModel)args.getParcelable("key_mail_model");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e("test", " MailDetailFragment :  onActivityCreated ");
        super.onActivityCreated(savedInstanceState);
        // configureWebView needs both the web view from onCreateView and the activity from
        // onAttach, which is why it runs here and not in onCreate.
        configureWebView();
    }

    /**
     * Called when the host shows a mail. For a new mail it adopts the model, collapses the detail,
     * binds the header, shows a blank loading state and starts the settings, local, server chain.
     * For the same mail it only syncs the reminder flag, reruns the virus scan and fetches inline
     * images when allowed. The load timer starts on every call but ends only in the same-mail path
     * or in onLoadFinish.
     */
    public void updateMailDetail(MailDetailModel mailDetailModel) {
        MotuTracker.getInstance().startTimer("读信页加载时间");
        // Example: with mail "A" shown, a call with "B" fails equals and takes the first branch; a
        // later call with "A" again takes the second. A model with a null serverId matches neither
        // branch, and only the account ids are refreshed.
        if (mailDetailModel != null && mailDetailModel.serverId != null && (mailDetail == null || !mailDetailModel.serverId.equals(serverId))) {
            serverId = mailDetailModel.serverId;
            mailDetail = mailDetailModel;
            detailExpanded = false;
            bindHeader();
            showContent(true, false, false);
            loadAccountSetting();
        } else if (mailDetail != null && mailDetail.serverId != null && mailDetailModel != null && mailDetailModel.serverId != null && mailDetail.serverId.equals(mailDetailModel.serverId)) {
            if (mailDetailModel.isReminder != mailDetail.isReminder) {
                mailDetail.isReminder = mailDetailModel.isReminder;
                setReminderVisible(mailDetail == null ? false : mailDetail.isReminder);
            }
            MotuTracker.getInstance().endTimer("读信页加载时间");
            scanAttachmentVirus();
            if (shouldAutoLoadImages()) {
                downloadInlineAttachments();
            }
        }

        updateAccountIds();
    }

    /**
     * Sends the chosen status together with the mail's current eventStatus, then shows a toast
     * right away without waiting for the result. The values 1, 2 and 4 correspond to the accept,
     * decline and tentative radio buttons, as mapped in eventCheckListener.
     */
    private void sendMeetingResponse(int status) {
        MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
        if (mailApi != null) {
            mailApi.changeCalendarStatus(mailDetail.serverId, mailDetail.calendarServerId, mailDetail.calendar.eventStatus, status, null);
        }
        int msg = 0;
        switch(status) {
            case 1:
                msg = R.string.message_view_invite_toast_yes;
                break;
            case 2:
                msg = R.string.message_view_invite_toast_no;
                break;
            case 4:
                msg = R.string.message_view_invite_toast_maybe;
                break;
        }
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void setMeetingStatus(int status) {
        // The listener is detached while the button is checked programmatically, so restoring the
        // saved status does not send a response; it is reattached afterwards. A status other than
        // 1, 2 or 4 clears the selection.
        acceptRadioGroup.setOnCheckedChangeListener(null);
        switch (status) {
            case 1:
                acceptRadioGroup.check(R.id.alm_event_metting_action_accept);
                break;
            case 2:
                acceptRadioGroup.check(R.id.alm_event_metting_action_decline);
                break;
            case 4:
                acceptRadioGroup.check(R.id.alm_event_metting_action_tentative);
                break;
            default:
                acceptRadioGroup.clearCheck();
                break;
        }
        acceptRadioGroup.setOnCheckedChangeListener(eventCheckListener);
    }

    RadioGroup.OnCheckedChangeListener eventCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.alm_event_metting_action_accept) {
                sendMeetingResponse(1);
            } else if (checkedId == R.id.alm_event_metting_action_decline) {
                sendMeetingResponse(2);
            } else if (checkedId  == R.id.alm_event_metting_action_tentative) {
                sendMeetingResponse(4);
            }
        }
    };

    /**
     * Queries settings for the default account, which is not necessarily the current one. Only a
     * non-null result stores the settings and continues to loadMailDetailFromLocal. A null result
     * ends the chain silently, and a failure ends it with a toast.
     */
    private void loadAccountSetting() {
        final String accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();
        AlimeiSdk.getAccountApi().queryAccountSetting(accountName, new SDKListener<AccountSettingModel>() {
            public void handleAccountSetting(AccountSettingModel returnValue) {
                if (!isAttachedToActivity() || returnValue == null) {
                    return;
                }

                accountSettings = returnValue;
                loadMailDetailFromLocal();
            }

            @Override
            public void onSuccess(AccountSettingModel accountSettingModel) {
                handleAccountSetting((AccountSettingModel) accountSettingModel);
            }

            @Override
            public void onException(SdkException exception) {
                if (isAttachedToActivity()) {
                    Toast.makeText(AlimeiSdk.getAppContext(), getString(R.string.alm_load_settins_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A file uri takes priority over the server id. Otherwise an already known detail is bound at
     * once, then the local store is queried by serverId. A null result switches to loading with
     * progress and a server search. A missing body triggers a server body download. A present body
     * renders, with saved scales when contentScaleEnabled is true, then the mail is marked read
     * and its read timestamp updated.
     */
    private void loadMailDetailFromLocal() {
        FrameworkLogger.log("MailDetailFragment", "loadMailDetailFromLocal");

        if(fileUri != null) {
            loadMailDetailByFileUri();
            return;
        }


        if (mailDetail != null) {
            bindMailDetail();
        }
        String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
        final long localSearchStartTime = System.currentTimeMillis();
        SDKListener<MailDetailModel> callback = new SDKListener<MailDetailModel>() {
            public void handleLocalDetail(MailDetailModel returnValue) {
                if (!isAttachedToActivity()) {
                    return;
                }
                FrameworkLogger.log("MailDetailFragment", "loadMailDetailFromLocal successed~!");
                if (returnValue == null) {
                    showContent(true, true, false);
                    loadSearchMailDetailFromServer();
                } else {
                    mailDetail = returnValue;
                    bindMailDetail();
                    updateFolderInfo();
                    if (!mailDetail.hasMailHtmlBodyLoaded) {
                        showContent(true, false, false);
                        loadMailBodyFromServer();
                    } else {
                        updateContentScaleEnabled(returnValue.htmlContent, returnValue.textContent);
                        if (contentScaleEnabled) {
                            loadContentScales(serverId);
                        } else {
                            renderBody();
                        }
                        markAsReadIfNeeded();
                        IPerfLogger perfLogger = AlimeiFramework.getInstance().getPerfLogger();
                        if (perfLogger != null) {
                            perfLogger.startPhase(PerfLevel.High, "Alimei", "mail.detail.fragment");
                        }
                        updateReadTimestamp();
                    }
                    long cost = System.currentTimeMillis() - localSearchStartTime;
                    // A local load that takes more than 5000 ms, measured from before the query to
                    // this point, is reported as a tracking event.
                    if (cost > 5000) {
                        MotuTracker.getInstance().trackEvent("读信页本地加载时间过长", "0", " time spend > 5000");
                    }
                }
            }

            public void handleException() {
                if (!isAttachedToActivity()) {
                    return;
                }
                FrameworkLogger.log("MailDetailFragment", "loadMailDetailFromLocal onException~!");
                showContent(false, false, true);
            }

            @Override
            public void onSuccess(MailDetailModel mailDetailModel) {
                handleLocalDetail(mailDetailModel);
            }

            @Override
            public void onException(SdkException exception) {
                handleException();
            }
        };
        MailApi mailApi = AlimeiSdk.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.queryMailDetail(serverId, false, callback);
        }
    }

    /**
     * Stores the current time as the mail's read timestamp; no callback is given.
     */
    private void updateReadTimestamp() {
        MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
        if (mailApi != null) {
            mailApi.changeMailReadTimestamp(null, mailDetail.serverId, System.currentTimeMillis());
        }
    }

    /**
     * The limit is 1048576 characters (1024 × 1024) for each of html and text. For example,
     * 2,000,000 characters of HTML disables it. Null or empty bodies, or both under the limit,
     * enable it.
     */
    private void updateContentScaleEnabled(String htmlContent, String textContent) {
        // 现在只判断邮件正文（html，text）的大小，是否要存入数据库
        if(!TextUtils.isEmpty(htmlContent) && htmlContent.length() >= 1048576L) {
            contentScaleEnabled = false;
        } else if(!TextUtils.isEmpty(textContent) && textContent.length() >= 1048576L) {
            contentScaleEnabled = false;
        } else {
            contentScaleEnabled = true;
        }
    }

    /**
     * The map's values are collected into a list in iteration order. Order does not matter,
     * because applyContentScales picks entries by type. A null map yields an empty list and so the
     * default scale, width and content.
     */
    private void loadContentScales(final String serverId) {
        SDKListener<HashMap<Integer, MailContentScale>> callback = new SDKListener<HashMap<Integer, MailContentScale>>() {
            public void handleContentScales(HashMap<Integer, MailContentScale> returnValue) {
                if (!isFragmentValid()) {
                    return;
                }
                ArrayList<MailContentScale> scales = new ArrayList<MailContentScale>();
                if (returnValue != null) {
                    for (Map.Entry<Integer, MailContentScale> entry : returnValue.entrySet()) {
                        scales.add(returnValue.get(entry.getKey()));
                    }
                }
                applyContentScales(scales);
            }

            @Override
            public void onSuccess(HashMap<Integer, MailContentScale> scaleResult) {
                handleContentScales(scaleResult);
            }

            @Override
            public void onException(SdkException exception) {

            }
        };

        AccountApi accountApi = AlimeiSdk.getAccountApi();
        if (accountApi != null) {
            MailApi mailApi = AlimeiSdk.getMailApi(accountApi.getCurrentAccountName());
            if (mailApi != null) {
                mailApi.queryMailContentScale(serverId, callback);
            }
        }
    }

    /**
     * Looks up the folder holding the mail by its server id and stores it through updateFolder.
     * The popup menu relies on the result to choose the outgoing-folder items.
     */
    private void updateFolderInfo() {
        String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
        SDKListener<FolderModel> callback = new SDKListener<FolderModel>() {
            public void handleFolder(FolderModel returnValue) {
                if (!isAttachedToActivity()) {
                    return;
                }
                updateFolder(returnValue);
            }

            @Override
            public void onSuccess(FolderModel folderModel) {
                handleFolder(folderModel);
            }

            @Override
            public void onException(SdkException exception) {
            }
        };
        FolderApi folderApi = AlimeiSdk.getFolderApi(accountName);
        if (folderApi != null) {
            folderApi.queryFolderByMailServerId(serverId, callback);
        }
    }

    /**
     * Only unread mails are sent to the API. The local isRead flag is not changed here, so a later
     * call before reloading sends the request again.
     */
    private void markAsReadIfNeeded() {
        if (mailDetail != null && !mailDetail.isRead) {
            MailApi mailApi = DisplayNameCacheProvider.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
            if (mailApi != null) {
                mailApi.changeMailReadStatus(true, null, mailDetail.serverId);
            }
        }
    }

    /**
     * 根据文件uri读取邮件详情
     */
    private void loadMailDetailByFileUri() {
        if(fileUri==null) {
            return;
        }
        // A mail read from a file has no folder, so updateFolder(null) is reported to the
        // listener. A missing body only shows the loading state; no server download is started on
        // this path.
        String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
        SDKListener<MailDetailModel> callback = new SDKListener<MailDetailModel>() {
            public void handleFileDetail(MailDetailModel returnValue) {
                if (!isAttachedToActivity()) {
                    return;
                }
                updateFolder((FolderModel)null);
                if (returnValue == null) {
                    Toast.makeText(AlimeiSdk.getAppContext(), getString(R.string.alm_load_failed), Toast.LENGTH_LONG).show();
                }
                else {
                    mailDetail = returnValue;
                    bindMailDetail();
                    if (!mailDetail.hasMailHtmlBodyLoaded) {
                        showContent(true, false, false);
                    } else {
                        renderBody();
                    }
                }
            }

            public void handleException() {
                if (!isAttachedToActivity()) {
                    return;
                }
                showContent(false, false, true);
            }

            @Override
            public void onSuccess(MailDetailModel mailDetailModel) {
                handleFileDetail(mailDetailModel);
            }

            @Override
            public void onException(SdkException exception) {
                handleException();
            }
        };
        MailApi mailApi = AlimeiSdk.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.queryMailDetail(AlimeiSdk.getAppContext(),fileUri, callback);
        }
    }

    /**
     * Stores the folder and tells the listener, even when the folder is null.
     */
    private void updateFolder(FolderModel folder) {
        this.folder = folder;
        if (listener != null) {
            listener.onFolderLoaded(folder);
        }
    }

    /**
     * Used when the local store has no copy. Success replaces mailDetail, binds it and renders the
     * body directly. A null result or an exception shows the error view with the progress
     * container, and tapping the error view retries with loadMailBodyFromServer.
     */
    private void loadSearchMailDetailFromServer() {
        FrameworkLogger.log("MailDetailFragment", "loadSearchMailDetailFromServer");
        String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
        SDKListener<MailDetailModel> callback = new SDKListener<MailDetailModel>() {
            public void handleSearchDetail(MailDetailModel returnValue) {
                if (!isAttachedToActivity()) {
                    return;
                }
                FrameworkLogger.log("MailDetailFragment", "loadSearchMailDetailFromServer onSuccess~!");
                if (returnValue != null) {
                    mailDetail = returnValue;
                    bindMailDetail();
                    renderBody();
                } else {
                    showContent(false, true, true);
                }
            }

            public void handleException(SdkException exception) {
                if (isAttachedToActivity()) {
                    FrameworkLogger.logException("loadSearchMailDetailFromServer onException~!", exception);
                    showContent(false, true, true);
                }
            }

            @Override
            public void onSuccess(MailDetailModel mailDetailModel) {
                handleSearchDetail(mailDetailModel);
            }

            @Override
            public void onException(SdkException exception) {
                handleException(exception);
            }
        };
        MailApi mailApi = AlimeiSdk.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.loadSearchMailFromServer(serverId, callback);
        }
    }

    /**
     * Only the body fields are copied onto the existing mailDetail, so header state such as flags
     * stays as it is. The body renders without saved scales, then the mail is marked read. A load
     * over 10000 ms is reported as a tracking event.
     */
    private void loadMailBodyFromServer() {
        final long bodyLoadingStartTime = System.currentTimeMillis();
        String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
        SDKListener<MailDetailModel> callback = new SDKListener<MailDetailModel>() {
            public void handleBodyLoaded(MailDetailModel returnValue) {
                // The perf phase starts on both success and failure, before the attachment check,
                // so it is recorded even when the fragment is already gone.
                IPerfLogger perfLogger = AlimeiFramework.getInstance().getPerfLogger();
                if (perfLogger != null) {
                    perfLogger.startPhase(PerfLevel.High, "Alimei", "mail.detail.fragment");
                }
                if (!isAttachedToActivity()) {
                    return;
                }
                if (returnValue != null && mailDetail != null) {
                    mailDetail.htmlContent = returnValue.htmlContent;
                    mailDetail.textContent = returnValue.textContent;
                    mailDetail.hasMailHtmlBodyLoaded = true;
                    updateContentScaleEnabled(returnValue.htmlContent, returnValue.textContent);
                    renderBody();
                    markAsReadIfNeeded();
                    updateReadTimestamp();
                }
                long costTime = System.currentTimeMillis() - bodyLoadingStartTime;
                if (costTime > 10000) {
                    MotuTracker.getInstance().trackEvent("读信页网络加载时间过长", "0", " spend time > 10000");
                }
            }

            public void handleException(SdkException exception) {
                IPerfLogger perfLogger = AlimeiFramework.getInstance().getPerfLogger();
                if (perfLogger != null) {
                    perfLogger.startPhase(PerfLevel.High, "Alimei", "mail.detail.fragment");
                }
                if (isAttachedToActivity()) {
                    showContent(false, true, true);
                }
            }

            @Override
            public void onSuccess(MailDetailModel mailDetailModel) {
                handleBodyLoaded(mailDetailModel);
            }

            @Override
            public void onException(SdkException exception) {
                handleException(exception);
            }
        };
        MailApi mailApi = DisplayNameCacheProvider.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.loadMailBodyFromServer(serverId, callback);
        }
    }

    /**
     * Header first, then attachments. bindHeader returns early when detached or when no mail is
     * set, but bindAttachments still runs.
     */
    private void bindMailDetail() {
        bindHeader();
        bindAttachments();
    }

    /**
     * Substitutes inline images first, then reads saved scale entries by type: 1 feeds scale, 2
     * content width, and 3 feeds content unless it is the NotFixTable marker. Defaults are scale
     * 1, width 0 and content null, and a value that fails to parse keeps its default. Any
     * exception or OutOfMemoryError while loading switches to the error view.
     */
    private void applyContentScales(ArrayList<MailContentScale> contentScales) {
        loadStartTime = System.currentTimeMillis();

        FrameworkLogger.log("MailDetailFragment", "updateBodyInUIFromPreScale");
        replaceInlineImages();
        float scale = 1;
        float pageWidth = 0;
        String content = null;

        if (contentScales != null) {
            for(MailContentScale item : contentScales) {
                if (item.type==1) {
                    try {
                        scale = Float.valueOf(item.content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (item.type == 2) {
                    try {
                        pageWidth = Float.valueOf(item.content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (item.type==3 && !"<!--NotFixTable-->".equals(item.content)) {
                    content = item.content;
                }
            }
        }
        try {
            TitleBarJsConfig config = new TitleBarJsConfig();
            config.mailServerId = serverId;
            if (activity != null) {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                config.contentWidth = pageWidth;
                config.scale = scale;
                config.content = content;
                // Page width is in scaled-density units: for example, 1080 pixels at scaledDensity
                // 3.0 gives 360.
                config.pageWidth = dm.widthPixels / dm.scaledDensity;
                float defaultSize = 18;//默认字体大小
                // An 18 base size is scaled by the user's font scale: scaledDensity 3.45 over
                // density 3.0 gives 20.7; with no font scaling it stays 18.
                config.fontSize = defaultSize * dm.scaledDensity / dm.density;//转换成默认字体大小fontsize
            }
            // Script blocks, including multi-line ones, are removed non-greedily from the HTML
            // before loading. The plain text is passed unchanged.
            webView.loadContent(mailDetail.textContent, mailDetail.htmlContent == null ? null : mailDetail.htmlContent.replaceAll("<script[^>]*?>[\\s\\S]*?</script>", ""), config);
        } catch (Exception | OutOfMemoryError e) {
            showContent(false, false, true);
        }
    }

    private void renderBody() {
        applyContentScales((ArrayList)null);
    }

    /**
     * autoViewImageType 0 allows automatic images only on Wi-Fi, and 1 allows them always. Any
     * other value, or missing settings, never allows them.
     */
    private boolean shouldAutoLoadImages() {
        boolean networkAvalidable = false;
        if (accountSettings != null) {
            if (accountSettings.autoViewImageType == 0 && DensityUtils.isWifiConnected(AlimeiSdk.getAppContext())) {
                networkAvalidable = true;
            } else if (accountSettings.autoViewImageType == 1) {
                networkAvalidable = true;
            }
        }
        return networkAvalidable;
    }

    /**
     * True when any inline attachment that has a content id lacks a uri, a local file, or uiState
     * 3. Entries without a content id are skipped, just as downloadInlineAttachments skips them.
     */
    private boolean hasPendingInlineAttachments() {
        if (attachmentsById == null || attachmentsById.size() == 0) {
            return false;
        }
        if (attachmentsById.size() > 0) {
            for (AttachmentModel attachment : attachmentsById.values()) {
                if (!TextUtils.isEmpty(attachment.contentId) &&
                        (TextUtils.isEmpty(attachment.contentUri) ||
                                !AttachmentHelper.isDownloaded(attachment) ||
                                attachment.uiState != 3)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any regular attachment is not fully local. The forward action checks this for
     * personal accounts.
     */
    private boolean hasPendingAttachments() {
        if (attachmentList == null || attachmentList.size() == 0) {
            return false;
        }
        if (attachmentList.size() > 0) {
            for (AttachmentModel attachment : attachmentList) {
                if (TextUtils.isEmpty(attachment.contentUri) ||
                        !AttachmentHelper.isDownloaded(attachment) ||
                        attachment.uiState != 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fetches the reminder event for the shown mail; mailDetail must be set. On a non-null result
     * the panel is inflated and made visible through a post on its own queue. The Time is built in
     * the event's zone, switched to the device zone and normalized to milliseconds before
     * formatting.
     */
    public void loadReminderTime() {
        CalendarApi calendarApi = AlimeiSdk.getCalendarApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
        SDKListener<Events> loadEventReminderListener = new SDKListener<Events>() {
            public void handleReminderTime(Events returnValue) {
                if (!isAttachedToActivity() || returnValue == null) {
                    return;
                }
                inflateReminderPanel();
                reminderView.post(new Runnable() {
                    @Override
                    public void run() {
                        reminderView.setVisibility(View.VISIBLE);
                    }
                });

                long timeStamp = returnValue.dtstart;
                String timezone = returnValue.eventTimezone;

                Time time = new Time(timezone);
                time.set(timeStamp);
                //把UTC Time转成本地时间
                time.switchTimezone(TimeZone.getDefault().getID());
                long target_timeStamp = time.normalize(true);

                String timeString = DateFormats.formatDateTime(AlimeiSdk.getAppContext(), target_timeStamp, 0);
                reminderValueText.setText(timeString);
            }

            @Override
            public void onSuccess(Events events) {
                handleReminderTime(events);
            }

            @Override
            public void onException(SdkException exception) {

            }
        };
        EventDetailModel event = new EventDetailModel();
        event.messageServerId = mailDetail.serverId;
        if (calendarApi != null) {
            calendarApi.obtainMailReminderTime(event, loadEventReminderListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Skips the load when detached, when the view is null or when the address is empty.
     */
    private void loadAvatar(final AvatarImageView avatarImageView, final String address, String alias) {
        if (!isAttachedToActivity()) {
            return;
        }
        if (avatarImageView==null
                || TextUtils.isEmpty(address)) {
            return;
        }
        avatarImageView.loadAvatar(address, alias);
    }

    /**
     * A cached localized name replaces the given name at once. On a cache miss the given name is
     * returned and a translation is requested. When it arrives, only the avatar is reloaded with
     * it; the sender text keeps the earlier name.
     */
    private String resolveDisplayName(final AvatarImageView avatarImageView, final String address, String name) {
        IDisplayNameCache displayNameStore = DisplayNameCacheProvider.getDisplayNameCache();
        if (displayNameStore != null) {
            String aliasName = displayNameStore.getCacheName(address, LocaleUtils.getCurrentLocale());
            if (!TextUtils.isEmpty(aliasName)) {
                name = aliasName;
            } else {
                displayNameStore.getTranslateName(address, LocaleUtils.getCurrentLocale(), new DisplayNameListener(address) {
                    @Override
                    public void onSuccess(String localizedName) {
                        if (isFragmentValid()) {
                            loadAvatar(avatarImageView, address, localizedName);
                        }
                    }

                    @Override
                    public void onException(SdkException exception) {
                    }
                });
            }
        }
        return name;
    }

    /**
     * For calendar mails with a sender list, the first sender's name and address replace those of
     * from. Example: an invitation whose sender has an empty name keeps the from name but uses the
     * sender's address. After the sender, it binds the reminder panel, notifies the listener, then
     * binds recipients, subject and tags, the date and the meeting panel.
     */
    private void bindHeader() {
        if (!isAttachedToActivity() || mailDetail == null) {
            return;
        }

        String from = "";
        String address = "";
        String displayName = "";
        String sender = "";

        if (mailDetail.from != null) {
            address = mailDetail.from.address;
            displayName = mailDetail.from.getName();
            sender = displayName;

            if (mailDetail.calendar != null && mailDetail.sender != null && mailDetail.sender.size() > 0) {
                AddressModel senderModel = mailDetail.sender.get(0);
                displayName = senderModel.getName();
                address = senderModel.address;
            }

            if (TextUtils.isEmpty(displayName)) {
                // from is non-null inside this block, so an empty name falls back to the from name
                // saved in sender.
                displayName = mailDetail.from == null ? "" : sender;
            }

            sender = resolveDisplayName(badgeView, address, displayName);
            from = ActivityCleaner.formatSenderName(sender, mailDetail,getActivity());
            this.senderText.setText(from);
            badgeView.loadAvatar(address, sender);
        }
        setReminderVisible(mailDetail != null && mailDetail.isReminder);

        if (listener != null) {
            listener.onFavoriteChanged(mailDetail.isFavorite);
            listener.onReminderChanged(mailDetail.isReminder);
        }

        bindAddressPanels();
        bindSubjectAndTags();

        String formattedDateTime = DateUtils.formatDateTime(
                AlimeiSdk.getAppContext(),
                mailDetail.timeStamp,
                DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_ABBREV_ALL);
        dateTimeText.setText(formattedDateTime);

        if (mailDetail.calendar != null) {
            inflateEventPanel();
            eventPanel.setVisibility(View.VISIBLE);
            meetingOrganizerText.setText(TextUtils.isEmpty(mailDetail.calendar.organizerName) ? mailDetail.calendar.organizerEmail : mailDetail.calendar.organizerName);
            meetingAddressText.setText(TextUtils.isEmpty(mailDetail.calendar.location) ? getString(R.string.no_location_label) : mailDetail.calendar.location);
            meetingTimeText.setText(DateFormats.formatTimeRange(AlimeiSdk.getAppContext(), mailDetail.calendar.startTime, mailDetail.calendar.endTime));
            remindTimeText.setText(R.string.alm_event_action_pause);
            // The organizer, compared against the current account name, sees a tip and no buttons.
            // Once the start time has passed, an expired tip is shown. Otherwise the radio buttons
            // appear preset to the current status.
            if (mailDetail.calendar.organizerEmail != null && mailDetail.calendar.organizerEmail.equals(AlimeiSdk.getAccountApi().getCurrentAccountName())) {
                eventStatusTip.setVisibility(View.VISIBLE);
                acceptRadioGroup.setVisibility(View.GONE);
                eventStatusTipText.setText(R.string.alm_event_not_reponse_for_you_are_orginazer);
            } else if (System.currentTimeMillis() > mailDetail.calendar.startTime) {
                eventStatusTip.setVisibility(View.VISIBLE);
                acceptRadioGroup.setVisibility(View.GONE);
                eventStatusTipText.setText(R.string.alm_event_conversation_expired);
            } else {
                eventStatusTip.setVisibility(View.GONE);
                acceptRadioGroup.setVisibility(View.VISIBLE);
                setMeetingStatus(mailDetail.calendar.eventStatus);
                // setMeetingStatus already reattaches the listener, so this assignment sets the
                // same listener again.
                acceptRadioGroup.setOnCheckedChangeListener(eventCheckListener);
            }
        }else if(eventPanel!=null){
            eventPanel.setVisibility(View.GONE);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the null check on eventPanel guards against a
     * second inflate. The text views are looked up once and reused for later mails.
     */
    private void inflateEventPanel() {
        if(eventPanel==null) {
            eventStub.setInflatedId(R.id.alm_event_panel);
            eventStub.setLayoutResource(R.layout.message_view_header_upper_event_panel);
            eventPanel = (View) eventStub.inflate();
            eventPanel.setVisibility(View.VISIBLE);
            eventPanel = (View) retrieveView(eventPanel, R.id.alm_event_panel);
            meetingOrganizerText = (TextView) retrieveView(eventPanel, R.id.alm_event_meeting_org);
            meetingAddressText = (TextView) retrieveView(eventPanel, R.id.alm_event_meeting_addr);
            meetingTimeText = (TextView) retrieveView(eventPanel, R.id.alm_event_meeting_time);
            remindTimeText = (TextView) retrieveView(eventPanel, R.id.alm_event_remind_time);
            acceptRadioGroup = (RadioGroup) retrieveView(eventPanel, R.id.alm_accept_status);
            eventStatusTip = (View) retrieveView(eventPanel, R.id.alm_event_status_tip);
            eventStatusTipText = (TextView) retrieveView(eventPanel, R.id.alm_event_status_tip_tx);
        }
    }

    /**
     * Same once-only guard for the reminder stub.
     */
    private void inflateReminderPanel() {
        if(reminderView==null) {
            reminderStub.setInflatedId(R.id.reminderView);
            reminderStub.setLayoutResource(R.layout.message_view_header_reminder_panel);
            reminderView = (View) reminderStub.inflate();
            reminderValueText = (TextView) retrieveView(reminderView, R.id.reminderValueTx);
        }
    }

    /**
     * Showing is asynchronous: the panel becomes visible only after loadReminderTime returns an
     * event. Hiding takes effect at once, and only when the panel was ever inflated.
     */
    public void setReminderVisible(boolean isReminder) {
        if (isReminder) {
            inflateReminderPanel();
            loadReminderTime();
        } else if (reminderView != null) {
            reminderView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty subject is replaced by the no-subject string. Only the first tag id that resolves
     * to a label is shown, because the loop breaks after it; unknown ids are skipped. The tag's
     * padding is the subject's line spacing plus one, converted from dp to pixels.
     */
    private void bindSubjectAndTags() {
        String subject = TextUtils.isEmpty(mailDetail.subject) ? AlimeiSdk.getAppContext().getString(R.string.message_no_subject) : mailDetail.subject;

        if (mailDetail.tags != null && mailDetail.tags.size() > 0) {
            emailSubjectLayout.setTagViewVisiable(true);

            for (String id : mailDetail.tags) {
                final LabelModel label = AlimeiSdk.getLabelApi(AlimeiSdk.getAccountApi().getCurrentAccountName()).getLabelModel(id);
                if(label==null) {
                    continue;
                }
                String name = label.mDisplayName;

                emailTagView.setAndMearsueText(name);
                int padding = DimensionUtils.dpToPx(AlimeiSdk.getAppContext(), emailSubjectView.getLineSpacingDP() + 1);
                BeeBoxBgDrawable bgDrawable;
                bgDrawable = new BeeBoxBgDrawable(label.getColor());
                bgDrawable.setPadding(padding, padding);

                emailTagView.setBackgroundDrawable(bgDrawable);
                emailTagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLabelClick(label);
                        }
                    }
                });
                break;
            }
        } else {
            emailTagView.setAndMearsueText("");
            emailSubjectLayout.setTagViewVisiable(false);
        }
        emailSubjectView.setMText(subject);
        emailSubjectView.invalidate();
    }

    /**
     * Collects regular attachments of this mail, those whose messageId equals the mail's local id,
     * keyed by attachmentId. Results are matched back by attachmentId, and the panel is refreshed
     * with the updated virus status. It returns early when no such attachment exists.
     */
    private void scanAttachmentVirus() {
        final HashMap<String, AttachmentModel> map = new HashMap<String, AttachmentModel>();

        final List<AttachmentModel> list = attachmentPanel.getAttachmentModelList();
        if (list == null || list.isEmpty()) {
            return;
        }
        final long messageServerId = mailDetail.getId();
        for (AttachmentModel model : list) {
            if (model.messageId == messageServerId &&
                    (model.attachmentType == 0)) {
                map.put(model.attachmentId, model);
            }
        }

        if (map.size() == 0) {
            return;
        }

        SDKListener<List<AttachmentVirusModel>> callback = new SDKListener<List<AttachmentVirusModel>>() {
            public void handleVirusScan(List<AttachmentVirusModel> virusList) {
                if (virusList == null) {
                    return;
                }
                if(getActivity()==null) {
                    return;
                }
                if (!isFragmentValid()) {
                    return;
                }
                int len = virusList.size();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        AttachmentVirusModel attachmentVirus = virusList.get(i);
                        AttachmentModel model = map.get(attachmentVirus.attachmentId);
                        if (model != null) {
                            model.virusStatus = attachmentVirus.getVirus();
                        }
                    }

                    attachmentPanel.updateInfo(list);
                }
            }

            @Override
            public void onSuccess(List<AttachmentVirusModel> scanResult) {
                handleVirusScan(scanResult);
            }

            @Override
            public void onException(SdkException exception) {
                // The failure toast is posted through the handler, so it is shown from the main
                // thread, and only while the fragment is still valid.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && isFragmentValid()) {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.alm_scan_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        MailApi mailApi = DisplayNameCacheProvider.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
        if (mailApi != null) {
            mailApi.scanAttachmentVirus(mailDetail.getId(), callback);
        }
    }

    /**
     * Splits attachments by attachmentType: 0 goes to the panel list and 1 to the inline map, and
     * other types are dropped. The virus scan runs only when regular attachments exist; the count
     * and the show-pictures button are updated in every case.
     */
    private void bindAttachments() {
        final List<AttachmentModel> attachments = mailDetail.attachments;
        attachmentsById.clear();
        attachmentList.clear();
        // === 获取邮件附件 ===
        if (attachments == null || attachments.size() <= 0) {
            attachmentsScrollContainer.setVisibility(View.GONE);
        } else {
            for (AttachmentModel attachment : attachments) {
                if (attachment.attachmentType == 0) {
                    attachmentList.add(attachment);
                } else if (attachment.attachmentType == 1) {
                    attachmentsById.put(attachment.id, attachment);
                }
            }

            if (attachmentList.size() > 0) {
                attachmentPanel.setAttachmentList(attachmentList);
                attachmentsScrollContainer.setVisibility(View.VISIBLE);
                scanAttachmentVirus();
            } else {
                attachmentPanel.setAttachmentList(attachmentList);
                attachmentsScrollContainer.setVisibility(View.GONE);
            }
        }

        updateAttachmentCount();
        updateShowPicturesVisibility();
    }

    /**
     * Example: 3 regular attachments show the indicator with the text "3"; none hides it.
     */
    private void updateAttachmentCount() {
        int count = attachmentList.size();
        if (mailDetail != null && count > 0) {
            attachmentView.setVisibility(View.VISIBLE);
            attachmentCountText.setText(count + "");
        } else {
            attachmentView.setVisibility(View.GONE);
        }
    }

    /**
     * The show-pictures button appears only when automatic loading is off and some inline image is
     * still pending.
     */
    private void updateShowPicturesVisibility() {
        boolean showPictures = !shouldAutoLoadImages() && hasPendingInlineAttachments();
        if (showPictures) {
            showPicturesView.setVisibility(View.VISIBLE);
        } else {
            showPicturesView.setVisibility(View.GONE);
        }
    }

    private PreviewEventListener previewListener;
    /**
     * Idempotent, and it listens only to basic_AttachmentDownload. downloadInlineAttachments calls
     * it before each cache request, so a listener removed through releaseDownloadListener comes
     * back when needed.
     */
    private void registerDownloadListener() {
        if (downloadListener == null) {
            downloadListener = new AttachmentDownloadListener(this);
            AlimeiSdk.getEventCenter().registerListener(downloadListener,
                    "basic_AttachmentDownload");
        }
    }

    public void releaseDownloadListener() {
        if (downloadListener != null) {
            AlimeiSdk.getEventCenter().unregisterListener(downloadListener);
            downloadListener = null;
        }
    }

    /**
     * Watches mail group changes and acts only when a folder is known and the shown mail is among
     * that folder's changed mails. The reminder flag is copied over, and the panel update is
     * posted to the handler only when the flag actually changed. The reminder menu items register
     * it lazily.
     */
    private void registerContentObserver() {
        if (contentObserver == null) {
            contentObserver = new AlimeiContentObserver() {
                @Override
                public void onChanged(Class<? extends DataGroupModel> clazz, final DataGroupModel model) {
                    if (!(model instanceof MailGroupModel)) {
                        return;
                    }

                    if(folder==null) {
                        return;
                    }

                    if(model==null||mailDetail==null) {
                        return;
                    }

                    boolean orgIsReminder = mailDetail.isReminder;
                    List<MailSnippetModel> changedMails = ((MailGroupModel) model).getChangedMails(folder.getId());
                    if (changedMails != null) {
                        for(MailSnippetModel mailSnippetModel : changedMails) {
                            if(mailSnippetModel==null||mailSnippetModel.serverId==null) {
                                continue;
                            }
                            if(mailSnippetModel.serverId.equals(mailDetail.serverId)) {
                                mailDetail.isReminder = mailSnippetModel.isReminder;
                                break;
                            }
                        }
                    }

                    if(orgIsReminder!=mailDetail.isReminder && handler !=null && isAttachedToActivity()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setReminderVisible(mailDetail.isReminder);
                            }
                        });
                    }
                }
            };
            AlimeiSdk.registerObserver(MailGroupModel.class, contentObserver);
        }
    }

    private void unregisterContentObserver() {
        if (contentObserver != null) {
            AlimeiSdk.unregisterObserver(MailGroupModel.class, contentObserver);
            contentObserver = null;
        }
    }

    /**
     * For each inline attachment that has a content id, is not found as a local file and is not
     * fully downloaded, a cache request is issued. The download listener then pushes each finished
     * image into the web view by its content id.
     */
    private void downloadInlineAttachments() {
        if (attachmentsById.size() > 0) {
            Iterator<AttachmentModel> itr = attachmentsById.values().iterator();
            String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
            while (itr.hasNext()) {
                AttachmentModel attachment = itr.next();
                if (AlimeiSdk.findAttachmentFile(accountName, attachment) == null && !TextUtils.isEmpty(attachment.contentId)) {
                    if (TextUtils.isEmpty(attachment.contentUri) ||
                            !AttachmentHelper.isDownloaded(attachment) ||
                            (attachment.uiState != 3)) {
                        registerDownloadListener();
                        DisplayNameCacheProvider.cacheAttachment(accountName, attachment);
                    }
                }
            }
        }
    }

    /**
     * The panels are cleared and refilled each time; to is always filled, and the cc and bcc
     * containers hide when empty. One recipient uses the short summary string, and any other total
     * includes a count: 2 to plus 1 cc gives 3. The to panel is checked for external addresses
     * only on enterprise accounts, while cc and bcc are checked on any account.
     */
    private void bindAddressPanels() {
        if (mailDetail != null) {
            toPanel.removeAllAddress();
            ccPanel.removeAllAddress();
            bccPanel.removeAllAddress();

            List<AddressModel> to = mailDetail.to;
            List<AddressModel> cc = mailDetail.cc;
            List<AddressModel> bcc = mailDetail.bcc;

            toPanel.addAddressModelList(to);

            // Sets the visibility of cc address panel according to the cc recipients.
            if (cc != null && !cc.isEmpty()) {
                ccPanel.addAddressModelList(cc);
                ccContainer.setVisibility(View.VISIBLE);
            } else {
                ccContainer.setVisibility(View.GONE);
            }

            // Sets the visibility of bcc address panel according to the bcc recipients.
            if (bcc != null && !bcc.isEmpty()) {
                bccPanel.addAddressModelList(bcc);
                bccContainer.setVisibility(View.VISIBLE);
            } else {
                bccContainer.setVisibility(View.GONE);
            }
            int toCcBccCount = (mailDetail.to == null ? 0 : mailDetail.to.size()) +
                    (mailDetail.cc == null ? 0 : mailDetail.cc.size()) +
                    (mailDetail.bcc == null ? 0 : mailDetail.bcc.size());
            if (toCcBccCount == 1) {
                toCcBccText.setText(getString(R.string.alm_mail_detail_to, formatRecipients(mailDetail)));
            } else {
                toCcBccText.setText(getString(R.string.alm_mail_detail_to_1, formatRecipients(mailDetail), toCcBccCount));
            }

            boolean isExter = false;
            if (AlimeiSdk.getAccountApi().getCurrentUserAccount().isEnterprise()) {
                if (toPanel.hasExternalAddress()) {
                    isExter = true;
                }
            }
            if (ccPanel.hasExternalAddress()) {
                isExter = true;
            }
            if (bccPanel.hasExternalAddress()) {
                isExter = true;
            }
            if (detailExpanded) {
                detailView.setVisibility(View.VISIBLE);
                // The attachment indicator hides while expanded; collapsing restores it through
                // updateAttachmentCount.
                attachmentView.setVisibility(View.GONE);
                showDetailText.setVisibility(View.VISIBLE);
                toCcBccText.setVisibility(View.GONE);
                detailArrow.setImageResource(R.drawable.alm_arrow_up);
                if (isExter) {
                    contactDesWarningView.setVisibility(View.VISIBLE);
                } else {
                    contactDesWarningView.setVisibility(View.GONE);
                }
                contactWarningView.setVisibility(View.GONE);
            } else {
                detailView.setVisibility(View.GONE);
                if (isExter) {
                    contactWarningView.setVisibility(View.VISIBLE);
                } else {
                    contactWarningView.setVisibility(View.GONE);
                }
                contactDesWarningView.setVisibility(View.GONE);

                updateAttachmentCount();
                showDetailText.setVisibility(View.GONE);
                toCcBccText.setVisibility(View.VISIBLE);
                detailArrow.setImageResource(R.drawable.alm_arrow_down);
            }

            if (listener != null) {
                List<AddressModel> addressList = new ArrayList<AddressModel>();
                if (mailDetail.from != null) {
                    addressList.add(mailDetail.from);
                }

                if (mailDetail.to != null) {
                    addressList.addAll(mailDetail.to);
                }

                if (mailDetail.cc != null) {
                    addressList.addAll(mailDetail.cc);
                }

                if (mailDetail.bcc != null) {
                    addressList.addAll(mailDetail.bcc);
                }
            }
        }
    }

    private String formatRecipients(MailDetailModel messageContent) {
        if (messageContent == null) {
            return "";
        }

        StringBuffer recipients = new StringBuffer();
        if (messageContent.to != null) {
            for (AddressModel toModel : messageContent.to) {
                recipients.append(formatAddress(toModel));
                recipients.append("，");
            }
        }

        if (messageContent.cc != null) {
            for (AddressModel ccModel : messageContent.cc) {
                recipients.append(formatAddress(ccModel));
                recipients.append("，");
            }
        }

        if (messageContent.bcc != null) {
            for (AddressModel bccModel : messageContent.bcc) {
                recipients.append(formatAddress(bccModel));
                recipients.append("，");
            }
        }

        String recipientContent = recipients.toString();
        if (recipientContent.endsWith("，")) {
            recipientContent = recipientContent.substring(0, recipientContent.length() - 1);
        }
        return recipientContent;
    }

    private String formatAddress(AddressModel address) {
        if (address == null) {
            return "";
        }
        return TextUtils.isEmpty(address.alias) ? address.address : address.alias;
    }

    /**
     * Flips the flag and rebinds the address panels, then invalidates the web view and the main
     * panel so the changed header height is redrawn.
     */
    private void toggleDetailExpanded() {
        detailExpanded = !detailExpanded;
        bindAddressPanels();
        if (webView != null) {
            webView.invalidate();
        }
        mainPanel.invalidate();
    }

    /**
     * Work is posted to the handler, so callers on any thread are safe. animated true enters
     * loading mode: the title bar moves into the root view, the web content is reset and the
     * progress container is shown, with dots after 500 ms only when showProgress is set. animated
     * false enters content mode: the container hides, the title bar is re-embedded into the web
     * view and pending dots are cancelled. errorMod toggles the error view on its own.
     */
    private void showContent(final boolean animated, final boolean showProgress, final boolean errorMod) {
        Log.e("test", " showContent : " + animated + "  " + errorMod);
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentShown = animated;
                if (animated) {
                    // A view can have only one parent, so the title bar is detached before it is
                    // added to another view.
                    ViewGroup parentViewGroup = (ViewGroup) titleBarView.getParent();
                    if (parentViewGroup != null) {
                        parentViewGroup.removeView(titleBarView);
                    }
                    rootView.addView(titleBarView);
                    webView.resetContent();
                    webView.setEmbeddedTitleBarCompat(null);
                    if (showProgress) {
                        setViewVisible(loadingProgressContainer, true);
                        // 隐藏loading 3个小点
                        setViewVisible(loadingProgress, false);
                        handler.sendEmptyMessageDelayed(MSG_SHOW_LOAD_PROGRESS, 500);
                    } else {
                        // 无须loading，直接显示空白页；为了快速Render内容
                        handler.removeMessages(MSG_SHOW_LOAD_PROGRESS);
                        setViewVisible(loadingProgressContainer, true);
                        setViewVisible(loadingProgress, false);
                    }
                } else {
                    setViewVisible(loadingProgressContainer, false);
                    ViewGroup parentViewGroup = (ViewGroup) titleBarView.getParent();
                    if (parentViewGroup != null) {
                        parentViewGroup.removeView(titleBarView);
                    }
                    webView.setEmbeddedTitleBarCompat(titleBarView);
                    // 取消runnable
                    handler.removeMessages(MSG_SHOW_LOAD_PROGRESS);
                }
                setViewVisible(loadingErrorContainer, errorMod);
            }
        });
    }

    private void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Destroys the web view and clears the reference, so a repeated call does nothing.
     */
    private void destroyWebView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("JavascriptInterface")
    private void configureWebView() {
        // Zoom controls are set through reflection and hidden on multitouch devices; that setter
        // exists only from API 11. JavaScript is enabled, the web view itself is exposed as "App",
        // and searchBoxJavaBridge_ is removed. Rendering uses a software layer from API 11,
        // password saving is off and over-scroll is disabled above version 9.
        final WebSettings settings = webView.getSettings();
        boolean supportMultiTouch = activity.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        settings.setUseWideViewPort(true);
        if (android.os.Build.VERSION.SDK_INT > 10) {
            ReflectionUtils.invokeMethod(WebSettings.class, settings, "setDisplayZoomControls",
                    new Class[]{boolean.class}, new Object[]{!supportMultiTouch});
        }
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.setDrawingCacheEnabled(false);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setWebViewClient(new MailWebViewClient());
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(webView, "App");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setLoadsImagesAutomatically(true);
        if (DensityUtils.getAndroidVersion() > 9) {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        webView.setWebChromeClient(new ProgressWebChromeClient());
    }

    /**
     * The first progress report while the loading container is visible switches to content mode,
     * so the mail appears as soon as loading starts instead of waiting for 100 percent.
     */
    public class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            Log.e("test", "onProgress:" + progress + ", time = " + System.currentTimeMillis());
            if(progress>=0) {
                if(isFragmentValid() && loadingProgressContainer.getVisibility() == View.VISIBLE ) {
                    Log.e("test", "show content time = " + System.currentTimeMillis());
                    showContent(false, false, false);
                }
            } else {
                if(!contentShown) {
                    showContent(true, false, false);
                }
            }

            super.onProgressChanged(view, progress);
        }
    }



    /**
     * Dispatches by view type and then by id, and address items carry their AddressModel as a tag.
     * A tap on the error view reloads the body from the server with progress. Forward is refused
     * with a toast for personal accounts while any regular attachment is not local; other accounts
     * forward regardless. The cast to BaseUserTrackFragmentActivity runs first on every click.
     */
    @Override
    public void onClick(View view) {
        BaseUserTrackFragmentActivity activity=(BaseUserTrackFragmentActivity)getActivity();

        int id = view.getId();
        if (view instanceof AddressItemView) {
            if (listener != null) {
                AddressModel address = (AddressModel)view.getTag();
                listener.onAddressClick(view, address);
            }
        }
        else if (view.getId() == R.id.senderTx || view.getId() == R.id.badge) {
            if (listener != null && mailDetail != null && mailDetail.from != null) {
                AddressModel address = mailDetail.from;
                listener.onAddressClick(view, address);
            }
        }
        else if (id == R.id.tv_home_title) {
            if (listener != null) {
                listener.onClose();
            }
        }
        else if (id == R.id.show_pictures) {
            showPicturesView.setVisibility(View.GONE);
            downloadInlineAttachments();
        }
        else if (id == R.id.loading_error_container) {
            showContent(true, true, false);
            loadMailBodyFromServer();
        }
        else if (id == R.id.detail) {
            toggleDetailExpanded();
        }
        else if (id == R.id.showDetailTx) {
            toggleDetailExpanded();
        }
        else if (id == R.id.attachmentView) {
            webView.smoothToBottom();
        }
        else if (id == R.id.iv_footer_reply) {
            activity.setSpmUrl(SpmConstants.REPLY);
            ActionTracker.track(SpmConstants.REPLY);
            if (listener != null) {
                listener.onReply(serverId);
            }
        } else if (id == R.id.iv_footer_reply_all) {
            activity.setSpmUrl(SpmConstants.REPLY_ALL);
            ActionTracker.track(SpmConstants.REPLY_ALL);
            if (listener != null) {
                listener.onReplyAll(serverId);
            }
        } else if (id == R.id.iv_footer_forward) {
            activity.setSpmUrl(SpmConstants.FORWARD);
            ActionTracker.track(SpmConstants.FORWARD);
            boolean hasPendingAtachments = hasPendingAttachments();
            if(hasPendingAtachments && AlimeiSdk.getAccountApi().getCurrentUserAccount().isPersonal()) {
                ToastUtils.show(getString(R.string.alm_has_attachment_undownload));
            }
            else if (listener != null) {
                listener.onForward(serverId);
            }
        } else if (id == R.id.iv_footer_delete) {
            activity.setSpmUrl(SpmConstants.DELETE);
            ActionTracker.track(SpmConstants.DELETE);
            if (listener != null) {
                listener.onDelete(serverId);
            }
        }
    }

    @Override
    public void onAttachDelete(int position, AttachmentModel attachmentModel) {

    }

    /**
     * Forwards a tap on the horizontal attachment panel to the listener with that panel's list,
     * restore value 1 and the tapped position.
     */
    @Override
    public void onAttachmentItemClick(AttachmentHorizontalListPanel view, final int position, final String serverId, final AttachmentModel model) {
        if (listener != null) {
            listener.onAttachmentPreview(view.getAttachmentModelList(), 1, position);
        }
    }

    /**
     * Dialog index 0 calls onAttachmentOpen, 1 calls onAttachmentPreview and 2 calls
     * onAttachmentOperation. The dialog closes after any choice, including indexes with no action.
     */
    @Override
    public void onAttachmentItemLongClick(final AttachmentHorizontalListPanel view, final int position, final String serverId, final AttachmentModel model) {

        List<String> dataSource = Arrays.asList(getActivity().getApplicationContext().getResources().getStringArray(R.array.alm_mail_attachment_ops));
        final CustomStringListDialog dialog = new CustomStringListDialog(getActivity());
        dialog.setDataList(dataSource);
        dialog.setTitle(model.name);
        dialog.setOnItemClickListener(new CustomStringListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int which, String data, ViewGroup group) {
                switch (which) {
                    case 0:
                        if(listener != null) {
                            listener.onAttachmentOpen(serverId,model.attachmentId);
                        }
                        break;
                    case 1:
                        if (listener != null) {
                            listener.onAttachmentPreview(view.getAttachmentModelList(), 1, position);
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onAttachmentOperation(model);
                        }
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes the content id and local uri to the web view; does nothing before the web view exists
     * or after it is destroyed.
     */
    private void requestInlineImage(AttachmentModel attachment) {
        if (webView != null && attachment != null) {
            webView.requestLoadImage(attachment.contentId, attachment.contentUri);
        }
    }

    private boolean replaceInlineImages() {
        boolean result = false;
        try {
            if (attachmentsById.size() != 0) {
                Iterator<AttachmentModel> itr = attachmentsById.values().iterator();
                mailDetail.htmlContent = EmailDataFormat.unescapeHtml(mailDetail.htmlContent);
                while (itr.hasNext()) {
                    AttachmentModel attachment = itr.next();
                    if (!TextUtils.isEmpty(attachment.contentId) && TextUtils.isEmpty(attachment.contentUri)) {
                    }
                    if (mailDetail.htmlContent == null || attachment.contentId == null || attachment.contentUri == null) {
                        continue;
                    }

                    // Replace cid: references with the local content uri
                    String pattern = "\\s+(?i)src=\"cid(?-i):\\Q" + attachment.contentId + "\\E\"";
                    String replacement = " src=\"" + attachment.contentUri + "\"";
                    mailDetail.htmlContent = mailDetail.htmlContent.replaceAll(pattern, replacement);
                    result = true;
                }
            }
        }catch(Exception e) {

        }

        return result;
    }

    /**
     * Finishes the host activity only while attached; any exception from finishing is ignored.
     */
    private void finishActivity() {
        try {
            if (!isAttachedToActivity() || getActivity() == null) {
                return;
            }
            getActivity().finish();
        } catch (Exception e) {
        }
    }

    /**
     * Tells the listener only on success and only while attached; failures are ignored.
     */
    public void deleteMail() {
        SDKListener<SDKListener.InstanceHolder> callback = new SDKListener<SDKListener.InstanceHolder>() {
            public void handleDeleteResult() {
                if (!isAttachedToActivity()) {
                    return;
                }
                if (listener != null) {
                    listener.onMailDeleted(serverId);
                }
            }

            @Override
            public void onSuccess(SDKListener.InstanceHolder instanceHolder) {
                handleDeleteResult();
            }

            @Override
            public void onException(SdkException exception) {
            }
        };
        MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
        if (mailApi != null) {
            mailApi.deleteMailByServerId(callback, serverId);
        }
    }

    /**
     * Returns true whenever a mail is loaded, even when no mail API was found and nothing was
     * sent.
     */
    public boolean sendMailNow() {
        if (mailDetail != null) {
            final MailApi mailApi = DisplayNameCacheProvider.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
            if (mailApi != null) {
                mailApi.sendMailById(mailDetail.getId());
            }
            return true;
        }

        return false;
    }

    /**
     * On success the callback receives the mail's local id, which the menu then opens as a draft.
     * Failures show a toast and never reach the callback. Without a loaded mail, the callback
     * receives null at once.
     */
    public void cancelOutgoingMail(final SDKListener<Long> callback) {
        if (mailDetail != null) {
            final long id = mailDetail.getId();
            final MailApi mailApi = DisplayNameCacheProvider.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
            if (mailApi != null) {
                mailApi.cancelOutgoingMail(id, 1, new SDKListener<SDKListener.InstanceHolder>() {
                    @Override
                    public void onSuccess(SDKListener.InstanceHolder instanceHolder) {
                        if (isFragmentValid() && callback != null) {
                            callback.onSuccess(id);
                        }
                    }

                    @Override
                    public void onException(SdkException exception) {
                        Toast.makeText(AlimeiSdk.getAppContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        exception.printStackTrace();
                    }
                });
            }
        } else {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Requests the opposite of the current flag. The local flag flips only after success, and then
     * the listener and the popup items are refreshed.
     */
    public void toggleFavorite() {
        if (mailDetail != null) {
            SDKListener<SDKListener.InstanceHolder> callback = new SDKListener<SDKListener.InstanceHolder>() {
                public void handleFavoriteResult() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    mailDetail.isFavorite = !mailDetail.isFavorite;
                    if (listener != null) {
                        listener.onFavoriteChanged(mailDetail.isFavorite);
                    }

                    showPopupMenu(moreButton);
                }

                @Override
                public void onSuccess(SDKListener.InstanceHolder instanceHolder) {
                    handleFavoriteResult();
                }

                @Override
                public void onException(SdkException exception) {
                }
            };
            MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
            if (mailApi != null) {
                mailApi.changeMailFavorite(!mailDetail.isFavorite, callback, serverId);
            }
        }
    }

    //子线程保存附件
    private void saveAttachment(final String sourcePath, final String targetPath){
        // The copy runs on the normal-priority pool, and both outcome toasts are posted back to
        // the handler. Failures are also logged.
        Runnable saveAttachmentRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FileOperations.copyFile(sourcePath, targetPath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AlimeiSdk.getAppContext(), R.string.alm_save_complete,Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AlimeiSdk.getAppContext(), R.string.alm_save_fail,Toast.LENGTH_SHORT).show();
                        }
                    });
                    Logger2.errorWithMessage("AttachmentDocumentFragment","save attachment fail",e);
                }
            }
        };
        ThreadPoolManager.getExecutor(ThreadPriority.NORMAL).execute(saveAttachmentRunnable);
    }


    /**
     * Request 2 is the folder chooser. The folder is saved as the next default, the attachment is
     * found by the pending id, and the target is accepted only if it lies inside the folder. A
     * downloaded file is copied at once; otherwise the download goes through the preview screen.
     * Request 1 is the preview screen: when it reports success for the pending attachment, the
     * state is forced and the pending Open, Save or Share runs. super runs for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 2){
            if(resultCode == Activity.RESULT_OK){
                if(data!=null && data.hasExtra(Intent.EXTRA_STREAM)){
                    Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
                    if(uri!=null){
                        //保存最后一次保存的路径
                        MailPrefs.putString("attachment", "attachment_save_path", uri.getPath());
                        String name = null;
                        AttachmentModel attachmentModel = null;
                        for(AttachmentModel attachment : attachmentPanel.getAttachmentModelList()){
                            //用附件id找当前附件model
                            if(attachmentAction.attachmentId.equals(attachment.attachmentId)){
                                attachmentModel = attachment;
                                name = attachment.name;
                                break;
                            }
                        }
                        if(attachmentModel==null || TextUtils.isEmpty(name)){
                            return;
                        }

                        //chooser会返回一个folder路径，需要根据name拼出文件名
                        Uri targetUri = AttachmentFiles.buildTargetUri(uri.getPath(), name);
                        // Example: folder /sdcard/Download with name a.pdf gives
                        // /sdcard/Download/a.pdf and passes. A name whose canonical path leaves
                        // the folder fails, and savedUri is cleared so no later save uses a stale
                        // target.
                        if (targetUri == null || !isInsideFolder(uri.getPath(), targetUri.getPath())) {
                            savedUri = null;
                            return;
                        }
                        savedUri = targetUri;
                        String targetPath = savedUri.getPath();
                        if(AttachmentHelper.isDownloaded(attachmentModel)){
                            //下载过了，直接复制文件
                            String originPath = Uri.parse(attachmentModel.contentUri).getPath();
                            saveAttachment(originPath,targetPath);
                        }else{
                            //网络附件，先下载，然后保存
                            AttachmentPreviewActivity.startPreviewForResult(this, 1, true,
                                    attachmentPanel.getAttachmentModelList(), attachmentAction.position);
                            attachmentAction.setPending(attachmentModel.attachmentId, AttachmentAction.Save, attachmentAction.position);

                        }
                    }
                }
            }
        } else if (requestCode == 1) {
            if (data != null && data.getBooleanExtra("result_key", false)) {
                String attachmentId = data.getStringExtra("attachment_id_key");
                if (!TextUtils.isEmpty(attachmentId) && attachmentId.equals(attachmentAction.attachmentId)) {
                    List<AttachmentModel> attachmentList = attachmentPanel.getAttachmentModelList();
                    String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
                    for (AttachmentModel attachment : attachmentList) {
                        //根据id找到该附件
                        if (attachmentId.equals(attachment.attachmentId)) {
                            // 强制标记为已下载
                            attachment.uiState = 3;
                            AttachmentAction  tmpAction =  attachmentAction.action;
                            AttachmentFiles.prepare(attachment);
                            if (AttachmentAction.Open == tmpAction) {
                                AttachmentHelper.openAttachment(getActivity(), accountName, attachment);
                            } else if(AttachmentAction.Save == tmpAction) {
                                if(savedUri != null) {
                                    String originPath = Uri.parse(attachment.contentUri).getPath();
                                    String targetPath = savedUri.getPath();
                                    saveAttachment(originPath,targetPath);
                                }
                            } else if(AttachmentAction.Share == tmpAction){
                                AttachmentHelper.shareAttachment(getActivity(), Uri.parse(attachment.contentUri), attachment.name);
                            }
                            break;
                        }
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private Uri savedUri;

    /**
     * Compares canonical paths, resolving ".." and symbolic links. A separator is appended, so
     * /a/bc is not accepted for folder /a/b, and a target equal to the folder itself fails too.
     * Null input or an IOException gives false.
     */
    private static boolean isInsideFolder(String folderPath, String targetPath) {
        if (folderPath == null || targetPath == null) {
            return false;
        }
        try {
            String base = new File(folderPath).getCanonicalPath();
            String target = new File(targetPath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Attached means an activity exists and the fragment is added. Callbacks check this before
     * touching views, since they can arrive after detaching.
     */
    private boolean isAttachedToActivity() {
        if (getActivity() == null || !isAdded()) {
            return false;
        }
        return true;
    }

    /**
     * Host callbacks for navigation and mail actions. The fragment's call sites check the listener
     * for null, so a missing listener only disables these actions.
     */
    public interface OnMailDetailFragmentListener{
        void onClose();
        void onReply(String mailServerId);
        void onReplyAll(String mailServerId);
        void onForward(String mailServerId);
        void onDelete(String mailServerId);
        void onLabelClick(LabelModel label);
        void onContactClick(View v, String address, String alias);
        void onAddressClick(View v, AddressModel address);
        void onAttachmentOpen(String serverId,String attachmentId);
        void onAttachmentPreview(List<AttachmentModel> attachmentList,int restore,int index);
        void onAttachmentOperation(AttachmentModel attachment);
        void onFavoriteChanged(boolean isFavorite);
        void onReminderChanged(boolean isReminder);
        void onMailDeleted(String serverId);
        void onFolderLoaded(FolderModel folder);
    }
}
