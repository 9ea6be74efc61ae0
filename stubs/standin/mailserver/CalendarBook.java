package standin.mailserver;

import static standin.mailserver.MailStore.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.mailserver.MailStore.Account;

/**
 * Stand-in part of the mail server (not the product's server): the accounts' calendars. Each
 * account's calendar items (an item: {"itemId", "method", "eventStatus", "event":[master event,
 * exceptions...]} in the client's own form) are kept with a change log, synced as the items folder
 * {@link #FOLDER} of the server's calendar type 8 (the client's local type 65), created, changed and deleted by items/update ("calendars"), answered
 * by /v3/calendar/status (an attendee's answer), /v3/calendar/foldercanmodify and the gateway's
 * /api/calendar/schedules (busy times of the named accounts). The data file may give events per
 * account under "calendar" (times relative to today, so a fresh start shows them this week).
 */
public final class CalendarBook {
    static final String FOLDER = "calendar";
    static final int FOLDER_TYPE = 8;
    private static final int ADDED = 1, CHANGED = 2, REMOVED = 3, ANSWERED = 7;
    private static final int DEFAULT_WINDOW = 100;

    private final MailStore store;
    private final Map<String, Book> books = new HashMap<>();

    private static final class Entry {
        JsonObject item;
        long addedAt;
        long changedAt;
        boolean deleted;
    }

    private static final class Book {
        long version;
        final Map<String, Entry> items = new LinkedHashMap<>();
    }

    CalendarBook(MailStore store) {
        this.store = store;
    }

