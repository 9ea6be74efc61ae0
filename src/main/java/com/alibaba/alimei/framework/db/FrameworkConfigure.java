/*
 * Builds the one static ORM Configuration for the framework database. It sets the file name and
 * schema version, registers the Account, HostAuth and AutoTryTaskEntry tables, then registers a
 * series of migrations. All setup runs in the class's static initializer, so it is complete the
 * first time the class is touched. Most migrations add columns to account or HostAuth through
 * MigrationExecutor.addColumn, some reset syncKey values, and two rewrite stored credentials:
 * first encrypting HostAuth tokens with an iv, later decrypting with that iv and re-encrypting
 * with a key. Most catch and log their own failures; encryptTokenMigration and
 * folderSynckeyMigration have no handler.
 */
package com.alibaba.alimei.framework.db;

import android.content.ContentValues;

import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.migration.Migration;
import com.alibaba.alimei.orm.migration.MigrationExecutor;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.sqlite.SQLiteColumn;
import com.alibaba.alimei.sqlite.SQLiteDataType;

import java.util.List;

import app.util4.CollectionUtils2;

import app.crypto2.EncryptHelper;

import app.log3.CMailLogger;

/**
 * almframework config file
 *
 */
public class FrameworkConfigure {

    /**
     * Tag passed to every tagged CMailLogger call in the migrations below, so their log lines can
     * be grouped under one name.
     */
    private static final String TAG = "FrameworkConfigure";

    public static final String DATABASE_NAME = "almfwork.db";

    /**
     * Schema version handed to the Configuration. None of the migrations below read the oldVersion
     * or version arguments they receive, so each body does the same work whatever version step it
     * is run for.
     */
    public static final int DATABASE_VERSION = 5;

    /**
     * Public monitor object; this class never synchronizes on it itself, so what it guards is set
     * by the code that locks on it.
     */
    public static final Object sDBLocker = new Object();

    /**
     * Created by this field initializer, which must stay above the static block: the block reads
     * sConfiguration by its simple name, and Java runs static initializers in text order.
     */
    public static Configuration sConfiguration = new Configuration(DATABASE_NAME, DATABASE_VERSION);

    static {
        // The three table classes are added to the same Configuration before any migration is
        // registered, so table setup and migrations live on one shared object.
        sConfiguration.addTableEntry(Account.class);
        sConfiguration.addTableEntry(HostAuth.class);
        sConfiguration.addTableEntry(AutoTryTaskEntry.class);
        /**
         * 一次性migration，对数据库中现有的token进行加密
         */
        Migration encryptTokenMigration = new Migration() {

            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                // Reads every HostAuth row through the ORM's Select, which picks the file by
                // DATABASE_NAME; the database argument passed to up is not used in this body.
                Select select = new Select(HostAuth.class, DATABASE_NAME, "HostAuth");
                List<HostAuth> hostAuthList = select.execute();
                // A null or empty result skips the whole loop and writes nothing.
                if (hostAuthList != null && !hostAuthList.isEmpty()) {
                    // The iv is fetched once and used for every row (the v1 key, which the v2
                    // migration below decrypts with).
                    String iv = EncryptHelper.getIv();
                    Update update = new Update(HostAuth.class, DATABASE_NAME, "HostAuth");
                    for (HostAuth hostAuth : hostAuthList) {
                        // Each token is taken as currently stored and passed through encrypt with
                        // the iv. A row holding t as its accessToken ends up holding encrypt(t,
                        // iv), and refreshToken is handled the same way.
                        String accessToken = EncryptHelper.encrypt(hostAuth.accessToken, iv);
                        String refreshToken = EncryptHelper.encrypt(hostAuth.refreshToken, iv);
                        // One Update builder is shared across the loop, so resetUpdate runs before
                        // each row's columns are added. columnAnd on _id then limits the UPDATE to
                        // the row just read.
                        update.resetUpdate();
                        update.addUpdateColumn("accessToken", accessToken);
                        update.addUpdateColumn("refreshToken", refreshToken);
                        update.columnAnd("_id", hostAuth.mId);
                        update.execute();
                    }
                }
            }

            @Override
            public String getMigrationUUID() {
                // Identifier this migration reports; each migration in this class returns a
                // different string here.
                return "Encrypt accessToken and refreshToken 1 times";
            }

        };
        sConfiguration.addMigration(encryptTokenMigration);

