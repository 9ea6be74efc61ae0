package com.alibaba.cloudmail.provider;

import android.content.ContentUris;
import android.content.Context;

import com.android.emailcommon.provider.Account;

import java.util.List;

/**
 * Brings the mail provider's accounts in line with the system's accounts of the mail type: a
 * provider account that no system account of its address holds any more is deleted.
 */
public final class AccountSyncer {
    private AccountSyncer() {
    }

    public static void syncAccounts(Context context, List<Account> providerAccounts,
            android.accounts.Account[] systemAccounts, Context providerContext) {
        for (Account account : providerAccounts) {
            boolean found = false;
            for (android.accounts.Account systemAccount : systemAccounts) {
                if (systemAccount.name.equalsIgnoreCase(account.emailAddress)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                providerContext.getContentResolver().delete(
                        ContentUris.withAppendedId(Account.CONTENT_URI, account.id), null, null);
            }
        }
    }
}
