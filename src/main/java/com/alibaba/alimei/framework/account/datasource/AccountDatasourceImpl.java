/*
 * Keeps mail accounts in the "account" table and their login tokens in the "HostAuth" table of one
 * SQLite database, linking them both ways: an account row points at its auth row through
 * hostAuthKeyRecv and hostAuthKeySend, and the auth row points back through accountKey. Tokens and
 * passwords are encrypted before they are written and decrypted as they are read; the token
 * helpers change the passed object in place, so writers save the plaintext first and put it back
 * afterwards. Lookups turn rows into UserAccountModel through buildUserAccountModel, which for
 * account types 0 and 1 takes its tokens from HostAuth and, in strict mode, drops accounts that
 * hold no credentials. Multi-row writes run in a transaction under the shared
 * FrameworkConfigure.sDBLocker and keep the isDefault and isCurrent flags in step, promoting
 * another account when the default one goes. Some changes are also pushed to the auth store from
 * FrameworkFacade, and listeners are told through FrameworkEntry.
 */
package com.alibaba.alimei.framework.account.datasource;

import android.database.SQLException;
import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.db.Account;
import com.alibaba.alimei.framework.db.AutoTryTaskDatasource;
import com.alibaba.alimei.framework.db.FrameworkConfigure;
import com.alibaba.alimei.framework.db.HostAuth;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.AccountExtend;
import com.alibaba.alimei.restfulapi.auth.AuthInfo;
import com.alibaba.alimei.restfulapi.auth.RefreshAuthInfo;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;

import app.account.api.FrameworkEntry;
import app.account.api.FrameworkFacade;

import auth.MailAuthStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util4.CollectionUtils2;
import app.util4.StringUtils2;

import app.log3.StringConcat;

import app.crypto2.EncryptHelper;

import app.log3.CMailLogger;

/**
 * 与账号相关的数据库操作
 */
public class AccountDatasourceImpl extends BaseDatasource implements AccountDatasource {

    /**
     * Log tag passed to every tagged log call in this class, including those in the static
     * helpers.
     */
    private static final String TAG = "AccountDatasourceImpl";

    /**
     * Returns the same name that most Select, Update and Delete calls here pass as a literal;
     * saveOAuthToken, updateUserSelfInfo, updateAccountNickName and updateAccountXPNToken go
     * through this method instead, so both spellings reach the same database.
     */
    @Override
    protected String getDatabaseName() {
        return "almfwork.db";
    }

    private static String[] UserHostAuthColumnsName = new String[] {
            "_id",
            "accountKey",
            "accessToken",
            "refreshToken",
            "userId",
            "nickname",
            "deviceId",
            "expiredTime",
            "masterAccount",
            "login_type",
            "uid",
            "deviceId"
    };

    /**
     * Column projection for the lookups whose rows are turned into UserAccountModel; it includes
     * accountType and hostAuthKeyRecv, which buildUserAccountModel needs to pick its branch and to
     * find the linked HostAuth row, plus every secret column that the builder decrypts.
     */
    private static String[] UserAccountColumnsName = new String[] {
            "_id",
            "isDefault",
            "hostAuthKeyRecv",
            "hostAuthKeySend",
            "emailAddress",
            "displayName",
            "signature",
            "accountType",
            "incoming_password",
            "incoming_port",
            "incoming_server",
            "incoming_ssl",
            "smtp_password",
            "smtp_server",
            "smtp_ssl",
            "smtp_port",
            "oauth_token",
            "oauth_refresh_token",
            "oauth_expires",
            "oauth_last_refresh_time",
            "login_user_name",
            "host_server",
            "ssl",
            "password",
            "protocol_version",
            "attachmentSizeLimit",
            "receiverSizeLimit",
            "preXPNDeviceToken",
            "login_type",
            "user_domain",
            "sortKey"
    };

    /**
     * Creates the account row for a freshly stored HostAuth, or relinks an existing row with the
     * same email to it, then returns the built model with the HostAuth's in-memory tokens. The
     * method is synchronized on the instance, and its writes are also serialized on the shared
     * static lock in one transaction, so the row, the default flag and the HostAuth back-link
     * change together or not at all.
     */
    @Override
    public synchronized UserAccountModel insertAccountWithHostAuth(String accountName, boolean isDefault, HostAuth hostAuth) {
        // Two default policies: when the configuration makes the first account default, the new
        // account is default only if no usable default exists yet; otherwise the caller's flag
        // wins, but it is forced to true when no row carries isDefault at all.
        boolean isAlimeiConfigDefaultAccount = AlimeiResfulApi.getConfiguration().isFirstAccountDefault();
        boolean newAccountIsDefault = false;
        if (!isAlimeiConfigDefaultAccount) {
            newAccountIsDefault = isDefault;
            if (!isDefault) {
                Select st = new Select(Account.class, "almfwork.db", "account");
                st.where("isDefault=?", new Object[]{Boolean.TRUE});
                if (!st.isExist()) {
                    newAccountIsDefault = true;
                }
            }
        } else {
            // getDefaultUserAccount builds in strict mode, so a default row whose credentials are
            // gone counts as missing here and the new account then becomes default.
            UserAccountModel userAccount = getDefaultUserAccount();
            if (userAccount != null) {
                newAccountIsDefault = false;
            } else {
                newAccountIsDefault = true;
            }
        }

        CMailLogger.logInfoTagged(TAG, StringUtils2.concatStrings(
                "insert accountName: ", accountName,
                ", default: ", String.valueOf(newAccountIsDefault)));

        // The lookup matches case-insensitively, so a name differing only in letter case finds the
        // existing row; it runs before the lock is taken and loads only _id and emailAddress.
        Select st = new Select(Account.class, "almfwork.db", "account");
        st.addColumns("_id", "emailAddress");
        st.where("emailAddress=?  COLLATE NOCASE", new Object[]{accountName});
        Account account = (Account) st.executeSingle();

        UserAccountModel userAccount = null;
        // This static lock is shared with the other locked writers in the class, so it serializes
        // them across instances, which the instance-level synchronized alone would not.
        synchronized (FrameworkConfigure.sDBLocker) {
            try {
                beginTransaction();
                // An id of -1 is treated the same as no row: a new account is created.
                if (account == null || account.mId == -1) {
                    account = new Account();
                    // Send and receive keys both point at the one HostAuth row; the email, login
                    // name and sender address come from hostAuth.login, not from accountName.
                    account.mHostAuthKeySend = account.mHostAuthKeyRecv = hostAuth.mId;
                    account.mDisplayName = hostAuth.nickName;
                    account.mEmailAddress = account.loginUserName = hostAuth.login;
                    account.mIsDefault = newAccountIsDefault;
                    account.mSyncInterval = -2;
                    account.notifyCalendarOn = 1;
                    account.notifyCallOn = 1;
                    account.notifyMailOn = 1;
                    account.senderAddress = hostAuth.login;
                    account.accountType = hostAuth.accountType;
                    account.extend = hostAuth.extend;
                    // The id returned by the save becomes account.mId; it is used for the HostAuth
                    // back-link below and to exclude this row when other defaults are cleared.
                    account.mId = AlimeiOrm.save("almfwork.db", "account", account);
                    CMailLogger.logInfo("account.mId-2:" + account.mId);

                    // Writes the new account id into the HostAuth row so the auth record can be
                    // traced back to its account.
                    Update idUpdate = new Update(HostAuth.class, "almfwork.db", "HostAuth");
                    idUpdate.where("_id=?", new Object[]{hostAuth.mId});
                    idUpdate.addUpdateColumn("accountKey", account.mId);
                    idUpdate.execute();
                } else {
                    // Existing row: only the HostAuth keys, display name, default flag, extend and
                    // account type are rewritten; email, passwords, servers and other columns keep
                    // their stored values.
                    CMailLogger.logInfo("account.mId-1:" + account.mId);
                    Update updateAccount = new Update(Account.class,
                            "almfwork.db", "account");
                    updateAccount.addUpdateColumn("hostAuthKeyRecv", hostAuth.mId);
                    updateAccount.addUpdateColumn("hostAuthKeySend", hostAuth.mId);
                    updateAccount.addUpdateColumn("displayName", hostAuth.nickName);
                    updateAccount.addUpdateColumn("isDefault", newAccountIsDefault);
                    updateAccount.addUpdateColumn("extend", hostAuth.extend);
                    updateAccount.addUpdateColumn("accountType", hostAuth.accountType);
                    updateAccount.where("_id=?", new Object[]{account.mId});
                    updateAccount.execute();
                    // The in-memory row was loaded with only _id and emailAddress, so the new keys
                    // and default flag are copied into it for buildUserAccountModel below.
                    account.mHostAuthKeySend = account.mHostAuthKeyRecv = hostAuth.mId;
                    account.mIsDefault = newAccountIsDefault;
                }

                account.dump();

                // Other rows lose isDefault only when the caller asked for default and the
                // first-account policy is off; "_id!=?" reaches every other row in the table.
                if (!isAlimeiConfigDefaultAccount && isDefault) {
                    Update updateAccount = new Update(Account.class,
                            "almfwork.db", "account");
                    updateAccount.addUpdateColumn("isDefault", Boolean.FALSE);
                    updateAccount.where("_id!=?", new Object[]{account.mId});
                    updateAccount.execute();
                }
                // Strict build: for types 0 and 1 it reads the linked HostAuth from the table and
                // decrypts it; the tokens are then replaced by the values held in hostAuth so the
                // caller gets exactly what was passed in.
                userAccount = buildUserAccountModel(account, true);
                userAccount.accessToken = hostAuth.accessToken;
                userAccount.refreshToken = hostAuth.refreshToken;
                userAccount.expiresTime = hostAuth.expiredTime;

                // Writes the back-link again using the built model's id, which is account.mId from
                // either branch above.
                Update idUpdate = new Update(HostAuth.class, "almfwork.db", "HostAuth");
                idUpdate.addUpdateColumn("accountKey", userAccount.getId());
                idUpdate.where("_id=?", new Object[]{hostAuth.mId});
                idUpdate.execute();
                setTransactionSuccessful();
            } catch (SQLException e) {
                CMailLogger.logErrorThrowable("insertAccountWithHostAuth", e);
                throw e;
            } finally {
                endTransaction();
            }
        }

        return userAccount;
    }

