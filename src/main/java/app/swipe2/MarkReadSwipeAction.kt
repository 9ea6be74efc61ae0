/*
 * Supplies the label, icon and background color for a mark swipe on a mail row. When the row is
 * swiped, it slides the row back and dispatches a mark command for that mail. Every method picks
 * its result with the same test: whether the current account name is valid, then the mail's
 * flagged and important state. A valid account yields three outcomes (flagged, important,
 * default), while an invalid one yields two, and a flagged mail then takes the important variant.
 * Nothing is cached, so each call reflects the mail's state at that moment.
 */
package app.swipe2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.account.util.MailUtils
import app.action.DragSelectCallback
import app.util2.ViewUtils2
import com.alibaba.alimei.sdk.model.FolderModel
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.ui.library.AliMailSDK
import com.alibaba.alimei.ui.library.ColorRes2
import com.alibaba.alimei.ui.library.MailSupport
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.alimei.ui.library.UiResourceIds
import com.alibaba.alimei.ui.library.adapter.CMailRecyclerListAdapter
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder

class MarkReadSwipeAction : AbstractSwipeAction() {
  override fun getSwipeText(model: MailSnippetModel): String {
    val accountName = MailUtils.getCurrentAccountName2()
    val resources = AliMailSDK.getContext().resources
    // With an invalid account importance is never checked, so an important but unflagged mail gets
    // the default text here, where a valid account would give the important text.
    if (MailUtils.isValidAccount(accountName)) {
      if (MailSupport.isFlagged(MailUtils.getCurrentAccountName2(), model)) {
        return resources.getString(UiResourceIds.markFlaggedText)
      } else if (MailSupport.isMarkedImportant(MailUtils.getCurrentAccountName2(), model)) {
        return resources.getString(UiResourceIds.markImportantText)
      } else {
        return resources.getString(UiResourceIds.markDefaultText)
      }
    } else {
      if (MailSupport.isFlagged(MailUtils.getCurrentAccountName2(), model)) {
        return resources.getString(UiResourceIds.markImportantText)
      } else {
        return resources.getString(UiResourceIds.markDefaultText)
      }
    }
  }

  /**
   * Rows that are not ViewHelperHolder, and mails in outgoing or draft folders, cannot be swiped;
   * every other ViewHelperHolder row can.
   */
  override fun isSwipeEnabled(holder: RecyclerView.ViewHolder): Boolean {
    if (holder is ViewHelperHolder) {
      // The cast throws if the mailSnippetTag is missing or holds something other than a
      // MailSnippetModel.
      val model = holder.getTag(ResourceIds.mailSnippetTag) as MailSnippetModel
      if (FolderModel.isOutgoingFolder(model.folderType) || FolderModel.isDraftFolder(model.folderType)) {
        return false
      }
    }else {
      return false
    }
    return true
  }

  /**
   * Branches exactly as getSwipeText does, so icon and text agree for the same mail state.
   */
  override fun getIconRes(model: MailSnippetModel): Int {
    if (MailUtils.isValidAccount(MailUtils.getCurrentAccountName2())) {
      if (MailSupport.isFlagged(MailUtils.getCurrentAccountName2(), model)) {
        return UiResourceIds.markFlaggedIcon
      } else if (MailSupport.isMarkedImportant(MailUtils.getCurrentAccountName2(), model)) {
        return UiResourceIds.markImportantIcon
      } else {
        return UiResourceIds.markDefaultIcon
      }
    } else {
      if (MailSupport.isFlagged(MailUtils.getCurrentAccountName2(), model)) {
        return UiResourceIds.markImportantIcon
      } else {
        return UiResourceIds.markDefaultIcon
      }
    }
  }

  /**
   * Same branches again, with the color resources resolved through the SDK context.
   */
  override fun getBackgroundColor(model: MailSnippetModel): Int {
    if (MailUtils.isValidAccount(MailUtils.getCurrentAccountName2())) {
      if (MailSupport.isFlagged(MailUtils.getCurrentAccountName2(), model)) {
        return AliMailSDK.getContext().resources.getColor(ColorRes2.markFlaggedBackground)
      } else if (MailSupport.isMarkedImportant(MailUtils.getCurrentAccountName2(), model)) {
        return AliMailSDK.getContext().resources.getColor(ColorRes2.markImportantBackground)
      } else {
        return AliMailSDK.getContext().resources.getColor(ColorRes2.markDefaultBackground)
      }
    } else {
      if (MailSupport.isFlagged(MailUtils.getCurrentAccountName2(), model)) {
        return AliMailSDK.getContext().resources.getColor(ColorRes2.markImportantBackground)
      } else {
        return AliMailSDK.getContext().resources.getColor(ColorRes2.markDefaultBackground)
      }
    }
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
    // The enable check is repeated here, so a row that cannot swipe is only reset, with no
    // animation or dispatch.
    val recyclerViewHolder: ViewHelperHolder? = if (holder is ViewHelperHolder && isSwipeEnabled(holder))
      holder else
        null
    if (recyclerViewHolder != null) {
      val rvAdapter = adapter as CMailRecyclerListAdapter
      val view = recyclerViewHolder.findView<View>(ResourceIds.itemContent)
      // With a single target value the animator runs translationX from wherever the swipe left the
      // content view back to 0, over 300 ms.
      val animator = ObjectAnimator.ofFloat(view, "translationX", 0f)
      animator.duration = 300
      animator.interpolator = AccelerateDecelerateInterpolator()
      // End and cancel do the same cleanup, so the holder is released and the view state reset
      // whether or not the slide completes.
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

      // The command is dispatched right after start, without waiting for the slide to finish.
      val model = recyclerViewHolder.getTag(ResourceIds.mailSnippetTag) as MailSnippetModel
      // Uses the same branches as the display methods, so the command matches the label shown. A
      // flagged mail sends 72 with a valid account and 20 without one, and an unmarked mail sends
      // 19 either way.
      if (MailUtils.isValidAccount(MailUtils.getCurrentAccountName2())) {
        if (MailSupport.isFlagged(MailUtils.getCurrentAccountName2(), model)) {
          actionCallback.dispatchSelection(72, model, null)
        } else if (MailSupport.isMarkedImportant(MailUtils.getCurrentAccountName2(), model)) {
          actionCallback.dispatchSelection(20, model, null)
        } else {
          actionCallback.dispatchSelection(19, model, null)
        }
      } else {
        if (MailSupport.isFlagged(MailUtils.getCurrentAccountName2(), model)) {
          actionCallback.dispatchSelection(20, model, null)
        } else {
          actionCallback.dispatchSelection(19, model, null)
        }
      }
    } else {
      // Refused rows are reset at once.
      resetItemView(recyclerView.recyclerView, holder, callback, touchHelper)
    }
  }
}