    private Book book(String email) {
        return books.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> new Book());
    }

    void register(MailStandInServer server) {
        server.addRoute("/v3/calendar/status", c -> status(c.account, c.data));
        server.addRoute("/v3/calendar/foldercanmodify", c -> canModify(c.account, c.data));
        server.addRoute("/api/calendar/schedules", c -> schedules(c.data));
    }

    // ---------------------------------------------------------------- state

    /** Adds a calendar item (its "event" list holds the master event first) and returns its id. */
    public synchronized String add(String email, JsonObject item) {
        Book book = book(email);
        Entry e = new Entry();
        e.item = item.deepCopy();
        e.item.remove("action");
        String itemId = store.newId("c");
        e.item.addProperty("itemId", itemId);
        e.addedAt = e.changedAt = ++book.version;
        book.items.put(itemId, e);
        return itemId;
    }

    /** Adds an event given in the data file's form (see {@link #load}) and returns its item id. */
    public synchronized String addEvent(String owner, JsonObject spec) {
        return add(owner, item(owner, spec));
    }

    /** The account's live items (deleted ones left out), in the order they were added. */
    public synchronized List<JsonObject> items(String email) {
        List<JsonObject> out = new ArrayList<>();
        for (Entry e : book(email).items.values()) {
            if (!e.deleted) {
                out.add(e.item.deepCopy());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- sync

    /** The calendar folder of an items/sync request: the items changed after the sync key. */
    synchronized JsonObject sync(Account a, JsonObject r) {
        Book book = book(a.email);
        long key;
        try {
            key = str(r, "syncKey") == null ? 0 : Long.parseLong(str(r, "syncKey").trim());
        } catch (NumberFormatException e) {
            key = -1;
        }
        boolean full = key <= 0 || key > book.version;
        int window = r.has("windowSize") && r.get("windowSize").getAsInt() > 0 ? r.get("windowSize").getAsInt()
                : DEFAULT_WINDOW;
        List<Entry> changed = new ArrayList<>();
        for (Entry e : book.items.values()) {
            if (full ? !e.deleted : e.changedAt > key) {
                changed.add(e);
            }
        }
        changed.sort(Comparator.comparingLong(e -> e.changedAt));
        boolean more = changed.size() > window;
        List<Entry> page = changed.subList(0, Math.min(window, changed.size()));
        JsonArray items = new JsonArray();
        for (Entry e : page) {
            JsonObject item = e.item.deepCopy();
            item.addProperty("action", e.deleted ? REMOVED : full || e.addedAt > key ? ADDED : CHANGED);
            items.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("folderId", FOLDER);
        out.addProperty("folderType", FOLDER_TYPE);
        out.add("items", items);
        out.addProperty("syncKey", String.valueOf(more ? page.get(page.size() - 1).changedAt : book.version));
        out.addProperty("more", more);
        out.addProperty("forceFullSync", key < 0 || key > book.version);
        return out;
    }

    // ---------------------------------------------------------------- update

    /** items/update with "calendars": one result per item, in the order sent. */
    synchronized JsonObject update(Account a, JsonObject request) {
        Book book = book(a.email);
        JsonArray results = new JsonArray();
        for (JsonElement el : MailStore.array(request, "calendars")) {
            JsonObject c = el.getAsJsonObject();
            int action = c.has("action") ? c.get("action").getAsInt() : 0;
            String itemId = str(c, "itemId");
            JsonObject result = new JsonObject();
            if (action == ADDED) {
                itemId = add(a.email, c);
                result.addProperty("resultCode", 200);
            } else {
                Entry e = itemId == null ? null : book.items.get(itemId);
                if (e == null || e.deleted) {
                    result.addProperty("resultCode", MailStandInServer.ITEM_FAILED);
                    result.addProperty("errorCode", MailStandInServer.CODE_NOT_FOUND);
                    result.addProperty("errorMsg", "no calendar item " + itemId);
                } else if (action == CHANGED || action == ANSWERED || action == REMOVED) {
                    if (action == REMOVED) {
                        e.deleted = true;
                    } else {
                        e.item = c.deepCopy();
                        e.item.remove("action");
                        e.item.addProperty("itemId", itemId);
                    }
                    e.changedAt = ++book.version;
                    result.addProperty("resultCode", 200);
                } else {
                    result.addProperty("resultCode", MailStandInServer.ITEM_FAILED);
                    result.addProperty("errorCode", MailStandInServer.CODE_BAD_REQUEST);
                    result.addProperty("errorMsg", "unknown action " + action);
                }
            }
            result.addProperty("itemId", itemId);
            if (c.has("clientId")) {
                result.addProperty("clientId", str(c, "clientId"));
            }
            results.add(result);
        }
        JsonObject data = new JsonObject();
        data.add("calendars", results);
        return data;
    }

    /** An invitee's answer: sets the account's status on the item's events, answers in sync form. */
    private synchronized JsonObject status(Account a, JsonObject data) {
        Book book = book(a.email);
        String itemId = str(data, "itemId");
        Entry e = itemId == null ? null : book.items.get(itemId);
        if (e == null || e.deleted) {
            throw new MailStandInServer.Failure(200, MailStandInServer.CODE_NOT_FOUND, "no calendar item " + itemId);
        }
        String status = data.has("status") ? data.get("status").getAsString() : "0";
        for (JsonElement ev : MailStore.array(e.item, "event")) {
            for (JsonElement att : MailStore.array(ev.getAsJsonObject(), "attendeeList")) {
                JsonObject attendee = att.getAsJsonObject();
                if (a.email.equalsIgnoreCase(str(attendee, "address"))) {
                    attendee.addProperty("status", status);
                }
            }
        }
        e.changedAt = ++book.version;
        JsonObject item = e.item.deepCopy();
        item.addProperty("action", CHANGED);
        JsonObject folder = new JsonObject();
        folder.addProperty("folderId", FOLDER);
        folder.addProperty("folderType", FOLDER_TYPE);
        JsonArray items = new JsonArray();
        items.add(item);
        folder.add("items", items);
        folder.addProperty("syncKey", String.valueOf(book.version));
        folder.addProperty("more", false);
        JsonArray folders = new JsonArray();
        folders.add(folder);
        JsonObject out = new JsonObject();
        out.add("folders", folders);
        return out;
    }

    /** Whether the account may change each named item: only items of its own calendar. */
    private synchronized JsonObject canModify(Account a, JsonObject data) {
        Book book = book(a.email);
        JsonArray list = new JsonArray();
        for (JsonElement id : MailStore.array(data, "folderIds")) {
            Entry e = book.items.get(id.getAsString());
            list.add(e != null && !e.deleted || FOLDER.equals(id.getAsString()));
        }
        JsonObject out = new JsonObject();
        out.add("canModifyList", list);
        return out;
    }

    /** Busy periods of each named account between startTime and endTime, from its events. */
    private synchronized JsonObject schedules(JsonObject data) {
        long from = millis(str(data, "startTime"), 0);
        long to = millis(str(data, "endTime"), Long.MAX_VALUE);
        List<String> ignored = new ArrayList<>();
        for (JsonElement id : MailStore.array(data, "ignoreEventIds")) {
            ignored.add(id.getAsString());
        }
        JsonArray infos = new JsonArray();
        for (JsonElement email : MailStore.array(data, "emails")) {
            JsonArray busy = new JsonArray();
            for (Entry e : book(email.getAsString()).items.values()) {
                if (e.deleted || ignored.contains(str(e.item, "itemId"))) {
                    continue;
                }
                for (JsonElement ev : MailStore.array(e.item, "event")) {
                    JsonObject event = ev.getAsJsonObject();
                    long start = event.has("startTime") ? event.get("startTime").getAsLong() : 0;
                    long end = event.has("endTime") ? event.get("endTime").getAsLong() : start;
                    if (start < to && end > from) {
                        JsonObject period = new JsonObject();
                        period.addProperty("status", "Busy");
                        period.add("startTime", new JsonObject());
                        period.add("endTime", new JsonObject());
                        busy.add(period);
                    }
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("scheduleId", email.getAsString());
            info.add("scheduleItems", busy);
            infos.add(info);
        }
        JsonObject out = new JsonObject();
        out.add("scheduleInformations", infos);
        return out;
    }

    private static long millis(String value, long fallback) {
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException notMillis) {
            try {
                return LocalDateTime.parse(value.trim().replace(' ', 'T')).atZone(ZoneId.systemDefault())
                        .toInstant().toEpochMilli();
            } catch (RuntimeException notDateTime) {
                return LocalDate.parse(value.trim()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
        }
    }

    // ---------------------------------------------------------------- data file

    /**
     * "calendar": {"owner@x": [{"subject", "location", "body", "day" (days from today), "hour",
     * "minute", "minutes" (length), "allDay", "attendees": [addresses], "reminderMinutes"}]}.
     */
    void load(JsonObject root) {
        if (!root.has("calendar")) {
            return;
        }
        for (Map.Entry<String, JsonElement> owner : root.getAsJsonObject("calendar").entrySet()) {
            for (JsonElement el : owner.getValue().getAsJsonArray()) {
                add(owner.getKey(), item(owner.getKey(), el.getAsJsonObject()));
            }
        }
    }

    private JsonObject item(String owner, JsonObject o) {
        boolean allDay = o.has("allDay") && o.get("allDay").getAsBoolean();
        LocalDate day = LocalDate.now().plusDays(o.has("day") ? o.get("day").getAsInt() : 0);
        ZoneId zone = allDay ? ZoneId.of("UTC") : ZoneId.systemDefault();
        LocalDateTime start = allDay ? day.atStartOfDay()
                : day.atTime(o.has("hour") ? o.get("hour").getAsInt() : 9, o.has("minute") ? o.get("minute").getAsInt() : 0);
        LocalDateTime end = allDay ? start.plusDays(1)
                : start.plusMinutes(o.has("minutes") ? o.get("minutes").getAsInt() : 60);
        JsonObject event = new JsonObject();
        event.addProperty("subject", str(o, "subject"));
        event.addProperty("location", str(o, "location"));
        event.addProperty("body", str(o, "body"));
        event.addProperty("organizerEmail", owner);
        event.addProperty("startTime", start.atZone(zone).toInstant().toEpochMilli());
        event.addProperty("endTime", end.atZone(zone).toInstant().toEpochMilli());
        event.addProperty("allDayEvent", allDay);
        JsonObject dtStart = new JsonObject();
        dtStart.addProperty("tzId", zone.getId());
        event.add("dtStart", dtStart);
        JsonArray attendees = new JsonArray();
        for (JsonElement address : MailStore.array(o, "attendees")) {
            JsonObject attendee = new JsonObject();
            attendee.addProperty("address", address.getAsString());
            attendee.addProperty("role", "REQ-PARTICIPANT");
            attendees.add(attendee);
        }
        event.add("attendeeList", attendees);
        JsonArray alarms = new JsonArray();
        if (o.has("reminderMinutes")) {
            JsonObject alarm = new JsonObject();
            alarm.addProperty("second", o.get("reminderMinutes").getAsLong() * 60);
            alarms.add(alarm);
        }
        event.add("alarmList", alarms);
        JsonArray events = new JsonArray();
        events.add(event);
        JsonObject item = new JsonObject();
        item.addProperty("method", attendees.size() > 0 ? "REQUEST" : "PUBLISH");
        item.add("event", events);
        return item;
    }
}