    /**
     * Null name gives null without a query; otherwise the first case-insensitive email match is
     * built in strict mode, so an account lacking credentials also yields null.
     */
    @Override
    public UserAccountModel queryAccountByAccountName(String accountName) {
        if (accountName == null) {
            CMailLogger.logInfoTagged(TAG, "==queryAccountByAccountName==> accountName == null");
            return null;
        }

        Select st = new Select(Account.class, "almfwork.db", "account");
        st.addColumns(UserAccountColumnsName);
        st.where("emailAddress=? COLLATE NOCASE", new Object[]{accountName});
        st.limit("0, 1");

        Account account = (Account) st.executeSingle();

        CMailLogger.logInfoTagged(TAG, StringConcat.concat(
                "==queryAccountByAccountName==> accountName: ",
                accountName, ", account is empty: ", String.valueOf(account == null)));

        return buildUserAccountModel(account, true);
    }

    /**
     * Same strict build as the name lookup, keyed by row id; an unknown id or an account without
     * credentials gives null.
     */
    @Override
    public UserAccountModel queryAccountById(long id) {
        Select st = new Select(Account.class, "almfwork.db", "account");
        st.addColumns(UserAccountColumnsName);
        st.where("_id=?", new Object[]{id});
        st.limit("0, 1");
        return buildUserAccountModel((Account) st.executeSingle(), true);
    }

    /**
     * Picks the default among accounts linked to a HostAuth (key not -1). Example: with one linked
     * row that row is returned whatever its isDefault; with three linked rows only one flagged
     * isDefault qualifies, and if none is flagged the result is null. The strict build can still
     * turn the found row into null.
     */
    @Override
    public UserAccountModel getDefaultUserAccount() {
        Select st = new Select(Account.class, "almfwork.db", "account");
        st.addColumns(UserAccountColumnsName);

        st.where("hostAuthKeyRecv != ?", new Object[]{-1});
        if (st.count() > 1) {
            st.and("isDefault=?", new Object[]{Boolean.TRUE});
        }
        st.limit("0, 1");

        Account account = (Account) st.executeSingle();

        if (account != null) {
            return buildUserAccountModel(account, true);
        }

        return null;
    }

    /**
     * Prefers the row flagged isCurrent; only when no such row exists does it fall back to the
     * default. A current row that fails the strict build returns null rather than the default.
     */
    @Override
    public UserAccountModel getCurrentUserAccount() {
        Account current = getCurrentAccount();
        if (current != null) {
            return buildUserAccountModel(current, true);
        }

        return getDefaultUserAccount();
    }

    /**
     * Returns null when the id is unknown or the column is null; only the tagSyncKey column is
     * loaded.
     */
    @Override
    public String getTagSyncKey(long accountId) {
        Select st = new Select(Account.class, "almfwork.db", "account");
        st.addColumn("tagSyncKey");
        st.where("_id=?", new Object[]{accountId});
        Account account = (Account) st.executeSingle();
        if (account != null && account.mTagSyncKey != null) {
            return account.mTagSyncKey;
        }

        return null;
    }

    /**
     * Single-column write under the shared lock without a transaction; an unknown id changes no
     * row.
     */
    @Override
    public void updateTagSyncKey(long accountId, String tagSyncKey) {
        synchronized (FrameworkConfigure.sDBLocker) {
            Update updateAccount = new Update(Account.class, "almfwork.db", "account");
            updateAccount.addUpdateColumn("tagSyncKey", tagSyncKey);
            updateAccount.where("_id=?", new Object[]{accountId});
            updateAccount.execute();
        }
    }

    /**
     * Returns null when the id is unknown or no account sync key is stored.
     */
    @Override
    public String getAccountSyncKey(long accountId) {
        Select st = new Select(Account.class, "almfwork.db", "account");
        st.addColumn("syncKey");
        st.where("_id= ?", new Object[]{accountId});
        Account account = (Account) st.executeSingle();
        if (account != null && account.mSyncKey != null) {
            return account.mSyncKey;
        }

        return null;
    }

    /**
     * Single-column write under the shared lock; an unknown id changes no row.
     */
    @Override
    public void updateAccountSyncKey(long accountId, String syncKey) {
        synchronized (FrameworkConfigure.sDBLocker) {
            Update updateAccount = new Update(Account.class, "almfwork.db", "account");
            updateAccount.addUpdateColumn("syncKey", syncKey);
            updateAccount.where("_id=?", new Object[]{accountId});
            updateAccount.execute();
        }
    }

    @Override
    public UserAccountModel queryAccountByAccountNameOrMasterName(String accountName) {
        if (accountName == null) {
            CMailLogger.logInfoTagged(TAG,
                    "==queryAccountByAccountNameOrMasterName==> accountName == null");
            return null;
        }

        HostAuth auth = getHostAuthByMasterAccount(accountName);
        if (auth != null) {
            Select st = new Select(Account.class, "almfwork.db", "account");
            st.addColumns(UserAccountColumnsName);
            st.columnAnd("_id", auth.accountKey);
            st.limit("0, 1");

            Account account = (Account) st.executeSingle();

            CMailLogger.logInfoTagged(TAG, StringConcat.concat(
                    "==queryAccountByAccountNameOrMasterName==> ", String.valueOf(account == null)));

            return buildUserAccountModel(account, true);
        }

        return null;
    }

    /**
     * Loads every HostAuth column and decrypts both tokens; mId is set to the requested id. A
     * found row with an empty security key makes decryptToken throw IllegalStateException; a
     * missing row returns null.
     */
    @Override
    public HostAuth getHostAuthById(long hostAuthId) {
        Select st = new Select(HostAuth.class, "almfwork.db", "HostAuth");
        st.where("_id=?", new Object[]{hostAuthId});
        HostAuth auth = (HostAuth) st.executeSingle();
        if (auth != null) {
            auth.mId = hostAuthId;
        }

        decryptToken(auth);
        return auth;
    }

    /**
     * Loads only login, the two tokens and masterAccount; _id is not in the projection, so mId is
     * filled from the argument.
     */
    @Override
    public HostAuth getSimpleHostAuthById(long hostAuthId) {
        Select st = new Select(HostAuth.class, "almfwork.db", "HostAuth");
        st.addColumns("login", "accessToken", "refreshToken", "masterAccount");
        st.where("_id=?", new Object[]{hostAuthId});
        HostAuth auth = (HostAuth) st.executeSingle();
        if (auth != null) {
            auth.mId = hostAuthId;
        }

        decryptToken(auth);
        return auth;
    }

