/*
 * Leaves both callbacks empty and is open, so a subclass can override only the click it cares
 * about.
 */
package com.alibaba.alimei.biz.base.ui.library.attachment

import com.alibaba.alimei.sdk.model.AttachmentModel

open class DefaultAttachmentLoadListener : AttachHorizontalListView.OnAttachmentLoadListener {
    override fun onAttachmentClick(view: AttachHorizontalListView?, position: Int, mailServerId: String?, model: AttachmentModel?) {

    }

    override fun onAttachmentLongClick(view: AttachHorizontalListView?, position: Int, mailServerId: String?, model: AttachmentModel?) {

    }

}
