package com.alibaba.alimei.restfulapi.spi.http;

import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;

/**
 * Ticket of a request that was never sent (no network, or it failed before it went out):
 * there is nothing to redo, cancel or release.
 */
public class EmptyServiceTicket implements RpcServiceTicket {

    @Override
    public void redo() {
    }

    @Override
    public void cancle() {
    }

    @Override
    public void release() {
    }
}
