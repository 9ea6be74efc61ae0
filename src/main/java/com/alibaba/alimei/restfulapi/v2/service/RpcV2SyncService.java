package com.alibaba.alimei.restfulapi.v2.service;

import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.v2.data.ItemV2;
import com.alibaba.alimei.restfulapi.v2.request.V2SyncReqeustData;
import com.alibaba.alimei.restfulapi.v2.request.V2UpdateRequestData;
import com.alibaba.alimei.restfulapi.v2.response.SyncFoldersResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncSpaceResult;
import com.alibaba.alimei.restfulapi.v2.response.V2SyncResult;

import java.util.List;

/**
 * 基于V2协议的数据同步服务, 不直接对外提供服务，仅供内部调用
 */
public interface RpcV2SyncService {

    /**
     * 同步数据的通用服务接口
     * @param dataList 同步数据集合
     * @param itemParser 对应返回体的解析类
     * @param callback 返回回调
     */
    RpcServiceTicket syncItems(List<V2SyncReqeustData> dataList, HttpResponseParser<? extends V2SyncResult<? extends ItemV2>> itemParser,
                                    RpcCallback<? extends V2SyncResult<? extends ItemV2>> callback);

    /**
     * 根据空间ID，查询该空间下的文件夹列表
     * @param syncKey 同步状态码
     * @param windowSize 窗口大小
     * @param spaceId 空间的ID
     * @param callback 返回回调
     */
    RpcServiceTicket synProjectSpaces(String syncKey,int windowSize,String spaceId,
        RpcCallback<SyncSpaceResult> callback);

    /**
     * 同步数据更新或者删除的通用服务接口
     * @param dataList 更新数据集合
     * @param itemParser 对应返回体的解析类
     * @param callback 返回回调
     */
    RpcServiceTicket syncUpdateItems(List<V2UpdateRequestData> dataList, HttpResponseParser<?> itemParser,
                                RpcCallback<?> callback);

	/**
	 * restful接口：根据用户SyncKey信息查询空间列表，包括初次同步或者增量同步（当前第一页数据及spaceid列表信息）
	 * 
	 * @param syncKey
	 * @param windowSize 
	 * @param callback
	 */
	RpcServiceTicket loadMoreUserSpaces(String syncKey,
                                     int windowSize,
                                     RpcCallback<SyncSpaceResult> callback);

	/**
	 * restful接口：根据用户ID和loadMoreId查询更多属于该用户下的空间数据，不能带SyncKey
	 * 
	 * @param syncKey
	 * @param windowSize
	 * @param loadMoreId
	 * @param callback
	 */
	RpcServiceTicket loadMoreProjectSpaces(String syncKey,
                                       int windowSize,
                                       String loadMoreId,
                           RpcCallback<SyncSpaceResult> callback);

	/**
	 * restful接口：根据用户ID和SyncKey（或者空SyncKey:即syncKey=‘0’）查询该用户的某空间下数据（当前第一页数据）
	 * 
	 * @param syncKey
	 * @param windowSize
	 * @param callback
	 */
    RpcServiceTicket syncUserSpaces(String syncKey,
                                 int windowSize,
                                 RpcCallback<SyncSpaceResult> callback);

    /**
     * 根据空间ID、数据范围和SyncKey（或者空SyncKey：即syncKey=‘0’）查询对应空间下的第一页数据
     * @param syncKey
     * @param windowSize
     * @param dataScope
     * @param spaceId
     */
    RpcServiceTicket syncFolders(String syncKey, String spaceId, int dataScope,
        int windowSize, RpcCallback<SyncFoldersResult> callback);

    /**
     * 根据空间ID、数据范围和loadMoreId查询该空间下更多数据
     * @param syncKey
     * @param windowSize
     * @param dataScope
     * @param spaceId
     * @param loadMoreID
     */
    RpcServiceTicket syncFolders(String syncKey, String loadMoreID, String spaceId, int dataScope, int windowSize,
        RpcCallback<SyncFoldersResult> callback);

}
