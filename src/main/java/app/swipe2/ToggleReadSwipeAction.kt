/*
 * Implements the read/unread swipe for mail list rows. Swiping is refused for drafts and outgoing
 * mail. An accepted swipe always slides the row back and asks the drag-select callback to flip the
 * read state. The label and icon follow the model's current read flag, while the background color
 * is fixed. No result is awaited, because the callback receives null in place of a completion
 * lambda.
 */
package app.swipe2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.action.DragSelectCallback
import com.alibaba.alimei.sdk.model.FolderModel
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.ui.library.ColorRes2
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.alimei.ui.library.UiResourceIds
import com.alibaba.alimei.ui.library.adapter.CMailRecyclerListAdapter
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder
import app.account4.AlimeiSdkProxy
import app.util2.ViewUtils2

class ToggleReadSwipeAction : AbstractSwipeAction() {

    override fun isSwipeEnabled(holder: RecyclerView.ViewHolder): Boolean {
        if (holder !is ViewHelperHolder) {
            return false
        }

        val model: MailSnippetModel = holder.getTag(ResourceIds.mailModelTag) as MailSnippetModel
        // Example: a model whose folder type is draft or outgoing yields false; any other folder
        // type yields true.
        return !(FolderModel.isDraftFolder(model.folderType) || FolderModel.isOutgoingFolder(model.folderType))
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
        // Rejected rows are reset at once and nothing is dispatched.
        if (viewHolder !is ViewHelperHolder || !isSwipeEnabled(viewHolder)) {
            resetItemView(recyclerView.recyclerView, viewHolder, callback, touchHelper)
            return
        }
        val model: MailSnippetModel = viewHolder.getTag(ResourceIds.mailModelTag) as MailSnippetModel
        val itemContent = viewHolder.findView<View>(ResourceIds.itemContentId)
        // Slide the item back into place, then reset its swipe state
        val animator: Animator = ObjectAnimator.ofFloat(itemContent, "translationX", 0f)
        animator.duration = 300
        animator.interpolator = AccelerateDecelerateInterpolator()
        // Whether the animation ends or is cancelled, the holder's swipe state and the content
        // view's state are reset in the same way.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)

                resetItemView(recyclerView.recyclerView, viewHolder, callback, touchHelper)
                ViewUtils2.resetViewState(itemContent)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                resetItemView(recyclerView.recyclerView, viewHolder, callback, touchHelper)
                ViewUtils2.resetViewState(itemContent)
            }
        })
        animator.start()

        // Dispatch requires a CMailRecyclerListAdapter whose folder has a non-empty name. A null
        // folder gives a null name, which TextUtils.isEmpty treats as empty, so nothing is
        // dispatched even though the row still animates back.
        if (adapter is CMailRecyclerListAdapter
            && !TextUtils.isEmpty(adapter.getFolder()?.name)
        ) {
            // Code 18 is sent for a read mail and 17 for an unread one. Because no completion
            // lambda is passed, the outcome does not affect the row.
            actionCallback.dispatchSelection(if (model.isRead) 18 else 17, model, null)
        }
    }

    override fun getSwipeText(model: MailSnippetModel): String {
        // A read mail shows the unreadActionRes text and an unread mail shows the readActionRes
        // text, the opposite of its current state.
        return if (model.isRead) {
            AlimeiSdkProxy.getContext().getString(UiResourceIds.unreadActionRes)
        } else {
            AlimeiSdkProxy.getContext().getString(UiResourceIds.readActionRes)
        }
    }

    override fun getIconRes(model: MailSnippetModel): Int {
        return if (model.isRead) {
            UiResourceIds.iconRead
        } else {
            UiResourceIds.iconUnread
        }
    }

    override fun getBackgroundColor(model: MailSnippetModel): Int {
        return AlimeiSdkProxy.getContext().resources.getColor(ColorRes2.toggleReadColor)
    }

}
