package com.rallavex.mfw.sdk;

/**
 * Stand-in for the video-call SDK's media device description (the native SDK can't be had).
 */
public class PLCM_MFW_DeviceInfo {
    private final int type;
    private final String deviceHandle;

    public PLCM_MFW_DeviceInfo(int type, String deviceHandle) {
        this.type = type;
        this.deviceHandle = deviceHandle;
    }

    public int getType() {
        return type;
    }

    public String getDeviceHandle() {
        return deviceHandle;
    }
}
