/*
 * Holds one contact detail row as a Parcelable value: the contact fields plus the mime-type fields
 * (mimeTypeId, mimeTypeKey, mimeTypeValue, mimetype) and the isPrimary, deleted and dirty ints.
 * writeToParcel and the private Parcel constructor, reached through CREATOR, move all 22 fields in
 * one fixed order, so both must change together. The id is private and is reached only through
 * getId and setId.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

/**
 * 联系人model
 */
public class ContactDetailModel extends AbsBaseModel implements Identifiable {

    /**
     * Stays -1 until setId is called or a parcel supplies a value; it is the first value written
     * and the first read.
     */
    private long id = -1;

    public long contactId;

    public int isPrimary;

    public long mimeTypeId;

    public int mimeTypeKey;

    public String mimeTypeValue;

    public String mimetype;

    public String sortKey;

    public long accountKey;

    public int contactType;

    public String serverId;

    public String avatarAddr;

    public String name;

    public String email;

    public String nameInPinyin;

    public String nameInJianpin;

    public String folderId;

    public String mobile;

    public String remark;

    public String aliases;

    public int deleted;

    public int dirty;

    public static final Parcelable.Creator<ContactDetailModel> CREATOR = new Parcelable.Creator<ContactDetailModel>() {
        @Override
        public ContactDetailModel createFromParcel(Parcel source) {
            return new ContactDetailModel(source);
        }

        @Override
        public ContactDetailModel[] newArray(int size) {
            return new ContactDetailModel[size];
        }
    };

    public ContactDetailModel() {

    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them: long id, long contactId,
     * int isPrimary, and so on down to int dirty. Adding, removing or reordering a field here
     * without the same change in the constructor shifts every later read, so a String could be
     * read where an int was written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(contactId);
        dest.writeInt(isPrimary);
        dest.writeLong(mimeTypeId);
        dest.writeInt(mimeTypeKey);
        dest.writeString(mimeTypeValue);
        dest.writeString(mimetype);
        dest.writeString(sortKey);
        dest.writeLong(accountKey);
        dest.writeInt(contactType);
        dest.writeString(serverId);
        dest.writeString(avatarAddr);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(nameInPinyin);
        dest.writeString(nameInJianpin);
        dest.writeString(folderId);
        dest.writeString(mobile);
        dest.writeString(remark);
        dest.writeString(aliases);
        dest.writeInt(deleted);
        dest.writeInt(dirty);
    }

    /**
     * Reached only through CREATOR.createFromParcel; each read must match the type and position of
     * the matching write in writeToParcel.
     */
    private ContactDetailModel(Parcel in) {
        id = in.readLong();
        contactId = in.readLong();
        isPrimary = in.readInt();
        mimeTypeId = in.readLong();
        mimeTypeKey = in.readInt();
        mimeTypeValue = in.readString();
        mimetype = in.readString();
        sortKey = in.readString();
        accountKey = in.readLong();
        contactType = in.readInt();
        serverId = in.readString();
        avatarAddr = in.readString();
        name = in.readString();
        email = in.readString();
        nameInPinyin = in.readString();
        nameInJianpin = in.readString();
        folderId = in.readString();
        mobile = in.readString();
        remark = in.readString();
        aliases = in.readString();
        deleted = in.readInt();
        dirty = in.readInt();
    }

    /**
     * Returns the private id, which is -1 for a model made with the no-arg constructor and never
     * given an id.
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
