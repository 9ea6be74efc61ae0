/*
 * Fetches the satisfaction-survey configuration for the feedback feature and reports it back
 * through the feature's RpcCallback. querySatisfactionConfig looks up the NPS service for the
 * default account and hands it a SatisfactionCallback that wraps the caller's callback. The
 * success, service-error, network-error and missing-service outcomes are each posted through
 * MainHandler. As a result, the caller's callback runs later on that handler rather than inside
 * the query call or the network callback. Each method first lets the shared ipChange take the call
 * through ipc$dispatch when AndroidInstantRuntime.support allows it.
 */
package app.feedback

import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.response.data.nps.NpsConfig
import com.alibaba.alimei.restfulapi.response.data.nps.NpsConfigResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.dingtalk.feedback.SatisfactionDataRequest
import com.alibaba.dingtalk.feedback.SatisfactionDataResponse
import com.alibaba.dingtalk.feedback.dependency.IFeedbackRpcDep
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.account4.AlimeiSdkProxy
import app.util4.GsonProvider
import app.util4.MainHandler
import java.io.IOException

/**
 * FeedbackRpc的实现
 */
class FeedbackRpcImpl : IFeedbackRpcDep {

    /**
     * Static, shared by all instances of FeedbackRpcImpl; SatisfactionCallback keeps a separate
     * one in its own companion.
     */
    companion object {
        @Transient
        private var ipChange: IpChange? = null
    }

