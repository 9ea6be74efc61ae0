package com.alibaba.alimei.sdk.db.frequentcontacts.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;

/**
 * One address an account has written to or received from (table frequent_contact in
 * EmailProvider.db): how often and when it was last used, and its display name with the name's
 * pinyin, so that address search matches Chinese names by their spelling or initials.
 */
@Table(name = "frequent_contact")
public class FrequentContactEntry extends TableEntry {

    @Table.Column(name = "_id", columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long id = -1;

    @Table.Column(name = "account_id", columnOrder = 1)
    public String accountId;

    @Table.Column(name = "mail_address", index = true, indexName = "idx_frequent_contact_address", columnOrder = 2)
    public String mailAddress;

    @Table.Column(name = "display_name", columnOrder = 3)
    public String displayName;

    @Table.Column(name = "pin_yin_all", columnOrder = 4)
    public String pinyinAll;

    @Table.Column(name = "pin_yin_initial", columnOrder = 5)
    public String pinyinInitial;

    @Table.Column(name = "modify_time", columnOrder = 6)
    public long modifyTime;

    @Table.Column(name = "use_count", columnOrder = 7)
    public int useCount;
}
