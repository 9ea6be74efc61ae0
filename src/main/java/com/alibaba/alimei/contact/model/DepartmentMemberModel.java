/*
 * Holds one department member's name, email and nickname as public strings. It parcels them as
 * three strings in the order name, email, nickName, and the Parcel constructor reads them back in
 * that same order.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class DepartmentMemberModel extends AbsBaseModel {
    // Hotfix hook: when a patch is installed, calls are dispatched to it by method id
    private static transient IpChange $ipChange;

    public static final Parcelable.Creator<DepartmentMemberModel> CREATOR = new Parcelable.Creator<DepartmentMemberModel>() {
        private static transient IpChange $ipChange;

        @Override
        public DepartmentMemberModel createFromParcel(Parcel parcel) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-884130427")) {
                return (DepartmentMemberModel) change.ipc$dispatch("-884130427", new Object[]{this, parcel});
            }
            return new DepartmentMemberModel(parcel);
        }

        @Override
        public DepartmentMemberModel[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1123374458")) {
                return (DepartmentMemberModel[]) change.ipc$dispatch("1123374458", new Object[]{this, size});
            }
            return new DepartmentMemberModel[size];
        }
    };

    /**
     * All three fields start null with the public constructor; Parcel.writeString accepts null, so
     * unset fields come back as null.
     */
    public String email;
    public String name;
    public String nickName;

    public DepartmentMemberModel() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "643090951")) {
            change.ipc$dispatch("643090951", new Object[]{this, dest, flags});
            return;
        }
        // Swapping any two of these writes without changing the reads would move values between
        // fields, since all three are plain strings and nothing checks which is which.
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.nickName);
    }

    private DepartmentMemberModel(Parcel parcel) {

        this.name = parcel.readString();
        this.email = parcel.readString();
        this.nickName = parcel.readString();
    }
}
