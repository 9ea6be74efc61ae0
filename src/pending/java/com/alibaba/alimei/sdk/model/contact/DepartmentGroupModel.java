/*
 * Holds one page of a department listing: a parent department, child departments and members, a
 * total, a more-pages flag and a page size. Values arrive through the setters or through a Parcel.
 * writeToParcel and the private constructor share the order total, hasMore, pageSize, parent,
 * departments, members. The list getters return the stored lists themselves, while the size
 * helpers count a missing list as zero.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

import java.util.ArrayList;
import java.util.List;

public class DepartmentGroupModel extends AbsBaseModel {
    private int total;

    /**
     * The defaults false and 20 apply only to the public constructor; the Parcel constructor
     * overwrites both with the written values.
     */
    private boolean hasMore = false;

    private int pageSize = 20;

    private DepartmentModel parent;

    private List<DepartmentModel> departments;

    private List<DepartmentMemberModel> members;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        // hasMore goes out as an int through the base class helper and comes back through
        // getBooleanValue, so the two helpers must agree.
        dest.writeInt(getIntValue(hasMore));
        dest.writeInt(pageSize);
        // parent may be null; writeParcelable records the null and readParcelable returns null for
        // it.
        dest.writeParcelable(parent, flags);
        dest.writeList(departments);
        dest.writeList(members);
    }

    public static final Creator<DepartmentGroupModel> CREATOR = new Creator<DepartmentGroupModel>() {

        @Override
        public DepartmentGroupModel createFromParcel(Parcel source) {
            return new DepartmentGroupModel(source);
        }

        @Override
        public DepartmentGroupModel[] newArray(int size) {
            return new DepartmentGroupModel[size];
        }
    };

    public DepartmentGroupModel() {

    }

    private DepartmentGroupModel(Parcel source) {
        total = source.readInt();
        hasMore = getBooleanValue(source.readInt());
        pageSize = source.readInt();
        // DepartmentModel's class loader is passed so the nested parcelable's Creator can be
        // found.
        parent = source.readParcelable(DepartmentModel.class.getClassLoader());
        // A fresh list is created before each readList, so after unparcelling both lists are
        // non-null even when null was written.
        departments = new ArrayList<DepartmentModel>();
        source.readList(departments, DepartmentModel.class.getClassLoader());
        members = new ArrayList<DepartmentMemberModel>();
        source.readList(members, DepartmentMemberModel.class.getClassLoader());
    }

    /**
     * Returns 0 while departments is null, so callers can count before any list has been set.
     */
    public int getDepartmentSize() {
        return departments == null ? 0 : departments.size();
    }

    public List<DepartmentModel> getDepartments() {
        return departments;
    }

    public int getMemberSize() {
        // Same rule as getDepartmentSize: a null members list counts as 0.
        return members == null ? 0 : members.size();
    }

    public List<DepartmentMemberModel> getMembers() {
        return members;
    }

    public int getPageSize() {
        return pageSize;
    }

    public DepartmentModel getParent() {
        return parent;
    }

    public int getTotal() {
        return total;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setDepartments(List<DepartmentModel> departments) {
        this.departments = departments;
    }
    
    public void setMembers(List<DepartmentMemberModel> members) {
        this.members = members;
    }

    public void setMore(boolean isMore) {
        this.hasMore = isMore;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setParent(DepartmentModel parent) {
        this.parent = parent;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "DepartmentGroupModel [hasMore=" + hasMore + ", total=" + total + ", parent=" + parent + ", departments="
                + departments + ", members=" + members + "]";
    }

}
