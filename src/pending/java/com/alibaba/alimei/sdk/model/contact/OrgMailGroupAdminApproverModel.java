/*
 * Pairs two member lists of a mail group, its administrators and its approvers, and parcels them.
 * Each side is an OrgMailGroupMembersModel written with writeParcelable, so its list and total are
 * nested inside this parcel. admins is written and read before approvers. Either field may be null
 * and is then restored as null.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class OrgMailGroupAdminApproverModel extends AbsBaseModel {
    public OrgMailGroupMembersModel admins;

    public OrgMailGroupMembersModel approvers;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(admins, flags);
        dest.writeParcelable(approvers, flags);

    }

    public static final Creator<OrgMailGroupAdminApproverModel> CREATOR = new Creator<OrgMailGroupAdminApproverModel>() {

        @Override
        public OrgMailGroupAdminApproverModel createFromParcel(Parcel source) {
            return new OrgMailGroupAdminApproverModel(source);
        }

        @Override
        public OrgMailGroupAdminApproverModel[] newArray(int size) {
            return new OrgMailGroupAdminApproverModel[size];
        }
    };

    private OrgMailGroupAdminApproverModel(Parcel source) {
        // OrgMailGroupMembersModel's class loader is passed so the nested Creator can be located
        // for both reads.
        admins = source.readParcelable(OrgMailGroupMembersModel.class.getClassLoader());
        approvers = source.readParcelable(OrgMailGroupMembersModel.class.getClassLoader());
    }

    public OrgMailGroupAdminApproverModel() {

    }

    /**
     * Returns the stored object itself; the public fields give the same access.
     */
    public OrgMailGroupMembersModel getAdmins() {
        return admins;
    }

    public OrgMailGroupMembersModel getApprovers() {
        return approvers;
    }

    public void setAdmins(OrgMailGroupMembersModel admins) {
        this.admins = admins;
    }

    public void setApprovers(OrgMailGroupMembersModel approvers) {
        this.approvers = approvers;
    }
}
