/*
 * Maps RegisterRecord keys to pooled d_2 events, so repeated calls with the same keys return the
 * same event object. For STAT events the key record comes from RecordCache. For other event types
 * a pooled record built from the three keys is used, and it goes back to the pool when it does not
 * become a map key. clean releases all cached events to the pool and empties the map, and
 * getEvents hands out a copy of the current values.
 */
package appmonitor.stat;

import com.alibaba.appmonitor.event.EventType;
import com.alibaba.appmonitor.event.d_2;

import app.pool.PoolManager;
import app.pool.Poolable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MonitorEventCache implements Poolable {

    /**
     * Keys compare by extraTag, module and monitorPoint, as defined in RegisterRecord.equals.
     */
    private Map<RegisterRecord, d_2> entries = Collections
            .synchronizedMap(new HashMap<RegisterRecord, d_2>());

    public d_2 acquireEvent(
            Integer eventId,
            String primaryKey,
            String secondaryKey,
            String extraKey,
            Class<? extends d_2> eventClass

    ) {

        RegisterRecord record = null;
        boolean needRelease = false;
        // A STAT record found in RecordCache is shared, so it is never released here.
        if (eventId == EventType.STAT.getEventId()) {

            record = RecordCache.getInstance().findRecord(
                    primaryKey,
                    secondaryKey
            );

        } else {

            /**
             * 非stat type 不能使用cache中的对象
             */
            record = PoolManager.getInstance().acquire(
                    RegisterRecord.class,
                    primaryKey,
                    secondaryKey,
                    extraKey
            );

            needRelease = true;

        }

        d_2 event = null;

        // A null record, such as a STAT lookup with a null key, yields null and caches nothing.
        if (record != null) {

            if (entries.containsKey(record)) {

                event = entries.get(record);

            } else {

                // Rechecking inside the class lock keeps two threads that miss at the same time
                // from each creating and caching an event for one record.
                synchronized (MonitorEventCache.class) {
                    if (entries.containsKey(record)) {
                        event = entries.get(record);
                    } else {
                        event = PoolManager.getInstance().acquire(
                                eventClass,
                                eventId,
                                primaryKey,
                                secondaryKey,
                                extraKey
                        );

                        entries.put(record, event);

                        // the record is now a key of entries, so it is not given back to the pool
                        needRelease = false;
                    }
                }
            }

            // Reached when a pooled record matched an existing key, so the lookup copy is no
            // longer needed.
            if (needRelease) {

                PoolManager.getInstance().release(record);

            }
        }

        return event;
    }

    @Override
    public void clean() {
        Iterator<d_2> it = entries.values().iterator();

        while (it.hasNext()) {
            PoolManager.getInstance().release(
                    it.next()
            );
        }

        entries.clear();

    }

    @Override
    public void fill(Object... params) {
        if (entries == null) {
            entries = Collections
                    .synchronizedMap(new HashMap<RegisterRecord, d_2>());
        }
    }

    public List<d_2> getEvents() {
        // A copy, so callers can iterate without holding the map's lock.
        return new ArrayList<d_2>(entries.values());
    }
}
