/*
 * Shows one mail inside an Android fragment: sender, recipients, subject with a label,
 * attachments, a calendar invitation or reminder panel, and the body rendered in an embedded web
 * view. Loading is a chain of SDK callbacks. Once the activity exists, the web view is configured
 * and the account settings are queried. The mail is then read from a file URI, the local store or
 * the server, its body is fetched if missing, and the views are rebound on each result. Attachment
 * actions record their target in one shared operation record, so the results of the preview and
 * directory-picker activities can finish them. Two weakly held event-center listeners deliver
 * online-preview URLs and inline-image downloads, a Handler runs the resulting UI steps, and the
 * host hears mail-level events through a listener it sets.
 */
package com.alibaba.alimei.activity.readmail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.CommonWebviewActivity;
import com.alibaba.alimei.activity.attachment.AttachmentPreviewActivity;
import com.alibaba.alimei.activity.file.FileListActivity;
import com.alibaba.alimei.activity.mailCompose.MessageComposeFragment;
import com.alibaba.alimei.base.util.ActivityCleaner;
import com.alibaba.alimei.base.util.DateFormats;
import com.alibaba.alimei.base.util.DimensionUtils;
import com.alibaba.alimei.base.util.FileOperations;
import com.alibaba.alimei.base.util.FileTypeUtils;
import com.alibaba.alimei.base.util.LocaleUtils;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.perf.IPerfLogger;
import com.alibaba.alimei.framework.perf.PerfLevel;
import com.alibaba.alimei.model.MailReminderModel;
import com.alibaba.alimei.restfulapi.tracker.RpcTrackerWriter;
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
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.sdk.utils.ReflectionUtils;
import com.alibaba.alimei.ui.library.res.R;
import com.alibaba.alimei.util.AttachmentHelper;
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

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 邮件详情
 *
 */
