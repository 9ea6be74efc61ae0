/*
 * Wraps a RecyclerView adapter so fixed header and footer views surround a typed data list, while
 * subclasses supply item types, holders, binding and content comparison. Two lists are kept side
 * by side: data holds only the items, and allItems holds headers, then items, then footers. Every
 * change diffs a snapshot of allItems against its new state to send fine-grained updates. Header
 * and footer rows get negative view types, which getItemCount records in headerKeys and footerKeys
 * and which onCreateViewHolder later maps back to the stored view. Adapter positions are shifted
 * by headerCount before they reach the subclass.
 */
package com.alibaba.mail.base.component.recyclerview.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import util.predicate.BiPredicate

abstract class HFRecyclerAdapter<T> constructor(protected val context: Context) :
    BaseRecyclerAdapter<RecyclerView.ViewHolder>() {

    /**
     * Captured on attach so onCreateViewHolder can tell whether header and footer views need
     * staggered full-span params.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null

    private val headerViews: MutableList<View> = mutableListOf()
    private val footerViews: MutableList<View> = mutableListOf()
    /**
     * Rebuilt on every getItemCount call, these sets hold the view types currently assigned to
     * headers and footers.
     */
    private val headerKeys: MutableSet<Int> = mutableSetOf()
    private val footerKeys: MutableSet<Int> = mutableSetOf()

    protected val data: MutableList<T> = mutableListOf()

    /**
     * Mirrors what is displayed, in the order headers, data, footers. It is the list diffed on
     * each change, so it has to stay in step with data.
     */
    private val allItems: MutableList<Any> = mutableListOf()

    /**
     * Applies only to a grid. Header and footer positions span the whole row and other positions
     * take one cell. For example, with spanCount 3, two headers and five items, positions 0 and 1
     * return 3 and positions 2 to 6 return 1.
     */
    private fun configureSpanSize(lm: RecyclerView.LayoutManager?) {
        if (lm is GridLayoutManager) {
            lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val isHeader = (position in 0 until headerCount && hasHeader())
                    val isFooter = (position>= itemCount - footerCount && position < itemCount && hasFooter())
                    return if (isFooter  || isHeader){
                        lm.spanCount
                    } else 1
                }
            }
        }
    }

    // header and footer views only match themselves, other items are compared by the subclass
    private fun isSameItem(oldItem: Any?, newItem: Any?): Boolean{
        return when{
            oldItem is View && newItem is View -> oldItem == newItem
            oldItem is View || newItem is View -> false
            else -> areContentsTheSame2(oldItem, newItem)
        }
    }

    /**
     * Indexes allItems, so position counts header rows; an out-of-range position gives null.
     */
    fun getItem(position: Int): Any? {
        if (position in allItems.indices) {
            return allItems[position]
        }
        return null
    }

    /**
     * The snapshot is taken before removal so the diff compares the old rows against the new ones.
     * removeAll drops every equal occurrence, not just the first.
     */
    fun removeItems(list: List<T>?) {
        if (list != null) {
            val oldList: MutableList<Any> = mutableListOf<Any>().apply {
                addAll(allItems)
            }
            data.removeAll(list)
            list.forEach {
                allItems.removeAll { item -> item == it }
            }
            val diffResult = DiffUtil.calculateDiff(createDiffCallback(oldList, allItems), true)
            diffResult.dispatchUpdatesTo(SimpleAdapterListUpdateCallback(this))
        }
    }


    /**
     * As a side effect, each call recomputes the view type keys so they track the current header,
     * data and footer sizes. For example, 2 headers, 3 items and 1 footer give header keys -100
     * and -200, footer key -600, and a total of 6.
     */
    override fun getItemCount(): Int {
        headerKeys.clear()
        for (i in 0 until headerCount) {
            headerKeys.add((-(i + 1)) * 100)
        }
        footerKeys.clear()
        for (j in 0 until footerCount) {
            footerKeys.add((-(headerCount + data.size + j + 1)) * 100)
        }
        return headerCount + data.size + footerCount
    }

    /**
     *  get type
     *  header and footer positions get negative types (multiples of -100) so they don't clash with item types
     */
    override fun getItemViewType(position: Int): Int {
        // With the sizes above, position 1 gives -200, position 5 gives -600 to match the footer
        // key, and position 3 gives getItemType(1).
        return when {
            hasHeader() && position < headerCount -> (-(position + 1)) * 100
            hasFooter() && position >= itemCount - footerCount -> (-(position + 1)) * 100
            else -> getItemType(position - headerCount)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        layoutManager = recyclerView.layoutManager
        configureSpanSize(layoutManager)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
            }
            is FooterViewHolder -> {
            }
            else -> bindItem(holder, position - headerCount)
        }
    }

    /**
     * Reverses the key arithmetic. Header type -200 gives index 200/100 - 1 = 1, and footer type
     * -600 gives 6 - 1 - 2 - 3 = index 0.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View? = null
        when {
            headerKeys.contains(viewType) -> {
                val headerIndex = (-viewType / 100) - 1
                view = headerViews[headerIndex]
            }
            footerKeys.contains(viewType) -> {
                val footerIndex = (-viewType / 100) - 1 - headerCount - data.size
                view = footerViews[footerIndex]
            }
        }
        view?.let {
            val layoutManager1 = layoutManager
            // In a staggered grid, the view's width and height (or match_parent/wrap_content if it
            // has none) are copied into full-span params so it covers all columns.
            if (layoutManager1 is StaggeredGridLayoutManager) {
                val value =
                    when (val lp1 = it.layoutParams ?: null) {
                        null -> StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        else -> StaggeredGridLayoutManager.LayoutParams(lp1.width, lp1.height)
                    }
                value.isFullSpan = true
                it.layoutParams = value
            }
            // A View can have only one parent, so it is detached from any earlier parent before a
            // new holder wraps it.
            val lp = it.parent
            if (lp != null) {
                (lp as ViewGroup).removeView(it)
            }
            return if (headerKeys.contains(viewType)) HeaderViewHolder(it) else FooterViewHolder(it)
        }
        // Any type not in the key sets is a regular item type from the subclass.
        return createItemViewHolder(parent, viewType)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Header and footer holders wrap long-lived views and bind nothing, so the base recycle
        // handling is skipped for them.
        if (holder is HeaderViewHolder || holder is FooterViewHolder) {
            return
        }
        super.onViewRecycled(holder)
    }

    /**
     * 这两个方法必须在 setAdapter() 方法之前调用，否则不起作用!
     */
    fun addFooterView(view: View?) {
        // Null and duplicate views are ignored. Footers are appended after everything else, so
        // they stay last in allItems.
        view?: return
        if (!footerViews.contains(view)) {
            footerViews.add(view)
            allItems.add(view)
        }
    }

    fun addHeaderView(view: View?) {
        view?: return
        if (!headerViews.contains(view)) {
            headerViews.add(view)
            // Inserting at index headerCount - 1 places a new header after the earlier headers but
            // ahead of every data row.
            allItems.add(headerViews.size - 1, view)
        }
    }


    /**
     * refresh all  data
     */
    open fun refreshAll() {
        // Leaves only headers and footers. onDataChanging runs after the lists are emptied and
        // before the diff, and the updates go straight to this adapter.
        val oldList: MutableList<Any> = mutableListOf<Any>().apply {
            addAll(allItems)
        }
        allItems.clear()
        data.clear()
        allItems.addAll(headerViews)
        allItems.addAll(footerViews)
        onDataChanging()
        val diffResult =  DiffUtil.calculateDiff(createDiffCallback(oldList, allItems), true)
        diffResult.dispatchUpdatesTo(this)
    }

    fun setData(list: List<T>?){
        replaceData(list)
    }

    /**
     * Rebuilds allItems as headers, then a copy of the list, then footers; a null list counts as
     * empty. onDataUpdated sees the new allItems before the diff is dispatched.
     */
    open fun replaceData(list: List<T>?) {
        val oldList: MutableList<Any> = mutableListOf<Any>().apply {
            addAll(allItems)
        }
        val newList: MutableList<T> = mutableListOf<T>().apply {
            list?.let { _list ->
                addAll(_list)
            }
        }
        allItems.clear()
        data.clear()
        allItems.addAll(headerViews)
        data.addAll(newList)
        newList.forEach {
            allItems.add(it as Any)
        }
        allItems.addAll(footerViews)
        onDataUpdated(allItems)
        val diffResult = DiffUtil.calculateDiff(createDiffCallback(oldList, allItems), true)
        diffResult.dispatchUpdatesTo(SimpleAdapterListUpdateCallback(this))
    }


    protected open fun onDataChanging() {

    }

    protected open fun onDataUpdated(list: List<Any?>?) {

    }


    /**
     * The BiPredicate handed to DiffCallBack routes every comparison through isSameItem.
     */
    private fun createDiffCallback(oldList: MutableList<Any>, newList: MutableList<Any>): DiffUtil.Callback {
        return DiffCallBack(oldList, newList, BiPredicate<Any?, Any?> { oldItem, newItem ->
            isSameItem(oldItem, newItem)
        })
    }


    /**
     * Receives a data index that has already been shifted by headerCount.
     */
    abstract fun getItemType(position: Int): Int

    abstract fun createItemViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder

    abstract fun areContentsTheSame2(oldItem: Any?, newItem: Any?): Boolean

    /**
     * position is the data index, not the adapter position.
     */
    abstract fun bindItem(holder: RecyclerView.ViewHolder, position: Int)

    open fun getDataList(): MutableList<T>?{
        return data
    }

    /**
     * helpter method
     */
    private fun hasFooter(): Boolean {
        return footerCount > 0
    }

    private fun hasHeader(): Boolean {
        return headerCount > 0
    }


    val footerCount: Int
        get() = footerViews.size

    val headerCount: Int
        get() = headerViews.size


    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
