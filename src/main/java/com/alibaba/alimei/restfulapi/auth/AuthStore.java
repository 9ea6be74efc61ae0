package com.alibaba.alimei.restfulapi.auth;

/**
 * Keeps the accounts' login data for the REST client: stores what login and token refresh
 * give, and answers the tokens and device id that requests carry.
 */
public interface AuthStore {

    boolean hasDefaultAccount();

    Object storeAuth(String accountName, AuthInfo authInfo);

    Object storeRefreshAuth(String accountName, RefreshAuthInfo refreshAuthInfo);

    String getAccessToken(String accountName);

    String getRefreshToken(String accountName);

    String getDeviceId(String accountName);

    String getLoginType(String accountName);

    int getAccountType(String accountName);
}
