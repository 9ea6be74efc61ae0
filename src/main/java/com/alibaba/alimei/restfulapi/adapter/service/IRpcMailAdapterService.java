package com.alibaba.alimei.restfulapi.adapter.service;

import com.alibaba.alimei.restfulapi.response.data.MailReadListResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;

/**
 * The mail read list as an adapter serves it (the same calls as the mail service's).
 */
public interface IRpcMailAdapterService {

    RpcServiceTicket queryMailReadList(String mailId, String groupMail, int offset, RpcCallback<MailReadListResult> callback);

    RpcServiceTicket queryMailReadList(String mailId, String groupMail, int offset, int length,
                                       RpcCallback<MailReadListResult> callback);
}
