/*
 * Main-process singleton that collects the latest IpcSpRecord for each preference name and key.
 * The first call to getRecordMap stops recording for good and returns a snapshot. Both methods are
 * synchronized on the instance, so a record can never be added after the snapshot is taken.
 */
package com.alibaba.doraemon.mmkv;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonSwitch;
import com.alibaba.doraemon.ProcessUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MMKVReplaceIpcSpMain {
    /**
     * Maps preference name to key to record. A later record for the same key replaces the earlier
     * one.
     */
    private final HashMap<String, HashMap<String, IpcSpRecord>> mRecordMap = new HashMap<>();
    private boolean mNeedStopRecord = false;

    public synchronized Map<String, HashMap<String, IpcSpRecord>> getRecordMap() {
        // The flag is set before the empty check, so even an empty fetch ends recording. No code
        // here clears the flag again.
        mNeedStopRecord = true;
        if (mRecordMap.isEmpty()) {
            return Collections.emptyMap();
        }
        // Only the outer map is copied. The inner maps are shared, but they stop changing once the
        // flag is set.
        return new HashMap<>(mRecordMap);
    }

    public synchronized void recordIpcSp(IpcSpRecord ipcSpRecord) {
        if (!isEnable()) {
            return;
        }
        if (ipcSpRecord == null) {
            return;
        }
        if (mNeedStopRecord) {
            // 已调用 getRecordMap，停止记录
            return;
        }
        String prefName = ipcSpRecord.getPrefName();
        HashMap<String, IpcSpRecord> recordMap = mRecordMap.get(prefName);
        if (recordMap == null) {
            recordMap = new HashMap<>();
            mRecordMap.put(prefName, recordMap);
        }
        recordMap.put(ipcSpRecord.getKey(), ipcSpRecord);

    }

    private MMKVReplaceIpcSpMain() {

    }

    public static MMKVReplaceIpcSpMain getInstance() {
        return MMKVReplaceIpcSpMain.InstanceHolder.INSTANCE;
    }

    /**
     * The holder class builds the instance on the first getInstance call, and the JVM's class
     * initialisation makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final MMKVReplaceIpcSpMain INSTANCE = new MMKVReplaceIpcSpMain();
    }

    private boolean isMainProcess() {
        return ProcessUtils.isMainProcess(Doraemon.getContext());
    }

    protected boolean isEnable() {
        // Checked on every record call, so turning the switch off drops new records without
        // touching the ones already kept.
        return DoraemonSwitch.isEnableMMKVReplaceMainSP() && isMainProcess();
    }
}
