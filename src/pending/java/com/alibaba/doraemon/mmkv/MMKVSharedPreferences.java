/*
 * Backs SharedPreferences with two stores. Every Editor write goes to the original preferences and
 * to an MMKV instance opened under the file name, and the key is then marked as migrated in a
 * MigrationStore. Subclasses supply the reads and can use isSpContains to decide whether a value
 * read from the original preferences should be copied. getAll and listener registration use the
 * original preferences only, and apply/commit flush only the original editor, because the MMKV put
 * calls are issued at once in each Editor method. Each public method first asks
 * AndroidInstantRuntime whether $ipChange supports its string id, and if so returns the dispatched
 * result instead of running its own body.
 */
package com.alibaba.doraemon.mmkv;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import storage.mmkv.MigrationStore;
import storage.mmkv.MmkvPreferences;

/**
 * SharedPreferences that writes to both the original preferences and MMKV,
 * tracking per key whether the value has been migrated.
 */
public abstract class MMKVSharedPreferences implements SharedPreferences {
    private static transient IpChange $ipChange;

    /**
     * Name of the preference file; the subclass getters pass it with each key to mMigrateManager
     * to decide which store answers.
     */
    protected final String mPrefName;
    protected final MmkvPreferences mMMKV;
    /**
     * Per-key record of which keys are served from MMKV, plus a per-file mark set by clear; every
     * editor created by edit() shares this instance.
     */
    protected final MigrationStore mMigrateManager;
    /**
     * Package-visible for tests. Reads of unmigrated keys, getAll, listeners, apply and commit all
     * go to this store.
     */
    @VisibleForTesting
    final SharedPreferences mOrigSharedPreferences;

    public MMKVSharedPreferences(MigrationStore migrateManager,
                                 SharedPreferences spOrig,
                                 String fileName) {
        mMigrateManager = migrateManager;
        mOrigSharedPreferences = spOrig;

        // EditorImpl later takes its name from this instance's getMmapId rather than from
        // mPrefName.
        mMMKV = MmkvPreferences.withId(fileName);
        mPrefName = fileName;
    }

