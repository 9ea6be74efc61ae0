/*
 * Wraps one of four contact-related sync jobs as a Parcelable command, chosen by a sync type from
 * 1 to 4 and carried with a force-full flag. The public constructor rejects any other type, and
 * buildCommandTask maps the type to a task. The parcel form stores the flag and then the type
 * after the parent state, and the Parcel constructor reads them back in that order.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import contactsync.BlackListSyncTask;
import contactsync.ContactsSyncTask;
import contactsync.RecentSyncTask;
import contactsync.SelfSyncTask;

public class SyncContactsCommand extends AbstractTaskCommand {
   private final boolean forceSyncFull;
   private final int mSyncType;
   /**
    * Holds the last task built by buildCommandTask; it is not parceled.
    */
   private AbsTask task;
   private static final int TYPE = 0;
   public static final int SYNC_TYPE_CONTACTS = 1;
   public static final int SYNC_TYPE_SELF = 2;
   public static final int SYNC_TYPE_BLACK = 3;
   public static final int SYNC_TYPE_RECENT = 4;
   public static final Parcelable.Creator<SyncContactsCommand> CREATOR = new Parcelable.Creator<SyncContactsCommand>() {
      @Override
      public SyncContactsCommand createFromParcel(Parcel source) {
         return new SyncContactsCommand(source);
      }

      @Override
      public SyncContactsCommand[] newArray(int size) {
         return new SyncContactsCommand[size];
      }
   };

   public SyncContactsCommand(int syncType, String accountName, boolean force) {
      super(accountName);
      this.task = null;
      // Only 1 through 4, matching the SYNC_TYPE constants, are accepted; 0 or 5 throw.
      if (syncType > 0 && syncType <= 4) {
         this.mSyncType = syncType;
         this.forceSyncFull = force;
      } else {
         throw new IllegalArgumentException("Invalid syncType value");
      }
   }

   /**
    * No range check happens here; a bad type read from the parcel shows up later as a null task.
    */
   private SyncContactsCommand(Parcel source) {
      this.task = null;
      this.buildFromParcel(source);
      this.forceSyncFull = this.getBooleanValue(source.readInt());
      this.mSyncType = source.readInt();
   }

   /**
    * Not cached. For example, account "acct", forced, type 1 gives "acct:<flag as int>:1". The
    * flag is part of the id even for types whose task ignores it, so forced and unforced self
    * syncs count as distinct.
    */
   public String genBizUUID(Context context) {
      StringBuffer uuid = new StringBuffer();
      uuid.append(this.mAccountName).append(":").append(this.getIntValue(this.forceSyncFull)).append(":").append(this.mSyncType);
      return uuid.toString();
   }

   public AbsTask buildCommandTask(Context context) {
      switch(this.mSyncType) {
      // Only the contacts sync receives forceSyncFull; the self, black-list and recent tasks get
      // just the account.
      case 1:
         this.task = new ContactsSyncTask(this.mAccountName, this.forceSyncFull);
         break;
      case 2:
         this.task = new SelfSyncTask(this.mAccountName);
         break;
      case 3:
         this.task = new BlackListSyncTask(this.mAccountName);
         break;
      case 4:
         this.task = new RecentSyncTask(this.mAccountName);
         break;
      // An out-of-range type, reachable only through the parcel constructor, yields null.
      default:
         this.task = null;
      }

      return this.task;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      this.writeToParcelParent(parcel, flags);
      // The flag is written before the type, mirroring the read order of the Parcel constructor.
      parcel.writeInt(this.getIntValue(this.forceSyncFull));
      parcel.writeInt(this.mSyncType);
   }
}
