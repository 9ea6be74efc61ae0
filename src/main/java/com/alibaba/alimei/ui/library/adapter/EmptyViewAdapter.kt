package com.alibaba.alimei.ui.library.adapter

import android.content.Context
import android.widget.AdapterView
import com.alibaba.alimei.ui.library.ResourceDrawables

/**
 * @Class EmptyViewAdapter
 */
class EmptyViewAdapter : AccountListAdapter {
    /**
     * @constructor
     * @param context context
     * @param clickListener clickListener
     * @param longClickListener longClickListener
     */
    constructor(context: Context, clickListener: AdapterView.OnItemClickListener?, longClickListener: AdapterView.OnItemLongClickListener?) : super(
            context,
            clickListener,
            longClickListener)

    /**
     * @constructor
     * @param context context
     */
    constructor(context: Context) : this(context, null, null)

    /**
     * This override is the only behaviour added to AccountListAdapter: every item uses the
     * empty-view background.
     */
    override fun getItemBackground(): Int {
        return ResourceDrawables.emptyViewItemBackground
    }
}
