package com.alibaba.alimei.ui.library.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.account.api.Callback2;
import app.event.EventListener;
import app.event.EventMessage;
import app.log4.Logger2;
import app.translate.TranslateService;
import app.translate2.DetectLanguageCallback;
import app.util4.MainHandler;
import app.webview.MailWebViewClient;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachClickListener;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.DetectLanguageModel;
import com.alibaba.alimei.sdk.model.MailCalendarModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.widget.EventCardView;
import com.alibaba.alimei.ui.library.widget.translate.TranslateToolView;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import app.account4.AlimeiSdkProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Base for mail detail screens. It tracks the shown mail by mailId and drops async results meant
 * for a different mail. It also keeps attachments in both a map keyed by id and a list.
 */
public abstract class MailBaseDetailFragment extends BaseFragment implements AttachClickListener, View.OnClickListener,
        EventCardView.OnActionListener, TitleBarWebView.OnScrollChangedListener {

    private static final String TAG_LOG = "MailBaseDetailFragment";

    protected Dialog dialog;

    protected View headerView;

    protected TextView headerView2;

    protected TextView subjectView;

    protected ViewStub attachmentStub;

    private ViewGroup attachmentContainer;

    protected TitleBarWebView webView;

    protected TranslateService actionHelper;

    private TranslateToolView translateTool;

    protected MailDetailModel mailDetail;

    private String previewUrl;

    protected String mailId;

    private String failureMessage;

    protected String accountName;

    private HashSet<String> addressSet = new HashSet<String>();

    private View loadingView;

    private boolean accountReady = true;

    protected final HashMap<Long, AttachmentModel> attachmentMap = new HashMap<Long, AttachmentModel>();

    protected final List<AttachmentModel> attachmentList = new ArrayList<AttachmentModel>();

    private boolean languageDetected = false;

    private boolean bodyLoaded = false;

    protected Uri uri;

    private PendingAction pendingAction = new PendingAction();

    private TextView calendarStatusView;

    /**
     * Holds the attachment action waiting for an async result. set() overwrites id, type and count
     * but leaves contentUri as it was.
     */
    public static class PendingAction {
        String attachmentId;
        ActionType actionType;
        int count;
        String contentUri;

        private PendingAction() {
        }

        public void set(String attachmentId, ActionType actionType, int count) {
            this.attachmentId = attachmentId;
            this.actionType = actionType;
            this.count = count;
        }
    }

    enum ActionType {
        None, Open, OnlinePreview, MailSend, Save, Share
    }

    /**
     * Holds the fragment weakly so a registered listener does not keep it alive. Events that
     * arrive after it is collected or inactive are dropped.
     */
    public static final class MailDetailListener implements EventListener {


        private WeakReference<MailBaseDetailFragment> fragmentRef;

        public MailDetailListener(MailBaseDetailFragment fragment) {
            fragmentRef = new WeakReference<MailBaseDetailFragment>(fragment);
        }

        @Override
        public void onEvent(EventMessage eventMessage) {

            final MailBaseDetailFragment fragment = getFragment();
            if (fragment == null || !fragment.isActive()) {
                return;
            }

            if (eventMessage.action.equals("basic_mailPreviewDoc")) {

                // A preview result counts only while the pending action is OnlinePreview.
                // Otherwise it is ignored.
                if (fragment.pendingAction.actionType == ActionType.OnlinePreview) {
                    // Status 1 stores the URL and posts message 4. Status 2 stores an error text
                    // and posts message 5. Any other status is ignored.
                    if (eventMessage.status == 1) {
                        fragment.previewUrl = (String) eventMessage.data;
                        fragment.messageHandler.sendEmptyMessage(4);
                    } else if (eventMessage.status == 2) {
                        // With no exception attached, the generic download-failure string is shown
                        // instead.
                        fragment.failureMessage = eventMessage.exception != null
                                ? eventMessage.exception.getRpcBusinessError()
                                : fragment.getString(UiResourceIds.download_from_server_failure);
                        fragment.messageHandler.sendEmptyMessage(5);
                    }
                }

            } else if (eventMessage.action.equalsIgnoreCase("hint_disable_changed")) {

                String accountName = eventMessage.accountName;

                // The account must match, ignoring case. A fragment with no account name ignores
                // every hint change.
                if (fragment.accountName != null && fragment.accountName.equalsIgnoreCase(accountName)) {

                    // Data that is not a Boolean is ignored. true refreshes the translate tool and
                    // false resets its state.
                    if (eventMessage.data instanceof Boolean) {

                        if ((Boolean) eventMessage.data) {

                            fragment.refreshTranslateTool();

                        } else {

                            fragment.resetTranslateState();
                        }
                    }
                }
            }

        }

        private MailBaseDetailFragment getFragment() {

            return fragmentRef.get();
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view takes no layout space.
     */
    private void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void refreshSubject() {

        reportSpam(getServerId());
    }

    private boolean isServerRejection(AlimeiSdkException e) {

        // Null-safe. Only RPC business errors with result code 2000 count.
        return e != null && e.isRpcBusinessError() && e.getRpcResultCode() == 2000;
    }

    public String getServerId() {
        return mailId;
    }

    @Override
    public boolean canSlide(float x, float y) {
        // Sliding is refused at every position.
        return false;
    }

    
    abstract protected boolean needsSecureLoad();

    protected MailDetailActionListener actionListener;

    public void setListener(MailDetailActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onScroll(int t, int oldt) {
    }

    @Override
    public void onCalendarAction(int action, MailCalendarModel model) {
        // map the card's action to the response status
        int status;
        // Maps the card action code to a response status, e.g. 8 gives 1, 9 gives 4, 10 gives 2,
        // and anything else gives 0.
        switch (action) {
            case 8:
                status = 1;
                break;
            case 9:
                status = 4;
                break;
            case 10:
                status = 2;
                break;
            default:
                status = 0;
                break;
        }
        respondToEvent(status);
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.e("test", "onProgress:" + newProgress + ", time = " + System.currentTimeMillis());
            super.onProgressChanged(view, newProgress);
        }
    }


    public interface MailDetailActionListener {

        void onBack();

        void onDelete(String accepted);


        void onDelete2(String accepted);

        void onReply(String id);


        void onFlagChanged(String serverId, boolean flag);

        boolean canGoBack();

        void copyText(String text);

        void onAddressClick(View v, AddressModel addressModel);


        void copyText(String text, String uri);

        void onLinkClick(View v, String type, String url);

        void composeMail(String address, String type, List<AttachmentModel> attas, int type1, int type2, boolean isImportant, Object object);
    }

    public boolean isForwardBlocked() {
        // With no mail loaded this returns false. A forbidden mail is always blocked. An encrypted
        // mail is blocked unless the account's feature config allows forwarding it.
        return (mailDetail != null && mailDetail.isForbidden())
                || (mailDetail != null && mailDetail.isEncryptMail() && !CustomFeatureConfigHelper.canE2EEptMailForward(accountName));
    }



    public static class AttachmentDownloadListener implements EventListener {

        private WeakReference<MailBaseDetailFragment> fragmentRef;

        public AttachmentDownloadListener(MailBaseDetailFragment fragment) {
            fragmentRef = new WeakReference<MailBaseDetailFragment>(fragment);
        }

        @Override
        public void onEvent(EventMessage eventMessage) {

            MailBaseDetailFragment fragment = getFragment();
            if (fragment == null || !fragment.isActive()) {
                return;
            }

            // Only successful attachment-download events go on to update the attachment entries.
            if (!"basic_AttachmentDownload".equals(eventMessage.action)) {
                return;
            }

            if (eventMessage.status != 1) {
                return;
            }

            Object data = eventMessage.data;
            if (data instanceof AttachmentModel) {
                AttachmentModel attachmentModel = (AttachmentModel) data;

                Long id = attachmentModel.id;
                // Only attachments already in the map get the new contentUri and the inline check.
                // Unknown ids are not added.
                if (fragment.attachmentMap.containsKey(id)) {
                    fragment.attachmentMap.get(id).contentUri = attachmentModel.contentUri;
                    fragment.checkInlineAttachment(fragment.attachmentMap.get(id));
                }

                for (AttachmentModel model : fragment.attachmentList) {
                    if (model.id == attachmentModel.id) {
                        model.contentUri = attachmentModel.contentUri;
                    }
                }

            }

        }

        private MailBaseDetailFragment getFragment() {

            return fragmentRef.get();
        }
    }

    /**
     * Delivers a result only while it still belongs to the mail on screen. A reply that arrives
     * after mailId has moved to another mail is logged and dropped, so it cannot overwrite the
     * newer mail's view.
     */
    public class MailCheckCallback<T> implements Callback2<T> {

        private String serverId;

        private Callback2<T> callback;

        public MailCheckCallback(String serverId, @NonNull Callback2<T> callback) {
            this.serverId = serverId;
            this.callback = callback;
        }

        @Override
        public void onException(AlimeiSdkException exception) {

            // The check reads mailId when the reply arrives, not when the request was made. A null
            // serverId skips the check and always forwards.
            if (serverId != null && !serverId.equals(mailId)) {
                Logger2.verbose(TAG_LOG, "onException fail for serverId not equal, serverId: "+serverId + ", mServerId: "+mailId);
                return;
            }

            if (callback != null) {
                callback.onException(exception);
            }
        }

        @Override
        public void onSuccess(T result) {

            if (serverId != null && !serverId.equals(mailId)) {
                Logger2.verbose(TAG_LOG, "onSuccess fail for serverId not equal, serverId: "+serverId + ", mServerId: "+mailId);
                return;
            }

            if (callback != null) {
                callback.onSuccess(result);
            }
        }
    }

    public class TranslateCallback implements DetectLanguageCallback{

        private TranslateCallback() {
        }

        private void applyTranslation(String defaultStr, String htmlVal, String language) {
            // The HTML body is preferred. defaultStr is used only when the HTML is null or empty.
            String body = TextUtils.isEmpty(htmlVal) ? defaultStr : htmlVal;
            if (actionHelper != null) {
                actionHelper.setLanguagePair(body, language);
            }
        }

        /**
         * Runs later through the main handler, so the fragment may no longer be active by then.
         */
        private void runJavascript(final String data) {

            if (!isActive()) {
                return;
            }

            webView.evaluateJavascript(data, null);
        }

        @Override
        public void onResult(@Nullable String defaultStr, @Nullable final String language) {

            // Without a loaded mail nothing is saved or translated.
            if (mailDetail == null) {
                Logger2.verbose(TAG_LOG, "onTranslateLanSelect fail for mailDetail null");
                return;
            }

            if (actionHelper != null) {
                // The subject's translation pair is stored before the body's.
                actionHelper.saveTranslation(mailDetail.subject, language);
            }

            // Neither body is cached locally, so the HTML is fetched. MailCheckCallback discards
            // the reply if the user has moved to another mail meanwhile.
            if (TextUtils.isEmpty(mailDetail.textContent) && TextUtils.isEmpty(mailDetail.htmlContent)) {

                Callback2<String> callback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String html) {

                        if (!isActive()) {
                            return;
                        }

                        // An empty server body leaves the translation state unchanged.
                        if (TextUtils.isEmpty(html)) {

                            Logger2.verbose(TAG_LOG, "onTranslateLanSelect fail for html null");
                            return;
                        }

                        applyTranslation(mailDetail.textContent, html, language);

                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {

                    }
                };

                AlimeiSdkProxy.getMailApi(accountName).loadMailHtmlBodyFromServer(mailId, false, new MailCheckCallback<String>(mailId, callback));

            } else {

                applyTranslation(mailDetail.textContent, mailDetail.htmlContent, language);
            }

        }

        @Override
        public void onDetectResult(@Nullable final DetectLanguageModel detectLanguage, @Nullable AlimeiSdkException exception) {

            if (detectLanguage != null) {
                onLanguageDetected(detectLanguage.getLanguage());
            }
        }

        @Override
        public void onSourceText(@Nullable String obj) {

            if (translateTool != null) {

                translateTool.L();
            }

            renderBody(obj, obj);
        }

        @Override
        public void onError(@Nullable String obj) {

            if (TextUtils.isEmpty(obj)) {
                return;
            }

            MainHandler.getInstance().post(() -> runJavascript(obj));
        }

        @Override
        public void onComplete() {

            // The body must be marked loaded before the tool is refreshed.
            bodyLoaded = true;
            refreshTranslateTool();
        }

        @Override
        public void onCancel() {

            // Restores the original subject and body. It follows the same fetch-if-empty path as
            // onResult.
            if (mailDetail == null) {
                Logger2.verbose(TAG_LOG, "onRevokeTranslate fail for mailDetail null");
                return;
            }

            subjectView.setText(mailDetail.subject);

            if (TextUtils.isEmpty(mailDetail.textContent) && TextUtils.isEmpty(mailDetail.htmlContent)) {

                Callback2<String> callback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String data1) {

                        if (!isActive()) {
                            return;
                        }

                        if (TextUtils.isEmpty(data1)) {

                            Logger2.verbose(TAG_LOG, "onTranslateLanSelect fail for html null");
                            return;
                        }

                        if (translateTool != null) {
                            translateTool.N();
                        }

                        renderBody(mailDetail.textContent, data1);

                    }

                    @Override
                    public void onException(AlimeiSdkException alimeiSdkException) {
                        Logger2.error(TAG_LOG, "onTranslateLanSelect fail for html null", alimeiSdkException);
                    }
                };

                AlimeiSdkProxy.getMailApi(accountName).loadMailHtmlBodyFromServer(mailId, false, new MailCheckCallback<String>(mailId, callback));

            } else {

                if (translateTool != null) {
                    translateTool.N();
                }

                renderBody(mailDetail.textContent, mailDetail.htmlContent);
            }
        }

        @Override
        public void onTranslated(@Nullable String translateText) {

            // An empty translation keeps the current subject text.
            if (!TextUtils.isEmpty(translateText)) {
                subjectView.setText(translateText);
            }
        }
    }

    public class MailLanguageDetector extends MailWebViewClient {

        public MailLanguageDetector() {

            super("MAIL");
        }

        private void detectMailLanguage() {

            // onPageFinished can fire more than once for a page. The languageDetected flag is what
            // stops detection from repeating once it is set.
            if (mailDetail == null || languageDetected) {
                return;
            }

            try {

                String html = mailDetail.htmlContent;

                // HTML is preferred and passed with true. Plain text is the fallback and passed
                // with false. When both are empty nothing is requested.
                if (!TextUtils.isEmpty(html)) {

                    actionHelper.setAutoTranslate(html, true);

                } else {

                    String re = mailDetail.textContent;

                    if (!TextUtils.isEmpty(re)) {

                        actionHelper.setAutoTranslate(re, false);
                    }
                }

            } catch (Exception e) {

                // A failure here is only logged so that page loading is not interrupted.
                Logger2.verbose(TAG_LOG, "mayDetectMailLanguage error");
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            detectMailLanguage();
        }

        @Override
        protected String getPageUrl() {
            // The page is identified by the mail id.
            return mailId;
        }

    }

}
