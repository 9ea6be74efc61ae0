/*
 * Only the core and call handles in this package build events. Caller and callee names swap with
 * the call's direction, and a null handle reads as outgoing. Many getters return fixed values,
 * such as 0, "", true or a 320 by 240 size.
 */
package com.rallavex.mfw.sdk;

/**
 * Stand-in for the video-call SDK's event (the native SDK can't be had). Event types as the app
 * reads them: 1 registered, 2 register failed, 3 unregistered, 5 trying, 6 ringing, 7 call
 * failed, 8 call closed, 13 outgoing call connected.
 */
public class PLCM_MFW_Event {
    private final int eventType;
    private final PLCM_MFW_CallHandle callHandle;
    private final String regId;
    private final String peerName;
    private final String reasonText;
    private boolean freed;

    PLCM_MFW_Event(int eventType, PLCM_MFW_CallHandle callHandle, String regId, String peerName,
            String reasonText) {
        this.eventType = eventType;
        this.callHandle = callHandle;
        this.regId = regId;
        this.peerName = peerName;
        this.reasonText = reasonText;
    }

    public int GetEventType() {
        return eventType;
    }

    public PLCM_MFW_CallHandle GetCallHandle() {
        return callHandle;
    }

    public String GetPlaceId() {
        return peerName;
    }

    public String GetCallerDisplayName() {
        return callHandle == null || callHandle.isOutgoing() ? regId : peerName;
    }

    public String GetCalleeDisplayName() {
        return callHandle == null || callHandle.isOutgoing() ? peerName : regId;
    }

    public String GetPeerName() {
        return peerName;
    }

    public int GetUserCode() {
        return 0;
    }

    public String GetReasonText() {
        return reasonText;
    }

    public PLCM_MFW_WndSize GetStreamWndSize() {
        return new PLCM_MFW_WndSize(320, 240);
    }

    public String GetNetworkIpAddr() {
        return "";
    }

    /** 0 audio only, 1 audio and video */
    public int GetCallMode() {
        return callHandle == null ? 0 : callHandle.getCallMode();
    }

    public boolean IsHostNameOK() {
        return true;
    }

    public int GetCertFailReason() {
        return 0;
    }

    public int GetCertConfirmId() {
        return 0;
    }

    public int GetStreamId() {
        return 0;
    }

    public int GetActiveSpeakerStreamId() {
        return 0;
    }

    public int GetRemoteVideoStreamNum() {
        return 0;
    }

    public String GetRemoteDisplayName() {
        return peerName;
    }

    public boolean IsActiveSpeaker() {
        return false;
    }

    public int GetTalkingStatus() {
        return 0;
    }

    public String GetRegId() {
        return regId;
    }

    public String GetSipCallId() {
        return callHandle == null ? "" : callHandle.toString();
    }

    public int GetIceStatus() {
        return 0;
    }

    void free() {
        freed = true;
    }

    public boolean isFreed() {
        return freed;
    }
}
