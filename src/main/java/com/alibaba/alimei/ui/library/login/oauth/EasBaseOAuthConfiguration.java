/*
 * Base for Exchange-based OAuth2 configurations, whose endpoints come from OAuth data stored for
 * the account in the SDK's OAuth store rather than from a built host URL.
 */
package com.alibaba.alimei.ui.library.login.oauth;

import android.content.Context;
import android.net.Uri;

import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.login.oauth.data.OAuthInfoData;

/**
 * 基于Exchange协议的OAuth2配置
 */
public abstract class EasBaseOAuthConfiguration extends OAuthBaseConfiguration {

    @Override
    protected void overwriteMailAuthConfig() {
        OAuthInfoData oAuthInfoData = AliMailSDK.getOAuthStore().queryOAuthData(mAccountName);
        // Without stored data for the account, the inherited endpoint URIs are kept.
        if (oAuthInfoData != null) {
            this.mAuthEndpointUri = Uri.parse(oAuthInfoData.getAuthorityUrl());
            this.mTokenEndpointUri = Uri.parse(oAuthInfoData.getTokenUrl());
            this.mUserInfoEndpointUri = Uri.parse(oAuthInfoData.getUserInfoUrl());
        }
    }

    public EasBaseOAuthConfiguration(Context context, String accountName) {
        super(context, accountName);
    }
}
