package com.alibaba.alimei.restfulapi.auth;

/**
 * Receives the three ways an authenticated session can end.
 */
public interface AuthLifecycleListener {

    void onAccessTokenInvalid(String accessToken);

    void onAccessTokenExpired(String accessToken);

    /**
     * Called with the account name rather than a token, unlike the two token callbacks above.
     */
    void onAccountNotLogin(String account);
}
