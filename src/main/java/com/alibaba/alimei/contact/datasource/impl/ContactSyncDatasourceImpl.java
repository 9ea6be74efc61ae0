/*
 * Queues pending contact changes as ContactSync rows in contacts2.db and updates or removes them
 * after a sync attempt. Each save method runs in one transaction. It first deletes the opposing
 * pending row: types 1 and 2 cancel each other, as do types 3 and 4. It then inserts its own row
 * unless a matching one already exists. The query methods return only rows whose synccount is at
 * most 10. The handleContactSyncResult overloads delete finished rows or raise synccount and
 * lastsynctime, so a row drops out of the queries once its count passes that cap.
 */
package com.alibaba.alimei.contact.datasource.impl;

import com.alibaba.alimei.sdk.db.contact.entry.ContactSync;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;

import contact.ContactSyncDatasource;

import java.util.List;

public class ContactSyncDatasourceImpl extends BaseDatasource implements ContactSyncDatasource {
    /**
     * With remove set, the row is deleted by _id. Otherwise lastsynctime is set to now, and with
     * increaseCount, synccount becomes one more than the value held in the passed object, not the
     * value currently stored. A null argument does nothing.
     */
    @Override
    public void handleContactSyncResult(boolean remove, ContactSync contactSync, boolean increaseCount) {
        if (contactSync == null) {
            return;
        }

        if (remove) {
            Delete delete = new Delete(ContactSync.class, getDatabaseName(), "ContactSync");
            delete.columnAnd("_id", contactSync.id);
            delete.execute();
        } else {
            Update update = new Update(ContactSync.class, getDatabaseName(), "ContactSync");
            if (increaseCount) {
                update.addUpdateColumn("synccount", contactSync.synccount + 1);
            }
            update.addUpdateColumn("lastsynctime", System.currentTimeMillis());
            update.columnAnd("_id", contactSync.id);
            update.execute();
        }
    }

    @Override
    public ContactSync queryContactSync(long accountId, long data, int type) {
        Select select = new Select(ContactSync.class, getDatabaseName(), "ContactSync");
        select.columnAnd("accountId", accountId);
        select.columnAnd("data", data);
        select.columnAnd("type", type);
        // A row whose synccount has reached 11 is no longer returned. executeSingle yields a
        // single match.
        select.and("synccount<= ?", new Object[]{10});
        return select.executeSingle();
    }

