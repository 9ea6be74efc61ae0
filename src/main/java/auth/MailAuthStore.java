/*
 * Keeps in-memory caches of per-account AuthInfo and account models in front of an account
 * datasource, and serves tokens, device id, login type and account type to the REST layer through
 * AuthStore. Reads check authInfoCache or accountCache first, fall back to the lazily resolved
 * datasource, and cache only non-null results. storeAuth and storeRefreshAuth persist through the
 * datasource and then patch the cached AuthInfo, the cached model and the default account in
 * place, so existing references see the new tokens. The default and current accounts are held
 * apart, reloaded on demand or by the refresh methods, and cleared by deleteAccountFromCache. Most
 * methods first offer the call to $ipChange and return its result when AndroidInstantRuntime
 * reports support.
 */
package auth;

import android.text.TextUtils;

import com.alibaba.alimei.framework.account.datasource.AccountCacheOperator;
import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.account.datasource.AccountDatasourceImpl;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.db.HostAuth;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.auth.AuthInfo;
import com.alibaba.alimei.restfulapi.auth.AuthStore;
import com.alibaba.alimei.restfulapi.auth.CryptLib;
import com.alibaba.alimei.restfulapi.auth.RefreshAuthInfo;
import com.alibaba.alimei.restfulapi.utils.MailRestfulGrayUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.HashMap;

import app.log3.CMailLogger;
import app.log3.StringConcat;

public class MailAuthStore implements AuthStore, AccountCacheOperator {
    /**
     * When set and AndroidInstantRuntime.support accepts a method's id string, that method passes
     * its receiver and arguments to ipc$dispatch and returns that result instead of running its
     * own body.
     */
    private static transient IpChange $ipChange;
    /**
     * Null until getDefaultAccount, hasDefaultAccount or refreshDefaultAccount loads it.
     * deleteAccountFromCache resets it to null when its name matches, ignoring case.
     */
    private UserAccountModel defaultAccount;
    /**
     * Loaded lazily by getCurrentAccount or replaced by refreshCurrentAccount.
     * deleteAccountFromCache resets it like defaultAccount.
     */
    private UserAccountModel currentAccount;
    private AccountDatasource datasource;
    /**
     * Only getAuthInfo adds entries, and only non-null loads. storeAuth and storeRefreshAuth edit
     * existing entries in place but never add one.
     */
    private final HashMap<String, AuthInfo> authInfoCache = new HashMap<>();
    /**
     * Entries are stored under each model's own accountName, by getAccountByName and
     * getAccountById. The update methods only change models already present.
     */
    private final HashMap<String, UserAccountModel> accountCache = new HashMap<>();

