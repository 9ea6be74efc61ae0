/*
 * Mutable record of a contact's display name, mail address, two pinyin strings, a use count and a
 * modification time, passed between components as a Parcelable. writeToParcel writes the six
 * fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so the two must change together. The no-argument constructor and the setters
 * serve code that builds an instance by hand.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class FrequentContactModel extends AbsBaseModel {

    private String displayName;

    private String mailAddress;

    private String pinyinAll;

    private String pinyinInitial;

    private int useCount;

    private long modifyTime;

    public FrequentContactModel() {

    }

    /**
     * Reads the four strings, then the int count, then the long time. A field added to
     * writeToParcel at any position needs a matching read at the same position here, or every
     * later value is read from the wrong offset.
     */
    public FrequentContactModel(Parcel in) {

        this.displayName = in.readString();
        this.mailAddress = in.readString();
        this.pinyinAll = in.readString();
        this.pinyinInitial = in.readString();
        this.useCount = in.readInt();
        this.modifyTime = in.readLong();
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getPinyinAll() {
        return pinyinAll;
    }

    public String getPinyinInitial() {
        return pinyinInitial;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setDisplayName(String displayName) {

        this.displayName = displayName;
    }

    public void setMailAddress(String mailAddress) {

        this.mailAddress = mailAddress;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setPinyinAll(String pinyinAll) {

        this.pinyinAll = pinyinAll;
    }

    public void setPinyinInitial(String pinyinInitial) {

        this.pinyinInitial = pinyinInitial;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        dest.writeString(this.mailAddress);
        dest.writeString(this.pinyinAll);
        dest.writeString(this.pinyinInitial);
        dest.writeInt(this.useCount);
        dest.writeLong(this.modifyTime);
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<FrequentContactModel> CREATOR = new Parcelable.Creator<FrequentContactModel>() {
        @Override
        public FrequentContactModel createFromParcel(Parcel source) {
            return new FrequentContactModel(source);
        }

        @Override
        public FrequentContactModel[] newArray(int size) {
            return new FrequentContactModel[size];
        }
    };
}
