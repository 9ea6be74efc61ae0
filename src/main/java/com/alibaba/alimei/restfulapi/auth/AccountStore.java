/*
 * Per-account storage keyed by account name. storeAccount has three overloads that add
 * fireLoginSuccess and invokeNow flags, storeRefreshAccount saves refresh data, and getters read
 * tokens, device id, login type and an int account type.
 */
package com.alibaba.alimei.restfulapi.auth;

public interface AccountStore {

    boolean hasDefaultAccount();

    Object storeAccount(String account, AccountInfo accountInfo);

    Object storeAccount(String account, AccountInfo accountInfo, boolean fireLoginSuccess);

    Object storeAccount(
            String account, AccountInfo accountInfo, boolean fireLoginSuccess, boolean invokeNow);

    Object storeRefreshAccount(String account, RefreshAccountInfo refreshAccountInfo);

    boolean updateLoginComplete(String account);

    String getRefreshToken(String account);

    String getDeviceId(String account);

    void updateAccountXPNToken(String account, String xpnToken);

    String getAccessToken(String account);

    String getLoginType(String account);

    int getAccountType(String account);
}
