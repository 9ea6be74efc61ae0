/*
 * Stand-in for the UT analytics SDK (a vendor SDK with no public artifact): upload signing
 * through the Security Guard SDK, keyed by the app key.
 */
package com.ut.mini.core.sign;

public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {
    private final String appKey;

    public UTSecuritySDKRequestAuthentication(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String getAppkey() {
        return appKey;
    }
}
