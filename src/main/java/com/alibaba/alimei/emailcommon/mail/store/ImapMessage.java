package com.alibaba.alimei.emailcommon.mail.store;

import com.alibaba.alimei.emailcommon.internet.MimeMessage;
import com.alibaba.alimei.emailcommon.mail.Flag;

import javax.mail.Flags;

/**
 * A message of an IMAP folder: uid, flags, size and dates come from the server; headers and parts
 * are read through the javax.mail IMAP message while its folder is open.
 */
public class ImapMessage extends MimeMessage {

    private final javax.mail.internet.MimeMessage mServerMessage;

    ImapMessage(ImapFolder folder, long uid, javax.mail.internet.MimeMessage message) throws javax.mail.MessagingException {
        super(String.valueOf(uid), message);
        this.mServerMessage = message;
        this.folder = folder;
        this.size = message.getSize();
        this.date = message.getSentDate();
        this.internalDate = message.getReceivedDate();
        Flags flags = message.getFlags();
        if (flags.contains(Flags.Flag.SEEN)) {
            this.flags.add(Flag.SEEN);
        }
        if (flags.contains(Flags.Flag.FLAGGED)) {
            this.flags.add(Flag.FLAGGED);
        }
        if (flags.contains(Flags.Flag.DELETED)) {
            this.flags.add(Flag.DELETED);
        }
    }

    public javax.mail.internet.MimeMessage getServerMessage() {
        return mServerMessage;
    }

    public long getUidValue() {
        return Long.parseLong(getUid());
    }
}
