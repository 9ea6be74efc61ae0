/*
 * Extends SlidingPaneLayout with a switch that blocks drag-to-slide and with open and close calls
 * that can skip the animation. The three-argument constructor looks up SlidingPaneLayout's private
 * members once. The instant paths use them to set the offset and open state directly and then fire
 * the same callbacks a finished slide would. If the instant path throws, it falls back to the
 * animated public call.
 */
package com.alibaba.android.dingtalk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import java.lang.reflect.Field
import java.lang.reflect.Method

class SlidingPaneExtLayout : SlidingPaneLayout {
    /**
     * When false, both touch handlers return false without calling super, so drags neither open
     * nor close the pane.
     */
    private var slidingEnabled = true
    private var slideOffsetField: Field? = null
    private var slideableViewField: Field? = null
    private var updateObscuredViewsMethod: Method? = null
    private var dispatchPanelClosedMethod: Method? = null
    private var dispatchPanelOpenedMethod: Method? = null
    private var dispatchPanelSlideMethod: Method? = null
    private var preservedOpenStateField: Field? = null
    private var parallaxOtherViewsMethod: Method? = null

    constructor(context: Context) : this(context, null) {
    }

    /**
     * Passes -1 as defStyle, so every constructor ends in the three-argument one that sets up the
     * reflective members.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        try {
            // Lookups run in order and stop at the first throw. Later members stay null. Earlier
            // ones stay set but without isAccessible, because access is granted only after all
            // eight are found.
            this.slideOffsetField = SlidingPaneLayout::class.java.getDeclaredField("mSlideOffset")
            this.slideableViewField = SlidingPaneLayout::class.java.getDeclaredField("mSlideableView")
            this.updateObscuredViewsMethod = SlidingPaneLayout::class.java.getDeclaredMethod("updateObscuredViewsVisibility", *arrayOf(View::class.java))
            this.dispatchPanelClosedMethod = SlidingPaneLayout::class.java.getDeclaredMethod("dispatchOnPanelClosed", *arrayOf(View::class.java))
            this.dispatchPanelOpenedMethod = SlidingPaneLayout::class.java.getDeclaredMethod("dispatchOnPanelOpened", *arrayOf(View::class.java))
            this.dispatchPanelSlideMethod = SlidingPaneLayout::class.java.getDeclaredMethod("dispatchOnPanelSlide", *arrayOf(View::class.java))
            this.preservedOpenStateField = SlidingPaneLayout::class.java.getDeclaredField("mPreservedOpenState")
            // Float.TYPE is the primitive float class, which is needed to match a parameter
            // declared as float rather than Float.
            this.parallaxOtherViewsMethod = SlidingPaneLayout::class.java.getDeclaredMethod("parallaxOtherViews", java.lang.Float.TYPE)
            this.slideOffsetField!!.isAccessible = true
            this.slideableViewField!!.isAccessible = true
            this.updateObscuredViewsMethod!!.isAccessible = true
            this.dispatchPanelOpenedMethod!!.isAccessible = true
            this.dispatchPanelClosedMethod!!.isAccessible = true
            this.dispatchPanelSlideMethod!!.isAccessible = true
            this.preservedOpenStateField!!.isAccessible = true
            this.parallaxOtherViewsMethod!!.isAccessible = true
            return
        } catch (e: Throwable) {
            // Private members not found: the fields stay null and are skipped where used.
            return
        }

    }

    // Closes the pane at once, without animation, by driving SlidingPaneLayout's private state.
    private fun closePanelReflectively() {
        // When `$ipChange` is set and supports this key, the call goes to it and the body below is
        // skipped; the other public methods follow the same pattern.
        if (`$ipChange` != null && AndroidInstantRuntime.support(`$ipChange`, "1418630696")) {
            `$ipChange`!!.`ipc$dispatch`("1418630696", arrayOf<Any>(this))
            return
        }

        try {
            // Read first so every dispatch call gets the same child. It is null if the field is
            // missing or holds no View.
            val slideableView = this.slideableViewField?.get(this) as? View
            // 0 means fully closed and 1 fully open; the open path writes 1.0f.
            this.slideOffsetField?.set(this, 0.0f)
            this.parallaxOtherViewsMethod?.invoke(this, *arrayOf<Any>(0.0f))
            this.dispatchPanelSlideMethod?.invoke(this, *arrayOf<Any?>(slideableView))
            requestLayout()
            invalidate()
            // Only the close path refreshes obscured-view visibility, and it does so before the
            // closed callback.
            this.updateObscuredViewsMethod?.invoke(this, *arrayOf<Any?>(slideableView))
            this.dispatchPanelClosedMethod?.invoke(this, *arrayOf<Any?>(slideableView))
            this.preservedOpenStateField?.set(this, false)
        } catch (e: Throwable) {
            // Any throw, including from a member found but never made accessible, falls back to
            // the animated closePane. Steps already applied are not undone.
            closePane()

        }

    }

    // Opens the pane at once, without animation, by driving SlidingPaneLayout's private state.
    private fun openPanelReflectively() {
        if (`$ipChange` != null && AndroidInstantRuntime.support(`$ipChange`, "-801541682")) {
            `$ipChange`!!.`ipc$dispatch`("-801541682", arrayOf<Any>(this))
            return
        }

        try {
            val slideableView = this.slideableViewField?.get(this) as? View
            this.slideOffsetField?.set(this, 1.0f)
            this.parallaxOtherViewsMethod?.invoke(this, *arrayOf<Any>(1.0f))
            this.dispatchPanelSlideMethod?.invoke(this, *arrayOf<Any?>(slideableView))
            requestLayout()
            invalidate()
            this.dispatchPanelOpenedMethod?.invoke(this, *arrayOf<Any?>(slideableView))
            this.preservedOpenStateField?.set(this, true)
        } catch (e: Throwable) {
            openPane()
            return
        }

    }

    /**
     * With smooth true this uses the library's animated closePane; with false, the instant
     * reflective path.
     */
    fun closePanel(smooth: Boolean) {
        if (`$ipChange` != null && AndroidInstantRuntime.support(`$ipChange`, "-638152267")) {
            `$ipChange`!!.`ipc$dispatch`("-638152267", arrayOf<Any>(this, smooth))
            return
        }

        if (smooth) {
            super.closePane()
            return
        }
        closePanelReflectively()
        return
    }

