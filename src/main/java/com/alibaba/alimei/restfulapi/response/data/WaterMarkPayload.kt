/*
 * Gson-mapped watermark settings: which user fields to show, plus density, rotation and custom
 * text.
 */
package com.alibaba.alimei.restfulapi.response.data

import com.google.gson.annotations.SerializedName

class WaterMarkPayload {
    @SerializedName("showDepartment")
    var showDepartment = false

    @SerializedName("showEmail")
    var showEmail = false

    @SerializedName("showEmployeeId")
    var showEmployeeId = false

    @SerializedName("showMobilePhone")
    var showMobilePhone = false

    @SerializedName("showName")
    var showName = false

    @SerializedName("showTime")
    var showTime = false

    /**
     * Gson calls the no-arg constructor, so density 5 and rotation 45 stay when the JSON lacks
     * them.
     */
    @SerializedName("density")
    var density = 5

    @SerializedName("rotation")
    var rotation = 45

    @SerializedName("customText")
    var customText = ""


}
