/*
 * Bridges an RPC callback into a shared ApiResult. On success, subclasses turn the raw response
 * into the stored result through convertSuccess. Network and service failures are wrapped as an
 * SDK exception, stored in the result's exception field and logged. The caller reads the ApiResult
 * after the RPC finishes.
 */
package com.alibaba.alimei.framework.api

import app.log3.CMailLogger
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.service.SimpleRpcCallback

abstract class RpcCallbackAdapter<T>(apiResult: ApiResult<*>) : SimpleRpcCallback<T>() {
    /**
     * The cast lets this adapter write any value into an ApiResult of any element type.
     */
    @Suppress("UNCHECKED_CAST")
    private val mApiResult: ApiResult<Any?> = apiResult as ApiResult<Any?>

    abstract fun convertSuccess(t: T): Any?
    override fun onPostExecute(t: T) {}
    /**
     * Only success writes result; the exception handlers leave it untouched and set exception
     * instead.
     */
    override fun onSuccess(t: T) {
        mApiResult.result = convertSuccess(t)
    }

    override fun onNetworkException(e: NetworkException?) {
        mApiResult.exception = AlimeiSdkException.buildSdkException(e)
        CMailLogger.logErrorTaggedThrowable(TAG, "onNetworkException: " + e?.message, e)
    }

    override fun onServiceException(e: ServiceException?) {
        mApiResult.exception = AlimeiSdkException.buildSdkException(e)
        CMailLogger.logErrorTaggedThrowable(TAG, "onServiceException: " + e?.message, e)
    }

    companion object {
        private const val TAG = "RpcCallbackAdapter"
    }
}
