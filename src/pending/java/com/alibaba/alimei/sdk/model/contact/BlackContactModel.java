/*
 * Holds one blacklisted contact: a private id plus serverId, email and name, packed into a Parcel
 * and rebuilt through CREATOR in the order id, serverId, email, name.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.IdentifiableModel;

/**
 * 黑名单联系人model
 */
public class BlackContactModel extends AbsBaseModel implements IdentifiableModel {

    /**
     * Stays -1 until setId is called or a parcel supplies one.
     */
    private long id = -1;

    public String serverId;

    public String email;

    public String name;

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
    
    /**
     * Writes the id through getId, so the parcel carries whatever getId returns; the private
     * constructor reads it straight back into the field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeLong(getId());
        dest.writeString(serverId);
        dest.writeString(email);
        dest.writeString(name);
    }
    
    private BlackContactModel(Parcel in) {
    	id = in.readLong();
    	serverId = in.readString();
    	email = in.readString();
    	name = in.readString();
    }
    
    @Override
    public long getId() {
    	return id;
    }
    
    public void setId(long id) {
    	this.id = id;
    }
}
