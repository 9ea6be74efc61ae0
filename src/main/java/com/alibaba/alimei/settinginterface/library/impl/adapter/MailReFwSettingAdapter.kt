/*
 * A single-choice list adapter: each row shows a string title, and tapping a row stores its
 * position and rebinds every row so that only that row shows the check icon. The selection lives
 * only in selectedPosition, which the init-time click listener, convertView and the getter all
 * share. Each method first asks AndroidInstantRuntime whether `$ipChange` supports its id; if so,
 * the call is handed there and the body below it is skipped. ItemDiffCallback compares items by
 * string value for DiffUtil.
 */
package com.alibaba.alimei.settinginterface.library.impl.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutIds
import app.res2.ViewIds
import com.alibaba.mail.base.component.recyclerview.adapter.BaseRecyclerAdapter
import com.alibaba.mail.base.component.recyclerview.adapter.QuickRecyclerListAdapter
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

/*** 回复 转发 邮件内容 设置页面 listPageAdapter
 * */
internal class MailReFwSettingAdapter(context: Context) : QuickRecyclerListAdapter<String>(context, LayoutIds.checkItem) {

    companion object {
        private var `$ipChange`: IpChange? = null
    }
    /**
     * -1 means nothing is chosen: no adapter position equals it, so every check icon stays hidden
     * until a row is tapped or setSelectedPosition is called.
     */
    private var selectedPosition = -1

    init {
        // The listener is registered in init, so every instance selects on tap, and it goes
        // through setSelectedPosition so that the rows are also refreshed.
        setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(parent: View?, viewHolder: RecyclerView.ViewHolder?, position: Int) {
                if (AndroidInstantRuntime.support(`$ipChange`, "1679540661")) {
                    `$ipChange`!!.`ipc$dispatch`("1679540661", arrayOf<Any?>(this, parent, viewHolder, position))
                    return
                }
                setSelectedPosition(position)
            }
        })
    }

    /**
     * Items are compared by value with ==, so two equal titles match, and two nulls match too.
     */
    override fun areContentsTheSame2(old: Any?, new: Any?): Boolean {
        return if (AndroidInstantRuntime.support(`$ipChange`, "1562318962")) {
            `$ipChange`!!.`ipc$dispatch`("1562318962", arrayOf<Any?>(this, old, new)) as Boolean
        } else old == new
    }

    override fun convertView(holder: ViewHelperHolder?, item: String, position: Int) {
        if (AndroidInstantRuntime.support(`$ipChange`, "500550615")) {
            `$ipChange`!!.`ipc$dispatch`("500550615", arrayOf<Any?>(this, holder, item, position))
            return
        }
        holder?.setText2(ViewIds.itemTitle, item)
        // Both branches set the icon explicitly because a recycled holder keeps the visibility
        // from its previous row.
        if (position == selectedPosition) {
            holder?.setVisible(ViewIds.checkIcon, true)
        } else {
            holder?.setVisible(ViewIds.checkIcon, false)
        }
    }

    fun setSelectedPosition(position: Int) {
        if (AndroidInstantRuntime.support(`$ipChange`, "-1681395249")) {
            `$ipChange`!!.`ipc$dispatch`("-1681395249", arrayOf<Any?>(this, position))
            return
        }

        selectedPosition = position
        // Every row is rebound, not just the old and new ones, so the row checked before loses its
        // icon. No range check is made: position 5 in a three-row list leaves all rows unchecked.
        notifyItemRangeChanged(0, itemCount)
    }

    fun getSelectedPosition(): Int {
        return if (AndroidInstantRuntime.support(`$ipChange`, "-222165965")) {
            `$ipChange`!!.`ipc$dispatch`("-222165965", arrayOf<Any?>(this)) as Int
        } else selectedPosition

    }

    /**
     * Non-String items never match, so DiffUtil treats them as different items. Both checks use
     * the same string equality test.
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (AndroidInstantRuntime.support(`$ipChange`, "1876242541")) {
                `$ipChange`!!.`ipc$dispatch`("1876242541", arrayOf<Any?>(this, oldItem, newItem)) as Boolean
            } else if (oldItem is String && newItem is String) {
                oldItem == newItem
            } else {
                false
            }
        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (AndroidInstantRuntime.support(`$ipChange`, "1288838913")) {
                `$ipChange`!!.`ipc$dispatch`("1288838913", arrayOf<Any?>(this, oldItem, newItem)) as Boolean
            } else if (oldItem is String && newItem is String) {
                oldItem == newItem
            } else {
                false
            }
        }
    }

}
