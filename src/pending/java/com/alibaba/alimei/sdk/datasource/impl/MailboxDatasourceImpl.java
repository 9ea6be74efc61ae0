/*
 * Stores and reads an account's mail folders as Mailbox rows in the EmailProvider.db "Mailbox"
 * table, and hands them to callers as FolderModel objects. Server folder-sync results come in
 * through handleSyncFoldersResult, which adds, updates or deletes rows, saves the new sync key and
 * can notify DatasourceCenter listeners. The query methods build Select objects filtered by
 * account, visibility, type or server id, and turn each row into a FolderModel through
 * buildAlimeiFolder. A folder counts as push when its syncInterval is -2 or -3.
 * updateMailPushFolders writes those intervals, and hasNewMail and changeNewMailStatus read and
 * write the hasNewMail flag on the same set of mail types.
 */
package com.alibaba.alimei.sdk.datasource.impl;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.datasource.IDatasource;
import com.alibaba.alimei.framework.db.Account;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.data.Folder;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncFolderResult;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.MailboxDatasource;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.displayer.comparator.FolderComparator;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import app.util6.FolderTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no per-instance state; each method builds its own Select, Update or Delete, so calls do
 * not depend on one another's order.
 */
public class MailboxDatasourceImpl extends BaseDatasource implements IDatasource, MailboxDatasource {
    /**
     * Where clause that matches one row by primary key; handleFolderActions uses it to update a
     * row it has just found.
     */
    private static final String SQL_MAILBOX_ID = "_id=? ";

    /**
     * Matches a folder by account, server id and type together; handleFolderActions uses it to
     * find and delete ordinary synced folders.
     */
    private static final String SQL_MAILBOX_SERVERID_TYPE = "accountKey=? AND serverId = ? AND type = ? ";

    /**
     * Matches by account and type only; handleFolderActions uses it for business folders, so at
     * most one such row per type is looked up.
     */
    private static final String SQL_MAILBOX_TYPE = "accountKey=? AND type = ? ";

    /**
     * Selects type-70 rows that carry an owner email; these are the rows handleFolderActions also
     * passes to the calendar datasource when it deletes them.
     */
    private static final String SQL_SHARED_CALENDAR = "accountKey=? AND type=70 AND ownerEmail IS NOT NULL";

    /**
     * Column list passed to addColumns by the list and lookup queries that build FolderModel
     * objects through buildAlimeiFolder.
     */
    private static String[] AlimeiFolderColumns = new String[]{
            "_id",
            "displayName",
            "type",
            "serverId",
            "parentServerId",
            "syncInterval",
            "unreadCount",
            "isPop",
            "hasNewMail"};

    /**
     * Mailbox types that the push queries, updateMailPushFolders, hasNewMail and
     * changeNewMailStatus all limit themselves to through andIn("type", ...).
     */
    private static Object[] PUSH_FOLDER_MAIL_TYPES = new Object[]{
            1,
            0,
            5,
            3,
            6,
            7};

    /**
     * The two syncInterval values that buildAlimeiFolder reports as isPush; updateMailPushFolders
     * writes -2 to turn push on and -1 to turn it off.
     */
    private static Object[] PUSH_FOLDER_VALUES = new Object[]{
            -2,
            -3
    };

    @Override
    public String getFolderSyncKey(long accountId) {
        // The folder sync key is kept on the account record, not on any Mailbox row.
        String syncKey = FrameworkDatasourceCenter.getAccountDatasource().getAccountSyncKey(accountId);

        // TextUtils.isEmpty is true for both null and "", so an account that has never synced
        // sends "0".
        if (TextUtils.isEmpty(syncKey)) {
            syncKey = "0";
        }

        return syncKey;
    }

    /**
     * 生成一个默认的业务文件夹
     *
     * @param accountKey  账号id
     * @param serverId    服务端id,因为是业务文件夹,服务端不会产生,所以直接写"xxx"
     * @param displayName 显示名字
     * @param type        文件夹类型
     */
    public static final Mailbox newDefaultBizMailbox(long accountKey, String serverId, String displayName, int type) {
        // serverId is given by the caller because these folders are not created by the server;
        // syncInterval -1 is a value buildAlimeiFolder does not count as push.
        Mailbox mailbox = new Mailbox();
        mailbox.mDisplayName = displayName;
        mailbox.mServerId = serverId;
        mailbox.mAccountKey = accountKey;
        mailbox.mType = type;
        mailbox.mSyncInterval = -1;
        mailbox.mIsPop = false;
        // Visibility comes from the type alone, so two business folders of the same type are
        // always shown or hidden together.
        mailbox.mFlagVisible = EmailDataFormat.isMailboxVisible(mailbox.mType);
        return mailbox;
    }

