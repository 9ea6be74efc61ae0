/*
 * Declares what every swipe action provides: the label, icon and color shown for a mail, whether a
 * holder may swipe, and the handler run after a swipe. The handler receives the callback and the
 * touch helper so implementations can release the holder themselves.
 */
package app.swipe2

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.action.DragSelectCallback
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView

interface SwipeAction {
  /**
   * 获取滑动操作对应的文案
   */
  fun getSwipeText(model: MailSnippetModel): String

  /**
   * 判断在左右滑动时，ViewHolder是否可以滑动
   */
  fun isSwipeEnabled(holder: RecyclerView.ViewHolder): Boolean

  /**
   * 获取滑动操作需要显示的图标的资源IDs
   */
  fun getIconRes(model: MailSnippetModel): Int

  /**
   * 获取滑动操作需要显示的背景色
   */
  fun getBackgroundColor(model: MailSnippetModel): Int

  /**
   * 左右滑动触发的回调事件
   */
  fun onSwiped(
      position: Int,
      recyclerView: CommonRecyclerView,
      holder: RecyclerView.ViewHolder,
      adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
      callback: ItemTouchHelper.Callback,
      touchHelper: ItemTouchHelper,
      actionCallback: DragSelectCallback
  )
}
