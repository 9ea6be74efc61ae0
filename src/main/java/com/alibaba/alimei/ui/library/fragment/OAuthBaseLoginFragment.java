/*
 * Runs an OAuth authorization-code login for a mail account inside an embedded WebView. setupLogin
 * builds the configuration, the per-account auth state manager and the AppAuth service, and stores
 * the client id and secret. It then builds an authorization request and loads its URL in the
 * WebView or, in one case, an external browser. The WebView client catches navigation to the
 * redirect URI, and handleOAuthResponse turns it into an AuthorizationResponse after a state
 * check, exchanges the code for tokens and hands them to the subclass through onTokenReceived.
 * pendingAuthRequest must be set before a redirect is parsed, and configuration must be set before
 * the WebView loads any URL.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.statistics.OAuthStatisticKt;
import com.alibaba.alimei.ui.library.fragment.base.MailBaseLoginFragment;
import com.alibaba.alimei.restfulapi.oauth.AuthStateManager;
import com.alibaba.alimei.ui.library.login.oauth.OAuthBaseConfiguration;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.permission.PermissionCallback;
import com.alibaba.mail.base.permission.PermissionChecker2;

import app.util2.ToastUtils2;
import app.util2.DeviceUtils;
import app.util2.WebViewSettingsHelper;
import app.util2.AppUtils;
import app.account4.AlimeiSdkProxy;
import app.context2.ArtifactRegistry;
import app.log4.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.util4.StringUtils2;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserMatcher;

/**
 * Base login fragment that runs an OAuth authorization code flow inside a WebView.
 */
public abstract class OAuthBaseLoginFragment extends MailBaseLoginFragment {

    /**
     * Read from the "account_name" argument, then used as the login hint and as the key for the
     * auth state manager. AccountLoginCallback overwrites it with the loaded account's name.
     */
    protected String accountName;
    protected WebView webView = null;
    protected View loadingView = null;
    /**
     * Set only in setupLogin and null until then, yet OAuthWebViewClient reads it for every
     * non-empty URL it sees.
     */
    protected OAuthBaseConfiguration configuration;

    /**
     * Created in setupLogin and disposed and nulled in onDestroy.
     */
    private AuthorizationService authService;
    private AuthStateManager authStateManager;
    /**
     * Captured in configureWebView before WebViewSettingsHelper runs, and read in
     * executeAuthRequest to find the Chrome version.
     */
    private String userAgent;

    private static final String TAG = "OAuthBaseLoginFragment";

    @NonNull
    private BrowserMatcher authConfigProvider = AnyBrowserMatcher.INSTANCE;

    /**
     * Copied from the configuration in setupLogin before any request is built or sent.
     */
    private final AtomicReference<String> clientId = new AtomicReference<>();
    private final AtomicReference<String> clientSecret = new AtomicReference<>();
    /**
     * Kept so that the redirect can be parsed against the same request and its state value
     * compared.
     */
    private final AtomicReference<AuthorizationRequest> pendingAuthRequest = new AtomicReference<>();


    private void clearWebCookies() {
        // A null callback ignores the result; flush writes the cleared store to disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Builds the request without sending it: three endpoints form the service config, and the
     * stored state is reset. The code request then carries the scope and the subclass's extra
     * parameters.
     */
    private void performAuthRequest(@Nullable String loginHint) {
        Logger2.warn(TAG, "Creating auth request for login hint: " + loginHint);
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
                configuration.getAuthEndpointUri(),
                configuration.getTokenEndpointUri(),
                configuration.getRegistrationEndpointUri());

        // AppAuth gives a state its configuration when it is made
        AuthState authState = new AuthState(serviceConfig);
        // Drops any earlier tokens held for this account.
        authStateManager.replace(authState);

        // The "code" response type selects the authorization code flow.
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(serviceConfig, clientId.get(), "code", configuration.getRedirectUri())
                .setScope(configuration.getScope());
        builder.setAdditionalParameters(getAuthParameters());

        // A null or empty hint leaves login_hint off the request.
        if (!TextUtils.isEmpty(loginHint)) {
            builder.setLoginHint(loginHint);
        }
        AuthorizationRequest request = builder.build();
        pendingAuthRequest.set(request);
    }

    private AuthorizationService createAuthorizationService() {
        Logger2.warn(TAG, "Creating authorization service");
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        builder.setBrowserMatcher(authConfigProvider);
        builder.setConnectionBuilder(configuration.getConnectionBuilder());
        // The application context keeps the service from holding a reference to the activity.
        return new AuthorizationService(activity.getApplicationContext(), builder.build());
    }

