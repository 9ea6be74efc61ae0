/*
 * Keeps mail folders as rows of the Mailbox table in EmailProvider.db, using the ORM's Select,
 * Update and Delete builders, and turns those rows into FolderModel or CalendarFolderModel objects
 * through toFolderModel and fillFolderModel. Folder sync is the main write path. syncFolders first
 * makes sure the signature row and the fixed local folders exist, then applySyncFolders inserts,
 * updates or deletes rows for each server folder and, on a full sync, prunes rows the server no
 * longer lists. The resulting FolderGroupModel carries added, changed and deleted lists to
 * DatasourceManager listeners, and care-order results rewrite the careOrder column the same way.
 * The class holds no per-instance state; static arrays of type and sync-interval values feed the
 * IN filters, and syncFolders, addDefaultFolderForAccount and ensureSignatureFolder are
 * synchronized on the instance.
 */
package mail.datasource;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.db.Account;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.data.Folder;
import com.alibaba.alimei.restfulapi.response.data.CareOrderResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncFolderResult;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.displayer.comparator.FolderComparator;
import com.alibaba.alimei.sdk.model.AccountStatusModel;
import com.alibaba.alimei.sdk.model.CalendarFolderModel;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.account.api.FrameworkFacade;
import app.event.EventMessage;
import app.log3.AccountUtils;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.util4.CollectionUtils2;
import app.util6.EmailDataFormat;
import app.util6.FolderTypeConverter;
import app.util6.GrayConfig;
import app.util6.MailUtils;
import app.account4.MailFacade;

/**
 * Description:  负责MailDatasource文件夹操作相关处理<br>
 */
public class MailboxDatasourceImpl extends BaseDatasource implements FolderDatasource {

    private static final String TAG = "MailboxDatasourceImpl";

    /**
     * Several queries below hard-code the same file name instead of calling this method, so both
     * must change together for all access to stay in one database.
     */
    @Override
    public final String getDatabaseName() {
        return "EmailProvider.db";
    }

    /**
     * Loads one row of the given type for the account, selecting only id, server id, sync key,
     * name, sync interval, the two counts and the new-mail flag. Account key and type are not in
     * the column list, so they are copied from the arguments to make the returned Mailbox complete
     * for those two fields. Returns null when no row matches.
     */
    private Mailbox queryMailboxOfType(long accountId, final int folderId) {
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns("_id", "serverId", "syncKey",
                "displayName", "syncInterval",
                "unreadCount", "messageCount",
                "hasNewMail");
        select.where("accountKey = ?", accountId);
        select.and("type = ?", folderId);
        Mailbox mailbox = select.executeSingle();
        if (mailbox != null) {
            mailbox.mAccountKey = accountId;
            mailbox.mType = folderId;
        }
        return mailbox;
    }

    /**
     * Selects _id, serverId and displayName (callers move mails to the folder by its server id).
     * Apart from account and type, which come from the arguments, every other field keeps its default.
     */
    private Mailbox queryMailboxId(long accountId, final int folderId) {
        // Returns null when the account has no row of this type; only one row is returned even if
        // several share the type.
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns("_id", "serverId", "displayName");
        select.where("accountKey = ?", accountId);
        select.and("type = ?", folderId);
        Mailbox mailbox = select.executeSingle();
        if (mailbox != null) {
            mailbox.mAccountKey = accountId;
            mailbox.mType = folderId;
        }
        return mailbox;
    }

    /**
     * Applies one server folder list to the table and fills folderGroup's three lists. Actions 1
     * and 2 both upsert: an existing row is updated, otherwise a new row is built and saved.
     * Action 3 deletes, and any other action leaves the model null so nothing is reported. With
     * fullSync, rows of types 1 and 70 that the list never mentions are deleted afterwards.
     * Example: local rows A, B and C of type 1 and a full list naming A and C give B in the
     * deleted list.
     */
    private void applySyncFolders(long accountId, String accountName, FolderGroupModel folderGroup, List<Folder> folders, boolean fullSync) {

        ArrayList<FolderModel> addFolderList = new ArrayList<FolderModel>();
        ArrayList<FolderModel> changedFolderList = new ArrayList<FolderModel>();
        ArrayList<FolderModel> deletedFolderList = new ArrayList<FolderModel>();
        Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        Update update = new Update(Mailbox.class, "EmailProvider.db", "Mailbox");
        Delete delete = new Delete(Mailbox.class, "EmailProvider.db", "Mailbox");

        // A null map means no pruning: either an incremental sync or an account with no rows of
        // those types yet.
        Map<String, Mailbox> staleMailboxById = null;
        if (fullSync) {
            CMailLogger.logError(TAG, "force full sync");
            // Only rows returned by getInboxAndOwnerMailboxes, types 1 and 70, are candidates for
            // pruning; rows of other types survive a full sync even when the server omits them.
            List<Mailbox> allMailboxes = getInboxAndOwnerMailboxes(accountId);
            if (allMailboxes != null && !allMailboxes.isEmpty()) {
                staleMailboxById = new HashMap<String, Mailbox>(allMailboxes.size());
                for (Mailbox mb : allMailboxes) {
                    if (mb == null) {
                        continue;
                    }
                    // Keyed by server id, so two rows sharing a server id leave only the later one
                    // in the map; the delete below still matches every row with that id and type.
                    staleMailboxById.put(mb.mServerId, mb);
                }
            }
        }
        // The column list is kept across loop iterations by resetSelectAndKeepColumns; ownerEmail
        // is added so a deleted type 70 row still knows which shared calendar to remove.
        select.addColumns(folderColumns);
        select.addColumn("ownerEmail");
        // Loaded once and passed to buildMailbox, which takes the account id and sync interval
        // from it for each inserted row.
        Account account = FrameworkDatasourceCenter.getAccountDatasource().getAccountById(accountId);
        for (Folder tempFolder : folders) {
            if (tempFolder == null) {
                continue;
            }
            // Removed before the action is checked, so a folder the server marks for deletion is
            // also taken out of the prune map and handled only by the action 3 branch.
            if (staleMailboxById != null) {
                staleMailboxById.remove(tempFolder.getFolderId());
            }
            int tempType = FolderTypeConverter.toMailboxType(tempFolder.getType());
            // all, recent contacts, personal and blacklist exist once per account
            boolean specialFolder = tempType == 71 ||
                    tempType == 72 ||
                    tempType == 80 ||
                    tempType == 73;
            FolderModel model = null;
            // Clears the previous iteration's where clause while keeping the column list set
            // above.
            select.resetSelectAndKeepColumns();
            if (tempFolder.getAction() == 1
                    || tempFolder.getAction() == 2) {

                // Special types are matched by account and type alone, so a server folder of such
                // a type updates the single local row created by addDefaultFolderForAccount
                // instead of adding a second one, whatever its server id.
                if (specialFolder) {
                    select.where("accountKey=? AND type = ? ",
                            accountId, tempType);
                } else {
                    select.where("accountKey=? AND serverId = ? AND type = ? ",
                            accountId, tempFolder.getFolderId(), tempType);
                }

                Mailbox mailbox = select.executeSingle();
                if (mailbox != null) {
                    // Clears the columns and condition left from the previous updated folder.
                    update.resetUpdate();
                    update.addUpdateColumn("displayName", tempFolder.getName());
                    update.addUpdateColumn("parentServerId", nvl(tempFolder.getParentId()));
                    update.addUpdateColumn("isPop", tempFolder.isPop());
                    update.addUpdateColumn("unreadCount", tempFolder.getUnread());
                    update.addUpdateColumn("customOrder", tempFolder.getOrder());
                    // The sync time is stamped with the current clock on every update, even when
                    // no value changed.
                    update.addUpdateColumn("syncTime", System.currentTimeMillis());
                    update.where("_id=? ", mailbox.mId);
                    update.execute();

                    // Only name, parent and POP flag are copied back into the loaded row. The model built
                    // from it carries the unread count and order read before the update.
                    mailbox.mDisplayName = tempFolder.getName();
                    mailbox.mParentServerId = tempFolder.getParentId();
                    mailbox.mIsPop = tempFolder.isPop();
                    model = toFolderModel(mailbox);
                    changedFolderList.add(model);
                } else {
                    // A new row gets the current time as last visit time; save returns the new row
                    // id, which is stored so the reported model carries it.
                    mailbox = buildMailbox(account, tempFolder);
                    mailbox.mLastVisitTime = System.currentTimeMillis();
                    mailbox.mId = mailbox.save();
                    model = toFolderModel(mailbox);
                    addFolderList.add(model);
                }
            } else if (tempFolder.getAction() == 3) {
                // Special types are never deleted by a server delete action; their rows stay for
                // the lifetime of the account.
                if (specialFolder) {
                    continue;
                }
                // The row is read before deletion so its owner email and type stay available after
                // the delete, and so nothing is reported when the row is already gone.
                select.where("accountKey=? AND serverId = ? AND type = ? ",
                        accountId, tempFolder.getFolderId(), tempType);
                Mailbox mailbox = select.executeSingle();

                if (mailbox != null) {
                    delete.resetDelete();
                    delete.where("accountKey=? AND serverId = ? AND type = ? ",
                            accountId, tempFolder.getFolderId(), tempType);
                    delete.execute();
                    // Type 70 rows with an owner email also have their shared calendar dropped
                    // through the calendar datasource; other rows are only deleted.
                    if (!TextUtils.isEmpty(mailbox.mOwnerEmail) && 70 == mailbox.mType) {
                        DatasourceManager.getCalendarDatasource().removeSharedCalendar(accountName, mailbox.mOwnerEmail, mailbox.mServerId);
                    }

                    model = toFolderModel(mailbox);
                    deletedFolderList.add(model);
                }
            }
            // The model is overwritten with the server's values, so a special folder matched by
            // type reports the server's folder id even though its row keeps its own serverId.
            if (model != null) {
                model.serverId = tempFolder.getFolderId();
                model.parentServerId = tempFolder.getParentId();
                model.name = tempFolder.getName();
                model.type = tempType;
            }
        }
        // Whatever remains in the map after the loop was absent from the full list and is deleted
        // the same way as an action 3 folder, including the shared calendar cleanup.
        if (staleMailboxById != null && !staleMailboxById.isEmpty()) {
            for (Map.Entry<String, Mailbox> entry : staleMailboxById.entrySet()) {
                Mailbox mailbox = entry.getValue();
                if (mailbox == null) {
                    continue;
                }
                delete.resetDelete();
                delete.where("accountKey=? AND serverId = ? AND type = ? ",
                        accountId, mailbox.mServerId, mailbox.mType);
                delete.execute();
                if (!TextUtils.isEmpty(mailbox.mOwnerEmail) && 70 == mailbox.mType) {
                    DatasourceManager.getCalendarDatasource().removeSharedCalendar(accountName, mailbox.mOwnerEmail, mailbox.mServerId);
                }
                deletedFolderList.add(toFolderModel(mailbox));
            }
        }
        // All three lists are set even when empty, which replaces any lists the caller's group
        // already held.
        folderGroup.setAddedFolders(addFolderList);
        folderGroup.setChangedFolders(changedFolderList);
        folderGroup.setDeletedFolders(deletedFolderList);
    }

