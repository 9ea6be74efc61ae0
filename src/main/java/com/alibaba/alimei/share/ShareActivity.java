/*
 * Shows the invite page in a WebView and links it to native sharing code. onCreate sets up the
 * WebView and a JavaScript object named "bridge", then asks for a web token for the default
 * account. On success it loads the invite URL with the token attached. When that page finishes
 * loading, the WeChat install state is pushed into it. The shared mBridgePage flag is set at page
 * start and finish, and it decides whether calls to bridge.send are acted on. Calls are dispatched
 * by their "type" field. Lifecycle callbacks pause, resume and tear down the WebView.
 */
package com.alibaba.alimei.share;

import android.app.Activity;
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
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.WebTokenModel;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.share.handler.AbsJSShareHandler;
import com.alibaba.alimei.share.weinxin.WeixinShareUtil;
import com.alibaba.cloudmail.R;

import app.account.api.FrameworkFacade;
import app.log4.Logger2;
import app.account.api.Callback2;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends AlimeiActionBarBaseActivity {
    private static final String TAG = "ShareActivity";
    private static final String BRIDGE_ORIGIN = "https://invite.example/";
    private ProgressBar mProgressBar;
    private WebView mWebView;
    /**
     * Written by WebViewClient callbacks on the UI thread and read by JavascriptInterface methods,
     * which WebView calls on a separate thread, hence volatile.
     */
    private volatile boolean mBridgePage;

    /**
     * A null URL gives false. The trailing slash in the prefix means a host such as
     * "invite.example.other" does not match.
     */
    private static boolean isBridgeUrl(String url) {
        return url != null && url.startsWith(BRIDGE_ORIGIN);
    }

    public static void actionStart(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ShareActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Builds the token-bearing URL asynchronously. The Callback2 result is forwarded into a local
     * SDKListener, and on failure nothing loads.
     */
    private void loadUrl() {
        final SDKListener<String> listener = new SDKListener<String>() {
            @Override
            public void onException(SdkException exception) {
            }

            @Override
            public void onSuccess(String token) {
                // Logs only whether the token is empty, not its value.
                Logger2.debug("ShareActivity", "web token received, empty = " + TextUtils.isEmpty(token));
                if (!TextUtils.isEmpty(token)) {
                    // Uri.encode escapes the token so characters such as '&' or '=' cannot break
                    // the query string.
                    final String url = "https://invite.example/activity/100?userToken=" + Uri.encode(token);
                    // WebView methods must run on the UI thread, and this callback is not assumed
                    // to arrive there.
                    ShareActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onDestroy may have cleared mWebView before this runnable runs.
                            if (mWebView != null) {
                                mWebView.loadUrl(url);
                            }
                        }
                    });
                }
            }
        };
        AccountApi accountApi = FrameworkFacade.getAccountApi();
        String defaultAccountName = accountApi.getDefaultAccountName();
        accountApi.getWebToken(defaultAccountName, accountApi.getAccessToken(defaultAccountName), 0,
                "https://invite.example/activity/100", new Callback2<WebTokenModel>() {
                    @Override
                    public void onSuccess(WebTokenModel model) {
                        // A null model yields a null token, which onSuccess treats as empty, so no
                        // page is loaded.
                        listener.onSuccess(model != null ? model.getWebToken() : null);
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        listener.onException(exception);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.alm_share_activity_layout);
        setSlideEdgeRegion(-2);
        updateTitleBar(" ", getApplication().getString(R.string.alm_settings_invite), "");
        this.mWebView = ((WebView) retrieveView(R.id.share_webview));
        this.mProgressBar = ((ProgressBar) retrieveView(R.id.progressBar));
        WebSettings settings = this.mWebView.getSettings();
        settings.setSaveFormData(false);
        // Mode 1 is WebSettings.LOAD_CACHE_ELSE_NETWORK: a cached copy is used when present, even
        // if stale.
        settings.setCacheMode(1);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        this.mWebView.setWebChromeClient(new ShareWebChromeClient());
        // Exposed to page scripts as window.bridge. send is filtered by mBridgePage, but toast is
        // not.
        this.mWebView.addJavascriptInterface(new JSCallback(), "bridge");
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Setting the flag at page start cuts off bridge.send as soon as navigation leaves
                // the bridge origin, before the new page's scripts run.
                mBridgePage = isBridgeUrl(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger2.debug("ShareActivity", "url = " + url);
                // Checked again at finish because redirects can end on a different URL from the
                // one that started.
                mBridgePage = isBridgeUrl(url);
                if (url.startsWith("https://invite.example/activity/100")) {
                    JSONObject weixinInstall = WeixinShareUtil.getWeixinInstall(ShareActivity.this);
                    Logger2.info("ShareActivity", "init = " + weixinInstall.toString());
                    if (mWebView != null) {
                        // The JSON object's text is spliced in as a JavaScript object literal
                        // argument to MailBridge.receive.
                        mWebView.loadUrl("javascript:window.MailBridge.receive(" + weixinInstall + ")");
                    }
                }
                // Hidden on every page finish, whether or not progress reached 100.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.debug("ShareActivity", "overload url = " + url);
                boolean override;
                // Only http and https links load inside the WebView. Anything else, for example
                // "mailto:x", returns true and is dropped with no further handling.
                if ((!TextUtils.isEmpty(url)) && ((url.startsWith("http://")) || (url.startsWith("https://")))) {
                    Logger2.debug("ShareActivity", "overload right url = " + url);
                    override = false;
                } else {
                    override = true;
                }
                return override;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged, and the page is left as the WebView shows it.
                Logger2.debug("ShareActivity", "errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
            }
        });
        // Called after the clients are set so the first load goes through them.
        loadUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mWebView != null) {
            // Detaching before destroy keeps the view hierarchy from holding a destroyed WebView.
            // Nulling the field afterwards makes pending callbacks skip it.
            if ((this.mWebView.getParent() != null) && ((this.mWebView.getParent() instanceof ViewGroup))) {
                ((ViewGroup) this.mWebView.getParent()).removeView(this.mWebView);
            }
            this.mWebView.removeAllViews();
            this.mWebView.destroy();
            this.mWebView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through page history before letting the activity close.
        if (this.mWebView != null && this.mWebView.canGoBack()) {
            this.mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mWebView != null) {
            this.mWebView.onPause();
            // pauseTimers pauses JavaScript timers for every WebView in the process, so it must
            // pair with resumeTimers in onResume.
            this.mWebView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mWebView != null) {
            this.mWebView.onResume();
            this.mWebView.resumeTimers();
        }
    }

    private class JSCallback {
        @JavascriptInterface
        public void send(String json) {
            // Calls from pages outside the bridge origin are ignored.
            if (!mBridgePage) {
                return;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException exception) {
                exception.printStackTrace();
                Logger2.debug("ShareActivity", "parse js json failed, json = " + json);
                // Malformed JSON is logged and then ignored.
                jsonObject = null;
            }
            if (jsonObject != null) {
                // optString gives "" when "type" is absent. A null handler from the factory means
                // the message is dropped.
                AbsJSShareHandler handler = JSShareHandlerFactory.getJSShareHandler(jsonObject.optString("type"));
                if (handler != null) {
                    // The handler receives the raw JSON string and parses it itself.
                    handler.parseShare(ShareActivity.this, json);
                }
            }
        }

        @JavascriptInterface
        public void toast(String message) {
            Toast.makeText(ShareActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    final class ShareWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning false leaves the alert to the WebView's default handling.
            super.onJsAlert(view, url, message, result);
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Any progress event makes the bar visible again, and it is hidden
            // at 100.
            if (ShareActivity.this.mProgressBar.getVisibility() != View.VISIBLE) {
                ShareActivity.this.mProgressBar.setVisibility(View.VISIBLE);
            }
            // Reaching 100 hides the bar, but setProgress below still records the value.
            if (100 == progress) {
                ShareActivity.this.mProgressBar.setVisibility(View.GONE);
            }
            ShareActivity.this.mProgressBar.setProgress(progress);
            Logger2.debug("ShareActivity", "page changed progress = " + progress);
        }
    }
}
