package com.alibaba.alimei.restfulapi.service

import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException

/**
 * Every callback is an empty no-op, so subclasses override only the events they need. Events they
 * don't override are silently dropped.
 */
abstract class SimpleRpcCallback<T> : RpcCallback<T> {
    /**
     * 请求执行后回调
     */
    override fun onPostExecute(result: T) {

    }

    /**
     * 请求成功回调
     *
     * @param result 返回数据
     */
    override fun onSuccess(result: T) {

    }

    /**
     * 服务异常回调
     *
     * @param exception 服务异常
     */
    override fun onServiceException(exception: ServiceException?) {

    }

    /**
     * 网络异常回调
     *
     * @param exception 网络异常
     */
    override fun onNetworkException(exception: NetworkException?) {

    }

}
