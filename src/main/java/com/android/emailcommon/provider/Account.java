package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.UserAccountModel;

import app.account.api.FrameworkFacade;
import auth.MailAuthStore;

/**
 * A mail account as the oldest screens see it, read from the app's account store
 * (FrameworkFacade's data store): accountId is its id, accountName its account name, securityHoldFlags its security-hold flags
 * (the store keeps no holds, so an account read from it has none); getCurrentAccessToken the current account's access token.
 * The older receivers read accounts from the older mail provider instead (CONTENT_URI, restoreWithId:
 * its account rows with their name, address, sync switches and receiving server).
 */
public class Account implements Parcelable {

    public static final Uri CONTENT_URI = Uri.parse("content://" + EmailContent.AUTHORITY + "/account");
    public static final String[] ID_PROJECTION = {"_id"};
    private static final String[] CONTENT_PROJECTION = {"displayName", "emailAddress", "isSyncEmailOn",
            "isSyncCalendarOn", "isSyncContactOn", "hostAuthKeyRecv"};

    public long id;
    public String displayName;
    public String emailAddress;
    public int syncEmailOn;
    public int syncCalendarOn;
    public int syncContactOn;
    public long hostAuthKeyRecv;

    public long accountId;
    public String accountName;
    public int securityHoldFlags;

    public Account() {
    }

    Account(Parcel in) {
        accountId = in.readLong();
        accountName = in.readString();
        securityHoldFlags = in.readInt();
    }

    /**
     * The account with this id, or null when the store has none.
     */
    public static Account getAccountById(Context context, long id) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        UserAccountModel model = store != null ? store.getAccountById(id) : null;
        if (model == null) {
            return null;
        }
        Account account = new Account();
        account.accountId = model.getId();
        account.accountName = model.accountName;
        return account;
    }

    /** The account of the message with this id (its accountKey column), or -1 when there is no such message. */
    public static long getAccountIdForMessageId(Context context, long messageId) {
        return EmailContent.Message.getKeyColumnLong(context, messageId, "accountKey");
    }

    /**
     * The id of the default account, or -1 when there is none.
     */
    public static long getDefaultAccountId(Context context) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        UserAccountModel model = store != null ? store.getDefaultAccount() : null;
        return model != null ? model.getId() : -1;
    }

    /**
     * The current (signed-in) account, or null when there is none.
     */
    public static Account getCurrentAccount(Context context) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        UserAccountModel model = store != null ? store.getCurrentAccount() : null;
        if (model == null) {
            return null;
        }
        Account account = new Account();
        account.accountId = model.getId();
        account.accountName = model.accountName;
        return account;
    }

    /**
     * The access token of the current account, or null when there is none.
     */
    public static String getCurrentAccessToken(Context context) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        UserAccountModel model = store != null ? store.getCurrentAccount() : null;
        return model != null ? model.accessToken : null;
    }

    /**
     * The older mail provider's account row with this id, or null when it has none (or there is no
     * provider).
     */
    public static Account restoreWithId(Context context, long id) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, id),
                CONTENT_PROJECTION, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Account account = new Account();
            account.id = id;
            account.accountId = id;
            account.displayName = c.getString(0);
            account.emailAddress = c.getString(1);
            account.accountName = account.emailAddress;
            account.syncEmailOn = c.getInt(2);
            account.syncCalendarOn = c.getInt(3);
            account.syncContactOn = c.getInt(4);
            account.hostAuthKeyRecv = c.getLong(5);
            return account;
        } finally {
            c.close();
        }
    }

    /** The older mail provider's account row with this id (restoreWithId). */
    public static Account restoreAccountWithId(Context context, long id) {
        return restoreWithId(context, id);
    }

    /** The address of the older mail provider's account row with this id, or null when it has none. */
    public static String getEmailAddress(Context context, long id) {
        Account account = restoreWithId(context, id);
        return account != null ? account.emailAddress : null;
    }

    /** The older mail provider's account row with this id (restoreWithId). */
    public static Account loadAccount(Context context, long id) {
        return restoreWithId(context, id);
    }

    /** Whether messages of this account can be moved between folders: its server speaks EAS or IMAP. */
    public boolean supportsMoveMessages(Context context) {
        HostAuth recv = getHostAuthRecv(context);
        String protocol = recv != null ? recv.protocol : null;
        return "eas".equals(protocol) || "imap".equals(protocol);
    }

    /** Whether the account's folders sync with its server (not so for POP3). */
    public boolean supportsSync(Context context) {
        HostAuth recv = getHostAuthRecv(context);
        return recv != null && recv.protocol != null && !"pop3".equals(recv.protocol);
    }

    /** The server this account receives mail from, as the older mail provider keeps it. */
    public HostAuth getHostAuthRecv(Context context) {
        return HostAuth.restoreHostAuthWithId(context, hostAuthKeyRecv);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeString(accountName);
        dest.writeInt(securityHoldFlags);
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
