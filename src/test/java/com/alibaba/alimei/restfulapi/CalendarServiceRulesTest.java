/*
 * Each test starts a fresh MailStandInServer with one account, logs the REST client in as that
 * account and takes its calendar service, and tearDown stops the server so no events carry over
 * between tests. The sync and update helpers wrap the asynchronous calls in a Recorder and fail
 * the test on any service exception, so the test body works with plain result objects. The one
 * test seeds two events in the server store, syncs from key "0", sends a batch of four items,
 * syncs from the first key and finally syncs once more from the newest key.
 */
package com.alibaba.alimei.restfulapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.data.calendar.Event;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.CalendarsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCalendarService;
import com.google.gson.JsonObject;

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
 * The calendar data path of the REST client against the stand-in server: a first sync
 * gives every calendar item as added, an update answers one result per item in the order sent
 * (a new item gets its server id, an unknown one fails with 1202 and changes nothing), and the
 * next sync from the returned key splits the changes into added, changed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class CalendarServiceRulesTest {

    private static final String ALICE = "alice@example.com";

    private MailStandInServer server;
    private RpcCalendarService service;

    @Before
    public void setUp() throws Exception {
        server = MailStandInServer.start(0);
        server.store().addAccount(ALICE, "alice-pass", "Alice");
        StandInRestClient.login(server, ALICE, "alice-pass");
        service = AlimeiResfulApi.getCalendarService(ALICE, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads r.result straight after syncCalendar, so it relies on the callback having run before
     * the call returns; a service exception or a missing value fails the test here.
     */
    private SyncCalendarResult sync(String syncKey) {
        StandInRestClient.Recorder<SyncCalendarResult> r = new StandInRestClient.Recorder<SyncCalendarResult>() {
        };
        service.syncCalendar(syncKey, r);
        assertNull(r.result.serviceException);
        assertNotNull(r.result.value);
        return r.result.value;
    }

    /**
     * Sends all items in one batch; unlike sync it lets a null value through, and the caller
     * checks each item's result.
     */
    private CalendarsUpdateResult update(Calendar... items) {
        StandInRestClient.Recorder<CalendarsUpdateResult> r = new StandInRestClient.Recorder<CalendarsUpdateResult>() {
        };
        service.syncUpdateCalendar(Arrays.asList(items), r);
        assertNull(r.result.serviceException);
        return r.result.value;
    }

    /**
     * Builds one item holding a single one-hour event, ending at start plus 3 600 000 ms; by the
     * assertions below, action 1 adds (with a null itemId), 2 changes and 3 deletes.
     */
    private static Calendar item(int action, String itemId, String subject, long start) {
        Event event = new Event();
        event.subject = subject;
        event.startTime = start;
        event.endTime = start + 3600_000L;
        Calendar calendar = new Calendar();
        calendar.setAction(action);
        calendar.setItemId(itemId);
        calendar.setMethod("PUBLISH");
        calendar.setEvent(Collections.singletonList(event));
        return calendar;
    }

    @Test
    public void syncFromTheReturnedKeySplitsAddedChangedAndDeleted() {
        JsonObject review = new JsonObject();
        review.addProperty("subject", "Release review");
        review.addProperty("hour", 14);
        // The server ids of the seeded events are kept so the batch below can change one and
        // delete the other.
        String reviewId = server.store().calendar().addEvent(ALICE, review);
        JsonObject sync = new JsonObject();
        sync.addProperty("subject", "Team sync");
        String syncId = server.store().calendar().addEvent(ALICE, sync);

        // Key "0" asks for everything, so both seeded events come back as added, in the order they
        // were stored.
        SyncCalendarResult first = sync("0");
        assertEquals(2, first.getAddedCalendars().size());
        assertEquals("Release review", first.getAddedCalendars().get(0).getEvent().get(0).subject);

        long start = System.currentTimeMillis();
        // Results come back in the order sent: index 0 is the new Planning item, 1 the unknown id,
        // 2 the moved review and 3 the deletion, whose code is not checked.
        CalendarsUpdateResult result = update(item(1, null, "Planning", start), item(2, "no-such-item", "Lost", start),
                item(2, reviewId, "Release review (moved)", start), item(3, syncId, null, start));
        assertEquals(4, result.getCalendarsResult().size());
        assertEquals(200, result.getCalendarsResult().get(0).getResultCode());
        String planningId = result.getCalendarsResult().get(0).getItemId();
        assertNotNull(planningId);
        assertEquals(1202, result.getCalendarsResult().get(1).getResultCode());
        assertEquals(200, result.getCalendarsResult().get(2).getResultCode());

        // Syncing from the first key, not a newer one, reports everything since then: Planning
        // added, the review changed and the second event deleted; the failed item adds nothing.
        SyncCalendarResult next = sync(first.getSyncKey());
        assertEquals(1, next.getAddedCalendars().size());
        assertEquals(planningId, next.getAddedCalendars().get(0).getItemId());
        // The start time sent in the update comes back unchanged in the synced event.
        assertEquals(start, next.getAddedCalendars().get(0).getEvent().get(0).startTime);
        assertEquals(1, next.getChangedCalendars().size());
        assertEquals("Release review (moved)", next.getChangedCalendars().get(0).getEvent().get(0).subject);
        assertEquals(1, next.getDeletedCalendars().size());
        assertEquals(syncId, next.getDeletedCalendars().get(0).getItemId());
        // From the newest key nothing is left to report.
        assertEquals(0, sync(next.getSyncKey()).getCalendars().size());
    }
}
