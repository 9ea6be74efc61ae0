/*
 * Shows a web sign-in page for a given mail address, watches page loads for a redirect that
 * carries an authorization code, and signs in with that code. start puts the address in the
 * "login_mail" extra. onCreate reads it back, builds the URL with
 * DisplayNameCacheProvider.buildAuthUrl and the current account name, and loads it. When a started
 * page's URL holds "?code=", the code goes to DisplayNameCacheProvider.loginWithAuthCode while a
 * progress dialog shows. The result callbacks run on the UI thread and read the destroyed flag
 * that onDestroy sets.
 */
package com.alibaba.alimei.gmail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.account4.AlimeiSdkProxy;
import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;

public class GMailSettingActivity extends AlimeiActionBarBaseActivity {

    private String loginMail;
    private WebView webView;
    private CustomAlertDialog loginDialog;
    /**
     * Set in onDestroy and read by the login callbacks, which can arrive after the screen has
     * gone; it guards dismissing the dialog and calling finish.
     */
    private boolean destroyed;

    /**
     * userName is the mail address to authorize; it travels as the "login_mail" extra that
     * onCreate reads back.
     */
    public static void start(Context context, String userName) {
        Intent intent = new Intent(context, GMailSettingActivity.class);

        intent.putExtra("login_mail", userName);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        setContentView(R.layout.alm_login_gmail);
        webView = (WebView) findViewById(R.id.webview);

        if (getIntent() != null) {
            // If the extra is absent, loginMail stays null and is passed as null to both
            // buildAuthUrl and loginWithAuthCode.
            loginMail = getIntent().getStringExtra("login_mail");
        }

        webView.setWebViewClient(new WebViewClient() {

            // Lives in the single client made in onCreate; once set, later page starts whose URL
            // still holds a code are ignored, so one screen sends at most one login request.
            boolean codeHandled = false;
            String authCode = null;
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Substring match: ".../cb?code=abc&scope=x" passes and getQueryParameter yields
                // "abc", while "?state=1&code=abc" has no "?code=" and is not handled.
                if (url.contains("?code=") && !codeHandled) {
                    Uri uri = Uri.parse(url);
                    authCode = uri.getQueryParameter("code");
                    // Get the authentication code and store it
                    codeHandled = true;

                    // The dialog is up before the request starts, so it is already there when a
                    // result comes back.
                    showLoginDialog();
                    DisplayNameCacheProvider.loginWithAuthCode(loginMail, authCode, null, new SDKListener() {
                        @Override
                        public void onSuccess(Object object) {
                            handleLoginSuccess((UserAccountModel)object);
                        }

                        // runOnUiThread posts the work to the main thread, or runs it at once if
                        // already there, because the dialog and finish must be used from that
                        // thread.
                        public void handleLoginSuccess(UserAccountModel accountModel) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!destroyed) {
                                        if (loginDialog != null) {
                                            loginDialog.dismiss();
                                        }

                                        finish();
                                    }

                                    // This toast is outside the destroyed check, so the outcome is
                                    // reported even if the screen is already gone.
                                    ToastUtils.show(getString(R.string.login_success));
                                }
                            });
                        }

                        @Override
                        public void onException(SdkException exception) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!destroyed) {
                                        if (loginDialog != null) {
                                            loginDialog.dismiss();
                                        }

                                        finish();
                                    }

                                    ToastUtils.show(getString(R.string.alm_imap_login_failed));
                                }
                            });
                        }
                    });
                    // Steps the WebView back from the redirect page once its code has been taken.
                    webView.goBack();
                } else if (url.contains("error=access_denied")) {
                    Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title bar follows the title of each page that finishes loading.
                updateTitleBar("", view.getTitle(), "");
            }

        });
        WebSettings webSettings = webView.getSettings();
        // Set before the first loadUrl below, so the first page already loads with JavaScript on.
        webSettings.setJavaScriptEnabled(true);

        if (webView != null) {
            // Same resume as in onResume; pauseTimers is global to every WebView in the process,
            // so resuming here undoes any earlier pause.
            webView.onResume();
            webView.resumeTimers();
        }

        String requestString = DisplayNameCacheProvider.buildAuthUrl(loginMail, AlimeiSdkProxy.getAccountApi().getCurrentAccountName(), null);
        webView.loadUrl(requestString);
    }

    private void showLoginDialog() {
        // A new dialog is made when none exists or the old one is hidden; a visible one is reused,
        // its buttons cleared and its texts reset, so repeated calls never stack dialogs.
        if (loginDialog == null || !loginDialog.isShowing()) {
            loginDialog = new CustomAlertDialog(this);
            loginDialog.setTitle(getString(R.string.alm_login_title));
            loginDialog.setMessage(getString(R.string.alm_logining));
            loginDialog.show();
            loginDialog.setIndeterminate(true);
        } else {
            loginDialog.cleanButton();
            loginDialog.setTitle(R.string.alm_login_title);
            loginDialog.setMessage(R.string.alm_logining);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
            // Pauses JavaScript timers for all WebViews in the process until the next
            // resumeTimers.
            webView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only set here; a new instance starts with false from onCreate.
        destroyed = true;
    }
}
