/*
 * Defines a binder interface of twenty-five account, mailbox, sync and search operations and
 * carries each call between processes. A caller turns an IBinder into an IEmailService through
 * EmailServiceStub.asInterface. That returns the service object itself when it lives in the same
 * process, and otherwise wraps the binder in EmailServiceProxy. The proxy writes the descriptor
 * token and the arguments into a Parcel and sends them under a fixed transaction code. The stub's
 * onTransact checks the token, reads the arguments back in the same order, calls the concrete
 * method and, for two-way calls, writes a no-exception header and the result. Codes, argument
 * order and the 1/0 presence flags for nullable objects must match on both sides, or the receiver
 * reads the wrong fields.
 */
package com.android.emailcommon.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.emailcommon.provider.HostAuth;

/**
 * Each method maps to one transaction code in declaration order, from autoDiscover as 1 to logout
 * as 25.
 */
public interface IEmailService extends IInterface {
    /**
     * Code 1, two-way: a null hostAuth and a null returned Bundle each travel as a 0 presence flag
     * with no body after it.
     */
    public Bundle autoDiscover(HostAuth hostAuth) throws RemoteException;

    /**
     * Code 2, one-way through the proxy: the boolean goes as 1 or 0, and the call returns without
     * waiting for the service.
     */
    public void setAccountSyncEnabled(long id, boolean b) throws RemoteException;

    /**
     * Codes 3 to 9, this method through stopSync, are sent one-way, so failures in the service are
     * not reported to the proxy's caller.
     */
    public void startSync(long id) throws RemoteException;

    public void pushMailbox(long id) throws RemoteException;

    public void deleteMailbox(long id) throws RemoteException;

    public void setMailboxPush(long id, boolean b) throws RemoteException;

    public void loadMore(long id) throws RemoteException;

    public void cancelSync(long id) throws RemoteException;

    public void stopSync(long id) throws RemoteException;

    /**
     * Codes 10 to 12 are two-way and return their boolean as an int, 1 for true and 0 for false.
     */
    public boolean hasMailbox(long id, String folderId) throws RemoteException;

    public boolean isMailboxSyncing(long id, String folderServerId) throws RemoteException;

    public boolean hasAttachment(long id, String folderId, String attachmentId)
            throws RemoteException;

    /**
     * Code 13, two-way: only the callback's binder crosses the process boundary, and the stub
     * rebuilds an IEmailServiceCallback from it.
     */
    public void setCallback(IEmailServiceCallback callback) throws RemoteException;

    /**
     * Codes 14 and 15 are one-way like codes 2 to 9.
     */
    public void setLogLevel(int i) throws RemoteException;

    public void resetAccount(long id) throws RemoteException;

    /**
     * Code 16, two-way: a null Bundle from the service comes back as null, signalled by a 0 flag
     * in the reply.
     */
    public Bundle getConfig(String name, String auth) throws RemoteException;

    /**
     * Code 17, two-way: the arguments go as a string, two booleans as ints, and an int, in that
     * order, and the int result is returned unchanged.
     */
    public int validateAccount(String hostAddress, boolean b, boolean b2, int i)
            throws RemoteException;

    /**
     * Code 18 is the last one-way call; from code 19 on, the proxy waits for the reply and checks
     * its exception header with readException.
     */
    public void setSyncWindow(long id, int syncWindow) throws RemoteException;

    public void updateMailbox(long id) throws RemoteException;

    public int getApiVersion() throws RemoteException;

    /**
     * Code 21: a null params is sent as a 0 flag, and the mailbox id follows the params body, so
     * the stub must read the params before the last long.
     */
    public int searchMessages(long accountId, SearchParams params, long mailboxId)
            throws RemoteException;

    public void clearNotifications(long id) throws RemoteException;

    /**
     * Codes 22 to 25 are two-way even though they return nothing, so the caller waits until the
     * service has run them.
     */
    public void stopAllSync() throws RemoteException;

    public void refreshAll() throws RemoteException;

    public void logout(String type) throws RemoteException;


