/*
 * Parcelable command that builds a SyncFontTask for its account name. It has no state beyond the
 * parent's, which writeToParcel writes and the Parcel constructor reads back in the same order.
 */
package com.alibaba.alimei.sdk.task.cmmd

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.sync.SyncFontTask
import com.alibaba.alimei.framework.task.AbsTask
import com.alibaba.alimei.framework.task.AbstractTaskCommand

class SyncFontCommand: AbstractTaskCommand {

    constructor(accountName: String?): super(accountName) {

    }

    /**
     * The null account name is replaced once buildFromParcel restores the parent state.
     */
    constructor(source: Parcel): this(null as String?) {
        super.buildFromParcel(source)
    }

    override fun buildCommandTask(context: Context?): AbsTask {
        return SyncFontTask(mAccountName)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun genBizUUID(context: Context?): String {
        // The ID depends only on the account name, so repeated font syncs for one account share
        // it.
        return "SyncFontCommand " + mAccountName
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcelParent(dest, flags)
    }


    companion object CREATOR : Parcelable.Creator<SyncFontCommand> {
        override fun createFromParcel(parcel: Parcel): SyncFontCommand {
            return SyncFontCommand(parcel)
        }

        override fun newArray(size: Int): Array<SyncFontCommand?> {
            return arrayOfNulls(size)
        }
    }
}
