/*
 * Base holder for feedback items. bind stores the item in mItemData for subclasses to read after
 * they call super.bind, and unbind is an empty hook.
 */
package com.alibaba.dingtalk.feedback

import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView

abstract class AbstractFeedbackContentItemViewHolder<T : IFeedbackContentItem> (itemView: View) : RecyclerView.ViewHolder(itemView) {
    protected lateinit var  mItemData: T

    @CallSuper
    open fun bind(itemData: T) {
        mItemData = itemData
    }

    open fun unbind() {

    }
}
