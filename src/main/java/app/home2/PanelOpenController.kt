/*
 * Lays out MainActivity for the open-panel mode. A configuration change clears drawer-first, hides
 * the resize view, resets the auto window layout and empties the left add container. It then posts
 * a start-panel check, which routes to onHide or onShow. Both reuse onFontScaleChanged to size the
 * left container. getLayoutMode also subtracts the menu container while the start panel is open.
 */
package app.home2

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.lifecycle.LifecycleOwner
import com.alibaba.alimei.lanucher.activity.MainActivity
import com.alibaba.android.dingtalk.widget.DrawerPanelWrapperLayout

class PanelOpenController : DrawerListener() {

    override fun onConfigurationChanged(owner: LifecycleOwner?, newConfig: Configuration?) {
        val activity = owner as MainActivity

        activity.drawerLayout?.setDrawerFirst(false)
        activity.tabContainer?.visibility = View.VISIBLE
        activity.resizeLayout?.visibility = View.GONE

        activity.autoWindowLayout?.resetLayout()

        // All children are removed before hiding, so no earlier left-window content remains; a new
        // layout and redraw are then requested.
        activity.windowLeftAddContainer?.removeAllViews()
        activity.windowLeftAddContainer?.visibility = View.GONE

        activity.windowLeftAddContainer?.requestLayout()
        activity.windowLeftAddContainer?.invalidate()

        activity.drawerLayout?.let { wrapper ->
            wrapper.post { updatePanelState(wrapper, this, owner) }
        }
    }

    override fun getLayoutMode(owner: LifecycleOwner?): Int {
        val activity = owner as MainActivity
        var width = activity.resources.displayMetrics.widthPixels

        activity.tabContainer?.apply {
            // An unmeasured container is measured with unspecified specs, so its wanted width can
            // be subtracted.
            if (measuredWidth <= 0) {
                measure(0, 0)
            }
            width -= measuredWidth
            (layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                width = width - leftMargin - rightMargin
            }
        }

        // Example with no margins: a 1080 px screen, a 120 px tab and a 300 px menu give 660 when
        // the panel is open, and 960 when it is closed.
        if (activity.drawerLayout?.isPanelOpen(GravityCompat.START) == true) {
            activity.menuContainer?.apply {
                if (measuredWidth <= 0) {
                    measure(0, 0)
                }
                width -= measuredWidth
                (layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                    width = width - leftMargin - rightMargin
                }
            }
        }
        return width
    }

    override fun onFontScaleChanged(owner: LifecycleOwner?, scale: Float) {
        val activity = owner as MainActivity
        val hostActivity = owner as Activity
        // Without an autoWindowLeftContainer nothing is resized. No measure call is made here, so
        // the widths come from the last layout pass.
        activity.autoWindowLeftContainer?.let { wrapper ->
            val params = wrapper.layoutParams
            var width = hostActivity.application.resources.displayMetrics.widthPixels

            activity.tabContainer?.apply {
                width -= measuredWidth
                (layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                    width = width - leftMargin - rightMargin
                }
            }

            // Only the given fraction of the menu's width is taken away
            activity.menuContainer?.apply {
                // Same example: scale 1 gives 660, 0.5 gives 810 and 0 gives 960. The menu margins
                // are subtracted at every scale.
                width -= (measuredWidth * scale).toInt()
                (layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                    width = width - leftMargin - rightMargin
                }
            }

            params.width = width
            wrapper.post { wrapper.requestLayout() }
        }
    }

    override fun onShow(owner: LifecycleOwner?) {
        // Panel closed: a scale of 0 removes no menu width.
        onFontScaleChanged(owner, 0f)
    }

    override fun onHide(owner: LifecycleOwner?) {
        // Panel open: a scale of 1 removes the full menu width.
        onFontScaleChanged(owner, 1f)
    }

    companion object {

        private fun updatePanelState(
            wrapper: DrawerPanelWrapperLayout,
            controller: PanelOpenController,
            owner: LifecycleOwner?
        ) {
            // Only a true result counts as open; false or null calls onShow.
            if (wrapper.isPanelOpen(GravityCompat.START) == true) {
                controller.onHide(owner)
            } else {
                controller.onShow(owner)
            }
        }
    }
}
