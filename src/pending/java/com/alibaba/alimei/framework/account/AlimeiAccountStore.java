/*
 * Caches user accounts in memory as a lazily created singleton and answers token and account
 * queries from that cache, falling back to the account datasource. It keeps three views: a map
 * from account name to model, the current account and the default account. The current and default
 * accounts are loaded by separate queries, so they can be objects separate from the map entries.
 * For that reason most update methods write to the datasource first and then patch each of the
 * three copies that matches the account name. A listener registered in the constructor drops or
 * reloads cache entries on login, logout, removal and change events.
 */
package com.alibaba.alimei.framework.account;

import android.text.TextUtils;

import c2.Logger2;

import com.alibaba.alimei.framework.account.datasource.AccountCacheOperator;
import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.account.datasource.AccountDatasourceImpl;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.db.Account;
import com.alibaba.alimei.framework.AccountListenerRegistry;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.auth.AccountInfo;
import com.alibaba.alimei.restfulapi.auth.AccountStore;
import com.alibaba.alimei.restfulapi.auth.RefreshAccountInfo;

import java.util.HashMap;

public class AlimeiAccountStore implements AccountStore, AccountCacheOperator {

    /**
     * Volatile, so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile AlimeiAccountStore sInstance;

    private static final String TAG = "AlimeiAccountStore";
    /**
     * Keyed by account name; only non-null models are put, so containsKey implies a usable value.
     */
    private HashMap<String, UserAccountModel> mUserAccountMap;
    private UserAccountModel mCurrentUserAccount;
    private UserAccountModel mDefaultUserAccount;

    /**
     * Private, so the account listener is registered once, when the singleton is first created.
     */
    private AlimeiAccountStore() {
        mUserAccountMap = new HashMap<String, UserAccountModel>();
        AccountListener accountListener = new AccountListener() {
            @Override
            public void onAccountLogin(UserAccountModel userAccountModel) {
                if (userAccountModel == null || TextUtils.isEmpty(userAccountModel.accountName)) {
                    return;
                }
                // Passing reload = true forces a fresh datasource read instead of returning a
                // stale cached model.
                loadUserAccount(userAccountModel.accountName, true);
            }

            @Override
            public void onAccountLogout(UserAccountModel userAccountModel) {
                deleteAccountFromCache(userAccountModel.accountName);
            }

            @Override
            public void onAccountRemoved(UserAccountModel userAccountModel) {
                deleteAccountFromCache(userAccountModel.accountName);
            }

            @Override
            public void onAccountChanged(UserAccountModel userAccountModel) {
                // Replaces the cached model only when the changed account is the current one; the
                // default account reference is left untouched.
                if (mCurrentUserAccount != null && userAccountModel != null &&
                        mCurrentUserAccount.accountName != null && mCurrentUserAccount.accountName.equals(userAccountModel.accountName)) {
                    mCurrentUserAccount = userAccountModel;
                    mUserAccountMap.put(userAccountModel.accountName, userAccountModel);
                }
            }
        };
        AccountListenerRegistry.getInstance().registerListener(accountListener);
    }

    private AccountDatasource datasource;

