/*
 * Routes link taps inside a mail WebView. Mailto links open the compose screen and tel links start
 * a dial intent. A URL-decoded link carrying the mail-audit action sends an approve or reject
 * request for non-common accounts and reports the outcome in a toast. Any other link becomes an
 * http URL for UrlJumpHelper, with the main interface's webview handler as fallback. The method
 * never returns false.
 */
package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import app.account.api.Callback2;
import app.account.util.MailUtils;
import app.account.util.UrlJumpHelper;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.log4.Logger2;
import app.util2.ToastUtils2;
import app.util4.Base642;
import app.util4.UrlUtils2;
import mail.tracking.MailDetailTracker;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.restfulapi.response.data.ApproveActionResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MailWebViewClient extends web.BaseWebViewClient {
    /**
     * Referrer passed to UrlJumpHelper with each ordinary link; it is set once in the constructor.
     */
    private String referrer;

    public MailWebViewClient(String referrer) {
        this.referrer = referrer;
    }

    @Override
    @Nullable
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Only the mailto and tel schemes are checked here, and only when the view still has a
        // Context; empty URLs go straight on to the audit check.
        if (!TextUtils.isEmpty(url) && null != view.getContext()) {

            Uri uri = null;

            if (url.startsWith("mailto:")) {
                uri = Uri.parse(url);
                AliMailInterface.getInterfaceImpl().nav2WriteMail(view.getContext(), uri);
                return true;
            } else if (url.startsWith("tel:")) {
                try {
                    // The four characters "tel:" are cut off and added back, so "tel:123" dials
                    // "tel:123". NEW_TASK is needed because the view's Context need not be an
                    // Activity.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    return true;
                } catch (Throwable e) {
                    // A failed dial is only logged, and control then falls through to the audit
                    // check and the generic link path.
                    Logger2.errorWithThrowable("AlimeiWebViewClient", e);
                }
            }
        }
        try {
            // Decoding first lets the audit marker match an encoded link, e.g.
            // "operateMailAudit%3Faction%3D" becomes "operateMailAudit?action=".
            String decodeUrl = URLDecoder.decode(url, "UTF-8");
            if (decodeUrl.contains("alimail/internalLinks/operateMailAudit?action=")) {
                String mainAccountName = MailFacade.getAccountApi().getCurrentAccountName();
                String mailId = UrlUtils2.getQueryParameterIgnoreCase(Uri.parse(decodeUrl), "mailId");
                // Common accounts and links without a mailId skip the approval call and continue
                // to the generic link path.
                boolean ignorePreApprove = AlimeiSdkProxy.isCommonAccount2(mainAccountName);
                if (!ignorePreApprove && !TextUtils.isEmpty(mailId)) {
                    // The text "rejected" anywhere in the decoded URL selects rejection; anything
                    // else is sent as "agreed".
                    boolean isRejected = decodeUrl.contains("rejected");
                    // The mailId value is decoded with Base642 into a String before it is sent,
                    // and the result comes back later through the callback.
                    AlimeiSdkProxy.getMailApi(mainAccountName).approveMailAction(new String(Base642.decodeText(mailId)), isRejected ? "rejected" : "agreed", new Callback2<ApproveActionResult>() {
                        @Override
                        public void onSuccess(ApproveActionResult data) {
                            // A non-null failList counts as failure even when empty. The first
                            // entry's val picks the toast (1 or 2), while any other value or an
                            // empty list shows nothing, and the success toasts are skipped.
                            if (data != null && data.failList != null) {
                                if (data.failList.keyValList != null && data.failList.keyValList.size() > 0) {
                                    if (data.failList.keyValList.get(0).val == 1) {
                                        ToastUtils2.showShortToast(view.getContext(), StringResources.c);
                                    } else if (data.failList.keyValList.get(0).val == 2) {
                                        ToastUtils2.showShortToast(view.getContext(), StringResources.b);
                                    }
                                }
                                return;
                            }
                            if (isRejected) {
                                ToastUtils2.showShortToast(view.getContext(), StringResources.e);
                            } else {
                                ToastUtils2.showShortToast(view.getContext(), StringResources.a);
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException exception) {
                            ToastUtils2.showShortToast(view.getContext(), StringResources.d);
                        }
                    });
                    // Returning here stops the audit link from also being opened as a web page.
                    return true;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger2.errorWithThrowable("AlimeiWebViewClient", e);
        } catch (Throwable e) {
            Logger2.errorWithThrowable("AlimeiWebViewClient", e);
        }

        String urlStr = url.replace("file:///android_asset/other", "");
        if (!urlStr.startsWith("http")) {
            urlStr = "http://" + urlStr;
        }
        MailDetailTracker.trackMailDetailLinkClick();
        // UrlJumpHelper gets the first chance to handle the link inside the app; only when it
        // returns false does the main interface open it as a web URL.
        if ((!UrlJumpHelper.handleUrlJump(view.getContext(), MailUtils.getCurrentAccountName2(), Uri.parse(urlStr), referrer, getPageUrl()))) {
            AliMailMainInterface.getInterfaceImpl().handleWebviewUrl(view.getContext(), urlStr);
        }
        // Returning true means the WebView never navigates away from the mail content on its own.
        return true;

    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    protected String getPageUrl() {
        throw null;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }
}
