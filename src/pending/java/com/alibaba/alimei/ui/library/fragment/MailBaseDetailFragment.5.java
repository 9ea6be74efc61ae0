package com.alibaba.alimei.ui.library.fragment;

import app.dialog.InputDialog;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import app.account.util.DialogFactory;
import app.account.util.MailUtils;
import app.account.util.UiUtilities;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachClickListener;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.restfulapi.data.SmimeRecvEncrypt;
import com.alibaba.alimei.restfulapi.data.SmimeRecvSign;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.widget.EventCardView;
import com.alibaba.mail.base.ResultCallback;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.popup.MenuPopupWindow;
import app.util2.ViewUtils2;
import app.util2.WebViewSettingsHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.translate.TranslateService;
import app.util4.CollectionUtils2;
import app.util4.ReflectUtils;
import app.util4.SystemUtils;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.context2.ArtifactRegistry;

/**
 * 邮件详情基类fragment，提供共用方法
 *
 */
public abstract class MailBaseDetailFragment extends BaseFragment implements View.OnClickListener, AttachClickListener, EventCardView.OnActionListener, TitleBarWebView.OnScrollChangedListener {

    private static final int DISPLAY_FROM_ONLY = 0x15;
    private static final int DISPLAY_REPLY_ALL = 0x16;

    private static final String FRAGMENT_TAG_MORE_ACTION = "more";
    private static final String FRAGMENT_TAG_QUERY_REPLY = "quickReply";

    protected Activity hostActivity;
    protected MailDetailModel mailDetail;
    protected TextView primaryActionText;
    protected TextView draftText;
    protected TranslateService actionHelper;

    protected boolean canRevoke;
    private View headerDivider;
    private ViewGroup attachmentContainer;
    private ViewGroup bottomContainer;
    private TextView signStatusDesc;
    private TextView signStatusTitle;
    private View headerView;
    protected TitleBarWebView webView;
    private TextView dateView;
    private ViewGroup contactsContainer;
    private ViewGroup attachmentContainer2;
    private View ccRow;
    private ViewGroup footerContainer;
    private ViewGroup attachmentLayout;
    private View bccRow;
    private View bottomBar2;
    private View contentBar;
    private TextView calendarStatusView;
    protected TextView subjectView;
    private TextView attachmentCountView;
    protected View encryptTipView;
    protected String accountName;
    protected String mailboxName;
    protected Uri uri;
    protected View embeddedTitleBarView;
    protected TextView embeddedDateView;
    protected View bodyContainer2;
    protected ViewStub stub;
    protected TextView dateText;
    private int displayMode = DISPLAY_REPLY_ALL;
    private HashSet<String> addressSet = new HashSet<>();

    private void setLoadingState(boolean isLoading, boolean isShowRetry) {
        setViewVisible(embeddedTitleBarView, isLoading);
        setViewVisible(embeddedDateView, isShowRetry);
        if (isShowRetry) {
            setHintTexts(" ", " ");
        }
    }

    /**
     * 绑定邮件头信息
     */
    private void bindHeaderInfo() {
        if (mailDetail == null) {
            return;
        }

        attachmentCountView.setText(String.format(getString(UiResourceIds.recipientsFormat), MailUtils.getAllRecipients(mailDetail)));

        contactsContainer.removeAllViews();
        if (mailDetail.from != null) {
            bottomBar2.setVisibility(View.VISIBLE);
            View view = createAddressDetailView(mailDetail.from);
            if (view != null) {
                contactsContainer.addView(view);
            } else {
                bottomBar2.setVisibility(View.GONE);
            }
        } else {
            bottomBar2.setVisibility(View.GONE);
        }

        footerContainer.removeAllViews();
        if (!CollectionUtils2.isCollectionEmpty(mailDetail.to)) {
            contentBar.setVisibility(View.VISIBLE);
            List<AddressModel> toList = mailDetail.to;
            for (AddressModel to : toList) {
                View view = createAddressDetailView(to);
                if (view != null) {
                    footerContainer.addView(view);
                }
            }
        } else {
            contentBar.setVisibility(View.GONE);
        }

        attachmentContainer2.removeAllViews();
        if (!CollectionUtils2.isCollectionEmpty(mailDetail.cc)) {
            ccRow.setVisibility(View.VISIBLE);
            List<AddressModel> ccList = mailDetail.cc;
            for (AddressModel cc : ccList) {
                View view = createAddressDetailView(cc);
                if (view != null) {
                    attachmentContainer2.addView(view);
                }
            }
        } else {
            ccRow.setVisibility(View.GONE);
        }

        attachmentLayout.removeAllViews();
        if (!CollectionUtils2.isCollectionEmpty(mailDetail.bcc)) {
            bccRow.setVisibility(View.VISIBLE);
            List<AddressModel> bccList = mailDetail.bcc;
            for (AddressModel bcc : bccList) {
                View view = createAddressDetailView(bcc);
                if (view != null) {
                    attachmentLayout.addView(view);
                }
            }
        } else {
            bccRow.setVisibility(View.GONE);
        }

        String time = DateUtils.formatDateTime(MailFacade.getContext(), mailDetail.timeStamp,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_ABBREV_ALL);
        calendarStatusView.setText(time);

    }

