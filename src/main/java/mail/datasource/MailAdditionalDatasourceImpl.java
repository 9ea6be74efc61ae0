/*
 * Stores and reads per-mail side data in the "EmailProvider.db" database through the ORM Select,
 * Update and Delete builders: recipient delivery and read status, per-mail read-count summaries,
 * participant lists, revoke progress, and a recipient lookup table searched by text. Server
 * results come in through saveReadList, saveAddressInfo and saveRevokeQueryResults and are written
 * one row at a time with a builder that is reset before each use. The query methods turn entries
 * into model objects. Participant rows are created by saveParticipants, either directly or through
 * updateReadStatus, which parses the Message row's address lists. The status and address-info
 * writes only change rows that match account, mail server id and address. saveReadList and
 * updateReadStatus are synchronized on the instance, and saveReadStatus locks the same monitor, so
 * read-count writes made through one instance run one at a time.
 */
package mail.datasource;

import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.data.MailSendStatus;
import com.alibaba.alimei.restfulapi.response.data.MailAddrInfoResult;
import com.alibaba.alimei.restfulapi.response.data.MailReadListResult;
import com.alibaba.alimei.restfulapi.response.data.MailReadSingleResult;
import com.alibaba.alimei.restfulapi.response.data.RevokeMailQueryResult;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.db.mail.entry.MailParticipantsEntry;
import com.alibaba.alimei.sdk.db.mail.entry.MailReadStatusEntry;
import com.alibaba.alimei.sdk.db.mail.entry.MailRevokeStatus;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.alimei.sdk.model.MailReadStatusModel;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mail.api.MailDatasource;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.account4.MailFacade;
import app.util6.EmailDataFormat;
import app.util6.CollationKeys;

public class MailAdditionalDatasourceImpl extends BaseDatasource implements MailDatasource {

    /**
     * Package-private, so only code in mail.datasource can create instances.
     */
    MailAdditionalDatasourceImpl() {
    }

    @Override
    protected String getDatabaseName() {
        // Several queries below name this same file as a literal instead of calling this method,
        // so a rename must change both.
        return "EmailProvider.db";
    }

    @Override
    public int updateSendStatus(long accountId, String serverId, MailSendStatus status) {
        // A null status returns -1, the same value saveReadStatus uses for "row already up to
        // date".
        if (status == null) {
            return -1;
        }
        // The result passes straight through from saveReadStatus: 0 when a summary row was
        // inserted, -1 when the stored counts already matched, otherwise the result of the update.
        return saveReadStatus(accountId, serverId, status.recipientCount, status.unreadCount, status.shouldDetail);
    }

    @Override
    public synchronized void saveReadList(long accountId, String accountName, String mailServerId, MailReadListResult readListResult) {
        if (readListResult == null) {
            return;
        }

        // One Update builder is shared by all three address groups. updateRecipientList resets it
        // before each row, so no columns or conditions carry over between rows.
        Update update = new Update(MailParticipantsEntry.class,
                "EmailProvider.db", "mailParticipants");

        // Address type codes written to recpAddrType are 1 for outdomain, 2 for maillist and 0 for
        // email. saveAddressInfo writes the same codes.
        updateRecipientsFromResult(update, accountId, mailServerId, readListResult.getOutdomain(), 1);
        updateRecipientsFromResult(update, accountId, mailServerId, readListResult.getMaillist(), 2);
        updateRecipientsFromResult(update, accountId, mailServerId, readListResult.getEmail(), 0);

        // The summary row is saved, and the event sent, only when the server reports at least one
        // recipient. A count of zero or less leaves the stored summary as it was.
        final int allToCount = readListResult.recipientCount;
        if (allToCount > 0) {
            final int unknownStatus = readListResult.unreadCount;
            final int saveStatusReturn = saveReadStatus(accountId, mailServerId,
                    allToCount, unknownStatus, readListResult.shouldDetail);
            // The event is sent only for a positive return, meaning an existing row was updated.
            // Example: the first result with 3 recipients and 1 unread inserts a row and returns
            // 0, so no event. A later result with 0 unread updates that row and, when the update
            // reports a positive result, the event goes out.
            if (saveStatusReturn > 0) {
                EventMessage message = new EventMessage("ptcpUnreadCountChanged",
                        accountName, 1);
                message.param3 = mailServerId;
                // The payload is queried again after the write, so listeners receive the counts
                // just stored and not the raw server values.
                message.data = queryReadStatus(accountId, mailServerId);
                MailFacade.getStorage().postEvent(message);
            }
        }
    }

