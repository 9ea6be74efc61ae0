/*
 * Holds the storage figures for one account and target: a displayed capacity, the used size and
 * the capacity. All six fields are written to a Parcel in a fixed order and read back in that same
 * order. No value here is derived from another, so callers set and read each one directly.
 */
package com.alibaba.alimei.space.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

public class SpaceInfoModel extends AbsBaseModel implements Parcelable, Identifiable {
    /**
     * Returned by getId as the Identifiable id.
     */
    public long mId;
    public long mAccountKey;
    public String mTarget;

    /**
     * Kept apart from mCapacitySize; nothing in this class relates the two.
     */
    public long mDisplayCapacitySize;
    public long mUsedSize;

    public long mCapacitySize;

    public SpaceInfoModel() {
    }

    @Override
    public long getId() {
        return mId;
    }

    /**
     * The order must match the public Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mAccountKey);
        dest.writeString(mTarget);
        dest.writeLong(mDisplayCapacitySize);
        dest.writeLong(mUsedSize);
        dest.writeLong(mCapacitySize);
    }

    public SpaceInfoModel(Parcel in) {
        mId = in.readLong();
        mAccountKey = in.readLong();
        mTarget = in.readString();
        mDisplayCapacitySize = in.readLong();
        mUsedSize = in.readLong();
        mCapacitySize = in.readLong();
    }

    public static final Creator<SpaceInfoModel> CREATOR = new Creator<SpaceInfoModel>() {
        @Override
        public SpaceInfoModel createFromParcel(Parcel in) {
            return new SpaceInfoModel(in);
        }

        @Override
        public SpaceInfoModel[] newArray(int size) {
            return new SpaceInfoModel[size];
        }
    };

}