    /**
     * Exact match on masterAccount; if several rows match, executeSingle returns one of them,
     * decrypted.
     */
    @Override
    public HostAuth getHostAuthByMasterAccount(String masterAccount) {
        Select st = new Select(HostAuth.class, "almfwork.db", "HostAuth");
        st.where("masterAccount=?", new Object[]{masterAccount});
        HostAuth auth = (HostAuth) st.executeSingle();
        decryptToken(auth);
        return auth;
    }

    /**
     * Matches login case-insensitively, then overwrites login with the caller's spelling, so the
     * returned object carries the name as asked for.
     */
    @Override
    public HostAuth getHostAuthByAccountName(String accountName) {
        Select st = new Select(HostAuth.class, "almfwork.db", "HostAuth");
        st.where("login=? COLLATE NOCASE", new Object[]{accountName});
        HostAuth auth = (HostAuth) st.executeSingle();
        if (auth != null) {
            auth.login = accountName;
        }
        decryptToken(auth);
        return auth;
    }

    /**
     * Every account row is built in strict mode and null results are dropped, so the list holds
     * only accounts with credentials; it is empty, never null, when none qualify.
     */
    @Override
    public List<UserAccountModel> queryAllAccount() {
        List<UserAccountModel> output = new ArrayList<UserAccountModel>();
        Select st = new Select(Account.class, "almfwork.db", "account");
        st.addColumns(UserAccountColumnsName);

        List<Account> accounts = st.execute();
        if (accounts != null) {
            for (Account account : accounts) {
                UserAccountModel userAccount = buildUserAccountModel(account, true);
                if (userAccount != null) {
                    output.add(userAccount);
                }
            }
        }

        return output;
    }

    /**
     * Rows whose stored access token is null or blank are skipped before decryption; the rest are
     * returned with plaintext tokens.
     */
    @Override
    public List<HostAuth> queryAllHostAuth() {
        Select st = new Select(HostAuth.class, "almfwork.db", "HostAuth");

        List<HostAuth> list = st.execute();
        List<HostAuth> output = new ArrayList<HostAuth>();

        if (list != null && list.size() > 0) {
            for (HostAuth auth : list) {
                if (auth.accessToken == null || auth.accessToken.trim().length() == 0) {
                    continue;
                }
                decryptToken(auth);
                output.add(auth);
            }
        }

        return output;
    }

    @Override
    public boolean saveOAuthToken(String accountName, String refreshToken, String token, long expires) {
        int count = 0;
        synchronized (FrameworkConfigure.sDBLocker) {
            try {
                beginTransaction();
                Update update = new Update(Account.class, getDatabaseName(), "account");
                boolean needUpdate = false;
                if (!TextUtils.isEmpty(refreshToken)) {
                    needUpdate = true;
                    update.addUpdateColumn("oauth_refresh_token", encrypt(refreshToken));
                }

                if (!TextUtils.isEmpty(token)) {
                    needUpdate = true;
                    update.addUpdateColumn("oauth_token", encrypt(token));
                }

                if (expires > 0) {
                    needUpdate = true;
                    update.addUpdateColumn("oauth_expires", expires);
                }

                // With nothing to write, no SQL runs and count stays 0, but the auth store below
                // is still updated.
                if (needUpdate) {
                    update.and("emailAddress=? COLLATE NOCASE", new Object[]{accountName});
                    count = update.execute();
                }
                CMailLogger.logInfoTagged(TAG,
                        StringUtils2.concatStrings("saveOAuthToken count: ", String.valueOf(count)));
                // The auth store receives the plaintext arguments, including empty ones, whatever
                // the row count was.
                MailAuthStore dataStore = FrameworkFacade.getDataStore();
                if (dataStore != null) {
                    dataStore.updateOauthToken(accountName, refreshToken, token, expires);
                }

                setTransactionSuccessful();
            } catch (Throwable e) {
                CMailLogger.logErrorThrowable(TAG, e);
            } finally {
                endTransaction();
            }
        }

        // Example: empty refresh token, empty token and expires 0 give no update, count 0, and
        // false.
        return count > 0;
    }

    @Override
    public void updateUserSelfInfo(String accountName, long attachLimit, int receiverLimit) {
        Update update = new Update(Account.class, getDatabaseName(), "account");
        boolean needUpdate = false;
        if (attachLimit > 0) {
            needUpdate = true;
            update.addUpdateColumn("attachmentSizeLimit", attachLimit);
        }

        if (receiverLimit > 0) {
            needUpdate = true;
            update.addUpdateColumn("receiverSizeLimit", receiverLimit);
        }

        if (needUpdate) {
            update.where("emailAddress=? COLLATE NOCASE", new Object[]{accountName});
            update.execute();

            FrameworkEntry.getInstance().notifyAccountChange(
                    FrameworkFacade.getAccountApi().queryAccountByNameSync(accountName));
        }
    }

    @Override
    public boolean updateAccountNickName(String accountName, String newName) {
        beginTransaction();
        int count = 0;
        try {
            Update update = new Update(Account.class, getDatabaseName(), "account");
            update.addUpdateColumn("displayName", newName);
            update.where("emailAddress=? COLLATE NOCASE", new Object[]{accountName});
            count = update.execute();

            update = new Update(HostAuth.class, getDatabaseName(), "HostAuth");
            update.addUpdateColumn("nickname", newName);
            update.where("login=? COLLATE NOCASE", new Object[]{accountName});
            update.execute();

            CMailLogger.logInfoTagged(TAG, "updateAccountNickName success: " + (count > 0));

            setTransactionSuccessful();
        } catch (Throwable e) {
            CMailLogger.logErrorTaggedThrowable(TAG, "updateAccountNickName error", e);
        } finally {
            endTransaction();
        }

        return count > 0;
    }

    @Override
    public boolean updateAccountSort(Map<String, Integer> sortMap) {
        if (CollectionUtils2.isMapEmpty(sortMap)) {
            return true;
        }

        try {
            // Builds one UPDATE with a CASE over emailAddress. Example: entries A→2 and B→1 give
            // "update account set sortKey = CASE emailAddress WHEN 'A' THEN 2  WHEN 'B' THEN 1
            // END  WHERE emailAddress IN ( 'A', 'B')".
            StringBuilder builder = new StringBuilder();
            builder.append("update account set sortKey = ");
            builder.append("CASE emailAddress");

            // A null map value makes intValue throw NullPointerException, which the catch below
            // turns into false before any SQL runs.
            for (Map.Entry<String, Integer> entry : sortMap.entrySet()) {
                // single quotes are doubled so an address cannot break out of the SQL literal
                builder.append(" WHEN '" + String.valueOf(entry.getKey()).replace("'", "''") + "' THEN "
                        + entry.getValue().intValue() + " ");
            }

            builder.append(" END ");
            // The IN list limits the update to listed addresses; a CASE without ELSE yields NULL,
            // so without this clause every other row's sortKey would become NULL.
            builder.append(" WHERE emailAddress IN ");
            builder.append("( ");

            StringBuilder emails = new StringBuilder();
            // keySet and entrySet walk the same map, so the IN list names exactly the addresses
            // used in the CASE.
            for (String key : sortMap.keySet()) {
                if (emails.length() > 0) {
                    emails.append(", ");
                }
                emails.append("\'");
                emails.append(String.valueOf(key).replace("'", "''"));
                emails.append("\'");
            }
            builder.append(emails.toString());
            builder.append(")");

            // Raw SQL on the default database, outside a transaction and the shared lock; unlike
            // the other queries here, the match is case-sensitive.
            getDefaultSQLiteDatabase().execSQL(builder.toString());

            // Listeners get the current account after the reorder, not the individual accounts
            // that moved.
            UserAccountModel currentAccount = FrameworkFacade.getAccountApi().getCurrentUserAccount();
            FrameworkEntry.getInstance().notifyAccountChange(currentAccount);
            return true;
        } catch (Throwable e) {
            CMailLogger.logErrorTaggedThrowable(TAG, "updateAccountSort exception", e);
            return false;
        }
    }

    @Override
    public void removeAccount(String accountName) {
        MailAuthStore dataStore = FrameworkFacade.getDataStore();
        if (dataStore == null) {
            return;
        }

        UserAccountModel accountModel = dataStore.getAccountByName(accountName);
        if (accountModel != null) {
            // Order: domain settings, the store's cache, both tables through handleAccountDelete,
            // pending auto tasks, and finally the removal notice.
            Settings.removeDomain(accountName);

            dataStore.deleteAccountFromCache(accountName);
            handleAccountDelete(accountName, true);

            AutoTryTaskDatasource.deleteAutoTaskByAccountId(accountModel.getId());
            FrameworkEntry.getInstance().notifyAccountRemoved(accountModel);
        }
    }

