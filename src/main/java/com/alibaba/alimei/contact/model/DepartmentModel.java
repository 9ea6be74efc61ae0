/*
 * Describes one department with string fields, a meeting flag and a link to its parent department,
 * and carries it across Parcels. The parent is itself a DepartmentModel written with
 * writeParcelable. So writing a department writes its whole ancestor chain, one nested record per
 * level, and reading rebuilds that chain.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class DepartmentModel extends AbsBaseModel {
    // Hotfix hook: when a patch is installed, calls are dispatched to it by method id
    private static transient IpChange $ipChange;

    public static final Parcelable.Creator<DepartmentModel> CREATOR = new Parcelable.Creator<DepartmentModel>() {
        private static transient IpChange $ipChange;

        @Override
        public DepartmentModel createFromParcel(Parcel parcel) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1147342609")) {
                return (DepartmentModel) change.ipc$dispatch("1147342609", new Object[]{this, parcel});
            }
            return new DepartmentModel(parcel);
        }

        @Override
        public DepartmentModel[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "290647034")) {
                return (DepartmentModel[]) change.ipc$dispatch("290647034", new Object[]{this, size});
            }
            return new DepartmentModel[size];
        }
    };

    public String contactShare;
    public String departmentOrder;
    public boolean isMeetingDepartment;
    public String name;
    public String order;
    /**
     * The chain must end in null; a department that is its own ancestor would make writeToParcel
     * recurse without end.
     */
    public DepartmentModel parent;
    public String serverId;

    public DepartmentModel() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "639276097")) {
            change.ipc$dispatch("639276097", new Object[]{this, dest, flags});
            return;
        }
        dest.writeString(this.serverId);
        dest.writeString(this.name);
        dest.writeString(this.contactShare);
        dest.writeString(this.departmentOrder);
        dest.writeString(this.order);
        // Stored as an int through the inherited getIntValue helper; getBooleanValue reverses it
        // when reading.
        dest.writeInt(getIntValue(this.isMeetingDepartment));
        dest.writeParcelable(this.parent, flags);
    }

    private DepartmentModel(Parcel parcel) {

        this.serverId = parcel.readString();
        this.name = parcel.readString();
        this.contactShare = parcel.readString();
        this.departmentOrder = parcel.readString();
        this.order = parcel.readString();
        this.isMeetingDepartment = getBooleanValue(parcel.readInt());
        // Reads the nested parent record, which in turn reads its own parent, so a three-level
        // chain yields three DepartmentModel objects.
        this.parent = (DepartmentModel) parcel.readParcelable(DepartmentModel.class.getClassLoader());
    }
}
