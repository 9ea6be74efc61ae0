/*
 * Picks the sheet height by orientation: full height in landscape and expandable in portrait. All
 * other container behaviour is inherited.
 */
package com.alibaba.dingtalk.feedback.widget.dialog

import com.alibaba.dingtalk.feedback.utils.WindowUtils

/**
 * 支持横竖屏切换的BottomSheetDialog，提供一些基本设置
 */

abstract class AbstractBottomSheetDialogContainerFragment :
    AbstractFixedThemeBottomSheetDialogContainerFragment() {

    override fun getHeightState(): Int {
        return if (WindowUtils.isLandScape(activity)) HEIGHT_STATE_FULL else HEIGHT_STATE_EXPAND
    }

}