    @Override
    public int handleAccountDelete(String accountName, boolean isDelete) {
        int result = 0;

        Select st = new Select(Account.class, "almfwork.db", "account");
        st.addColumns(UserAccountColumnsName);
        st.where("emailAddress=? COLLATE NOCASE", new Object[]{accountName});

        Account account = (Account) st.executeSingle();

        if (account != null) {
            synchronized (FrameworkConfigure.sDBLocker) {
                try {
                    beginTransaction();

                    Delete delete = new Delete(HostAuth.class, "almfwork.db", "HostAuth");
                    // The receive key identifies the HostAuth row; a detached account with key -1
                    // deletes nothing and result stays 0.
                    delete.where("_id=?", new Object[]{account.mHostAuthKeyRecv});

                    result = delete.execute();

                    Update update = new Update(Account.class, "almfwork.db", "account");

                    if (isDelete) {
                        Delete deleteAccount = new Delete(Account.class, "almfwork.db", "account");
                        deleteAccount.columnAnd("_id", account.mId);
                        deleteAccount.execute();
                    } else {
                        // A kept row gets key -1, which getDefaultUserAccount, hasAccountLogin and
                        // the promotion query below treat as not logged in.
                        update.addUpdateColumn("isDefault", Boolean.FALSE);
                        update.addUpdateColumn("hostAuthKeyRecv", -1);
                        update.addUpdateColumn("hostAuthKeySend", -1);
                        update.addUpdateColumn("oauth_token", "");
                        update.addUpdateColumn("oauth_refresh_token", "");
                        update.addUpdateColumn("incoming_password", "");
                        update.addUpdateColumn("smtp_password", "");
                        update.addUpdateColumn("password", "");
                        update.columnAnd("_id", account.mId);
                        update.execute();
                    }

                    // Resetting keeps the projection; the removed or detached row no longer
                    // carries isDefault, so this checks whether any other default is left.
                    st.resetSelectAndKeepColumns();

                    st.where("isDefault=?", new Object[]{Boolean.TRUE});
                    if (!st.isExist()) {
                        // Promotion picks the first other row still linked to a HostAuth. Example:
                        // rows 1 (default, removed), 2 (key -1) and 3 (linked) make row 3 the
                        // default; if only detached rows remain, no row is promoted.
                        st.resetSelectAndKeepColumns();
                        st.limit("0,1");
                        st.where("_id != ?", new Object[]{account.mId});
                        st.and("hostAuthKeySend != ?", new Object[]{-1});

                        Account newAccount = (Account) st.executeSingle();
                        if (newAccount != null) {
                            // The Update object is reused; resetUpdate drops the column list set
                            // for the detached branch, so only isDefault is written.
                            update.resetUpdate();
                            update.addUpdateColumn("isDefault", Boolean.TRUE);
                            update.where("_id = ?", new Object[]{newAccount.mId});
                            update.execute();
                        }
                    }

                    // Runs inside the same transaction, so the current-account check sees the
                    // deletion and the new default.
                    checkCurrentAccount();

                    setTransactionSuccessful();
                } catch (SQLException e) {
                    throw e;
                } finally {
                    endTransaction();
                }
            }
        }

        return result;
    }

    @Override
    public HostAuth updateAuthInfo(String accountName, RefreshAuthInfo refreshAuthInfo) {
        HostAuth auth = getHostAuthByAccountName(accountName);
        if (auth == null) {
            return null;
        }

        synchronized (FrameworkConfigure.sDBLocker) {
            // Encrypts the caller's object in place; it holds ciphertext until decryptToken
            // restores it below.
            encryptToken(refreshAuthInfo);

            Update updateHostAuth = new Update(HostAuth.class, "almfwork.db", "HostAuth");
            updateHostAuth.addUpdateColumn("accessToken",
                    refreshAuthInfo.accessToken);
            // The refresh token column is kept when the refresh left it empty; the check sees the
            // encrypted value, which is empty only when the input was.
            if (!TextUtils.isEmpty(refreshAuthInfo.refreshToken)) {
                updateHostAuth.addUpdateColumn("refreshToken",
                        refreshAuthInfo.refreshToken);
            }

            updateHostAuth.addUpdateColumn("expiredTime",
                    refreshAuthInfo.expiredTime);
            // rt_expires and the request time are written only for a positive refresh-token
            // expiry, stamping the current time in milliseconds.
            if(refreshAuthInfo.getRtExpiredTime() > 0) {
                updateHostAuth.addUpdateColumn("rt_expires",
                        refreshAuthInfo.getRtExpiredTime());
                updateHostAuth.addUpdateColumn("last_rt_req_time",
                        System.currentTimeMillis());
            }
            updateHostAuth.where("_id=?", new Object[]{auth.mId});
            updateHostAuth.execute();

            // Restores plaintext on the caller's object after the write.
            decryptToken(refreshAuthInfo);

            return auth;
        }
    }

    @Override
    public int setDefaultAccount(String accountName) {
        if (accountName == null) {
            return 0;
        }

        synchronized (FrameworkConfigure.sDBLocker) {
            try {
                beginTransaction();
                Update updateAccount = new Update(Account.class,
                        "almfwork.db", "account");

                updateAccount.addUpdateColumn("isDefault", Boolean.FALSE);
                updateAccount.where("isDefault=?", new Object[]{Boolean.TRUE});
                updateAccount.and("emailAddress!= ? COLLATE NOCASE", new Object[]{accountName});
                updateAccount.execute();

                updateAccount.resetUpdate();
                updateAccount.addUpdateColumn("isDefault", Boolean.TRUE);
                // Only rows currently not default are flipped, so a name that is already default
                // is left untouched by this step.
                updateAccount.where("isDefault=?", new Object[]{Boolean.FALSE});
                updateAccount.and("emailAddress= ? COLLATE NOCASE", new Object[]{accountName});

                updateAccount.execute();

                setTransactionSuccessful();
            } catch (SQLException e) {
                throw e;
            } finally {
                endTransaction();
            }

        }

        return 1;
    }

    @Override
    public HostAuth storeAuthInfo(String accountName, AuthInfo authInfo) {
        CMailLogger.logInfoTagged(TAG, "[storeAuthInfo] accountName: " + accountName
                + ", authInfo: " + authInfo);
        // The plaintext tokens are kept here because the encrypt helpers below overwrite the
        // objects' token fields.
        String accessToken = authInfo.accessToken;
        String refreshToken = authInfo.refreshToken;
        HostAuth hostAuth = getHostAuthByAccountName(accountName);
        CMailLogger.logInfoTagged(TAG,
                "[storeAuthInfo] accountName: " + accountName + ", hostAuth: " + hostAuth);
        synchronized (FrameworkConfigure.sDBLocker) {
            try {
                beginTransaction();
                if (hostAuth == null) {
                    hostAuth = getHostAuthByAuthInfo(authInfo);
                    // Overrides the login copied from authInfo.email with the caller's name; both
                    // tokens are encrypted in place before the save.
                    hostAuth.login = accountName;
                    encryptToken(hostAuth);
                    hostAuth.mId = AlimeiOrm.save("almfwork.db", "HostAuth", hostAuth);
                } else {
                    // The in-memory hostAuth gets the plaintext values first; authInfo is then
                    // encrypted and the row is written from authInfo, so only the stored columns
                    // hold ciphertext.
                    copyAuthInfoToHostAuth(hostAuth, authInfo);
                    encryptToken(authInfo);

                    Update updateHostAuth = new Update(HostAuth.class, "almfwork.db", "HostAuth");
                    updateHostAuth.addUpdateColumn("address",
                            authInfo.getEmail());
                    updateHostAuth.addUpdateColumn("accessToken",
                            authInfo.getAccessToken());
                    updateHostAuth.addUpdateColumn("refreshToken",
                            authInfo.getRefreshToken());
                    updateHostAuth.addUpdateColumn("expiredTime",
                            authInfo.getExpiredTime());
                    updateHostAuth.addUpdateColumn("userId",
                            authInfo.getUserId());
                    updateHostAuth.addUpdateColumn("nickname",
                            authInfo.getNickname());
                    updateHostAuth.addUpdateColumn("deviceId",
                            authInfo.getDeviceId());
                    updateHostAuth.addUpdateColumn("masterAccount",
                            authInfo.masterAccount);
                    updateHostAuth.addUpdateColumn("accountType",
                            authInfo.getAccountType());
                    // rt_expires is written even when zero here, unlike updateAuthInfo; login_type
                    // and uid are kept when the new values are empty.
                    updateHostAuth.addUpdateColumn("rt_expires",
                            authInfo.getRtExpiredTime());
                    if (!TextUtils.isEmpty(authInfo.loginType)) {
                        updateHostAuth.addUpdateColumn("login_type",
                                authInfo.loginType);
                    }
                    if (!TextUtils.isEmpty(authInfo.uid)) {
                        updateHostAuth.addUpdateColumn("uid",
                                authInfo.uid);
                    }
                    List<AccountExtend> extendList = authInfo.extend;
                    // An empty or null extend list is stored as an empty string, otherwise as its
                    // JSON.
                    updateHostAuth.addUpdateColumn("extend",
                            extendList == null || extendList.isEmpty() ? ""
                                    : GsonTools.getGsonInstance().toJson(extendList));
                    updateHostAuth.where("_id=?", new Object[]{hostAuth.mId});
                    updateHostAuth.execute();
                }
                setTransactionSuccessful();
            } catch (SQLException e) {
                throw e;
            } finally {
                endTransaction();
            }

        }

        // Puts plaintext back on both objects: hostAuth from the new branch and authInfo were
        // encrypted in place above.
        hostAuth.accessToken = accessToken;
        hostAuth.refreshToken = refreshToken;
        authInfo.accessToken = accessToken;
        authInfo.refreshToken = refreshToken;

        return hostAuth;
    }

