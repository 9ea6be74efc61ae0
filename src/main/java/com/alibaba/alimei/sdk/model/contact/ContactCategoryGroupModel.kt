/*
 * Carries an account name and id through a Parcel. Its class also serves as the key under which
 * the category displayers register and unregister their data observers with AccountManager. The
 * Parcel constructor must read the fields in the same order writeToParcel writes them: name first,
 * then id.
 */
package com.alibaba.alimei.sdk.model.contact

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.alimei.framework.datasource.DataGroupModel

public class ContactCategoryGroupModel() : DataGroupModel() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountName)
        parcel.writeLong(accountId)
    }

    private var accountName: String? = null
    private var accountId: Long = 0

    /**
     * Sets both fields; the no-argument constructor leaves accountName null and accountId 0.
     */
    constructor(accountId: Long, accountName: String) : this() {
        this.accountName = accountName
        this.accountId = accountId
    }

    /**
     * Lets Android rebuild instances from a Parcel; newArray returns an array of nulls of the
     * requested size.
     */
    companion object CREATOR : Parcelable.Creator<ContactCategoryGroupModel> {
        override fun createFromParcel(parcel: Parcel): ContactCategoryGroupModel {
            return ContactCategoryGroupModel(parcel)
        }

        override fun newArray(size: Int): Array<ContactCategoryGroupModel?> {
            return arrayOfNulls(size)
        }
    }

    public constructor(parcel: Parcel) : this() {
        accountName = parcel.readString()
        accountId = parcel.readLong()
    }
}
