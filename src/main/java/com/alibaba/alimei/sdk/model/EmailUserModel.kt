/*
 * Holds a user's mail profile taken from a gateway EmailUser as a mutable data class, so equality,
 * hashing and toString cover all thirteen properties.
 */
package com.alibaba.alimei.sdk.model

import com.alibaba.alimei.restfulapi.response.data.gateway.AvatarInfo
import com.alibaba.alimei.restfulapi.response.data.gateway.EmailUser

data class EmailUserModel(
    var id: String?,
    var email: String?,
    var emailAliases: List<String>?,
    var name: String?,
    var nickname: String?,
    var employeeNo: String?,
    var jobTitle: String?,
    var workLocation: String?,
    var officeLocation: String?,
    var departmentIds: List<String>?,
    var type: String?,
    var status: String?,
    var avatar: AvatarInfo?
) {
    /**
     * Arguments are positional and most are String?, so swapping two of them would still compile;
     * keep this order matched to the primary constructor.
     */
    constructor(user: EmailUser) : this(user.id, user.email, user.emailAliases, user.name, user.nickname, user.employeeNo, user.jobTitle, user.workLocation, user.officeLocation, user.departmentIds, user.type, user.status, user.avatar)

}
