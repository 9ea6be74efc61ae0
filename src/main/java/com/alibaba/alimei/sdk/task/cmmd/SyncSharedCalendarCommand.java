/*
 * Carries a request to sync a shared account's calendar as a parcelable command. On each call,
 * buildCommandTask makes a fresh SyncSharedCalendarTask from the account, the shared account, the
 * server id and the full-sync flag, with nothing cached. genBizUUID joins the same four values
 * into its key.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import app.sync.SyncSharedCalendarTask;

public class SyncSharedCalendarCommand extends AbstractTaskCommand {

    private String mSharedAccountName;
    private boolean mFullForceSync;
    private String mServerId;

    /**
     *
     * @param accountName
     * @param sharedAccountName 要订阅的共享帐号名称,为PA
     * @param fullForceSync 是否强制全量同步
     */
    public SyncSharedCalendarCommand(String accountName, String sharedAccountName, String serverId, boolean fullForceSync){
        super(accountName);
        mSharedAccountName = sharedAccountName;
        mFullForceSync = fullForceSync;
        mServerId = serverId;
    }

    /**
     * Must read in the order writeToParcel writes: base data, shared account name, the flag as an
     * int, then the server id.
     */
    private SyncSharedCalendarCommand(Parcel in) {
        buildFromParcel(in);
        mSharedAccountName = in.readString();
        mFullForceSync = getBooleanValue(in.readInt());
        mServerId = in.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context contentContext) {
        return new SyncSharedCalendarTask(mAccountName, mSharedAccountName, mServerId, mFullForceSync);
    }

    @Override
    public String genBizUUID(Context arg0) {
        StringBuilder stringBuilder = new StringBuilder();
        // The account name is part of this key; for account a, shared account b, full sync off and
        // server id 7, the key is "SyncSharedCalendarCommand:a:b:false:7". A null name or id shows
        // up as the text "null".
        stringBuilder.append("SyncSharedCalendarCommand:").append(mAccountName)
                .append(":").append(mSharedAccountName)
                .append(":").append(mFullForceSync)
                .append(":").append(mServerId);
        return stringBuilder.toString();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        super.writeToParcelParent(parcel, i);

        parcel.writeString(mSharedAccountName);
        // The boolean goes through the parcel as an int via getIntValue and comes back through
        // getBooleanValue in the parcel constructor.
        parcel.writeInt(getIntValue(mFullForceSync));
        parcel.writeString(mServerId);
    }

    public static final Parcelable.Creator<SyncSharedCalendarCommand> CREATOR = new Parcelable.Creator<SyncSharedCalendarCommand>() {
        @Override
        public SyncSharedCalendarCommand createFromParcel(Parcel parcel) {
            return new SyncSharedCalendarCommand(parcel);
        }

        @Override
        public SyncSharedCalendarCommand[] newArray(int i) {
            return new SyncSharedCalendarCommand[i];
        }
    };
}
