/*
 * Base displayer for user organisation info with empty load and release; subclasses expose the org
 * info and the watermark switch scope, either of which may be null.
 */
package com.alibaba.alimei.sdk.displayer

import com.alibaba.alimei.framework.displayer.Displayer
import com.alibaba.alimei.sdk.model.UserOrgInfoModel
import com.alibaba.alimei.sdk.model.WaterMarkSwitchScopeModel

abstract class AbsWaterMarkDisplayer(displayerId: String?) :
        Displayer<UserOrgInfoModel>(displayerId) {
    override fun onRelease() {
    }

    override fun executeLoad() {
    }

    abstract val userOrgInfoModel: UserOrgInfoModel?
    abstract val waterMarkSwitchScopeModel: WaterMarkSwitchScopeModel?
}
