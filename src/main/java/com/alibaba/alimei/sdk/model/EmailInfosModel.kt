/*
 * Converts a gateway EmailInfos into EmailInfoModel entries and queries them for user uids and for
 * any entry that is not a user mail.
 */
package com.alibaba.alimei.sdk.model

import com.alibaba.alimei.restfulapi.response.data.gateway.EmailInfos

data class EmailInfosModel(
    var infoModels: MutableList<EmailInfoModel>
) {
    /**
     * A null infos list leaves infoModels empty.
     */
    constructor(emailInfos: EmailInfos) : this(ArrayList<EmailInfoModel>()) {
        emailInfos.infos?.forEach {
            this.infoModels.add(EmailInfoModel(it))
        }
    }

    fun getUserUidList(): List<String> {
        val userUidList = ArrayList<String>()
        infoModels.forEach {
            if (it.isUserMail()) {
                val userUid = it.getUserUid()
                if (userUid != null) {
                    userUidList.add(userUid)
                }
            }
        }
        return userUidList
    }

    fun hasExteralOrGroupMail(): Boolean {
        infoModels.forEach {
            // Any non-USER type, null included, returns true at once.
            if (!it.isUserMail()) {
                return true
            }
        }
        return false
    }
}
