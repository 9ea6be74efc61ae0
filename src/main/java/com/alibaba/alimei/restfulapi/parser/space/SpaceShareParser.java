/*
 * Deserializes a share response element into SpaceShareToResult, the same result type the
 * cancel-share parser produces.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceShareToResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 分享
 */
public class SpaceShareParser extends TextHttpResponseParser<SpaceShareToResult> {
    public static final SpaceShareParser parser = new SpaceShareParser();

    @Override
    protected SpaceShareToResult onHandleResponseData(JsonElement jsonElement) {
        // The whole element goes to the Gson from GsonProvider with no extraction step.
        return GsonProvider.getGson().fromJson(jsonElement, SpaceShareToResult.class);
    }
}
