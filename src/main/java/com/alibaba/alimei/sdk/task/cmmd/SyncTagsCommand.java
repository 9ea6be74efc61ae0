/*
 * Wraps a tag sync for one account, with a force flag, as a parcelable command that is turned into
 * a SyncTagsTask. Parent fields are written and read first through the base helpers, then the
 * flag, so both directions must keep that order.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import app.sync.SyncTagsTask;

public class SyncTagsCommand extends AbstractTaskCommand {

    private boolean mFullForceSync;

    public SyncTagsCommand(String mAccountName, boolean fullForceSync) {
        super(mAccountName);
        mFullForceSync = fullForceSync;
    }

    public static final Parcelable.Creator<SyncTagsCommand> CREATOR = new Parcelable.Creator<SyncTagsCommand>() {

        @Override
        public SyncTagsCommand createFromParcel(Parcel source) {
            return new SyncTagsCommand(source);
        }

        @Override
        public SyncTagsCommand[] newArray(int size) {
            return new SyncTagsCommand[size];
        }
    };

    private SyncTagsCommand(Parcel in) {
        buildFromParcel(in);

        // The flag travels as an int because writeToParcel stores it with writeInt, so it has to
        // be converted back here.
        mFullForceSync = getBooleanValue(in.readInt());
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new SyncTagsTask(mAccountName, mFullForceSync);
    }

    @Override
    public String genBizUUID(Context context) {
        // The key includes the flag, so a forced sync and a normal sync for the same account get
        // different keys.
        return "SyncTagsCommand : " + mAccountName + " : " + mFullForceSync;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeInt(getIntValue(mFullForceSync));
    }
}
