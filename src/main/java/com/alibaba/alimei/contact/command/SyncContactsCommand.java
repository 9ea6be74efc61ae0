/*
 * Chooses one of four sync tasks for an account based on an integer sync type fixed at
 * construction. Only the contacts sync also takes a force-full flag. The public constructor
 * rejects unknown types. The Parcel constructor restores the parent's fields, then the flag, then
 * the type, in the order writeToParcel writes them. genBizUUID combines the account, the flag and
 * the type into the command's key.
 */
package com.alibaba.alimei.contact.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.contact.task.SyncBlackContactsTask;
import com.alibaba.alimei.contact.task.SyncContactsTask;
import com.alibaba.alimei.contact.task.SyncRecentedContactsTask;
import com.alibaba.alimei.contact.task.SyncUserSelfContactTask;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

/**
 * 同步联系人command
 *
 */
public class SyncContactsCommand extends AbstractTaskCommand {

    public static final int SYNC_TYPE_CONTACTS = 1;

    public static final int SYNC_TYPE_SELF = 2;

    public static final int SYNC_TYPE_BLACK = 3;

    public static final int SYNC_TYPE_RECENT = 4;

	private static final int TYPE = 0;
    private final int mSyncType;
    private final boolean forceSyncFull;

    /**
     * Holds whatever the latest buildCommandTask call produced. It is overwritten on each call and
     * set to null for an unknown type.
     */
    private AbsTask task = null;
    public static final Parcelable.Creator<SyncContactsCommand> CREATOR = new Parcelable.Creator<SyncContactsCommand>() {
        @Override
        public SyncContactsCommand createFromParcel(Parcel inParcel) {
            return new SyncContactsCommand(inParcel);
        }

        @Override
        public SyncContactsCommand[] newArray(int size) {
            return new SyncContactsCommand[size];
        }
    };
    
    @Override
    public AbsTask buildCommandTask(Context context) {
        
        switch (mSyncType) {
            case SYNC_TYPE_CONTACTS:
                // Only this branch passes forceSyncFull on; the self, black and recent tasks
                // ignore the flag.
                task = new SyncContactsTask(this.mAccountName,this.forceSyncFull);
                break;
                
            case SYNC_TYPE_SELF:
                task = new SyncUserSelfContactTask(this.mAccountName);
                break;
            case SYNC_TYPE_BLACK:
                task = new SyncBlackContactsTask(this.mAccountName);
                break;
            case SYNC_TYPE_RECENT:
                task = new SyncRecentedContactsTask(this.mAccountName);
                break;
            // Only an instance rebuilt from a Parcel can reach this branch, because the Parcel
            // constructor does no range check; the caller then receives null.
            default:
                task = null;
        }
        
        return task;
    }
    
    /**
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first so that buildFromParcel can consume them before the flag and type
        // are read back.
        writeToParcelParent(dest,flags);
        // The boolean travels as an int and is turned back by getBooleanValue on the read side.
        dest.writeInt(getIntValue(this.forceSyncFull));
        dest.writeInt(mSyncType);
       
    }

    public SyncContactsCommand(final int syncType,final String accountName,final boolean forceSyncFull) {
        super(accountName);
        // Accepts only 1 to 4, so 0, negatives and 5 all throw. The upper bound is
        // SYNC_TYPE_RECENT, so a new type numbered above it must also move this check.
        if (syncType <= 0 || syncType > SYNC_TYPE_RECENT) {
            throw new IllegalArgumentException("Invalid syncType value");
            
        }
        
        this.mSyncType = syncType;
        this.forceSyncFull = forceSyncFull;
    }

    private SyncContactsCommand(Parcel inParcel) {
        buildFromParcel(inParcel);
        // Reads the flag before the type, matching the write order. Reversing these two reads
        // would mix up the two ints.
        this.forceSyncFull = getBooleanValue(inParcel.readInt());
        this.mSyncType = inParcel.readInt();
    }

    @Override
    public String genBizUUID(Context context) {

        // For example, account "a" with type 4 gives "a:", then the flag's int form, then ":4".
        // Syncs of different types for one account therefore get different keys.
        return (this.mAccountName +
                ":" +
                getIntValue(this.forceSyncFull) +
                ":" +
                this.mSyncType);
    }
}