    private void showConfirmDialog(ResultCallback<String> callback, View.OnClickListener listener) {
        InputDialog inputDialog = InputDialog.create4(getActivity());
        //设置标题
        inputDialog.setTitle(UiResourceIds.passwordDialogTitle);
        inputDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.setBackKeyBlocked(true);
        inputDialog.addPositiveButton(getString(UiResourceIds.dialogPositive), view -> dismissAndNotify(listener, inputDialog, view));
        inputDialog.addNeutralButton(getString(UiResourceIds.dialogNeutral), (v) -> notifyTextInput(inputDialog, callback, v));
        inputDialog.show();
    }

    private void inflateStub() {
        if (bodyContainer2 == null) {
            stub.setInflatedId(com.alibaba.alimei.ui.library.ResourceIds.stubInflatedId);
            stub.setLayoutResource(com.alibaba.alimei.ui.library.LayoutIds2.detailStub);
            bodyContainer2 = stub.inflate();
            dateText = findViewIn(bodyContainer2, com.alibaba.alimei.ui.library.ResourceIds.stubTextView);
        }
    }

    private void showRetryState() {
        setViewVisible(embeddedTitleBarView, false);
        setViewVisible(embeddedDateView, true);
        setHintTexts(" ", " ");
        embeddedDateView.setOnClickListener(null);
        embeddedDateView.setText(UiResourceIds.retryHint);
    }

    private void updateEncryptionTip() {
        if (mailDetail == null) {
            return;
        }
        boolean visible = !mailDetail.isEncryptMail() || CustomFeatureConfigHelper.canE2EEptMailForward(accountName);
        encryptTipView.setVisibility(visible ? View.VISIBLE : View.GONE);

        int mode = UiUtilities.hasMultipleRecipients(accountName, addressSet, mailDetail) ?
                DISPLAY_REPLY_ALL : DISPLAY_FROM_ONLY;
        updateDisplayMode(mode);

        if (!TextUtils.isEmpty(mailDetail.draftBrief)) {
            draftText.setText(mailDetail.draftBrief);
        }
    }

    /**
     * 显示更多菜单
     * @param anchorView 需要展示在 MenuPopupWindow 的对象
     */
    private void showOverflowMenu(View anchorView) {
        MenuPopupWindow popupWindow = new MenuPopupWindow(getActivity());
        popupWindow.setItems(
                MenuItem2.ofTitle(18, getString(UiResourceIds.menuToggleRead)),
                MenuItem2.ofTitle(26, getString(UiResourceIds.menuRefresh))
        );
        popupWindow.showAnchoredTo(anchorView);
        popupWindow.setOnMenuItemClickListener(new MenuItemClickListener<MenuPopupWindow>() {
            @Override
            public void onMenuItemClick(MenuItem2 item, MenuPopupWindow popupWindow) {
                int id = item.getAction();
                if (id == 18) {
                    toggleReadStatus();
                } else if (id == 26) {
                    refreshSubject();
                }
            }
        });
    }

    private void handleSendFolder() {
        if (mailDetail == null) {
            return;
        }
        if (FolderModel.isSendFolder(mailDetail.folderType)) {
            queryRevokeStatus();
        }
    }

