/*
 * Declares two asynchronous file calls: a sync driven by a V2SyncReqeustData and an update driven
 * by a V2UpdateRequestData. Each returns an RpcServiceTicket and hands its typed result to the
 * callback.
 */
package com.alibaba.alimei.restfulapi.v2.service;

import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.v2.request.V2SyncReqeustData;
import com.alibaba.alimei.restfulapi.v2.request.V2UpdateRequestData;
import com.alibaba.alimei.restfulapi.v2.response.FileUpdateResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncFileResult;

/**
 * The calls of the FileService REST service, as its implementation and callers use them.
 */
public interface RpcFileService {

    RpcServiceTicket syncFiles(V2SyncReqeustData v2SyncReqeustData, RpcCallback<SyncFileResult> RpcCallback);

    RpcServiceTicket updateFile(V2UpdateRequestData v2UpdateRequestData, RpcCallback<FileUpdateResult> RpcCallback);
}
