// Stand-in for the UT device-id SDK (utdid, no registry serves it): the device id is made once
// (random) and kept in the app's private preferences.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTUtdid {

    private static volatile UTUtdid instance;

    private final Context context;

    private UTUtdid(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static UTUtdid instance(Context context) {
        if (instance == null) {
            synchronized (UTUtdid.class) {
                if (instance == null) {
                    instance = new UTUtdid(context);
                }
            }
        }
        return instance;
    }

    public synchronized String getValue() {
        SharedPreferences prefs = context.getSharedPreferences("utdid_stand_in", Context.MODE_PRIVATE);
        String value = prefs.getString("utdid", null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("utdid", value).apply();
        }
        return value;
    }
}
