/*
 * Wraps a departments list of DepartmentChainInfo that is nullable, so callers must handle null.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class DepartmentChainResult(
    @SerializedName("departments") val departments: List<DepartmentChainInfo>?
)
