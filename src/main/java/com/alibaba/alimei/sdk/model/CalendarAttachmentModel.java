/*
 * Holds one calendar attachment record and carries it across Android Parcels. writeToParcel writes
 * the nine fields in a fixed order, and the private Parcel constructor, reached through CREATOR,
 * reads them back in that same order, so the two must always change together.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

public class CalendarAttachmentModel extends AbsBaseModel implements Identifiable {

    /**
     * Rebuilds instances from a Parcel through the private constructor; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Parcelable.Creator<CalendarAttachmentModel> CREATOR = new Parcelable.Creator<CalendarAttachmentModel>() {

        @Override
        public CalendarAttachmentModel createFromParcel(Parcel in) {
            return new CalendarAttachmentModel(in);
        }

        @Override
        public CalendarAttachmentModel[] newArray(int size) {
            return new CalendarAttachmentModel[size];
        }
    };

    public long mId;
    public String mName;
    public String mContentId;
    public String mContentUri;
    public String mAttachmentId;
    public long mAccountKey;
    public long mEventKey;
    public String mTempLocation;
    public long mSize;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out by position with no tags, so adding, removing or reordering a line here
        // needs the same change in the Parcel constructor.
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mContentId);
        dest.writeString(mContentUri);
        dest.writeString(mAttachmentId);
        dest.writeLong(mAccountKey);
        dest.writeLong(mEventKey);
        dest.writeString(mTempLocation);
        dest.writeLong(mSize);
    }

    /**
     * Leaves every field at its Java default (0 or null) for callers to fill in.
     */
    public CalendarAttachmentModel() {

    }

    /**
     * Reads longs and strings in exactly the sequence writeToParcel wrote them.
     */
    private CalendarAttachmentModel(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mContentId = in.readString();
        mContentUri = in.readString();
        mAttachmentId = in.readString();
        mAccountKey = in.readLong();
        mEventKey = in.readLong();
        mTempLocation = in.readString();
        mSize = in.readLong();
    }

}
