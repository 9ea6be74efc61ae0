/*
 * Blocks hiding the orientation-aware sheet by dragging: once the parent has set the callback and
 * peek height, it turns off hideability.
 */
package com.alibaba.dingtalk.feedback.widget.dialog

import com.alibaba.dingtalk.feedback.utils.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * 支持横竖屏切换、不可手势滑动关闭的BottomSheetDialog
 */
abstract class AbstractNoFlingBottomSheetDialogContainerFragment : AbstractBottomSheetDialogContainerFragment() {

    override fun initDialogSetting() {
        super.initDialogSetting()
        val bottomSheetView = ViewUtils.getBottomSheetView(this, view)
        if (bottomSheetView != null) {
            val behavior: BottomSheetBehavior<*>? = ViewUtils.getBottomSheetBehavior(bottomSheetView)
            // With hideable false, the parent's onSlide check can never hide the sheet.
            behavior?.isHideable = false
        }
    }
}
