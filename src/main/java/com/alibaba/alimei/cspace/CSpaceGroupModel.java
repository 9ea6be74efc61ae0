/*
 * Carries a group's name and space id between screens as a Parcelable, written and read as two
 * strings.
 */
package com.alibaba.alimei.cspace;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group's cloud space as the group list shows it: the group's name and its space id.
 */
public class CSpaceGroupModel implements Parcelable {
    public String name;
    public String spaceId;

    public CSpaceGroupModel(String name, String spaceId) {
        this.name = name;
        this.spaceId = spaceId;
    }

    /**
     * Reads in the order writeToParcel writes, name then spaceId; changing one order without the
     * other swaps the two fields.
     */
    protected CSpaceGroupModel(Parcel in) {
        name = in.readString();
        spaceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(spaceId);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<CSpaceGroupModel> CREATOR = new Creator<CSpaceGroupModel>() {
        @Override
        public CSpaceGroupModel createFromParcel(Parcel in) {
            return new CSpaceGroupModel(in);
        }

        @Override
        public CSpaceGroupModel[] newArray(int size) {
            return new CSpaceGroupModel[size];
        }
    };
}
