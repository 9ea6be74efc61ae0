package com.alibaba.alimei.emailcommon.mail;

import android.text.TextUtils;

/**
 * A mail address with an optional display name (the alias, also called the personal part).
 */
public class Address {

    private final String mAddress;

    private final String mPersonal;

    public Address(String address, String personal) {
        this.mAddress = address;
        this.mPersonal = TextUtils.isEmpty(personal) ? null : personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /** The display name; the same value as getPersonal. */
    public String getAlias() {
        return mPersonal;
    }

    /**
     * The name to show for this address: the display name when there is one, else the address.
     */
    public String toFriendly() {
        return mPersonal != null ? mPersonal : mAddress;
    }

    @Override
    public String toString() {
        return mPersonal != null ? "\"" + mPersonal + "\" <" + mAddress + ">" : String.valueOf(mAddress);
    }
}
