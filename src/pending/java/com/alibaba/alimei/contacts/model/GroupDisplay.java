/*
 * Holds three lists for showing one group level: parent departments, child departments and
 * members. The constructor creates all three empty, so the add methods never meet a null list
 * unless a caller replaces a public field. Each add appends in call order and keeps duplicates.
 */
package com.alibaba.alimei.contacts.model;

import java.util.ArrayList;

public class GroupDisplay {
    public ArrayList<Department> parents;
    public ArrayList<Department> departments;
    public ArrayList<Member> members;

    public GroupDisplay() {
        parents = new ArrayList<Department>();
        members = new ArrayList<Member>();
        departments = new ArrayList<Department>();
    }

    public void addDepartment(Department d) {
        departments.add(d);
    }

    public void addMember(Member m) {
        members.add(m);
    }

    public void addParent(Department d) {
        parents.add(d);
    }


}
