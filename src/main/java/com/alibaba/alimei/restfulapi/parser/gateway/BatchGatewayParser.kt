/*
 * Parses a gateway batch reply into a BatchResponseResult, using a custom deserializer so each
 * BatchResponse body is decoded as the body type given at construction.
 */
package com.alibaba.alimei.restfulapi.parser.gateway

import com.alibaba.alimei.restfulapi.response.data.gateway.BatchResponse
import com.alibaba.alimei.restfulapi.response.data.gateway.BatchResponseResult
import com.alibaba.alimei.restfulapi.support.TypeInfo
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class BatchGatewayParser<T>(private val mBodyType: Type) : BaseGatewayParser<BatchResponseResult<T>>() {

    /**
     * Builds a new Gson on each call; the registered adapter handles every BatchResponse, and the
     * anonymous TypeToken supplies the generic result type to fromJson.
     */
    override fun handleHttpResponseAsText(data: String, value: Any?, responseInfo: TypeInfo): BatchResponseResult<T> {
        val gson = GsonBuilder()
                .registerTypeAdapter(BatchResponse::class.java, BatchResponseDeserializer<T>(mBodyType))
                .create()
        val type = object : TypeToken<BatchResponseResult<T>>() {

        }.type
        return gson.fromJson(data, type)
    }
}