    /**
     * The status buckets are applied in a fixed order, each as a separate update. An address that
     * appears in more than one bucket ends up with the status of the last one applied, for example
     * "unknown" wins over "read".
     */
    private void updateRecipientsFromResult(Update update,
                                            long accountId, String mailId, MailReadSingleResult result, int addrType) {
        if (result == null) {
            return;
        }

        updateRecipientList(update, accountId, mailId, result.getRead(), addrType, "read");
        updateRecipientList(update, accountId, mailId, result.getUnread(), addrType, "unread");
        updateRecipientList(update, accountId, mailId, result.getSending(), addrType, "sending");
        updateRecipientList(update, accountId, mailId, result.getSent(), addrType, "sent");
        updateRecipientList(update, accountId, mailId, result.getFail(), addrType, "fail");
        updateRecipientList(update, accountId, mailId, result.getQuarantine(), addrType, "quarantine");
        updateRecipientList(update, accountId, mailId, result.getUnknown(), addrType, "unknown");
    }

    /**
     * When update is null, a new builder is made locally for this call only; the caller's
     * reference is not changed.
     */
    private void updateRecipientList(Update update,
                                     long accountId, String mailId, List<MailReadSingleResult.MailAddrItem> list, int addrType, String status) {
        if (list == null || list.size() == 0) {
            return;
        }

        if (null == update) {
            update = new Update(MailParticipantsEntry.class,
                    "EmailProvider.db", "mailParticipants");
        } else {
            update.resetUpdate();
        }

        // Null items are skipped. Each remaining item becomes one UPDATE that only matches an
        // existing participant row, so an address with no stored row changes nothing.
        for (MailReadSingleResult.MailAddrItem item : list) {
            if (item == null) {
                continue;
            }
            final String addr = item.email;
            final String name = item.name;

            // The reset is needed on every item; without it the previous item's set columns and
            // where conditions would pile up on this one.
            update.resetUpdate();
            update.addUpdateColumn("recpAddrType", addrType);
            update.addUpdateColumn("_status", status);
            // The name is written only when non-empty, so a blank name from the server keeps the
            // name already stored.
            if (!TextUtils.isEmpty(name)) {
                update.addUpdateColumn("recpName", name);
            }
            update.columnAnd("accountKey", accountId);
            update.columnAnd("mailServerId", mailId);
            update.columnAnd("recpAddr", addr);
            update.execute();
        }
    }

    // Returns 0 when a new row was inserted, -1 when nothing changed, otherwise the result of the update.
    private final int saveReadStatus(
            long accountId, String mailId, int totalCount, int unreadCount, boolean hasUnknown) {
        // Locks the same monitor as the synchronized methods, so two callers cannot both find no
        // row and both insert a summary for the same account and mail.
        synchronized (this) {
            Select select = new Select(MailReadStatusEntry.class);
            select.addColumns("_id",
                    "unreadCount",
                    "totalCount",
                    "unknownCount");
            select.columnAnd("accountKey", accountId);
            select.columnAnd("mailServerId", mailId);
            MailReadStatusEntry entry = select.executeSingle();
            // No row yet, so a new one is inserted. hasUnknown is stored as 1 or 0, which
            // toReadStatusModel reads back as a boolean.
            if (entry == null) {
                entry = new MailReadStatusEntry();
                entry.accountKey = accountId;
                entry.mailServerId = mailId;
                entry.unreadCount = unreadCount;
                entry.totalCount = totalCount;
                entry.unknownCount = hasUnknown ? 1 : 0;
                // save returns the new row id, which is kept on the entry.
                entry.mId = entry.save();
                return 0;
            } else if (entry.unreadCount != unreadCount
                    || entry.unknownCount != (hasUnknown ? 1 : 0)
                    || entry.totalCount != totalCount) {
                // Any of the three values differs, so all three are rewritten together, matching
                // the row by its _id.
                Update update = new Update(MailReadStatusEntry.class);
                update.addUpdateColumn("unreadCount", unreadCount);
                update.addUpdateColumn("totalCount", totalCount);
                update.addUpdateColumn("unknownCount", hasUnknown ? 1 : 0);
                update.columnAnd("_id", entry.mId);
                return update.execute();
            } else {
                // All three stored values already equal the new ones, so nothing is written.
                // saveReadList then sends no event.
                return -1;
            }
        }
    }


