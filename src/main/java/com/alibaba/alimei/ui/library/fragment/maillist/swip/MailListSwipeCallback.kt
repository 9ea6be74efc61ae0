/*
 * Runs swipe-to-act for a mail list RecyclerView as an ItemTouchHelper callback. Rows can only be
 * swiped left or right, and only the inner swipe content view moves. As a row moves, the action
 * registered for that direction sets the label, icon and background color behind it, and a haptic
 * pulse fires each time the drag crosses half the row width. A completed swipe is handed to that
 * action. attachTouchHelper must be called before any touch arrives, because the wrapper listener
 * dereferences touchHelper. The per-gesture flags are reset together in resetViewHolder, which
 * clearView posts to the main handler.
 */
package com.alibaba.alimei.ui.library.fragment.maillist.swip

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.ui.library.AliMailSDK
import com.alibaba.alimei.ui.library.DimenRes
import com.alibaba.alimei.ui.library.ResourceDrawables
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView
import com.alibaba.mail.base.component.recyclerview.adapter.MultiItemTypeAdapter
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder

import app.util2.AppUtils

import app.action.DragSelectCallback

import app.swipe2.SwipeActionRegistry

import app.touch.ItemTouchUtils

import app.context2.ArtifactRegistry

import app.util4.MainHandler