    @Override
    public Editor edit() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1053391862")) {
            return (Editor) ipChange.ipc$dispatch("-1053391862", new Object[]{this});
        }
        // Each call wraps a fresh editor from the original preferences, so changes pending in one
        // returned Editor are not visible in another until applied or committed.
        return new EditorImpl(mMigrateManager, mMMKV, mOrigSharedPreferences.edit());
    }

    @Override
    public Map<String, ?> getAll() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "46416251")) {
            return (Map<String, ?>) ipChange.ipc$dispatch("46416251", new Object[]{this});
        }
        // Only the original preferences are listed. Keys put through EditorImpl are also written
        // there, so they appear here once applied or committed.
        return mOrigSharedPreferences.getAll();
    }

    /**
     * True unless the read value equals the default and the original preferences lack the key.
     */
    boolean isSpContains(String key, Object orignValue, @Nullable Object defValue) {
        IpChange ipChange = $ipChange;
        // Short-circuits: a value that differs from the default already proves the key exists, so
        // contains is asked only when the two are equal. Example: getInt("k", 0) returning 7 gives
        // true at once, while returning 0 with "k" absent gives false, so the caller copies
        // nothing. Objects.equals also accepts null values and defaults.
        return AndroidInstantRuntime.support(ipChange, "-706955215") ? ((Boolean) ipChange.ipc$dispatch("-706955215", new Object[]{this, key, orignValue, defValue})).booleanValue() : !Objects.equals(orignValue, defValue) || mOrigSharedPreferences.contains(key);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "995727504")) {
            ipChange.ipc$dispatch("995727504", new Object[]{this, listener});
        } else {
            // Listeners see only changes to the original preferences; puts through EditorImpl
            // reach them because each put also goes to the original editor.
            mOrigSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1302767145")) {
            ipChange.ipc$dispatch("-1302767145", new Object[]{this, listener});
        } else {
            mOrigSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    /**
     * Editor that writes each change to MMKV right away and queues it on the original editor until
     * apply or commit, then marks the key so subclass reads switch to MMKV for it.
     */
    public static class EditorImpl implements Editor {
        private static transient IpChange $ipChange;

        private final MigrationStore mMigrateManager;
        private final MmkvPreferences mMMKV;
        private final SharedPreferences.Editor mOriginEditor;
        private final String mPrefName;

        public EditorImpl(MigrationStore migrateManager, MmkvPreferences mmkv,
                          SharedPreferences.Editor originEditor) {
            mMigrateManager = migrateManager;
            mMMKV = mmkv;
            mOriginEditor = originEditor;
            // Migration marks made here use the MMKV id as the file name, while the reading side
            // uses mPrefName. Both must name the same entries for writes and reads to agree.
            mPrefName = mmkv.getMmapId();
        }

        @Override
        public Editor clear() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "867213818")) {
                return (Editor) ipChange.ipc$dispatch("867213818", new Object[]{this});
            }
            // Clears both stores: the MMKV clear is issued at once, while the original clear only
            // takes effect on apply/commit.
            mOriginEditor.clear();
            mMMKV.clear();

            KVTrackUtils.onClearMMKV(mPrefName);

            // After a clear, the whole file is marked rather than each key; existsInSp guards the
            // call so repeated clears mark it only once.
            if (!mMigrateManager.existsInSp(mPrefName)) {
                mMigrateManager.markSp(mPrefName);
            }
            return this;
        }

        @Override
        public Editor putBoolean(String s, boolean b) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-818718284")) {
                return (Editor) ipChange.ipc$dispatch("-818718284", new Object[]{this, s, Boolean.valueOf(b)});
            }
            // Order is original editor, then MMKV, then the mark, so a key is flagged only after
            // MMKV has been given its value.
            mOriginEditor.putBoolean(s, b);
            mMMKV.putBoolean(s, b);
            setMigrated(s);
            setMigrated(s);
            return this;
        }

        @Override
        public Editor putFloat(String s, float v) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1134415468")) {
                return (Editor) ipChange.ipc$dispatch("-1134415468", new Object[]{this, s, Float.valueOf(v)});
            }
            mOriginEditor.putFloat(s, v);
            mMMKV.putFloat(s, v);
            setMigrated(s);
            return this;
        }

        @Override
        public Editor putInt(String s, int i) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1822010946")) {
                return (Editor) ipChange.ipc$dispatch("-1822010946", new Object[]{this, s, Integer.valueOf(i)});
            }
            mOriginEditor.putInt(s, i);
            mMMKV.putInt(s, i);
            setMigrated(s);
            return this;
        }

        @Override
        public Editor putLong(String s, long l) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1427259632")) {
                return (Editor) ipChange.ipc$dispatch("1427259632", new Object[]{this, s, Long.valueOf(l)});
            }
            mOriginEditor.putLong(s, l);
            mMMKV.putLong(s, l);
            setMigrated(s);
            return this;
        }

        @Override
        public Editor putString(String s, @Nullable String s1) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "850433561")) {
                return (Editor) ipChange.ipc$dispatch("850433561", new Object[]{this, s, s1});
            }
            mOriginEditor.putString(s, s1);
            mMMKV.putString(s, s1);

            // String puts are also reported to KVTrackUtils with the file name, key and value.
            KVTrackUtils.onPutMMKVString(mPrefName, s, s1);

            setMigrated(s);
            return this;
        }

        @Override
        public Editor putStringSet(String s, @Nullable Set<String> set) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1174382112")) {
                return (Editor) ipChange.ipc$dispatch("1174382112", new Object[]{this, s, set});
            }
            mOriginEditor.putStringSet(s, set);
            mMMKV.putStringSet(s, set);
            setMigrated(s);
            return this;
        }

        @Override
        public Editor remove(String s) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1824999845")) {
                return (Editor) ipChange.ipc$dispatch("1824999845", new Object[]{this, s});
            }
            // Removing still marks the key migrated, so later reads look in MMKV, where the key
            // was just removed, instead of falling back to the original store.
            mOriginEditor.remove(s);
            mMMKV.remove(s);

            // Removes are reported to KVTrackUtils with the file name and key.
            KVTrackUtils.onRemoveMMKVString(mPrefName, s);

            setMigrated(s);
            return this;
        }

        protected void setMigrated(String key) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1719410707")) {
                ipChange.ipc$dispatch("1719410707", new Object[]{this, key});
            } else if (!mMigrateManager.isMigrated(mPrefName, key)) {
                mMigrateManager.markKey(mPrefName, key);
            }
        }

        @Override
        public void apply() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1976706070")) {
                ipChange.ipc$dispatch("1976706070", new Object[]{this});
            } else {
                // Only the original editor is flushed. The MMKV writes and migration marks were
                // already issued in each put, so skipping apply or commit does not undo them.
                mOriginEditor.apply();
            }
        }

        @Override
        public boolean commit() {
            IpChange ipChange = $ipChange;
            // The result is the original commit's alone; MMKV writes play no part in it.
            return AndroidInstantRuntime.support(ipChange, "1734164979") ? ((Boolean) ipChange.ipc$dispatch("1734164979", new Object[]{this})).booleanValue() : mOriginEditor.commit();
        }
    }
}
