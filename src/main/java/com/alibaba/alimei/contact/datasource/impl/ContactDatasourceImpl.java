/*
 * Stores and reads each mail account's contacts in the local contacts2.db database through the
 * Select, Update and Delete builders. It covers contact rows and their extend rows, contact
 * categories, cached per-language display names and open-id rows. Server sync results enter
 * through the handle… methods, which map each item to a ContactEntry, insert, update or delete it,
 * collect the touched contacts in a ContactGroupModel and publish that group once per batch. Local
 * edits set the dirty and deleted flags; queryDirtyContacts turns those rows into upload items and
 * updateDirtyContact clears the flag afterwards. Rows are split by accountKey and contactType: the
 * contact sync writes 14, the recent-contact sync 15, the black-list methods 16 and the
 * self-contact sync 17. The sync handlers lock the instance, and the two static maps cache the
 * mimetypes table.
 */
package com.alibaba.alimei.contact.datasource.impl;

import android.text.TextUtils;

import com.alibaba.alimei.sdk.db.contact.ContactApiDataContract;
import com.alibaba.alimei.contact.db.entry.AccountDomains;
import com.alibaba.alimei.sdk.db.contact.entry.CallLog;
import com.alibaba.alimei.sdk.db.contact.entry.ContactCategories;
import com.alibaba.alimei.contact.db.entry.ContactEntry;
import com.alibaba.alimei.sdk.db.contact.entry.ContactExtendEntry;
import com.alibaba.alimei.sdk.db.contact.entry.ContactSync;
import com.alibaba.alimei.sdk.db.contact.entry.Mimetypes;
import com.alibaba.alimei.sdk.db.contact.entry.MultiLangDisplayName;
import com.alibaba.alimei.sdk.db.contact.entry.OpenidsEntry;
import com.alibaba.alimei.sdk.db.contact.columns.OpenIdsColumns;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.restfulapi.data.wukong.WukongEmailData;
import com.alibaba.alimei.restfulapi.response.data.GetWukongEmailResult;
import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.sdk.db.contact.views.ViewContactExtent;
import com.alibaba.alimei.sdk.model.contact.ContactCategoryGroupModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoryItemModel;
import com.alibaba.alimei.contact.model.ContactExtendModel;
import com.alibaba.alimei.contact.model.ContactGroupModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.contact.model.UserSelfContactExtend;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.data.Item;
import com.alibaba.alimei.restfulapi.data.contact.BlackContact;
import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.data.contact.ContactItemExtend;
import com.alibaba.alimei.restfulapi.data.contact.PopAccounts;
import com.alibaba.alimei.restfulapi.data.contact.RecentedContact;
import com.alibaba.alimei.restfulapi.data.contact.SmtpAccounts;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.restfulapi.response.data.gateway.ContactCategoriesResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.ContactCategoryItem;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBlackContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncRecentedContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleContactUpdateResult;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.reflect.TypeToken;

import app.util4.CollectionUtils2;
import app.util4.StringUtils2;
import app.util4.ThrowableUtils;

import contact.ContactAdditionalDatasource;
import contact.ContactDatasource;
import contact.ContactSyncDatasource;

import app.account.api.AppInfoProvider;
import app.account.api.FrameworkFacade;

import app.log3.CMailLogger;

import app.mail.api.DatasourceManager;

import app.context2.ArtifactRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Most write methods gather their changes in a ContactGroupModel and call
 * ContactDatasource.notifyContactChanged only after checking the group is not empty;
 * deleteContact, deleteContactFromDB and handleUpdateSelfUserInfo notify without that check. The
 * sync handlers are synchronized on the instance so their batches do not interleave, while the
 * plain query methods take no lock.
 */
public class ContactDatasourceImpl extends BaseDatasource implements ContactDatasource {

    // Patch hook: when a patch is installed, calls are dispatched to it instead.
    private static transient IpChange $ipChange;
    private static final String TAG = "ContactDatasourceImpl";
    private static final String SQL_CONTACT_EXIST = "accountKey=? AND contactType=? AND serverId=? AND deleted = 0";
    /**
     * Unlike the lookup string used by handleAddOrUpdateContact, this one has no deleted = 0 term,
     * so the static deleteContact also finds and removes rows that are already flagged as deleted.
     */
    private static final String SQL_WHERE_RECORD = "accountKey=? AND contactType=? AND serverId=?";
    /**
     * Bound with the account name, the language and the oldest create_time still accepted;
     * queryAllDisplayName fills all three.
     */
    private static final String SQL_QUERY_ALL_DISPLAY_NAME = "account_name = ? AND lang = ? AND create_time > ? ";
    /**
     * Same as the query above but narrowed to one sender email; queryDisplayName binds four values
     * in this order: account, email, language, cutoff time.
     */
    private static final String SQL_QUERY_DISPLAY_NAME = "account_name= ? AND email = ? AND lang = ? AND create_time > ? ";
    /**
     * The two LIKE parameters come from queryDisplayNamesByKey, which wraps the key in % on both
     * sides, so a row matches when the key appears anywhere in its email or in its display name.
     */
    private static final String SQL_QUERY_DISPLAY_NAME_BY_KEY = "account_name = ? And lang = ? AND (email like ? or display_name like ? )";

    /**
     * Five placeholders, one per column; searchContacts binds the same %text% pattern to each, so
     * a row matches when any one of the five columns contains the text.
     */
    private static final String CONTACT_KEYWORD_MATCH_RANGE = "( name LIKE ? OR email LIKE ? OR aliases LIKE ? OR "
            + "nameInJianPin LIKE ? OR nameInPinyin LIKE ? ) ";

    /**
     * Cache from mimetype string to its id in the mimetypes table, filled one entry per miss by
     * lookupMimeTypeId. It is static, so all instances share it, and it is only touched inside
     * static synchronized methods.
     */
    private static HashMap<String, Long> sMimeTypesIdMap = new HashMap<>();
    /**
     * Reverse cache from mimetype id to string, filled with the whole mimetypes table on a miss by
     * lookupMimeTypeById. It is filled independently of the map above.
     */
    private static HashMap<Long, String> mMimeTypesMap = new HashMap<>();

    /**
     * Many methods below pass the "contacts2.db" literal directly instead of calling this, so
     * changing the name here alone would send those reads and writes to a different file than the
     * rest.
     */
    @Override
    protected String getDatabaseName() {
        if (AndroidInstantRuntime.support($ipChange, "-140676320")) {
            return (String) $ipChange.ipc$dispatch("-140676320", new Object[]{this});
        }
        return "contacts2.db";
    }

    /**
     * Inserts each non-empty email of the list as a type-16 row unless the account already has a
     * type-16 row with that email, queues a sync message for each inserted row, and announces the
     * new rows together. Returns false only for a list CollectionUtils2 considers empty; otherwise
     * true, even when every email was skipped.
     */
    @Override
    public boolean addBlackUser(long accountKey, String accountName, List<String> addBlacklist) {
        if (AndroidInstantRuntime.support($ipChange, "1870803870")) {
            return ((Boolean) $ipChange.ipc$dispatch("1870803870", new Object[]{this, Long.valueOf(accountKey), accountName, addBlacklist})).booleanValue();
        } else if (CollectionUtils2.isCollectionEmpty(addBlacklist)) {
            return false;
        } else {
            ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
            Select query = new Select(ContactEntry.class, getDatabaseName(), "contacts");
            // Only _id is needed for the existence test in the loop below.
            query.addColumn("_id");
            for (String email : addBlacklist) {
                if (!TextUtils.isEmpty(email)) {
                    // The conditions of the previous email are cleared here before this email's
                    // conditions are added; the selected _id column is kept.
                    query.resetSelectAndKeepColumns();
                    query.columnAnd("accountKey", Long.valueOf(accountKey));
                    query.columnAnd("email", email);
                    query.columnAnd("contactType", Integer.valueOf(16));
                    // The existence test does not look at the deleted column, so any type-16 row
                    // with this email, whatever its flags, stops a second insert.
                    if (!query.isExist()) {
                        ContactEntry contactEntry = new ContactEntry();
                        contactEntry.email = email;
                        contactEntry.name = email;
                        contactEntry.accountKey = accountKey;
                        contactEntry.contactType = 16;
                        // save returns the new row id; it is written back onto the entry because
                        // the sync message and the model built for the notification both need it.
                        contactEntry._id = contactEntry.save();
                        // Queues the addition for upload, keyed by the local row id and the email.
                        ContactSyncDatasource.getInstance().saveAddBlackContactSyncMessage(accountKey, contactEntry._id, email);
                        contactGroup.addAddedContact(buildContactModel(accountKey, contactEntry));
                    }
                }
            }
            // One notification for the whole list, and none when every email already existed.
            if (!contactGroup.isEmpty()) {
                ContactDatasource.notifyContactChanged(contactGroup);
            }
            return true;
        }
    }

    /**
     * Hard-deletes every type-15 row of the account. The rows are read and deleted under the
     * instance lock, the lock the synchronized sync handlers also take, so a recent-contact sync
     * cannot add rows between the read and the delete. Returns true in both paths, including when
     * there was nothing to delete.
     */
    @Override
    public boolean clearRecentContacts(long accountKey, String accountName) {
        if (AndroidInstantRuntime.support($ipChange, "-1514820943")) {
            return ((Boolean) $ipChange.ipc$dispatch("-1514820943", new Object[]{this, Long.valueOf(accountKey), accountName})).booleanValue();
        }
        ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
        synchronized (this) {
            Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
            query.columnAnd("accountKey", Long.valueOf(accountKey));
            query.columnAnd("contactType", Integer.valueOf(15));
            List<ContactEntry> list = query.execute();
            if (CollectionUtils2.isCollectionEmpty(list)) {
                return true;
            }
            // The models are built from the rows read before the delete, because the rows are gone
            // once the delete runs.
            for (ContactEntry contactEntry : list) {
                if (contactEntry != null) {
                    contactGroup.addDeletedContact(buildContactModel(accountKey, contactEntry));
                }
            }
            Delete delete = new Delete(ContactEntry.class, "contacts2.db", "contacts");
            delete.columnAnd("accountKey", Long.valueOf(accountKey));
            delete.columnAnd("contactType", Integer.valueOf(15));
            int deleteCount = delete.execute();
            CMailLogger.logInfoTagged(TAG, "clearRecentContacts success, accountName: " + accountName + ", count: " + deleteCount);
        }
        // The notification is sent after the synchronized block ends, so listeners run without
        // holding the instance lock.
        if (!contactGroup.isEmpty()) {
            ContactDatasource.notifyContactChanged(contactGroup);
        }
        return true;
    }

    /**
     * Hard-deletes every contact row of the account, whatever its contactType, then every extend
     * row of the account. No sync message or notification is produced; handleSyncContactResult
     * calls it before applying a forced full sync, which therefore also removes the recent, black
     * and self rows.
     */
    public boolean deleteAllContact(long accountKey) {
        if (AndroidInstantRuntime.support($ipChange, "2055914276")) {
            return ((Boolean) $ipChange.ipc$dispatch("2055914276", new Object[]{this, Long.valueOf(accountKey)})).booleanValue();
        }
        Delete del = new Delete(ContactEntry.class, "contacts2.db", "contacts");
        del.and("accountKey=?", Long.valueOf(accountKey));
        del.execute();
        Delete delExt = new Delete(ContactExtendEntry.class, "contacts2.db", "contact_extends");
        delExt.where("accountKey=?", Long.valueOf(accountKey));
        delExt.execute();
        return true;
    }

    /**
     * Hard-deletes the account's type-16 rows with no sync message and no notification.
     */
    public void deleteAllBlackUser(long accountKey) {
        if (AndroidInstantRuntime.support($ipChange, "-2037300694")) {
            $ipChange.ipc$dispatch("-2037300694", new Object[]{this, Long.valueOf(accountKey)});
            return;
        }
        Delete delete = new Delete(ContactEntry.class, "contacts2.db", "contacts");
        delete.where("accountKey=?", Long.valueOf(accountKey));
        delete.and("contactType=?", Integer.valueOf(16));
        delete.execute();
    }

    /**
     * For each email, reads the type-16 row first and deletes it afterwards, because the deleted
     * row's _id is needed for the sync message and its fields for the notification model. An email
     * without a row causes a delete that matches nothing and produces neither a sync message nor a
     * model. Returns false only for an empty list.
     */
    @Override
    public boolean deleteBlackUser(long accountKey, String accountName, List<String> deleteBlacklist) {
        if (AndroidInstantRuntime.support($ipChange, "-242922842")) {
            return ((Boolean) $ipChange.ipc$dispatch("-242922842", new Object[]{this, Long.valueOf(accountKey), accountName, deleteBlacklist})).booleanValue();
        }
        if (CollectionUtils2.isCollectionEmpty(deleteBlacklist)) {
            return false;
        }
        Select query = new Select(ContactEntry.class, getDatabaseName(), "contacts");
        ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
        for (String item : deleteBlacklist) {
            // The previous email's conditions are cleared before this email's are added to the
            // reused query.
            query.resetSelect();
            query.columnAnd("accountKey", Long.valueOf(accountKey));
            query.columnAnd("email", item);
            query.columnAnd("contactType", Integer.valueOf(16));
            ContactEntry entry = (ContactEntry) query.executeSingle();
            // A fresh Delete is built for each email, so its where clause holds only this email's
            // conditions.
            Delete delete = new Delete(ContactEntry.class, "contacts2.db", "contacts");
            delete.where("accountKey=?", Long.valueOf(accountKey));
            delete.and("email=?", item);
            delete.and("contactType=?", Integer.valueOf(16));
            delete.execute();
            if (entry != null) {
                ContactSyncDatasource.getInstance().saveDeleteBlackContactSyncMessage(accountKey, entry._id, item);
                contactGroup.addDeletedContact(buildContactModel(accountKey, entry));
            }
        }
        if (!contactGroup.isEmpty()) {
            ContactDatasource.notifyContactChanged(contactGroup);
        }
        return true;
    }

