/*
 * PlaceCall checks the core's registration set and queues either one failure event or the trying,
 * ringing and connected events for a new handle, which the core then lists as active.
 * TerminateCall drops the handle from that list and queues one closed event; a second
 * TerminateCall returns -1. Ids come from one counter shared by all handles.
 */
package com.rallavex.mfw.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video-call SDK's call handle (the native SDK can't be had). A call placed
 * through a registered {@link PLCM_MFW_CoreHandle} reports trying, ringing and connected; ending
 * it reports closed. There is no media: mute and tones are kept as state.
 */
public class PLCM_MFW_CallHandle {
    private static int nextId = 1;

    private final PLCM_MFW_CoreHandle core;
    private final String regId;
    private final String callUri;
    private final int callMode;
    private final boolean outgoing;
    private final int id;
    private boolean micMuted;
    private boolean contentSending;
    private boolean terminated;
    private final List<Integer> dtmfKeys = new ArrayList<Integer>();

    PLCM_MFW_CallHandle(PLCM_MFW_CoreHandle core, String regId, String callUri, int callMode,
            boolean outgoing) {
        this.core = core;
        this.regId = regId;
        this.callUri = callUri;
        this.callMode = callMode;
        this.outgoing = outgoing;
        synchronized (PLCM_MFW_CallHandle.class) {
            this.id = nextId++;
        }
    }

    /**
     * Places a call from the registration named by the list's REG_ID. Returns null when the core
     * is missing or that registration is not active (a failure event is sent then).
     */
    public static PLCM_MFW_CallHandle PlaceCall(PLCM_MFW_CoreHandle core, String callUri,
            int callType, PLCM_MFW_KVList kvList, Integer retCode) {
        if (core == null) {
            return null;
        }
        String regId = kvList == null ? "" : kvList.GetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID);
        String peer = callUri != null && callUri.startsWith("sip:") ? callUri.substring(4) : callUri;
        if (!core.isRegistered(regId) || peer == null || peer.length() == 0) {
            core.post(new PLCM_MFW_Event(7, null, regId, peer, "PlaceCallFailed"));
            return null;
        }
        PLCM_MFW_CallHandle call = new PLCM_MFW_CallHandle(core, regId, callUri, callType, true);
        core.addCall(call);
        core.post(new PLCM_MFW_Event(5, call, regId, peer, ""));
        core.post(new PLCM_MFW_Event(6, call, regId, peer, ""));
        core.post(new PLCM_MFW_Event(13, call, regId, peer, ""));
        return call;
    }

    public int TerminateCall() {
        synchronized (this) {
            if (terminated) {
                return -1;
            }
            terminated = true;
        }
        core.removeCall(this);
        core.post(new PLCM_MFW_Event(8, this, regId, getPeer(), "Hangup"));
        return 0;
    }

    public synchronized int MuteMic(boolean mute) {
        micMuted = mute;
        return 0;
    }

    public synchronized boolean isMuteAudio() {
        return micMuted;
    }

    public synchronized int SendDTMFKey(int key) {
        if (terminated) {
            return -1;
        }
        dtmfKeys.add(key);
        return 0;
    }

    public int StartBFCPContent() {
        synchronized (this) {
            contentSending = true;
        }
        core.post(new PLCM_MFW_Event(16, this, regId, getPeer(), ""));
        return 0;
    }

    public int StopContent() {
        synchronized (this) {
            contentSending = false;
        }
        core.post(new PLCM_MFW_Event(17, this, regId, getPeer(), ""));
        return 0;
    }

    public synchronized List<Integer> getSentDTMFKeys() {
        return new ArrayList<Integer>(dtmfKeys);
    }

    public synchronized boolean isTerminated() {
        return terminated;
    }

    public synchronized boolean isContentSending() {
        return contentSending;
    }

    boolean isOutgoing() {
        return outgoing;
    }

    int getCallMode() {
        return callMode;
    }

    private String getPeer() {
        return callUri != null && callUri.startsWith("sip:") ? callUri.substring(4) : callUri;
    }

    @Override
    public String toString() {
        return "call-" + id;
    }
}
