/*
 * Stores and reads per-mail read-receipt data in the local email database: one read-status row per
 * mail holding unread and total counts, and one participant row per address and recipient type.
 * Participant rows are first seeded from a stored message's to, cc, bcc and from lists through
 * loadMailRecipientIntoParticipants, handleMailRecipientIntoParticipants and handle. Server
 * read-list results then overwrite the status and address type of matching rows through
 * handleMailReadListResult and the two handleReadList overloads. Those updates only touch rows
 * that already exist, so seeding must come first. Afterwards the unread count is recounted from
 * participant rows and, when it drops, written back and announced through the SDK event center.
 */
package com.alibaba.alimei.sdk.datasource.impl;

import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.datasource.IDatasource;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.response.data.MailReadListResult;
import com.alibaba.alimei.restfulapi.response.data.MailReadSingleResult;
import com.alibaba.alimei.restfulapi.response.data.MailReadStatusResult;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.datasource.MailAdditionalDatasource;
import com.alibaba.alimei.sdk.db.mail.entry.MailParticipantsEntry;
import com.alibaba.alimei.sdk.db.mail.entry.MailReadStatusEntry;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.alimei.sdk.model.MailReadStatusModel;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MailAdditionalDatasourceImpl extends BaseDatasource implements IDatasource, MailAdditionalDatasource {

    /**
     * Package-private, so instances can only be created from within this package.
     */
    MailAdditionalDatasourceImpl() {
    }

    @Override
    protected String getDatabaseName() {
        // The same database name is also passed explicitly to the Message select and the
        // participant updates below.
        return "EmailProvider.db";
    }

    @Override
    public MailReadStatusModel buildMailReadStatusModel(String mailServerId, MailReadStatusResult readStatus) {
        MailReadStatusModel mailReadStatusModel = new MailReadStatusModel();
        mailReadStatusModel.mailServerId = mailServerId;
        // The server's to-count becomes the model's total, matching how
        // insertOrUpdateMailReadStatus fills totalCount.
        mailReadStatusModel.unreadCount = readStatus.getUnreadCount();
        mailReadStatusModel.totalToCount = readStatus.getToCount();
        mailReadStatusModel.lastUpdateTime = System.currentTimeMillis();
        return mailReadStatusModel;
    }

    /**
     * 更新已读/未读邮件数量
     *
     * @param accountKey   邮箱账户key
     * @param mailServerId 邮件服务端id
     */
    @Override
    public synchronized void insertOrUpdateMailReadStatus(long accountKey, String mailServerId,
            MailReadStatusResult readStatus) {

        Select select = new Select(MailReadStatusEntry.class);
        select.addColumns("_id", "unreadCount", "totalCount");
        select.columnAnd("accountKey", accountKey);
        select.columnAnd("mailServerId", mailServerId);
        // The account and mail server id together identify the row; only _id is needed, for the
        // update branch.
        MailReadStatusEntry entry = (MailReadStatusEntry) select.executeSingle();
        if (entry == null) {
            entry = new MailReadStatusEntry();
            entry.accountKey = accountKey;
            entry.mailServerId = mailServerId;
            entry.unreadCount = readStatus.getUnreadCount();
            entry.totalCount = readStatus.getToCount();
            entry.lastModifyTime = System.currentTimeMillis();
            // The id returned by save is kept on the entry, though the entry is not used after
            // this method.
            entry.mId = entry.save();
        } else {
            Update update = new Update(MailReadStatusEntry.class);
            update.addUpdateColumn("unreadCount", readStatus.getUnreadCount());
            update.addUpdateColumn("totalCount", readStatus.getToCount());
            update.addUpdateColumn("lastModifyTime", System.currentTimeMillis());
            // Updates by primary key, so only the row found above changes.
            update.columnAnd("_id", entry.mId);
            update.execute();
        }
    }

    @Override
    public MailReadStatusModel queryMailReadStatus(long accountKey, String mailServerId) {
        Select select = new Select(MailReadStatusEntry.class);
        select.columnAnd("accountKey", accountKey);
        select.columnAnd("mailServerId", mailServerId);
        MailReadStatusEntry entry = (MailReadStatusEntry) select.executeSingle();
        // Returns null when no row exists for this account and mail.
        return buildMailReadStatusModel(entry);
    }

    /**
     * Converts a stored entry into a model, mapping totalCount to totalToCount and lastModifyTime
     * to lastUpdateTime; a null entry gives a null model.
     */
    private static MailReadStatusModel buildMailReadStatusModel(MailReadStatusEntry mailReadStatusEntry) {
        MailReadStatusModel mailReadStatusModel = null;
        if (mailReadStatusEntry != null) {
            mailReadStatusModel = new MailReadStatusModel();
            mailReadStatusModel.mailServerId = mailReadStatusEntry.mailServerId;
            mailReadStatusModel.unreadCount = mailReadStatusEntry.unreadCount;
            mailReadStatusModel.totalToCount = mailReadStatusEntry.totalCount;
            mailReadStatusModel.lastUpdateTime = mailReadStatusEntry.lastModifyTime;
        }
        return mailReadStatusModel;
    }

    @Override
    public synchronized void loadMailRecipientIntoParticipants(long accountKey, String mailServerId, boolean fromCache) {
        boolean isParticipantsExist = false;
        boolean isFromExist = false;
        // When fromCache is true both flags stay false, so the message is always reread and passed
        // to handleMailRecipientIntoParticipants.
        if (!fromCache) {
            Select select = new Select(MailParticipantsEntry.class);
            select.addColumn("_id");
            select.columnAnd("accountKey", accountKey);
            select.columnAnd("mailServerId", mailServerId);
            // Any single to, cc or bcc row counts as existing recipients; the from row is checked
            // separately below.
            select.andIn("recpType", "to", "cc", "bcc");
            isParticipantsExist = select.isExist();

            // The same select is reused for the from check, with fresh conditions on account, mail
            // and type.
            select.resetSelectAndKeepColumns();
            select.columnAnd("accountKey", accountKey);
            select.columnAnd("mailServerId", mailServerId);
            select.columnAnd("recpType", "from");
            isFromExist = select.isExist();
        }

        // Running this when only part of the rows exists is harmless, because handle skips any
        // address and type pair already stored.
        if (!isParticipantsExist || !isFromExist) {
            Select select = new Select(Message.class, "EmailProvider.db", "Message");
            // 查询邮件收件人信息
            select.addColumns(new String[]{"toList", "bccList", "ccList", "fromList"});
            select.columnAnd("accountKey", accountKey);
            // Message rows are matched on syncServerId, while participant rows use mailServerId
            // for the same value.
            select.columnAnd("syncServerId", mailServerId);
            Message msg = (Message) select.executeSingle();
            if (msg != null) {
                final List<AliAddress> toAddresses = EmailDataFormat.unpackAsAliAddresses(msg.mTo);
                final List<AliAddress> ccAddresses = EmailDataFormat.unpackAsAliAddresses(msg.mCc);
                final List<AliAddress> bccAddresses = EmailDataFormat.unpackAsAliAddresses(msg.mBcc);
                // The from field is unpacked as a single address, the other three as lists.
                final AliAddress fromAddresse = EmailDataFormat.unpackAsAliAddress(msg.mFrom);
                handleMailRecipientIntoParticipants(accountKey, mailServerId, toAddresses, ccAddresses, bccAddresses, fromAddresse);
            }
        }
    }

    @Override
    public void handleMailRecipientIntoParticipants(long accountKey, String mailServerId, List<AliAddress> toAddresses,
            List<AliAddress> ccAddresses, List<AliAddress> bccAddresses, AliAddress fromAddress) {
        Select select = new Select(MailParticipantsEntry.class);
        // One select is created here and reset inside handle for each address, rather than being
        // rebuilt per address.
        select.addColumn("_id");

        // 处理to
        if (toAddresses != null) {
            for (AliAddress aliAddress : toAddresses) {
                handle(accountKey, mailServerId, select, aliAddress, "to");
            }
        }

        // 处理cc
        if (ccAddresses != null) {
            for (AliAddress aliAddress : ccAddresses) {
                handle(accountKey, mailServerId, select, aliAddress, "cc");
            }
        }

        // 处理bcc
        if (bccAddresses != null) {
            for (AliAddress aliAddress : bccAddresses) {
                handle(accountKey, mailServerId, select, aliAddress, "bcc");
            }
        }

        // 处理from
        if (fromAddress != null) {
            handle(accountKey, mailServerId, select, fromAddress, "from");
        }
    }

    /**
     * Inserts one participant row unless a row with the same account, mail, address and recipient
     * type already exists, so an address may have separate to, cc, bcc and from rows, but never
     * two of the same type.
     */
    private void handle(long accountKey, String mailServerId, Select select,
                        AliAddress aliAddress, String recipientType) {
        // Null addresses and empty address strings are ignored, so no row has an empty recpAddr.
        if (aliAddress == null || TextUtils.isEmpty(aliAddress.address)) {
            return;
        }

        if (select == null) {
            select = new Select(MailParticipantsEntry.class);
        } else {
            select.resetSelect();
        }
        select.columnAnd("accountKey", accountKey);
        select.columnAnd("mailServerId", mailServerId);
        select.columnAnd("recpAddr", aliAddress.address);
        select.columnAnd("recpType", recipientType);
        boolean isExist = select.isExist();
        if (!isExist) {
            MailParticipantsEntry entry = new MailParticipantsEntry();
            entry.accountKey = accountKey;
            entry.mailServerId = mailServerId;
            entry.recipientAddress = aliAddress.address;
            // Starts at -1 until a read-list result sets it to 1, 2 or 0 through handleReadList.
            entry.recipientAddressType = -1;
            entry.recipientType = recipientType;
            // The display name is derived from the address by EmailDataFormat rather than read
            // from a separate field.
            entry.recipientName = EmailDataFormat.getAliAddressAlias(aliAddress);
            entry.lastModifyTime = System.currentTimeMillis();
            entry.save();
        }
    }

    /**
     * 处理邮件已读未读结果
     *
     * @param accountKey        邮箱账户key
     * @param conversationId    会话id
     * @param mailServerId      邮件服务端id
     * @param mailReadListItems 邮件已读未读原始结果
     */
    @Override
    public synchronized void handleMailReadListResult(long accountKey, String conversationId, String mailServerId,
            List<MailReadListResult> mailReadListItems) {
        // A null or empty result list leaves both tables and the stored unread count untouched.
        if (mailReadListItems == null || mailReadListItems.size() == 0) {
            return;
        }

        boolean isHandleSuccess = false;
        Update update = new Update(MailParticipantsEntry.class, "EmailProvider.db", "mailParticipants");
        // 只处理第一条结果
        Iterator<MailReadListResult> iterator = mailReadListItems.iterator();
        if (iterator.hasNext()) {
            MailReadListResult mailReadListItem = iterator.next();
            // Lists are applied in the order outdomain, maillist, email, so an address found in
            // several ends with the last value written: one in both outdomain and email keeps
            // recpAddrType 0.
            handleReadList(update, accountKey, mailServerId, mailReadListItem.getOutdomain(), 1);
            handleReadList(update, accountKey, mailServerId, mailReadListItem.getMaillist(), 2);
            handleReadList(update, accountKey, mailServerId, mailReadListItem.getEmail(), 0);
            isHandleSuccess = true;
        }

        // Reached only when a first result was processed, which the empty check above guarantees.
        if (isHandleSuccess) {
            Select select = new Select(MailParticipantsEntry.class);
            select.columnAnd("accountKey", accountKey);
            select.columnAnd("mailServerId", mailServerId);
            // Sender rows are excluded, so the count covers only to, cc and bcc rows whose status
            // is unread.
            select.and("recpType != ?", "from");
            select.andIn("_status", "unread");
            int unreadCount = select.count();
            Update updateStatus = new Update(MailReadStatusEntry.class);
            updateStatus.addUpdateColumn("unreadCount", unreadCount);
            updateStatus.columnAnd("accountKey", accountKey);
            updateStatus.columnAnd("mailServerId", mailServerId);
            // The stored count can only go down here: stored 5 and counted 3 updates the row to 3
            // and posts the event, while counted 5 or 6 changes no row and posts nothing.
            updateStatus.and("unreadCount> ?", unreadCount);
            int result = updateStatus.execute();
            if (result > 0) {
                EventMessage eventMessage = new EventMessage("ptcpUnreadCountChanged", conversationId, 1);
                eventMessage.param3 = mailServerId;
                // The event carries the conversation id, the mail id in param3 and the freshly
                // reread status model, which reflects the new count.
                eventMessage.data = queryMailReadStatus(accountKey, mailServerId);
                AlimeiSdk.getEventCenter().postEventMessage(eventMessage);
            }
        }
    }

    @Override
    public String getMailReadListSyncKey(long accountKey, String mailServerId) {
        return "";
    }

    /**
     * Applies one address group's six status lists in a fixed order; where an address appears in
     * more than one list, the later status wins, so read is overwritten by unread, and so on down
     * to unknown.
     */
    private void handleReadList(Update update, long accountKey, String mailServerId, MailReadSingleResult mailReadSingleResult, int recpAddrType) {
        if (mailReadSingleResult != null) {
            handleReadList(update, accountKey, mailServerId, mailReadSingleResult.getRead(), recpAddrType, "read");
            handleReadList(update, accountKey, mailServerId, mailReadSingleResult.getUnread(), recpAddrType, "unread");
            handleReadList(update, accountKey, mailServerId, mailReadSingleResult.getSending(), recpAddrType, "sending");
            handleReadList(update, accountKey, mailServerId, mailReadSingleResult.getSent(), recpAddrType, "sent");
            handleReadList(update, accountKey, mailServerId, mailReadSingleResult.getFail(), recpAddrType, "fail");
            handleReadList(update, accountKey, mailServerId, mailReadSingleResult.getUnknown(), recpAddrType, "unknown");
        }
    }

    /**
     * Each address updates every participant row of this mail with that address, whatever its
     * recipient type, so a sender also present as a recipient gets the same status on both rows.
     */
    private void handleReadList(Update update, long accountKey, String mailServerId, List<String> addresses, int recpAddrType, String status) {
        // An empty or null list writes nothing.
        if (addresses == null || addresses.size() == 0) {
            return;
        }

        if (update == null) {
            update = new Update(MailParticipantsEntry.class, "EmailProvider.db", "mailParticipants");
        } else {
            update.resetUpdate();
        }

        for (String address : addresses) {
            // Reset before each address so conditions from the previous address do not pile up on
            // the shared update.
            update.resetUpdate();
            update.addUpdateColumn("recpAddrType", recpAddrType);
            update.addUpdateColumn("_status", status);
            update.columnAnd("accountKey", accountKey);
            update.columnAnd("mailServerId", mailServerId);
            update.columnAnd("recpAddr", address);
            // Addresses with no participant row match nothing, so they are silently dropped.
            update.execute();
        }
    }

    /**
     * 查询邮件与会人信息
     *
     * @param accountKey   邮箱账户key
     * @param mailServerId 邮件服务端id
     * @param withSender   是否查询sender
     */
    @Override
    public List<MailParticipantsModel> queryMailParticipants(long accountKey, String mailServerId, boolean withSender) {
        // Returns every participant row for this mail as a flat list; withSender false leaves out
        // the from row.
        Select select = new Select(MailParticipantsEntry.class);
        select.columnAnd("accountKey", accountKey);
        select.columnAnd("mailServerId", mailServerId);
        if (!withSender) {
            select.and("recpType != ?", "from");
        }

        // If the select yields null the method returns null, otherwise a list that may be empty.
        List<MailParticipantsEntry> mailParticipantsEntries = select.execute();
        List<MailParticipantsModel> mailParticipantsModels = null;
        if (mailParticipantsEntries != null) {
            mailParticipantsModels = new ArrayList<MailParticipantsModel>(mailParticipantsEntries.size());
            for (MailParticipantsEntry mailParticipantsEntry : mailParticipantsEntries) {
                MailParticipantsModel mailParticipantsModel = buildMailParticipantsModel(mailParticipantsEntry);
                if (mailParticipantsModel == null) {
                    continue;
                }

                mailParticipantsModels.add(mailParticipantsModel);
            }
        }
        return mailParticipantsModels;
    }

    @Override
    public Map<String, List<MailParticipantsModel>> queryMailParticipantsMap(long accountKey, String mailServerId, boolean withSender) {
        Select select = new Select(MailParticipantsEntry.class);
        select.columnAnd("accountKey", accountKey);
        select.columnAnd("mailServerId", mailServerId);
        if (!withSender) {
            select.and("recpType != ?", "from");
        }

        List<MailParticipantsEntry> mailParticipantsEntries = select.execute();
        // If the select returns null, the map comes back empty rather than with empty lists.
        Map<String, List<MailParticipantsModel>> map = new HashMap<String, List<MailParticipantsModel>>(3);
        if (mailParticipantsEntries != null) {
            List<MailParticipantsModel> toAddresses = new ArrayList<MailParticipantsModel>(mailParticipantsEntries.size());
            List<MailParticipantsModel> ccAddresses = new ArrayList<MailParticipantsModel>(mailParticipantsEntries.size());
            List<MailParticipantsModel> bccAddresses = new ArrayList<MailParticipantsModel>(mailParticipantsEntries.size());
            List<MailParticipantsModel> fromAddresses = new ArrayList<MailParticipantsModel>(1);
            if (mailParticipantsEntries != null) {
                for (MailParticipantsEntry mailParticipantsEntry : mailParticipantsEntries) {
                    MailParticipantsModel mailParticipantsModel = buildMailParticipantsModel(mailParticipantsEntry);
                    if (mailParticipantsModel == null) {
                        continue;
                    }

                    if ("to".equals(mailParticipantsModel.recipientType)) {
                        toAddresses.add(mailParticipantsModel);
                    } else if ("cc".equals(mailParticipantsModel.recipientType)) {
                        ccAddresses.add(mailParticipantsModel);
                    } else if ("bcc".equals(mailParticipantsModel.recipientType)) {
                        bccAddresses.add(mailParticipantsModel);
                    } else if ("from".equals(mailParticipantsModel.recipientType)) {
                        fromAddresses.add(mailParticipantsModel);
                    }
                }
            }
            map.put("to", toAddresses);
            map.put("cc", ccAddresses);
            map.put("bcc", bccAddresses);
            // Without the sender the query already excluded from rows, so an empty from list would
            // be all this key could hold.
            if (withSender) {
                map.put("from", fromAddresses);
            }
        }
        return map;
    }

    /**
     * Copies an entry field by field into a model, including the read status written by
     * handleReadList; null gives null.
     */
    private static final MailParticipantsModel buildMailParticipantsModel(MailParticipantsEntry mailParticipantsEntry) {
        MailParticipantsModel mailParticipantsModel = null;
        if (mailParticipantsEntry != null) {
            mailParticipantsModel = new MailParticipantsModel();
            mailParticipantsModel.mailServerId = mailParticipantsEntry.mailServerId;
            mailParticipantsModel.recipientAddress = mailParticipantsEntry.recipientAddress;
            mailParticipantsModel.recipientName = mailParticipantsEntry.recipientName;
            mailParticipantsModel.recipientAddressType = mailParticipantsEntry.recipientAddressType;
            mailParticipantsModel.recipientType = mailParticipantsEntry.recipientType;
            mailParticipantsModel.status = mailParticipantsEntry.status;
        }
        return mailParticipantsModel;
    }
}
