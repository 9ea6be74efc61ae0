/*
 * Parcelable profile of the signed-in user's own contact: identity strings, aliases, POP and SMTP
 * account lists, and extension entries. It implements Identifiable through a local id. The private
 * Parcel constructor must read fields in the exact order writeToParcel writes them: the long id,
 * seven strings, the alias string list, then the three object lists.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;
import com.alibaba.alimei.restfulapi.data.contact.PopAccounts;
import com.alibaba.alimei.restfulapi.data.contact.SmtpAccounts;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;

import java.util.ArrayList;
import java.util.List;

public class UserSelfContactModel extends AbsBaseModel implements Identifiable {

    /**
     * Local identifier, -1 until setId assigns one. It is parcelled first, so after a round trip
     * the reader sees whatever getId returned.
     */
    private long id = -1;

    public String serverId;
    public String name;
    public String email;
    public String defName;
    public String defSendMail;
    public List<String> aliases;
    public String mailDisplayName;
    public String avatarAddr;
    public List<PopAccounts> popAccounts;
    public List<SmtpAccounts> smtpAccounts;
    public List<UserSelfContactExtend> extend;

    public static final Parcelable.Creator<UserSelfContactModel> CREATOR = new Parcelable.Creator<UserSelfContactModel>() {
        @Override
        public UserSelfContactModel createFromParcel(Parcel source) {
            return new UserSelfContactModel(source);
        }

        @Override
        public UserSelfContactModel[] newArray(int size) {
            return new UserSelfContactModel[size];
        }
    };

    public UserSelfContactModel() {

    }

    private UserSelfContactModel(Parcel source) {
        this.id = source.readLong();
        this.serverId = source.readString();
        this.name = source.readString();
        this.email = source.readString();
        this.defName = source.readString();
        this.defSendMail = source.readString();
        this.mailDisplayName = source.readString();
        this.avatarAddr = source.readString();
        // Each list field is replaced by a fresh ArrayList before being filled, so all four lists
        // are non-null after unparcelling.
        source.readStringList(this.aliases = new ArrayList<String>());
        source.readList(this.popAccounts = new ArrayList<PopAccounts>(), UserSelfContactModel.class.getClassLoader());
        source.readList(this.smtpAccounts = new ArrayList<SmtpAccounts>(), UserSelfContact.class.getClassLoader());
        source.readList(this.extend = new ArrayList<UserSelfContactExtend>(), UserSelfContactExtend.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Goes through getId rather than the field, so an instance whose id was never set writes
        // -1.
        dest.writeLong(this.getId());
        dest.writeString(this.serverId);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.defName);
        dest.writeString(this.defSendMail);
        dest.writeString(this.mailDisplayName);
        dest.writeString(this.avatarAddr);
        dest.writeStringList(this.aliases);
        dest.writeList(this.popAccounts);
        dest.writeList(this.smtpAccounts);
        dest.writeList(this.extend);
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
