/*
 * Converts restfulapi response types into SDK models: a ReplyMail becomes a ReplyMailModel and
 * each AliAddressV2 becomes an AddressModel. toReplyMailModel copies the plain fields directly,
 * passes the sender through toAddressModel and passes each recipient list through
 * convertAddresses, which calls toAddressModel once per entry. Null input is accepted at every
 * level.
 */
package app.util6

import com.alibaba.alimei.restfulapi.data.AliAddressV2
import com.alibaba.alimei.restfulapi.data.ReplyMail
import com.alibaba.alimei.sdk.model.AddressModel
import com.alibaba.alimei.sdk.model.ReplyMailModel

object MailModelConverter {

    @JvmStatic
    fun convertAddresses(addresses: List<AliAddressV2>?): List<AddressModel> {
        // A null list yields an empty list rather than null, so the result is never null.
        if (addresses == null) {
            return mutableListOf()
        }

        val temp = mutableListOf<AddressModel>()
        for (address in addresses) {
            val addressModel = address.toAddressModel()
            // toAddressModel returns null only for a null element, so null entries are dropped;
            // for example [a, null, b] gives two models.
            if (addressModel != null) {
                temp.add(addressModel)
            }
        }
        return temp
    }

    @JvmStatic
    fun ReplyMail?.toReplyMailModel(): ReplyMailModel? {
        if (this == null) {
            return null
        }
        // Inside apply the innermost receiver is the new ReplyMailModel, so an unqualified name
        // like subject would read the model's own property; this@toReplyMailModel selects the
        // ReplyMail source instead.
        return ReplyMailModel().apply {
            messageId = internetMessageId
            subject = this@toReplyMailModel.subject
            summary = this@toReplyMailModel.summary
            priority = this@toReplyMailModel.priority
            isReadReceiptRequested = this@toReplyMailModel.isReadReceiptRequested
            // from ends up null when the ReplyMail has no sender, because toAddressModel maps null
            // to null.
            from = this@toReplyMailModel.from.toAddressModel()
            to = convertAddresses(this@toReplyMailModel.toRecipients)
            cc = convertAddresses(this@toReplyMailModel.ccRecipients)
            bcc = convertAddresses(this@toReplyMailModel.bccRecipients)
            replyTo = convertAddresses(this@toReplyMailModel.replyTo)
            // When body is null, both htmlBody and textBody become null.
            htmlBody = this@toReplyMailModel.body?.bodyHtml
            textBody = this@toReplyMailModel.body?.bodyText
            interHeaders = internetMessageHeaders
            extensions = this@toReplyMailModel.extensions
            folderId = this@toReplyMailModel.folderId
            mailId = this@toReplyMailModel.id
            hasAttachments = this@toReplyMailModel.hasAttachments
            conversationId = this@toReplyMailModel.conversationId
        }
    }

    @JvmStatic
    fun AliAddressV2?.toAddressModel(): AddressModel? {
        return this?.let { AddressModel(email, name) }
    }
}
