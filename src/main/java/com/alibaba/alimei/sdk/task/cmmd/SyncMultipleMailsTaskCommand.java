package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import app.sync.SyncMultipleMailsTask;

/**
 * Create sync mails task for multiple folders
 */
public class SyncMultipleMailsTaskCommand extends AbstractTaskCommand {
    private static final String TAG = SyncMultipleMailsTaskCommand.class.getSimpleName();

    private final int mSyncType;

    private final boolean isPushSync;

    /**
     * Holds the caller's array itself. writeToParcel and genBizUUID read its length and elements,
     * so it must not be null.
     */
    private long[] mFolderId = null;

    // Used by buildCommandTask()
    private AbsTask task = null;

    // Used by genBizUUID()
    private String mUUID = null;

    private SyncMultipleMailsTaskCommand(String accountName,
            int syncType,
            long[] folderIds,
            boolean isPushSync) {
        super(accountName);

        mSyncType = syncType;
        mFolderId = folderIds;
        this.isPushSync = isPushSync;
    }

    /**
     * Create mails sync task command to sync multiple folders.
     *
     * @param accountName Account Name
     * @param folderIds Folder IDs represent by long values.
     * @return a SyncMultipleMailsTaskCommand that can build a Task, and support Parcel
     */
    public static SyncMultipleMailsTaskCommand buildTaskCommnad(String accountName, long[] folderIds) {
        // Sync type 1, the default mode, with no push.
        return new SyncMultipleMailsTaskCommand(accountName,
                1,
                folderIds,
                false);
    }

    /**
     * Create mails sync increment sync task command
     * @param accountName AccountName
     * @param folderIds Folder IDs represent by long values
     * @return a SyncMultipleMailsTaskCommand that can build a Task, and support Parcel
     */
    public static SyncMultipleMailsTaskCommand buildTaskCommnadForIncrement(String accountName,
            long[] folderIds) {
        return new SyncMultipleMailsTaskCommand(accountName,
                2,
                folderIds,
                false);
    }

    /**
     * Create new mails sync task command
     * @param accountName AccountName
     * @param folderIds Folder IDs represent by long values
     * @return a SyncMultipleMailsTaskCommand that can build a Task, and support Parcel
     */
    public static SyncMultipleMailsTaskCommand buildNewMailTaskCommnad(String accountName,long[] folderIds){
        return new SyncMultipleMailsTaskCommand(accountName,
                3, folderIds, false);
    }

    /**
     * Create immediate new mail sync task by PUSH MODE
     * @param accountName AccountName
     * @param folderIds Folder IDs represent by long values
     * @return a SyncMultipleMailsTaskCommand that can build a Task, and support Parcel
     */
    public static SyncMultipleMailsTaskCommand buildPushNewMailTaskCommand(String accountName, long[] folderIds) {
        // Same type as buildNewMailTaskCommnad with isPushSync set, which gives it a separate key.
        return new SyncMultipleMailsTaskCommand(accountName,
                3, folderIds, true);
    }

    /**
     * Create history mails sync task command
     * @param accountName AccountName
     * @param folderIds Folder IDs represent by long values
     * @return a SyncMultipleMailsTaskCommand that can build a Task, and support Parcel
     */
    public static SyncMultipleMailsTaskCommand buildHistoryMailTaskCommnad(String accountName,long[] folderIds){
        return new SyncMultipleMailsTaskCommand(accountName,
                4, folderIds, false);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // write base
        writeToParcelParent(dest, flags);
        // write self properties
        dest.writeInt(mSyncType);
        // The length is written ahead of the array, and writeLongArray also records its own
        // length. The reader consumes this first value to size the array before readLongArray
        // fills it.
        dest.writeInt(mFolderId.length);
        dest.writeLongArray(mFolderId);
        dest.writeInt(getIntValue(isPushSync));
    }

    private SyncMultipleMailsTaskCommand(Parcel in) {
        // build from parcel for base
        buildFromParcel(in);

        // build self properties
        mSyncType = in.readInt();
        // Must be read before readLongArray; it sizes the array that readLongArray fills, and the
        // sizes have to agree.
        int len = in.readInt();
        mFolderId = new long[len];
        in.readLongArray(mFolderId);
        isPushSync = getBooleanValue(in.readInt());
    }

    public static final Parcelable.Creator<SyncMultipleMailsTaskCommand> CREATOR
        = new Parcelable.Creator<SyncMultipleMailsTaskCommand>() {
        @Override
        public SyncMultipleMailsTaskCommand createFromParcel(Parcel source) {
            return new SyncMultipleMailsTaskCommand(source);
        }

        @Override
        public SyncMultipleMailsTaskCommand[] newArray(int size) {
            return new SyncMultipleMailsTaskCommand[size];
        }
    };

    @Override
    public AbsTask buildCommandTask(Context contentContext) {
        if(task==null){
            // The task is built once and keeps the same folder array reference.
            task = new SyncMultipleMailsTask(mAccountName,
                    mSyncType,
                    mFolderId,
                    isPushSync);
        }

        return task;
    }

    @Override
    public String genBizUUID(Context arg0) {
        // Computed once from the ids as they are on the first call; changes to the shared array
        // after that do not change the key. Example: ids {5, 7}, type 3, push gives
        // "SyncMultipleMailsTaskCommand:5, 7, 3:true". Every id, including the last, is followed
        // by ", ".
        if (mUUID == null) {
            StringBuilder builder = new StringBuilder(TAG);
            builder.append(":");
            // An empty array gives no ids, only the type and flag after the tag.
            for (long id : mFolderId) {
                builder.append(id);
                builder.append(", ");
            }
            builder.append(mSyncType);
            builder.append(":");
            builder.append(isPushSync);

            mUUID = builder.toString();
        }

        return mUUID;
    }

}
