/*
 * Parcelable task command that carries an account name and a SwitchScopeKey, and builds the sync
 * task that matches that key. The key defaults to SK_WATERMARK_MANAGEMENT when only an account
 * name is given. Parceling writes the parent state and then the key's enum name. The Parcel
 * constructor reads them back in that same order, so the two must always change together.
 */
package com.alibaba.alimei.sdk.task.cmmd

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.sync.SwitchScopeTask
import app.sync.SwitchScopeTaskImpl
import app.sync.WaterMarkSwitchScopeTask
import com.alibaba.alimei.framework.task.AbsTask
import com.alibaba.alimei.framework.task.AbstractTaskCommand
import com.alibaba.alimei.restfulapi.request.data.SwitchScopeKey

/**
 * 类描述：功能开关
 */
class SwitchScopeCommand : AbstractTaskCommand {

    /**
     * Selects the task type in buildCommandTask and forms part of the business UUID.
     */
    private var mKey: SwitchScopeKey

    constructor(accountName: String?) : this(accountName, SwitchScopeKey.SK_WATERMARK_MANAGEMENT) {
    }

    constructor(accountName: String?, key: SwitchScopeKey) : super(accountName) {
        mKey = key
    }

    /**
     * Passes a null account first; parent state is then read from the Parcel, followed by mKey.
     */
    constructor(source: Parcel): this(null as String?) {
        super.buildFromParcel(source)
        // valueOf throws on an unknown name and the non-null assertion throws on null, so only a
        // name written by writeToParcel can be read here.
        mKey = SwitchScopeKey.valueOf(source.readString()!!)
    }

    override fun buildCommandTask(context: Context?): AbsTask {
        // SK_WATERMARK_MANAGEMENT and SK_SMIME each get their own task class; any other key falls
        // back to the generic SwitchScopeTask.
        return when(mKey) {
            SwitchScopeKey.SK_WATERMARK_MANAGEMENT -> {
                WaterMarkSwitchScopeTask(mAccountName, mKey)
            }
            SwitchScopeKey.SK_SMIME -> {
                SwitchScopeTaskImpl(mAccountName, mKey)
            }
            else -> {
                SwitchScopeTask(mAccountName, mKey)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun genBizUUID(context: Context?): String {
        // The account name and the key value both go into the ID, so two commands that differ only
        // in key get different IDs.
        return "SwitchScopeCommand:" + mAccountName + " " + mKey.value
    }

    /**
     * Writes parent state, then the key.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcelParent(dest, flags)
        dest.writeString(mKey.name)
    }

    companion object CREATOR : Parcelable.Creator<SwitchScopeCommand> {
        override fun createFromParcel(parcel: Parcel): SwitchScopeCommand {
            return SwitchScopeCommand(parcel)
        }

        override fun newArray(size: Int): Array<SwitchScopeCommand?> {
            return arrayOfNulls(size)
        }
    }
}
