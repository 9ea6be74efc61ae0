/*
 * Holds a recently used contact (server id, name and email) with a local numeric id, and carries
 * it across Android Parcels. writeToParcel and the private Parcel constructor, which is reached
 * through CREATOR, must keep the same field order: id, serverId, name, email. If the two sides
 * differ, every later value is read into the wrong field.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

public class RecentedContactModel extends AbsBaseModel implements Identifiable {
    /**
     * Starts at -1 until setId is called; the id is parcelled like the other fields, so an unset
     * id survives a round trip as -1.
     */
    private long id = -1;

    public String serverId;

    public String name;

    public String email;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(serverId);
        dest.writeString(name);
        dest.writeString(email);
    }

    public static final Creator<RecentedContactModel> CREATOR = new Creator<RecentedContactModel>() {

        @Override
        public RecentedContactModel createFromParcel(Parcel source) {
            return new RecentedContactModel(source);
        }

        @Override
        public RecentedContactModel[] newArray(int size) {
            return new RecentedContactModel[size];
        }
    };

    public RecentedContactModel() {

    }

    private RecentedContactModel(Parcel source) {
        id = source.readLong();
        serverId = source.readString();
        name = source.readString();
        email = source.readString();
    }

    @Override
    public String toString() {
        // The id is left out of this text; only the three public fields appear.
        return "RecentedContactModel [serverId=" + serverId + ", name=" + name + ", email=" + email + "]";
    }

}
