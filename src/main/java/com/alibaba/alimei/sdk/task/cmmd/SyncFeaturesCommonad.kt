/*
 * Parcelable command that builds a FeatureSyncTask for its account name. It adds no fields beyond
 * the parent's state. writeToParcel therefore writes only the parent state, and the Parcel
 * constructor reads only that back.
 */
package com.alibaba.alimei.sdk.task.cmmd

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.sync.FeatureSyncTask
import com.alibaba.alimei.framework.task.AbsTask
import com.alibaba.alimei.framework.task.AbstractTaskCommand

class SyncFeaturesCommonad: AbstractTaskCommand {

    constructor(accountName: String?): super(accountName) {

    }

    /**
     * Starts with a null account name; buildFromParcel then restores the parent state, including
     * the account.
     */
    constructor(source: Parcel): this(null as String?) {
        super.buildFromParcel(source)
    }

    override fun buildCommandTask(context: Context?): AbsTask {
        return FeatureSyncTask(mAccountName)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun genBizUUID(context: Context?): String {
        // The ID is the class name, a space and the account name, so each account name maps to one
        // fixed ID.
        return "SyncFeaturesCommonad " + mAccountName
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcelParent(dest, flags)
    }


    companion object CREATOR : Parcelable.Creator<SyncFeaturesCommonad> {
        override fun createFromParcel(parcel: Parcel): SyncFeaturesCommonad {
            return SyncFeaturesCommonad(parcel)
        }

        override fun newArray(size: Int): Array<SyncFeaturesCommonad?> {
            return arrayOfNulls(size)
        }
    }
}
