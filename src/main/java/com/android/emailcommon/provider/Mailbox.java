/*
 * Mailbox holds one mail folder's row from the email content provider and converts it between
 * three forms: cursor rows read by column position, ContentValues for writes, and Parcels for
 * passing between components. Static helpers find mailboxes by id, by account and type, by server
 * id or by message, often through Utility first-row helpers that return a fixed default when
 * nothing matches. Other helpers sum per-mailbox counters, look up a mailbox's type or display
 * label, and map type codes to flag values and back. The projection array, the indices in restore,
 * and the parcel write and read order must all stay in step.
 */
package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 * A Mailbox represents a single message container (e.g. Inbox, Drafts,
 * or User's Mailbox). It is presumed to be associated with a single Account.
 */
public class Mailbox extends EmailContent implements Parcelable, EmailContent.MailboxColumns, EmailContent.SyncColumns {
    public long accountKey;

    public int flags;

    public int uiLastSyncResult;

    public int totalCount;
    
    public int hasNewMessage;
    
    public String messageOldestServerId;
    
    public int hasMoreMessage;

    public String displayName;

    public String serverId;

    public String parentServerId;

    public int type;

    public int delimiter;

    /**
     * Starts true so a new mailbox is shown; it is stored as flagVisible and travels through a
     * parcel as 1 or 0.
     */
    public boolean visible = true;

    public static final Uri mailboxUri = Uri.parse(EmailContent.contentUriBase + "/mailbox");
    public static final Uri backgroundMailboxUri = Uri.parse(EmailContent.backgroundContentUriBase + "/bakgroundMailbox");
    public static final Uri mailboxIdAddToFieldUri = Uri.parse(EmailContent.contentUriBase + "/mailboxIdAddToField");
    /**
     * getMailboxIdByType appends the account id and then the type as two extra path segments to
     * this URI.
     */
    public static final Uri mailboxIdFromAccountAndTypeUri = Uri.parse(EmailContent.contentUriBase + "/mailboxIdFromAccountAndType");

    /**
     * restore and toValueArray read and write by position in this array, so reordering or
     * inserting a column means changing both of them to match.
     */
    public static final String[] projection = {
        "_id",
        "displayName",
        "serverId",
        "parentServerId",
        "accountKey",
        "type",
        "delimiter",
        "syncKey",
        "syncLookback",
        "syncInterval",
        "syncTime",
        "flagVisible",
        "flags",
        "visibleLimit",
        "syncStatus",
        "parentKey",
        "lastTouchedTime",
        "uiSyncStatus",
        "uiLastSyncResult",
        "lastNotifiedMessageKey",
        "lastNotifiedMessageCount",
        "totalCount",
        "lastSeenMessageKey",
        "unreadCount",
        "favoriteCount",
        "hasNewMessage",
        "messageOldestServerId",
        "hasMoreMessage" };

    /**
     * These single-column aggregate projections make the provider return one row holding a SQL
     * sum, which is read through getFirstRowInt.
     */
    private static final String[] favoriteCountSumProjection = { "sum(favoriteCount)" } ;
    private static final String[] unreadCountSumProjection = { "sum(unreadCount)" } ;

    private static final String[] messageCountSumProjection = { "sum(messageCount)" } ;

    private static final String[] typeProjection = { "type" } ;
    private static final String[] displayNameProjection = { "displayName" } ;

    /**
     * Holds type codes 4 and 5; getMailboxDisplayName labels type 5 as "Sent".
     */
    public static final Integer[] outboxAndSentTypes = {
        4,
        5};

    public long parentKey;

    public long lastTouchedTime;

    public String syncKey;

    public int syncLookback;

    public int syncInterval;

    public long syncTime;

    public int visibleLimit;

    public String syncStatus;

    public int uiSyncStatus;

    public long lastNotifiedMessageKey;

    public int lastNotifiedMessageCount;

    public long lastSeenMessageKey;

    /** Folder name that is displayed as "Junk". */
    public static String junkFolderName = "spam";

    /**
     * type -1 is the same value the lookup helpers return for "not found", so a new mailbox
     * matches no real type until one is assigned.
     */
    public Mailbox() {
        baseUri = mailboxUri;
        type = -1;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; a mismatch would shift
     * every later value.
     */
    public Mailbox(Parcel in) {
        this.baseUri = in.readParcelable(null);
        this.id = in.readLong();
        this.displayName = in.readString();
        this.serverId = in.readString();
        this.parentServerId = in.readString();
        this.parentKey = in.readLong();
        this.accountKey = in.readLong();
        this.type = in.readInt();
        this.delimiter = in.readInt();
        this.syncKey = in.readString();
        this.syncLookback = in.readInt();
        this.syncInterval = in.readInt();
        this.syncTime = in.readLong();
        this.visible = (in.readInt() == 1) ? true : false;
        this.flags = in.readInt();
        this.visibleLimit = in.readInt();
        this.syncStatus = in.readString();
        this.lastTouchedTime = in.readLong();
        this.uiSyncStatus = in.readInt();
        this.uiLastSyncResult = in.readInt();
        this.lastNotifiedMessageKey = in.readLong();
        this.lastNotifiedMessageCount = in.readInt();
        this.totalCount = in.readInt();
        this.lastSeenMessageKey = in.readLong();
        this.hasNewMessage = in.readInt();
        this.messageOldestServerId = in.readString();
        this.hasMoreMessage = in.readInt();
    }

    /**
     * Asks the dedicated account-and-type URI first and uses its id if it is neither 0 nor -1;
     * otherwise it runs a plain query on type and accountKey and returns -1 when no row matches.
     */
    public static long getMailboxIdByType(Context context, long accountId, int type) {
        Uri uri = mailboxIdFromAccountAndTypeUri.buildUpon()
                .appendPath(Long.toString(accountId)).appendPath(Integer.toString(type)).build();
        Cursor c = context.getContentResolver().query(uri, idProjection, null, null, null);
        if (c != null) {
            try {
                c.moveToFirst();
                Long id = c.getLong(0);
                if (id != null && id != 0L && id != -1) {
                    return id;
                }
            } finally {
                c.close();
            }
        }
        // Fallback path, also used when the provider returns no cursor for the first query.
        return Utility.getFirstRowLong(context, mailboxUri, idProjection,
                "type=? and accountKey=?", new String[] { Long.toString(type), Long.toString(accountId) }, null, 0, -1L);
    }

    /**
     * Creates a new system mailbox of the given type; TYPE_MAIL (1) is not allowed.
     */
    public static Mailbox newSystemMailbox(long accountId, int type, String name) {
        // Type 1 is rejected here, while every other value, including unknown ones, is accepted
        // without checking.
        if (type == 1) {
            throw new IllegalArgumentException("Cannot specify TYPE_MAIL for a system mailbox");
        }
        Mailbox mailbox = new Mailbox();
        mailbox.accountKey = accountId;
        mailbox.type = type;
        // The display name is also used as the server id, and parentKey -1 marks a top-level
        // mailbox.
        mailbox.syncInterval = -1;
        mailbox.visible = true;
        mailbox.displayName = name;
        mailbox.serverId = name;
        mailbox.parentKey = -1L;
        mailbox.flags = 8;
        return mailbox;
    }

    /**
     * Throws EmailProviderUnavailableException when the provider returns no cursor, returns null
     * when nothing matches, and returns the first row with a logged warning when several mailboxes
     * share the server id.
     */
    private static Mailbox findMailboxByServerId(Context context, long accountId, String serverId) {
        Cursor c = context.getContentResolver().query(mailboxUri, projection,
                "serverId=? and accountKey=?", new String[] { serverId, Long.toString(accountId) }, null);
        if (c == null) throw new EmailProviderUnavailableException();
        try {
            if (c.moveToFirst()) {
                Mailbox mailbox = getContent(c, Mailbox.class);
                if (c.moveToNext()) {
                    Log.w("Email", "Multiple mailboxes named \"" + serverId + "\"");
                }
                return mailbox;
            } else {
                Log.i("Email", "Could not find mailbox at \"" + serverId + "\"");
            }
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * The fresh Mailbox returned on a miss has no account, server id or name set, and its type is
     * -1, so the caller must fill these before saving.
     */
    public static Mailbox findMailboxOrNew(Context context, long accountId, String serverId) {
        Mailbox mailbox = findMailboxByServerId(context, accountId, serverId);
        return (mailbox == null) ? new Mailbox() : mailbox;
    }

    /**
     * Returns true if the mailbox's hasMoreMessage column is 0, or if the mailbox is not found.
     */
    public static boolean hasNoMoreMessages(Context context, long mailboxId) {
        // The id is concatenated into the selection rather than passed as a bound argument.
        Cursor c = context.getContentResolver().query(mailboxUri, new String[] { "hasMoreMessage" },
                "_id = " + mailboxId, null, null);
        // Starting at 0 means a missing cursor or an empty result both count as "no more
        // messages".
        int hasMore = 0;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    hasMore = c.getInt(c.getColumnIndex("hasMoreMessage"));
                }
            } finally {
                c.close();
            }
        }
        return hasMore == 0;
    }

    /**
     * A -1 id from the type lookup means no match and yields null without any further query.
     */
    public static Mailbox getMailboxByType(Context context, long accountId, int type) {
        long id = getMailboxIdByType(context, accountId, type);
        return (id != -1L) ? Mailbox.restoreMailbox(context, id) : null;
    }

    public static Mailbox restoreMailbox(Context context, long id) {
        Mailbox mailbox = null;
        // Ids -7 and -4 get an empty mailbox without a provider lookup
        if (id == -7L) {
            mailbox = new Mailbox();
            mailbox.type = -1;
            mailbox.id = id;
        } else if (id == -4L) {
            mailbox = new Mailbox();
            mailbox.id = id;
            mailbox.type = -1;
        } else {
            mailbox = restoreContentWithId(context, Mailbox.class, mailboxUri, projection, id);
        }
        return mailbox;
    }

    public static ArrayList<Mailbox> getAllMailboxes(Context context) {
        return restoreAllContent(context, Mailbox.class, mailboxUri, projection);
    }

    @Override
    public final void restore(Cursor cursor) {
        baseUri = mailboxUri;
        id = cursor.getLong(0);
        displayName = cursor.getString(1);
        serverId = cursor.getString(2);
        parentServerId = cursor.getString(3);
        parentKey = cursor.getLong(15);
        accountKey = cursor.getLong(4);
        type = cursor.getInt(5);
        delimiter = cursor.getInt(6);
        syncKey = cursor.getString(7);
        syncLookback = cursor.getInt(8);
        syncInterval = cursor.getInt(9);
        syncTime = cursor.getLong(10);
        // flagVisible is treated as visible only when it equals exactly 1.
        visible = cursor.getInt(11) == 1;
        flags = cursor.getInt(12);
        visibleLimit = cursor.getInt(13);
        syncStatus=  cursor.getString(14);
        lastTouchedTime = cursor.getLong(16);
        uiSyncStatus = cursor.getInt(17);
        uiLastSyncResult = cursor.getInt(18);
        lastNotifiedMessageKey = cursor.getLong(19);
        lastNotifiedMessageCount = cursor.getInt(20);
        totalCount = cursor.getInt(21);
        lastSeenMessageKey = cursor.getLong(22);
        hasNewMessage = cursor.getInt(25);
        messageOldestServerId = cursor.getString(26);
        hasMoreMessage= cursor.getInt(27);
    }

    @Override
    public final ContentValues toContentValues(Context context) {
        ContentValues values = new ContentValues();
        values.put("displayName", displayName);
        values.put("serverId", serverId);
        values.put("parentServerId", parentServerId);
        values.put("parentKey", parentKey);
        values.put("accountKey", accountKey);
        values.put("type", type);
        values.put("delimiter", delimiter);
        values.put("syncKey", syncKey);
        values.put("syncLookback", syncLookback);
        values.put("syncInterval", syncInterval);
        values.put("syncTime", syncTime);
        values.put("flagVisible", visible);
        values.put("flags", flags);
        values.put("visibleLimit", visibleLimit);
        values.put("syncStatus", syncStatus);
        values.put("lastTouchedTime",lastTouchedTime);
        values.put("uiSyncStatus", uiSyncStatus);
        values.put("uiLastSyncResult", uiLastSyncResult);
        values.put("lastNotifiedMessageKey", lastNotifiedMessageKey);
        values.put("lastNotifiedMessageCount", lastNotifiedMessageCount);
        values.put("totalCount", totalCount);
        values.put("lastSeenMessageKey", lastSeenMessageKey);
        values.put("hasNewMessage", hasNewMessage);
        values.put("messageOldestServerId", messageOldestServerId);
        values.put("hasMoreMessage", hasMoreMessage);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here defines the parcel layout that the Parcel constructor reads back field by
        // field.
        dest.writeParcelable(baseUri, flags);
        dest.writeLong(id);
        dest.writeString(displayName);
        dest.writeString(serverId);
        dest.writeString(parentServerId);
        dest.writeLong(parentKey);
        dest.writeLong(accountKey);
        dest.writeInt(type);
        dest.writeInt(delimiter);
        dest.writeString(syncKey);
        dest.writeInt(syncLookback);
        dest.writeInt(syncInterval);
        dest.writeLong(syncTime);
        dest.writeInt(visible ? 1 : 0);
        dest.writeInt(this.flags);
        dest.writeInt(visibleLimit);
        dest.writeString(syncStatus);
        dest.writeLong(lastTouchedTime);
        dest.writeInt(uiSyncStatus);
        dest.writeInt(uiLastSyncResult);
        dest.writeLong(lastNotifiedMessageKey);
        dest.writeInt(lastNotifiedMessageCount);
        dest.writeInt(totalCount);
        dest.writeLong(lastSeenMessageKey);
        dest.writeInt(hasNewMessage);
        dest.writeString(messageOldestServerId);
        dest.writeInt(hasMoreMessage);
    }


    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<Mailbox> CREATOR =
        new Creator<Mailbox>() {
        public Mailbox createFromParcel(Parcel in) {
            return new Mailbox(in);
        }

        public Mailbox[] newArray(int size) {
            return new Mailbox[size];
        }
    };

    @Override
    public String toString() {
        return "[Mailbox " + id + ": " + displayName + "]";
    }

    /**
     * The array is sized to the full projection (28 slots), but only positions 0 to 21 are filled,
     * so slots 22 to 27 stay null.
     */
    public final Object[] toValueArray() {
        Object [] objValues = new Object[projection.length];
        objValues[0] = id;
        objValues[1] = displayName;
        objValues[2] = serverId;
        objValues[3] = parentServerId;
        objValues[4] = accountKey;
        objValues[5] = type;
        objValues[6] = delimiter;
        objValues[7] = syncKey;
        objValues[8] = syncLookback;
        objValues[9] = syncInterval;
        objValues[10] = syncTime;
        objValues[11] = visible;
        objValues[12] = flags;
        objValues[13] = visibleLimit;
        objValues[14] = syncStatus;
        objValues[15] = parentKey;
        objValues[16] = lastTouchedTime;
        objValues[17] = uiSyncStatus;
        objValues[18] = uiLastSyncResult;
        objValues[19] = lastNotifiedMessageKey;
        objValues[20] = lastNotifiedMessageCount;
        objValues[21] = totalCount;
        return objValues;
    }

    /**
     * Given a mailbox id, return its type
     * @param context the caller's context
     * @param id the mailbox id
     * @return the type (or -1 if not found)
     */
    public static int getMailboxType(Context context, long id) {
        // ContentUris appends the id to the mailbox URI; -1 comes back when no row exists.
        return Utility.getFirstRowInt(context,
                ContentUris.withAppendedId(mailboxUri, id), typeProjection, null,
                null, null, 0, -1);
    }

    /**
     * Given a mailbox id, return its displayName
     * @param context the caller's context
     * @param id the mailbox id
     * @return the displayName
     */
    public static String getMailboxDisplayName(Context context, long id) {
        String displayName;
        // Types 0, 3, 6 and 5 get fixed labels; any other type, including -1 for an unknown id,
        // reads the stored displayName.
        switch (Mailbox.getMailboxType(context, id)) {
            case 0:
                displayName = "Inbox";
                break;
            case 3:
                displayName = "Drafts";
                break;
            case 6:
                displayName = "Trash";
                break;
            case 5:
                displayName = "Sent";
                break;
            default:
                displayName = Utility.getFirstRowString(context,
                        ContentUris.withAppendedId(mailboxUri, id), displayNameProjection,
                        null, null, null, 0);
                // For example, with junkFolderName "spam", a stored name "SPAM" is shown as
                // "Junk", and "archive" in any case is shown as "Archive".
                if (junkFolderName.equalsIgnoreCase(displayName)) {
                    displayName = "Junk";
                } else if ("Archive".equalsIgnoreCase(displayName)) {
                    displayName = "Archive";
                }
                break;
        }
        return displayName;
    }

    public static int getFavoriteCount(Context context, long accountId) {
        // Sums favoriteCount over every mailbox of the account; the default 0 is returned when the
        // provider yields no row.
        return Utility.getFirstRowInt(context, mailboxUri, favoriteCountSumProjection, "accountKey=?", new String[] { String.valueOf(accountId) }, null, 0, 0);
    }

    public static int getAccountInboxUnreadCount(Context context, long accountId,int mailboxPostion) {
        // Only mailboxes of type 0 in the given account are summed.
        return Utility.getFirstRowInt(context, mailboxUri, unreadCountSumProjection,
                                                    "accountKey =? AND type =?",
                                                    new String[] { String.valueOf(accountId), "0" }, null, 0, 0);
    }
    
    public static int getInboxUnreadCount(Context context,int mailboxPostion) {
        // Unlike the account variant, this sums the unread count of type-0 mailboxes across all
        // accounts.
        return Utility.getFirstRowInt(context, mailboxUri, unreadCountSumProjection,
                                                    "type =?",
                                                    new String[] {"0" }, null, 0, 0);
    }
    
    public static int getDraftsMessageCount(Context context,int mailboxPostion) {
        // Sums messageCount for every type-3 mailbox across all accounts.
        return Utility.getFirstRowInt(context, mailboxUri, messageCountSumProjection,
                                                    "type =?",
                                                    new String[] { "3" }, null, 0, 0);
    }

    public static Mailbox getMailboxForMessage(Context context, long messageId) {
        // The message's mailboxKey column is read; -1 means the message or key was not found, and
        // null is returned.
        long mailboxId = Message.getKeyColumnLong(context, messageId, "mailboxKey");
        return (mailboxId != -1L) ? Mailbox.restoreMailbox(context, mailboxId) : null;
    }

    /**
     * Returns true if this mailbox's type is 0, 1, 5, 6 or 7.
     */
    public final boolean isSyncable() {
        switch (type) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns false for the Drafts and Trash types.
     */
    public static boolean isSelectableType(int type) {
        return type != 6 && type != 3;
    }

    /**
     * Returns true if the mailbox exists and its type is not 4.
     */
    public static boolean isSelectable(Context context, long mailboxId) {
        // Negative ids, including the -7 and -4 ids handled by restoreMailbox, are never
        // selectable and skip the provider query.
        if (mailboxId >= 0) {
            switch (Mailbox.getMailboxType(context, mailboxId)) {
                // -1 is what getMailboxType returns when no mailbox has this id.
                case -1:
                case 4:
                    return false;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Maps a type code to a flag value; any type not listed, such as 1 or 12, maps to 1.
     */
    public static long toFlagValue(int type) {
        switch(type) {
            case 2:
                return 0;
            case 3:
                return 3;
            case 4:
                return 6;
            case 5:
                return 5;
            case 8:
                return 65;
            case 9:
                return 66;
            case 13:
                return 70;
            case 14:
                return 71;
            case 15:
                return 72;
            case 16:
                return 73;
            case 17:
                return 80;
            case 30:
                return 82;
            case 31:
                return 81;
            case 100:
                return 4;
        }
        return 1;
    }

    /**
     * Reverses toFlagValue for most codes; any flag value not listed, including 1, maps to type
     * 12.
     */
    public static int fromFlagValue(int flags) {
        switch(flags) {
            case 0:
                return 2;
            case 3:
                return 3;
            case 4:
                return 100;
            case 5:
                return 5;
            case 6:
                return 4;
            case 65:
                return 8;
            case 66:
            // Both 66 and 71 give type 14, so a round trip is not exact: toFlagValue(9) gives 66,
            // and fromFlagValue(66) gives 14, not 9.
            case 71:
                return 14;
            case 70:
                return 13;
            case 72:
                return 15;
            case 73:
                return 16;
            case 80:
                return 17;
            case 81:
                return 31;
            case 82:
                return 30;
        }
        return 12;
    }
}
