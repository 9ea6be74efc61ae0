package com.alibaba.cloudmail.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.provider.Account;
import com.alibaba.alimei.contacts.provider.ContactsProvider;

/**
 * The mail account whose contacts the contact screens show.
 */
public final class ContactAccounts {
    private ContactAccounts() {
    }

    /** The signed-in account's name (its mail address), or null when nobody is signed in. */
    public static String getAccountName(Context context) {
        Account account = Account.getCurrentAccount(context);
        return account != null ? account.accountName : null;
    }

    /** Whether the contacts hold someone with this mail address. */
    public static boolean isContact(Context context, String address) {
        try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "raw_contacts"),
                new String[] {"_id"}, "default_email=? AND deleted=0", new String[] {address}, null)) {
            return c != null && c.moveToFirst();
        }
    }
}
