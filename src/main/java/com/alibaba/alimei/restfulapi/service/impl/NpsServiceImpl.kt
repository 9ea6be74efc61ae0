/*
 * Reads and submits NPS feedback for the account through the gateway. getNpsConfigInfo sends a GET
 * whose query holds the given id and language. submitNpsInfo POSTs the caller's string inside a
 * JSON object. Both attach the token from getAccessTokenAndCheckValid and pass a non-null callback
 * to a new ServiceClientProxy.
 */
package com.alibaba.alimei.restfulapi.service.impl

import com.alibaba.alimei.restfulapi.auth.AuthProvider
import com.alibaba.alimei.restfulapi.request.GatewayRequestBuilder
import com.alibaba.alimei.restfulapi.response.data.nps.NpsConfigResult
import com.alibaba.alimei.restfulapi.response.data.nps.NpsSubmitResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.service.RpcNpsService
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy
import app.util4.GsonProvider

class NpsServiceImpl(
    authProvider: AuthProvider,
    isAsynchronous: Boolean,
    accountName: String
) : BaseService(authProvider, isAsynchronous, accountName), RpcNpsService {
    override fun getNpsConfigInfo(
        npsId: String,
        language: String,
        callback: RpcCallback<NpsConfigResult>
    ) {
        val params = LinkedHashMap<String, String>().apply {
            // npsId is sent under the key feedBackId with a capital B, while submitNpsInfo uses
            // feedbackInfo.
            this["feedBackId"] = npsId
            this["language"] = language
        }

        val request = GatewayRequestBuilder.buildGeneralGetRequest(
            getAccessTokenAndCheckValid(accountName),
            params
        )

        ServiceClientProxy(
            accountName,
            isAsynchronousService,
            OpenApiMethods.METHOD_GET_NPS_CONFIG_INFO,
            false
        ).doGatewayGet(request, callback)
    }

    override fun submitNpsInfo(
        nspInfo: String,
        callback: RpcCallback<NpsSubmitResult>
    ) {
        // nspInfo is sent as one string value and is not parsed. For example, "abc" becomes the
        // body {"feedbackInfo":"abc"}, and if the string already holds JSON, Gson escapes it as
        // text.
        val params = LinkedHashMap<String, String>().apply {
            this["feedbackInfo"] = nspInfo
        }
        val request = GatewayRequestBuilder.buildGeneralRequest(
            getAccessTokenAndCheckValid(accountName),
            GsonProvider.getGson().toJson(params)
        )

        ServiceClientProxy(
            accountName,
            isAsynchronousService,
            OpenApiMethods.METHOD_SUBMIT_NPS_CONFIG_INFO,
            false
        ).doGatewayPost(request, callback)
    }
}
