/*
 * Runs an embedded web sign-in to a QQ mail account and drives the site's own pages with injected
 * JavaScript until the site shows an authorization code, which is then passed to the presenter as
 * the login secret. The flow is chained by page loads: LoginWebViewClient sends each finished or
 * redirected URL back into the fragment. The login page gets the account prefilled. A frame URL
 * carrying a sid is rewritten to a settings page, whose load triggers checkSecurityStatus. That
 * opens a security dialog, and a 300 ms timer then polls the page for the code. State shared
 * across these steps lives in accountName, loginUrl, authTimer, webView and loginButton.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.account.util.AccountUtils;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.fragment.base.MailBaseLoginFragment;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.UiResourceIds;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import app.util4.StringUtils2;
import app.util4.UrlUtils2;
import app.util4.MainHandler;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.util2.WebViewSettingsHelper;
import app.log4.Logger2;
import app.task.TaskRunnerFactory;
import app.context2.ArtifactRegistry;
import web.BaseWebViewClient;

public class QQLoginFragment extends MailBaseLoginFragment {
    private static final String TAG = "QQWebLoginActivity";

    private WebView webView = null;
    private ViewGroup container;

    private String accountName;
    private String loginUrl;
    private Timer authTimer;
    private Button loginButton;

    @Override
    protected MailBaseLoginFragment.LoginCallback createLoginCallback() {
        return new AccountLoginCallback();
    }

    @Override
    protected boolean isPasswordLoginMode() {
        return false;
    }

    @Override
    public boolean canSlide(float dx, float dy) {
        return false;
    }

    @Override
    public boolean isFinishActivity() {
        return false;
    }

    /**
     * Keeps accountName in step with the account the base class loads.
     */
    public class AccountLoginCallback extends MailBaseLoginFragment.LoginCallback {

        private AccountLoginCallback() {
            super();
        }

        @Override
        public void onAccountLoaded(UserAccountModel account) {
            super.onAccountLoaded(account);
            if (account != null) {
                accountName = account.accountName;
            }

        }

        @Override
        public String getErrorMessage() {
            // Returns the account name rather than a message text, so whatever the base class
            // shows as an error reads as this account's name.
            return accountName;
        }

    }

    private void onBackClicked(View view) {
        goBack();
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then returns all bytes. The
     * stream is closed in the finally block even when a read throws, and the exception still
     * propagates.
     */
    public static byte[] readStream(InputStream inStream) throws Exception{
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while( (len = inStream.read(buffer)) != -1 ){
                outSteam.write(buffer, 0, len);
            }
        } finally {
            inStream.close();
        }
        return outSteam.toByteArray();
    }

    private static final String PublicMobileIMAPURLPrefix = "https://mail.qq.com/cgi-bin/loginpage";

    /**
     * Called for frame URLs and returns true only when it has started its own load. Only the part
     * of sid before the first comma is used; for example, sid "ab12,7" loads the settings page
     * with sid=ab12. That exact URL is kept in loginUrl so onPageReady can recognise it when it
     * finishes.
     */
    private boolean handleFrameUrl(WebView view, Uri uri) {
        String sid = UrlUtils2.getQueryParameterIgnoreCase(uri, "sid");
        if (TextUtils.isEmpty(sid)) {
            return false;
        }
        String[] sids = sid.split(",");
        if (sids == null || sids.length <= 0) {
            return false;
        }
        loginUrl = StringUtils2.concatStrings("https://mail.qq.com/cgi-bin/frame_html?url=/cgi-bin/setting4?fun=list","&sid=", sids[0]);
        view.loadUrl(loginUrl);
        return true;
    }

    /**
     * The first branch needs the URL to begin with the exact login address loaded in
     * onActivityCreated. The second branch needs an exact match with the settings URL built by
     * handleFrameUrl. Any other finished page is ignored.
     */
    private void onPageReady(WebView webView, String url) {
        if (url.startsWith("https://xui.ptlogin2.qq.com/cgi-bin/xlogin?target=self&appid=522005705&daid=4&s_url=https://mail.qq.com/cgi-bin/readtemplate?check=false%26t=loginpage_new_jump%26vt=passport%26vm=wpt%26ft=loginpage%26target=&style=25&low_login=1&proxy_url=https://mail.qq.com/proxy.html&need_qr=0&hide_border=1&border_radius=0&self_regurl=http://zc.qq.com/chs/index.html?type=1&app_id=11005?t=regist&pt_feedback_link=http://support.qq.com/discuss/350_1.shtml")) {
            fillLoginForm();
        } else if (!TextUtils.isEmpty(loginUrl) && loginUrl.equals(url)) {
            checkSecurityStatus();
        }
    }

    /**
     * Forces the site's security dialog visible at a fixed position. It also grows the WebView
     * scale by 0.4 on each call, so a scale of 1.0 becomes 1.4. Then it enables the SMS button and
     * starts polling for the code.
     */
    private void showSecurityDialog() {
        StringBuilder js = new StringBuilder();
        js.append("document.getElementById('security-dialog_QMDialog').style.opacity = 1;\n");
        js.append("document.getElementById('security-dialog_QMDialog').style.left = '100px';\n");
        js.append("document.getElementById('security-dialog_QMDialog').style.top = '250px';\n");
        js.append("document.getElementById('security-dialog_QMDialog__content_').style.visibility = 'visible';");
        webView.evaluateJavascript(js.toString(), null);
        Logger2.verbose(TAG, StringUtils2.concatStrings("old scale is ", String.valueOf(webView.getScaleX())));
        webView.setScaleX(webView.getScaleX() + 0.4f);
        webView.setScaleY(webView.getScaleY() + 0.4f);
        loginButton.setEnabled(true);
        startAuthCodePolling();
    }

    /**
     * Runs on the main thread via the polling timer. It returns early once onDestroy has nulled
     * webView.
     */
    private void fetchAuthCode() {

        if (webView == null) {
            return;
        }
        // The script joins the text of every child of the first securePwd_cnt_left_num element,
        // giving an empty string until the dialog has rendered the code.
        StringBuilder authCodeScript = new StringBuilder();
        authCodeScript.append("function getAuthCode() {\n");
        authCodeScript.append("  var elements = document.getElementsByClassName('securePwd_cnt_left_num');\n");
        authCodeScript.append("  var value = ''; \n");
        authCodeScript.append("  if (elements.length > 0) { \n");
        authCodeScript.append("    var element = elements[0];\n");
        authCodeScript.append("    for (var i = 0; i < element.children.length; i++) {\n");
        authCodeScript.append("      var node = element.children[i]; value += node.textContent;\n");
        authCodeScript.append("    }\n");
        authCodeScript.append("  }\n");
        authCodeScript.append("  return value\n;");
        authCodeScript.append("}\n");
        authCodeScript.append("getAuthCode()");
        final WeakReference<QQLoginFragment> weakFragment = new WeakReference<>(this);
        webView.evaluateJavascript(authCodeScript.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                QQLoginFragment fragment = weakFragment.get();
                if (fragment == null || !fragment.isActive()) {
                    return;
                }

                // evaluateJavascript hands back the result JSON-encoded, so an empty string
                // arrives as two quote characters (length 2). Anything that short means the code
                // is not there yet and polling continues. A code like 123456 arrives as an
                // 8-character value.
                if (value == null || value.length() <= 2) {
                    return;
                }

                Logger2.verbose(TAG, "get qq auth code");
                // Stops the timer first so later ticks cannot submit the code a second time.
                fragment.authTimer.cancel();
                // strip the quotes around the returned JS string
                value = value.substring(1, value.length() - 1);
                presenter.login(accountName, value);
            }
        });
    }

    /**
     * Blocking HTTP GET sent with a desktop browser user agent, with 5-second connect and read
     * timeouts. It must run off the main thread. The connection is disconnected even if reading
     * fails. The body is decoded as gb18030, not as the charset the server declares.
     */
    public static String fetchPageContent(String address) throws Exception {
        URL url = new URL(address);
        HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36");
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(5 * 1000);
        byte[] data;
        try {
            InputStream inputStream = conn.getInputStream();
            data = readStream(inputStream);
        } finally {
            conn.disconnect();
        }
        String html = new String(data, "gb18030");
        return html;
    }

    /**
     * The toolbar title is the account name taken from the arguments, and the back button goes
     * back.
     */
    private void setupToolbar() {
        setLeftButton(UiResourceIds.backIcon);
        setTitle(accountName);

        setLeftClickListener(this::onBackClicked);
    }

    /**
     * Reads account_name into accountName as a side effect, even when the name later fails the
     * isQqAccount check.
     */
    private boolean hasAccountArgument() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        accountName = args.getString("account_name");
        if (TextUtils.isEmpty(accountName)) {
            return false;
        }

        if (!AccountUtils.isQqAccount(accountName)) {
            return false;
        }

        return true;
    }

    /**
     * Reads two flags from the mainFrame window in sequence, so the second read starts only after
     * the first result arrives. It then opens one of three site dialogs. With security and IMAP
     * both on, it asks for a generated auth code. With security on but IMAP off, it opens the
     * IMAP/SMTP dialog. With security off, it opens the security tips. Each path then ends in
     * showSecurityDialog.
     */
    private void checkSecurityStatus() {
        final WeakReference<QQLoginFragment> weakFragment = new WeakReference<>(this);
        webView.evaluateJavascript("document.getElementById('mainFrame').contentWindow._oPopInfo.openimap;", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(final String value) {
                final QQLoginFragment fragment = weakFragment.get();
                if (fragment == null || !fragment.isActive()) {
                    return;
                }
                // A JavaScript undefined comes back as the text null, which parseBoolean treats as
                // false.
                final boolean imapOpened = Boolean.parseBoolean(value);
                fragment.webView.evaluateJavascript("document.getElementById('mainFrame').contentWindow._bHadOpenSecurity;", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (fragment == null || !fragment.isActive()) {
                            return;
                        }
                        boolean securityOpened = Boolean.parseBoolean(value);
                        if (securityOpened) {
                            if (imapOpened) {
                                fragment.webView.evaluateJavascript("document.getElementById('mainFrame').contentWindow.openSecurityDialog('genauthcode' , '' , '3' , '');", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        if (fragment == null || !fragment.isActive()) {
                                            return;
                                        }
                                        fragment.showSecurityDialog();
                                    }
                                });
                            } else {
                                webView.evaluateJavascript("document.getElementById('mainFrame').contentWindow.openSecurityDialog('imap_smtp','openimap', 1,'IMAP/SMTP');", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        if (fragment == null || !fragment.isActive()) {
                                            return;
                                        }
                                        fragment.showSecurityDialog();
                                    }
                                });
                            }
                        } else {
                            webView.evaluateJavascript("document.getElementById('mainFrame').contentWindow.openSecurityTips('imap_smtp', 'openimap', 1 ,'IMAP/SMTP');", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    if (fragment == null || !fragment.isActive()) {
                                        return;
                                    }
                                    fragment.showSecurityDialog();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds a device-width viewport tag only when the current page is under the mobile IMAP prefix.
     * It then calls the page's pt.plogin.switchpage(1, undefined). Without an account name it
     * stops there. Otherwise it fills the u field, hides uin_tips and leaves focus on the password
     * field p.
     */
    private void fillLoginForm() {
        webView.requestFocus();
        String jsFormat = "if(window.location.href.startsWith('%s')) {\n"
                + "var meta = document.createElement('meta');\n"
                + "meta.setAttribute('name', 'viewport');\n"
                + "meta.setAttribute('content', 'width=device-width');\n"
                + "document.getElementsByTagName('head')[0].appendChild(meta);\n"
                + "}"
                ;
        String js = String.format(jsFormat, PublicMobileIMAPURLPrefix);
        webView.evaluateJavascript(js, null);
        webView.evaluateJavascript("pt.plogin.switchpage(1, undefined)", null);
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        webView.evaluateJavascript("document.getElementById('u').focus()", null);
        webView.evaluateJavascript(StringUtils2.concatStrings("document.getElementById('u').value=\"", accountName, "\""), null);
        webView.evaluateJavascript(StringUtils2.concatStrings("document.getElementById('uin_tips').style.visibility= \"hidden\""), null);
        webView.evaluateJavascript("document.getElementById('p').focus()", null);
    }

    /**
     * Destination number for the SMS that sendConfigSms prefills.
     */
    private static final String QQIMAPConfigureSmsAddress = "1069070069";

    /**
     * Opens the device's messaging app with the number and body filled in, so the user still sends
     * it. Any failure, such as no activity handling SENDTO, is logged and shown as the generic
     * login error toast.
     */
    private void sendConfigSms(View view) {
        try {
            Intent smsIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + QQIMAPConfigureSmsAddress));
            smsIntent.putExtra("sms_body", "配置邮件客户端");
            this.startActivity(smsIntent);
        } catch (Throwable t) {
            Logger2.errorWithThrowable(TAG, t);
            ToastUtils2.showShortToast(AliMailSDK.getContext(), UiResourceIds.loginErrorMessage);
        }
    }

    /**
     * The Timer runs on its own thread, so each tick posts fetchAuthCode to the main thread, where
     * the WebView must be used. An earlier timer is cancelled first so two pollers never run
     * together. Ticks start at once and repeat every 300 ms until the code is found or onDestroy
     * runs.
     */
    private void startAuthCodePolling() {
        Logger2.verbose(TAG, "start polling auth code");
        final WeakReference<QQLoginFragment> weakFragment = new WeakReference<>(this);
        if (authTimer != null) {
            authTimer.cancel();
        }
        authTimer = new Timer("pollingAuthCode");
        authTimer.scheduleAtFixedRate(new TimerTask() {
            private void pollAuthCode(QQLoginFragment fragment) {
                if (fragment != null && fragment.isActive()) {
                    fragment.fetchAuthCode();
                }
            }

            @Override
            public void run() {
                QQLoginFragment fragment = weakFragment.get();
                if (fragment == null || !fragment.isActive()) {
                    return;
                }

                MainHandler.getInstance().post(() -> pollAuthCode(fragment));
            }
        }, 0, 300);
    }

    /**
     * The WebView is created in code rather than the layout and inserted at index 0 of the
     * container. Zero height with weight 1 makes it fill whatever space the LinearLayout leaves.
     * JavaScript must stay enabled because every step of the flow uses evaluateJavascript.
     */
    @Override
    protected void bindViews(View root) {
        super.bindViews(root);

        container = (ViewGroup) findViewIn(root, ResourceIds.webViewContainer);
        webView = new WebView(activity);
        this.initCookieManager();
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36");
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSaveFormData(true);
        mWebSettings.setSavePassword(false);
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDisplayZoomControls(false);
        WebViewSettingsHelper.setupWebSettings(ArtifactRegistry.getContext(), mWebSettings);

        container.addView(webView, 0, layoutParams);
        loginButton = (Button) findViewIn(root, ResourceIds.configButton);
        // Disabled until showSecurityDialog enables it.
        loginButton.setEnabled(false);
        mWebSettings.setSupportZoom(true);
        // The client holds the fragment only weakly, so a page callback arriving after destruction
        // finds null instead of keeping the fragment alive.
        LoginWebViewClient client = new LoginWebViewClient();
        client.bindFragment(this);
        webView.setWebViewClient(client);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after bindViews, which has created the WebView that the login page loads into.
        setupToolbar();

        webView.loadUrl("https://xui.ptlogin2.qq.com/cgi-bin/xlogin?target=self&appid=522005705&daid=4&s_url=https://mail.qq.com/cgi-bin/readtemplate?check=false%26t=loginpage_new_jump%26vt=passport%26vm=wpt%26ft=loginpage%26target=&style=25&low_login=1&proxy_url=https://mail.qq.com/proxy.html&need_qr=0&hide_border=1&border_radius=0&self_regurl=http://zc.qq.com/chs/index.html?type=1&app_id=11005?t=regist&pt_feedback_link=http://support.qq.com/discuss/350_1.shtml");

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // goBack does not return, so the rest of the lifecycle still runs with a missing or
        // rejected account name.
        if (!hasAccountArgument()) {
            goBack();
        }
    }

    /**
     * Cancelling the timer stops further posts to fetchAuthCode. Nulling webView makes any poll
     * still queued return without touching the destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (authTimer != null) {
            authTimer.cancel();
        }
        this.loginUrl = null;
        if(webView != null){
            try {
                webView.clearCache(true);
                webView.clearHistory();
                ViewUtils2.destroyWebView(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.webView = null;
    }

    /**
     * Replaces the start of the page's isMobile function with an immediate return of false, so the
     * fetched page's script never takes its mobile branch.
     */
    private String patchMobileScript(String script) {
        return script.replace("isMobile() {", "isMobile() { return false;");
    }

    /**
     * Routes the site's redirects and page completions back into the fragment.
     */
    public class LoginWebViewClient extends BaseWebViewClient {

        private String pendingUrl = null;
        /**
         * Set once handleFrameUrl succeeds. Later frame URLs then load normally instead of being
         * rewritten again.
         */
        private boolean frameHandled = false;
        private WeakReference<QQLoginFragment> fragmentRef = null;

        private LoginWebViewClient() {}

        /**
         * Always false, so onPageStarted and onPageFinished always call super. Every finished page
         * also gets its readyState checked, and every load error clears pendingUrl.
         */
        private boolean isPageDone() {
            return false;
        }

        /**
         * Returning true tells the WebView not to load the URL itself. For an autologin page it
         * returns true at once while a background task fetches the HTML, patches it with
         * patchMobileScript and loads it on the main thread with the prefix as base URL. The
         * readtemplate page is replaced by the passport login page. A frame URL is rewritten only
         * when handleFrameUrl finds a sid.
         */
        private boolean handleUrlLoading(final WebView view, Uri uri, String url) {
            logDebug("shouldOverrideUrlLoading  ---->>", "url: ", url);
            if (url.startsWith(PublicMobileIMAPURLPrefix)) {
                String autoLogin = UrlUtils2.getQueryParameterIgnoreCase(uri, "autologin");
                if (!TextUtils.isEmpty(autoLogin)) {
                    TaskRunnerFactory.createNamed("QQ").execute(new Runnable() {
                        @Override
                        public void run() {
                            QQLoginFragment fragment = null;
                            if (fragmentRef != null) {
                                fragment = fragmentRef.get();
                            }
                            if (fragment != null && fragment.isActive()) {
                                try {
                                    final String content = fragment.patchMobileScript(fetchPageContent(url));
                                    final QQLoginFragment finalFragment = fragment;
                                    MainHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finalFragment != null && finalFragment.isActive()) {
                                                try {
                                                    // The fetch can finish after the activity is gone,
                                                    // so the load is skipped in that case.
                                                    if (!ViewUtils2.isActivityFinished(finalFragment.getActivity())){
                                                        view.loadDataWithBaseURL(PublicMobileIMAPURLPrefix, content, "text/html", "utf-8", "");
                                                    }

                                                } catch (Exception e) {
                                                    Logger2.error(TAG, " load QQLoginURL ", e);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger2.error(TAG, " load QQLoginURL Thread: ", e);
                                }
                            }
                        }
                    });
                    return true;
                }
            } else if (url.startsWith("https://mail.qq.com/cgi-bin/readtemplate")) {
                view.loadUrl("https://mail.qq.com/cgi-bin/login?vt=passport&vm=wpt&ft=loginpage&target=");
                return true;
            } else {
                QQLoginFragment fragment = null;
                if (fragmentRef != null) {
                    fragment = fragmentRef.get();
                }
                if (!frameHandled && fragment != null && (url.startsWith("http://w.mail.qq.com/cgi-bin/mobile")  || (uri != null && "/cgi-bin/frame_html".equals(uri.getPath())))) {
                    frameHandled = fragment.handleFrameUrl(view, uri);
                    if (frameHandled) {
                        return true;
                    }
                }
            }
            return false;
        }

        private void handleLoadError() {
            if (!isPageDone()) {
                clearPendingUrl();
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            logDebug("onPageFinished---->>", "url: ", url);

            if (!isPageDone() && null != url) {
                super.onPageFinished(view, url);
            }

            // Waits for the document's readyState to be the JSON string "complete" before handing
            // the URL to onPageReady. Pages still loading subresources are ignored.
            boolean isPageDone = isPageDone();
            if (!isPageDone) {
                view.evaluateJavascript("document.readyState", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        QQLoginFragment fragment = null;
                        if (fragmentRef != null) {
                            fragment = fragmentRef.get();
                        }
                        if (value.equals("\"complete\"") && fragment != null) {
                            fragment.onPageReady(view, url);
                        }
                    }
                });
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            logDebug("onPageStarted---->>", "url: ", url);
            if (!isPageDone()) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            logDebug("onReceivedError---->>", "errorCode: ", errorCode, " ,description:",
                    description, " ,failingUrl:", failingUrl);
            handleLoadError();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Both overloads share handleUrlLoading and defer to the base client when it declines the
         * URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (null != uri && handleUrlLoading(view, uri, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (handleUrlLoading(view, request.getUrl(), request.getUrl().toString())) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        public void bindFragment(QQLoginFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void clearPendingUrl() {
            pendingUrl = null;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    static final void logDebug(Object... data) {

    }


    @Override
    protected int getLayoutResId() {
        return LayoutIds2.qqLoginLayout;
    }

    /**
     * Dereferences loginButton, so it relies on bindViews having already run.
     */
    @Override
    protected void initData() {
        loginButton.setOnClickListener(this::sendConfigSms);
    }

    @Override
    protected boolean isActionBarOverlay() {
        return true;
    }

    /**
     * Creates the legacy cookie sync singleton for this activity.
     */
    public void initCookieManager() {
        CookieSyncManager.createInstance(getActivity());
    }

}
