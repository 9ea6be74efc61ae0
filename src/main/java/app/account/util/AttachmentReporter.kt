/*
 * Sends an attachment-download visit event for an account, carrying the attachment's id, name and
 * size plus the mail id.
 */
package app.account.util

import com.alibaba.alimei.sdk.model.AttachmentModel

object AttachmentReporter {
    @JvmStatic
    fun reportAttachmentDownload(accountName: String, mailId: String?, model: AttachmentModel?) {
        // An empty account name, null mail id or null model ends the call with no report sent.
        if (accountName.isEmpty()) return
        if (mailId == null || model == null) return
        val params = HashMap<String, String>()
        params["attachmentId"] = model.attachmentId
        params["attachmentName"] = model.name
        params["attachmentSize"] = model.size.toString()
        params["mailId"] = mailId
        AccountVisitReporter.reportVisit2(accountName, "ATTACHMENT_DOWNLOAD", params)
    }
}
