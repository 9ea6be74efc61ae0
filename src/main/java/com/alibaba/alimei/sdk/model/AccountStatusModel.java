/*
 * Carries an account's new-mail flag and total unread count between Android components as a
 * Parcelable; writeToParcel and the private Parcel constructor, reached through CREATOR, handle
 * the two fields in the same order.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class AccountStatusModel extends AbsBaseModel {

    public boolean hasNewMail;
    public long allUnreadCount;

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The boolean is written as an int through the base class helper, and the Parcel
        // constructor turns it back with the matching getBooleanValue, so the two must stay
        // paired.
        dest.writeInt(getIntValue(hasNewMail));
        dest.writeLong(allUnreadCount);
    }

    public AccountStatusModel() {}

    private AccountStatusModel(Parcel src) {
        hasNewMail = getBooleanValue(src.readInt());
        allUnreadCount = src.readLong();
    }

    public static final Creator<AccountStatusModel> CREATOR = new Creator<AccountStatusModel>() {

        public AccountStatusModel createFromParcel(Parcel src) {
            return new AccountStatusModel(src);
        }

        public AccountStatusModel[] newArray(int size) {
            return new AccountStatusModel[size];
        }
    };
}
