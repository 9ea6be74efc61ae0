/*
 * Provides an action that turns swiping off: isSwipeEnabled is always false, the label is empty
 * and the icon id is 0. Only the background color comes from a resource. The registry falls back
 * to it for codes it does not know.
 */
package app.swipe2

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.action.DragSelectCallback
import app.account4.AlimeiSdkProxy
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.ui.library.ColorRes2
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView

class NoSwipeAction : AbstractSwipeAction() {
  override fun getSwipeText(model: MailSnippetModel): String {
    return ""
  }

  override fun isSwipeEnabled(holder: RecyclerView.ViewHolder): Boolean {
    return false
  }

  override fun getIconRes(model: MailSnippetModel): Int {
    return 0
  }

  override fun getBackgroundColor(model: MailSnippetModel): Int {
    return AlimeiSdkProxy.getContext().resources.getColor(ColorRes2.noActionBackground)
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
    // Only resets the holder and dispatches nothing, so a swipe that still arrives leaves the mail
    // unchanged.
    resetItemView(recyclerView.recyclerView,holder, callback, touchHelper)
  }
}
