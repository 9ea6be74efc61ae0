/*
 * Wraps a tag sync request as a parcelable task command. It holds whether the sync is a full
 * forced one and, when run, builds a SyncTagsTask for the account name kept by the parent class.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import app.sync.SyncTagsTask;

public class SyncBeeboxTaskCommand extends AbstractTaskCommand {

  private boolean mFullForceSync;

  public SyncBeeboxTaskCommand(String name, boolean isFullForceSync) {
    super(name);
    mFullForceSync = isFullForceSync;
  }

  @Override public AbsTask buildCommandTask(Context context) {
    return new SyncTagsTask(mAccountName, mFullForceSync);
  }

  /**
   * The id joins the class label, the account name and the flag. For example, account acct with a
   * forced sync gives "SyncBeeboxTaskCommand : acct : true", so forced and normal syncs of one
   * account get different ids.
   */
  @Override public String genBizUUID(Context context) {
    return "SyncBeeboxTaskCommand : " + mAccountName + " : " + mFullForceSync;
  }

  public static final Parcelable.Creator<SyncBeeboxTaskCommand> CREATOR =
      new Parcelable.Creator<SyncBeeboxTaskCommand>() {
        @Override public SyncBeeboxTaskCommand createFromParcel(Parcel source) {
          return newCommandFromParcel(source);
        }

        @Override public SyncBeeboxTaskCommand[] newArray(int size) {
          return newCommandArray(size);
        }

        public SyncBeeboxTaskCommand newCommandFromParcel(Parcel source) {
          return new SyncBeeboxTaskCommand(source);
        }

        public SyncBeeboxTaskCommand[] newCommandArray(int size) {
          return new SyncBeeboxTaskCommand[size];
        }
      };

  /**
   * The parent's fields are written first and the flag last; the parcel constructor reads them in
   * that same order.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    writeToParcelParent(dest, flags);
    dest.writeInt(getIntValue(mFullForceSync));
  }

  private SyncBeeboxTaskCommand(Parcel source) {
    buildFromParcel(source);
    mFullForceSync = getBooleanValue(source.readInt());
  }
}
