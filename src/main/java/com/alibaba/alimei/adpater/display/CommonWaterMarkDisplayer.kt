/*
 * Watermark displayer whose switch-scope and user-org models are always null, so the base class
 * gets no scope or organization data from it.
 */
package com.alibaba.alimei.adpater.display

import com.alibaba.alimei.sdk.displayer.AbsWaterMarkDisplayer
import com.alibaba.alimei.sdk.model.UserOrgInfoModel
import com.alibaba.alimei.sdk.model.WaterMarkSwitchScopeModel

class CommonWaterMarkDisplayer(accountName: String?) : AbsWaterMarkDisplayer(accountName) {
    override val waterMarkSwitchScopeModel: WaterMarkSwitchScopeModel?
        get() = null

    override val userOrgInfoModel: UserOrgInfoModel?
        get() = null
}
