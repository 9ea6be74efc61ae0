/*
 * Describes an account that mail can be sent from, with its kind, name, alias, a slaveType int and
 * a parent account, and parcels these in declaration order. The enum is written as its ordinal and
 * rebuilt with Type.values(). Reordering or inserting Type constants therefore changes what
 * existing parcels decode to.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class SendMailAccount extends AbsBaseModel {
    public Type type;

    public String accountName;

    public String alias;

    public int slaveType;

    public String parentAccount;

    /**
     * INNER and OUTTER are int values next to slaveType; nothing in this class checks that
     * slaveType holds one of them.
     */
    public static final int INNER = 0;

    public static final int OUTTER = 1;

    public enum Type {
        /** 主账户 */
        Main,

        /** Imap辅助账户 */
        Imap,

        /** POP辅助账户 */
        MainPop,

        /** Pop辅助账户 */
        ImapPop
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type must be non-null here because its ordinal is taken; for example, Imap is written as
        // 1.
        dest.writeInt(type.ordinal());
        dest.writeString(accountName);
        dest.writeString(alias);
        dest.writeInt(slaveType);
        dest.writeString(parentAccount);
    }

    public static final Creator<SendMailAccount> CREATOR = new Creator<SendMailAccount>() {

        @Override
        public SendMailAccount createFromParcel(Parcel source) {
            return new SendMailAccount(source);
        }

        @Override
        public SendMailAccount[] newArray(int size) {
            return new SendMailAccount[size];
        }
    };

    public SendMailAccount() {

    }

    private SendMailAccount(Parcel source) {
        // Maps the stored ordinal back by index, so an int outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        type = Type.values()[source.readInt()];
        accountName = source.readString();
        alias = source.readString();
        slaveType = source.readInt();
        parentAccount = source.readString();
    }

}