    /**
     * 判断文件夹类型是否存在
     */
    private static final boolean isDefaultMailboxTypeExist(long accountId, int type) {
        // Uses the literal database name, which matches getDatabaseName, so it checks the same
        // table that addDefaultFolderForAccount saves into.
        Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        select.where("accountKey=?", accountId);
        select.and("type=?", type);
        return select.isExist();
    }

    @Override
    public boolean addDefaultFolderForAccount(long accountId) {
        // Each default folder is created only when no row of its type exists for the account, so
        // calling this again adds nothing that is already there; it returns true whether or not
        // anything was saved.
        Mailbox mailbox = null;

        // Recently Read
        if (!isDefaultMailboxTypeExist(accountId, -2)) {
            mailbox = newDefaultBizMailbox(accountId, "RecentlyRead", "RecentlyRead", -2);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }

        // Starred
        if (!isDefaultMailboxTypeExist(accountId, 9)) {
            mailbox = newDefaultBizMailbox(accountId, "starred", "Starred", 9);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }

        // Outbox
        if (!isDefaultMailboxTypeExist(accountId, 4)) {
            mailbox = newDefaultBizMailbox(accountId, "Outbox", "Outbox", 4);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }

        // All
        if (!isDefaultMailboxTypeExist(accountId, 71)) {
            mailbox = newDefaultBizMailbox(accountId, "all", "all", 71);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }

        // recent contacts
        if (!isDefaultMailboxTypeExist(accountId, 72)) {
            mailbox = newDefaultBizMailbox(accountId, "recent contacts", "recent contacts", 72);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }

        // personal
        if (!isDefaultMailboxTypeExist(accountId, 80)) {
            mailbox = newDefaultBizMailbox(accountId, "personal", "personal", 80);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }

        // blacklist
        if (!isDefaultMailboxTypeExist(accountId, 73)) {
            mailbox = newDefaultBizMailbox(accountId, "blacklist", "blacklist", 73);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }

        return true;
    }

    /**
     * synchronized, so two sync results on this object cannot run the find-then-insert steps of
     * handleFolderActions at the same time and insert the same folder twice.
     */
    @Override
    public synchronized FolderGroupModel handleSyncFoldersResult(long accountId, String userName, SyncFolderResult response, boolean notify) {
        FolderGroupModel folderGroup = null;
        List<Folder> folders = response.getFolders();
        // An empty or null folder list returns null, and leaves the stored sync key unchanged.
        if ((folders != null) && folders.size() > 0) {
            folderGroup = new FolderGroupModel(accountId, userName);
            handleFolderActions(accountId, folderGroup, response.getFolders());
            // The sync key is saved only after every folder action has been applied to the
            // database.
            FrameworkDatasourceCenter.getAccountDatasource().updateAccountSyncKey(accountId, response.getSyncKey());
            // Listeners are told only when notify is set and at least one of the added, changed or
            // deleted lists is non-empty.
            if (notify && folderGroup != null && !folderGroup.isEmpty()) {
                DatasourceCenter.getInstance().notifyFolderChanged(folderGroup);
            }
        }
        return folderGroup;
    }

