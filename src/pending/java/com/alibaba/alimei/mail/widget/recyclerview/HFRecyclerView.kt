/*
 * A RecyclerView that collects header and footer views and passes them to an HFRecyclerAdapter
 * when one is set.
 */
package com.alibaba.alimei.mail.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.mail.base.component.recyclerview.adapter.HFRecyclerAdapter

class HFRecyclerView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyleAttr: Int = 0) : RecyclerView(context,attrs,defStyleAttr) {

    private var hfAdapter: Adapter<*>? = null
    private val headerViews: MutableList<View> = mutableListOf()
    private val footerViews: MutableList<View> = mutableListOf()

    fun addFooterView(view: View?) {
        if (view == null) {
            return
        }
        footerViews.add(view)
    }

    fun addHeaderView(view: View?) {
        if (view == null) {
            return
        }
        headerViews.add(view)
    }

    /**
     * Only views added before this call reach the adapter; views added later are passed on only at
     * the next setAdapter. Adapters of any other type get none of the collected views.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        hfAdapter = adapter
        if (adapter is HFRecyclerAdapter) {
            headerViews.forEach { item ->
                adapter.addHeaderView(item)
            }
            footerViews.forEach { item ->
                adapter.addFooterView(item)
            }
        }
        super.setAdapter(hfAdapter)
    }

    /**
     * This count comes from the list kept by this view, not from the adapter.
     */
    fun getFooterViewCount(): Int {
        return footerViews.size
    }

    fun getHeaderViewCount(): Int {
        return headerViews.size
    }
}
