/*
 * Forwards list diff callbacks to a RecyclerView adapter as notify calls. A null adapter turns
 * every callback into a no-op, and a removal also marks all following rows as changed.
 */
package com.alibaba.mail.base.component.recyclerview.adapter

import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

class SimpleAdapterListUpdateCallback(private val adapter: RecyclerView.Adapter<*>?) : ListUpdateCallback {
    override fun onInserted(position: Int, count: Int) {
        adapter?.notifyItemRangeInserted(position, count)
    }

    override fun onRemoved(position: Int, count: Int) {
        adapter?.let {
            // The rows from position to the end are marked changed so they rebind. For example,
            // with 8 items left after removing at 3, items 3 to 7 refresh.
            it.notifyItemRangeRemoved(position, count);
            // 后面的内容也修改了
            it.notifyItemRangeChanged(position, it.getItemCount() - position);
        }
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        adapter?.notifyItemMoved(fromPosition, toPosition);
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        adapter?.notifyItemRangeChanged(position, count, payload);
    }
}
