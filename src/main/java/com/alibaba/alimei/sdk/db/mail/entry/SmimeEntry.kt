/*
 * ORM entity for the smime table. Each row stores one certificate's details for an account and
 * alias, with dates, subjects and domains kept as plain strings and its capabilities as booleans.
 */
package com.alibaba.alimei.sdk.db.mail.entry

import com.alibaba.alimei.sdk.db.mail.MailTableEntry
import com.alibaba.alimei.orm.annotation.Table

@Table(name = "smime")
class SmimeEntry : MailTableEntry() {
    /**
     * account_name and account_alias share the index group smime_account_index, so lookups by
     * account and alias together are indexed. The grouping does not by itself make rows unique.
     */
    @Table.Column(name = "account_name", indexGroups = ["smime_account_index"], columnOrder = 1)
    var accountName: String? = null

    @Table.Column(name = "account_alias", indexGroups = ["smime_account_index"], columnOrder = 2)
    var accountAlias: String? = null

    @Table.Column(name = "cert_identity", columnOrder = 3)
    var identity: String? = null

    @Table.Column(name = "status", columnOrder = 4)
    var status: String? = null

    @Table.Column(name = "status_desc", columnOrder = 5)
    var statusDesc: String? = null

    @Table.Column(name = "subject", columnOrder = 6)
    var subject: String? =
        null

    @Table.Column(name = "issuer", columnOrder = 7)
    var issuer: String? =
        null

    @Table.Column(name = "notBefore", columnOrder = 8)
    var notBefore: String? =
        null

    @Table.Column(name = "notAfter", columnOrder = 9)
    var notAfter: String? =
        null

    @Table.Column(name = "intermediateSubjects", columnOrder = 10)
    var intermediateSubjects: String? =
        null

    @Table.Column(name = "domains", columnOrder = 11)
    var domains: String? =
        null

    @Table.Column(name = "uploadTime", columnOrder = 12)
    var uploadTime: String? =
        null

    @Table.Column(name = "subjectCN", columnOrder = 13)
    var subjectCN: String? =
        null

    @Table.Column(name = "issuerCN", columnOrder = 14)
    var issuerCN: String? =
        null

    @Table.Column(name = "intermediateSubjectsCN", columnOrder = 15)
    var intermediateSubjectsCN: String? =
        null

    /**
     * The capability flags default to false, so a row written without them reads as unable to sign
     * or encrypt and not active.
     */
    @Table.Column(name = "signEnable", columnOrder = 16)
    var signEnable: Boolean = false


    @Table.Column(name = "encryptEnable", columnOrder = 17)
    var encryptEnable: Boolean = false


    @Table.Column(name = "isActive", columnOrder = 18)
    var isActive: Boolean = false
}
