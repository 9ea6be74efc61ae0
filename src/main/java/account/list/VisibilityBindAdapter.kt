package account.list

import android.content.Context
import android.view.View
import app.adapter.SimpleAdapter
import app.adapter.holder.ViewHolder
import app.res2.ViewIds

/**
 * 封装文字+Visibility状态的Adapter
 *
 */
class VisibilityBindAdapter(context: Context?, layoutId: Int) : SimpleAdapter<String>(context, layoutId) {

    /**
     * The position of the row that shows the mark. The default of 0 marks the first row until
     * setVisibilityState is called.
     */
    private var visibilityState: Int = 0

    override fun bindViewHolder(holder: ViewHolder?, item: String?) {
        if (holder == null) {
            return
        }
        if (item == null) {
            return
        }

        holder.setText(ViewIds.resIdTitle, item)
        // A state that matches no row's position leaves every mark hidden.
        if (holder.position == visibilityState) {
            holder.setVisibility(ViewIds.resIdSelectedMark, View.VISIBLE)
        } else {
            holder.setVisibility(ViewIds.resIdSelectedMark, View.GONE)
        }
    }

    fun setVisibilityState(state: Int) {
        visibilityState = state
        // Forces every visible row to rebind so that the old mark is cleared and the new one is
        // shown.
        notifyDataSetChanged()
    }
}
