package com.alibaba.almpush.syncapi.service;

import com.alibaba.almpush.syncapi.entity.ping.PingResponseEntity;

/**
 * Callback interface for service
 */
public interface ALMPingServiceCallBack {

    /**
     * To notify the ping response
     */
    public void onPingResponse(PingResponseEntity pingResponseEntity);
}
