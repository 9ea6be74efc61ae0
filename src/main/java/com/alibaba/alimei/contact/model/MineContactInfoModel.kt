package com.alibaba.alimei.contact.model

/**
 * A person of the organisation directory (the own entry or a department member). The fields may
 * be null when the null-safe downgrade switch is on.
 */
data class MineContactInfoModel(
    val departmentIds: List<String>?,
    val email: String?,
    val emailAliases: List<String>?,
    val employeeNo: String?,
    val id: String?,
    val jobTitle: String?,
    val name: String?,
    val alias: String?,
    val officeLocation: String?,
    val status: String?,
    val type: String?,
    val workLocation: String?
)
