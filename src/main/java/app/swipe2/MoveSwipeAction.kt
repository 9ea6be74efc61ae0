/*
 * Defines the move swipe: a fixed label, icon and background color that ignore the mail, and a
 * handler that slides the swiped row back and dispatches code 2 for its mail. Rows that are not
 * ViewHelperHolder, or whose mail is in an outgoing or draft folder, are refused and only reset.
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
import app.util2.ViewUtils2
import com.alibaba.alimei.sdk.model.FolderModel
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.ui.library.AliMailSDK
import com.alibaba.alimei.ui.library.ColorRes2
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.alimei.ui.library.UiResourceIds
import com.alibaba.alimei.ui.library.adapter.CMailRecyclerListAdapter
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder

class MoveSwipeAction : AbstractSwipeAction() {
  override fun isSwipeEnabled(holder: RecyclerView.ViewHolder): Boolean {
    if (holder is ViewHelperHolder) {
      // The cast throws if the mailSnippetTag is missing or is not a MailSnippetModel.
      val model = holder.getTag(ResourceIds.mailSnippetTag) as MailSnippetModel
      if (FolderModel.isOutgoingFolder(model.folderType) || FolderModel.isDraftFolder(model.folderType)) {
        return false
      }
    }else {
      return false
    }
    return true
  }

  override fun onSwiped(
      position: Int,
      recyclerView: CommonRecyclerView,
      holder: RecyclerView.ViewHolder,
      adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
      callback: ItemTouchHelper.Callback,
      touchHelper: ItemTouchHelper,
      actionCallback: DragSelectCallback
  ) {
    // Repeats the enable check, so a refused row skips the animation and dispatch and goes
    // straight to the reset below.
    val recyclerViewHolder: ViewHelperHolder? = if (holder is ViewHelperHolder && isSwipeEnabled(holder))
      holder else
        null
    if (recyclerViewHolder != null) {
      val rvAdapter = adapter as CMailRecyclerListAdapter
      val view = recyclerViewHolder.findView<View>(ResourceIds.itemContent)
      // Animates translationX from its current, swiped offset back to 0 over 300 ms.
      val animator = ObjectAnimator.ofFloat(view, "translationX", 0f)
      animator.duration = 300
      animator.interpolator = AccelerateDecelerateInterpolator()
      // Cleanup runs on both end and cancel, so the holder and view are reset however the slide
      // stops.
      animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator) {
          super.onAnimationCancel(animation)
          resetItemView(recyclerView.recyclerView, holder, callback, touchHelper)
          ViewUtils2.resetViewState(view)
        }
        override fun onAnimationEnd(animation: Animator) {
          super.onAnimationEnd(animation)
          resetItemView(recyclerView.recyclerView, holder, callback, touchHelper)
          ViewUtils2.resetViewState(view)
        }
      })
      animator.start()

      val model = recyclerViewHolder.getTag(ResourceIds.mailSnippetTag) as MailSnippetModel
      // Sent immediately after the animation starts, with code 2 whatever the mail's state.
      actionCallback.dispatchSelection(2, model, null)
    } else {
      resetItemView(recyclerView.recyclerView, holder, callback, touchHelper)
    }
  }

  /**
   * Unlike the mark action, text, icon and color here do not depend on the model.
   */
  override fun getSwipeText(model: MailSnippetModel): String {
    return AliMailSDK.getContext().getString(UiResourceIds.alm_mail_move)
  }

  override fun getIconRes(model: MailSnippetModel): Int {
    return UiResourceIds.moveIcon
  }

  override fun getBackgroundColor(model: MailSnippetModel): Int {
    return AliMailSDK.getContext().resources.getColor(ColorRes2.moveBackground)
  }
}
