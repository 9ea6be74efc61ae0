// Stand-in for the UT device-id SDK (utdid): the device it identifies.
package com.ta.utdid2.device;

public class Device {

    private final String deviceId;

    public Device(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
