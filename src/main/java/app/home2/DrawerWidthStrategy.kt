/*
 * Keeps resizeLayout as wide as the screen width left over once the tab strip, the open start
 * drawer panel and the left auto-window container are taken out. A configuration change restores
 * the tab strip and moves the views in the shared tabViews list back into the right auto-window
 * container. It then posts a drawer-state check whose branches both recompute the width through
 * updateLayoutWidth. Font-scale changes redo the subtraction with the menu width scaled, and
 * getLayoutMode returns a similar width that leaves the left container out.
 */
package app.home2

import android.app.Activity
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.alibaba.alimei.lanucher.activity.MainActivity
import com.alibaba.android.dingtalk.widget.DrawerPanelWrapperLayout

class DrawerWidthStrategy : DrawerListener() {

    /**
     * 根据当前状态重新给 resizeLayout 设置宽度
     */
    private fun updateLayoutWidth(owner: LifecycleOwner?) {
        val activity = owner as MainActivity
        val layoutWidth = calcContentWidth(owner)

        // If resizeLayout has no layout params nothing changes; requestLayout is what makes the
        // new width take effect on the next layout pass.
        activity.resizeLayout?.layoutParams?.width = layoutWidth
        activity.resizeLayout?.requestLayout()
        activity.resizeLayout?.invalidate()
    }

    /**
     * 根据当前状态重新计算出 resizeLayout 的宽度
     */
    private fun calcContentWidth(owner: LifecycleOwner?): Int {
        val activity = owner as MainActivity
        // 最终需要重新设置的宽度
        val fixedWidth: Int

        // 总宽度
        var totalWidth = activity.application.resources.displayMetrics.widthPixels

        // tabContainer 的宽度，要减去
        activity.tabContainer?.let { view ->
            if (view.measuredWidth <= 0) {
                // A view not yet laid out reports width 0, so it is measured with spec 0
                // (UNSPECIFIED) to get its natural width; a view already measured keeps its last
                // size.
                view.measure(0, 0)
            }
            totalWidth -= view.measuredWidth
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                // Horizontal margins are subtracted as well, but only when the params carry
                // margins.
                totalWidth = totalWidth - leftMargin - rightMargin
            }
        }