    /**
     * Sorts each server folder into the added, changed or deleted list of folderGroup while it
     * writes the matching change to the Mailbox table; one Select, Update and Delete are reused
     * across the loop.
     */
    private void handleFolderActions(long accountId, FolderGroupModel folderGroup, List<Folder> folders) {
        List<FolderModel> addFolderList = new ArrayList<FolderModel>();
        List<FolderModel> updateFolderList = new ArrayList<FolderModel>();
        List<FolderModel> removeFolderList = new ArrayList<FolderModel>();

        Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        Update update = new Update(Mailbox.class, "EmailProvider.db", "Mailbox");
        Delete delete = new Delete(Mailbox.class, "EmailProvider.db", "Mailbox");

        // Only these columns are loaded, so a found mailbox carries id, name, server and parent
        // ids, type and owner email; buildAlimeiFolder then fills the other model fields from
        // whatever defaults those row objects hold.
        select.addColumn("_id");
        select.addColumn("displayName");
        select.addColumn("serverId");
        select.addColumn("parentServerId");
        select.addColumn("type");
        select.addColumn("ownerEmail");

        // Loaded once before the loop because buildNewMailboxByFolder needs the account's id and
        // sync interval for every new row.
        Account account = FrameworkDatasourceCenter.getAccountDatasource().getAccountById(accountId);
        for (Folder folder : folders) {
            if (folder == null) {
                continue;
            }

            // The server folder type is turned into the local mailbox type before any lookup,
            // since rows are stored and matched by the local type.
            int mailboxType = FolderTypeConverter.toMailboxType(folder.getType());
            // business folders are matched by type only, never deleted
            boolean bizFolder = (mailboxType == 71)
                    || (mailboxType == 72)
                    || (mailboxType == 80)
                    || (mailboxType == 73);

            // Cleared at the top of each pass so the where clause of the previous folder does not
            // add to this one, while the column list above is kept.
            select.resetSelectAndKeepColumns();

            FolderModel deletedFolder = null;
            FolderModel model = null;
            Mailbox mailbox = null;
            // action 1/2: create or update, action 3: delete
            if (folder.getAction() == 1 || folder.getAction() == 2) {
                // For example, a server folder of business type 71 matches the account's single
                // type-71 row whatever its serverId, so the "all" row made by
                // addDefaultFolderForAccount is updated rather than a second one being added.
                if (bizFolder) {
                    select.where(SQL_MAILBOX_TYPE, accountId, mailboxType);
                } else {
                    select.where(SQL_MAILBOX_SERVERID_TYPE, accountId, folder.getFolderId(), mailboxType);
                }
                mailbox = (Mailbox) select.executeSingle();
                // A row whose id is -1 is handled as missing, the same as no row at all.
                if (mailbox == null || mailbox.mId == -1L) {
                    mailbox = buildNewMailboxByFolder(account, folder);
                    // save returns the new row id, which is put back on the mailbox so the model
                    // built next carries the real id.
                    mailbox.mId = mailbox.save();
                    model = buildAlimeiFolder(mailbox);
                    addFolderList.add(model);
                } else {
                    // Only name, parent and isPop are rewritten; type, sync interval and
                    // visibility of an existing row stay as they were.
                    update.resetUpdate();
                    update.addUpdateColumn("displayName", folder.getName());
                    update.addUpdateColumn("parentServerId", nvl(folder.getParentId()));
                    update.addUpdateColumn("isPop", folder.isPop());
                    update.where(SQL_MAILBOX_ID, mailbox.mId);
                    update.execute();

                    // The in-memory mailbox is updated to match what was just written, so the
                    // model in the changed list shows the new values.
                    mailbox.mDisplayName = folder.getName();
                    mailbox.mParentServerId = folder.getParentId();
                    mailbox.mIsPop = folder.isPop();
                    model = buildAlimeiFolder(mailbox);
                    updateFolderList.add(model);
                }
            } else if (folder.getAction() == 3) {
                // Business folders are skipped on delete, so a server delete never removes them.
                if (bizFolder) {
                    continue;
                }
                select.where(SQL_MAILBOX_SERVERID_TYPE, accountId, folder.getFolderId(),
                        mailboxType);
                mailbox = (Mailbox) select.executeSingle();
                // Deleting only after a row is found lets the loaded row be used for the calendar
                // clean-up and for the deleted-folder model.
                if (mailbox != null) {
                    delete.resetDelete();
                    delete.where(SQL_MAILBOX_SERVERID_TYPE, accountId, folder.getFolderId(),
                            mailboxType);
                    delete.execute();
                    // A type-70 row with an owner email also has its shared-calendar account
                    // removed through the calendar datasource, keyed by the default account name,
                    // owner email and server id.
                    if (!TextUtils.isEmpty(mailbox.mOwnerEmail) && 70 == mailbox.mType) {
                        DatasourceCenter.getCalendarDatasource().deleteSharedAccount(AlimeiSdk.getAccountApi().getDefaultAccountName(), mailbox.mOwnerEmail, mailbox.mServerId);
                    }
                    deletedFolder = buildAlimeiFolder(mailbox);
                    removeFolderList.add(deletedFolder);
                    model = deletedFolder;
                }
            }

            // The model's server id, parent, name and type are overwritten with the server's
            // values; for a business folder this replaces the stored serverId, such as "all", with
            // the id the server sent.
            if (model != null) {
                model.serverId = folder.getFolderId();
                model.parentServerId = folder.getParentId();
                model.name = folder.getName();
                model.type = mailboxType;
            }
        }

        // The lists are set even when empty, so the caller's isEmpty check looks at all three.
        folderGroup.setAddedFolders(addFolderList);
        folderGroup.setChangedFolders(updateFolderList);
        folderGroup.setDeletedFolders(removeFolderList);
    }

