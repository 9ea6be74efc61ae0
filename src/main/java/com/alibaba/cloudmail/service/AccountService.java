/*
 * Exposes account operations to bound clients through an IAccountService binder whose methods
 * forward to account, push-settings, checker and mailbox-state helpers. The binder is built in the
 * constructor but only handed out from onBind, which sets the shared context field first, so every
 * binder call sees a non-null context. reconcileAccounts collects the provider accounts whose
 * email matches and the system accounts of a given type, and passes both to AccountSyncer.
 */
package com.alibaba.cloudmail.service;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.cloudmail.AccountChecker;
import com.alibaba.cloudmail.MailboxStateStore;
import com.alibaba.cloudmail.PushSettings;
import com.alibaba.cloudmail.provider.AccountSyncer;
import com.android.emailcommon.AccountUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.service.IAccountService;
import com.android.emailcommon.utility.EmailAsyncTask;

import mail.push.MailPushDispatcher;

import java.io.IOException;
import java.util.ArrayList;

public class AccountService extends Service {
	private Context context;
	private final IAccountService.Stub binder;

	public AccountService() {
		this.binder = new IAccountService.Stub() {
			@Override
			public final String getAccountName() {
				String accountName = null;
				try {
					// Push start is queued on the serial async executor before the name lookup, so
					// it is scheduled even when the lookup below throws; an IOException leaves
					// accountName null.
					EmailAsyncTask.runAsyncSerial(new Runnable() {
						@Override
						public final void run() {
							MailPushDispatcher.startPush();
						}
					});
					accountName = AccountUtils.getAccountName(context);
				} catch (IOException ignored) {
				}
				return accountName;
			}

			@Override
			public final Bundle getConfigurationData(String email) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("com.alibaba.alimei.MAILPUSH_CONFIGURATION_USE_ALTERNATE_STRINGS",
						PushSettings.getInstance(context).isAlternateStrings());

				return bundle;
			}

			@Override
			public final int checkAccount(long accountId) {
				return AccountChecker.getInstance(context).check(accountId);
			}

			@Override
			public final void reconcileAccounts(String emailAddress, String accountType) {
				ArrayList<Account> accounts = findAccounts(emailAddress);
				android.accounts.Account[] systemAccounts = AccountManager.get(
						context).getAccountsByType(accountType);
				AccountSyncer.syncAccounts(context, accounts, systemAccounts,
						context);
			}

			// Scans every account id in the provider and keeps those whose stored email equals
			// emailAddress exactly (case-sensitive String.equals); ids with a null email or that
			// fail to load are skipped, so the list may be empty.
			private ArrayList<Account> findAccounts(String emailAddress) {
				Cursor cursor = context.getContentResolver().query(
						Account.CONTENT_URI, Account.ID_PROJECTION, null, null,
						null);
				ArrayList<Account> items = new ArrayList<Account>();
				try {
					while (cursor.moveToNext()) {
						long id = cursor.getLong(0);
						String name = Account.getEmailAddress(context, id);
						if (name != null && emailAddress.equals(name)) {
							Account account = Account.loadAccount(context, id);
							if (account != null) {
								items.add(account);
							}
						}
					}
				} finally {
					cursor.close();
				}
				return items;
			}

			@Override
			public final void markAccountIdle(long accountId) {
				MailboxStateStore.getInstance(context).markIdle(accountId);
			}

			@Override
			public final void markAccountSyncing(long accountId) {
				MailboxStateStore.getInstance(context).markSyncing(accountId);
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (context == null) {
			context = this;
		}
		try {
			// The name is discarded and any IOException is swallowed, so binding always returns
			// the same binder instance.
			AccountUtils.getAccountName(this);
		} catch (IOException e) {
		}
		return binder;
	}
}
