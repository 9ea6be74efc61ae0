package com.alibaba.alimei.sdk;

import android.net.Uri;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;

import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.ui.library.login.oauth.GmailOAuthConfiguration;
import com.alibaba.alimei.ui.library.login.oauth.OAuthBaseConfiguration;

/**
 * The Gmail sign-in by authorization code of the middle version's GMailSettingActivity: the
 * authorization page's address from the app's Gmail OAuth settings (GmailOAuthConfiguration), and
 * the code that its redirect brings back handed to the mail server's OAuth account login.
 */
public final class DisplayNameCacheProvider {

    private DisplayNameCacheProvider() {
    }

    /**
     * The authorization page for the Gmail address being added (its login hint); the signed-in
     * account takes no part in Google's request. A null state sends none.
     */
    public static String buildAuthUrl(String loginMail, String currentAccountName, String state) {
        OAuthBaseConfiguration config = OAuthBaseConfiguration.getInstance(AlimeiSdkProxy.getContext(), loginMail,
                GmailOAuthConfiguration.class);
        Uri.Builder builder = config.getAuthEndpointUri().buildUpon()
                .appendQueryParameter("client_id", config.getClientId())
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", config.getRedirectUri().toString())
                .appendQueryParameter("scope", config.getScope())
                .appendQueryParameter("login_hint", loginMail);
        if (state != null) {
            builder.appendQueryParameter("state", state);
        }
        return builder.build().toString();
    }

    /** Signs the address in with the authorization code; the new account becomes the current one. */
    public static void loginWithAuthCode(String loginMail, String authCode, String state,
                                         final SDKListener<UserAccountModel> listener) {
        AlimeiSdkProxy.getAccountApi().oauthGetAccountInfo(loginMail, true, authCode, state,
                new Callback2<UserAccountModel>() {
                    @Override
                    public void onSuccess(UserAccountModel account) {
                        listener.onSuccess(account);
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        listener.onException(exception);
                    }
                });
    }
}
