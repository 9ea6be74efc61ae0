package com.rallavex.mfw.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video-call SDK's key-value list (the native SDK can't be had): settings by
 * {@link PLCM_MFW_Key} number.
 */
public class PLCM_MFW_KVList {
    private final Map<Integer, String> values = new HashMap<Integer, String>();

    public void SetValue(int key, String value) {
        values.put(key, value);
    }

    /** Unset keys read as "". */
    public String GetValue(int key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void Destroy() {
        values.clear();
    }
}
