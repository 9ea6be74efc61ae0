/*
 * Wraps another SharedPreferences so that its typed getters catch anything the wrapped store
 * throws. When ArtifactRegistry.getMode() is MODE_THIRD the failure is swallowed and the caller's
 * default comes back; in any other mode reportError rethrows it as a RuntimeException naming the
 * key and the wanted type. contains, edit, getAll and the listener methods pass straight through
 * without this protection, so writes go to the wrapped store's editor directly.
 */
package app.common;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context2.ArtifactRegistry;

import java.util.Map;
import java.util.Set;

/**
 * 该 SharedPreferences 保证，release 模式下 getXxx 不会抛出异常：
 * java.lang.ClassCastException
 * java.lang.RuntimeException
 */
public class SafeSharedPreferences implements SharedPreferences {
    @NonNull
    private SharedPreferences delegate;

    public SafeSharedPreferences(@NonNull SharedPreferences delegate) {
        this.delegate = delegate;
    }

    /**
     * The message is built in every mode; for example, reading an int from a key that holds a
     * String gives "SharedPreferences key=k, want result class=Integer, error=" followed by the
     * cause's message. Returning normally lets the getter fall back to its default.
     */
    private void reportError(String key, Class<?> clazz, Throwable throwable) {
        final int mode = ArtifactRegistry.getMode();
        final String msg = StringConcatUtils.concat(
                "SharedPreferences key=", key,
                ", want result class=", clazz.getSimpleName(),
                ", error=", throwable.getLocalizedMessage());
        // Only MODE_THIRD returns quietly; a RuntimeException thrown here escapes the getter's
        // catch block, so in every other mode the caller sees it.
        if (mode != ArtifactRegistry.MODE_THIRD) {
            // 兜底 1：
            // 测试包抛异常
            throw new RuntimeException(msg);
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // Throwable is caught, not just ClassCastException, so any error from the wrapped store
        // takes the same path; each getter below repeats this with its own result class.
        try {
            return delegate.getBoolean(key, defValue);
        } catch (Throwable e) {
            reportError(key, Boolean.class, e);
            // 兜底 2：返回默认值
            return defValue;
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        try {
            return delegate.getFloat(key, defValue);
        } catch (Throwable e) {
            reportError(key, Float.class, e);
            // 兜底 2：返回默认值
            return defValue;
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        try {
            return delegate.getInt(key, defValue);
        } catch (Throwable e) {
            reportError(key, Integer.class, e);
            // 兜底 2：返回默认值
            return defValue;
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        try {
            return delegate.getLong(key, defValue);
        } catch (Throwable e) {
            reportError(key, Long.class, e);
            // 兜底 2：返回默认值
            return defValue;
        }
    }

    @Override
    @Nullable
    public String getString(String key, @Nullable String defValue) {
        try {
            return delegate.getString(key, defValue);
        } catch (Throwable e) {
            reportError(key, String.class, e);
            // 兜底 2：返回默认值
            return defValue;
        }
    }

    @Override
    @Nullable
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        try {
            return delegate.getStringSet(key, defValues);
        } catch (Throwable e) {
            reportError(key, Set.class, e);
            // 兜底 2：返回默认值
            return defValues;
        }
    }

    @Override
    public boolean contains(String key) {
        return delegate.contains(key);
    }

    @Override
    public Editor edit() {
        return delegate.edit();
    }

    @Override
    public Map<String, ?> getAll() {
        return delegate.getAll();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
