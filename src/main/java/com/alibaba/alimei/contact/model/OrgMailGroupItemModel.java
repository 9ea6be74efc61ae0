/*
 * Parcelable model of one organization mail group's settings, carried as public fields. CREATOR
 * rebuilds an instance through the private Parcel constructor, which must read each value in
 * exactly the order writeToParcel writes it. Booleans travel as 1/0 ints.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class OrgMailGroupItemModel extends AbsBaseModel {

    public boolean memberExitNeedApprove;
    public String authority;
    public long maxAccountNum;
    public String status;
    public String displayName;
    public boolean contactShare;
    public String description;
    public String encDisplayName;
    public String name;
    public long maxInactiveTime;
    public int memberNumber;
    public boolean needApprove;
    public String type;
    public String dynamicMatchRule;
    public String encDisplayEmail;
    public String email;
    public String displayEmail;
    public boolean newMemberNotice;
    public String mailGroupType;

    /**
     * Framework hook used when unparcelling: createFromParcel defers to the private constructor,
     * and newArray only allocates an array of nulls.
     */
    public static final Creator<OrgMailGroupItemModel> CREATOR = new Creator<OrgMailGroupItemModel>() {
        @Override
        public OrgMailGroupItemModel createFromParcel(Parcel source) {
            return new OrgMailGroupItemModel(source);
        }

        @Override
        public OrgMailGroupItemModel[] newArray(int size) {
            return new OrgMailGroupItemModel[size];
        }
    };

    public OrgMailGroupItemModel() {
    }

    /**
     * Reads fields in the same sequence as writeToParcel, with strings, ints and longs
     * interleaved; moving or adding a field on one side only shifts every later read and corrupts
     * the values that follow.
     */
    private OrgMailGroupItemModel(Parcel source) {
        displayName = source.readString();
        // Booleans arrive as the 1 or 0 int that writeToParcel wrote and are turned back into
        // flags through getBooleanValue.
        this.newMemberNotice = getBooleanValue(source.readInt());
        description = source.readString();
        this.type = source.readString();
        mailGroupType = source.readString();
        encDisplayEmail = source.readString();
        email = source.readString();
        this.memberExitNeedApprove = getBooleanValue(source.readInt());

        maxAccountNum = source.readLong();

        this.contactShare = getBooleanValue(source.readInt());

        dynamicMatchRule = source.readString();
        encDisplayName = source.readString();
        displayEmail = source.readString();
        needApprove = getBooleanValue(source.readInt());
        memberNumber = source.readInt();
        authority = source.readString();
        name = source.readString();
        this.maxInactiveTime = source.readLong();
        status = source.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeInt(this.newMemberNotice ? 1 : 0);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(mailGroupType);
        dest.writeString(encDisplayEmail);
        dest.writeString(email);
        dest.writeInt((this.memberExitNeedApprove ? 1 : 0));

        dest.writeLong(maxAccountNum);

        // Same 1/0 encoding as the other flags despite the inverted test: contactShare true writes
        // 1, false writes 0.
        dest.writeInt(!this.contactShare ? 0 : 1);

        dest.writeString(dynamicMatchRule);
        dest.writeString(encDisplayName);
        dest.writeString(displayEmail);
        dest.writeInt(needApprove ? 1 : 0);
        dest.writeInt(memberNumber);
        dest.writeString(authority);
        dest.writeString(name);
        dest.writeLong(maxInactiveTime);
        dest.writeString(status);
    }
}
