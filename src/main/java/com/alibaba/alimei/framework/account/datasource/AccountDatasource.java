/*
 * Declares the storage contract for accounts and their host authentication records. It covers
 * inserting and removing accounts, choosing the default and current account, reading and writing
 * per-account sync keys, and storing or refreshing auth and OAuth tokens. Accounts are looked up
 * by name or by numeric id, and host auth records by account name, master account or id. What each
 * return value means is left to implementations.
 */
package com.alibaba.alimei.framework.account.datasource;

import com.alibaba.alimei.framework.db.Account;
import com.alibaba.alimei.framework.db.HostAuth;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.auth.AuthInfo;
import com.alibaba.alimei.restfulapi.auth.RefreshAuthInfo;

import java.util.List;
import java.util.Map;

public interface AccountDatasource {

    /**
     *
     * @param account the account name
     * @return
     */
    UserAccountModel insertAccountWithHostAuth(String account, boolean setAsDefault, HostAuth hostAuth);

    /**
     * This and setCurrentAccount both take an account name and return an int whose meaning the
     * interface leaves open. Default and current are kept as separate selections.
     */
    int setDefaultAccount(String accountName);

    List<UserAccountModel> queryAllAccount();

    UserAccountModel getDefaultUserAccount();

    Account getAccountById(long accountId);

    String getAccountSyncKey(long accountId);

    void updateAccountSyncKey(long accountId, String syncKey);

    Account getAccountByName(String accountName);

    UserAccountModel queryAccountByAccountName(String account);

    HostAuth storeAuthInfo(String accountName, AuthInfo authInfo);

    /**
     *
     * @param accountName the account name
     * @param refreshAuthInfo
     * @return
     */
    HostAuth updateAuthInfo(String accountName, RefreshAuthInfo refreshAuthInfo);

    AuthInfo loadAuthInfoByAccountName(String accountName);

    HostAuth getHostAuthByAccountName(String accountName);

    HostAuth getSimpleHostAuthById(long hostAuthId);

    boolean hasAccountLogin();

    boolean hasLogin(String accountName);

    /**
     * The flag lets the caller choose whether the account's stored data is deleted as well.
     * removeAccount is a name-only variant that offers no such choice.
     */
    int handleAccountDelete(String accountName, boolean shouldDeleteAllDatas);

    UserAccountModel queryAccountById(long id);

    UserAccountModel getCurrentUserAccount();

    String getTagSyncKey(long accountId);

    void updateTagSyncKey(long accountId, String tagSyncKey);

    /**
     * Takes a single name and matches it against either the account name or a master account name.
     */
    UserAccountModel queryAccountByAccountNameOrMasterName(String accountName);

    HostAuth getHostAuthById(long hostAuthId);

    HostAuth getHostAuthByMasterAccount(String masterAccount);

    List<HostAuth> queryAllHostAuth();

    boolean saveOAuthToken(String accountName, String refreshToken, String token, long expires);

    void updateUserSelfInfo(String accountName, long attachLimit, int receiverLimit);

    boolean updateAccountNickName(String accountName, String newName);

    boolean updateAccountSort(Map<String, Integer> sortMap);

    void removeAccount(String accountName);

    void updateAccountXPNToken(String accountName, String xpnToken);

    UserAccountModel insertCommonAccount(UserAccountModel accountModel, boolean isDefault);

    int setCurrentAccount(String accountName);
}