    /**
     * Builds an unsaved Mailbox from a server folder; the caller must save it to get an id.
     */
    public static final Mailbox buildNewMailboxByFolder(Account account, Folder folder) {
        Mailbox mailbox = new Mailbox();
        mailbox.mDisplayName = folder.getName();
        mailbox.mServerId = folder.getFolderId();
        mailbox.mParentServerId = folder.getParentId();
        mailbox.mAccountKey = account.mId;
        mailbox.mType = FolderTypeConverter.toMailboxType(folder.getType());

        // For example, type 0 takes the account's sync interval, type 65 gets -2 and so is
        // reported as push by buildAlimeiFolder, and every other type gets -1.
        switch (mailbox.mType) {
            case 0:
                mailbox.mSyncInterval = account.mSyncInterval;
                break;
            case 65:
                mailbox.mSyncInterval = -2;
                break;
            default:
                mailbox.mSyncInterval = -1;
                break;
        }

        mailbox.mFlagVisible = EmailDataFormat.isMailboxVisible(mailbox.mType);
        mailbox.mIsPop = folder.isPop();
        mailbox.mOwnerEmail = folder.ownerEmail;

        return mailbox;
    }

    /**
     * Copies row fields into a new FolderModel; serverType is worked out from the local type, not
     * read from the row.
     */
    public static final FolderModel buildAlimeiFolder(Mailbox mailbox) {
        FolderModel model = new FolderModel(mailbox.mId);
        model.name = mailbox.mDisplayName;
        model.serverId = mailbox.mServerId;
        model.type = mailbox.mType;
        model.serverType = FolderTypeConverter.toServerType(model.type);
        model.parentServerId = mailbox.mParentServerId;
        model.unreadCount = mailbox.mUnreadCount;
        model.totalCount = mailbox.messageCount;
        // A folder is push when syncInterval is -3 or -2; -1 or an account interval gives false.
        model.isPush = (mailbox.mSyncInterval == -3)
                || (mailbox.mSyncInterval == -2);
        model.isPop = mailbox.mIsPop;
        model.hasNewMail = mailbox.hasNewMail;
        return model;
    }

    @Override
    public List<FolderModel> queryVisibleFolders(long accountId, boolean groupByTree, boolean needSystemBoxs, String... skipServerIdArray) {
        List<FolderModel> folders = null;
        List<Mailbox> mailboxes = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        // For three ids the clause built is "serverId NOT IN (? , ?, ? ) ", one placeholder per
        // id, bound to the ids in order.
        if (skipServerIdArray != null && skipServerIdArray.length > 0) {
            StringBuilder sbWhereClause = new StringBuilder();
            sbWhereClause.append("serverId");
            sbWhereClause.append(" NOT IN (");
            sbWhereClause.append("? ");
            for (int i = 1; i < skipServerIdArray.length; i++) {
                sbWhereClause.append(", ?");
            }
            sbWhereClause.append(" ) ");
            select.and(sbWhereClause.toString(), (Object[])skipServerIdArray);
        }
        mailboxes = select.execute();

        if (null == mailboxes || mailboxes.size() == 0) {
            folders = new ArrayList<FolderModel>();
        } else {
            folders = new ArrayList<FolderModel>(mailboxes.size());
            HashMap<String, FolderModel> map = new HashMap<String, FolderModel>(mailboxes.size());
            for (Mailbox m : mailboxes) {
                // Types -2 and 9, the Recently Read and Starred folders made by
                // addDefaultFolderForAccount, are left out unless needSystemBoxs is true.
                if ((!needSystemBoxs) && ((m.mType == -2) || (m.mType == 9))) {
                    continue;
                }
                FolderModel f = buildAlimeiFolder(m);
                if (groupByTree) {
                    // Keyed by serverId, so a later row with the same serverId replaces the
                    // earlier one and only the last is returned.
                    map.put(f.serverId, f);
                } else {
                    folders.add(f);
                }
            }
            if (groupByTree) {
                // Children are attached after every folder is in the map, so a child is nested
                // even when it comes before its parent. For example, rows "a" with no parent and
                // "b" with parent "a" give one top-level folder "a" whose childrens holds "b". A
                // folder whose parent was skipped or filtered out becomes top-level. HashMap gives
                // no order, so top-level and child order is not fixed.
                for (FolderModel f : map.values()) {
                    FolderModel parent = map.get(f.parentServerId);
                    if (parent != null) {
                        if (parent.childrens == null) {
                            parent.childrens = new ArrayList<FolderModel>();
                        }
                        parent.childrens.add(f);
                    } else {
                        folders.add(f);
                    }
                }
            }
        }
        return folders;
    }

