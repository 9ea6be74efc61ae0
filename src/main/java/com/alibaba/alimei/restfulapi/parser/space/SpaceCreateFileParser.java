/*
 * Converts a create-document response into a SpaceCreateFileResult by running the Gson from
 * GsonProvider over the whole element.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceCreateFileResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 空间新建文档
 *
 */

public class SpaceCreateFileParser extends TextHttpResponseParser<SpaceCreateFileResult> {

    public static final SpaceCreateFileParser parser = new SpaceCreateFileParser();

    @Override
    protected SpaceCreateFileResult onHandleResponseData(JsonElement jsonElement) {
        // Returns Gson's result directly, and fields the JSON lacks stay unset.
        return GsonProvider.getGson().fromJson(jsonElement, SpaceCreateFileResult.class);
    }

}
