/*
 * A data group keyed by an account name and alias, which callers read through the two getters. It
 * can be created from a Parcel through the CREATOR companion.
 */
package com.alibaba.alimei.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.alimei.framework.datasource.DataGroupModel

class SmimeCertGroupModel(private val mAccountName: String?, private val mAccountAlias: String?) : DataGroupModel() {

    /**
     * Reads nothing from the parcel and sets both names to null; since writeToParcel also writes
     * nothing, a parcel round trip drops both names.
     */
    constructor(parcel: Parcel) : this(null, null) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    fun getAccountName(): String? {
        return mAccountName
    }

    fun getAccountAlias(): String? {
        return mAccountAlias
    }

    companion object CREATOR : Parcelable.Creator<SmimeCertGroupModel> {
        override fun createFromParcel(parcel: Parcel): SmimeCertGroupModel {
            return SmimeCertGroupModel(parcel)
        }

        override fun newArray(size: Int): Array<SmimeCertGroupModel?> {
            return arrayOfNulls(size)
        }
    }
}
