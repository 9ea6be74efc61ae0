package com.alibaba.alimei.contact.model

/**
 * All four fields are non-null, and createdTime is kept as a String, not a number.
 */
data class DepartmentInfoModel(
    val id: String, //部门id
    val name: String, //部门名称
    val parentId: String, //父部门id
    val createdTime: String//创建时间
)
