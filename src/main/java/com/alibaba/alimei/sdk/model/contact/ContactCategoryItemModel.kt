/*
 * Parcelable model of one contact category: its id string, name and item count. The parcel
 * constructor reads the three fields in the same order writeToParcel writes them, and CREATOR uses
 * that constructor to rebuild items. The displayers filter lists of these items by categoryId.
 */
package com.alibaba.alimei.sdk.model.contact

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.alimei.framework.model.AbsBaseModel
import com.alibaba.alimei.framework.model.Identifiable

class ContactCategoryItemModel() : AbsBaseModel(),
    Identifiable {

    /**
     * Returns 0 for every instance, whatever categoryId holds.
     */
    override fun getId(): Long {
        return 0
    }

    var categoryId: String? = null

    var name: String? = null

    var itemCount: Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
        parcel.writeString(name)
        parcel.writeInt(itemCount)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        categoryId = parcel.readString()
        name = parcel.readString()
        itemCount = parcel.readInt()
    }

    /**
     * The id argument is stored as categoryId.
     */
    constructor(id: String, name: String, itemCount: Int) : this() {
        categoryId = id
        this.name = name
        this.itemCount = itemCount
    }


    companion object CREATOR : Parcelable.Creator<ContactCategoryItemModel> {
        override fun createFromParcel(parcel: Parcel): ContactCategoryItemModel {
            return ContactCategoryItemModel(parcel)
        }

        override fun newArray(size: Int): Array<ContactCategoryItemModel?> {
            return arrayOfNulls(size)
        }
    }

}