    /**
     * Soft delete: the row stays in the table with dirty and deleted set to 1, the flags
     * queryDirtyContacts reads to decide on an upload delete or a local removal. The row is read
     * before the update so the returned model and the notification carry its values. The lookup
     * and the update match on _id alone; accountKey is used only for the model and the group.
     * Returns null when no row has that id.
     */
    @Override
    public ContactModel deleteContact(long accountKey, String accountName, long contactId) {
        if (AndroidInstantRuntime.support($ipChange, "-135179851")) {
            return (ContactModel) $ipChange.ipc$dispatch("-135179851", new Object[]{this, Long.valueOf(accountKey), accountName, Long.valueOf(contactId)});
        }
        Select query = new Select(ContactEntry.class, getDatabaseName(), "contacts");
        query.columnAnd("_id", Long.valueOf(contactId));
        ContactEntry contactEntry = (ContactEntry) query.executeSingle();
        Update update = new Update(ContactEntry.class, "contacts2.db", "contacts");
        update.resetUpdate();
        update.addUpdateColumn("dirty", Integer.valueOf(1));
        update.addUpdateColumn("deleted", Integer.valueOf(1));
        update.where("_id=?", Long.valueOf(contactId));
        update.execute();
        ContactModel result = null;
        if (contactEntry != null) {
            ContactModel model = buildContactModel(accountKey, contactEntry);
            ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
            contactGroup.addDeletedContact(model);
            ContactDatasource.notifyContactChanged(contactGroup);
            result = model;
        }
        return result;
    }

    /**
     * Hard delete, unlike deleteContact: the row is removed at once without a dirty flag, so the
     * dirty-contact upload never sees it, and its extend rows are left as they are. The lookup
     * matches on _id alone while the delete also requires the accountKey. Returns null when no row
     * was found.
     */
    @Override
    public ContactModel deleteContactFromDB(long accountKey, String accountName, long contactId) {
        if (AndroidInstantRuntime.support($ipChange, "1471577965")) {
            return (ContactModel) $ipChange.ipc$dispatch("1471577965", new Object[]{this, Long.valueOf(accountKey), accountName, Long.valueOf(contactId)});
        }
        Select query = new Select(ContactEntry.class, getDatabaseName(), "contacts");
        query.columnAnd("_id", Long.valueOf(contactId));
        ContactEntry contactEntry = (ContactEntry) query.executeSingle();
        Delete delete = new Delete(ContactEntry.class, "contacts2.db", "contacts");
        delete.columnAnd("accountKey", Long.valueOf(accountKey));
        delete.columnAnd("_id", Long.valueOf(contactId));
        delete.execute();
        ContactModel result = null;
        if (contactEntry != null) {
            ContactModel model = buildContactModel(accountKey, contactEntry);
            ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
            contactGroup.addDeletedContact(model);
            ContactDatasource.notifyContactChanged(contactGroup);
            result = model;
        }
        return result;
    }

    /**
     * Makes the account's stored categories match the server list: existing rows are loaded into a
     * map by category id, each server item either renames its row (only when the name differs) or
     * is inserted, and ids still left in the map are deleted. A null result or an empty list
     * therefore deletes every stored category of the account. Example: stored {A:"Work",
     * B:"Home"}, server {A:"Office", C:"VIP"} renames A, inserts C and deletes B. Errors are
     * logged and swallowed, so a failure can leave the table partly updated.
     */
    @Override
    public void handleCategoriesSyncResult(long accountKey, String accountName, ContactCategoriesResult result) {
        synchronized (this) {
            if (AndroidInstantRuntime.support($ipChange, "1828238801")) {
                $ipChange.ipc$dispatch("1828238801", new Object[]{this, Long.valueOf(accountKey), accountName, result});
                return;
            }
            try {
                CMailLogger.logInfoTagged(TAG, "----------handleCategoriesSyncResult begin ----------");
                Select query = new Select(ContactCategories.class, getDatabaseName(), "contact_category");
                query.columnAnd("account_key", Long.valueOf(accountKey));
                List<ContactCategories> allCategories = query.execute();
                Map<String, ContactCategories> existingMap = new HashMap();
                if (!CollectionUtils2.isCollectionEmpty(allCategories)) {
                    for (ContactCategories existItem : allCategories) {
                        if (existItem != null) {
                            // If the table held two rows with the same category id, only the last
                            // one read stays in the map.
                            existingMap.put(existItem.categoryId, existItem);
                        }
                    }
                }
                boolean hasChange = false;
                if (!(result == null || CollectionUtils2.isCollectionEmpty(result.getCategories()))) {
                    List<ContactCategoryItem> categories = result.getCategories();
                    Update update = new Update(ContactCategories.class, getDatabaseName(), "contact_category");
                    for (ContactCategoryItem item : categories) {
                        if (item != null) {
                            if (existingMap.containsKey(item.getId())) {
                                // Removing the id marks it as still present on the server, so the
                                // cleanup after the loop keeps it.
                                ContactCategories existItem2 = existingMap.remove(item.getId());
                                // TextUtils.equals treats two nulls as equal, so a name that stays
                                // null is not rewritten and does not count as a change.
                                if (existItem2 == null || !TextUtils.equals(existItem2.name, item.getName())) {
                                    update.resetUpdate();
                                    update.addUpdateColumn("name", item.getName());
                                    update.columnAnd("account_key", Long.valueOf(accountKey));
                                    update.columnAnd("category_id", item.getId());
                                    update.execute();
                                    hasChange = true;
                                }
                            } else {
                                ContactCategories contactCategories = new ContactCategories();
                                contactCategories.name = item.getName();
                                contactCategories.categoryId = item.getId();
                                contactCategories.accountKey = accountKey;
                                contactCategories.save();
                                hasChange = true;
                            }
                        }
                    }
                }
                // Categories left in the map no longer exist on the server
                if (!CollectionUtils2.isMapEmpty(existingMap)) {
                    // Each leftover id gets its own delete, scoped by account_key and category_id.
                    Delete delete = new Delete(ContactCategories.class, getDatabaseName(), "contact_category");
                    for (String categoryId : existingMap.keySet()) {
                        delete.resetDelete();
                        delete.columnAnd("account_key", Long.valueOf(accountKey));
                        delete.columnAnd("category_id", categoryId);
                        delete.execute();
                    }
                    hasChange = true;
                }
                // Category listeners are told only when a row was renamed, inserted or deleted.
                if (hasChange) {
                    ContactDatasource.notifyCategoryChanged(new ContactCategoryGroupModel(accountKey, accountName));
                }
                CMailLogger.logInfoTagged(TAG, "----------handleCategoriesSyncResult end ----------");
            } catch (Throwable th) {
                CMailLogger.logErrorThrowable(TAG, th);
            }
        }
    }

    /**
     * Applies server changes to the type-16 rows: actions 1 and 2 both go through the
     * insert-or-update path, action 3 hard-deletes the row and its extends, and any other action
     * value is skipped. A count of 0 returns at once; a non-zero count with an empty list is
     * logged as an error. Unlike handleSyncContactResult, no folder sync key is stored here.
     */
    @Override
    public synchronized void handleSyncBlackContactResult(long accountKey, String accountName, SyncBlackContactResult result) {
        if (AndroidInstantRuntime.support($ipChange, "-1177276503")) {
            $ipChange.ipc$dispatch("-1177276503", new Object[]{this, Long.valueOf(accountKey), accountName, result});
        } else {
            CMailLogger.logInfoTagged(TAG, "----------handleSyncBlackContactResult begin ----------");
            if (result.getCount() == 0) {
            } else {
                CMailLogger.logInfoTagged(TAG, "handleSyncBlackContactResult total: " + result.getCount());
                List<BlackContact> contacts = result.getBlackContacts();
                if (CollectionUtils2.isCollectionEmpty(contacts)) {
                    CMailLogger.logErrorTagged(TAG, "handleSyncBlackContactResult blackContacts empty");
                } else {
                    ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
                    for (BlackContact contact : contacts) {
                        if (contact != null) {
                            int action = contact.getAction();
                            if (1 == action || 2 == action) {
                                // Passing null lets replaceContactEntry build an Update only for
                                // rows that already exist.
                                handleAddOrUpdateContact(null, accountKey, 16, contact, contactGroup);
                            } else if (3 == action) {
                                deleteContact(accountKey, 16, contact.getItemId(), contactGroup);
                            }
                        }
                    }
                    if (!contactGroup.isEmpty()) {
                        ContactDatasource.notifyContactChanged(contactGroup);
                    }
                    CMailLogger.logInfoTagged(TAG, "----------handleSyncBlackContactResult end ----------");
                }
            }
        }
    }

    /**
     * Applies a type-14 sync batch. It goes ahead when items came back or when the result carries
     * no error code, so an empty error-free result still passes the new sync key to the folder
     * datasource; an error without items is ignored. Example: 0 items and error "" goes ahead, 0
     * items with an error code returns, 3 items go ahead whatever the error code. A forced full
     * sync first wipes every contact row of the account through deleteAllContact.
     */
    @Override
    public synchronized void handleSyncContactResult(long accountKey, String accountName, long folderId, SyncContactResult result) {
        if (AndroidInstantRuntime.support($ipChange, "1457446325")) {
            $ipChange.ipc$dispatch("1457446325", new Object[]{this, Long.valueOf(accountKey), accountName, Long.valueOf(folderId), result});
        } else if (result == null) {
        } else {
            ArtifactRegistry.getLogger().log(TAG, "-------begin handleContactSyncResults-------");
            List<ContactItem> items = result.getContacts();
            int totalMails = 0;
            if (items != null) {
                totalMails = items.size();
            }
            ArtifactRegistry.getLogger().log(TAG, StringUtils2.concatStrings("totalMails: ", String.valueOf(totalMails)));
            if (totalMails > 0 || TextUtils.isEmpty(result.getErrorCode())) {
                ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
                if (result.isForceFullSync()) {
                    deleteAllContact(accountKey);
                }
                // One Update is shared by every item of the batch; replaceContactEntry resets it
                // before each use.
                Update update = new Update(ContactEntry.class, "contacts2.db", "contacts");
                if (!(items == null || items.size() <= 0)) {
                    for (ContactItem item : items) {
                        if (item != null) {
                            int action = item.getAction();
                            if (1 == action || 2 == action) {
                                handleAddOrUpdateContact(update, accountKey, 14, item, contactGroup);
                            } else if (3 == action) {
                                deleteContact(accountKey, 14, item.getItemId(), contactGroup);
                            }
                        }
                    }
                }
                // The sync key is handed over only after all items are applied, so an exception
                // while applying items propagates before it is stored and the previous key stays.
                DatasourceManager.getFolderDatasource().moveFolder(accountKey, folderId, result.getSyncKey(), System.currentTimeMillis());
                if (!contactGroup.isEmpty()) {
                    ContactDatasource.notifyContactChanged(contactGroup);
                }
                ArtifactRegistry.getLogger().log(TAG, "-------end handleContactSyncResults-------");
            }
        }
    }

    /**
     * Same flow as the black-contact handler but for type 15: action 3 hard-deletes, actions 1 and
     * 2 insert or update, other values are skipped. A count of 0 returns quietly, and a non-zero
     * count with an empty list returns after logging, without a notification.
     */
    @Override
    public synchronized void handleSyncRecentedContactResult(long accountKey, String accountName, SyncRecentedContactResult result) {
        if (AndroidInstantRuntime.support($ipChange, "635400405")) {
            $ipChange.ipc$dispatch("635400405", new Object[]{this, Long.valueOf(accountKey), accountName, result});
        } else {
            CMailLogger.logInfoTagged(TAG, "-----------handleSyncRecentedContactResult begin---------");
            if (result.getCount() == 0) {
            } else {
                CMailLogger.logInfoTagged(TAG, "handleSyncRecentedContactResult total: " + result.getCount());
                ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
                List<RecentedContact> contacts = result.getRecentedContacts();
                if (CollectionUtils2.isCollectionEmpty(contacts)) {
                    CMailLogger.logInfoTagged(TAG, "handleSyncRecentedContactResult item is empty: ");
                    return;
                }
                for (RecentedContact item : contacts) {
                    if (item != null) {
                        int action = item.getAction();
                        if (3 == action) {
                            deleteContact(accountKey, 15, item.getItemId(), contactGroup);
                        } else if (1 == action || 2 == action) {
                            handleAddOrUpdateContact(null, accountKey, 15, item, contactGroup);
                        }
                    }
                }
                if (!contactGroup.isEmpty()) {
                    ContactDatasource.notifyContactChanged(contactGroup);
                }
                CMailLogger.logInfoTagged(TAG, "-----------handleSyncRecentedContactResult end---------");
            }
        }
    }

