/*
 * Sends requests through a gateway, either as batches of sub-requests or as one generic call built
 * from a CommonHttpRequest. batchRequest posts its list in chunks of 20 and uses a shared
 * countdown, exception slot and result list so the caller hears back once, after the last chunk
 * answers. commonRequest chooses an upload, GET or POST route and parses the reply with
 * CommonGatewayParser. Both return a new EmptyServiceTicket rather than anything from the proxy.
 */
package com.alibaba.alimei.restfulapi.service.impl

import com.alibaba.alimei.restfulapi.auth.AuthProvider
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.parser.gateway.BatchGatewayParser
import com.alibaba.alimei.restfulapi.request.GatewayRequestBuilder
import com.alibaba.alimei.restfulapi.request.data.gateway.BatchRequest
import com.alibaba.alimei.restfulapi.request.data.gateway.CommonHttpRequest
import com.alibaba.alimei.restfulapi.request.data.gateway.CommonHttpResponse
import com.alibaba.alimei.restfulapi.response.data.gateway.BatchResponse
import com.alibaba.alimei.restfulapi.response.data.gateway.BatchResponseResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.service.RpcGatewayService
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods
import com.alibaba.alimei.restfulapi.spi.http.EmptyServiceTicket
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy
import app.util4.CollectionUtils2
import app.util4.GsonProvider
import unnamed.CommonGatewayParser
import java.io.File
import java.lang.reflect.Type
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class GatewayServiceImpl(provider: AuthProvider, async: Boolean, accountName: String) :
    BaseService(provider, async, accountName), RpcGatewayService {
    override fun <T> batchRequest(
        requests: List<BatchRequest>, type: Type,
        callback: RpcCallback<List<BatchResponse<T>>>?
    ): RpcServiceTicket? {
        // An empty list sends nothing: the callback gets a ServiceException with code 1200, and
        // the method returns at once.
        if (CollectionUtils2.isCollectionEmpty(requests)) {
            if (callback != null) {
                callback.onServiceException(ServiceException(1200, "request is empty"))
            }
            return EmptyServiceTicket()
        }
        val batchResponses: MutableList<BatchResponse<T>> = ArrayList()
        // Holds the exception from the latest failing chunk; a later failure replaces an earlier
        // one, and nothing clears it.
        val ex = AtomicReference<Exception?>(null)
        val size = requests.size
        val maxBatchSize = 20
        val total = maxBatchSize
        // This is the number of chunks, rounded up: 45 requests give 45 / 20 = 2, plus 1 for the
        // remainder of 5, so 3 chunks of 20, 20 and 5; 40 requests give exactly 2.
        val max = (size / total) + (if (size % total == 0) 0 else 1)
        val remaining = AtomicInteger(max)
        // Each chunk callback calls this once, and only the call that brings the count to zero
        // reports, so a chunk that never answers leaves the caller without a result.
        fun onChunkDone() {
            if (remaining.decrementAndGet() != 0) {
                return
            }
            // The outcome is read once every chunk has called back.
            val element = ex.get()
            // A stored exception means the caller gets only that error, never the partial list,
            // even if other chunks succeeded.
            if (element is ServiceException) {
                // 服务器返回错误
                if (callback != null) {
                    callback.onServiceException(element)
                }
            } else if (element is NetworkException) {
                // 网络异常
                if (callback != null) {
                    callback.onNetworkException(element)
                }
            }

            // 判断是否返回正确
            if (element == null) {
                if (callback != null) {
                    // The list is copied under the same lock the chunks append with, so the caller
                    // gets a snapshot.
                    callback.onSuccess(synchronized(batchResponses) { ArrayList(batchResponses) })
                }
            }
        }
        var i = 0
        while (i < max) {
            val subRequests: MutableList<BatchRequest?> =
                ArrayList()
            // Chunk i takes indices i*20 through i*20+19; with 45 requests, chunk 2 takes 40 to 44
            // and then breaks at 45.
            for (j in 0 until total) {
                val k = i * total + j
                if (k < size) {
                    subRequests.add(requests[k])
                } else {
                    break
                }
            }
            val request: MutableMap<String, Any?> = HashMap()
            // Gson turns this into a JSON object with a single "requests" array holding this
            // chunk.
            request["requests"] = subRequests
            val rpcCallback: RpcCallback<BatchResponseResult<T>?> =
                object : RpcCallback<BatchResponseResult<T>?> {
                    override fun onSuccess(result: BatchResponseResult<T>?) {
                        if (result != null) {
                            val responses = result.responses
                            if (responses != null) {
                                // Responses are appended in the order chunks call back, and a chunk
                                // with a null result or null list adds nothing.
                                synchronized(batchResponses) {
                                    batchResponses.addAll(responses)
                                }
                            }
                        }
                        onChunkDone()
                    }

                    override fun onServiceException(e: ServiceException) {
                        ex.set(e)
                        onChunkDone()
                    }

                    override fun onNetworkException(e: NetworkException?) {
                        ex.set(e)
                        onChunkDone()
                    }

                    /**
                     * 请求执行后回调
                     */
                    override fun onPostExecute(result: BatchResponseResult<T>?) {

                    }
                }
            // 构建请求
            val baseRequest = GatewayRequestBuilder
                .buildGeneralRequest(
                    getAccessTokenAndCheckValid(accountName),
                    GsonProvider.getGson().toJson(request)
                )
            // Each chunk gets its own proxy and a parser built from the caller's type.
            val proxy = ServiceClientProxy(
                accountName, isAsynchronousService,
                OpenApiMethods.METHOD_GATEWAY_BATCH_REQUEST, false
            )
            proxy.setHttpResponseParser(
                BatchGatewayParser<T>(
                    type
                )
            )
            // Whatever doGatewayPost returns is not kept.
            proxy.doGatewayPost(baseRequest, rpcCallback)
            i++
        }
        return EmptyServiceTicket()
    }

    override fun commonRequest(
        request: CommonHttpRequest,
        callback: RpcCallback<CommonHttpResponse>?
    ): RpcServiceTicket {
        var path = request.path
        // Adds a missing leading slash, so "mail/list" becomes "/mail/list".
        if (!request.path.startsWith("/")) {
            path = "/$path"
        }
        val methods = OpenApiMethods(10000, path)
        val proxy = ServiceClientProxy(accountName, isAsynchronousService, methods, false)
        // A non-empty multipart list overrides request.method, so the call is always a file-upload
        // POST.
        if (request.multipart != null && request.multipart.isNotEmpty()) {
            //文件上传统一走POST请求
            val params = request.data?.mapKeys {
                // Only keys are URL-encoded as UTF-8, so "a b" becomes "a+b"; values stay
                // unchanged.
                URLEncoder.encode(it.key, "utf-8")
            } ?: emptyMap()
            // When there is no data, the body is null rather than an empty JSON object.
            val baseRequest = GatewayRequestBuilder
                .buildGeneralRequest(
                    getAccessTokenAndCheckValid(accountName),
                    if (params.isEmpty()) null else GsonProvider.getGson().toJson(params)
                )
            proxy.setHttpResponseParser(CommonGatewayParser)
            // Only the first multipart entry is sent, and a null filePath throws here.
            val file = File(request.multipart[0].filePath!!)
            proxy.doGatewayPostFile(baseRequest, file, null, callback)
        } else if (request.method.equals("GET", ignoreCase = true)) {
            val params: Map<String, String> = request.data?.mapKeys { URLEncoder.encode(it.key, "utf-8") }
                ?.mapValues { it.value.toString() } ?: emptyMap()
            val baseRequest =
                GatewayRequestBuilder.buildGeneralGetRequest(
                    getAccessTokenAndCheckValid(accountName), params
                )
            proxy.setHttpResponseParser(CommonGatewayParser)
            proxy.doGatewayGet(baseRequest, callback)
        } else if (request.method.equals("POST", ignoreCase = true)) {
            // When data is null, the body is "{}".
            val params: Map<String, Any?> = request.data?.mapKeys { URLEncoder.encode(it.key, "utf-8") } ?: emptyMap()
            val baseRequest = GatewayRequestBuilder
                .buildGeneralRequest(
                    getAccessTokenAndCheckValid(accountName),
                    GsonProvider.getGson().toJson(params)
                )
            proxy.setHttpResponseParser(CommonGatewayParser)
            proxy.doGatewayPost(baseRequest, callback)
        }
        // If the method is neither GET nor POST and there is no multipart, nothing is sent and the
        // callback is never called.
        return EmptyServiceTicket()
    }
}
