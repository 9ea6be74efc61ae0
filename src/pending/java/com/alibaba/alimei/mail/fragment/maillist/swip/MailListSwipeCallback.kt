/*
 * Drives left and right swipes on mail list rows through ItemTouchHelper. While a swipe is active,
 * onChildDraw picks a swipe action from SwipeActionFactory by drag direction, shows its icon, text
 * and color, and vibrates when the drag crosses the threshold in either direction. onSwiped then
 * hands the row to the action for that direction. The fields isSwiping, swipeState and swiped
 * carry state between these callbacks until clearView resets them, and setItemTouchHelper must be
 * called before any swipe completes.
 */
package com.alibaba.alimei.mail.fragment.maillist.swip

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.widget.FrameLayout

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.alimei.base.util.UiHandler
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.ui.library.AliMailSDK
import com.alibaba.alimei.ui.library.fragment.maillist.swipe.action.SwipeActionFactory
import com.alibaba.alimei.ui.library.R
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView
import com.alibaba.mail.base.component.recyclerview.adapter.MultiItemTypeAdapter
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder

import com.alibaba.alimei.mail.swipe.callback.SwipeActionCallback

import kotlin.math.abs

class MailListSwipeCallback(
    private val recyclerView: CommonRecyclerView,
    private val adapter: MultiItemTypeAdapter<MailSnippetModel>,
    private val actionCallback: SwipeActionCallback
) : ItemTouchHelper.Callback() {

    /**
     * Needed by onSwiped, which throws a null pointer error through the !! if this was never set.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * True while the current drag is past the swipe threshold; each flip of this flag comes with
     * one vibration.
     */
    private var isSwiping = false
    /**
     * Last action state reported by onSelectedChanged; the row is only restyled while it equals
     * ACTION_STATE_SWIPE.
     */
    private var swipeState = ItemTouchHelper.ACTION_STATE_IDLE
    /**
     * Set once onSwiped fires, so later draw calls stop moving the row content until the posted
     * reset clears it.
     */
    private var swiped = false
    private val vibrator = AliMailSDK.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    companion object {

        /**
         * Clears all per-swipe flags and puts the row's action area, content offset, icon and text
         * back to their resting values, so a reused holder starts clean. It casts without a check,
         * so it must only receive ViewHelperHolder rows.
         */
        private fun resetItemState(callback: MailListSwipeCallback, viewHolder: RecyclerView.ViewHolder) {
            callback.isSwiping = false
            callback.swipeState = ItemTouchHelper.ACTION_STATE_IDLE
            callback.swiped = false
            val mailListViewHolder = viewHolder as ViewHelperHolder
            mailListViewHolder.getView(R.id.touch_action_layout).setBackgroundResource(R.color.transparent)
            mailListViewHolder.getView(R.id.item_content).translationX = 0f
            mailListViewHolder.setText(R.id.touch_action_icon, "")
            mailListViewHolder.setText(R.id.touch_action_text_desc, "")
        }
    }

    fun setItemTouchHelper(touchHelper: ItemTouchHelper) {
        itemTouchHelper = touchHelper
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // The reset is posted to the UI handler, so it runs after ItemTouchHelper's own cleanup
        // has returned.
        UiHandler.getHandler().post {
            resetItemState(this, viewHolder)
        }
    }


    /**
     * Rows that are not ViewHelperHolder get no flags and cannot be swiped; all others allow
     * swipes left or right but no dragging.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (viewHolder !is ViewHelperHolder) {
            return 0
        }
        return ItemTouchHelper.Callback.makeMovementFlags(
            0,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        )
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return actionCallback.isSwipeEnabled()
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // super is not called, so the whole row is never moved; only item_content is translated
        // further down.
        val mailListViewHolder = viewHolder as? ViewHelperHolder ?: return
        val snippet = mailListViewHolder.getTag(R.id.mail_data) as MailSnippetModel
        // A positive dX is a rightward drag; a dX of exactly zero is treated as left.
        val effectAction = SwipeActionFactory.create(if (dX > 0) ItemTouchHelper.RIGHT else ItemTouchHelper.LEFT) ?: return
        if (!effectAction.canSwipe(viewHolder)) {
            // 不支持滑动操作
            mailListViewHolder.getView(R.id.item_content).translationX = 0F
            return
        }
        if (swipeState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // For a row 1000 px wide the limit is 1000 * 0.4 = 400 px: passing 400 vibrates once
            // and sets isSwiping, and dropping back under 400 vibrates again and clears it.
            if (isSwiping.not() && abs(dX) > mailListViewHolder.getConvertView().width * getSwipeThreshold(viewHolder)) {
                vibrate()
                isSwiping = true
            } else if (isSwiping && abs(dX) < mailListViewHolder.getConvertView().width * getSwipeThreshold(viewHolder)) {
                vibrate()
                isSwiping = false
            }
            val actionLayoutParams =
                mailListViewHolder.getView(R.id.touch_action_container).layoutParams as FrameLayout.LayoutParams
            mailListViewHolder.setText(R.id.touch_action_icon, effectAction.getIcon(snippet))
            mailListViewHolder.setText(R.id.touch_action_text_desc, effectAction.getDescription(snippet))
            // The action label is placed on the side the row content is moving away from.
            actionLayoutParams.gravity = if (dX > 0) {
                Gravity.LEFT or Gravity.CENTER_VERTICAL
            } else {
                Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }
            mailListViewHolder.getView(R.id.touch_action_layout).setBackgroundColor(effectAction.getBackgroundColor())
        }
        if (!swiped) {
            mailListViewHolder.getView(R.id.item_content).translationX = dX
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        swipeState = actionState
    }

    /**
     * Fraction of the row width a drag must pass to count as a swipe; onChildDraw also uses it as
     * the vibration point.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        return 0.4F
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        swiped = true
        // If the factory has no action for this direction, nothing runs and the row stays marked
        // as swiped until clearView.
        val action = SwipeActionFactory.create(direction) ?: return
        action.execute(
            recyclerView,
            viewHolder,
            adapter,
            this,
            itemTouchHelper!!,
            actionCallback
        )
    }

    private fun vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up this is one 40 ms pulse at amplitude 1; older devices wait 30 ms,
            // vibrate for 50 ms and do not repeat.
            vibrator.vibrate(VibrationEffect.createOneShot(40, 1))
        } else {
            val pattern = longArrayOf(30, 50)
            vibrator.vibrate(pattern, -1)
        }
    }

}