public class MailDetailFragment extends AbsBaseFragment implements View.OnClickListener,
        AttachmentHorizontalListPanel.OnAttachmentLoadListener,
        AttachmentListPanel.OnItemClickListener {

    /**
     * Callbacks to the host for taps and state changes. Every call site checks that a listener was
     * set, so a fragment without one simply skips these notifications.
     */
    public interface OnMailDetailFragmentListener {
        void onAttachmentClick(AttachmentModel attachmentModel);

        /**
         * Both callers here pass 1 as start, and pos is the tapped index in the passed list.
         */
        void onAttachmentListClick(List<AttachmentModel> list, int start, int pos);

        void onLabelClick(LabelModel labelModel);

        void onFolderChanged(FolderModel folderModel);

        void onFavoriteChanged(boolean favorite);

        void onReminderChanged(boolean remind);

        void onMailDeleted(String serverId);

        void onAddressClick(View view, AddressModel addressModel);

        /**
         * Raised for a contact link clicked inside the web content, with the root view as anchor
         * and the nick and address supplied by the web view.
         */
        void onContactClick2(View view, String nick, String name);

        /**
         * Carries the action string handed to the long-click handler together with the attachment
         * id.
         */
        void onMailAction(String actionName, String attachmentId);
    }

    // Reply and forward prefixes of mail subjects
    private static ArrayList<String> subjectPrefixes = new ArrayList<>();

    static {
        subjectPrefixes.add("\u56de\u590d:");
        subjectPrefixes.add("\u56de\u590d\uff1a");
        subjectPrefixes.add("REPLY:");
        subjectPrefixes.add("RE:");
        subjectPrefixes.add("\u8f6c\u53d1:");
        subjectPrefixes.add("\u8f6c\u53d1\uff1a");
        subjectPrefixes.add("FORWARD:");
        subjectPrefixes.add("FWD:");
        subjectPrefixes.add("FW:");
        subjectPrefixes.add("\u7b54\u590d:");
        subjectPrefixes.add("\u7b54\u590d\uff1a");
    }

    /**
     * Server id of the mail, set from the arguments and replaced by the reminder content when
     * opened from a reminder. The detail, folder, body, delete and favorite calls use it.
     */
    private String serverId;
    private OnMailDetailFragmentListener listener;
    /**
     * Current mail. It may arrive in the arguments for an immediate first render and is replaced
     * by each successful load. Most binders dereference it without a null check, so they run only
     * after it is set.
     */
    private MailDetailModel mailDetail;

    /**
     * Whether the expanded recipients view is shown; toggleDetails flips it and bindRecipients
     * reads it.
     */
    private boolean detailsExpanded = false;

    /**
     * Filled once the account settings query succeeds; until then shouldAutoLoadImages returns
     * false.
     */
    private AccountSettingModel accountSetting = null;
    /**
     * Created lazily by registerDownloadListener and cleared by unregisterDownloadListener, so at
     * most one download listener is registered at a time.
     */
    private EventListener attachmentDownloadListener = null;

    private Activity activity;
    private Dialog progressDialog;
    /**
     * Lets the reminder duration tracking end at most once, on the first onResume.
     */
    private boolean reminderTrackPending = true;

    /**
     * Inline images (attachment type 1) keyed by numeric id. bindAttachments rebuilds the map and
     * download events update its entries in place before their URIs are substituted into the HTML.
     */
    private final HashMap<Long, AttachmentModel> attachmentsById =
            new HashMap<Long, AttachmentModel>();
    /**
     * Ordinary attachments (type 0), shown in the attachment panel and counted in the header row.
     */
    private final List<AttachmentModel> plainAttachments =
            new ArrayList<AttachmentModel>();

    /**
     * True when both the HTML and the text body are under 1024 * 1024 characters; only then are
     * stored scale values read and new ones saved.
     */
    private boolean contentFitsInline = false;

    private RigidWebViewTopView titleBarView;
    private View footerBar;
    private View showPicturesView;
    private View loadingProgressContainer;
    private View loadingErrorContainer;
    /**
     * Hosts the mail body, with the title bar view embedded above it and the footer bar below.
     * onDestroy detaches, destroys and nulls it.
     */
    private TitleBarWebView webView;
    private TextView senderText;
    private ImageView detailArrow;
    private View mainPanel;
    private AvatarImageView avatarView;
    private AddressPanel toPanel;
    private AddressPanel ccPanel;
    private AddressPanel bccPanel;
    private TextView subjectText;
    private TextView dateTimeText;
    private TextView toCcBccText;
    private View detailView;
    private AttachmentListPanel attachmentPanel;
    private TitleBarWebViewFooterView attachmentsContainer;
    private View attachmentRow;
    private TextView attachmentCountText;
    private View attachmentTag;
    private View messageTabsSection;
    private View showDetailText;
    private View contactWarningView;
    private View contactDesWarningView;

    /**
     * Set only when the fragment was created from a reminder; it then supplies the account id and
     * the mail server id.
     */
    private MailReminderModel mailReminder;
    private ViewStub reminderStub;
    private View reminderView;
    private TextView reminderValueText;

    //邮件所属事件
    private ViewStub eventPanelStub;
    private View eventPanel;
    private TextView eventOrgText;
    private TextView eventAddrText;
    private TextView eventTimeText;
    private TextView eventRemindText;
    private RadioGroup acceptStatusGroup;
    private View eventStatusTip;
    private TextView eventStatusTipText;

    private MTextView subjectView;
    private EmailTagTextView tagView;
    private EmailSubjectLayout subjectLayout;
    private View toCcBccContainer;

    private View ccLayout;
    private View llBcc;
    // 需要保存在sdcard目录的附件
    private Uri savedFileUri;

    /**
     * Set when the fragment was created for a mail file; loadMail then reads the mail from this
     * URI instead of the store.
     */
    private Uri fileUri;

    /**
     * Filled by the preview listener just before it posts message 4 or 5, and read by the handler
     * when that message runs.
     */
    private String onlinePreviewUrl;
    private String onlinePreviewError;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private OnlinePreviewListener onlinePreviewListener;

    /**
     * Pending attachment action. onActivityResult uses it to decide what to do once the preview
     * activity reports a download.
     */
    enum AttachmentAction {
        None,
        Open,
        OnlinePreview,
        MailSend,
        Save,
        Share
    }

    /**
     * One shared record of the latest attachment action: its id, its name for the preview title,
     * its list position and its action. Each new action overwrites the previous one, so only the
     * latest request is completed when results arrive.
     */
    private static class AttachmentOperation {
        String attachmentId;
        String fileName;
        int position;
        AttachmentAction action;

        public void set(String attachmentId, AttachmentAction action, int position) {
            this.attachmentId = attachmentId;
            this.action = action;
            this.position = position;
        }
    }

    private AttachmentOperation attachmentOperation = new AttachmentOperation();

    /**
     * Runs UI steps posted from SDK callbacks and listeners: 0 shows the progress dialog, 1
     * dismisses it, 4 opens the online preview URL and 5 reports a preview failure. saveAttachment
     * also posts its toasts through this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The dialog is created on first use and reused. Without an activity it stays
                    // null and showing is skipped.
                    if (progressDialog == null && getActivity() != null) {
                        progressDialog = TaskDialog.createDialog(getActivity(), "");
                    }

                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    break;
                case 1:
                    if (progressDialog != null && getActivity() != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 4:
                    showOnlinePreview(true, onlinePreviewUrl);
                    break;
                case 5:
                    showOnlinePreview(false, onlinePreviewError);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Maps the invitation radio buttons to response codes: accept 1, decline 2, tentative 4.
     * checkEventStatus reads back the same codes.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.alm_event_metting_action_accept) {
                changeEventStatus(1);
            } else if (checkedId == R.id.alm_event_metting_action_decline) {
                changeEventStatus(2);
            } else if (checkedId == R.id.alm_event_metting_action_tentative) {
                changeEventStatus(4);
            }
        }
    };

    @Override
    public void onItemClick(int position, AttachmentModel attachmentModel, ViewGroup view) {
        // Taps in the attachment list go straight to openAttachment with the tapped position.
        openAttachment(position, attachmentModel);
    }

    /**
     * Office documents always go to the preview activity (request 1) with false as the third
     * argument. Other files open directly when already downloaded. Otherwise the preview activity
     * starts with true and the Open action is recorded, so onActivityResult opens the file once
     * the download is reported.
     */
    private void openAttachment(int position, AttachmentModel attachmentModel) {
        String attachmentName = attachmentModel.name;
        String contentType = attachmentModel.contentType;
        // The extension is resolved from the name and the content type together.
        String attExtension = FileTypeUtils.resolveExtension(attachmentName, contentType);

        boolean isOfficeDoc = FileTypeUtils.matchesTypes(attExtension, FileTypeUtils.OFFICE_TYPES);
        if (isOfficeDoc) {
            AttachmentPreviewActivity.startPreviewForResult(this, 1, false,
                    attachmentPanel.getAttachmentModelList(), position);
        } else {
            if (AttachmentHelper.isDownloaded(attachmentModel)) {
                // Each open and share path here prepares a downloaded file before using it.
                AttachmentFiles.prepareForOpen(attachmentModel);
                String currentAccountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
                AttachmentHelper.openAttachment(getActivity(), currentAccountName, attachmentModel);
            } else {
                AttachmentPreviewActivity.startPreviewForResult(this, 1, true,
                        attachmentPanel.getAttachmentModelList(), position);

                // The record is set right after the start call; the result arrives later, so the
                // record is in place before onActivityResult reads it.
                attachmentOperation.set(attachmentModel.attachmentId, AttachmentAction.Open, position);
            }
        }
    }

    /**
     * Builds a popup for one attachment with open, optional online preview, send, save and share
     * entries. Each entry records its action where one is needed, starts it, and hides the popup.
     */
    @Override
    public void onItemOptionClick(final int position, final AttachmentModel model, ViewGroup view) {

        final MorePopupWindowV2 popupWindow = new MorePopupWindowV2(getActivity(), view);
        popupWindow.addOperate(getString(R.string.alm_open_attachment),
                R.drawable.alm_open_attachment,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAttachment(position, model);
                        popupWindow.hide();
                    }
                });

        // The online preview entry is offered only for extensions the preview check accepts, taken
        // from the file name alone.
        String extension = FileTypeUtils.getExtension(model.name);
        boolean isSupport = FileTypeUtils.isPreviewSupported(extension);
        if (isSupport) {
            popupWindow.addOperate(getString(R.string.alm_online_preview), R.drawable.alm_preview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL comes back as an event to OnlinePreviewListener. That listener acts
                    // only while OnlinePreview is still the recorded action, so a later action
                    // stops its handling.
                    AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName()).getOnlinePreviewUrl(model);
                    attachmentOperation.set(model.attachmentId, AttachmentAction.OnlinePreview, position);
                    // The name becomes the preview page title in showOnlinePreview.
                    attachmentOperation.fileName = model.name;
                    popupWindow.hide();
                }
            });
        }

        popupWindow.addOperate(getString(R.string.alm_send_attachment), R.drawable.alm_mail_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentOperation.set(model.attachmentId, AttachmentAction.MailSend, position);
                // Opens the compose screen to forward this single attachment of the current mail.
                MessageComposeFragment.actionForwardAttachment(MailDetailFragment.this.getActivity(),
                        mailDetail.serverId, model.attachmentId);
                popupWindow.hide();
            }
        });

        popupWindow.addOperate(getString(R.string.alm_save_attachment), R.drawable.alm_save,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attachmentOperation.set(model.attachmentId, AttachmentAction.Save, position);
                        // Save first asks for a directory (request 2); the copy happens in
                        // onActivityResult.
                        pickSaveDirectory();
                        popupWindow.hide();
                    }
                });

        popupWindow.addOperate(getString(R.string.alm_share_attachment), R.drawable.alm_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A downloaded file is shared at once. Otherwise the preview activity downloads
                // it, and the recorded Share action is finished in onActivityResult.
                if (AttachmentHelper.isDownloaded(model)) {
                    AttachmentFiles.prepareForOpen(model);
                    AttachmentHelper.shareAttachment(getActivity(), Uri.parse(model.contentUri), model.name);
                } else {
                    AttachmentPreviewActivity.startPreviewForResult(MailDetailFragment.this, 1, true,
                            attachmentPanel.getAttachmentModelList(), position);

                    attachmentOperation.set(model.attachmentId, AttachmentAction.Share, position);
                }
                popupWindow.hide();
            }
        });
        popupWindow.show();
    }

    /**
     * Starts the directory picker at the public Downloads folder with request code 2; the chosen
     * directory returns through onActivityResult.
     */
    private void pickSaveDirectory() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
        FileListActivity.launch(this, true, path, 2);
    }

    /**
     * Event-center listener for online-preview results. It holds the fragment weakly, so
     * registration does not keep a destroyed fragment in memory. It hands results to the handler
     * rather than opening the preview itself.
     */
    private static final class OnlinePreviewListener implements EventListener {

        private WeakReference<MailDetailFragment> fragmentRef;

        public OnlinePreviewListener(MailDetailFragment fragment) {
            fragmentRef = new WeakReference<MailDetailFragment>(fragment);
        }

        private MailDetailFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onEvent(EventMessage eventMessage) {
            MailDetailFragment fragment = getFragment();
            // Events that arrive after the fragment is collected or no longer valid are dropped.
            if (fragment == null || !fragment.isFragmentValid()) {
                return;
            }

            if (eventMessage.eventType.equals("basic_mailPreviewDoc")) {
                if (fragment.attachmentOperation.action == AttachmentAction.OnlinePreview) {
                    // Status 1 carries the URL in data. Status 2 is a failure, where the exception
                    // reason is preferred over the generic preview error text. Other statuses are
                    // ignored.
                    if (eventMessage.status == 1) {
                        fragment.onlinePreviewUrl = (String) eventMessage.data;
                        fragment.handler.sendEmptyMessage(4);
                    } else if (eventMessage.status == 2) {
                        fragment.onlinePreviewError = eventMessage.exception != null ? eventMessage.exception.getReason() : fragment.getString(R.string.alm_preview_error);
                        fragment.handler.sendEmptyMessage(5);
                    }
                }
            }
        }
    }

    /**
     * On success with a non-empty URL, opens the in-app web view titled with the recorded file
     * name. On any failure the url argument holds the error text, but only a generic failure toast
     * is shown.
     */
    void showOnlinePreview(boolean result, String url) {
        if (!isFragmentValid()) {
            return;
        }

        if (result && !TextUtils.isEmpty(url)) {
            CommonWebviewActivity.start(getActivity(), url, attachmentOperation.fileName);
        } else {
            Toast.makeText(getActivity(), R.string.alm_preview_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a fragment that shows the given mail.
     */
    public static MailDetailFragment newInstance(MailDetailModel mailDetailView) {
        // Puts both the whole model and its server id in the arguments, so the passed model
        // renders at once while the mail is still reloaded by id.
        MailDetailFragment fragment = new MailDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_mail_model", mailDetailView);
        args.putString("key_serverId", mailDetailView.serverId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens by server id only; the mail is loaded from the store or the server.
     */
    public static MailDetailFragment newInstance(String serverId) {
        MailDetailFragment fragment = new MailDetailFragment();
        Bundle args = new Bundle();
        args.putString("key_serverId", serverId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens from a reminder; the server id is taken later from the reminder content.
     */
    public static MailDetailFragment newInstance(MailReminderModel mailReminderView) {
        MailDetailFragment fragment = new MailDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_mail_reminder", mailReminderView);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a mail stored as a file. No server id is set, so the load takes the file URI path.
     */
    public static MailDetailFragment newInstance(Uri fileUri) {
        MailDetailFragment fragment = new MailDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_file_uri", fileUri);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnMailDetailFragmentListener listener) {
        this.listener = listener;
    }

    public MailDetailFragment() {
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * Horizontal scroll of the web content, or 0 before the view exists and after destroy;
     * canSwipeBack uses it.
     */
    public int getWebScrollX() {
        return webView == null ? 0 : webView.getScrollX();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the window metrics, package manager and back navigation used later.
        this.activity = activity;
    }

    @Override
    public void onResume() {
        // Resumes the web view and the timers paused in onPause.
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }

        // End the reminder duration tracking on the first resume
        if (reminderTrackPending) {
            if (mailReminder != null) {
                RpcTrackerWriter.endTrackDuration("Alimei.UI", "mail_cal_reminder");
            }
            // Cleared whatever the source, so tracking ends only on the first resume and only for
            // mails opened from a reminder.
            reminderTrackPending = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the web view and its JavaScript timers while the fragment is not in the
        // foreground.
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first because the load chain started in onActivityCreated depends on
        // the fields they set.
        readArguments();

        onlinePreviewListener = new OnlinePreviewListener(this);
        // An empty type array is passed; the listener itself filters for the preview event type.
        AlimeiSdk.getEventCenter().register(onlinePreviewListener, new String[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is detached from its parent before destroy and the field is nulled, so
        // later calls such as getWebScrollX and loadInlineImage see null.
        if (webView != null) {
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // Removes the inline-image download listener if one was registered.
        unregisterDownloadListener();

        AlimeiSdk.getEventCenter().unregister(onlinePreviewListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Any failure while inflating or wiring the views finishes the activity and returns null.
        // onActivityCreated also finishes the screen when no web view was set.
        try {
            final View rootView = inflater.inflate(R.layout.message_view_fragment, container, false);

            // Releases a web view left from an earlier view creation before a new one is looked
            // up.
            destroyWebView();

            // The title bar and footer are inflated without a parent and handed to the web view,
            // which lays them out around the mail content.
            titleBarView = (RigidWebViewTopView) inflater.inflate(R.layout.message_view_fragment_title_bar, null, false);
            footerBar = inflater.inflate(R.layout.message_view_fragment_footer_bar, null, false);
            webView = (TitleBarWebView) retrieveView(rootView, R.id.message_content);

            webView.setEmbeddedTitleBarCompat(titleBarView);
            webView.setEmbeddedFooterBar(footerBar);
            webView.setOnTitleBarWebView(new TitleBarWebView.OnTitleBarWebView() {
                @Override
                public void onLoadFinish() {
                    // Inline images are fetched only after the page has loaded, and only when the
                    // account setting allows automatic image loading.
                    if (shouldAutoLoadImages()) {
                        loadInlineImages();
                    }
                }

                @Override
                public void onContactClick(String nick, String address) {
                    if (listener != null) {
                        listener.onContactClick2(rootView, nick, address);
                    }
                }

                @Override
                public void onNebulaHybridClick(String url) {
                }

                @Override
                public void saveScaleResult(ArrayList<MailContentScale> scales) {
                    // Scale values reported by the page are saved only for content under the size
                    // limit; loadMailDetail reads them back only in that case.
                    if (contentFitsInline) {
                        MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
                        if (mailApi != null) {
                            mailApi.saveMailContentScale(scales);
                        }
                    }
                }
            });

            mainPanel = retrieveView(rootView, R.id.main_panel);

            eventPanelStub = (ViewStub) retrieveView(rootView, R.id.alm_event_panel);
            reminderStub = (ViewStub) retrieveView(rootView, R.id.reminderView);

            ccLayout = retrieveView(rootView, R.id.ll_cc);
            llBcc = retrieveView(rootView, R.id.ll_bcc);
            toCcBccContainer = retrieveView(rootView, R.id.toCCBccContainer);
            attachmentTag = retrieveView(rootView, R.id.attachment_tag);
            toCcBccText = (TextView) retrieveView(rootView, R.id.toCcBccTx);
            showDetailText = retrieveView(rootView, R.id.showDetailTx);
            detailView = retrieveView(rootView, R.id.DetailView);
            contactWarningView = retrieveView(rootView, R.id.contact_warning_view);
            contactDesWarningView = retrieveView(rootView, R.id.contact_des_warning_view);

            avatarView = (AvatarImageView) retrieveView(rootView, R.id.badge);
            senderText = (TextView) retrieveView(rootView, R.id.senderTx);
            toPanel = (AddressPanel) retrieveView(rootView, R.id.to_panel);
            ccPanel = (AddressPanel) retrieveView(rootView, R.id.cc_panel);
            bccPanel = (AddressPanel) retrieveView(rootView, R.id.bcc_panel);

            // The panels get the current account id when an account exists; otherwise it is left
            // unset.
            UserAccountModel accountModel = AlimeiSdk.getAccountApi().getCurrentUserAccount();
            if (accountModel != null) {
                toPanel.setAccountId(accountModel.getId());
                ccPanel.setAccountId(accountModel.getId());
                bccPanel.setAccountId(accountModel.getId());
            }

            avatarView.setOnClickListener(this);
            senderText.setOnClickListener(this);

            toPanel.setOnAddressClickListener(this);
            ccPanel.setOnAddressClickListener(this);
            bccPanel.setOnAddressClickListener(this);
            showDetailText.setOnClickListener(this);

            subjectText = (TextView) retrieveView(rootView, R.id.subject);

            subjectView = (MTextView) retrieveView(rootView, R.id.emailSubjectView);
            tagView = (EmailTagTextView) retrieveView(rootView, R.id.emailTagView);
            subjectLayout = (EmailSubjectLayout) retrieveView(rootView, R.id.emailSubjectLayout);
            subjectLayout.setTextView(subjectView, tagView);

            dateTimeText = (TextView) retrieveView(rootView, R.id.message_date_time);

            detailArrow = (ImageView) retrieveView(rootView, R.id.detail);
            attachmentsContainer =
                    (TitleBarWebViewFooterView) retrieveView(rootView, R.id.attachments_scroll_container);
            attachmentPanel = (AttachmentListPanel) retrieveView(rootView, R.id.attachment_panel);

            attachmentRow = retrieveView(rootView, R.id.attachmentView);
            attachmentCountText = (TextView) retrieveView(rootView, R.id.attachmentCountTx);
            attachmentRow.setOnClickListener(this);

            // When the attachments footer changes size, the web view re-lays out its footer bar.
            attachmentsContainer.setOnLayoutChangedListener(new TitleBarWebViewFooterView
                    .OnLayoutChangedListener() {
                @Override
                public void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
                    webView.requestLayoutFooterBar();
                }
            });

            // A size change of the embedded title bar triggers a full re-layout of the web view.
            titleBarView.setOnTitleBarLayoutChangedListener(
                    new RigidWebViewTopView.OnTitleBarLayoutChangedListener() {
                        @Override
                        public void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
                            webView.requestLayout();
                        }
                    });

            messageTabsSection = retrieveView(rootView, R.id.message_tabs_section);

            showPicturesView = retrieveView(rootView, R.id.show_pictures);

            loadingProgressContainer = retrieveView(rootView, R.id.loading_progress_container);
            loadingErrorContainer = retrieveView(rootView, R.id.loading_error_container);

            detailArrow.setOnClickListener(this);
            showPicturesView.setOnClickListener(this);
            loadingErrorContainer.setOnClickListener(this);
            attachmentPanel.setOnItemClickListener(this);
            return rootView;
        } catch (Exception e) {
            finishQuietly();
        }
        return null;
    }

    /**
     * Copies each known argument into its field. Without arguments the activity is finished and
     * all fields stay unset.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        if (args.containsKey("key_file_uri")) {
            fileUri = args.getParcelable("key_file_uri");
        }

        if (args.containsKey("key_serverId")) {
            serverId = args.getString("key_serverId");
        }

        if (args.containsKey("key_mail_model")) {
            mailDetail = args.getParcelable("key_mail_model");
        }

        if (args.containsKey("key_mail_reminder")) {
            mailReminder = args.getParcelable("key_mail_reminder");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing web view means onCreateView failed, so the screen is closed. Otherwise the web
        // view is set up, the spinner is shown and the load chain starts with the account
        // settings.
        if (webView == null && getActivity() != null) {
            getActivity().finish();
        } else {
            configureWebView();
            setLoadingState(true, false);
            loadAccountSettings();
        }
    }

    /**
     * Sends the user's response to the invitation with the current and the new status code.
     * Message 0 shows the progress dialog before the call, and message 1 hides it on both success
     * and failure; a failure also shows a toast.
     */
    private void changeEventStatus(int status) {
        handler.sendEmptyMessage(0);
        MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
        if (mailApi != null) {
            mailApi.changeCalendarStatus(mailDetail.serverId, mailDetail.calendarServerId,
                    mailDetail.calendar.eventStatus, status, new SDKListener<SDKListener.EmptyResult>() {
                        @Override
                        public void onSuccess(SDKListener.EmptyResult result) {
                            if (isAlive()) {
                                handler.sendEmptyMessage(1);
                            }
                        }

                        @Override
                        public void onException(SdkException sdkException) {
                            if (isAlive()) {
                                handler.sendEmptyMessage(1);
                                Toast.makeText(AlimeiSdk.getContext(), getString(R.string.alm_action_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Checks the radio button for the stored status with the listener detached, so the
     * programmatic check does not send a response. Codes other than 1, 2 and 4 leave the group
     * unchanged.
     */
    private void checkEventStatus(int eventStatus) {
        acceptStatusGroup.setOnCheckedChangeListener(null);
        switch (eventStatus) {
            case 1:
                acceptStatusGroup.check(R.id.alm_event_metting_action_accept);
                break;
            case 2:
                acceptStatusGroup.check(R.id.alm_event_metting_action_decline);
                break;
            case 4:
                acceptStatusGroup.check(R.id.alm_event_metting_action_tentative);
                break;
        }
        acceptStatusGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Queries the settings of the default account. Only success continues to loadMail; a failure
     * shows a toast and leaves the spinner on.
     */
    private void loadAccountSettings() {
        String accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();
        AlimeiSdk.getAccountApi().queryAccountSetting(accountName,
                new SDKListener<AccountSettingModel>() {
                    @Override
                    public void onSuccess(
                            AccountSettingModel accountSettingModel) {
                        if (isAlive()) {

                            accountSetting = accountSettingModel;

                            loadMail();
                        }
                    }

                    @Override
                    public void onException(SdkException sdkException) {
                        if (isAlive()) {
                            Toast.makeText(
                                    AlimeiSdk.getContext(),
                                    getString(R.string.alm_load_settins_failed),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Chooses the load path. A file URI has its own loader. A model passed in the arguments is
     * drawn at once while a fresh copy loads. For a reminder, reminderId is used as the account id
     * and content as the server id, and the mail loads under that account's name; otherwise it
     * loads under the current account.
     */
    private void loadMail() {
        if (fileUri != null) {
            loadMailByFileUri();
            return;
        }

        if (mailDetail != null) {
            refreshViews();
        }

        final String defaultAccountName = AlimeiSdk.getAccountApi().getCurrentAccountName();

        if (mailReminder != null) {
            long accountId = mailReminder.reminderId;
            serverId = mailReminder.content;
            AlimeiSdk.getAccountApi().queryAccountById(accountId, new SDKListener<UserAccountModel>() {
                @Override
                public void onSuccess(UserAccountModel userAccountModel) {
                    // A null account does nothing, so the spinner keeps running with no error
                    // shown.
                    if (isFragmentValid() && userAccountModel != null) {
                        loadMailDetail(userAccountModel.accountName);
                    }
                }

                @Override
                public void onException(SdkException sdkException) {
                    if (isAlive()) {
                        setLoadingState(false, true);
                    }
                }
            });
        } else {
            loadMailDetail(defaultAccountName);
        }

    }

    /**
     * Reads the mail from the local store for the given account. An empty name ends the chain with
     * the spinner still shown.
     */
    private void loadMailDetail(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        SDKListener<MailDetailModel> mailListener = new SDKListener<MailDetailModel>() {
            @Override
            public void onSuccess(MailDetailModel model) {
                onMailDetailLoaded(model);
            }

            @Override
            public void onException(SdkException sdkException) {
                if (isAlive()) {
                    setLoadingState(false, true);
                }
            }

            public void onMailDetailLoaded(MailDetailModel model) {
                if (isAlive()) {
                    if (model == null) {
                        // 如果从本地没有加载到邮件的话，再去同步一下
                        loadSearchMail();
                        return;
                    }

                    // Header and attachments are bound before the body, then the folder holding
                    // the mail is looked up for the host.
                    mailDetail = model;

                    refreshViews();

                    loadFolder();

                    //邮件内容是否加载
                    if (!mailDetail.hasMailHtmlBodyLoaded) {
                        // The body is not stored yet, so the spinner stays while the body is
                        // fetched from the server.
                        setLoadingState(true, false);
                        loadMailBody();
                    } else {
                        setLoadingState(false, false);

                        // Decides between scaled and plain rendering. For example, a
                        // 2,000,000-character HTML body is over 1,048,576, so contentFitsInline is
                        // false and the body renders without stored scales.
                        checkContentSize(model.htmlContent, model.textContent);

                        if (contentFitsInline) {
                            loadContentScale(serverId);
                        } else {
                            renderContent();
                        }

                        // The mail is marked read only after its body is rendered, and then the
                        // detail performance phase starts.
                        markAsRead();
                        IPerfLogger perfLogger = AlimeiFramework.getInstance().getPerfLogger();
                        if (perfLogger != null) {
                            perfLogger.startPhase(PerfLevel.High, "Alimei", "mail.detail.fragment");
                        }
                    }
                }
            }
        };

        MailApi mailApi = DisplayNameCacheProvider.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.queryMailDetail(serverId, false, mailListener);
        }
    }

    /**
     * contentFitsInline becomes false when either non-empty body reaches 1024 * 1024 characters.
     * Empty or null bodies count as fitting; for example, two null bodies give true.
     */
    private void checkContentSize(String htmlContent, String textContent) {
        if (!TextUtils.isEmpty(htmlContent) && htmlContent.length() >= 1024 * 1024) {
            contentFitsInline = false;
        } else if (!TextUtils.isEmpty(textContent) && textContent.length() >= 1024 * 1024) {
            contentFitsInline = false;
        } else {
            contentFitsInline = true;
        }
    }

    /**
     * Reads the stored scale values for the mail and renders with them. Only a successful query
     * leads to applyContentScale.
     */
    private void loadContentScale(String mailServerId) {
        SDKListener<HashMap<Integer, MailContentScale>> mailListener = new SDKListener<HashMap<Integer, MailContentScale>>() {

            @Override
            public void onSuccess(HashMap<Integer, MailContentScale> result) {
                onContentScalesLoaded(result);
            }

            @Override
            public void onException(SdkException sdkException) {

            }

            public void onContentScalesLoaded(HashMap<Integer, MailContentScale> scales) {
                if (isFragmentValid()) {
                    // A null result still renders; the empty list means default scale values.
                    ArrayList<MailContentScale> arrayList = new ArrayList<MailContentScale>();
                    if (scales != null) {
                        for (Map.Entry<Integer, MailContentScale> entry : scales.entrySet()) {
                            MailContentScale item = scales.get(entry.getKey());
                            arrayList.add(item);
                        }
                    }
                    applyContentScale(arrayList);
                }
            }

        };
        MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
        if (mailApi != null) {
            mailApi.queryMailContentScale(mailServerId, mailListener);
        }


    }

    /**
     * Looks up the folder that holds this mail and reports it to the host; a failed lookup reports
     * nothing.
     */
    private void loadFolder() {
        String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
        SDKListener<FolderModel> folderResultSDKListener = new SDKListener<FolderModel>() {
            @Override
            public void onSuccess(FolderModel result) {
                onFolderLoaded(result);
            }

            @Override
            public void onException(SdkException sdkException) {

            }

            public void onFolderLoaded(FolderModel model) {
                if (isAlive()) {
                    notifyFolder(model);
                }
            }
        };

        FolderApi folderApi = AlimeiSdk.getFolderApi(accountName);
        if (folderApi != null) {
            folderApi.queryFolderByMailServerId(serverId, folderResultSDKListener);
        }
    }

    /**
     * Only an unread mail is changed, so reopening a read mail makes no call.
     */
    private void markAsRead() {
        if (mailDetail != null && !mailDetail.isRead) {
            MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
            if (mailApi != null) {
                mailApi.changeMailReadStatus(true, null, mailDetail.serverId);
            }
        }
    }

    /**
     * Loads a mail from the file URI under the current account. The host is told there is no
     * folder, and a null model shows a failure toast. A body that is not yet loaded leaves the
     * spinner on, because this path starts no body fetch.
     */
    private void loadMailByFileUri() {
        if (fileUri == null) {
            return;
        }

        final String defaultAccountName = AlimeiSdk.getAccountApi().getCurrentAccountName();

        SDKListener<MailDetailModel> mailListener = new SDKListener<MailDetailModel>() {

            @Override
            public void onSuccess(MailDetailModel result) {
                onMailDetailLoaded(result);
            }

            @Override
            public void onException(SdkException sdkException) {
                if (isAlive()) {
                    setLoadingState(false, true);
                }
            }

            public void onMailDetailLoaded(MailDetailModel model) {
                if (isAlive()) {
                    notifyFolder(null);

                    if (model == null) {
                        Toast.makeText(AlimeiSdk.getContext(), getString(R.string.alm_load_failed),
                                Toast.LENGTH_LONG).show();
                    } else {
                        mailDetail = model;
                        refreshViews();

                        //邮件内容是否加载
                        if (!mailDetail.hasMailHtmlBodyLoaded) {
                            setLoadingState(true, false);
                        } else {
                            setLoadingState(false, false);
                            renderContent();
                        }
                    }
                }
            }
        };

        MailApi mailApi = AlimeiSdk.getMailApi(defaultAccountName);
        if (mailApi != null) {
            mailApi.queryMailDetail(AlimeiSdk.getContext(), fileUri, mailListener);
        }
    }

    private void notifyFolder(FolderModel model) {
        if (listener != null) {
            listener.onFolderChanged(model);
        }
    }

    /**
     * Fallback when the local store has no copy: asks the server for the mail by id and, on
     * success, binds and renders it. A null result or an error shows the error view.
     */
    private void loadSearchMail() {

        final String defaultAccountName = AlimeiSdk.getAccountApi().getCurrentAccountName();

        SDKListener<MailDetailModel> mailListener = new SDKListener<MailDetailModel>() {

            @Override
            public void onSuccess(MailDetailModel result) {
                onMailDetailLoaded(result);
            }

            @Override
            public void onException(SdkException sdkException) {
                if (isAlive()) {
                    setLoadingState(false, true);
                }
            }

            public void onMailDetailLoaded(MailDetailModel model) {
                if (isAlive()) {
                    if (model != null) {
                        mailDetail = model;
                        setLoadingState(false, false);

                        refreshViews();

                        renderContent();
                    } else {
                        setLoadingState(false, true);
                    }
                }
            }
        };
        MailApi mailApi = AlimeiSdk.getMailApi(defaultAccountName);
        if (mailApi != null) {
            mailApi.loadSearchMailFromServer(serverId, mailListener);
        }
    }

    /**
     * Fetches the body from the server and merges only its HTML and text into the current mail,
     * marking the body loaded. The size check runs again, but the body renders without stored
     * scales. The performance phase starts on both success and failure.
     */
    private void loadMailBody() {

        final String defaultAccountName = AlimeiSdk.getAccountApi().getCurrentAccountName();

        SDKListener<MailDetailModel> mailListener = new SDKListener<MailDetailModel>() {

            @Override
            public void onSuccess(MailDetailModel result) {
                onMailDetailLoaded(result);
            }

            @Override
            public void onException(SdkException sdkException) {
                IPerfLogger perfLogger = AlimeiFramework.getInstance().getPerfLogger();
                if (perfLogger != null) {
                    perfLogger.startPhase(PerfLevel.High, "Alimei", "mail.detail.fragment");
                }
                if (isAlive()) {
                    setLoadingState(false, true);
                }
            }

            public void onMailDetailLoaded(MailDetailModel model) {
                IPerfLogger perfLogger = AlimeiFramework.getInstance().getPerfLogger();
                if (perfLogger != null) {
                    perfLogger.startPhase(PerfLevel.High, "Alimei", "mail.detail.fragment");
                }
                if (isAlive()) {
                    // A body that arrives while no mail is held is dropped.
                    if (model != null && mailDetail != null) {
                        mailDetail.htmlContent = model.htmlContent;
                        mailDetail.textContent = model.textContent;
                        mailDetail.hasMailHtmlBodyLoaded = true;

                        checkContentSize(model.htmlContent, model.textContent);

                        setLoadingState(false, false);

                        renderContent();

                        markAsRead();
                    }
                }
            }
        };

        MailApi mailApi = DisplayNameCacheProvider.getMailApi(defaultAccountName);
        if (mailApi != null) {
            mailApi.loadMailBodyFromServer(serverId, mailListener);
        }
    }

    /**
     * Binds the header and then the attachment panel from mailDetail.
     */
    private void refreshViews() {
        bindHeader();
        bindAttachments();
    }

    /**
     * Builds the page settings and loads the body, after first replacing inline image cid
     * references. Scale rows are read by type: 1 is the scale, 2 the picture width, and 3 the
     * table markup unless it is the not-fix marker. Unparsable numbers keep the defaults 1 and 0.
     * Any exception or out-of-memory error closes the screen.
     */
    private void applyContentScale(ArrayList<MailContentScale> scales) {
        replaceInlineImageSources();

        float scale = 1;
        float picsWidth = 0;
        String fixTables = null;

        if (scales != null) {
            for (MailContentScale item : scales) {
                if (item.type == 1) {
                    try {
                        scale = Float.valueOf(item.content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.type == 2) {
                    try {
                        picsWidth = Float.valueOf(item.content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.type == 3) {
                    if (!"<!--NotFixTable-->".equals(item.content)) {
                        fixTables = item.content;
                    }
                }
            }
        }

        try {
            TitleBarJsConfig data = new TitleBarJsConfig();
            data.mailServerId = serverId;
            if (activity != null) {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                data.contentWidth = picsWidth;
                data.scale = scale;
                data.content = fixTables;

                // Page width in scaled pixels: a 1080-pixel-wide screen with scaledDensity 3 gives
                // 360. Font size is 18 times the user's font scale; for example, scaledDensity 3.3
                // over density 3 gives 19.8.
                data.pageWidth = dm.widthPixels / dm.scaledDensity;
                data.fontSize = 18 * dm.scaledDensity / dm.density;
            }
            // Every script element is removed with its content; for example, '<script
            // src=a></script><p>x</p>' becomes '<p>x</p>'. A null HTML body is passed as null.
            webView.loadContent(mailDetail.textContent, mailDetail.htmlContent == null ? null : mailDetail.htmlContent.replaceAll("<script[^>]*?>[\\s\\S]*?</script>", ""), data);
        } catch (Exception e) {
            finishQuietly();
        } catch (OutOfMemoryError e) {
            finishQuietly();
        }
    }

    /**
     * Renders without stored scale values, so the defaults are used.
     */
    private void renderContent() {
        applyContentScale(null);
    }

    /**
     * autoViewImageType 0 allows images only on Wi-Fi and 1 always allows them. Any other value,
     * or missing settings, never auto-loads.
     */
    private boolean shouldAutoLoadImages() {
        boolean shouldAutoLoad = false;
        if (accountSetting != null) {
            if (accountSetting.autoViewImageType == 0 &&
                    DensityUtils.isWifiConnected(AlimeiSdk.getContext())) {
                shouldAutoLoad = true;
            } else if (accountSetting.autoViewImageType == 1) {
                shouldAutoLoad = true;
            }
        }
        return shouldAutoLoad;
    }

    /**
     * Fetches the reminder time for the current mail and shows it in the reminder panel. The panel
     * becomes visible only when an event is returned, and failures are ignored.
     */
    public void loadReminderTime() {

        CalendarApi calendarApi = AlimeiSdk.getCalendarApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
        SDKListener<Events> sdkListener = new SDKListener<Events>() {

            @Override
            public void onSuccess(Events events) {
                onEventsLoaded(events);
            }

            @Override
            public void onException(SdkException sdkException) {

            }

            public void onEventsLoaded(Events events) {

                if (isAlive() && events != null) {
                    inflateReminderPanel();
                    reminderView.setVisibility(View.VISIBLE);

                    long time = events.dtstart;
                    String eventTimezone = events.eventTimezone;
                    // The start time is read in the event's own time zone and switched to the
                    // device zone before formatting, so the text shows local time.
                    Time eventStart = new Time(eventTimezone);
                    eventStart.set(time);
                    eventStart.switchTimezone(TimeZone.getDefault().getID());

                    long timeMills = eventStart.normalize(true);

                    String timeText = DateFormats.formatDateTime(AlimeiSdk.getContext(), timeMills,
                            0);

                    reminderValueText.setText(timeText);
                }
            }
        };

        EventDetailModel detailModel = new EventDetailModel();
        // Requires mailDetail to be set; only its server id goes into the query.
        detailModel.messageServerId = this.mailDetail.serverId;
        if (calendarApi != null) {
            calendarApi.obtainMailReminderTime(detailModel, sdkListener);
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Skips loading when the fragment is detached, the view is missing or the email is empty.
     */
    private void loadAvatar(AvatarImageView avatarView, String email, String displayName) {
        if (isAlive() && avatarView != null && !TextUtils.isEmpty(email)) {
            avatarView.loadAvatar(email, displayName);
        }
    }

    /**
     * Returns the cached display name for the email in the current language when one exists.
     * Otherwise it returns result unchanged and starts a translation request. The translated name
     * only reloads the avatar; the sender text is not updated.
     */
    private String resolveDisplayName(final AvatarImageView avatarView, final String email, String result) {
        if (!TextUtils.isEmpty(email)) {
            IDisplayNameCache cacheProvider = DisplayNameCacheProvider.getDisplayNameCache();
            if (cacheProvider != null) {
                String cacheName = cacheProvider.getCacheName(email, LocaleUtils.getCurrentLanguage());
                if (!TextUtils.isEmpty(cacheName)) {
                    return cacheName;
                } else {
                    cacheProvider.getTranslateName(email, LocaleUtils.getCurrentLanguage(), new DisplayNameListener(email) {

                        @Override
                        public void onSuccess(String result) {
                            if (isFragmentValid()) {
                                loadAvatar(avatarView, email, result);
                            }
                        }

                        @Override
                        public void onException(SdkException sdkException) {

                        }
                    });
                }
            }
        }
        return result;
    }

    /**
     * Fills the sender, reminder, recipients, subject, date and calendar panel from mailDetail.
     * Does nothing when detached or before a mail is loaded.
     */
    private void bindHeader() {
        if (!isAlive()) {
            return;
        }

        if (mailDetail == null) {
            return;
        }

        if (mailDetail.from != null) {
            String displayName = "";
            String email = mailDetail.from.address;
            AddressModel contact = mailDetail.from;
            String fromName = contact.getName();

            // For a calendar mail, the first sender replaces the from name and address. The from
            // name is used otherwise, or when that sender has no name.
            if (mailDetail.calendar != null && mailDetail.sender != null &&
                    mailDetail.sender.size() > 0) {
                AddressModel sender = mailDetail.sender.get(0);
                displayName = sender.getName();
                email = sender.address;
            }

            if (TextUtils.isEmpty(displayName)) {
                displayName = contact == null ? "" : fromName;
            }

            // A cached display name takes precedence over the mail's own name when present.
            displayName = resolveDisplayName(avatarView, email, displayName);

            senderText.setText(displayName);
            avatarView.loadAvatar(email, displayName);
        }

        // The host is told the favorite and reminder flags again on each bind.
        setReminderVisible(mailDetail != null && mailDetail.isReminder);

        if (listener != null) {
            listener.onFavoriteChanged(mailDetail.isFavorite);
            listener.onReminderChanged(mailDetail.isReminder);
        }

        bindRecipients();
        bindSubject();

        // Date with year, time and abbreviated names, in the device locale.
        String dateTime = DateUtils.formatDateTime(AlimeiSdk.getContext(),
                mailDetail.timeStamp, DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL
        );

        dateTimeText.setText(dateTime);

        // The calendar panel is inflated when first needed. The organizer sees a tip instead of
        // response buttons. Other users see an expiry tip once the current time is past the start
        // time, and the buttons only before then.
        if (mailDetail.calendar != null) {
            inflateEventPanel();
            eventPanel.setVisibility(View.VISIBLE);
            eventOrgText.setText(TextUtils.isEmpty(mailDetail.calendar.organizerName)
                    ? mailDetail.calendar.organizerEmail : mailDetail.calendar.organizerName);
            eventAddrText.setText(TextUtils.isEmpty(mailDetail.calendar.location)
                    ? getString(R.string.no_location_label) : mailDetail.calendar.location);
            eventTimeText.setText(DateFormats.formatTimeRange(AlimeiSdk.getContext(),
                    mailDetail.calendar.startTime, mailDetail.calendar.endTime));
            eventRemindText.setText(R.string.alm_event_action_pause);
            // Compared with equals against the current account name, so the organizer check is an
            // exact, case-sensitive match.
            if (mailDetail.calendar.organizerEmail != null &&
                    mailDetail.calendar.organizerEmail.equals(
                            AlimeiSdk.getAccountApi().getCurrentAccountName())) {
                eventStatusTip.setVisibility(View.VISIBLE);
                acceptStatusGroup.setVisibility(View.GONE);

                eventStatusTipText.setText(R.string.alm_event_not_reponse_for_you_are_orginazer);

            } else {

                long currentTime = System.currentTimeMillis();
                if (currentTime > mailDetail.calendar.startTime) {
                    eventStatusTip.setVisibility(View.VISIBLE);
                    acceptStatusGroup.setVisibility(View.GONE);

                    eventStatusTipText.setText(R.string.alm_event_conversation_expired);

                } else {
                    eventStatusTip.setVisibility(View.GONE);
                    acceptStatusGroup.setVisibility(View.VISIBLE);

                    checkEventStatus(mailDetail.calendar.eventStatus);
                    acceptStatusGroup.setOnCheckedChangeListener(checkedChangeListener);
                }
            }
        } else {
            if (eventPanel != null) {
                eventPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A ViewStub can be inflated only once, so the panel and its child views are kept in fields
     * and later calls reuse them.
     */
    private void inflateEventPanel() {
        if (eventPanel == null) {
            eventPanelStub.setInflatedId(R.id.alm_event_panel);
            eventPanelStub.setLayoutResource(R.layout.message_view_header_upper_event_panel);
            eventPanel = eventPanelStub.inflate();

            eventPanel = retrieveView(eventPanel, R.id.alm_event_panel);
            eventOrgText = (TextView) retrieveView(eventPanel, R.id.alm_event_meeting_org);
            eventAddrText = (TextView) retrieveView(eventPanel, R.id.alm_event_meeting_addr);
            eventTimeText = (TextView) retrieveView(eventPanel, R.id.alm_event_meeting_time);
            eventRemindText = (TextView) retrieveView(eventPanel, R.id.alm_event_remind_time);
            acceptStatusGroup = (RadioGroup) retrieveView(eventPanel, R.id.alm_accept_status);

            eventStatusTip = retrieveView(eventPanel, R.id.alm_event_status_tip);
            eventStatusTipText = (TextView) retrieveView(eventPanel, R.id.alm_event_status_tip_tx);

        }
    }

    /**
     * Same one-time inflation as the event panel, keeping the reminder view and its value text.
     */
    private void inflateReminderPanel() {
        if (reminderView == null) {

            reminderStub.setInflatedId(R.id.reminderView);
            reminderStub.setLayoutResource(R.layout.message_view_header_reminder_panel);
            reminderView = reminderStub.inflate();

            reminderValueText = (TextView) retrieveView(reminderView, R.id.reminderValueTx);
        }
    }

    /**
     * Visible inflates the panel and starts the time query, which shows the panel on success.
     * Hidden only hides a panel that was already inflated.
     */
    public void setReminderVisible(boolean visible) {
        if (visible) {
            inflateReminderPanel();

            loadReminderTime();
        } else {
            if (reminderView != null) {
                reminderView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the subject, or a placeholder when it is empty, and at most one label. The first tag
     * that resolves to a label gets its name, a coloured background and a click that goes to the
     * host.
     */
    private void bindSubject() {

        String subject = TextUtils.isEmpty(mailDetail.subject) ?
                AlimeiSdk.getContext().getString(R.string.message_no_subject) :
                mailDetail.subject;

        if (mailDetail.tags != null) {
            for (String labelId : mailDetail.tags) {
                final LabelModel label = AlimeiSdk.getLabelApi(AlimeiSdk.getAccountApi().getCurrentAccountName()).getLabelModel(labelId);
                if (label != null) {
                    String labelName = label.mDisplayName;
                    tagView.setAndMearsueText(labelName);
                    // Padding is the subject's line spacing plus one, in dp converted to pixels.
                    final int horizontalPadding = DimensionUtils.dpToPx(AlimeiSdk.getContext(),
                            subjectView.getLineSpacingDP() + 1);
                    BeeBoxBgDrawable bgDrawable = new BeeBoxBgDrawable(
                            label.getColor());
                    bgDrawable.setPadding(horizontalPadding, horizontalPadding);
                    tagView.setBackgroundDrawable(bgDrawable);
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onLabelClick(label);
                            }
                        }
                    });
                    break;
                }
            }
        }
        subjectView.setMText(subject);
        subjectView.invalidate();
    }

    /**
     * Splits the mail's attachments: type 0 goes to the visible list, type 1 into the inline-image
     * map, and other types are dropped. Both collections are cleared first, so rebinding a mail
     * drops the old entries.
     */
    private void bindAttachments() {
        List<AttachmentModel> attachments = mailDetail.attachments;
        attachmentsById.clear();
        plainAttachments.clear();

        if ((attachments != null) && (attachments.size() > 0)) {
            // Loop over attachments to separate plain attachments from inline
            // images.
            for (AttachmentModel attachment : attachments) {
                if (attachment.attachmentType == 0) {
                    plainAttachments.add(attachment);
                } else if (attachment.attachmentType == 1) {
                    attachmentsById.put(attachment.id, attachment);
                }
            }

            // If there are plain attachments, expand them into the panel
            // and display the panel.
            if (plainAttachments.size() > 0) {
                attachmentsContainer.setVisibility(View.VISIBLE);
                attachmentPanel.setAttachmentList(plainAttachments);
            }
        }
        updateAttachmentCount();
    }

    /**
     * Shows the attachment row with the count; for example, three plain attachments show 3. With
     * none, or with no mail, the row is hidden.
     */
    private void updateAttachmentCount() {
        int size = plainAttachments.size();
        if (mailDetail != null && size > 0) {
            attachmentRow.setVisibility(View.VISIBLE);
            attachmentCountText.setText(size + "");
        } else {
            attachmentRow.setVisibility(View.GONE);
        }
    }

    /**
     * Listener for finished attachment downloads. It reacts only to successful downloads (status
     * 1) of ids in the inline-image map. It copies the new content URI and state into the stored
     * model and asks the web view to show that image. It holds the fragment weakly, like the
     * preview listener.
     */
    private static class AttachmentDownloadListener implements EventListener {

        private WeakReference<MailDetailFragment> fragmentRef;

        public AttachmentDownloadListener(MailDetailFragment fragment) {
            fragmentRef = new WeakReference<MailDetailFragment>(fragment);
        }

        private MailDetailFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onEvent(EventMessage eventMessage) {
            MailDetailFragment fragment = getFragment();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            if ("basic_AttachmentDownload".equals(eventMessage.eventType)) {
                if (eventMessage.status == 1) {
                    if (eventMessage.data instanceof AttachmentModel) {
                        AttachmentModel att = (AttachmentModel) eventMessage.data;

                        // Downloads of attachments that are not inline images of this mail are
                        // ignored.
                        if (fragment.attachmentsById.containsKey(att.id)) {
                            fragment.attachmentsById.get(att.id).contentUri =
                                    att.contentUri;
                            fragment.attachmentsById.get(att.id).uiState = att.uiState;
                        } else {
                            return;
                        }

                        AttachmentModel inlineAttachmentViewInfo = fragment.attachmentsById.get(att.id);


                        fragment.loadInlineImage(inlineAttachmentViewInfo);
                    }
                }
            }
        }
    }

    /**
     * Registers once for download events; repeated calls while registered do nothing.
     */
    private void registerDownloadListener() {
        if (attachmentDownloadListener == null) {
            attachmentDownloadListener = new AttachmentDownloadListener(this);
            AlimeiSdk.getEventCenter().register(attachmentDownloadListener,
                    "basic_AttachmentDownload");
        }
    }

    public void unregisterDownloadListener() {
        if (attachmentDownloadListener != null) {
            AlimeiSdk.getEventCenter().unregister(attachmentDownloadListener);
            attachmentDownloadListener = null;
        }
    }

    /**
     * Starts downloads for inline images that are not yet on disk. An image qualifies when the SDK
     * has no file for it, it has a content id, and either its URI is empty, it is not downloaded,
     * or its UI state is not 3.
     */
    private void loadInlineImages() {
        if (attachmentsById.size() > 0) {
            Collection<AttachmentModel> inlineAttachments =
                    attachmentsById.values();
            String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();

            for (AttachmentModel inlineAttachmentView : inlineAttachments) {
                // Download the inline image if it's not already stored locally.
                if (AlimeiSdk.getAttachmentFile(accountName, inlineAttachmentView) == null
                        && !TextUtils.isEmpty(inlineAttachmentView.contentId) &&
                        (TextUtils.isEmpty(inlineAttachmentView.contentUri) ||
                                (!AttachmentHelper.isDownloaded(inlineAttachmentView) || inlineAttachmentView.uiState != 3))) {
                    // The listener is in place before the download starts, so the completion event
                    // reaches AttachmentDownloadListener.
                    registerDownloadListener();

                    AlimeiSdk.downloadAttachment(accountName,
                            inlineAttachmentView);
                }
            }
        }
    }

    /**
     * Fills the address panels, hides the cc and bcc rows when they are empty, writes a one-line
     * summary, and switches between the collapsed and expanded layouts.
     */
    private void bindRecipients() {
        if (mailDetail != null) {
            List<AddressModel> toList = mailDetail.to;
            toPanel.addAddressModelList(toList);
            List<AddressModel> ccList = mailDetail.cc;
            if (ccList == null || ccList.isEmpty()) {
                ccLayout.setVisibility(View.GONE);

            } else {
                ccPanel.addAddressModelList(ccList);
                ccLayout.setVisibility(View.VISIBLE);
            }

            List<AddressModel> bccList = mailDetail.bcc;
            if (bccList == null || bccList.isEmpty()) {
                llBcc.setVisibility(View.GONE);

            } else {
                bccPanel.addAddressModelList(bccList);
                llBcc.setVisibility(View.VISIBLE);
            }

            // The total recipient count decides the summary text. Exactly one uses the single
            // form; any other count, including zero, uses the form that also shows the number. For
            // example, 2 to and 1 cc give a count of 3.
            int count = (mailDetail.to == null ? 0 : mailDetail.to.size()) +
                    (mailDetail.cc == null ? 0 : mailDetail.cc.size()) +
                    (mailDetail.bcc == null ? 0 : mailDetail.bcc.size());
            if (count == 1) {
                toCcBccText.setText(getString(R.string.alm_mail_detail_to, formatRecipients(mailDetail)));
            } else {
                toCcBccText.setText(getString(R.string.alm_mail_detail_to_1, formatRecipients(mailDetail), count));
            }

            // The external-address warning applies only to enterprise accounts with at least one
            // external address in any panel.
            boolean hasExternal = false;
            if (AlimeiSdk.getAccountApi().getCurrentUserAccount().isEnterpriseAccount() && (
                    toPanel.hasExternalAddress() || ccPanel.hasExternalAddress() || bccPanel.hasExternalAddress())) {
                hasExternal = true;
            }
            // Expanded shows the detail view and hide link, hides the summary and attachment row,
            // and uses the detailed warning. Collapsed does the reverse and restores the
            // attachment row from the plain attachment count.
            if (detailsExpanded) {

                detailView.setVisibility(View.VISIBLE);
                attachmentRow.setVisibility(View.GONE);
                showDetailText.setVisibility(View.VISIBLE);
                toCcBccText.setVisibility(View.GONE);

                detailArrow.setImageResource(R.drawable.alm_arrow_up);
                if (hasExternal) {
                    contactDesWarningView.setVisibility(View.VISIBLE);
                } else {
                    contactDesWarningView.setVisibility(View.GONE);
                }

                contactWarningView.setVisibility(View.GONE);
            } else {
                detailView.setVisibility(View.GONE);

                if (hasExternal) {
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
                List<AddressModel> addresses = new ArrayList<AddressModel>();
                if (mailDetail.from != null) {
                    addresses.add(mailDetail.from);
                }

                if (mailDetail.to != null) {
                    addresses.addAll(mailDetail.to);
                }
                if (mailDetail.cc != null) {
                    addresses.addAll(mailDetail.cc);
                }
                if (mailDetail.bcc != null) {
                    addresses.addAll(mailDetail.bcc);
                }
            }
        }
    }

    /**
     * Joins the aliases or addresses of to, cc and bcc, in that order, with full-width commas and
     * drops the trailing one. For example, to Ann and cc bob@x with no alias give 'Ann，bob@x'.
     * Duplicates are kept.
     */
    private String formatRecipients(MailDetailModel mailDetail) {
        if (mailDetail == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        if (mailDetail.to != null) {
            for (AddressModel to : mailDetail.to) {
                sb.append(formatAddress(to));
                sb.append("，");
            }
        }

        if (mailDetail.cc != null) {
            for (AddressModel to : mailDetail.cc) {
                sb.append(formatAddress(to));
                sb.append("，");
            }
        }

        if (mailDetail.bcc != null) {
            for (AddressModel to : mailDetail.bcc) {
                sb.append(formatAddress(to));
                sb.append("，");
            }
        }
        String ret = sb.toString();
        if (ret.endsWith("，")) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * Prefers the alias and falls back to the address when the alias is empty.
     */
    private String formatAddress(AddressModel to) {
        if (to == null) {
            return "";
        }
        return TextUtils.isEmpty(to.alias) ? to.address : to.alias;
    }

    /**
     * Flips the expanded flag, rebinds the recipients for the new layout, and redraws the web view
     * and header.
     */
    private void toggleDetails() {
        detailsExpanded = !detailsExpanded;
        bindRecipients();

        if (webView != null) {
            webView.invalidate();
        }
        mainPanel.invalidate();
    }

    /**
     * The loading and error views are set independently; for example, (true, false) shows only the
     * spinner and (false, false) hides both.
     */
    private void setLoadingState(boolean loading, boolean error) {
        setViewVisible(loadingProgressContainer, loading);
        setViewVisible(loadingErrorContainer, error);
    }

    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Destroys and forgets any web view left from an earlier onCreateView.
     */
    private void destroyWebView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Configures the web view before the first content load. Requires webView and activity to be
     * set, as they are when onActivityCreated calls it.
     */
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();

        // The flag is true on devices that report multitouch, and zoom controls are shown only
        // when it is false.
        boolean isGlasses = activity.getApplicationContext().getPackageManager()
                .hasSystemFeature("android.hardware.touchscreen.multitouch");

        webSettings.setUseWideViewPort(true);
        // setDisplayZoomControls is called by reflection, and only on SDK versions above 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            String setDisplayZoomControls = "setDisplayZoomControls";
            Class[] cArgs = new Class[1];
            cArgs[0] = boolean.class;
            Object[] args = new Object[1];
            args[0] = !isGlasses;

            ReflectionUtils.invokeMethod(WebSettings.class,
                    webSettings,
                    setDisplayZoomControls,
                    cArgs,
                    args);
        }

        // Enable zooming.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webView.setDrawingCacheEnabled(false);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Routes every link tap out of the web view through UrlOpeningWebViewClient.
        webView.setWebViewClient(new UrlOpeningWebViewClient());

        // Enable JavaScript.
        webSettings.setJavaScriptEnabled(true);
        // The web view object itself is exposed to page scripts under the name App, on SDK 17 and
        // above only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(webView, "App");
        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Uses a software layer on SDK 11 and above.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webSettings.setUseWideViewPort(true);

        // Don't let WebView save passwords.
        webSettings.setSavePassword(false);

        // By default, autoload images
        webSettings.setLoadsImagesAutomatically(true);


        // Over-scroll is turned off on SDK versions above 9.
        if (DensityUtils.getSdkVersion() > 9) {
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Hands every URL clicked in the mail content to the app's URL handler.
     */
    private class UrlOpeningWebViewClient extends WebViewClient {

        /**
         * Returning true stops the web view from navigating; the app's URL handler opens the link
         * instead.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ActivityCleaner.openUrl(view.getContext(), url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (webView != null) {
            }
        }
    }

    /**
     * Dispatches clicks. Address items and the sender or avatar go to the host, and the error view
     * retries the body fetch. The arrow and show-detail text toggle the recipients view, and the
     * attachment row scrolls the content to the bottom.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Address items carry their AddressModel as the view tag.
        if (view instanceof AddressItemView) {
            if (listener != null) {
                AddressItemView addressView = (AddressItemView) view;
                AddressModel addressModel = (AddressModel) addressView.getTag();
                listener.onAddressClick(view, addressModel);
            }
        } else if (view.getId() == R.id.senderTx || view.getId() == R.id.badge) {
            if (listener != null && mailDetail != null && mailDetail.from != null) {
                AddressModel from = mailDetail.from;
                listener.onAddressClick(view, from);

            }
        } else if (viewId == R.id.tv_home_title) {
            activity.onBackPressed();
        } else if (viewId == R.id.show_pictures) {
            // Only hides the tabs section; no images are loaded here.
            messageTabsSection.setVisibility(View.GONE);
        } else if (viewId == R.id.loading_error_container) {
            // Retry always refetches the body from the server, whichever step failed.
            setLoadingState(true, false);
            loadMailBody();
        } else if (viewId == R.id.detail) {
            toggleDetails();
        } else if (viewId == R.id.showDetailTx) {
            toggleDetails();
        } else if (viewId == R.id.attachmentView) {
            webView.smoothToBottom();
        }
    }

    /**
     * Forwards a tap in the horizontal attachment list to the host with the whole list, 1 as
     * start, and the tapped position.
     */
    @Override
    public void onAttachmentItemClick(AttachmentHorizontalListPanel panel, int position, String attachmentName, AttachmentModel model) {
        if (listener != null) {
            listener.onAttachmentListClick(panel.getAttachmentModelList(), 1, position);
        }
    }

    @Override
    public void onAttachDelete(int position, AttachmentModel model) {

    }

    /**
     * Shows a dialog of attachment operations titled with the file name. The item index selects
     * the host call: 0 the mail action, 1 the list view, 2 the single attachment. The string array
     * order must match these indexes, and the dialog closes after any choice.
     */
    @Override
    public void onAttachmentItemLongClick(final AttachmentHorizontalListPanel panel, final int position, final String action, final AttachmentModel model) {
        String[] items = getActivity().getApplicationContext().getResources().getStringArray(R.array.alm_mail_attachment_ops);

        final List<String> list = Arrays.asList(items);
        final CustomStringListDialog dialog = new CustomStringListDialog(getActivity());
        dialog.setDataList(list);
        dialog.setTitle(model.name);

        dialog.setOnItemClickListener(new CustomStringListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(final int which, String item, ViewGroup viewGroup) {

                switch (which) {
                    case 0:
                        if (listener != null) {
                            listener.onMailAction(action, model.attachmentId);
                        }
                        break;
                    case 1:
                        if (listener != null) {
                            listener.onAttachmentListClick(panel.getAttachmentModelList(), 1, position);
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onAttachmentClick(model);
                        }
                        break;
                }
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Swaps the page image with this content id to the downloaded URI; ignored once the web view
     * is destroyed.
     */
    private void loadInlineImage(AttachmentModel inlineAttachmentViewInfo) {
        if (webView != null && inlineAttachmentViewInfo != null) {
            webView.requestLoadImage(inlineAttachmentViewInfo.contentId,
                    inlineAttachmentViewInfo.contentUri);
        }
    }

    /**
     * Rewrites cid references in the HTML to the local URIs of inline images and reports whether
     * any image had both a content id and a URI. The HTML is unescaped first. Exceptions are
     * swallowed, so rendering continues with the HTML as far as it was rewritten.
     */
    private boolean replaceInlineImageSources() {
        boolean found = false;
        try {
            if (attachmentsById.size() == 0) {
                return false;
            }

            Collection<AttachmentModel> inlineAttachments =
                    attachmentsById.values();

            mailDetail.htmlContent = EmailDataFormat.unescapeHtml(mailDetail.htmlContent);

            for (AttachmentModel inlineAttachmentView : inlineAttachments) {
                if (!TextUtils.isEmpty(inlineAttachmentView.contentId)
                        && TextUtils.isEmpty(inlineAttachmentView.contentUri)) {
                }

                if (mailDetail.htmlContent != null && inlineAttachmentView.contentId != null
                        && inlineAttachmentView.contentUri != null) {
                    // Matches whitespace, then src="cid in any letter case, a colon and the
                    // literal content id. For example, with id img1, ' SRC="cid:img1"' becomes '
                    // src="' plus the content URI plus '"'. The \Q and \E quoting keeps regex
                    // characters in the id literal.
                    String regex = "\\s+(?i)src=\"cid(?-i):\\Q" + inlineAttachmentView.contentId + "\\E\"";
                    String replaced =
                            " src=\"" + inlineAttachmentView.contentUri + "\"";
                    mailDetail.htmlContent = mailDetail.htmlContent.replaceAll(regex, replaced);
                    found = true;
                }
            }
        } catch (Exception e) {
        }
        return found;
    }

    /**
     * Finishes the activity if the fragment is still attached, ignoring any exception. Used when
     * the views or content cannot be set up.
     */
    private void finishQuietly() {
        try {
            if (isAlive() && getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the mail by its server id. On success it tells the host and closes the screen; on
     * failure it does nothing.
     */
    public void deleteMail() {
        SDKListener<SDKListener.EmptyResult> sdkListener = new SDKListener<SDKListener.EmptyResult>() {

            @Override
            public void onSuccess(SDKListener.EmptyResult result) {
                onResult(result);
            }

            @Override
            public void onException(SdkException sdkException) {

            }

            public void onResult(SDKListener.EmptyResult result) {
                if (isAlive()) {
                    if (listener != null) {
                        listener.onMailDeleted(serverId);
                    }

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        };
        MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
        if (mailApi != null) {
            mailApi.deleteMailByServerId(sdkListener, serverId);
        }
    }

    /**
     * Asks the SDK to send this mail by its local id. Returns true whenever a mail is loaded, even
     * if no mail API was available, and false otherwise.
     */
    public boolean sendMail() {
        if (mailDetail != null) {
            MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
            if (mailApi != null) {
                mailApi.sendMailById(mailDetail.getId());
            }
            return true;
        }
        return false;
    }

    /**
     * Cancels sending of the loaded mail and reports its id to the callback on success. With no
     * mail loaded, the callback gets null at once. A failure shows the SDK error message and does
     * not call the callback.
     */
    public void cancelOutgoingMail(final SDKListener<Long> callback) {
        if (mailDetail != null) {
            final long id = mailDetail.getId();
            MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
            if (mailApi != null)
                mailApi.cancelOutgoingMail(id, 1, new SDKListener<SDKListener.EmptyResult>() {

                    @Override
                    public void onSuccess(SDKListener.EmptyResult result) {
                        onResult(result);
                    }

                    @Override
                    public void onException(SdkException sdkException) {
                        Toast.makeText(AlimeiSdk.getContext(), sdkException.getErrorMsg(), Toast.LENGTH_SHORT).show();
                        sdkException.printStackTrace();
                    }

                    public void onResult(SDKListener.EmptyResult result) {
                        if (isFragmentValid() && callback != null) {
                            callback.onSuccess(id);
                        }
                    }
                });
        } else {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Requests the opposite favorite state. The local flag flips and the host is told only after
     * success, so a failed request leaves both unchanged.
     */
    public void toggleFavorite() {
        if (mailDetail != null) {
            SDKListener<SDKListener.EmptyResult> sdkListener = new SDKListener<SDKListener.EmptyResult>() {

                @Override
                public void onSuccess(SDKListener.EmptyResult result) {
                    onResult(result);
                }

                @Override
                public void onException(SdkException sdkException) {

                }

                public void onResult(SDKListener.EmptyResult result) {
                    if (isAlive()) {
                        mailDetail.isFavorite = !mailDetail.isFavorite;
                        if (listener != null) {
                            listener.onFavoriteChanged(mailDetail.isFavorite);
                        }
                    }
                }
            };
            MailApi mailApi = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
            if (mailApi != null) {
                mailApi.changeMailFavorite(!mailDetail.isFavorite, sdkListener, serverId);
            }
        }
    }

    /**
     * Swipe-back is refused while the content is scrolled sideways or when the touch lies inside
     * the attachment panel.
     */
    public boolean canSwipeBack(float x, float y) {
        // the point is contained in attachment view ?
        if (getWebScrollX() > 0) {
            return false;
        }

        if (ActivityCleaner.isPointInView(attachmentPanel, x, y)) {
            return false;
        }
        return true;
    }

    /**
     * Request 1 is the preview activity. If it reports success for the attachment in
     * attachmentOperation, the matching panel item is prepared and the recorded Open, Save or
     * Share is finished. Request 2 is the directory picker for saving.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (data != null && data.getBooleanExtra("result_key", false)) {
                String attachmentId = data.getStringExtra("attachment_id_key");
                // Results for any other attachment are ignored, for example when a later action
                // replaced the record.
                if (!TextUtils.isEmpty(attachmentId) && attachmentId.equals(attachmentOperation.attachmentId)) {
                    List<AttachmentModel> attachments = attachmentPanel.getAttachmentModelList();
                    String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
                    for (AttachmentModel attachment : attachments) {
                        if (attachmentId.equals(attachment.attachmentId)) {

                            AttachmentAction action = attachmentOperation.action;
                            AttachmentFiles.prepareForOpen(attachment);

                            if (AttachmentAction.Open == action) {
                                AttachmentHelper.openAttachment(getActivity(),
                                        accountName, attachment);
                            } else if (AttachmentAction.Save == action) {
                                // Save needs the target from the directory picker; without one
                                // nothing is copied.
                                if (savedFileUri != null) {
                                    saveAttachment(Uri.parse(attachment.contentUri).getPath(), savedFileUri.getPath());
                                }
                            } else if (AttachmentAction.Share == action) {
                                AttachmentHelper.shareAttachment(getActivity(), Uri.parse(attachment.contentUri), attachment.name);
                            }

                            break;
                        }
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra(Intent.EXTRA_STREAM)) {
                    // The chosen directory arrives as EXTRA_STREAM, and the attachment is looked
                    // up by the recorded id in the panel list.
                    Uri path = data.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (path != null) {
                        final AttachmentModel attachment;
                        String fileName = null;
                        List<AttachmentModel> attachments = attachmentPanel.getAttachmentModelList();
                        AttachmentModel targetAttachment = null;
                        for (AttachmentModel attachmentModel : attachments) {
                            if (attachmentOperation.attachmentId.equals(attachmentModel.attachmentId)) {
                                targetAttachment = attachmentModel;
                                fileName = targetAttachment.name;
                                break;
                            }
                        }

                        if (targetAttachment == null || TextUtils.isEmpty(fileName)) {
                            return;
                        }

                        attachment = targetAttachment;

                        // The target is the chosen directory plus the attachment name. A
                        // downloaded file is copied now. Otherwise it is downloaded through the
                        // preview activity, and the Save record makes request 1 copy it to this
                        // URI afterwards.
                        savedFileUri = AttachmentFiles.createSaveUri(path.getPath(), fileName);
                        if (AttachmentHelper.isDownloaded(attachment)) {
                            saveAttachment(Uri.parse(attachment.contentUri).getPath(), savedFileUri.getPath());
                        } else {
                            AttachmentPreviewActivity.startPreviewForResult(MailDetailFragment.this, 1, true,
                                    attachmentPanel.getAttachmentModelList(), attachmentOperation.position);
                            attachmentOperation.set(attachment.attachmentId, AttachmentAction.Save, attachmentOperation.position);
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the file on a normal-priority pool thread and posts a success or failure toast back
     * through the handler.
     */
    private void saveAttachment(final String srcPath, final String destPath) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    FileOperations.copyFile(srcPath, destPath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AlimeiSdk.getContext(),
                                    R.string.alm_save_complete,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AlimeiSdk.getContext(),
                                    R.string.alm_save_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    Logger2.error("AttachmentDocumentFragment",
                            "save attachment fail", e);
                }
            }
        };
        ThreadPoolManager.getExecutor(ThreadPriority.NORMAL).execute(r);
    }

    /**
     * True when attached to an activity and added. Callbacks check this before touching views.
     */
    private boolean isAlive() {
        return getActivity() != null && isAdded();
    }
}
