/*
 * Declares the satisfaction-config query. Results come back through RpcCallback instead of a
 * return value: onLoadSuccess receives nullable data, and onException receives a nullable code,
 * message and throwable.
 */
package com.alibaba.dingtalk.feedback.dependency

import com.alibaba.dingtalk.feedback.SatisfactionDataRequest
import com.alibaba.dingtalk.feedback.SatisfactionDataResponse

interface IFeedbackRpcDep {

    interface RpcCallback<T> {
        fun onLoadSuccess(data: T?)

        fun onException(code: String?, message: String?, throwable: Throwable?)
    }

    fun querySatisfactionConfig(
            request: SatisfactionDataRequest,
            callback: RpcCallback<SatisfactionDataResponse>
    )

}
