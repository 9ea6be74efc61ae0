/*
 * Deserializes a file-info response element straight into SpaceFileInfoResult through the Gson
 * from GsonProvider.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceFileInfoResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 空间获取文件信息
 *
 */
public class SpaceGetFileInfoParser extends TextHttpResponseParser<SpaceFileInfoResult> {

    public static final SpaceGetFileInfoParser parser = new SpaceGetFileInfoParser();

    @Override
    protected SpaceFileInfoResult onHandleResponseData(JsonElement jsonElement) {
        // The whole element is the target, so its top-level keys must match the result's fields as
        // Gson maps them for those fields to be filled.
        return GsonProvider.getGson().fromJson(jsonElement, SpaceFileInfoResult.class);
    }
}
