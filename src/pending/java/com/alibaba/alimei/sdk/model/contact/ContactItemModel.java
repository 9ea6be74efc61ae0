/*
 * Holds one contact entry for display: avatar, display and enc-prefixed names and emails, type,
 * nickname, department, name, email and a list of related keywords, all as strings. writeToParcel
 * writes ten strings and then the keyword list. The private constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人Model
 */
public class ContactItemModel extends AbsBaseModel  {

    public String avatarAddr;
    public String displayName;
    public String encDisplayName;
    /**
     * A String here, unlike the int type fields of the other contact models.
     */
    public String type;
    public String nickName;
    public String departmentId;
    public String displayEmail;
    public String name;
    public String encDisplayEmail;
    public String email;
    public List<String> relatedKeywords;
    
    public static final Parcelable.Creator<ContactItemModel> CREATOR = new Parcelable.Creator<ContactItemModel>() {
        @Override
        public ContactItemModel createFromParcel(Parcel source) {
            return new ContactItemModel(source);
        }

        @Override
        public ContactItemModel[] newArray(int size) {
            return new ContactItemModel[size];
        }
    };
    
    public ContactItemModel() {
    	
    }
    
    /**
     * relatedKeywords goes last with writeStringList and must stay last to match readStringList in
     * the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatarAddr);
        dest.writeString(displayName);
        dest.writeString(encDisplayName);
        dest.writeString(type);
        dest.writeString(nickName);
        dest.writeString(departmentId);
        dest.writeString(displayEmail);
        dest.writeString(name);
        dest.writeString(encDisplayEmail);
        dest.writeString(email);
        dest.writeStringList(relatedKeywords);
    }
    
    private ContactItemModel(Parcel in) {
    	avatarAddr = in.readString();
    	displayName = in.readString();
    	encDisplayName = in.readString();
    	type = in.readString();
    	nickName = in.readString();
    	departmentId = in.readString();
    	displayEmail = in.readString();
    	name = in.readString();
    	encDisplayEmail = in.readString();
    	email = in.readString();
        // A fresh list is created because readStringList fills an existing list instead of
        // returning one.
        relatedKeywords = new ArrayList<String>();
        in.readStringList(relatedKeywords);
    }
}
