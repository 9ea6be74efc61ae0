/*
 * endCall reads the connected call from PhoneManager, calls clearCallIfMatches with it, and then
 * asks the SDK to terminate it. When no call is held, nothing happens.
 */
package com.alibaba.alimei.phone.call;

import com.alibaba.alimei.phone.PhoneManager;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;

/**
 * Ends the call PhoneManager holds as the connected one.
 */
public final class CallController {
    private CallController() {
    }

    public static void endCall() {
        PLCM_MFW_CallHandle callHandle = PhoneManager.getCallHandle();
        if (callHandle != null) {
            PhoneManager.clearCallIfMatches(callHandle);
            callHandle.TerminateCall();
        }
    }
}
