/*
 * Supplies the reads for the dual-store preferences. A key already marked as migrated is read from
 * MMKV. Otherwise it is read from the original preferences and, when isSpContains shows it really
 * exists there, copied into MMKV. The mRefactorMMKVMigrate switch, read once when an instance is
 * built, decides whether a key is marked only after such a copy or on its first read from the
 * original. Each typed getter then reports file name, key, result, default and value type to the
 * MMKVReplaceIpcSpPush instance before returning.
 */
package com.alibaba.doraemon.mmkv;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.alibaba.doraemon.DoraemonSwitch;
import com.alibaba.doraemon.sp.RemoteSpCommand;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Set;

import storage.mmkv.MigrationStore;

public class MMKVSubSharedPreferences extends MMKVSharedPreferences {
    private static transient IpChange $ipChange;
    // 是否改造过
    private boolean mRefactorMMKVMigrate = DoraemonSwitch.isRefactorMMKVMigrate();

    public MMKVSubSharedPreferences(MigrationStore migrateManager, SharedPreferences spOrig, String fileName) {
        super(migrateManager, spOrig, fileName);
    }

    @Override
    public boolean contains(String key) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1074236032")) {
            return ((Boolean) ipChange.ipc$dispatch("-1074236032", new Object[]{this, key})).booleanValue();
        }
        // Same routing as the getters: once a key is marked, MMKV alone answers, even if the
        // original still holds the key.
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            return mMMKV.contains(key);
        }
        return mOrigSharedPreferences.contains(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "366734703")) {
            return ((Boolean) ipChange.ipc$dispatch("366734703", new Object[]{this, key, Boolean.valueOf(defValue)})).booleanValue();
        }
        boolean value;
        // A marked key never touches the original store again on reads.
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            value = mMMKV.getBoolean(key, defValue);
        } else {
            value = mOrigSharedPreferences.getBoolean(key, defValue);
            // Copies only when the key truly exists in the original. A result equal to defValue
            // with the key absent is not copied, so MMKV never gains a key that the original
            // lacked.
            if (isSpContains(key, Boolean.valueOf(value), Boolean.valueOf(defValue))) {
                mMMKV.putBoolean(key, value);
                // With the switch off, a key is marked only when it was copied. An absent key
                // stays unmarked, and each later read goes back to the original store and checks
                // again.
                if (!mRefactorMMKVMigrate) {
                    mMigrateManager.markKey(mPrefName, key);
                }
            }
            // With the switch on, the key is marked even when nothing was copied. Example:
            // getBoolean("k", false) with "k" absent returns false and copies nothing, yet marks
            // "k", so the next call reads MMKV.
            if (mRefactorMMKVMigrate) {
                mMigrateManager.markKey(mPrefName, key);
            }
        }
        // Recorded on both paths, with value and default boxed and tagged TYPE_BOOLEAN.
        MMKVReplaceIpcSpPush.getInstance().recordIpcSp(new IpcSpRecord(mPrefName, key, Boolean.valueOf(value), Boolean.valueOf(defValue), RemoteSpCommand.ValueType.TYPE_BOOLEAN));
        return value;
    }

    @Override
    public float getFloat(String key, float defValue) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1466612485")) {
            return ((Float) ipChange.ipc$dispatch("-1466612485", new Object[]{this, key, Float.valueOf(defValue)})).floatValue();
        }
        float value;
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            value = mMMKV.getFloat(key, defValue);
        } else {
            value = mOrigSharedPreferences.getFloat(key, defValue);
            // Float.equals compares bit patterns, so a NaN read against a NaN default counts as
            // equal, while 0.0f against -0.0f counts as different and is copied without a contains
            // check.
            if (isSpContains(key, Float.valueOf(value), Float.valueOf(defValue))) {
                mMMKV.putFloat(key, value);
                if (!mRefactorMMKVMigrate) {
                    mMigrateManager.markKey(mPrefName, key);
                }
            }
            if (mRefactorMMKVMigrate) {
                mMigrateManager.markKey(mPrefName, key);
            }
        }
        MMKVReplaceIpcSpPush.getInstance().recordIpcSp(new IpcSpRecord(mPrefName, key, Float.valueOf(value), Float.valueOf(defValue), RemoteSpCommand.ValueType.TYPE_FLOAT));
        return value;
    }

    @Override
    public int getInt(String key, int defValue) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1919365396")) {
            return ((Integer) ipChange.ipc$dispatch("1919365396", new Object[]{this, key, Integer.valueOf(defValue)})).intValue();
        }
        int value;
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            value = mMMKV.getInt(key, defValue);
        } else {
            value = mOrigSharedPreferences.getInt(key, defValue);
            // Example: stored 0 with defValue 0 compares equal, so isSpContains falls back to
            // contains, finds the key, and 0 is copied.
            if (isSpContains(key, Integer.valueOf(value), Integer.valueOf(defValue))) {
                mMMKV.putInt(key, value);
                if (!mRefactorMMKVMigrate) {
                    mMigrateManager.markKey(mPrefName, key);
                }
            }
            if (mRefactorMMKVMigrate) {
                mMigrateManager.markKey(mPrefName, key);
            }
        }
        MMKVReplaceIpcSpPush.getInstance().recordIpcSp(new IpcSpRecord(mPrefName, key, Integer.valueOf(value), Integer.valueOf(defValue), RemoteSpCommand.ValueType.TYPE_INTEGER));
        return value;
    }

    @Override
    public long getLong(String key, long defValue) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1056148921")) {
            return ((Long) ipChange.ipc$dispatch("-1056148921", new Object[]{this, key, Long.valueOf(defValue)})).longValue();
        }
        long value;
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            value = mMMKV.getLong(key, defValue);
        } else {
            value = mOrigSharedPreferences.getLong(key, defValue);
            // Long.equals matches equal numbers, so the flow and the default case are the same as
            // in getInt.
            if (isSpContains(key, Long.valueOf(value), Long.valueOf(defValue))) {
                mMMKV.putLong(key, value);
                if (!mRefactorMMKVMigrate) {
                    mMigrateManager.markKey(mPrefName, key);
                }
            }
            if (mRefactorMMKVMigrate) {
                mMigrateManager.markKey(mPrefName, key);
            }
        }
        MMKVReplaceIpcSpPush.getInstance().recordIpcSp(new IpcSpRecord(mPrefName, key, Long.valueOf(value), Long.valueOf(defValue), RemoteSpCommand.ValueType.TYPE_LONG));
        return value;
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1218208250")) {
            return (String) ipChange.ipc$dispatch("1218208250", new Object[]{this, key, defValue});
        }

        String data;
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            data = mMMKV.getString(key, defValue);

            // Migrated string reads are reported to KVTrackUtils with both the result and
            // defValue.
            KVTrackUtils.onGetMMKVString(mPrefName, key, data, defValue);

        } else {
            data = mOrigSharedPreferences.getString(key, defValue);
            // A null result with a null default compares equal, so copying then depends on
            // contains alone.
            if (isSpContains(key, data, defValue)) {
                mMMKV.putString(key, data);

                // The copy is reported as a put, the same call that EditorImpl.putString makes.
                KVTrackUtils.onPutMMKVString(mPrefName, key, data);

                if (!mRefactorMMKVMigrate) {
                    mMigrateManager.markKey(mPrefName, key);
                }
            }
            if (mRefactorMMKVMigrate) {
                mMigrateManager.markKey(mPrefName, key);
            }
        }
        // The unmigrated path sends no get report to KVTrackUtils; this record is made on both
        // paths.
        MMKVReplaceIpcSpPush.getInstance().recordIpcSp(new IpcSpRecord(mPrefName, key, data, defValue, RemoteSpCommand.ValueType.TYPE_STRING));

        return data;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1651278546")) {
            return (Set) ipChange.ipc$dispatch("-1651278546", new Object[]{this, key, defValues});
        }
        Set<String> datas;
        if (mMigrateManager.isMigrated(mPrefName, key)) {
            datas = mMMKV.getStringSet(key, defValues);
        } else {
            datas = mOrigSharedPreferences.getStringSet(key, defValues);
            // Sets are compared by content, so a stored set holding the same strings as defValues
            // is copied only if contains finds the key.
            if (isSpContains(key, datas, defValues)) {
                mMMKV.putStringSet(key, datas);
                if (!mRefactorMMKVMigrate) {
                    mMigrateManager.markKey(mPrefName, key);
                }
            }

            if (mRefactorMMKVMigrate) {
                mMigrateManager.markKey(mPrefName, key);
            }
        }

        // Recorded with TYPE_STRING_SET on both paths.
        MMKVReplaceIpcSpPush.getInstance().recordIpcSp(new IpcSpRecord(mPrefName, key, datas, defValues, RemoteSpCommand.ValueType.TYPE_STRING_SET));
        return datas;
    }
}
