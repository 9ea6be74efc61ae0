/*
 * Saves Mailbox and Message entities into the email database built from MailConfigure's configs.
 * It then changes mails only through Update and Delete on the Message table, and rereads each
 * folder to compare its unread, favorite and message counts. After a folder is created the test
 * never writes its row, so every count change it checks comes from the mail writes.
 */
package com.alibaba.alimei.sdk.db.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * EmailProvider.db as MailConfigure builds it: a folder's unread, starred and total counts (what
 * the mail list and the folder drawer show) follow its mails as they arrive, are read, starred,
 * moved and deleted, and a deleted mail takes its attachments with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class MailConfigureTest {

    private static final String DB = MailConfigure.DATABASE_EMAIL;

    /**
     * Keeps the id save() returns, so mails can point at the folder through mMailboxKey.
     */
    private static Mailbox folder(String serverId, int type) {
        Mailbox mailbox = new Mailbox();
        mailbox.mAccountKey = 1L;
        mailbox.mServerId = serverId;
        mailbox.mType = type;
        mailbox.mId = mailbox.save();
        return mailbox;
    }

    private static Message mail(Mailbox folder, String serverId, boolean read, boolean starred) {
        Message message = new Message();
        message.mAccountKey = 1L;
        message.mMailboxKey = folder.mId;
        message.mServerId = serverId;
        message.mFlagRead = read;
        message.mFlagFavorite = starred;
        message.mId = message.save();
        return message;
    }

    /**
     * Reads the row again by _id, because the Mailbox object in hand does not change when the
     * stored counts do.
     */
    private static Mailbox reload(Mailbox folder) {
        Select select = new Select(Mailbox.class, DB, "Mailbox");
        select.columnAnd("_id", folder.mId);
        return (Mailbox) select.executeSingle();
    }

    private static void assertCounts(Mailbox folder, int unread, int starred, int total) {
        Mailbox stored = reload(folder);
        assertEquals("unread", unread, stored.mUnreadCount);
        assertEquals("starred", starred, stored.mFavoriteCount);
        assertEquals("total", total, stored.messageCount);
    }

    /**
     * Requiring exactly one changed row makes a wrong id fail here rather than show up later as
     * wrong counts.
     */
    private static void set(Message message, String column, Object value) {
        Update update = new Update(Message.class, DB, "Message");
        update.addUpdateColumn(column, value);
        update.columnAnd("_id", message.mId);
        assertEquals(1, update.execute());
    }

    @Test
    public void folderCountsFollowItsMails() {
        // Must run before the first save, which writes through the databases registered here.
        AlimeiOrm.initialize(RuntimeEnvironment.getApplication(), MailConfigure.getDatabaseConfigs());
        Mailbox inbox = folder("2", 0);
        Mailbox trash = folder("6", 6);

        Message unread = mail(inbox, "m1", false, true);
        Message read = mail(inbox, "m2", true, false);
        assertCounts(inbox, 1, 1, 2);

        set(unread, "flagRead", true);
        assertCounts(inbox, 0, 1, 2);
        set(unread, "flagRead", false);
        set(read, "flagFavorite", true);
        // m1 is unread again and m2 is now starred: unread 1, starred 2, total 2.
        assertCounts(inbox, 1, 2, 2);

        // Moving the unread, starred mail to the trash moves its counts with it.
        set(unread, "mailboxKey", trash.mId);
        // m1 was unread and starred, so the inbox keeps only m2 (read, starred: 0, 1, 1), and the
        // trash gains 1, 1, 1.
        assertCounts(inbox, 0, 1, 1);
        assertCounts(trash, 1, 1, 1);

        Attachment attachment = new Attachment();
        attachment.mMessageKey = unread.mId;
        attachment.mAccountKey = 1L;
        attachment.save();

        assertNotNull(attachmentOf(unread));

        Delete delete = new Delete(Message.class, DB, "Message");
        delete.columnAnd("_id", unread.mId);
        delete.execute();
        // Deleting m1 clears the trash's counts and removes the attachment saved for it, with no
        // separate delete.
        assertCounts(trash, 0, 0, 0);
        assertNull(attachmentOf(unread));
    }

    private static Attachment attachmentOf(Message message) {
        Select select = new Select(Attachment.class, DB, "Attachment");
        select.columnAnd("messageKey", message.mId);
        return (Attachment) select.executeSingle();
    }
}
