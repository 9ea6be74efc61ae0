package com.alibaba.alimei.restfulapi.auth;

import com.alibaba.alimei.restfulapi.RPCListener;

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

    /**
     * The HTTP client's form: the server refused the account's token (401/432/433 on a FILE or
     * DENTRY host, 421 elsewhere). The listener hears of a new token; this default starts the
     * account's token refresh and leaves the listener unanswered, so the refused request fails
     * and the next one carries the new token.
     */
    default void onAccessTokenInvalid(int domainType, String accountName, RPCListener<String> listener) {
        onAccessTokenInvalid(accountName, listener);
    }

    default void onAccessTokenInvalid(String accountName, RPCListener<String> listener) {
        onAccessTokenInvalid(accountName);
    }

    /** As onAccessTokenInvalid, for a token the server reports expired (422). */
    default void onAccessTokenExpired(int domainType, String accountName, RPCListener<String> listener) {
        onAccessTokenExpired(accountName, listener);
    }

    default void onAccessTokenExpired(String accountName, RPCListener<String> listener) {
        onAccessTokenExpired(accountName);
    }
}