    /**
     * Service-side base: a subclass supplies the IEmailService methods, and this class decodes
     * incoming transactions into calls on them; it also holds the client-side asInterface factory.
     */
    public static abstract class EmailServiceStub extends Binder
            implements IEmailService {
        /**
         * Returns null for a null binder, the local object when a stub's constructor registered it
         * in this process, and otherwise a new proxy, so two calls on the same remote binder give
         * two distinct proxies.
         */
        public static IEmailService asInterface(IBinder binder) {
            IEmailService email;
            if (binder == null) {
                email = null;
            } else {
                // queryLocalInterface matches on the descriptor string given to attachInterface in
                // the constructor, so the two strings must be identical text.
                IInterface temp = binder.queryLocalInterface(
                        "com.android.emailcommon.service.IEmailService");
                if (temp != null && temp instanceof IEmailService) {
                    email = (IEmailService)temp;
                } else {
                    email = new EmailServiceProxy(binder);
                }
            }
            return email;
        }

        /**
         * Registering this object under the descriptor is what lets asInterface in the same
         * process skip the proxy and call the methods directly, without any parceling.
         */
        public EmailServiceStub() {
            attachInterface(this, "com.android.emailcommon.service.IEmailService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Defaults to true so that only an explicit 0 in case 2 disables sync; any nonzero
            // int, for example 5, still counts as enabled.
            boolean accountSyncEnabled = true;
            Bundle bundle;
            switch (code) {
                case 1: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    // The leading int is the presence flag written by the proxy; 0 means null, and
                    // no HostAuth body follows it.
                    HostAuth hostAuth = data.readInt() != 0 ? HostAuth.CREATOR.createFromParcel(data) : null;
                    bundle = autoDiscover(hostAuth);
                    // Two-way replies start with the no-exception header, which the proxy's
                    // readException consumes before it reads the result.
                    reply.writeNoException();
                    if (bundle != null) {
                        reply.writeInt(1);
                        // Flag 1 marks the Bundle as being written as a return value.
                        bundle.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case 2: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    // The long must be read before the int because the proxy writes them in that
                    // order.
                    long accountId = data.readLong();
                    if (data.readInt() == 0)
                        accountSyncEnabled = false;
                    setAccountSyncEnabled(accountId, accountSyncEnabled);
                    // No reply is written because the proxy sends this code one-way with a null
                    // reply parcel.
                    return true;
                }

                // Cases 3 to 9 each read one long, case 6 also a boolean, and write no reply,
                // matching the proxy's one-way sends.
                case 3: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    startSync(data.readLong());
                    return true;
                }

                case 4: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    pushMailbox(data.readLong());
                    return true;
                }

                case 5: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    deleteMailbox(data.readLong());
                    return true;
                }

                case 6: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    setMailboxPush(data.readLong(), data.readInt() != 0);
                    return true;
                }