    @Override
    public void updateAccountXPNToken(String accountName, String xpnToken) {
        Update updateAccount = new Update(Account.class, getDatabaseName(),
                "account");
        updateAccount.addUpdateColumn("preXPNDeviceToken",
                xpnToken);
        updateAccount.where("emailAddress=? COLLATE NOCASE", new Object[]{accountName});
        updateAccount.execute();

        MailAuthStore dataStore = FrameworkFacade.getDataStore();
        dataStore.updateAccountXPNToken(accountName, xpnToken);
    }

    @Override
    public boolean hasAccountLogin() {
        Select st = new Select(Account.class, "almfwork.db", "account");
        st.addColumns("_id", "hostAuthKeyRecv", "accountType");
        st.where("isDefault=?", new Object[]{Boolean.TRUE});
        st.where("hostAuthKeyRecv != ?", new Object[]{-1});
        st.limit("0, 1");

        Account account = (Account) st.executeSingle();
        if (account != null && account.accountType != 0
                && account.accountType != 1) {
            return true;
        } else if (account != null) {
            // account types 0 and 1 keep their tokens in HostAuth
            HostAuth hostAuth = getSimpleHostAuthById(account.mHostAuthKeyRecv);

            // Types 0 and 1 need the linked HostAuth to exist and carry a non-empty decrypted
            // access token.
            return hostAuth != null && !TextUtils.isEmpty(hostAuth.accessToken);
        } else {
            return false;
        }
    }

    @Override
    public boolean hasLogin(String accountName) {
        if (accountName == null) {
            CMailLogger.logInfoTagged(TAG, "==hasLogin==> accountName == null");
            return false;
        }

        Select st = new Select(Account.class, "almfwork.db", "account");
        st.addColumns("_id", "hostAuthKeyRecv", "accountType",
                "oauth_token",
                "incoming_password",
                "smtp_password");
        st.where("emailAddress=? COLLATE NOCASE", new Object[]{accountName});
        st.limit("0, 1");

        Account account = (Account) st.executeSingle();

        CMailLogger.logInfoTagged(TAG, "hasLogin, account:" + (account != null));

        if (account != null && account.accountType != 0
                && account.accountType != 1) {
            return !(TextUtils.isEmpty(account.incomingPassword) &&
                    TextUtils.isEmpty(account.oauthToken));
        } else if (account != null) {
            // Types 0 and 1 are logged in only when the linked HostAuth carries a non-empty
            // decrypted access token.
            HostAuth hostAuth = getSimpleHostAuthById(account.mHostAuthKeyRecv);

            if (hostAuth != null && !TextUtils.isEmpty(hostAuth.accessToken)) {
                return true;
            }
            CMailLogger.logInfoTagged(TAG, "hasLogin, hostAuth == null, return false");
            return false;
        } else {
            return false;
        }
    }

    @Override
    public Account getAccountByName(String accountName) {
        if (accountName == null) {
            return null;
        }

        Select st = new Select(Account.class, "almfwork.db", "account");
        st.where("emailAddress=? COLLATE NOCASE", new Object[]{accountName});
        st.limit("0, 1");

        return (Account) st.executeSingle();
    }

    @Override
    public Account getAccountById(long accountId) {
        Select st = new Select(Account.class, "almfwork.db", "account");
        st.where("_id=?", new Object[]{accountId});
        return (Account) st.executeSingle();
    }

    @Override
    public AuthInfo loadAuthInfoByAccountName(String accountName) {
        HostAuth auth = getHostAuthByAccountName(accountName);
        if (auth != null) {
            return getAuthInfoByHostAuth(auth);
        }

        return null;
    }

