/*
 * Stand-in for the UT statistic SDK's record store (com.taobao.statistic, a vendor SDK with no public
 * artifact): for one resource identifier, the records waiting to be uploaded (key to record text) and
 * the settings, each in its own preferences file. The SDK's copy on the SD card is not kept.
 */
package com.taobao.statistic.core;

import android.content.Context;

import com.taobao.statistic.core.storage.PreferenceStore;

public class StatisticStore {

    private PreferenceStore pendingStore;
    private PreferenceStore settingsStore;

    public StatisticStore(Context context, String resourceIdentifier, String sdcardRoot) {
        pendingStore = new PreferenceStore(context, "UTPending_" + resourceIdentifier);
        settingsStore = new PreferenceStore(context, "UTSettings_" + resourceIdentifier);
    }

    public PreferenceStore getPendingStore() {
        return pendingStore;
    }

    public PreferenceStore getSettingsStore() {
        return settingsStore;
    }

    public void release() {
        pendingStore = null;
        settingsStore = null;
    }
}