    /**
     * Returns null for a null entry and otherwise copies the fields one by one. queryParticipants
     * skips the nulls.
     */
    private static final MailParticipantsModel toParticipantsModel(MailParticipantsEntry entry) {
        if (entry == null) {
            return null;
        }
        MailParticipantsModel model = new MailParticipantsModel();
        model.mailServerId = entry.mailServerId;
        model.recipientAddress = entry.recipientAddress;
        model.recipientName = entry.recipientName;
        model.recipientAddressType = entry.recipientAddressType;
        model.recipientType = entry.recipientType;
        model.status = entry.status;
        return model;
    }

    private static MailReadStatusModel toReadStatusModel(MailReadStatusEntry entry) {
        if (entry == null) {
            return null;
        }
        MailReadStatusModel model = new MailReadStatusModel();
        model.mailServerId = entry.mailServerId;
        model.unreadCount = entry.unreadCount;
        model.totalToCount = entry.totalCount;
        // Any positive unknownCount counts as unknown status; saveReadStatus only ever stores 0 or
        // 1.
        model.hasUnknowStatus = (entry.unknownCount > 0);
        return model;
    }

    /**
     * The entry must not be null. The failed list is stored as JSON text and parsed back into
     * items here.
     */
    private static RevokeStatusModel toRevokeStatusModel(MailRevokeStatus entry) {
        RevokeStatusModel model = new RevokeStatusModel();
        model.mFailedItemList = EmailDataFormat.parseRevokeItems(entry.mFailedList);
        model.mProcessCount = entry.mProcessCount;
        model.mTotalCount = entry.mTotalCount;
        model.mServerId = entry.mServerId;
        model.mId = entry.mId;
        model.mStatus = entry.mStatus;
        return model;
    }

    /**
     * The reverse of toRevokeStatusModel for a server result. The account key is not set here;
     * saveRevokeQueryResults sets it after the call.
     */
    private static MailRevokeStatus toMailRevokeStatus(RevokeMailQueryResult entry) {
        MailRevokeStatus status = new MailRevokeStatus();
        status.mElapsedTime = entry.elapsedTime;
        status.mFailedList = EmailDataFormat.revokeItemsToJson(entry.getFailedItemList());
        status.mProcessCount = entry.processedItems;
        status.mServerId = entry.getMailId();
        status.mStatus = entry.getStatus();
        status.mTotalCount = entry.getTotalItems();
        return status;
    }

    @Override
    public MailReadStatusModel queryReadStatus(long accountId, String mailId) {
        // No columns are chosen, so the whole row is loaded. toReadStatusModel turns a missing row
        // into null.
        Select select = new Select(MailReadStatusEntry.class);
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailServerId", mailId);
        return toReadStatusModel(select.executeSingle());
    }

    @Override
    public List<RevokeStatusModel> queryRevokeStatuses(long accountId) {
        Select select = new Select(MailRevokeStatus.class,
                getDatabaseName(), "MailRevokeStatus");
        select.columnAnd("accountKey", accountId);
        List<MailRevokeStatus> entryList = select.execute();
        // A null result from the query gives null to the caller, which is not the same as an empty
        // list when the account has no rows.
        if (null == entryList) {
            return null;
        }
        List<RevokeStatusModel> list = new ArrayList<RevokeStatusModel>(entryList.size());
        for (MailRevokeStatus entry : entryList) {
            list.add(toRevokeStatusModel(entry));
        }
        return list;
    }

