/*
 * Parcelable page of mail group members: a list of contact items plus a total count. writeToParcel
 * and the private constructor must keep the same order, with the list first and then the long
 * total.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

import java.util.ArrayList;
import java.util.List;

public class OrgMailGroupMembersModel extends AbsBaseModel {

    public List<ContactItemModel> dataList;

    public long total;

    public static final Creator<OrgMailGroupMembersModel> CREATOR = new Creator<OrgMailGroupMembersModel>() {
        @Override
        public OrgMailGroupMembersModel createFromParcel(Parcel source) {
            return new OrgMailGroupMembersModel(source);
        }

        @Override
        public OrgMailGroupMembersModel[] newArray(int size) {
            return new OrgMailGroupMembersModel[size];
        }
    };

    public OrgMailGroupMembersModel() {
    }

    private OrgMailGroupMembersModel(Parcel source) {
        // A fresh ArrayList is assigned before readList fills it, so an unparcelled instance
        // always has a non-null dataList, even though the default constructor leaves it null.
        source.readList(dataList = new ArrayList<>(), ContactItemModel.class.getClassLoader());
        total = source.readLong();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(dataList);
        dest.writeLong(total);
    }

    public List<ContactItemModel> getDataList() {
        return dataList;
    }

    public void setDataList(List<ContactItemModel> dataList) {
        this.dataList = dataList;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
