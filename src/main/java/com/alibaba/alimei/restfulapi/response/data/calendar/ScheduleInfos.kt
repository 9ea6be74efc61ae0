/*
 * Gson-mapped schedule for one scheduleId, holding an error string and its time items.
 */
package com.alibaba.alimei.restfulapi.response.data.calendar

import com.google.gson.annotations.SerializedName

data class ScheduleInfos(
        @SerializedName("scheduleId")
        val scheduleId: String?,
        @SerializedName("error")
        val error: String?,
        @SerializedName("scheduleItems")
        val scheduleItems: List<ScheduleItems>
)
