/*
 * Parcelable command that syncs S/MIME certificate lists for one account and alias by building a
 * SyncSmimeCertListTask. It writes the name and then the alias to the parcel itself instead of
 * using the base class, and its parcel constructor reads them back in that same order.
 */
package com.alibaba.alimei.sdk.task.cmmd

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.alibaba.alimei.framework.task.AbsTask
import com.alibaba.alimei.framework.task.AbstractTaskCommand
import app.sync.SyncSmimeCertListTask

class SyncSmimeCertListCommand(accountName: String, accountAlias: String) : AbstractTaskCommand(accountName) {
    private val TAG = "SyncSmimeCertListCommand"
    private val mAccountAlias = accountAlias

    /**
     * Reads the strings in the order writeToParcel writes them, and a null becomes an empty
     * string.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun buildCommandTask(context: Context?): AbsTask {
        return SyncSmimeCertListTask(mAccountName, mAccountAlias)

    }

    override fun describeContents(): Int {
        return 0

    }

    override fun genBizUUID(context: Context?): String {
        return "$TAG:$mAccountName:$mAccountAlias"

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mAccountName)
        parcel.writeString(mAccountAlias)
    }

    class SmimeCertListCommandCreator : Parcelable.Creator<SyncSmimeCertListCommand> {
        override fun createFromParcel(parcel: Parcel): SyncSmimeCertListCommand {
            return SyncSmimeCertListCommand(parcel)
        }


        override fun newArray(size: Int): Array<SyncSmimeCertListCommand?> {
            return arrayOfNulls(size)

        }
    }

    companion object {


        @JvmField
        val CREATOR: SmimeCertListCommandCreator = SmimeCertListCommandCreator()
    }
}