    /**
     * Column list for the FolderModel queries; fillFolderModel reads fields filled from these, so
     * queries that select fewer columns leave the missing model fields at the Mailbox defaults.
     */
    private final static String folderColumns[] = {"_id",
            "displayName",
            "type",
            "serverId",
            "parentServerId",
            "syncInterval",
            "unreadCount",
            "isPop",
            "messageCount",
            "syncTime",
            "hasNewMail",
            "lastVisitTime",
            "customOrder",
            "careOrder"};

    /**
     * Used by getLastSyncTime, which needs only the type and unread count of each row.
     */
    private static String[] unreadColumns = {"type", "unreadCount"};

    // folder types that can be pushed and marked with new mail
    private static Object[] visibleTypes = {1, 0, 5, 3, 6, 7};

    /**
     * Used by queryAllFolders to restrict results to type 0 rows.
     */
    private static Object[] defaultTypes = {0};

    // push sync intervals
    private static Object[] syncIntervals = {-2, -3};

    /**
     * Existence check on account and type, used to keep each default or inserted local folder
     * single per account.
     */
    private static final boolean hasMailbox(long accountId, int mailboxType) {
        Select select = new Select(Mailbox.class,
                "EmailProvider.db",
                "Mailbox");
        select.where("accountKey=?", accountId);
        select.and("type=?", mailboxType);
        return select.isExist();
    }

    /**
     * Builds an unsaved row for a local folder; the caller must save it. A sync interval of -1
     * makes fillFolderModel report isPush as false, and visibility is decided by
     * EmailDataFormat.isWithinLimit for the type.
     */
    public static final Mailbox createMailbox(long accountId, String name, String displayName, int typeId) {
        Mailbox mailbox = new Mailbox();
        mailbox.mDisplayName = displayName;
        mailbox.mServerId = name;
        mailbox.mAccountKey = accountId;
        mailbox.mType = typeId;
        mailbox.mSyncInterval = -1;
        mailbox.mIsPop = false;
        mailbox.mFlagVisible = EmailDataFormat.isWithinLimit(typeId);
        return mailbox;
    }

    /**
     * 新版云控，关注顺序优化
     */
    private void handleCareOrdersNew(long accountId, String accountName, CareOrderResult result) {

        // 获取旧的关注列表
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        // Only server id and position are needed to compare the stored order with the new one.
        select.addColumn("serverId");
        select.addColumn("careOrder");
        select.columnAnd("accountKey", accountId);
        // A positive careOrder marks a cared folder; the reset below writes 0 for every other row.
        select.where("careOrder" + ">" + 0);

        List<Mailbox> oldMailboxes = select.execute();
        // Nothing stored and nothing received means there is nothing to compare or clear.
        if ((oldMailboxes == null || oldMailboxes.isEmpty())
                && (result == null || result.isEmpty())) {
            CMailLogger.logError(TAG, "newHandleCareOrdersResult old care order is null, return careOrder is null, do nothing!!!!");
            return;
        }

        Map<String, Long> oldMailboxIds = new HashMap<String, Long>();
        if (oldMailboxes != null && !oldMailboxes.isEmpty()) {
            for (final Mailbox mb : oldMailboxes) {
                if (mb == null) {
                    continue;
                }
                // A server id seen twice keeps the later row's order.
                oldMailboxIds.put(mb.mServerId, mb.careOrder);
            }
        }
        // 生成新的关注顺序
        Map<String, Long> newMailboxIds = new HashMap<String, Long>();
        // itemSort counts every item, tags included, so a folder keeps its position in the full
        // list. Example: [tag, folder X, folder Y] gives X = 2 and Y = 3.
        long itemSort = 0;
        List<CareOrderResult.CareOrderItem> newOrderList = result == null ? null : result.getCareOrderList();


        if (!CollectionUtils2.isCollectionEmpty(newOrderList)) {
            for (final CareOrderResult.CareOrderItem orderItem : newOrderList) {
                itemSort++;
                if (!orderItem.isFolder()) {
                    continue;
                }
                newMailboxIds.put(orderItem.objectId, itemSort);
            }
        }

        boolean shouldHandle = true;

        // With equal sizes and every old id present at the same position in the new map, the two
        // maps are identical and the rewrite is skipped.
        if (oldMailboxIds.size() == newMailboxIds.size()) {
            // 数量一致，就继续判断内容是否一致
            boolean flag = true;
            for (final String id : oldMailboxIds.keySet()) {
                if (!newMailboxIds.containsKey(id)) {
                    flag = false;
                    break;
                }
                // 有一个顺序不一致
                if (!Objects.equals(oldMailboxIds.get(id), newMailboxIds.get(id))) {
                    flag = false;
                    break;
                }
            }

            if (flag) {
                shouldHandle = false;
            }

        }

        if (!shouldHandle) {
            CMailLogger.logError(TAG, "newHandleCareOrdersResult old care order is same with new care order, do nothing!!!!");
            return;
        }

        // 更新所有数据的careOrder为0
        List<String> careIds = new ArrayList<String>();
        // Every row of the account is reset to 0 before new positions are written, so folders
        // dropped from the list lose their care order.
        Update update = new Update(Mailbox.class, getDatabaseName(), "Mailbox");
        update.addUpdateColumn("careOrder", 0);
        update.columnAnd("accountKey", accountId);
        int updateResult = update.execute();
        CMailLogger.logError(TAG, StringConcat.concat("newHandleCareOrdersResult update count: ", String.valueOf(updateResult)));

        // caredOrder is incremented before the tag check, giving the same numbering as itemSort
        // above; items that are neither tags nor folders use up a position without writing
        // anything.
        int size = newOrderList == null ? 0 : newOrderList.size();
        long caredOrder = 0;
        for (int i = 0; i < size; i++) {
            caredOrder++;
            CareOrderResult.CareOrderItem item = newOrderList.get(i);
            if (item.isTag()) {
                continue;
            }
            update.resetUpdate();
            update.addUpdateColumn("careOrder", caredOrder);
            update.columnAnd("accountKey", accountId);
            boolean isFolder = false;
            String serverId = null;
            if (item.isFolder()) {
                isFolder = true;
                serverId = item.objectId;
            }
            if (isFolder) {
                update.columnAnd("serverId", serverId);
                careIds.add(serverId);
                update.execute();
            }
        }

        // 查询变化了的careOrder对应的Mailbox
        select.resetSelect();
        select.addColumns(folderColumns);
        select.columnAnd("accountKey", accountId);

        select.andInList("serverId", careIds);
        List<Mailbox> mailboxes = select.execute();

        // A null result ends the method without notifying listeners, although the table has
        // already been rewritten.
        if (mailboxes == null) {
            return;
        }
        List<FolderModel> models = new ArrayList<FolderModel>(mailboxes.size());
        for (Mailbox mailbox : mailboxes) {
            models.add(toFolderModel(mailbox));
        }

        CMailLogger.logInfo(TAG, "newHandleCareOrdersResult mailbox care order changed, notifiy change: " + models);
        // 通知关注文件夹变化
        FolderGroupModel parentFolderGroup = new FolderGroupModel(accountId, accountName);
        parentFolderGroup.setChangedFolders(models);
        DatasourceManager.getInstance().notifyFolderChanged(parentFolderGroup);

    }

