package com.alibaba.alimei.framework.account.datasource;

/**
 * Writes to an account store that keep its cached accounts in step with the datasource.
 */
public interface AccountCacheOperator {

    void deleteAccountFromCache(String accountName);

    void updateAccountXPNToken(String accountName, String preXPNDeviceToken);

    void updateUserSelfInfo(String accountName, long attachmentSizeLimit, int rcptLimit);
}