    fun openPanel(smooth: Boolean) {
        if (`$ipChange` != null && AndroidInstantRuntime.support(`$ipChange`, "-2090162981")) {
            `$ipChange`!!.`ipc$dispatch`("-2090162981", arrayOf<Any>(this, smooth))
            return
        }

        if (smooth) {
            super.openPane()
            return
        }
        openPanelReflectively()
        return
    }

    /**
     * Returning false lets children keep the gesture. An exception from super's interception is
     * swallowed and also yields false.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (`$ipChange` != null && AndroidInstantRuntime.support(`$ipChange`, "828228858")) {
            return `$ipChange`!!.`ipc$dispatch`("828228858", arrayOf<Any?>(this, event)) as Boolean
        }

        if (!this.slidingEnabled) {
            return false
        }
        try {
            val intercepted = super.onInterceptTouchEvent(event)
            return intercepted
        } catch (e: Exception) {
            return false


        }


    }

    /**
     * Same rule as interception: with sliding disabled, or when super throws, the event is
     * reported unhandled.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (`$ipChange` != null && AndroidInstantRuntime.support(`$ipChange`, "-402843926")) {
            return `$ipChange`!!.`ipc$dispatch`("-402843926", arrayOf<Any?>(this, event)) as Boolean
        }

        if (!this.slidingEnabled) {
            return false
        }
        try {
            val handled = super.onTouchEvent(event)
            return handled
        } catch (e: Exception) {

        }


        return false
    }

    fun setSlidingEnable(enable: Boolean) {
        if (`$ipChange` != null && AndroidInstantRuntime.support(`$ipChange`, "-148875368")) {
            `$ipChange`!!.`ipc$dispatch`("-148875368", arrayOf<Any>(this, enable))
            return
        }

        this.slidingEnabled = enable
    }

    /**
     * The dispatcher is static, so when it is set, one instance serves every layout.
     */
    companion object {
        @JvmStatic
        @Transient private var `$ipChange`: IpChange? = null
    }
}