    /**
     * 老版云控，关注顺序优化
     */
    private void handleCareOrders(long accountId, String accountName, CareOrderResult result) {
        // 查询所有的关注文件夹
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        // The ids of currently cared folders are collected so that folders losing their order are
        // reloaded and reported along with the new ones.
        select.addColumn("serverId");
        select.columnAnd("accountKey", accountId);
        select.where("careOrder" + ">" + 0);
        List<Mailbox> mailboxes = select.execute();
        if ((mailboxes == null || mailboxes.isEmpty())
                && (result == null || result.isEmpty())) {
            CMailLogger.logError(TAG, "old care order is null, return careOrder is null, do nothing!!!!");
            return;
        }

        List<String> allIds = new ArrayList<String>();
        if (mailboxes != null && !mailboxes.isEmpty()) {
            for (final Mailbox mb : mailboxes) {
                if (mb == null) {
                    continue;
                }
                allIds.add(mb.mServerId);
            }
        }
        // 更新所有数据的careOrder为0
        Update update = new Update(Mailbox.class, getDatabaseName(), "Mailbox");
        update.addUpdateColumn("careOrder", 0);
        update.columnAnd("accountKey", accountId);
        // Resets every row of the account, not only the cared ones, before the new positions are
        // written.
        int updateResult = update.execute();
        CMailLogger.logError(TAG, StringConcat.concat("handleCareOrdersResult update count: ", String.valueOf(updateResult)));

        List<CareOrderResult.CareOrderItem> items = result == null ? null : result.getCareOrderList();
        int size = items == null ? 0 : items.size();
        // Counted before the tag check, so a folder's order is its position in the full list, tags
        // included.
        int currentCare = 0;
        for (int i = 0; i < size; i++) {
            currentCare++;
            CareOrderResult.CareOrderItem item = items.get(i);
            if (item.isTag()) {
                continue;
            }
            update.resetUpdate();
            update.addUpdateColumn("careOrder", currentCare);
            update.columnAnd("accountKey", accountId);
            boolean isFolder = false;
            String serverId = null;
            if (item.isFolder()) {
                isFolder = true;
                serverId = item.objectId;
            }
            if (isFolder) {
                update.columnAnd("serverId", serverId);
                // New folder ids are appended to the old ones, so the reload below covers both
                // folders that gained and folders that lost a care order.
                allIds.add(serverId);
                update.execute();
            }// parse folder
        }// items

        // 查询变化了的careOrder对应的Mailbox
        select.resetSelect();
        select.addColumns(folderColumns);
        select.columnAnd("accountKey", accountId);

        select.andInList("serverId", allIds);
        mailboxes = select.execute();

        // A null reload ends without notification even though the care orders were already
        // rewritten.
        if (mailboxes == null) {
            return;
        }
        List<FolderModel> models = new ArrayList<FolderModel>(mailboxes.size());
        for (Mailbox mailbox : mailboxes) {
            models.add(toFolderModel(mailbox));
        }

        CMailLogger.logInfo(TAG, "mailbox care order changed, notifiy change: " + models);
        // 通知关注文件夹变化
        FolderGroupModel parentFolderGroup = new FolderGroupModel(accountId, accountName);
        parentFolderGroup.setChangedFolders(models);
        DatasourceManager.getInstance().notifyFolderChanged(parentFolderGroup);
    }

    /**
     * Sorts each children list in place with FolderComparator and recurses depth first; the folder
     * passed in is not moved and folders without children are left untouched.
     */
    private void sortFolderTree(FolderModel folder) {
        if (folder == null) {
            return;
        }
        if (folder.hasChildren()) {
            List<FolderModel> childrens = folder.childrens;
            Collections.sort(childrens, FolderComparator.instance);
            for (FolderModel children : childrens) {
                sortFolderTree(children);
            }
        }
    }

    /**
     * The Mailbox must be non-null, because its id is read before fillFolderModel's null check
     * runs.
     */
    public static final FolderModel toFolderModel(Mailbox mailbox) {
        return fillFolderModel(mailbox, new FolderModel(mailbox.mId));
    }

    /**
     * Adds the folder ACL and owner email to the common fields; isSharedAccount is true only for
     * type 70 rows.
     */
    private static CalendarFolderModel toCalendarFolderModel(Mailbox mailbox) {
        if (mailbox == null) {
            return null;
        }
        CalendarFolderModel model = new CalendarFolderModel(mailbox.mId);
        fillFolderModel(mailbox, model);
        model.folderAcl = mailbox.mFolderAcl;
        model.ownerAccount = mailbox.mOwnerEmail;
        model.isSharedAccount = 70 == mailbox.mType;
        return model;
    }

    /**
     * Builds an unsaved row from a server folder. Type 0 inherits the account's sync interval,
     * type 1 inherits it only when GrayConfig enables default push for custom folders and gets -1
     * otherwise, type 65 gets -2, and every other type gets -1. Since fillFolderModel treats -2
     * and -3 as push, a folder mapped to type 65 is always reported as pushed.
     */
    public static final Mailbox buildMailbox(Account account, Folder f) {
        Mailbox m = new Mailbox();
        m.mDisplayName = f.getName();
        m.mServerId = f.getFolderId();
        m.mParentServerId = f.getParentId();
        m.mAccountKey = account.mId;
        m.mType = FolderTypeConverter.toMailboxType(f.getType());
        switch (m.mType) {
            case 0:
                m.mSyncInterval = account.mSyncInterval;
                break;
            case 1:
                if (GrayConfig.isCustomFolderDefaultPushEnable()) {
                    m.mSyncInterval = account.mSyncInterval;
                } else {
                    m.mSyncInterval = -1;
                }
                break;
            case 65:
                m.mSyncInterval = -2;
                break;
            default:
                m.mSyncInterval = -1;
                break;
        }
        m.mFlagVisible = EmailDataFormat.isWithinLimit(m.mType);
        m.mIsPop = f.isPop();
        m.mOwnerEmail = f.ownerEmail;
        m.mUnreadCount = f.getUnread();
        m.mSyncTime = System.currentTimeMillis();
        m.mOrder = f.getOrder();
        return m;
    }

