/*
 * Single call that fetches a list of ShareResult for a share id, reporting through the callback
 * and returning a ticket.
 */
package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.response.data.share.ShareResult;

import java.util.List;

public interface RpcShareService {

    RpcServiceTicket getShareInfo(String shareId, RpcCallback<List<ShareResult>> callback);

}
