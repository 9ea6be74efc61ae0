/*
 * Turns a file-search response into a SpaceSearchFilesResult by deserializing the whole element
 * with the Gson from GsonProvider.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceSearchFilesResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 空间查找文件
 *
 */
public class SpaceSearchFilesParser extends TextHttpResponseParser<SpaceSearchFilesResult> {
    public static final SpaceSearchFilesParser parser = new SpaceSearchFilesParser();

    @Override
    protected SpaceSearchFilesResult onHandleResponseData(JsonElement jsonElement) {
        // No keys are read by hand, so the result mirrors the element's structure.
        return GsonProvider.getGson().fromJson(jsonElement, SpaceSearchFilesResult.class);
    }
}
