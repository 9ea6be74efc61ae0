/*
 * Runs the note client end to end against a freshly started MailStandInServer that has one account
 * and NotesBook registered. setUp logs in, builds an RpcNoteService and stores the id of the NOTE
 * space in spaceId, which every helper then passes on. The helpers folder, sync and send each make
 * one call through a Recorder and read its outcome as soon as the call returns, so they depend on
 * the client finishing before it returns. The single test threads sync keys: each incremental sync
 * starts from the key the previous sync handed back.
 */
package com.alibaba.alimei.restfulapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.restfulapi.v2.data.FolderV2;
import com.alibaba.alimei.restfulapi.v2.data.Note;
import com.alibaba.alimei.restfulapi.v2.data.NoteResourceItem;
import com.alibaba.alimei.restfulapi.v2.data.Space;
import com.alibaba.alimei.restfulapi.v2.response.NoteUpdateResult;
import com.alibaba.alimei.restfulapi.v2.response.NoteUpdateResults;
import com.alibaba.alimei.restfulapi.v2.response.SyncFoldersResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncNoteResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncSpaceResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcNoteService;
import com.alibaba.alimei.restfulapi.v2.service.impl.RpcNoteServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import standin.mailserver.MailStandInServer;
import standin.mailserver.NotesBook;

