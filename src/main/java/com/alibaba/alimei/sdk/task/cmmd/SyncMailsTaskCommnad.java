/*
 * Packages a request to sync one folder's mails into a parcelable command. The static factories
 * choose a sync type and push flag, buildCommandTask turns them into a SyncMailsTask, and
 * genBizUUID builds a key from folder, type and flag. The task and the key are built once and
 * cached on the instance. Neither is written to the parcel, so a copy rebuilt from a parcel builds
 * them again.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import app.sync.SyncMailsTask;

public class SyncMailsTaskCommnad extends AbstractTaskCommand {
	private static final String TAG = SyncMailsTaskCommnad.class.getSimpleName();

	private final int mSyncType;
	
	private final long mFolderId;
	
	private final boolean isPushSync;
	
	// Used by buildCommandTask()
	private AbsTask task = null;
	
	// Used by genBizUUID()
	private String mUUID = null;
	
	/**
	 * Private, so callers go through the static factories, which fix the sync type at 1, 2, 3 or
	 * 4.
	 */
	private SyncMailsTaskCommnad(String accountName,int syncType, long foldId, boolean isPushSync) {
		super(accountName);
		
		mSyncType = syncType;
		mFolderId = foldId;
		this.isPushSync = isPushSync;
	}
	
	public static SyncMailsTaskCommnad buildTaskCommnad(String accountName,long foldId){
		return new SyncMailsTaskCommnad(accountName,
                1, foldId, false);
	}
	
	public static SyncMailsTaskCommnad buildTaskCommnadForIncrement(String accountName,long foldId){
		return new SyncMailsTaskCommnad(accountName,
                2, foldId, false);
	}
	
	public static SyncMailsTaskCommnad buildNewMailTaskCommnad(String accountName,long foldId){
    	return new SyncMailsTaskCommnad(accountName,
                3, foldId, false);
	}

	/**
	 * Uses the same type 3 as the two-argument form but lets the caller set the push flag;
	 * buildPushNewMailTaskCommand is this form with true.
	 */
	public static SyncMailsTaskCommnad buildNewMailTaskCommnad(String accountName, long foldId, boolean isPushSync) {
		return new SyncMailsTaskCommnad(accountName, 3, foldId, isPushSync);
	}

	/**
	 * The signature folder is read whole (sync type 1, from key "0"), so every stored signature
	 * mail is there after the sync.
	 */
	public static SyncMailsTaskCommnad buildSignatureMailTaskCommand(String accountName, long foldId) {
		return buildTaskCommnad(accountName, foldId);
	}

    public static SyncMailsTaskCommnad buildPushNewMailTaskCommand(String accountName, long foldId) {
        return new SyncMailsTaskCommnad(accountName,
                3, foldId, true);
    }
	
	public static SyncMailsTaskCommnad buildHistoryMailTaskCommnad(String accountName,long foldId){
    	return new SyncMailsTaskCommnad(accountName,
                4, foldId, false);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// write base
		writeToParcelParent(dest, flags);
		// write self properties
		dest.writeInt(mSyncType);
		dest.writeLong(mFolderId);
		dest.writeInt(getIntValue(isPushSync));
	}
	
	/**
	 * Reads the fields in the order writeToParcel wrote them after the base data: int type, long
	 * folder, int flag. Changing one side without the other shifts every later read.
	 */
	private SyncMailsTaskCommnad(Parcel in) {
		// build from parcel for base
		buildFromParcel(in);
		
		// build self properties
		mSyncType = in.readInt();
		mFolderId = in.readLong();
		isPushSync = getBooleanValue(in.readInt());
	}
	
    public static final Parcelable.Creator<SyncMailsTaskCommnad> CREATOR = new Parcelable.Creator<SyncMailsTaskCommnad>() {
		@Override
		public SyncMailsTaskCommnad createFromParcel(Parcel source) {
			return new SyncMailsTaskCommnad(source);
		}

		@Override
		public SyncMailsTaskCommnad[] newArray(int size) {
			return new SyncMailsTaskCommnad[size];
		}
	};

	@Override
	public AbsTask buildCommandTask(Context contentContext) {
		// Only the first call builds the task; later calls return the same instance and ignore the
		// context passed in.
		if(task==null){
			task = new SyncMailsTask(mAccountName, 
					mSyncType, 
					mFolderId,
					isPushSync);
		}
		
		return task;
	}

	@Override
	public String genBizUUID(Context arg0) {
		if(mUUID==null){
			// The account name is not part of this key; for folder 12, type 3 and push on, the key
			// reads "SyncMailsTaskCommnad:12:3:true".
			mUUID = TAG+":"+mFolderId+":"+mSyncType + ":" + isPushSync;
		}
		
		return mUUID;
	}
	
}
