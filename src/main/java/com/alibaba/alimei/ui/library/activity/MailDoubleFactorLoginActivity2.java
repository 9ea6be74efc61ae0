/*
 * Runs a two-factor login page inside a WebView and passes the page's choice back to the caller as
 * the activity result. onCreate builds the start URL from the login URL, the account and the
 * session id, then initWebView configures the WebView and registers JsBridge under the name
 * "Android". The page sends JSON messages with an "action" field to JsBridge, which may call the
 * account API and answers by running `window.resolvePromise(...)` on the UI thread with the page's
 * promiseId. A submitted mobile code or question answers set RESULT_OK with the session id and
 * finish; backing out of the first page sets RESULT_CANCELED.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.account.util.MailUtils;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.ImageCheckCodeModel;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.LoginUrlProvider;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.widget.MatProgressWheel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;
import app.util4.GsonProvider;
import web.BaseWebViewClient;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-factor login page hosted in a WebView; the page talks to native code
 * through the "Android" JavaScript bridge.
 */
public class MailDoubleFactorLoginActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag; it also names the class in logged exceptions.
     */
    private static final String TAG = "MailDoubleFactorLoginActivity2";
    /**
     * Assigned in initWebView and set to null in onDestroy; the posted scripts and
     * ProgressChromeClient dereference it.
     */
    private WebView webView;
    private String accountName;
    /**
     * Starts as the built login URL loaded first, then holds each URL the WebView begins to load.
     */
    private String currentUrl;
    private String title;
    /**
     * Security questions from the intent, sent to the page unchanged in the auth configs.
     */
    private List<String> questions;
    /**
     * A non-empty value makes the page use mobile-code auth instead of questions.
     */
    private String mobile;

    /**
     * Login session id from the intent; it goes into the start URL, every account API call and
     * every result intent.
     */
    private String sessionId;
    private MatProgressWheel progressWheel;

    /**
     * Checks the image captcha against the session, then returns the question answers and the
     * captcha as an OK result. Empty captcha, null or empty answers, or no account API all return
     * silently. On failure the error is only logged and the activity stays open.
     */
    private void verifyImageCaptcha(final String captcha, final Map<String, String> qa) {
        if (TextUtils.isEmpty(captcha) || qa == null || qa.isEmpty()) {
            return;
        }
        final AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
        if (accountApi == null) {
            return;
        }
        accountApi.verifyImageCheckCode(accountName, sessionId, captcha, new Callback2<Callback2.Singleton>() {
            @Override
            public void onSuccess(Callback2.Singleton result) {
                // The callback can arrive after the activity has finished, so it must not set a
                // result then.
                if (isFinished()) {
                    return;
                }
                Intent intent = new Intent();
                // The map is copied into a HashMap so it can be put into the intent as a
                // Serializable extra.
                intent.putExtra("key_data", new HashMap<String, String>(qa));
                intent.putExtra("key_capture_code", captcha);
                intent.putExtra("key_auth_type", "question");
                intent.putExtra("sessionId", sessionId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onException(AlimeiSdkException ex) {
                Logger2.errorWithThrowable(TAG, ex);
            }
        });
    }

    /**
     * Appends each entry as "&key=value" to the URL, encoding values with the charset from
     * Settings. A null value leaves "key=" with nothing after it. With an empty URL, or with no
     * entries, the URL comes back unchanged.
     */
    private String buildUrl(final String url, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder urlBuilder = new StringBuilder(url);
        if (headers != null && !headers.isEmpty()) {
            try {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    urlBuilder.append("&")
                            .append(entry.getKey())
                            .append("=");
                    if (entry.getValue() != null) {
                        // URLEncoder gives form encoding, where a space becomes "+". The replace
                        // turns it into "%20", so "a b" is appended as "a%20b".
                        urlBuilder.append(URLEncoder.encode(entry.getValue(), Settings.getDefaultCharset()).replace("+", "%20"));
                    }
                }
            } catch (Throwable ex) {
                Logger2.errorWithThrowable(TAG, ex);
            }
        }
        return urlBuilder.toString();
    }

    // Quotes a value as a JavaScript string literal for the scripts passed to the page.
    private static String jsString(String value) {
        // Gson writes the text as a quoted JSON string with quotes, backslashes and HTML
        // characters escaped, so it cannot break out of the script. A null value becomes the
        // quoted text "null".
        return new Gson().toJson(String.valueOf(value));
    }

    // Drops the query part, which carries the account and the session id.
    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '?' || c == '&') {
                return url.substring(0, i);
            }
        }
        return url;
    }

    /**
     * Answers the page's getAppSecurity promise with an object holding "appkey" and "appname" for
     * the current account name, plus an empty string as the third argument. An empty promiseId
     * means there is nothing to resolve.
     */
    private void handleAppSecurity(String promiseId) {
        if (TextUtils.isEmpty(promiseId)) {
            return;
        }

        // The appkey value is whatever getTokenUrl returns for the current account.
        final String appkey = FrameworkFacade.getAccountConfig().getTokenUrl(MailUtils.getCurrentAccountName2());
        final String appname = FrameworkFacade.getAccountConfig().getAppName(MailUtils.getCurrentAccountName2());
        // The typeof guard makes the script a no-op on a page that does not define resolvePromise.
        StringBuilder script = new StringBuilder("javascript:")
                .append("if(typeof window.resolvePromise != \"undefined\"){")
                .append("window.resolvePromise(")
                .append(jsString(promiseId))
                .append(",")
                .append("{")
                .append("\"").append("appkey").append("\"").append(":").append(jsString(appkey))
                .append(",")
                .append("\"").append("appname").append("\"").append(":").append(jsString(appname))
                .append("}")
                .append(",")
                .append("\"")
                .append("")
                .append("\"")
                .append(");")
                .append("}");
        final String javascript = script.toString();
        // The WebView may only be used on the UI thread, and this method runs on the bridge's
        // thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinished()) {
                    return;
                }
                webView.loadUrl(javascript);
            }
        });
    }

    /**
     * Answers the sendMobileCaptcha promise. With no error it calls `resolvePromise(id)`. With an
     * error it calls `resolvePromise(id, "", {"reason": ...})`, so the page finds the failure in
     * the third argument. The image captcha failure path reuses it the same way.
     */
    private void handleSMSDynamicCode(String promiseId, String errorReason) {
        if (TextUtils.isEmpty(promiseId)) {
            return;
        }
        final StringBuilder script = new StringBuilder("javascript:")
                .append("if(typeof window.resolvePromise != \"undefined\"){")
                .append("window.resolvePromise(")
                .append(jsString(promiseId));
        if (!TextUtils.isEmpty(errorReason)) {
            script.append(",").append("\"").append("").append("\"");
            script.append(", ")
                    .append("{")
                    .append("\"").append("reason").append("\"").append(":").append(jsString(errorReason))
                    .append("}")
                    .append(");")
                    .append("}");
        } else {
            script.append(");")
                    .append("}");
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinished()) {
                    return;
                }
                webView.loadUrl(script.toString());
            }
        });
    }

    /**
     * The left button and the system back key both go through onBackPressed, so web history is
     * handled the same way for each.
     */
    private void initActionBar() {
        setLeftButton(UiResourceIds.leftButtonText);
        setTitle(title);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    /**
     * Hands the SMS code to the caller without checking it here. The caller tells it apart from
     * question answers by key_auth_type "mobile".
     */
    private void loginWithSMSDynamicCode(String code) {
        Intent intent = new Intent();
        intent.putExtra("key_data", code);
        intent.putExtra("key_auth_type", "mobile");
        intent.putExtra("sessionId", sessionId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Steps back through the page history first. Only when the WebView has no history left does
     * the user leave, with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Finishes at once when there is no intent or the built URL is empty. In that case no layout
     * is set and initWebView never runs.
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            accountName = intent.getStringExtra("accountName");
            title = getString(UiResourceIds.doubleFactorLoginTitle);
            sessionId = intent.getStringExtra("sessionId");
            questions = intent.getStringArrayListExtra("questions");
            mobile = intent.getStringExtra("mobile");
            // Only these two parameters go into the start URL. A null account or session id still
            // adds the key with nothing after "=".
            Map<String, String> params = new HashMap<String, String>(2);
            params.put("account", accountName);
            params.put("sessionId", sessionId);
            currentUrl = buildUrl(LoginUrlProvider.getLoginUrl(), params);
            if (TextUtils.isEmpty(currentUrl)) {
                finish();
                return;
            }
            // The layout must be set before initActionBar and initWebView, which look up its
            // views.
            setContentView(LayoutIds2.doubleFactorLoginLayout);
            initActionBar();
            initWebView();
            return;
        }
        finish();
    }

    /**
     * Releases the WebView after the base class is done; later posted scripts would find it null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is detached from its parent before destroy(), so the layout no longer
            // holds a destroyed view.
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * onPause and onResume are passed on so the page pauses and resumes with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Asks the account API to send an SMS code for this session, then resolves the page's promise
     * with success or with the API's error message. It uses the account API without the null check
     * the other calls make.
     */
    private void obtainSMSDynamicCode(final String promiseId) {
        AlimeiSdkProxy.getAccountApi().obtainSMSDynamicCode(accountName, sessionId, new Callback2<Callback2.Singleton>() {
            @Override
            public void onSuccess(Callback2.Singleton result) {
                Logger2.verbose(TAG, "obtaiinSMSDynamicCode success");
                if (isFinished()) {
                    return;
                }
                handleSMSDynamicCode(promiseId, null);
            }

            @Override
            public void onException(AlimeiSdkException ex) {
                Logger2.error(TAG, "obtaiinSMSDynamicCode fail", ex);
                if (isFinished()) {
                    return;
                }
                String errorReason = ex.getErrorMsg();
                handleSMSDynamicCode(promiseId, errorReason);
            }
        });
    }


    @Override
    protected boolean isEnableActionBar() {
        return true;
    }

    public class JsBridge {

        private JsBridge() {
        }

        /**
         * Fetches a captcha image sized from the dimension resources and resolves the promise with
         * `{"imageBase64": ...}`. A null model leaves the promise unanswered. If no account API
         * exists, nothing is requested.
         */
        private void loadImageCaptcha(String promiseId) {
            final Callback2<ImageCheckCodeModel> callback = new Callback2<ImageCheckCodeModel>() {
                @Override
                public void onSuccess(ImageCheckCodeModel data) {
                    if (isFinished()) {
                        return;
                    }

                    if (data == null) {
                        return;
                    }
                    String imageBase64 = data.getImgBase64();
                    StringBuilder script = new StringBuilder("javascript:")
                            .append("if(typeof window.resolvePromise != \"undefined\"){")
                            .append("window.resolvePromise(")
                            .append(jsString(promiseId))
                            .append(",")
                            .append("{")
                            .append("\"").append("imageBase64").append("\"").append(":").append(jsString(imageBase64))
                            .append("}")
                            .append(",")
                            .append("\"")
                            .append("")
                            .append("\"")
                            .append(");")
                            .append("}");
                    final String javascript = script.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinished()) {
                                return;
                            }
                            webView.loadUrl(javascript);
                        }
                    });

                    String bitmapBase64 = data.getImgBase64();
                }

                @Override
                public void onException(AlimeiSdkException ex) {
                    Logger2.errorWithThrowable(TAG, ex);
                    if (isFinished()) {
                        return;
                    }
                    // A failure is reported through the SMS reply format, `resolvePromise(id, "",
                    // {"reason": ...})`.
                    handleSMSDynamicCode(promiseId, ex.getErrorMsg());
                }
            };

            final AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
            if (accountApi != null) {
                accountApi.getImageCheckCode(accountName, sessionId, getResources().getDimensionPixelSize(DimenRes.imageCheckCodeWidth), getResources().getDimensionPixelSize(DimenRes.imageCheckCodeHeight), callback);
            }
        }

        /**
         * Resolves the page's promise with the auth configs as the second argument. The promiseId
         * comes from the message's own top-level fields.
         */
        private void resolveAuthConfigs(Map<String, String> args, final AuthConfigs authConfigs) {
            if (args == null || args.isEmpty()) {
                return;
            }

            if (authConfigs == null) {
                return;
            }

            String promiseId = args.get("promiseId");

            // HTML escaping is turned off so values such as "<" reach the page as written. The
            // JSON is inserted as an object literal, not as a string.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String authConfigString = gson.toJson(authConfigs);

            StringBuilder script = new StringBuilder("javascript:")
                    .append("if(typeof window.resolvePromise != \"undefined\"){")
                    .append("window.resolvePromise(")
                    .append(jsString(promiseId))
                    .append(",")
                    .append(authConfigString)
                    .append(",")
                    .append("\"")
                    .append("")
                    .append("\"")
                    .append(");")
                    .append("}");
            final String javascript = script.toString();
            MailDoubleFactorLoginActivity2.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinished()) {
                        return;
                    }
                    webView.loadUrl(javascript);
                }
            });
        }

        /**
         * Entry point for every page message, such as
         * `{"action":"sendMobileCaptcha","promiseId":"p1"}`. Most actions read "promiseId", and
         * the submit actions read a "params" object. An unknown action is ignored.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void AlimailNativeProcess(String message) {
            // Messages that arrive after finish are dropped so no result is set twice.
            if (isFinished()) {
                return;
            }
            if (message != null) {
                JsonParser jsonParser = new JsonParser();
                // Anything that is not a JSON object, or a message without the fields an action
                // reads, throws here or below. Nothing in this method catches it.
                JsonObject jsonObject = jsonParser.parse(message).getAsJsonObject();
                if (jsonObject == null) {
                    return;
                }

                String method = jsonObject.get("action").getAsString();

                if (TextUtils.equals("loadDualAuthConfigs", method)) {
                    // Example: with the mobile set, the page gets
                    // `{"a":"mobile","b":"<number>","c":[...]}`. With no mobile, "b" is left out,
                    // because Gson skips null fields by default.
                    AuthConfigs authConfigs = new AuthConfigs();
                    if (!TextUtils.isEmpty(mobile)) {
                        authConfigs.setAuthType("mobile");
                        authConfigs.setMobile(mobile);
                    } else {
                        authConfigs.setAuthType("question");
                    }
                    authConfigs.setQuestions(questions);

                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    // The whole message is read again as a string map to get promiseId. A message
                    // whose fields are not all string values will not fit this map.
                    Map<String, String> args = GsonProvider.getGson().fromJson(message, type);
                    resolveAuthConfigs(args, authConfigs);
                } else if (TextUtils.equals("sendMobileCaptcha", method)) {
                    final String promiseId = jsonObject.get("promiseId").getAsString();
                    obtainSMSDynamicCode(promiseId);
                } else if (TextUtils.equals("submitQuestionAuth", method)) {
                    final JsonObject params = jsonObject.getAsJsonObject("params");
                    JsonElement jsonElement = params.get("QA");
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    Map<String, String> qa = GsonProvider.getGson().fromJson(jsonElement, type);
                    String captcha = params.get("captcha").getAsString();
                    verifyImageCaptcha(captcha, qa);
                } else if (TextUtils.equals("submitMobileAuth", method)) {
                    JsonObject params = jsonObject.get("params").getAsJsonObject();
                    String captcha = params.get("captcha").getAsString();
                    loginWithSMSDynamicCode(captcha);
                } else if (TextUtils.equals("loadImageCaptchaBase64", method)) {
                    final String promiseId = jsonObject.get("promiseId").getAsString();
                    loadImageCaptcha(promiseId);
                } else if (TextUtils.equals("getAppSecurity", method)) {
                    //获取应用的安全码
                    final String promiseId = jsonObject.get("promiseId").getAsString();
                    handleAppSecurity(promiseId);
                } else if (TextUtils.equals("loginWithQuestions", method)) {
                    final JsonObject params = jsonObject.getAsJsonObject("params");
                    JsonElement jsonElement = params.get("QA");
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    Map<String, String> qa = GsonProvider.getGson().fromJson(jsonElement, type);
                    Intent intent = new Intent();
                    // Null answers would make the HashMap copy throw.
                    intent.putExtra("key_data", new HashMap<String, String>(qa));
                    intent.putExtra("key_auth_type", "question");
                    intent.putExtra("sessionId", sessionId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }

    }

    // Serialized to the page with the short keys "a", "b" and "c".
    public static class AuthConfigs {
        @SerializedName("a")
        public String authType;
        @SerializedName("b")
        public String mobile;
        @SerializedName("c")
        public List<String> questions;

        private AuthConfigs() {
        }

        public void setAuthType(String authType) {
            this.authType = authType;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setQuestions(List<String> questions) {
            this.questions = questions;
        }
    }

    /**
     * Keeps the WebView behind the progress wheel until the first page reports full progress.
     */
    public final class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only a value of exactly 100 switches the views, and later loads leave them as they
            // are.
            if (100 == newProgress) {
                progressWheel.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        ProgressChromeClient() {
        }

        /**
         * Returning false lets the WebView show its default alert dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            super.onJsAlert(view, url, message, result);
            return false;
        }

    }

    /**
     * Must run after setContentView, since it looks up the WebView and the progress wheel in the
     * layout. It finally loads currentUrl.
     */
    private void initWebView() {
        webView = (WebView) retrieveView(ResourceIds.webView);
        progressWheel = (MatProgressWheel) retrieveView(ResourceIds.progressWheel);
        WebSettings websettings = webView.getSettings();
        websettings.setSaveFormData(false);
        // Cached content is used when present, but clearCache below empties the cache first.
        websettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        websettings.setJavaScriptEnabled(true);
        websettings.setSupportZoom(true);

        websettings.setBuiltInZoomControls(true);
        websettings.setUseWideViewPort(true);
        websettings.setLoadWithOverviewMode(true);

        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Registers the bridge before the first load, so the page can call it as soon as it runs.
        webView.addJavascriptInterface(new JsBridge(), "Android");

        webView.clearCache(true);
        // This second call replaces the SINGLE_COLUMN layout set above, so TEXT_AUTOSIZING is the
        // one in effect.
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        //设置webview 是否开启远程调试模式
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging of the page is enabled only in debuggable builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // An https page cannot load http resources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the part before the query is logged, leaving out the account and the
                // session id.
                Logger2.verbose(TAG, "url = " + withoutQuery(url));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                Logger2.verbose(TAG, "onReceivedSslError error: " + error);
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger2.verbose(TAG, "errorCode:" + errorCode + " description:" + description + " failingUrl:" + withoutQuery(failingUrl));
            }

            // Returning true blocks the navigation inside the WebView. Only http or https links to
            // the same host as the login URL, compared without case, are loaded. For example, with
            // the login URL on "login.example" a link to "other.example" is dropped, and so are
            // non-web schemes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                    return true;
                }
                String loginHost = Uri.parse(LoginUrlProvider.getLoginUrl()).getHost();
                String host = Uri.parse(url).getHost();
                if (loginHost == null || !loginHost.equalsIgnoreCase(host)) {
                    return true;
                }
                return false;
            }
        });
        // Shows the page once loading is complete.
        webView.setWebChromeClient(new ProgressChromeClient());
        // The first load is the URL built in onCreate, with the account and session parameters.
        webView.loadUrl(currentUrl);
    }

    /**
     * Required by View.OnClickListener; clicks are not handled here.
     */
    @Override
    public void onClick(View v) {
    }

}