    @MainThread
    private void exchangeAuthorizationCode(AuthorizationResponse authResponse) {
        Logger2.verbose(TAG, "Exchanging authorization code");
        // The subclass hook may replace the response before the token request is built from it,
        // and the redirect's extra parameters are copied into that request.
        authResponse = preprocessAuthResponse(authResponse);
        performTokenRequest(
                authResponse.createTokenExchangeRequest(authResponse.additionalParameters),
                new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(
                            @Nullable TokenResponse tokenResponse, @Nullable AuthorizationException authException) {
                        // The callback can arrive after the fragment is no longer active; the
                        // result is then dropped.
                        if (!isActive()) {
                            return;
                        }
                        handleTokenResponse(tokenResponse, authException);
                    }
                });
    }

    private void executeAuthRequest() {
        AuthorizationRequest request = pendingAuthRequest.get();

        // Nothing is loaded until performAuthRequest has stored a request.
        if (request == null || request.toUri() == null) {
            Logger2.verbose(TAG, "executeAuthRequest fail for request is null");
            return;
        }

        String authUrl = request.toUri().toString();
        Logger2.verbose(TAG, "default useragent: " + userAgent);

        // WebView engines older than Chrome 70 hand the request to an external browser
        boolean needOpenInBrowser = false;
        try {
            // For example, a parsed version of "69.0" compared with "70.0" gives a negative
            // result, so needOpenInBrowser is true. If parsing throws, it stays false and the
            // WebView is used.
            needOpenInBrowser = AppUtils.compareVersion(DeviceUtils.parseChromeVersion(userAgent), "70.0") < 0;
        } catch (Throwable throwable) {
            Logger2.errorWithThrowable(TAG, throwable);
        }
        // The browser is used only when both conditions hold. The WebView path is the one where
        // OAuthWebViewClient can see the redirect.
        if (configuration.isAlibabaUser() && needOpenInBrowser) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(authUrl));
            startActivity(intent);
        } else {
            webView.loadUrl(authUrl);
        }
    }

    /**
     * Returns an intent carrying either an AuthorizationException or an AuthorizationResponse. It
     * returns null only when the URI is null.
     */
    private Intent extractResponseData(Uri responseUri) {
        if (responseUri != null) {
            // A redirect with an "error" parameter becomes an exception intent built from that
            // redirect.
            if (responseUri.getQueryParameterNames().contains("error")) {
                return AuthorizationException.fromOAuthRedirect(responseUri).toIntent();
            }

            AuthorizationRequest request = pendingAuthRequest.get();
            AuthorizationResponse response = new AuthorizationResponse.Builder(request)
                    .fromUri(responseUri)
                    .build();

            String stateSent = request.state;
            String stateReceived = response.state;
            // Worked cases: sent "abc" and received null is a mismatch, and sent null and received
            // "x" is a mismatch. Both null is accepted.
            if (stateSent != null && !stateSent.equals(stateReceived)
                    || (stateSent == null && stateReceived != null)) {
                Logger2.verbose(TAG,
                        String.format(
                                "State returned in authorization response (%s) does not match state "
                                        + "from request (%s) - discarding response",
                                response.state,
                                request.state));
                return AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH.toIntent();
            }

            return response.toIntent();
        } else {
            Logger2.verbose(TAG, "extractResponseData fail for responseUri is null");
        }
        return null;
    }

    private void handleTokenResponse(
            @Nullable TokenResponse tokenResponse,
            @Nullable AuthorizationException authException) {
        // The token result is recorded first, so isAuthorized below reflects this exchange.
        authStateManager.updateAfterTokenResponse(tokenResponse, authException);

        if (!authStateManager.getCurrent().isAuthorized()) {
            String message = "Authorization Code exchange failed"
                    + ((authException != null) ? authException.error : "");

            ToastUtils2.showShortToast(activity, message);
        } else {
            if (tokenResponse != null && configuration != null) {
                // The access token is preferred, and the id token is used only when the access
                // token is empty.
                String tokenString = TextUtils.isEmpty(tokenResponse.accessToken) ? tokenResponse.idToken : tokenResponse.accessToken;
                // The client id passed on comes from the configuration, not the atomic field.
                onTokenReceived(accountName, tokenString, tokenResponse.refreshToken, configuration.getClientId(), tokenResponse.accessTokenExpirationTime);
            } else {
                Logger2.verbose(TAG, "login fail for tokenResponse null");
                ToastUtils2.showShortToast(activity, UiResourceIds.loginFailed);
            }
        }
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);

        // Read before any setting below changes, so this holds the WebView's default user agent.
        userAgent = settings.getUserAgentString();
        settings.setJavaScriptEnabled(true);
        // Lets page media start without a tap; camera and microphone access goes through
        // PermissionWebChromeClient.
        settings.setMediaPlaybackRequiresUserGesture(false);

        webView.setWebViewClient(new OAuthWebViewClient());
        webView.setWebChromeClient(new PermissionWebChromeClient());
        WebViewSettingsHelper.setupWebSettings(ArtifactRegistry.getContext(), settings);

        // Set after the helper, so this is the last layout algorithm applied here.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        // Remote content debugging is turned on only when the app is built debuggable.
        if (getActivity() != null
                && 0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @MainThread
    private void performTokenRequest(
            TokenRequest request,
            AuthorizationService.TokenResponseCallback callback) {
        ClientAuthentication clientAuthentication;
        try {
            // AppAuth's authorization request carries no client secret: the token request sends it
            clientAuthentication = TextUtils.isEmpty(clientSecret.get())
                    ? authStateManager.getCurrent().getClientAuthentication()
                    : new ClientSecretBasic(clientSecret.get());
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            Logger2.error(TAG,
                    "Token request cannot be made, client authentication for the token "
                            + "endpoint could not be constructed (%s)",
                    ex);
            // Returning here never calls the callback, so handleTokenResponse does not run and no
            // toast is shown.
            return;
        }

        authService.performTokenRequest(
                request,
                clientAuthentication,
                callback);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        // The layout from getLayoutResId must contain both ids; webView is used from
        // onActivityCreated onwards.
        webView = (WebView) findViewIn(rootView, ResourceIds.webView);
        loadingView = findViewIn(rootView, ResourceIds.loadingView);
    }

    /**
     * Called from OAuthWebViewClient when a URL starts with the redirect URI.
     */
    protected void handleOAuthResponse(String redirectUri) {
        Intent response = extractResponseData(Uri.parse(redirectUri));
        if (response == null) {
            Logger2.verbose(TAG, "handleOAuthResponse fail for responseData is null");
            return;
        }

        AuthorizationResponse resp = AuthorizationResponse.fromIntent(response);
        AuthorizationException ex = AuthorizationException.fromIntent(response);

        // State is updated whenever either a response or an exception was parsed.
        if (resp != null || ex != null) {
            authStateManager.updateAfterAuthorization(resp, ex);
        }

        // Only a response with an authorization code leads to a token exchange. An exception is
        // logged, and anything else leaves only a log line.
        if (resp != null && resp.authorizationCode != null) {
            authStateManager.updateAfterAuthorization(resp, ex);
            exchangeAuthorizationCode(resp);
        } else if (ex != null) {
            Logger2.errorWithThrowable(TAG, ex);
        } else {
            Logger2.verbose(TAG, "No authorization state retained - reauthorization required");
        }
    }

    /**
     * The redirect came back without a response (the user closed the authorization page): the
     * login page stays as it is.
     */
    protected void onAuthorizationCanceled() {
        Logger2.verbose(TAG, "authorization canceled");
    }

    protected boolean readArguments() {
        // This expects an arguments bundle; a missing key leaves accountName null.
        Bundle args = getArguments();
        accountName = args.getString("account_name");
        // Subclasses may return false, which makes onActivityCreated finish the host activity.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!readArguments()) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        // Runs after bindViews, so webView is already found; login itself starts only when a
        // subclass calls setupLogin.
        configureWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != webView) {
            // Each step sits in one try, so a failure logs and skips the rest of the WebView
            // cleanup while the service below is still disposed.
            try {
                ViewParent parent = webView.getParent();
                if (null != parent) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();
                webView.clearHistory();
                webView.clearCache(true);
                // Clears cookies for the whole app's WebView store, not only this view.
                clearWebCookies();
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                Logger2.errorWithThrowable(TAG, e);
            }
        }
        // Nulled so that a later onPause or onResume skips the destroyed view.
        this.webView = null;
        if (null != authService) {
            authService.dispose();
            authService = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webView) {
            // Pause and resume are forwarded so the WebView stops and restarts its work with the
            // fragment.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds2.fragmentOauthLogin;
    }

    @Override
    protected LoginCallback createLoginCallback() {
        return new AccountLoginCallback();
    }

    /**
     * Reports login success or failure to statistics and keeps the loaded account's name in the
     * fragment.
     */
    public class AccountLoginCallback extends LoginCallback {

        protected AccountLoginCallback() {
            super();
        }

        @Override
        public void onAccountLoaded(UserAccountModel account) {
            OAuthStatisticKt.commitOAuthLoginSuccess();
            if (null != account) {
                OAuthBaseLoginFragment.this.accountName = account.accountName;
            }
        }

        @Override
        public String getErrorMessage() {
            // The error message is the account name itself.
            return OAuthBaseLoginFragment.this.accountName;
        }

        @Override
        public void onLoginError(AlimeiSdkException e) {
            // The RPC result code is turned into text with String.valueOf.
            OAuthStatisticKt.commitOAuthLoginFail("accountInfo", String.valueOf(e.getRpcResultCode()), e.getErrorMsg());
        }
    }

    @Override
    protected boolean isPasswordLoginMode() {
        // Password login mode is true only while no account is logged in yet.
        return !AlimeiSdkProxy.getAccountApi().hasAccountLogin();
    }

    /**
     * Order matters: configuration, then state manager, then service and client credentials, and
     * last request building and loading.
     */
    protected void setupLogin() {
        if(!isActive()) {
            return;
        }

        Context appContext = activity.getApplicationContext();

        configuration = createConfiguration();
        // A missing or invalid configuration finishes the host activity instead of starting login.
        if (configuration == null) {
            Logger2.verbose(TAG, StringUtils2.concatStrings("accountName: ", accountName, " configuration is null"));
            activity.finish();
            return;
        }
        // The state manager is keyed by the application context and account name.
        authStateManager = AuthStateManager.getInstance(appContext, accountName);
        if (!configuration.isValid()) {
            Logger2.verbose(TAG, StringUtils2.concatStrings("accountName: ", accountName, " configuration is valid"));
            activity.finish();
            return;
        }

        // When the configuration has changed, a fresh empty state replaces the stored one and the
        // new configuration is marked accepted, so old tokens are not reused.
        if (configuration.hasConfigurationChanged()) {
            Logger2.verbose(TAG, "Configuration change detected, discarding old state");
            authStateManager.replace(new AuthState());
            configuration.acceptConfiguration();
        }

        // The service must exist before a redirect reaches performTokenRequest.
        authService = createAuthorizationService();
        clientId.set(configuration.getClientId());
        clientSecret.set(configuration.getClientSecret());

        // The account name is sent as the login hint.
        performAuthRequest(accountName);
        executeAuthRequest();
    }

    protected abstract void onTokenReceived(String loginName, String token, String refreshToken, String clientId, long expiryTime);

    protected abstract OAuthBaseConfiguration createConfiguration();

    protected Map<String, String> getAuthParameters() {
        // Default adds no extra authorization parameters; subclasses may supply some.
        return new HashMap<>();
    }

    @Override
    public boolean canSlide(float x, float y) {
        // The fragment reports that it cannot be slid at any point.
        return false;
    }

    protected boolean shouldInterceptUrl(String url) {
        // Hook for subclasses: returning true stops the WebView from loading that URL.
        return false;
    }

    @Override
    public boolean isFinishActivity() {
        return false;
    }

    protected AuthorizationResponse preprocessAuthResponse(AuthorizationResponse authorizationResponse) {
        // Default returns the response unchanged.
        return authorizationResponse;
    }

    public class PermissionWebChromeClient extends WebChromeClient {

        private PermissionWebChromeClient() {
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            final String[] resources = request.getResources();
            // With no resources, the request is neither granted nor denied.
            if (resources == null || resources.length == 0) {
                return;
            }

            // Web resources map to Android permissions. For example, video and audio capture
            // become CAMERA and RECORD_AUDIO, and any other resource adds nothing.
            ArrayList<String> needGrantResources = new ArrayList<>(resources.length);
            for (String resource : resources) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equalsIgnoreCase(resource)) {
                    needGrantResources.add(Manifest.permission.CAMERA);
                } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equalsIgnoreCase(resource)) {
                    needGrantResources.add(Manifest.permission.RECORD_AUDIO);
                }
            }

            PermissionChecker2.with(OAuthBaseLoginFragment.this)
                    .permissions(needGrantResources.toArray(new String[0]))
                    .callback(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean isAll) {
                            // Grants every resource the page asked for, including ones that mapped
                            // to no permission.
                            request.grant(resources);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean isAll) {
                            request.deny();
                        }
                    });
        }
    }

    public class OAuthWebViewClient extends WebViewClient {

        private OAuthWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                // Prefix match, so a redirect such as the redirect URI plus "?code=...&state=..."
                // is caught. Returning true keeps the WebView from loading it.
                if (url.startsWith(configuration.getRedirectUri().toString())) {
                    handleOAuthResponse(url);
                    return true;
                } else if (shouldInterceptUrl(url)) {
                    return true;
                } else if (url.startsWith("file://")) {
                    return true;
                }
            }
            // All other URLs get the default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
