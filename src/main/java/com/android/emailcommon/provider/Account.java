package com.android.emailcommon.provider;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.UserAccountModel;

import app.account.api.FrameworkFacade;
import auth.MailAuthStore;

/**
 * A mail account as the oldest screens see it, read from the app's account store
 * (FrameworkFacade's data store): ae is its id, g its account name, B its security-hold flags
 * (the store keeps no holds, so an account read from it has none); n the current account's access token.
 */
public class Account implements Parcelable {

    public long ae;
    public String g;
    public int B;

    public Account() {
    }

    Account(Parcel in) {
        ae = in.readLong();
        g = in.readString();
        B = in.readInt();
    }

    /**
     * The account with this id, or null when the store has none.
     */
    public static Account a(Context context, long id) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        UserAccountModel model = store != null ? store.getAccountById(id) : null;
        if (model == null) {
            return null;
        }
        Account account = new Account();
        account.ae = model.getId();
        account.g = model.accountName;
        return account;
    }

    /**
     * The id of the default account, or -1 when there is none.
     */
    public static long g(Context context) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        UserAccountModel model = store != null ? store.getDefaultAccount() : null;
        return model != null ? model.getId() : -1;
    }

    /**
     * The current (signed-in) account, or null when there is none.
     */
    public static Account l(Context context) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        UserAccountModel model = store != null ? store.getCurrentAccount() : null;
        if (model == null) {
            return null;
        }
        Account account = new Account();
        account.ae = model.getId();
        account.g = model.accountName;
        return account;
    }

    /**
     * The access token of the current account, or null when there is none.
     */
    public static String n(Context context) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        UserAccountModel model = store != null ? store.getCurrentAccount() : null;
        return model != null ? model.accessToken : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ae);
        dest.writeString(g);
        dest.writeInt(B);
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
