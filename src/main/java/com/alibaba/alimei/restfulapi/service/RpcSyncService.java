package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.request.data.FolderCanModifyRequestData;
import com.alibaba.alimei.restfulapi.request.data.ItemsUpdateRequestData;
import com.alibaba.alimei.restfulapi.request.data.SyncItemBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SyncItemsRequestData;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncFolderResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncTagResult;

/**
 * 所有同步服务在这个定义
 */
public interface RpcSyncService {

    /**
     * 同步文件夹变化
     *
     * @param syncKey 文件夹的同步key
     * @param callback 回调回去的内容{@link SyncFolderResult}
     */
    RpcServiceTicket syncFolders(String syncKey, RpcCallback<SyncFolderResult> callback);

    /**
     * 共享日历 可写判定
     * @param request
     * @param parser
     * @param requestCallback
     */
    RpcServiceTicket folderCanModify(FolderCanModifyRequestData request,HttpResponseParser<?> parser,RpcCallback<?> requestCallback);

    //################# mail

    /**
     * 同步邮件内容
     * @param requestData
     * @param responseParser
     * @param callback
     * @param requestDatas 同步数据
     */
    RpcServiceTicket syncItems(SyncItemBaseRequestData requestData,
                                     HttpResponseParser<?> responseParser,
                                     RpcCallback<?> callback,
                               SyncItemBaseRequestData... requestDatas);

    /**
     * 同步邮件内容
     * @param requestData
     * @param responseParser
     * @param callback
     */
    RpcServiceTicket syncItems(SyncItemsRequestData requestData, HttpResponseParser<?> responseParser,
                                     RpcCallback<?> callback);


    //############### update item

    /**
     * 更新items内容
     * @param requestData
     * @param responseParser
     * @param callback
     */
    RpcServiceTicket syncUpdateItems(ItemsUpdateRequestData requestData,
                                           HttpResponseParser<?> responseParser,
                                           RpcCallback<?> callback);

    /**
     * Syncs the account's mail tags from syncKey; the answer carries the changed tags and the
     * next sync key.
     */
    RpcServiceTicket syncTags(String syncKey, RpcCallback<SyncTagResult> callback);
}
