/*
 * Hosts two full-size containers, a SafeDrawerLayout and a SlidingPaneExtLayout, and shows only
 * one of them at a time. The visible one is what the open, close, query and lock methods test to
 * decide which container to drive. Children added to the wrapper are moved by addView into the
 * active container. A child whose FrameLayout params carry a gravity becomes the panel view, and
 * that gravity is copied onto its DrawerLayout params. setDrawerFirst moves existing children
 * across, and slide, open and close callbacks from either container are forwarded to the
 * registered PanelListeners.
 */
package com.alibaba.android.dingtalk.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.slidingpanelayout.widget.SlidingPaneLayout

class DrawerPanelWrapperLayout : FrameLayout {
    /**
     * Created in the constructor and never replaced; its visibility (VISIBLE or GONE) is the flag
     * the public methods read to pick the active container.
     */
    private var drawerLayout: DrawerLayout? = null
    private var slidingPane: SlidingPaneExtLayout? = null

    private var panelView: View? = null
    /**
     * Defaults to START and is overwritten by each later child added with an explicit layout
     * gravity, so the last such child wins.
     */
    private var gravity = Gravity.START

    /**
     * Notified in insertion order; addPanelListener keeps entries unique.
     */
    private var listeners = ArrayList<PanelListener>()

    /**
     * Decides which container addView puts new children into; starting true means children
     * inflated from XML go into the drawer.
     */
    private var drawerMode = true
    /**
     * 是以侧滑为主，还是以左右折为主
     *
     * 默认是以侧滑为主
     */
fun setDrawerFirst(drawerFirst: Boolean) {
        // Returning when the mode is unchanged keeps repeated calls from moving the children
        // again.
        if (drawerFirst == drawerMode) {
            return
        }
        drawerMode = drawerFirst
        val removeContainer = if (drawerFirst) slidingPane else drawerLayout
        val addContainer = if (drawerFirst) drawerLayout else slidingPane

        // Children are copied out before removeAllViews so they can be re-added, because a view
        // that still has a parent cannot be added to another one.
        val children = ArrayList<View>()
        removeContainer?.also { panel ->
            val count = panel.childCount
            for (index in 0 until count) {
                children.add(panel.getChildAt(index))
            }
            panel.removeAllViews()
            // Hiding the old container is what switches isPanelOpen, openPanel, closePanel and
            // setLockMode over to the new one.
            panel.visibility = View.GONE
            // DrawerLayout needs the panel view after the content; the sliding pane needs it first
            children.sortWith(Comparator<View> { view1, view2 ->
                if (addContainer is DrawerLayout) {
                    if (this.panelView == view1)
                        1
                    else
                        -1
                } else {
                    if (this.panelView == view1)
                        -1
                    else
                        1
                }
            })
            // Elevation is reset so that elevation the previous container set on a view does not
            // carry over.
            children.onEach { view ->
                ViewCompat.setElevation(view, 0f)
                // Each view keeps its existing layout params, which the new container converts to
                // its own params type if needed.
                addContainer?.addView(view)
            }
            addContainer?.visibility = View.VISIBLE
            if (addContainer is DrawerLayout) {
                // The safe cast leaves gravity untouched when the params are not DrawerLayout
                // params; DrawerLayout treats a child as a drawer by its params' gravity.
                val lp = panelView?.layoutParams as? DrawerLayout.LayoutParams
                lp?.gravity = gravity
            }
            // isPanelOpen returns Boolean?, so a null result counts as closed here.
            if (isPanelOpen(Gravity.START) == true) {
                panelView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 添加抽屉滑动事件监听
     */
    fun addPanelListener(listener: PanelListener) {
        // The contains check stops one listener from receiving every event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * 移除抽屉滑动事件监听
     */
    fun removePanelListener(listener: PanelListener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener)
    }

    /**
     * 关闭面板，有动画
     */
    fun closePanel(drawerGravity: Int) {
        // Same as closePanel(drawerGravity, true).
        closePanel(drawerGravity, true)
    }

    /**
     * 关闭面板
     *
     * @param animate 是否带动画
     */
    fun closePanel(drawerGravity: Int, animate: Boolean) {
        // Listeners hear about the visibility change first, before the container starts to close,
        // and they hear it even when the panel is already closed.
        panelView?.also { notifyVisibilityChanged(it, false) }
        // drawerGravity is used only on the drawer path; the sliding pane has one panel and
        // ignores it.
        if (drawerLayout?.visibility == View.VISIBLE) {
            drawerLayout?.closeDrawer(drawerGravity, animate)
        } else {
            slidingPane?.closePanel(animate)
        }
    }

    /**
     * 获取面板状态，是否打开
     */
    fun isPanelOpen(drawerGravity: Int): Boolean? {
        // Nullable because both containers are nullable fields; callers should compare the result
        // with true.
        return if (drawerLayout?.visibility == View.VISIBLE) {
            drawerLayout?.isDrawerOpen(drawerGravity)
        } else {
            slidingPane?.isOpen
        }
    }

    /**
     * 打开面板，有动画
     */
    fun openPanel(drawerGravity: Int) {
        // Same as openPanel(drawerGravity, true).
        openPanel(drawerGravity, true)
    }

    /**
     * 打开面板
     *
     * @param animate 是否带动画
     */
    fun openPanel(drawerGravity: Int, animate: Boolean) {
        // As in closePanel, the visibility notice comes before the open call.
        panelView?.also { notifyVisibilityChanged(it, true) }
        if (drawerLayout?.visibility == View.VISIBLE) {
            drawerLayout?.openDrawer(drawerGravity, animate)
        } else {
            slidingPane?.openPanel(animate)
        }
    }

    /**
     * 设置是否可以拖动
     */
    fun setLockMode(lockMode: Int, drawerGravity: Int) {
        // Lock mode only applies in drawer mode; in sliding-pane mode the call has no effect.
        if (drawerLayout?.visibility == View.VISIBLE) {
            drawerLayout?.setDrawerLockMode(lockMode, drawerGravity)
        }
    }

    /**
     * Passes -1 as defStyleAttr to the three-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val lp = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)

        // Both addView calls in this constructor go through the overridden addView below, whose
        // container-type check lets them attach to the wrapper itself.
        drawerLayout = SafeDrawerLayout(context)
        addView(drawerLayout, lp)

        val lp2 = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)

        slidingPane = SlidingPaneExtLayout(context)
        addView(slidingPane, lp2)

        // Runs after both containers exist, because it configures and listens to both of them.
        setupPanels()
    }

    /**
     * ViewGroup routes its other addView overloads, including XML inflation, into this one, so
     * every child passes through here.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child is DrawerLayout || child is SlidingPaneLayout) {
            super.addView(child, index, params)
        } else {
            if (params is LayoutParams) {
                // A gravity of -1 is FrameLayout's unspecified default; for example a child with
                // layout_gravity="start" becomes panelView with gravity START.
                if (params.gravity != -1) {
                    this.gravity = params.gravity
                    this.panelView = child
                }
            }
            // Each add re-applies both containers' visibility from drawerMode.
            if (drawerMode) {
                drawerLayout?.visibility = View.VISIBLE
                slidingPane?.visibility = View.GONE
                drawerLayout?.addView(child, index, params)
                if (child == this.panelView) {
                    val lp = panelView?.layoutParams as? DrawerLayout.LayoutParams
                    lp?.gravity = gravity
                }
            } else {
                drawerLayout?.visibility = View.GONE
                slidingPane?.visibility = View.VISIBLE
                // child!! throws on a null child in sliding-pane mode.
                slidingPane?.addView(child!!, index, params)
            }
        }
    }

    private fun setupPanels() {
        // 设置看其阴影颜色，切为完全透明色
        slidingPane?.sliderFadeColor = Color.TRANSPARENT
        // 设置SlidingPaneLayout不能拖动
        slidingPane?.setSlidingEnable(false)
        setupListeners()
    }

    private fun setupListeners() {
        // Drawer state changes are not forwarded, only slide, open and close.
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                notifyPanelSlide(drawerView, slideOffset)
            }

            override fun onDrawerClosed(drawerView: View) {
                notifyPanelClosed(drawerView)
            }

            override fun onDrawerOpened(drawerView: View) {
                notifyPanelOpened(drawerView)
            }
        })

        // setPanelSlideListener keeps a single listener, so a later call would replace this
        // forwarder.
        slidingPane?.setPanelSlideListener(object : SlidingPaneLayout.SimplePanelSlideListener() {

            override fun onPanelClosed(panel: View) {
                notifyPanelClosed(panel)
            }

            override fun onPanelSlide(panel: View, slideOffset: Float) {
                notifyPanelSlide(panel, slideOffset)
            }

            override fun onPanelOpened(panel: View) {
                notifyPanelOpened(panel)
            }
        })
    }

    /**
     * Listeners must not add or remove listeners from inside a callback, since the list is being
     * iterated.
     */
    private fun notifyPanelSlide(panelView: View, offset: Float) {
        listeners.forEach {
            it.onPanelSlide2(panelView, offset)
        }
    }

    private fun notifyPanelOpened(panelView: View) {
        listeners.forEach {
            it.onPanelOpened2(panelView)
        }
    }

    private fun notifyPanelClosed(panelView: View) {
        listeners.forEach {
            it.onPanelClosed2(panelView)
        }
    }

    private fun notifyVisibilityChanged(panelView: View, visibility: Boolean) {
        listeners.forEach {
            it.onVisibilityChanged(panelView, visibility)
        }
    }

    /**
     * Callback contract shared by both container modes; panelView is the view the container
     * reports, not necessarily the wrapper's panelView field.
     */
    interface PanelListener {
        fun onPanelSlide2(panelView: View, offset: Float)

        fun onPanelOpened2(panelView: View)

        fun onPanelClosed2(panelView: View)

        fun onVisibilityChanged(panelView: View, visibility: Boolean)
    }

    /**
     * Empty defaults so subclasses override only the callbacks they need.
     */
    abstract class SimplePanelListener : PanelListener {
        override fun onVisibilityChanged(panelView: View, visibility: Boolean) {
        }

        override fun onPanelSlide2(panelView: View, offset: Float) {
        }

        override fun onPanelClosed2(panelView: View) {
        }

        override fun onPanelOpened2(panelView: View) {
        }
    }
}
