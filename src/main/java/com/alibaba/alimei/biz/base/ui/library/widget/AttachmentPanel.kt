/*
 * Shows a vertical list of AttachItemView rows, one per attachment, spaced by an invisible
 * divider. setAttachments stores the message id, folder id and tag, then wraps each model in an
 * AttachmentModelEx marked as image or video by its file extension. It then rebinds existing child
 * rows, appends new ones and removes extra ones, so the child count matches the list. Each row's
 * taps go to the AttachClickListener with the panel as sender. Long presses are wired only when
 * MailUtils.isValidAccount accepts the message id.
 */
package com.alibaba.alimei.biz.base.ui.library.widget

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.collection.LongSparseArray
import app.account.util.MailUtils
import app.util.FileUtil2
import app.webview.DimenRes
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentModelEx
import com.alibaba.alimei.biz.base.ui.library.attachment.FileTypeUtils
import com.alibaba.alimei.sdk.model.AttachmentModel

class AttachmentPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr) {
    private var attachClickListener: AttachClickListener? = null
    private var messageId: String? = null
    private var folderId: String? = null
    private var forMailCompose: Boolean = false
    private var fileSizeTextCache: LongSparseArray<String>? = null
    /**
     * Holds the wrapped attachments in list order; after setAttachments, entry i is bound to child
     * view i.
     */
    private var attachments: MutableList<AttachmentModelEx> = mutableListOf()
    private var tag: Any? = null

    fun setOnAttachClickListener(listener: AttachClickListener?) {
        this.attachClickListener = listener
    }

    fun setForMailCompose(forMailCompose: Boolean) {
        this.forMailCompose = forMailCompose
    }

    fun setFileSizeTextCache(fileSizeTextCache: LongSparseArray<String>?) {
        this.fileSizeTextCache = fileSizeTextCache
    }

    /**
     * A null view or null item leaves the row untouched. The lambdas capture this call's position
     * and item, so a reused row drops the listeners from its earlier binding.
     */
    private fun bindItemView(view: AttachItemView?, ex: AttachmentModelEx?, position: Int) {
        if (view != null) {
            if (ex != null) {
                view.bindModel(ex.attachmentModel)
                view.setOnClickListener { v: View? -> onItemClick(position, ex, v) }
                // When the check fails, the long-press listener is cleared, so a reused row does
                // not keep one from an earlier binding.
                if (MailUtils.isValidAccount(messageId)) {
                    view.setOnLongClickListener { v: View? -> onItemLongClick(position, ex, v) }
                } else {
                    view.setOnLongClickListener(null)
                }
            }
        }
    }

    private fun onItemClick(position: Int, ex: AttachmentModelEx, view: View?) {
        attachClickListener?.onAttachClick(messageId, this, position, folderId, ex.attachmentModel, tag)
    }

    private fun onItemLongClick(position: Int, ex: AttachmentModelEx, view: View?): Boolean {
        attachClickListener?.onAttachLongClick(messageId, this, position, folderId, ex.attachmentModel, tag)
        // Returns true, so the long press is consumed and no tap is reported after it.
        return true
    }

    fun setAttachments(messageId: String?, folderId: String?, list: List<AttachmentModel>?, tag: Any?) {
        this.messageId = messageId
        this.folderId = folderId
        this.tag = tag
        attachments.clear()
        if (list != null) {
            for (attach in list) {
                val ex = AttachmentModelEx(attach)
                val ext = FileTypeUtils.getExtension(attach.name)
                if (FileTypeUtils.isImage(ext)) {
                    // 1 marks an image and 2 marks a video; any other extension keeps whatever
                    // type the AttachmentModelEx constructor sets.
                    ex.setAttachmentType(1)
                } else if (FileTypeUtils.isVideo(ext)) {
                    ex.setAttachmentType(2)
                }
                attachments.add(ex)
            }
        }
        // Example: 3 existing rows and 5 attachments rebind rows 0 to 2 and add rows 3 and 4. With
        // 5 rows and 2 attachments, rows 0 and 1 are rebound and rows 4, 3 and 2 are removed.
        val newSize = attachments.size
        val oldSize = childCount
        val minSize = Math.min(oldSize, newSize)
        // Reuse existing item views before creating new ones
        for (i in 0 until minSize) {
            val ex = attachments[i]
            // Assumes every child is an AttachItemView; any other child added to this layout would
            // make this cast throw.
            val itemView = getChildAt(i) as AttachItemView
            bindItemView(itemView, ex, i)
        }
        for (i in minSize until newSize) {
            val ex = attachments[i]
            val itemView = AttachItemView(context)
            addView(itemView)
            bindItemView(itemView, ex, i)
        }
        if (minSize < oldSize) {
            // Removing from the highest index down keeps the lower indices valid while views are
            // taken out.
            for (i in oldSize - 1 downTo minSize) {
                removeViewAt(i)
            }
        }
    }

    /**
     * Builds a new list on each read, so changing it does not change the panel.
     */
    val attachmentModelList: MutableList<AttachmentModel>
        get() {
            val list: MutableList<AttachmentModel> = mutableListOf()
            for (ex in attachments) {
                list.add(ex.attachmentModel)
            }
            return list
        }

    val imageAttachmentList: MutableList<AttachmentModel>
        get() {
            val list: MutableList<AttachmentModel> = mutableListOf()
            for (ex in attachments) {
                if (ex.isImageAttachment) {
                    // An image is kept only if the message id passes the account check or its
                    // content URI is a local path.
                    if (MailUtils.isValidAccount(messageId) || FileUtil2.isLocalPath(ex.attachmentModel.contentUri)) {
                        list.add(ex.attachmentModel)
                    }
                }
            }
            return list
        }

    init {
        orientation = VERTICAL
        showDividers = SHOW_DIVIDER_MIDDLE
        val drawable = ShapeDrawable()
        drawable.intrinsicHeight = context.resources.getDimensionPixelSize(DimenRes.attach_divider_height)
        // Alpha 0 makes the divider transparent, so it only adds a gap of attach_divider_height
        // between rows.
        drawable.alpha = 0
        dividerDrawable = drawable
    }
}
