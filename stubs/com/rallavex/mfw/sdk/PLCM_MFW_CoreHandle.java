package com.rallavex.mfw.sdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the video-call SDK's core (the native SDK and its SIP server can't be had): one
 * camera and one microphone/speaker pair, registrations kept by REG_ID, and events handed to the
 * callback in order on one SDK thread, after the call that caused them returns.
 */
public class PLCM_MFW_CoreHandle {
    private final PLCM_MFW_EventCallback callback;
    private final ExecutorService eventThread = Executors.newSingleThreadExecutor();
    private final Set<String> registrations = new HashSet<String>();
    private final List<PLCM_MFW_CallHandle> calls = new ArrayList<PLCM_MFW_CallHandle>();
    private final PLCM_MFW_KVList config = new PLCM_MFW_KVList();
    private String appPath;
    private String videoDevice;
    private byte[] lastContent;

    private PLCM_MFW_CoreHandle(PLCM_MFW_EventCallback callback) {
        this.callback = callback;
    }

    public static PLCM_MFW_KVList CreateKVList() {
        return new PLCM_MFW_KVList();
    }

    /** Returns null without a callback: the SDK has nowhere to send its events. */
    public static PLCM_MFW_CoreHandle Initialize(PLCM_MFW_EventCallback callback,
            PLCM_MFW_KVList kvList, Integer errCode) {
        return callback == null ? null : new PLCM_MFW_CoreHandle(callback);
    }

    public int SetAppPath(String path) {
        appPath = path;
        return 0;
    }

    /** Device types: 1 audio input, 2 audio output, 3 video capture. Fills the array, returns the count. */
    public int EnumerateDevices(int type, PLCM_MFW_DeviceInfo[] devices, Integer errCode) {
        String name = type == 3 ? "camera0" : type == 1 ? "mic0" : type == 2 ? "speaker0" : null;
        if (name == null || devices == null || devices.length == 0) {
            return 0;
        }
        devices[0] = new PLCM_MFW_DeviceInfo(type, name);
        return 1;
    }

    public int SetVideoDevice(String deviceHandle) {
        videoDevice = deviceHandle;
        return 0;
    }

    public synchronized int UpdateConfig(PLCM_MFW_KVList kvList) {
        for (int key = 0; key < PLCM_MFW_Key.COUNT; key++) {
            String value = kvList.GetValue(key);
            if (value.length() > 0) {
                config.SetValue(key, value);
            }
        }
        return 0;
    }

    public int SetPreferencesCapabilities(String regId, PLCM_MFW_Capability capability) {
        return 0;
    }

    /** Registers the list's REG_ID; a user name is required. The result comes as event 1 or 2. */
    public int RegisterClient(PLCM_MFW_KVList kvList) {
        String regId = kvList.GetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID);
        String user = kvList.GetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_UserName);
        if (regId.length() == 0 || user.length() == 0) {
            post(new PLCM_MFW_Event(2, null, regId, null, "RegFail_NoUser"));
            return 0;
        }
        synchronized (this) {
            registrations.add(regId);
        }
        post(new PLCM_MFW_Event(1, null, regId, null, ""));
        return 0;
    }

    public int UnRegisterClient(PLCM_MFW_KVList kvList) {
        String regId = kvList.GetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID);
        boolean removed;
        synchronized (this) {
            removed = registrations.remove(regId);
        }
        if (removed) {
            post(new PLCM_MFW_Event(3, null, regId, null, ""));
        }
        return 0;
    }

    public void FreeEvent(PLCM_MFW_Event event) {
        if (event != null) {
            event.free();
        }
    }

    public synchronized int SetContentBuffer(int bufferType, byte[] buffer, int offset, int size,
            int width, int height, int timestamp) {
        lastContent = new byte[size];
        System.arraycopy(buffer, offset, lastContent, 0, size);
        return 0;
    }

    public synchronized boolean isRegistered(String regId) {
        return registrations.contains(regId);
    }

    public synchronized List<PLCM_MFW_CallHandle> getActiveCalls() {
        return new ArrayList<PLCM_MFW_CallHandle>(calls);
    }

    synchronized void addCall(PLCM_MFW_CallHandle call) {
        calls.add(call);
    }

    synchronized void removeCall(PLCM_MFW_CallHandle call) {
        calls.remove(call);
    }

    void post(final PLCM_MFW_Event event) {
        eventThread.execute(new Runnable() {
            @Override
            public void run() {
                callback.OnEvent(event);
            }
        });
    }
}
