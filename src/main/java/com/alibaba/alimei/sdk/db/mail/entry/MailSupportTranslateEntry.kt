/*
 * ORM entity for the mail_support_translate table, with account_name indexed under
 * account_name_index. The columnOrder values run opposite to declaration order, so language is
 * column 1.
 */
package com.alibaba.alimei.sdk.db.mail.entry

import com.alibaba.alimei.sdk.db.mail.MailTableEntry
import com.alibaba.alimei.orm.annotation.Table

@Table(name = "mail_support_translate")
class MailSupportTranslateEntry : MailTableEntry() {
    @Table.Column(name = "account_name", columnOrder = 4, index = true, indexName = "account_name_index")
    var accountName: String? = null

    @Table.Column(name = "last_req_time", columnOrder = 3)
    var lastReqTime: Long = 0

    @Table.Column(name = "name", columnOrder = 2)
    var name: String? = null

    @Table.Column(name = "language", columnOrder = 1)
    var language: String? = null
}