    /**
     * Stores the account's own contact, type 17, from the server. The live row with that server id
     * is looked up; if found its _id is kept so replaceContactEntry updates it, otherwise _id is
     * set to -1 so it inserts. Before the row is written, the attachment and recipient limits go
     * to the data store and the friend domains and warning level to ContactAdditionalDatasource.
     * The three account lists are joined with ';', the separator queryUserSelfContact splits on.
     */
    @Override
    public synchronized void handleSyncUserSelfContact(long accountKey, String accountName, UserSelfContact selfContact) {
        if (AndroidInstantRuntime.support($ipChange, "1218941871")) {
            $ipChange.ipc$dispatch("1218941871", new Object[]{this, Long.valueOf(accountKey), accountName, selfContact});
        } else {
            CMailLogger.logInfoTagged(TAG, "---------handleSyncUserSelfContact begin ---------");
            Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
            query.addColumn("_id");
            // Only _id is read; every field that the update path writes is assigned on the entry
            // below.
            query.where("accountKey=? AND contactType=? AND serverId=? AND deleted = 0", Long.valueOf(accountKey), Integer.valueOf(17), selfContact.getItemId());
            ContactEntry contactEntry = (ContactEntry) query.executeSingle();
            if (contactEntry == null) {
                contactEntry = new ContactEntry();
                // Any _id of 0 or less makes replaceContactEntry insert a new row.
                contactEntry._id = -1;
            }
            CMailLogger.logInfoTagged(TAG, "query contactEntry id: " + contactEntry._id);
            contactEntry.accountKey = accountKey;
            contactEntry.contactType = 17;
            contactEntry.serverId = selfContact.getItemId();
            contactEntry.defSendName = selfContact.getDefaultName();
            contactEntry.defSendMail = selfContact.getDefaultSendEmail();
            contactEntry.mailDisplayName = selfContact.getMailDisplayName();
            // Serialized as JSON; queryUserSelfContact parses it back as a list of
            // UserSelfContactExtend.
            contactEntry.extend = GsonTools.getGsonInstance().toJson(selfContact.getExtend());
            FrameworkFacade.getDataStore().updateUserSelfInfo(accountName, selfContact.getLimitAttachMaxSize(), selfContact.getLimitRecipientCount());
            ContactAdditionalDatasource.getInstance().addOrUpdateExternalArea(accountKey, accountName, selfContact.getFriendDomains(), selfContact.getOutsideWarningLevel());
            String smtpAccounts = "";
            if (selfContact.getAliases() != null && selfContact.getAliases().size() > 0) {
                List<String> aliases2 = selfContact.getAliases();
                StringBuilder aliasBuilder = new StringBuilder();
                aliasBuilder.append(aliases2.get(0));
                int len = aliases2.size();
                for (int i = 1; i < len; i++) {
                    aliasBuilder.append(";");
                    aliasBuilder.append(aliases2.get(i));
                }
                smtpAccounts = aliasBuilder.toString();
            }
            // Built from each PopAccounts entry's getPopAccount value and written to the
            // popAccounts column.
            String popAccounts = "";
            if (selfContact.getPopAccounts() != null && selfContact.getPopAccounts().size() > 0) {
                List<PopAccounts> aliases3 = selfContact.getPopAccounts();
                StringBuilder aliasBuilder2 = new StringBuilder();
                aliasBuilder2.append(aliases3.get(0).getPopAccount());
                int len2 = aliases3.size();
                for (int i2 = 1; i2 < len2; i2++) {
                    aliasBuilder2.append(";");
                    aliasBuilder2.append(aliases3.get(i2).getPopAccount());
                }
                popAccounts = aliasBuilder2.toString();
            }
            // Built from each SmtpAccounts entry's getSmtpAccounts value and written to the
            // smtpAccounts column.
            String smptum = "";
            if (selfContact.getSmtpAccount() != null && selfContact.getSmtpAccount().size() > 0) {
                List<SmtpAccounts> smtpAccounts2 = selfContact.getSmtpAccount();
                StringBuilder aliasBuilder3 = new StringBuilder();
                aliasBuilder3.append(smtpAccounts2.get(0).getSmtpAccounts());
                int len3 = smtpAccounts2.size();
                for (int i3 = 1; i3 < len3; i3++) {
                    aliasBuilder3.append(";");
                    aliasBuilder3.append(smtpAccounts2.get(i3).getSmtpAccounts());
                }
                smptum = aliasBuilder3.toString();
            }
            contactEntry.smtpAccounts = smptum;
            contactEntry.popAccounts = popAccounts;
            contactEntry.aliases = smtpAccounts;
            contactEntry.name = selfContact.getName();
            contactEntry.email = selfContact.getEmail();
            contactEntry.avatarAddr = selfContact.getAvatarAddr();
            // A null or empty name is replaced by the email.
            if (contactEntry.name == null || contactEntry.name.length() <= 0) {
                contactEntry.name = contactEntry.email;
            }
            ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
            // The four-argument overload is used with a null extend list, so no extend rows are
            // saved; on the update path the contact's old extend rows are still deleted.
            replaceContactEntry(null, contactEntry, null, contactGroup);
            CMailLogger.logInfoTagged(TAG, "after replace contact id: " + contactEntry._id);
            if (!contactGroup.isEmpty()) {
                ContactDatasource.notifyContactChanged(contactGroup);
            }
            CMailLogger.logInfoTagged(TAG, "---------handleSyncUserSelfContact end ---------");
        }
    }

    /**
     * Applies a local change of the account's display name and/or default sender mail to every
     * type-17 row of the account; at least one of the two must be non-empty. A non-empty
     * displayName sets both mailDisplayName and name. For each row the account's display name is
     * also updated, using the row's previous name when displayName is empty. The notification is
     * sent whenever the query returned a list, even an empty one.
     */
    @Override
    public void handleUpdateSelfUserInfo(long accountKey, String accountName, String displayName, String senderEmail) {
        synchronized (this) {
            if (AndroidInstantRuntime.support($ipChange, "2016893418")) {
                $ipChange.ipc$dispatch("2016893418", new Object[]{this, Long.valueOf(accountKey), accountName, displayName, senderEmail});
                return;
            }
            if (TextUtils.isEmpty(displayName) && TextUtils.isEmpty(senderEmail)) {
                CMailLogger.logErrorTagged(TAG, "handleUpdateSelfUserInfo fail for mailDisplayName and defaultSenderMail empty ");
                return;
            }
            CMailLogger.logInfoTagged(TAG, StringUtils2.concatStrings("handleUpdateSelfUserInfo mailDisplayName: ", displayName, ", defaultSenderMail: ", senderEmail));
            Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
            query.where("accountKey=?", Long.valueOf(accountKey));
            query.and("contactType=?", 17);
            List<ContactEntry> entries = query.execute();
            if (entries != null) {
                Update update = new Update(ContactEntry.class, "contacts2.db", "contacts");
                // The entry's name was read before the update, so for an empty displayName the
                // account keeps the stored name.
                for (ContactEntry entry : entries) {
                    long contactId = entry._id;
                    update.resetUpdate();
                    if (!TextUtils.isEmpty(displayName)) {
                        update.addUpdateColumn("mailDisplayName", displayName);
                        update.addUpdateColumn("name", displayName);
                    }
                    if (!TextUtils.isEmpty(senderEmail)) {
                        update.addUpdateColumn("def_sender_mail", senderEmail);
                    }
                    update.where("_id=?", Long.valueOf(contactId));
                    update.execute();
                    FrameworkFacade.getAccountApi().updateDisplayName(accountName, TextUtils.isEmpty(displayName) ? entry.name : displayName, null);
                }
                ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
                contactGroup.addChangedContact(queryUserSelfContactModel(accountKey));
                ContactDatasource.notifyContactChanged(contactGroup);
            }
        }
    }

    /**
     * True when at least one of the emails has a type-16 row for the account; all emails go into
     * one IN condition and a single match is enough. The deleted column is not checked. An empty
     * or null list gives false without a query.
     */
    @Override
    public boolean isBlackUser(long accountKey, List<String> emailList) {
        if (AndroidInstantRuntime.support($ipChange, "-268504579")) {
            return ((Boolean) $ipChange.ipc$dispatch("-268504579", new Object[]{this, Long.valueOf(accountKey), emailList})).booleanValue();
        }
        if (emailList == null || emailList.size() == 0) {
            return false;
        }
        Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
        query.where("accountKey=?", Long.valueOf(accountKey));
        query.andIn("email", (Object[]) emailList.toArray(new String[emailList.size()]));
        query.and("contactType=?", 16);
        return ((ContactEntry) query.executeSingle()) != null;
    }

    /**
     * Lists the account's type-16 rows not flagged deleted. Only _id, serverId, email and name are
     * read, so the built models carry just those entry values (contactType is not read either).
     * Rows without an email are skipped; the result is an empty list, not null, when nothing
     * matches.
     */
    @Override
    public List<ContactModel> queryAllBlackContacts(long accountKey) {
        if (AndroidInstantRuntime.support($ipChange, "-1314356474")) {
            return (List) $ipChange.ipc$dispatch("-1314356474", new Object[]{this, Long.valueOf(accountKey)});
        }
        Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
        query.addColumns("_id", "serverId", "email", "name");
        query.where("accountKey=?", Long.valueOf(accountKey));
        query.and("contactType=?", 16);
        query.and("deleted=?", 0);
        List<ContactModel> contactModelList = new ArrayList<>();
        List<ContactEntry> allContacts = query.execute();
        if (allContacts != null) {
            for (ContactEntry contactEntry : allContacts) {
                if (!(contactEntry == null || TextUtils.isEmpty(contactEntry.email))) {
                    contactModelList.add(buildContactModel(accountKey, contactEntry));
                }
            }
        }
        return contactModelList;
    }

    /**
     * Groups the account's contacts by type: 14 through queryAllContacts(accountKey, 14), 15
     * recent, 16 black, and 17 as a one-element list holding the self contact. A type with no rows
     * is left out of the map rather than mapped to an empty list.
     */
    @Override
    public Map<Integer, List<ContactModel>> queryAllContacts(long accountKey) {
        if (AndroidInstantRuntime.support($ipChange, "-386771785")) {
            return (Map) $ipChange.ipc$dispatch("-386771785", new Object[]{this, Long.valueOf(accountKey)});
        }
        final Map<Integer, List<ContactModel>> map = new HashMap<>();
        List<ContactModel> contacts = queryAllContacts(accountKey, 14);
        if (!CollectionUtils2.isCollectionEmpty(contacts)) {
            map.put(14, contacts);
        }
        List<ContactModel> recentedContacts = queryAllRecentedContacts(accountKey);
        if (!CollectionUtils2.isCollectionEmpty(recentedContacts)) {
            map.put(15, recentedContacts);
        }
        List<ContactModel> blackContacts = queryAllBlackContacts(accountKey);
        if (!CollectionUtils2.isCollectionEmpty(blackContacts)) {
            map.put(16, blackContacts);
        }
        ContactModel contactModel = queryUserSelfContactModel(accountKey);
        if (contactModel != null) {
            map.put(17, Arrays.asList(new ContactModel[]{contactModel}));
        }
        return map;
    }

    /**
     * Returns null only when both accountName and langEnum are empty; otherwise a map from email
     * to cached display name, empty when nothing newer than the cutoff matches. If two rows share
     * an email, the one read later wins.
     */
    public HashMap<String, String> queryAllDisplayName(String accountName, String langEnum) {
        if (AndroidInstantRuntime.support($ipChange, "899597983")) {
            return (HashMap) $ipChange.ipc$dispatch("899597983", new Object[]{this, accountName, langEnum});
        }
        HashMap<String, String> map = null;
        if (!(TextUtils.isEmpty(accountName) && TextUtils.isEmpty(langEnum))) {
            long currentTime = System.currentTimeMillis();
            map = new HashMap();
            Select query = new Select(MultiLangDisplayName.class, getDatabaseName(), "multi_lang_displayer");
            query.addColumn("display_name");
            query.addColumn("email");
            query.columnAnd("account_name", accountName);
            query.columnAnd("lang", langEnum);
            Object[] objArr = new Object[3];
            objArr[0] = accountName;
            objArr[1] = langEnum;
            // Only names cached within the last three days
            objArr[2] = Long.valueOf(currentTime - 259200000);
            query.where(SQL_QUERY_ALL_DISPLAY_NAME, objArr);
            List<MultiLangDisplayName> list = query.execute();
            if (list != null) {
                for (MultiLangDisplayName entity : list) {
                    if (entity != null) {
                        map.put(entity.email, entity.displayName);
                    }
                }
            }
        }
        return map;
    }

