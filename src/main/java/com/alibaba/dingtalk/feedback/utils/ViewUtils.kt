/*
 * Layout-timing and bottom-sheet helpers for views. Three extensions run an action after layout:
 * now or on the next pass, once on the next pass, or on every pass. The bottom-sheet functions
 * find a dialog fragment's sheet view and fetch or expand its BottomSheetBehavior, returning null
 * instead of failing.
 */
package com.alibaba.dingtalk.feedback.utils

import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import com.alibaba.dingtalk.feedback.FeedbackTrace
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal object ViewUtils {

    private const val TAG = "ViewUtils"
    /**
     * Invokes the given [action] immediately if this view is laid out and not requesting
     * a layout, otherwise when it is next laid out.
     */
    @JvmStatic
    inline fun View.doOnLayout(crossinline action: (View) -> Unit) {
        // isLayoutRequested is also checked because a laid-out view with a pending layout may
        // still change size. In that case the action waits for the next pass.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            action(this)
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener before running the action makes it fire once, even if
                    // the action triggers another layout.
                    view.removeOnLayoutChangeListener(this)
                    action(view)
                }
            })
        }
    }

    @JvmStatic
    fun getBottomSheetBehavior(view: View?): BottomSheetBehavior<*>? {
        if (view == null) {
            return null
        }
        return try {
            // from throws IllegalArgumentException when the view is not a CoordinatorLayout child
            // with a BottomSheetBehavior. That case is traced and returned as null.
            BottomSheetBehavior.from(view)
        } catch (e: IllegalArgumentException) {
            FeedbackTrace.trace(TAG, "get BottomSheetBehavior failed: ${e.message}")
            null
        }
    }

    @JvmStatic
    fun expandBottomSheetBehavior(view: View?) {
        // Does nothing when no behavior can be found.
        getBottomSheetBehavior(view)?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    @JvmStatic
    fun getBottomSheetView(dialog: DialogFragment?, containerView: View?): View? {
        // design_bottom_sheet is the material library's id for the sheet container inside a
        // BottomSheetDialog.
        val dialogView =
            dialog?.dialog?.findViewById<View>(R.id.design_bottom_sheet)
        if (dialogView != null) {
            return dialogView
        }
        // 用Dialog的方式显示，无法返回dialogView。这种情况使用containerView的parent作为bottom sheet。
        return containerView?.parent as? View
    }

    @JvmStatic
    inline fun View.doOnEachNextLayout(crossinline action: (View) -> Unit) {
        // This listener is never removed, so the action runs on every layout change. Each call
        // adds one more listener.
        addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            action(view)
        }
    }

    /**
     * Invokes the given [action] when this view is next laid out.
     */
    @JvmStatic
    inline fun View.doOnNextLayout(crossinline action: (View) -> Unit) {
        // Unlike doOnLayout, this always waits for a layout pass, even when the view is already
        // laid out.
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                view.removeOnLayoutChangeListener(this)
                action(view)
            }
        })
    }
}
