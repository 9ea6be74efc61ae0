package com.android.emailcommon.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The account service's calls (the oldest version's service.AccountService answers them). Its binder
 * is handed out in the app's own process, so callers cast the IBinder that the bind gives them.
 */
public interface IAccountService extends IInterface {

    String getAccountName();

    Bundle getConfigurationData(String email);

    int checkAccount(long accountId);

    void reconcileAccounts(String emailAddress, String accountType);

    void markAccountIdle(long accountId);

    void markAccountSyncing(long accountId);

    /** The binder side: the service implements the calls. */
    abstract class Stub extends Binder implements IAccountService {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
