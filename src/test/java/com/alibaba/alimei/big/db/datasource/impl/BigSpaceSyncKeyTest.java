package com.alibaba.alimei.big.db.datasource.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.alimei.big.db.BigConfigure;
import com.alibaba.alimei.big.model.SpaceModel;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.restfulapi.v2.response.SyncSpaceResult;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testhost.DroppedLogs;

/**
 * The spaces of almbig.db that the note, file and project syncs key on: the spaces of a
 * user-space sync (dataScope 0) and of a project-space sync (dataScope 1) are kept apart, each
 * business type (NOTE, FILE, PROJECT) keeps its own item and folder sync keys, and a repeated space
 * sync does not reset the keys already stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class BigSpaceSyncKeyTest {

    private static final long ACCOUNT = 5L;

    private SpaceDatasourceImpl spaces;

    @Rule
    public final DroppedLogs logs = new DroppedLogs();

    @Before
    public void setUp() {
        AlimeiOrm.initialize(RuntimeEnvironment.getApplication(), BigConfigure.getDatabaseConfigs());
        spaces = new SpaceDatasourceImpl();
    }

    private static SyncSpaceResult answer(String json) {
        return new Gson().fromJson(json, SyncSpaceResult.class);
    }

    @Test
    public void syncKeysStayPerSpaceKindAndBizType() {
        spaces.handleUserSpaceSyncResult(ACCOUNT, answer("{\"items\":["
                + "{\"id\":\"u-note\",\"action\":1,\"bizType\":\"NOTE\"},"
                + "{\"id\":\"u-file\",\"bizType\":\"FILE\"}]}"));
        spaces.handleProjectSpaceSyncResult(ACCOUNT, "p1", answer("{\"items\":["
                + "{\"id\":\"p1-note\",\"action\":1,\"bizType\":\"NOTE\"}]}"));

        SpaceModel userNotes = spaces.queryUserSpace(ACCOUNT, "NOTE");
        assertNotNull(userNotes);
        assertEquals("u-note", userNotes.spaceId);
        // a space without an action is stored as an add
        assertEquals("u-file", spaces.queryUserSpace(ACCOUNT, "FILE").spaceId);
        assertEquals("p1-note", spaces.queryProjectSpace(ACCOUNT, "p1", "NOTE").spaceId);
        assertNull(spaces.queryProjectSpace(ACCOUNT, "p2", "NOTE"));

        assertEquals(1, spaces.updateUserSpaceSyncKey(ACCOUNT, "NOTE", "note-key-1", false));
        assertEquals(1, spaces.updateUserSpaceSyncKey(ACCOUNT, "NOTE", "folder-key-1", true));
        assertEquals(1, spaces.updateProjectSpaceSyncKey(ACCOUNT, "p1", "NOTE", "p1-key-1", false));
        // no space of that type yet: nothing is written
        assertEquals(0, spaces.updateUserSpaceSyncKey(ACCOUNT, "PROJECT", "x", false));

        assertEquals("note-key-1", spaces.queryUserSpaceSyncKey(ACCOUNT, "NOTE"));
        assertNull(spaces.queryUserSpaceSyncKey(ACCOUNT, "FILE"));
        assertEquals("p1-key-1", spaces.queryProjectSpaceSyncKey(ACCOUNT, "p1", "NOTE"));
        assertEquals("folder-key-1", spaces.queryUserSpace(ACCOUNT, "NOTE").folderSyncKey);

        // the next space sync brings the same spaces again: the stored keys stay
        spaces.handleUserSpaceSyncResult(ACCOUNT, answer("{\"items\":["
                + "{\"id\":\"u-note\",\"action\":1,\"bizType\":\"NOTE\"}]}"));
        assertEquals("note-key-1", spaces.queryUserSpaceSyncKey(ACCOUNT, "NOTE"));
        // and the spaces are not stored twice
        assertEquals(2, spaces.queryAllUserSpaces(ACCOUNT).size());
    }
}
