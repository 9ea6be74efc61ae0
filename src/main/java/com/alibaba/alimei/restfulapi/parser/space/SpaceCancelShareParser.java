/*
 * Maps a cancel-share response element onto SpaceShareToResult, the same type the share parser
 * returns, using the Gson from GsonProvider.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceShareToResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 取消共享
 *
 */
public class SpaceCancelShareParser extends TextHttpResponseParser<SpaceShareToResult> {
    /**
     * Not final, so this shared instance can be replaced at run time.
     */
    public static SpaceCancelShareParser parser = new SpaceCancelShareParser();

    @Override
    protected SpaceShareToResult onHandleResponseData(JsonElement jsonElement) {
        return GsonProvider.getGson().fromJson(jsonElement, SpaceShareToResult.class);
    }
}
