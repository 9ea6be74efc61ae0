/*
 * Adapts a javax.mail IMAPFolder to this library's Folder. Most operations first call
 * open(READ_WRITE), which reuses a folder that is already open. They then turn UIDs into server
 * messages through messagesByUids and convert each javax.mail MessagingException with
 * MailSessions.convert. Results are wrapped as ImapMessage objects that hold this folder and the
 * message UID.
 */
package com.alibaba.alimei.emailcommon.mail.store;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.internet.MimeMessage;
import com.alibaba.alimei.emailcommon.mail.FetchProfile;
import com.alibaba.alimei.emailcommon.mail.Flag;
import com.alibaba.alimei.emailcommon.mail.Folder;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;
import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.mail.Flags;
import javax.mail.UIDFolder;

import app.mail.callback.MessageCallback;

/**
 * A folder of an IMAP store, worked through javax.mail's IMAPFolder. Messages are addressed by
 * their UID.
 */
public class ImapFolder extends Folder {

    private final ImapStore mStore;
    private final IMAPFolder mFolder;

    ImapFolder(ImapStore store, Account account, IMAPFolder folder) {
        super(account);
        this.mStore = store;
        this.mFolder = folder;
    }

    IMAPFolder getServerFolder() {
        return mFolder;
    }

    @Override
    public String getName() {
        return mFolder.getFullName();
    }

    /** The folder's full path on the server, with the server's separator. */
    @Override
    public String getFullName() {
        return mFolder.getFullName();
    }

    /** The server's LIST attributes of the folder, lower case (for example "\\sent"). */
    @Override
    public List<String> getAttributes() {
        // A failure to read the attributes gives an empty list rather than an error.
        try {
            String[] attrs = mFolder.getAttributes();
            List<String> result = new ArrayList<String>();
            if (attrs != null) {
                for (String attr : attrs) {
                    result.add(attr.toLowerCase(Locale.US));
                }
            }
            return result;
        } catch (javax.mail.MessagingException e) {
            return Collections.emptyList();
        }
    }

