/*
 * Requests a TOTP secret key for this device from the gateway. It posts the device id, the Android
 * model name and a fixed "mobile" type as JSON, then returns the RpcServiceTicket from
 * doGatewayPost. The result itself arrives through the callback.
 */
package com.alibaba.alimei.restfulapi.service.impl

import android.os.Build
import com.alibaba.alimei.restfulapi.auth.AuthProvider
import com.alibaba.alimei.restfulapi.request.GatewayRequestBuilder
import com.alibaba.alimei.restfulapi.request.ServiceRequest
import com.alibaba.alimei.restfulapi.response.data.gateway.GetSecretKeyResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket
import com.alibaba.alimei.restfulapi.service.RpcTOTPService
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy

import java.util.LinkedHashMap

import app.util4.GsonProvider

class TOTPServiceImpl(provider: AuthProvider, asynchronous: Boolean, accountName: String) : BaseService(provider, asynchronous, accountName), RpcTOTPService {
    override fun getSecretKey(deviceId: String, callback: RpcCallback<GetSecretKeyResult>): RpcServiceTicket {
        val param: MutableMap<String, Any> = LinkedHashMap()
        param["deviceId"] = deviceId
        // Build.MODEL is the end-user-visible model string reported by the Android system.
        param["deviceName"] = Build.MODEL
        param["deviceType"] = "mobile"
        // The LinkedHashMap keeps the JSON keys in insertion order. The token is fetched and
        // checked before the request is built.
        val request: ServiceRequest = GatewayRequestBuilder.buildGeneralRequest(getAccessTokenAndCheckValid(accountName), GsonProvider.getGson().toJson(param))
        // Unlike the S/MIME calls, this endpoint is used without path formatting.
        return ServiceClientProxy(accountName, isAsynchronousService, OpenApiMethods.METHOD_GET_TOPT_SECRET_KEY, false).doGatewayPost(request, callback)
    }
}
