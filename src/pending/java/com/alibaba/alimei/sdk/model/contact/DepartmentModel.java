/*
 * Holds a department with its server id, its name and an optional parent department, parcelled in
 * that order. parent is itself a DepartmentModel written with writeParcelable, so the whole
 * ancestor chain is written and rebuilt recursively. A null parent ends the chain.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class DepartmentModel extends AbsBaseModel {
    public String serverId;

    public String name;

    public DepartmentModel parent;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverId);
        dest.writeString(name);
        dest.writeParcelable(parent, flags);
    }

    public static final Creator<DepartmentModel> CREATOR = new Creator<DepartmentModel>() {

        @Override
        public DepartmentModel createFromParcel(Parcel source) {
            return new DepartmentModel(source);
        }

        @Override
        public DepartmentModel[] newArray(int size) {
            return new DepartmentModel[size];
        }
    };

    public DepartmentModel() {

    }

    private DepartmentModel(Parcel source) {
        serverId = source.readString();
        name = source.readString();
        // Reading the parent calls back into CREATOR, so every ancestor is restored before this
        // object is complete.
        parent = source.readParcelable(DepartmentModel.class.getClassLoader());
    }
}
