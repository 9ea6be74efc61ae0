/*
 * Top-level Gson response wrapping the per-scheduleId entries; the list may be null.
 */
package com.alibaba.alimei.restfulapi.response.data.calendar

import com.google.gson.annotations.SerializedName

data class ScheduleResult(
    @SerializedName("scheduleInformations")
    val scheduleInformations: List<ScheduleInfos>?
)
