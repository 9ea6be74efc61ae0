package com.alibaba.alimei.biz.base.ui.library.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Wraps an AttachmentModel with list state: download progress, status and media type.
 */
public class AttachmentModelEx implements Parcelable {

    private static transient IpChange $ipChange;
    /**
     * Status codes stored in status. New instances start at UNDOWNLOAD (2).
     */
    static final int DOWNLOADED = 1;
    static final int DOWNLOADING = 0;
    static final int UNDOWNLOAD = 2;
    public static final int TYPE_IMAGE = 1;
    /**
     * attType is written to the Parcel after progress and status.
     */
    private int attType;
    public static final int TYPE_VIDEO = 2;
    public static final Parcelable.Creator<AttachmentModelEx> CREATOR = new Parcelable.Creator<AttachmentModelEx>() {
        private static transient IpChange $ipChange;

        @Override
        public AttachmentModelEx createFromParcel(Parcel source) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1531064918")) {
                return (AttachmentModelEx) ipChange.ipc$dispatch("1531064918", new Object[]{this, source});
            }
            return new AttachmentModelEx(source);
        }

        @Override
        public AttachmentModelEx[] newArray(int size) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-2039902893")) {
                return (AttachmentModelEx[]) ipChange.ipc$dispatch("-2039902893", new Object[]{this, Integer.valueOf(size)});
            }
            return new AttachmentModelEx[size];
        }
    };
    public AttachmentModel attachmentModel;
    public int progress;
    public int status;

    @Override
    public int describeContents() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1762519363")) {
            return ((Integer) ipChange.ipc$dispatch("-1762519363", new Object[]{this})).intValue();
        }
        return 0;
    }

    public AttachmentModelEx(AttachmentModel attachment) {
        this.attachmentModel = attachment;
        this.progress = 0;
        this.status = 2;
    }

    /**
     * The read order must match writeToParcel: the wrapped model as AttachmentModel writes it,
     * followed by progress, status and attType.
     */
    private AttachmentModelEx(Parcel in) {
        this.attachmentModel = AttachmentModel.CREATOR.createFromParcel(in);
        this.progress = in.readInt();
        this.status = in.readInt();
        this.attType = in.readInt();
    }

    public boolean isImageAttachment() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1786212203")) {
            return ((Boolean) ipChange.ipc$dispatch("1786212203", new Object[]{this})).booleanValue();
        }
        return TYPE_IMAGE == this.attType;
    }

    public boolean isVideoAttachment() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-421455797")) {
            return ((Boolean) ipChange.ipc$dispatch("-421455797", new Object[]{this})).booleanValue();
        }
        return TYPE_VIDEO == this.attType;
    }

    public void setAttachmentType(int type) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-458043225")) {
            ipChange.ipc$dispatch("-458043225", new Object[]{this, Integer.valueOf(type)});
            return;
        }
        this.attType = type;
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-681292035")) {
            return (String) ipChange.ipc$dispatch("-681292035", new Object[]{this});
        }
        return "AttachmentModelEx = [" + "AttachmentModel = " + this.attachmentModel + ", progress = " + this.progress + ", status = " + this.status + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1711480914")) {
            ipChange.ipc$dispatch("-1711480914", new Object[]{this, dest, Integer.valueOf(flags)});
            return;
        }
        // A null wrapped model, which the public constructor accepts, throws NullPointerException
        // here.
        this.attachmentModel.writeToParcel(dest, flags);
        dest.writeInt(this.progress);
        dest.writeInt(this.status);
        dest.writeInt(this.attType);
    }
}
