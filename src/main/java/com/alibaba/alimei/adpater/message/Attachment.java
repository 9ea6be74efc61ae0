/*
 * Parcelable attachment record with public mutable fields; writeToParcel and the Parcel
 * constructor must keep the same field order, because Parcel data carries no field names.
 */
package com.alibaba.alimei.adpater.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {
    public Uri uri;
    public LoadingState state;
    public int loaderId;
    public String contentType;
    public String name;
    public long size;
    public String filename;
    public String contentId;

    /**
     * Loading progress of the attachment; it is parceled with writeSerializable, so the enum
     * travels in its Java serialized form.
     */
    public enum LoadingState {
        URI_ONLY,
        METADATA,
        COMPLETE,
        CANCELLED
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        // A null state is written as null and reads back as null through the cast in the Parcel
        // constructor.
        dest.writeSerializable(state);
        dest.writeInt(loaderId);
        dest.writeString(contentType);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(filename);
        dest.writeString(contentId);
    }

    public Attachment(){}

    public Attachment(final Parcel parcel) {
        // Uri's class loader is passed so the concrete Uri class can be found when unparceling.
        uri = parcel.readParcelable(Uri.class.getClassLoader());
        state = (LoadingState) parcel.readSerializable();
        loaderId = parcel.readInt();
        contentType = parcel.readString();
        name = parcel.readString();
        size = parcel.readLong();
        filename = parcel.readString();
        contentId = parcel.readString();
    }



    @Override
    public String toString() {
        return "Attachment: [uri=" + uri +
                ", state=" + state +
                ", loaderId: " + loaderId +
                ", contentType: " + contentType +
                ", name: " + name +
                ", size: " + size +
                ", filename: " + filename +
                ", contentId: " + contentId;
    }
}
