/*
 * Holds one contact's data as public fields and carries it across Android Parcels. writeToParcel
 * writes a fixed sequence of values, and the private Parcel constructor, reached through CREATOR,
 * reads them back in that same sequence. The id is private and starts at -1 for a freshly built
 * instance. Every other field keeps its Java default until a caller sets it. Each method first
 * asks AndroidInstantRuntime whether a patch handles it, and if so returns the patch's result
 * instead of running its own body.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

public class ContactModel extends AbsBaseModel implements Identifiable {
    // Hotfix hook: when a patch is installed, calls are dispatched to it by method id
    private static transient IpChange $ipChange;

    /**
     * The Android Parcel machinery looks up this static CREATOR field to rebuild ContactModel
     * instances. Its own $ipChange is separate from the outer class's, so the two are patched
     * independently.
     */
    public static final Parcelable.Creator<ContactModel> CREATOR = new Parcelable.Creator<ContactModel>() {
        private static transient IpChange $ipChange;

        @Override
        public ContactModel createFromParcel(Parcel parcel) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1065207339")) {
                return (ContactModel) change.ipc$dispatch("-1065207339", new Object[]{this, parcel});
            }
            return new ContactModel(parcel);
        }

        @Override
        public ContactModel[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1129303764")) {
                return (ContactModel[]) change.ipc$dispatch("-1129303764", new Object[]{this, size});
            }
            return new ContactModel[size];
        }
    };

    public long accountKey;
    public String aliases;
    public String avatarAddr;

    /**
     * The Parcel constructor always leaves this list non-null, filled using ContactExtendModel's
     * class loader, while the public constructor leaves it null.
     */
    public List<ContactExtendModel> contactExtends;
    public int contactType;
    public int dirty;

    public String email;

    public String folderId;

    private long id;
    public String mailDisplayName;
    public String mobile;

    public String name;
    public String nameInJianpin;
    public String nameInPinyin;
    public String remark;

    public String serverId;

    /**
     * sortKey is neither written nor read by the Parcel code, so a copy rebuilt from a parcel has
     * it null.
     */
    public String sortKey;

    public String popAccounts;
    public String smtpAccounts;

    public String defaultSenderMail;
    public String defaultName;

    /**
     * -1 marks an id not yet assigned; the Parcel constructor skips this and takes the id from the
     * parcel instead.
     */
    public ContactModel() {
        this.id = -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-628743311")) {
            change.ipc$dispatch("-628743311", new Object[]{this, dest, flags});
            return;
        }
        // Uses getId() rather than the field, so a patched getId also decides the value written
        // here.
        dest.writeLong(getId());
        dest.writeLong(this.accountKey);
        dest.writeInt(this.contactType);
        dest.writeString(this.serverId);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.avatarAddr);
        dest.writeString(this.aliases);
        dest.writeString(this.nameInPinyin);
        dest.writeString(this.nameInJianpin);
        dest.writeString(this.folderId);
        dest.writeString(this.mobile);
        dest.writeString(this.remark);
        dest.writeInt(this.dirty);

        // These five strings follow the int dirty. The Parcel constructor must read them in
        // exactly this order (popAccounts, smtpAccounts, defaultName, mailDisplayName,
        // defaultSenderMail), or the values land in the wrong fields without any error, since all
        // are strings.
        dest.writeString(popAccounts);
        dest.writeString(smtpAccounts);
        dest.writeString(defaultName);
        dest.writeString(mailDisplayName);
        dest.writeString(defaultSenderMail);
        dest.writeList(this.contactExtends);
    }

    private ContactModel(Parcel parcel) {

        this.id = parcel.readLong();
        this.accountKey = parcel.readLong();
        this.contactType = parcel.readInt();
        this.serverId = parcel.readString();
        this.name = parcel.readString();
        this.email = parcel.readString();
        this.avatarAddr = parcel.readString();
        this.aliases = parcel.readString();
        this.nameInPinyin = parcel.readString();
        this.nameInJianpin = parcel.readString();
        this.folderId = parcel.readString();
        this.mobile = parcel.readString();
        this.remark = parcel.readString();
        this.dirty = parcel.readInt();

        this.popAccounts = parcel.readString();
        this.smtpAccounts = parcel.readString();
        this.defaultName = parcel.readString();
        this.mailDisplayName = parcel.readString();
        this.defaultSenderMail = parcel.readString();

        // readList appends into an existing list, so a new one is created first.
        this.contactExtends = new ArrayList();
        parcel.readList(this.contactExtends, ContactExtendModel.class.getClassLoader());
    }

    @Override
    public long getId() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2096576319")) {
            return (Long) change.ipc$dispatch("-2096576319", new Object[]{this});
        }
        return this.id;
    }

    public void setId(long id) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-783942749")) {
            change.ipc$dispatch("-783942749", new Object[]{this, id});
            return;
        }
        this.id = id;
    }
}
