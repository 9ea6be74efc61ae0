/*
 * Push-process counterpart of the main-process recorder. It keeps the latest IpcSpRecord for each
 * preference name and key, and the first getRecordMap call permanently stops recording. It also
 * turns batches of RemoteSpCommand writes into records through recordIpcSpWrite. Recording is
 * enabled only when the base task's isEnable holds and the process name ends in ":push".
 */
package com.alibaba.doraemon.mmkv;

import android.os.BaseBundle;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.ProcessUtils;
import com.alibaba.doraemon.sp.RemoteSpCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MMKVReplaceIpcSpPush extends BaseReplaceIpcSpTask {
    private final HashMap<String, HashMap<String, IpcSpRecord>> mRecordMap = new HashMap<>();
    private boolean mNeedStopRecord = false;

    /**
     * Snapshot and stop in one synchronized step, as in the main-process recorder; only the outer
     * map is copied.
     */
    public synchronized Map<String, HashMap<String, IpcSpRecord>> getRecordMap() {
        mNeedStopRecord = true;
        if (mRecordMap.isEmpty()) {
            return Collections.emptyMap();
        }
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

    /**
     * Records a batch of remote commands for one preference name. Null commands, commands without
     * a bundle, and any command other than EDITOR_PUT are skipped.
     */
    public synchronized void recordIpcSpWrite(String prefName, ArrayList<RemoteSpCommand> rspList) {
        if (!isEnable()) {
            return;
        }
        if (rspList == null || rspList.isEmpty()) {
            return;
        }
        if (mNeedStopRecord) {
            // 已调用 getRecordMap，停止记录
            return;
        }
        for (RemoteSpCommand remoteSpCommand : rspList) {
            if (remoteSpCommand == null) {
                continue;
            }
            BaseBundle bundle = remoteSpCommand.getBundle();
            if (bundle == null) {
                continue;
            }
            // The command and value type are stored in the bundle as ints and are turned back into
            // enum values here.
            RemoteSpCommand.Command command = RemoteSpCommand.Command.valueOf(bundle.getInt("key_command"));
            if (RemoteSpCommand.Command.EDITOR_PUT.equals(command)) {
                RemoteSpCommand.ValueType valueType = RemoteSpCommand.ValueType.valueOf(bundle.getInt("key_value_type"));
                // The record takes its key and value from the bundle entries and a null default,
                // matching the records made by editor puts.
                IpcSpRecord mimeSpRecord = new IpcSpRecord(
                    prefName,
                    bundle.getString("key_value_key"),
                    bundle.get("key_value"),
                    null,
                    valueType);
                // This goes through recordIpcSp, which is synchronized on the same instance and
                // can be re-entered. It checks the enable switch and the stop flag again for each
                // command.
                recordIpcSp(mimeSpRecord);
            }
        }

    }

    private MMKVReplaceIpcSpPush() {

    }

    public static MMKVReplaceIpcSpPush getInstance() {
        return MMKVReplaceIpcSpPush.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final MMKVReplaceIpcSpPush INSTANCE = new MMKVReplaceIpcSpPush();
    }

    private boolean isPushProcess() {
        String processName = ProcessUtils.getCurrentProcessName(Doraemon.getContext());
        // The process counts as the push process only when its name ends with ":push", and this
        // name is looked up on every isEnable call.
        return processName.endsWith(":push");
    }

    @Override
    protected boolean isEnable() {
        return super.isEnable() && isPushProcess();
    }
}
