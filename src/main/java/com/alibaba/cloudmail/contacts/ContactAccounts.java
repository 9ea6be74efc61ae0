package com.alibaba.cloudmail.contacts;

import android.content.Context;

import com.android.emailcommon.provider.Account;

/**
 * The mail account whose contacts the contact screens show.
 */
public final class ContactAccounts {
    private ContactAccounts() {
    }

    /** The signed-in account's name (its mail address), or null when nobody is signed in. */
    public static String getAccountName(Context context) {
        Account account = Account.l(context);
        return account != null ? account.g : null;
    }
}
