/*
 * Pairs two OrgMailGroupMembersModel values, one under admins and one under approvers, and carries
 * both across Parcels as nested Parcelables written in the order admins, approvers. The fields are
 * public and also have getters and setters. Reading or assigning the fields directly skips the
 * patch dispatch that the accessor methods perform. Both fields start null with the public
 * constructor.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class OrgMailGroupAdminApproverModel extends AbsBaseModel {
    // Hotfix hook: when a patch is installed, calls are dispatched to it by method id
    private static transient IpChange $ipChange;

    public static final Parcelable.Creator<OrgMailGroupAdminApproverModel> CREATOR = new Parcelable.Creator<OrgMailGroupAdminApproverModel>() {
        private static transient IpChange $ipChange;

        @Override
        public OrgMailGroupAdminApproverModel createFromParcel(Parcel parcel) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1137825963")) {
                return (OrgMailGroupAdminApproverModel) change.ipc$dispatch("-1137825963", new Object[]{this, parcel});
            }
            return new OrgMailGroupAdminApproverModel(parcel);
        }

        @Override
        public OrgMailGroupAdminApproverModel[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1946935732")) {
                return (OrgMailGroupAdminApproverModel[]) change.ipc$dispatch("-1946935732", new Object[]{this, size});
            }
            return new OrgMailGroupAdminApproverModel[size];
        }
    };
    /**
     * writeParcelable takes a Parcelable, so OrgMailGroupMembersModel must implement it for this
     * class to compile.
     */
    public OrgMailGroupMembersModel admins;
    public OrgMailGroupMembersModel approvers;

    public OrgMailGroupAdminApproverModel() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "142441153")) {
            change.ipc$dispatch("142441153", new Object[]{this, dest, flags});
            return;
        }
        // Order matters: the Parcel constructor reads admins first and approvers second. Both have
        // the same type, so a swapped order would exchange the two without any error.
        dest.writeParcelable(this.admins, flags);
        dest.writeParcelable(this.approvers, flags);
    }

    private OrgMailGroupAdminApproverModel(Parcel parcel) {

        // Each nested read gets OrgMailGroupMembersModel's class loader so the parcel can
        // instantiate that type.
        this.admins = (OrgMailGroupMembersModel) parcel.readParcelable(OrgMailGroupMembersModel.class.getClassLoader());
        this.approvers = (OrgMailGroupMembersModel) parcel.readParcelable(OrgMailGroupMembersModel.class.getClassLoader());
    }

    public OrgMailGroupMembersModel getAdmins() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1282208097")) {
            return (OrgMailGroupMembersModel) change.ipc$dispatch("1282208097", new Object[]{this});
        }
        return this.admins;
    }

    public OrgMailGroupMembersModel getApprovers() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "194452145")) {
            return (OrgMailGroupMembersModel) change.ipc$dispatch("194452145", new Object[]{this});
        }
        return this.approvers;
    }

    /**
     * Stores the given object without copying, so later changes to it show through this model.
     */
    public void setAdmins(OrgMailGroupMembersModel admins) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "612206485")) {
            change.ipc$dispatch("612206485", new Object[]{this, admins});
            return;
        }
        this.admins = admins;
    }

    public void setApprovers(OrgMailGroupMembersModel approvers) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-505950547")) {
            change.ipc$dispatch("-505950547", new Object[]{this, approvers});
            return;
        }
        this.approvers = approvers;
    }
}
