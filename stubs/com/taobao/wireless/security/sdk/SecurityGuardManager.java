/*
 * Stand-in for the older Security Guard SDK (a vendor SDK with no public artifact). Its dynamic
 * data store keeps values in the app's private preferences file "security_guard_dds" (the real
 * SDK encrypts them; this stand-in does not).
 */
package com.taobao.wireless.security.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;
    private final SharedPreferences prefs;

    private SecurityGuardManager(Context context) {
        prefs = context.getSharedPreferences("security_guard_dds", Context.MODE_PRIVATE);
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new SecurityGuardManager(app != null ? app : context);
        }
        return instance;
    }

    public IDynamicDataStoreComponent getDynamicDataStoreComp() {
        return key -> prefs.getString(key, null);
    }
}
