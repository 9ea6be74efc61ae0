/*
 * Wraps a non-null list of DepartmentChainInfoModel entries, each an id and name.
 */
package com.alibaba.alimei.contact.model

data class DepartmentChainModelResult(
    val departments: List<DepartmentChainInfoModel>
)
