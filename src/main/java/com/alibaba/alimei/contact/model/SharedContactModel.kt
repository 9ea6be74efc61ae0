package com.alibaba.alimei.contact.model

/**
 * Email is the only non-null text field; every other string may be null, and times stay unparsed
 * strings.
 */
data class SharedContactModel(
    // 联系人id
    val id: String?,
    // 联系人名字
    val name: String?,
    // 联系人所在文件夹id
    val folderId: String?,
    // 主email
    val email: String,
    // 联系人工作电话
    val workPhone: String?,
    // 联系人电话
    val phone: String?,
    // 联系人地址
    val homeAddress: String?,
    // 联系人创建时间
    val createdTime: String?,
    // 联系人最后修改时间
    val modifiedTime: String?,
    // 联系人公司名称
    val companyName: String?,
    // 联系人job title
    val jobTitle: String?,
    // 工作地址
    val workAddress: String?,
    // folder路径
    val folderPath: String?,
    val nickname: String?,
    val manager: String?,
    val info: String?,
    val isHidden: Boolean

)
