/*
 * Shows an invite page in a WebView and lets that page call native share actions. onCreate reads a
 * ShareInfo from the intent, sets up the WebView and requests a web token for the default account.
 * The token callback then loads the invite URL with the token appended. Each page start records
 * the current URL, and the JavaScript bridge compares it with the invite URL's scheme, host and
 * port before running any share action. Token callbacks reach the activity through a weak
 * reference and check the destroyed flag, which onDestroy sets before it releases the WebView.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import commonutil.ToastUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.settinginterface.library.impl.share.model.ShareInfo;

import shareaction.ShareAction;

import settingres.ResId;
import settingres.ResLayout;
import settingres.ResString;

import web.BaseWebViewClient;

import sharefactory.ShareActionFactory;

import applog.AppLog;

import com.alibaba.alimei.framework.AccountApiProvider;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseSettingActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private ShareInfo shareInfo;
    /**
     * Updated at each page start and read by the bridge, whose methods run on a WebView background
     * thread, hence volatile.
     */
    private volatile String currentPageUrl;
    /**
     * Set in onDestroy; token callbacks test it before they touch the WebView or finish the
     * screen.
     */
    volatile boolean destroyed;

    private void initTitleBar(String title) {
        setLeftButton(ResString.backIcon);
        setTitle(title);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteActivity.this.onBackPressed();
            }
        });
    }

    private void fetchWebToken() {
        TokenCallback tokenCallback = new TokenCallback(this);
        // The token is requested for the default account, and its callback decides what the
        // WebView loads.
        String accountName = AccountApiProvider.getInstance().getDefaultAccountName();
        AccountApiProvider.getInstance().getWebToken(accountName, tokenCallback);
    }

    // Whether the page currently shown comes from the same origin as the invite page.
    private boolean isInviteOrigin() {
        // Both fields are copied to locals once, so the checks below work on one consistent pair
        // of values.
        String pageUrl = this.currentPageUrl;
        ShareInfo info = this.shareInfo;
        if (pageUrl == null || info == null || info.h5Url == null) {
            return false;
        }

        Uri page = Uri.parse(pageUrl);
        Uri home = Uri.parse(info.h5Url);
        String homeHost = home.getHost();
        return homeHost != null && homeHost.equalsIgnoreCase(page.getHost())
                && home.getScheme() != null && home.getScheme().equalsIgnoreCase(page.getScheme())
                && home.getPort() == page.getPort();
    }

    // Hides the user token before a URL is logged.
    private static String maskToken(String url) {
        return url == null ? null : url.replaceAll("userToken=[^&#]*", "userToken=***");
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and leaves the screen only when there is
        // no history left.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayout.invite);
        Intent intent = this.getIntent();
        // Without an intent or a share_info extra, the screen closes at once and none of the
        // WebView setup runs.
        if (intent == null) {
            this.finish();
        } else {
            ShareInfo shareInfo = (ShareInfo)intent.getParcelableExtra("share_info");
            if (shareInfo == null) {
                this.finish();
            } else {
                this.shareInfo = shareInfo;
                this.webView = (WebView)this.retrieveView(ResId.webView);
                this.progressBar = (ProgressBar)this.retrieveView(ResId.progressBar);
                WebSettings webSettings = this.webView.getSettings();
                webSettings.setSaveFormData(false);
                webSettings.setCacheMode(1);
                // JavaScript must be enabled for the page to call the bridge registered below.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setDomStorageEnabled(true);
                this.webView.setWebChromeClient(new InviteActivity.ProgressChromeClient());
                // Exposed to page scripts as window.bridge; its send method acts only for pages
                // from the invite origin.
                this.webView.addJavascriptInterface(new InviteActivity.JsBridge(), "bridge");
                this.webView.setWebViewClient(new BaseWebViewClient() {
                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                        AppLog.info("InviteActivity", "onLoadResource url = " + maskToken(url));
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        AppLog.debug("InviteActivity", "url = " + maskToken(url));
                        if (url.startsWith("http://")) {
                            ;
                        }

                        if (url.startsWith("https://")) {
                            ;
                        }

                        InviteActivity.this.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Recorded at each page start so the bridge can check where a later call
                        // comes from.
                        InviteActivity.this.currentPageUrl = url;
                        AppLog.info("InviteActivity", "onPageStarted url = " + maskToken(url));
                    }

                    // Only http(s) links are loaded; every other scheme is swallowed.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        AppLog.debug("InviteActivity", "overload url = " + maskToken(url));
                        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                            AppLog.debug("InviteActivity", "overload right url = " + maskToken(url));
                            InviteActivity.this.webView.loadUrl(url);
                        }

                        // Returning true stops the WebView from navigating on its own; http(s)
                        // URLs are loaded through loadUrl above instead.
                        return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        AppLog.debug("InviteActivity", "errorCode:" + errorCode + " description:" + description + " failingUrl:" + maskToken(failingUrl));
                    }
                });
                // Nothing is loaded until the token arrives. An empty token leaves the WebView
                // blank; a failed request closes the screen.
                this.fetchWebToken();
                this.initTitleBar(shareInfo.name);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        if (this.webView != null) {
            // The WebView is detached from its parent before destroy. The field is then nulled, so
            // later code such as a queued token callback skips it.
            if (this.webView.getParent() != null && this.webView.getParent() instanceof ViewGroup) {
                ((ViewGroup)this.webView.getParent()).removeView(this.webView);
            }

            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.webView != null) {
            // The WebView is paused and resumed along with the activity; the null guard covers an
            // onCreate that finished early without creating it.
            this.webView.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }

    }

    private static class TokenCallback implements ResultCallback<String> {
        private WeakReference<InviteActivity> activityRef;

        public TokenCallback(InviteActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(String result) {
            InviteActivity activity = this.getActivity();
            if (activity != null && !activity.destroyed) {
                if (!TextUtils.isEmpty(result)) {
                    final String url = activity.shareInfo.h5Url + "?userToken=" + result;
                    // Loading is posted to the UI thread, where the WebView is checked again
                    // because onDestroy may have nulled it in the meantime.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.webView != null) {
                                activity.webView.loadUrl(url);
                            }

                        }
                    });
                }
            }
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            final InviteActivity activity = this.getActivity();
            if (activity != null && !activity.destroyed) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // destroyed is checked again inside the posted task because the activity
                        // may be destroyed between posting and running.
                        if (!activity.destroyed) {
                            activity.finish();
                        }
                    }
                });
            }
        }

        private InviteActivity getActivity() {
            return this.activityRef.get();
        }
    }

    private class JsBridge {
        private JsBridge() {
        }

        @JavascriptInterface
        public void send(String json) {
            // Calls from pages outside the invite origin are logged and dropped before the JSON is
            // read.
            if (!InviteActivity.this.isInviteOrigin()) {
                AppLog.debug("InviteActivity", "ignore js call from url = " + maskToken(InviteActivity.this.currentPageUrl));
                return;
            }

            JSONObject result = null;

            try {
                // Text that is not valid JSON is logged and otherwise ignored.
                result = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.debug("InviteActivity", "parse js json failed, json = " + json);
            }

            if (result != null) {
                // The type field picks the share action, and a null action means nothing runs. The
                // action receives the full original JSON string, not the parsed object.
                ShareAction action = ShareActionFactory.create(result.optString("type"));
                if (action != null) {
                    action.execute(InviteActivity.this, json);
                }

            }
        }

        @JavascriptInterface
        public void toast(String text) {
            ToastUtils.showToastText(InviteActivity.this, text);
        }
    }

    final class ProgressChromeClient extends WebChromeClient {
        ProgressChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Any progress report makes the bar visible, and a report of 100 hides it again;
            // onPageFinished also hides it.
            if (InviteActivity.this.progressBar.getVisibility() != View.VISIBLE) {
                InviteActivity.this.progressBar.setVisibility(View.VISIBLE);
            }

            if (100 == progress) {
                InviteActivity.this.progressBar.setVisibility(View.GONE);
            }

            InviteActivity.this.progressBar.setProgress(progress);
            AppLog.debug("InviteActivity", "page changed progress = " + progress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning false leaves the alert to the WebView's default handling.
            super.onJsAlert(view, url, message, result);
            return false;
        }
    }
}
