/*
 * Declares the ContactSync table, whose rows record a contact operation per account: an item id,
 * an operation code, payload columns and sync-attempt bookkeeping. The public name constants feed
 * the @Column annotations, so queries written against them match the schema.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = ContactSync.TABLE_NAME)
public class ContactSync extends TableEntry {

    public static final String TABLE_NAME = "ContactSync";

    public static final String ID = "_id";         //自增ID
    public static final String ACCOUNTID = "accountId";   //邮箱对应的accountId
    public static final String ITEMID = "itemId";
    public static final String TYPE = "type";        //操作类型
    public static final String DATA = "data";
    public static final String DATA1 = "data1";       //扩展字段，存放一个布尔值
    public static final String DATA2 = "data2";       //扩展字段
    public static final String SYNCCOUNT = "synccount";   //同步次数，同步失败次数
    public static final String LASTSYNCTIME = "lastsynctime";
    public static final String EXTEND_DATA = "extend_data";

    public static final int MAX_SYNC = 10;

    /**
     * Integer codes 1 to 4 naming the contact operations; the private constructor keeps this
     * holder from being instantiated.
     */
    public static final class SyncType {
        private SyncType() {
        }

        //联系人添加或者修改
        public static final int ContactAddOrUpdate = 1;

        //联系人删除
        public static final int ContactDelete = 2;

        //添加黑名单
        public static final int ContactAddBlack = 3;

        //删除黑名单
        public static final int ContactDeleteBlack = 4;
    }

    @Column(name = ID, columnOrder = 0, isAutoincrement = true)
    public long id;

    /**
     * Indexed, so lookups filtered by account need not scan the whole table.
     */
    @Column(name = ACCOUNTID, indexName = "idx_messagesync_accountid", columnOrder = 1, index = true)
    public long accountId;

    @Column(name = ITEMID, columnOrder = 2)
    public String itemId;

    @Column(name = TYPE, columnOrder = 4)
    public int type;

    @Column(name = DATA, columnOrder = 5)
    public String data;

    @Column(name = DATA1, columnOrder = 6)
    public boolean data1;

    @Column(name = DATA2, columnOrder = 7)
    public long data2;

    /**
     * Both counters start at 0 through the column default, so a freshly inserted row reads zero
     * for each.
     */
    @Column(name = LASTSYNCTIME, defaultValue = "0", columnOrder = 8)
    public long lastsynctime;

    @Column(name = SYNCCOUNT, defaultValue = "0", columnOrder = 9)
    public int synccount;

    @Column(name = EXTEND_DATA, columnOrder = 10)
    public String extenddata;

}
