/*
 * Parcelable record of one media file (name, path, timestamp, size), so it can be passed in
 * bundles and intents.
 */
package com.alibaba.mail.base.fragment.media;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaInfo implements Parcelable {
    public String name;
    public String path;          // file path
    public long timeStmap;
    public long size;            // file size

    public MediaInfo(String name, String path, long timeStamp, long size) {
        this.name = name;
        this.path = path;
        this.timeStmap = timeStamp;
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(timeStmap);
        dest.writeLong(size);
    }

    protected MediaInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        timeStmap = in.readLong();
        size = in.readLong();
    }

    /**
     * Creator required by Parcelable; it rebuilds entries through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel source) {
            return new MediaInfo(source);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