    @Override
    public List<ContactModel> queryAllEmailContacts(long accountKey) {
        if (AndroidInstantRuntime.support($ipChange, "1204972873")) {
            return (List) $ipChange.ipc$dispatch("1204972873", new Object[]{this, Long.valueOf(accountKey)});
        }
        Select select = Select.newViewSelect(ViewContactExtent.class, "contacts2.db");
        select.addColumns("_id", "contact_id", "mimeTypeValue", "name", "sortKey");
        select.where("accountKey=?", Long.valueOf(accountKey));
        select.and("contactType=?", 14);
        // Android's mimetype string for email data, so only extra email addresses are read from
        // the view, not other extend kinds.
        select.and("mimetype=?", "vnd.android.cursor.item/email_v2");
        select.and("deleted=?", 0);
        select.orderBy("sortKey ASC");
        List<ViewContactExtent> contactExtents = select.execute();
        List<ContactModel> models = new ArrayList<>();
        Map<Long, List<ContactModel>> customEmailMap = new HashMap<>();
        if (contactExtents != null) {
            for (ViewContactExtent contactExtent : contactExtents) {
                ContactModel model = new ContactModel();
                model.name = contactExtent.name;
                model.email = contactExtent.mimeTypeValue;
                model.sortKey = contactExtent.sortKey;
                // Extra-email models take the owning contact's id, which is how they are matched
                // to their contact below.
                model.setId(contactExtent.contact_id);
                if (customEmailMap.containsKey(model.getId())) {
                    // The list is changed in place; putting it back stores the same list again.
                    List<ContactModel> list = customEmailMap.get(model.getId());
                    list.add(model);
                    customEmailMap.put(model.getId(), list);
                } else {
                    List<ContactModel> list2 = new ArrayList<>();
                    list2.add(model);
                    customEmailMap.put(model.getId(), list2);
                }
            }
        }
        Select querySelect = new Select(ContactEntry.class, "contacts2.db", "contacts");
        querySelect.where("accountKey=?", Long.valueOf(accountKey));
        querySelect.and("contactType=?", 14);
        querySelect.orderBy("nameInPinyin ASC ");
        List<ContactEntry> allEntry = querySelect.execute();
        if (allEntry != null) {
            for (ContactEntry contactEntry : allEntry) {
                ContactModel contactModel = buildContactModel(accountKey, contactEntry);
                models.add(contactModel);
                if (customEmailMap.containsKey(contactModel.getId())) {
                    models.addAll(customEmailMap.get(Long.valueOf(contactModel.getId())));
                }
            }
        }
        return models;
    }

    /**
     * Lists the account's type-15 rows. Only _id, serverId, email and name are read, rows without
     * an email are skipped, and the result is an empty list, not null, when nothing matches.
     */
    @Override
    public List<ContactModel> queryAllRecentedContacts(long accountKey) {
        if (AndroidInstantRuntime.support($ipChange, "1260489579")) {
            return (List) $ipChange.ipc$dispatch("1260489579", new Object[]{this, Long.valueOf(accountKey)});
        }
        Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
        query.addColumns("_id", "serverId", "email", "name");
        query.where("accountKey=?", Long.valueOf(accountKey));
        query.and("contactType=?", 15);
        List<ContactModel> contactModelList = new ArrayList<>();
        List<ContactEntry> allContacts = query.execute();
        if (allContacts != null) {
            for (ContactEntry contactEntry : allContacts) {
                if (!(contactEntry == null || TextUtils.isEmpty(contactEntry.email))) {
                    contactModelList.add(buildContactModel(accountKey, contactEntry));
                }
            }
        }
        return contactModelList;
    }

    /**
     * Maps each stored category row to a model; a new empty list is returned, not null, when the
     * account has none.
     */
    @Override
    public List<ContactCategoryItemModel> queryCategories(long accountKey) {
        if (AndroidInstantRuntime.support($ipChange, "1311248283")) {
            return (List) $ipChange.ipc$dispatch("1311248283", new Object[]{this, Long.valueOf(accountKey)});
        }
        Select query = new Select(ContactCategories.class, getDatabaseName(), "contact_category");
        query.columnAnd("account_key", Long.valueOf(accountKey));
        List<ContactCategories> contactCategories = query.execute();
        if (CollectionUtils2.isCollectionEmpty(contactCategories)) {
            return new ArrayList(0);
        }
        List<ContactCategoryItemModel> modelList = new ArrayList(contactCategories.size());
        for (ContactCategories item : contactCategories) {
            ContactCategoryItemModel model = buildCategoryItemModel(item);
            if (model != null) {
                modelList.add(model);
            }
        }
        return modelList;
    }

    /**
     * Returns the account's type-14 row with that id only if it is not flagged deleted, with its
     * extend rows attached as getContactExtendsByContactId returns them; null when no such row
     * exists.
     */
    @Override
    public ContactModel queryContact(long accountKey, long contactId) {
        if (AndroidInstantRuntime.support($ipChange, "1152818862")) {
            return (ContactModel) $ipChange.ipc$dispatch("1152818862", new Object[]{this, Long.valueOf(accountKey), Long.valueOf(contactId)});
        }
        Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
        query.where("accountKey=?", Long.valueOf(accountKey));
        query.and("contactType=?", 14);
        query.and("_id=?", Long.valueOf(contactId));
        query.and("deleted=?", 0);
        ContactEntry contactEntry = (ContactEntry) query.executeSingle();
        if (contactEntry == null) {
            return null;
        }
        ContactModel conactModel = buildContactModel(accountKey, contactEntry);
        conactModel.contactExtends = getContactExtendsByContactId(accountKey, contactId);
        return conactModel;
    }

    /**
     * Same as queryContact(accountKey, contactId) but without the deleted condition, so a contact
     * that was soft-deleted by deleteContact can still be read.
     */
    @Override
    public ContactModel queryContactIgnoreFlag(long accountKey, long contactId) {
        if (AndroidInstantRuntime.support($ipChange, "-2130192336")) {
            return (ContactModel) $ipChange.ipc$dispatch("-2130192336", new Object[]{this, Long.valueOf(accountKey), Long.valueOf(contactId)});
        }
        Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
        query.where("accountKey=?", Long.valueOf(accountKey));
        query.and("contactType=?", 14);
        query.and("_id=?", Long.valueOf(contactId));
        ContactEntry contactEntry = (ContactEntry) query.executeSingle();
        if (contactEntry == null) {
            return null;
        }
        ContactModel conactModel = buildContactModel(accountKey, contactEntry);
        conactModel.contactExtends = getContactExtendsByContactId(accountKey, contactId);
        return conactModel;
    }

    /**
     * Turns the account's dirty rows into upload items and fills map with each item's list index
     * mapped to its row id, so results can be matched back to rows by position. With no server id:
     * not deleted gives action 1; deleted removes a type-14 row locally with no item, other types
     * get 0. With a server id: deleted gives 3; otherwise type 14 gives 2, type 16 gives 1, other
     * types 0. Example: rows A (new), B (deleted, never synced), C (synced, edited) give [A:1,
     * C:2] and {0:A, 1:C}. With a null map the index goes to a local map the caller never sees.
     */
    public List<ContactItem> queryDirtyContacts(long accountKey, HashMap<Integer, Long> map) {
        if (AndroidInstantRuntime.support($ipChange, "1691146855")) {
            return (List) $ipChange.ipc$dispatch("1691146855", new Object[]{this, Long.valueOf(accountKey), map});
        }
        Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
        query.where("accountKey=?", Long.valueOf(accountKey));
        query.and("dirty=?", 1);
        List<ContactItem> itemList = new ArrayList();
        if (map == null) {
            map = new HashMap();
        }
        List<ContactEntry> allContactList = query.execute();
        if (allContactList != null) {
            int index = 0;
            for (ContactEntry contactEntry : allContactList) {
                String serverId = contactEntry.serverId;
                boolean isDeleted = contactEntry.deletedFlag == 1;
                long id = contactEntry._id;
                int action;
                if (TextUtils.isEmpty(serverId)) {
                    // An empty server id is sent as null.
                    serverId = null;
                    if (isDeleted) {
                        // Never reached the server, so it is only removed locally
                        if (contactEntry.contactType == 14) {
                            // The row never reached the server, so it and its extends are removed
                            // here and no item or index is produced.
                            deleteLocalContact(accountKey, id);
                            continue;
                        }
                        action = 0;
                    } else {
                        action = 1;
                    }
                } else if (isDeleted) {
                    action = 3;
                } else if (contactEntry.contactType == 14) {
                    action = 2;
                } else if (contactEntry.contactType != 16) {
                    action = 0;
                } else {
                    action = 1;
                }
                ContactItem item = new ContactItem();
                item.setAction(action);
                item.setName(contactEntry.name);
                item.setEmail(contactEntry.email);
                item.setMobile(contactEntry.mobile);
                item.setRemark(contactEntry.remark);
                item.setItemId(serverId);
                item.setFolderType(contactEntry.contactType);
                // One extend query per dirty row, scoped by account and contact id.
                Select extendSelect = new Select(ContactExtendEntry.class, "contacts2.db", "contact_extends");
                extendSelect.where("accountKey=?", Long.valueOf(accountKey));
                extendSelect.and("contactKey=?", Long.valueOf(id));
                List<ContactExtendEntry> entries = extendSelect.execute();
                if (entries != null) {
                    List<ContactItemExtend> itemList2 = new ArrayList();
                    for (ContactExtendEntry ee : entries) {
                        ContactItemExtend e = new ContactItemExtend();
                        // The stored flag is a mimetypes row id; it is turned back into the
                        // mimetype string and then into the API flag, and the stored numeric name
                        // into the API type name. Integer.parseInt throws for a name that is not a
                        // number, which ends the whole call.
                        int flag = ContactApiDataContract.ContactExt.getFlag(lookupMimeTypeById((long) ee.flag));
                        e.setFlag(flag);
                        e.setName(ContactApiDataContract.ContactExt.getApiType(flag, Integer.parseInt(ee.name)));
                        e.setValue(ee.value);
                        itemList2.add(e);
                    }
                    item.setExtend(itemList2);
                }
                itemList.add(item);
                // index grows only when an item is added, so each key equals that item's position
                // in itemList.
                map.put(Integer.valueOf(index), Long.valueOf(id));
                index++;
            }
        }
        return itemList;
    }

    /**
     * Returns the cached name of one sender in one language, or null when no row is newer than the
     * cutoff. It also returns null without a query when all three arguments are empty; any one
     * non-empty argument is enough to run it.
     */
    public String queryDisplayName(String accountName, String senderEmail, String langEnum) {
        if (AndroidInstantRuntime.support($ipChange, "-504729255")) {
            return (String) $ipChange.ipc$dispatch("-504729255", new Object[]{this, accountName, senderEmail, langEnum});
        }
        String str = null;
        MultiLangDisplayName entity;
        if (TextUtils.isEmpty(accountName) && TextUtils.isEmpty(senderEmail) && TextUtils.isEmpty(langEnum)) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        Select query = new Select(MultiLangDisplayName.class, getDatabaseName(), "multi_lang_displayer");
        query.addColumn("display_name");
        Object[] objArr = new Object[4];
        objArr[0] = accountName;
        objArr[1] = senderEmail;
        objArr[2] = langEnum;
        // Only names cached within the last three days
        objArr[3] = Long.valueOf(currentTime - 259200000);
        query.where(SQL_QUERY_DISPLAY_NAME, objArr);
        entity = (MultiLangDisplayName) query.executeSingle();
        if (entity != null) {
            str = entity.displayName;
        }
        return str;
    }

    /**
     * Returns null only when all three arguments are empty; otherwise the rows whose email or
     * display name contains the key, ordered by display name. Unlike the other display-name reads,
     * no age cutoff is applied.
     */
    @Override
    public List<MultiLangDisplayName> queryDisplayNamesByKey(String accountName, String key, String lang) {
        if (AndroidInstantRuntime.support($ipChange, "1138688277")) {
            return (List) $ipChange.ipc$dispatch("1138688277", new Object[]{this, accountName, key, lang});
        }
        if (TextUtils.isEmpty(accountName) && TextUtils.isEmpty(key) && TextUtils.isEmpty(lang)) {
            return null;
        }
        Select query = new Select(MultiLangDisplayName.class, getDatabaseName(), "multi_lang_displayer");
        query.where(SQL_QUERY_DISPLAY_NAME_BY_KEY, accountName, lang, "%" + key + "%", "%" + key + "%");
        query.orderBy("display_name ASC ");
        return query.execute();
    }

