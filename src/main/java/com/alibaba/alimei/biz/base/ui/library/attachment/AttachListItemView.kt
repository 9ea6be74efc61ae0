/*
 * Draws one attachment as a row. The constructor inflates the row layout into this FrameLayout and
 * looks up the icon and name views. bind fills them from the model's file name, the name as text
 * and the icon from MimeTypeUtil. A null model returns early, so a recycled row keeps showing its
 * previous attachment.
 */
package com.alibaba.alimei.biz.base.ui.library.attachment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.alimei.sdk.model.AttachmentModel
import app.util2.MimeTypeUtil
import app.util2.ViewUtils2
import app.webview.IdRes
import app.webview.LayoutIds

class AttachListItemView : FrameLayout {

    private var iconView: ImageView? = null
    private var nameView: TextView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val v = View.inflate(context, LayoutIds.attachmentListItem, this)
        iconView = ViewUtils2.findView(v, IdRes.attachmentIcon) as ImageView?
        nameView = ViewUtils2.findView(v, IdRes.attachmentName) as TextView?
    }

    /**
     * The name drives both the label and the icon choice.
     */
    fun bind(mailServerId: String?, attachmentModel: AttachmentModel?) {
        if (null == attachmentModel) return
        FileTypeUtils.getExtension(attachmentModel.name)
        nameView?.text = attachmentModel!!.name
        iconView?.setImageResource(MimeTypeUtil.getFileType(attachmentModel.name))
    }
}
