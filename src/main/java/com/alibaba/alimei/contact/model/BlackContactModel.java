/*
 * Holds one blacklisted contact (local id, server id, email, name) and moves it through an Android
 * Parcel. writeToParcel and the private Parcel constructor, reached through CREATOR, must handle
 * the fields in the same order: id, serverId, email, name.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

/**
 * 黑名单联系人信息
 */
public class BlackContactModel extends AbsBaseModel implements Identifiable {

    /**
     * Starts at -1 and keeps that value until setId runs or a parcel supplies another one; getId
     * exposes it for the Identifiable contract.
     */
    private long id = -1;
    public String serverId;
    public String email;
    public String name;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(serverId);
        dest.writeString(email);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<BlackContactModel> CREATOR = new Parcelable.Creator<BlackContactModel>() {

        @Override
        public BlackContactModel createFromParcel(Parcel source) {
            return new BlackContactModel(source);
        }

        @Override
        public BlackContactModel[] newArray(int size) {
            return new BlackContactModel[size];
        }
    };

    public BlackContactModel() {
    }

    private BlackContactModel(Parcel in) {
        this.id = in.readLong();
        this.serverId = in.readString();
        this.email = in.readString();
        this.name = in.readString();
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
