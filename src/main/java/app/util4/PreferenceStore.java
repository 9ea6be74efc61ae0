/*
 * Static wrappers around Android SharedPreferences that open a named private store on each call
 * and read, write, remove or observe one key. Reads pass a caller-supplied default through to the
 * store, and the *Default variants fix that default at -1, false or 0. Each write opens an editor,
 * changes one key and calls apply(), so later reads in this process see the change at once while
 * the disk write happens asynchronously. No state is kept here; the framework returns the same
 * store instance for the same name.
 */
package app.util4;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Map;

public class PreferenceStore {
    private static transient IpChange $ipChange;

    public static SharedPreferences getPreferences(Context context, String key) {
        // In every method, when $ipChange supports the given key, the arguments are forwarded to
        // it, primitives boxed, and its reply is unboxed and returned.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "726872463")) {
            return (SharedPreferences) ipChange.ipc$dispatch("726872463", new Object[]{context, key});
        }
        // Returns the store itself so a caller can batch several edits in one editor instead of
        // one apply() per key as the put methods do.
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public static String getStringOrNull(Context context, String storeName, String key) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-986162373")) {
            return (String) ipChange.ipc$dispatch("-986162373", new Object[]{context, storeName, key});
        }
        // Delegates to getString with a null default, so a missing key gives null.
        return getString(context, storeName, key, null);
    }

    public static String getString(Context context, String storeName, String key, String defaultValue) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1560121871")) {
            return (String) ipChange.ipc$dispatch("-1560121871", new Object[]{context, storeName, key, defaultValue});
        }
        // getString throws ClassCastException if the key holds a non-string value; the other typed
        // getters behave the same for their own types.
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String storeName, String key, boolean defaultValue) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-577210826")) {
            return ((Boolean) ipChange.ipc$dispatch("-577210826", new Object[]{context, storeName, key, Boolean.valueOf(defaultValue)})).booleanValue();
        }
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String storeName, String key, int defaultValue) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1959975405")) {
            return ((Integer) ipChange.ipc$dispatch("1959975405", new Object[]{context, storeName, key, Integer.valueOf(defaultValue)})).intValue();
        }
        // Stored values must match the getter's type: a key written with putLong and read here
        // throws ClassCastException.
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String storeName, String key, long defaultValue) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1283515144")) {
            return ((Long) ipChange.ipc$dispatch("1283515144", new Object[]{context, storeName, key, Long.valueOf(defaultValue)})).longValue();
        }
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void registerListener(Context context, String storeName, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-123136306")) {
            ipChange.ipc$dispatch("-123136306", new Object[]{context, storeName, listener});
            return;
        }
        // SharedPreferences holds listeners weakly, so the caller must keep a strong reference to
        // listener or callbacks may stop after garbage collection; pass the same store name and
        // instance to unregisterListener to detach it.
        context.getSharedPreferences(storeName, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context, String storeName, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "324535783")) {
            ipChange.ipc$dispatch("324535783", new Object[]{context, storeName, listener});
            return;
        }
        // Unregistering a listener that was never registered does nothing.
        context.getSharedPreferences(storeName, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static void putString(Context context, String storeName, String key, String value) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-48228536")) {
            ipChange.ipc$dispatch("-48228536", new Object[]{context, storeName, key, value});
            return;
        }
        // apply() returns before the value reaches disk, so a process killed right after may lose
        // the write, unlike commit().
        context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String storeName, String key, boolean value) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1439140075")) {
            ipChange.ipc$dispatch("1439140075", new Object[]{context, storeName, key, Boolean.valueOf(value)});
            return;
        }
        context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String storeName, String key, int value) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-10342093")) {
            ipChange.ipc$dispatch("-10342093", new Object[]{context, storeName, key, Integer.valueOf(value)});
            return;
        }
        context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String storeName, String key, long value) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "333214459")) {
            ipChange.ipc$dispatch("333214459", new Object[]{context, storeName, key, Long.valueOf(value)});
            return;
        }
        context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String storeName, String key) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-807759815")) {
            ipChange.ipc$dispatch("-807759815", new Object[]{context, storeName, key});
            return;
        }
        // Removing a missing key has no effect; a removed key reads back as whatever default the
        // caller passes.
        context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static int getIntDefault(Context context, String storeName, String key) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1448697372")) {
            return ((Integer) ipChange.ipc$dispatch("1448697372", new Object[]{context, storeName, key})).intValue();
        }
        // -1 separates an absent key from a stored 0, unless -1 itself was stored.
        return getInt(context, storeName, key, -1);
    }

    public static boolean getBooleanDefault(Context context, String storeName, String key) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1126999834")) {
            return ((Boolean) ipChange.ipc$dispatch("-1126999834", new Object[]{context, storeName, key})).booleanValue();
        }
        // false comes back both for an absent key and for a stored false.
        return getBoolean(context, storeName, key, false);
    }

    public static long getLongDefault(Context context, String storeName, String key) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2036807260")) {
            return ((Long) ipChange.ipc$dispatch("-2036807260", new Object[]{context, storeName, key})).longValue();
        }
        // With 0L as the default, an absent key and a stored 0 look the same.
        return getLong(context, storeName, key, 0L);
    }

    public static Map<String, ?> getAllPrefs(Context context, String storeName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "993866976")) {
            return (Map) ipChange.ipc$dispatch("993866976", new Object[]{context, storeName});
        }
        // Values may be any type the store holds, such as String, Integer, Long, Float, Boolean or
        // a string set; an empty store gives an empty map.
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getAll();
    }
}
