/*
 * Defines what an attachment view needs from its host: a fragment to work with, a refresh hook and
 * a way to open a calendar attachment.
 */
package com.alibaba.alimei.ui.calendar.library.fragment

import com.alibaba.alimei.sdk.model.CalendarAttachmentModel
import com.alibaba.mail.base.fragment.base.BaseFragment

internal interface AttachmentCallback {
    val fragment: BaseFragment

    fun onRefresh()

    fun openAttachment(attachment: CalendarAttachmentModel)
}