    private void showMoreActions() {
        if (mailDetail == null) {
            return;
        }
        int minWidth = activity.getResources().getDisplayMetrics().widthPixels;

        View rootView = getView();
        if (rootView != null && rootView.getMeasuredWidth() > 0 && rootView.getMeasuredWidth() < minWidth) {
            minWidth = rootView.getMeasuredWidth();
        }
        boolean canForward = !isForwardBlocked();
        MailMoreActionFragment fragment = MailMoreActionFragment.newInstance(accountName, mailDetail.serverId, canForward, minWidth);
        fragment.setListener(new MailMoreActionFragment.MoreActionListener() {
            @Override
            public void onActionSelected(MenuItem2 action) {
                handleAction(action);
            }

            @Override
            public boolean isFlagSupported(String mailId) {
                return actionHelper != null && actionHelper.isToolViewShowing();
            }

            @Override
            public boolean isFlagged(String mailId) {
                return actionHelper != null && actionHelper.isSupportedLanguageAvailable();
            }

            @Override
            public MailDetailModel getMailDetail(String mailId) {
                return mailDetail;
            }

            @Override
            public boolean isPinned(String mailId) {
                return canRevoke;
            }

            @Override
            public Set<String> getLabelIds(String mailId) {
                if (!TextUtils.isEmpty(mailId) && addressSet.contains(mailId)) {
                    return addressSet;
                }
                return TextUtils.isEmpty(mailId) ? null : Collections.singleton(mailId);
            }
        });
        fragment.show(activity.getSupportFragmentManager(), FRAGMENT_TAG_MORE_ACTION);
    }

