/*
 * Holds the display data of one contact item (names, email fields, department, type and avatar
 * address) along with related keywords, and serializes it to an Android Parcel. writeToParcel
 * writes ten strings and then the keyword list. The private Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;

import java.util.ArrayList;
import java.util.List;

public class ContactItemModel extends AbsBaseModel {

    public String avatarAddr;
    public String displayName;
    public String encDisplayName;
    public String type;
    public String nickName;
    public String departmentId;
    public String displayEmail;
    public String name;
    public String encDisplayEmail;
    public String email;
    public List<String> relatedKeywords;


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
        // The keyword list is written last, after the ten strings, so the reader must read it only
        // after all of them.
        dest.writeStringList(relatedKeywords);
    }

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

    private ContactItemModel(Parcel in) {
        this.avatarAddr = in.readString();
        this.displayName = in.readString();
        this.encDisplayName = in.readString();
        this.type = in.readString();
        this.nickName = in.readString();
        this.departmentId = in.readString();
        this.displayEmail = in.readString();
        this.name = in.readString();
        this.encDisplayEmail = in.readString();
        this.email = in.readString();
        // A new list is always created before readStringList fills it, so an instance built from a
        // parcel never starts with a null keyword list.
        relatedKeywords = new ArrayList<String>();
        in.readStringList(relatedKeywords);
    }
}
