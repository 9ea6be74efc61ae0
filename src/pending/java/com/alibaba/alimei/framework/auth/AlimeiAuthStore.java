package com.alibaba.alimei.framework.auth;

import com.alibaba.alimei.framework.account.datasource.AccountCacheOperator;
import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.account.datasource.AccountDatasourceImpl;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.db.HostAuth;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.auth.AuthInfo;
import com.alibaba.alimei.restfulapi.auth.AuthStore;
import com.alibaba.alimei.restfulapi.auth.RefreshAuthInfo;

import java.util.HashMap;

/**
 * In-memory cache over the account datasource for auth info, account models and the default
 * account.
 */
public class AlimeiAuthStore implements AccountCacheOperator, AuthStore {

    private final AccountDatasource datasource;
    private HashMap<String, AuthInfo> mAuthInfoMap = new HashMap<String, AuthInfo>();
    private HashMap<String, UserAccountModel> mUserAccountMap = new HashMap<String, UserAccountModel>();
    private UserAccountModel mDefaultUserAccount;

    public AlimeiAuthStore() {
        this.datasource = FrameworkDatasourceCenter.getInstance().getDatasourceInstance(AccountDatasourceImpl.class);
    }

    /**
     * A null name returns null without a lookup. A null result from the datasource is not cached,
     * so a missing account is queried again on every call.
     */
    public AuthInfo load(String accountName) {
        if (accountName == null) {
            return null;
        }
        AuthInfo authInfo;
        if (mAuthInfoMap.containsKey(accountName)) {
            authInfo = mAuthInfoMap.get(accountName);
        } else {
            authInfo = datasource.loadAuthInfoByAccountName(accountName);
            if (authInfo != null) {
                SDKLogger.d("load authInfo = " + authInfo);
                mAuthInfoMap.put(accountName, authInfo);
            }
        }
        return authInfo;
    }

    /**
     * Same caching as load, but without the null-name check.
     */
    public UserAccountModel loadUserAccount(String accountName) {
        UserAccountModel mode = null;
        if (mUserAccountMap.containsKey(accountName)) {
            mode = mUserAccountMap.get(accountName);
        } else {
            mode = datasource.queryAccountByAccountName(accountName);
            if (mode != null) {
                mUserAccountMap.put(accountName, mode);
            }
        }
        return mode;
    }
    
    /**
     * Cached after the first non-null result; a null result is queried again on the next call.
     */
    public UserAccountModel getDefaultAccount() {
        if (mDefaultUserAccount == null) {
            mDefaultUserAccount = datasource.getDefaultUserAccount();
        }
        return mDefaultUserAccount;
    }

    /**
     * Always re-queries, replacing the cached default even with null.
     */
    public void loadDefaultAccount() {
        mDefaultUserAccount = datasource.getDefaultUserAccount();
    }

    /**
     * The datasource write always runs first, so a null authInfo fails only after it. Cache
     * updates are keyed by authInfo.email, not accountName. The auth entry is replaced only if the
     * write returned a HostAuth and the email is already cached; otherwise load() reads it later.
     * A cached account model is updated whatever the write returned, and that requires a non-null
     * wkInfo.
     */
    @Override
    public Object storeAuth(String accountName, AuthInfo authInfo) {
        HostAuth hostAuth = datasource.storeAuthInfo(accountName, authInfo);

        if (hostAuth != null) {
            if (mAuthInfoMap.containsKey(authInfo.email)) {
                SDKLogger.d("storeAuth info = " + authInfo);
                mAuthInfoMap.put(authInfo.email, authInfo);
            }
        }

        if (mUserAccountMap.containsKey(authInfo.email)) {
            UserAccountModel mode = mUserAccountMap.get(authInfo.email);
            // Fields are updated in place so callers already holding this cached model see the new
            // tokens.
            mode.accessToken = authInfo.accessToken;
            mode.refreshToken = authInfo.refreshToken;
            mode.nickName = authInfo.nickname;
            mode.userId = authInfo.userId;

            mode.wk_signature = authInfo.wkInfo.signature;
            mode.wk_openId = authInfo.wkInfo.openId;
            mode.wk_appKey = authInfo.wkInfo.appKey;
            mode.wk_domain = authInfo.wkInfo.domain;
            mode.wk_nonce = authInfo.wkInfo.nonce;
            mode.wk_timestamp = authInfo.wkInfo.timestamp;
        }

        return hostAuth;
    }

    @Override
    public Object storeRefreshAuth(String email, RefreshAuthInfo refreshAuthInfo) {
        HostAuth hostAuth = datasource.updateAuthInfo(email, refreshAuthInfo);

        if (mAuthInfoMap.containsKey(email)) {
            AuthInfo authInfo = mAuthInfoMap.get(email);
            authInfo.accessToken = refreshAuthInfo.accessToken;
            authInfo.expiredTime = refreshAuthInfo.expiredTime;
        }

        if (mUserAccountMap.containsKey(email)) {
            UserAccountModel mode = mUserAccountMap.get(email);
            mode.accessToken = refreshAuthInfo.accessToken;
        }

        // The default account may be a separate object from the cached one, so it is updated
        // separately. Its accountName must be non-null.
        if (mDefaultUserAccount != null) {
            if (mDefaultUserAccount.accountName.equals(email)) {
                mDefaultUserAccount.accessToken = refreshAuthInfo.accessToken;
            }
        }

        return hostAuth;
    }

    @Override
    public void deleteAccountFromCache(String accountName) {
        mAuthInfoMap.remove(accountName);
        mUserAccountMap.remove(accountName);
        if (mDefaultUserAccount != null) {
            if (accountName.equals(mDefaultUserAccount.accountName)) {
                mDefaultUserAccount = null;
            }
        }
    }

    @Override
    public String getAccessToken(String accountName) {
        String accessToken = null;
        if (accountName != null) {
            AuthInfo authInfo = load(accountName);
            if (authInfo != null) {
                SDKLogger.d("accessToken loaded");
                accessToken = authInfo.accessToken;
            }
        }
        return accessToken;
    }

    @Override
    public String getRefreshToken(String accountName) {
        String refreshToken = null;
        AuthInfo authInfo = load(accountName);
        if (authInfo != null) {
            SDKLogger.d("refreshToken loaded");
            refreshToken = authInfo.refreshToken;
        }
        return refreshToken;
    }

    @Override
    public String getDeviceId(String accountName) {
        String deviceId = null;
        AuthInfo authInfo = load(accountName);
        if (authInfo != null) {
            deviceId = authInfo.deviceId;
        }
        return deviceId;
    }

    @Override
    public int getAccountType(String accountName) {
        int accountType = 0;
        AuthInfo authInfo = load(accountName);
        if (authInfo != null) {
            accountType = authInfo.accountType;
        }
        return accountType;
    }

    @Override
    public boolean hasDefaultAccount() {
        return getDefaultAccount() != null;
    }

    /**
     * The login type of the stored account; null when there is none.
     */
    @Override
    public String getLoginType(String accountName) {
        UserAccountModel account = accountName == null ? null : loadUserAccount(accountName);
        return account == null ? null : account.loginType;
    }
}
