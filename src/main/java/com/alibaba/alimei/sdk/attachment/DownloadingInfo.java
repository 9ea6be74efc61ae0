/*
 * Holds a parcelable snapshot of one download's total length, downloaded length and progress
 * value, which AttachmentDownloadHandler.getDownloadingInfo returns for a running task.
 * writeToParcel and the private Parcel constructor must handle the three fields in the same order,
 * and CREATOR uses that constructor to rebuild instances.
 */
package com.alibaba.alimei.sdk.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class DownloadingInfo extends AbsBaseModel {

    private static transient IpChange $ipChange;

    /**
     * Android's Parcelable contract requires this static CREATOR. newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<DownloadingInfo> CREATOR = new Parcelable.Creator<DownloadingInfo>() {
        private static transient IpChange $ipChange;

        public DownloadingInfo createFromParcel(Parcel parcel) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1706111575")) {
                return (DownloadingInfo) ipChange.ipc$dispatch("1706111575", new Object[]{this, parcel});
            }
            return new DownloadingInfo(parcel);
        }

        public DownloadingInfo[] newArray(int size) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "118115620")) {
                return (DownloadingInfo[]) ipChange.ipc$dispatch("118115620", new Object[]{this, Integer.valueOf(size)});
            }
            return new DownloadingInfo[size];
        }
    };
    public long downloadLength;
    public int progress;
    public long totalLength;

    public void writeToParcel(Parcel dest, int flags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "667106534")) {
            ipChange.ipc$dispatch("667106534", new Object[]{this, dest, Integer.valueOf(flags)});
            return;
        }
        // Fields are written as totalLength, downloadLength, progress, which is not their
        // declaration order. The Parcel constructor reads them back in exactly this order, so any
        // new field must be added to both at the same position.
        dest.writeLong(this.totalLength);
        dest.writeLong(this.downloadLength);
        dest.writeInt(this.progress);
    }

    public DownloadingInfo() {
    }

    private DownloadingInfo(Parcel parcel) {
        this.totalLength = parcel.readLong();
        this.downloadLength = parcel.readLong();
        this.progress = parcel.readInt();
    }

    public String toString() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1139317707")) {
            return (String) ipChange.ipc$dispatch("-1139317707", new Object[]{this});
        }
        return "DownloadingInfo [totalLength=" + this.totalLength + ", downloadLength=" + this.downloadLength + ", progress=" + this.progress + "]";
    }
}
