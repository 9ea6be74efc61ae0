package com.alibaba.alimei.restfulapi.service.impl;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.auth.AccountProvider;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.support.ARFLogger;

/**
 * Common part of the REST services: the account the calls are made for, whether they run
 * asynchronously, and the access token they carry, read from the provider's store.
 */
public class BaseService {

    private final AuthProvider authProvider;

    private final AccountProvider accountProvider;

    private final boolean asynchronousService;

    private final String accountName;

    public BaseService(AuthProvider authProvider, boolean asynchronousService, String accountName) {
        this.authProvider = authProvider;
        this.accountProvider = null;
        this.asynchronousService = asynchronousService;
        this.accountName = accountName;
    }

    public BaseService(AccountProvider accountProvider, boolean asynchronousService, String accountName) {
        this.authProvider = null;
        this.accountProvider = accountProvider;
        this.asynchronousService = asynchronousService;
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean isAsynchronousService() {
        return asynchronousService;
    }

    /**
     * The account's current access token. An account without one is logged; the request still
     * goes out, and the server's invalid-token answer starts the token handling.
     */
    public String getAccessTokenAndCheckValid() {
        return getAccessTokenAndCheckValid(accountName);
    }

    /** The access token the provider's store holds for the account, or null. */
    public String getAccessToken(String accountName) {
        if (authProvider != null && authProvider.getAuthStore() != null) {
            return authProvider.getAuthStore().getAccessToken(accountName);
        } else if (accountProvider != null && accountProvider.getAccountStore() != null) {
            return accountProvider.getAccountStore().getAccessToken(accountName);
        }
        return null;
    }

    /** The access token of the given account (the gateway services name it each call). */
    public String getAccessTokenAndCheckValid(String accountName) {
        String accessToken = getAccessToken(accountName);
        if (TextUtils.isEmpty(accessToken)) {
            ARFLogger.e("no access token for account " + accountName);
        }
        return accessToken;
    }
}