        Migration unreadCountSyncKeyMigration = new Migration() {

            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    // Raw SQL with no WHERE clause, so every account row gets syncKey "0". An
                    // exception is caught and its stack trace printed, so up returns normally.
                    database.execRawSQL("UPDATE account SET syncKey=\"0\"");
                } catch (Exception e) {
                    e.printStackTrace();
                    new StringBuilder().append("almframework update unreadcount exception =").append(e.getMessage());
                }
            }

            @Override
            public String getMigrationUUID() {
                return "update account syncKey default get unread count";
            }
        };
        sConfiguration.addMigration(unreadCountSyncKeyMigration);
        Migration commonMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    // All thirteen addColumn calls for account share one try block. If one throws,
                    // the calls after it in this list are not attempted during this run, and the
                    // error is logged with TAG.
                    MigrationExecutor.addColumn(database, new SQLiteColumn("accountType", SQLiteDataType.Integer), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("incoming_server", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("incoming_port", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("incoming_ssl", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("smtp_server", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("smtp_port", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("smtp_ssl", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("incoming_password", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("smtp_password", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("oauth_token", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("oauth_refresh_token", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("oauth_expires", SQLiteDataType.Integer), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("oauth_last_refresh_time", SQLiteDataType.Integer), "account");
                } catch (Exception exception) {
                    new StringBuilder().append("addcommonColumn migration exception=").append(exception.toString());
                    CMailLogger.logErrorTaggedThrowable(TAG, "addcommonColumn migration exception=", exception);
                    exception.fillInStackTrace();
                }

            }

            @Override
            public String getMigrationUUID() {
                return "account add common column";
            }
        };
        sConfiguration.addMigration(commonMigration);
        Migration tagSynckeyMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    // Adds the single tagSyncKey Text column to account; a failure is logged and
                    // does not leave up.
                    MigrationExecutor.addColumn(database, new SQLiteColumn("tagSyncKey", SQLiteDataType.Text), "account");
                } catch (Exception exception) {
                    new StringBuilder().append("tagSyncKeyaddcommonColumn migration exception=").append(exception.toString());
                    CMailLogger.logErrorTaggedThrowable(TAG, "tagSyncKeyaddcommonColumn migration exception=", exception);
                    exception.fillInStackTrace();
                }
            }

            @Override
            public String getMigrationUUID() {
                return "add tag syncKey column";
            }
        };
        sConfiguration.addMigration(tagSynckeyMigration);
        /**
         * 增加migration,在updateDB的时候，将folder的synckey设置为0
         */
        Migration folderSynckeyMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                // Same statement as unreadCountSyncKeyMigration, but with no try block, so an
                // exception from execRawSQL propagates out of up.
                database.execRawSQL("UPDATE account SET syncKey=\"0\"");
            }

            @Override
            public String getMigrationUUID() {
                return "set folder synckey to zero";
            }
        };
        sConfiguration.addMigration(folderSynckeyMigration);

        Migration extendMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    // account and HostAuth each get an extend Text column in separate try blocks
                    // catching Throwable. A failure on account still lets the HostAuth column be
                    // tried.
                    MigrationExecutor.addColumn(database, new SQLiteColumn("extend", SQLiteDataType.Text), "account");
                } catch (Throwable e) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "extend add account extend column migration exception=", e);
                }
                try {
                    MigrationExecutor.addColumn(database, new SQLiteColumn("extend", SQLiteDataType.Text), "HostAuth");
                } catch (Throwable e) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "extend add hostAuth extend column migration exception=", e);
                }
            }

            @Override
            public String getMigrationUUID() {
                return "extend migration 2018-7-24";
            }

        };
        sConfiguration.addMigration(extendMigration);

        Migration easMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    // The four account columns share one try, so a throw on any of them skips the
                    // ones listed after it.
                    MigrationExecutor.addColumn(database, new SQLiteColumn("host_server", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("ssl", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("password", SQLiteDataType.Text), "account");
                    MigrationExecutor.addColumn(database, new SQLiteColumn("protocol_version", SQLiteDataType.Text), "account");
                } catch (Throwable e) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "extend add account eas column migration exception=", e);
                }
            }
            @Override
            public String getMigrationUUID() {
                return "eas migration 2020-05-28";
            }
        };
        sConfiguration.addMigration(easMigration);

        Migration rtexpireMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    // rt_expires and last_rt_req_time are Long columns on HostAuth. Each has its
                    // own try, so either can be added when the other fails.
                    MigrationExecutor.addColumn(database, new SQLiteColumn("rt_expires", SQLiteDataType.Long), "HostAuth");
                } catch (Throwable e) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "rt_expires add hostAuth rtexpire column migration exception=", e);
                }

                try {
                    MigrationExecutor.addColumn(database, new SQLiteColumn("last_rt_req_time", SQLiteDataType.Long), "HostAuth");
                } catch (Throwable e) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "last_rt_req_time add hostAuth last request rt time column migration exception=", e);
                }
            }

            @Override
            public String getMigrationUUID() {
                return "rtexpire migration 2021-08-16";
            }
        };
        sConfiguration.addMigration(rtexpireMigration);

        Migration loginUserNameMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    // Adds login_user_name as Text on account; any Throwable is logged under TAG
                    // and swallowed.
                    MigrationExecutor.addColumn(database, new SQLiteColumn("login_user_name", SQLiteDataType.Text), "account");
                } catch (Throwable e) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "extend add account extend column migration exception=", e);
                }
            }

            @Override
            public String getMigrationUUID() {
                return "account login user name migration 2021-8-25";
            }
        };
        sConfiguration.addMigration(loginUserNameMigration);
        Migration uidAndLoginTypeMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    // This login_type column goes on HostAuth; loginTypeMigration below adds a
                    // column of the same name to account.
                    MigrationExecutor.addColumn(database, new SQLiteColumn("login_type", SQLiteDataType.Text), "HostAuth");
                } catch (Throwable throwable) {
                    // Only the message is logged, not the caught Throwable, so the cause does not
                    // reach the log for these three columns.
                    CMailLogger.logError("add HostAuth.LOGIN_TYPE column error");
                }

                try {
                    MigrationExecutor.addColumn(database, new SQLiteColumn("uid", SQLiteDataType.Text), "HostAuth");
                } catch (Throwable throwable) {
                    CMailLogger.logError("add HostAuth.UID column error");
                }

                try {
                    MigrationExecutor.addColumn(database, new SQLiteColumn("preXPNDeviceToken", SQLiteDataType.Text), "account");
                } catch (Throwable throwable) {
                    CMailLogger.logError("add AccountColumns.PREXPNDEVICE_TOKEN column error");
                }
            }

            @Override
            public String getMigrationUUID() {
                return "add login_type and uid column migration 2023-1-5";
            }
        };
        sConfiguration.addMigration(uidAndLoginTypeMigration);

        Migration attachmentLimitMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    // attachmentSizeLimit, receiverSizeLimit and isCurrent are Integer columns on
                    // account, each in its own try, so one failing does not block the others.
                    MigrationExecutor.addColumn(database, new SQLiteColumn("attachmentSizeLimit", SQLiteDataType.Integer), "account");
                } catch (Throwable throwable) {
                    CMailLogger.logError("add attachment size limit column error");
                }

                try {
                    MigrationExecutor.addColumn(database, new SQLiteColumn("receiverSizeLimit", SQLiteDataType.Integer), "account");
                } catch (Throwable throwable) {
                    CMailLogger.logError("add receiver size limit column error");
                }

                try {
                    MigrationExecutor.addColumn(database, new SQLiteColumn("isCurrent", SQLiteDataType.Integer), "account");
                } catch (Throwable throwable) {
                    CMailLogger.logError("add isCurrent column error");
                }
            }

            @Override
            public String getMigrationUUID() {
                return "add attachment size litmit and size limit isCurrent columns";
            }
        };

        Migration loginTypeMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    // The column is added first because the update step below writes login_type;
                    // if adding it fails, the update is still attempted in its own try block.
                    MigrationExecutor.addColumn(database, new SQLiteColumn("login_type", SQLiteDataType.Text), "account");
                } catch (Throwable throwable) {
                    CMailLogger.logError("add loginType column error");
                }

                // 添加新的列后，更新之前构造的exchange账号的loginType
                try {
                    // Together with the where clause and parameter array, this runs UPDATE account
                    // SET login_type = 'oauth' WHERE accountType = 13. Every matching row is
                    // changed and all other rows keep their value.
                    ContentValues values = new ContentValues();
                    String value = "oauth";
                    values.put("login_type", value);
                    String where = "accountType=?";
                    String[] params = new String[] { String.valueOf(13) };

                    // The int returned by update is logged as the count; with no account row of
                    // accountType 13 it would log count=0.
                    int count = database.update("account", values, where, params);
                    CMailLogger.logInfoTagged(TAG, "update exchange account login type to oauth count=" + count);
                } catch (Throwable throwable) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "update exchange account login type to oauth error", throwable);
                }
            }

            @Override
            public String getMigrationUUID() {
                return "2024-6-22 add account logintype column";
            }
        };
        // loginTypeMigration is registered here, ahead of attachmentLimitMigration.
        // attachmentLimitMigration is declared above it but only added on the next line, so
        // registration order differs from declaration order.
        sConfiguration.addMigration(loginTypeMigration);
        sConfiguration.addMigration(attachmentLimitMigration);

        Migration encyptV2Migration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                // The account and HostAuth rewrites run inside a transaction opened on the
                // passed-in database. The finally block calls endTransaction on every path, and
                // setTransactionSuccessful is reached only at the two early returns and at the end
                // of the try.
                database.beginTransaction();
                try {
                    // 迁移账号表
                    Select select = new Select(Account.class, DATABASE_NAME, "account");
                    List<Account> accountList = select.execute();
                    // With no accounts, the transaction is marked successful and the method
                    // returns at once.
                    if (CollectionUtils2.isCollectionEmpty(accountList)) {
                        database.setTransactionSuccessful();
                        return;
                    }
                    // iv and key are fetched once. Each value is first decrypted with the iv (v1),
                    // and that result encrypted with the key (v2). The output of that second step
                    // is what gets written.
                    String iv = EncryptHelper.getIv();
                    String key = EncryptHelper.getKey();
                    String decryptedString;
                    Update update = new Update(Account.class, DATABASE_NAME, "account");
                    for (Account account : accountList) {
                        if (account == null) {
                            // Null entries in the list are skipped rather than dereferenced.
                            continue;
                        }
                        // v1版本加密方式
                        String encryptOldPassword = EncryptHelper.decrypt(account.password, iv);
                        String encryptOldIncomingPassword = EncryptHelper.decrypt(account.incomingPassword, iv);
                        String encryptOldSmtpPassword = EncryptHelper.decrypt(account.smtpPassword, iv);
                        String encryptOldOauthToken = EncryptHelper.decrypt(account.oauthToken, iv);
                        String encryptOldOauthRefreshToken = EncryptHelper.decrypt(account.oauthRefreshToken, iv);

                        // v2版本加密方式
                        update.resetUpdate();
                        decryptedString = EncryptHelper.encrypt(encryptOldPassword, key);
                        update.addUpdateColumn("password", decryptedString);
                        decryptedString = EncryptHelper.encrypt(encryptOldIncomingPassword, key);
                        update.addUpdateColumn("incoming_password", decryptedString);
                        decryptedString = EncryptHelper.encrypt(encryptOldSmtpPassword, key);
                        update.addUpdateColumn("smtp_password", decryptedString);
                        decryptedString = EncryptHelper.encrypt(encryptOldOauthToken, key);
                        update.addUpdateColumn("oauth_token", decryptedString);
                        decryptedString = EncryptHelper.encrypt(encryptOldOauthRefreshToken, key);
                        update.addUpdateColumn("oauth_refresh_token", decryptedString);

                        // Restricts the write to this account's _id, so each row receives only its
                        // own re-encrypted values.
                        update.columnAnd("_id", account.mId);
                        update.execute();
                    }
                    // 迁移hostAuth 表
                    select = new Select(HostAuth.class, DATABASE_NAME, "HostAuth");
                    List<HostAuth> hostAuthList = select.execute();
                    // Same empty check for HostAuth: an empty result marks the transaction
                    // successful, covering what the account loop wrote, and returns.
                    if (CollectionUtils2.isCollectionEmpty(hostAuthList)) {
                        database.setTransactionSuccessful();
                        return;
                    }
                    // A fresh Update bound to the HostAuth table replaces the account builder,
                    // since the column names and table differ.
                    update = new Update(HostAuth.class, DATABASE_NAME, "HostAuth");
                    for (HostAuth hostAuth : hostAuthList) {
                        if (hostAuth == null) {
                            continue;
                        }
                        // v1版本加密方式
                        String encryptOldAccessToken = EncryptHelper.decrypt(hostAuth.accessToken, iv);
                        String encryptOldRefreshToken = EncryptHelper.decrypt(hostAuth.refreshToken, iv);
                        // v2版本加密方式
                        update.resetUpdate();
                        decryptedString = EncryptHelper.encrypt(encryptOldAccessToken, key);
                        update.addUpdateColumn("accessToken", decryptedString);
                        decryptedString = EncryptHelper.encrypt(encryptOldRefreshToken, key);
                        update.addUpdateColumn("refreshToken", decryptedString);

                        update.columnAnd("_id", hostAuth.mId);
                        update.execute();
                    }
                    // Reached only when both loops finish without throwing.
                    database.setTransactionSuccessful();
                } catch (Throwable ex) {
                    // Any Throwable, including one from decrypt or encrypt, is logged and
                    // swallowed, so up returns normally. On this path setTransactionSuccessful is
                    // never called before endTransaction.
                    CMailLogger.logErrorThrowable("encyptV2Migration error", ex);
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            public String getMigrationUUID() {
                return "2024-4-9 add encrypt token and password";
            }
        };
        sConfiguration.addMigration(encyptV2Migration);

        Migration domainMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    // Adds user_domain as Text on account; a failure is logged with its Throwable
                    // and not rethrown.
                    MigrationExecutor.addColumn(database, new SQLiteColumn("user_domain", SQLiteDataType.Text), "account");
                } catch (Throwable throwable) {
                    CMailLogger.logErrorThrowable("add domain column error", throwable);
                }
            }

            @Override
            public String getMigrationUUID() {
                return "2024-11-13 add domain column";
            }
        };
        sConfiguration.addMigration(domainMigration);

        Migration easResetSynckeyMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    CMailLogger.logInfoTagged(TAG, "almframework easResetSynckeyMigration start");
                    // Uses the ORM's Update rather than raw SQL: syncKey is set to "0" only where
                    // accountType equals 13, and rows of other types keep theirs.
                    Update update = new Update(Account.class, DATABASE_NAME, "account");
                    String syncKey = "0";
                    update.addUpdateColumn("syncKey", syncKey);
                    update.columnAnd("accountType", 13);
                    // execute returns the count that is logged on the next line, so the log shows
                    // how many account rows matched.
                    int count = update.execute();
                    CMailLogger.logInfoTagged(TAG, "almframework easResetSynckeyMigration end, count: " + count);
                } catch (Exception exception) {
                    // Only Exception is caught here, unlike the Throwable handlers above, so an
                    // Error thrown inside still leaves up.
                    CMailLogger.logErrorTaggedThrowable(TAG, "almframework easResetSynckeyMigration exception", exception);
                }
            }

            @Override
            public String getMigrationUUID() {
                return "2024-12-12 reset exchange account synckey 0";
            }
        };
        sConfiguration.addMigration(easResetSynckeyMigration);

        Migration sortKeyMigration = new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int version) {
                try {
                    CMailLogger.logInfoTagged(TAG, "add accountSortKey start");
                    // The info logs bracket the addColumn call for the sortKey Integer column. A
                    // start line followed by the exception line, with no end line, shows that the
                    // add failed.
                    MigrationExecutor.addColumn(database, new SQLiteColumn("sortKey", SQLiteDataType.Integer), "account");
                    CMailLogger.logInfoTagged(TAG, "add accountSortKey end");
                } catch (Exception e) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "add accountSortKey end exception", e);
                }
            }

            @Override
            public String getMigrationUUID() {
                return "2025-1-9 add mail account sort key";
            }
        };
        // Last registration in the static block; once it returns, sConfiguration holds all three
        // tables and all sixteen migrations.
        sConfiguration.addMigration(sortKeyMigration);
    }
}