        // 导航的宽度，只有展开的时候才需要考虑
        if (activity.drawerLayout?.isPanelOpen(Gravity.START) == true) {
            activity.menuContainer?.let { view ->
                if (view.measuredWidth <= 0) {
                    view.measure(0, 0)
                }
                totalWidth -= view.measuredWidth
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    totalWidth = totalWidth - leftMargin - rightMargin
                }
            }
        }

        // autoWindowLeftContainer 的宽度，要减去
        activity.autoWindowLeftContainer?.let { view ->
            if (view.measuredWidth <= 0) {
                view.measure(0, 0)
            }
            totalWidth -= view.measuredWidth
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                totalWidth = totalWidth - leftMargin - rightMargin
            }
        }

        // Example: screen 1920, tab strip 80 with no margins, open menu 240 with 8 on each side,
        // left container 400 gives 1920 - 80 - 256 - 400 = 1184. The result is not clamped at
        // zero.
        fixedWidth = totalWidth

        return fixedWidth
    }

    /**
     * Runs the same subtraction as calcContentWidth but stops before the left auto-window
     * container, so the example figures there give 1584 instead of 1184.
     */
    override fun getLayoutMode(owner: LifecycleOwner?): Int {
        val activity = owner as MainActivity
        // 最终需要重新设置的宽度
        var fixedWidth: Int

        // 总宽度
        var totalWidth = activity.application.resources.displayMetrics.widthPixels

        // tabContainer 的宽度，要减去
        activity.tabContainer?.let { view ->
            if (view.measuredWidth <= 0) {
                view.measure(0, 0)
            }
            totalWidth -= view.measuredWidth
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                totalWidth = totalWidth - leftMargin - rightMargin
            }
        }

        // 导航的宽度，只有展开的时候才需要考虑
        if (activity.drawerLayout?.isPanelOpen(Gravity.START) == true) {
            activity.menuContainer?.let { view ->
                if (view.measuredWidth <= 0) {
                    view.measure(0, 0)
                }
                totalWidth -= view.measuredWidth
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    totalWidth = totalWidth - leftMargin - rightMargin
                }
            }
        }

        fixedWidth = totalWidth

        return fixedWidth
    }

    /**
     * 按 scale 调整 resizeLayout 的宽度
     */
    override fun onFontScaleChanged(owner: LifecycleOwner?, scale: Float) {
        val activity = owner as MainActivity
        val activity1 = owner as Activity
        // Unlike calcContentWidth, these views are not measured first, so an unmeasured view
        // subtracts 0. The menu is subtracted only while the start drawer is open.
        activity.resizeLayout?.let { view ->
            val layoutParam = view.layoutParams
            var totalWidth = activity1.application.resources.displayMetrics.widthPixels
            activity.tabContainer?.let { container ->
                totalWidth -= container.measuredWidth
                (container.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    totalWidth = totalWidth - leftMargin - rightMargin
                }
            }
            activity.autoWindowLeftContainer?.let { container ->
                totalWidth -= container.measuredWidth
                (container.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    totalWidth = totalWidth - leftMargin - rightMargin
                }
            }
            // takeIf drops the menu unless the start panel is open. Its measured width is
            // multiplied by scale and truncated, so 240 at scale 1.3 subtracts 312, while its
            // margins are taken unscaled.
            activity.menuContainer?.takeIf { activity.drawerLayout?.isPanelOpen(Gravity.START) == true }?.let { container ->
                totalWidth -= (container.measuredWidth * scale).toInt()
                (container.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    totalWidth = totalWidth - leftMargin - rightMargin
                }
            }
            layoutParam.width = totalWidth
            // The width is written straight into the existing params object; the posted
            // requestLayout applies it after the current pass.
            view.post(Runnable {
                view.requestLayout()
            })
        }
    }

    /**
     * Showing and hiding both just recompute the width, since calcContentWidth reads the drawer
     * state itself.
     */
    override fun onShow(owner: LifecycleOwner?) {
        updateLayoutWidth(owner)
    }

    override fun onHide(owner: LifecycleOwner?) {
        updateLayoutWidth(owner)
    }

    override fun onConfigurationChanged(owner: LifecycleOwner?, newConfig: Configuration?) {
        val activity = owner as MainActivity
        activity.drawerLayout?.setDrawerFirst(false)
        activity.tabContainer?.visibility = View.VISIBLE
        activity.tabDivider?.visibility = View.VISIBLE

        activity.autoWindowLayout?.let {
            val leftWindowWidth = it.leftWindowWidth
            activity.autoWindowLayout?.setLeftScreenWidth(leftWindowWidth)
        }

        activity.autoWindowRightContainer?.let { container ->
            activity.tabViews.forEach { view ->
                (view.parent as? ViewGroup)?.removeView(view)
                container.addView(view)
            }
            // The list is emptied after the views are moved, so ClosedDrawerStrategy rebuilds it
            // from the right container's children next time.
            activity.tabViews.clear()
        }
        // 隐藏左侧的 windowLeftAddContainer
        activity.windowLeftAddContainer?.visibility = View.GONE

        activity.drawerLayout?.let {
            // Posted, so the panel state and widths are read on a later turn of the UI thread
            // rather than in the middle of the configuration change.
            it.post { refreshDrawerState(it, this, owner) }
        }
    }

    companion object {
        @JvmStatic
        private fun refreshDrawerState(
            layout: DrawerPanelWrapperLayout,
            listener: DrawerWidthStrategy,
            lifeCycle: LifecycleOwner?
        ) {
            // Both branches end in updateLayoutWidth, so choosing onHide or onShow does not change
            // the computed width here.
            if (layout.isPanelOpen(Gravity.START) == true) {
                listener.onHide(lifeCycle)
            } else {
                listener.onShow(lifeCycle)
            }
        }
    }
}
