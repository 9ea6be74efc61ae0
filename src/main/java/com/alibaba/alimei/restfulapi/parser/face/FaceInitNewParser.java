/*
 * Builds a FactInitNewResult from response data by one of two paths. The Gson JsonElement overload
 * returns null for a null or non-object element and otherwise maps it with the shared Gson
 * instance. The fastjson JSONObject overload serializes the object to text and parses it with
 * fastjson. If fastjson returns null or throws, it falls back to Gson on the same text, and a
 * throw is logged first.
 */
package com.alibaba.alimei.restfulapi.parser.face;

import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.face.FactInitNewResult;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;

public class FaceInitNewParser extends TextHttpResponseParser<FactInitNewResult> {

    public static final FaceInitNewParser parser = new FaceInitNewParser();

    @Override
    protected FactInitNewResult onHandleResponseData(JsonElement jsonElement) {
        FactInitNewResult result = null;
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return result;
        }

        // Gson maps fields by name; keys with no matching field are skipped.
        result = HttpResponseParser.gsonInstance().fromJson(jsonElement, FactInitNewResult.class);
        return result;
    }

    protected FactInitNewResult onHandleResponseData(JSONObject jsonObject) {
        FactInitNewResult result = null;
        if (jsonObject == null) {
            return result;
        }

        try {
            result = JSON.parseObject(jsonObject.toJSONString(), FactInitNewResult.class);
            if (result == null) {
                // This second attempt runs when fastjson yields null without throwing.
                result = HttpResponseParser.gsonInstance().fromJson(jsonObject.toJSONString(), FactInitNewResult.class);
            }
        } catch (Throwable throwable) {
            // fillInStackTrace overwrites the recorded trace with the current stack, so the logged
            // trace starts at this catch.
            throwable.fillInStackTrace();
            ARFLogger.f("FaceInitParser fastjson parse fail, json: " + jsonObject.toJSONString(), throwable);
            // A Gson failure here is not caught and reaches the caller.
            result = HttpResponseParser.gsonInstance().fromJson(jsonObject.toJSONString(), FactInitNewResult.class);
        }

        return result;
    }
}