    @Override
    public List<FolderModel> querySessionModelFolder(long accountId) {
        List<FolderModel> folders = null;
        List<Mailbox> mailboxes = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns(AlimeiFolderColumns);
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        mailboxes = select.execute();

        // Only a null result gives an empty list; an empty row list still gets the session folder,
        // with no ids in it.
        if(mailboxes == null){
            folders = new ArrayList<FolderModel>();
        }else{
            List<Long> sessionIds = new ArrayList<Long>();
            folders = new ArrayList<FolderModel>(mailboxes.size());
            for (Mailbox m : mailboxes) {
                if ((m.mType == -2) || (m.mType == 9)) {
                    continue;
                }
                // Rows of type 0 and 1 are not listed on their own; only their ids go into the
                // session folder.
                if(m.mType == 0){
                    sessionIds.add(m.mId);
                    continue;
                }
                if(m.mType == 1){
                    sessionIds.add(m.mId);
                    continue;
                }
                folders.add(buildAlimeiFolder(m));
            }
            // Inserted at index 0 so the session folder always comes first.
            folders.add(0,FolderModel.buildSessionFolder(sessionIds));
        }

        return folders;
    }


    @Override
    public List<FolderModel> querySystemMailFolders(long accountId) {
        List<FolderModel> folders = null;
        List<Mailbox> mailboxes = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        // Type 1 rows are left out here; queryCustomMailFolders returns them instead.
        select.and("type != ?", 1);
        mailboxes = select.execute();

        if(mailboxes == null){
            folders = new ArrayList<FolderModel>();
        }else{
            folders = new ArrayList<FolderModel>(mailboxes.size());
            for (Mailbox m : mailboxes) {
                if ((m.mType == -2) || (m.mType == 9)) {
                    continue;
                }
                folders.add(buildAlimeiFolder(m));
            }
        }
        return folders;
    }

    @Override
    public List<FolderModel> queryCustomMailFolders(long accountId, boolean groupByTree) {
        List<FolderModel> folders = null;
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        select.and("type = ?", 1);
        List<Mailbox> mailboxes = select.execute();

        if (null == mailboxes || mailboxes.size() == 0) {
            folders = new ArrayList<FolderModel>();
        } else {
            folders = new ArrayList<FolderModel>(mailboxes.size());
            HashMap<String, FolderModel> map = new HashMap<String, FolderModel>(mailboxes.size());
            for (Mailbox m : mailboxes) {
                // POP rows are skipped here; queryCollectionFolders returns them instead.
                if (m.mIsPop || ((m.mType == -2) || (m.mType == 9))) {
                    continue;
                }
                FolderModel f = buildAlimeiFolder(m);
                if (groupByTree) {
                    map.put(f.serverId, f);
                } else {
                    folders.add(f);
                }
            }
            if (groupByTree) {
                for (FolderModel f : map.values()) {
                    FolderModel parent = map.get(f.parentServerId);
                    if (parent != null) {
                        if (parent.childrens == null) {
                            parent.childrens = new ArrayList<FolderModel>();
                        }
                        parent.childrens.add(f);
                    } else {
                        folders.add(f);
                    }
                }
            }
        }
        return folders;
    }

    @Override
    public List<FolderModel> queryCollectionFolders(long accountId) {
        List<Mailbox> mailboxes = null;
        List<FolderModel> folders;
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        select.and("type = ?", 1);
        select.columnAnd("isPop", true);
        mailboxes = select.execute();

        if (mailboxes == null) {
            folders = new ArrayList<FolderModel>();
        } else {
            folders = new ArrayList<FolderModel>(mailboxes.size());
            for (Mailbox m : mailboxes) {
                if (m.mIsPop) {
                    folders.add(buildAlimeiFolder(m));
                }
            }
        }
        return folders;
    }

