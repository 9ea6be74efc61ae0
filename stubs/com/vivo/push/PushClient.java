/*
 * Stand-in for the Vivo push SDK's client (no registry serves the SDK). There is no Vivo push
 * service on this device: initializing without the privacy statement agreed fails as the SDK does,
 * turning push on answers the SDK's "not supported" state, and there is no regId to query.
 */
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

public class PushClient {

    /** The SDK's state for a device without the Vivo push service. */
    public static final int STATE_NOT_SUPPORT = 101;

    private static PushClient instance;

    private PushConfig config;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (config == null || !config.isAgreePrivacyStatement()) {
            throw new VivoPushException("the privacy statement must be agreed before push starts");
        }
        this.config = config;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORT);
        }
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (listener != null) {
            listener.onFail(STATE_NOT_SUPPORT);
        }
    }
}
