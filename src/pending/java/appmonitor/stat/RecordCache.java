/*
 * Holds a process-wide list of RegisterRecords and looks them up by module and monitor point. On a
 * miss it falls back to CalendarUtils.queryRecord and keeps any record that call returns.
 */
package appmonitor.stat;

import util.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordCache {

    public List<RegisterRecord> records;

    private static RecordCache instance;

    private RecordCache(int capacity) {
        records = new ArrayList<RegisterRecord>(capacity);
    }

    public static RecordCache getInstance() {
        if (instance == null) {
            // The 3 is only the list's starting capacity; the list grows past it.
            instance = new RecordCache(3);
        }
        return instance;
    }

    public synchronized void addRecord(RegisterRecord record) {
        // Removing before adding moves an existing equal record to the end instead of keeping two
        // copies.
        if (records.contains(record)) {
            records.remove(record);
        }
        records.add(record);
    }

    public synchronized RegisterRecord findRecord(String module, String monitorPoint) {
        if (module == null || monitorPoint == null) {
            return null;
        }
        if (records != null) {
            for (int i = 0, n = records.size(); i < n; i++) {
                RegisterRecord record = records.get(i);
                // Matches on module and monitor point only, so extraTag is not compared here,
                // unlike in equals.
                if (record != null && record.getModule().equals(module) && record.getMonitorPoint().equals(monitorPoint)) {
                    return record;
                }
            }
        } else {
            return null;
        }

        RegisterRecord regRecord = CalendarUtils.getInstance().queryRecord(module, monitorPoint);
        if (regRecord != null) {
            // Caching the queried record lets the next lookup for the same pair be answered from
            // the list.
            records.add(regRecord);
        }
        return regRecord;
    }

}
