/*
 * Watches global layouts of the activity window and lowers the content list's maximum height by
 * the gap between the screen bottom and the bottom of the visible frame, such as the space a soft
 * keyboard takes. The layout listener records the gap in mDiff and schedules the runnable, which
 * applies it as a negative maxHeightDelta. init registers the listener, and the disable and enable
 * methods remove and re-add it.
 */
package com.alibaba.dingtalk.feedback

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.alibaba.dingtalk.feedback.widget.MaxHeightRecyclerView

/**
 * 根据窗口可见区域调整 content view 的最大高度，防止 content view 超出屏幕顶部
 */
internal class ForceContentNotExceedScreenTopKeyboardManager(
    private val act: Activity,
    private val contentView: MaxHeightRecyclerView
) {

    private val decorView: View = act.window.decorView
    private var forceLayoutNotOverScreenHandler: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()
            act.window.decorView.getWindowVisibleDisplayFrame(r)
            val screenHeight = act.window.decorView.context.resources.displayMetrics.heightPixels
            // For example, a 2400-pixel screen whose visible frame ends at 1600 gives 800, which
            // is later applied as a delta of -800.
            val diff = screenHeight - r.bottom

            if (diff != 0) {
                // 可见区域底部与屏幕底部不一致
                if (mDiff != diff) {
                    // 延迟调整 content view 的最大高度
                    mDiff = diff
                    // Cancelling the pending runnable before posting means only the last change
                    // within 100 ms takes effect; the runnable reads mDiff when it runs.
                    FeedbackDepRegistry.baseDep.mainLooperHandler.removeCallbacks(mSetMaxHeightDeltaRunnable)
                    FeedbackDepRegistry.baseDep.mainLooperHandler.postDelayed(mSetMaxHeightDeltaRunnable, 100)
                }
            } else {
                // 可见区域底部与屏幕底部一致
                if (mDiff != 0) {
                    // 延迟调整 content view 的最大高度
                    mDiff = 0
                    FeedbackDepRegistry.baseDep.mainLooperHandler.removeCallbacks(mSetMaxHeightDeltaRunnable)
                    FeedbackDepRegistry.baseDep.mainLooperHandler.postDelayed(mSetMaxHeightDeltaRunnable, 100)
                }
            }
        }
    }
    private var mDiff: Int = 0
    private val mSetMaxHeightDeltaRunnable: Runnable = object : Runnable{
        override fun run() {
            contentView.maxHeightDelta = -mDiff
        }
    }

    init {
        val vto = decorView.viewTreeObserver
        vto.addOnGlobalLayoutListener(forceLayoutNotOverScreenHandler)
    }

    fun disableForcingContentNotExceedScreenTop() {
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(forceLayoutNotOverScreenHandler)
    }

    /**
     * init already registers the listener, so this pairs with an earlier disable call.
     */
    fun enableForcingContentNotExceedScreenTop() {
        decorView.viewTreeObserver.addOnGlobalLayoutListener(forceLayoutNotOverScreenHandler)
    }
}
