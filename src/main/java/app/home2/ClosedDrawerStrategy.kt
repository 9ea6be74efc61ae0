/*
 * Puts MainActivity into the drawer-first arrangement. The tab strip and its divider are hidden.
 * Every tab view, plus whatever the right auto-window container holds, is re-parented into the
 * left add container. The activity's tabViews list carries these views between this strategy and
 * DrawerWidthStrategy, which moves them back.
 */
package app.home2

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.alibaba.alimei.lanucher.activity.MainActivity

class ClosedDrawerStrategy : DrawerListener() {

    override fun onConfigurationChanged(owner: LifecycleOwner?, newConfig: Configuration?) {
        val activity = owner as MainActivity
        activity.drawerLayout?.setDrawerFirst(true)
        activity.tabContainer?.visibility = View.GONE
        activity.tabDivider?.visibility = View.GONE
        // Each view is detached from its current parent first, because addView rejects a child
        // that already has one.
        activity.tabViews.forEach { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            activity.windowLeftAddContainer?.addView(view)
        }

        activity.autoWindowRightContainer?.let { container ->
            val length = container.childCount
            // Children are copied out before removeAllViews, so the index loop stays valid and
            // each view has no parent when it is re-added.
            val tabViews = ArrayList<View>()
            for (i in 0 until length) {
                activity.autoWindowRightContainer?.getChildAt(i)?.let {
                    tabViews.add(it)
                }
            }
            activity.autoWindowRightContainer?.removeAllViews()
            tabViews.forEach { view->
                activity.windowLeftAddContainer?.addView(view)
            }
            // Recording them in tabViews lets DrawerWidthStrategy find and return them later.
            activity.tabViews.addAll(tabViews)
        }

        activity.windowLeftAddContainer?.apply {
            if (childCount > 0) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // Posted, so the remeasure runs on a later turn of the UI thread rather than in the middle
        // of these view moves.
        activity.autoWindowLayout?.post {
            remeasureAutoWindow(owner)
        }
    }

    override fun getLayoutMode(owner: LifecycleOwner?): Int {
        return 0
    }

    override fun onFontScaleChanged(owner: LifecycleOwner?, scale: Float) {
    }

    override fun onShow(owner: LifecycleOwner?) {
    }

    override fun onHide(owner: LifecycleOwner?) {
    }

    companion object {

        @JvmStatic
        private fun remeasureAutoWindow(owner: LifecycleOwner?) {
            (owner as MainActivity).autoWindowLayout?.let { layout ->
                layout.measure(0, 0)
                // Measuring with spec 0 (UNSPECIFIED) gives the layout its natural size before
                // resetLayout runs.
                layout.resetLayout()
            }
        }
    }
}
