package com.alibaba.alimei.restfulapi.v2.service;

import com.alibaba.alimei.restfulapi.response.data.PreviewDocUrlResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.v2.request.V2SyncReqeustData;
import com.alibaba.alimei.restfulapi.v2.request.V2UpdateRequestData;
import com.alibaba.alimei.restfulapi.v2.response.DentryBooleanResult;
import com.alibaba.alimei.restfulapi.v2.response.DentryUpdateResult;
import com.alibaba.alimei.restfulapi.v2.response.PreviewDocResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncDentryResult;

/**
 * 文件相关操作服务接口
 */
public interface RpcDentryService {
    /**
     * 同步文件目录的服务接口
     *
     * @param request 同步请求
     * @param callback 返回回调
     */
    RpcServiceTicket syncDentrys(V2SyncReqeustData request,
        RpcCallback<SyncDentryResult> callback);

    /**
     * 更新或者删除文件和目录接口
     *
     * @param request 更新请求
     * @param callback 返回回调
     */
    RpcServiceTicket updateDentrys(V2UpdateRequestData request,
        RpcCallback<DentryUpdateResult> callback);

    /**
     * 更新或者删除文件和目录接口
     *
     * @param request 更新请求
     * @param callback 返回回调
     */
    RpcServiceTicket updateBooleanDentrys(V2UpdateRequestData request,
        RpcCallback<DentryBooleanResult> callback);

    /**
     * 文件预览信息查询接口
     *
     * @param request 查询请求
     * @param callback 返回回调
     */
    RpcServiceTicket previewDoc(V2SyncReqeustData request,
        RpcCallback<PreviewDocResult> callback);

    /**
     * Preview address of a file that a mail (bizType "mail", itemId the mail's server id) or a space
     * holds: the answer's status is "000000" with content.src when the preview is ready.
     *
     * @param attachmentId the attachment's id
     * @param spaceId the space of a space file, null for a mail attachment
     * @param bizType what holds the file ("mail")
     * @param itemId server id of the item that holds the file
     * @param fileName the file's name
     * @param callback 返回回调
     */
    RpcServiceTicket previewDoc(String attachmentId, String spaceId, String bizType, String itemId, String fileName,
        RpcCallback<PreviewDocUrlResult> callback);

}
