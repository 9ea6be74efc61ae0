/*
 * Holds one member of a department, a name, an email and a nickname, and parcels the three
 * strings. The private constructor reads them in the order writeToParcel writes them (name, email,
 * nickName). Changing one side without the other shifts every field.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class DepartmentMemberModel extends AbsBaseModel {

    public String name;

    public String email;

    public String nickName;

    public static final Creator<DepartmentMemberModel> CREATOR = new Creator<DepartmentMemberModel>() {

        @Override
        public DepartmentMemberModel createFromParcel(Parcel source) {
            return new DepartmentMemberModel(source);
        }

        @Override
        public DepartmentMemberModel[] newArray(int size) {
            return new DepartmentMemberModel[size];
        }
    };

    public DepartmentMemberModel() {

    }

    /**
     * Reached only through CREATOR during unparcelling; the three reads must match the write order
     * in writeToParcel below.
     */
    private DepartmentMemberModel(Parcel source) {
        this.name = source.readString();
        this.email = source.readString();
        this.nickName = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.nickName);
    }
}