    @Override
    public RevokeStatusModel queryRevokeStatus(long accountId, String serverId) {
        Select select = new Select(MailRevokeStatus.class,
                getDatabaseName(), "MailRevokeStatus");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("serverId", serverId);
        MailRevokeStatus revokeStatus = select.executeSingle();
        if (null == revokeStatus) {
            return null;
        }
        return toRevokeStatusModel(revokeStatus);
    }

    @Override
    public boolean saveRecipients(List<RecipientLookup> recipients) {
        if (recipients == null || recipients.isEmpty()) {
            return false;
        }
        // All saves share one transaction. If a save throws, the exception propagates and the
        // transaction is ended without being marked successful, so the true result is reached only
        // when every save finished.
        beginTransaction();
        try {
            for (RecipientLookup recipient : recipients) {
                recipient.save();
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
        return true;
    }

    @Override
    public boolean isRecipientExists(String accountName, String email) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(accountName)) {
            return false;
        }

        // Only _id is loaded, because the caller needs nothing more than whether the key and
        // account pair exists.
        Select select = new Select(RecipientLookup.class, getDatabaseName(), "recipient_lookup");
        select.addColumn("_id");
        select.columnAnd("key", email);
        select.columnAnd("account", accountName);

        return select.executeSingle() != null;
    }

    @Override
    public List<RecipientLookup> queryRecipients(String accountName, String recipient, int count) {
        if (TextUtils.isEmpty(recipient) || TextUtils.isEmpty(accountName)) {
            return new ArrayList<RecipientLookup>(0);
        }

        String select = recipient.toString();
        // The raw text is matched as a substring of the email column, and its collation sort key
        // as a substring of the lookup column. Both are bound parameters, scoped to the account.
        String sortKey = CollationKeys.getSortKey(select);

        Select query = new Select(RecipientLookup.class, getDatabaseName(), "recipient_lookup");
        query.where("(email like ? or lookup like ?) and account=?",
                new Object[]{"%" + select + "%", "%" + sortKey + "%", accountName});
        // The limit is applied in memory after all matches are loaded. With 12 matches and count
        // 5, the result is a subList view of the first 5. A negative count makes subList throw
        // IndexOutOfBoundsException.
        List<RecipientLookup> list = query.execute();
        if (list == null) {
            return new ArrayList<RecipientLookup>(0);
        } else if (list.size() <= count) {
            return list;
        } else {
            return list.subList(0, count);
        }
    }

    @Override
    public Map<String, List<MailParticipantsModel>> queryParticipants(long accountId, String mailServerId, boolean selectFrom) {
        Select select = new Select(MailParticipantsEntry.class,
                "EmailProvider.db", "mailParticipants");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailServerId", mailServerId);
        if (!selectFrom) {
            // When the caller does not want senders, the "from" rows are left out in SQL rather
            // than filtered afterwards.
            select.and("recpType != ?", new Object[]{"from"});
        }
        List<MailParticipantsEntry> entries = select.execute();
        // If the query returns null, the map comes back empty with no keys at all. Otherwise it
        // always holds "to", "cc" and "bcc", even when their lists are empty.
        Map<String, List<MailParticipantsModel>> map = new HashMap<String, List<MailParticipantsModel>>(3);
        if (entries == null) {
            return map;
        }
        List<MailParticipantsModel> toList = new ArrayList<MailParticipantsModel>(entries.size());
        List<MailParticipantsModel> ccList = new ArrayList<MailParticipantsModel>(entries.size());
        List<MailParticipantsModel> bccList = new ArrayList<MailParticipantsModel>(entries.size());
        List<MailParticipantsModel> fromList = new ArrayList<MailParticipantsModel>(1);

        for (MailParticipantsEntry entry : entries) {
            MailParticipantsModel model = toParticipantsModel(entry);
            if (model == null) {
                continue;
            }
            if ("to".equals(model.recipientType)) {
                toList.add(model);
            } else if ("cc".equals(model.recipientType)) {
                ccList.add(model);
            } else if ("bcc".equals(model.recipientType)) {
                bccList.add(model);
            } else if ("from".equals(model.recipientType)) {
                fromList.add(model);
            }
        }
        map.put("to", toList);
        map.put("cc", ccList);
        map.put("bcc", bccList);
        // The "from" key is added only when selectFrom is set; otherwise the query has already
        // left those rows out.
        if (selectFrom) {
            map.put("from", fromList);
        }
        return map;
    }