    @Override
    public List<FolderModel> queryFolderChildren(long accountId, String parentServerId, String... skipServerIdArray) {

        List<FolderModel> folders = null;
        List<Mailbox> mailboxes = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns(AlimeiFolderColumns);
        select.where("flagVisible=?", true);
        select.and("accountKey = ?", accountId);
        select.and("parentServerId= ? ", parentServerId);
        if (skipServerIdArray != null && skipServerIdArray.length > 0) {
            StringBuilder sbWhereClause = new StringBuilder();
            sbWhereClause.append("serverId");
            sbWhereClause.append(" NOT IN (");
            sbWhereClause.append("? ");
            for (int i = 1; i < skipServerIdArray.length; i++) {
                sbWhereClause.append(", ?");
            }
            sbWhereClause.append(" ) ");
            select.and(sbWhereClause.toString(), (Object[])skipServerIdArray);
        }
        mailboxes = select.execute();

        // Unlike the other list queries, this returns null rather than an empty list when the
        // query yields null.
        if (mailboxes != null) {
            folders = new ArrayList<FolderModel>(mailboxes.size());
            for (Mailbox m : mailboxes) {
                folders.add(buildAlimeiFolder(m));
            }
        }

        return folders;
    }

    @Override
    public List<FolderModel> queryMovableFolders(long accountId, String... skipServerIdArray) {
        List<FolderModel> folders = null;
        List<Mailbox> mailboxes = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns(AlimeiFolderColumns);
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        if (skipServerIdArray != null && skipServerIdArray.length > 0) {
            StringBuilder sbWhereClause = new StringBuilder();
            sbWhereClause.append("serverId");
            sbWhereClause.append(" NOT IN (");
            sbWhereClause.append("? ");
            for (int i = 1; i < skipServerIdArray.length; i++) {
                sbWhereClause.append(", ?");
            }
            sbWhereClause.append(" ) ");
            select.and(sbWhereClause.toString(), (Object[])skipServerIdArray);
        }
        mailboxes = select.execute();

        if (mailboxes == null) {
            folders = new ArrayList<FolderModel>();
        } else {
            folders = new ArrayList<FolderModel>(mailboxes.size());
            for (Mailbox m : mailboxes) {
                if (FolderTypeConverter.isMovableFolderType(m.mType)) {
                    folders.add(buildAlimeiFolder(m));
                }
            }
            // Sorting is skipped for an empty list, which gives the same result as sorting it.
            if (folders.size() > 0) {
                Collections.sort(folders, FolderComparator.instance);
            }
        }

        return folders;
    }

    @Override
    public FolderModel queryFolderById(long accountId, long folderId) {
        Mailbox mailbox = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns(AlimeiFolderColumns);
        select.where("_id = ?", folderId);
        // Passing -1 as accountId drops the account filter, so the row is found by id alone.
        if (accountId != -1) {
            select.and("accountKey = ?", accountId);
        }
        mailbox = (Mailbox) select.executeSingle();
        if (mailbox != null) {
            return buildAlimeiFolder(mailbox);
        }

        return null;
    }

    @Override
    public FolderModel queryFolderByServerId(long accountId, String serverId) {
        Mailbox mailbox = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns(AlimeiFolderColumns);
        select.where("accountKey = ?", accountId);
        select.and("serverId = ?", serverId);
        mailbox = (Mailbox) select.executeSingle();
        if (mailbox != null) {
            return buildAlimeiFolder(mailbox);
        }
        return null;
    }

    @Override
    public FolderModel queryFolderByMailServerId(long accountId, String mailServerId) {
        FolderModel model = null;
        Message message = null;
        Mailbox mailbox = null;

        Select select = new Select(Message.class, "EmailProvider.db", "Message");
        select.columnAnd("syncServerId", mailServerId);
        select.columnAnd("accountKey", accountId);
        message = (Message) select.executeSingle();

        if (message != null) {
            select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
            select.addColumns(AlimeiFolderColumns);
            select.where("accountKey = ?", accountId);
            select.and("_id = ?", message.mMailboxKey);
            mailbox = (Mailbox) select.executeSingle();
            if (mailbox != null) {
                model = buildAlimeiFolder(mailbox);
            }
        }
        return model;
    }

    @Override
    public Mailbox queryMailboxByServerId(long accountId, String serverId) {
        Mailbox mailbox = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.where("accountKey = ?", accountId);
        select.and("serverId = ?", serverId);
        mailbox = (Mailbox) select.executeSingle();

        return mailbox;
    }

    @Override
    public Mailbox queryMailboxById(long mailboxId) {
        Mailbox mailbox = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.where("_id = ?", mailboxId);
        mailbox = (Mailbox) select.executeSingle();

        return mailbox;
    }

    @Override
    public Mailbox queryMailboxByIdForSyncKey(long mailboxId) {
        Mailbox mailbox = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns("_id", "serverId", "syncKey", "type", "syncInterval", "messageOldestServerId");
        select.where("_id = ?", mailboxId);
        mailbox = (Mailbox) select.executeSingle();

        return mailbox;
    }

