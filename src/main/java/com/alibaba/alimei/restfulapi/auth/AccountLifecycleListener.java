/*
 * Callbacks about an account's login state; three pass an RPCListener<String> with the account
 * name for the reply, while onAccountNotLogin passes only the name.
 */
package com.alibaba.alimei.restfulapi.auth;

import com.alibaba.alimei.restfulapi.RPCListener;

public interface AccountLifecycleListener {
    void onAccessTokenInvalid(String accountName, RPCListener<String> permitRefreshTokenListener);

    void onAccountNotLogin(String accountName);

    void onNeedRefreshToken(String accountName, RPCListener<String> permitRefreshTokenListener);

    void onAccessTokenExpired(String accountName, RPCListener<String> permitRefreshTokenListener);
}
