/*
 * Holds a nullable list of DepartmentInfoModel entries beside a non-null Int total.
 */
package com.alibaba.alimei.contact.model

data class DepartmentInfoModelResult(
        val departments: List<DepartmentInfoModel>?,
        val total: Int
)
