/*
 * Callback that reports the outcome of a VPN request as one of the three RESULT_ codes.
 */
package com.alibaba.securitysdk.common;

/**
 * VPNCallbackListener
 * 回调接口
 */

public interface VPNCallbackListener {
    int RESULT_VPN_CONNECT = 0;
    int RESULT_VPN_CANCEL = 1;
    int RESULT_VPN_FAILED = 2;

    /**
     * 回调接口
     */
    void onVpnCallback(int result);
}
