/*
 * Keeps an in-memory copy of the call log with repeated numbers removed, and filters it by a
 * substring of digits for the dial pad. getInstance hands out one shared manager. search loads the
 * call log through reload on its first use; later calls filter the cached list until reload runs
 * again. Both methods synchronize on the manager, so a reload never interleaves with a search over
 * the same list.
 */
package com.alibaba.alimei.phone.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.sdk.db.contact.entry.CallLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the dial pad finds for typed digits: the numbers of the call log (newest first, each number
 * once) whose number holds the digits. {@link #reload()} reads the call log again after a call was saved.
 */
public final class ContactSearchManager {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ContactSearchManager instance;

    /**
     * Holds one Entry per distinct phone number, in the order reload produced them; each reload
     * replaces the whole contents.
     */
    private final List<Entry> entries = new ArrayList<Entry>();
    /**
     * False until the first reload, which lets search load lazily.
     */
    private boolean loaded;

    private ContactSearchManager() {
    }

    public static synchronized ContactSearchManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSearchManager();
        }
        return instance;
    }

    public synchronized void reload() {
        // LinkedHashMap keeps the query's newest-first order while the key check drops repeats:
        // with calls to 123 at 10:05 and 10:00, only the 10:05 row becomes an entry.
        Map<String, Entry> byNumber = new LinkedHashMap<String, Entry>();
        Select select = new Select(CallLog.class, "contacts2.db", "callLog");
        select.orderBy("start_time desc");
        List<CallLog> callLogs = select.execute();
        if (callLogs != null) {
            for (CallLog callLog : callLogs) {
                // Rows without a number are skipped, so every cached entry has a non-null number
                // and search can call contains on it without a null check.
                if (callLog.phone_number == null || byNumber.containsKey(callLog.phone_number)) {
                    continue;
                }
                Entry entry = new Entry();
                entry.setId((int) callLog._id);
                entry.setName(callLog.display_name);
                entry.setNumber(callLog.phone_number);
                entry.setTime(callLog.start_time);
                entry.setCallType(callLog.type);
                entry.setViewType(4);
                byNumber.put(callLog.phone_number, entry);
            }
        }
        // The list is cleared only after the query has finished, so the old entries stay in place
        // until the new ones are ready.
        entries.clear();
        entries.addAll(byNumber.values());
        loaded = true;
    }

    public synchronized List<Entry> search(String digits) {
        if (!loaded) {
            reload();
        }
        List<Entry> found = new ArrayList<Entry>();
        // Null or empty input yields an empty list rather than the whole call log.
        if (TextUtils.isEmpty(digits)) {
            return found;
        }
        for (Entry entry : entries) {
            // Plain substring match: digits 23 find both 1234 and 5230, wherever they sit in the
            // number.
            if (entry.getNumber().contains(digits)) {
                found.add(entry);
            }
        }
        return found;
    }

    /** One row of the dial pad's list: a call log row (view type 4) or a found number. */
    public static class Entry {
        private int id;
        private String name;
        private String number;
        private Long time;
        private int callType;
        private int viewType;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public Long getTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public int getCallType() {
            return callType;
        }

        public void setCallType(int callType) {
            this.callType = callType;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }
}
