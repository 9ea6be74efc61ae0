/*
 * Pairs an account id with a display name as a DataGroupModel entry and moves that pair across
 * Parcels. writeToParcel writes the id and then the name, and the private Parcel constructor used
 * by CREATOR reads them back in the same order.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.datasource.DataGroupModel;

public class DisplayNameGroupModel extends DataGroupModel {

    public static final Parcelable.Creator<DisplayNameGroupModel> CREATOR = new Parcelable.Creator<DisplayNameGroupModel>() {

        @Override
        public DisplayNameGroupModel createFromParcel(Parcel in) {
            return new DisplayNameGroupModel(in);
        }

        @Override
        public DisplayNameGroupModel[] newArray(int size) {
            return new DisplayNameGroupModel[size];
        }
    };
    /**
     * Private, unlike mDisplayName, so outside code changes it only through setAccountId.
     */
    private long mAccountId;				//账号Id
    public String mDisplayName;			//名称


    /**
     * Writes only this class's two fields, a long then a string; the Parcel constructor must read
     * them in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mAccountId);
        dest.writeString(mDisplayName);
    }

    public DisplayNameGroupModel(long accountId, String displayName) {
        this.mAccountId = accountId;
        this.mDisplayName = displayName;
    }

    /**
     * Reads the id before the name to match writeToParcel.
     */
    private DisplayNameGroupModel(Parcel in) {
        mAccountId = in.readLong();
        mDisplayName = in.readString();
    }

    public long getAccountId() {
        return this.mAccountId;
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

    public void setAccountId(long accountId) {
        this.mAccountId = accountId;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    /**
     * Text for logging; a null name prints as the word null.
     */
    @Override
    public String toString() {
        return "DisplayNameGroupModel [mAccountId = " + mAccountId
                + " , mDisplayName = " + mDisplayName
                + "]";
    }
}
