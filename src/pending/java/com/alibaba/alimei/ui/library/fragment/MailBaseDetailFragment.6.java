package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachClickListener;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachmentPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.data.SmimeRecvEncrypt;
import com.alibaba.alimei.restfulapi.request.data.DenyAction;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.displayer.AbsPermissionDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsTagDisplayer;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.enumeration.MailActionTypeEnum;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.widget.EventCardView;
import com.alibaba.alimei.ui.library.widget.TagView;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.popup.SlideFromBottomPopupWindow;

import attachment.AttachmentActionHelper;
import app.account.api.Callback2;
import app.dialog.BaseDialog2;
import app.event.EventListener;
import app.util6.EmailDataFormat;
import app.log4.Logger2;
import app.account.util.MailUtils;
import app.menu.MenuItem2;
import app.context2.ArtifactRegistry;
import app.mail.render.RingConfig;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.task.TaskRunnerFactory;
import trace.AlimeiLogger;
import app.util2.TimeUtils;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Abstract base for a mail detail screen. It listens for clicks, attachment clicks, event card
 * actions and web view scrolling, and holds the state of the one mail named by accountName and
 * mailId.
 */
public abstract class MailBaseDetailFragment extends BaseFragment implements View.OnClickListener, AttachClickListener, EventCardView.OnActionListener, TitleBarWebView.OnScrollChangedListener {

    private View toolbarView;
    private ViewGroup attachmentContainer;
    protected TextView sendTimeView;
    protected View footerView;
    protected TextView summaryView;
    private TagView tagView;
    private TextView fromView;
    protected AttachmentPanel attachmentPanel;
    private View bodyContainer;
    private View contentPanel;
    protected View addressesContainer;
    private TextView previewView;
    protected TextView attachmentCountText;
    private View extraView;
    protected View actionBar;
    protected MailDetailActionListener actionListener;
    protected TitleBarWebView webView;
    private String watermarkText;
    protected String logTag;
    protected AttachmentActionHelper actionHelper;
    private View contentBar;
    protected MailDetailModel mailDetail;
    protected String accountName;
    protected Uri mailUri;
    protected String mailId;
    protected Activity hostActivity;
    private AbsPermissionDisplayer permissionDisplayer;
    private View headerView;
    protected View bodyContainer2;
    protected AvatarImageView avatarView;
    protected TextView subjectView;
    protected TextView dateText;
    private View bottomBar2;
    private View headerDivider;
    private ViewGroup bottomContainer;
    private View dividerView;
    private TextView titleView;
    private ViewGroup headerContainer;
    /**
     * Download and share are allowed until updateDownloadPermission finds a permission displayer
     * that denies them.
     */
    private boolean accountReady = true;
    protected EventListener attachmentDownloadListener = null;
    protected final HashMap<Long, AttachmentModel> attachmentMap = new HashMap<>();
    protected final List<AttachmentModel> attachmentList = new ArrayList<>();
    private boolean detailLoaded = false;
    /**
     * Set when the fragment is built and set again each time body HTML is handed to the web view.
     */
    protected long bodyUpdateTime = System.currentTimeMillis();
    private PendingAction pendingAction = new PendingAction();
    private int showPictureType = 1;

    enum ActionType {
        None, Open, OnlinePreview, MailSend, Save, Share
    }

    public static interface MailDetailActionListener {
        public boolean canGoBack();

        public void onReply(String mailId);

        public void composeMail(String mailAddress, String reply, List<AttachmentModel> attachments, int type, int fromType, boolean editable, Object mode);

        public void onDelete(String mailId);

        public void onLinkClick(View v, String url, String linkText);

        void copyText(String linkText);

        void copyText(String copyText, String hintText);

        public void onMailUpdated(String mailId);

        void onFlagChanged(String mailId, boolean isFlag);

        public void onAddressClick(View v, AddressModel addressModel);

        public void onBack();
    }

