/*
 * Holds one email address with an optional display alias and passes it between Android components
 * as a Parcelable. getName picks the text to show, isValide hands the format check to
 * EmailDataFormat, and equals and hashCode compare instances by address and alias. Parcel data is
 * written and read as address, then alias.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.alibaba.alimei.framework.model.AbsBaseModel;

import app.util6.EmailDataFormat;

public class AddressModel extends AbsBaseModel {

    /**
     * email address
     */
    public String address;

    /**
     * email nickname
     */
    public String alias;

    public AddressModel() {
    }

    public AddressModel(String address) {
        this.address = address;
    }

    public AddressModel(String address, String alias) {
        this.address = address;
        this.alias = alias;
    }

    public boolean isValide() {
        return EmailDataFormat.isValidEmail(address);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj != null && obj instanceof AddressModel) {
            AddressModel otherAddress = (AddressModel) obj;
            // Equality needs this object's address and alias to both be non-null; if either is
            // null the method returns false, even when the other object holds the same values.
            if (null != address && null != alias) {
                return address.equals(otherAddress.address) && alias.equals(otherAddress.alias);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + ((alias == null) ? 0 : alias.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AddressModel [address=" + address + ", alias=" + alias + "]";
    }

    public String getName() {
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        int i = address.indexOf("@");
        if (i > 0) {
            return address.substring(0, i);
        }
        return address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(alias);
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them.
     */
    public AddressModel(Parcel in) {
        address = in.readString();
        alias = in.readString();
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {

        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };
}
