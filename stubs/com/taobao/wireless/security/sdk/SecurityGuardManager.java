/*
 * Stand-in for the older Security Guard SDK (a vendor SDK with no public artifact). Its dynamic
 * data store keeps values in the app's private preferences file "security_guard_dds" (the real
 * SDK encrypts them; this stand-in does not).
 */
package com.taobao.wireless.security.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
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

    /** The SDK's start-up: the stand-in has nothing to load, so this only hands back the initializer. */
    public static Initializer getInitializer() {
        return new Initializer();
    }

    public static class Initializer {
        public void initialize(Context context) {
            getInstance(context);
        }
    }

    public IDynamicDataStoreComponent getDynamicDataStoreComp() {
        return new IDynamicDataStoreComponent() {
            @Override
            public String getString(String key) {
                return prefs.getString(key, null);
            }

            @Override
            public int putStringDDp(String key, String value) {
                return prefs.edit().putString("ddp:" + key, value).commit() ? 1 : 0;
            }

            @Override
            public String getStringDDp(String key) {
                return prefs.getString("ddp:" + key, null);
            }

            @Override
            public void removeString(String key) {
                prefs.edit().remove(key).apply();
            }

            @Override
            public void removeStringDDp(String key) {
                prefs.edit().remove("ddp:" + key).apply();
            }
        };
    }

    public IDynamicDataEncryptComponent getDynamicDataEncryptComp() {
        return new IDynamicDataEncryptComponent() {
            @Override
            public String dynamicDecrypt(String data) {
                return data;
            }

            @Override
            public String dynamicEncryptDDp(String data) {
                return data;
            }

            @Override
            public String dynamicDecryptDDp(String data) {
                // the plain (Base64) text as stored, without the line breaks the caller's encoding adds
                return data.replace("\n", "");
            }
        };
    }
}