    /**
     * Skipped when a listener exists that cannot go back. The positive button only dismisses and
     * the neutral one moves the mail to trash. Any failure while building the dialog is logged and
     * swallowed.
     */
    private void showActionDialog(final String id) {
        if (actionListener != null && !actionListener.canGoBack()) {
            return;
        }
        try {
            final FragmentActivity activity = getActivity();
            if (ViewUtils2.isActivityFinished(activity)) {
                return;
            }
            final BaseDialog2 dialog = BaseDialog2.create2(activity);
            dialog.setTitle(UiResourceIds.deleteMailTitle);
            dialog.setMessage(UiResourceIds.deleteMailMessage);
            dialog.addPositiveButton(activity.getString(UiResourceIds.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.addNeutralButton(activity.getString(UiResourceIds.moveToTrash), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToTrashFolder(id);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Throwable ex) {
            Logger2.errorWithThrowable("MailBaseDetailFragment", ex);
        }
    }

    /**
     * OnlinePreview, MailSend and None are always allowed.
     */
    private boolean canPerformAction(ActionType actionType) {
        // only opening, saving and sharing depend on the download permission
        if ((ActionType.Open == actionType)
                || (ActionType.Save == actionType)
                || (ActionType.Share == actionType)) {
            if (!accountReady) {
                return false;
            }
        }
        return true;
    }

    private void showBottomMenu() {
        SlideFromBottomPopupWindow bottomMenuDialog = new SlideFromBottomPopupWindow(hostActivity);
        bottomMenuDialog.setItems(MenuItem2.ofTitle(26, getString(UiResourceIds.menuModify)),
                MenuItem2.ofTitle(66, getString(UiResourceIds.menuForward)),
                MenuItem2.ofTitle(34, getString(UiResourceIds.menuDelete)));

        bottomMenuDialog.setOnMenuItemClickListener(this::onPopupMenuItemClick);
        bottomMenuDialog.configure();
    }

    private void shareAttachments() {
        if (actionHelper != null) {
            actionHelper.attachContext(hostActivity);
        }
    }

    /**
     * The password prompt is shown only when the action type is INPUT_PASSWORD and the SDK
     * exception carries result code 589880. In every other case, including a null exception or a
     * failed pre-check, the runnable runs at once.
     */
    private void handleLoadError(MailDetailModel mailDetail, AlimeiSdkException exception, @NonNull Runnable runnable) {
        if (!preCheckMailActionType(mailDetail)) {
            runnable.run();
            return;
        }
        if (mailDetail.getMailActionType() == MailActionTypeEnum.INPUT_PASSWORD && exception != null &&
                exception.getRpcResultCode() == 589880) {
            ToastUtils2.showShortToast(ArtifactRegistry.getContext(), exception.getRpcResultMsg());
            showConfirmDialog(tag -> onPasswordEntered(mailDetail, tag), view -> onBackClick(view));
        } else {
            runnable.run();
        }
    }

    /**
     * The runnable runs once a password tag is known. If the user backs out of the dialog, it
     * never runs.
     */
    private void beforeMailLoad(MailDetailModel mailDetail, @NonNull Runnable runnable) {

        if (!preCheckMailActionType(mailDetail)) {
            runnable.run();
            return;
        }

        Logger2.warn("MailBaseDetailFragment", "[beforeMailLoad] actionType: " + mailDetail.getMailActionType());

        if (mailDetail.getMailActionType() == MailActionTypeEnum.INPUT_PASSWORD) {

            // A non-empty logTag means a password was already entered, so the prompt is not shown
            // again.
            if (!TextUtils.isEmpty(logTag)) {
                runnable.run();
                return;
            }

            showConfirmDialog(tag -> onPasswordConfirmed(runnable, tag), view -> goBack(view));

        } else {
            runnable.run();
        }
    }

    /**
     * With no permission displayer, download and share are treated as allowed.
     */
    private void updateDownloadPermission() {
        if (permissionDisplayer == null) {
            accountReady = true;
            return;
        }

        accountReady = permissionDisplayer.isAllow(DenyAction.DENY_DOWNLOAD_OR_SHARE);
    }

    /**
     * The count comes from attachmentList, not attachmentMap. With no mail detail the container
     * stays hidden even if the list has items.
     */
    private void updateAttachmentCount() {
        int count = attachmentList.size();
        if (mailDetail != null && count > 0) {
            addressesContainer.setVisibility(View.VISIBLE);
            attachmentCountText.setText(count + "");
        } else {
            addressesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * True when there is no detail or header, or when smimeRecvEncrypt is empty. Otherwise it is
     * true only for ENCRYPT_SUCCESS, compared ignoring case.
     */
    private boolean isSmimeDecrypted() {
        if (mailDetail != null && mailDetail.headerModel != null) {
            if (TextUtils.isEmpty(mailDetail.headerModel.smimeRecvEncrypt)) {
                return true;
            }
            return mailDetail.headerModel.smimeRecvEncrypt.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_SUCCESS.getValue());
        }
        return true;
    }

    private void refreshDetailViews() {
        updateStatusTag();
        bindHeaderViews();
        loadAttachments();
        updateEncryptionTip();
        handleSendFolder();
    }

    private void updateActionBarVisibility() {
        if (!isFooterHidden() && hasInlineAttachments()) {
            actionBar.setVisibility(View.VISIBLE);
        } else {
            actionBar.setVisibility(View.GONE);
        }
    }

    /**
     * The tag is stored before the reload, so a later beforeMailLoad with a non-empty tag skips
     * the prompt.
     */
    private void onPasswordEntered(MailDetailModel mailDetail, String tag) {
        logTag = tag;
        loadMailBodyFromServer(!mailDetail.isConfientialityMail());
    }

    private void updateReadTimestamp() {

        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.changeMailReadTimestamp(null, mailDetail.serverId, System.currentTimeMillis());
        }
    }

    private void onBackClick(View view) {
        if (!ViewUtils2.isActivityFinished(getActivity())) {
            if (actionListener != null) {
                actionListener.onBack();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * isActive is checked when the task runs, not when it is queued, because the fragment may be
     * gone by then.
     */
    private void updateBodyAsync(final String url, final String html) {
        Runnable bodyRunnable = new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    updateBodyInUI(url, html);
                }
            }
        };
        TaskRunnerFactory.createNamed("MailBaseDetailFragment").execute(bodyRunnable);
    }

    /**
     * Does nothing for a missing or already read mail, so no redundant status change is sent.
     */
    private void markMailAsRead() {
        if (mailDetail == null || mailDetail.isRead) {
            return;
        }
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.changeMailReadStatus(true, null, mailDetail.serverId);
        }
    }

    private void onPasswordConfirmed(Runnable runnable, String tag) {
        logTag = tag;
        runnable.run();
    }

    private void updateBodyInUI(final String url, final String bodyHtml) {
        // Order matters here. The watermark is injected first, then cid images are swapped using
        // attachmentMap, so inline images resolve only for attachments already in the map.
        String htmlText = bodyHtml;
        // confidential mails are rendered with a watermark background
        if (mailDetail != null && mailDetail.isConfientialityMail()) {
            htmlText = EmailDataFormat.injectWatermarkBackground(htmlText, watermarkText);
        }

        bodyUpdateTime = System.currentTimeMillis();
        AlimeiLogger.logDebugTagged("MailBaseDetailFragment", "updateBodyInUIFromPreScale");
        List<AttachmentModel> aList = new ArrayList<AttachmentModel>(attachmentMap.values());
        String html = MailUtils.replaceCidImages(htmlText, aList);
        try {
            // When hostActivity is null, only tag and clockwise are set and the other fields keep
            // their defaults.
            RingConfig watermarkConfig = new RingConfig();
            watermarkConfig.tag = mailId;
            watermarkConfig.clockwise = true;

            if (hostActivity != null) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                watermarkConfig.startAngle = 0.0F;
                watermarkConfig.speed = 1.0f;
                watermarkConfig.title = null;
                float widthPixels = dm.widthPixels;
                float scaledDensity = dm.scaledDensity;
                // For example, a width of 1080 px with scaledDensity 3.0 gives 360.
                watermarkConfig.sweepAngle = widthPixels / scaledDensity;
                // This equals 18 when font scale is 1, since scaledDensity then equals density.
                // With density 2.0 and scaledDensity 2.6 it gives 2.6 * 18 / 2 = 23.4.
                watermarkConfig.strokeWidth = scaledDensity * 18.0F / dm.density;
            }
            webView.renderHtml(url, html, watermarkConfig);
        } catch (Exception e) {
            Logger2.errorWithThrowable("MailBaseDetailFragment", e);
        } catch (OutOfMemoryError e) {
            Logger2.errorWithThrowable("MailBaseDetailFragment", e);
        }
    }

    protected void updateStatusTag() {
        // Reset first so a previous mail's tag does not stay visible when mailDetail is null.
        resetStatusViews();

        if (mailDetail == null) {
            return;
        }
        if (MailUtils.isValidAccount(accountName)) {
            // Flagged takes precedence over important. The important tag is shown only for valid
            // accounts.
            if (MailSupport.isFlagged(accountName, mailDetail)) {
                previewView.setVisibility(View.VISIBLE);
                previewView.setText(UiResourceIds.flaggedMail);
                previewView.setTextColor(getResources().getColor(ColorRes2.flaggedTagColor));
            } else if (MailSupport.isMarkedImportant(accountName, mailDetail)) {
                previewView.setVisibility(View.VISIBLE);
                previewView.setText(UiResourceIds.importantMail);
                previewView.setTextColor(getResources().getColor(ColorRes2.importantTagColor));
            } else {
                previewView.setVisibility(View.GONE);
            }
        } else {
            if (MailSupport.isFlagged(accountName, mailDetail)) {
                previewView.setVisibility(View.VISIBLE);
                previewView.setText(UiResourceIds.flaggedMail);
                previewView.setTextColor(getResources().getColor(ColorRes2.flaggedTagColor));
            } else {
                previewView.setVisibility(View.GONE);
            }
        }
    }

    protected void updateSignBanner() {
        if (mailDetail == null) {
            return;
        }
        // For an invalid account the banner keeps whatever visibility it already had.
        if (!MailUtils.isValidAccount(accountName)) {
            return;
        }
        if (MailSupport.isMarkedTag11(accountName, mailDetail)) {
            bodyContainer.setVisibility(View.VISIBLE);
        } else {
            bodyContainer.setVisibility(View.GONE);
        }
    }

    protected void updateUnreadBadge() {
        if (mailDetail == null) {
            return;
        }
        extraView.setVisibility(mailDetail.isRead ? View.GONE : View.VISIBLE);
    }

    public void setBodyVisible(boolean visible) {
        // The stub is inflated before the reminder loads. The container becomes visible only if
        // the lookup finds an event.
        if (visible) {
            inflateStub();
            loadMailReminder();
        } else {
            if (bodyContainer2 != null) {
                bodyContainer2.setVisibility(View.GONE);
            }
        }
    }

    protected void updateTagView() {
        if (mailDetail == null) {
            return;
        }
        if (!MailUtils.isValidAccount(accountName)) {
            return;
        }
        AbsTagDisplayer displayer = AlimeiSdkProxy.getTagDisplayer(accountName);
        if (displayer != null) {
            tagView.setVisibility(View.VISIBLE);
            List<Integer> tagColorList = displayer.getTagColors(mailDetail.tags);
            tagView.setColors(tagColorList);
        } else {
            Logger2.verbose("MailBaseDetailFragment", "updateTagView fail for tagDisplayer is null");
            tagView.setVisibility(View.GONE);
        }
    }

    protected void loadPictureSetting() {
        SettingApi settingApi = MailFacade.getSettingApi();
        if (settingApi != null) {
            showPictureType = settingApi.queryShowBodyPictureType();
        }

        loadMailDetailFromLocal();
    }

    /**
     * Reads mailDetail.serverId, so mailDetail must not be null when this is called.
     */
    public void loadMailReminder() {
        CalendarApi calendarApi = MailFacade.getCalendarApi(accountName);
        Callback2<Events> callback = new Callback2<Events>() {

            @Override
            public void onSuccess(Events result) {
                if (!isActive()) {
                    return;
                }

                // A null result means no reminder, and the container is left as it is.
                if (result != null) {
                    inflateStub();
                    // Visibility is posted to the view's queue rather than set directly inside the
                    // callback.
                    bodyContainer2.post(new Runnable() {
                        @Override
                        public void run() {
                            bodyContainer2.setVisibility(View.VISIBLE);
                        }
                    });

                    long startTime = result.dtstart;
                    String timeZone = result.eventTimezone;
                    // dtstart is read in the event's own time zone and then moved to the device
                    // default zone before formatting, so the shown time is local.
                    Time eventTime = new Time(timeZone);
                    eventTime.set(startTime);
                    eventTime.switchTimezone(TimeZone.getDefault().getID());
                    long millis = eventTime.normalize(true);
                    String timeRange = TimeUtils.formatDateRange(MailFacade.getContext(), millis, 0);
                    dateText.setText(timeRange);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {

            }
        };

        EventDetailModel eventInfo = new EventDetailModel();
        eventInfo.messageServerId = mailDetail.serverId;

        if (null != calendarApi) {
            calendarApi.obtainMailReminderTime(eventInfo, new MailCheckCallback<>(mailId, callback));
        }
    }

    /**
     * onDelete fires only after a successful delete and only while the fragment is active.
     * Failures give no feedback. mailId is passed as the server id.
     */
    public void deleteMail() {
        Callback2<Callback2.Singleton> callback = new Callback2<Callback2.Singleton>() {
            @Override
            public void onSuccess(Callback2.Singleton result) {
                if (!isActive()) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onDelete(mailId);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
            }
        };

        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (null != mailApi) {
            mailApi.deleteMailByServerId(new MailCheckCallback<>(mailId, callback), mailId);
        }
    }

    void openUrl(boolean canOpen, String url) {
        if (!isActive()) {
            return;
        }
        // A false canOpen or an empty URL shows a toast and opens nothing.
        if (!canOpen || TextUtils.isEmpty(url)) {
            ToastUtils2.showShortToast(getActivity(), UiResourceIds.openUrlFailed);
            return;
        }

        Bundle params = new Bundle();
        params.putString("extra_url", url);
        // The page title comes from pendingAction.contentUri.
        params.putString("title", pendingAction.contentUri);
        openPage("/commonwebview", params);
    }

    public void releaseResources() {
        // The listener is nulled after it is unregistered, so a second call does nothing.
        if (attachmentDownloadListener != null) {
            MailFacade.getStorage().unregisterListener(attachmentDownloadListener);
            attachmentDownloadListener = null;
        }
        if (attachmentPanel != null)
            attachmentPanel.setOnAttachClickListener(null);
    }

    protected void clearDetailViews(boolean clearWebView) {
        if (contentPanel != null)
            contentPanel.setVisibility(View.GONE);

        if (fromView != null) {
            fromView.setText(UiResourceIds.fromPlaceholder);
        }

        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        if (headerDivider != null) {
            headerDivider.setVisibility(View.GONE);
        }
        if (attachmentContainer != null) {
            attachmentContainer.setVisibility(View.GONE);
        }

        // releaseBodyView runs only when clearWebView is true. The header views above are reset
        // either way.
        if (clearWebView) {
            releaseBodyView();
        }
        if (clearWebView) {
            // The observer is removed before the old displayer is dropped, so that displayer no
            // longer calls back. initDisplayer then builds a new one.
            if (permissionDisplayer != null) {
                permissionDisplayer.unregisterObserver(displayerObserver);
            }
            permissionDisplayer = null;
            initDisplayer();
        }
        // Translation state is reset whether or not the web view was cleared.
        resetTranslateState();
    }
}