    /**
     * Union of the self contact's aliases, POP accounts and SMTP accounts, all lower-cased by
     * queryUserSelfContact, so callers should compare lower-case addresses. Values found in more
     * than one list appear once. An empty set is returned when the account has no self contact.
     */
    @Override
    public Set<String> queryUserSelfAliasSet(long accountKey) {
        if (AndroidInstantRuntime.support($ipChange, "-216892728")) {
            return (Set) $ipChange.ipc$dispatch("-216892728", new Object[]{this, Long.valueOf(accountKey)});
        }
        UserSelfContactModel contactModel = queryUserSelfContact(accountKey);
        if (contactModel == null) {
            return new HashSet(0);
        }
        Set<String> aliasSet = new HashSet();
        List<String> aliases = contactModel.aliases;
        if (aliases != null) {
            aliasSet.addAll(aliases);
        }
        List<PopAccounts> popAccounts = contactModel.popAccounts;
        if (popAccounts != null) {
            for (PopAccounts popAccount : popAccounts) {
                if (popAccount != null) {
                    aliasSet.add(popAccount.getPopAccount());
                }
            }
        }
        List<SmtpAccounts> smtpAccounts = contactModel.smtpAccounts;
        if (smtpAccounts != null) {
            for (SmtpAccounts smtpAccount : smtpAccounts) {
                if (smtpAccount != null) {
                    aliasSet.add(smtpAccount.getSmtpAccounts());
                }
            }
        }
        return aliasSet;
    }

    @Override
    public UserSelfContactModel queryUserSelfContact(long accountKey) {
        if (AndroidInstantRuntime.support($ipChange, "1442312920")) {
            return (UserSelfContactModel) $ipChange.ipc$dispatch("1442312920", new Object[]{this, Long.valueOf(accountKey)});
        }
        Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
        query.where("accountKey=?", Long.valueOf(accountKey));
        query.and("contactType=?", 17);
        ContactEntry contactEntry = (ContactEntry) query.executeSingle();
        UserSelfContactModel userSelfContactModel = null;
        if (contactEntry != null) {
            userSelfContactModel = new UserSelfContactModel();
            userSelfContactModel.email = contactEntry.email;
            userSelfContactModel.name = contactEntry.name;
            userSelfContactModel.defName = contactEntry.defSendName;
            userSelfContactModel.defSendMail = contactEntry.defSendMail;
            userSelfContactModel.mailDisplayName = contactEntry.mailDisplayName;
            userSelfContactModel.serverId = contactEntry.serverId;
            userSelfContactModel.avatarAddr = contactEntry.avatarAddr;
            String aliases = contactEntry.aliases;
            if (aliases != null) {
                userSelfContactModel.aliases = new ArrayList();
                String[] aliasList = aliases.split(";");
                if (aliasList != null) {
                    for (String alias : aliasList) {
                        if (!TextUtils.isEmpty(alias)) {
                            userSelfContactModel.aliases.add(alias.toLowerCase());
                        }
                    }
                }
            }
            String popAccounts = contactEntry.popAccounts;
            if (!TextUtils.isEmpty(popAccounts)) {
                userSelfContactModel.popAccounts = new ArrayList();
                String[] popList = popAccounts.split(";");
                if (!(popList == null || popList.length <= 0)) {
                    for (String popAccount : popList) {
                        if (!TextUtils.isEmpty(popAccount)) {
                            userSelfContactModel.popAccounts.add(new PopAccounts(popAccount.toLowerCase()));
                        }
                    }
                }
            }
            String smtpaccouts = contactEntry.smtpAccounts;
            if (!TextUtils.isEmpty(smtpaccouts)) {
                userSelfContactModel.smtpAccounts = new ArrayList();
                String[] smtpAccountList = smtpaccouts.split(";");
                if (!(smtpAccountList == null || smtpAccountList.length <= 0)) {
                    for (String smptAccount : smtpAccountList) {
                        if (!TextUtils.isEmpty(smptAccount)) {
                            userSelfContactModel.smtpAccounts.add(new SmtpAccounts(smptAccount.toLowerCase()));
                        }
                    }
                }
            }
            String extend = contactEntry.extend;
            if (!TextUtils.isEmpty(extend)) {
                // The anonymous TypeToken subclass keeps the generic element type so Gson builds
                // UserSelfContactExtend objects rather than plain maps.
                userSelfContactModel.extend = (List) GsonTools.getGsonInstance().fromJson(extend, new TypeToken<ArrayList<UserSelfContactExtend>>() {
                }.getType());
            }
            userSelfContactModel.setId(contactEntry._id);
        }
        return userSelfContactModel;
    }

    /**
     * Reads the same type-17 row as queryUserSelfContact but returns it as a plain ContactModel,
     * with the ';'-joined strings left as stored; null when absent.
     */
    public ContactModel queryUserSelfContactModel(long accountKey) {
        if (AndroidInstantRuntime.support($ipChange, "-1753871032")) {
            return (ContactModel) $ipChange.ipc$dispatch("-1753871032", new Object[]{this, Long.valueOf(accountKey)});
        }
        Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
        query.where("accountKey=?", Long.valueOf(accountKey));
        query.and("contactType=?", 17);
        ContactEntry contactEntry = (ContactEntry) query.executeSingle();
        if (contactEntry != null) {
            return buildContactModel(accountKey, contactEntry);
        }
        return null;
    }

    /**
     * Clears an account's data table by table, each delete in its own try so a failure is logged
     * and the remaining tables are still cleared. Contacts, sync messages and domains are matched
     * by account key, display names by account name, and the callLog delete has no condition, so
     * it empties that whole table. No notification is sent.
     */
    @Override
    public void removeContactData(long accountKey, String accountName) {
        if (AndroidInstantRuntime.support($ipChange, "-1460711432")) {
            $ipChange.ipc$dispatch("-1460711432", new Object[]{this, Long.valueOf(accountKey), accountName});
            return;
        }
        try {
            Delete delete = new Delete(ContactEntry.class, getDatabaseName(), "contacts");
            delete.columnAnd("accountKey", Long.valueOf(accountKey));
            CMailLogger.logInfoTagged(TAG, StringUtils2.concatStrings("delete ContactEntry table data success, accountName: ", accountName, ", count: ", String.valueOf(delete.execute())));
        } catch (Throwable e) {
            CMailLogger.logErrorTaggedThrowable(TAG, "delete ContactEntry table data exception", e);
        }
        try {
            Delete delete = new Delete(ContactSync.class, getDatabaseName(), "ContactSync");
            delete.columnAnd("accountId", Long.valueOf(accountKey));
            CMailLogger.logInfoTagged(TAG, StringUtils2.concatStrings("delete ContactSync table data success, accountName: ", accountName, ", count: ", String.valueOf(delete.execute())));
        } catch (Throwable e2) {
            CMailLogger.logErrorTaggedThrowable(TAG, "delete ContactSync table data exception", e2);
        }
        try {
            Delete delete = new Delete(AccountDomains.class, getDatabaseName(), "AccountDomains");
            delete.columnAnd("account_key", Long.valueOf(accountKey));
            CMailLogger.logInfoTagged(TAG, StringUtils2.concatStrings("delete AccountDomains table data success, accountName: ", accountName, ", count: ", String.valueOf(delete.execute())));
        } catch (Throwable e3) {
            CMailLogger.logErrorTaggedThrowable(TAG, "delete AccountDomains table data exception", e3);
        }
        try {
            Delete delCallLog = new Delete(CallLog.class, getDatabaseName(), "callLog");
            CMailLogger.logInfoTagged(TAG, StringUtils2.concatStrings("delete CallLog table data success, accountName: ", accountName, ", count: ", String.valueOf(delCallLog.execute())));
        } catch (Throwable e4) {
            CMailLogger.logErrorTaggedThrowable(TAG, "delete CallLog table data exception", e4);
        }
        try {
            Delete delete = new Delete(MultiLangDisplayName.class, getDatabaseName(), "multi_lang_displayer");
            delete.columnAnd("account_name", accountName);
            CMailLogger.logInfoTagged(TAG, StringUtils2.concatStrings("delete MultiLangDisplayName table data success, accountName: ", accountName, ", count: ", String.valueOf(delete.execute())));
        } catch (Throwable e5) {
            CMailLogger.logErrorTaggedThrowable(TAG, "delete MultiLangDisplayName table data exception", e5);
        }
    }

    /**
     * Saves a type-14 contact edited locally. When the account already has a type-14 row with the
     * same email, that row's id is taken so it is updated instead of duplicated. Extends are
     * written without the API conversion, so the model must hold them in the stored flag/name form
     * that getContactExtendsByContactId returns. The model is returned with the id of the row
     * written.
     */
    @Override
    public ContactModel saveContact(long accountKey, String accountName, ContactModel contactModel) {
        if (AndroidInstantRuntime.support($ipChange, "652655371")) {
            return (ContactModel) $ipChange.ipc$dispatch("652655371", new Object[]{this, Long.valueOf(accountKey), accountName, contactModel});
        }
        Select query = new Select(ContactEntry.class, getDatabaseName(), "contacts");
        query.addColumn("_id");
        query.columnAnd("accountKey", Long.valueOf(accountKey));
        query.columnAnd("email", contactModel.email);
        query.columnAnd("contactType", 14);
        // The existence check does not look at the deleted column.
        ContactEntry id = (ContactEntry) query.executeSingle();
        if (id != null) {
            contactModel.setId(id._id);
        }
        Update update = new Update(ContactEntry.class, "contacts2.db", "contacts");
        ContactEntry contactEntry = buildContactEntry(accountKey, contactModel);
        List<ContactExtendEntry> extendEntries = buildExtendListByModel(contactModel);
        // The entry was already built with the model's id, so this only changes the model;
        // replaceContactEntry inserts for any id of 0 or less and its return value then replaces
        // the model's id.
        if (contactModel.getId() <= 0) {
            contactModel.setId(-1);
        }
        ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
        contactModel.setId(replaceContactEntry(update, contactEntry, extendEntries, false, contactGroup));
        if (!contactGroup.isEmpty()) {
            ContactDatasource.notifyContactChanged(contactGroup);
        }
        return contactModel;
    }

