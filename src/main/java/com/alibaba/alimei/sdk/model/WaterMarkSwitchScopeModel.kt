package com.alibaba.alimei.sdk.model

/**
 * The watermark switch and its display settings (from the server's watermark payload).
 */
class WaterMarkSwitchScopeModel {

    var isOn: Boolean = false

    var densitity: Int = 5

    var rotation: Int = 45

    var showName: Boolean = false

    var showEmployeeId: Boolean = false

    var showDepartment: Boolean = false

    var showTime: Boolean = false

    var customText: String? = null

    var showEmail: Boolean = false

    var showMobilePhone: Boolean = false
}
