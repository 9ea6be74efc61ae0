/*
 * Holds a list of contact items with a total count, and parcels them as list first, then total.
 * Nothing here ties total to dataList's size. The public constructor leaves the list null, while
 * an unparcelled instance always has one.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

import java.util.ArrayList;
import java.util.List;

public class OrgMailGroupMembersModel extends AbsBaseModel {
    public List<ContactItemModel> dataList;

    public long total;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element with its class, which is why the reader supplies
        // ContactItemModel's class loader.
        dest.writeList(dataList);
        dest.writeLong(total);
    }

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

    private OrgMailGroupMembersModel(Parcel source) {
        // The list is created before readList fills it, so dataList is non-null after
        // unparcelling.
        dataList = new ArrayList<ContactItemModel>();
        source.readList(dataList, ContactItemModel.class.getClassLoader());

        this.total = source.readLong();
    }

    public OrgMailGroupMembersModel() {

    }

    public List<ContactItemModel> getDataList() {
        return dataList;
    }

    public long getTotal() {
        return total;
    }

    public void setDataList(List<ContactItemModel> dataList) {
        this.dataList = dataList;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
