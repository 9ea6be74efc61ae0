/*
 * Wraps a gray-keys sync for one account as a parcelable command that builds a
 * SyncServerGrayKeysTask when run. Its only state is the account name, and both parcel reading and
 * parcel writing are handed to the base class.
 */
package com.alibaba.alimei.sdk.task.cmmd

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.alibaba.alimei.framework.task.AbsTask
import com.alibaba.alimei.framework.task.AbstractTaskCommand
import app.sync.SyncServerGrayKeysTask

class SyncServerGrayKeysCommand : AbstractTaskCommand {

    companion object {
        @JvmField
        val CREATOR: GrayKeysCommandCreator = GrayKeysCommandCreator()
    }

    constructor(accountName: String?) : super(accountName)

    /**
     * Starts with a null account, then buildFromParcel restores what writeToParcelParent wrote.
     */
    constructor(parcel: Parcel) : this(null) {
        buildFromParcel(parcel)
    }

    override fun buildCommandTask(context: Context?): AbsTask {
        return SyncServerGrayKeysTask(mAccountName)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun genBizUUID(context: Context?): String {
        return "SyncServerGrayKeysCommand $mAccountName"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcelParent(parcel, flags)
    }

    class GrayKeysCommandCreator : Parcelable.Creator<SyncServerGrayKeysCommand> {
        override fun createFromParcel(parcel: Parcel): SyncServerGrayKeysCommand {
            return SyncServerGrayKeysCommand(parcel)
        }

        override fun newArray(size: Int): Array<SyncServerGrayKeysCommand?> {
            return arrayOfNulls(size)
        }
    }
}
