package com.alibaba.alimei.sdk.model

import com.alibaba.alimei.framework.model.Identifiable

/**
 * The current user's organisation data (the UserOrgInfo table's row) that the watermark shows.
 */
class UserOrgInfoModel : Identifiable {

    /**
     * One model per account, so every instance reports the same id, 0.
     */
    override fun getId(): Long {
        return 0L
    }

    var accountName: String? = null

    var name: String? = null

    var departmentName: String? = null

    var mobile: String? = null

    var workNo: String? = null
}