class MailListSwipeCallback(
        private val recyclerView: CommonRecyclerView,
        private val adapter: MultiItemTypeAdapter<MailSnippetModel>,
        private val actionCallback: DragSelectCallback
) : ItemTouchHelper.Callback() {

    /** 是否已越过侧滑阈值  */
    private var thresholdReached = false
    /**
     * Used only when system haptic feedback is off, as a fallback buzz.
     */
    private val vibrator: Vibrator

    /**
     * Copy of the last state from onSelectedChanged; onChildDraw refreshes the action label and
     * colors only while it equals ACTION_STATE_SWIPE.
     */
    private var actionState = 0

    /**
     * Set by onSwiped; while true, onChildDraw stops moving the content view until resetViewHolder
     * clears it.
     */
    private var swiped = false
    private var touchHelper: ItemTouchHelper? = null
    /**
     * The listener ItemTouchHelper installed originally, as returned by replaceItemTouchListener;
     * it stays null until attachTouchHelper runs.
     */
    private var touchListener: RecyclerView.OnItemTouchListener? = null

    /** 包装 ItemTouchHelper 原有的触摸监听，仅在条目已滑动或回调允许时交给它处理  */
    private val mOnItemTouchWrapperListener = object : RecyclerView.SimpleOnItemTouchListener() {

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            // Throws if attachTouchHelper has not been called yet.
            val viewHolder = ItemTouchUtils.findSwipedViewHolder(touchHelper!!, e)
            // Any other holder type goes to the original listener, or falls back to the default,
            // which does not intercept.
            if (viewHolder !is ViewHelperHolder) {
                return touchListener?.onInterceptTouchEvent(rv, e) ?: super.onInterceptTouchEvent(rv, e)
            }

            val itemView = viewHolder.findView<View>(ResourceIds.swipeContent)
            // A row that is already displaced keeps feeding the original listener, so the swipe it
            // started can finish or settle back.
            if (itemView.translationX > 0 || itemView.translationX < 0) {
                return touchListener?.onInterceptTouchEvent(rv, e) ?: super.onInterceptTouchEvent(rv, e)
            }

            // A row at rest reaches the swipe handling only when actionCallback claims the event;
            // otherwise this wrapper declines to intercept.
            return if (!actionCallback.interceptTouchEvent(viewHolder, e)) {
                super.onInterceptTouchEvent(rv, e)
            } else {
                touchListener?.onInterceptTouchEvent(rv, e) ?: super.onInterceptTouchEvent(rv, e)
            }
        }

        // Follows the same three-way routing as onInterceptTouchEvent, so interception and
        // handling stay consistent.
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            val viewHolder = ItemTouchUtils.findSwipedViewHolder(touchHelper!!, e)
            if (viewHolder !is ViewHelperHolder) {
                touchListener?.onTouchEvent(rv, e) ?: super.onTouchEvent(rv, e)
                return
            }
            val itemView = viewHolder.findView<View>(ResourceIds.swipeContent)
            if (itemView.translationX > 0 || itemView.translationX < 0) {
                touchListener?.onTouchEvent(rv, e) ?: super.onTouchEvent(rv, e)
            } else {
                if (!actionCallback.interceptTouchEvent(viewHolder, e)) {
                    super.onTouchEvent(rv, e)
                } else {
                    touchListener?.onTouchEvent(rv, e) ?: super.onTouchEvent(rv, e)
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            // Forwarded so the original listener learns when a child blocks interception.
            touchListener?.onRequestDisallowInterceptTouchEvent(disallowIntercept) ?: super.onRequestDisallowInterceptTouchEvent(disallowIntercept)
        }

    }

    init {
        vibrator = AliMailSDK.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // The reset is posted rather than run inline, so it happens after this call and the
        // helper's own clearing have returned.
        MainHandler.getInstance().post { resetViewHolder(viewHolder) }
    }

    /** 用包装监听替换 ItemTouchHelper 原有的触摸监听  */
    fun attachTouchHelper(touchHelper: ItemTouchHelper) {
        this.touchHelper = touchHelper
        touchListener = ItemTouchUtils.replaceItemTouchListener(touchHelper, mOnItemTouchWrapperListener)
    }

    /** 侧滑和触发事件所支持的方向  */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Rows that are not ViewHelperHolder get no flags at all, so they can neither be swiped
        // nor dragged.
        if (viewHolder !is ViewHelperHolder) {
            return 0
        }
        val dragFlags = 0
        val swipeFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
    }

    /** 手势到达阈值时的触感  */
    private fun performSwipeHaptics(viewHolder: ViewHelperHolder?) {

        val swipeView =
                viewHolder?.findView<View>(ResourceIds.swipeContent)

        // With system haptics on, the content view gives the feedback: CONTEXT_CLICK from API 23,
        // CLOCK_TICK below that. With haptics off, the Vibrator runs a 40 ms one-shot at amplitude
        // 1 on API 26+, or on older versions a pattern of 30 ms wait and 50 ms buzz, where -1
        // means no repeat.
        if (AppUtils.isHapticFeedbackEnabled(ArtifactRegistry.context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                swipeView?.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
            } else {
                swipeView?.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(40, 1))
            } else {
                val pattern = longArrayOf(30, 50)
                vibrator.vibrate(pattern, -1)
            }
        }
    }

    override fun onChildDraw(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
    ) {
        if (viewHolder !is ViewHelperHolder) {
            return
        }
        val itemData = viewHolder.getTag(ResourceIds.mailModelTag) as MailSnippetModel
        // The sign of dX selects the action, and a dX of 0 counts as LEFT. When no action is
        // registered for that side, nothing is drawn and the content view is not moved.
        val action = SwipeActionRegistry.getAction(if (dX > 0) ItemTouchHelper.RIGHT else ItemTouchHelper.LEFT)
                ?: return

        // When the action refuses this row, the content view is pinned at 0 while the finger
        // moves.
        if (!action.isSwipeEnabled(viewHolder)) {
            viewHolder.findView<View>(ResourceIds.swipeContent).translationX = 0f
            return
        }

        if (this.actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // For example, with a row 1000 px wide the limit is 500. A dX of -520 crosses it, so
            // one pulse fires and the flag becomes true; returning to -480 pulses again and clears
            // it. Exactly 500 triggers neither branch.
            if (!thresholdReached && Math.abs(dX) > viewHolder.getRoot().width * getSwipeThreshold(viewHolder)) {
                performSwipeHaptics(viewHolder)
                thresholdReached = true
            } else if (thresholdReached && Math.abs(dX) < viewHolder.getRoot().width * getSwipeThreshold(viewHolder)) {
                performSwipeHaptics(viewHolder)
                thresholdReached = false
            }

            val layoutParams = viewHolder.findView<View>(ResourceIds.swipeActionLayout).layoutParams as FrameLayout.LayoutParams

            viewHolder.setTextById(ResourceIds.swipeActionIcon, action.getIconRes(itemData))
            viewHolder.setText2(ResourceIds.swipeActionText, action.getSwipeText(itemData))

            // The label sits on the side that the moving content uncovers: left for a right swipe,
            // right for a left swipe.
            if (dX > 0) {
                layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            } else {
                layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }

            viewHolder.findView<View>(ResourceIds.swipeBackground)
                    .setBackgroundColor(action.getBackgroundColor(itemData))
        }

        // super.onChildDraw is not called, so the item root never moves; only the swipe content
        // view is translated.
        if (!swiped) {
            viewHolder.findView<View>(ResourceIds.swipeContent).translationX = dX
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        this.actionState = actionState
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Set before the action lookup, so the row freezes even if no action is found, until
        // clearView resets it.
        swiped = true
        val swipeAction = SwipeActionRegistry.getAction(direction) ?: return
        swipeAction.onSwiped(direction, recyclerView, viewHolder, adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>, this, touchHelper!!, actionCallback)
    }

    /** 重置视图  */
    private fun resetViewHolder(viewHolder: RecyclerView.ViewHolder) {
        // All three gesture flags return to their start values, so the next swipe begins below the
        // threshold and can be drawn.
        thresholdReached = false
        actionState = ItemTouchHelper.ACTION_STATE_IDLE
        swiped = false

        (viewHolder as ViewHelperHolder).apply {
            findView<View>(ResourceIds.swipeBackground)
                    .setBackgroundResource(ResourceDrawables.swipeItemBackground)
            findView<View>(ResourceIds.swipeContent).translationX = 0f
            setText2(ResourceIds.swipeActionIcon, "")
            setText2(ResourceIds.swipeActionText, "")
        }
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // The default value is ignored and replaced by a dimension resource.
        return AliMailSDK.getContext().resources.getDimension(DimenRes.swipeEscapeVelocity)
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // Half the row width completes a swipe, and onChildDraw reuses the same fraction for its
        // haptic limit.
        return 0.5f
    }

    override fun getSwipeVelocityThreshold(defaultValue: Float): Float {
        // Halving the default lets a slower fling complete the swipe.
        return defaultValue / 2
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        // Swiping is allowed only while actionCallback reports that dragging is enabled.
        return actionCallback.isDragEnabled()
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Reordering is never done, which matches the zero drag flags.
        return false
    }
}
