/*
 * Gives swipe actions one way to release a swiped holder: it is first dropped from the touch
 * helper's pending cleanup, then the callback clears its view.
 */
package app.swipe2

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.touch.ItemTouchUtils

abstract class AbstractSwipeAction : SwipeAction {
  /**
   * 重置ViewHolder的状态
   */
  protected fun resetItemView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, callback: ItemTouchHelper.Callback, touchHelper: ItemTouchHelper) {
    ItemTouchUtils.removeFromPendingCleanup(viewHolder, touchHelper)
    callback.clearView(recyclerView, viewHolder)
  }
}
