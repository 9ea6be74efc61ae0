package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.account.util.MailUtils;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachClickListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.LoadSearchMailModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.widget.EventCardView;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import callback.Callback2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.util4.StringUtils2;
import app.util4.SimpleCallback;
import app.log4.Logger2;
import app.context2.ArtifactRegistry;
import app.account4.MailFacade;
import app.account4.AlimeiSdkProxy;
import app.dialog.BaseDialog2;

/**
 * Base for mail detail screens. Loading goes local query, then search load, then HTML body; every
 * async callback first checks isActive (or a finished activity) and returns early, so views are
 * never touched after the fragment is gone.
 */
public abstract class MailBaseDetailFragment extends BaseFragment implements View.OnClickListener, AttachClickListener,
        EventCardView.OnActionListener, TitleBarWebView.OnScrollChangedListener {

    protected ViewGroup contentContainer;

    private View contentView;

    protected TextView sendTimeView;

    protected Activity hostActivity;

    private TextView fromView;

    protected TextView subjectView;

    protected TextView ccView;

    protected String mailboxName;

    protected String accountName;

    protected String mailId;

    protected String logTag;

    private View ccRow;

    protected TextView dateText;

    protected Uri uri;

    private TextView signStatusTitle;

    protected MailDetailActionListener actionListener;

    private View contentPanel;

    protected MailDetailModel mailDetail;

    private View loadingView2;

    private View toolbarView;

    private ViewGroup attachmentContainer2;

    private boolean bodyLoaded = false;

    private PendingAction pendingAction = new PendingAction();

    public interface MailDetailActionListener {
        void onAddressClick(View view, AddressModel address);

        void onReply(String mailId);

        void onDelete2(String mailId);

        void onDelete(String mailId);

        void onLinkClick(View view, String url, String text);

        void onFlagChanged(String mailId, boolean flagged);

        void copyText(String text);

        void copyText(String label, String text);

        void onBack();

        boolean canGoBack();

        void composeMail(String accountName, String mailId, List<AttachmentModel> attachments, int position, int mode,
                boolean editable, Object extra);
    }

    /**
     * With a non-empty logTag the body comes through the search load instead. Passing true there
     * matters: the search path calls back into this method only when its flag is false, so true
     * ends the round trip instead of looping.
     */
    private void loadMailBodyFromServer(boolean fullScreen) {
        if (!TextUtils.isEmpty(this.logTag)) {
            this.loadSearchMailDetailFromServer(true);
            return;
        }

        String accountName = this.accountName;
        Callback2<String> callback = new Callback2<String>() {
            @Override
            public void onSuccess(String data) {
                Logger2.warn("MailBaseDetailFragment", StringUtils2.concat("serverId: ", mailId,
                        ", loadBodyFromServer success~!, data: ", String.valueOf(data != null)));

                if (!isActive()) {
                    return;
                }
                // message 2 keeps the loading progress pending
                if (messageHandler != null) {
                    messageHandler.removeMessages(2);
                }

                // Returns without calling setLoadingState, so the view keeps the loading state it
                // had and only the log records the miss.
                if (data == null || mailDetail == null) {
                    Logger2.warn("MailBaseDetailFragment", StringUtils2.concat("serverId: ", mailId,
                            ", loadBodyFromServer success~!, data: ", String.valueOf(data != null),
                            ", mailModel: ", String.valueOf(mailDetail != null)));
                    return;
                }

                // Both the body and the flag are set on the model so that renderContent and any
                // later hasMailHtmlBodyLoaded check on this object treat the body as present.
                mailDetail.htmlContent = data;
                mailDetail.hasMailHtmlBodyLoaded = true;

                Logger2.warn("MailBaseDetailFragment", StringUtils2.concat("serverId: ", mailId,
                        ", loadBodyFromServer success~!, data: ", mailDetail.getContentInfo()));
                // Loading ends before the body is drawn, and the mail is marked read only after it
                // is shown.
                setLoadingState(false, false);
                renderContent(mailDetail.textContent, mailDetail.htmlContent);
                markMailAsRead();
                updateReadTimestamp();
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error("MailBaseDetailFragment",
                        StringUtils2.concat("serverId: ", mailId, ", loadBodyFromServer exception~!"), e);
                if (!isActive()) {
                    return;
                }

                // As on success, message 2 is dropped so the pending loading state does not
                // outlive the failure.
                if (messageHandler != null) {
                    messageHandler.removeMessages(2);
                }

                // A server rejection gets the retry view; any other error ends loading in the
                // error state.
                if (isServerRejection(e)) {
                    showRetryState();
                } else {
                    setLoadingState(false, true);
                }
            }
        };

        // With no MailApi for the account nothing is requested and no callback runs, so the
        // loading state is left as is.
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            String mailId = this.mailId;
            // The callback gets the id as it was when the request was made; the field can change
            // later, as decryptSmimeContent does.
            mailApi.loadMailHtmlBodyFromServer(mailId, fullScreen, new MailCheckCallback<String>(mailId, callback));
        }
    }

    /**
     * Invalid accounts are ignored. On success the decrypted mail's id replaces mailId before
     * loadPictureSetting, so later loads use the decrypted mail.
     */
    private void decryptSmimeContent() {
        if (!MailUtils.isValidAccount(accountName)) {
            return;
        }

        MailFacade.getGeneralApi(accountName).decryptSmimeMail(mailId, new Callback2<String>() {
            @Override
            public void onSuccess(String newMailId) {

                if (ViewUtils2.isActivityFinished(hostActivity)) {
                    return;
                }

                mailId = newMailId;

                loadPictureSetting();
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if (ViewUtils2.isActivityFinished(hostActivity)) {
                    return;
                }

                ToastUtils2.showShortToast(ArtifactRegistry.getContext(), e.getRpcResultMsg());
            }
        });
    }

    /**
     * Acts only when a uri is set, and hides loadingView2 before the query starts.
     */
    private void queryMailDetailFromServer() {
        if (this.uri != null) {
            this.loadingView2.setVisibility(View.GONE);
            String accountName = this.accountName;
            Callback2<MailDetailModel> callback = new Callback2<MailDetailModel>() {
                @Override
                public void onSuccess(MailDetailModel mailDetail) {
                    if (!isActive()) {
                        return;
                    }
                    if (messageHandler != null) {
                        messageHandler.removeMessages(2);
                    }

                    // A null model only shows a toast; setLoadingState is not called.
                    if (mailDetail == null) {
                        ToastUtils2.showShortToast(MailFacade.getContext(), getString(UiResourceIds.mail_load_failed));
                        return;
                    }

                    // The parameter shadows the field, so the field is assigned first and the
                    // calls below act on the new model.
                    MailBaseDetailFragment.this.mailDetail = mailDetail;
                    refreshDetailViews();
                    setLoadingState(false, false);
                    renderContent(MailBaseDetailFragment.this.mailDetail.textContent, MailBaseDetailFragment.this.mailDetail.htmlContent);
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    if (!isActive()) {
                        return;
                    }
                    if (messageHandler != null) {
                        messageHandler.removeMessages(2);
                    }

                    setLoadingState(false, true);
                }
            };
            MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
            if (mailApi != null) {
                String mailId = this.mailId;
                mailApi.queryMailDetail(MailFacade.getContext(), this.uri, new MailCheckCallback<MailDetailModel>(mailId, callback));
            }
        }
    }

    /**
     * Confirm sits on the neutral button and cancel on the positive one; both dismiss the dialog.
     */
    private void showConfirmDialog() {
        final BaseDialog2 dialog = BaseDialog2.create2(getActivity());
        dialog.setTitle(UiResourceIds.action_confirm_title);
        dialog.addNeutralButton(getString(UiResourceIds.action_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClick();

                dialog.dismiss();
            }
        });
        dialog.addPositiveButton(getString(UiResourceIds.action_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A uri routes loading through queryMailDetailFromServer. Otherwise the detail is queried by
     * mailId, and a null result falls back to the search load from the server.
     */
    private void loadMailDetailFromLocal() {

        Logger2.warn("MailBaseDetailFragment", "[loadMailDetailFromLocal] begin load local");

        if (uri != null) {
            queryMailDetailFromServer();
        } else {
            String accountName = this.accountName;
            Callback2<MailDetailModel> callback = new Callback2<MailDetailModel>() {

                @Override
                public void onSuccess(final MailDetailModel mailDetail) {
                    if (!isActive()) {
                        return;
                    }

                    if (mailDetail == null) {
                        Logger2.debug("MailBaseDetailFragment", StringUtils2.concat("[loadMailDetailFromLocal] serverId: ", mailId,
                                ", loadMailDetailFromLocal finish, but data null~!"));

                        // false means that with a logTag the search load fetches the body next;
                        // without one it renders the model it gets.
                        loadSearchMailDetailFromServer(false);

                        return;
                    }

                    Logger2.debug("MailBaseDetailFragment", StringUtils2.concat("[loadMailDetailFromLocal] serverId: ", mailId,
                            ", loadMailDetailFromLocal successed~!, mail model serverId: " + mailDetail.serverId));

                    MailBaseDetailFragment.this.mailDetail = mailDetail;

                    // Here the mail is marked read before the body is known to be loaded, unlike
                    // the server body path.
                    markMailAsRead();

                    refreshDetailViews();

                    // The body check runs only when beforeMailLoad runs this runnable.
                    Runnable updateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            checkSpamRecall(mailDetail);
                            // The body counts as local only when the flag is set and htmlContent
                            // is non-null; otherwise it is fetched, with fullScreen false for
                            // confidential mail.
                            if (MailBaseDetailFragment.this.mailDetail.hasMailHtmlBodyLoaded && (MailBaseDetailFragment.this.mailDetail.htmlContent != null)) {

                                Logger2.debug("MailBaseDetailFragment", StringUtils2.concat("serverId: ", mailId,
                                        ", loadMailDetailFromLocal successed~!, hasMailHtmlBodyLoaded true, ",
                                        MailBaseDetailFragment.this.mailDetail.getContentInfo()));

                                // 本地有完整邮件内容，直接取, 设置未loading
                                if (messageHandler != null) {
                                    messageHandler.removeMessages(2);
                                }

                                setLoadingState(false, false);
                                // 填充内容
                                renderContent(MailBaseDetailFragment.this.mailDetail.textContent, MailBaseDetailFragment.this.mailDetail.htmlContent);
                            } else {
                                Logger2.debug("MailBaseDetailFragment", StringUtils2.concat("serverId: ", mailId,
                                        ", loadMailDetailFromLocal successed~!, hasMailHtmlBodyLoaded false"));

                                // 本地没有没有完整的邮件内容，需要从服务器获取
                                loadMailBodyFromServer(!MailBaseDetailFragment.this.mailDetail.isConfientialityMail());
                            }
                        }
                    };

                    beforeMailLoad(MailBaseDetailFragment.this.mailDetail, updateRunnable);
                }

                @Override
                public void onException(AlimeiSdkException e) {

                    if (!isActive()) {
                        return;
                    }

                    Logger2.error("MailBaseDetailFragment", "loadMailDetailFromLocal onException~!", e);

                    if (messageHandler != null) {
                        messageHandler.removeMessages(2);
                    }

                    if (isServerRejection(e)) {
                        showRetryState();
                    } else {
                        setLoadingState(false, true);
                    }
                }
            };
            MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
            if (mailApi != null) {
                String mailId = this.mailId;
                mailApi.queryMailDetail(mailId, false, new MailCheckCallback<MailDetailModel>(mailId, callback));
            } else {
                Logger2.verbose("MailBaseDetailFragment", "queryMailDetail fail for mailApi is null");
            }

            // Checked right after the query is issued; the refresh is posted to the view's queue
            // and goes through refreshIfActive.
            if (mailDetail != null && contentContainer != null) {
                contentContainer.post(() -> refreshIfActive());
            }
        }
    }

    private void onActionButtonClick() {
        if (mailDetail == null) {
            return;
        }

        if (actionListener != null) {
            actionListener.copyText(this.mailId);
        }
    }

    /**
     * Tags "1" and "2" exclude each other: adding one drops the other, removing either drops both.
     * For valid accounts the local tag list changes only after the server call succeeds.
     */
    private void updateMailTag(final String tag, final boolean add) {
        if (mailDetail == null)
            return;

        if (MailUtils.isValidAccount(accountName)) {
            SimpleCallback callback = new SimpleCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (!isActive()) {
                        Logger2.verbose("MailBaseDetailFragment", "doFlagAction fail for fragment invalide");
                        return;
                    }

                    List<String> tagsToAdd = new ArrayList<String>(1);
                    // Sized for one tag to add and at most two to remove.
                    List<String> tagsToRemove = new ArrayList<String>(2);

                    List<String> tagList = mailDetail.tags;
                    // A mail without tags gets a fresh list, stored back on the model below.
                    if (tagList == null) {
                        tagList = new ArrayList<String>();
                    }

                    if (add) {
                        tagsToAdd.add(tag);
                        tagList.addAll(tagsToAdd);

                        if (TextUtils.equals(tag, "1")) {
                            tagsToRemove.add("2");
                        } else if (TextUtils.equals(tag, "2")) {
                            tagsToRemove.add("1");
                        }
                        tagList.addAll(tagsToAdd);
                        tagList.removeAll(tagsToRemove);
                    } else {

                        tagsToRemove.add(tag);

                        if (TextUtils.equals(tag, "1")) {
                            tagsToRemove.add("2");
                        } else if (TextUtils.equals(tag, "2")) {
                            tagsToRemove.add("1");
                        }
                        tagList.removeAll(tagsToRemove);
                    }

                    mailDetail.tags = tagList;
                    updateStatusTag();
                }
            };

            MailSupport.handleMailTagAction(accountName, Arrays.asList(mailDetail.serverId), tag, add, callback);
        } else {
            // Other accounts go through updateMailTags, and the local tag list is not updated
            // here.
            MailSupport.updateMailTags(accountName, Arrays.asList(mailDetail.serverId), "1", add);
        }
    }

    private void performForward() {
        if (isForwardBlocked()) {
            ToastUtils2.showShortToast(hostActivity, UiResourceIds.forward_not_allowed);
            return;
        }

        if (actionListener != null) {
            actionListener.onDelete2(mailId);
        }
    }

    /**
     * needUpdateReadFlag true makes a success mark the mail read and render at once; false with a
     * logTag only fetches the body next.
     */
    private void loadSearchMailDetailFromServer(final boolean needUpdateReadFlag) {

        Logger2.warn("MailBaseDetailFragment", "loadSearchMailDetailFromServer");

        String accountName = this.accountName;
        Callback2<MailDetailModel> callback = new Callback2<MailDetailModel>() {

            @Override
            public void onSuccess(final MailDetailModel mailDetail) {
                if (!isActive()) {
                    return;
                }

                Logger2.warn("MailBaseDetailFragment", "loadSearchMailDetailFromServer onSuccess~!");

                if (messageHandler != null) {
                    messageHandler.removeMessages(2);
                }

                if (mailDetail != null) {
                    MailBaseDetailFragment.this.mailDetail = mailDetail;

                    Runnable updateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // With no read flag and a logTag, the model still lacks its body, so
                            // the body load runs next and comes back here with the flag set.
                            if (!needUpdateReadFlag && !TextUtils.isEmpty(logTag)) {
                                loadMailBodyFromServer(!MailBaseDetailFragment.this.mailDetail.isConfientialityMail());
                            } else {
                                markMailAsRead();
                                checkSpamRecall(mailDetail);
                                refreshDetailViews();
                                setLoadingState(false, false);
                                renderContent(MailBaseDetailFragment.this.mailDetail.textContent, MailBaseDetailFragment.this.mailDetail.htmlContent);
                            }
                        }
                    };

                    beforeMailLoad(MailBaseDetailFragment.this.mailDetail, updateRunnable);
                } else {
                    // A null model ends loading in the error state; there is no further fallback
                    // on this path.
                    setLoadingState(false, true);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if (!isActive()) {
                    return;
                }

                Logger2.errorWithThrowable("loadSearchMailDetailFromServer onException~!", e);
                if (messageHandler != null) {
                    messageHandler.removeMessages(2);
                }

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        if (isServerRejection(e)) {
                            showRetryState();
                        } else {
                            setLoadingState(false, true);
                        }
                    }
                };

                // The retry or error choice is handed to handleLoadError along with the current
                // field, which may be null or left from an earlier load.
                handleLoadError(MailBaseDetailFragment.this.mailDetail, e, runnable);
            }
        };

        LoadSearchMailModel loadSearchMailModel = new LoadSearchMailModel();
        loadSearchMailModel.mailServerId = mailId;
        // logTag is sent as the password, and the result is saved only when logTag is empty.
        loadSearchMailModel.password = this.logTag;
        loadSearchMailModel.isSave = TextUtils.isEmpty(this.logTag);

        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            String mailId = this.mailId;
            mailApi.loadSearchMailFromServer(loadSearchMailModel, new MailCheckCallback<MailDetailModel>(mailId, callback));
        } else {
            Logger2.verbose("MailBaseDetailFragment", "loadSearchMailDetailFromServer fail for mailApi is null");
        }
    }
}
