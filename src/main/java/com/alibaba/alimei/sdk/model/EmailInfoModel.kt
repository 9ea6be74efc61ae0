/*
 * Wraps a gateway EmailInfo, converting nested user and group into their models; null parts stay
 * null.
 */
package com.alibaba.alimei.sdk.model

import com.alibaba.alimei.restfulapi.response.data.gateway.EmailInfo

data class EmailInfoModel (
    var type: String?,
    var user: EmailUserModel?,
    var group: GroupMailInfoModel?,
    var email: String?
){
    constructor(emailInfo: EmailInfo) : this(
        emailInfo.type,
        if (emailInfo.user != null) EmailUserModel(emailInfo.user!!) else null,
        if (emailInfo.group != null) GroupMailInfoModel(emailInfo.group!!) else null,
        emailInfo.email
    )

    fun getUserUid() = user?.id

    /**
     * Compares to the constant name USER; a null type gives false.
     */
    fun isUserMail() = type == EmailTypeModel.USER.toString()
}
