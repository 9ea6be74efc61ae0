/*
 * A Kotlin data class that Gson fills by the SerializedName keys. Every property has a default, so
 * a key missing from the JSON keeps its default of null or false. Sender and recipients arrive as
 * AliAddressV2 lists, and the quoted body comes nested in Body. Headers and extensions are plain
 * string maps, taken as the gateway sends them.
 */
package com.alibaba.alimei.restfulapi.data

import com.google.gson.annotations.SerializedName

/**
 * The reply (or reply-all) draft the gateway prepares for a mail: recipients, subject and the
 * quoted body, as MailModelConverter.toReplyMailModel reads them.
 */
data class ReplyMail(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("internetMessageId")
    var internetMessageId: String? = null,
    @SerializedName("conversationId")
    var conversationId: String? = null,
    @SerializedName("folderId")
    var folderId: String? = null,
    @SerializedName("subject")
    var subject: String? = null,
    @SerializedName("summary")
    var summary: String? = null,
    @SerializedName("priority")
    var priority: String? = null,
    @SerializedName("isReadReceiptRequested")
    var isReadReceiptRequested: Boolean = false,
    @SerializedName("hasAttachments")
    var hasAttachments: Boolean = false,
    @SerializedName("from")
    var from: AliAddressV2? = null,
    @SerializedName("toRecipients")
    var toRecipients: List<AliAddressV2>? = null,
    @SerializedName("ccRecipients")
    var ccRecipients: List<AliAddressV2>? = null,
    @SerializedName("bccRecipients")
    var bccRecipients: List<AliAddressV2>? = null,
    @SerializedName("replyTo")
    var replyTo: List<AliAddressV2>? = null,
    @SerializedName("body")
    var body: Body? = null,
    @SerializedName("internetMessageHeaders")
    var internetMessageHeaders: Map<String, String>? = null,
    @SerializedName("extensions")
    var extensions: Map<String, String>? = null
) {
    /**
     * Holds the HTML and plain-text forms side by side, each nullable on its own, so a reply may
     * carry one, both or neither.
     */
    data class Body(
        @SerializedName("bodyHtml")
        var bodyHtml: String? = null,
        @SerializedName("bodyText")
        var bodyText: String? = null
    )
}
