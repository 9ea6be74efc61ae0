/*
 * Maps the contact_category table: an autoincrement primary key, a category name, its categoryId
 * string and the owning account key, in columnOrder 0 to 3.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = "contact_category")
public class ContactCategories extends TableEntry {

    @Column(name = "_id", isPrimaryKey = true, isAutoincrement = true, columnOrder = 0)
    public long id;

    @Column(name = "name", columnOrder = 1)
    public String name;

    @Column(name = "category_id", columnOrder = 2)
    public String categoryId;

    @Column(name = "account_key", columnOrder = 3)
    public long accountKey;

}
