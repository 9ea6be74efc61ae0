/*
 * Deserializes one batch entry JSON object into a BatchResponse of id, status and body, decoding
 * the body with the type given to the constructor.
 */
package com.alibaba.alimei.restfulapi.parser.gateway

import com.alibaba.alimei.restfulapi.response.data.gateway.BatchResponse
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class BatchResponseDeserializer<T>(private val typeOfT: Type) : JsonDeserializer<BatchResponse<T>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BatchResponse<T> {
        val jsonObject = json.asJsonObject
        // A missing id or status key makes these calls throw before any BatchResponse is built.
        val id = jsonObject.get("id").asString
        val status = jsonObject.get("status").asInt
        // Uses the stored body type, because the parameter of the same name holds the
        // BatchResponse type.
        val body = context.deserialize<T>(jsonObject.get("body"), this.typeOfT)
        return BatchResponse(id, status, body)
    }
}
