/*
 * Fetches the account's feature list and server gray keys through gateway GET requests. Both
 * methods build the same query map, client=android, attach the token from
 * getAccessTokenAndCheckValid, and send the request through a new ServiceClientProxy. They differ
 * only in the OpenApiMethods constant and in the result type passed to the callback.
 */
package com.alibaba.alimei.restfulapi.service.impl

import com.alibaba.alimei.restfulapi.auth.AuthProvider
import com.alibaba.alimei.restfulapi.request.GatewayRequestBuilder
import com.alibaba.alimei.restfulapi.response.data.gateway.FeatureResult
import com.alibaba.alimei.restfulapi.response.data.gateway.GrayKeysResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.service.RpcGrayService
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy

class GrayServiceImpl(
    authProvider: AuthProvider,
    isAsynchronous: Boolean,
    accountName: String
) : BaseService(authProvider, isAsynchronous, accountName), RpcGrayService {

    override fun syncFeatures(callback: RpcCallback<FeatureResult>?) {
        // The client value is fixed and no caller input is sent, so repeated calls differ only in
        // the token.
        val params = LinkedHashMap<String, String>().apply {
            this["client"] = "android"
        }

        val request = GatewayRequestBuilder.buildGeneralGetRequest(getAccessTokenAndCheckValid(accountName), params)
        ServiceClientProxy(
            accountName,
            isAsynchronousService,
            OpenApiMethods.METHOD_GET_FEATURE_LIST,
            false
        ).doGatewayGet(request, callback)
    }

    override fun syncGrayKeys(callback: RpcCallback<GrayKeysResult>?) {
        // This is the same query as syncFeatures, and only METHOD_GET_SERVER_GRAY_KEYS selects the
        // other data.
        val params = LinkedHashMap<String, String>().apply {
            this["client"] = "android"
        }

        val request = GatewayRequestBuilder.buildGeneralGetRequest(getAccessTokenAndCheckValid(accountName), params)
        ServiceClientProxy(
            accountName,
            isAsynchronousService,
            OpenApiMethods.METHOD_GET_SERVER_GRAY_KEYS,
            false
        ).doGatewayGet(request, callback)
    }
}
