// Stand-in for the UT device-id SDK (utdid): the device with its id (UTUtdid's).
package com.ta.utdid2.device;

import android.content.Context;

public class DeviceInfo {

    public static Device getDevice(Context context) {
        if (context == null) {
            return null;
        }
        return new Device(UTUtdid.instance(context).getValue());
    }
}
