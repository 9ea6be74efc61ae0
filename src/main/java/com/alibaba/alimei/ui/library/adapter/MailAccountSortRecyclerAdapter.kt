/*
 * Binds account rows showing the account name and a drag handle. Touching the handle down asks the
 * registered listener to start a drag, and moveItem reorders the backing list and notifies the
 * move. Both areContentsTheSame2 and AccountDiffCallback compare accounts only by id. As a result,
 * two accounts with the same id count as unchanged even if their names differ.
 */
package com.alibaba.alimei.ui.library.adapter

import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.ui.library.LayoutIds2
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.mail.base.component.recyclerview.adapter.QuickRecyclerListAdapter
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder

class MailAccountSortRecyclerAdapter(context: Context) : QuickRecyclerListAdapter<UserAccountModel>(context, LayoutIds2.accountSortItem) {
    companion object {
        /** Starts a drag on touch down; never consumes the event. */
        private fun handleTouch(adapter: MailAccountSortRecyclerAdapter, holder: ViewHelperHolder?, view: View, motionEvent: MotionEvent): Boolean {
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                adapter.dragListener?.onDragStart(holder)
            }
            return false
        }
    }

    /**
     * Contents are judged by id alone; any pair that is not two UserAccountModel instances is
     * reported as different.
     */
    override fun areContentsTheSame2(oldItem: Any?, newItem: Any?): Boolean {
        if (oldItem is UserAccountModel && newItem is UserAccountModel) {
            if (oldItem.id != newItem.id) {
                return false
            }
            return true
        }
        return false
    }

    override fun convertView(holder: ViewHelperHolder?, model: UserAccountModel, position: Int) {
        holder?.setText2(ResourceIds.accountName, model.accountName)
        // The touch listener is set on every bind, so a recycled row always reports its current
        // holder.
        holder?.findView<View>(ResourceIds.dragHandle)?.setOnTouchListener { view, motionEvent -> handleTouch(this@MailAccountSortRecyclerAdapter, holder, view, motionEvent) }
    }

    /**
     * Removes then inserts: for [A, B, C], moveItem(0, 2) leaves [B, C] and then gives [B, C, A];
     * both positions must lie within the list.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        val account = data.removeAt(fromPosition) as UserAccountModel
        data.add(toPosition, account)
        notifyItemMoved(fromPosition, toPosition)
    }

    private var dragListener: OnDragStartListener? = null

    fun setDragListener(listener: OnDragStartListener?) {
        this.dragListener = listener
    }

    interface OnDragStartListener {
        fun onDragStart(holder: ViewHelperHolder?)
    }

    /**
     * Both checks compare only the id, so a renamed account with the same id is treated as the
     * same, unchanged item.
     */
    class AccountDiffCallback : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem is UserAccountModel && newItem is UserAccountModel) {
                if (oldItem.id != newItem.id) {
                    return false
                }
                return true
            }
            return false
        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem is UserAccountModel && newItem is UserAccountModel) {
                if (oldItem.id != newItem.id) {
                    return false
                }
                return true
            }
            return false
        }
    }
}
