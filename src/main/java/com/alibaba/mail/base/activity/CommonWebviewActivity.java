/*
 * Shows one web page in a WebView under an action bar, taking the URL and title from the launching
 * Intent. onCreate reads the extras and finishes at once when the intent or URL is missing.
 * Otherwise it inflates the layout, configures the WebView and its two clients, wires the left
 * button and loads the URL, in that order. The url field is shared with the WebView client, which
 * overwrites it with each page that starts loading. Back steps through the WebView history before
 * leaving, and pause, resume and destroy are passed on to the WebView, which is released and
 * nulled on destroy.
 */
package com.alibaba.mail.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.widget.MatProgressWheel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.WebViewSettingsHelper;

import web.BaseWebViewClient;

import app.log4.Logger2;

import app.resource.IdRes;
import app.resource.LayoutIds;
import app.resource.StringRes2;

public class CommonWebviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same hook as in every overriding method here: when supported for a method's key,
     * ipc$dispatch replaces the body.
     */
    private static transient IpChange $ipChange;
    /**
     * Assigned in setupWebView and hidden by ProgressWebChromeClient at full progress; nothing in
     * this class shows it again.
     */
    private MatProgressWheel progressWheel;
    private String title;
    /**
     * Starts as the extra_url extra and is overwritten by onPageStarted, so after a redirect the
     * log lines and the SSL error message report the latest page.
     */
    private String url;
    /**
     * Null until setupWebView and again after onDestroy, which is why the back, pause and resume
     * callbacks check it.
     */
    private WebView webView;

    /**
     * Inner, non-static class so it can reach the activity's progressWheel; it is created only
     * after that field is assigned.
     */
    public final class ProgressWebChromeClient extends WebChromeClient {

        private static transient IpChange $ipChange;

        ProgressWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-2088850923")) {
                ipChange.ipc$dispatch("-2088850923", new Object[]{this, view, Integer.valueOf(newProgress)});
                return;
            }
            super.onProgressChanged(view, newProgress);
            // Hides the wheel once a load reports full progress.
            if (100 == newProgress) {
                CommonWebviewActivity.this.progressWheel.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-198259076")) {
                return ((Boolean) ipChange.ipc$dispatch("-198259076", new Object[]{this, view, url, message, result})).booleanValue();
            }
            // Returning false leaves the alert to the WebView's default handling.
            super.onJsAlert(view, url, message, result);
            return false;
        }
    }

    /**
     * Called from setupWebView; title may be null when the intent has no title extra, and it is
     * passed on as is.
     */
    private void initActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1719778972")) {
            ipChange.ipc$dispatch("1719778972", new Object[]{this});
            return;
        }
        setLeftButton(StringRes2.leftButtonText);
        setTitle(this.title);
    }

    @Override
    public boolean fullSlide() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-511551765")) {
            return ((Boolean) ipChange.ipc$dispatch("-511551765", new Object[]{this})).booleanValue();
        }
        // false for this activity whenever the hook does not take the call.
        return false;
    }

    @Override
    protected boolean isEnableActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1120490333")) {
            return ((Boolean) ipChange.ipc$dispatch("1120490333", new Object[]{this})).booleanValue();
        }
        // This activity asks for an action bar, which initActionBar and setupListeners then fill
        // with the left button, title and click listener.
        return true;
    }

    /**
     * Must run after setContentView, since it looks views up in the inflated layout, and before
     * loadPageUrl, which needs webView set.
     */
    private void setupWebView() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "449557996")) {
            ipChange.ipc$dispatch("449557996", new Object[]{this});
            return;
        }
        initActionBar();
        this.webView = (WebView) retrieveView(IdRes.webView);
        this.progressWheel = (MatProgressWheel) retrieveView(IdRes.progressWheel);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSaveFormData(false);
        // 1 is WebSettings.LOAD_CACHE_ELSE_NETWORK: a cached copy is used even when expired, and
        // the network only when nothing is cached.
        webSettings.setCacheMode(1);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Applied after the settings above, so any of them the helper changes ends up with the
        // helper's value.
        WebViewSettingsHelper.setupWebSettings(this, webSettings);
        // ApplicationInfo.FLAG_DEBUGGABLE
        boolean isDebugMode = (getApplicationInfo().flags & 2) != 0;
        // The call is static, so content debugging is switched on for every WebView in the
        // process, and only in debuggable builds.
        if (isDebugMode) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Anonymous client that both reads and writes the activity's url field.
        this.webView.setWebViewClient(new BaseWebViewClient() {

            private static transient IpChange $ipChange;

            @Override
            public void onPageFinished(WebView view, String url) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-853330175")) {
                    ipChange.ipc$dispatch("-853330175", new Object[]{this, view, url});
                    return;
                }
                super.onPageFinished(view, url);
                // Logs the field last set by onPageStarted rather than the url parameter of this
                // callback.
                Logger2.verbose("CommonWebviewActivity", "onPageFinished url = " + CommonWebviewActivity.this.url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "508776862")) {
                    ipChange.ipc$dispatch("508776862", new Object[]{this, view, url, favicon});
                    return;
                }
                super.onPageStarted(view, url, favicon);
                // Records the page being loaded so later logs report it.
                CommonWebviewActivity.this.url = url;
                Logger2.verbose("CommonWebviewActivity", "onPageStarted url = " + CommonWebviewActivity.this.url);
            }

            /** Only http and https links are loaded inside the page. */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                IpChange ipChange = $ipChange;
                boolean shouldOverride = false;
                if (AndroidInstantRuntime.support(ipChange, "-1639365991")) {
                    return ((Boolean) ipChange.ipc$dispatch("-1639365991", new Object[]{this, view, url})).booleanValue();
                }
                Logger2.verbose("CommonWebviewActivity", "shouldOverrideUrlLoading url = " + url);
                if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                    shouldOverride = true;
                }
                return shouldOverride;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "833074630")) {
                    ipChange.ipc$dispatch("833074630", new Object[]{this, view, Integer.valueOf(errorCode), description, failingUrl});
                    return;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("errorCode:");
                sb.append(errorCode);
                sb.append(" description:");
                sb.append(description);
                sb.append(" failingUrl:");
                sb.append(failingUrl);
                // The error is only logged here; BaseWebViewClient's handling then runs through
                // super.
                Logger2.verbose("CommonWebviewActivity", sb.toString());
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-156082873")) {
                    ipChange.ipc$dispatch("-156082873", new Object[]{this, webView, request, errorResponse});
                    return;
                }
                // Building the message is wrapped so that any throw is logged instead of escaping;
                // getData() is an InputStream, so its object string is appended, not the body
                // text, and super still runs either way.
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("onReceivedHttpError url = ");
                    sb.append(request.getUrl().toString());
                    sb.append(", errorResponse:");
                    sb.append("[code: ");
                    sb.append(errorResponse.getStatusCode());
                    sb.append(", reason: ");
                    sb.append(errorResponse.getReasonPhrase());
                    sb.append(", headers: ");
                    sb.append(errorResponse.getResponseHeaders());
                    sb.append(", body: ");
                    sb.append(errorResponse.getData());
                    sb.append(", encoding: ");
                    sb.append(errorResponse.getEncoding());
                    sb.append(", mimeType: ");
                    sb.append(errorResponse.getMimeType());
                    sb.append("], request: ");
                    sb.append(request);
                    Logger2.verbose("CommonWebviewActivity", sb.toString());
                } catch (Throwable t) {
                    Logger2.errorWithThrowable("CommonWebviewActivity", t);
                }
                super.onReceivedHttpError(webView, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1771963175")) {
                    ipChange.ipc$dispatch("1771963175", new Object[]{this, view, handler, error});
                    return;
                }
                // Logs the activity's url field rather than the error's own URL; whether to
                // proceed or cancel is left to BaseWebViewClient through super.
                StringBuilder sb = new StringBuilder();
                sb.append("onReceivedSslError error url = ");
                sb.append(CommonWebviewActivity.this.url);
                sb.append(", error: ");
                sb.append(error);
                Logger2.verbose("CommonWebviewActivity", sb.toString());
                super.onReceivedSslError(view, handler, error);
            }
        });
        // Installed after progressWheel is assigned, since onProgressChanged reads that field.
        this.webView.setWebChromeClient(new ProgressWebChromeClient());
    }

    @Override
    public void onBackPressed() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1774070061")) {
            ipChange.ipc$dispatch("1774070061", new Object[]{this});
        } else if (this.webView == null || !this.webView.canGoBack()) {
            super.onBackPressed();
        } else {
            this.webView.goBack();
        }
    }

    @Override
    public void onClick(View view) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1296415954")) {
            ipChange.ipc$dispatch("1296415954", new Object[]{this, view});
            return;
        }
        int id = view.getId();
        // Only the action bar's left button is handled, and it behaves like the back key, so it
        // too steps back through page history first.
        if (IdRes.leftButton == id) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1838019890")) {
            ipChange.ipc$dispatch("-1838019890", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null intent or an empty extra_url finishes the activity before any layout is set,
        // leaving webView null for the lifecycle callbacks below.
        if (intent != null) {
            this.url = intent.getStringExtra("extra_url");
            this.title = intent.getStringExtra("title");
            if (TextUtils.isEmpty(this.url)) {
                finish();
                return;
            }
            setContentView(LayoutIds.activityCommonWebview);
            StringBuilder sb = new StringBuilder();
            sb.append("onCreate url = ");
            sb.append(this.url);
            Logger2.verbose("CommonWebviewActivity", sb.toString());
            // Order matters: setupWebView needs the layout already set, and loadPageUrl needs the
            // WebView already configured.
            setupWebView();
            setupListeners();
            loadPageUrl();
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1904297074")) {
            ipChange.ipc$dispatch("-1904297074", new Object[]{this});
            return;
        }
        // The superclass runs first; the WebView is then taken out of its parent before destroy,
        // and the field is nulled so later callbacks skip it.
        super.onDestroy();
        if (this.webView != null) {
            if (this.webView.getParent() != null && (this.webView.getParent() instanceof ViewGroup)) {
                ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            }
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
    }

    @Override
    public void onPause() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1507007698")) {
            ipChange.ipc$dispatch("1507007698", new Object[]{this});
            return;
        }
        super.onPause();
        if (this.webView != null) {
            // Lets the WebView pause its own work while the activity is not in front; onResume
            // below undoes this.
            this.webView.onPause();
        }
    }

    @Override
    public void onResume() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1120384885")) {
            ipChange.ipc$dispatch("1120384885", new Object[]{this});
            return;
        }
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    private void loadPageUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1438525127")) {
            ipChange.ipc$dispatch("1438525127", new Object[]{this});
        } else {
            // No null check here; it depends on onCreate calling it only after setupWebView.
            this.webView.loadUrl(this.url);
        }
    }

    private void setupListeners() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-441139331")) {
            ipChange.ipc$dispatch("-441139331", new Object[]{this});
        } else {
            // Registers this activity so onClick receives the left button's clicks.
            setLeftClickListener(this);
        }
    }
}