    @Override
    public void saveAddressInfo(long accountId, String serverId, MailAddrInfoResult result) {
        // Each early return only logs, so the caller cannot tell a skipped save from a completed
        // one.
        if (result == null) {
            CMailLogger.logErrorTagged("MailAdditionalDatasourceImpl", "handleMailInfoStatus fail for result is null");
            return;
        }
        if (TextUtils.isEmpty(serverId)) {
            CMailLogger.logErrorTagged("MailAdditionalDatasourceImpl", "handleMailInfoStatus fail for serverId is empty");
            return;
        }

        List<MailAddrInfoResult.InfoItem> succeList = result.successItems;
        if (succeList == null || succeList.isEmpty()) {
            CMailLogger.logErrorTagged("MailAdditionalDatasourceImpl", "handleMailInfo fail for succeList is empty");
            return;
        }

        Update update = new Update(MailParticipantsEntry.class, "EmailProvider.db",
                "mailParticipants");
        for (MailAddrInfoResult.InfoItem item : succeList) {
            update.resetUpdate();
            final int type = item.accountType;
            // Maps the server account type to the recpAddrType codes used by saveReadList: 1
            // becomes 0, 2 stays 2, and any other value becomes 1.
            if (1 == type) {
                update.addUpdateColumn("recpAddrType", 0);
            } else if (2 == type) {
                update.addUpdateColumn("recpAddrType", 2);
            } else {
                update.addUpdateColumn("recpAddrType", 1);
            }
            // The alias overwrites the stored name only when it is non-empty.
            if (!TextUtils.isEmpty(item.alias)) {
                update.addUpdateColumn("recpName", item.alias);
            }
            update.columnAnd("accountKey", accountId);
            update.columnAnd("mailServerId", serverId);
            update.columnAnd("recpAddr", item.email);
            update.execute();
        }
    }

    @Override
    public void saveRevokeQueryResults(long accountId, List<RevokeMailQueryResult> resultList) {
        if (null == resultList || resultList.isEmpty()) {
            CMailLogger.logErrorTagged("MailAdditionalDatasourceImpl", "handleRevokeStatus fail for resultList is null");
            return;
        }

        // One Select with only _id is reused for every result. resetSelectAndKeepColumns clears
        // the where conditions from the previous result but keeps that column.
        Select select = new Select(MailRevokeStatus.class,
                getDatabaseName(), "MailRevokeStatus");
        select.addColumn("_id");

        Update update = new Update(MailRevokeStatus.class,
                getDatabaseName(), "MailRevokeStatus");
        for (RevokeMailQueryResult result : resultList) {
            if (null == result) {
                continue;
            }
            String serverId = result.mailId;
            select.resetSelectAndKeepColumns();
            select.columnAnd("serverId", serverId);
            select.columnAnd("accountKey", accountId);
            // An existing row gets its elapsed time, processed count, failed list and status
            // refreshed. The total count and the other fields keep the values from the first
            // insert.
            if (select.isExist()) {
                update.resetUpdate();
                update.addUpdateColumn("elapsedTime", result.elapsedTime);
                update.addUpdateColumn("processedCount", result.processedItems);
                update.addUpdateColumn("failedMailAddrList", EmailDataFormat.revokeItemsToJson(result.getFailedItemList()));
                update.addUpdateColumn("status", result.status);

                update.columnAnd("serverId", serverId);
                update.columnAnd("accountKey", accountId);
                update.execute();
            } else {
                // No row yet, so the whole result is converted and inserted. The account key must
                // be set here because toMailRevokeStatus leaves it out.
                MailRevokeStatus entry = toMailRevokeStatus(result);
                entry.mAccountKey = accountId;
                entry.save();
            }
        }
    }

