/*
 * Stand-in for the Security Guard SDK (a vendor SDK with no public artifact). The device id
 * (UMID) comes from the vendor's server, which is not here: initUMID answers with no token and
 * a failure code.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.umid.IUMIDComponent;

public class SecurityGuardManager {
    /** The result code initUMID reports when no UMID server can be reached. */
    public static final int UMID_UNREACHABLE = -1;
    private static SecurityGuardManager instance;

    private final IUMIDComponent umidComponent = (environment, listener) -> {
        if (listener != null) {
            listener.onUMIDInitFinishedEx(null, UMID_UNREACHABLE);
        }
    };

    private SecurityGuardManager() {
    }

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("context is null", 101);
        }
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public IUMIDComponent getUMIDComp() {
        return umidComponent;
    }
}
