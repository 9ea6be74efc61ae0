/*
 * Turns a badge query response into a map from string keys to integer counts. It deserializes the
 * whole element with the Gson from GsonProvider, and uses a TypeToken so the generic map type is
 * kept despite erasure.
 */
package com.alibaba.alimei.restfulapi.parser.h5;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import app.util4.GsonProvider;

/**
 *  Badge查询
 */
public class H5BadgeParser extends TextHttpResponseParser<Map<String, Integer>> {
    /**
     * A single shared instance that callers reuse instead of constructing new parsers.
     */
    public static final  H5BadgeParser parser = new H5BadgeParser();

    @Override
    protected Map<String, Integer> onHandleResponseData(JsonElement jsonElement) {
        // getAsJsonObject throws if the body is not a JSON object, so only object bodies reach the
        // map conversion.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject != null) {
            Type type = new TypeToken<Map<String, Integer>>() {
            }.getType();
            return GsonProvider.getGson().fromJson(jsonElement, type);
        }
        return null;
    }
}
