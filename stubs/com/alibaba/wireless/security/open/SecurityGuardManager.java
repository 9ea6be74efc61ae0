/*
 * Stand-in for the Security Guard SDK (a vendor SDK with no public artifact). The device id
 * (UMID) comes from the vendor's server, which is not here: initUMID answers with no token and
 * a failure code. The static data store reads the app keys from the asset
 * "security_guard_static.properties" (the real SDK reads them from its encrypted security image);
 * a key that is not there answers null.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.alibaba.wireless.security.open.umid.IUMIDComponent;

import java.io.InputStream;
import java.util.Properties;

public class SecurityGuardManager {
    /** The result code initUMID reports when no UMID server can be reached. */
    public static final int UMID_UNREACHABLE = -1;
    private static SecurityGuardManager instance;

    private final IUMIDComponent umidComponent = (environment, listener) -> {
        if (listener != null) {
            listener.onUMIDInitFinishedEx(null, UMID_UNREACHABLE);
        }
    };

    private final Properties staticData = new Properties();

    private SecurityGuardManager(Context context) {
        try (InputStream in = context.getAssets().open("security_guard_static.properties")) {
            staticData.load(in);
        } catch (Exception e) {
            // no security image: every static key answers null
        }
    }

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("context is null", 101);
        }
        if (instance == null) {
            instance = new SecurityGuardManager(context);
        }
        return instance;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return (key, authCode) -> staticData.getProperty(key);
    }

    public IUMIDComponent getUMIDComp() {
        return umidComponent;
    }
}
