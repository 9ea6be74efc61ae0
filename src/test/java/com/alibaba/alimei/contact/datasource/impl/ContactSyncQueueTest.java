/*
 * Tests ContactSyncDatasourceImpl against contacts2.db, which setUp initialises for a single
 * account. Each test queues contact or blacklist changes and reads back what is still pending,
 * either for one contact and type or through the waiting helper for a list of types. The tests
 * cover three cases: opposite requests cancelling each other, duplicate requests being collapsed,
 * and the failure count that drops a change from the queue.
 */
package com.alibaba.alimei.contact.datasource.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.sdk.db.contact.ContactConfigure;
import com.alibaba.alimei.sdk.db.contact.entry.ContactSync;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testhost.DroppedLogs;

import java.util.Arrays;
import java.util.List;

/**
 * The queue of contact changes waiting for the server, in contacts2.db: a new request
 * for a contact or a blacklisted address cancels the opposite one that still waits, each is
 * queued once, and a change that failed more than ContactSync.MAX_SYNC times is no longer
 * offered for upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class ContactSyncQueueTest {

    private static final long ACCOUNT = 3L;

    private ContactSyncDatasourceImpl queue;

    @Rule
    public final DroppedLogs logs = new DroppedLogs();

    @Before
    public void setUp() {
        AlimeiOrm.initialize(RuntimeEnvironment.getApplication(), ContactConfigure.getDatabaseConfigs());
        queue = new ContactSyncDatasourceImpl();
    }

    /**
     * Turns the given SyncType values into a list and returns every entry of those types still
     * queued for the account.
     */
    private List<ContactSync> waiting(Integer... types) {
        return queue.queryContactSync(ACCOUNT, Arrays.asList(types));
    }

    @Test
    public void addingAContactCancelsItsWaitingDeleteAndIsQueuedOnce() {
        // The delete carries the server id "srv-5", which the queued entry keeps as itemId
        // (checked at the end of the test).
        queue.saveDeleteContactSyncMessage(ACCOUNT, 5L, "srv-5");
        assertNotNull(queue.queryContactSync(ACCOUNT, 5L, ContactSync.SyncType.ContactDelete));

        queue.saveAddContactSyncMessage(ACCOUNT, 5L);
        // The repeated add is a duplicate; the size check below shows the queue keeps a single add
        // entry.
        queue.saveAddContactSyncMessage(ACCOUNT, 5L);

        assertNull(queue.queryContactSync(ACCOUNT, 5L, ContactSync.SyncType.ContactDelete));
        List<ContactSync> left = waiting(ContactSync.SyncType.ContactAddOrUpdate, ContactSync.SyncType.ContactDelete);
        assertEquals(1, left.size());
        assertEquals(ContactSync.SyncType.ContactAddOrUpdate, left.get(0).type);

        // A delete after the add replaces it, so the queue again holds one entry, now of delete
        // type.
        queue.saveDeleteContactSyncMessage(ACCOUNT, 5L, "srv-5");
        left = waiting(ContactSync.SyncType.ContactAddOrUpdate, ContactSync.SyncType.ContactDelete);
        assertEquals(1, left.size());
        assertEquals(ContactSync.SyncType.ContactDelete, left.get(0).type);
        assertEquals("srv-5", left.get(0).itemId);
    }

    @Test
    public void blacklistingAnAddressCancelsItsWaitingRemoval() {
        // Blacklist entries are keyed by address, with 0 as the contact id.
        queue.saveDeleteBlackContactSyncMessage(ACCOUNT, 0L, "spam@bad.org");
        queue.saveAddBlackContactSyncMessage(ACCOUNT, 0L, "spam@bad.org");
        queue.saveAddBlackContactSyncMessage(ACCOUNT, 0L, "other@bad.org");

        List<ContactSync> left = waiting(ContactSync.SyncType.ContactAddBlack, ContactSync.SyncType.ContactDeleteBlack);
        assertEquals(2, left.size());
        for (ContactSync sync : left) {
            assertEquals(ContactSync.SyncType.ContactAddBlack, sync.type);
        }
    }

    @Test
    public void aChangeThatKeepsFailingIsNoLongerOffered() {
        queue.saveAddContactSyncMessage(ACCOUNT, 9L);
        // Each failed result (false, third argument true) raises synccount by one; after MAX_SYNC
        // failures the entry is still queued with synccount equal to MAX_SYNC.
        for (int i = 0; i < ContactSync.MAX_SYNC; i++) {
            ContactSync sync = queue.queryContactSync(ACCOUNT, 9L, ContactSync.SyncType.ContactAddOrUpdate);
            queue.handleContactSyncResult(false, sync, true);
        }
        ContactSync last = queue.queryContactSync(ACCOUNT, 9L, ContactSync.SyncType.ContactAddOrUpdate);
        assertNotNull(last);
        assertEquals(ContactSync.MAX_SYNC, last.synccount);

        // The next failure, number MAX_SYNC + 1, removes the entry.
        queue.handleContactSyncResult(false, last, true);

        assertNull(queue.queryContactSync(ACCOUNT, 9L, ContactSync.SyncType.ContactAddOrUpdate));
        List<ContactSync> none = waiting(ContactSync.SyncType.ContactAddOrUpdate);
        // The query may return either null or an empty list; both are accepted.
        assertTrue(none == null || none.isEmpty());

        queue.saveAddContactSyncMessage(ACCOUNT, 10L);
        ContactSync done = queue.queryContactSync(ACCOUNT, 10L, ContactSync.SyncType.ContactAddOrUpdate);
        // A successful result removes the entry at once, without reaching the failure limit.
        queue.handleContactSyncResult(true, done, true);
        assertNull(queue.queryContactSync(ACCOUNT, 10L, ContactSync.SyncType.ContactAddOrUpdate));
    }
}
