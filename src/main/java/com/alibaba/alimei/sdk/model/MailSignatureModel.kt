/*
 * Holds a mail signature and its type, the server signature for new mails and for replies, their
 * local ids, and attachment resource lists for each. It is passed across Android Parcels. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them. The CREATOR
 * companion builds instances through that constructor.
 */
package com.alibaba.alimei.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.alimei.framework.model.AbsBaseModel
import com.alibaba.alimei.framework.model.Identifiable

class MailSignatureModel() : AbsBaseModel(), Identifiable {

    var signature: String? = null
    var signatureType: Int = 0

    var signatureServerForNew: String? = null
    var signatureServerForResponse: String? = null

    var signatureForNewLocalId: Long = 0
    var signatureForResponseLocalId: Long = 0

    var signatureForNewResourceList: List<AttachmentModel>? = null
    var signatureForResponseResourceList: List<AttachmentModel>? = null

    /**
     * Reads must match writeToParcel in order and type. A field added to one side must be added at
     * the same position in the other, or every later value is misread.
     */
    constructor(parcel: Parcel) : this() {
        signature = parcel.readString()
        signatureType = parcel.readInt()
        signatureServerForNew = parcel.readString()
        signatureServerForResponse = parcel.readString()
        signatureForNewLocalId = parcel.readLong()
        signatureForResponseLocalId = parcel.readLong()
        // If a null list was written, writeTypedList stores a length of -1, and
        // createTypedArrayList reads that back as null rather than an empty list.
        signatureForNewResourceList = parcel.createTypedArrayList(AttachmentModel.CREATOR)
        signatureForResponseResourceList = parcel.createTypedArrayList(AttachmentModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(signature)
        parcel.writeInt(signatureType)
        parcel.writeString(signatureServerForNew)
        parcel.writeString(signatureServerForResponse)
        parcel.writeLong(signatureForNewLocalId)
        parcel.writeLong(signatureForResponseLocalId)
        parcel.writeTypedList(signatureForNewResourceList)
        parcel.writeTypedList(signatureForResponseResourceList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Always 0, so the id never tells two signatures apart.
     */
    override fun getId(): Long {
        return 0
    }

    /**
     * Only the two server signatures decide this. A set signature text, local ids or resource
     * lists still count as empty, and an empty string counts as not empty.
     */
    fun isEmpty(): Boolean {
        return signatureServerForNew == null && signatureServerForResponse == null
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery finds it as the required static creator
     * field.
     */
    companion object CREATOR : Parcelable.Creator<MailSignatureModel> {
        override fun createFromParcel(parcel: Parcel): MailSignatureModel {
            return MailSignatureModel(parcel)
        }

        override fun newArray(size: Int): Array<MailSignatureModel?> {
            return arrayOfNulls(size)
        }
    }
}