    @Override
    public Mailbox queryMailboxByType(long accountId, int type) {
        Mailbox mailbox = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns("_id", "serverId", "syncKey", "type", "syncInterval");
        select.where("accountKey = ?", accountId);
        select.and("type = ?", type);
        mailbox = (Mailbox) select.executeSingle();

        return mailbox;
    }

    @Override
    public Mailbox queryMailboxByTypeAndOwner(long accountId, int type, String ownerEmail, String mailboxServerId) {
        Mailbox mailbox = null;

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns("_id", "serverId", "syncKey", "type", "syncInterval", "folderAcl");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("type", type);
        if (!TextUtils.isEmpty(ownerEmail)) {
            select.columnAnd("ownerEmail", ownerEmail);
        }
        if (!TextUtils.isEmpty(mailboxServerId)) {
            select.columnAnd("serverId", mailboxServerId);
        }
        mailbox = (Mailbox) select.executeSingle();
        return mailbox;
    }

    @Override
    public List<Mailbox> querySharedCalendarMailbox(String userName) {
        List<Mailbox> calendarMailboxes = null;
        long accountId;
        UserAccountModel account = AlimeiFramework.getAuthStore().loadUserAccount(userName);
        if (account == null) {
            return null;
        } else {
            accountId = account.getId();
            Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
            select.addColumns("_id", "serverId", "syncKey", "type", "syncInterval", "ownerEmail", "displayName");
            select.where(SQL_SHARED_CALENDAR, accountId);
            calendarMailboxes = select.execute();
        }
        return calendarMailboxes;
    }

    @Override
    public int updateSyncKey(long accountId, long folderId, String latestSyncKey, long latestSyncTime) {
        Log.v("contactsynckey", "contactsynckey" + "=" + latestSyncKey);
        Update update = new Update(Mailbox.class, "EmailProvider.db", "Mailbox");
        update.addUpdateColumn("syncKey", latestSyncKey);
        update.addUpdateColumn("syncTime", latestSyncTime);
        update.where("_id=?", folderId);
        update.and("accountKey=?", accountId);
        return update.execute();
    }

    @Override
    public List<FolderModel> queryAllPushFolders(long accountId) {
        List<FolderModel> folders = new ArrayList<FolderModel>();
        Select select = new Select(Mailbox.class, DatasourceCenter.getMailDatabaseName(), "Mailbox");
        select.addColumns(AlimeiFolderColumns);
        select.where("accountKey=?", accountId);
        select.andIn("syncInterval", PUSH_FOLDER_VALUES);
        select.and("type NOT IN(?) ", 68);
        List<Mailbox> mailboxes = select.execute();
        if (mailboxes != null) {
            for (Mailbox mailbox : mailboxes) {
                FolderModel model = buildAlimeiFolder(mailbox);
                folders.add(model);
            }
        }
        return folders;
    }

    @Override
    public List<FolderModel> queryMailPushFolders(long accountId) {
        List<FolderModel> folders = new ArrayList<FolderModel>();
        Select select = new Select(Mailbox.class, DatasourceCenter.getMailDatabaseName(), "Mailbox");
        select.addColumns(AlimeiFolderColumns);
        select.where("accountKey=?", accountId);
        select.andIn("syncInterval", PUSH_FOLDER_VALUES);
        select.and("flagVisible=?", true);
        select.andIn("type", PUSH_FOLDER_MAIL_TYPES);
        List<Mailbox> mailboxes = select.execute();
        if (mailboxes != null) {
            for (Mailbox mailbox : mailboxes) {
                FolderModel model = buildAlimeiFolder(mailbox);
                folders.add(model);
            }
        }
        return folders;
    }

    @Override
    public List<FolderModel> queryAllMailPushableFolders(long accountId) {
        List<FolderModel> folders = new ArrayList<FolderModel>();
        Select select = new Select(Mailbox.class, DatasourceCenter.getMailDatabaseName(), "Mailbox");
        select.addColumns(AlimeiFolderColumns);
        select.where("accountKey=?", accountId);
        select.and("flagVisible=?", true);
        select.andIn("type", PUSH_FOLDER_MAIL_TYPES);
        List<Mailbox> mailboxes = select.execute();
        if (mailboxes != null) {
            for (Mailbox mailbox : mailboxes) {
                FolderModel model = buildAlimeiFolder(mailbox);
                folders.add(model);
            }
        }
        return folders;
    }

