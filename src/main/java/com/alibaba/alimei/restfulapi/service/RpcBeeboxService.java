/*
 * Declares the remote beebox calls, each returning a service ticket: adding a tag, reported
 * through a callback, and a beebox sync.
 */
package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.request.data.beebox.Tag;
import com.alibaba.alimei.restfulapi.response.data.AddTagResult;

public interface RpcBeeboxService {
    RpcServiceTicket addBeeboxTag(Tag tag, RpcCallback<AddTagResult> callback);
    RpcServiceTicket synBeebox();
}
