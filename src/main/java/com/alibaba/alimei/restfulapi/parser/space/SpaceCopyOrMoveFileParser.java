/*
 * Deserializes a copy or move response body directly into SpaceCopyOrMoveFileResult through the
 * Gson from GsonProvider.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceCopyOrMoveFileResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 空间复制/移动文件
 *
 */
public class SpaceCopyOrMoveFileParser extends TextHttpResponseParser<SpaceCopyOrMoveFileResult> {
    /**
     * A single shared instance; the parser declares no instance fields of its own.
     */
    public static final SpaceCopyOrMoveFileParser parser = new SpaceCopyOrMoveFileParser();

    @Override
    protected SpaceCopyOrMoveFileResult onHandleResponseData(JsonElement jsonElement) {
        return GsonProvider.getGson().fromJson(jsonElement, SpaceCopyOrMoveFileResult.class);
    }
}
