/*
 * Holds a user's contact record: ids, display and default names, a sender address, an email, an
 * avatar, aliases, and POP and SMTP account lists. It parcels eleven values in one order (id,
 * serverId, name, defaultName, defaultSenderMail, mailDisplayName, email, avatarAddr, aliases,
 * popAccounts, smtpAccounts). The private constructor reads them back in that same order.
 * mailDisplayName sits in the middle of the stream even though its field is declared last, so
 * stream order must be checked against writeToParcel, not against the field list.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.a_2;
import com.alibaba.alimei.restfulapi.data.contact.PopAccounts;
import com.alibaba.alimei.restfulapi.data.contact.SmtpAccounts;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;

import java.util.ArrayList;
import java.util.List;

public class UserSelfContactModel extends AbsBaseModel implements a_2 {
    /**
     * Starts at -1 until setId is called; it is written and read as a long like the other values.
     */
    private long id = -1;

    public String serverId;

    public String name;

    public String defaultName;

    public String defaultSenderMail;

    public String email;

    public String avatarAddr;

    public List<String> aliases;

    public List<PopAccounts> popAccounts;

    public List<SmtpAccounts> smtpAccounts;

    public String mailDisplayName;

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
        dest.writeString(defaultName);
        dest.writeString(defaultSenderMail);
        dest.writeString(mailDisplayName);
        dest.writeString(email);
        dest.writeString(avatarAddr);
        // aliases uses the String-list form, so it must be read back with readStringList rather
        // than readList.
        dest.writeStringList(aliases);
        dest.writeList(popAccounts);
        dest.writeList(smtpAccounts);
    }

    public static final Creator<UserSelfContactModel> CREATOR = new Creator<UserSelfContactModel>() {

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
        id = source.readLong();
        serverId = source.readString();
        name = source.readString();
        defaultName = source.readString();
        defaultSenderMail = source.readString();
        mailDisplayName = source.readString();
        email = source.readString();
        avatarAddr = source.readString();
        // Each list is allocated before it is filled, so all three lists are non-null after
        // unparcelling.
        aliases = new ArrayList<String>();
        source.readStringList(aliases);
        popAccounts = new ArrayList<PopAccounts>();
        // Element classes in these lists are looked up through the class loader passed in; here it
        // is UserSelfContactModel's, and UserSelfContact's for the SMTP list below.
        source.readList(popAccounts, UserSelfContactModel.class.getClassLoader());
        smtpAccounts = new ArrayList<SmtpAccounts>();
        source.readList(smtpAccounts, UserSelfContact.class.getClassLoader());
    }

}
