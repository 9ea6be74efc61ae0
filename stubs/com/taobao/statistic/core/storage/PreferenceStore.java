/*
 * Stand-in for the UT statistic SDK's preference store (com.taobao.statistic, a vendor SDK with no public
 * artifact): one SharedPreferences file; changes are kept until commit.
 */
package com.taobao.statistic.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceStore {

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferenceStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The file is read by the system as it changes; nothing is left to reload. */
    public void reload() {
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public void putString(String key, String value) {
        edit().putString(key, value);
    }

    public void putLong(String key, long value) {
        edit().putLong(key, value);
    }

    public void remove(String key) {
        edit().remove(key);
    }

    public void clear() {
        edit().clear();
    }

    public void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
