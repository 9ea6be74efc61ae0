/*
 * Hosts a child content fragment inside a bottom sheet dialog, with a rounded top background and a
 * height mode taken from getHeightState. onCreateView inflates and sizes the container, then posts
 * initDialogSetting. That runs after layout, while the context is active, and wires the sheet's
 * state callback and peek height. onActivityCreated places the subclass's contentFragment under a
 * fixed tag, and onDestroy removes it by that tag. A view passed to registerScrollableView is
 * shared with the state callback, so a drag that starts while that view can still scroll up
 * expands the sheet.
 */
package com.alibaba.dingtalk.feedback.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.alibaba.dingtalk.feedback.FeedbackDepRegistry
import com.alibaba.dingtalk.feedback.FeedbackTrace
import com.alibaba.dingtalk.feedback.utils.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import resources.R

/**
 * 基于DialogFragment的BottomSheetDialog容器
 * 子类需要实现内容Fragment获取接口
 */

abstract class AbstractFixedThemeBottomSheetDialogContainerFragment : BottomSheetDialogFragmentCompat() {

    /**
     * 注册可滚动的 View，用于协调其与 BottomSheet 的滑动
     */
    @SuppressLint("ClickableViewAccessibility")
    fun registerScrollableView(scrollableView: View?) {
        // Stored so onStateChanged can read this view's scroll position. Passing null clears it
        // but leaves any listener on a previously registered view in place.
        this.mScrollableView = scrollableView
        scrollableView?.setOnTouchListener { view: View, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                // At its top, the view lets parents intercept the move so the sheet can be
                // dragged; otherwise it keeps the gesture for its own scroll. Only views that are
                // ViewParents make the request, and for others the cast yields null.
                if (!view.canScrollVertically(-1)) {
                    (view as? ViewParent)?.requestDisallowInterceptTouchEvent(false)
                } else {
                    (view as? ViewParent)?.requestDisallowInterceptTouchEvent(true)
                }
            }
            // Returning false leaves the event to the view's normal touch handling.
            false
        }
    }

    /**
     *  外部注册的可滚动 View
     */
    private var mScrollableView: View? = null

    /**
     * Bottom padding in pixels for the content container. Subclasses override it; it defaults to
     * zero.
     */
    open val bottomPaddingPx: Int
        get() = 0

    /**
     * 移除当前内容
     */
    private fun removeContent() {
        FeedbackTrace.trace(TAG, "removeContent() called")
        // The lookup uses the tag, so this removes only a fragment added by setContent.
        val fragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_CONTENT)
        if (fragment != null) {
            childFragmentManager.beginTransaction().apply {
                remove(fragment)
                commitAllowingStateLoss()
            }
        }
    }

    // 设置容器内容
    private fun setContent() {
        FeedbackTrace.trace(TAG, "setContent() called")
        // Null content leaves the container empty. Otherwise, replace swaps out any fragment
        // already in R.id.container.
        val contentFragment = this.contentFragment
        if (contentFragment != null) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.container, contentFragment, FRAGMENT_TAG_CONTENT)
                commitAllowingStateLoss()
            }
        }
    }

    @CallSuper
    protected open fun initDialogSetting() {
        // If no sheet view is found, neither the callback nor the peek height is set.
        val bottomSheetView = ViewUtils.getBottomSheetView(this, view)
        if (bottomSheetView == null) {
            return
        }
        // Made transparent so the rounded background of the inflated layout shows instead.
        bottomSheetView.setBackgroundResource(android.R.color.transparent)
        val behavior: BottomSheetBehavior<*>? = ViewUtils.getBottomSheetBehavior(bottomSheetView)
        val heightState = getHeightState()
        behavior?.let {
            // 监听BottomSheetDialog的状态变化
            it.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                // Holds the last reported state so onSlide can skip hiding while the user is still
                // dragging.
                private var mState = BottomSheetBehavior.STATE_COLLAPSED
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // 当可隐藏、没有处于拖放状态、且slideOffset小于-0.5时，将BottomSheet置为隐藏
                    // -1<=slideOffset<0 -1 为不可见，0 为 collapsed
                    // slideOffset < -0.5F 内容隐藏超过一半，带手势的话需要松手后才会触发 STATE_HIDDEN
                    if (it.isHideable
                        && BottomSheetBehavior.STATE_DRAGGING != mState
                        && slideOffset < -0.5f) {
                        // Example: an offset of -0.6 while the sheet settles hides it.
                        // onStateChanged then sees STATE_HIDDEN and dismisses the dialog.
                        val bottomSheetBehavior = ViewUtils.getBottomSheetBehavior(bottomSheet)
                        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
                    }
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    mState = newState
                    val scrollableView = mScrollableView
                    if (newState == BottomSheetBehavior.STATE_DRAGGING
                        && scrollableView != null
                        && scrollableView.canScrollVertically(-1)) {
                        // 子 scroll view 展示的内容的上边缘没有到达父控件顶部，展开当前 BottomSheet
                        ViewUtils.expandBottomSheetBehavior(bottomSheet)
                    } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Runs after a swipe or after onSlide hides the sheet, and is allowed even
                        // after state is saved.
                        dismissAllowingStateLoss()
                    }
                }
            })
        }
        when (heightState) {
            HEIGHT_STATE_EXPAND -> {
                // 峰值高度取当前视图高度，并随布局变化更新
                behavior?.setPeekHeight(view?.height ?: -1)
                // Re-applied after every layout of the container, so the peek height tracks the
                // view's current height.
                layout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    behavior?.setPeekHeight(view?.height ?: -1)
                }
            }
            HEIGHT_STATE_FULL -> {
                // -1 is BottomSheetBehavior's automatic peek height.
                behavior?.setPeekHeight(-1)
            }
            else -> {
                behavior?.setPeekHeight(-2)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 包含dialog的父 View 背景色设置透明
        (view?.parent as View?)?.setBackgroundColor(Color.TRANSPARENT)
        // Added here, once the view exists, so the R.id.container target is already in place.
        setContent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The superclass result is discarded, and the inflated container is returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        // 加载布局
        val layout = inflater.inflate(R.layout.dialog_bottom_sheet_container, container, false)
        // Throws if the layout lacks R.id.container.
        val contentView = layout.findViewById<View>(R.id.container)!!
        // container 高度修改
        if (HEIGHT_STATE_FULL == getHeightState()) {
            val lp = contentView.layoutParams
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                contentView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }
        // Sets only the bottom padding; the left, top and right padding are overwritten with zero.
        contentView.setPadding(0, 0, 0, bottomPaddingPx)
        // 根布局高度修改
        val lp = layout.layoutParams
        // Inflating with a non-null container gives LayoutParams. With a null container there are
        // none, hence the fallback.
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            layout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        val drawable = GradientDrawable()
        drawable.setColor(FeedbackDepRegistry.resourceDep.bgz1Color)
        // Radii come as x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top two are rounded.
        drawable.cornerRadii = floatArrayOf(
            DP_8.toFloat(), DP_8.toFloat(), DP_8.toFloat(), DP_8.toFloat(),
            0F, 0F, 0F, 0F
        )
        layout.background = drawable

        // 布局完成后，在 Context 仍有效时初始化 Dialog 设置
        layout.post {
            if (!FeedbackDepRegistry.baseDep.isContextActive(context)) {
                return@post
            }
            initDialogSetting()
        }
        // Assigned before the posted block can run, so initDialogSetting's layout listener can use
        // it.
        this.layout = layout
        return layout
    }

    /**
     * Reading it before onCreateView has run throws.
     */
    private lateinit var layout: View

    override fun onDestroy() {
        // The content fragment is removed before the superclass teardown runs.
        removeContent()
        super.onDestroy()
    }

    /**
     * Read in both onCreateView (container sizing) and initDialogSetting (peek height), so
     * overrides should return the same value at both times.
     */
    open fun getHeightState(): Int {
        return HEIGHT_STATE_EXPAND
    }


    /**
     * @return Fragment 实例
     */
    abstract val contentFragment: Fragment?

    companion object {

        /**
         * 根据内容动态决定最大弹出高度
         */
        const val HEIGHT_STATE_WRAP = 0

        /**
         * 最小半屏，最大全屏
         */
        const val HEIGHT_STATE_EXPAND = 1

        /**
         * 默认全屏
         */
        const val HEIGHT_STATE_FULL = 2

        /**
         * 设置当前Fragment TAG
         */
        private const val TAG: String = "AbstractFixedThemeBottomSheetDialogContainerFragment"

        /**
         * 当前内容Fragment TAG
         */
        private const val FRAGMENT_TAG_CONTENT = "content"

        // Computed once, when the companion object is first loaded.
        private val DP_8 = FeedbackDepRegistry.baseDep.dp2px(8F)
    }
}