    @Override
    public void open(OpenMode mode) throws MessagingException {
        try {
            int wanted = mode == OpenMode.READ_ONLY ? javax.mail.Folder.READ_ONLY : javax.mail.Folder.READ_WRITE;
            if (mFolder.isOpen()) {
                // A folder already open read-write also serves a read-only request; only a
                // read-only folder asked for read-write is closed and reopened. close(false) keeps
                // messages marked deleted from being expunged.
                if (mFolder.getMode() == wanted || wanted == javax.mail.Folder.READ_ONLY) {
                    return;
                }
                mFolder.close(false);
            }
            mFolder.open(wanted);
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    @Override
    public void close() {
        try {
            // Closing a folder that is not open does nothing, and close errors are swallowed, so
            // this can be called during cleanup.
            if (mFolder.isOpen()) {
                mFolder.close(false);
            }
        } catch (javax.mail.MessagingException ignored) {
        }
    }

    @Override
    public boolean exists() throws MessagingException {
        try {
            return mFolder.exists();
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    @Override
    public boolean create(FolderType type) throws MessagingException {
        try {
            return mFolder.create(type == FolderType.HOLDS_FOLDERS ? javax.mail.Folder.HOLDS_FOLDERS
                    : javax.mail.Folder.HOLDS_MESSAGES);
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    @Override
    public Message getMessage(String uid) throws MessagingException {
        open(OpenMode.READ_WRITE);
        try {
            // The uid must be a decimal number; otherwise Long.parseLong throws
            // NumberFormatException, which is not converted. The result is null when no message
            // has that UID.
            javax.mail.Message message = mFolder.getMessageByUID(Long.parseLong(uid));
            return message == null ? null : wrap(message);
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    @Override
    public int getMessageCount() throws MessagingException {
        try {
            return mFolder.getMessageCount();
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    /** The UIDs above this one, oldest first. */
    public Message[] getMessagesSinceUid(long uid) throws MessagingException {
        open(OpenMode.READ_WRITE);
        try {
            // The range starts one past the given uid, so passing the last seen UID returns only
            // newer mail; for example, uid 41 asks for 42:*.
            javax.mail.Message[] messages = mFolder.getMessagesByUID(uid + 1, UIDFolder.LASTUID);
            List<Message> result = new ArrayList<Message>();
            for (javax.mail.Message message : messages) {
                // A range "n:*" always includes the newest message, even when its uid is lower.
                if (message != null && mFolder.getUID(message) > uid) {
                    result.add(wrap(message));
                }
            }
            return result.toArray(new Message[0]);
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    @Override
    public Message[] getMessages(int start, int end, MessageCallback listener) throws MessagingException {
        return getMessages(start, end, 0, listener);
    }

    /**
     * Messages by sequence number start..end (1-based, inclusive), at most limit of the newest when
     * limit is above 0.
     */
    @Override
    public Message[] getMessages(int start, int end, int limit, MessageCallback listener) throws MessagingException {
        // A start below 1 is raised to 1 and an end past the count is cut to the count. For
        // example, start 1, end 100, count 50 and limit 20 give last 50 and first 1; since 50
        // messages exceed the limit of 20, first becomes 31, and messages 31..50 are returned. An
        // empty folder gives an empty array.
        open(OpenMode.READ_WRITE);
        try {
            int count = mFolder.getMessageCount();
            int last = Math.min(end, count);
            int first = Math.max(1, start);
            if (limit > 0 && last - first + 1 > limit) {
                first = last - limit + 1;
            }
            if (last < first) {
                return new Message[0];
            }
            javax.mail.Message[] messages = mFolder.getMessages(first, last);
            javax.mail.FetchProfile fp = new javax.mail.FetchProfile();
            fp.add(javax.mail.FetchProfile.Item.ENVELOPE);
            fp.add(javax.mail.FetchProfile.Item.FLAGS);
            fp.add(javax.mail.FetchProfile.Item.CONTENT_INFO);
            fp.add(UIDFolder.FetchProfileItem.UID);
            // One batched fetch loads envelope, flags, content info and UID for all messages, so
            // the getUID and wrap calls below can use the data already fetched.
            mFolder.fetch(messages, fp);
            Message[] result = new Message[messages.length];
            // The listener gets messageStarted and then messageFinished for each message in order,
            // with its index and the batch size, and finally one messagesFinished with the whole
            // list.
            for (int i = 0; i < messages.length; i++) {
                if (listener != null) {
                    listener.messageStarted(String.valueOf(mFolder.getUID(messages[i])), i, messages.length);
                }
                result[i] = wrap(messages[i]);
                if (listener != null) {
                    listener.messageFinished(result[i], i, messages.length);
                }
            }
            if (listener != null) {
                listener.messagesFinished(Arrays.asList(result), messages.length, messages.length);
            }
            return result;
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    @Override
    public void fetch(Message[] messages, FetchProfile fp, MessageCallback listener) throws MessagingException {
        open(OpenMode.READ_WRITE);
        try {
            javax.mail.Message[] server = toServerMessages(messages);
            javax.mail.FetchProfile profile = new javax.mail.FetchProfile();
            profile.add(javax.mail.FetchProfile.Item.ENVELOPE);
            profile.add(javax.mail.FetchProfile.Item.FLAGS);
            profile.add(javax.mail.FetchProfile.Item.CONTENT_INFO);
            mFolder.fetch(server, profile);
            if (listener != null) {
                for (int i = 0; i < messages.length; i++) {
                    listener.messageFinished(messages[i], i, messages.length);
                }
            }
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    @Override
    public void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException {
        open(OpenMode.READ_WRITE);
        try {
            Flags serverFlags = toServerFlags(flags);
            // Local flags change only after the server call returns, so a failure leaves them as
            // they were.
            mFolder.setFlags(toServerMessages(messages), serverFlags, value);
            for (Message message : messages) {
                for (Flag flag : flags) {
                    message.setFlag(flag, value);
                }
            }
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    /** Sets or clears the flags on the messages of these uids. */
    public void setFlags(List<Long> uids, Flag[] flags, boolean value) throws MessagingException {
        open(OpenMode.READ_WRITE);
        try {
            javax.mail.Message[] messages = messagesByUids(uids);
            // The array is empty when none of the uids exist, and then the server call is skipped.
            if (messages.length > 0) {
                mFolder.setFlags(messages, toServerFlags(flags), value);
            }
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    @Override
    public void appendMessages(Message[] messages) throws MessagingException {
        // The folder is not opened here, because javax.mail's appendMessages does not need an open
        // folder. saveChanges fills in MIME headers such as Message-ID before upload. A single
        // non-MIME message stops the whole batch before anything is appended.
        try {
            javax.mail.Message[] server = new javax.mail.Message[messages.length];
            for (int i = 0; i < messages.length; i++) {
                if (!(messages[i] instanceof MimeMessage)) {
                    throw new MessagingException(SDKError.ILLEGAL_ARGUMENT_ERROR, "not a MIME message");
                }
                javax.mail.internet.MimeMessage mime = ((MimeMessage) messages[i]).toMimeMessage();
                mime.saveChanges();
                server[i] = mime;
            }
            mFolder.appendMessages(server);
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    /** Copies the messages of these uids to the destination folder, then removes them here. */
    public void moveMessages(List<Long> uids, ImapFolder destination) throws MessagingException {
        open(OpenMode.READ_WRITE);
        try {
            javax.mail.Message[] messages = messagesByUids(uids);
            if (messages.length == 0) {
                return;
            }
            // The copy comes first, so a failed copy throws before anything is marked deleted.
            // Expunging with this array removes only these messages, not others that are marked
            // deleted.
            mFolder.copyMessages(messages, destination.mFolder);
            mFolder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
            mFolder.expunge(messages);
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    /** Marks the messages of these uids deleted and expunges them. */
    public void deleteMessages(List<Long> uids) throws MessagingException {
        open(OpenMode.READ_WRITE);
        try {
            javax.mail.Message[] messages = messagesByUids(uids);
            if (messages.length == 0) {
                return;
            }
            mFolder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
            mFolder.expunge(messages);
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    @Override
    public void copyMessages(Message[] msgs, Folder folder) throws MessagingException {
        // A destination that is not an ImapFolder is ignored without an error.
        if (!(folder instanceof ImapFolder)) {
            return;
        }
        open(OpenMode.READ_WRITE);
        try {
            mFolder.copyMessages(toServerMessages(msgs), ((ImapFolder) folder).mFolder);
        } catch (javax.mail.MessagingException e) {
            throw MailSessions.convert(e, true);
        }
    }

    /**
     * A null list, null entries and UIDs with no message are skipped, so the result can be shorter
     * than the input; its order follows the list.
     */
    private javax.mail.Message[] messagesByUids(List<Long> uids) throws javax.mail.MessagingException {
        List<javax.mail.Message> result = new ArrayList<javax.mail.Message>();
        if (uids != null) {
            for (Long uid : uids) {
                if (uid == null) {
                    continue;
                }
                javax.mail.Message message = mFolder.getMessageByUID(uid);
                if (message != null) {
                    result.add(message);
                }
            }
        }
        return result.toArray(new javax.mail.Message[0]);
    }

    private javax.mail.Message[] toServerMessages(Message[] messages) throws javax.mail.MessagingException {
        List<Long> uids = new ArrayList<Long>();
        for (Message message : messages) {
            // Each uid must parse as a long; a NumberFormatException here is not a javax.mail
            // exception and passes through unconverted.
            uids.add(Long.parseLong(message.getUid()));
        }
        return messagesByUids(uids);
    }

    /**
     * Maps each Flag to the matching IMAP system flag; an empty array gives empty Flags.
     */
    private static Flags toServerFlags(Flag[] flags) {
        Flags result = new Flags();
        for (Flag flag : flags) {
            switch (flag) {
                case SEEN:
                    result.add(Flags.Flag.SEEN);
                    break;
                case FLAGGED:
                    result.add(Flags.Flag.FLAGGED);
                    break;
                case DELETED:
                    result.add(Flags.Flag.DELETED);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    private ImapMessage wrap(javax.mail.Message message) throws javax.mail.MessagingException {
        // Messages from an IMAPFolder are IMAPMessage, a MimeMessage subclass, and the cast relies
        // on that; the UID is read through the server folder.
        return new ImapMessage(this, mFolder.getUID(message), (javax.mail.internet.MimeMessage) message);
    }

    ImapStore getStore() {
        return mStore;
    }
}
