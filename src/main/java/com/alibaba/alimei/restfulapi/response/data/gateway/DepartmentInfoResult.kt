/*
 * Pairs a nullable DepartmentInfo list with a total that is read from its own JSON key rather than
 * from the list's size.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class DepartmentInfoResult(
    @SerializedName("departments") val departments: List<DepartmentInfo>?,
    @SerializedName("total") val total: Int,
)
