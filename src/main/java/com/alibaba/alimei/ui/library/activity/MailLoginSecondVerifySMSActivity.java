/*
 * Hosts a second-step login check in a WebView, by SMS code or by security questions plus an image
 * captcha, and hands the outcome back to the activity that started it. The caller passes the
 * account, session id, questions and mobile through actionStart, and onCreate stores them in
 * fields that every later step reads. The loaded page calls the JavaScript bridge named "Android",
 * whose AlimailNativeProcess picks a handler by the message's "action". Handlers either answer the
 * page through a javascript: URL that calls window.resolvePromise, or finish with a result intent
 * carrying the auth type, session id and entered data.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import android.widget.Toast;

import app.account.api.Callback2;
import app.account4.MailFacade;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.ImageCheckCodeModel;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.ui.library.activity.base.BaseUserTrackFragmentActivity;
import com.alibaba.mail.base.log.Logger;
import com.alibaba.mail.base.widget.MatProgressWheel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailLoginSecondVerifySMSActivity extends BaseUserTrackFragmentActivity implements View.OnClickListener {

    /**
     * Log tag shared by the page, bridge and account API callbacks below.
     */
    private static final String TAG = "MailLoginSecondVerifySMSActivity";

    /**
     * Auth type values, sent to the page as authType and put in the result intent under
     * KEY_AUTH_TYPE.
     */
    public static final String AUTH_MOBILE_TYPE = "mobile";

    public static final String AUTH_QUESTIONS_TYPE = "question";

    /**
     * Result intent keys; KEY_SESSION_ID names the extra both on the way in and on the way out.
     */
    public static final String KEY_CAPTURE_CODE = "key_capture_code";
    public static final String KEY_AUTH_TYPE = "key_auth_type";
    public static final String KEY_SESSION_ID = "sessionId";

    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_QUESTIONS = "questions";
    private static final String URL = "https://auth.example/act/dualauth?wh_ttid=phone";
    private static final String KEY_ACCOUNT_NAME = "accountName";
    public static final String KEY_DATA = "key_data";

    /**
     * Start of every script sent to the page; the typeof check makes the call a no-op if the page
     * has not yet defined resolvePromise, so an early answer is dropped rather than throwing.
     */
    private static final String RESOLVE_JAVASCRIPT1 = "javascript:if(typeof window.resolvePromise != \"undefined\"){window.resolvePromise(\"";
    /**
     * Closes the script opened by RESOLVE_JAVASCRIPT1, turning it into
     * window.resolvePromise("<promiseId>");} when nothing else is appended between them.
     */
    private static final String RESOLVE_JAVASCRIPT3 = "\");}";

    /**
     * Values from the launch intent, set once in onCreate and read by the bridge handlers to build
     * answers and result intents.
     */
    private String mMobile;
    private List<String> mQuestions;
    private String mSessionId;
    private WebView mWebView;
    private MatProgressWheel mProgressBar;

    /**
     * Set to URL before the first load, then replaced by onPageStarted with the address of each
     * page that starts loading.
     */
    private String mUrl;

    private String mTitle;

    private String mAccountName;

    /**
     * Launches the screen for a result; the caller gets RESULT_OK with the extras set by
     * loginWithSMSDynamicCode or loginWithQuestions, or RESULT_CANCELED on back. The questions
     * list is cast to ArrayList, so it must be an ArrayList or null.
     */
    public static void actionStart(Activity activity, String accountName, String sessionId, List<String> questions,
                                   String mobile, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(KEY_ACCOUNT_NAME, accountName);
        intent.putExtra(KEY_SESSION_ID, sessionId);
        intent.putStringArrayListExtra(KEY_QUESTIONS, (ArrayList<String>) questions);
        intent.putExtra(KEY_MOBILE, mobile);
        intent.setClass(activity, MailLoginSecondVerifySMSActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent leaves no account or session to verify, so the else branch just
        // finishes.
        Intent intent = getIntent();
        if (null != intent) {
            mAccountName = intent.getStringExtra(KEY_ACCOUNT_NAME);
            mUrl = URL;
            mTitle = getString(R.string.alm_login_second_verify);
            mSessionId = intent.getStringExtra(KEY_SESSION_ID);
            mQuestions = intent.getStringArrayListExtra(KEY_QUESTIONS);
            mMobile = intent.getStringExtra(KEY_MOBILE);

            if (TextUtils.isEmpty(mUrl)) {
                finish();
                return;
            }
            setContentView(R.layout.alm_common_web_activity);
            initActionBar();
            mWebView = retrieveView(R.id.webview);
            mProgressBar = retrieveView(R.id.progress_wheel);

            // 开启Javascript功能
            WebSettings settings = mWebView.getSettings();
            // Cache-first mode is set, but clearCache(true) further down empties the cache before
            // the first load, so that load still goes to the network.
            settings.setSaveFormData(false);
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Exposes JsCallback to page scripts as window.Android; this must happen before
            // loadUrl so the first page can already reach it.
            mWebView.addJavascriptInterface(new JsCallback(), "Android");
            mWebView.clearCache(true);

            // Layout algorithm set above is replaced here according to the SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);


                // Remote debugging of web content is turned on only when the app is built with the
                // debuggable flag.
                boolean debugable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                if (debugable) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            } else {
                // Below KitKat the WebView is drawn in software.
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                //默认的是不可以加载Http与Https混合的内容……
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            // WebViewClient不进行设置，会直接跳转到系统浏览器进行加载。
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(final WebView view, final String url) {
                    super.onPageFinished(view, url);
                    Logger.info(TAG, "url = " + url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    mUrl = url;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (TextUtils.isEmpty(url)
                            || !(url.startsWith("http://") || url.startsWith("https://"))) {
                        return true;
                    }
                    return !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(URL).getHost());
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Logger.info(TAG, "errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
                }
            });


            mWebView.setWebChromeClient(new CommonWebChromeClient());
            mWebView.loadUrl(mUrl);
        } else {
            finish();
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }

    /**
     * Back arrow goes through onBackPressed, so it walks the page history before closing.
     */
    private void initActionBar() {
        setLeftButton(R.string.base_icon_back);
        setTitle(mTitle);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Asks the server to send an SMS code for this account and session. On success the page's
     * promise resolves with no value; on failure it resolves with the error message as reason.
     * isFinished checks skip the answer once the activity is closing.
     */
    private void obtainSMSDynamicCode(final String promiseId) {
        AccountApi accountApi = MailFacade.getAccountApi();
        accountApi.obtainSMSDynamicCode(mAccountName, mSessionId, new Callback2<Callback2.Singleton>() {
            @Override
            public void onSuccess(Callback2.Singleton result) {
                Logger.info(TAG, "obtaiinSMSDynamicCode success");
                if (isFinished()) {
                    return;
                }
                handleSMSDynamicCode(promiseId, null);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                Logger.error(TAG, "obtaiinSMSDynamicCode fail", exception);
                if (isFinished()) {
                    return;
                }
                String errorMsg = exception.getErrorMsg();
                handleSMSDynamicCode(promiseId, errorMsg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }


    @Override
    public void onBackPressed() {
        // Back goes one page back in the WebView first; only from the first page does it return
        // RESULT_CANCELED and close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The WebView is detached from its parent and cleared before destroy; nulling the
            // field makes the onResume and onPause checks skip it afterwards.
            if (mWebView.getParent() != null && mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }


    /**
     * Payload for loadDualAuthConfigs. Gson writes it as e.g.
     * {"authType":"mobile","mobile":"...","questions":[...]}; fields that are null are omitted,
     * because the Gson in handleLoadAuthConfigs does not serialize nulls.
     */
    private static class NativeProcessObject {
        public String authType;
        public String mobile;
        public List<String> questions;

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

    /**
     * Bridge object called by page scripts. Its methods run on a WebView thread rather than the UI
     * thread, which is why every answer goes through runOnUiThread before loadUrl.
     */
    private class JsCallback {

        /**
         * Dispatches one JSON message from the page by its "action" string. A null param is
         * ignored, and an action matching no branch does nothing.
         */
        @JavascriptInterface
        public void AlimailNativeProcess(String param) {
            if (isFinished()) {
                return;
            }
            if (null != param) {
                JsonParser parser = new JsonParser();
                JsonObject result = parser.parse(param).getAsJsonObject();
                if (null == result) {
                    return;
                }
                String action = result.get("action").getAsString();
                if (TextUtils.equals("loadDualAuthConfigs", action)) {
                    NativeProcessObject nativeProcessObject = new NativeProcessObject();
                    // A non-empty mobile selects SMS verification; otherwise the page is told to
                    // use the questions. The questions are sent in both cases.
                    if (!TextUtils.isEmpty(mMobile)) {
                        nativeProcessObject.setAuthType(AUTH_MOBILE_TYPE);
                        nativeProcessObject.setMobile(mMobile);
                    } else {
                        nativeProcessObject.setAuthType(AUTH_QUESTIONS_TYPE);
                    }
                    nativeProcessObject.setQuestions(mQuestions);
                    Type type = new TypeToken<Map<String, String>>() {}.getType();
                    // The raw message is parsed again as a string map only to read its promiseId.
                    handleLoadAuthConfigs(GsonTools.getGsonInstance().fromJson(param, type), nativeProcessObject);
                } else if (TextUtils.equals("sendMobileCaptcha", action)) {
                    String promiseId = result.get("promiseId").getAsString();
                    obtainSMSDynamicCode(promiseId);
                } else if (TextUtils.equals("submitQuestionAuth", action)) {
                    // Expects params as {"QA":{...answers...},"captcha":"..."}; the QA object
                    // becomes the answer map that loginWithQuestions checks and returns.
                    JsonObject paramsObject = result.getAsJsonObject("params");
                    JsonElement QAElement = paramsObject.get("QA");
                    Type type = new TypeToken<Map<String, String>>() {}.getType();
                    Map<String, String> QAMap = GsonTools.getGsonInstance().fromJson(QAElement, type);
                    String imgCheckCode = paramsObject.get("captcha").getAsString();
                    loginWithQuestions(imgCheckCode, QAMap);
                } else if (TextUtils.equals("submitMobileAuth", action)) {
                    JsonObject paramsObject = result.get("params").getAsJsonObject();
                    String checkCode = paramsObject.get("captcha").getAsString();
                    // The SMS code is not checked here; it goes straight back to the caller in the
                    // result intent.
                    loginWithSMSDynamicCode(checkCode);
                } else if (TextUtils.equals("loadImageCaptchaBase64", action)) {
                    String promiseId = result.get("promiseId").getAsString();
                    handleImageCheck(promiseId);
                }
            }
        }

        /**
         * Resolves the page's config request. A null or empty message map or a null payload sends
         * nothing, so the page's promise stays pending. HTML escaping is disabled so characters
         * such as < and = in the payload stay literal in the script. Example output:
         * window.resolvePromise("7",{"authType":"question","questions":["..."]},"");}
         */
        private void handleLoadAuthConfigs(Map<String, String> cb, NativeProcessObject nativeProcessObject) {
            if (cb == null || cb.isEmpty()) {
                return;
            }
            if (nativeProcessObject == null) {
                return;
            }
            String promiseId = cb.get("promiseId");
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(nativeProcessObject);
            final StringBuilder sb = new StringBuilder();
            sb.append(RESOLVE_JAVASCRIPT1).append(escapeJsString(promiseId)).append("\"").append(",").append(json).append(",")
                    .append("\"").append("").append(RESOLVE_JAVASCRIPT3);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinished()) {
                        return;
                    }
                    mWebView.loadUrl(sb.toString());
                }
            });
        }

        /**
         * Fetches an image captcha sized from the 90dp by 40dp dimension resources, converted to
         * pixels, and resolves the page's promise with {"imageBase64":"..."}. A failure resolves
         * the same promise with the error as reason through handleSMSDynamicCode.
         */
        private void handleImageCheck(final String promiseId) {
            Callback2<ImageCheckCodeModel> cb = new Callback2<ImageCheckCodeModel>() {
                @Override
                public void onSuccess(final ImageCheckCodeModel checkCode) {
                    if (isFinished()) {
                        return;
                    }
                    if (checkCode != null) {
                        String imgBase64 = checkCode.getImgBase64();
                        final StringBuilder sb = new StringBuilder();
                        sb.append(RESOLVE_JAVASCRIPT1).append(escapeJsString(promiseId)).append("\"").append(",").append("{")
                                .append("\"").append("imageBase64").append("\"").append(":").append("\"").append(escapeJsString(imgBase64))
                                .append("\"").append("},").append("\"").append("").append(RESOLVE_JAVASCRIPT3);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because the activity may finish
                                // between posting the runnable and running it.
                                if (isFinished()) {
                                    return;
                                }
                                mWebView.loadUrl(sb.toString());
                            }
                        });

                        checkCode.getImgBase64();
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger.error(TAG, "getImageCheckCode fail", exception);
                    if (isFinished()) {
                        return;
                    }
                    handleSMSDynamicCode(promiseId, exception.getErrorMsg());
                }
            };

            AccountApi accountApi = MailFacade.getAccountApi();
            if (accountApi != null) {
                accountApi.getImageCheckCode(mAccountName, mSessionId, getResources().getDimensionPixelSize(R.dimen.base_dimen_90dp),
                        getResources().getDimensionPixelSize(R.dimen.base_dimen_40dp), cb);
            }
        }
    }

    /**
     * Shared way to answer a promise with either success or error. An empty promiseId sends
     * nothing. Example: id "5" with no error gives window.resolvePromise("5");} and with error
     * "bad code" gives window.resolvePromise("5","", {"reason":"bad code"});}
     */
    private void handleSMSDynamicCode(String promiseId, String errorMsg) {
        if (TextUtils.isEmpty(promiseId)) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(RESOLVE_JAVASCRIPT1).append(escapeJsString(promiseId));
        if (!TextUtils.isEmpty(errorMsg)) {
            sb.append("\"").append(",").append("\"\"");
            sb.append(", ").append("{").append("\"").append("reason").append("\"").append(":");
            // escape the message so quotes or line breaks cannot break out of the JavaScript string
            sb.append("\"").append(escapeJsString(errorMsg)).append("\"").append("}");
            sb.append(");}");
        } else {
            sb.append(RESOLVE_JAVASCRIPT3);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinished()) {
                    return;
                }
                mWebView.loadUrl(sb.toString());
            }
        });
    }


    /**
     * Makes text safe to place between double quotes in the generated script: Gson writes it as a
     * JSON string with quotes, backslashes and control characters escaped, and the outer quotes
     * are cut off. Example: a"b becomes a\"b. A null value becomes the four letters null, which
     * the page receives as the string "null".
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        String quoted = new Gson().toJson(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Ends the screen with RESULT_OK carrying the SMS code under KEY_DATA, the mobile auth type
     * and the session id.
     */
    private void loginWithSMSDynamicCode(String checkCode) {
        Intent intent = new Intent();
        intent.putExtra(KEY_DATA, checkCode);
        intent.putExtra(KEY_AUTH_TYPE, AUTH_MOBILE_TYPE);
        intent.putExtra(KEY_SESSION_ID, mSessionId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Verifies the image captcha on the server, then returns the answers. An empty captcha or an
     * empty or null answer map returns silently with no reply to the page. On success the answers
     * are copied into a HashMap so they can travel as a Serializable extra, together with the
     * captcha, the question auth type and the session id. On failure the error message is shown as
     * a short toast and the screen stays open for another try.
     */
    private void loginWithQuestions(String imgCheckCode, Map<String, String> map) {
        if (TextUtils.isEmpty(imgCheckCode) || map == null || map.isEmpty()) {
            return;
        }
        AccountApi accountApi = MailFacade.getAccountApi();
        if (accountApi != null) {
            accountApi.verifyImageCheckCode(mAccountName, mSessionId, imgCheckCode, new Callback2<Callback2.Singleton>() {
                @Override
                public void onSuccess(Callback2.Singleton result) {
                    if (isFinished()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra(KEY_DATA, new HashMap(map));
                    intent.putExtra(KEY_CAPTURE_CODE, imgCheckCode);
                    intent.putExtra(KEY_AUTH_TYPE, AUTH_QUESTIONS_TYPE);
                    intent.putExtra(KEY_SESSION_ID, mSessionId);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onException(final AlimeiSdkException exception) {
                    Logger.error(TAG, exception);
                    if (isFinished()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinished()) {
                                return;
                            }
                            Toast.makeText(MailLoginSecondVerifySMSActivity.this, exception.getErrorMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }


    /**
     * Chrome client for JavaScript alerts and for load progress.
     */
    final class CommonWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            super.onJsAlert(view, url, message, result);
            // Returning false leaves the alert to the WebView's default handling.
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The progress wheel is hidden and the WebView shown only once a load reaches 100
            // percent.
            if (100 == newProgress) {
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }

    }

}