    @Override
    public void clearRevokeStatus(long accountId) {
        // Removes every revoke-status row of the account in one statement.
        Delete delete = new Delete(MailRevokeStatus.class, getDatabaseName(), "MailRevokeStatus");
        delete.columnAnd("accountKey", accountId);
        delete.execute();
    }

    /**
     * One Select is shared by all saveParticipant calls, which reset it each time. Only missing
     * (address, type) pairs are inserted, so the same address listed in both "to" and "cc" gets
     * two rows. Null lists and a null sender are skipped.
     */
    public void saveParticipants(long accountId, String serverId, List<AliAddress> toList, List<AliAddress> ccList,
                                 List<AliAddress> bccList, AliAddress from) {
        Select select = new Select(MailParticipantsEntry.class);
        select.addColumn("_id");

        if (toList != null) {
            for (AliAddress address : toList) {
                saveParticipant(accountId, serverId, select, address, "to");
            }
        }
        if (ccList != null) {
            for (AliAddress address : ccList) {
                saveParticipant(accountId, serverId, select, address, "cc");
            }
        }
        if (bccList != null) {
            for (AliAddress address : bccList) {
                saveParticipant(accountId, serverId, select, address, "bcc");
            }
        }
        if (from != null) {
            saveParticipant(accountId, serverId, select, from, "from");
        }
    }

    @Override
    public synchronized void updateReadStatus(long accountId, String serverId, boolean omitCheck) {
        Select select = null;
        // When omitCheck is true, the existence checks are skipped and the Message row is always
        // parsed again.
        if (!omitCheck) {
            select = new Select(MailParticipantsEntry.class);
            select.addColumn("_id");
            select.columnAnd("accountKey", accountId);
            select.columnAnd("mailServerId", serverId);
            // hasTo is true if any "to", "cc" or "bcc" row exists for the mail.
            select.andIn("recpType", new Object[]{"to", "cc", "bcc"});
            boolean hasTo = select.isExist();
            select.resetSelectAndKeepColumns();
            select.columnAnd("accountKey", accountId);
            select.columnAnd("mailServerId", serverId);
            select.columnAnd("recpType", "from");
            boolean hasFrom = select.isExist();
            // The method returns early only when both recipients and a sender are stored. Example:
            // a mail with only a "from" row falls through and is parsed again from the Message
            // table.
            if (hasTo && hasFrom) {
                return;
            }
        }
        select = new Select(Message.class, "EmailProvider.db",
                "Message");
        select.addColumns("toList", "bccList", "ccList", "fromList");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("syncServerId", serverId);
        // The message is looked up by its syncServerId. If there is no matching message, no
        // participants are written.
        Message message = select.executeSingle();
        if (null != message) {
            // Calling this again for the same mail is safe for addresses already stored, because
            // saveParticipant skips (address, type) pairs that exist and adds only new ones.
            saveParticipants(accountId, serverId, EmailDataFormat.parseAddressList(message.mTo),
                    EmailDataFormat.parseAddressList(message.mCc),
                    EmailDataFormat.parseAddressList(message.mBcc),
                    EmailDataFormat.parseAddress(message.mFrom));
        }
    }


    private void saveParticipant(long accountId, String serverId, Select select, AliAddress address, String recipientType) {
        // Null addresses and addresses with empty text are skipped, so no row is stored without a
        // recpAddr.
        if (address == null || TextUtils.isEmpty(address.address)) {
            return;
        }

        if (null == select) {
            select = new Select(MailParticipantsEntry.class);
        } else {
            // The reset clears the where conditions from the previous participant before the new
            // ones are added.
            select.resetSelect();
        }
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailServerId", serverId);
        select.columnAnd("recpAddr", address.address);
        select.columnAnd("recpType", recipientType);
        if (select.isExist()) {
            return;
        }
        final MailParticipantsEntry entry = new MailParticipantsEntry();
        entry.accountKey = accountId;
        entry.mailServerId = serverId;
        entry.recipientAddress = address.address;
        // The address type stays -1 until saveReadList or saveAddressInfo set it for this address.
        entry.recipientAddressType = -1;
        entry.recipientType = recipientType;
        entry.recipientName = EmailDataFormat.parseDisplayName(address);
        entry.save();
    }
}
