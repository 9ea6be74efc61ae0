/*
 * Rearranges MainActivity when the configuration changes, for the closed-panel layout. The drawer
 * is marked drawer-first, the tab and resize views are shown, the tab views move into the right
 * container, and the left add container is hidden. A posted check of the start panel then calls
 * onHide or onShow. getLayoutMode returns the screen width left after the tab container and its
 * horizontal margins.
 */
package app.home2

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.lifecycle.LifecycleOwner
import com.alibaba.alimei.lanucher.activity.MainActivity
import com.alibaba.android.dingtalk.widget.DrawerPanelWrapperLayout

class PanelCloseController : DrawerListener() {

    override fun onConfigurationChanged(owner: LifecycleOwner?, newConfig: Configuration?) {
        val activity = owner as MainActivity

        activity.drawerLayout?.setDrawerFirst(true)
        activity.tabContainer?.visibility = View.VISIBLE
        activity.resizeLayout?.visibility = View.VISIBLE

        activity.autoWindowLayout?.let {
            val width = it.leftWindowWidth
            activity.autoWindowLayout?.setLeftScreenWidth(width)
        }

        activity.autoWindowRightContainer?.run {
            // Each tab is detached from its current parent first, because a view that still has a
            // parent cannot be added to another. The list is then cleared, so the same tabs are
            // not moved again on a later change.
            for (tab in activity.tabViews) {
                (tab.parent as? ViewGroup)?.removeView(tab)
                addView(tab)
            }
            activity.tabViews.clear()
        }

        activity.windowLeftAddContainer?.visibility = View.GONE

        // Posting runs the panel check on a later turn of the UI thread, after the view changes
        // above.
        activity.drawerLayout?.let { wrapper ->
            wrapper.post {
                updatePanelState(wrapper, this, owner)
            }
        }
    }

    override fun getLayoutMode(owner: LifecycleOwner?): Int {
        val activity = owner as MainActivity
        // Example: a 1080 px screen and a 120 px tab container with 16 px left and right margins
        // give 1080 - 120 - 16 - 16 = 928.
        var width = activity.application.resources.displayMetrics.widthPixels

        activity.tabContainer?.apply {
            // measure(0, 0) passes unspecified specs, so a container not yet laid out still
            // reports the width it wants.
            if (measuredWidth <= 0) {
                measure(0, 0)
            }
            width -= measuredWidth
            (layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                width = width - leftMargin - rightMargin
            }
        }
        return width
    }

    override fun onFontScaleChanged(owner: LifecycleOwner?, scale: Float) {

    }

    override fun onShow(owner: LifecycleOwner?) {
    }

    override fun onHide(owner: LifecycleOwner?) {

    }

    companion object {

        private fun updatePanelState(
            wrapper: DrawerPanelWrapperLayout,
            controller: PanelCloseController,
            owner: LifecycleOwner?
        ) {
            // Only a true result counts as open and calls onHide; false or null calls onShow.
            if (wrapper.isPanelOpen(GravityCompat.START) == true) {
                controller.onHide(owner)
            } else {
                controller.onShow(owner)
            }
        }
    }
}
