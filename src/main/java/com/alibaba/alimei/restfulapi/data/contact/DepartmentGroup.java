/*
 * Bundles one department level: the parent Department, its sub-departments, its members and an int
 * total. The four fields are set independently, and nothing ties total to the sizes of the two
 * lists. Every accessor first checks the shared static $ipChange through
 * AndroidInstantRuntime.support and forwards to ipc$dispatch when that returns true.
 */
package com.alibaba.alimei.restfulapi.data.contact;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

public class DepartmentGroup {

    private static transient IpChange $ipChange;

    private List<Department> departments;
    private List<DepartmentMember> members;
    private Department parent;
    /**
     * Independent int that defaults to 0; setTotal never compares it with departments.size() or
     * members.size().
     */
    private int total;

    public List<Department> getDepartments() {
        IpChange ipChange = $ipChange;
        // The dispatched result is cast to a raw List, so element types are unchecked and a wrong
        // element only fails where it is used.
        return AndroidInstantRuntime.support(ipChange, "1731150154") ? (List) ipChange.ipc$dispatch("1731150154", new Object[]{this}) : this.departments;
    }

    public List<DepartmentMember> getMembers() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-369002366") ? (List) ipChange.ipc$dispatch("-369002366", new Object[]{this}) : this.members;
    }

    public Department getParent() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-660379408") ? (Department) ipChange.ipc$dispatch("-660379408", new Object[]{this}) : this.parent;
    }

    public int getTotal() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1491471181") ? ((Integer) ipChange.ipc$dispatch("1491471181", new Object[]{this})).intValue() : this.total;
    }

    public void setDepartments(List<Department> departments) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1066389082")) {
            ipChange.ipc$dispatch("1066389082", new Object[]{this, departments});
        } else {
            // Stores the caller's list reference, so later changes to that list show through
            // getDepartments.
            this.departments = departments;
        }
    }

    public void setMembers(List<DepartmentMember> members) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "547775522")) {
            ipChange.ipc$dispatch("547775522", new Object[]{this, members});
        } else {
            this.members = members;
        }
    }

    public void setParent(Department parent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-54676152")) {
            ipChange.ipc$dispatch("-54676152", new Object[]{this, parent});
        } else {
            this.parent = parent;
        }
    }

    public void setTotal(int total) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "539988829")) {
            ipChange.ipc$dispatch("539988829", new Object[]{this, Integer.valueOf(total)});
        } else {
            this.total = total;
        }
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1819050396")) {
            return (String) ipChange.ipc$dispatch("-1819050396", new Object[]{this});
        }
        // Each list prints through its own toString, using the Department or DepartmentMember form
        // per element, and a null list prints as null; for example total 3 with empty lists gives
        // DepartmentGroup [total=3, parent=null, departments=[], members=[]].
        return "DepartmentGroup [total=" + this.total + ", parent=" + this.parent + ", departments=" + this.departments + ", members=" + this.members + "]";
    }
}
