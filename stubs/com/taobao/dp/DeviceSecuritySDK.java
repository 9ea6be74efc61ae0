/*
 * Stand-in for the device security guard (com.taobao.dp, a vendor SDK with native code and no
 * public artifact). The real SDK asks its server for a device security token; no such server is
 * here, so the token stays the SDK's "no token" value of 24 zeros and callers fall back to their own
 * device id.
 */
package com.taobao.dp;

import android.content.Context;

import com.taobao.dp.http.DefaultUrlRequestService;

public class DeviceSecuritySDK {
    private static DeviceSecuritySDK instance;
    private int environment;
    private DefaultUrlRequestService requestService;

    private DeviceSecuritySDK() {
    }

    public static synchronized DeviceSecuritySDK getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSecuritySDK();
        }
        return instance;
    }

    /** 0 online, 1 daily/test. */
    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public void init(DefaultUrlRequestService requestService) {
        this.requestService = requestService;
    }

    public String getSecurityToken() {
        return "000000000000000000000000";
    }
}
