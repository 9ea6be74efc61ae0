package com.alibaba.alimei.restfulapi.service

import com.alibaba.alimei.restfulapi.response.data.gateway.FeatureResult
import com.alibaba.alimei.restfulapi.response.data.gateway.GrayKeysResult

/**
 * The calls of the GrayService REST service, as its implementation and callers use them.
 */
interface RpcGrayService {

    fun syncFeatures(callback: RpcCallback<FeatureResult>?)

    fun syncGrayKeys(callback: RpcCallback<GrayKeysResult>?)
}
