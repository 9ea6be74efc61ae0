/*
 * Runs an OAuth authorization-code login for a mail account with AppAuth inside a WebView.
 * onActivityCreated reads the domain and account name, sets up the WebView, and calls
 * initializeLogin. initializeLogin loads the account's OAuth configuration and state, builds an
 * authorization request and opens it in the WebView, or in an external browser for some
 * configurations on older Chrome. A redirect to the configured URI, or an intent passed to
 * handleAuthResultIntent, is checked against the stored request. Its auth_code is then exchanged
 * for tokens, which go to the presenter's loginWithOauth. The request, client id and secret sit in
 * atomic references, set before the request is sent and read when the response arrives.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.util.UiUtilities;
import app.account4.AlimeiSdkProxy;
import app.context2.ArtifactRegistry;
import app.log4.Logger2;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import app.util2.LanguageUtil;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.util2.WebViewSettingsHelper;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.restfulapi.oauth.AuthStateManager;
import com.alibaba.alimei.restfulapi.oauth.factory.IOAuthConfigGetter;
import com.alibaba.alimei.restfulapi.oauth.factory.OAuthConfigFactory;
import com.alibaba.alimei.restfulapi.statistics.OAuthStatisticKt;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;
import com.alibaba.alimei.ui.library.fragment.base.MailBaseLoginFragment;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.StringResources;
import com.alibaba.alimei.ui.library.utils.MailAccountUtils;
import com.alibaba.mail.base.BaseComponent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import web.BaseWebViewClient;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

public class OAuthLoginFragment extends MailBaseLoginFragment {

    /**
     * Found in bindViews; destroyed and nulled in onDestroy, which is why the pause and resume
     * callbacks check it for null.
     */
    private WebView webView = null;

    /**
     * Shown or hidden in initializeLogin from the account's feature config; a click swaps in the
     * other OAuth login fragment.
     */
    private View loginModeSwitchView = null;

    /**
     * When set, the "alimail" request sends idp_protocol and domain instead of the email.
     */
    private String domain;

    /**
     * Taken from the arguments or built as a placeholder from the domain. It is replaced by the
     * loaded account's name once the login completes.
     */
    private String accountName;

    /**
     * Captured in configureWebView before WebViewSettingsHelper runs; executeAuthRequest parses a
     * Chrome version from it.
     */
    private String userAgent;

    /**
     * Created in initializeLogin and disposed in onDestroy; performTokenRequest uses it.
     */
    private AuthorizationService authService;
    /**
     * Per-account AppAuth state store, obtained in initializeLogin and updated after both the
     * authorization and the token step.
     */
    private AuthStateManager authStateManager;
    private final AtomicReference<String> clientId = new AtomicReference<>();
    private final AtomicReference<String> clientSecret = new AtomicReference<>();
    /**
     * The last request built; extractResponseData parses the redirect against it and compares the
     * state values.
     */
    private final AtomicReference<AuthorizationRequest> authRequest = new AtomicReference<>();
    private IOAuthConfigGetter.IConfig oauthConfig;

    /**
     * Builds the request and stores it in authRequest without sending it. It also replaces the
     * account's stored AuthState with a fresh one for these endpoints, so the state starts with no
     * tokens. clientId and oauthConfig must already be set.
     */
    private void startAuthRequest(@Nullable String loginHint) {
        Logger2.verbose("OAuthLoginFragment", "Creating auth request for login hint: "
                + loginHint);
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
                oauthConfig.getAuthEndpointUri(),
                oauthConfig.getTokenEndpointUri(),
                oauthConfig.getRegistrationEndpointUri());

        // AppAuth gives a state its configuration when it is made
        AuthState authState = new AuthState(serviceConfig);
        authStateManager.replace(authState);

        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(
                        serviceConfig,
                        clientId.get(),
                        /* responseType= */ "code",
                        oauthConfig.getRedirectUri());

        // AppAuth's authorization request carries no client secret: the token request sends it
        authRequestBuilder.setScope(oauthConfig.getScope());
        Map<String,String> extras = new HashMap<>();
        if("alimail".equals(getIdpProtocol())) {
            if (TextUtils.isEmpty(domain)) {
                extras.put("email", accountName);
            } else {
                extras.put("idp_protocol", getIdpProtocol());
                extras.put("domain", domain);
            }
        }else{
            extras.put("idp_protocol", getIdpProtocol());
            extras.put("domain", BaseComponent.getConfiguration().getThirdPlaceHolderDomain());
        }

        String lang = LanguageUtil.getLanguageTag(getActivity());
        // A missing language tag or umid is sent as an empty string rather than omitted.
        extras.put("lang", TextUtils.isEmpty(lang)? "":lang);
        String umid = AlimeiResfulApi.getConfiguration().getSecurity_umid();
        extras.put("umid", TextUtils.isEmpty(umid)?"":umid);
        extras.put("device_id", AppUtils.getDeviceId());
        extras.put("device_id_type","UUID");

        authRequestBuilder.setAdditionalParameters(extras);

        // initializeLogin passes the account name here, so the hint is only skipped when that name
        // is empty.
        if(!TextUtils.isEmpty(loginHint)){
            authRequestBuilder.setLoginHint(loginHint);
        }
        authRequest.set(authRequestBuilder.build());
    }

    /**
     * The service's HTTP calls go through the config's connection builder. It holds the
     * application context, not the activity.
     */
    private AuthorizationService createAuthService() {
        Logger2.verbose("OAuthLoginFragment", "Creating authorization service");
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        builder.setConnectionBuilder(oauthConfig.getConnectionBuilder());

        return new AuthorizationService(activity.getApplicationContext(), builder.build());
    }

    @MainThread
    private void exchangeAuthorizationCode(AuthorizationResponse authResponse, String code) {
        Logger2.verbose("OAuthLoginFragment", "Exchanging authorization code");
        Map<String,String> additionalParamMap = new HashMap<>(authResponse.additionalParameters);
        additionalParamMap.put("umid", AlimeiResfulApi.getConfiguration().getSecurity_umid());
        performTokenRequest(
                new AuthorizationResponse.Builder(authResponse.request)
                        .setState(authResponse.state)
                        .setTokenType(authResponse.tokenType)
                        .setAuthorizationCode(code)
                        .setAccessToken(authResponse.accessToken)
                        .setAccessTokenExpirationTime(authResponse.accessTokenExpirationTime)
                        .setIdToken(authResponse.idToken)
                        .setScope(authResponse.scope)
                        .setAdditionalParameters(additionalParamMap)
                        .build()
                        .createTokenExchangeRequest(additionalParamMap),
                this::onTokenResponse);
    }

    private void executeAuthRequest() {
        AuthorizationRequest request = authRequest.get();
        if (request != null) {
            String url = request.toUri().toString();
            Logger2.info("OAuthLoginFragment", "default useragent: " + userAgent);
            // Becomes 1 only when the Chrome version parsed from the user agent compares below
            // "70.0". Parse failures are logged and leave it at 0, which keeps the WebView.
            int openInBrowser = 0;
            try {
                //chromeVersion小于70仍用浏览器打开
                if(AppUtils.compareVersion(DeviceUtils.parseChromeVersion(userAgent),"70.0") < 0){
                    openInBrowser = 1;
                }
            } catch (Throwable e) {
                Logger2.error("OAuthLoginFragment", "executeAuthRequest", e);
            }
            // The external browser is used only when the config marks an Alibaba user and Chrome
            // is older. For example, a Chrome/69 user agent with a non-Alibaba config still loads
            // in the WebView.
            if(oauthConfig.isAlibabaUser() && openInBrowser != 0){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }else {
                webView.loadUrl(url);
            }

        } else {
            // No request was built, so a failure is recorded and nothing is loaded.
            OAuthStatisticKt.commitOAuthLoginFail("auth", "invalid_auth_request", null);
            Logger2.verbose("OAuthLoginFragment", "executeAuthRequest fail for request is null");
        }
    }

    /**
     * Turns the redirect URI into an intent that AppAuth's fromIntent methods can read back. An
     * "error" query parameter becomes an exception intent; otherwise the URI is parsed as a
     * response to the stored request. A null URI yields null.
     */
    private Intent extractResponseData(Uri responseUri) {
        if (responseUri != null) {

            if (responseUri.getQueryParameterNames().contains("error")) {
                return AuthorizationException.fromOAuthRedirect(responseUri).toIntent();
            }
            AuthorizationRequest request = authRequest.get();
            AuthorizationResponse response = new AuthorizationResponse.Builder(request).fromUri(responseUri).build();
            String requestState = request.state;
            String responseState = response.state;
            // A request with no state skips this comparison and the response is accepted.
            if (requestState != null && !requestState.equals(responseState)) {
                Logger2.verbose("OAuthLoginFragment",
                        String.format("State returned in authorization response (%s) does not match "
                                        + "state from request (%s) - discarding response",
                                response.state,
                                request.state));
                // On a mismatch, the caller reads this intent back as an exception, not as a
                // response.
                return AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH.toIntent();
            }
            return response.toIntent();
        } else {
            Logger2.verbose("OAuthLoginFragment", "extractResponseData fail for responseUri is null");
            return null;
        }
    }

    /**
     * The branch depends on whether the updated AuthState counts as authorized, not on which
     * argument is null. On failure the AppAuth error code, when there is one, is appended to the
     * toast and statistic message.
     */
    private void handleTokenResponse(@Nullable TokenResponse tokenResponse,
                                     @Nullable AuthorizationException authException) {
        authStateManager.updateAfterTokenResponse(tokenResponse, authException);
        if (!authStateManager.getCurrent().isAuthorized()) {
            String message = "Authorization Code exchange failed" + ((authException != null) ?
                    authException.error : "");
            OAuthStatisticKt.commitOAuthLoginFail("token", "invalid_token_response", message);
            ToastUtils2.showShortToast(getActivity(), message);
        } else {
            onLoginComplete(accountName, clientId.get(), tokenResponse.accessToken, tokenResponse.refreshToken, tokenResponse.accessTokenExpirationTime);
        }
    }

    /**
     * Shared by the WebView redirect and handleAuthResultIntent. The response or exception is
     * recorded in the state manager. A token exchange starts only when the "auth_code" extra is
     * non-empty; an error is logged and counted, and a response without that extra is counted as
     * invalid.
     */
    private void handleOAuthResponse(String url) {
        Uri responseUri = Uri.parse(url);
        Intent responseData = extractResponseData(responseUri);
        if (responseData == null) {
            Logger2.verbose("OAuthLoginFragment", "handleOAuthResponse fail for responseData is null");
            OAuthStatisticKt.commitOAuthLoginFail("auth", "invalid_auth_response", "null uri =" + (responseUri == null));
            return;
        }
        AuthorizationResponse response = AuthorizationResponse.fromIntent(responseData);
        AuthorizationException ex = AuthorizationException.fromIntent(responseData);

        if (response != null || ex != null) {
            authStateManager.updateAfterAuthorization(response, ex);
        }

        if (response != null && !TextUtils.isEmpty(response.additionalParameters.get("auth_code"))) {
            exchangeAuthorizationCode(response, response.additionalParameters.get("auth_code"));
        } else if (ex != null) {
            OAuthStatisticKt.commitOAuthLoginFail("auth", ex.error, ex.errorDescription);
            Logger2.error("OAuthLoginFragment", "handleOAuthResponse", ex);
        } else {
            OAuthStatisticKt.commitOAuthLoginFail("auth", "invalid_auth_response", "null response");
            Logger2.verbose("OAuthLoginFragment", "No authorization state retained - reauthorization required");
        }
    }

    /**
     * Overridable; "alimail" chooses the request extras and makes the switch button open
     * ThirdOAuthLoginFragment.
     */
    protected String getIdpProtocol(){
        return "alimail";
    }

    /**
     * Returns false only when there are no arguments. A missing account name with a domain becomes
     * a placeholder address. When both are missing, the login goes on with a null account name.
     */
    private boolean parseArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        domain = bundle.getString("domain");
        accountName = bundle.getString("account_name");
        if (TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(domain)) {
            accountName = MailAccountUtils.buildPlaceholderAddress(domain);
        }

        return true;
    }

    /**
     * Does nothing once the fragment is inactive. An invalid config records a failure and finishes
     * the activity before any request is built. oauthConfig, authStateManager and clientId must be
     * set before startAuthRequest, which reads them.
     */
    private void initializeLogin() {
        if (!isActive()) {
            return;
        }
        Context context = activity.getApplicationContext();
        oauthConfig =
                OAuthConfigFactory.getAuthConfigGetter().getConfig(accountName);
        authStateManager = AuthStateManager.getInstance(context, accountName);

        if (!oauthConfig.isValid()) {
            OAuthStatisticKt.commitOAuthLoginFail("code", "invalid_config", oauthConfig.getConfigurationError());
            Logger2.verbose("OAuthLoginFragment", "accountName: " + accountName + " configuration is valid");
            activity.finish();
            return;
        }

        // When the config has changed since it was last accepted, the stored state is reset before
        // the new config is accepted.
        if (oauthConfig.hasConfigurationChanged()) {
            Logger2.verbose("OAuthLoginFragment", "Configuration change detected, discarding old state");
            authStateManager.replace(new AuthState());
            oauthConfig.acceptConfiguration();
        }

        authService = createAuthService();
        clientId.set(oauthConfig.getClientId());
        // The secret is read later in performTokenRequest; when empty, the token call falls back
        // to the AuthState's client authentication.
        clientSecret.set(oauthConfig.getClientSecret());
        String loginHint = accountName;
        startAuthRequest(loginHint);
        executeAuthRequest();

        boolean switchLoginMode = CustomFeatureConfigHelper.canSwitchLoginMode(accountName);
        loginModeSwitchView.setVisibility(switchLoginMode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds2.fragmentOauthLogin;
    }

    @Override
    protected void bindViews(final View convertView) {
        super.bindViews(convertView);

        webView = findViewIn(convertView, ResourceIds.webView);
        loginModeSwitchView = findViewIn(convertView, ResourceIds.loadingView);
    }

    /**
     * Must run before initializeLogin, because executeAuthRequest reads userAgent and loads into
     * this WebView. JavaScript and DOM storage are on for the login page, and remote debugging is
     * turned on only in debuggable builds.
     */
    private void configureWebView() {

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        userAgent = settings.getUserAgentString();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new OAuthWebViewClient());
        WebViewSettingsHelper.setupWebSettings(ArtifactRegistry.getContext(), settings);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        if (getActivity() != null && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    protected void bindListeners() {
        loginModeSwitchView.setOnClickListener(v -> onSwitchLoginModeClick(v));
    }

    @Override
    protected LoginCallback createLoginCallback() {
        return new OAuthAccountCallback();
    }

    /**
     * The two shouldInterceptRequest overrides only delegate. Routing happens in the String form
     * of shouldOverrideUrlLoading; the WebResourceRequest form passes straight to the base class.
     */
    private class OAuthWebViewClient extends BaseWebViewClient {

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                // A prefix match, so the redirect URI followed by its query, such as
                // "?auth_code=...&state=...", is caught.
                if (url.startsWith(oauthConfig.getRedirectUri().toString())) {
                    handleOAuthResponse(url);
                    return true;
                } else if (url.startsWith("alilang://qrAuth")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (ArtifactRegistry.getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                        ToastUtils2.showShortToast(ArtifactRegistry.getContext(), StringResources.APP_NOT_INSTALLED_TIP);
                    } else {
                        startActivity(intent);
                    }
                    return true;
                } else if (url.startsWith("file://")) {
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    Uri uri = Uri.parse(url);
                    if (uri.getPath() != null && uri.getPath().contains("forgetpassword")) {
                        UiUtilities.openUrl(ArtifactRegistry.getContext(), url);
                        return true;
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    protected boolean isPasswordLoginMode() {
        // Password login mode holds only while no account is logged in.
        return !AlimeiSdkProxy.getAccountApi().hasAccountLogin();
    }

    /**
     * A token result that arrives after the fragment is no longer active is dropped.
     */
    private void onTokenResponse(TokenResponse response, AuthorizationException ex) {
        if (!isActive()) {
            return;
        }

        handleTokenResponse(response, ex);
    }

    /**
     * A null intent or one without data finishes the activity; otherwise the data URI takes the
     * same path as an in-WebView redirect.
     */
    public void handleAuthResultIntent(Intent intent) {
        if (intent == null) {
            finishActivity();
        } else {
            Uri data = intent.getData();
            if (data == null) {
                finishActivity();
            } else {
                String url = data.toString();
                handleOAuthResponse(url);
            }
        }
    }

    /**
     * Both fragments receive the configured placeholder domain, and the swap only happens when the
     * host is MailLoginActivity.
     */
    private void onSwitchLoginModeClick(View view) {
        Bundle args = new Bundle();
        args.putString("domain", BaseComponent.getConfiguration().getThirdPlaceHolderDomain());

        MailBaseLoginFragment fragment;
        if(getIdpProtocol().equals("alimail")) {
            fragment = new ThirdOAuthLoginFragment();
        }else{
            fragment = new OAuthLoginFragment();
        }

        fragment.setArguments(args);

        if (activity instanceof MailLoginActivity) {
            ((MailLoginActivity) activity).showFragment(fragment, true);
        }
    }

    @MainThread
    private void performTokenRequest(
            TokenRequest request,
            AuthorizationService.TokenResponseCallback callback) {
        // An empty secret uses the stored AuthState's client authentication; otherwise the secret
        // is sent with HTTP Basic authentication.
        ClientAuthentication clientAuthentication;
        try {
            clientAuthentication = TextUtils.isEmpty(clientSecret.get())
                    ? authStateManager.getCurrent().getClientAuthentication()
                    : new ClientSecretBasic(clientSecret.get());
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            OAuthStatisticKt.commitOAuthLoginFail("token", "invalid_token_request", ex.getMessage());
            Logger2.error("OAuthLoginFragment", "obtain token fail "
                    + "Token request cannot be made, client authentication for the token "
                    + "endpoint could not be constructed (%s)", ex);
            // Returns without calling the callback, so after the recorded failure the login goes
            // no further.
            return;
        }

        authService.performTokenRequest(
                request,
                clientAuthentication,
                callback);
    }

    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }

    @Override
    public boolean isFinishActivity() {
        return false;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments a failure is recorded and the activity finishes; the WebView is never
        // set up.
        if (!parseArguments()) {
            OAuthStatisticKt.commitOAuthLoginFail("code", "parse_args", null);
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        configureWebView();
        bindListeners();

        initializeLogin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Exceptions while tearing down the WebView are logged, so authService is still disposed
        // below.
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.clearHistory();
                webView.clearCache(true);

                clearCookies();
                webView.destroy();
            } catch (Exception e) {
                Logger2.error("OAuthLoginFragment", "onDestroy", e);
            }
        }
        webView = null;

        if (authService != null) {
            authService.dispose();
            authService = null;
        }
    }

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

    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is app-wide, so this clears the cookies of every WebView in the app, with
        // no completion callback.
        cookieManager.removeAllCookies(null);
    }

    private void onLoginComplete(String email, String clientId, String idtoken, String accessToken, Long expireTime) {
        presenter.loginWithOauth(email, idtoken, accessToken);
    }

    /**
     * Success records a statistic and takes the loaded account's name. Errors are recorded with
     * their RPC result code and message.
     */
    protected class OAuthAccountCallback extends LoginCallback {

        @Override
        public String getErrorMessage() {
            return accountName;
        }

        @Override
        public void onAccountLoaded(UserAccountModel account) {
            OAuthStatisticKt.commitOAuthLoginSuccess();
            if (account != null) {
                accountName = account.accountName;
            }
        }

        @Override
        public void onLoginError(AlimeiSdkException exception) {
            OAuthStatisticKt.commitOAuthLoginFail("accountInfo", String.valueOf(exception.getRpcResultCode()), exception.getErrorMsg());
        }
    }
}
