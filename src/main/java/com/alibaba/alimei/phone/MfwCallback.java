package com.alibaba.alimei.phone;

import android.os.Handler;

import com.rallavex.mfw.sdk.PLCM_MFW_Event;
import com.rallavex.mfw.sdk.PLCM_MFW_EventCallback;

/**
 * Hands the SDK's events from its own thread to {@link PhoneManager.EventHandler} (message 100000).
 */
public class MfwCallback implements PLCM_MFW_EventCallback {
    static final int MSG_MFW_EVENT = 100000;

    private final Handler handler;

    public MfwCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void OnEvent(PLCM_MFW_Event event) {
        handler.sendMessage(handler.obtainMessage(MSG_MFW_EVENT, event));
    }
}
