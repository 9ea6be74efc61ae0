/*
 * Supplies OAuth2 settings for AliMail accounts: the base class gets its config resource id here,
 * and overwriteMailAuthConfig replaces the endpoints with ones built from the account's SSO host.
 * The login, token and account-info URIs all share that host with fixed path suffixes, and the
 * HTTPS flag and inside-domain flag are then derived from the host string and the domain data
 * source.
 */
package com.alibaba.alimei.ui.library.login.oauth;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.domain.Domain;
import com.alibaba.alimei.restfulapi.domain.DomainDataSourceImpl;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.ui.library.OAuthResourceIds;

import app.log4.Logger2;

/**
 * Alimail OAuth2配置
 */
public class AliOAuthConfiguration extends OAuthBaseConfiguration {

    private static final String TAG = "AliOAuthConfiguration";

    private static final String OAUTH_LOGIN_SUFFIX = "/oauth2/v2.0/login.json";
    private static final String OAUTH_TOKEN_SUFFIX = "/oauth2/v2.0/token.json";
    private static final String OAUTH_GET_ACCOUNT_INFO_SUFFIX = "/oauth2/ajax/GetAccountInfoForClient.json";

    /**
     * Stays false unless domain info is found for the account; isAlibabaUser returns it.
     */
    private boolean mAlibabaUser;

    @Override
    protected void overwriteMailAuthConfig() {
        String ssoHost = Settings.getHostUrl(mAccountName, 11000);
        // An empty host returns early, leaving the inherited endpoints, the HTTPS flag and
        // mAlibabaUser as they were.
        if (TextUtils.isEmpty(ssoHost)) {
            Logger2.verbose(TAG, "overwriteMailAuthConfig fail for ssoHost empty");
            return;
        }
        mAuthEndpointUri = Uri.parse(StringUtils.getAppendString(ssoHost, OAUTH_LOGIN_SUFFIX));
        mTokenEndpointUri = Uri.parse(StringUtils.getAppendString(ssoHost, OAUTH_TOKEN_SUFFIX));
        mUserInfoEndpointUri = Uri.parse(StringUtils.getAppendString(ssoHost, OAUTH_GET_ACCOUNT_INFO_SUFFIX));
        // This is a substring check, so the flag is set when "https" appears anywhere in the host
        // string.
        mHttpsRequired = ssoHost.contains("https");

        Domain domain = DomainDataSourceImpl.getInstance().queryDomainInfoV2(mAccountName);
        if (domain != null) {
            mAlibabaUser = domain.isInside();
        }
    }

    public AliOAuthConfiguration(Context context, String accountName) {
        super(context, accountName);
    }

    @Override
    protected int getConfigRes() {
        return OAuthResourceIds.ALI_OAUTH_CONFIG;
    }

    /**
     * 是否为内部域名用户
     */
    @Override
    public boolean isAlibabaUser() {
        return mAlibabaUser;
    }
}