    @Override
    public int updateMailPushFolders(long accountId, String userName,
            List<FolderModel> folderData) {
        int result = 0;
        // A null or empty list returns 0 and sends no notice.
        if ((folderData == null) || folderData.size() == 0) {
            return 0;
        }
        Update update = new Update(Mailbox.class, DatasourceCenter.getMailDatabaseName(), "Mailbox");
        Select select = new Select(Mailbox.class, DatasourceCenter.getMailDatabaseName(), "Mailbox");
        HashMap<Long, FolderModel> modifiedFolders = new HashMap<Long, FolderModel>(folderData.size());
        for (FolderModel folderDataItem : folderData) {
            boolean isPush = folderDataItem.isPush;
            update.resetUpdate();
            // For example, an item with isPush true sets syncInterval to -2, which
            // buildAlimeiFolder later reports as push; false sets -1.
            update.addUpdateColumn("syncInterval", isPush ? -2 : -1);
            update.where("_id=?", folderDataItem.getId());
            update.and("accountKey=?", accountId);
            // The type filter means folders outside PUSH_FOLDER_MAIL_TYPES are never changed, and
            // then match no row.
            update.andIn("type", PUSH_FOLDER_MAIL_TYPES);
            int ret = update.execute();
            // The row is read back only when the update matched it, so the notice carries the
            // stored values and not the caller's model.
            if (ret > 0) {
                select.resetSelectAndKeepColumns();
                select.where("_id=?", folderDataItem.getId());
                select.and("accountKey=?", accountId);
                select.and("flagVisible=?", true);
                Mailbox modifiedMailbox = (Mailbox) select.executeSingle();
                if (modifiedMailbox != null) {
                    // Keyed by folder id, so a folder listed twice in the input is reported only
                    // once.
                    modifiedFolders.put(folderDataItem.getId(), buildAlimeiFolder(modifiedMailbox));
                }
            }
            // The returned count goes up once per input item, whether or not its update matched a
            // row.
            result++;
        }

        // Listeners are notified only when at least one visible folder changed.
        if (modifiedFolders.size() > 0) {
            FolderGroupModel folderGroup = new FolderGroupModel(accountId, userName);
            List<FolderModel> changedFolders = new ArrayList<FolderModel>(modifiedFolders.size());
            changedFolders.addAll(modifiedFolders.values());
            folderGroup.setChangedFolders(changedFolders);
            DatasourceCenter.getInstance().notifyFolderChanged(folderGroup);
        }

        return result;
    }

    @Override
    public Mailbox querySharedCalendarMailbox(String userName, String ownerEmail, String calendarServerId) {
        Mailbox calendarMailbox = null;
        UserAccountModel account = AlimeiFramework.getAuthStore().loadUserAccount(userName);
        if (account == null) {
            return null;
        }
        long accountId = account.getId();
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns("syncKey", "serverId", "ownerEmail", "accountKey", "folderAcl",
                "displayName");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("ownerEmail", ownerEmail);
        select.columnAnd("serverId", calendarServerId);
        calendarMailbox = (Mailbox) select.executeSingle();
        return calendarMailbox;
    }

    @Override
    public boolean hasNewMail(long accountId, String... skipServerIdArray) {
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns("hasNewMail");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("hasNewMail", true);
        select.andIn("type", PUSH_FOLDER_MAIL_TYPES);
        if (skipServerIdArray != null && skipServerIdArray.length > 0) {
            StringBuilder sbWhereClause = new StringBuilder();
            // The ids are copied into an Object array to pass as the bound arguments; for two ids
            // the clause becomes "serverId NOT IN(?,?) ".
            Object[] args = new Object[skipServerIdArray.length];
            sbWhereClause.append("?");
            args[0] = skipServerIdArray[0];
            for (int i = 1; i < skipServerIdArray.length; i++) {
                sbWhereClause.append(",?");
                args[i] = skipServerIdArray[i];
            }
            select.and("serverId NOT IN(" + sbWhereClause.toString() + ") ", args);
        }
        return select.isExist();
    }

    @Override
    public void changeNewMailStatus(long accountId, String serverId, boolean isCleaned) {
        Update update = new Update(Mailbox.class, getDatabaseName(), "Mailbox");
        update.addUpdateColumn("hasNewMail", isCleaned);
        update.where("accountKey=?", accountId);
        update.columnAnd("serverId", serverId);
        update.andIn("type", PUSH_FOLDER_MAIL_TYPES);
        update.execute();
    }

    @Override
    public final String getDatabaseName() {
        return "EmailProvider.db";
    }
}
