/*
 * Pairs a department's id with its name, both non-null strings.
 */
package com.alibaba.alimei.contact.model

data class DepartmentChainInfoModel(
    val id: String, //部门id
    val name: String //部门名称
)
