/*
 * Wraps a SharedPreferences so that each key moves to MMKV lazily, on its first read. A getter
 * checks the migration store for this preference name and key. If the key is already marked, the
 * getter reads MMKV. If not, it reads the original preferences, copies the value into MMKV when
 * isSpContains allows it, and then marks the key. Every getter and every put on the returned
 * editor also sends an IpcSpRecord to the MMKVReplaceIpcSpMain singleton, which keeps only what it
 * accepts while recording is enabled and not yet stopped.
 */
package com.alibaba.doraemon.mmkv;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.alibaba.doraemon.sp.RemoteSpCommand;

import java.util.Set;

import storage.mmkv.MigrationStore;

public class MMKVMainSharedPreferences2 extends MMKVSharedPreferences {

    public MMKVMainSharedPreferences2(MigrationStore migrateManager, SharedPreferences original, String prefName) {
        super(migrateManager, original, prefName);
    }

    @Override
    public Editor edit() {
        // The editor from the superclass still does the real writing; the wrapper only adds
        // recording of each put, keyed by this preference name.
        Editor originEditor = super.edit();
        return new EditorImpl(mPrefName, originEditor);
    }

    @Override
    public boolean contains(String key) {
        // The answer comes from the original preferences alone, whatever the migration state of
        // the key.
        return mOrigSharedPreferences.contains(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        boolean val;
        // Example: on the first getBoolean("a", false), the original store returns true, the value
        // is copied into MMKV, and "a" is marked. Later calls read MMKV directly and no longer
        // touch the original store.
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            val = mMMKV.getBoolean(key, defValue);
        } else {
            val = mOrigSharedPreferences.getBoolean(key, defValue);
            if (isSpContains(key, val, defValue)) {
                mMMKV.putBoolean(key, val);
            }
            // The key is marked even when nothing was copied, so every later read of it goes to
            // MMKV.
            mMigrateManager.markKey(mPrefName, key);
        }

        // Both paths record the value actually returned together with the caller's default.
        MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
            new IpcSpRecord(mPrefName, key, val, defValue, RemoteSpCommand.ValueType.TYPE_BOOLEAN));
        return val;
    }

    @Override
    public float getFloat(String key, float defValue) {
        float val;
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            val = mMMKV.getFloat(key, defValue);
        } else {
            val = mOrigSharedPreferences.getFloat(key, defValue);
            if (isSpContains(key, val, defValue)) {
                mMMKV.putFloat(key, val);
            }
            mMigrateManager.markKey(mPrefName, key);
        }
        MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
            new IpcSpRecord(mPrefName, key, val, defValue, RemoteSpCommand.ValueType.TYPE_FLOAT));
        return val;
    }

    @Override
    public int getInt(String key, int defValue) {
        int val;
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            val = mMMKV.getInt(key, defValue);
        } else {
            val = mOrigSharedPreferences.getInt(key, defValue);
            if (isSpContains(key, val, defValue)) {
                mMMKV.putInt(key, val);
            }
            mMigrateManager.markKey(mPrefName, key);

        }
        MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
            new IpcSpRecord(mPrefName, key, val, defValue, RemoteSpCommand.ValueType.TYPE_INTEGER));
        return val;
    }

    @Override
    public long getLong(String key, long defValue) {
        long val;
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            val = mMMKV.getLong(key, defValue);
        } else {
            val = mOrigSharedPreferences.getLong(key, defValue);
            if (isSpContains(key, val, defValue)) {
                mMMKV.putLong(key, val);
            }
            mMigrateManager.markKey(mPrefName, key);
        }
        MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
            new IpcSpRecord(mPrefName, key, val, defValue, RemoteSpCommand.ValueType.TYPE_LONG));
        return val;
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        String val;
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            val = mMMKV.getString(key, defValue);
            // On the migrated path, string reads are also reported to KVTrackUtils; the copy path
            // below reports the put instead.
            KVTrackUtils.onGetMMKVString(mPrefName, key, val, defValue);
        } else {
            val = mOrigSharedPreferences.getString(key, defValue);
            if (isSpContains(key, val, defValue)) {
                mMMKV.putString(key, val);
                KVTrackUtils.onPutMMKVString(mPrefName, key, val);
            }
            mMigrateManager.markKey(mPrefName, key);
        }
        MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
            new IpcSpRecord(mPrefName, key, val, defValue, RemoteSpCommand.ValueType.TYPE_STRING));

        return val;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        Set<String> valueSet;
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            valueSet = mMMKV.getStringSet(key, defValues);
        } else {
            valueSet = mOrigSharedPreferences.getStringSet(key, defValues);
            // Sets follow the same copy-then-mark order as the scalar getters.
            if (isSpContains(key, valueSet, defValues)) {
                mMMKV.putStringSet(key, valueSet);
            }
            mMigrateManager.markKey(mPrefName, key);

        }

        MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
            new IpcSpRecord(mPrefName, key, valueSet, defValues, RemoteSpCommand.ValueType.TYPE_STRING_SET));
        return valueSet;
    }

    /**
     * Forwards every call to the wrapped editor. Only the six put methods record, each with a null
     * default because a write carries no default.
     */
    public static class EditorImpl implements Editor {

        private final Editor mOriginEditor;
        private final String mPrefName;

        public EditorImpl(String prefName, Editor originEditor) {
            this.mPrefName = prefName;
            this.mOriginEditor = originEditor;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            // Recording happens when put is called, before apply or commit. A put that is never
            // committed is therefore still recorded.
            mOriginEditor.putBoolean(key, value);
            MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
                new IpcSpRecord(mPrefName, key, value, null, RemoteSpCommand.ValueType.TYPE_BOOLEAN));
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            mOriginEditor.putFloat(key, value);
            MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
                new IpcSpRecord(mPrefName, key, value, null, RemoteSpCommand.ValueType.TYPE_FLOAT));
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            mOriginEditor.putInt(key, value);
            MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
                new IpcSpRecord(mPrefName, key, value, null, RemoteSpCommand.ValueType.TYPE_INTEGER));
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            mOriginEditor.putLong(key, value);
            MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
                new IpcSpRecord(mPrefName, key, value, null, RemoteSpCommand.ValueType.TYPE_LONG));
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            mOriginEditor.putString(key, value);
            MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
                new IpcSpRecord(mPrefName, key, value, null, RemoteSpCommand.ValueType.TYPE_STRING));
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            mOriginEditor.putStringSet(key, values);
            MMKVReplaceIpcSpMain.getInstance().recordIpcSp(
                new IpcSpRecord(mPrefName, key, values, null, RemoteSpCommand.ValueType.TYPE_STRING_SET));
            return this;
        }

        @Override
        public void apply() {
            // apply, commit, clear and remove only forward, so removals and clears leave no
            // record.
            mOriginEditor.apply();
        }

        @Override
        public Editor clear() {
            mOriginEditor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return mOriginEditor.commit();
        }

        @Override
        public Editor remove(String key) {
            mOriginEditor.remove(key);
            return this;
        }
    }

}