    @Override
    public UserAccountModel insertCommonAccount(UserAccountModel accountModel, boolean isDefault) {
        if (accountModel == null) {
            return null;
        }

        boolean newDefault = isDefault;

        // As in insertAccountWithHostAuth, an unset flag is forced to true when no row is default
        // yet; no configuration policy is consulted here.
        if (!newDefault) {
            Select st = new Select(Account.class, "almfwork.db", "account");
            st.where("isDefault=?", new Object[]{Boolean.TRUE});
            if (!st.isExist()) {
                newDefault = true;
            }
        }

        Select st = new Select(Account.class, "almfwork.db", "account");
        st.addColumns("_id", "emailAddress");
        st.where("emailAddress=? COLLATE NOCASE", new Object[]{accountModel.accountName});

        Account account = (Account) st.executeSingle();

        synchronized (FrameworkConfigure.sDBLocker) {
            try {
                beginTransaction();

                // All secrets are encrypted up front; empty values stay empty, which lets the
                // update branch skip them.
                String incomingPassword = encrypt(accountModel.incomingPassword);
                String smtpPassword = encrypt(accountModel.smtpPassword);

                String oauthToken = encrypt(accountModel.oauthToken);
                String oauthRefreshToken = encrypt(accountModel.oauthRefreshToken);
                String password = encrypt(accountModel.password);

                if (account == null || account.mId == -1) {
                    account = new Account();
                    account.mDisplayName = accountModel.nickName;
                    account.mEmailAddress = accountModel.accountName;
                    account.loginUserName = accountModel.getLoginUserName();
                    account.mIsDefault = newDefault;
                    account.mSyncInterval = -2;
                    account.notifyCalendarOn = 1;
                    account.notifyCallOn = 1;
                    account.notifyMailOn = 1;
                    account.senderAddress = accountModel.accountName;

                    account.smtpPassword = smtpPassword;
                    account.accountType = accountModel.accountType;
                    account.incomingPassword = incomingPassword;
                    account.incomingServer = accountModel.incomingServer;
                    account.incomingPort = accountModel.incomingPort;
                    // Boolean SSL flags are stored as 1 or 0; buildUserAccountModel turns only 1
                    // back into true.
                    account.incomingSsl = accountModel.incomingSsl ? 1 : 0;
                    account.smtpServer = accountModel.smtpServer;
                    account.smtpPort = accountModel.smtpPort;
                    account.smtpSsl = accountModel.smtpSecurityType;
                    account.oauthToken = oauthToken;
                    account.oauthRefreshToken =
                            oauthRefreshToken;
                    account.oauthExpires = accountModel.oauthExpires;
                    account.oauthLastRefreshTime = accountModel.oauthLastRefreshTime;

                    account.hostServer = accountModel.hostServer;
                    account.ssl = accountModel.ssl ? 1 : 0;
                    account.password = password;
                    account.protocolVersion = accountModel.protocolVersion;

                    account.loginType = accountModel.loginType;
                    account.userDomain = accountModel.userDomain;
                    account.sortKey = accountModel.sortKey;

                    account.mId = AlimeiOrm.save("almfwork.db", "account", account);
                } else {
                    // Fields behind an emptiness or positivity check keep their stored values when
                    // the model leaves them empty; accountType, both SSL settings, isDefault,
                    // host_server, password, protocol_version and user_domain are written
                    // unconditionally, so an empty model password clears the stored one.
                    Update updateAccount = new Update(Account.class,
                            "almfwork.db", "account");
                    if (!TextUtils.isEmpty(incomingPassword)) {
                        updateAccount.addUpdateColumn("incoming_password",
                                incomingPassword);
                    }

                    if (!TextUtils.isEmpty(smtpPassword)) {
                        updateAccount.addUpdateColumn("smtp_password",
                                smtpPassword);
                    }

                    if (!TextUtils.isEmpty(accountModel.incomingServer)) {
                        updateAccount.addUpdateColumn("incoming_server",
                                accountModel.incomingServer);
                    }

                    updateAccount.addUpdateColumn("accountType",
                            accountModel.accountType);

                    if (!TextUtils.isEmpty(accountModel.incomingPort)) {
                        updateAccount.addUpdateColumn("incoming_port",
                                accountModel.incomingPort);
                    }

                    updateAccount.addUpdateColumn("incoming_ssl",
                            accountModel.incomingSsl);

                    if (!TextUtils.isEmpty(accountModel.smtpServer)) {
                        updateAccount.addUpdateColumn("smtp_server",
                                accountModel.smtpServer);
                    }
                    if (!TextUtils.isEmpty(accountModel.smtpPort)) {
                        updateAccount.addUpdateColumn("smtp_port",
                                accountModel.smtpPort);
                    }

                    if (!TextUtils.isEmpty(oauthToken)) {
                        updateAccount.addUpdateColumn("oauth_token",
                                oauthToken);
                    }

                    if (!TextUtils.isEmpty(oauthRefreshToken)) {
                        updateAccount.addUpdateColumn("oauth_refresh_token",
                                oauthRefreshToken);
                    }

                    if (accountModel.oauthExpires > 0) {
                        updateAccount.addUpdateColumn("oauth_expires",
                                accountModel.oauthExpires);
                    }

                    if (accountModel.oauthLastRefreshTime > 0) {
                        updateAccount.addUpdateColumn("oauth_last_refresh_time",
                                accountModel.oauthLastRefreshTime);
                    }

                    if (!TextUtils.isEmpty(accountModel.loginType)) {
                        updateAccount.addUpdateColumn("login_type",
                                accountModel.loginType);
                    }

                    updateAccount.addUpdateColumn("smtp_ssl",
                            accountModel.smtpSecurityType);

                    updateAccount.addUpdateColumn("isDefault", newDefault);

                    updateAccount.addUpdateColumn("host_server",
                            accountModel.hostServer);
                    updateAccount.addUpdateColumn("ssl",
                            accountModel.ssl);
                    updateAccount.addUpdateColumn("password", password);
                    updateAccount.addUpdateColumn("protocol_version",
                            accountModel.protocolVersion);
                    updateAccount.addUpdateColumn("user_domain",
                            accountModel.userDomain);
                    updateAccount.where("_id=?", new Object[]{account.mId});

                    updateAccount.execute();
                    // Reloads the row by id so the builder sees the stored columns, not the two
                    // loaded by the first lookup.
                    st.resetSelect();
                    st.where("_id=?", new Object[]{account.mId});
                    account = (Account) st.executeSingle();
                    // The flag is set from newDefault so the returned model matches what was just
                    // written.
                    account.mIsDefault = newDefault;
                }

                account.dump();

                // Other rows lose isDefault only when the caller asked for it, not when default
                // was forced because none existed.
                if (isDefault) {
                    Update updateAccount = new Update(Account.class,
                            "almfwork.db", "account");
                    updateAccount.addUpdateColumn("isDefault", Boolean.FALSE);
                    updateAccount.where("_id!=?", new Object[]{account.mId});
                    updateAccount.execute();
                }

                // Non-strict build: the model is returned even without credentials, with secrets
                // decrypted back to plaintext.
                accountModel = buildUserAccountModel(account);

                setTransactionSuccessful();
            } catch (SQLException e) {
                throw e;
            } finally {
                endTransaction();
            }

        }

        return accountModel;
    }

    /**
     * Encrypts both tokens in place and returns the same object; null gives null. An empty
     * security key throws IllegalStateException before anything changes; an encryption failure is
     * logged and leaves the fields as far as they got, e.g. access token encrypted but refresh
     * token not.
     */
    private static final HostAuth encryptToken(HostAuth hostAuth) {
        if (hostAuth == null) {
            return null;
        }

        String securityKey = EncryptHelper.getKey();
        if (TextUtils.isEmpty(securityKey)) {
            throw new IllegalStateException("SecurityKey不能为空");
        }

        try {
            hostAuth.accessToken = EncryptHelper.encrypt(hostAuth.accessToken, securityKey);
            hostAuth.refreshToken = EncryptHelper.encrypt(hostAuth.refreshToken, securityKey);
        } catch (Exception e) {
            e.printStackTrace();
            CMailLogger.logErrorTaggedThrowable(TAG, "HostAuth encryptToken", e);
        }

        return hostAuth;
    }

    /**
     * Decrypts both tokens in place, the mirror of encryptToken; null gives null, an empty key
     * throws IllegalStateException, and a failure is logged with the fields left partly converted.
     */
    private static final HostAuth decryptToken(HostAuth hostAuth) {
        if (hostAuth == null) {
            return null;
        }

        String securityKey = EncryptHelper.getKey();
        if (TextUtils.isEmpty(securityKey)) {
            throw new IllegalStateException("SecurityKey不能为空");
        }

        try {
            hostAuth.accessToken = EncryptHelper.decrypt(hostAuth.accessToken, securityKey);
            hostAuth.refreshToken = EncryptHelper.decrypt(hostAuth.refreshToken, securityKey);

        } catch (Exception e) {
            e.printStackTrace();
            CMailLogger.logErrorTaggedThrowable(TAG, "HostAuth decryptToken", e);
        }

        return hostAuth;
    }

    /**
     * Same in-place encryption for AuthInfo, used by storeAuthInfo before the update is written.
     */
    private static final AuthInfo encryptToken(AuthInfo authInfo) {
        if (authInfo == null) {
            return null;
        }

        String securityKey = EncryptHelper.getKey();
        if (TextUtils.isEmpty(securityKey)) {
            throw new IllegalStateException("SecurityKey不能为空");
        }

        try {
            authInfo.accessToken = EncryptHelper.encrypt(authInfo.accessToken, securityKey);
            authInfo.refreshToken = EncryptHelper.encrypt(authInfo.refreshToken, securityKey);
        } catch (Exception e) {
            e.printStackTrace();
            CMailLogger.logErrorTaggedThrowable(TAG, "AuthInfo encryptToken", e);
        }

        return authInfo;
    }

    /**
     * Same in-place encryption for RefreshAuthInfo, used by updateAuthInfo before its write.
     */
    private static final RefreshAuthInfo encryptToken(RefreshAuthInfo authInfo) {
        if (authInfo == null) {
            return null;
        }

        String securityKey = EncryptHelper.getKey();
        if (TextUtils.isEmpty(securityKey)) {
            throw new IllegalStateException("SecurityKey不能为空");
        }

        try {
            authInfo.accessToken = EncryptHelper.encrypt(authInfo.accessToken, securityKey);
            authInfo.refreshToken = EncryptHelper.encrypt(authInfo.refreshToken, securityKey);
        } catch (Exception e) {
            e.printStackTrace();
            CMailLogger.logErrorTaggedThrowable(TAG, "RefreshAuthInfo encryptToken", e);
        }

        return authInfo;
    }

    /**
     * Restores RefreshAuthInfo tokens to plaintext after updateAuthInfo has written them.
     */
    private static final RefreshAuthInfo decryptToken(RefreshAuthInfo authInfo) {
        if (authInfo == null) {
            return null;
        }

        String securityKey = EncryptHelper.getKey();
        if (TextUtils.isEmpty(securityKey)) {
            throw new IllegalStateException("SecurityKey不能为空");
        }

        try {
            authInfo.accessToken = EncryptHelper.decrypt(authInfo.accessToken, securityKey);
            authInfo.refreshToken = EncryptHelper.decrypt(authInfo.refreshToken, securityKey);
        } catch (Exception e) {
            e.printStackTrace();
            CMailLogger.logErrorTaggedThrowable(TAG, "RefreshAuthInfo decryptToken", e);
        }

        return authInfo;
    }

