/*
 * Stand-in for the UT statistic SDK's upload packager (com.taobao.statistic, a vendor SDK with no public
 * artifact): packs the waiting records of the given keys, one record a line in UTF-8. The SDK's own
 * compression and encryption are not known here.
 */
package com.taobao.statistic.module.upload;

import com.taobao.statistic.core.SendOptions;
import com.taobao.statistic.core.StatisticStore;
import com.taobao.statistic.core.storage.PreferenceStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadPackager {

    private final StatisticStore store;
    private final SendOptions options;

    public UploadPackager(StatisticStore store, SendOptions options) {
        this.store = store;
        this.options = options;
    }

    /** A package of the records under keys, or null when none of them is waiting. */
    public UploadPackage buildPackage(boolean pending, ArrayList<String> keys) {
        PreferenceStore source = store != null ? store.getPendingStore() : null;
        if (source == null || keys == null) {
            return null;
        }
        Map<String, ?> records = source.getAll();
        StringBuilder data = new StringBuilder();
        List<String> packed = new ArrayList<String>();
        for (String key : keys) {
            Object record = records.get(key);
            if (record != null) {
                data.append(record).append('\n');
                packed.add(key);
            }
        }
        if (packed.isEmpty()) {
            return null;
        }
        return new UploadPackage(data.toString().getBytes(StandardCharsets.UTF_8), packed);
    }

    /** A sent package holds nothing more to free. */
    public void releasePackage(UploadPackage uploadPackage) {
    }

    public static class UploadPackage {
        private final byte[] data;
        private final List<String> recordKeys;

        UploadPackage(byte[] data, List<String> recordKeys) {
            this.data = data;
            this.recordKeys = recordKeys;
        }

        public byte[] getData() {
            return data;
        }

        public List<String> getRecordKeys() {
            return recordKeys;
        }
    }
}