    private void updateSmimeStatus() {
        //先查看header是否有加密信息,如果都没有则都不显示
        if (mailDetail != null && mailDetail.headerModel != null) {
            if (TextUtils.isEmpty(mailDetail.headerModel.smimeRecvSign) &&
                    TextUtils.isEmpty(mailDetail.headerModel.smimeRecvEncrypt)) {
                bottomContainer.setVisibility(View.GONE);
                headerDivider.setVisibility(View.GONE);
                attachmentContainer.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(mailDetail.headerModel.smimeRecvEncrypt)) {
                    String encryptValue = mailDetail.headerModel.smimeRecvEncrypt;
                    if (encryptValue.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_SUCCESS.getValue())) {
                        headerDivider.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.GONE);
                        attachmentContainer.setVisibility(View.GONE);
                    } else if (encryptValue.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_BAD_DATA.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.GONE);
                        attachmentContainer.setVisibility(View.VISIBLE);
                        dateView.setText(UiResourceIds.smimeEncryptBadData);
                        headerView.setVisibility(View.GONE);
                    } else if (encryptValue.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_NOT_VALID.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.GONE);
                        attachmentContainer.setVisibility(View.VISIBLE);
                        dateView.setText(UiResourceIds.smimeEncryptNotValid);
                        headerView.setVisibility(View.GONE);
                    } else if (encryptValue.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_NO_KEY.getValue())
                            || encryptValue.equalsIgnoreCase(SmimeRecvEncrypt.ENCRYPT_NEED_DECRYPT.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.GONE);
                        attachmentContainer.setVisibility(View.VISIBLE);
                        dateView.setText(UiResourceIds.smimeEncryptNoKey);
                        headerView.setVisibility(View.VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(mailDetail.headerModel.smimeRecvSign)) {
                    String signValue = mailDetail.headerModel.smimeRecvSign;
                    if (signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_SUCCESS.getValue())) {
                        headerDivider.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.GONE);
                        attachmentContainer.setVisibility(View.GONE);
                    } else if (signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_EXPIRED.getValue()) ||
                            signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_UNTRUST.getValue()) ||
                            signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_REVOKED.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.VISIBLE);
                        attachmentContainer.setVisibility(View.GONE);
                        signStatusTitle.setText(UiResourceIds.smimeSignErrorTitle);
                        signStatusDesc.setText(UiResourceIds.smimeSignUntrustedDesc);
                    } else if (signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_NOT_VALID.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.VISIBLE);
                        attachmentContainer.setVisibility(View.GONE);
                        signStatusTitle.setText(UiResourceIds.smimeSignNotValidTitle);
                        signStatusDesc.setText(UiResourceIds.smimeSignNotValidDesc);
                    } else if (signValue.equalsIgnoreCase(SmimeRecvSign.SIGN_BAD_DATA.getValue())) {
                        headerDivider.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.VISIBLE);
                        attachmentContainer.setVisibility(View.GONE);
                        signStatusTitle.setText(UiResourceIds.smimeSignErrorTitle);
                        signStatusDesc.setText(UiResourceIds.smimeSignBadDataDesc);
                    }
                }
            }
        } else {
            bottomContainer.setVisibility(View.GONE);
            headerDivider.setVisibility(View.GONE);
            attachmentContainer.setVisibility(View.GONE);
        }
    }

    private void showQuickReply() {
        if (mailDetail == null) {
            return;
        }
        int minWidth = activity.getResources().getDisplayMetrics().widthPixels;

        View rootView = getView();
        if (rootView != null && rootView.getMeasuredWidth() > 0 && rootView.getMeasuredWidth() < minWidth) {
            minWidth = rootView.getMeasuredWidth();
        }
        boolean canForward = !isForwardBlocked();
        QuickReplyFragment fragment = QuickReplyFragment.newInstance(accountName, mailboxName, mailDetail.serverId,
                displayMode, canForward, minWidth);
        fragment.setListener(new QuickReplyFragment.QuickReplyListener() {
            @Override
            public void onDismissed(boolean isCancel, String content) {
                if (isCancel) {
                    content = "";
                }

                mailDetail.draftBrief = content;
                MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
                if (mailApi != null) {
                    mailApi.saveQuickReplyContent(mailDetail, null);
                }
                if (!ViewUtils2.isActivityFinished(hostActivity)) {
                    setSecondaryText(content);
                }
            }

            @Override
            public void onActionChanged(int action) {
                updateDisplayMode(action);
            }

            @Override
            public void onSenderChanged(String address) {
                mailboxName = address;
            }

            @Override
            public Set<String> getAliases(String emailAddress) {
                if (!TextUtils.isEmpty(emailAddress) && addressSet.contains(emailAddress)) {
                    return addressSet;
                }

                return TextUtils.isEmpty(emailAddress) ? null : Collections.singleton(emailAddress);
            }
        });
        fragment.show(activity.getSupportFragmentManager(), FRAGMENT_TAG_QUERY_REPLY);
    }


    private void bindSubject() {
        String subject = TextUtils.isEmpty(mailDetail.subject)? MailFacade.getContext().getString(UiResourceIds.noSubject) : mailDetail.subject;
        subjectView.setText(Html.fromHtml(subject));
    }

    //提示邮件的加密信息
    private void showSmimeDialog() {
        if (mailDetail != null && mailDetail.headerModel != null) {
            if (TextUtils.isEmpty(mailDetail.headerModel.smimeRecvSign) &&
                    TextUtils.isEmpty(mailDetail.headerModel.smimeRecvEncrypt)) {
                return;
            } else {
                StringBuilder builder = new StringBuilder();
                if (mailDetail.from != null) {
                    builder.append(mailDetail.from.getName()).append("<").append(mailDetail.from.address).append(">");
                }
                String message = String.format(getString(UiResourceIds.smimeDialogMessage), builder.toString());
                DialogFactory.showDialog(
                        activity, getString(UiResourceIds.smimeDialogTitle), message,
                        getString(UiResourceIds.confirm),
                        null, null
                );
            }
        }

    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.e("test", "onProgress:" + newProgress + ", time = " + System.currentTimeMillis());
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 设置 Web View
     */
    private void setupWebView() {
        if(webView == null) {
            return;
        }
        //获取WebView配置对象
        WebSettings webSettings = webView.getSettings();

        PackageManager packageManager = hostActivity.getApplicationContext().getPackageManager();
        boolean hasFormFactor = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        // 将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true);
        // 无多点触控时显示缩放控件
        ReflectUtils.invokeMethod(WebSettings.class, webSettings, "setDisplayZoomControls", new Class[]{boolean.class}, new Object[]{!hasFormFactor});

        // 支持缩放
        webSettings.setSupportZoom(true);
        //设置内置的缩放控件
        webSettings.setBuiltInZoomControls(true);

        webView.setDrawingCacheEnabled(false);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(new MailLanguageDetector());
        // 支持JS
        webSettings.setJavaScriptEnabled(true);
        // 添加HOST接口
        webView.addJavascriptInterface(webView, "App");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        WebViewSettingsHelper.setupWebSettings(ArtifactRegistry.getContext(), webSettings);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (getActivity() != null && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        //禁止密码保存
        webSettings.setSavePassword(false);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片



        if (SystemUtils.getSdkVersion() > 9) {
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }

        webView.setOnScrollChangedListener(this);

        webView.setWebChromeClient(new ProgressChromeClient());

    }

}
