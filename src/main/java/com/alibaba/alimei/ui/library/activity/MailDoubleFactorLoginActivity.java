/*
 * Runs a second-factor login step in a WebView and returns the outcome to the calling activity
 * through setResult. actionStart passes the account name, session id, security questions and
 * mobile number as extras; onCreate reads them, adds account and session id to the page address
 * and registers JsCallback under the name "Android". The page calls AlimailNativeProcess with a
 * JSON message whose action picks a handler. Handlers answer by loading a javascript: URL that
 * calls window.resolvePromise with the page's promise id, a data value and an error value. Bridge
 * calls arrive off the UI thread, so each reply is posted with runOnUiThread and skipped once the
 * activity has finished; submitting answers or an SMS code ends it with RESULT_OK, and backing out
 * of the first page ends it with RESULT_CANCELED.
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
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.permission.PermissionHelper;
import com.alibaba.mail.base.widget.MatProgressWheel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import app.util2.ToastUtils2;

import app.account.api.FrameworkFacade;
import app.account.api.Callback2;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.account4.AlimeiSdkProxy;

import app.log4.Logger2;
import app.util4.GsonProvider;
import web.BaseWebViewClient;

/**
 * Callers launch it through actionStart, which sets the extras that onCreate expects.
 */
public class MailDoubleFactorLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A reply is RESOLVE_JAVASCRIPT1 + escaped promise id + "\"," + the remaining arguments, where
     * the caller opens the last string argument and RESOLVE_JAVASCRIPT3 closes it, the call and
     * the if block; the typeof guard makes the script do nothing when the page has not defined
     * window.resolvePromise.
     */
    private static final String RESOLVE_JAVASCRIPT1 = "javascript:if(typeof window.resolvePromise != \"undefined\"){window.resolvePromise(\"";
    private static final String RESOLVE_JAVASCRIPT3 = "\");}";
    private static final String TAG = "MailDoubleFactorLoginActivity";
    /**
     * The AUTH_* values are written under KEY_AUTH_TYPE in the result so the caller can tell
     * whether KEY_DATA holds a question-answer HashMap or an SMS code string.
     */
    public static final String AUTH_MOBILE_TYPE = "mobile";
    public static final String AUTH_QUESTIONS_TYPE = "question";
    public static final String KEY_AUTH_TYPE = "key_auth_type";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_CAPTURE_CODE = "key_capture_code";
    /**
     * Serves as the intent extra key both in and out, and as the query parameter name in the page
     * address.
     */
    public static final String KEY_SESSION_ID = "sessionId";

    private static final String KEY_ACCOUNT_NAME = "accountName";
    private static final String KEY_QUESTIONS = "questions";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_ACCOUNT = "account";
    /**
     * Base page address; it already has a query, so buildUrl appends with "&", and its host is the
     * only one shouldOverrideUrlLoading lets the WebView navigate to.
     */
    private static String URL = "https://h5.dualauth.example/mail-dualauth/index.html?wh_ttid=phone";
    private String mAccountName;
    private String mSessionId;
    private String mTitle;
    private WebView mWebView;
    /**
     * Starts as the built address and is overwritten in onPageStarted by each page that begins
     * loading.
     */
    private String mUrl;
    private MatProgressWheel mProgressBar;
    private List<String> mQuestions;
    private String mMobile;

    /**
     * Precondition: questions must be an ArrayList or null, because it is cast for
     * putStringArrayListExtra; the outcome reaches the caller's onActivityResult under
     * requestCode.
     */
    public static void actionStart(Activity activity, String accountName, String sessionId, List<String> questions, String mobile, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(KEY_ACCOUNT_NAME, accountName);
        intent.putExtra(KEY_SESSION_ID, sessionId);
        intent.putStringArrayListExtra(KEY_QUESTIONS, (ArrayList<String>) questions);
        intent.putExtra(KEY_MOBILE, mobile);
        intent.setClass(activity, MailDoubleFactorLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns url unchanged when it is empty or map is null or empty; otherwise adds "?" if url
     * has no query, or "&" if it has one that ends in neither "?" nor "&", then writes key=value
     * pairs. Null entries are skipped, a null value gives "key=", keys are not encoded, and the
     * map's iteration order sets the parameter order. On any exception the text built so far is
     * returned.
     */
    private String buildUrl(String url, Map<String, String> map) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        StringBuilder strBuilder = new StringBuilder(url);

        if (map == null || map.isEmpty()) {
            return strBuilder.toString();
        }

        if (!url.contains("?")) {
            strBuilder.append("?");
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            strBuilder.append("&");
        }

        // Counts written pairs so "&" goes only between pairs and never before the first.
        int index = 0;

        try {
            Set<Map.Entry<String, String>> params = map.entrySet();
            for (Iterator<Map.Entry<String, String>> iter = params.iterator(); iter.hasNext(); ) {
                Map.Entry<String, String> element = iter.next();
                if (element == null) {
                    continue;
                }

                if (index != 0) {
                    strBuilder.append("&");
                }

                index++;
                strBuilder.append(element.getKey());
                strBuilder.append("=");
                if (element.getValue() != null) {
                    // "+" from form encoding becomes "%20", so on base "p?x=1" the entry
                    // account="a b" gives "p?x=1&account=a%20b".
                    strBuilder.append(URLEncoder.encode(element.getValue(), Settings.getDefaultCharset()).replace("+", "%20"));
                }
            }
        } catch (Throwable t) {
            Logger2.errorWithThrowable(TAG, t);
        }

        return strBuilder.toString();
    }

    /**
     * Escapes a value so it can be placed inside a double-quoted JavaScript string literal.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; a"b becomes a\"b. "%" becomes \x25 so a percent sign cannot join the next
        // characters into a percent-escape when the javascript: URL is loaded. A null input
        // returns null, which StringBuilder.append writes as the text null.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
                .replace("%", "\\x25");
    }

    /**
     * Drops the query part of a url before it is logged, since it carries the session id.
     */
    private static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        int queryStart = url.indexOf('?');
        return queryStart >= 0 ? url.substring(0, queryStart) : url;
    }

    /**
     * Payload of the loadDualAuthConfigs reply, serialized by Gson from its fields into
     * {"authType":...,"mobile":...,"questions":[...]}; with the Gson settings used there, a null
     * mobile or questions is left out of the JSON.
     */
    public static class NativeProcessObject {
        public String authType;
        public String mobile;

        public List<String> questions;

        private NativeProcessObject() {

        }

        public String getAuthType() {
            return authType;
        }

        public void setAuthType(String authType) {
            this.authType = authType;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public List<String> getQuestions() {
            return questions;
        }

        public void setQuestions(List<String> questions) {
            this.questions = questions;
        }
    }

    public class JsCallback {

        private JsCallback() {

        }

        /**
         * should call in javascript thread
         */
        @JavascriptInterface
        public void AlimailNativeProcess(String data) {
            // Once the activity reports finished, messages are dropped so no reply or result is
            // attempted.
            if (MailDoubleFactorLoginActivity.this.isFinished()) {
                return;
            }

            if (data == null) {
                return;
            }

            // The message must be a JSON object with a string "action"; most actions also carry a
            // string "promiseId" that the reply echoes back so the page can match it to its
            // pending promise. A message that is not an object makes getAsJsonObject throw.
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(data).getAsJsonObject();
            if (jsonObject == null) {
                return;
            }
            String action = jsonObject.get("action").getAsString();
            // Mobile verification is offered when a mobile number was passed in, questions
            // otherwise; the question list is attached in both cases.
            if (TextUtils.equals("loadDualAuthConfigs", action)) {
                NativeProcessObject p = new NativeProcessObject();
                if (!TextUtils.isEmpty(mMobile)) {
                    p.setAuthType("mobile");
                    p.setMobile(mMobile);
                } else {
                    p.setAuthType("question");
                }
                p.setQuestions(mQuestions);
                Type type = new TypeToken<Map<String, String>>() {

                }.getType();
                // The same message is also read as a flat string map, from which
                // handleLoadAuthConfigs takes promiseId.
                Map<String, String> map = GsonProvider.getGson().fromJson(data, type);
                handleLoadAuthConfigs(map, p);
            } else if (TextUtils.equals("sendMobileCaptcha", action)) {
                String promiseId = jsonObject.get("promiseId").getAsString();
                obtainSMSDynamicCode(promiseId);
            } else if (TextUtils.equals("submitQuestionAuth", action)) {
                String promiseId = jsonObject.get("promiseId").getAsString();
                JsonObject param = jsonObject.getAsJsonObject("params");
                JsonElement json = param.get("QA");
                Type type = new TypeToken<Map<String, String>>() {

                }.getType();
                Map<String, String> map = GsonProvider.getGson().fromJson(json, type);
                String imageCaptureCode = param.get("captcha").getAsString();
                loginWithQuestions(promiseId, imageCaptureCode, map);
            } else if (TextUtils.equals("submitMobileAuth", action)) {
                String smsDynamicCode = jsonObject.get("params").getAsJsonObject().get("captcha").getAsString();
                loginWithSMSDynamicCode(smsDynamicCode);
            } else if (TextUtils.equals("loadImageCaptchaBase64", action)) {
                String promiseId = jsonObject.get("promiseId").getAsString();
                handleImageCheck(promiseId);
            } else if (TextUtils.equals("getAppSecurity", action)) {
                String promiseId = jsonObject.get("promiseId").getAsString();
                handleAppSecurity(promiseId);
            } else if (TextUtils.equals("loginWithQuestions", action)) {
                JsonElement jsonElement = jsonObject.getAsJsonObject("params").get("QA");
                Type type = new TypeToken<Map<String, String>>() {

                }.getType();
                Map<String, String> map = GsonProvider.getGson().fromJson(jsonElement, type);
                Intent intent = new Intent();
                // Copying gives the caller a HashMap whatever Map type Gson built.
                intent.putExtra(KEY_DATA, new HashMap<>(map));
                intent.putExtra(KEY_AUTH_TYPE, AUTH_QUESTIONS_TYPE);
                intent.putExtra(KEY_SESSION_ID, mSessionId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }


        }

        /**
         * should call in javascript thread
         */
        private void handleLoadAuthConfigs(Map<String, String> data, NativeProcessObject obj) {
            // Sends resolvePromise("<promiseId>",<obj as JSON>,""), for example
            // resolvePromise("p1",{"authType":"question","questions":["q1"]},""); nothing is sent
            // when data is null or empty or obj is null.
            if (data == null || data.isEmpty()) {
                return;
            }

            if (obj == null) {
                return;
            }
            String promiseId = data.get("promiseId");
            String errorMsg = "";
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            final String json = gson.toJson(obj);
            final StringBuilder sb =
                    new StringBuilder();
            sb.append(RESOLVE_JAVASCRIPT1).append(escapeJsString(promiseId)).append("\",").append(json).append(",").append("\"")
                    .append(errorMsg).append(RESOLVE_JAVASCRIPT3);
            // The WebView is driven only from the UI thread, so the script is posted there; the
            // finished check repeats because the activity can finish between posting and running.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MailDoubleFactorLoginActivity.this.isFinished()) {
                        return;
                    }
                    mWebView.loadUrl(sb.toString());
                }
            });
        }

        /**
         * should call in javascript thread
         */
        private void handleImageCheck(final String promiseId) {
            // Asks the account API for an image captcha sized by the imageCheckCodeWidth and
            // imageCheckCodeHeight dimensions; success replies with image data, failure replies
            // through handleError with {} and the SDK message. When getAccountApi returns null no
            // request is made and the page gets no reply.
            Callback2<ImageCheckCodeModel> callback = new Callback2<ImageCheckCodeModel>() {

                @Override
                public void onSuccess(final ImageCheckCodeModel imageCheckCodeModel) {
                    if (MailDoubleFactorLoginActivity.this.isFinished()) {
                        return;
                    }

                    if (imageCheckCodeModel == null) {
                        return;
                    }

                    String imgBase64 = imageCheckCodeModel.getImgBase64();
                    final StringBuilder sb =
                            new StringBuilder();
                    // Builds resolvePromise("<id>",{"imageBase64":"<data>"},"") with the image
                    // data inserted as returned.
                    sb.append(RESOLVE_JAVASCRIPT1).append(escapeJsString(promiseId)).append("\",").append("{").append("\"")
                            .append("imageBase64").append("\":\"").append(imgBase64).append("\"").append("},")
                            .append("\"").append("").append(RESOLVE_JAVASCRIPT3);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MailDoubleFactorLoginActivity.this.isFinished()) {
                                return;
                            }

                            mWebView.loadUrl(sb.toString());
                        }
                    });
                    imageCheckCodeModel.getImgBase64();
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    Logger2.errorWithThrowable(TAG, e);
                    if (MailDoubleFactorLoginActivity.this.isFinished()) {
                        return;
                    }
                    // A null exception gives an empty error string.
                    handleError(promiseId, null, e != null ? e.getErrorMsg() : "");
                }
            };

            AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
            if (accountApi != null) {
                accountApi.getImageCheckCode(mAccountName, mSessionId, getResources().getDimensionPixelSize(DimenRes.imageCheckCodeWidth), getResources().getDimensionPixelSize(DimenRes.imageCheckCodeHeight), callback);
            }


        }


    }

    private void initActionBar() {
        // The left button routes to onBackPressed, so it steps back through WebView history before
        // cancelling.
        setLeftButton(UiResourceIds.leftButtonIcon);
        setTitle(mTitle);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected boolean isEnableActionBar() {
        // Turns on the BaseActivity action bar that initActionBar fills in.
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // History comes first; only when the WebView cannot go back is RESULT_CANCELED set, before
        // super.onBackPressed finishes the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }


    /**
     * An empty captcha or empty answers return with no reply to the page. Otherwise the captcha is
     * checked with the server: success ends the activity with the answers as a HashMap, the
     * captcha, AUTH_QUESTIONS_TYPE and the session id; failure shows the SDK message in a toast
     * and sends it to the page through handleError.
     */
    private void loginWithQuestions(String promiseId, final String imageCaptureCode, final Map<String, String> map) {
        if (TextUtils.isEmpty(imageCaptureCode) || map == null || map.isEmpty()) {
            return;
        }

        AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
        if (accountApi != null) {
            accountApi.verifyImageCheckCode(mAccountName, mSessionId, imageCaptureCode, new Callback2<Callback2.Singleton>() {
                @Override
                public void onSuccess(Callback2.Singleton result) {
                    if (MailDoubleFactorLoginActivity.this.isFinished()) {
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra(KEY_DATA, new HashMap<>(map));
                    intent.putExtra(KEY_CAPTURE_CODE, imageCaptureCode);
                    intent.putExtra(KEY_AUTH_TYPE, AUTH_QUESTIONS_TYPE);
                    intent.putExtra(KEY_SESSION_ID, mSessionId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onException(AlimeiSdkException error) {
                    Logger2.errorWithThrowable(TAG, error);

                    if (MailDoubleFactorLoginActivity.this.isFinished()) {
                        return;
                    }

                    // Stays empty when the SDK passes a null exception.
                    String errorMsg = "";
                    if (error != null) {
                        ToastUtils2.showShortToast(MailDoubleFactorLoginActivity.this, error.getErrorMsg());
                        errorMsg = error.getErrorMsg();

                    }
                    handleError(promiseId, null, errorMsg);

                }
            });
        }
    }

    /**
     * Sends resolvePromise("<id>",<data or {}>,"<error>"), with data inserted as raw JSON so it
     * must be a valid JSON value; handleError("p2", null, "bad code") gives
     * ...resolvePromise("p2",{},"bad code");}. An empty promiseId sends nothing.
     */
    private void handleError(String promiseId, String data, String error) {

        if (TextUtils.isEmpty(promiseId)) {
            return;
        }
        String json = "{}";
        if (!TextUtils.isEmpty(data)) {
            json = data;
        }
        final StringBuilder sb =
                new StringBuilder();
        sb.append(RESOLVE_JAVASCRIPT1).append(escapeJsString(promiseId)).append("\",").append(json).append(",").append("\"")
                .append(escapeJsString(error)).append(RESOLVE_JAVASCRIPT3);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MailDoubleFactorLoginActivity.this.isFinished()) {
                    return;
                }
                mWebView.loadUrl(sb.toString());
            }
        });
    }

    /**
     * The SMS code goes back unverified as a String in KEY_DATA, while the question paths put a
     * HashMap there; the caller tells them apart by KEY_AUTH_TYPE.
     */
    private void loginWithSMSDynamicCode(String smsDynamicCode) {
        Intent intent = new Intent();
        intent.putExtra(KEY_DATA, smsDynamicCode);
        intent.putExtra(KEY_AUTH_TYPE, AUTH_MOBILE_TYPE);
        intent.putExtra(KEY_SESSION_ID, mSessionId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without a launch intent there is nothing to verify, so the activity closes before any
        // view is set.
        if (intent == null) {
            finish();
            return;
        }
        mAccountName = intent.getStringExtra(KEY_ACCOUNT_NAME);
        mTitle = getString(UiResourceIds.doubleFactorLoginTitle);
        mSessionId = intent.getStringExtra(KEY_SESSION_ID);
        mQuestions = intent.getStringArrayListExtra(KEY_QUESTIONS);
        mMobile = intent.getStringExtra(KEY_MOBILE);
        // The address gets account and sessionId parameters, giving the base URL plus
        // "&account=<name>&sessionId=<id>" in HashMap order.
        HashMap<String, String> map = new HashMap<>(2);
        map.put(KEY_ACCOUNT, mAccountName);
        map.put(KEY_SESSION_ID, mSessionId);
        mUrl = buildUrl(URL, map);
        // buildUrl returns empty only for an empty base address; the activity then closes before
        // inflating its layout.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        setContentView(LayoutIds2.activityDoubleFactorLogin);
        initActionBar();
        mWebView = (WebView) retrieveView(ResourceIds.webView);
        mProgressBar = (MatProgressWheel) retrieveView(ResourceIds.progressBar);
        WebSettings webSetting = mWebView.getSettings();
        // Form data is not saved, so typed answers and codes are not kept by the WebView.
        webSetting.setSaveFormData(false);

        //令webView可以执行JavaScript脚本
        webSetting.setJavaScriptEnabled(true);
        //设置一个缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置支持Zoom
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);

        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The page reaches JsCallback as window.Android, which needs the JavaScript setting above.
        mWebView.addJavascriptInterface(new JsCallback(), "Android");
        // Passing true also removes the WebView's cached disk files.
        mWebView.clearCache(true);
        // This later call replaces the SINGLE_COLUMN algorithm set above, so TEXT_AUTOSIZING is
        // the one that takes effect.
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Remote inspection of WebView content is switched on only for debuggable builds.
        if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // An HTTPS page may not load any HTTP sub-resource.
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        mWebView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the part before "?" is logged because the query holds the account and
                // session id.
                Logger2.verbose(TAG, "url = " + stripQuery(url));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Keeps mUrl pointing at the page now loading.
                mUrl = url;

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // After logging, the decision is left to BaseWebViewClient.
                Logger2.verbose(TAG, "onReceivedSslError error: " + error);
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger2.verbose(TAG, "errorCode:" + errorCode + " description:" + description + " failingUrl:" + stripQuery(failingUrl));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true blocks the navigation and false lets the WebView load it. Only
                // http or https URLs whose host equals the base URL's host pass; "tel:1", an empty
                // url and a link to another host are all blocked.
                if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))
                        || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(URL).getHost())) {
                    return true;
                }

                return false;
            }
        });


        // This client swaps the progress wheel for the WebView once loading reaches 100.
        mWebView.setWebChromeClient(new CommonWebChromeClient());
        // Loaded last, after the bridge and clients are in place, so the first page already has
        // window.Android and its callbacks.
        mWebView.loadUrl(mUrl);

    }

    /**
     * Sends resolvePromise("<id>",{"appkey":"<value>","appname":"<value>"},"") for the current
     * account, with the getTokenUrl result under appkey and the getAppName result under appname,
     * both escaped. It runs on the bridge thread and reads the config synchronously; an empty
     * promiseId sends nothing.
     */
    private void handleAppSecurity(String promiseId) {
        if (TextUtils.isEmpty(promiseId)) {
            return;
        }
        String appKey = FrameworkFacade.getAccountConfig().getTokenUrl(MailUtils.getCurrentAccountName2());
        String appName = FrameworkFacade.getAccountConfig().getAppName(MailUtils.getCurrentAccountName2());
        final StringBuilder sb =
                new StringBuilder();
        sb.append(RESOLVE_JAVASCRIPT1).append(escapeJsString(promiseId)).append("\",").append("{").append("\"").append("appkey")
                .append("\":\"").append(escapeJsString(appKey)).append("\",\"").append("appname").append("\":\"").append(escapeJsString(appName)).append("\"").append("},").append("\"").append("").append(RESOLVE_JAVASCRIPT3);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MailDoubleFactorLoginActivity.this.isFinished()) {
                    return;
                }
                mWebView.loadUrl(sb.toString());
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its parent before destroy, and the field is nulled so the
        // onPause and onResume null checks skip it afterwards.
        if (mWebView != null) {
            if (mWebView.getParent() != null && mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause so the WebView pauses its own processing along with the activity.
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Resumes the WebView's processing that onPause paused.
            mWebView.onResume();
        }
    }

    /**
     * 由js调用，得到短信验证码，并通过带参方式返回到js
     */
    private void obtainSMSDynamicCode(final String promiseId) {
        AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
        // Success replies with only the promise id and failure with the SDK message, both through
        // handleSMSDynamicCode.
        accountApi.obtainSMSDynamicCode(mAccountName, mSessionId, new Callback2<Callback2.Singleton>() {
            @Override
            public void onException(AlimeiSdkException error) {
                Logger2.error(TAG, "obtaiinSMSDynamicCode fail", error);

                if (MailDoubleFactorLoginActivity.this.isFinished()) {
                    return;
                }
                String errorMsg = error.getErrorMsg();
                handleSMSDynamicCode(promiseId, errorMsg);
            }

            @Override
            public void onSuccess(Callback2.Singleton result) {
                Logger2.verbose(TAG, "obtaiinSMSDynamicCode success");
                if (MailDoubleFactorLoginActivity.this.isFinished()) {
                    return;
                }
                handleSMSDynamicCode(promiseId, null);
            }
        });
    }

    /**
     * Sends one of two shapes: on success resolvePromise("p3");} with only the id, on error
     * resolvePromise("p3","", {"reason":"msg"});}, so here the error travels as an object in the
     * third argument rather than the string handleError uses.
     */
    private void handleSMSDynamicCode(String promiseId, String error) {
        if (TextUtils.isEmpty(promiseId)) {
            return;
        }
        final StringBuilder sb =
                new StringBuilder();
        sb.append(RESOLVE_JAVASCRIPT1).append(escapeJsString(promiseId));
        if (!TextUtils.isEmpty(error)) {
            // Closes the id string and passes an empty string as data; the closing ");}" is
            // written by hand because the last argument is an object, not a string for
            // RESOLVE_JAVASCRIPT3 to close.
            sb.append("\",\"\"");
            sb.append(", {\"").append("reason\":\"").append(escapeJsString(error)).append("\"}")
                    .append(");}");

        } else {
            sb.append(RESOLVE_JAVASCRIPT3);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MailDoubleFactorLoginActivity.this.isFinished()) {
                    return;
                }
                mWebView.loadUrl(sb.toString());
            }
        });
    }

    public final class CommonWebChromeClient extends WebChromeClient {

        CommonWebChromeClient() {

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            super.onJsAlert(view, url, message, result);
            // Returning false leaves the alert to the WebView's default handling.
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100; only the final value hides the wheel and shows the
            // page, and partial values change nothing.
            if (100 == newProgress) {
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean readPermission) {
        // Passes the denied permission list and flag unchanged to PermissionHelper.
        PermissionHelper.handleDenied(this, permissions, readPermission);
    }

}
