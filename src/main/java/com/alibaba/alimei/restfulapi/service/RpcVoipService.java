/*
 * One call asks about one target account, and the status comes back through the callback.
 */
package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.response.data.VoipStatus;

/**
 * Voice call status of contacts.
 */
public interface RpcVoipService {

    RpcServiceTicket getTargetStatus(String targetAccount, RpcCallback<VoipStatus> callback);
}
