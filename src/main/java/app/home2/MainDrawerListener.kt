/*
 * Sizes the main screen's drawer panel to the screen width left beside the tab container. onShow
 * and onHide both resize the left window container through adjustDrawerWidth, and getLayoutMode
 * returns the same leftover width. onConfigurationChanged restores the default layout, then
 * reapplies sizing once the drawer has laid out. Every method casts owner to MainActivity, so a
 * null owner or any other type makes the cast throw.
 */
package app.home2

import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import androidx.lifecycle.LifecycleOwner
import com.alibaba.alimei.lanucher.activity.MainActivity

/**
 * @Description: 用于适配抽屉在主界面时，宽度的调整
 */
class MainDrawerListener : DrawerListener() {

    override fun onShow(owner: LifecycleOwner?) {
        adjustDrawerWidth(owner, 0f)
    }

    override fun onHide(owner: LifecycleOwner?) {
        adjustDrawerWidth(owner, 1f)
    }

    override fun getLayoutMode(owner: LifecycleOwner?): Int {
        val self = owner as MainActivity

        var totalWidth = self.resources.displayMetrics.widthPixels
        self.tabContainer?.let { startView ->
            if (startView.measuredWidth <= 0) {
                // An unmeasured tab container reports a width of 0. Measuring it here keeps its
                // width in the subtraction.
                startView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            }

            totalWidth -= startView.measuredWidth
            val lp = startView.layoutParams
            if (lp is MarginLayoutParams) {
                totalWidth -= (lp.leftMargin + lp.rightMargin)
            }
        }
        return totalWidth
    }

    override fun onFontScaleChanged(owner: LifecycleOwner?, oldScale: Float) {

    }

    override fun onConfigurationChanged(
        owner: LifecycleOwner?,
        newConfig: Configuration?,
    ) {
        val self = owner as MainActivity
        self.drawerLayout?.setDrawerFirst(true)
        self.tabContainer?.visibility = View.VISIBLE
        self.resizeLayout?.visibility = View.GONE
        self.autoWindowLayout?.resetLayout()
        self.windowLeftAddContainer?.removeAllViews()
        self.windowLeftAddContainer?.visibility = View.GONE
        self.windowLeftAddContainer?.requestLayout()
        self.windowLeftAddContainer?.invalidate()
        self.drawerLayout?.let { drawer ->
            drawer.post {
                if (drawer.isPanelOpen(Gravity.START) == true) {
                    onHide(owner)
                } else {
                    onShow(owner)
                }
            }
        }
    }

    private fun adjustDrawerWidth(owner: LifecycleOwner?, weight: Float) {
        val self = owner as MainActivity

        val container = self.autoWindowLeftContainer ?: return
        val lp = container.layoutParams
        var totalWidth = self.application.resources.displayMetrics.widthPixels
        self.tabContainer?.let { startView ->
            totalWidth -= startView.measuredWidth
            val startLp = startView.layoutParams
            if (startLp is MarginLayoutParams) {
                totalWidth -= (startLp.leftMargin + startLp.rightMargin)
            }
        }
        // For example, a 1080 px screen, a 200 px tab container and 16 px side margins give 1080 -
        // 200 - 32 = 848 px. Unlike getLayoutMode, an unmeasured tab container counts as 0 here.
        lp.width = totalWidth
        container.post {
            // Changing lp.width alone does not lay out the container again, so a layout request is
            // queued.
            container.requestLayout()
        }

    }

}
