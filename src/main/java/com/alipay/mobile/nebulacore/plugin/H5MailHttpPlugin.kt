/*
 * Forwards an HTTP request described by a page to the gateway service of the given account and
 * hands the outcome back to the page as JSON. handleGatewayRequest reads path, method, data and
 * multipart from the event, builds a CommonHttpRequest and sends it asynchronously. The callback
 * maps a 200 code, other codes, network exceptions and service exceptions onto one reply shape:
 * isSuccess plus data or an error object holding code and msg. handleEvent routes only the
 * gateway-request action here and leaves all others to the base class.
 */
package com.alipay.mobile.nebulacore.plugin

import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.request.data.gateway.CommonHttpRequest
import com.alibaba.alimei.restfulapi.request.data.gateway.CommonHttpResponse
import com.alibaba.alimei.restfulapi.request.data.gateway.HttpFileInfo
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5Plugin
import com.alipay.mobile.h5container.api.H5SimplePlugin

import app.log4.Logger2

class H5MailHttpPlugin : H5SimplePlugin() {

    companion object {
        const val TAG = "H5MailHttpPlugin"
    }

    /**
     * 处理网关请求
     */
    private fun handleGatewayRequest(event: H5Event?, bridgeContext: H5BridgeContext?) {
        val params = event?.param
        // Without parameters nothing reaches the gateway, and the page receives the container's
        // invalid-parameter error instead.
        if (params == null) {
            Logger2.verbose(TAG, "handleGatewayRequest params is null")
            bridgeContext?.sendError(event, H5Event.Error.INVALID_PARAM)
            return
        }

        val accountEmail = params.getString("accountEmail")
        val url = params.getString("path")
        val dataObj = params.getJSONObject("data")
        // The data object is passed as the request's header map, and a missing or empty object
        // becomes null rather than an empty map.
        val headers = if (dataObj == null || dataObj.isEmpty()) {
            null
        } else {
            dataObj.toMap()
        }

        val multipartArray = params.getJSONArray("multipart")
        val multipart = if (multipartArray == null) {
            null
        } else {
            // The JSON array is serialized and parsed again to turn each element into an
            // HttpFileInfo, and a missing array leaves multipart null.
            JSON.parseArray(multipartArray.toJSONString(), HttpFileInfo::class.java)
        }

        val httpMethod = params.getString("method")

        val request = CommonHttpRequest(url, httpMethod, headers, multipart)

        val gatewayService = AlimeiResfulApi.getGatewayService(accountEmail, true)

        gatewayService.commonRequest(request, object : RpcCallback<CommonHttpResponse> {

            override fun onSuccess(response: CommonHttpResponse?) {
                val responseData = JSONObject()
                // A null response is given code -1, so it falls into the error branch with msg
                // unknown.
                val code = response?.code ?: -1

                if (code == 200) {
                    val dataWrapper = JSONObject()
                    responseData["isSuccess"] = true
                    // Success nests the body one level deeper, as data.data, and a null body
                    // becomes an empty map.
                    val data = if (response == null || response.data == null) {
                        emptyMap<String, Any>()
                    } else {
                        response.data
                    }
                    dataWrapper["data"] = data
                    responseData["data"] = dataWrapper
                } else {
                    responseData["isSuccess"] = false
                    val errorInfo = JSONObject().apply {
                        put("code", code)
                        put("msg", response?.reason ?: "unknown")
                    }
                    responseData["error"] = errorInfo
                }
                bridgeContext?.sendBridgeResult(responseData)
            }

            override fun onPostExecute(response: CommonHttpResponse?) {
            }

            override fun onNetworkException(exception: NetworkException?) {
                val responseData = JSONObject()
                val errorInfo = JSONObject()

                responseData["isSuccess"] = false
                responseData["data"] = emptyMap<String, Any>()

                // Network failures use the fixed code -2, which keeps them apart from the -1 used
                // for a missing response or a missing service result code.
                errorInfo["code"] = -2
                errorInfo["msg"] = exception?.message ?: "network error"
                responseData["error"] = errorInfo
                bridgeContext?.sendBridgeResult(responseData)
            }

            override fun onServiceException(exception: ServiceException?) {
                val responseData = JSONObject()
                val errorInfo = JSONObject()

                responseData["isSuccess"] = false
                responseData["data"] = emptyMap<String, Any>()

                // Service failures report the service's own result code and message, falling back
                // to -1 and unknown when these are absent.
                errorInfo["code"] = exception?.resultCode ?: -1
                errorInfo["msg"] = exception?.resultMsg ?: "unknown"
                responseData["error"] = errorInfo
                bridgeContext?.sendBridgeResult(responseData)
            }
        })
    }

    override fun handleEvent(event: H5Event?, bridgeContext: H5BridgeContext?): Boolean {
        if (event?.action == H5Plugin.MailEvents.H5_GATEWAY_REQUEST) {
            handleGatewayRequest(event, bridgeContext)
            return true
        }
        return super.handleEvent(event, bridgeContext)
    }

    override fun onPrepare(filter: H5EventFilter?) {
        filter?.addAction(H5Plugin.MailEvents.H5_GATEWAY_REQUEST)
    }
}
