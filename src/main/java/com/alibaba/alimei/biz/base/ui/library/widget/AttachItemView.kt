/*
 * Shows one attachment row. The row inflates its layout once, then bindModel fills in a file-type
 * icon, the name and a formatted size for a model. Size strings can come from a LongSparseArray
 * keyed by byte count. If that array is set with setFileSizeTextCache before binding, every row
 * that shares it formats each distinct size only once.
 */
package com.alibaba.alimei.biz.base.ui.library.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.LongSparseArray
import app.util2.FileUtils2
import app.util2.MimeTypeUtil
import app.util2.ViewUtils2
import app.webview.IdRes
import app.webview.LayoutIds
import com.alibaba.alimei.sdk.model.AttachmentModel

class AttachItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val iconView: ImageView?
    private val nameView: TextView?
    private val sizeView: TextView?

    private var forMailCompose: Boolean = false

    private var fileSizeTextCache: LongSparseArray<String>? = null

    init {
        val view = inflate(context, LayoutIds.attach_item_view, this)
        // The found views are nullable casts, and bindModel writes to them through safe calls, so
        // a layout without one of these ids leaves that part blank without crashing.
        iconView = ViewUtils2.findView(view, IdRes.attach_icon) as ImageView?
        nameView = ViewUtils2.findView(view, IdRes.attach_name) as TextView?
        sizeView = ViewUtils2.findView(view, IdRes.attach_size) as TextView?
    }

    fun setForMailCompose(forMailCompose: Boolean) {
        this.forMailCompose = forMailCompose
    }

    fun setFileSizeTextCache(fileSizeTextCache: LongSparseArray<String>?) {
        this.fileSizeTextCache = fileSizeTextCache
    }

    /**
     * With no cache, this formats on every call. With a cache, a missing or empty entry is
     * formatted and stored. For example, two rows of 2048 bytes format the text on the first bind
     * and read it back on the second.
     */
    private fun formatFileSize(size: Long): String? {
        return if (fileSizeTextCache == null) {
            FileUtils2.formatFileSize(size)
        } else {
            var text = fileSizeTextCache!![size]
            if (TextUtils.isEmpty(text)) {
                text = FileUtils2.formatFileSize(size)
                fileSizeTextCache!!.put(size, text)
            }
            text
        }
    }

    /**
     * A null model still binds: the icon comes from the file type of a null name, the name is
     * blank, and the size shown is the text for 0 bytes.
     */
    fun bindModel(model: AttachmentModel?) {
        val fileType = MimeTypeUtil.getFileType(model?.name)
        iconView?.setImageResource(fileType)
        nameView?.text = (model?.name ?: "")
        sizeView?.text = formatFileSize(model?.size ?: 0L)
    }
}
