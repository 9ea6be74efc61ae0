package com.alibaba.alimei.restfulapi.service

import com.alibaba.alimei.restfulapi.request.data.gateway.BatchRequest
import com.alibaba.alimei.restfulapi.request.data.gateway.CommonHttpRequest
import com.alibaba.alimei.restfulapi.request.data.gateway.CommonHttpResponse
import com.alibaba.alimei.restfulapi.response.data.gateway.BatchResponse
import java.lang.reflect.Type

/**
 * Gateway calls. batchRequest sends the list in chunks of at most 20 per call. commonRequest picks
 * upload, GET or POST from the request.
 */
interface RpcGatewayService {

    /**
     * 批量请求接口
     *
     * @param requests 请求集合
     * @param type 返回结果的 type
     * @param callback 请求结果回调
     */
    fun <T> batchRequest(
        requests: List<BatchRequest>, type: Type,
        callback: RpcCallback<List<BatchResponse<T>>>?
    ): RpcServiceTicket?

    /**
     * 统一通用请求接口
     *
     * @param request 请求内容
     * @param callback 请求结果回调
     */
    fun commonRequest(request: CommonHttpRequest, callback: RpcCallback<CommonHttpResponse>?): RpcServiceTicket
}
