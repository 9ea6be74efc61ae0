/*
 * Lazily creates one preference-backed store and hands it out. Each key maps to a JSON array
 * string. Loading parses that string into a fresh list, and appending reads, adds and writes the
 * whole array again.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.account.api.FrameworkFacade;
import app.records.RecordStore;

/**
 * Hands out the store of the quick reply phrases: one list of strings per key (the account name),
 * kept in the app's preferences as a JSON array.
 */
public class RecordStoreFactory {

    private static final String PREFS_NAME = "alimail_record_store";

    /**
     * volatile lets the unsynchronized first check see a fully built store, and the second check
     * under the lock keeps two threads from building two stores.
     */
    private static volatile RecordStore recordStore;

    public static RecordStore getRecordStore() {
        if (recordStore == null) {
            synchronized (RecordStoreFactory.class) {
                if (recordStore == null) {
                    recordStore = new PreferenceRecordStore(FrameworkFacade.getContext());
                }
            }
        }
        return recordStore;
    }

    private static final class PreferenceRecordStore implements RecordStore {

        private final SharedPreferences preferences;

        PreferenceRecordStore(Context context) {
            this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        /**
         * Appends one value to the list under key.
         */
        @Override
        public synchronized void putPair(String key, String val) {
            // Read, add and write happen under the store's lock, so two appends can't both read
            // the old list and lose one; storing x under an empty key gives ["x"].
            List<String> values = loadList(key);
            values.add(val);
            putList(key, values);
        }

        @Override
        public synchronized void putList(String key, List<String> values) {
            JSONArray array = new JSONArray();
            if (values != null) {
                for (String value : values) {
                    array.put(value);
                }
            }
            // apply writes to disk in the background, but a later loadList still sees the value
            // through the in-memory preferences. A null list is stored as [].
            preferences.edit().putString(key, array.toString()).apply();
        }

        /**
         * An empty list when nothing is stored under key.
         */
        @Override
        public synchronized List<String> loadList(String key) {
            List<String> values = new ArrayList<>();
            String json = preferences.getString(key, null);
            if (json == null) {
                return values;
            }
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    values.add(array.getString(i));
                }
            } catch (JSONException e) {
                // Unparsable JSON yields an empty list rather than the entries read before the
                // error.
                values.clear();
            }
            return values;
        }
    }
}
