/*
 * Asks for a calendar sync of one account and builds a SyncCalendarTask from the account name and
 * a force-full flag. Constructors without an account name take the current account from the
 * framework data store, which must have one or the lookup throws. A sync type, 1 by default and 3
 * from the push factory, is parceled and goes into the key.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import app.account.api.FrameworkFacade;

import app.sync.SyncCalendarTask;

public class SyncCalendarCommand extends AbstractTaskCommand {
    public static final Parcelable.Creator<SyncCalendarCommand> CREATOR = new Parcelable.Creator<SyncCalendarCommand>() {
        @Override
        public SyncCalendarCommand createFromParcel(Parcel source) {
            return new SyncCalendarCommand(source);
        }

        @Override
        public SyncCalendarCommand[] newArray(int size) {
            return new SyncCalendarCommand[size];
        }
    };
    private static final int SYNC_INCREMENT = 1;
    private static final int SYNC_NEW_CALENDAR = 2;
    private static final int SYNC_PUSH = 3;
    private boolean mFullForceSync;
    private int mSyncType;

    @Override
    public String genBizUUID(Context context) {
        // For example, account acct1 with no force and type 3 gives "acct1:SyncCalendarCommand:
        // FullForceSync : 0: SyncType: 3", so an increment command and a push command for the same
        // account get different keys.
        return this.mAccountName + ":SyncCalendarCommand:  FullForceSync : " + (this.mFullForceSync ? 1 : 0) + ": SyncType: " + this.mSyncType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes parent state first, then the flag as an int, then the type.
        writeToParcelParent(dest, flags);
        dest.writeInt(getIntValue(this.mFullForceSync));
        dest.writeInt(this.mSyncType);
    }

    public SyncCalendarCommand() {
        this(false);
    }

    public SyncCalendarCommand(boolean fullForceSync) {
        this(FrameworkFacade.getDataStore().getCurrentAccount().accountName, fullForceSync);
    }

    public SyncCalendarCommand(String accountName, boolean fullForceSync) {
        super(accountName);
        // New commands start as type 1; the constructor taking a type overwrites this after
        // delegating here.
        this.mSyncType = 1;
        this.mFullForceSync = fullForceSync;
    }

    public SyncCalendarCommand(boolean fullForceSync, int syncType) {
        this(FrameworkFacade.getDataStore().getCurrentAccount().accountName, fullForceSync);
        this.mSyncType = syncType;
    }

    /**
     * Reads parent state, then the force flag and then the sync type, the same order writeToParcel uses.
     */
    private SyncCalendarCommand(Parcel src) {
        this.mSyncType = 1;
        buildFromParcel(src);
        this.mFullForceSync = getBooleanValue(src.readInt());
        this.mSyncType = src.readInt();
    }

    public static SyncCalendarCommand buildIncrementCalendarCommand() {
        return new SyncCalendarCommand(false, 1);
    }

    public static SyncCalendarCommand buildPushCalendarCommand() {
        return new SyncCalendarCommand(false, 3);
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new SyncCalendarTask(this.mAccountName, this.mFullForceSync);
    }
}
