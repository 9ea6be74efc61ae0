/*
 * Callback contract for taps and long presses on attachment rows; AttachmentPanel passes itself as
 * sender, with the row position, the message and folder ids, and its own tag.
 */
package com.alibaba.alimei.biz.base.ui.library.widget

import android.view.View
import com.alibaba.alimei.sdk.model.AttachmentModel

interface AttachClickListener {
    fun onAttachLongClick(
        messageId: String?,
        sender: View?,
        position: Int,
        folderId: String?,
        attachmentModel: AttachmentModel?,
        tag: Any?
    )

    fun onAttachClick(
        messageId: String?,
        sender: View?,
        position: Int,
        folderId: String?,
        attachmentModel: AttachmentModel?,
        tag: Any?
    )
}
