/*
 * DiffUtil callback for two nullable lists: item identity is decided by the supplied BiPredicate,
 * item contents by equals, and a null list counts as empty.
 */
package com.alibaba.mail.base.component.recyclerview.adapter

import androidx.recyclerview.widget.DiffUtil
import util.predicate.BiPredicate

class DiffCallBack<T>(private val oldList: List<T>?,
                      private val newList: List<T>?,
                      private val callback: BiPredicate<T?, T?>) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList?.get(oldItemPosition)
        val newItem = newList?.get(newItemPosition)
        // A pair involving a null item is always reported as changed content, even when both are
        // null.
        return if (oldItem == null || newItem == null) {
            false
        } else oldItem == newItem
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Either argument is null when its list is null or holds a null element there.
        return callback.test(oldList?.get(oldItemPosition), newList?.get(newItemPosition))
    }

    override fun getNewListSize(): Int {
        return newList?.size ?: 0
    }

    override fun getOldListSize(): Int {
        return oldList?.size ?: 0
    }

}
