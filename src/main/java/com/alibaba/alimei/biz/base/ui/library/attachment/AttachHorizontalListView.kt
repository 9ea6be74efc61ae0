/*
 * Shows a mail's attachments as a horizontally scrolling list and passes taps on to a listener.
 * loadAttachments creates the nested adapter on its first call and stores the server id and extra
 * object on it. It also registers this view as its own click and long-click handler, and wraps
 * each non-null AttachmentModel in an AttachmentModelEx, tagged 1 for image or 2 for video
 * extensions. The adapter draws each wrapper as a fixed-width AttachListItemView. Clicks read the
 * wrapper back by position and send its model to the OnAttachmentLoadListener. mailServerId and
 * extendObject are read through the adapter, so they are null until loadAttachments has run.
 */
package com.alibaba.alimei.biz.base.ui.library.attachment

import app.adapter.BaseListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.alibaba.alimei.sdk.model.AttachmentModel
import com.alibaba.mail.base.widget.HList.widget.AbsHListView
import com.alibaba.mail.base.widget.HList.widget.AdapterView
import com.alibaba.mail.base.widget.HList.widget.HListView
import app.webview.ColorIds
import app.webview.DimenRes

/**
 * 附件的水平列表View
 */
class AttachHorizontalListView : HListView, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set in the three-argument constructor; used later to build the adapter in loadAttachments.
     */
    private var context: Context?

    val mailServerId: String?
        get() = adapter?.mailServerId

    val extendObject: Any?
        get() = adapter?.extendObject

    /**
     * While this is null, clicks do nothing, but long clicks still report themselves as handled.
     */
    private var loadListener: OnAttachmentLoadListener? = null

    private var adapter: AttachmentListAdapter? = null

    private var attachmentFormat: AttachmentObserver? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs:AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.context = context
        //去除差异线，设置差异线的间隔
        this.divider = null
        this.setDividerWidth(context.resources.getDimensionPixelSize(DimenRes.attachmentDividerWidth))
        this.setSelector(ColorIds.attachmentSelector)
        this.setHListOverScrollMode(2)
    }

    /**
     * Later calls reuse the same adapter and replace its items. A null list leaves the current
     * items in place, though the server id and extra object are still overwritten. Null entries
     * are skipped, so for the input [a, null, b], b is shown at position 1 and click positions
     * follow that shortened list.
     */
    fun loadAttachments(mailServerId: String?, attachments : List<AttachmentModel?>?, extendObject: Any?) {
        if (adapter == null) {
            adapter = AttachmentListAdapter(context, this)
            super.setAdapter(adapter)
        }
        adapter?.mailServerId = mailServerId
        adapter?.extendObject = extendObject
        super.setOnItemClickListener(this)
        super.setOnItemLongClickListener(this)
        if (attachments != null) {
            val attachmentModelExes = ArrayList<AttachmentModelEx>()
            for (attachmentModel in attachments) {
                if (null == attachmentModel) {
                    continue
                }
                val attachmentModelEx = AttachmentModelEx(attachmentModel!!)
                val extension = FileTypeUtils.getExtension(attachmentModel!!.name)
                if (FileTypeUtils.isImage(extension)) {
                    // Files that are neither image nor video keep the wrapper's default type.
                    attachmentModelEx.setAttachmentType(1)
                } else if (FileTypeUtils.isVideo(extension)) {
                    attachmentModelEx.setAttachmentType(2)
                }
                attachmentModelExes.add(attachmentModelEx)
            }
            adapter?.items = attachmentModelExes
        }
    }

    /**
     * The cast holds because the adapter only stores AttachmentModelEx items; position counts only
     * the non-null entries that were kept.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val mailServerId = adapter?.mailServerId
        val attachmentModelEx = parent.getItemAtPosition(position) as AttachmentModelEx
        loadListener?.onAttachmentClick(this@AttachHorizontalListView, position, mailServerId, attachmentModelEx.attachmentModel)
    }

    override fun onItemLongClick(parent: AdapterView<*>, view: View?, position: Int, id: Long): Boolean {
        val mailServerId = adapter?.mailServerId
        val attachmentModelEx = parent.getItemAtPosition(position) as AttachmentModelEx
        loadListener?.onAttachmentLongClick(this@AttachHorizontalListView, position, mailServerId, attachmentModelEx.attachmentModel)
        // Returning true marks the long press as handled.
        return true
    }

    fun setOnAttachmentLoadListener(loadListener: OnAttachmentLoadListener?) {
        this.loadListener = loadListener
    }

    fun setAttachmentFormat(attachmentFormat: AttachmentObserver?) {
        this.attachmentFormat = attachmentFormat
    }

    /**
     * Needs loadAttachments to have run first, since adapter!! throws while no adapter exists.
     * Models come back in display order, with null entries already dropped.
     */
    fun getAttachmentModelList(): List<AttachmentModel>? {
        val adapter = adapter!!
        val itemList = adapter.items
        val attachmentModelList = ArrayList<AttachmentModel>(itemList.size)
        for (itemModel in itemList) {
            val itemModelEx = itemModel as AttachmentModelEx
            attachmentModelList.add(itemModelEx.attachmentModel!!)
        }
        return attachmentModelList
    }

    interface OnAttachmentLoadListener {
        fun onAttachmentClick(view: AttachHorizontalListView?, position: Int, mailServerId: String?, model: AttachmentModel?)
        fun onAttachmentLongClick(view: AttachHorizontalListView?, position: Int, mailServerId: String?, model: AttachmentModel?)
    }

    /**
     * Scrolls by whole view widths and clamps the offset to 0..width*childCount. For example,
     * width 300, position 2 and 4 children give 600, inside 0..1200; position -1 gives 0.
     */
    override fun setSelection(position: Int) {
        super.setSelection(position)
        val width = this.width
        var ncurrPosition = width * position
        val scrollToMax = width * childCount
        ncurrPosition = if (ncurrPosition > 0) ncurrPosition else 0
        ncurrPosition = if (ncurrPosition <= scrollToMax) ncurrPosition else scrollToMax
        scrollTo(ncurrPosition, this.scrollY)
    }

    /**
     * Holds the server id and extra object that the outer view exposes, and builds one row per
     * wrapper.
     */
    internal class AttachmentListAdapter @JvmOverloads constructor(context: Context?, private val panel: AttachHorizontalListView) : BaseListAdapter<AttachmentModelEx>(context) {
        var mailServerId: String? = null
        var extendObject: Any? = null

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            var view: AttachListItemView? = null
            // A new row gets a fixed width from attachmentItemWidth and wraps its height; a
            // recycled convertView keeps the layout params it already has.
            if (convertView == null) {
                view = AttachListItemView(context)
                if (view.layoutParams == null) {
                    val params = AbsHListView.LayoutParams(context.resources.getDimensionPixelOffset(DimenRes.attachmentItemWidth),
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    view.layoutParams = params
                }
                convertView = view
            } else {
                view = convertView as AttachListItemView?
            }
            val mailServerId = this.mailServerId
            if (view != null) {
                // A null item gives a null model, which bind ignores.
                val item = getItem(position)
                view.bind(mailServerId, item?.attachmentModel)
            }
            return view!!
        }
    }

}
