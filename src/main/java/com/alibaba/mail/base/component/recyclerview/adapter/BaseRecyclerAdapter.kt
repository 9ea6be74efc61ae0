/*
 * Base adapter that routes item clicks and long clicks to optional listeners. Subclasses call
 * bindItemListeners for each view holder; it attaches handlers to the item view unless
 * isItemClickable rejects the view type. The handlers read the listener fields at click time, so
 * listeners set or replaced after binding still take effect. The position reported is the holder's
 * adapter position at the moment of the click.
 */
package com.alibaba.mail.base.component.recyclerview.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>() {
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null

    /**
     * Override to return false for view types whose item views should get no click or long-click
     * handlers.
     */
    protected open fun isItemClickable(viewType: Int): Boolean {
        return true
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnItemLongClickListener(onItemLongClickListener: OnItemLongClickListener?) {
        this.onItemLongClickListener = onItemLongClickListener
    }

    /**
     * Holders never passed here get no handlers, so clicks on them reach no listener.
     */
    protected fun bindItemListeners(parent: ViewGroup?, viewHolder: RecyclerView.ViewHolder, viewType: Int) {
        if (!isItemClickable(viewType)) {
            return
        }
        viewHolder.itemView.setOnClickListener { view: View? ->
            dispatchItemClick(viewHolder, this, view)
        }
        viewHolder.itemView.setOnLongClickListener { view: View? ->
            dispatchItemLongClick(viewHolder, this, view)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, viewHolder: RecyclerView.ViewHolder?, position: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(view: View?, viewHolder: RecyclerView.ViewHolder?, position: Int): Boolean
    }

    companion object {
        private fun dispatchItemClick(viewHolder: RecyclerView.ViewHolder, adapter: BaseRecyclerAdapter<*>, view: View?) {
            // May be RecyclerView.NO_POSITION (-1) if the holder no longer maps to an adapter
            // item; the value is passed on unchanged.
            val position = viewHolder.adapterPosition
            val onItemClickListener = adapter.onItemClickListener
            onItemClickListener?.onItemClick(view, viewHolder, position)
        }

        private fun dispatchItemLongClick(viewHolder: RecyclerView.ViewHolder, adapter: BaseRecyclerAdapter<*>, view: View?): Boolean {
            val position = viewHolder.adapterPosition
            val onItemLongClickListener = adapter.onItemLongClickListener
            onItemLongClickListener?.onItemLongClick(view, viewHolder, position)
            // The long click is always reported as consumed, even with no listener or when the
            // listener returns false, so no ordinary click follows it.
            return true
        }
    }
}
