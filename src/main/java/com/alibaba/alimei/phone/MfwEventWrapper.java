package com.alibaba.alimei.phone;

import com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;

/**
 * One SDK event on its way to the {@link PhoneManager.OnMfwEventListener}s. A listener that has
 * used the event acknowledges it (the SDK event is freed then); one that handles it so that no
 * other screen should, consumes it. The event queue frees what nobody acknowledged.
 */
public class MfwEventWrapper {
    private final PLCM_MFW_Event event;
    private boolean acknowledged;
    private boolean consumed;

    public MfwEventWrapper(PLCM_MFW_Event event) {
        this.event = event;
    }

    public PLCM_MFW_Event getEvent() {
        return event;
    }

    public synchronized void acknowledge() {
        if (acknowledged) {
            return;
        }
        acknowledged = true;
        PLCM_MFW_CoreHandle coreHandle = PhoneManager.getCoreHandle();
        if (coreHandle != null) {
            coreHandle.FreeEvent(event);
        }
    }

    public synchronized boolean isAcknowledged() {
        return acknowledged;
    }

    public synchronized void consume() {
        consumed = true;
    }

    public synchronized boolean isConsumed() {
        return consumed;
    }
}
