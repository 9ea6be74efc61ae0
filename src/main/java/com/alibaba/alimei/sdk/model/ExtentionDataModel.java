/*
 * Carries extra message data: two header-style strings that Gson maps under the keys given in
 * SerializedName, plus encrypted body and attachment payloads. Only atList and imThrough cross a
 * Parcel, written and read in that order, so after unparceling the two payload fields are null.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.restfulapi.data.encrypt.AttachEptData;
import com.alibaba.alimei.restfulapi.data.encrypt.BodyEptData;
import com.google.gson.annotations.SerializedName;

public class ExtentionDataModel extends AbsBaseModel {

    /**
     * Gson reads and writes this field under the annotated key instead of the field name, so
     * renaming the field leaves the JSON unchanged.
     */
    @SerializedName("x-aliyun-message-at")
    public String atList;
    @SerializedName("x-aliyun-mail-through-im")
    public String imThrough;
    public BodyEptData bodyEptData;
    public AttachEptData attachEptData;

    public ExtentionDataModel() {

    }

    /**
     * Sets only atList; imThrough and both payload fields start out null.
     */
    public ExtentionDataModel(String atList) {
        this.atList = atList;
    }

    /**
     * Reads atList then imThrough, matching writeToParcel; bodyEptData and attachEptData stay
     * null.
     */
    public ExtentionDataModel(Parcel in) {
        this.atList = in.readString();
        this.imThrough = in.readString();
    }

    public static final Parcelable.Creator<ExtentionDataModel> CREATOR = new Parcelable.Creator<ExtentionDataModel>() {

        @Override
        public ExtentionDataModel createFromParcel(Parcel source) {
            return new ExtentionDataModel(source);
        }

        @Override
        public ExtentionDataModel[] newArray(int size) {
            return new ExtentionDataModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.atList);
        dest.writeString(this.imThrough);
    }

    public String getAtList() {
        return atList;
    }

    public void setAtList(String atList) {
        this.atList = atList;
    }

    public String getImThrough() {
        return imThrough;
    }

    public void setImThrough(String imThrough) {
        this.imThrough = imThrough;
    }

    public BodyEptData getBodyEptData() {
        return bodyEptData;
    }

    public void setBodyEptData(BodyEptData bodyEptData) {
        this.bodyEptData = bodyEptData;
    }

    public AttachEptData getAttachEptData() {
        return attachEptData;
    }

    public void setAttachEptData(AttachEptData attachEptData) {
        this.attachEptData = attachEptData;
    }

    public String toString() {

        return "ExtentionDataModel [atList=" + atList + "][imThrough=" + imThrough + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AddressModel)) {
            return false;
        }
        String addr = ((AddressModel) o).address;
        return atList != null ? atList.equals(addr) : false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only atList's hash is multiplied by 31; imThrough's hash is added without the
        // multiplier, and a null field contributes 0.
        result = prime * result + ((atList == null) ? 0 : atList.hashCode());
        result = result + ((imThrough == null) ? 0 : imThrough.hashCode());
        return result;
    }
}
