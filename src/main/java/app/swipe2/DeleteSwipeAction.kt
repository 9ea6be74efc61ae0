/*
 * Implements the delete swipe for mail list rows. A row can be swiped unless its mail model has
 * status code 1. A completed swipe does not delete anything here: it hands the model to the
 * drag-select callback with selection code 0, together with a lambda that the callback invokes
 * with a Boolean. On false, the nested listener animates the row content back to translationX 0
 * and resets its swipe state. On true, this class leaves the row as it is.
 */
package app.swipe2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.action.DragSelectCallback
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.ui.library.AliMailSDK
import com.alibaba.alimei.ui.library.ColorRes2
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.alimei.ui.library.UiResourceIds
import com.alibaba.alimei.ui.library.adapter.CMailRecyclerListAdapter
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder
import app.util2.ViewUtils2

class DeleteSwipeAction : AbstractSwipeAction() {

    override fun isSwipeEnabled(holder: RecyclerView.ViewHolder): Boolean {
        if (holder !is ViewHelperHolder) {
            return false
        }
        // Assumes every ViewHelperHolder carries a MailSnippetModel under mailModelTag; a missing
        // or differently typed tag makes this cast throw.
        val model: MailSnippetModel = holder.getTag(ResourceIds.mailModelTag) as MailSnippetModel
        // Example: statusCode 1 gives false, so the row cannot be swiped; any other value, such as
        // 0, gives true.
        return 1 != model.statusCode
    }

    override fun onSwiped(
        position: Int,
        recyclerView: CommonRecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
        callback: ItemTouchHelper.Callback,
        touchHelper: ItemTouchHelper,
        actionCallback: DragSelectCallback
    ) {
        if (viewHolder is ViewHelperHolder && isSwipeEnabled(viewHolder)) {
            val listAdapter: CMailRecyclerListAdapter = adapter as CMailRecyclerListAdapter
            // Stores the adapter position on the holder before dispatching, so the position
            // travels with the holder.
            viewHolder.setTag(ResourceIds.positionTag, position)
            val model: MailSnippetModel = viewHolder.getTag(ResourceIds.mailModelTag) as MailSnippetModel
            // Deferred step that the callback runs with its result: false slides the row back, and
            // true does nothing here.
            val animationCreatedUnit = { keyOfDeleteKeyList: Boolean ->
                restoreItemIfCancelled(
                    viewHolder,
                    this,
                    recyclerView,
                    callback,
                    touchHelper,
                    keyOfDeleteKeyList
                )
            }
            actionCallback.dispatchSelection(0, model, animationCreatedUnit)
        } else {
            // Rows that are disabled, or that are not ViewHelperHolders, are reset immediately,
            // with no animation and no dispatch.
            resetItemView(recyclerView.recyclerView, viewHolder, callback, touchHelper)
        }
    }

    override fun getSwipeText(model: MailSnippetModel): String {
        return AliMailSDK.getContext().getString(UiResourceIds.resIdBaseDelete)
    }

    override fun getIconRes(model: MailSnippetModel): Int {
        return UiResourceIds.deleteIconRes
    }

    override fun getBackgroundColor(model: MailSnippetModel): Int {
        return AliMailSDK.getContext().resources.getColor(ColorRes2.deleteColor)
    }

    /**
     * Finishes a slide-back animation. On end or on cancel, it resets the holder's swipe state
     * through the owning action and then clears the state of the animated content view.
     */
    private class ItemRestoreListener(
        private val deleteAction: DeleteSwipeAction,
        private val recyclerView: CommonRecyclerView,
        private val viewHolder: RecyclerView.ViewHolder,
        private val callback: ItemTouchHelper.Callback,
        private val helper: ItemTouchHelper,
        private val itemContent: View
    ) : AnimatorListenerAdapter() {

        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)

            this.deleteAction.resetItemView(
                this.recyclerView.recyclerView,
                this.viewHolder,
                this.callback,
                this.helper
            )
            ViewUtils2.resetViewState(this.itemContent)
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            this.deleteAction.resetItemView(
                this.recyclerView.recyclerView,
                this.viewHolder,
                this.callback,
                this.helper
            )
            ViewUtils2.resetViewState(this.itemContent)
        }
    }

    companion object {
        // Slides the swiped item back into place when the callback reports false
        private fun restoreItemIfCancelled(
            viewHolder: RecyclerView.ViewHolder,
            deleteAction: DeleteSwipeAction,
            recyclerView: CommonRecyclerView,
            callback: ItemTouchHelper.Callback,
            helper: ItemTouchHelper,
            keyOfDeleteKeyList: Boolean
        ) {
            // When the result is true, no animator is created and the row stays where the swipe
            // left it.
            if (!keyOfDeleteKeyList) {
                val itemContent: View =
                    (viewHolder as ViewHelperHolder).findView(ResourceIds.itemContentId)
                // Animates from the current offset to 0 over 300 ms, so a row swiped to either
                // side returns to its resting place.
                val animator: Animator = ObjectAnimator.ofFloat(itemContent, "translationX", 0f)
                animator.duration = 300
                animator.interpolator = AccelerateDecelerateInterpolator()
                animator.addListener(
                    ItemRestoreListener(
                        deleteAction,
                        recyclerView,
                        viewHolder,
                        callback,
                        helper,
                        itemContent
                    )
                )
                animator.start()
            }
        }
    }
}