/**
 * The notes' v2 sync against the stand-in server: the user spaces (dataScope 0) give the
 * NOTE space, its folders (11) the default notebook; a note sent up gets a server id and link id
 * (its image resource an id), a sync from "0" of that folder (21) lists it, a sync from the
 * returned key only what changed since (the edit, then the delete as action 3), a move takes it out
 * of the old folder's scope, and a sync from the last key is empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class NoteSyncRulesTest {

    /**
     * One account name serves the server store, the login and the service, so all three must
     * match.
     */
    private static final String ALICE = "alice@example.com";

    /**
     * A new server is started in setUp and stopped in tearDown, so no notes or folders carry over
     * between tests.
     */
    private MailStandInServer server;

    private RpcNoteService notes;

    /**
     * Set only in setUp; every helper sends it, so the helpers need setUp to have found a NOTE
     * space.
     */
    private String spaceId;

    @Before
    public void setUp() throws Exception {
        server = MailStandInServer.start(0);
        server.store().addAccount(ALICE, "alice-pass", "Alice");
        NotesBook.register(server);
        // Besides logging in, this initializes AlimeiResfulApi, so it has to come before
        // getAuthProvider on the next line.
        StandInRestClient.login(server, ALICE, "alice-pass");
        notes = new RpcNoteServiceImpl(AlimeiResfulApi.getAuthProvider(), false, ALICE);

        StandInRestClient.Recorder<SyncSpaceResult> spaces = new StandInRestClient.Recorder<SyncSpaceResult>() {
        };
        AlimeiResfulApi.getV2SyncService(ALICE, false).syncUserSpaces("0", 20, spaces);
        assertNull(spaces.result.serviceException);
        // The loop has no break, so if several spaces report NOTE, the last one is kept.
        for (Space space : spaces.result.value.getItems()) {
            if ("NOTE".equals(space.getBizType())) {
                spaceId = space.getId();
            }
        }
        assertNotNull(spaceId);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks a folder up by its display name. Each lookup lists the space's folders again from key
     * "0", taking at most 50. A name not found throws AssertionError, so the test fails at the
     * lookup itself.
     */
    private String folder(String name) {
        StandInRestClient.Recorder<SyncFoldersResult> r = new StandInRestClient.Recorder<SyncFoldersResult>() {
        };
        AlimeiResfulApi.getV2SyncService(ALICE, false).syncFolders("0", spaceId, 0, 50, r);
        for (FolderV2 folder : r.result.value.getItems()) {
            if (name.equals(folder.getName())) {
                return folder.getId();
            }
        }
        throw new AssertionError("no folder " + name);
    }

    /**
     * Fetches at most 50 changes of one folder since key and fails on either kind of exception.
     * The returned value's getSyncKey is the key for the next incremental sync.
     */
    private SyncNoteResult sync(String key, String folderId) {
        StandInRestClient.Recorder<SyncNoteResult> r = new StandInRestClient.Recorder<SyncNoteResult>() {
        };
        notes.syncNotes(key, spaceId, folderId, 50, r);
        assertNull(r.result.serviceException);
        assertNull(r.result.networkException);
        return r.result.value;
    }

    /**
     * Sends one note and returns the first item of the answer, which must report success. Whether
     * the server adds or edits depends on the note's id and linkId.
     */
    private NoteUpdateResult send(Note note) {
        StandInRestClient.Recorder<NoteUpdateResults> r = new StandInRestClient.Recorder<NoteUpdateResults>() {
        };
        notes.addorUpdateNote(spaceId, note, r);
        assertNull(r.result.serviceException);
        NoteUpdateResult result = r.result.value.getItems().get(0);
        assertTrue(result.isSuccess());
        return result;
    }

    @Test
    public void syncFromTheReturnedKeyGivesOnlyTheChangesOfTheFolder() {
        String notebook = folder("#default");
        String bin = folder("#recycle");

        Note note = new Note();
        // Action 1 is kept for the later edit too: the same Note object is sent again with its id
        // and linkId filled in.
        note.setAction(1);
        note.setFolderId(notebook);
        note.setSubject("Groceries");
        note.setBodyHtml("<p>milk</p>");
        // The server answer echoes contentId "img1" beside a new resource id, which the asserts
        // below check.
        NoteResourceItem image = new NoteResourceItem();
        image.contentId = "img1";
        image.tempUrl = "tmp/up-1";
        image.name = "milk.png";
        note.setResources(Collections.singletonList(image));
        NoteUpdateResult added = send(note);
        String noteId = added.getValue().getId();
        String linkId = added.getValue().getLinkId();
        assertNotNull(noteId);
        assertNotNull(linkId);
        assertNotNull(added.getValue().getResources().get(0).getId());
        assertEquals("img1", added.getValue().getResources().get(0).contentId);

        SyncNoteResult first = sync("0", notebook);
        assertEquals(1, first.getItems().size());
        assertEquals("Groceries", first.getItems().get(0).getSubject());
        assertEquals(linkId, first.getItems().get(0).getLinkId());
        // The same key "0" returns nothing for the recycle folder, which shows that syncs are
        // scoped per folder.
        assertEquals(0, sync("0", bin).getItems().size());

        // With the server's id and linkId set, the second send edits this note instead of adding a
        // second one, which is why the next sync still holds one item.
        note.setId(noteId);
        note.setLinkId(linkId);
        note.setSubject("Groceries and bread");
        send(note);
        // Starting from the first sync's key, only the edit appears, not the original add.
        SyncNoteResult edited = sync(first.getSyncKey(), notebook);
        assertEquals(1, edited.getItems().size());
        assertEquals("Groceries and bread", edited.getItems().get(0).getSubject());

        StandInRestClient.Recorder<NoteUpdateResults> move = new StandInRestClient.Recorder<NoteUpdateResults>() {
        };
        // Moves and deletes address the note by its linkId, not by its note id.
        notes.moveNotesFolder(spaceId, Collections.singletonList(linkId), bin, move);
        assertTrue(move.result.value.getItems().get(0).isSuccess());
        SyncNoteResult moved = sync(edited.getSyncKey(), bin);
        assertEquals(1, moved.getItems().size());
        // The same key that yields the moved note in the bin yields nothing for the notebook,
        // because the note has left that folder's scope.
        assertEquals(0, sync(edited.getSyncKey(), notebook).getItems().size());

        StandInRestClient.Recorder<NoteUpdateResults> delete = new StandInRestClient.Recorder<NoteUpdateResults>() {
        };
        notes.deleteNotes(spaceId, Collections.singletonList(linkId), delete);
        // Syncs from the key returned after the move, so the one item it returns is the delete.
        SyncNoteResult deleted = sync(moved.getSyncKey(), bin);
        assertEquals(1, deleted.getItems().size());
        assertEquals(3, deleted.getItems().get(0).getAction());
        // The key returned with the delete leads to an empty sync, because nothing changed after
        // it.
        assertEquals(0, sync(deleted.getSyncKey(), bin).getItems().size());
    }
}
