package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.datasource.DataGroupModel;

/**
 * The watermark data of one account has changed (DatasourceManager.notifyWaterMarkChanged):
 * the account and its current organisation info, which the watermark displayer shows.
 */
public class WaterMarkGroupModel extends DataGroupModel {
    private final String accountName;
    private final UserOrgInfoModel userOrgInfoModel;

    public WaterMarkGroupModel(String accountName, UserOrgInfoModel userOrgInfoModel) {
        this.accountName = accountName;
        this.userOrgInfoModel = userOrgInfoModel;
    }

    public String getAccountName() {
        return accountName;
    }

    public UserOrgInfoModel getUserOrgInfoModel() {
        return userOrgInfoModel;
    }

    /** Only the account name travels; the org info is read again by the receiver. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountName);
    }

    public static final Parcelable.Creator<WaterMarkGroupModel> CREATOR = new Parcelable.Creator<WaterMarkGroupModel>() {
        @Override
        public WaterMarkGroupModel createFromParcel(Parcel in) {
            return new WaterMarkGroupModel(in.readString(), null);
        }

        @Override
        public WaterMarkGroupModel[] newArray(int size) {
            return new WaterMarkGroupModel[size];
        }
    };
}
