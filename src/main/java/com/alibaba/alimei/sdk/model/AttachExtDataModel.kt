/*
 * Holds one optional id and moves it through an Android Parcel: writeToParcel writes it and
 * CREATOR rebuilds an instance via the Parcel constructor.
 */
package com.alibaba.alimei.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.alimei.framework.model.AbsBaseModel

class AttachExtDataModel : AbsBaseModel {
    var id: String? = null

    constructor()

    /**
     * Must read fields in the order writeToParcel writes them; a null id stays null.
     */
    constructor(parcel: Parcel) : this() {
        this.id = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<AttachExtDataModel> {
        override fun createFromParcel(parcel: Parcel): AttachExtDataModel {
            return AttachExtDataModel(parcel)
        }

        override fun newArray(size: Int): Array<AttachExtDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
