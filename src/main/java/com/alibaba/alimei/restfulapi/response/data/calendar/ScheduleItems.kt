/*
 * One schedule slot: a status string with start and end times, each nullable.
 */
package com.alibaba.alimei.restfulapi.response.data.calendar

import com.google.gson.annotations.SerializedName

data class ScheduleItems(
        @SerializedName("status")
        val status: String?,
        @SerializedName("startTime")
        val startTime: ScheduleTime?,
        @SerializedName("endTime")
        val endTime: ScheduleTime?
)
