/*
 * Maps one row of the user_org_info table to a mutable entity extending MailTableEntry, holding a
 * user's mail identity, organisation, department, contact and job details as nullable strings plus
 * an integer type. Each property is bound to its column through a Table.Column annotation that
 * also gives a column order.
 */
package com.alibaba.alimei.sdk.db.mail.entry

import com.alibaba.alimei.sdk.db.mail.MailTableEntry
import com.alibaba.alimei.orm.annotation.Table

/**
 * account_name and email both name the index group email_account_index and share column order 1,
 * while the other columns run from 2 to 14; type is the only non-null column and defaults to 0.
 */
@Table(name = "user_org_info")
class UserOrgInfoEntry : MailTableEntry() {

    /** 邮箱 用户名称 */
    @Table.Column(name = "account_name", indexGroups = ["email_account_index"], columnOrder = 1)
    var accountName: String? = null

    /** 邮箱  */
    @Table.Column(name = "email", indexGroups = ["email_account_index"], columnOrder = 1)
    var email: String? = null

    /** 用户名称  */
    @Table.Column(name = "name", columnOrder = 2)
    var name: String? = null

    /** 用户昵称  */
    @Table.Column(name = "nick_name", columnOrder = 3)
    var nickName: String? = null

    /** 显示别名  */
    @Table.Column(name = "display_alias", columnOrder = 4)
    var displayAlias: String? = null

    /** 部门ID  */
    @Table.Column(name = "department_id", columnOrder = 5)
    var departmentId: String? = null

    /** 部门名称  */
    @Table.Column(name = "department_name", columnOrder = 6)
    var departmentName: String? = null

    /** 手机号  */
    @Table.Column(name = "mobile", columnOrder = 7)
    var mobile: String? = null

    /** 分机号  */
    @Table.Column(name = "indirect_phone", columnOrder = 8)
    var indirectPhone: String? = null

    /** 联系人职位  */
    @Table.Column(name = "job_title", columnOrder = 9)
    var jobTitle: String? = null

    /** 公司ID  */
    @Table.Column(name = "company_id", columnOrder = 10)
    var companyId: String? = null

    /** 联系人公司  */
    @Table.Column(name = "company_name", columnOrder = 11)
    var companyName: String? = null

    /** 工号  */
    @Table.Column(name = "work_no", columnOrder = 12)
    var workNo: String? = null

    /** 类型  */
    @Table.Column(name = "type", columnOrder = 13)
    var type: Int = 0

    /** 用户uId  */
    @Table.Column(name = "uid", columnOrder = 14)
    var uid: String? = null

}
