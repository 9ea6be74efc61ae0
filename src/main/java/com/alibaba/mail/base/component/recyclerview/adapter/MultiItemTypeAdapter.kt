/*
 * Lets an adapter show several row layouts by delegating type lookup, view creation and binding to
 * ItemViewDelegate instances held in an ItemViewDelegateManager. HFRecyclerAdapter calls
 * getItemType and bindItem with data indices, which look up data[position] for the manager.
 * createItemViewHolder asks the delegate registered for the type for a ready view or a layout id.
 * The registration methods return this so calls can be chained.
 */
package com.alibaba.mail.base.component.recyclerview.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder
import delegate.ItemViewDelegate
import delegate.ItemViewDelegateManager

abstract class MultiItemTypeAdapter<T> constructor(context: Context) : HFRecyclerAdapter<T>(context) {

    private val delegateManager: ItemViewDelegateManager<T> = ItemViewDelegateManager<T>()

    override fun getItemType(position: Int): Int {
        // With no delegates registered, the type falls back to HFRecyclerAdapter's
        // getItemViewType, applied to the data index as given.
        return if (!hasItemViewDelegates()) {
            super.getItemViewType(position)
        } else delegateManager.getItemViewType(data[position], position)
    }

    override fun createItemViewHolder(group: ViewGroup?, viewType: Int): ViewHelperHolder {
        val delegate = delegateManager.getItemViewDelegate(viewType)
        val view = delegate.getItemView()
        val viewHolder: ViewHelperHolder
        // A delegate that supplies its own view is used as is; otherwise its layout id is inflated
        // into group.
        if (view != null) {
            viewHolder = ViewHelperHolder.fromView(context, view)
        } else {
            val layoutId = delegate.getItemViewLayoutId()
            viewHolder = ViewHelperHolder.createFromLayout(context, group, layoutId)
        }
        // The creation hook runs before the base listener binding.
        onViewHolderCreated(viewHolder, viewHolder.getRoot())
        bindItemListeners(group, viewHolder, viewType)
        return viewHolder
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        convert(holder as ViewHelperHolder, data[position])
    }

    fun addItemViewDelegate(viewType: Int, itemViewDelegate: ItemViewDelegate<T>?): MultiItemTypeAdapter<T> {
        delegateManager.addDelegate(viewType, itemViewDelegate);
        return this;
    }

    fun addDefaultItemViewDelegate(itemViewDelegate: ItemViewDelegate<T>?): MultiItemTypeAdapter<T> {
        delegateManager.addDelegate(itemViewDelegate)
        return this
    }

    fun convert(holder: ViewHelperHolder, item: T) {
        // adapterPosition counts header rows, so delegates receive the adapter position rather
        // than the data index.
        delegateManager.convert(holder, item, holder.adapterPosition)
    }

    open fun onViewHolderCreated(holder: ViewHelperHolder, itemView: View?) {}

    protected fun hasItemViewDelegates(): Boolean {
        return delegateManager.getItemViewDelegateCount() > 0
    }

    /**
     * Every row reports itself clickable.
     */
    override fun isItemClickable(position: Int): Boolean {
        return true
    }

}
