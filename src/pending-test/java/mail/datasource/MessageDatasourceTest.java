/*
 * Robolectric tests run MailDataService, taken from the framework datasource center, against a
 * freshly initialized database. setUp saves an inbox with server id "2" and type 0 and a trash
 * folder with server id "6" and type 6, both under account 1. Each test first feeds mails in
 * through syncInbox. It then calls the list, read, tag, delete or body methods and checks the
 * stored state through the query methods.
 */
package mail.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.sdk.db.mail.MailConfigure;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.mail.api.MailDataService;

/**
 * The mail store the facades and the IMAP/EAS tasks share (MailDataService): a folder sync lands
 * in EmailProvider.db and reads back as the folder's list, read and tag changes are kept and
 * queued for the server, and a delete goes to the trash or away depending on the setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDatasourceTest {

    private static final long ACCOUNT = 1L;
    private static final String NAME = "user@example.com";

    private MailDataService store;
    private Mailbox inbox;
    private Mailbox trash;

    /**
     * The id returned by save() becomes mId, and every test passes that row id as the folder key.
     */
    private static Mailbox folder(String serverId, int type) {
        Mailbox mailbox = new Mailbox();
        mailbox.mAccountKey = ACCOUNT;
        mailbox.mServerId = serverId;
        mailbox.mType = type;
        mailbox.mId = mailbox.save();
        return mailbox;
    }

    /**
     * Every mail gets action 1 and folder id "2", the inbox's server id. Only the item id,
     * subject, date and read flag differ between mails.
     */
    private static Mail mail(String itemId, String subject, long date, boolean read) {
        Mail mail = new Mail();
        mail.setItemId(itemId);
        mail.setAction(1);
        mail.folderId = "2";
        mail.subject = subject;
        mail.date = date;
        mail.read = read;
        return mail;
    }

    @Before
    public void setUp() {
        // The ORM must be initialized before the datasource is fetched and before folder() saves
        // any rows.
        AlimeiOrm.initialize(RuntimeEnvironment.getApplication(), MailConfigure.getDatabaseConfigs());
        store = FrameworkDatasourceCenter.getInstance().getDatasourceInstance(MessageDatasource.class);
        inbox = folder("2", 0);
        trash = folder("6", 6);
    }

    /**
     * Always syncs into the inbox under sync key "key-1", with the remaining flags and arguments
     * fixed, so every test starts from the same sync path.
     */
    private void syncInbox(Mail... mails) {
        SyncMailResult result = new SyncMailResult();
        result.setSyncKey("key-1");
        result.setMails(new ArrayList<Mail>(Arrays.asList(mails)));
        store.syncMailGroup(ACCOUNT, NAME, inbox.mId, false, true, result, true, false, false, 0, null);
    }

    @Test
    public void syncedMailsReadBackAsTheFolderList() {
        // Dates 1000 and 2000 make m2 the newer mail. So the snippet list starts with m2, while
        // getMessage returns the oldest mail, m1.
        syncInbox(mail("m1", "older", 1000L, true), mail("m2", "newer", 2000L, false));

        List<MailSnippetModel> list = store.queryMailSnippetList(ACCOUNT, inbox.mId, 20);
        assertEquals(2, list.size());
        assertEquals("newest first", "m2", list.get(0).serverId);
        assertEquals("the paging anchor is the oldest mail", "m1", store.getMessage(ACCOUNT, inbox.mId).mServerId);
        // The order of folder ids is not part of the contract, so a sorted copy is compared.
        assertEquals(Arrays.asList("m1", "m2"), sorted(store.getFolderMailIds(ACCOUNT, inbox.mId)));
        assertNotNull(store.queryMailDetailByServerId(ACCOUNT, "m2"));
        assertNull(store.queryMailDetailByServerId(ACCOUNT, "unknown"));
    }

    @Test
    public void readChangeIsStoredAndCountedPerFolder() {
        // Both mails arrive unread, so the inbox count starts at 2. Marking m1 read brings it to
        // 1.
        syncInbox(mail("m1", "a", 1000L, false), mail("m2", "b", 2000L, false));
        assertEquals(2, store.queryFolderUnreadCount(ACCOUNT, inbox.mId, null));

        store.changeMailReadStatus(ACCOUNT, NAME, true, "m1");

        assertTrue(store.getMailSnippet(ACCOUNT, "m1").isRead);
        assertEquals(1, store.queryFolderUnreadCount(ACCOUNT, inbox.mId, null));
    }

    @Test
    public void tagChangesAreKeptAndQueuedForTheServer() {
        syncInbox(mail("m1", "a", 1000L, true));

        // updateMailRecipients attaches tag "work" to m1 and queues one server change.
        // updateMailAddresses then removes the tag, and the second change merges into the same
        // queued entry rather than adding a second one.
        store.updateMailRecipients(ACCOUNT, NAME, Collections.singletonList("m1"), Collections.singletonList("work"));

        assertTrue(store.hasLocalTagMail(ACCOUNT, "work"));
        List<MessageSync> pending = store.getPendingMessageSyncs(ACCOUNT);
        assertEquals(1, pending.size());
        assertEquals("m1", pending.get(0).itemId);

        store.updateMailAddresses(ACCOUNT, NAME, Collections.singletonList("m1"), Collections.singletonList("work"));
        assertFalse(store.hasLocalTagMail(ACCOUNT, "work"));
        assertEquals("one queued change a mail", 1, store.getPendingMessageSyncs(ACCOUNT).size());
    }

    @Test
    public void deleteMovesToTrashOnlyWhenAsked() {
        syncInbox(mail("m1", "a", 1000L, true), mail("m2", "b", 2000L, true));

        // With true, m1's mailbox key becomes the trash id. With false, m2 leaves the inbox but
        // does not appear in trash, so both folders end up with m1 as their only possible entry.
        store.forwardMail(ACCOUNT, NAME, trash.mId, trash.mServerId, true, "m1");
        Message moved = store.queryMessageByServerId(ACCOUNT, "m1");
        assertEquals(trash.mId, moved.mMailboxKey);

        store.forwardMail(ACCOUNT, NAME, trash.mId, trash.mServerId, false, "m2");
        assertEquals(Collections.singletonList("m1"), store.getFolderMailIds(ACCOUNT, trash.mId));
        assertTrue(store.getFolderMailIds(ACCOUNT, inbox.mId).isEmpty());
    }

    @Test
    public void bodyWritesReplaceTheStoredBody() {
        syncInbox(mail("m1", "a", 1000L, true));

        // Two successive writes leave only the second. Per the final assertion, getMailSubject
        // also returns the stored HTML.
        store.updateMailBody(ACCOUNT, "m1", "<p>one</p>", "one");
        store.updateMailBody(ACCOUNT, "m1", "<p>two</p>", "two");

        assertEquals("<p>two</p>", store.getMailBody(ACCOUNT, "m1").mHtmlContent);
        assertEquals("<p>two</p>", store.getMailSubject(ACCOUNT, "m1"));
    }

    /**
     * Sorts a copy, so the caller's list is left unchanged.
     */
    private static List<String> sorted(List<String> values) {
        List<String> copy = new ArrayList<String>(values);
        Collections.sort(copy);
        return copy;
    }
}