    /**
     * The datasource is looked up once and then reused; if the lookup yields null, it is retried
     * on the next call.
     */
    private AccountDatasource getDatasource() {
        if (datasource == null) {
            datasource = FrameworkDatasourceCenter.getInstance().getDatasourceInstance(AccountDatasourceImpl.class);
        }
        return datasource;
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two racing threads from
     * each creating an instance.
     */
    public static AlimeiAccountStore getInstance() {
        if (sInstance == null) {
            synchronized (AlimeiAccountStore.class) {
                if (sInstance == null) {
                    sInstance = new AlimeiAccountStore();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void deleteAccountFromCache(String accountName) {
        mUserAccountMap.remove(accountName);
        // Clearing the default and current references makes getDefaultAccount and
        // getCurrentAccount reload them lazily on their next call.
        if (mDefaultUserAccount != null && accountName.equals(mDefaultUserAccount.accountName)) {
            mDefaultUserAccount = null;
        }
        if (mCurrentUserAccount != null && accountName.equals(mCurrentUserAccount.accountName)) {
            mCurrentUserAccount = null;
        }
    }

    @Override
    public String getAccessToken(String accountName) {
        // A null name returns early and never reaches the cache or the datasource.
        if (accountName == null) {
            return null;
        }
        UserAccountModel userAccount = loadUserAccount(accountName);
        if (userAccount == null) {
            return null;
        }
        return userAccount.getAccessToken();
    }

    @Override
    public int getAccountType(String accountName) {
        if (accountName == null) {
            return 0;
        }
        UserAccountModel userAccount = loadUserAccount(accountName);
        if (userAccount == null) {
            // 0 is returned both for a null name and for an account that cannot be found.
            return 0;
        }
        return userAccount.accountType;
    }

    public UserAccountModel getCurrentAccount() {
        // If the datasource also returns null, the field stays null and the query repeats on the
        // next call.
        if (mCurrentUserAccount == null) {
            AccountDatasource datasource = getDatasource();
            if (datasource == null) {
                Logger2.error("getCurrentAccount AccountDatasource is null");
                return null;
            }
            mCurrentUserAccount = datasource.getCurrentUserAccount();
        }
        return mCurrentUserAccount;
    }

    public UserAccountModel getDefaultAccount() {
        if (mDefaultUserAccount == null) {
            AccountDatasource ds = getDatasource();
            if (ds == null) {
                Logger2.error("getDefaultAccount AccountDatasource is null");
                return null;
            }
            mDefaultUserAccount = ds.getDefaultUserAccount();
        }
        return mDefaultUserAccount;
    }

    @Override
    public String getDeviceId(String accountName) {
        if (accountName == null) {
            return null;
        }
        UserAccountModel userAccount = loadUserAccount(accountName);
        if (userAccount == null) {
            return null;
        }
        return userAccount.deviceId;
    }

    @Override
    public String getLoginType(String accountName) {
        if (accountName == null) {
            return null;
        }
        UserAccountModel userAccount = loadUserAccount(accountName);
        if (userAccount == null) {
            return null;
        }
        return userAccount.loginType;
    }

    @Override
    public String getRefreshToken(String accountName) {
        if (accountName == null) {
            return null;
        }
        // Unlike the other getters, this one reloads from the datasource on every call, so it
        // reads the stored refresh token rather than a cached copy.
        UserAccountModel userAccount = loadUserAccount(accountName, true);
        if (userAccount == null) {
            return null;
        }
        return userAccount.getRefreshToken();
    }

    @Override
    public boolean hasDefaultAccount() {
        // Always replaces the cached default account with a fresh datasource read, even when one
        // is already cached.
        loadDefaultAccount();
        return mDefaultUserAccount != null;
    }

    public UserAccountModel loadUserAccount(String accountName) {
        return loadUserAccount(accountName, false);
    }


    public UserAccountModel loadUserAccountByID(long id) {
        // Only negative ids are rejected; an id of 0 still goes through the cache scan and the
        // datasource query.
        if (id < 0) {
            return null;
        }
        if (mUserAccountMap != null) {
            // Linear scan over the cached values, since the map is keyed by name and not by id.
            for (String key : mUserAccountMap.keySet()) {
                UserAccountModel item = mUserAccountMap.get(key);
                if (item != null && id == item.getId()) {
                    return item;
                }
            }
        }
        UserAccountModel uam = null;
        if(getDatasource() != null){
            uam = getDatasource().queryAccountByAccountId(id);
        }
        if (uam != null) {
            // A model found by id is cached under its account name, so later name lookups hit the
            // cache.
            mUserAccountMap.put(uam.accountName, uam);
        }
        return uam;
    }

    @Override
    public UserAccountModel loadUserAccountByMasterName(String masterName) {
        if (masterName == null) {
            return null;
        }
        if(mUserAccountMap!=null){
            // If several cached accounts share the master name, the first one in HashMap iteration
            // order wins, and that order is unspecified.
            for (String key:mUserAccountMap.keySet()) {
                UserAccountModel userAccount=mUserAccountMap.get(key);
                if(userAccount!=null&&masterName.equals(userAccount.masterAccount)){
                  return userAccount;
                }
            }
        }
        UserAccountModel userAccount=null;
        if(getDatasource()!=null){
            userAccount = getDatasource().getAccountByMasterAccount(masterName);
        }
        if (userAccount != null) {
            mUserAccountMap.put(userAccount.accountName, userAccount);
        }
        return userAccount;
    }

    @Override
    public Object storeAccount(String accountName, AccountInfo accountInfo) {
        return storeAccount(accountName, accountInfo, false);
    }

    @Override
    public Object storeRefreshAccount(String accountName, RefreshAccountInfo accountInfo) {
        // The datasource is written first, and its Account result is returned; the cached copies
        // are patched afterwards.
        Account account = getDatasource().updateAccountInfo(accountName, accountInfo);
        String refreshToken = accountInfo.getRefreshToken();
        if (mUserAccountMap.containsKey(accountName)) {
            UserAccountModel userAccount = mUserAccountMap.get(accountName);
            // The access token is always overwritten, while an empty refresh token leaves the
            // cached refresh token unchanged.
            userAccount.setAccessToken(accountInfo.accessToken);
            if (!TextUtils.isEmpty(refreshToken)) {
                userAccount.setRefreshToken(refreshToken);
            }
        }
        if (mDefaultUserAccount != null && mDefaultUserAccount.accountName.equals(accountName)) {
            mDefaultUserAccount.setAccessToken(accountInfo.accessToken);
            if (!TextUtils.isEmpty(refreshToken)) {
                mDefaultUserAccount.setRefreshToken(refreshToken);
            }
        }
        if (mCurrentUserAccount != null && mCurrentUserAccount.accountName.equals(accountName)) {
            mCurrentUserAccount.setAccessToken(accountInfo.accessToken);
            if (!TextUtils.isEmpty(refreshToken)) {
                mCurrentUserAccount.setRefreshToken(refreshToken);
            }
        }
        return account;
    }

    @Override
    public void updateAccountXPNToken(String accountName, String preXPNDeviceToken) {
        // Persists the token, then copies it into each cached model for this account, with no
        // empty-value filtering.
        getDatasource().updateAccountXPNToken(accountName, preXPNDeviceToken);
        if (mUserAccountMap.containsKey(accountName)) {
            UserAccountModel userAccount = mUserAccountMap.get(accountName);
            if (userAccount != null) {
                userAccount.preXPNDeviceToken = preXPNDeviceToken;
            }
        }
        if (mDefaultUserAccount != null && mDefaultUserAccount.accountName.equals(accountName)) {
            mDefaultUserAccount.preXPNDeviceToken = preXPNDeviceToken;
        }
        if (mCurrentUserAccount != null && mCurrentUserAccount.accountName.equals(accountName)) {
            mCurrentUserAccount.preXPNDeviceToken = preXPNDeviceToken;
        }
    }

    /**
     * Updates only the in-memory copies; nothing is written to the datasource, so the next reload
     * replaces the name.
     */
    public void updateCacheDisplayName(String accountName, String displayName) {
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        if (mDefaultUserAccount != null && accountName.equals(mDefaultUserAccount.accountName)) {
            mDefaultUserAccount.nickName = displayName;
        }
        if (mCurrentUserAccount != null && accountName.equals(mCurrentUserAccount.accountName)) {
            mCurrentUserAccount.nickName = displayName;
        }
        if (mUserAccountMap != null) {
            UserAccountModel userAccount = mUserAccountMap.get(accountName);
            if (userAccount != null) {
                userAccount.nickName = displayName;
            }
        }
    }

    /**
     * Cache-only as well, unlike updateUserSelfInfo, which also writes these limits to the
     * datasource.
     */
    public void updateContactInfo(String accountName, int receiversSizeLimit, int attachmentSizeLimit) {
        if (mUserAccountMap.containsKey(accountName)) {
            UserAccountModel userAccount = mUserAccountMap.get(accountName);
            if (userAccount != null) {
                userAccount.receiverSizeLimit = receiversSizeLimit;
                userAccount.attachmentSizeLimit = attachmentSizeLimit;
            }
        }
        if (mDefaultUserAccount != null && mDefaultUserAccount.accountName.equals(accountName)) {
            mDefaultUserAccount.receiverSizeLimit = receiversSizeLimit;
            mDefaultUserAccount.attachmentSizeLimit = attachmentSizeLimit;
        }
        if (mCurrentUserAccount != null && mCurrentUserAccount.accountName.equals(accountName)) {
            mCurrentUserAccount.receiverSizeLimit = receiversSizeLimit;
            mCurrentUserAccount.attachmentSizeLimit = attachmentSizeLimit;
        }
    }

    @Override
    public boolean updateLoginComplete(String accountName) {
        // Persists the login success, then sets loginStatus to 1 on each cached copy; the method
        // returns true in every case.
        getDatasource().updateAccountLoginSuccess(accountName);
        if (mUserAccountMap.containsKey(accountName)) {
            UserAccountModel userAccount = mUserAccountMap.get(accountName);
            if (userAccount != null) {
                userAccount.loginStatus = 1;
            }
        }
        if (mDefaultUserAccount != null && mDefaultUserAccount.accountName.equals(accountName)) {
            mDefaultUserAccount.loginStatus = 1;
        }
        if (mCurrentUserAccount != null && mCurrentUserAccount.accountName.equals(accountName)) {
            mCurrentUserAccount.loginStatus = 1;
        }
        return true;
    }

    public UserAccountModel loadUserAccount(String accountName, boolean reload) {
        UserAccountModel userAccount = null;
        // A cache hit returns immediately unless reload is set; misses are not cached, so an
        // unknown name queries the datasource on every call.
        if (!reload && mUserAccountMap.containsKey(accountName)) {
            userAccount = mUserAccountMap.get(accountName);
            return userAccount;
        }
        if (getDatasource() == null) {
            userAccount = null;
        } else {
            userAccount = getDatasource().queryAccountByAccountName(accountName);
        }
        if (userAccount != null) {
            mUserAccountMap.put(accountName, userAccount);
        }
        return userAccount;
    }

    @Override
    public Object storeAccount(String accountName, AccountInfo accountInfo, boolean isFirstLogin) {
        return storeAccount(accountName, accountInfo, isFirstLogin, false);
    }

    @Override
    public Object storeAccount(String accountName, AccountInfo accountInfo, boolean isFirstLogin, boolean isRetry) {
        // The datasource row is stored under accountName, but the cached copy is looked up by
        // accountInfo.email; only the map entry is patched here, not the current or default
        // references.
        Account account = getDatasource().storeAccountInfo(accountName, accountInfo, isFirstLogin, isRetry);
        Logger2.debug("storeAccount info = " + accountInfo);
        if (mUserAccountMap.containsKey(accountInfo.email)) {
            UserAccountModel userAccount = mUserAccountMap.get(accountInfo.email);
            userAccount.setAccessToken(accountInfo.accessToken);
            userAccount.setRefreshToken(accountInfo.refreshToken);
            userAccount.nickName = accountInfo.nickname;
            userAccount.userId = accountInfo.userId;
            userAccount.uid = accountInfo.uid;
            userAccount.masterAccount = accountInfo.masterAccount;
            userAccount.isDefaultAccount = accountInfo.isDefaultAccount;
            userAccount.slaveType = accountInfo.SlaveType;
            // loginStatus becomes 1 for a retry and 2 otherwise; updateLoginComplete later sets it
            // to 1.
            userAccount.loginStatus = isRetry ? 1 : 2;
            userAccount.accountType = accountInfo.accountType;
            // The wk_* fields are overwritten only when wkInfo is present; otherwise the
            // previously cached values are kept.
            if (accountInfo.wkInfo != null) {
                userAccount.wk_signature = accountInfo.wkInfo.signature;
                userAccount.wk_openId = accountInfo.wkInfo.openId;
                userAccount.wk_appKey = accountInfo.wkInfo.appKey;
                userAccount.wk_domain = accountInfo.wkInfo.domain;
                userAccount.wk_nonce = accountInfo.wkInfo.nonce;
                userAccount.wk_timestamp = accountInfo.wkInfo.timestamp;
            }
            userAccount.loginType = accountInfo.loginType;
        }
        return account;
    }

    public void loadCurrentAccount() {
        // Replaces the cached reference without checking it, so a null result clears the current
        // account.
        mCurrentUserAccount = getDatasource() == null ? null : getDatasource().getCurrentUserAccount();
    }

    public void loadDefaultAccount() {
        // Same unconditional replacement for the default account; hasDefaultAccount relies on it.
        mDefaultUserAccount = getDatasource() == null ? null : getDatasource().getDefaultUserAccount();
    }

    @Override
    public void updateUserSelfInfo(String accountName, long attachmentSizeLimit, int rcptLimit) {
        // Writes the limits to the datasource, then mirrors them into the map entry and the
        // default and current references.
        getDatasource().updateUserSelfInfo(accountName, attachmentSizeLimit, rcptLimit);
        UserAccountModel userAccount = mUserAccountMap.get(accountName);
        if (userAccount != null) {
            userAccount.attachmentSizeLimit = attachmentSizeLimit;
            userAccount.receiverSizeLimit = rcptLimit;
        }
        if (mDefaultUserAccount != null && mDefaultUserAccount.accountName.equals(accountName)) {
            mDefaultUserAccount.attachmentSizeLimit = attachmentSizeLimit;
            mDefaultUserAccount.receiverSizeLimit = rcptLimit;
        }
        if (mCurrentUserAccount != null && mCurrentUserAccount.accountName.equals(accountName)) {
            mCurrentUserAccount.attachmentSizeLimit = attachmentSizeLimit;
            mCurrentUserAccount.receiverSizeLimit = rcptLimit;
        }
    }
}
