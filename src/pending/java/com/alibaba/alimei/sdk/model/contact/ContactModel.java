/*
 * Holds one contact of an account: ids, names, email, phone, remark, sort key, dirty mark, mail
 * account strings and a list of ContactExtendModel extras. writeToParcel and the private Parcel
 * constructor carry twenty fields in one fixed order, ending with the extras list, and CREATOR
 * rebuilds the model from a parcel. ContactGroupModel keeps these models in its added, changed and
 * deleted lists.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.IdentifiableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人Model
 */
public class ContactModel extends AbsBaseModel implements IdentifiableModel {

    /**
     * Stays -1 until setId is called or a parcel supplies one.
     */
    private long id = -1;

    public long accountKey;

    public int contactType;

    public String serverId;

    public String name;

    public String email;

    public String avatarAddr;

    public String aliases;

    public String nameInPinyin;

    public String nameInJianpin;

    public String folderId;

    public String mobile;

    public String remark;

    public String sortKey;

    public int dirty;

    public String popAccounts;

    public String smtpAccounts;

    public String defaultName;

    public String mailDisplayName;

    public String defaultSenderMail;

    /**
     * Written with writeList, so each element travels as a Parcelable ContactExtendModel.
     */
    public List<ContactExtendModel> contactExtends;

    public static final Parcelable.Creator<ContactModel> CREATOR = new Parcelable.Creator<ContactModel>() {
        @Override
        public ContactModel createFromParcel(Parcel source) {
            return new ContactModel(source);
        }

        @Override
        public ContactModel[] newArray(int size) {
            return new ContactModel[size];
        }
    };

    public ContactModel() {

    }

    /**
     * The id goes through getId, and the same field order must hold in the private constructor:
     * dirty is an int between remark and popAccounts, so moving it on one side only makes readInt
     * consume string data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(accountKey);
        dest.writeInt(contactType);
        dest.writeString(serverId);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(avatarAddr);
        dest.writeString(aliases);
        dest.writeString(nameInPinyin);
        dest.writeString(nameInJianpin);
        dest.writeString(folderId);
        dest.writeString(mobile);
        dest.writeString(remark);
        dest.writeInt(dirty);
        dest.writeString(popAccounts);
        dest.writeString(smtpAccounts);
        dest.writeString(defaultName);
        dest.writeString(mailDisplayName);
        dest.writeString(defaultSenderMail);
        dest.writeList(contactExtends);
    }

    /**
     * contactExtends is read with ContactExtendModel's class loader so readList can rebuild its
     * elements; the list is created empty first.
     */
    private ContactModel(Parcel in) {
        id = in.readLong();
        accountKey = in.readLong();
        contactType = in.readInt();
        serverId = in.readString();
        name = in.readString();
        email = in.readString();
        avatarAddr = in.readString();
        aliases = in.readString();
        nameInPinyin = in.readString();
        nameInJianpin = in.readString();
        folderId = in.readString();
        mobile = in.readString();
        remark = in.readString();
        dirty = in.readInt();
        popAccounts = in.readString();
        smtpAccounts = in.readString();
        defaultName = in.readString();
        mailDisplayName = in.readString();
        defaultSenderMail = in.readString();
        contactExtends = new ArrayList<ContactExtendModel>();
        in.readList(contactExtends, ContactExtendModel.class.getClassLoader());
    }

    /**
     * Returns -1 for a model that was never given an id.
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