    /**
     * Creates the hidden signature row, server id "8" and type 21, once per account. Nothing
     * happens when the account id is unknown or AccountUtils.isSupportedAccount rejects the name.
     */
    private synchronized void ensureSignatureFolder(long accountId, String accountName) {

        Account userAccount = FrameworkDatasourceCenter.getAccountDatasource().getAccountById(accountId);
        if (userAccount == null) {
            CMailLogger.logError(TAG, "账号不存在，不需要创建个性签名文件夹");
            return;
        }

        if (AccountUtils.isSupportedAccount(accountName)) {
            CMailLogger.logInfo(TAG, "accountName: " + accountName + ", is alimail, add signature folder");
        } else {
            CMailLogger.logInfo(TAG, "accountName: " + accountName + " is not alimail, do not add signature folder, return");
            return;
        }

        Select select = new Select(Mailbox.class,
                "EmailProvider.db",
                "Mailbox");
        select.addColumn("_id");
        select.where("accountKey=? AND serverId = ? AND type = ? ",
                accountId,
                "8", 21);

        // The row is identified by account, server id and type together; a row with the same
        // server id but another type does not count.
        boolean isSignFolderExist = select.isExist();

        if (!isSignFolderExist) {
            Mailbox mailbox = new Mailbox();
            mailbox.mAccountKey = accountId;
            mailbox.mDisplayName = "个性签名";
            mailbox.mIsPop = false;
            mailbox.hasNewMail = false;
            mailbox.mType = 21;
            mailbox.mServerId = "8";
            // Marked invisible, so every query filtering on flagVisible skips this row.
            mailbox.mFlagVisible = false;
            mailbox.save();
        }
    }

    /**
     * A null mailbox or folder returns the folder argument unchanged, which may be null. isPush is
     * true only for sync intervals -2 and -3, the same values held in syncIntervals, and
     * serverType is derived from the local type through FolderTypeConverter.
     */
    public static final FolderModel fillFolderModel(Mailbox mailbox, FolderModel folder) {
        if (mailbox == null || folder == null) {
            return folder;
        }
        folder.name = mailbox.mDisplayName;
        folder.serverId = mailbox.mServerId;
        folder.type = mailbox.mType;
        folder.serverType = FolderTypeConverter.toServerType(folder.type);
        folder.parentServerId = mailbox.mParentServerId;
        folder.lastSyncTime = mailbox.mSyncTime;
        folder.unreadCount = mailbox.mUnreadCount;
        folder.totalCount = mailbox.messageCount;
        folder.isPush = mailbox.mSyncInterval == -3
                || mailbox.mSyncInterval == -2;
        folder.isPop = mailbox.mIsPop;
        folder.hasNewMail = mailbox.hasNewMail;
        folder.mOrder = mailbox.mOrder;
        folder.mCareOrder = mailbox.careOrder;
        return folder;
    }

    /**
     * Flattens descendants in preorder, each child followed by its own descendants. Example: A
     * with children [B, D] where B has child C gives [B, C, D]. Returns null for a null folder or
     * one without children.
     */
    private List<FolderModel> flattenChildren(FolderModel folder) {
        if (folder == null || !folder.hasChildren()) {
            return null;
        }
        List<FolderModel> ret = new ArrayList<FolderModel>();
        List<FolderModel> childrens = folder.childrens;
        for (FolderModel children : childrens) {
            ret.add(children);
            List<FolderModel> folders = flattenChildren(children);
            if (folders != null && folders.size() > 0) {
                ret.addAll(folders);
            }
        }
        return ret;
    }

    @Override
    public List<Mailbox> queryMailboxes(long accountKey) {
        Select select = new Select(Mailbox.class, getDatabaseName(),
                "Mailbox");
        select.where("accountKey = ?", accountKey);
        return select.execute();
    }