    /**
     * Upsert of one cached display name keyed by account name, language and email. Both branches
     * set create_time to now, which restarts the age window the readers apply. Returns false for
     * an empty displayName or email, or when the update touched no row; true after an insert.
     */
    public boolean saveDisplayName(String accountName, String senderEmail, String displayName, String langEnum) {
        synchronized (this) {
            if (AndroidInstantRuntime.support($ipChange, "-1492124264")) {
                return ((Boolean) $ipChange.ipc$dispatch("-1492124264", new Object[]{this, accountName, senderEmail, displayName, langEnum})).booleanValue();
            }
            boolean z = false;
            if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(senderEmail)) {
                return false;
            }
            Select query = new Select(MultiLangDisplayName.class, getDatabaseName(), "multi_lang_displayer");
            query.addColumn("_id");
            query.columnAnd("account_name", accountName);
            query.columnAnd("lang", langEnum);
            query.columnAnd("email", senderEmail);
            if (query.isExist()) {
                Update update = new Update(MultiLangDisplayName.class, getDatabaseName(), "multi_lang_displayer");
                update.addUpdateColumn("display_name", displayName);
                update.addUpdateColumn("create_time", Long.valueOf(System.currentTimeMillis()));
                update.columnAnd("account_name", accountName);
                update.columnAnd("email", senderEmail);
                update.columnAnd("lang", langEnum);
                z = update.execute() > 0;
            } else {
                MultiLangDisplayName entry = new MultiLangDisplayName();
                entry.accountName = accountName;
                entry.email = senderEmail;
                entry.displayName = displayName;
                entry.lang = langEnum;
                entry.createTime = System.currentTimeMillis();
                entry.save();
                z = true;
            }
            return z;
        }
    }

    /**
     * Substring search over the account's type-14 rows across the five columns of
     * CONTACT_KEYWORD_MATCH_RANGE, ordered by nameInPinyin. The text is not escaped, so % or _
     * inside it act as LIKE wildcards. Each result gets searchType 2 and, through
     * buildSearchContactModel, type 0.
     */
    @Override
    public List<SearchContactModel> searchContacts(long accountKey, String s) {
        if (AndroidInstantRuntime.support($ipChange, "917202476")) {
            return (List) $ipChange.ipc$dispatch("917202476", new Object[]{this, Long.valueOf(accountKey), s});
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('%').append(s).append('%');
        String param = stringBuilder.toString();
        Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
        select.where("accountKey=?", Long.valueOf(accountKey));
        select.and("contactType=?", 14);
        select.and(CONTACT_KEYWORD_MATCH_RANGE, param, param, param, param, param);
        select.orderBy("nameInPinyin ASC ");
        List<ContactEntry> list = select.execute();
        if (list != null) {
            List<SearchContactModel> contactModels = new ArrayList<>(list.size());
            for (ContactEntry contactEntry : list) {
                SearchContactModel contactModel = buildSearchContactModel(contactEntry);
                contactModel.searchType = 2;
                contactModels.add(contactModel);
            }
            return contactModels;
        }
        return new ArrayList<>(0);
    }

    /**
     * For each result, clears the dirty flag and stores any non-empty server id and pinyin values
     * on the matching row, then re-reads the row to report it as changed. Empty values in a result
     * are not written, so the stored ones stay. Null results are skipped, and nothing is sent when
     * no row could be re-read.
     */
    @Override
    public void updateDirtyBlackContacts(long accountKey, String accountName, List<SingleContactUpdateResult> results) {
        if (AndroidInstantRuntime.support($ipChange, "1937391546")) {
            $ipChange.ipc$dispatch("1937391546", new Object[]{this, Long.valueOf(accountKey), accountName, results});
        } else if (!CollectionUtils2.isCollectionEmpty(results)) {
            ContactGroupModel contactGroup = new ContactGroupModel(accountKey, accountName);
            Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
            Update update = new Update(ContactEntry.class, "contacts2.db", "contacts");
            for (SingleContactUpdateResult result : results) {
                if (result != null) {
                    // The shared Update and Select are reset for each result so conditions from
                    // the previous result do not carry over.
                    update.resetUpdate();
                    select.resetSelectAndKeepColumns();
                    update.addUpdateColumn("dirty", 0);
                    if (!TextUtils.isEmpty(result.getItemId())) {
                        update.addUpdateColumn("serverId", result.getItemId());
                    }
                    if (!TextUtils.isEmpty(result.getNameInJianpin())) {
                        update.addUpdateColumn("nameInJianPin", result.getNameInJianpin());
                    }
                    if (!TextUtils.isEmpty(result.getNameInPinyin())) {
                        update.addUpdateColumn("nameInPinyin", result.getNameInPinyin());
                    }
                    update.columnAnd("email", result.getItemId());
                    update.columnAnd("contactType", result.getFolderType());
                    update.execute();
                    select.columnAnd("email", result.getItemId());
                    select.columnAnd("serverId", result.getItemId());
                    select.columnAnd("contactType", result.getFolderType());
                    ContactEntry entry = (ContactEntry) select.executeSingle();
                    if (entry != null) {
                        contactGroup.addChangedContact(buildContactModel(accountKey, entry));
                    }
                }
            }
            if (!contactGroup.isEmpty()) {
                ContactDatasource.notifyContactChanged(contactGroup);
            }
        }
    }

    /**
     * Marks one row as synced after its upload: dirty becomes 0, and any non-empty server id,
     * jianpin or pinyin from the result is stored, while empty ones keep the stored value. The row
     * is re-read so the notification carries its stored state, and the account key comes from the
     * row because only the id is passed in.
     */
    @Override
    public void updateDirtyContact(long contactId, String accountName, SingleContactUpdateResult result) {
        if (AndroidInstantRuntime.support($ipChange, "-1395226580")) {
            $ipChange.ipc$dispatch("-1395226580", new Object[]{this, Long.valueOf(contactId), accountName, result});
            return;
        }
        Update update = new Update(ContactEntry.class, "contacts2.db", "contacts");
        update.resetUpdate();
        update.addUpdateColumn("dirty", 0);
        if (!TextUtils.isEmpty(result.getItemId())) {
            update.addUpdateColumn("serverId", result.getItemId());
        }
        if (!TextUtils.isEmpty(result.getNameInJianpin())) {
            update.addUpdateColumn("nameInJianPin", result.getNameInJianpin());
        }
        if (!TextUtils.isEmpty(result.getNameInPinyin())) {
            update.addUpdateColumn("nameInPinyin", result.getNameInPinyin());
        }
        update.where("_id=?", Long.valueOf(contactId));
        update.execute();
        Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
        select.columnAnd("_id", Long.valueOf(contactId));
        ContactEntry entry = (ContactEntry) select.executeSingle();
        if (entry != null) {
            ContactGroupModel contactGroup = new ContactGroupModel(entry.accountKey, accountName);
            contactGroup.addChangedContact(buildContactModel(entry.accountKey, entry));
            ContactDatasource.notifyContactChanged(contactGroup);
        }
    }

    /**
     * Sets name and/or def_sender_mail on the account's type-17 row, skipping empty arguments;
     * returns true when at least one row changed. Unlike handleUpdateSelfUserInfo, mailDisplayName
     * is left unchanged, the account display name is not updated and nothing is notified.
     */
    @Override
    public boolean updateSelfInfo(long accountKey, String displayName, String senderEmail) {
        if (AndroidInstantRuntime.support($ipChange, "1513270193")) {
            return ((Boolean) $ipChange.ipc$dispatch("1513270193", new Object[]{this, Long.valueOf(accountKey), displayName, senderEmail})).booleanValue();
        }
        Update update = new Update(ContactEntry.class, getDatabaseName(), "contacts");
        if (!TextUtils.isEmpty(displayName)) {
            update.addUpdateColumn("name", displayName);
        }
        if (!TextUtils.isEmpty(senderEmail)) {
            update.addUpdateColumn("def_sender_mail", senderEmail);
        }
        update.columnAnd("accountKey", Long.valueOf(accountKey));
        update.columnAnd("contactType", 17);
        return update.execute() > 0;
    }

    /**
     * Overload for server data: extend entries arrive in API form and are converted before they
     * are saved.
     */
    private long replaceContactEntry(Update update, ContactEntry contactEntry, List<ContactExtendEntry> extendEntries, ContactGroupModel contactGroup) {
        if (AndroidInstantRuntime.support($ipChange, "1167572270")) {
            return ((Long) $ipChange.ipc$dispatch("1167572270", new Object[]{this, update, contactEntry, extendEntries, contactGroup})).longValue();
        }
        return replaceContactEntry(update, contactEntry, extendEntries, true, contactGroup);
    }

    /**
     * Inserts the entry when its _id is 0 or less (saving assigns the id), otherwise overwrites
     * the listed columns of that row and deletes all its extend rows. Either way the given extend
     * entries are then saved against the contact's id, so on update the extends are fully replaced
     * and a null list leaves none. Returns the row id, or -1 for a null entry.
     */
    private long replaceContactEntry(Update update, ContactEntry contactEntry, List<ContactExtendEntry> extendEntries, boolean needTransfer, ContactGroupModel contactGroup) {
        if (AndroidInstantRuntime.support($ipChange, "-1030376680")) {
            return ((Long) $ipChange.ipc$dispatch("-1030376680", new Object[]{this, update, contactEntry, extendEntries, Boolean.valueOf(needTransfer), contactGroup})).longValue();
        } else if (contactEntry == null) {
            return -1;
        } else {
            if (contactEntry._id <= 0) {
                contactEntry._id = contactEntry.save();
                // Inserts are reported as added and updates below as changed, so listeners can
                // tell the two apart.
                contactGroup.addAddedContact(buildContactModel(contactEntry.accountKey, contactEntry));
            } else {
                // Callers may pass null; a fresh Update is only made on this path.
                if (update == null) {
                    update = new Update(ContactEntry.class, "contacts2.db", "contacts");
                }
                // A shared Update from a batch is reset before this row's columns are set.
                update.resetUpdate();
                update.addUpdateColumn("name", contactEntry.name);
                update.addUpdateColumn("mailDisplayName", contactEntry.mailDisplayName);
                update.addUpdateColumn("email", contactEntry.email);
                update.addUpdateColumn("avatarAddr", contactEntry.avatarAddr);
                update.addUpdateColumn("nameInPinyin", contactEntry.nameInPinyin);
                update.addUpdateColumn("nameInJianPin", contactEntry.nameInJianpin);
                update.addUpdateColumn("sortKey", contactEntry.sortKey);
                update.addUpdateColumn("folderId", contactEntry.folderId);
                update.addUpdateColumn("mobile", contactEntry.mobile);
                update.addUpdateColumn("remark", contactEntry.remark);
                // accountKey, contactType and the deleted column are not among the written
                // columns, so an update keeps the row's stored values for them.
                update.addUpdateColumn("dirty", contactEntry.dirty);
                update.addUpdateColumn("def_sender_mail", contactEntry.defSendMail);
                update.addUpdateColumn("def_sender_name", contactEntry.defSendName);
                update.addUpdateColumn("popaccounts", contactEntry.popAccounts);
                update.addUpdateColumn("smtpaccounts", contactEntry.smtpAccounts);
                update.addUpdateColumn("aliases", contactEntry.aliases);
                update.addUpdateColumn("serverId", contactEntry.serverId);
                update.addUpdateColumn("extend", contactEntry.extend);
                update.where("_id=?", Long.valueOf(contactEntry._id));
                update.execute();
                contactGroup.addChangedContact(buildContactModel(contactEntry.accountKey, contactEntry));
                // Old extends are deleted in a try of their own, so a failure is logged and the
                // new extends are still saved.
                try {
                    Delete del = new Delete(ContactExtendEntry.class, "contacts2.db", "contact_extends");
                    del.where("accountKey=?", Long.valueOf(contactEntry.accountKey));
                    del.and("contactKey=?", Long.valueOf(contactEntry._id));
                    del.execute();
                } catch (Throwable e) {
                    e.fillInStackTrace();
                    CMailLogger.logErrorTaggedThrowable(TAG, "delete contact entend table fail", e);
                }
            }
            if (extendEntries != null) {
                try {
                    for (ContactExtendEntry extendEntry : extendEntries) {
                        extendEntry.accountKey = contactEntry.accountKey;
                        extendEntry.contactKey = contactEntry._id;
                        // Convert API flag/name into the local mimetype id and key
                        if (needTransfer) {
                            // The name must be converted first, because its conversion reads the
                            // API flag that the next line overwrites with the mimetype id.
                            extendEntry.name = Long.toString(ContactApiDataContract.ContactExt.getKeyByFlag(extendEntry.flag, extendEntry.name));
                            extendEntry.flag = (int) ContactApiDataContract.ContactExt.getMimeTypeByFlag(extendEntry.flag);
                        }
                        extendEntry.save();
                    }
                } catch (Throwable t) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "add contact entendEntry fail", t);
                }
            }
            return contactEntry._id;
        }
    }

    /**
     * Removes a contact that never reached the server, its extend rows first and then the row
     * itself, with no sync message and no notification.
     */
    private void deleteLocalContact(long accountKey, long contactKey) {
        if (AndroidInstantRuntime.support($ipChange, "-913104146")) {
            $ipChange.ipc$dispatch("-913104146", new Object[]{this, Long.valueOf(accountKey), Long.valueOf(contactKey)});
            return;
        }
        Delete delete = new Delete(ContactExtendEntry.class, "contacts2.db", "contact_extends");
        delete.where("accountKey=?", Long.valueOf(accountKey));
        delete.and("contactKey=?", Long.valueOf(contactKey));
        delete.execute();
        Delete del = new Delete(ContactEntry.class, "contacts2.db", "contacts");
        del.where("_id=?", Long.valueOf(contactKey));
        del.execute();
    }

    /**
     * On a cache miss the whole mimetypes table is loaded into the reverse cache and the answer is
     * read from it. An id absent from the table gives null, and each later lookup of that id
     * reloads the table, which also picks up rows created by lookupMimeTypeId. The static
     * synchronized modifier locks on the class, shared with lookupMimeTypeId.
     */
    public static synchronized String lookupMimeTypeById(long mimeTypeId) {
        if (AndroidInstantRuntime.support($ipChange, "802620272")) {
            return (String) $ipChange.ipc$dispatch("802620272", new Object[]{Long.valueOf(mimeTypeId)});
        }
        if (mMimeTypesMap.containsKey(mimeTypeId)) {
            return mMimeTypesMap.get(mimeTypeId);
        }
        List<Mimetypes> mimetypesList = new Select(Mimetypes.class, "contacts2.db", "mimetypes").execute();
        if (mimetypesList != null) {
            for (Mimetypes mimetypes : mimetypesList) {
                mMimeTypesMap.put(mimetypes._id, mimetypes.mimetype);
            }
        }
        return mMimeTypesMap.get(mimeTypeId);
    }

    /**
     * Returns the id for a mimetype string, creating a mimetypes row when the string is missing,
     * and caches the answer per string so later calls skip the query.
     */
    public static synchronized long lookupMimeTypeId(String mimetype) {
        if (AndroidInstantRuntime.support($ipChange, "1486069097")) {
            return ((Long) $ipChange.ipc$dispatch("1486069097", new Object[]{mimetype})).longValue();
        }
        if (sMimeTypesIdMap.containsKey(mimetype)) {
            return sMimeTypesIdMap.get(mimetype).longValue();
        }
        Select query = new Select(Mimetypes.class, "contacts2.db", "mimetypes");
        query.addColumns("_id");
        query.where("mimetype=?", mimetype);
        Mimetypes mimetypes = (Mimetypes) query.executeSingle();
        // A row whose id reads as -1 is handled like a missing row, and a new one is saved.
        if (mimetypes == null || mimetypes._id == -1L) {
            mimetypes = new Mimetypes();
            mimetypes.mimetype = mimetype;
            mimetypes._id = mimetypes.save();
        }
        sMimeTypesIdMap.put(mimetype, mimetypes._id);
        return mimetypes._id;
    }

    /**
     * Looks up the live row of the same type and server id; when found, the new entry takes its
     * _id so replaceContactEntry updates it, otherwise replaceContactEntry decides from the
     * entry's own _id. Only ContactItem carries extends, so for recent and black items the extend
     * list is null and an update removes their extend rows. For an Item of another class
     * buildContactEntry returns null and replaceContactEntry does nothing.
     */
    private void handleAddOrUpdateContact(Update update, long accountKey, int folderType, Item contactItem, ContactGroupModel contactGroup) {
        if (AndroidInstantRuntime.support($ipChange, "-266596700")) {
            $ipChange.ipc$dispatch("-266596700", new Object[]{this, update, Long.valueOf(accountKey), Integer.valueOf(folderType), contactItem, contactGroup});
        } else if (contactItem != null) {
            String itemId = contactItem.getItemId();
            Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
            query.addColumn("_id");
            query.where("accountKey=? AND contactType=? AND serverId=? AND deleted = 0", Long.valueOf(accountKey), Integer.valueOf(folderType), itemId);
            ContactEntry entry = (ContactEntry) query.executeSingle();
            long contactKey = -1;
            if (entry != null) {
                contactKey = entry._id;
            }
            List<ContactItemExtend> extendList = null;
            if (contactItem instanceof ContactItem) {
                extendList = ((ContactItem) contactItem).getExtend();
            }
            ContactEntry contactEntry = buildContactEntry(accountKey, folderType, FrameworkFacade.getAccountConfig(), contactItem);
            if (contactKey > 0) {
                contactEntry._id = contactKey;
                replaceContactEntry(update, contactEntry, buildExtendList(extendList), contactGroup);
            } else {
                replaceContactEntry(update, contactEntry, buildExtendList(extendList), contactGroup);
            }
        }
    }

    /**
     * Hard-deletes the row of the given type and server id, its extend rows first, and records it
     * in the group as deleted. Only _id and contactType are read, so listeners receive a model
     * with little more than those two values. Returns the row read, or null when there was none.
     */
    public static ContactEntry deleteContact(long accountKey, int folderType, String itemId, ContactGroupModel contactGroup) {
        if (AndroidInstantRuntime.support($ipChange, "1731530122")) {
            return (ContactEntry) $ipChange.ipc$dispatch("1731530122", new Object[]{Long.valueOf(accountKey), Integer.valueOf(folderType), itemId, contactGroup});
        }
        Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
        query.addColumns("_id", "contactType");
        query.where(SQL_WHERE_RECORD, Long.valueOf(accountKey), Integer.valueOf(folderType), itemId);
        ContactEntry entry = (ContactEntry) query.executeSingle();
        if (entry != null) {
            contactGroup.addDeletedContact(buildContactModel(accountKey, entry));
            Delete del = new Delete(ContactExtendEntry.class, "contacts2.db", "contact_extends");
            del.where("accountKey=?", Long.valueOf(accountKey));
            del.and("contactKey=?", Long.valueOf(entry._id));
            del.execute();
            Delete deleteEntry = new Delete(ContactEntry.class, "contacts2.db", "contacts");
            deleteEntry.where("_id=?", Long.valueOf(entry._id));
            deleteEntry.execute();
        }
        return entry;
    }

    /**
     * Chooses the builder from the item's runtime class, trying ContactItem, then RecentedContact,
     * then BlackContact; any other Item gives null.
     */
    private static ContactEntry buildContactEntry(long accountKey, int folderType, AppInfoProvider infoProvider, Item item) {
        if (AndroidInstantRuntime.support($ipChange, "-2012302051")) {
            return (ContactEntry) $ipChange.ipc$dispatch("-2012302051", new Object[]{Long.valueOf(accountKey), Integer.valueOf(folderType), infoProvider, item});
        } else if (item instanceof ContactItem) {
            return buildContactEntry(accountKey, folderType, infoProvider, (ContactItem) item);
        } else {
            if (item instanceof RecentedContact) {
                return buildContactEntry(accountKey, folderType, (RecentedContact) item);
            }
            if (item instanceof BlackContact) {
                return buildContactEntry(accountKey, folderType, (BlackContact) item);
            }
            return null;
        }
    }

    /**
     * Builds an entry from a server contact item. sortKey is the first character of the jianpin
     * value and stays unset without one; for example jianpin "zs" gives sortKey "z".
     */
    public static ContactEntry buildContactEntry(long accountKey, int folderType, AppInfoProvider infoProvider, ContactItem contact) {
        if (AndroidInstantRuntime.support($ipChange, "-1492589240")) {
            return (ContactEntry) $ipChange.ipc$dispatch("-1492589240", new Object[]{Long.valueOf(accountKey), Integer.valueOf(folderType), infoProvider, contact});
        }
        ContactEntry contactEntry = new ContactEntry();
        contactEntry.accountKey = accountKey;
        contactEntry.contactType = folderType;
        contactEntry.serverId = contact.getItemId();
        contactEntry.name = contact.getName();
        contactEntry.email = contact.getEmail();
        contactEntry.avatarAddr = contact.getAvatarAddr();
        // Prefer locally computed pinyin, fall back to the server's
        String nameInPinyin = infoProvider.getServerUrl(contactEntry.name);
        if (nameInPinyin == null || nameInPinyin.trim().length() == 0) {
            nameInPinyin = contact.getNameInPinyin();
        }
        // Same choice for jianpin; only the server's fallback value is trimmed, and the trimmed
        // value then feeds sortKey.
        String nameInJianpin = infoProvider.getFileDirectory(contactEntry.name);
        if (nameInJianpin == null || nameInJianpin.trim().length() == 0) {
            nameInJianpin = contact.getNameInJianpin();
            if (nameInJianpin != null) {
                nameInJianpin = nameInJianpin.trim();
            }
        }
        contactEntry.nameInPinyin = nameInPinyin;
        contactEntry.nameInJianpin = nameInJianpin;
        if (!(nameInJianpin == null || nameInJianpin.length() <= 0)) {
            contactEntry.sortKey = String.valueOf(nameInJianpin.charAt(0));
        }
        contactEntry.folderId = contact.getFolderId();
        contactEntry.mobile = contact.getMobile();
        contactEntry.remark = contact.getRemark();
        return contactEntry;
    }

    /**
     * Only the ids, type, name and email are set; avatar, pinyin and sortKey stay unset on the
     * entry.
     */
    private static ContactEntry buildContactEntry(long accountKey, int folderType, RecentedContact contact) {
        if (AndroidInstantRuntime.support($ipChange, "-1214577926")) {
            return (ContactEntry) $ipChange.ipc$dispatch("-1214577926", new Object[]{Long.valueOf(accountKey), Integer.valueOf(folderType), contact});
        }
        ContactEntry contactEntry = new ContactEntry();
        contactEntry.accountKey = accountKey;
        contactEntry.contactType = folderType;
        contactEntry.serverId = contact.getItemId();
        contactEntry.name = contact.getName();
        contactEntry.email = contact.getEmail();
        return contactEntry;
    }

    /**
     * Only the ids, type and email are set; the entry has no name.
     */
    private static ContactEntry buildContactEntry(long accountKey, int folderType, BlackContact contact) {
        if (AndroidInstantRuntime.support($ipChange, "333081499")) {
            return (ContactEntry) $ipChange.ipc$dispatch("333081499", new Object[]{Long.valueOf(accountKey), Integer.valueOf(folderType), contact});
        }
        ContactEntry contactEntry = new ContactEntry();
        contactEntry.accountKey = accountKey;
        contactEntry.contactType = folderType;
        contactEntry.serverId = contact.getItemId();
        contactEntry.email = contact.getEmail();
        return contactEntry;
    }

    /**
     * Copies API extends into entries still in API form, with flag and name as sent;
     * replaceContactEntry converts them when needTransfer is set. A null list gives null, an empty
     * list an empty list.
     */
    public static List<ContactExtendEntry> buildExtendList(List<ContactItemExtend> extendList) {
        if (AndroidInstantRuntime.support($ipChange, "-281547776")) {
            return (List) $ipChange.ipc$dispatch("-281547776", new Object[]{extendList});
        }
        List<ContactExtendEntry> results = null;
        if (extendList != null) {
            results = new ArrayList(extendList.size());
            for (ContactItemExtend contactExtend : extendList) {
                ContactExtendEntry extend = new ContactExtendEntry();
                extend.flag = contactExtend.getFlag();
                extend.name = contactExtend.getName();
                extend.value = contactExtend.getValue();
                results.add(extend);
            }
        }
        return results;
    }

    /**
     * Copies the model's extends unchanged, with no conversion; null when the model or its extend
     * list is null.
     */
    public static List<ContactExtendEntry> buildExtendListByModel(ContactModel contactModel) {
        if (AndroidInstantRuntime.support($ipChange, "823094561")) {
            return (List) $ipChange.ipc$dispatch("823094561", new Object[]{contactModel});
        }
        List<ContactExtendEntry> list = null;
        if (!(contactModel == null || contactModel.contactExtends == null)) {
            list = new ArrayList(contactModel.contactExtends.size());
            for (ContactExtendModel contactExtend : contactModel.contactExtends) {
                ContactExtendEntry extend = new ContactExtendEntry();
                extend.flag = contactExtend.flag;
                extend.name = contactExtend.name;
                extend.value = contactExtend.value;
                list.add(extend);
            }
        }
        return list;
    }

    /**
     * Builds an entry from a locally edited model. A contactType of 0 becomes 14. Unlike the
     * server builder, sortKey comes from the first character of the pinyin value and no jianpin is
     * set. The model's id is copied, which saveContact relies on to choose between insert and
     * update.
     */
    public static ContactEntry buildContactEntry(long accountKey, ContactModel contactModel) {
        if (AndroidInstantRuntime.support($ipChange, "-1680646577")) {
            return (ContactEntry) $ipChange.ipc$dispatch("-1680646577", new Object[]{Long.valueOf(accountKey), contactModel});
        }
        ContactEntry contactEntry = new ContactEntry();
        contactEntry._id = contactModel.getId();
        contactEntry.accountKey = accountKey;
        if (contactModel.contactType == 0) {
            contactEntry.contactType = 14;
        } else {
            contactEntry.contactType = contactModel.contactType;
        }
        contactEntry.serverId = contactModel.serverId;
        contactEntry.name = contactModel.name;
        contactEntry.email = contactModel.email;
        contactEntry.avatarAddr = contactModel.avatarAddr;
        String nameInPinyin = FrameworkFacade.getAccountConfig().getServerUrl(contactModel.name);
        if (!(nameInPinyin == null || nameInPinyin.length() <= 0)) {
            contactEntry.sortKey = String.valueOf(nameInPinyin.charAt(0));
        }
        contactEntry.nameInPinyin = nameInPinyin;
        contactEntry.mobile = contactModel.mobile;
        contactEntry.remark = contactModel.remark;
        contactEntry.dirty = contactModel.dirty;
        return contactEntry;
    }

    /**
     * Returns the contact's extend rows as models, possibly an empty list; null only when the
     * query itself returns null.
     */
    private List<ContactExtendModel> getContactExtendsByContactId(long accountKey, long contactKey) {
        if (AndroidInstantRuntime.support($ipChange, "4009678")) {
            return (List) $ipChange.ipc$dispatch("4009678", new Object[]{this, Long.valueOf(accountKey), Long.valueOf(contactKey)});
        }
        Select select = new Select(ContactExtendEntry.class, "contacts2.db", "contact_extends");
        select.where("accountKey=?", Long.valueOf(accountKey));
        select.and("contactKey=?", Long.valueOf(contactKey));
        List<ContactExtendEntry> entries = select.execute();
        if (entries != null) {
            List<ContactExtendModel> extendList = new ArrayList(entries.size());
            for (ContactExtendEntry entry : entries) {
                extendList.add(buildExtendModel(entry));
            }
            return extendList;
        }
        return null;
    }

    /**
     * Copies the stored values as they are, with no conversion back to API form.
     */
    public static ContactExtendModel buildExtendModel(ContactExtendEntry extendEntry) {
        if (AndroidInstantRuntime.support($ipChange, "-1268168078")) {
            return (ContactExtendModel) $ipChange.ipc$dispatch("-1268168078", new Object[]{extendEntry});
        }
        ContactExtendModel model = new ContactExtendModel();
        model.setId(extendEntry._id);
        model.flag = extendEntry.flag;
        model.name = extendEntry.name;
        model.value = extendEntry.value;
        return model;
    }

    /**
     * Copies the entry field by field; the ';'-joined aliases, popAccounts and smtpAccounts stay
     * joined strings. accountKey comes from the argument rather than the entry, and extends are
     * not loaded.
     */
    public static ContactModel buildContactModel(long accountKey, ContactEntry entry) {
        if (AndroidInstantRuntime.support($ipChange, "1862268208")) {
            return (ContactModel) $ipChange.ipc$dispatch("1862268208", new Object[]{Long.valueOf(accountKey), entry});
        }
        ContactModel model = new ContactModel();
        model.setId(entry._id);
        model.accountKey = accountKey;
        model.contactType = entry.contactType;
        model.serverId = entry.serverId;
        model.name = entry.name;
        model.email = entry.email;
        model.aliases = entry.aliases;
        model.avatarAddr = entry.avatarAddr;
        model.nameInPinyin = entry.nameInPinyin;
        model.nameInJianpin = entry.nameInJianpin;
        model.folderId = entry.folderId;
        model.mobile = entry.mobile;
        model.remark = entry.remark;
        model.sortKey = entry.sortKey;
        model.dirty = entry.dirty;
        model.popAccounts = entry.popAccounts;
        model.smtpAccounts = entry.smtpAccounts;
        model.defaultName = entry.defSendName;
        model.mailDisplayName = entry.mailDisplayName;
        model.defaultSenderMail = entry.defSendMail;
        return model;
    }

    /**
     * Returns null for a null row; only the name and category id are carried over.
     */
    public static ContactCategoryItemModel buildCategoryItemModel(ContactCategories categories) {
        if (AndroidInstantRuntime.support($ipChange, "972382798")) {
            return (ContactCategoryItemModel) $ipChange.ipc$dispatch("972382798", new Object[]{categories});
        } else if (categories == null) {
            return null;
        } else {
            ContactCategoryItemModel model = new ContactCategoryItemModel();
            model.setName(categories.name);
            model.setCategoryId(categories.categoryId);
            return model;
        }
    }

    /**
     * Only email and name are copied, and type is set to 0.
     */
    public static SearchContactModel buildSearchContactModel(ContactEntry contact) {
        if (AndroidInstantRuntime.support($ipChange, "-325984378")) {
            return (SearchContactModel) $ipChange.ipc$dispatch("-325984378", new Object[]{contact});
        }
        SearchContactModel model = new SearchContactModel();
        model.email = contact.email;
        model.name = contact.name;
        model.type = 0;
        return model;
    }

    /**
     * For each email with a non-empty name, skips it when an identical row (same email, account,
     * name and language) already exists; otherwise calls the single-entry saveDisplayName, which
     * updates that email's row or inserts one. The nested call takes the same monitor again, which
     * Java allows because the lock is reentrant. An unchanged name therefore keeps its old
     * create_time and still ages out. Example: cache {a:"Li"}, input {a:"Li", b:"Wang", c:""}
     * saves only b. Returns true whenever it runs.
     */
    @Override
    public synchronized boolean saveDisplayName(String accountName, Map<String, String> displayNames, String lang) {
        if (AndroidInstantRuntime.support($ipChange, "-652923747")) {
            return ((Boolean) $ipChange.ipc$dispatch("-652923747", new Object[]{this, accountName, displayNames, lang})).booleanValue();
        }
        if (displayNames != null) {
            Select existQuery = new Select(MultiLangDisplayName.class, getDatabaseName(), "multi_lang_displayer");
            existQuery.addColumn("_id");
            for (Map.Entry<String, String> entry : displayNames.entrySet()) {
                String email = entry.getKey();
                String name = entry.getValue();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                existQuery.resetSelectAndKeepColumns();
                existQuery.columnAnd("email", email);
                existQuery.columnAnd("account_name", accountName);
                existQuery.columnAnd("display_name", name);
                existQuery.columnAnd("lang", lang);
                if (!existQuery.isExist()) {
                    saveDisplayName(accountName, email, name, lang);
                }
            }
        }
        return true;
    }

    /**
     * Returns null when all three arguments are empty, when nothing matches, or when the query
     * throws (logged and reported through the alarm); otherwise a map from email to its row. No
     * age cutoff is applied here, unlike the single-sender queryDisplayName.
     */
    @Override
    public synchronized Map<String, MultiLangDisplayName> queryDisplayName(String accountName, List<String> emails, String lang) {
        if (AndroidInstantRuntime.support($ipChange, "1711036419")) {
            return (Map) $ipChange.ipc$dispatch("1711036419", new Object[]{this, accountName, emails, lang});
        }
        Map<String, MultiLangDisplayName> names = null;
        if (!(TextUtils.isEmpty(accountName) && CollectionUtils2.isCollectionEmpty(emails) && TextUtils.isEmpty(lang))) {
            try {
                Select querySelect = new Select(MultiLangDisplayName.class, getDatabaseName(), "multi_lang_displayer");
                querySelect.columnAnd("account_name", accountName);
                querySelect.columnAnd("lang", lang);
                querySelect.andInList("email", emails);
                List<MultiLangDisplayName> displayNames = querySelect.execute();
                if (!CollectionUtils2.isCollectionEmpty(displayNames)) {
                    names = new HashMap<>();
                    for (MultiLangDisplayName displayName : displayNames) {
                        if (displayName != null) {
                            names.put(displayName.email, displayName);
                        }
                    }
                }
            } catch (Throwable t) {
                CMailLogger.logErrorThrowable(TAG, t);
                ArtifactRegistry.getAlarm().robotAlarm(TAG, "queryDisplayName exception", "queryDisplayName exception", ThrowableUtils.getStackTraceString(t));
            }
        }
        return names;
    }

    /**
     * Finds the account's live type-14 contact by its main email; failing that, by an extra email
     * in the extend view, and then loads that contact by id through queryContact(accountKey,
     * contactId), which again requires type 14 and no deleted flag. Extends are attached on both
     * paths; null when neither lookup matches.
     */
    @Override
    public ContactModel queryContact(long accountKey, String email) {
        if (AndroidInstantRuntime.support($ipChange, "1492019728")) {
            return (ContactModel) $ipChange.ipc$dispatch("1492019728", new Object[]{this, Long.valueOf(accountKey), email});
        }
        Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
        query.where("accountKey=?", Long.valueOf(accountKey));
        query.and("contactType=?", 14);
        query.and("deleted=?", 0);
        query.and("email=?", email);
        ContactEntry contactEntry = (ContactEntry) query.executeSingle();
        if (contactEntry == null) {
            // Fall back to the contact's additional email addresses
            Select select = Select.newViewSelect(ViewContactExtent.class, "contacts2.db");
            select.addColumns("_id", "contact_id");
            select.where("accountKey=?", Long.valueOf(accountKey));
            select.and("contactType=?", 14);
            select.and("mimetype=?", "vnd.android.cursor.item/email_v2");
            select.and("deleted=?", 0);
            select.and("mimeTypeValue=?", email);
            ViewContactExtent contactExtent = (ViewContactExtent) select.executeSingle();
            if (contactExtent == null) {
                return null;
            }
            return queryContact(accountKey, contactExtent.contact_id);
        }
        ContactModel model = buildContactModel(accountKey, contactEntry);
        if (model != null) {
            model.contactExtends = getContactExtendsByContactId(accountKey, model.getId());
        }
        return model;
    }

    /**
     * Returns the account's live rows of one type in nameInPinyin order, skipping rows without an
     * email; a new empty list when the query returns null.
     */
    @Override
    public List<ContactModel> queryAllContacts(long accountKey, int folderType) {
        if (AndroidInstantRuntime.support($ipChange, "270549734")) {
            return (List) $ipChange.ipc$dispatch("270549734", new Object[]{this, Long.valueOf(accountKey), Integer.valueOf(folderType)});
        }
        Select query = new Select(ContactEntry.class, "contacts2.db", "contacts");
        query.where("accountKey=?", Long.valueOf(accountKey));
        query.and("contactType=?", Integer.valueOf(folderType));
        query.and("deleted=?", 0);
        query.orderBy("nameInPinyin ASC ");
        List<ContactEntry> contactEntries = query.execute();
        if (contactEntries != null) {
            List<ContactModel> models = new ArrayList<>(contactEntries.size());
            for (ContactEntry entry : contactEntries) {
                if (!(entry == null || TextUtils.isEmpty(entry.email))) {
                    models.add(buildContactModel(accountKey, entry));
                }
            }
            return models;
        }
        return new ArrayList(0);
    }

    /**
     * The open id table's row for an open id, or null (open id 0 or no row). The alias is left
     * empty: the model then shows the part of the email before "@".
     */
    @Override
    public EmailOpenIdsModel queryEmailModelByOpenid(long openId) {
        // An open id of 0 is answered with null without a query.
        if (openId == 0) {
            return null;
        }
        Select query = new Select(OpenidsEntry.class, getDatabaseName(), OpenIdsColumns.TABLE_NAME);
        query.where(OpenIdsColumns.OPENID + "=?", openId);
        OpenidsEntry entry = query.executeSingle();
        return entry == null ? null : buildEmailOpenIdsModel(entry);
    }

    /**
     * The rows of the given open ids, keyed by email.
     */
    @Override
    public HashMap<String, EmailOpenIdsModel> queryEmails(List<Long> openIds) {
        // Each id is looked up on its own; null ids and ids without a row are skipped, and when
        // two ids share an email the later one replaces the earlier in the map.
        HashMap<String, EmailOpenIdsModel> models = new HashMap<>();
        if (openIds != null) {
            for (Long openId : openIds) {
                EmailOpenIdsModel model = openId == null ? null : queryEmailModelByOpenid(openId);
                if (model != null) {
                    models.put(model.getEmail(), model);
                }
            }
        }
        return models;
    }

    @Override
    public List<EmailOpenIdsModel> queryAllEmailOpenIds() {
        // Every row of the table in query order, with no filter; an empty list when the query
        // returns null.
        List<EmailOpenIdsModel> models = new ArrayList<>();
        List<OpenidsEntry> entries = new Select(OpenidsEntry.class, getDatabaseName(), OpenIdsColumns.TABLE_NAME).execute();
        if (entries != null) {
            for (OpenidsEntry entry : entries) {
                models.add(buildEmailOpenIdsModel(entry));
            }
        }
        return models;
    }

    /**
     * Emails of the open id table whose open id the server has not given yet, at most limit.
     */
    @Override
    public ArrayList<String> queryEmailsWithNoOpenId(int limit) {
        ArrayList<String> emails = new ArrayList<>();
        Select query = new Select(OpenidsEntry.class, getDatabaseName(), OpenIdsColumns.TABLE_NAME);
        // Rows with openid_loaded 0 are the ones still waiting; handleSyncWukongEmailsResult sets
        // the flag to 1 for each email the server returns.
        query.where(OpenIdsColumns.OPENID_LOADED + "=?", 0);
        query.limit(limit);
        List<OpenidsEntry> entries = query.execute();
        if (entries != null) {
            for (OpenidsEntry entry : entries) {
                // Rows without an email are dropped after the limit is applied, so fewer than
                // limit emails can come back even when more rows are waiting.
                if (!TextUtils.isEmpty(entry.email)) {
                    emails.add(entry.email);
                }
            }
        }
        return emails;
    }

    /**
     * Stores each email the server gave for an open id (a new row, or the row of that open id
     * updated) and tells the observers of EmailOpenIdsGroupModel.
     */
    @Override
    public EmailOpenIdsGroupModel handleSyncWukongEmailsResult(GetWukongEmailResult result) {
        // Nothing is stored or posted for a null result or a null email list.
        if (result == null || result.getEmailList() == null) {
            return null;
        }
        List<EmailOpenIdsModel> models = new ArrayList<>();
        for (WukongEmailData data : result.getEmailList()) {
            // The model carries email type 1, the same value written to the row below, so
            // observers see what the table now holds.
            models.add(new EmailOpenIdsModel(data.getEmail(), "", data.getOpenId(), 1, data.isCanChat(), data.isAli()));
            // Upsert keyed by open id: a row with that open id gets every column rewritten,
            // otherwise a new row is saved with both loaded flags set to 1.
            Select query = new Select(OpenidsEntry.class, getDatabaseName(), OpenIdsColumns.TABLE_NAME);
            query.where(OpenIdsColumns.OPENID + "=?", data.getOpenId());
            if (query.executeSingle() == null) {
                OpenidsEntry entry = new OpenidsEntry();
                entry.openId = data.getOpenId();
                entry.email = data.getEmail();
                entry.email_type = 1;
                entry.email_loaded = 1;
                entry.openid_loaded = 1;
                entry.canChat = data.isCanChat() ? 1 : 0;
                entry.isAli = data.isAli() ? 1 : 0;
                entry.save();
            } else {
                Update update = new Update(OpenidsEntry.class, getDatabaseName(), OpenIdsColumns.TABLE_NAME);
                update.addUpdateColumn(OpenIdsColumns.EMAIL, data.getEmail());
                update.addUpdateColumn(OpenIdsColumns.EMAIL_TYPE, 1);
                update.addUpdateColumn(OpenIdsColumns.EMAIL_LOADED, 1);
                update.addUpdateColumn(OpenIdsColumns.OPENID_LOADED, 1);
                update.addUpdateColumn(OpenIdsColumns.CAN_CHAT, data.isCanChat() ? 1 : 0);
                update.addUpdateColumn(OpenIdsColumns.IS_ALI, data.isAli() ? 1 : 0);
                update.where(OpenIdsColumns.OPENID + "=?", data.getOpenId());
                update.execute();
            }
        }
        EmailOpenIdsGroupModel groupModel = new EmailOpenIdsGroupModel(models);
        // Posted after all rows are written, and even when the server list was empty.
        FrameworkDatasourceCenter.getInstance().postContentChanged(EmailOpenIdsGroupModel.class, groupModel);
        return groupModel;
    }

    /**
     * canChat and isAli are stored as 0/1 integers; only 1 reads as true.
     */
    private static EmailOpenIdsModel buildEmailOpenIdsModel(OpenidsEntry entry) {
        return new EmailOpenIdsModel(entry.email, "", entry.openId, entry.email_type, entry.canChat == 1, entry.isAli == 1);
    }
}
