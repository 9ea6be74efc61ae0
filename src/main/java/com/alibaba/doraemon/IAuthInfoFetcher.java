/*
 * Lets callers obtain an access token and a device id on demand.
 */
package com.alibaba.doraemon;

public interface IAuthInfoFetcher {
    String getAccessToken();
    String getDeviceId();
}
