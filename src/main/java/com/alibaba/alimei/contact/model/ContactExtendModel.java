/*
 * Holds one extra name/value attribute of a contact, with an integer flag and a local id. It
 * serializes these to an Android Parcel in the order id, flag, name, value, and the private Parcel
 * constructor reads them back in that order.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

public class ContactExtendModel extends AbsBaseModel implements Identifiable {

    /**
     * Defaults to -1; only setId or reading from a parcel changes it, and writeToParcel sends it
     * through getId.
     */
    private long id = -1;
    public int flag;
    public String name;
    public String value;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeInt(flag);
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<ContactExtendModel> CREATOR = new Parcelable.Creator<ContactExtendModel>() {

        @Override
        public ContactExtendModel createFromParcel(Parcel source) {
            return new ContactExtendModel(source);
        }

        @Override
        public ContactExtendModel[] newArray(int size) {
            return new ContactExtendModel[size];
        }
    };

    public ContactExtendModel() {
    }

    private ContactExtendModel(Parcel in) {
        this.id = in.readLong();
        this.flag = in.readInt();
        this.name = in.readString();
        this.value = in.readString();
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Builds a debug string from all four fields; a null name or value prints as null.
        return "ContactExtendsModel [id=" + id + ", flag=" + flag + ", name=" + name + ", value=" + value + "]";
    }
}