                case 7: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    loadMore(data.readLong());
                    return true;
                }

                case 8: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    cancelSync(data.readLong());
                    return true;
                }

                case 9: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    stopSync(data.readLong());
                    return true;
                }

                case 10: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    // The string follows the long in the data; a null string written by the proxy
                    // reads back as null.
                    boolean res_hasMailbox = hasMailbox(data.readLong(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(res_hasMailbox ? 1 : 0);
                    return true;
                }

                case 11: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    boolean syncing = isMailboxSyncing(data.readLong(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(syncing ? 1 : 0);
                    return true;
                }

                case 12: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    // Java evaluates these arguments left to right, so the long and then the two
                    // strings are taken in the same order the proxy writes them.
                    boolean hasAttach = hasAttachment(data.readLong(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(hasAttach ? 1 : 0);
                    return true;
                }

                case 13: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    // readStrongBinder yields the caller's callback binder, which the callback
                    // stub turns into an interface; a reply header is written because code 13 is
                    // sent two-way.
                    IEmailServiceCallback callback = IEmailServiceCallback.EmailServiceCallbackStub.asInterface(data.readStrongBinder());
                    setCallback(callback);
                    reply.writeNoException();
                    return true;
                }

                case 14: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    setLogLevel(data.readInt());
                    return true;
                }

                case 15: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    resetAccount(data.readLong());
                    return true;
                }

                case 16: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    Bundle config = getConfig(data.readString(), data.readString());
                    reply.writeNoException();
                    if (config != null) {
                        reply.writeInt(1);
                        config.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case 17: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    // Arguments are evaluated left to right, so the reads run string, first
                    // boolean, second boolean, then the int, exactly as the proxy wrote them; any
                    // nonzero int becomes true.
                    int check = validateAccount(data.readString(), data.readInt() != 0, data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(check);
                    return true;
                }

                case 18: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    setSyncWindow(data.readLong(), data.readInt());
                    return true;
                }

                // Cases 19 and 22 to 25 write only the no-exception header, since their methods
                // return nothing but the proxy still waits for a reply.
                case 19: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    updateMailbox(data.readLong());
                    reply.writeNoException();
                    return true;
                }

                case 20: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    int ver = getApiVersion();
                    reply.writeNoException();
                    reply.writeInt(ver);
                    return true;
                }

                case 21: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    // Read order matters here: account id, then the flag and any SearchParams
                    // body, then the mailbox id; with null params the 0 flag is followed directly
                    // by the last long.
                    int search = searchMessages(data.readLong(), data.readInt() != 0 ? SearchParams.CREATOR.createFromParcel(data) : null, data.readLong());
                    reply.writeNoException();
                    reply.writeInt(search);
                    return true;
                }

                case 22: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    clearNotifications(data.readLong());
                    reply.writeNoException();
                    return true;
                }

                case 23: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    stopAllSync();
                    reply.writeNoException();
                    return true;
                }

                case 24: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    refreshAll();
                    reply.writeNoException();
                    return true;
                }

                // Answered before any token check, with the descriptor string alone as the reply,
                // so a peer can learn which interface this binder implements.
                case 1598968902: {
                    reply.writeString("com.android.emailcommon.service.IEmailService");
                    return true;
                }

                // Case 25 sits after the descriptor case, but a switch dispatches on the value, so
                // the position of a case has no effect.
                case 25: {
                    data.enforceInterface("com.android.emailcommon.service.IEmailService");
                    logout(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above are passed to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: holds the remote binder and turns each method call into a transaction
         * carrying the matching code.
         */
        private static final class EmailServiceProxy implements IEmailService {
            /**
             * Set once in the constructor; every method sends its transaction through it.
             */
            private IBinder remote;

            EmailServiceProxy(IBinder remoteService) {
                remote = remoteService;
            }

            @Override
            public final IBinder asBinder() {
                // Returns the remote binder, not the proxy, so passing this proxy to another
                // process sends the service's own binder.
                return remote;
            }

            @Override
            public final Bundle autoDiscover(HostAuth auth) throws RemoteException {
                Bundle bundle;
                // Both parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    if (auth != null) {
                        data.writeInt(1);
                        // The HostAuth body goes right after its presence int, which is where the
                        // stub starts reading it.
                        auth.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make the call wait for the reply; the one-way senders below pass 1
                    // and a null reply parcel instead.
                    remote.transact(1, data, result, 0);
                    // readException rethrows an exception recorded in the reply header, before any
                    // result is read.
                    result.readException();
                    bundle = result.readInt() != 0 ? Bundle.CREATOR.createFromParcel(result) : null;
                    return bundle;
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setAccountSyncEnabled(long account, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(account);
                    data.writeInt(enable ? 1 : 0);
                    // One-way: transact returns without a reply, so there is nothing to read back
                    // and failures in the service are not reported here.
                    remote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void startSync(long mailboxId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(mailboxId);
                    remote.transact(3, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void pushMailbox(long mailboxId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(mailboxId);
                    remote.transact(4, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void deleteMailbox(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(id);
                    remote.transact(5, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void setMailboxPush(long id, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(id);
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(6, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void loadMore(long messageId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(messageId);
                    remote.transact(7, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void cancelSync(long messageId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(messageId);
                    remote.transact(8, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void stopSync(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(id);
                    remote.transact(9, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final boolean hasMailbox(long accountId, String mailboxId) throws RemoteException {
                // Stays false unless the reply int is nonzero; the stub writes 1 for true and 0
                // for false.
                boolean res_hasMailbox = false;
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(accountId);
                    data.writeString(mailboxId);
                    remote.transact(10, data, result, 0);
                    result.readException();
                    if (result.readInt() != 0)
                        res_hasMailbox = true;
                    return res_hasMailbox;
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isMailboxSyncing(long id, String mailboxId) throws RemoteException {
                boolean is = false;
                Parcel data = Parcel.obtain();
                Parcel res_hasMailbox = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(id);
                    data.writeString(mailboxId);
                    // The reply must be read in the order the stub writes it: exception header
                    // first, then the int.
                    remote.transact(11, data, res_hasMailbox, 0);
                    res_hasMailbox.readException();
                    if (res_hasMailbox.readInt() != 0)
                        is = true;
                    return is;
                } finally {
                    res_hasMailbox.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean hasAttachment(long id, String mailboxId, String messageId) throws RemoteException {
                boolean has = false;
                Parcel data = Parcel.obtain();
                Parcel res_hasMailbox = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(id);
                    data.writeString(mailboxId);
                    data.writeString(messageId);
                    // The code 12 reply holds one int after the header, and any nonzero value
                    // becomes true.
                    remote.transact(12, data, res_hasMailbox, 0);
                    res_hasMailbox.readException();
                    if (res_hasMailbox.readInt() != 0)
                        has = true;
                    return has;
                } finally {
                    res_hasMailbox.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setCallback(IEmailServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    // A null callback is sent as a null binder; otherwise only its binder is
                    // written, and the service side talks back through that binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(13, data, result, 0);
                    result.readException();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setLogLevel(int val) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeInt(val);
                    // One-way: the log level is delivered without waiting for the service.
                    remote.transact(14, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void resetAccount(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(id);
                    remote.transact(15, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final Bundle getConfig(String prot, String transp) throws RemoteException {
                Bundle conf;
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeString(prot);
                    data.writeString(transp);
                    remote.transact(16, data, result, 0);
                    result.readException();
                    // A nonzero presence flag means a Bundle body follows in the reply; 0 gives
                    // null.
                    conf = 0 != result.readInt() ? Bundle.CREATOR.createFromParcel(result) : null;
                    return conf;
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int validateAccount(String hostAddress, boolean b, boolean b2, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeString(hostAddress);
                    // The booleans become 1 or 0, which the stub turns back into booleans with !=
                    // 0.
                    data.writeInt(b ? 1 : 0);
                    data.writeInt(b2 ? 1 : 0);
                    data.writeInt(i);
                    remote.transact(17, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setSyncWindow(long id, int window) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(id);
                    data.writeInt(window);
                    // Code 18 is one-way even though codes 17 and 19 on either side of it are
                    // two-way.
                    remote.transact(18, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void updateMailbox(long mailboxId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(mailboxId);
                    // Unlike the single-id calls before it, this one is two-way, so the caller
                    // blocks until updateMailbox has run on the service side.
                    remote.transact(19, data, result, 0);
                    result.readException();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getApiVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    // Only the token is sent; the reply carries the header and a single int.
                    remote.transact(20, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int searchMessages(long accountId, SearchParams params, long destMailboxId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(accountId);
                    if (params != null) {
                        data.writeInt(1);
                        // The params body sits between the presence flag and destMailboxId,
                        // matching the stub's read order.
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(destMailboxId);
                    remote.transact(21, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void clearNotifications(long accountId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    data.writeLong(accountId);
                    // Two-way with an empty result: the reply holds only the exception header.
                    remote.transact(22, data, result, 0);
                    result.readException();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void stopAllSync() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    // Sends nothing but the token and still waits for the reply.
                    remote.transact(23, data, result, 0);
                    result.readException();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void refreshAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    // Same shape as stopAllSync, under code 24.
                    remote.transact(24, data, result, 0);
                    result.readException();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void logout(String authority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    // A null authority is written as a null string and reaches the service's
                    // logout as null.
                    data.writeString(authority);
                    remote.transact(25, data, result, 0);
                    result.readException();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }
        }
    }
}