    @Override
    public void saveAddBlackContactSyncMessage(long accountId, long contactId, String itemId) {
        // The delete, the existence check and the insert commit together. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block ends the
        // transaction without committing it.
        IDatabase db = AlimeiOrm.getDatabase(getDatabaseName());
        db.beginTransaction();
        try {
            // 添加黑名单时，准备上传到服务器，删除相关的将黑名单移除服务端的请求
            Delete delete = new Delete(ContactSync.class, getDatabaseName(), "ContactSync");
            delete.columnAnd("accountId", accountId);
            delete.columnAnd("data", contactId);
            delete.columnAnd("itemId", itemId);
            // Only a pending type 4 row for the same account, contact and item is cancelled.
            delete.andIn("type", new Object[]{4});
            delete.execute();

            // 添加
            Select select = new Select(ContactSync.class, getDatabaseName(), "ContactSync");
            select.columnAnd("accountId", accountId);
            select.columnAnd("data", contactId);
            select.columnAnd("itemId", itemId);
            select.columnAnd("type", 3);
            // The existence check keeps at most one pending type 3 row per account, contact and
            // item, so repeated calls do not queue duplicates.
            if (!select.isExist()) {
                ContactSync sync = new ContactSync();
                sync.accountId = accountId;
                sync.type = 3;
                // data stores the contact id as a string, and the filters in this class compare it
                // with the long id.
                sync.data = String.valueOf(contactId);
                sync.itemId = itemId;
                sync.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void saveAddContactSyncMessage(long accountId, long contactId) {
        IDatabase db = AlimeiOrm.getDatabase(getDatabaseName());
        db.beginTransaction();
        try {
            // 联系人添加的时候，准备上传到服务端，所以需要移除联系人删除的操作
            Delete delete = new Delete(ContactSync.class, getDatabaseName(), "ContactSync");
            delete.columnAnd("accountId", accountId);
            delete.columnAnd("data", contactId);
            // Any pending type 2 row for the contact is dropped, whatever its itemId.
            delete.andIn("type", new Object[]{2});
            delete.execute();

            // 添加
            Select select = new Select(ContactSync.class, getDatabaseName(), "ContactSync");
            select.columnAnd("accountId", accountId);
            select.columnAnd("data", contactId);
            select.columnAnd("type", 1);
            // A type 1 row is matched on account and contact only, and is saved without an itemId.
            if (!select.isExist()) {
                ContactSync sync = new ContactSync();
                sync.accountId = accountId;
                sync.type = 1;
                sync.data = String.valueOf(contactId);
                sync.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void saveDeleteBlackContactSyncMessage(long accountId, long contactId, String itemId) {
        IDatabase db = AlimeiOrm.getDatabase(getDatabaseName());
        db.beginTransaction();
        try {
            // 删除之前的黑名单添加记录
            Delete delete = new Delete(ContactSync.class, getDatabaseName(), "ContactSync");
            delete.columnAnd("accountId", accountId);
            delete.columnAnd("data", contactId);
            delete.columnAnd("itemId", itemId);
            // Cancels the matching pending type 3 row for this account, contact and item.
            delete.columnAnd("type", 3);
            delete.execute();

            // 添加
            Select select = new Select(ContactSync.class, getDatabaseName(), "ContactSync");
            select.columnAnd("accountId", accountId);
            select.columnAnd("data", contactId);
            select.columnAnd("itemId", itemId);
            select.columnAnd("type", 4);
            if (!select.isExist()) {
                ContactSync sync = new ContactSync();
                sync.accountId = accountId;
                sync.type = 4;
                sync.data = String.valueOf(contactId);
                sync.itemId = itemId;
                sync.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void saveDeleteContactSyncMessage(long accountId, long contactId, String itemId) {
        IDatabase db = AlimeiOrm.getDatabase(getDatabaseName());
        db.beginTransaction();
        try {
            // 删除之前的添加记录
            Delete delete = new Delete(ContactSync.class, getDatabaseName(), "ContactSync");
            delete.columnAnd("accountId", accountId);
            delete.columnAnd("data", contactId);
            // The type 1 row is removed by account and contact alone.
            delete.columnAnd("type", 1);
            delete.execute();

            // 添加
            Select select = new Select(ContactSync.class, getDatabaseName(), "ContactSync");
            select.columnAnd("accountId", accountId);
            select.columnAnd("data", contactId);
            // The existence check ignores itemId. If a type 2 row already exists for the contact,
            // a second call with another itemId keeps the first row unchanged.
            select.columnAnd("type", 2);
            if (!select.isExist()) {
                ContactSync sync = new ContactSync();
                sync.accountId = accountId;
                sync.type = 2;
                sync.data = String.valueOf(contactId);
                sync.itemId = itemId;
                sync.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<ContactSync> queryContactSync(long accountId, List<Integer> syncTypes) {
        Select select = new Select(ContactSync.class, getDatabaseName(), "ContactSync");
        select.columnAnd("accountId", accountId);
        // Restricts the rows to the given types, with the same synccount cap as the single-row
        // query.
        select.andInList("type", syncTypes);
        select.and("synccount<= ?", new Object[]{10});
        return select.execute();
    }

    @Override
    public void handleContactSyncResult(List<ContactSync> deleteSyncs, List<ContactSync> updateSyncs, ContactsUpdateResult updateResult) {
        if (deleteSyncs != null && deleteSyncs.size() > 0) {
            Delete deleteQuery = new Delete(ContactSync.class, getDatabaseName(), "ContactSync");
            for (int i = 0; i < deleteSyncs.size(); i++) {
                ContactSync sync = deleteSyncs.get(i);
                // resetDelete clears the previous entry's conditions, so each loop pass builds its
                // own filter on the reused query object.
                deleteQuery.resetDelete();
                deleteQuery.columnAnd("accountId", sync.accountId);
                deleteQuery.columnAnd("itemId", sync.itemId);
                deleteQuery.columnAnd("type", sync.type);
                if (sync.type == 3 || sync.type == 4) {
                    deleteQuery.columnAnd("data", sync.data);
                    deleteQuery.execute();
                }
            }
        }
        if (updateSyncs != null && updateSyncs.size() > 0) {
            Update updateQuery = new Update(ContactSync.class, getDatabaseName(), "ContactSync");
            for (ContactSync sync : updateSyncs) {
                // resetUpdate clears the previous entry's columns and conditions. synccount is
                // then set to one above the count held in the passed object, and rows of types 3
                // and 4 are also matched on data.
                updateQuery.resetUpdate();
                updateQuery.addUpdateColumn("synccount", sync.synccount + 1);
                updateQuery.addUpdateColumn("lastsynctime", System.currentTimeMillis());
                updateQuery.columnAnd("accountId", sync.accountId);
                updateQuery.columnAnd("itemId", sync.itemId);
                updateQuery.columnAnd("type", sync.type);
                if (sync.type == 3 || sync.type == 4) {
                    updateQuery.columnAnd("data", sync.data);
                }
                updateQuery.execute();
            }
        }
    }

    @Override
    protected String getDatabaseName() {
        return "contacts2.db";
    }
}
