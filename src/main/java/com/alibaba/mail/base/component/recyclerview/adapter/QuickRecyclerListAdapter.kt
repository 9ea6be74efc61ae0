/*
 * Builds a single-layout adapter. The constructor registers one default delegate that accepts
 * every item and always inflates layoutId, and it forwards binding to convertView, so subclasses
 * implement only that method.
 */
package com.alibaba.mail.base.component.recyclerview.adapter

import android.content.Context
import android.view.View
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder
import delegate.ItemViewDelegate

abstract class QuickRecyclerListAdapter<T> constructor(context: Context, private val layoutId: Int) : MultiItemTypeAdapter<T>(context) {

    init {
        addDefaultItemViewDelegate(object : ItemViewDelegate<T> {
            override fun getItemViewLayoutId(): Int {
                return layoutId
            }

            override fun isForViewType(item: T, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHelperHolder?, item: T, position: Int) {
                convertView(holder, item, position)
            }

            // Returning null makes createItemViewHolder inflate layoutId for each new holder.
            override fun getItemView(): View? = null
        })
    }


    /**
     * position is the adapter position passed through convert, so it includes header rows.
     */
    protected abstract fun convertView(holder: ViewHelperHolder?, item: T, position: Int)


}
