/*
 * Supplies no watermark data: the organization info and the switch scope model are always null,
 * whatever account name it gets.
 */
package app.display

import com.alibaba.alimei.sdk.displayer.AbsWaterMarkDisplayer
import com.alibaba.alimei.sdk.model.UserOrgInfoModel
import com.alibaba.alimei.sdk.model.WaterMarkSwitchScopeModel

class WaterMarkDisplayer protected constructor(accountName: String?) : AbsWaterMarkDisplayer(accountName) {
    override val userOrgInfoModel: UserOrgInfoModel?
        get() = null

    override val waterMarkSwitchScopeModel: WaterMarkSwitchScopeModel?
        get() = null
}