    /**
     * 查询满意度调查配置数据
     */
    override fun querySatisfactionConfig(
        request: SatisfactionDataRequest,
        callback: IFeedbackRpcDep.RpcCallback<SatisfactionDataResponse>
    ) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "1782611318")) {
            ipChange!!.`ipc$dispatch`(
                "1782611318",
                arrayOf<Any>(this, request, callback)
            )
            // Returning right after the dispatch keeps the service lookup from running as well.
            return
        }
        // If getNpsService returns null, no request is sent and callback is told through
        // onException instead.
        val npsService =
            AlimeiResfulApi.getNpsService(AlimeiSdkProxy.getAccountApi().defaultAccountName, true)
        if (npsService == null) {
            // Posted rather than called directly, so even this early failure reaches callback only
            // after querySatisfactionConfig has returned, matching how the network results are
            // delivered.
            MainHandler.getInstance().post {
                callback.onException("nps service unavailable", "nps service unavailable", null)
            }
            return
        }
        // SatisfactionCallback holds the caller's callback; from here on, results arrive through
        // its onSuccess and exception overrides.
        npsService?.getNpsConfigInfo(request.feedBackId, "cn", SatisfactionCallback(callback))
    }

    /**
     * rpc请求回调
     */
    class SatisfactionCallback(private val callback: IFeedbackRpcDep.RpcCallback<SatisfactionDataResponse>) :
        RpcCallback<NpsConfigResult> {

        /**
         * The notify helpers live here with no instance, so each takes the wrapped callback as an
         * argument, which the lambdas in the overrides supply.
         */
        companion object {
            @Transient
            private var ipChange: IpChange? = null

            /**
             * A null result, or a payload that parses to null, is still reported through
             * onLoadSuccess with null data, not through onException.
             */
            private fun notifySuccess(
                result: NpsConfigResult?,
                callback: IFeedbackRpcDep.RpcCallback<SatisfactionDataResponse>
            ) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(
                        ipChange,
                        "-1204509185"
                    )
                ) {
                    ipChange!!.`ipc$dispatch`(
                        "-1204509185",
                        arrayOf<Any?>(result, callback)
                    )
                    return
                }
                result?.let {
                    // Parses result.npsConfig into NpsConfig with the shared Gson instance; a null
                    // parse result takes the else branch below.
                    val npsConfig = GsonProvider.getGson().fromJson(
                        result.npsConfig,
                        NpsConfig::class.java
                    )
                    if (npsConfig != null) {
                        // Copies show, bizInfo and data from the parsed config, in that
                        // constructor order, into the feature's response type.
                        val dataResponse = SatisfactionDataResponse(
                            npsConfig.show, npsConfig.bizInfo, npsConfig.data
                        )
                        callback.onLoadSuccess(dataResponse)
                    } else {
                        callback.onLoadSuccess(null)
                    }
                } ?: callback.onLoadSuccess(null)
            }

            /**
             * Passes the exception's message as both message arguments; with a null e, all three
             * arguments are null.
             */
            private fun notifyNetworkError(
                callback: IFeedbackRpcDep.RpcCallback<SatisfactionDataResponse>,
                e: NetworkException?
            ) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(
                        ipChange,
                        "1071431483"
                    )
                ) {
                    ipChange!!.`ipc$dispatch`(
                        "1071431483",
                        arrayOf<Any?>(callback, e)
                    )
                    return
                }
                callback.onException(e?.message, e?.message, e)
            }

            /**
             * Unlike the network case, the first argument is resultMsg and the second the
             * exception message; for example resultMsg A and message B give onException(A, B, e).
             */
            private fun notifyServiceError(
                callback: IFeedbackRpcDep.RpcCallback<SatisfactionDataResponse>,
                e: ServiceException?
            ) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(
                        ipChange,
                        "-157154628"
                    )
                ) {
                    ipChange!!.`ipc$dispatch`(
                        "-157154628",
                        arrayOf<Any?>(callback, e)
                    )
                    return
                }
                callback.onException(e?.resultMsg, e?.message, e)
            }
        }

        /**
         * This hands this callback, the url and the headers to RpcCallbackHelper. The declared IOException can
         * propagate from that call.
         */
        @Throws(IOException::class)
        override fun onPreExecute(s: String?, m: kotlin.collections.Map<String, String>?) {
            // Unlike the other overrides, this one makes no dispatch check and always delegates.
            com.alibaba.alimei.restfulapi.service.RpcCallbackHelper.onPreExecute(this, s, m)
        }

        /**
         * Apart from a dispatched call, this does nothing; the result is delivered through
         * onSuccess instead.
         */
        override fun onPostExecute(npsConfigResult: NpsConfigResult?) {
            val ipChange = ipChange
            if (AndroidInstantRuntime.support(
                    ipChange,
                    "-1731205917"
                )
            ) {
                ipChange!!.`ipc$dispatch`(
                    "-1731205917",
                    arrayOf(this, npsConfigResult)
                )
            }
        }

        override fun onSuccess(`object`: NpsConfigResult?) {
            val ipChange = ipChange
            if (AndroidInstantRuntime.support(
                    ipChange,
                    "-354609103"
                )
            ) {
                ipChange!!.`ipc$dispatch`(
                    "-354609103",
                    arrayOf<Any?>(this, `object`)
                )
                return
            }
            // Posting hands notifySuccess to MainHandler, as the two exception overrides do, so
            // every result reaches callback through the same handler.
            MainHandler.getInstance().post { notifySuccess(`object`, callback) }
        }

        override fun onServiceException(e: ServiceException?) {
            val ipChange = ipChange
            if (AndroidInstantRuntime.support(
                    ipChange,
                    "1426954631"
                )
            ) {
                ipChange!!.`ipc$dispatch`(
                    "1426954631",
                    arrayOf<Any?>(this, e)
                )
                return
            }
            MainHandler.getInstance().post { notifyServiceError(callback, e) }
        }

        override fun onNetworkException(e: NetworkException?) {
            val ipChange = ipChange
            if (AndroidInstantRuntime.support(
                    ipChange,
                    "-548942791"
                )
            ) {
                ipChange!!.`ipc$dispatch`(
                    "-548942791",
                    arrayOf<Any?>(this, e)
                )
                return
            }
            // Network failures take the same posted path as service failures but carry only the
            // exception message.
            MainHandler.getInstance().post { notifyNetworkError(callback, e) }
        }
    }
}
