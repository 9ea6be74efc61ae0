/*
 * Maps the MailContentScale table: per mail server id, a type code and a content string; the table
 * and column literals equal the constants in MailContentScaleColumns.
 */
package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;

@Table(name = "MailContentScale")
public class MailContentScale extends MailTableEntry {

    @Column(name = "mailServerId", columnOrder = 1)
    public String mailServerId;

    @Column(name = "type", columnOrder = 2)
    public int type;

    @Column(name = "content", columnOrder = 3)
    public String content;

}
