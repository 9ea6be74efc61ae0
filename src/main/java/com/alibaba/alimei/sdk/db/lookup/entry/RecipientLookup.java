package com.alibaba.alimei.sdk.db.lookup.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

/**
 * A recipient seen in an account's mail, for address completion (recipient_lookup.db). key is
 * "name:address", lookup the normalized name that completion matches against.
 */
@Table(name = "recipient_lookup")
public class RecipientLookup extends TableEntry {

    @Column(name = "_id", columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long mId = -1;

    @Column(name = "account", columnOrder = 1)
    public String account;

    @Column(name = "email", columnOrder = 2)
    public String email;

    @Column(name = "name", columnOrder = 3)
    public String name;

    @Column(name = "key", columnOrder = 4)
    public String key;

    @Column(name = "lookup", columnOrder = 5)
    public String lookup;
}
