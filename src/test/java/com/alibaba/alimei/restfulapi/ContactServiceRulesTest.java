/*
 * Setup creates two accounts, logs the client in as ALICE and takes that account's contact
 * service; the second account exists only so the search has an organisation member to find. The
 * sync and update helpers wrap the asynchronous contact calls in a Recorder, read its result
 * straight away and fail on any service exception. Tests seed contacts directly into the server
 * store, change them through the client, and then check both the sync answer and the store's own
 * view, such as the blacklist.
 */
package com.alibaba.alimei.restfulapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.alimei.restfulapi.data.contact.BlackContact;
import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.response.data.SearchContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBlackContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcContactService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import standin.mailserver.MailStandInServer;

/**
 * The contact data path of the REST client against the stand-in server: a first
 * sync gives every contact as added, an update answers one result per contact with its server
 * id, and the next sync from the returned key splits the changes into added, changed and
 * deleted; the blacklist is changed as contacts of folder type 16; a search merges organisation
 * members and personal contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class ContactServiceRulesTest {

    private static final String ALICE = "alice@example.com";

    private MailStandInServer server;
    private RpcContactService service;

    @Before
    public void setUp() throws Exception {
        server = MailStandInServer.start(0);
        server.store().addAccount(ALICE, "alice-pass", "Alice");
        server.store().addAccount("bob@example.com", "bob-pass", "Bob Stone");
        StandInRestClient.login(server, ALICE, "alice-pass");
        service = AlimeiResfulApi.getContactService(ALICE, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SyncContactResult sync(String syncKey) {
        StandInRestClient.Recorder<SyncContactResult> r = new StandInRestClient.Recorder<SyncContactResult>() {
        };
        // A page size of 50 is far above the three contacts any test creates, so one sync returns
        // every change.
        service.syncContacts(syncKey, 50, r);
        assertNull(r.result.serviceException);
        assertNotNull(r.result.value);
        return r.result.value;
    }

    private ContactsUpdateResult update(ContactItem... items) {
        StandInRestClient.Recorder<ContactsUpdateResult> r = new StandInRestClient.Recorder<ContactsUpdateResult>() {
        };
        service.syncUpdateContacts(Arrays.asList(items), r);
        assertNull(r.result.serviceException);
        return r.result.value;
    }

    /**
     * folderType 0 marks an ordinary contact and 16 a blacklist entry; by the assertions, action 1
     * adds, 2 changes and 3 deletes.
     */
    private static ContactItem contact(int action, String itemId, String name, String email, int folderType) {
        ContactItem item = new ContactItem();
        item.setAction(action);
        item.setItemId(itemId);
        item.setName(name);
        item.setEmail(email);
        item.setFolderType(folderType);
        return item;
    }

    @Test
    public void syncFromTheReturnedKeySplitsAddedChangedAndDeleted() {
        // addContact returns the server ids that the batch below uses to rename one contact and
        // delete the other.
        String carolId = server.store().contacts().addContact(ALICE, "Carol Jones", "carol@partner.org", null);
        String daveId = server.store().contacts().addContact(ALICE, "Dave", "dave@partner.org", null);

        SyncContactResult first = sync("0");
        assertEquals(2, first.getAddedContacts().size());
        assertEquals("Carol Jones", first.getAddedContacts().get(0).getName());

        // The add answers batch code 200, and the item's result carries the new id and a pinyin
        // form of the name, here lower-cased with the space dropped ("Eve Adams" to "eveadams").
        ContactsUpdateResult added = update(contact(1, null, "Eve Adams", "eve@partner.org", 0));
        assertEquals(200, added.getResultCode());
        String eveId = added.getContactsResult().get(0).getItemId();
        assertNotNull(eveId);
        assertEquals("eveadams", added.getContactsResult().get(0).getNameInPinyin());
        // The change and the delete go in one batch; their results are not checked, because the
        // next sync shows their effect.
        update(contact(2, carolId, "Carol Smith", "carol@partner.org", 0), contact(3, daveId, null, null, 0));

        // From the first key, the sync reports only what happened since: one added contact, one
        // renamed and one deleted.
        SyncContactResult next = sync(first.getSyncKey());
        assertEquals(1, next.getAddedContacts().size());
        assertEquals(eveId, next.getAddedContacts().get(0).getItemId());
        assertEquals(1, next.getChangedContacts().size());
        assertEquals("Carol Smith", next.getChangedContacts().get(0).getName());
        assertEquals(1, next.getDeleteContacts().size());
        assertEquals(daveId, next.getDeleteContacts().get(0).getItemId());
        // A count of 0 from the newest key shows nothing is pending.
        assertEquals(0, sync(next.getSyncKey()).getCount());
    }

    @Test
    public void blacklistIsAddedAndRemovedAsContactsOfFolderType16() {
        // For a blacklist entry, the address is also passed as the itemId of the add.
        update(contact(1, "spam@bad.org", null, "spam@bad.org", 16));
        StandInRestClient.Recorder<SyncBlackContactResult> r = new StandInRestClient.Recorder<SyncBlackContactResult>() {
        };
        // Blacklist entries have their own sync, which also starts from key "0".
        service.syncBlackContact("0", 50, r);
        SyncBlackContactResult black = r.result.value;
        assertEquals(1, black.getAddedBlackContacts().size());
        BlackContact entry = black.getAddedBlackContacts().get(0);
        assertEquals("spam@bad.org", entry.getEmail());
        // The store's own blacklist holds the address, so the entry reached the server and not
        // only the sync answer.
        assertEquals(Collections.singletonList("spam@bad.org"), server.store().contacts().blacklistOf(ALICE));

        // The removal uses the itemId that the blacklist sync returned, with action 3 and folder
        // type 16 again.
        update(contact(3, entry.getItemId(), null, "spam@bad.org", 16));
        StandInRestClient.Recorder<SyncBlackContactResult> again = new StandInRestClient.Recorder<SyncBlackContactResult>() {
        };
        // From the key of the first blacklist sync, only the removal is reported.
        service.syncBlackContact(black.getSyncKey(), 50, again);
        assertEquals(1, again.result.value.getDeleteBlackContacts().size());
        assertTrue(server.store().contacts().blacklistOf(ALICE).isEmpty());
    }

    @Test
    public void searchFindsOrganisationMembersAndPersonalContacts() {
        server.store().contacts().addContact(ALICE, "Bobby Tables", "bobby@partner.org", null);

        StandInRestClient.Recorder<SearchContactResult> r = new StandInRestClient.Recorder<SearchContactResult>() {
        };
        service.searchContacts("bob", 0, 20, r);

        SearchContactResult found = r.result.value;
        // The answer keeps the two sources apart: organisation members are in getContactList, and
        // personal contacts are in getNewPersonalContactList.
        assertEquals(1, found.getContactList().size());
        assertEquals("bob@example.com", found.getContactList().get(0).getEmail());
        assertEquals(1, found.getNewPersonalContactList().size());
        assertEquals("bobby@partner.org", found.getNewPersonalContactList().get(0).getEmail());
    }
}
