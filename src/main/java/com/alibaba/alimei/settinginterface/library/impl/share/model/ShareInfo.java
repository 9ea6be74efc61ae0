/*
 * Holds one share entry (names, links, ids, end time and a new flag) and moves it between Android
 * components through a Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order and types, because a Parcel has no field names and reads back strictly by
 * position.
 */
package com.alibaba.alimei.settinginterface.library.impl.share.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class ShareInfo implements Parcelable {
    public String name;
    public String h5Url;
    public long id;
    public String shareUrl;
    public long endTime;
    public boolean isNew;
    public long accountKey;

    public ShareInfo() {
    }

    /**
     * Returning 0 states that no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists only the name, links and end time; id, accountKey and isNew are left out.
     */
    @Override
    public String toString() {
        return "[name = " + name + ", h5Url = " + h5Url + ", shareUrl = " + shareUrl
                + ", endTime = " + endTime + "]";
    }

    /**
     * Android calls this when rebuilding ShareInfo objects or arrays from a parcel, for example
     * when one is passed in an Intent extra.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    /**
     * Field order here is id, name, h5Url, accountKey, shareUrl, endTime, isNew; the Parcel
     * constructor must read that same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(h5Url);
        dest.writeLong(accountKey);
        dest.writeString(shareUrl);
        dest.writeLong(endTime);
        // The boolean is stored as one byte, 1 or 0, and read back as "not zero".
        dest.writeByte((byte) (isNew ? 1 : 0));
    }

    protected ShareInfo(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.h5Url = in.readString();
        this.accountKey = in.readLong();
        this.shareUrl = in.readString();
        this.endTime = in.readLong();
        this.isNew = in.readByte() != 0;
    }
}
