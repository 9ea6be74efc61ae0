/*
 * Maps rows of the contact_extends table, a name, value and flag record tied to an account and a
 * contact by two long keys. Unlike the other entries, it declares its column-name constants on
 * itself, and its @Table annotation reads TABLE_NAME from this same class.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = ContactExtendEntry.TABLE_NAME)
public class ContactExtendEntry extends TableEntry {

    public static final String ID = "_id";

    public static final String ACCOUNT_KEY = "accountKey";

    public static final String CONTACT_KEY = "contactKey";

    public static final String NAME = "_name";

    public static final String FLAG = "_flag";

    public static final String VALUE = "_value";

    public static final String TABLE_NAME = "contact_extends";

    @Column(name = ID , columnOrder = 0,isAutoincrement = true,isPrimaryKey = true)
    public long _id;
    /**
     * accountKey and contactKey are both declared with index = true, so lookups by either key can
     * use an index.
     */
    @Column(name = ACCOUNT_KEY,columnOrder = 1,index = true)
    public long accountKey;
    @Column(name = CONTACT_KEY,columnOrder = 2,index = true)
    public long contactKey;
    @Column(name = NAME,columnOrder = 3)
    public String name;
    @Column(name = VALUE,columnOrder = 4)
    public String value;
    @Column(name = FLAG,columnOrder = 5)
    public int flag;

}
