/*
 * Holds the fields of a reply mail and makes it Parcelable so it can be passed between Android
 * components. writeToParcel writes each field in a fixed order, and the private Parcel
 * constructor, reached through the CREATOR companion, reads them back in that same order. The two
 * Booleans travel as ints through getIntValue and getBooleanValue. Address lists and header maps
 * are read into fresh collections.
 */
package com.alibaba.alimei.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.alimei.framework.model.AbsBaseModel
import com.alibaba.alimei.framework.model.Identifiable

/**
 * 回复邮件模型
 */
class ReplyMailModel : AbsBaseModel, Identifiable {
    var messageId: String? = null
    public var subject: String? = null
    var summary: String? = null
    var priority: String? = null
    var isReadReceiptRequested: Boolean = false
    var from: AddressModel? = null
    var to: List<AddressModel>? = null
    var cc: List<AddressModel>? = null
    var bcc: List<AddressModel>? = null
    var replyTo: List<AddressModel>? = null
    var htmlBody: String? = null
    var textBody: String? = null
    var interHeaders: Map<String, String>? = null
    var extensions: Map<String, String>? = null
    var folderId: String? = null
    /**
     * The setter is exposed to Java as setId, while getId below returns 0 whatever mailId holds.
     */
    @set:JvmName("setId")
    var mailId: String? = null
    override fun getId(): Long = 0
    var hasAttachments: Boolean = false
    var conversationId: String? = null

    constructor() : super() {}

    /**
     * The field order here is the wire format. A field that is added or moved must sit at the same
     * position in the Parcel constructor, or every later read is shifted.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(messageId)
        out.writeString(subject)
        out.writeString(summary)
        out.writeString(priority)
        out.writeInt(getIntValue(isReadReceiptRequested))
        out.writeParcelable(from, flags)
        out.writeList(to)
        out.writeList(cc)
        out.writeList(bcc)
        out.writeList(replyTo)
        out.writeString(htmlBody)
        out.writeString(textBody)
        out.writeMap(interHeaders)
        out.writeMap(extensions)
        out.writeString(folderId)
        out.writeString(mailId)
        out.writeInt(getIntValue(hasAttachments))
        out.writeString(conversationId)
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private constructor(parcel: Parcel) : this() {
        messageId = parcel.readString()
        subject = parcel.readString()
        summary = parcel.readString()
        priority = parcel.readString()
        isReadReceiptRequested = getBooleanValue(parcel.readInt())
        from = parcel.readParcelable<AddressModel>(AddressModel::class.java.classLoader)
        // Each list is assigned an empty ArrayList before readList fills it. So to, cc, bcc and
        // replyTo are never null after unparceling, even if they were null when written.
        val toList = ArrayList<AddressModel>()
        to = toList
        parcel.readList(toList, AddressModel::class.java.classLoader)
        val ccList = ArrayList<AddressModel>()
        cc = ccList
        parcel.readList(ccList, AddressModel::class.java.classLoader)
        val bccList = ArrayList<AddressModel>()
        bcc = bccList
        parcel.readList(bccList, AddressModel::class.java.classLoader)
        val replyToList = ArrayList<AddressModel>()
        replyTo = replyToList
        parcel.readList(replyToList, AddressModel::class.java.classLoader)
        htmlBody = parcel.readString()
        textBody = parcel.readString()
        // The maps get the same treatment and are read with String's class loader, since their
        // keys and values are strings.
        val interHeadersMap = HashMap<String, String>()
        interHeaders = interHeadersMap
        parcel.readMap(interHeadersMap, String::class.java.classLoader)
        val extensionsMap = HashMap<String, String>()
        extensions = extensionsMap
        parcel.readMap(extensionsMap, String::class.java.classLoader)
        folderId = parcel.readString()
        mailId = parcel.readString()
        hasAttachments = getBooleanValue(parcel.readInt())
        conversationId = parcel.readString()
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR produces the static CREATOR field that Android looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ReplyMailModel> {
        override fun createFromParcel(parcel: Parcel): ReplyMailModel {
            return ReplyMailModel(parcel)
        }

        /**
         * Returns an array filled with nulls, of the requested size, for Parcelable array
         * creation.
         */
        override fun newArray(size: Int): Array<ReplyMailModel?> {
            return arrayOfNulls(size)
        }
    }
}
