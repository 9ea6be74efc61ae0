/*
 * Carries the settings of one mail group (names, addresses, type strings, approval and notice
 * flags, limits, member count and status) and moves them across a Parcel. writeToParcel and the
 * private constructor walk the same nineteen fields in one fixed order. Each boolean travels as an
 * int and each limit as a long. A new field must be added at the same position on both sides.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class OrgMailGroupItemModel extends AbsBaseModel {
    public String displayName;

    public boolean newMemberNotice;

    public String description;

    public String type;

    public String mailGroupType;

    public String encDisplayEmail;

    public String email;

    public boolean memberExitNeedApprove;

    public long maxAccountNum;

    public boolean contactShare;

    public String dynamicMatchRule;

    public String encDisplayName;

    public String displayEmail;

    public boolean needApprove;

    public int memberNumber;

    public String authority;

    public String name;

    public long maxInactiveTime;

    public String status;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        // Booleans are written here as 1 for true and 0 for false; the constructor decodes them
        // through getBooleanValue, which must read 1 as true.
        dest.writeInt(newMemberNotice ? 1 : 0);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(mailGroupType);
        dest.writeString(encDisplayEmail);
        dest.writeString(email);
        dest.writeInt(memberExitNeedApprove ? 1 : 0);
        // maxAccountNum and maxInactiveTime are longs, so they use writeLong; reading either with
        // readInt would misalign every value after it.
        dest.writeLong(maxAccountNum);
        dest.writeInt(contactShare ? 1 : 0);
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

    private OrgMailGroupItemModel(Parcel source) {
        displayName = source.readString();
        // Each read mirrors the write at the same position; for example, the second value read is
        // the newMemberNotice int.
        newMemberNotice = getBooleanValue(source.readInt());
        description = source.readString();
        type = source.readString();
        mailGroupType = source.readString();
        encDisplayEmail = source.readString();
        email = source.readString();
        memberExitNeedApprove = getBooleanValue(source.readInt());
        maxAccountNum = source.readLong();
        contactShare = getBooleanValue(source.readInt());
        dynamicMatchRule = source.readString();
        encDisplayName = source.readString();
        displayEmail = source.readString();
        needApprove = getBooleanValue(source.readInt());
        memberNumber = source.readInt();
        authority = source.readString();
        name = source.readString();
        maxInactiveTime = source.readLong();
        status = source.readString();
    }

}
