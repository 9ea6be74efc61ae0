/*
 * Holds one page of a department listing: the parent department, its child departments, its
 * members, and the paging values total, pageSize and hasMore. These values are only stored and
 * returned. Nothing here computes hasMore from total and pageSize or checks that the lists fit
 * pageSize. Getters and setters hand out and accept list references directly, and the two size
 * methods treat a null list as empty. Across Parcels the instance travels as three ints, then the
 * parent as a nested Parcelable, then the two lists.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

public class DepartmentGroupModel extends AbsBaseModel {
    // Hotfix hook: when a patch is installed, calls are dispatched to it by method id
    private static transient IpChange $ipChange;

    public static final Parcelable.Creator<DepartmentGroupModel> CREATOR = new Parcelable.Creator<DepartmentGroupModel>() {
        private static transient IpChange $ipChange;

        @Override
        public DepartmentGroupModel createFromParcel(Parcel parcel) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "2040455733")) {
                return (DepartmentGroupModel) change.ipc$dispatch("2040455733", new Object[]{this, parcel});
            }
            return new DepartmentGroupModel(parcel);
        }

        @Override
        public DepartmentGroupModel[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1433697978")) {
                return (DepartmentGroupModel[]) change.ipc$dispatch("-1433697978", new Object[]{this, size});
            }
            return new DepartmentGroupModel[size];
        }
    };

    /**
     * Null in a fresh instance until setDepartments is called; the Parcel constructor always
     * replaces it with a new list.
     */
    private List<DepartmentModel> departments;
    private boolean hasMore;
    private List<DepartmentMemberModel> members;
    private int pageSize;
    private DepartmentModel parent;
    private int total;

    /**
     * Only hasMore (false) and pageSize (20) get explicit defaults. total, parent, departments and
     * members stay at Java defaults: 0 and null.
     */
    public DepartmentGroupModel() {
        this.hasMore = false;
        this.pageSize = 20;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-959256540")) {
            change.ipc$dispatch("-959256540", new Object[]{this, dest, flags});
            return;
        }
        // Write order is total, hasMore, pageSize, parent, departments, members. The Parcel
        // constructor reads in this same order.
        dest.writeInt(this.total);
        // The boolean is stored as an int through the inherited getIntValue helper, and
        // getBooleanValue turns it back on reading.
        dest.writeInt(getIntValue(this.hasMore));
        dest.writeInt(this.pageSize);

        // The parent is written as a full nested DepartmentModel, which in turn writes its own
        // parent chain.
        dest.writeParcelable(this.parent, flags);
        dest.writeList(this.departments);
        dest.writeList(this.members);
    }

    private DepartmentGroupModel(Parcel parcel) {
        // this() sets the defaults, but every one of them is then overwritten from the parcel, so
        // they matter only for the public constructor.
        this();

        this.total = parcel.readInt();
        this.hasMore = getBooleanValue(parcel.readInt());
        this.pageSize = parcel.readInt();

        // DepartmentModel's class loader is needed to rebuild the nested parent. The two lists
        // below likewise get their element types' loaders.
        this.parent = (DepartmentModel) parcel.readParcelable(DepartmentModel.class.getClassLoader());
        this.departments = new ArrayList();
        parcel.readList(this.departments, DepartmentModel.class.getClassLoader());
        this.members = new ArrayList();
        parcel.readList(this.members, DepartmentMemberModel.class.getClassLoader());
    }

    public int getDepartmentSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2025012891")) {
            return (Integer) change.ipc$dispatch("2025012891", new Object[]{this});
        }
        // A null list counts as 0, so callers can ask for sizes before any list is set; after
        // setDepartments with a three-element list this returns 3.
        return this.departments != null ? this.departments.size() : 0;
    }

    public List<DepartmentModel> getDepartments() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1047318745")) {
            return (List) change.ipc$dispatch("1047318745", new Object[]{this});
        }
        return this.departments;
    }

    public int getMemberSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1688463699")) {
            return (Integer) change.ipc$dispatch("1688463699", new Object[]{this});
        }
        // Same null handling as getDepartmentSize, applied to the members list.
        return this.members != null ? this.members.size() : 0;
    }

    public List<DepartmentMemberModel> getMembers() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "853223313")) {
            return (List) change.ipc$dispatch("853223313", new Object[]{this});
        }
        return this.members;
    }

    public int getPageSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1418448190")) {
            return (Integer) change.ipc$dispatch("1418448190", new Object[]{this});
        }
        return this.pageSize;
    }

    public DepartmentModel getParent() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "249289389")) {
            return (DepartmentModel) change.ipc$dispatch("249289389", new Object[]{this});
        }
        return this.parent;
    }

    public int getTotal() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1226506146")) {
            return (Integer) change.ipc$dispatch("-1226506146", new Object[]{this});
        }
        return this.total;
    }

    public boolean hasMore() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1240484282")) {
            return (Boolean) change.ipc$dispatch("-1240484282", new Object[]{this});
        }
        return this.hasMore;
    }

    public void setDepartments(List<DepartmentModel> departments) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1342451883")) {
            change.ipc$dispatch("1342451883", new Object[]{this, departments});
            return;
        }
        this.departments = departments;
    }

    public void setMembers(List<DepartmentMemberModel> members) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-217934093")) {
            change.ipc$dispatch("-217934093", new Object[]{this, members});
            return;
        }
        this.members = members;
    }

    /**
     * This is the setter for hasMore, despite the shorter name.
     */
    public void setMore(boolean hasMore) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-685398374")) {
            change.ipc$dispatch("-685398374", new Object[]{this, hasMore});
            return;
        }
        this.hasMore = hasMore;
    }

    public void setPageSize(int pageSize) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1933003300")) {
            change.ipc$dispatch("1933003300", new Object[]{this, pageSize});
            return;
        }
        this.pageSize = pageSize;
    }

    public void setParent(DepartmentModel parent) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "185276301")) {
            change.ipc$dispatch("185276301", new Object[]{this, parent});
            return;
        }
        this.parent = parent;
    }

    public void setTotal(int total) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2112929684")) {
            change.ipc$dispatch("-2112929684", new Object[]{this, total});
            return;
        }
        this.total = total;
    }

    @Override
    public String toString() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-596824717")) {
            return (String) change.ipc$dispatch("-596824717", new Object[]{this});
        }
        StringBuilder builder = new StringBuilder();
        // pageSize is not part of this text. parent, departments and members print through their
        // own toString.
        builder.append("DepartmentGroupModel [hasMore=").append(this.hasMore);
        builder.append(", total=").append(this.total);
        builder.append(", parent=").append(this.parent);
        builder.append(", departments=").append(this.departments);
        builder.append(", members=").append(this.members).append("]");
        return builder.toString();
    }
}
