/*
 * Keeps string values by key in one process-wide map and reads them back either as strings or as
 * long timestamps. Missing or empty values come back as "0" or 0.
 */
package cache.store;

import android.text.TextUtils;

import log.Logger2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TimestampStore {

    /**
     * Static, so every instance shares the same map.
     */
    private static Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());

    private TimestampStore() {

    }

    private static TimestampStore instance;

    public synchronized static TimestampStore getInstance() {
        if (instance == null) {
            instance = new TimestampStore();

        }
        return instance;
    }

    public synchronized String getValue(String key) {
        String value = values.get(key);
        if (TextUtils.isEmpty(value)) {
            // Null and empty values both come back as "0".
            return "0";
        }

        return value;
    }

    public synchronized long getTimestamp(String key) {
        String timeValue = values.get(key);
        if (TextUtils.isEmpty(timeValue)) {
            return 0l;
        }
        try {

            // For example "1500" gives 1500, while "abc" throws, is logged below and yields 0.
            return Long.valueOf(timeValue);


        } catch (Throwable t) {
            Logger2.i("parse Timestamp error", "timestamp", timeValue);
        }
        return 0l;

    }

    public synchronized void put(String key, String timestamp) {
        values.put(key, timestamp);

    }
}
