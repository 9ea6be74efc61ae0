/*
 * Wipes an account's locally stored data in response to account lifecycle callbacks.
 * onAccountLoaded and onAccountRemoved both call deleteMailData, deleteContacts and
 * clearAccountSettings in that order. The loaded path keeps the folder table, while the removed
 * path also clears folders, resets the account and tag sync keys to "0", releases the account's
 * displayer and posts a "reset_data" event. Mail rows live in EmailProvider.db and contacts in
 * contacts2.db, and each is removed through an ORM Delete filtered by account id or account name;
 * attachment, handwriting and body files are deleted from storage after the rows. onAccountUpdated
 * removes account records rather than data.
 */
package mail.datasource;

import android.text.TextUtils;

import com.alibaba.alimei.contact.db.entry.ContactEntry;
import com.alibaba.alimei.sdk.db.contact.entry.ContactExtendEntry;
import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.displayer.DisplayerFactory;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.db.frequentcontacts.entry.FrequentContactEntry;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.MailParticipantsEntry;
import com.alibaba.alimei.sdk.db.mail.entry.MailReadStatusEntry;
import com.alibaba.alimei.sdk.db.mail.entry.MailRevokeStatus;
import com.alibaba.alimei.sdk.db.mail.entry.MailSupportTranslateEntry;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.db.mail.entry.Tag;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkFacade;
import app.event.EventMessage;
import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.AccountListener2;
import app.mail.api.DatasourceManager;
import app.account4.MailFacade;
import app.util4.CollectionUtils2;
import app.util6.BodyUtils;
import debug.DebugConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no instance state, and every method works only from its arguments and the shared
 * datasources.
 */
public class AccountAdditionalDatasource extends BaseDatasource implements AccountListener2 {
    private static final String LOG_TAG = "AccountAdditionalDatasourceImpl";
    /**
     * Each method passes this to AndroidInstantRuntime.support with its own id. When a replacement
     * is reported, the method forwards its receiver and arguments to ipc$dispatch and skips its
     * own body.
     */
    private static transient IpChange $ipChange;

    @Override
    public void onAccountLoaded(UserAccountModel userAccount) {
        IpChange ipChange = $ipChange;
        boolean isSupported = AndroidInstantRuntime.support(ipChange, "-1257890659");
        if (isSupported) {
            ipChange.ipc$dispatch("-1257890659", new Object[]{this, userAccount});
            return;
        }
        // Goes through deleteMailDataOnly, which passes true, so folders survive this path.
        deleteMailDataOnly(userAccount);
        deleteContacts(userAccount);
        clearAccountSettings(userAccount);
    }

    @Override
    public void onAccountRemoved(String accountName) {
        IpChange ipChange = $ipChange;
        boolean isSupported = AndroidInstantRuntime.support(ipChange, "-120061925");
        if (isSupported) {
            ipChange.ipc$dispatch("-120061925", new Object[]{this, accountName});
            return;
        }
        // A synchronous lookup by name; without a stored account there is no id to filter rows by,
        // so nothing is deleted.
        UserAccountModel userAccount = FrameworkFacade.getAccountApi().queryAccountByNameSync(accountName);
        if (userAccount == null) {
            //If user account is null, then can't perform delete operation
            return;
        }

        CMailLogger.logInfoTagged(LOG_TAG, "begin reset data accountName: " + accountName);
        // Passing false makes deleteMailData clear folders too, which the loaded path does not do.
        deleteMailData(userAccount, false);
        deleteContacts(userAccount);
        clearAccountSettings(userAccount);
        AccountDatasource accountDatasource = DatasourceManager.getAccountDatasource();
        // Both sync keys go back to "0" only after the local rows are gone, so the stored keys no
        // longer refer to deleted data.
        accountDatasource.updateAccountSyncKey(userAccount.getId(), "0");
        accountDatasource.updateTagSyncKey(userAccount.getId(), "0");
        DisplayerFactory.releaseDisplayer(accountName);
        // Posted after all deletes and key resets, so anything receiving "reset_data" for this
        // account sees the data already cleared.
        EventMessage eventMessage = new EventMessage("reset_data", accountName, 1);
        MailFacade.getStorage().postEvent(eventMessage);
        CMailLogger.logInfoTagged(LOG_TAG, "end reset data accountName: " + accountName);
    }