    @Override
    public List<FolderModel> queryFolderModels(long accountKey) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns(folderColumns);
        select.where("accountKey = ?", accountKey);
        select.and("flagVisible=?", true);
        List<Mailbox> mailboxes = select.execute();
        if (mailboxes == null) {
            return new ArrayList<FolderModel>();
        }
        List<Long> sessionboxKeys = new ArrayList<Long>();
        List<FolderModel> ret = new ArrayList<FolderModel>(mailboxes.size());
        for (Mailbox mailbox : mailboxes) {
            switch (mailbox.mType) {
                case -2:
                case 9:
                    break;
                case 0:
                    sessionboxKeys.add(mailbox.mId);
                    break;
                case 1:
                    sessionboxKeys.add(mailbox.mId);
                    break;
                default:
                    ret.add(toFolderModel(mailbox));
                    break;
            }
        }
        ret.add(0, FolderModel.buildSessionFolder(sessionboxKeys));
        return ret;
    }

    @Override
    public void clearFolders(long accountId) {
        Delete delete = new Delete(Mailbox.class, getDatabaseName(), "Mailbox");
        delete.columnAnd("accountKey", accountId);
        delete.execute();
    }

    @Override
    public void deleteFolder(long accountId, String accountName) {
        Update update = new Update(Mailbox.class, getDatabaseName(), "Mailbox");
        update.addUpdateColumn("lastVisitTime", System.currentTimeMillis());
        update.columnAnd("accountKey", accountId);
        update.andIn("type", visibleTypes);
        update.execute();
        EventMessage msg = new EventMessage("FolderLastSyncTimeChanged", accountName,
                1);
        MailFacade.getStorage().postEvent(msg);
        CMailLogger.logError(TAG, "updateAllPushFoldersLastVisitTime");
    }

    @Override
    public List<CalendarFolderModel> queryCalendarFolders(long accountId) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.columnAnd("accountKey", accountId);
        select.where("type=65 or type=70");
        // columnAnd adds the account condition; the type condition is added through where and
        // holds two alternatives joined by or.
        List<Mailbox> mailboxes = select.execute();
        if (mailboxes == null || mailboxes.isEmpty()) {
            return null;
        }
        List<CalendarFolderModel> ret = new ArrayList<CalendarFolderModel>(mailboxes.size());
        for (Mailbox mailbox : mailboxes) {
            if (mailbox == null) {
                continue;
            }
            if (70 == mailbox.mType && TextUtils.isEmpty(mailbox.mOwnerEmail)) {
                continue;
            }
            ret.add(toCalendarFolderModel(mailbox));
        }
        return ret;
    }

    @Override
    public Mailbox queryMailbox(long mailboxId) {
        Select select = new Select(Mailbox.class, getDatabaseName(),
                "Mailbox");
        select.where("_id = ?", mailboxId);
        return select.executeSingle();
    }

    @Override
    public AccountStatusModel queryAccountStatus(long accountId) {
        AccountStatusModel model = new AccountStatusModel();
        model.allUnreadCount = getLastSyncTime(accountId);

        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns("type", "hasNewMail");

        select.where("accountKey = ?", accountId);

        select.and("flagVisible=?", true);
        List<Mailbox> mailboxes = select.execute();
        if (mailboxes == null) {
            model.hasNewMail = false;
            return model;
        }
        boolean hasNew = false;
        for (Mailbox mailbox : mailboxes) {
            switch (mailbox.mType) {
                case -2:
                case 9:
                case 3:
                case 4:
                case 5:
                case 6:
                    break;
                default:
                    if (mailbox.hasNewMail) {
                        hasNew = true;
                    }
                    break;
            }
            if (hasNew) {
                break;
            }
        }
        model.hasNewMail = hasNew;
        return model;
    }

    @Override
    public List<FolderModel> queryFolderModelsByAccount(long accountId) {
        Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        select.addColumns(folderColumns);
        select.where("accountKey=?", accountId);
        select.and("flagVisible=?", true);
        select.andIn("type", visibleTypes);
        List<Mailbox> mailboxes = select.execute();
        List<FolderModel> list = new ArrayList<FolderModel>();
        if (mailboxes != null) {
            for (Mailbox mailbox : mailboxes) {
                list.add(toFolderModel(mailbox));
            }
        }
        return list;
    }

    /**
     * Loads rows of types 1 and 70 with owner email; applySyncFolders uses them as the candidates
     * for full-sync pruning.
     */
    public List<Mailbox> getInboxAndOwnerMailboxes(long accountId) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns(folderColumns);
        select.addColumn("ownerEmail");
        select.columnAnd("accountKey", accountId);
        int[] types = {1, 70};
        StringBuilder where = new StringBuilder("type in (");
        for (int i = 0; i < types.length; i++) {
            where.append(types[i]).append(",");
        }
        where.deleteCharAt(where.length() - 1);
        where.append(")");
        select.where(where.toString());
        return select.execute();
    }

    @Override
    public void updateFolder(long accountId, String accountName, String serverId, boolean hasNewMail) {

        long startTime = System.currentTimeMillis();

        CMailLogger.logInfo(TAG, "changeNewMailStatus serverId: " + serverId + " fail, accountName: " + accountName + ", hasNewMail: " + hasNewMail);
        Update update = new Update(Mailbox.class, getDatabaseName(), "Mailbox");
        update.addUpdateColumn("hasNewMail", hasNewMail);
        update.addUpdateColumn("syncTime", System.currentTimeMillis());
        update.where("accountKey=?", accountId);
        update.columnAnd("serverId", serverId);
        update.andIn("type", visibleTypes);

        int changeResult = update.execute();

        CMailLogger.logInfo(TAG, "changeNewMailStatus serverId: " + serverId + " fail, accountName: " + accountName + ", hasNewMail: " + hasNewMail + ", update cost: " + (System.currentTimeMillis() - startTime) + "ms");
        if (changeResult > 0) {

            Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
            select.columnAnd("serverId", serverId);
            select.columnAnd("accountKey", accountId);
            List<Mailbox> mailboxes = select.execute();
            if (mailboxes == null || mailboxes.isEmpty()) {
                CMailLogger.logError(TAG, "changeNewMailStatus query serverId: " + serverId + " fail, accountName: " + accountName);
                return;
            }
            List<FolderModel> models = new ArrayList<FolderModel>(mailboxes.size());
            for (final Mailbox mb : mailboxes) {
                models.add(toFolderModel(mb));
            }


            FolderGroupModel parentFolderGroup = new FolderGroupModel(accountId, accountName);
            parentFolderGroup.setChangedFolders(models);
            DatasourceManager.getInstance().notifyFolderChanged(parentFolderGroup);

        } else {
            CMailLogger.logError(TAG, "changeNewMailStatus update error serverId: " + serverId + " fail, accountName: " + accountName);
        }

    }

    /**
     * Selects the folder columns (type, server id, ...). accountId -1 matches the id in any account.
     */
    @Override
    public FolderModel queryFolderModelById(long accountId, long folderId) {
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns(folderColumns);
        select.where("_id = ?", folderId);
        if (accountId != -1) {
            select.and("accountKey = ?", accountId);
        }
        Mailbox mailbox = select.executeSingle();
        if (mailbox != null) {
            mailbox.mId = folderId;
            mailbox.mAccountKey = accountId;
            return toFolderModel(mailbox);
        }
        return null;
    }

    @Override
    public List<FolderModel> queryVisibleFolders(long accountId) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns(folderColumns);
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        select.and("(type!=? AND type!=?)", 1, -4);
        List<Mailbox> mailboxes = select.execute();
        if (mailboxes == null) {
            return new ArrayList<FolderModel>();
        }
        List<FolderModel> ret = new ArrayList<FolderModel>(mailboxes.size());
        for (Mailbox mailbox : mailboxes) {
            switch (mailbox.mType) {
                case -2:
                case 9:
                    break;
                default:
                    ret.add(toFolderModel(mailbox));
                    break;
            }
        }
        return ret;
    }

    @Override
    public List<FolderModel> queryAllFolders(long accountId) {
        Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        select.addColumns(folderColumns);
        select.where("accountKey=?", accountId);
        select.and("flagVisible=?", true);

        select.andIn("type", defaultTypes);

        List<Mailbox> mailboxes = select.execute();
        List<FolderModel> list = new ArrayList<FolderModel>();
        if (mailboxes != null) {
            for (Mailbox mailbox : mailboxes) {
                list.add(toFolderModel(mailbox));
            }
        }
        return list;
    }

    @Override
    public Mailbox queryMailboxByName(long accountID, String serverID) {
        Select select = new Select(Mailbox.class, getDatabaseName(),
                "Mailbox");
        select.where("accountKey = ?", accountID);
        select.and("serverId = ?", serverID);
        return select.executeSingle();
    }

    @Override
    public FolderModel queryFolderByName(long accountId, String serverId) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns(folderColumns);
        select.where("accountKey = ?", accountId);
        select.and("serverId = ?", serverId);
        Mailbox mailbox = select.executeSingle();
        return mailbox != null ? toFolderModel(mailbox) : null;
    }

    @Override
    public FolderModel queryFolderByPath(long accountId, String serverId) {
        Select select = new Select(Message.class,
                "EmailProvider.db",
                "Message");
        select.columnAnd("syncServerId", serverId);
        select.columnAnd("accountKey", accountId);
        Message msg = select.executeSingle();
        if (msg != null) {
            select = new Select(Mailbox.class,
                    getDatabaseName(),
                    "Mailbox");
            select.addColumns(folderColumns);
            select.where("accountKey = ?", accountId);
            select.and("_id = ?", msg.mMailboxKey);
            Mailbox mailbox = select.executeSingle();
            if (mailbox != null) {
                return toFolderModel(mailbox);
            }
        }
        return null;
    }

    @Override
    public int countFolders(long accountId) {
        int unreadCount = 0;
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        List<Mailbox> mailboxes = select.execute();
        if (mailboxes == null || mailboxes.size() == 0) {
            return unreadCount;
        }
        for (Mailbox mailbox : mailboxes) {
            if (mailbox == null) {
                continue;
            }
            switch (mailbox.mType) {
                case -2:
                case 9:
                case -3:
                    break;
                default:
                    unreadCount += mailbox.mUnreadCount;
                    break;
            }
        }
        return unreadCount;
    }

    @Override
    public List<FolderModel> queryFoldersWithFilter(long accountId, boolean withTree, boolean noSpecialType, String... filters) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");

        select.where("flagVisible=?", true);
        if (accountId > 0) {
            select.and("accountKey = ?", accountId);
        }
        if (filters != null && filters.length > 0) {
            // One placeholder per filter. Example: three filters give "serverId NOT IN (? , ?, ? )
            // " with the filters bound in order.
            StringBuilder where = new StringBuilder();
            where.append("serverId").append(" NOT IN (");
            where.append("? ");
            for (int i = 1; i < filters.length; i++) {
                where.append(", ?");
            }
            where.append(" ) ");
            select.and(where.toString(), (Object[]) filters);
        }

        List<Mailbox> mailboxes = select.execute();

        if (mailboxes == null || mailboxes.size() == 0) {
            return new ArrayList<FolderModel>();
        }
        List<FolderModel> ret = new ArrayList<FolderModel>(mailboxes.size());
        Map<String, FolderModel> tree = new HashMap<String, FolderModel>(mailboxes.size());
        for (Mailbox mailbox : mailboxes) {
            // noSpecialType set to true keeps types -2 and 9; otherwise they are skipped.
            if (!noSpecialType) {
                switch (mailbox.mType) {
                    case -2:
                    case 9:
                        continue;
                    default:
                        break;
                }
            }
            FolderModel folder = toFolderModel(mailbox);
            if (withTree) {
                // Folders are keyed by server id, so with several accounts one folder replaces
                // another that has the same server id.
                tree.put(folder.serverId, folder);
            } else {
                ret.add(folder);
            }
        }

        // A folder whose parent is in the map is attached to that parent; every other folder
        // becomes a root. HashMap iteration leaves both roots and children in no defined order.
        if (withTree) {
            Collection<FolderModel> folders = tree.values();
            for (FolderModel folder : folders) {
                FolderModel parent = tree.get(folder.parentServerId);
                if (parent != null) {
                    if (parent.childrens == null) {
                        parent.childrens = new ArrayList<FolderModel>();
                    }
                    parent.childrens.add(folder);
                } else {
                    ret.add(folder);
                }
            }
        }
        return ret;
    }

    @Override
    public List<FolderModel> queryFolderList(long accountId) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        select.and("type = ?", 1);
        select.columnAnd("isPop", true);
        List<Mailbox> mailboxes = select.execute();

        if (mailboxes == null) {
            return new ArrayList<FolderModel>();
        }
        List<FolderModel> ret = new ArrayList<FolderModel>(mailboxes.size());
        for (Mailbox mailbox : mailboxes) {
            if (!mailbox.mIsPop) {
                continue;
            }
            FolderModel folder = toFolderModel(mailbox);
            ret.add(folder);
        }
        return ret;
    }

    @Override
    public synchronized FolderGroupModel syncFolders(long accountId, String accountName, SyncFolderResult syncFolderResult, boolean isNotify) {

        // Runs before applying the list so the special-type rows already exist; applySyncFolders
        // then matches server folders of those types to them instead of inserting duplicates.
        ensureSignatureFolder(accountId, accountName);
        addDefaultFolderForAccount(accountId);

        List<Folder> folders = syncFolderResult.getFolders();

        if (folders == null || folders.size() <= 0) {

            // An empty list is only handled for accounts where GrayConfig.isOptSyncEasMailV2 and
            // AccountUtils.isOutlookAccount both hold. Any other account returns null without
            // storing the sync key.
            if (GrayConfig.isOptSyncEasMailV2() && AccountUtils.isOutlookAccount(accountName)) {
                if ((syncFolderResult.getSyncType() == SyncFolderResult.SYNC_TYPE_FULL)) {
                    // 全量同步返回空列表时，按空列表处理，清除本地残留的文件夹
                    folders = Collections.emptyList();
                    CMailLogger.logInfo(TAG, StringConcat.concat("full sync folders returned size is zero, clean stale folders, syncKey: ",
                            syncFolderResult.getSyncKey()));
                } else {
                    // An incremental sync with no folders still stores a non-empty sync key, so
                    // the next request continues from it.
                    if (!TextUtils.isEmpty(syncFolderResult.getSyncKey())) {
                        FrameworkDatasourceCenter.getAccountDatasource().updateAccountSyncKey(accountId, syncFolderResult.getSyncKey());
                    }
                    CMailLogger.logInfo(TAG, StringConcat.concat("incremental sync folders returned size is zero, syncKey: ", syncFolderResult.getSyncKey()));
                    return null;
                }
            } else {
                CMailLogger.logError(TAG, "sync folders returned size is zero!!!!!");
                return null;
            }
        }

        CMailLogger.logError(TAG, StringConcat.concat("sync folders returned size: ", String.valueOf(folders.size()), ", syncKey: ", syncFolderResult.getSyncKey()));

        FolderGroupModel folderGroup = new FolderGroupModel(accountId, accountName);
        // Only a full sync turns on pruning of folders the list omits.
        applySyncFolders(accountId, accountName, folderGroup, folders, (syncFolderResult.getSyncType() == SyncFolderResult.SYNC_TYPE_FULL));
        // The sync key is stored after the table changes, so a failure while applying leaves the
        // old key for the next sync.
        FrameworkDatasourceCenter.getAccountDatasource().updateAccountSyncKey(accountId, syncFolderResult.getSyncKey());
        if (isNotify && !folderGroup.isEmpty()) {
            CMailLogger.logInfo(TAG, "handleSyncFoldersResult sync folders has data, notify folder changed");
            DatasourceManager.getInstance().notifyFolderChanged(folderGroup);
        }
        return folderGroup;
    }

    @Override
    public List<FolderModel> queryFoldersByFilter(long accountId, boolean withTree, boolean noSpecialType, String... filters) {
        List<FolderModel> ret;
        long startTime = System.currentTimeMillis();

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns(folderColumns);
        select.where("accountKey=?", accountId);
        select.and("flagVisible=?", true);

        // Builds one NOT IN placeholder per filter, the same way as in queryFoldersWithFilter.
        if (filters != null && filters.length > 0) {
            StringBuilder where = new StringBuilder();
            where.append("serverId").append(" NOT IN (");
            where.append("? ");
            for (int i = 1; i < filters.length; i++) {
                where.append(", ?");
            }
            where.append(" ) ");
            select.and(where.toString(), (Object[]) filters);
        }

        List<Mailbox> mailboxes = select.execute();
        long mid = System.currentTimeMillis();

        CMailLogger.logInfo(TAG, "queryVisibleFoldersForDingTalk query cost: " + (mid - startTime) + "ms, size: "
                + (mailboxes != null ? mailboxes.size() : 0));
        if (mailboxes == null || mailboxes.size() == 0) {
            return new ArrayList<FolderModel>();
        }
        ret = new ArrayList<FolderModel>(mailboxes.size());
        Map<String, FolderModel> tree = new HashMap<String, FolderModel>(mailboxes.size());
        for (Mailbox mailbox : mailboxes) {
            if (!noSpecialType) {
                switch (mailbox.mType) {
                    case -2:
                    case 9:
                        continue;
                    default:
                        break;
                }
            }

            // Drops types rejected by MailUtils.isWithinLimit, whatever their visibility flag.
            if (!MailUtils.isWithinLimit(mailbox.mType)) {
                continue;
            }
            FolderModel folder = toFolderModel(mailbox);
            if (withTree) {
                tree.put(folder.serverId, folder);
            } else {
                ret.add(folder);
            }
        }

        CMailLogger.logInfo(TAG, "queryVisibleFoldersForDingTalk first handle cost: " + (System.currentTimeMillis() - mid) + "ms");
        mid = System.currentTimeMillis();

        if (withTree) {
            Collection<FolderModel> folders = tree.values();
            for (FolderModel folder : folders) {
                // System folders never enter a children list here, even when their parent id
                // matches another folder.
                if (folder.isSystemFolder()) {
                    // 系统文件夹始终放在顶层
                    ret.add(folder);
                    continue;
                }
                FolderModel parent = tree.get(folder.parentServerId);
                if (parent != null) {
                    if (parent.childrens == null) {
                        parent.childrens = new ArrayList<FolderModel>();
                    }
                    parent.childrens.add(folder);
                } else {
                    ret.add(folder);
                }
            }
            // 摘取系统文件夹的子文件夹到ret
            List<FolderModel> systemSubFolder = new ArrayList<FolderModel>();
            // Non-system children attached to a system folder are moved to the end of the
            // top-level list and the system folder's children are cleared.
            for (FolderModel folder : ret) {
                if (folder.isSystemFolder() && folder.hasChildren()) {
                    systemSubFolder.addAll(folder.childrens);
                    folder.childrens = null;
                }
            }
            if (systemSubFolder.size() > 0) {
                ret.addAll(systemSubFolder);
            }

            // 对list中的folder递归排序
            for (FolderModel folder : ret) {
                if (folder == null) {
                    continue;
                }
                sortFolderTree(folder);
            }

            // Replaces each root's nested children with a flat preorder list of all its
            // descendants.
            for (Iterator<FolderModel> iterator = ret.iterator(); iterator.hasNext(); ) {
                FolderModel fm = iterator.next();
                if (fm.hasChildren()) {
                    List<FolderModel> temp = flattenChildren(fm);
                    fm.childrens = temp;
                }
            }
        }
        CMailLogger.logInfo(TAG, "queryVisibleFoldersForDingTalk withChildrenStructure handle cost: " + (System.currentTimeMillis() - mid) + "ms");
        return ret;
    }

    @Override
    public void saveCareOrder(long accountId, String accountName, CareOrderResult result) {

        if (GrayConfig.isOptLoadMailbox()) {
            handleCareOrdersNew(accountId, accountName, result);
        } else {
            handleCareOrders(accountId, accountName, result);
        }
    }

    @Override
    public List<FolderModel> queryFolderSummaries(long accountId) {
        Select select = new Select(Mailbox.class,
                "EmailProvider.db",
                "Mailbox");
        select.addColumns(folderColumns);
        select.where("accountKey=?", accountId);
        select.andIn("syncInterval", syncIntervals);
        select.and("type NOT IN(?) ", 68);
        List<Mailbox> mailboxes = select.execute();
        List<FolderModel> ret = new ArrayList<FolderModel>();
        if (mailboxes != null) {
            for (Mailbox mailbox : mailboxes) {
                ret.add(toFolderModel(mailbox));
            }
        }
        return ret;
    }

    @Override
    public int moveFolder(long accountId, long folderId, String syncKey, long syncTime) {

        String modifyInfo = "contactsynckey=" + syncKey;
        Update update = new Update(Mailbox.class, "EmailProvider.db", "Mailbox");
        update.addUpdateColumn("syncKey", syncKey);
        update.addUpdateColumn("syncTime", syncTime);
        update.where("_id=?", folderId);
        update.and("accountKey=?", accountId);
        return update.execute();
    }

    @Override
    public FolderModel queryFolderByParent(long accountId, long parentId) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns(folderColumns);
        select.where("_id = ?", parentId);
        if (accountId != -1) {
            select.and("accountKey = ?", accountId);
        }
        Mailbox mailbox = select.executeSingle();
        return mailbox != null ? toFolderModel(mailbox) : null;
    }

    @Override
    public FolderModel queryFolderByType(long accountId, int folderType) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns(folderColumns);
        select.columnAnd("type", folderType);
        select.columnAnd("accountKey", accountId);
        Mailbox mailbox = select.executeSingle();
        return mailbox != null ? toFolderModel(mailbox) : null;
    }

    @Override
    public void renameFolder(long accountId, String accountName, String folderServerId) {
        Update update = new Update(Mailbox.class, getDatabaseName(), "Mailbox");
        update.addUpdateColumn("lastVisitTime", System.currentTimeMillis());
        update.columnAnd("accountKey", accountId);
        update.columnAnd("serverId", folderServerId);
        update.execute();
        EventMessage msg = new EventMessage("FolderLastSyncTimeChanged", accountName,
                1);
        MailFacade.getStorage().postEvent(msg);
        CMailLogger.logError(TAG, "updateLastVisitTime");
    }

    @Override
    public String getTagSyncKey(long accountId) {
        String
                syncKey =
                FrameworkDatasourceCenter.getAccountDatasource().getTagSyncKey(accountId);
        return TextUtils.isEmpty(syncKey) ? "0" : syncKey;
    }

    @Override
    public Mailbox queryMailboxByPath(String accountName, String emailAddress, String serverId) {
        UserAccountModel userAccountModel = FrameworkFacade.getDataStore().getAccountByName(accountName);
        if (userAccountModel == null) {
            return null;
        }
        long accountId = userAccountModel.getId();
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns("syncKey", "serverId", "ownerEmail",
                "accountKey", "folderAcl", "displayName");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("ownerEmail", emailAddress);
        select.columnAnd("serverId", serverId);
        return select.executeSingle();
    }

    @Override
    public boolean hasFolders(long accountId) {
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("hasNewMail", true);
        List<Mailbox> newMailboxs = select.execute();
        boolean result = newMailboxs != null && newMailboxs.size() > 0;

        if (newMailboxs != null) {
            CMailLogger.logError(TAG, "hasNewMail: " + newMailboxs.size());
        } else {
            CMailLogger.logError(TAG, "hasNewMail: false");
        }

        return result;
    }

    @Override
    public synchronized boolean addDefaultFolderForAccount(long accountId) {

        if (!hasMailbox(accountId, -2)) {
            Mailbox mailbox = createMailbox(accountId,
                    "RecentlyRead",
                    "RecentlyRead",
                    -2);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }
        if (!hasMailbox(accountId, 9)) {
            Mailbox mailbox = createMailbox(accountId,
                    "starred",
                    "Starred",
                    9);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }
        if (!hasMailbox(accountId, 4)) {
            Mailbox mailbox = createMailbox(accountId,
                    "Outbox",
                    "Outbox",
                    4);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }
        if (!hasMailbox(accountId, 71)) {
            Mailbox mailbox = createMailbox(accountId,
                    "all",
                    "all",
                    71);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }
        if (!hasMailbox(accountId, 72)) {
            Mailbox mailbox = createMailbox(accountId,
                    "recent contacts",
                    "recent contacts",
                    72);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }
        if (!hasMailbox(accountId, 80)) {
            Mailbox mailbox = createMailbox(accountId,
                    "personal",
                    "personal",
                    80);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }
        if (!hasMailbox(accountId, 73)) {
            Mailbox mailbox = createMailbox(accountId,
                    "blacklist",
                    "blacklist",
                    73);
            AlimeiOrm.save(getDatabaseName(), "Mailbox", mailbox);
        }
        return true;
    }

    @Override
    public int saveFolders(long accountId, String accountName, List<FolderModel> models) {

        if (models == null || models.size() == 0) {
            return 0;
        }
        Update update = new Update(Mailbox.class, "EmailProvider.db", "Mailbox");
        Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        Map<Long, FolderModel> changedFolders = new HashMap<Long, FolderModel>(models.size());
        int count = 0;

        for (FolderModel model : models) {
            boolean isPush = model.isPush;
            update.resetUpdate();
            update.addUpdateColumn("syncInterval", isPush ? -2
                    : -1);
            update.where("_id=?", model.getId());
            update.and("accountKey=?", accountId);
            update.addUpdateColumn("syncTime", System.currentTimeMillis());
            update.andIn("type", visibleTypes);

            if (update.execute() > 0) {

                // The select has no column list, so the reloaded row carries all columns; rows
                // that are not visible are not reloaded and so are not reported.
                select.resetSelectAndKeepColumns();
                select.where("_id=?", model.getId());
                select.and("accountKey=?", accountId);
                select.and("flagVisible=?", true);

                Mailbox mailbox = select.executeSingle();
                if (mailbox != null) {
                    // Keyed by row id, so a model repeated in the input is reported once.
                    changedFolders.put(model.getId(), toFolderModel(mailbox));
                }
            }
            count++;
        }
        // Listeners get the changed folders both through notifyFolderChanged and through a
        // FolderPushStateChange event carrying the same group.
        if (changedFolders.size() > 0) {
            FolderGroupModel folderGroup = new FolderGroupModel(accountId, accountName);
            List<FolderModel> folders = new ArrayList<FolderModel>(changedFolders.size());
            folders.addAll(changedFolders.values());
            folderGroup.setChangedFolders(folders);
            DatasourceManager.getInstance().notifyFolderChanged(folderGroup);
            // 通知推送状态发生变化
            EventMessage msg = new EventMessage("FolderPushStateChange",
                    accountName,
                    1);
            msg.data = folderGroup;
            MailFacade.getStorage().postEvent(msg);
        }
        return count;
    }

    @Override
    public long insertFolder(long accountId, String accountName, int type, String folderName) {
        if (!hasMailbox(accountId, type)) {
            Mailbox mailbox = createMailbox(accountId,
                    StringConcat.concat("local_", folderName), folderName, type);
            mailbox.mLastVisitTime = System.currentTimeMillis();
            mailbox.mId = mailbox.save();
            FolderGroupModel group = new FolderGroupModel(accountId, accountName);
            ArrayList<FolderModel> folders = new ArrayList<FolderModel>();
            folders.add(toFolderModel(mailbox));
            group.setAddedFolders(folders);
            DatasourceManager.getInstance().notifyFolderChanged(group);
            return mailbox.mId;
        }
        return -1;
    }

    @Override
    public List<FolderModel> queryFoldersByIds(long accountId, String... filterIds) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns(folderColumns);
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        if (filterIds != null && filterIds.length > 0) {
            StringBuilder where = new StringBuilder();
            where.append("serverId").append(" NOT IN (");
            where.append("? ");
            for (int i = 1; i < filterIds.length; i++) {
                where.append(", ?");
            }
            where.append(" ) ");
            select.and(where.toString(), (Object[]) filterIds);
        }
        List<Mailbox> mailboxes = select.execute();
        if (mailboxes == null) {
            return new ArrayList<FolderModel>();
        }
        List<FolderModel> ret = new ArrayList<FolderModel>(mailboxes.size());
        for (Mailbox mailbox : mailboxes) {
            if (!FolderTypeConverter.isSelectableType(mailbox.mType)) {
                continue;
            }

            ret.add(toFolderModel(mailbox));
        }

        if (ret.size() > 0) {
            Collections.sort(ret, FolderComparator.instance);
        }
        return ret;
    }

    @Override
    public int updateFolderCount(long accountId, int folderType, String syncKey) {

        CMailLogger.logError(TAG, StringConcat.concat("update mailboxyType: ", String.valueOf(folderType), ", accountId: ", String.valueOf(accountId)));
        Update update = new Update(Mailbox.class, "EmailProvider.db", "Mailbox");
        update.addUpdateColumn("syncKey", syncKey);
        update.where("type=?", folderType);
        update.and("accountKey=?", accountId);
        return update.execute();
    }

    @Override
    public List<Mailbox> queryMailboxesByAccount(String accountName) {
        UserAccountModel userAccountModel = FrameworkFacade.getDataStore().getAccountByName(accountName);
        if (userAccountModel == null) {
            return null;
        }
        long accountKey = userAccountModel.getId();

        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.addColumns("_id", "serverId", "syncKey", "type", "syncInterval",
                "ownerEmail", "displayName");
        select.where("accountKey=? AND type=70 AND ownerEmail IS NOT NULL", accountKey);
        return select.execute();
    }

    @Override
    public long getLastSyncTime(long accountId) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns(unreadColumns);
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        List<Mailbox> mailboxes = select.execute();
        if (mailboxes == null) {
            return 0;
        }
        long unreadCount = 0;
        for (Mailbox mailbox : mailboxes) {
            int count = mailbox.mUnreadCount;
            if (count <= 0) {
                continue;
            }
            switch (mailbox.mType) {
                case -2:
                case 9:
                case 3:
                case 4:
                case 5:
                case 6:
                    break;
                default:
                    unreadCount += count;
                    break;
            }
        }
        return unreadCount;
    }

    @Override
    public Map<Long, Long> queryFolderCounts(long accountKey) {
        Map<Long, Long> result = new HashMap<Long, Long>();
        String
                sb =
                "select mailboxKey, timeStamp from Message where syncServerId in (select messageOldestServerId from Mailbox where accountKey="
                        + accountKey + ") AND accountKey=" + accountKey;
        Cursor
                c =
                getDefaultSQLiteDatabase().rawQuery(
                        sb, null);
        if (c != null) {
            while (c.moveToNext()) {
                long mailboxKey = c.getLong(0);
                long timestamp = c.getLong(1);
                result.put(mailboxKey, timestamp);
            }
            // The cursor is closed once all rows have been read.
            c.close();
        }
        return result;
    }

    @Override
    public List<Mailbox> queryMailboxesByTypes(long accountId, int... types) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns("_id", "serverId", "syncKey",
                "displayName", "syncInterval",
                "unreadCount", "messageCount",
                "hasNewMail");

        select.columnAnd("accountKey", accountId);
        select.andIn("type", new Object[]{types});
        return select.execute();
    }

    @Override
    public List<FolderModel> queryFoldersWithSubfolders(long accountId, boolean withTree) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns(folderColumns);
        select.where("accountKey = ?", accountId);
        select.and("flagVisible=?", true);
        select.and("(type=? OR type=?)", 1, -4);
        List<Mailbox> mailboxes = select.execute();
        if (mailboxes == null || mailboxes.size() == 0) {
            return new ArrayList<FolderModel>();
        }
        List<FolderModel> ret = new ArrayList<FolderModel>(mailboxes.size());
        Map<String, FolderModel> tree = new HashMap<String, FolderModel>(mailboxes.size());
        for (Mailbox mailbox : mailboxes) {
            if (mailbox.mIsPop) {
                continue;
            }
            switch (mailbox.mType) {
                case -2:
                case 9:
                    continue;
                default:
                    break;
            }
            FolderModel folder = toFolderModel(mailbox);
            if (withTree) {
                tree.put(folder.serverId, folder);
            } else {
                ret.add(folder);
            }
        }

        if (withTree) {
            Collection<FolderModel> folders = tree.values();
            for (FolderModel folder : folders) {
                FolderModel parent = tree.get(folder.parentServerId);
                if (parent != null) {
                    if (parent.childrens == null) {
                        parent.childrens = new ArrayList<FolderModel>();
                    }
                    parent.childrens.add(folder);
                } else {
                    ret.add(folder);
                }
            }
        }
        return ret;
    }

    @Override
    public List<FolderModel> queryFolderTree(long accountId) {
        Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        select.addColumns(folderColumns);
        select.where("accountKey=?", accountId);

        select.andIn("syncInterval", syncIntervals);

        select.and("flagVisible=?", true);

        select.andIn("type", visibleTypes);
        List<Mailbox> mailboxes = select.execute();
        List<FolderModel> list = new ArrayList<FolderModel>();
        if (mailboxes != null) {
            for (Mailbox mailbox : mailboxes) {
                list.add(toFolderModel(mailbox));
            }
        }
        return list;
    }

    @Override
    public Mailbox queryMailboxById(long folderId) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns("_id",
                "accountKey",
                "displayName",
                "serverId",
                "syncKey",
                "type",
                "syncInterval",
                "messageOldestServerId");
        select.where("_id = ?", folderId);
        return select.executeSingle();
    }

    @Override
    public Mailbox insertMailbox(long accountId, int folderType, String emailAddress, String serverId) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns("_id", "serverId",
                "syncKey", "type", "syncInterval", "folderAcl");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("type", folderType);

        if (!TextUtils.isEmpty(emailAddress)) {
            select.columnAnd("ownerEmail", emailAddress);
        }
        if (!TextUtils.isEmpty(serverId)) {
            select.columnAnd("serverId", serverId);
        }
        return select.executeSingle();
    }

    @Override
    public List<FolderModel> queryFoldersByNames(long accountId, String parentServerId, String... filterIds) {
        Select select = new Select(Mailbox.class,
                getDatabaseName(),
                "Mailbox");
        select.addColumns(folderColumns);
        select.where("flagVisible=?", true);
        select.and("parentServerId= ? ", parentServerId);
        select.and("accountKey = ?", accountId);
        if (filterIds != null && filterIds.length > 0) {
            StringBuilder where = new StringBuilder();
            where.append("serverId").append(" NOT IN (");
            where.append("? ");
            for (int i = 1; i < filterIds.length; i++) {
                where.append(", ?");
            }
            where.append(" ) ");
            select.and(where.toString(), (Object[]) filterIds);
        }
        List<Mailbox> mailboxs = select.execute();
        if (mailboxs == null) {
            return null;
        }
        List<FolderModel> ret = new ArrayList<FolderModel>(mailboxs.size());
        for (Mailbox mailbox : mailboxs) {
            ret.add(toFolderModel(mailbox));
        }
        return ret;
    }

    @Override
    public String getFolderSyncKey(long accountId) {
        String
                syncKey =
                FrameworkDatasourceCenter.getAccountDatasource().getAccountSyncKey(accountId);
        return TextUtils.isEmpty(syncKey) ? "0" : syncKey;
    }

    /**
     * Only _id, serverId and displayName are loaded, plus account and type from the arguments.
     */
    @Override
    public Mailbox queryMailboxByType(long accountId, int folderType) {
        return queryMailboxId(accountId, folderType);
    }

    @Override
    public Mailbox queryMailboxByRole(long accountId, int folderType) {
        // Uses queryMailboxOfType, which also loads sync key, sync interval, counts and the
        // new-mail flag, unlike queryMailboxByType.
        return queryMailboxOfType(accountId, folderType);
    }


    @Override
    public FolderModel queryFolderByMailServerId(long accountId, String mailServerId) {
        Message message = DatasourceManager.getConversationDatasource().queryMessageByServerId(accountId, mailServerId);
        if (message == null) {
            return null;
        }
        Mailbox mailbox = queryMailboxById(message.mMailboxKey);
        return mailbox == null ? null : toFolderModel(mailbox);
    }

    @Override
    public String getAccountName(long accountId) {
        // Returns null when no account has this id.
        UserAccountModel account = FrameworkFacade.getDataStore().getAccountById(accountId);
        return account == null ? null : account.accountName;
    }
}
