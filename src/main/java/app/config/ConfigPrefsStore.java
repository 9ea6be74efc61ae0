/*
 * Thin wrapper over one private preferences file that stores config strings by key. An empty key
 * is ignored: a read with it returns an empty string, as does a missing entry, and a write or
 * removal with it is skipped.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class ConfigPrefsStore {
    private SharedPreferences prefs;

    public ConfigPrefsStore(@NonNull Context context) {
        prefs = context.getSharedPreferences("base_config_library", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // apply() updates memory at once and writes to disk later.
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        prefs.edit().remove(key).apply();
    }
}
