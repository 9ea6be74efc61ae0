/*
 * Starts and connects to the email service, and supplies NullEmailService, an IEmailService whose
 * methods either do nothing or return a fixed value: null, 0, false, Bundle.EMPTY, or 2 from
 * getApiVersion. startEmailService only sends a start request and binds nothing.
 * createEmailService returns a new EmailServiceProxy for the service action each time it is
 * called, carrying the caller's callback. Code that needs an IEmailService to stand in for the
 * service can use NullEmailService.INSTANCE, which keeps no state, so every call leaves it
 * unchanged.
 */
package com.alibaba.alimei.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.SearchParams;

public final class EmailServiceUtils {
    public static class NullEmailService extends Service implements IEmailService {
        /**
         * Made with new rather than by the system, so it has no Context attached; it serves only
         * as a do-nothing IEmailService and not as a running Service.
         */
        public static final NullEmailService INSTANCE = new NullEmailService();

        @Override
        public IBinder onBind(Intent intent) {
            // Binding clients get no binder.
            return null;
        }

        @Override
        public final void loadMore(long mailboxId) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // With no binder, this instance can only be called in the same process.
            return null;
        }

        @Override
        public final Bundle autoDiscover(HostAuth auth) throws RemoteException {
            // Returns null for any host, so callers must handle a null result.
            return null;
        }

        @Override
        public final int validateAccount(String hostAuthRecvProtocol, boolean hostAuthSsl, boolean hostAuthTlsReqd, int id) throws RemoteException {
            // Returns 0 whatever values are passed.
            return 0;
        }

        @Override
        public final boolean isMailboxSyncing(long mailboxId, String protocol) throws RemoteException {
            // Always false, so no mailbox ever appears to be syncing.
            return false;
        }

        @Override
        public final void setCallback(IEmailServiceCallback cb) throws RemoteException {
        }

        @Override
        public final Bundle getConfig(String protocol, String query) throws RemoteException {
            // Returns a shared, empty constant rather than null; callers should copy it before
            // adding values.
            return Bundle.EMPTY;
        }

        @Override
        public final void startSync(long accountId) throws RemoteException {
        }

        @Override
        public final void stopSync(long accountId) throws RemoteException {
        }

        @Override
        public final void stopAllSync() throws RemoteException {
        }

        @Override
        public final void loadAttachment(long attachId) throws RemoteException {
        }

        @Override
        public final void updateMailbox(long accountId) throws RemoteException {
        }

        @Override
        public final void updateFolderList(long mailboxId) throws RemoteException {
        }

        @Override
        public final void deleteMailbox(long mailboxId) throws RemoteException {
        }

        @Override
        public final void resetAccount(long accountId) throws RemoteException {
        }

        @Override
        public final void pushMailbox(long accountId) throws RemoteException {
        }

        @Override
        public final void setMailboxPush(long accountId, boolean enabled) throws RemoteException {
        }

        @Override
        public final void setAccountSyncEnabled(long accountId, boolean enabled) throws RemoteException {
        }

        @Override
        public final void setLogLevel(int level) throws RemoteException {
        }

        @Override
        public final void setSyncWindow(long emailboxId, int syncWindow) throws RemoteException {
        }

        @Override
        public final void refreshAll() throws RemoteException {
        }

        /**
         * The only override besides getApiVersion that declares no RemoteException.
         */
        @Override
        public final int searchMessages(long accountId, SearchParams searchParams, long destMailboxId) {
            return 0;
        }

        @Override
        public final boolean hasMailbox(long accountId, String mailboxName) throws RemoteException {
            return false;
        }

        @Override
        public final boolean hasAttachment(long attachId, String mailboxName, String accountName) throws RemoteException {
            return false;
        }

        @Override
        public final void logout(String email) throws RemoteException {
        }

        @Override
        public final int getApiVersion() {
            // A fixed value; nothing is queried.
            return 2;
        }
    }

    /**
     * Only starts the service; calls to it go through createEmailService.
     */
    public static void startEmailService(Context context) {
        // This intent carries the action and is limited to this application's package, so the
        // service that starts is the one in this package that resolves that action.
        context.startService(new Intent(EmailServiceProxy.SERVICE_ACTION).setPackage(context.getPackageName()));
    }

    public static IEmailService createEmailService(Context context, IEmailServiceCallback callback) {
        // Nothing is cached: each call makes its own proxy, holding the given callback.
        return new EmailServiceProxy(context, EmailServiceProxy.SERVICE_ACTION, callback);
    }
}