    private void deleteMailDataOnly(UserAccountModel userAccount) {
        IpChange ipChange = $ipChange;
        boolean isSupported = AndroidInstantRuntime.support(ipChange, "-1234766259");
        if (isSupported) {
            ipChange.ipc$dispatch("-1234766259", new Object[]{this, userAccount});
            return;
        }
        deleteMailData(userAccount, true);
    }

    /**
     * Deletes every mail-related row for the account and then its attachment and body files.
     * mAccountLoaded true skips clearing folders. Each Delete is narrowed with columnAnd to the
     * account and returns the number of rows removed, which is logged per table.
     */
    private void deleteMailData(UserAccountModel userAccount, boolean mAccountLoaded) {
        IpChange ipChange = $ipChange;
        boolean isSupported = AndroidInstantRuntime.support(ipChange, "376997415");
        if (isSupported) {
            ipChange.ipc$dispatch("376997415", new Object[]{this, userAccount, mAccountLoaded});
            return;
        }
        // A null account means nothing to delete; note that deleteContacts is still called by both
        // callers afterward.
        if (userAccount == null) {
            return;
        }
        long userAccountId = userAccount.getId();
        String accountName = userAccount.accountName;

        CMailLogger.logInfoTagged(LOG_TAG, StringConcat.concat("removeMailData accountName: ", accountName));

        // Delete Mailbox
        Delete insertOrUpdate1 = new Delete(Mailbox.class, "EmailProvider.db", "Mailbox");
        // Mailbox, Message, Attachment and most other tables filter on the numeric id, while
        // recipient_lookup, frequent_contact and mail_support_translate are filtered by the
        // account name string.
        insertOrUpdate1.columnAnd("accountKey", userAccountId);
        int execute = insertOrUpdate1.execute();

        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete mailboxCount = ", String.valueOf(execute)));

        // Delete Tag
        Delete insertOrUpdate2 = new Delete(Tag.class, "EmailProvider.db", "tags");
        insertOrUpdate2.columnAnd("account_key", userAccountId);
        int execute2 = insertOrUpdate2.execute();

        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete tagCount = ", String.valueOf(execute2)));

        //Select the Message list
        Select insertOrUpdate3 = new Select(Message.class, "EmailProvider.db", "Message");
        // Only _id is fetched, and this select must come before the Message delete below: once
        // those rows are gone their ids can no longer be found to delete the matching bodies.
        insertOrUpdate3.addColumn("_id");
        insertOrUpdate3.columnAnd("accountKey", userAccountId);
        List messageList = insertOrUpdate3.execute();

        Delete insertOrUpdate4 = new Delete(Message.class, "EmailProvider.db", "Message");
        insertOrUpdate4.columnAnd("accountKey", userAccountId);
        int execute4 = insertOrUpdate4.execute();
        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete msgCount = ", String.valueOf(execute4)));
        Delete insertOrUpdate5 = new Delete(MessageSync.class, "EmailProvider.db", "SyncMsg");
        insertOrUpdate5.columnAnd("accountId", userAccountId);
        int execute5 = insertOrUpdate5.execute();
        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete readStatusCount = ", String.valueOf(execute5)));
        Delete insertOrUpdate6 = new Delete(MailReadStatusEntry.class, "EmailProvider.db", "mailReadStatusCache");
        insertOrUpdate6.columnAnd("accountKey", userAccountId);
        int execute6 = insertOrUpdate6.execute();
        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete readStatusCount = ", String.valueOf(execute6)));
        Delete insertOrUpdate7 = new Delete(MailParticipantsEntry.class, "EmailProvider.db", "mailParticipants");
        insertOrUpdate7.columnAnd("accountKey", userAccountId);
        int execute7 = insertOrUpdate7.execute();
        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete participantCount = ", String.valueOf(execute7)));
        Delete insertOrUpdate8 = new Delete(RecipientLookup.class, "EmailProvider.db", "recipient_lookup");
        // Filters on the account name rather than the id, because this table keys rows by name.
        insertOrUpdate8.columnAnd("account", accountName);
        int execute8 = insertOrUpdate8.execute();
        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete recipientCount = ", String.valueOf(execute8)));
        Delete insertOrUpdate9 = new Delete(FrequentContactEntry.class, "EmailProvider.db", "frequent_contact");
        // The account_id column here is matched against the account name string, not
        // userAccountId.
        insertOrUpdate9.columnAnd("account_id", accountName);
        int execute9 = insertOrUpdate9.execute();
        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete freCount = ", String.valueOf(execute9)));
        Delete inserupdate10 = new Delete(Attachment.class, "EmailProvider.db", "Attachment");
        inserupdate10.columnAnd("accountKey", userAccountId);
        int execute10 = inserupdate10.execute();
        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete attCount = ", String.valueOf(execute10)));
        Delete inserupdate11 = new Delete(MailRevokeStatus.class, "EmailProvider.db", "MailRevokeStatus");
        inserupdate11.columnAnd("accountKey", userAccountId);
        int execute11 = inserupdate11.execute();
        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete revokeCount = ", String.valueOf(execute11)));
        Delete delete12 = new Delete(MailSupportTranslateEntry.class, "EmailProvider.db", "mail_support_translate");
        delete12.columnAnd("account_name", accountName);
        // This count is logged here only and is not kept for the total below.
        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete translateCount = ", String.valueOf(delete12.execute())));
        int execute13 = 0;
        // A null or empty list skips the body delete by id, and execute13 stays 0.
        if (messageList != null && !messageList.isEmpty()) {
            ArrayList<Long> longs = new ArrayList<>(messageList.size());
            Iterator iterator = messageList.iterator();
            while (iterator.hasNext()) {
                // Each row is cast to Message; null rows are skipped so the id list holds only
                // real ids.
                MailTableEntry message = (Message) iterator.next();
                if (message == null) {
                    continue;
                }

                longs.add(Long.valueOf(message.mId));
            }

            // Removes body rows for exactly the message ids collected before the Message table was
            // emptied.
            execute13 = DatasourceManager.getBodyDatasource().deleteBodiesByIds(userAccountId, longs);
            CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete bodyCount = ", String.valueOf(execute13)));
        }

        // A second, account-wide body delete. Its failure is only logged, so folder clearing and
        // file removal still run.
        try {
            DatasourceManager.getBodyDatasource().deleteBodiesByAccount(userAccountId);
        } catch (Throwable e) {
            AlimeilLogger.logErrorThrowable(LOG_TAG, e);
        }

        // Only the removal path clears folders; the loaded path keeps them.
        if (!mAccountLoaded) {
            DatasourceManager.getFolderDatasource().clearFolders(userAccountId);
        }

        // Sums the kept per-table counts, for example 2 mailboxes, 1 tag, 5 messages, 5 bodies and
        // zeros elsewhere give a total of 13.
        int i = execute + execute2 + execute4 + execute5 + execute6 + execute8 + execute7 + execute9 + execute10 + execute11 + execute13;

        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("delete total count: ", String.valueOf(i)));
        // Files are removed after the rows that refer to them. Body files are removed by two
        // calls, one with 0 and one with 1.
        AttachmentFileUtils2.removeAttachmentFiles(userAccountId);
        AttachmentFileUtils2.clearHandWriting();
        BodyUtils.removeBodyFiles(userAccountId, 0);
        BodyUtils.removeBodyFiles(userAccountId, 1);
    }

    /**
     * Returns early when the account is null or its name is empty; otherwise it calls
     * countEventsByFlag with the name and true.
     */
    private void clearAccountSettings(UserAccountModel userAccountModel) {
        IpChange ipChange = $ipChange;
        boolean isSupported = AndroidInstantRuntime.support(ipChange, "78214267");
        if (isSupported) {
            ipChange.ipc$dispatch("78214267", new Object[]{this, userAccountModel});
            return;
        }

        //Nothing to clear without an account name
        if (userAccountModel == null) {
            return;
        } else if (TextUtils.isEmpty(userAccountModel.accountName)) {
            return;
        }

        DatasourceManager.getCalendarDatasource().countEventsByFlag(userAccountModel.accountName, true);
    }

    /**
     * Deletes the account's contacts, and also its contact_extends rows unless DebugConfig
     * disables them. Any Throwable is caught and logged, so a null account or a database error
     * does not reach the caller.
     */
    private void deleteContacts(UserAccountModel userAccountModel) {
        IpChange ipChange = $ipChange;
        boolean isSupported = AndroidInstantRuntime.support(ipChange, "-250440547");
        if (isSupported) {
            ipChange.ipc$dispatch("-250440547", new Object[]{this, userAccountModel});
            return;
        }

        try {
            Delete delete = new Delete(ContactEntry.class, "contacts2.db", "contacts");
            delete.columnAnd("accountKey", userAccountModel.getId());
            int contactcount = delete.execute();

            CMailLogger.logInfoTagged(LOG_TAG, StringConcat.concat("delete contactCount = ", String.valueOf(contactcount)));
            // When contactExtendsDisabled is true, only the contacts table is cleared and
            // contact_extends is left untouched.
            boolean contactExtendsDisabled = DebugConfig.getInstance().contactExtendsDisabled;
            if (!contactExtendsDisabled) {
                Delete delte1 = new Delete(ContactExtendEntry.class, "contacts2.db", "contact_extends");
                delte1.columnAnd("accountKey", userAccountModel.getId());
                int contactExtendCount = delte1.execute();
                CMailLogger.logInfoTagged(LOG_TAG, StringConcat.concat("delete contactExtendCount = ", String.valueOf(contactExtendCount)));
            }
        } catch (Throwable e) {
            CMailLogger.logErrorThrowable(LOG_TAG, e);
        }
    }

    /**
     * Returns null, since each Delete here names its own database file.
     */
    @Override
    protected String getDatabaseName() {
        IpChange ipChange = $ipChange;
        boolean isSupported = AndroidInstantRuntime.support(ipChange, "-620369934");
        if (isSupported) {
            return (String) ipChange.ipc$dispatch("-620369934", new Object[]{this});
        }
        return null;
    }

    @Override
    public void onAccountUpdated(UserAccountModel userAccountModel, boolean removeAllIfDefault) {
        IpChange ipChange = $ipChange;
        boolean isSupported = AndroidInstantRuntime.support(ipChange, "1393748450");
        if (isSupported) {
            ipChange.ipc$dispatch("1393748450", new Object[]{this, userAccountModel, removeAllIfDefault});
            return;
        }

        if (userAccountModel != null) {
            AccountDatasource accountDatasource = DatasourceManager.getAccountDatasource();
            List<UserAccountModel> userAccountModels;
            // Both conditions must hold; with a non-default account, removeAllIfDefault has no
            // effect and only this account is removed.
            if (removeAllIfDefault && userAccountModel.isDefaultAccount) {
                userAccountModels = accountDatasource.queryAllAccount();
                // An empty or missing account list still removes the given account by name, so
                // that account is removed on every path.
                if (CollectionUtils2.isCollectionEmpty(userAccountModels)) {
                    accountDatasource.removeAccount(userAccountModel.accountName);
                    return;
                }

                for (UserAccountModel userAccountModel1 : userAccountModels) {
                    // Null entries are skipped so that a stray null in the query result does not
                    // stop the remaining removals.
                    if (userAccountModel1 == null) {
                        continue;
                    }
                    accountDatasource.removeAccount(userAccountModel1.accountName);
                }
            } else {
                accountDatasource.removeAccount(userAccountModel.accountName);
            }
        }
    }
}