    /**
     * Null or empty input is returned as is. Unlike the token helpers, a missing security key does
     * not throw: it is logged and the plaintext is returned, and an encryption failure also
     * returns the input unchanged.
     */
    private static final String encrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        String securityKey = EncryptHelper.getKey();
        if (TextUtils.isEmpty(securityKey)) {
            CMailLogger.logErrorTagged(TAG, "encrypt error securityKey is null");
            return str;
        }

        try {
            str = EncryptHelper.encrypt(str, securityKey);
        } catch (Exception e) {
            e.printStackTrace();
            CMailLogger.logErrorTaggedThrowable(TAG, "encrypt error", e);
        }

        return str;
    }

    /**
     * Null or empty input is returned as is; a missing key returns the value unchanged without
     * logging, and a failure is logged and returns the stored value.
     */
    private static final String decrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        String securityKey = EncryptHelper.getKey();
        if (TextUtils.isEmpty(securityKey)) {
            return str;
        }

        try {
            str = EncryptHelper.decrypt(str, securityKey);
        } catch (Exception e) {
            e.printStackTrace();
            CMailLogger.logErrorTaggedThrowable(TAG, "decrypt error", e);
        }

        return str;
    }

    /**
     * First row flagged isCurrent, or null when none is.
     */
    private Account getCurrentAccount() {
        Select st = new Select(Account.class, "almfwork.db", "account");
        st.and("isCurrent=?", new Object[]{Boolean.TRUE});
        st.limit("0, 1");

        Account account = (Account) st.executeSingle();
        if (account == null) {
            return null;
        }

        return account;
    }

    /**
     * Makes the default account current when no row is current; if no account passes
     * getDefaultUserAccount's strict build, nothing changes.
     */
    private void checkCurrentAccount() {
        Account current = getCurrentAccount();
        if (current == null) {
            UserAccountModel defaultAccount = getDefaultUserAccount();
            if (defaultAccount == null) {
                return;
            }

            Update updateAccount = new Update(Account.class, "almfwork.db", "account");
            updateAccount.addUpdateColumn("isCurrent", Boolean.TRUE);
            updateAccount.where("_id == ?", new Object[]{defaultAccount.getId()});
            updateAccount.execute();
        }
    }

    @Override
    public int setCurrentAccount(String accountName) {
        if (accountName == null) {
            return 0;
        }

        synchronized (FrameworkConfigure.sDBLocker) {
            try {
                beginTransaction();
                final Update updateOldCurrAccount = new Update(Account.class,
                        "almfwork.db", "account");
                updateOldCurrAccount.addUpdateColumn("isCurrent", Boolean.FALSE);
                updateOldCurrAccount.where("isCurrent=?", new Object[]{Boolean.TRUE});
                updateOldCurrAccount.and("emailAddress!= ? COLLATE NOCASE", new Object[]{accountName});
                updateOldCurrAccount.execute();

                updateOldCurrAccount.resetUpdate();
                updateOldCurrAccount.addUpdateColumn("isCurrent", Boolean.TRUE);
                // Unlike setDefaultAccount, this step does not filter on the old flag, so the
                // named row is written even when it is already current.
                updateOldCurrAccount.and("emailAddress= ? COLLATE NOCASE", new Object[]{accountName});
                updateOldCurrAccount.execute();

                setTransactionSuccessful();
            } catch (SQLException e) {
                throw e;
            } finally {
                endTransaction();
            }
        }
        return 1;
    }

    /**
     * Checks existence first, then loads every column and decrypts the tokens; null when no row
     * has that id. The strict builder relies on this null to reject accounts whose HostAuth is
     * gone.
     */
    private static HostAuth getHostAuth(long accountKey) {
        Select st = new Select(HostAuth.class, "almfwork.db", "HostAuth");
        st.where("_id=?", new Object[]{accountKey});
        if (st.isExist()) {
            HostAuth hostAuth = (HostAuth) st.executeSingle();

            return decryptToken(hostAuth);
        }

        return null;
    }

    /**
     * Does nothing when either argument is null. login is taken from the email; storeAuthInfo
     * overrides it with the account name afterwards.
     */
    private static void copyAuthInfoToHostAuth(HostAuth output, AuthInfo authInfo) {
        if (output != null && authInfo != null) {
            output.emailAddress = authInfo.email;
            output.accessToken = authInfo.getAccessToken();
            output.refreshToken = authInfo.getRefreshToken();
            // The expiry is stored as the decimal string of the long, which getAuthInfoByHostAuth
            // parses back.
            output.expiredTime = String.valueOf(authInfo.getExpiredTime());
            output.userId = authInfo.getUserId();
            output.nickName = authInfo.getNickname();
            output.deviceId = authInfo.getDeviceId();
            output.login = authInfo.email;
            output.accountType = authInfo.accountType;
            output.masterAccount = authInfo.masterAccount;
            output.rtExpiredTime = authInfo.rtExpiredTime;
            // The request time is stamped with the current milliseconds only when a positive
            // refresh-token expiry is present; otherwise the field keeps its prior value.
            if (output.rtExpiredTime > 0) {
                output.lastRTReqTime = System.currentTimeMillis();
            }
            output.loginType = authInfo.loginType;
            output.uid = authInfo.uid;
            List<AccountExtend> extendList = authInfo.extend;
            output.extend = extendList == null || extendList.isEmpty() ? "" : GsonTools.getGsonInstance().toJson(extendList);
        }
    }

    /**
     * hostAuth must not be null. Copies the tokens as they stand on the object, so callers pass an
     * already decrypted HostAuth to get plaintext.
     */
    public static AuthInfo getAuthInfoByHostAuth(HostAuth hostAuth) {
        AuthInfo authInfo = new AuthInfo();
        authInfo.setAccessToken(hostAuth.accessToken);
        authInfo.setRefreshToken(hostAuth.refreshToken);

        if (hostAuth.expiredTime != null) {
            // A null expiry leaves the AuthInfo default; a non-numeric string makes Long.valueOf
            // throw NumberFormatException.
            authInfo.setExpiredTime(Long.valueOf(hostAuth.expiredTime));
        }

        authInfo.setUserId(hostAuth.userId);
        authInfo.setNickname(hostAuth.nickName);
        authInfo.setDeviceId(hostAuth.deviceId);
        authInfo.setMasterAccount(hostAuth.masterAccount);
        authInfo.setRtExpiredTime(hostAuth.rtExpiredTime);
        authInfo.setUid(hostAuth.uid);
        // An empty login type is reported as "normal".
        authInfo.setLoginType(TextUtils.isEmpty(hostAuth.loginType) ? "normal" : hostAuth.loginType);

        return authInfo;
    }

    /**
     * Builds a fresh HostAuth from authInfo; a null authInfo gives an empty HostAuth with no
     * fields copied.
     */
    public static HostAuth getHostAuthByAuthInfo(AuthInfo authInfo) {
        HostAuth auth = new HostAuth();
        copyAuthInfoToHostAuth(auth, authInfo);

        return auth;
    }

    /**
     * Null account gives null. Types 0 and 1 mix HostAuth tokens and identity with the account
     * row's settings; other types come entirely from the account row. Strict mode rejects accounts
     * without credentials, and every secret is returned decrypted.
     */
    public static UserAccountModel buildUserAccountModel(Account account, boolean isStrictMode) {
        if (account == null) {
            return null;
        }

        // account types 0 and 1 take their tokens from HostAuth
        if (account.accountType == 0
                || account.accountType == 1) {
            // The receive key locates the HostAuth; a missing row yields null in strict and
            // non-strict mode alike.
            HostAuth auth = getHostAuth(account.mHostAuthKeyRecv);
            if (auth == null) {
                CMailLogger.logInfoTagged(TAG, "buildUserAccountModel auth == null");
                return null;
            }

            // Strict mode also rejects a blank token: "  " trims to length 0 and gives null.
            if (isStrictMode && (auth.accessToken == null || auth.accessToken.trim().length() <= 0))
            {
                CMailLogger.logInfoTagged(TAG, "buildUserAccountModel accessToken == null");
                return null;
            }

            UserAccountModel userAccount = new UserAccountModel(account.mId);
            userAccount.accessToken = auth.accessToken;
            userAccount.refreshToken = auth.refreshToken;
            // Nickname, login type and identity fields come from HostAuth, not from the account
            // row, for these two types.
            userAccount.nickName = auth.nickName;
            userAccount.userId = auth.userId;
            userAccount.masterAccount = auth.masterAccount;
            userAccount.loginType = auth.loginType;
            userAccount.uid = auth.uid;
            userAccount.deviceId = auth.deviceId;

            userAccount.accountName = account.mEmailAddress;
            userAccount.setLoginUserName(account.loginUserName);
            userAccount.isDefaultAccount = account.mIsDefault;
            // Stored secrets are decrypted; with no security key they come back as stored.
            userAccount.incomingPassword = decrypt(account.incomingPassword);
            userAccount.smtpPassword = decrypt(account.smtpPassword);
            userAccount.accountType = account.accountType;
            userAccount.incomingServer = account.incomingServer;
            userAccount.incomingPort = account.incomingPort;
            // Only a stored 1 maps to true; 0 or any other value gives false.
            userAccount.incomingSsl = account.incomingSsl == 1 ? true : false;
            userAccount.smtpServer = account.smtpServer;
            userAccount.smtpPort = account.smtpPort;
            userAccount.smtpSecurityType = account.smtpSsl;
            userAccount.oauthToken = decrypt(account.oauthToken);
            userAccount.oauthRefreshToken = decrypt(account.oauthRefreshToken);
            userAccount.oauthExpires = account.oauthExpires;
            userAccount.oauthLastRefreshTime = account.oauthLastRefreshTime;

            userAccount.hostServer = account.hostServer;
            userAccount.ssl = account.ssl == 1 ? true : false;
            userAccount.password = decrypt(account.password);
            userAccount.protocolVersion = account.protocolVersion;
            userAccount.attachmentSizeLimit = account.attachmentSizeLimit;
            userAccount.receiverSizeLimit = account.receiverSizeLimit;

            userAccount.preXPNDeviceToken = account.preXPNDeviceToken;
            userAccount.userDomain = account.userDomain;
            userAccount.sortKey = account.sortKey;

            return userAccount;
        } else {
            // In strict mode the account needs at least one of incoming password, OAuth token or
            // password; with all three empty it yields null.
            UserAccountModel userAccount = buildUserAccountModel(account);
            if (isStrictMode
                    && TextUtils.isEmpty(userAccount.incomingPassword)
                    && TextUtils.isEmpty(userAccount.oauthToken)
                    && TextUtils.isEmpty(userAccount.password)) {
                return null;
            } else {
                return userAccount;
            }
        }
    }

    /**
     * account must not be null, since mId is read straight away. Copies every column without any
     * HostAuth lookup and decrypts the secrets; used directly by insertCommonAccount and for
     * account types other than 0 and 1.
     */
    public static UserAccountModel buildUserAccountModel(Account account) {
        UserAccountModel userAccount = new UserAccountModel(account.mId);
        userAccount.nickName = account.mDisplayName;
        userAccount.accountName = account.mEmailAddress;
        userAccount.setLoginUserName(account.loginUserName);
        userAccount.isDefaultAccount = account.mIsDefault;
        userAccount.incomingPassword = decrypt(account.incomingPassword);
        userAccount.smtpPassword = decrypt(account.smtpPassword);
        userAccount.accountType = account.accountType;
        userAccount.incomingServer = account.incomingServer;
        userAccount.incomingPort = account.incomingPort;
        userAccount.incomingSsl = account.incomingSsl == 1 ? true : false;
        userAccount.smtpServer = account.smtpServer;
        userAccount.smtpPort = account.smtpPort;
        userAccount.smtpSecurityType = account.smtpSsl;
        userAccount.oauthToken = decrypt(account.oauthToken);
        userAccount.oauthRefreshToken = decrypt(account.oauthRefreshToken);
        userAccount.oauthExpires = account.oauthExpires;
        userAccount.oauthLastRefreshTime = account.oauthLastRefreshTime;
        userAccount.hostServer = account.hostServer;
        userAccount.ssl = account.ssl == 1 ? true : false;
        userAccount.password = decrypt(account.password);
        userAccount.protocolVersion = account.protocolVersion;
        userAccount.attachmentSizeLimit = account.attachmentSizeLimit;
        userAccount.receiverSizeLimit = account.receiverSizeLimit;
        userAccount.preXPNDeviceToken = account.preXPNDeviceToken;
        userAccount.loginType = account.loginType;
        userAccount.userDomain = account.userDomain;
        userAccount.sortKey = account.sortKey;

        return userAccount;
    }

    /**
     * Logs every account row and its HostAuth as fetched through the auth store, one log entry per
     * account; null rows are skipped.
     */
    public static void dump() {
        List<Account> accounts = new Select(Account.class, "almfwork.db",
                "account").execute();
        if (!CollectionUtils.isEmpty(accounts)) {
            HostAuth auth;
            for (Account account : accounts) {
                if (account == null) {
                    continue;
                }
                // The HostAuth comes from the auth store rather than this class, keyed by the
                // receive key; a detached account with key -1 shows no HostAuth section.
                auth = FrameworkFacade.getDataStore().getHostAuthById2(account.mHostAuthKeyRecv);

                StringBuilder builder = new StringBuilder();
                builder.append("*****************begin account: ").append(account.mEmailAddress)
                        .append("**********************\n");
                builder.append("accountId").append(": ").append(account.mId).append("\n");
                builder.append("accountName")
                        .append(": ").append(account.mEmailAddress).append("\n");
                builder.append("mDisplayName")
                        .append(": ").append(account.mDisplayName).append("\n");
                builder.append("mIsDefault")
                        .append(": ").append(account.mIsDefault).append("\n");
                builder.append("mHostAuthKeyRecv")
                        .append(": ").append(account.mHostAuthKeyRecv).append("\n");
                builder.append("mHostAuthKeySend")
                        .append(": ").append(account.mHostAuthKeySend).append("\n");
                builder.append("senderAddress")
                        .append(": ").append(account.senderAddress).append("\n");
                builder.append("mForwardWithAttachment")
                        .append(": ").append(account.mForwardWithAttachment).append("\n");
                builder.append("accountType")
                        .append(": ").append(account.accountType).append("\n");
                builder.append("incomingServer")
                        .append(": ").append(account.incomingServer).append("\n");
                builder.append("incomingPort")
                        .append(": ").append(account.incomingPort).append("\n");
                builder.append("incomingSsl")
                        .append(": ").append(account.incomingSsl).append("\n");
                builder.append("smtpServer")
                        .append(": ").append(account.smtpServer).append("\n");
                builder.append("smtpPort")
                        .append(": ").append(account.smtpPort).append("\n");
                builder.append("smtpSsl")
                        .append(": ").append(account.smtpSsl).append("\n");
                // passwords are masked so they never reach the log
                builder.append("incomingPassword")
                        .append(": ").append(TextUtils.isEmpty(account.incomingPassword)
                                ? account.incomingPassword : "******").append("\n");
                builder.append("smtpPassword")
                        .append(": ").append(TextUtils.isEmpty(account.smtpPassword)
                                ? account.smtpPassword : "******").append("\n");
                builder.append("hostServer")
                        .append(": ").append(account.hostServer).append("\n");
                builder.append("protocolVersion")
                        .append(": ").append(account.protocolVersion).append("\n");
                builder.append("loginUserName")
                        .append(": ").append(account.loginUserName).append("\n");
                // The HostAuth section lists identity fields only; tokens are not logged.
                if (auth != null) {
                    builder.append("---------begin hostAuth-----------");
                    builder.append("\thostAuth id: ").append(auth.mId).append("\n");
                    builder.append("\thostAuth login: ").append(auth.login).append("\n");
                    builder.append("\thostAuth emailAddress: ").append(auth.emailAddress).append("\n");
                    builder.append("\thostAuth accountKey: ").append(auth.accountKey).append("\n");
                    builder.append("\thostAuth nickName: ").append(auth.nickName).append("\n");
                    builder.append("\thostAuth userId: ").append(auth.userId).append("\n");
                    builder.append("\thostAuth deviceId: ").append(auth.deviceId).append("\n");
                    builder.append("\thostAuth masterAccount: ").append(auth.masterAccount).append("\n");
                    builder.append("\thostAuth accountType: ").append(auth.accountType).append("\n");
                    builder.append("\thostAuth loginType: ").append(auth.loginType).append("\n");
                    builder.append("\thostAuth uid: ").append(auth.uid).append("\n");
                    builder.append("--------end hostAuth--------------\n");
                }
                builder.append("*****************end account: ").append(account.mEmailAddress).append("**********************\n");

                CMailLogger.logInfoTagged(TAG, builder.toString());
            }
        } else {
            // An empty or missing result logs a single line instead of per-account entries.
            CMailLogger.logInfoTagged(TAG, "No account in almfwork.db");
        }
    }
}
