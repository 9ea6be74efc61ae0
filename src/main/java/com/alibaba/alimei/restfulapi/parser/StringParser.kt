/*
 * Converts response data, given as a JSON element or raw text, into a String, turning absent
 * values into an empty string.
 */
package com.alibaba.alimei.restfulapi.parser

import com.google.gson.JsonElement

class StringParser : TextHttpResponseParser<String>() {

    companion object {
        val instance = StringParser()
    }

    override fun onHandleResponseData(data: JsonElement?): String {
        // A JSON null returns an empty string rather than reaching asString.
        return if (data == null || data.isJsonNull) "" else data.asString ?: ""
    }

    override fun onHandleResponseData(s: String?): String {
        return s ?: ""
    }
}
