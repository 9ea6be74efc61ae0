/*
 * RecyclerView that records header and footer views and hands them to an HFRecyclerAdapter when
 * the adapter is set. addHeaderView and addFooterView only store views in local lists, so they
 * must be called before setAdapter for the views to reach the adapter; views added later are
 * counted but not forwarded. Adapters of other types receive none of the views.
 */
package com.alibaba.mail.base.component.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.mail.base.component.recyclerview.adapter.HFRecyclerAdapter

/**
 * @desc: 带头布局和尾布局的RecyclerView
 */
class HFRecyclerView : RecyclerView {

    /**
     * Kept in insertion order, and that order is replayed into the adapter; nothing removes
     * entries in this class.
     */
    private val headerViews = mutableListOf<View>()
    private val footerViews = mutableListOf<View>()

    /**
     * Last adapter passed to setAdapter, kept so its type can be checked before forwarding views.
     */
    private var adapter: Adapter<*>? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context,
        attrs,
        defStyle)

    override fun setAdapter(adapter: Adapter<*>?) {
        apply {
            this.adapter = adapter
            // Every recorded view is forwarded again on each call, not just views added since the
            // last call.
            if (this.adapter is HFRecyclerAdapter<*>) {
                headerViews.forEach {
                    (this.adapter as HFRecyclerAdapter<*>).addHeaderView(it)
                }
                footerViews.forEach {
                    (this.adapter as HFRecyclerAdapter<*>).addFooterView(it)
                }
            }

            super.setAdapter(this.adapter)
        }
    }

    fun addHeaderView(view: View?) {
        apply {
            // Null views are ignored, so they are not counted either.
            view ?: return
            headerViews.add(view)
        }
    }

    fun addFooterView(view: View?) {
        apply {
            view ?: return
            footerViews.add(view)
        }
    }

    /**
     * Counts recorded views, whether or not any adapter has received them.
     */
    fun getHeaderViewCount(): Int {
        return headerViews.size
    }

    fun getFooterViewCount(): Int {
        return footerViews.size
    }


}
