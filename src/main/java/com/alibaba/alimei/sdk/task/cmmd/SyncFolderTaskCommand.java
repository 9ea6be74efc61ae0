package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import app.sync.FoldersSyncTask;

/**
 * create sync folder task(FoldersSyncTask)
 * command, returns a task when buildCommandTask is called.
 */
public class SyncFolderTaskCommand extends AbstractTaskCommand {
	private static final String TAG = "SyncFolderTaskCommand";
 
	private final boolean isForceFullSync;
	
	public SyncFolderTaskCommand(String accountName, boolean isForceFullSync) {
		super(accountName);
		this.isForceFullSync = isForceFullSync;
	}
	
	@Override
	public AbsTask buildCommandTask(Context context) {
		// FoldersSyncTask takes the flag before the account name, the reverse of this class's
		// constructor.
		return new FoldersSyncTask(isForceFullSync, mAccountName);
	}

	@Override
	public String genBizUUID(Context arg0) {
		// Example: account "a", forced gives "SyncFolderTaskCommand:a:true".
		return TAG+":"+mAccountName+":"+isForceFullSync;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// write base
		writeToParcelParent(dest, flags);
		
		// write self properties
		dest.writeInt(getIntValue(isForceFullSync));
	}
	
    /**
     * Reads the base fields first, then the flag, mirroring writeToParcel.
     */
    private SyncFolderTaskCommand(Parcel in) {
		// build from parcel for base
		buildFromParcel(in);
		
		// build self properties
		isForceFullSync = getBooleanValue(in.readInt());
	}

    public static final Parcelable.Creator<SyncFolderTaskCommand> CREATOR = new Parcelable.Creator<SyncFolderTaskCommand>() {
		@Override
		public SyncFolderTaskCommand createFromParcel(Parcel source) {
			return new SyncFolderTaskCommand(source);
		}

		@Override
		public SyncFolderTaskCommand[] newArray(int size) {
			return new SyncFolderTaskCommand[size];
		}
	};

}