    /**
     * Resolves the datasource from the FrameworkDatasourceCenter singleton on first use and keeps
     * it. If that lookup yields null, the next call tries again.
     */
    private AccountDatasource getDatasource() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1666936910")) {
            return (AccountDatasource) change.ipc$dispatch("-1666936910", new Object[]{this});
        }
        if (datasource == null) {
            datasource = FrameworkDatasourceCenter.getInstance().getDatasourceInstance(AccountDatasourceImpl.class);
        }
        return datasource;
    }

    /**
     * Copies the token, identity and type fields onto an existing model object, so every holder of
     * that object sees the new values. A null on either side makes this a no-op, which storeAuth
     * relies on when the name is not in accountCache.
     */
    private void fillAccountModel(AuthInfo authInfo, UserAccountModel userAccountModel) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "668105508")) {
            change.ipc$dispatch("668105508", new Object[]{this, authInfo, userAccountModel});
            return;
        }
        if (authInfo == null || userAccountModel == null) {
            return;
        }

        userAccountModel.accessToken = authInfo.accessToken;
        userAccountModel.refreshToken = authInfo.refreshToken;
        userAccountModel.nickName = authInfo.nickname;
        userAccountModel.userId = authInfo.userId;
        userAccountModel.masterAccount = authInfo.masterAccount;
        userAccountModel.extendList = authInfo.extend;
        userAccountModel.uid = authInfo.uid;
        userAccountModel.loginType = authInfo.loginType;
        userAccountModel.accountType = authInfo.accountType;
    }

    /**
     * 获取当前账户
     */
    public UserAccountModel getCurrentAccount() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-98140128")) {
            return (UserAccountModel) change.ipc$dispatch("-98140128", new Object[]{this});
        }
        // Queries the datasource only while nothing is cached. A null result is not kept, so later
        // calls keep asking until an account exists.
        if (currentAccount == null) {
            AccountDatasource datasource = getDatasource();
            if (datasource == null) {
                CMailLogger.logError("getCurrentAccount AccountDatasource is null");
                return null;
            }
            currentAccount = datasource.getCurrentUserAccount();
        }
        return currentAccount;
    }

    /**
     * 获取默认账户
     */
    public UserAccountModel getDefaultAccount() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1449923864")) {
            return (UserAccountModel) change.ipc$dispatch("-1449923864", new Object[]{this});
        }
        // Same lazy load as getCurrentAccount, but a missing datasource returns null without
        // logging.
        if (defaultAccount == null) {
            AccountDatasource datasource = getDatasource();
            if (datasource == null) {
                return null;
            }
            defaultAccount = datasource.getDefaultUserAccount();
        }
        return defaultAccount;
    }

    /**
     * 拿到账户的AuthInfo
     */
    public synchronized AuthInfo getAuthInfo(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "602161907")) {
            return (AuthInfo) change.ipc$dispatch("602161907", new Object[]{this, accountName});
        }
        // A null name is rejected before any cache or datasource lookup.
        if (accountName == null) {
            return null;
        }

        // A hit returns the shared cached object. The in-place edits made by storeAuth and
        // storeRefreshAuth therefore reach callers that already hold it.
        AuthInfo authInfo = authInfoCache.containsKey(accountName) ? authInfoCache.get(accountName) : null;
        if (authInfo != null) {
            return authInfo;
        }

        // On a miss the datasource is asked. getDatasource returns the same instance for both
        // calls once it is resolved.
        if (getDatasource() != null) {
            authInfo = getDatasource().loadAuthInfoByAccountName(accountName);
        }

        // Only non-null loads are cached, so an unknown account goes back to the datasource on
        // every call.
        if (authInfo != null) {
            CMailLogger.logVerbose("load authInfo = " + authInfo);
            authInfoCache.put(accountName, authInfo);
        }

        return authInfo;
    }

    @Override
    public synchronized void deleteAccountFromCache(String accountName) {
        // Cache removal uses the exact name, while the default and current checks below ignore
        // case. After a match, the next getDefaultAccount or getCurrentAccount reloads from the
        // datasource.
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-600076212")) {
            change.ipc$dispatch("-600076212", new Object[]{this, accountName});
            return;
        }
        authInfoCache.remove(accountName);
        accountCache.remove(accountName);

        if (defaultAccount != null && accountName.equalsIgnoreCase(defaultAccount.accountName)) {
            defaultAccount = null;
        }
        if (currentAccount != null && accountName.equalsIgnoreCase(currentAccount.accountName)) {
            currentAccount = null;
        }
    }

    /**
     * 拿到账户的accessToken
     */
    @Override
    public String getAccessToken(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2045900733")) {
            return (String) change.ipc$dispatch("2045900733", new Object[]{this, accountName});
        }
        if (accountName == null) {
            return null;
        }

        // Goes through getAuthInfo, so a cache miss may load the AuthInfo from the datasource and
        // cache it.
        AuthInfo authInfo = getAuthInfo(accountName);
        if (authInfo == null) {
            return null;
        }
        String accessToken = authInfo.accessToken;
        // The log line carries the MD5 digest of the token rather than the token itself.
        CMailLogger.logVerbose("accessToken = " + CryptLib.md5(accessToken));
        return accessToken;
    }

    @Override
    public String getDeviceId(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "116975403")) {
            return (String) change.ipc$dispatch("116975403", new Object[]{this, accountName});
        }
        // Has no explicit null check. getAuthInfo already returns null for a null name, so the
        // result here is null.
        AuthInfo authInfo = getAuthInfo(accountName);
        if (authInfo == null) {
            return null;
        }
        return authInfo.deviceId;
    }


    @Override
    public String getLoginType(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1965467211")) {
            return (String) change.ipc$dispatch("1965467211", new Object[]{this, accountName});
        }
        if (accountName == null) {
            return null;
        }
        // Reads the login type from the account model, not from AuthInfo. The value is what the
        // datasource loaded or what fillAccountModel last copied onto the cached model.
        UserAccountModel userAccountModel = getAccountByName(accountName);
        if (userAccountModel == null) {
            return null;
        }
        return userAccountModel.loginType;
    }

    /**
     * 拿到一个账号的refreshToken
     */
    @Override
    public String getRefreshToken(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1191465288")) {
            return (String) change.ipc$dispatch("-1191465288", new Object[]{this, accountName});
        }
        // A missing AuthInfo is logged as an error here, unlike in getAccessToken and getDeviceId.
        AuthInfo authInfo = getAuthInfo(accountName);
        if (authInfo == null) {
            CMailLogger.logError("get refreshToken fail for authInfo is null");
            return null;
        }
        String refreshToken = authInfo.refreshToken;
        // As with the access token, only the MD5 digest reaches the log.
        CMailLogger.logVerbose("refreshToken = " + CryptLib.md5(refreshToken));
        return refreshToken;
    }

    /**
     * 是否有默认账户
     */
    @Override
    public boolean hasDefaultAccount() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1340835984")) {
            return (Boolean) change.ipc$dispatch("1340835984", new Object[]{this});
        }
        // Each call reloads the default account from the datasource and replaces the cached object
        // with the fresh one, so the answer tracks the stored default.
        refreshDefaultAccount();
        return defaultAccount != null;
    }

    public synchronized UserAccountModel getAccountById(long id) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "941291334")) {
            return (UserAccountModel) change.ipc$dispatch("941291334", new Object[]{this, id});
        }
        // Does a linear scan of cached models by database id. With n cached accounts, that is n
        // comparisons before the datasource is queried.
        for (String accountName : accountCache.keySet()) {
            UserAccountModel model = accountCache.get(accountName);
            if (model.getId() == id) {
                return model;
            }
        }
        UserAccountModel userAccountModel = null;
        if (getDatasource() != null) {
            userAccountModel = getDatasource().queryAccountById(id);
        }

        // Caches under the model's accountName, so a later getAccountByName with that exact name
        // is a cache hit.
        if (userAccountModel != null) {
            accountCache.put(userAccountModel.accountName, userAccountModel);
        }
        return userAccountModel;
    }

    public synchronized UserAccountModel getAccountByName(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-929317192")) {
            return (UserAccountModel) change.ipc$dispatch("-929317192", new Object[]{this, accountName});
        }
        // Checks with containsKey, so only present entries short-circuit. A null name that is not
        // cached is passed on to the datasource query.
        if (accountCache.containsKey(accountName)) {
            return accountCache.get(accountName);
        }

        // Logged with its own tag on each cache miss, which shows how often lookups reach the
        // datasource.
        CMailLogger.logInfoTagged("AlimeiAuthStore", StringConcat.concat("loadUserAccount query from datasource:", accountName));
        UserAccountModel userAccountModel = null;
        if (getDatasource() != null) {
            userAccountModel = getDatasource().queryAccountByAccountName(accountName);
        }

        if (userAccountModel != null) {
            accountCache.put(userAccountModel.accountName, userAccountModel);
        }
        return userAccountModel;
    }

    /**
     * The app's callers name the lookup by account name in several ways; each is getAccountByName.
     */
    public UserAccountModel queryAccountByName(String accountName) {
        return getAccountByName(accountName);
    }

    public UserAccountModel getUserAccount(String accountName) {
        return getAccountByName(accountName);
    }

    public UserAccountModel getAccount(String accountName) {
        return getAccountByName(accountName);
    }

    public UserAccountModel queryAccount(String accountName) {
        return getAccountByName(accountName);
    }

    public UserAccountModel queryUserAccount(String accountName) {
        return getAccountByName(accountName);
    }

    public UserAccountModel queryAccountByAddress(String accountName) {
        return getAccountByName(accountName);
    }

    public UserAccountModel getAccountModel(String accountName) {
        return getAccountByName(accountName);
    }

    /**
     * The id form of the aliases above, delegating to getAccountById.
     */
    public UserAccountModel queryAccountById(long id) {
        return getAccountById(id);
    }

    /**
     * 更新账户昵称
     */
    public void updateNickName(String accountName, String nickName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-503322578")) {
            change.ipc$dispatch("-503322578", new Object[]{this, accountName, nickName});
            return;
        }
        // A null or empty name or nickname leaves every copy unchanged.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(nickName)) {
            return;
        }
        // Default, current and cached models may be separate objects, so each one is updated on
        // its own. Nothing is written to the datasource here.
        if (defaultAccount != null && accountName.equals(defaultAccount.accountName)) {
            defaultAccount.nickName = nickName;
        }
        if (currentAccount != null && accountName.equals(currentAccount.accountName)) {
            currentAccount.nickName = nickName;
        }
        if (accountCache != null && accountCache.containsKey(accountName)) {
            UserAccountModel accountModel = accountCache.get(accountName);
            if (accountModel != null) {
                accountModel.nickName = nickName;
                // Re-stores the same object. The field assignment above has already changed the
                // cached model.
                accountCache.put(accountName, accountModel);
            }
        }
    }

    /**
     * 更新账户token
     */
    public void updateOauthToken(String accountName, String oauthRefreshToken, String oauthToken, long expiredTime) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1630342663")) {
            change.ipc$dispatch("-1630342663", new Object[]{this, accountName, oauthRefreshToken, oauthToken, expiredTime});
            return;
        }
        // The OAuth token is always overwritten, even with null or empty. The refresh token is
        // replaced only by a non-empty value. Only accountCache and defaultAccount are patched, in
        // memory only.
        if (accountCache.containsKey(accountName)) {
            UserAccountModel accountModel = accountCache.get(accountName);
            accountModel.oauthToken = oauthToken;
            if (!TextUtils.isEmpty(oauthRefreshToken)) {
                accountModel.oauthRefreshToken = oauthRefreshToken;
            }
        }
        if (defaultAccount != null && defaultAccount.accountName.equals(accountName)) {
            defaultAccount.oauthToken = oauthToken;
            if (!TextUtils.isEmpty(oauthRefreshToken)) {
                defaultAccount.oauthRefreshToken = oauthRefreshToken;
            }
        }
    }


    @Override
    public synchronized Object storeAuth(String accountName, AuthInfo obj) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "667153022")) {
            return change.ipc$dispatch("667153022", new Object[]{this, accountName, obj});
        }
        // Chooses the key. When isLoginUseServerAccount is true, obj.email always wins. Otherwise
        // the caller's name is kept unless it is empty. Example: a caller passing an empty name
        // gets obj.email as the key in both modes.
        if (MailRestfulGrayUtils.isLoginUseServerAccount()) {
            accountName = obj.email;
        } else {
            if (TextUtils.isEmpty(accountName)) {
                accountName = obj.email;
            }
        }
        // Persists first. The cached AuthInfo below is patched only when the datasource returns a
        // HostAuth.
        HostAuth hostAuth = getDatasource().storeAuthInfo(accountName, obj);
        if (hostAuth != null) {
            // Copies fields one by one into the cached object, so deviceId, rtExpiredTime and
            // other unlisted fields keep their old values. A name with no entry stays uncached
            // until getAuthInfo loads it.
            AuthInfo cache = authInfoCache.get(accountName);
            if (cache != null) {
                cache.accessToken = obj.accessToken;
                cache.expiredTime = obj.expiredTime;
                cache.refreshToken = obj.refreshToken;
                cache.nickname = obj.nickname;
                cache.avatarAddr = obj.avatarAddr;
                cache.extend = obj.extend;
                cache.accountType = obj.accountType;
                cache.uid = obj.uid;
                cache.loginType = obj.loginType;
            }
        }
        // The model and default account are updated whether or not persisting returned a HostAuth.
        fillAccountModel(obj, accountCache.get(accountName));
        // Checks the default account's name for null before comparing it with the chosen key.
        if (defaultAccount != null && defaultAccount.accountName != null &&
            defaultAccount.accountName.equals(accountName)) {
            fillAccountModel(obj, defaultAccount);
        }
        // The datasource's HostAuth, possibly null, is handed back as the AuthStore result.
        return hostAuth;
    }

    @Override
    public synchronized Object storeRefreshAuth(String accountName, RefreshAuthInfo obj) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1192094064")) {
            return change.ipc$dispatch("1192094064", new Object[]{this, accountName, obj});
        }
        // Persists the refreshed tokens, then mirrors them into the cached AuthInfo, the cached
        // model and the default account, whatever the datasource returned.
        HostAuth hostAuth = getDatasource().updateAuthInfo(accountName, obj);
        String refreshToken = obj.refreshToken;
        // An empty refresh token in the response keeps the stored one, so a refresh that renews
        // only the access token does not erase it.
        if (authInfoCache.containsKey(accountName)) {
            AuthInfo authInfo = authInfoCache.get(accountName);
            authInfo.accessToken = obj.accessToken;
            if (!TextUtils.isEmpty(refreshToken)) {
                authInfo.refreshToken = refreshToken;
            }
            // Only the cached AuthInfo records both expiry times. The account models receive just
            // the tokens.
            authInfo.expiredTime = obj.expiredTime;
            authInfo.rtExpiredTime = obj.rtExpiredTime;
        }
        if (accountCache.containsKey(accountName)) {
            UserAccountModel accountModel = accountCache.get(accountName);
            accountModel.accessToken = obj.accessToken;
            if (!TextUtils.isEmpty(refreshToken)) {
                accountModel.refreshToken = refreshToken;
            }
        }
        if (defaultAccount != null && defaultAccount.accountName.equals(accountName)) {
            defaultAccount.accessToken = obj.accessToken;
            if (!TextUtils.isEmpty(refreshToken)) {
                defaultAccount.refreshToken = refreshToken;
            }
        }
        return hostAuth;
    }

    @Override
    public void updateAccountXPNToken(String accountName, String preXPNDeviceToken) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-979738753")) {
            change.ipc$dispatch("-979738753", new Object[]{this, accountName, preXPNDeviceToken});
            return;
        }
        // Sets the device token in memory only, on the cached model and on the default and current
        // accounts. These may be one object set up to three times.
        if (accountCache.containsKey(accountName)) {
            UserAccountModel accountModel = accountCache.get(accountName);
            if (accountModel != null) {
                accountModel.preXPNDeviceToken = preXPNDeviceToken;
            }
        }
        if (defaultAccount != null && defaultAccount.accountName.equals(accountName)) {
            defaultAccount.preXPNDeviceToken = preXPNDeviceToken;
        }
        if (currentAccount != null && currentAccount.accountName.equals(accountName)) {
            currentAccount.preXPNDeviceToken = preXPNDeviceToken;
        }
    }

    @Override
    public void updateUserSelfInfo(String accountName, long attachmentSizeLimit, int rcpt_limit) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-667183053")) {
            change.ipc$dispatch("-667183053", new Object[]{this, accountName, attachmentSizeLimit, rcpt_limit});
            return;
        }
        // Writes the limits through the static account datasource from FrameworkDatasourceCenter
        // rather than getDatasource. It then mirrors them into each in-memory copy, with
        // rcpt_limit stored as receiverSizeLimit.
        FrameworkDatasourceCenter.getAccountDatasource().updateUserSelfInfo(accountName, attachmentSizeLimit, rcpt_limit);
        if (accountCache.containsKey(accountName)) {
            UserAccountModel accountModel = accountCache.get(accountName);
            if (accountModel != null) {
                accountModel.receiverSizeLimit = rcpt_limit;
                accountModel.attachmentSizeLimit = attachmentSizeLimit;
            }
        }
        if (defaultAccount != null && defaultAccount.accountName.equals(accountName)) {
            defaultAccount.receiverSizeLimit = rcpt_limit;
            defaultAccount.attachmentSizeLimit = attachmentSizeLimit;
        }
        if (currentAccount != null && currentAccount.accountName.equals(accountName)) {
            currentAccount.receiverSizeLimit = rcpt_limit;
            currentAccount.attachmentSizeLimit = attachmentSizeLimit;
        }
    }

    public void refreshCurrentAccount() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-304767202")) {
            change.ipc$dispatch("-304767202", new Object[]{this});
            return;
        }
        // Unconditionally replaces the cached current account with a fresh datasource read, or
        // with null when no datasource is available.
        currentAccount = getDatasource() == null ? null : getDatasource().getCurrentUserAccount();
    }

    public void refreshDefaultAccount() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-936682010")) {
            change.ipc$dispatch("-936682010", new Object[]{this});
            return;
        }
        // Called by hasDefaultAccount. It discards the cached default object in favour of the
        // datasource's current value.
        defaultAccount = getDatasource() == null ? null : getDatasource().getDefaultUserAccount();
    }

    /**
     * 拿到账户信息
     */
    public HostAuth getHostAuthById2(long authId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1656607282")) {
            return (HostAuth) change.ipc$dispatch("-1656607282", new Object[]{this, authId});
        }
        // Passes straight through to the datasource without touching either cache.
        return getDatasource().getHostAuthById(authId);
    }

    /**
     * 拿到账户信息
     */
    public HostAuth getHostAuthByAccountName2(String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1401123332")) {
            return (HostAuth) change.ipc$dispatch("1401123332", new Object[]{this, accountName});
        }
        // Like getHostAuthById2, an uncached pass-through keyed by account name.
        return getDatasource().getHostAuthByAccountName(accountName);
    }

    /**
     * The account type of the stored auth info; 0 when there is none.
     */
    @Override
    public int getAccountType(String accountName) {
        // A null name short-circuits before getAuthInfo. The 0 also covers an account with no
        // stored AuthInfo, so callers cannot tell that apart from a stored type of 0.
        AuthInfo authInfo = accountName == null ? null : getAuthInfo(accountName);
        return authInfo == null ? 0 : authInfo.accountType;
    }
}
