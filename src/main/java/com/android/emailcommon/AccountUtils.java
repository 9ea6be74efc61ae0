package com.android.emailcommon;

import android.content.Context;

import com.alibaba.cloudmail.contacts.ContactAccounts;

import java.io.IOException;

/**
 * Account helpers of the oldest version's services.
 */
public final class AccountUtils {
    private AccountUtils() {
    }

    /** The signed-in account's name (its mail address), or null when nobody is signed in. */
    public static String getAccountName(Context context) throws IOException {
        return ContactAccounts.getAccountName(context);
    }
}
